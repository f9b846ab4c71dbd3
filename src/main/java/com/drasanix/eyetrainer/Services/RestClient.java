/*
 * Retrofit 1 client for posting an email address to the restore endpoint.
 */
package com.drasanix.eyetrainer.Services;

import com.drasanix.eyetrainer.Models.PaidEnt;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class RestClient {

    // The vendor's restore-purchase server; the system property "eyetrainer.server" points it at another one
    private static final String ROOT = "http://www.vendor.example";

    /**
     * Each call builds a new adapter and reads the system property at that time.
     */
    public static Api getClient() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("eyetrainer.server", ROOT))
                .build()
                .create(Api.class);
    }

    public interface Api {
        /**
         * A void method with a Callback makes Retrofit 1 run the request asynchronously and report
         * the PaidEnt or the error to the callback.
         */
        @FormUrlEncoded
        @POST("/restore")
        void PostEmail(@Field("email") String email, Callback<PaidEnt> callback);
    }
}
