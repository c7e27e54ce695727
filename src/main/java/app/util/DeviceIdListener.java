/*
 * Receives the device id; FetchDeviceInfo.requestDeviceId passes the stored install GUID.
 */
package app.util;

public interface DeviceIdListener {
    void onDeviceId(String guid);
}
