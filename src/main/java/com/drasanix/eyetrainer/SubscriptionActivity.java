/*
 * Shows which subscription plan the user has and lets them buy one of three plans or restore a
 * purchase by email. onCreate binds the views, makes the activity the click handler for the four
 * containers, gives every text view the same asset font, and then calls updateUI, which reads
 * SplashActivity.currentSubs. A tap on a plan container starts a subscription billing flow for a
 * fixed SKU through the billing client held by SplashActivity. The restore container opens a
 * dialog whose email is posted to the server, and a paid reply stores the email and moves on to
 * EyeTraineActivity.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.drasanix.eyetrainer.Dialogs.RestorePurchaseDialog;
import com.drasanix.eyetrainer.Models.PaidEnt;
import com.drasanix.eyetrainer.Services.RestClient;
import com.drasanix.eyetrainer.Splash.SplashActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubscriptionActivity extends Activity implements View.OnClickListener{

    RelativeLayout monthlyCont, sixMonthlyCont, yearlyCont, restoreCont;

    TextView availSubsTitle, restorePurchaseTv, currentSubsTv, yourSubsTitle, subsTitle, restorePurchaseDesc,
            monthlyTv, monthlyDesc, monthlyPrice,
            sixMonthTv, sixMonthDesc, sixMonthPrice,
            annualTv, annualDesc, annualPrice;
    /**
     * This field is static so the static updateUI can reach it, and every instance shares it, so
     * it holds the view of whichever instance ran onCreate last. It stays null until the first
     * onCreate runs.
     */
    public static TextView currentSubsDesc;
    RestorePurchaseDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        monthlyCont = (RelativeLayout) findViewById(R.id.monthly_package_cont);
        sixMonthlyCont = (RelativeLayout) findViewById(R.id.six_monthly_package_cont);
        yearlyCont = (RelativeLayout) findViewById(R.id.annual_package_cont);
        restoreCont = (RelativeLayout) findViewById(R.id.restore_purchase_cont);
        monthlyCont.setOnClickListener(this);
        sixMonthlyCont.setOnClickListener(this);
        yearlyCont.setOnClickListener(this);
        restoreCont.setOnClickListener(this);

        availSubsTitle = (TextView) findViewById(R.id.available_subs_title);
        restorePurchaseTv = (TextView) findViewById(R.id.restore_purchase_tv);
        currentSubsDesc = (TextView) findViewById(R.id.current_subscription_desc_tv);
        currentSubsTv = (TextView) findViewById(R.id.current_subscription_tv);
        yourSubsTitle = (TextView) findViewById(R.id.your_subs_title);
        subsTitle = (TextView) findViewById(R.id.subs_title);
        restorePurchaseDesc = (TextView) findViewById(R.id.restore_purchase_desc_tv);
        monthlyTv = (TextView) findViewById(R.id.monthly_package_tv);
        monthlyDesc = (TextView) findViewById(R.id.monthly_package_desc_tv);
        monthlyPrice = (TextView) findViewById(R.id.monthly_package_price_tv);
        sixMonthTv = (TextView) findViewById(R.id.six_monthly_package_tv);
        sixMonthDesc = (TextView) findViewById(R.id.six_monthly_package_desc_tv);
        sixMonthPrice = (TextView) findViewById(R.id.six_monthly_package_price_tv);
        annualTv = (TextView) findViewById(R.id.annually_package_tv);
        annualDesc = (TextView) findViewById(R.id.annually_package_desc_tv);
        annualPrice = (TextView) findViewById(R.id.annually_package_price_tv);

        // Each of these calls loads the font file from assets again instead of sharing one
        // Typeface.
        currentSubsTv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        subsTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        availSubsTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        restorePurchaseTv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        currentSubsDesc.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        yourSubsTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        restorePurchaseDesc.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        monthlyTv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        monthlyDesc.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        monthlyPrice.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        sixMonthTv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        sixMonthDesc.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        sixMonthPrice.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        annualTv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        annualDesc.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        annualPrice.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));

        // This has to run after currentSubsDesc is bound above. If it ran earlier, setText would
        // throw on a null view and the catch would swallow the error, so the text would silently
        // never be set.
        updateUI();
    }

    /**
     * Maps SplashActivity.currentSubs to a status message, for example "six_monthly" gives "You
     * have six monthly subscription." and the empty string gives the no-subscription text. Any
     * other value leaves the text unchanged. A null value throws from the switch itself, outside
     * the try blocks. The try blocks only swallow failures of setText, such as a call made before
     * any onCreate has bound the view.
     */
    public static void updateUI() {
        switch (SplashActivity.currentSubs) {
            case "monthly":
                try {
                    currentSubsDesc.setText("You have monthly subscription.");
                } catch (Exception ex) {

                }
                break;
            case "six_monthly":
                try {
                    currentSubsDesc.setText("You have six monthly subscription.");
                } catch (Exception ex) {

                }
                break;
            case "yearly":
                try {
                    currentSubsDesc.setText("You have yearly subscription.");
                } catch (Exception ex) {

                }
                break;
            case "":
                try {
                    currentSubsDesc.setText("You don't have any subscriptions.");
                } catch (Exception ex) {

                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped container, and ids not listed are ignored.
        switch (view.getId()) {
            case R.id.monthly_package_cont:

                // The SUBS type marks this as a subscription purchase. The SKU "monthly" is also
                // one of the values that updateUI recognises in currentSubs.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setType(BillingClient.SkuType.SUBS)
                        .setSku("monthly")
                        .build();
                // Relies on SplashActivity having already set mBillingClient, and throws if it is
                // still null. This activity is passed so the billing screen is shown on top of it.
                SplashActivity.mBillingClient.launchBillingFlow(this, billingFlowParams);
                break;
            case R.id.six_monthly_package_cont:

                BillingFlowParams billingFlowParams6M = BillingFlowParams.newBuilder()
                        .setType(BillingClient.SkuType.SUBS)
                        .setSku("six_monthly")
                        .build();
                SplashActivity.mBillingClient.launchBillingFlow(this, billingFlowParams6M);
                break;
            case R.id.annual_package_cont:

                BillingFlowParams billingFlowParamsY = BillingFlowParams.newBuilder()
                        .setType(BillingClient.SkuType.SUBS)
                        .setSku("yearly")
                        .build();
                SplashActivity.mBillingClient.launchBillingFlow(this, billingFlowParamsY);
                break;
            case R.id.restore_purchase_cont:

                // The dialog is kept in a field so the anonymous callback below can dismiss it.
                dialog = new RestorePurchaseDialog(this, new RestorePurchaseDialog.RestoreSubmitted() {
                    @Override
                    public void onSubmit(final String email) {
                        // The request runs asynchronously through a Retrofit Callback, so the code
                        // after this call runs before any reply arrives.
                        RestClient.getClient().PostEmail(email,
                                new Callback<PaidEnt>() {
                                    @Override
                                    public void success(PaidEnt paidEnt, Response response) {
                                        // An ispaid value of "0" means the server found no paid
                                        // account for the email, and any other value is treated as
                                        // a successful restore.
                                        if (paidEnt.getIspaid().equals("0")) {
                                            Toast.makeText(SubscriptionActivity.this, "Email does'nt exist", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SubscriptionActivity.this, "Restored", Toast.LENGTH_SHORT).show();
                                            emailSubmit(email);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(SubscriptionActivity.this, "Network problem", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // The dialog closes as soon as the request is queued, so the toasts appear
                        // after it is gone.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Saves the email under the key "email" in the private preferences file "emailSubmit". apply
     * writes the change to disk asynchronously. Finishing before starting EyeTraineActivity keeps
     * this screen out of the back stack.
     */
    public void emailSubmit(String email) {
        SharedPreferences cred = getSharedPreferences("emailSubmit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cred.edit();
        editor.putString("email", email);
        editor.apply();
        finish();
        Intent i = new Intent(SubscriptionActivity.this, EyeTraineActivity.class);
        startActivity(i);
    }
}
