/*
 * Reads install referrer details from Google Play through the Play Install Referrer library and
 * hands them to a CallUnity callback as one JSON string. getInstance supplies a single lazily
 * created shared object. startConnectToGP builds a new client on each call and connects
 * asynchronously. Only when the connection reports OK and the details read without error does it
 * call StringCallBack and then end the connection. Other response codes just print a message, and
 * a service disconnect starts the whole sequence again with the same context and callback.
 */
package com.solrivex.solarinstallreferrerlib;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class SolarInstallReferrer {

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating one.
     */
    public static SolarInstallReferrer getInstance() {
        if (instance == null) {
            synchronized (SolarInstallReferrer.class) {
                if (instance == null) {
                    instance = new SolarInstallReferrer();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile so a thread reading this field without the lock sees a fully constructed object.
     */
    private static volatile SolarInstallReferrer instance;

    private SolarInstallReferrer() {

    }

    public void startConnectToGP(final Context appContext, final CallUnity callback) {
        // A local client per call, never stored, so a reconnect from the disconnect handler works
        // on its own separate client.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(appContext).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        System.out.println("Connection established.");

                        try {
                            // This read can throw RemoteException; the catch below only prints it,
                            // and the callback is not called.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            // Both timestamps are whole seconds, not milliseconds, and go into the
                            // JSON unchanged.
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            String installVersion = response.getInstallVersion();

                            // Example output:
                            // {"referrerUrl":"...","referrerClickTime":0,"appInstallTime":0,"instantExperienceLaunched":false,"installVersion":"..."};
                            // put with a null value removes the key instead.
                            JSONObject object = new JSONObject();
                            object.put("referrerUrl", referrerUrl);
                            object.put("referrerClickTime", referrerClickTime);
                            object.put("appInstallTime", appInstallTime);
                            object.put("instantExperienceLaunched", instantExperienceLaunched);
                            object.put("installVersion", installVersion);

                            callback.StringCallBack(object.toString());

                            // The connection is closed here, after the callback has returned.
                            referrerClient.endConnection();

                        } catch (RemoteException | JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        System.out.println("API not available on the current Play Store app.");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        System.out.println("Connection couldn't be established.");
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                System.out.println("Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
                // Each disconnect starts a fresh attempt with a new client and the original
                // arguments.
                startConnectToGP(appContext, callback);
            }
        });
    }
}
