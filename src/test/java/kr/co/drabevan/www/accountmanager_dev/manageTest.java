/*
 * Tests the manage list screen opened through openManage. Its list shows one label per well-formed
 * record, Add and Modify open addmodify, and Return finishes the screen. Delete asks through an
 * alert dialog before rewriting the file. The row chosen by tapping is shared state: Modify and
 * Delete act on it, and Add clears it.
 */
package kr.co.drabevan.www.accountmanager_dev;

import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.ACCOUNTS;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.next;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.openManage;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.readAccounts;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.text;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.writeAccounts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class manageTest {

    private static ListView list(manage activity) {
        return (ListView) activity.findViewById(R.id.listAccount);
    }

    private static String labels(manage activity) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            // Appends a semicolon after every label, so the fixture reads "mail;bank;".
            labels.append(list(activity).getAdapter().getItem(i)).append(';');
        }
        return labels.toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button's handler posted, such as the toast or the list refresh,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEachRecordsLabel() throws Exception {
        writeAccounts(ACCOUNTS);
        assertEquals("mail;bank;", labels(openManage()));
    }

    @Test
    public void addOpensAnEmptyNewRecord() throws Exception {
        writeAccounts(ACCOUNTS);
        manage activity = openManage();
        shadowOf(list(activity)).performItemClick(1);

        activity.findViewById(R.id.btnAdd).performClick();
        addmodify add = next(activity, addmodify.class);
        // AccountIndex -1 marks a new record even though a row was selected just before.
        assertEquals(-1, add.AccountIndex);
        assertEquals("", text(add, R.id.txtLabel));

        // Add clears the selection, so Delete has nothing to act on.
        activity.findViewById(R.id.btnDel).performClick();
        assertEquals("Not selected list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyOpensTheSelectedRecordFilled() throws Exception {
        writeAccounts(ACCOUNTS);
        manage activity = openManage();

        activity.findViewById(R.id.btnModi).performClick();
        // Modify with nothing selected also passes -1, so it opens an empty new record rather than
        // failing.
        assertEquals(-1, next(activity, addmodify.class).AccountIndex);

        shadowOf(list(activity)).performItemClick(1);
        activity.findViewById(R.id.btnModi).performClick();
        addmodify modify = next(activity, addmodify.class);
        // Row 1 is bank because the broken line is not listed; its empty ID arrives as an empty
        // field.
        assertEquals("bank", text(modify, R.id.txtLabel));
        assertEquals("", text(modify, R.id.txtID));
        assertEquals("1234", text(modify, R.id.txtPassword));
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnConfirm() throws Exception {
        writeAccounts(ACCOUNTS);
        manage activity = openManage();

        activity.findViewById(R.id.btnDel).performClick();
        assertEquals("Not selected list", ShadowToast.getTextOfLatestToast());

        shadowOf(list(activity)).performItemClick(0);
        activity.findViewById(R.id.btnDel).performClick();
        // Cancelling keeps the selection, so the next Delete needs no new tap.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Canceled delete!", ShadowToast.getTextOfLatestToast());
        assertEquals(ACCOUNTS, readAccounts());

        activity.findViewById(R.id.btnDel).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted list", ShadowToast.getTextOfLatestToast());
        // Confirming rewrites the file from the remaining records only, dropping the broken line
        // along with mail, and the list refreshes to match.
        assertEquals("bank\t\t1234\t\r\n", readAccounts());
        assertEquals("bank;", labels(activity));
    }

    @Test
    public void returnClosesTheScreen() throws Exception {
        manage activity = openManage();
        activity.findViewById(R.id.btnReturn).performClick();
        assertTrue(activity.isFinishing());
    }
}
