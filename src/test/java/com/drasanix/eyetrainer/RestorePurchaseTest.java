/*
 * Runs the restore-purchase flow against a local HTTP server that the app finds through the
 * "eyetrainer.server" system property. restore() types an email, submits it and polls the main
 * looper until the answer appears as a Toast. The three tests cover an unpaid answer from
 * RestoreServer, a port nobody listens on, and a paid JSON answer that stores the email and ends
 * on the main menu opening the Pro trainings.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import restoreserver.RestoreServer;

@RunWith(RobolectricTestRunner.class)
public class RestorePurchaseTest {

    /**
     * Stays null in the no-server test, hence the null check in tearDown.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Clears the address so a later test cannot reach a port this test has closed.
        System.clearProperty("eyetrainer.server");
    }

    private void pointAt(int port) {
        System.setProperty("eyetrainer.server", "http://127.0.0.1:" + port);
    }

    // Types the email into the restore dialog, submits it and waits for the server's answer as a Toast
    private String restore(Activity activity, String email) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.restore_purchase_et)).setText(email);
        // Resetting makes the latest Toast null until the answer arrives; the loop then waits up
        // to 100 × 50 ms = 5 s, idling the main looper so posted Toasts are shown.
        ShadowToast.reset();
        dialog.findViewById(R.id.restore_purchase_dialog_submit).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fromProPreviewTheStandInServerAnswersNotPaid() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address.
        server = RestoreServer.start(0);
        pointAt(server.getAddress().getPort());
        ProExercies activity = Robolectric.buildActivity(ProExercies.class).setup().get();
        activity.findViewById(R.id.restore_purchase).performClick();
        assertEquals("Email does'nt exist", restore(activity, "someone@example.com"));
        // An unpaid answer leaves no email stored, so the default "" comes back.
        assertEquals("", activity.getSharedPreferences("emailSubmit", Context.MODE_PRIVATE).getString("email", ""));
    }

    @Test
    public void withNoServerListeningItIsANetworkProblem() throws Exception {
        // Binds a free port and closes it, so the request meets a port with nothing listening.
        ServerSocket socket = new ServerSocket(0);
        pointAt(socket.getLocalPort());
        socket.close();
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // A height above 0 shows the restore container was laid out before it is clicked.
        assertTrue(activity.findViewById(R.id.restore_purchase_cont).getHeight() > 0);
        activity.findViewById(R.id.restore_purchase_cont).performClick();
        assertEquals("Network problem", restore(activity, "someone@example.com"));
    }

    @Test
    public void aPaidEmailIsRestoredAndTheMainMenuThenOpensTheProTrainings() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every /restore request with 200 and a fixed JSON body whose Ispaid is "1"; the
        // exact length is sent first and closing the body ends the exchange.
        server.createContext("/restore", exchange -> {
            byte[] body = "{\"Email\": \"paid@example.com\", \"Ispaid\": \"1\", \"Version\": \"1\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        pointAt(server.getAddress().getPort());
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        activity.findViewById(R.id.restore_purchase_cont).performClick();
        assertEquals("Restored", restore(activity, "paid@example.com"));
        assertEquals("paid@example.com",
                activity.getSharedPreferences("emailSubmit", Context.MODE_PRIVATE).getString("email", ""));
        // A restored purchase finishes the subscription screen and starts the main menu.
        assertTrue(activity.isFinishing());

        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(EyeTraineActivity.class.getName(), menu.getComponent().getClassName());
        EyeTraineActivity main = Robolectric.buildActivity(EyeTraineActivity.class, menu).setup().get();
        // After the restore, the main menu's train button opens the Pro Trainings list.
        main.findViewById(R.id.Mbutton_train).performClick();
        assertEquals(Trainings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
