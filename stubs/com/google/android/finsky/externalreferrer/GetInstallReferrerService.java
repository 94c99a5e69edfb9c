/*
 * Registers a Play Store package serving this binder in Robolectric and binds it, then answers
 * each c request with a copy of the Bundle recorded for the requested package, or an empty Bundle.
 */
package com.google.android.finsky.externalreferrer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for Google Play's install referrer service: installs the Play Store with this service in
 * Robolectric, and answers the real client with the install details recorded for its package.
 */
public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {

    public static final ComponentName NAME = new ComponentName("com.android.vending", GetInstallReferrerService.class.getName());

    private final Map<String, Bundle> details = new HashMap<>();

    public static GetInstallReferrerService install(Application application, long versionCode) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = NAME.getPackageName();
        playStore.setLongVersionCode(versionCode);
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(playStore);
        packageManager.addServiceIfNotPresent(NAME);
        packageManager.addIntentFilterForService(NAME, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        GetInstallReferrerService service = new GetInstallReferrerService();
        shadowOf(application).setComponentNameAndServiceForBindService(NAME, service);
        // As on a device, unbinding calls no onServiceDisconnected.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    public void record(String packageName, String referrer, long clickTime, long installTime, boolean instant, String installVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", referrer);
        bundle.putLong("referrer_click_timestamp_seconds", clickTime);
        bundle.putLong("install_begin_timestamp_seconds", installTime);
        bundle.putBoolean("google_play_instant", instant);
        bundle.putString("install_version", installVersion);
        details.put(packageName, bundle);
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle recorded = details.get(request.getString("package_name"));
        return recorded == null ? new Bundle() : new Bundle(recorded);
    }
}
