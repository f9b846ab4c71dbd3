/*
 * Shows a title-less dialog where the user types an email address and taps submit. The text is
 * first checked for being non-empty, then matched against an email pattern, and only an address
 * that passes both is handed to the RestoreSubmitted listener given at construction. Either
 * failure shows a short toast instead. The submit handler does not dismiss the dialog, so the
 * listener decides what happens next.
 */
package com.drasanix.eyetrainer.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.drasanix.eyetrainer.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestorePurchaseDialog extends Dialog{

    Context context;

    /**
     * Receives the validated address; it is not null-checked, so a null listener throws only when
     * a valid address is submitted.
     */
    RestoreSubmitted restoreSubmitted;

    public RestorePurchaseDialog(@NonNull Context context, RestoreSubmitted restoreSubmitted) {
        super(context);
        this.restoreSubmitted=restoreSubmitted;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because window features must be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.restore_purchase_dialog);
        TextView title=findViewById(R.id.restore_purchase_dialog_tv);
        TextView submit=findViewById(R.id.restore_purchase_dialog_submit);
        final EditText emailEt=findViewById(R.id.restore_purchase_et);
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        emailEt.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        submit.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Email = emailEt.getText().toString();
                if (!TextUtils.isEmpty(Email)) {
                    Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
                    Matcher m = EMAIL_ADDRESS_PATTERN.matcher(emailEt.getText().toString());
                    if (m.find()) {
                        restoreSubmitted.onSubmit(Email);
                    } else {
                        Toast.makeText(context, "email not valid", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Enter Email", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Implemented by the caller to act on the address; it is called once per submit tap that
     * passes validation.
     */
    public interface RestoreSubmitted{
         void onSubmit(String email);
    }
}
