/*
 * Shows a list of nine eye trainings. The first button starts TrainingStep0, and each of the other
 * eight opens an overlay panel with an icon, a title and a short description; tapping the panel or
 * pressing back closes it. The screen also links to SubscriptionActivity and offers to restore a
 * purchase by email through RestClient; on a successful restore it saves the email in shared
 * preferences and closes. The static SplashActivity.isPaid flag is read when the screen is
 * created, to hide the subscription container, and on every resume, to close the screen. The
 * isActivePro field tracks whether the overlay is open, and onKeyDown uses it to decide whether
 * back closes the overlay or the whole activity.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasanix.eyetrainer.Dialogs.RestorePurchaseDialog;
import com.drasanix.eyetrainer.Models.PaidEnt;
import com.drasanix.eyetrainer.Services.RestClient;
import com.drasanix.eyetrainer.Splash.SplashActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity behind the trainings layout; every view lookup and listener is set up in onCreate, so
 * the view fields are null until that has run.
 */
public class ProExercies extends Activity {

    /**
     * Overlay panel shared by tb2 to tb9: each of those buttons fills it with its own icon and
     * texts and then makes it visible.
     */
    LinearLayout pro;
    /**
     * Buttons pair by number with the labels tr1 to tr9, so tbN sits under the training named by
     * trN.
     */
    Button tb1, tb2, tb3, tb4, tb5, tb6, tb7, tb8, tb9;
    Button back;
    Button GETTHEM;
    /**
     * True exactly while the overlay is visible; every place that shows or hides pro also sets
     * this flag, and the two must be changed together or back handling goes wrong.
     */
    boolean isActivePro;
    TextView pro_name;
    TextView pro_info;
    ImageView pro_icon;
    TextView pro_tapagain;
    TextView tr1, tr2, tr3, tr4, tr5, tr6, tr7, tr8, tr9, protext;
    TextView restore_purchase,get_subscription;
    /**
     * Kept as a field so the submit callback, which is created before the dialog exists, can reach
     * and dismiss it; it is replaced on every tap of restore_purchase.
     */
    RestorePurchaseDialog dialog;


    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs when the user comes back from SubscriptionActivity or TrainingStep0,
        // so if the flag is true at that moment this screen closes instead of showing the purchase
        // options again.
        if (SplashActivity.isPaid)
            finish();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trainings);
        // Starts false to match the overlay, which is hidden a few lines below.
        isActivePro = false;

        // Here we initialize the Training labels ----------------------------------------

        tr1 = (TextView) findViewById(R.id.trx_daily);
        tr2 = (TextView) findViewById(R.id.trx_fullmass_);
        tr3 = (TextView) findViewById(R.id.trx_yoga);
        tr4 = (TextView) findViewById(R.id.trx_head);
        tr5 = (TextView) findViewById(R.id.trx_near);
        tr6 = (TextView) findViewById(R.id.trx_far);
        tr7 = (TextView) findViewById(R.id.trx_dip);
        tr8 = (TextView) findViewById(R.id.trx_dom);
        tr9 = (TextView) findViewById(R.id.trx_cb);

        protext = (TextView) findViewById(R.id.protext);

        // Here we initialize the Training buttons ----------------------------------------

        tb1 = (Button) findViewById(R.id.tbb_daily);
        tb2 = (Button) findViewById(R.id.tbb_fullmass);
        tb3 = (Button) findViewById(R.id.tbb_yoga);
        tb4 = (Button) findViewById(R.id.tbb_head);
        tb5 = (Button) findViewById(R.id.tbb_near);
        tb6 = (Button) findViewById(R.id.tbb_far);
        tb7 = (Button) findViewById(R.id.tbb_dip);
        tb8 = (Button) findViewById(R.id.tbb_dom);
        tb9 = (Button) findViewById(R.id.tbb_cb);

        back = (Button) findViewById(R.id.back000);


        restore_purchase = (TextView) findViewById(R.id.restore_purchase);
        get_subscription = (TextView) findViewById(R.id.get_subscription);

        // Each view gets its own Typeface built from the same asset file; all labels on this
        // screen share this one font.
        restore_purchase.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        get_subscription.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

        tr1.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        tr2.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        tr3.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        tr4.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        tr5.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        tr6.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        tr7.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        tr8.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        tr9.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        protext.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

        // Texts set here replace whatever the layout holds for these views.
        restore_purchase.setText("Restore Purchase");
        get_subscription.setText("Get Subscription");

        tr1.setText("Daily Training");
        tr2.setText("Full   Massage");
        tr3.setText("Relaxing Eye Yoga");
        tr4.setText("Release Headache");
        tr5.setText("Nearsight-edness");
        tr6.setText("Farsight-edness");
        tr7.setText("Double Vision");
        tr8.setText("Dominant Eye");
        tr9.setText("Color Blind-ness Test");




        pro = (LinearLayout) findViewById(R.id.pro_over_layout);
        // Hidden at start so the list is usable; isActivePro was set false above to agree with
        // this.
        pro.setVisibility(View.GONE);
        pro_name = (TextView) findViewById(R.id.pro_name);
        pro_info = (TextView) findViewById(R.id.pro_info);
        pro_icon = (ImageView) findViewById(R.id.pro_image);
        pro_tapagain = (TextView) findViewById(R.id.pro_tapagain);

        pro_name.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        pro_info.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        pro_tapagain.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        pro_tapagain.setText("Tap the screen for going back!");

        LinearLayout get_subscription_cont = (LinearLayout) findViewById(R.id.get_subscription_cont);

        // Decided once, at creation; if the flag turns true later, onResume closes the screen
        // rather than re-hiding this container.
        if (SplashActivity.isPaid){
            get_subscription_cont.setVisibility(View.GONE);

        }else {
            get_subscription_cont.setVisibility(View.VISIBLE);
        }

        restore_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A new dialog is built on every tap; its onSubmit receives the entered email and
               // sends it to the server.
               dialog = new RestorePurchaseDialog(ProExercies.this, new RestorePurchaseDialog.RestoreSubmitted() {
                    @Override
                    public void onSubmit(final String email) {

                        // Asynchronous request; Retrofit delivers success or failure on the main
                        // thread, so toasts and finish can be called directly in these callbacks.
                        RestClient.getClient().PostEmail(email, new Callback<PaidEnt>() {
                            @Override
                            public void success(PaidEnt paidEnt, Response response) {
                                // Only the exact string "0" is treated as an unknown email. Any
                                // other value counts as restored, for example "1" shows "Restored"
                                // and stores the email.
                                if (paidEnt.getIspaid().equals("0")){
                                    Toast.makeText(ProExercies.this, "Email does'nt exist", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(ProExercies.this, "Restored", Toast.LENGTH_SHORT).show();
                                    // Stores the email and closes this activity, so the user
                                    // leaves the screen after a restore.
                                    emailSubmit(email);

                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Shown for any Retrofit failure, whether it came from the network
                                // or from the server response.
                                Toast.makeText(ProExercies.this, "Network problem", Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Runs right after the request is queued, not after the reply, so the
                        // dialog closes at once and the result appears later as a toast.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        get_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the user returns from this screen, onResume checks the paid flag and may
                // close this activity.
                startActivity(new Intent(ProExercies.this,SubscriptionActivity.class));

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same end as pressing back with no overlay open.
                ProExercies.this.finish();
            }
        });



        tb1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The only button that starts a training; it leaves the overlay and isActivePro
                // untouched.
                Intent intent = new Intent(ProExercies.this, TrainingStep0.class);
                startActivity(intent);


            }
        });


        tb2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each of tb2 to tb9 repeats these steps: show the overlay, set the flag for back
                // handling, then fill in the icon, title and description.
                pro.setVisibility(View.VISIBLE);
                isActivePro = true;
                pro_icon.setBackgroundResource(R.drawable.tr_fullmass);
                pro_name.setText("Full Massage");
                pro_info.setText("Short info:\nEye massages are proven to be extremely useful for eye problems by relieving, firming and healing the eye. These exercises will increase blood circulations inside the eye so you will feel refreshed and relaxed. This training is very popular in Chinese who discovered that eye massages are not only useful to keep the eye healthy but also reverse the escalation of myopia (nearsightedness).");
            }
        });


        tb3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pro.setVisibility(View.VISIBLE);
                isActivePro = true;
                pro_icon.setBackgroundResource(R.drawable.tr_yoga);
                pro_name.setText("Relaxing Eye Yoga");
                pro_info.setText("Short info:\nEye yoga is a natural approach for releasing the tension both from your eyes and your mind. Step 1,2 and 3 will strengthen your visual concentration. Step 5 will relax your eyes and help you keep balance between mental focus and imagination. Step 6 will teach you how to focus without straining your eyes.");
            }
        });


        tb4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pro.setVisibility(View.VISIBLE);
                isActivePro = true;
                pro_icon.setBackgroundResource(R.drawable.tr_head);
                pro_name.setText("Release Headache");
                pro_info.setText("Short info:\nA headache is a very common disorder affecting only one side of the head most of the time. They may be related to stress, depression, anxiety, a head injury, or holding your head and neck in an abnormal position and it lasts between 3 hours and 3 days. This training is a natural approach to make the pain in your head disappear with only some massaging and relaxing techinques.");
            }
        });


        tb5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pro.setVisibility(View.VISIBLE);
                isActivePro = true;
                pro_icon.setBackgroundResource(R.drawable.tr_myopia);
                pro_name.setText("Nearsightedness");
                pro_info.setText("Short info:\nMyopia (nearseightedness) is a vision problem that prevents you from seeing objects far from you clearly however near objects can be seen sharply. Most of these exercises are from the so-called Bates method which was introduced first by Dr. William Bates. Some people believe that this method improved their vision by reducing myopia but it proved to be effective especially if that was in slight condition. Myopia seems to be linked with lack of Vitamin D so one of the steps needs the sun to create it.");
            }
        });


        tb6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pro.setVisibility(View.VISIBLE);
                isActivePro = true;
                pro_icon.setBackgroundResource(R.drawable.tr_hyperopia);
                pro_name.setText("Farsightedness");
                pro_info.setText("Short info:\nHyperopia (farseightedness) is a vision problem that prevents you from seeing objects clearly that are close-up however far objects can be seen sharply. This training includes the candle method which is a vision exercise known to provide very good results for improving eyesight naturally and reduce the symptoms of hyperopia.");
            }
        });


        tb7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pro.setVisibility(View.VISIBLE);
                isActivePro = true;
                pro_icon.setBackgroundResource(R.drawable.tr_diplopia);
                pro_name.setText("Double Vision");
                pro_info.setText("Short info:\nDouble Vision (Diplopia)  may occur for many reasons but mostly it is caused by weakened or faulty eye muscles. However this training may correct the problem, it is suggested to see your eye doctor (ophthalmologist), since double vision may be caused by other factors that should be examined by a professional.");

            }
        });

        tb8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pro.setVisibility(View.VISIBLE);
                isActivePro = true;
                // The same overlay steps as the other buttons, with this training's icon and
                // texts.
                pro_icon.setBackgroundResource((R.drawable.tr_dom));
                pro_name.setText("Dominant Eye");
                pro_info.setText("Short info:\nMost people have a dominant, or one eye that works a little bit harder than the other. You always use your dominant eye more even though you use both eyes to focus on an object. For most people the dominant eye is on the same side as the master hand and we use our dominant eye when peering through a telescope or a camera eyehole.");

            }
        });


        tb9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Last of the overlay buttons; like the others it only describes the training and
                // does not start it.
                pro.setVisibility(View.VISIBLE);
                isActivePro = true;
                pro_icon.setBackgroundResource(R.drawable.tr_cb);
                pro_name.setText("Color Blindness Test");
                pro_info.setText("Short info:\nColor blindness is the inability or decreased ability to see color or perceive color differences under normal lighting conditions. This test is the short version of the famous Ishihara test. Since various mobile phones reproduce colors numerous ways, results are only for guiding purposes.");

            }
        });

        pro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap anywhere on the overlay hides it and clears the flag, returning the user
                // to the list.
                pro.setVisibility(View.GONE);
                isActivePro = false;

            }
        });

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // With the overlay open, back only closes it and returns true, so the activity stays.
        if (isActivePro) {
            pro.setVisibility(View.GONE);
            isActivePro = false;
            return true;
        } else {
            // With no overlay, the activity finishes and the key still goes to the default
            // handling.
            finish();
            return super.onKeyDown(keyCode, event);
        }
    }


    public void emailSubmit(String email) {

        // Writes to the private preferences file "emailSubmit" under the key "email"; a later
        // restore overwrites the value stored before.
        SharedPreferences.Editor editor = getSharedPreferences(
                "emailSubmit", MODE_PRIVATE).edit();
        editor.putString("email", email);
        // commit writes synchronously, so the email is saved before finish runs.
        editor.commit();

        // Closes the screen once the email has been saved.
        finish();
    }

}
