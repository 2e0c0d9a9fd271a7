package kr.co.drabevan.www.accountmanager_dev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AcountManagerTest {

    static void writeAccounts(String data) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream fos = context.openFileOutput("acList.psykeys", Context.MODE_PRIVATE)) {
            fos.write(data.getBytes("UTF-8"));
        }
    }

    static AcountManager launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(AcountManager.class, intent).setup().get();
    }

    static String[] spinnerItems(Spinner spinner) {
        String[] items = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) items[i] = (String) spinner.getAdapter().getItem(i);
        return items;
    }

    @Test
    public void startAsksForDeviceAdminAndListsLabels() throws Exception {
        writeAccounts("mail\tme\tsecret\t\r\nbroken\tline\r\nbank\t\t1234\t\r\n");
        AcountManager activity = launch();

        Intent admin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(activity, Ex_DPM.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        org.junit.Assert.assertArrayEquals(new String[]{"Select", "mail", "bank"},
                spinnerItems((Spinner) activity.findViewById(R.id.spAccountList)));
    }
}
