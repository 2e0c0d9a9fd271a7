/*
 * Device admin receiver for the activity's admin request; broadcasts go straight to the base
 * class.
 */
package kr.co.drabevan.www.accountmanager_dev;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class Ex_DPM extends DeviceAdminReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
