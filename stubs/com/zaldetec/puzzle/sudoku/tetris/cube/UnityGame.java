/*
 * Builds a CallUnity proxy that passes each call on as "name value" to a sink, and a test that
 * records details from system properties and prints the plug-in's callbacks.
 */
package com.zaldetec.puzzle.sudoku.tetris.cube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.solrivex.solarinstallreferrerlib.CallUnity;
import com.solrivex.solarinstallreferrerlib.SolarInstallReferrer;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Unity game, the start: records the install details given as system properties
 * in the Play Store stand-in, then calls the plug-in as the game does, printing each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

    /** The game's CallUnity, a Proxy like Unity's AndroidJavaProxy: hands on each call's name and value. */
    public static CallUnity callback(Consumer<String> sink) {
        return (CallUnity) Proxy.newProxyInstance(CallUnity.class.getClassLoader(), new Class<?>[] {CallUnity.class},
                (proxy, method, args) -> {
                    sink.accept(method.getName() + " " + args[0]);
                    return null;
                });
    }

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        GetInstallReferrerService.install(application, 80837300).record(application.getPackageName(),
                System.getProperty("referrer"), Long.getLong("clickTime", 0), Long.getLong("installTime", 0),
                Boolean.getBoolean("instant"), System.getProperty("installVersion"));
        SolarInstallReferrer.getInstance().startConnectToGP(application, callback(System.out::println));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
