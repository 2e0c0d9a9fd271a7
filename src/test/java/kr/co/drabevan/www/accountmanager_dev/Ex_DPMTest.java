/*
 * Checks the manifest's device-admin wiring: exactly one receiver in the app's package answers the
 * admin-enabled broadcast, and it is Ex_DPM. That receiver must require BIND_DEVICE_ADMIN, and its
 * admin metadata must declare the force-lock policy.
 */
package kr.co.drabevan.www.accountmanager_dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Ex_DPMTest {

    @Test
    public void isTheAppsDeviceAdminReceiver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(context.getPackageName());
        // GET_META_DATA is needed because DeviceAdminInfo reads the policy list from the
        // receiver's metadata resource.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA);

        assertEquals(1, receivers.size());
        assertEquals(Ex_DPM.class.getName(), receivers.get(0).activityInfo.name);
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receivers.get(0).activityInfo.permission);
        DeviceAdminInfo admin = new DeviceAdminInfo(context, receivers.get(0));
        assertTrue(admin.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }
}
