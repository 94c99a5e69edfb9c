/*
 * Callback interface for handing results back, one method per value type plus a debug message;
 * SolarInstallReferrer calls only StringCallBack.
 */
package com.solrivex.solarinstallreferrerlib;

public interface CallUnity {

    void JavaObjectCallBack(Object value);

    void StringCallBack(String value);

    void FloatCallBack(float value);

    void IntCallBack(int value);

    void BoolCallBack(boolean value);

    void ByteCallBack(byte[] value);

    void DebugCallBack(String message);
}
