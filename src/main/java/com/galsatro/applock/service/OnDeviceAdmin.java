/*
 * Device admin receiver that overrides nothing and relies entirely on DeviceAdminReceiver's
 * defaults.
 */
package com.galsatro.applock.service;

import android.app.admin.DeviceAdminReceiver;

public class OnDeviceAdmin extends DeviceAdminReceiver {}
