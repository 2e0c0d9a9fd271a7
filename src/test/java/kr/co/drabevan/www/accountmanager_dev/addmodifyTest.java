/*
 * Tests the add/modify screen, reached from the manage list through open. Beyond editing a record,
 * the screen generates passwords. make sets the type spinner, the length spinner and the
 * first-letter checkbox, presses the generate button and reads back the password field. The tests
 * check each result's characters, its length and its runs of one character class. Saving is
 * checked through the toast, whether the activity finishes, and the exact bytes written back.
 */
package kr.co.drabevan.www.accountmanager_dev;

import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.ACCOUNTS;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.next;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.openManage;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.readAccounts;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.text;
import static kr.co.drabevan.www.accountmanager_dev.AcountManagerTest.writeAccounts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class addmodifyTest {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "1234567890";
    private static final String SPECIALS = "`~!@#$%^&*()_+-={}[]|:;'<>,.?/";

    /** Opens addmodify from manage: Add with {@code position} -1, else Modify on that row. */
    private static addmodify open(int position) throws Exception {
        // Writing the fixture here resets the file, so each call starts from mail, broken and bank
        // whatever an earlier call saved.
        writeAccounts(ACCOUNTS);
        manage list = openManage();
        if (position == -1) {
            list.findViewById(R.id.btnAdd).performClick();
        } else {
            // Selects the row first, because Modify with no selection opens an empty new record
            // (see manageTest); row 0 is mail and row 1 is bank.
            shadowOf((ListView) list.findViewById(R.id.listAccount)).performItemClick(position);
            list.findViewById(R.id.btnModi).performClick();
        }
        return next(list, addmodify.class);
    }

    private static void fill(addmodify activity, String label, String id, String password) {
        ((EditText) activity.findViewById(R.id.txtLabel)).setText(label);
        ((EditText) activity.findViewById(R.id.txtID)).setText(id);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
    }

    /**
     * For the plain positions used here, length position p gives p+1 characters: 7 gives 8 and 2
     * gives 3. Positions 12 to 15 pick from a range instead.
     */
    private static String make(addmodify activity, int type, int length, boolean firstAlpha) {
        ((Spinner) activity.findViewById(R.id.spPwdType)).setSelection(type);
        ((Spinner) activity.findViewById(R.id.spPwdLength)).setSelection(length);
        ((CheckBox) activity.findViewById(R.id.chkFirstAlpha)).setChecked(firstAlpha);
        activity.findViewById(R.id.btnMakePassword).performClick();
        return text(activity, R.id.txtPassword);
    }

    private static int type(char c) {
        // Classifies a character as 0 for a letter, 1 for a digit and 2 for anything else, which
        // counts as special.
        return LETTERS.indexOf(c) >= 0 ? 0 : DIGITS.indexOf(c) >= 0 ? 1 : 2;
    }

    @Test
    public void makeFillsAPasswordOfTheChosenTypeAndLength() throws Exception {
        addmodify activity = open(-1);
        activity.findViewById(R.id.btnMakePassword).performClick();
        String password = text(activity, R.id.txtPassword);
        // With the default selections the result is a leading letter followed by 7 to 9 letters or
        // digits, 8 to 10 characters in all.
        assertTrue(password, password.matches("[A-Za-z][A-Za-z0-9]{7,9}"));

        // The generator's smallest int, as the first draw, still picks a letter.
        Field random = addmodify.class.getDeclaredField("random");
        random.setAccessible(true);
        // Only the first no-argument nextInt returns Integer.MIN_VALUE; later calls use the real
        // sequence, so just the first draw is pushed to the extreme.
        random.set(activity, new Random() {
            boolean first = true;

            @Override
            public int nextInt() {
                if (!first) return super.nextInt();
                first = false;
                return Integer.MIN_VALUE;
            }
        });
        // Type 2 is letters only, and length position 7 gives 8 characters.
        password = make(activity, 2, 7, true);
        assertTrue(password, password.matches("[A-Za-z]{8}"));
    }

    @Test
    public void okAppendsANewRecordAndReplacesAnEditedOneInPlace() throws Exception {
        addmodify add = open(-1);
        // The empty ID is stored as an empty field between two tabs, as the expected bytes below
        // show.
        fill(add, "shop", "", "pay");
        add.findViewById(R.id.btnOK).performClick();
        assertEquals("Saved shop Data", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The malformed line is not a record and is not copied.
        assertEquals("mail\tme\tsecret\t\r\nbank\t\t1234\t\r\nshop\t\tpay\t\r\n", readAccounts());

        // open rewrites the fixture, so shop from the first half is gone, and only bank at row 1
        // is replaced, keeping its place after mail.
        addmodify modify = open(1);
        fill(modify, "bank", "owner", "5678");
        modify.findViewById(R.id.btnOK).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Modified"));
        assertTrue(modify.isFinishing());
        assertEquals("mail\tme\tsecret\t\r\nbank\towner\t5678\t\r\n", readAccounts());
    }

    @Test
    public void okWithoutLabelOrPasswordSavesNothing() throws Exception {
        addmodify activity = open(-1);
        // A missing label or a missing password blocks the save. The file must stay byte-for-byte
        // the fixture, broken line included, because nothing was rewritten.
        for (String[] input : new String[][]{{"", "me", "pw"}, {"shop", "me", ""}}) {
            fill(activity, input[0], input[1], input[2]);
            activity.findViewById(R.id.btnOK).performClick();
            assertEquals("Must be input \"Label\" & \"Password\"", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertEquals(ACCOUNTS, readAccounts());
        }
    }

    @Test
    public void cancelClosesWithoutSaving() throws Exception {
        addmodify activity = open(0);
        fill(activity, "mail", "me", "changed");
        // Cancel after an edit must leave the file exactly as the fixture wrote it.
        activity.findViewById(R.id.btnCancel).performClick();
        assertEquals("Canceled save Account Data", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(ACCOUNTS, readAccounts());
    }

    @Test
    public void lengthRangesGiveEachLengthInTheirBounds() throws Exception {
        addmodify activity = open(-1);
        // Bounds for length positions 12 to 15 in turn. Over 200 draws each range must hit every
        // length in its bounds and nothing outside; for example position 13 must give exactly 8, 9
        // and 10.
        int[][] bounds = {{6, 8}, {8, 10}, {8, 12}, {10, 12}};
        for (int range = 0; range < bounds.length; range++) {
            Set<Integer> lengths = new TreeSet<>();
            for (int draw = 0; draw < 200; draw++) lengths.add(make(activity, 2, 12 + range, true).length());
            Set<Integer> expected = new TreeSet<>();
            for (int n = bounds[range][0]; n <= bounds[range][1]; n++) expected.add(n);
            assertEquals(expected, lengths);
        }
    }

    @Test
    public void eachTypeDrawsOnlyFromItsCharactersAfterTheLeadingLetter() throws Exception {
        addmodify activity = open(-1);
        // Indexed by type position: 0 has no characters, 1 letters and digits, 2 letters, 3
        // digits, and 4 specials plus letters and digits.
        String[] sets = {"", LETTERS + DIGITS, LETTERS, DIGITS, SPECIALS + LETTERS + DIGITS};
        for (int mode = 0; mode < sets.length; mode++) {
            for (boolean firstAlpha : new boolean[]{true, false}) {
                // A leading letter is expected only when the box is checked and the type is not
                // digits-only.
                boolean leading = firstAlpha && mode != 3;
                for (int draw = 0; draw < 50; draw++) {
                    String password = make(activity, mode, 7, firstAlpha);
                    // Type 0 yields just the leading letter, or an empty string without it; every
                    // other type yields 8 characters at position 7.
                    assertEquals(password, mode == 0 ? (leading ? 1 : 0) : 8, password.length());
                    for (int i = 0; i < password.length(); i++) {
                        String set = (i == 0 && leading) ? LETTERS : sets[mode];
                        assertTrue(mode + ": " + password, set.indexOf(password.charAt(i)) >= 0);
                    }
                }
            }
        }
    }

    @Test
    public void mixedTypesKeepRunsOfOneTypeToHalfTheLength() throws Exception {
        addmodify activity = open(-1);
        for (int mode : new int[]{1, 4}) {
            for (int length : new int[]{3, 8}) {
                for (int draw = 0; draw < 500; draw++) {
                    // length - 1 is the spinner position that gives length characters.
                    String password = make(activity, mode, length - 1, true);
                    int run = 0;
                    for (int i = 1; i < password.length(); i++) {
                        // Counts how many characters in a row, from index 1, share a class; index
                        // 0 is skipped as the forced letter. For length 3 the limit is 1, so "a11"
                        // fails at index 2 with run 2, while "a1b" passes.
                        run = (i > 1 && type(password.charAt(i)) == type(password.charAt(i - 1))) ? run + 1 : 1;
                        assertTrue(mode + ": " + password, run <= length / 2);
                    }
                }
            }
        }
    }
}
