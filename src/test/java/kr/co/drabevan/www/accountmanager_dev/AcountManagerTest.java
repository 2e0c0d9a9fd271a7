/*
 * Robolectric tests for the launcher activity, AcountManager, driven through its real views
 * against the app's private account file. Each test writes that file with writeAccounts before
 * launching, so its records are present when the activity first loads. The helpers chain screens:
 * next builds whichever activity the previous one started, from the very Intent it sent.
 * openManage uses next to reach the manage screen. The other test classes reuse it along with
 * ACCOUNTS and the file helpers.
 */
package kr.co.drabevan.www.accountmanager_dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AcountManagerTest {

    /**
     * Fixture in the stored format: one CRLF-terminated line per record, holding label, ID and
     * password, each followed by a tab. The middle line has only two fields, and the tests expect
     * it to be left out of every list and dropped on save. The bank record has an empty ID.
     */
    static final String ACCOUNTS = "mail\tme\tsecret\t\r\nbroken\tline\r\nbank\t\t1234\t\r\n";

    /**
     * Overwrites the file in app-private storage with UTF-8 bytes; readAccounts reads the same
     * name back from getFilesDir, so tests can compare the exact bytes the app wrote.
     */
    static void writeAccounts(String data) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream fos = context.openFileOutput("acList.psykeys", Context.MODE_PRIVATE)) {
            fos.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String readAccounts() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "acList.psykeys");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Starts the app the way the launcher does, from the manifest's launcher intent. */
    static ActivityController<AcountManager> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(AcountManager.class, intent).setup();
    }

    /** Starts the activity that {@code from} started last, from the Intent it started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next queued start, so a later call sees the one after it; the class check
        // fails fast if navigation went elsewhere.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static manage openManage() {
        AcountManager main = launch().get();
        // Launching already starts the device-admin request (see the first test). Clearing the
        // queue makes next return the intent sent by the Manage button instead.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btnManage).performClick();
        return next(main, manage.class);
    }

    static String[] spinnerItems(Spinner spinner) {
        String[] items = new String[spinner.getAdapter().getCount()];
        // Includes the adapter's first item, which the tests expect to be the "Select" placeholder
        // ahead of the record labels.
        for (int i = 0; i < items.length; i++) items[i] = (String) spinner.getAdapter().getItem(i);
        return items;
    }

    private static void select(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spAccountList)).setSelection(position);
        // Spinner selection callbacks arrive through the main looper, so idling it runs the
        // activity's selection listener before the caller asserts on the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(Activity activity, int id, int action) {
        // Times, coordinates and meta state are all zero; only the action matters, and the event
        // goes straight to the view's touch handling without a click.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startAsksForDeviceAdminAndListsLabels() throws Exception {
        writeAccounts(ACCOUNTS);
        AcountManager activity = launch().get();

        // The admin request goes out as a started-for-result intent that names Ex_DPM as the
        // receiver to enable.
        Intent admin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(activity, Ex_DPM.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertArrayEquals(new String[]{"Select", "mail", "bank"},
                spinnerItems((Spinner) activity.findViewById(R.id.spAccountList)));
    }

    @Test
    public void choosingAnAccountShowsItMasked() throws Exception {
        writeAccounts(ACCOUNTS);
        AcountManager activity = launch().get();

        // Position 1 is mail: both buttons show, and each label is masked with one asterisk per
        // character, so "me" gives two and "secret" six.
        select(activity, 1);
        assertEquals("ID", text(activity, R.id.btnAct1));
        assertEquals("Password", text(activity, R.id.btnAct2));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnAll));
        assertEquals("**", text(activity, R.id.lblAct1));
        assertEquals("******", text(activity, R.id.lblAct2));

        // bank has an empty ID, so only the first button is used and it is relabelled Password;
        // its label masks the four-digit password.
        select(activity, 2);
        assertEquals("Password", text(activity, R.id.btnAct1));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnAct1));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.btnAct2));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.btnAll));
        assertEquals("****", text(activity, R.id.lblAct1));

        select(activity, 0);
        for (int id : new int[]{R.id.btnAct1, R.id.btnAct2, R.id.btnAll, R.id.lblAct1, R.id.lblAct2}) {
            assertEquals(View.INVISIBLE, visibility(activity, id));
        }
    }

    @Test
    public void holdingAButtonRevealsUntilReleased() throws Exception {
        writeAccounts(ACCOUNTS);
        AcountManager activity = launch().get();
        select(activity, 1);

        // Each button reveals only its own value while held, btnAll reveals both, and ACTION_UP
        // restores the masks.
        touch(activity, R.id.btnAct1, MotionEvent.ACTION_DOWN);
        assertEquals("me", text(activity, R.id.lblAct1));
        assertEquals("******", text(activity, R.id.lblAct2));
        touch(activity, R.id.btnAct1, MotionEvent.ACTION_UP);
        assertEquals("**", text(activity, R.id.lblAct1));

        touch(activity, R.id.btnAct2, MotionEvent.ACTION_DOWN);
        assertEquals("**", text(activity, R.id.lblAct1));
        assertEquals("secret", text(activity, R.id.lblAct2));
        touch(activity, R.id.btnAct2, MotionEvent.ACTION_UP);
        assertEquals("******", text(activity, R.id.lblAct2));

        touch(activity, R.id.btnAll, MotionEvent.ACTION_DOWN);
        assertEquals("me", text(activity, R.id.lblAct1));
        assertEquals("secret", text(activity, R.id.lblAct2));
        touch(activity, R.id.btnAll, MotionEvent.ACTION_UP);
        assertEquals("**", text(activity, R.id.lblAct1));
        assertEquals("******", text(activity, R.id.lblAct2));
    }

    @Test
    public void manageOpensAndResumingListsNewRecords() throws Exception {
        writeAccounts(ACCOUNTS);
        ActivityController<AcountManager> controller = launch();
        AcountManager activity = controller.get();
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.btnManage).performClick();
        next(activity, manage.class);

        // The file changes while manage is in front; pause then resume must reload it, so the
        // spinner gains shop.
        writeAccounts(ACCOUNTS + "shop\tbuyer\tpay\t\r\n");
        controller.pause().resume();
        assertArrayEquals(new String[]{"Select", "mail", "bank", "shop"},
                spinnerItems((Spinner) activity.findViewById(R.id.spAccountList)));
    }
}
