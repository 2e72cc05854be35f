/*
 * An immutable holder of a device id, built from the app's installation id for a given context.
 */
package com.apptimize;

import android.content.Context;

final class DeviceInfo {
    final String id;

    DeviceInfo(String id) {
        this.id = id;
    }

    static DeviceInfo from(Context context) {
        return new DeviceInfo(AppUtils.getInstallationId(context, null));
    }
}
