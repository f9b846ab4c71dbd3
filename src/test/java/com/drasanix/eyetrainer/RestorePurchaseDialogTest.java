/*
 * Tests that RestorePurchaseDialog checks the email before calling its RestoreSubmitted callback:
 * an empty field toasts "Enter Email", an address with no dot after the @ toasts "email not
 * valid", and only a well-formed address reaches onSubmit.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.drasanix.eyetrainer.Dialogs.RestorePurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestorePurchaseDialogTest {

    @Test
    public void emailIsCheckedBeforeItIsHandedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback record what it gets; it stays null until
        // onSubmit runs.
        final String[] submitted = new String[1];
        RestorePurchaseDialog dialog = new RestorePurchaseDialog(activity, new RestorePurchaseDialog.RestoreSubmitted() {
            @Override
            public void onSubmit(String email) {
                submitted[0] = email;
            }
        });
        dialog.show();
        EditText email = dialog.findViewById(R.id.restore_purchase_et);

        dialog.findViewById(R.id.restore_purchase_dialog_submit).performClick();
        assertEquals("Enter Email", ShadowToast.getTextOfLatestToast());

        email.setText("someone@example");
        dialog.findViewById(R.id.restore_purchase_dialog_submit).performClick();
        assertEquals("email not valid", ShadowToast.getTextOfLatestToast());
        // Still null, so neither rejected input reached the callback.
        assertNull(submitted[0]);

        email.setText("someone@example.com");
        dialog.findViewById(R.id.restore_purchase_dialog_submit).performClick();
        assertEquals("someone@example.com", submitted[0]);
    }
}
