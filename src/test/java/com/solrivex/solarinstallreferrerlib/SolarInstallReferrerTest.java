/*
 * Drives SolarInstallReferrer under Robolectric. Each test installs the Play Store service, calls
 * startConnectToGP with a proxy callback that appends every call to calls, then idles the main
 * looper so the queued answer arrives before the assertions. The tests check the JSON handed to
 * the game, that every connection is unbound afterwards, and what is printed when no connection
 * can be made.
 */
package com.solrivex.solarinstallreferrerlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.zaldetec.puzzle.sudoku.tetris.cube.UnityGame;

import java.io.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SolarInstallReferrerTest {

    /**
     * Expected when the service holds no referrer or version: null strings are left out of the
     * JSON, and numbers and flags read as 0 and false, whether they were recorded that way or are
     * missing from an empty Bundle.
     */
    private static final String NO_DETAILS = "StringCallBack {\"referrerClickTime\":0,\"appInstallTime\":0,\"instantExperienceLaunched\":false}";

    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApplication = shadowOf(application);
    private final List<String> calls = new ArrayList<>();

    private void start() {
        SolarInstallReferrer.getInstance().startConnectToGP(application, UnityGame.callback(calls::add));
    }

    /**
     * Callbacks reach calls only once the main looper runs, so assertions on calls must come after
     * this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachCallHandsTheRecordedDetailsToTheGameAsJsonAndUnbinds() {
        GetInstallReferrerService service = GetInstallReferrerService.install(application, 80837300);
        service.record(application.getPackageName(), "utm_source=google", 1765800000, 1765800100, true, "1.0.2");
        start();
        idle();
        // Overwrites the record for the same package, so the second call is expected to yield
        // NO_DETAILS.
        service.record(application.getPackageName(), null, 0, 0, false, null);
        start();
        idle();

        assertEquals(List.of("StringCallBack {\"referrerUrl\":\"utm_source=google\",\"referrerClickTime\":1765800000,"
                + "\"appInstallTime\":1765800100,\"instantExperienceLaunched\":true,\"installVersion\":\"1.0.2\"}", NO_DETAILS), calls);
        assertEquals(List.of(), shadowApplication.getBoundServiceConnections());
        assertSame(SolarInstallReferrer.getInstance(), SolarInstallReferrer.getInstance());
    }

    @Test
    public void withoutTheServiceNothingIsCalledBack() {
        PrintStream systemOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // The library reports failures on System.out. This first start runs before any Play Store
        // is installed, and the second runs after binding is refused, giving the two printed lines
        // in that order.
        start();
        GetInstallReferrerService.install(application, 80837300);
        shadowApplication.declareComponentUnbindable(GetInstallReferrerService.NAME);
        start();
        idle();
        System.setOut(systemOut);

        assertEquals(List.of(), calls);
        assertEquals(List.of(), shadowApplication.getBoundServiceConnections());
        assertEquals("API not available on the current Play Store app.\nConnection couldn't be established.\n", out.toString());
    }

    @Test
    public void aDisconnectStartsAFreshConnectionThatAnswers() {
        GetInstallReferrerService.install(application, 80837300);
        start();
        // A disconnect must bind a new connection at once, before any idling. With nothing
        // recorded, the empty Bundle then gives NO_DETAILS.
        shadowApplication.getBoundServiceConnections().get(0).onServiceDisconnected(GetInstallReferrerService.NAME);
        assertEquals(2, shadowApplication.getBoundServiceConnections().size());
        idle();

        assertEquals(NO_DETAILS, calls.get(0));
    }
}
