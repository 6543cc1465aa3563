package com.dradador.main.main;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin that ActivityCreateKeypad2.lockIfIdle checks before it locks the device. Enabled by
 * the user in the device's settings; it asks only for force-lock (res/xml/device_admin.xml).
 */
public class DeviceReceiver extends DeviceAdminReceiver {
}
