/*
 * Robolectric tests of the emergency tab and of the contact list with its add, edit and delete
 * form, against a fresh BackendStub per test. Contacts are seeded through the app's own
 * user-setting service with addContact. Screens are hosted in MockActivity and opened from the
 * Intents the tests catch. The list screen starts the form for a result, so the tests hand that
 * result back with receiveResult to trigger the list reload. They check the backend's contacts
 * rows and the list rows, and they cover validation, the starting state of the emergency box,
 * pull-up reload and network failure.
 */
package com.welmerex.lxy.elder.person;

import static com.welmerex.lxy.elder.person.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.welmerex.lxy.elder.*;
import com.welmerex.lxy.elder.fragment.*;
import com.welmerex.lxy.elder.fragment.person.*;
import com.welmerex.lxy.elder.ui.*;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;


/** Jobs 1 and 2: the emergency contacts tab, my contacts with add / edit / delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Blocks on the first response of the add call. flag is the isEmergent value, "1" or "0".
     */
    private static void addContact(String name, String phone, String flag) {
        MyApplication.getInstance().getOkHttpApi().getUserSettingService().addContact(json("{\"userName\":\"" + name
                + "\",\"nickName\":\"亲友\",\"mobilePhone\":\"" + phone + "\",\"isEmergent\":\"" + flag + "\"}"))
                .toBlocking().first();
    }

    /**
     * Sends a real down/up touch pair instead of performClick. The click that ACTION_UP posts to
     * the main looper then runs before the looper is idled.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the contact form. Extras may carry CONTACT (the JSON of a contact to edit) and
     * EMERGENCYNUM (the current count of emergency contacts).
     */
    private static MockActivity addScreen(Bundle extras) {
        return host(MockActivity.genIntent(AddContactFragment.class, extras));
    }

    /**
     * Types name, mobile and title, then confirms. Validation or the save follows from the
     * confirm.
     */
    private static void fill(Activity screen, String name, String phone, String title) {
        type(screen, R.id.name, name);
        type(screen, R.id.mobile, phone);
        type(screen, R.id.nickname, title);
        screen.findViewById(R.id.confirm_btn).performClick();
    }

    private static boolean checked(Activity screen) {
        return ((CheckBox) screen.findViewById(R.id.cb_emergency)).isChecked();
    }

    @Test
    public void emergencyTabAsksLoginThenListsFlaggedContactsAndDials() throws Exception {
        StandIn.start();
        MainActivity main = open(MainActivity.class, null);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tap(tabs.getTabWidget().getChildAt(2));
        // While signed out, the tab stays on "0" and a login is started instead.
        assertEquals("0", tabs.getCurrentTabTag());
        assertEquals(LoginActivity.class.getName(), target(started(main)));

        StandIn.signIn("13900000101");
        addContact("王芳", "15811112222", "1");
        addContact("李强", "18622223333", "0");
        tap(tabs.getTabWidget().getChildAt(2));
        assertEquals("2", tabs.getCurrentTabTag());
        final ListView list = list(main.getSupportFragmentManager().findFragmentByTag("2").getView()
                .findViewById(R.id.list_view));
        // Only the contact flagged "1" is listed on the emergency tab.
        StandIn.waitFor(() -> rows(list) == 1);
        assertEquals("王芳", text(row(list, 0), R.id.name));

        click(list, 0);
        // The permission is granted before the dialog is answered, so confirming leads straight to
        // the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answer(true);
        Intent call = started(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call Intent dials the listed contact's number directly.
        assertEquals("tel:15811112222", call.getDataString());
    }

    @Test
    public void contactIsAddedEditedAndDeletedFromMyContacts() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13900000102");
        MockActivity centre = host(MockActivity.genIntent(UserCenterFragment.class, null));
        centre.findViewById(R.id.layout_my_contacts).performClick();
        final MockActivity contacts = host(started(centre));
        final ListView list = list(contacts, R.id.contact_list_view);
        // With no contacts yet, the empty-state view is shown.
        StandIn.waitFor(() -> contacts.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        contacts.findViewById(R.id.add_btn).performClick();
        // The form is started for a result; the list reloads only when that result is handed back.
        Intent addIntent = shadowOf(contacts).getNextStartedActivityForResult().intent;
        MockActivity add = host(addIntent);
        fill(add, "孙丽", "13712345678", "女儿");
        StandIn.waitFor(add::isFinishing);
        List<JsonObject> stored = backend.table("contacts");
        assertEquals(1, stored.size());
        assertEquals("13712345678", stored.get(0).get("mobilePhone").getAsString());
        // No box was touched, yet the contact is stored as emergency, because the box starts
        // checked on a first add.
        assertEquals("1", stored.get(0).get("isEmergent").getAsString());
        shadowOf(contacts).receiveResult(addIntent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> rows(list) == 1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.emergency).getVisibility());

        row(list, 0).findViewById(R.id.editBtn).performClick();
        Intent editIntent = shadowOf(contacts).getNextStartedActivityForResult().intent;
        MockActivity edit = host(editIntent);
        assertEquals("编辑联系人", text(edit.getWindow().getDecorView(), R.id.title));
        assertTrue(checked(edit));
        type(edit, R.id.nickname, "大女儿");
        // The box starts checked for this contact, so one click clears it and the save stores "0".
        edit.findViewById(R.id.cb_emergency).performClick();
        edit.findViewById(R.id.confirm_btn).performClick();
        StandIn.waitFor(edit::isFinishing);
        assertEquals("大女儿", stored.get(0).get("nickName").getAsString());
        assertEquals("0", stored.get(0).get("isEmergent").getAsString());
        shadowOf(contacts).receiveResult(editIntent, Activity.RESULT_OK, null);
        // The reloaded row hides its emergency mark once the flag is "0".
        StandIn.waitFor(() -> row(list, 0).findViewById(R.id.emergency).getVisibility() == View.GONE);

        row(list, 0).findViewById(R.id.editBtn).performClick();
        Intent deleteIntent = shadowOf(contacts).getNextStartedActivityForResult().intent;
        MockActivity delete = host(deleteIntent);
        // The delete button lives on the edit form; deleting empties the backend table.
        delete.findViewById(R.id.delete_btn).performClick();
        StandIn.waitFor(delete::isFinishing);
        assertTrue(stored.isEmpty());
        shadowOf(contacts).receiveResult(deleteIntent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> contacts.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nameOrMalformedPhoneOrTitleRefusedBeforeAnyRequest() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13900000103");
        String malformed = RuntimeEnvironment.getApplication().getString(R.string.text_validate_mobile);
        // Each case is name, phone, title and expected toast. " " counts as no phone. Ten digits,
        // a leading 2 and a letter are all malformed.
        String[][] cases = {
                {"", "13712345678", "女儿", "请输入姓名"},
                {"孙丽", " ", "女儿", "请输入手机号"},
                {"孙丽", "1371234567", "女儿", malformed},
                {"孙丽", "23712345678", "女儿", malformed},
                {"孙丽", "1371234567a", "女儿", malformed},
                {"孙丽", "13712345678", "", "请输入称谓"}};
        MockActivity add = addScreen(null);
        for (String[] c : cases) {
            fill(add, c[0], c[1], c[2]);
            // The phone is used as the failure message, so a failing case can be told apart.
            assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
        }

        addContact("孙丽", "13712345678", "0");
        Bundle extras = new Bundle();
        extras.putString(AddContactFragment.CONTACT, new com.google.gson.Gson().toJson(backend.table("contacts").get(0)));
        MockActivity edit = addScreen(extras);
        // Twelve digits are malformed on the edit form too.
        type(edit, R.id.mobile, "137123456789");
        edit.findViewById(R.id.confirm_btn).performClick();
        assertEquals(malformed, ShadowToast.getTextOfLatestToast());
        // a request sent would have shown the progress dialog first
        assertNull(ShadowDialog.getLatestDialog());
        // No rejected form may close.
        assertFalse(add.isFinishing() || edit.isFinishing());
    }

    @Test
    public void theContactListComesWholeSoPullingUpReloadsIt() throws Exception {
        StandIn.start();
        StandIn.signIn("13900000104");
        // i runs from 10 to 20: 11 contacts, with phones 15811112210 to 15811112220.
        for (int i = 10; i < 21; i++) {
            addContact("联系人" + i, "158111122" + i, "0");
        }
        MockActivity contacts = host(MockActivity.genIntent(FragmentContact.class, null));
        final ListView list = list(contacts, R.id.contact_list_view);
        StandIn.waitFor(() -> rows(list) == 11);
        // Added after the first load, so only a reload can show the 12th row.
        addContact("联系人21", "15811112221", "0");
        // drag the pull list up from its last row
        View pull = contacts.findViewById(R.id.contact_list_view);
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        // Scrolls by the last child's bottom minus the list height, so the last row ends exactly
        // at the list's bottom edge.
        list.scrollListBy(list.getChildAt(list.getChildCount() - 1).getBottom() - list.getHeight());
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // Drags from y 300 to 0 in ten 30-pixel moves, an upward pull from the end of the list.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 300 - 30 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 0, 0));
        StandIn.waitFor(() -> rows(list) == 12);
    }

    @Test
    public void emergencyBoxFollowsTheCountOnAddAndTheContactOnEdit() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13900000104");
        addContact("甲", "13700000001", "1");
        addContact("乙", "13700000002", "1");
        addContact("丙", "13700000003", "0");
        final MockActivity contacts = host(MockActivity.genIntent(FragmentContact.class, null));
        StandIn.waitFor(() -> rows(list(contacts, R.id.contact_list_view)) == 3);
        contacts.findViewById(R.id.add_btn).performClick();
        Intent add = shadowOf(contacts).getNextStartedActivityForResult().intent;
        // Two contacts are flagged, so the form is told the count is 2, and the box starts
        // checked.
        assertEquals(2, add.getIntExtra(AddContactFragment.EMERGENCYNUM, -1));
        assertTrue(checked(host(add)));

        assertTrue(checked(addScreen(null)));
        Bundle count = new Bundle();
        count.putInt(AddContactFragment.EMERGENCYNUM, 4);
        // With a count of 4, the box starts unchecked, and saving stores "0" for the new fourth
        // contact.
        MockActivity fifth = addScreen(count);
        assertFalse(checked(fifth));
        fill(fifth, "丁", "13700000004", "朋友");
        StandIn.waitFor(fifth::isFinishing);
        assertEquals("0", backend.table("contacts").get(3).get("isEmergent").getAsString());

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // When a contact is edited, the box follows that contact's own flag, even with a count of
        // 4 in the extras.
        count.putString(AddContactFragment.CONTACT, gson.toJson(backend.table("contacts").get(0)));
        assertTrue(checked(addScreen(count)));
        Bundle plain = new Bundle();
        plain.putString(AddContactFragment.CONTACT, gson.toJson(backend.table("contacts").get(2)));
        // Index 2 is 丙, stored with "0", so its edit form starts unchecked.
        assertFalse(checked(addScreen(plain)));
    }

    /** A reload of the contacts that the network fails says so and keeps the contact shown. */
    @Test
    public void contactsReloadThatTheNetworkFailsSaysSo() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13900000105");
        addContact("甲", "13700000001", "1");
        final MockActivity contacts = host(MockActivity.genIntent(FragmentContact.class, null));
        StandIn.waitFor(() -> rows(list(contacts, R.id.contact_list_view)) == 1);
        contacts.findViewById(R.id.add_btn).performClick();
        Intent add = shadowOf(contacts).getNextStartedActivityForResult().intent;
        backend.stop();
        // Even a cancelled result reloads the list, here with the backend stopped, so the reload
        // fails.
        shadowOf(contacts).receiveResult(add, Activity.RESULT_CANCELED, null);
        String unavailable = RuntimeEnvironment.getApplication().getString(cn.taldeno.core.R.string.core_network_unavailable);
        StandIn.waitFor(() -> unavailable.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list(contacts, R.id.contact_list_view)));   // the contact shown stays
        assertEquals(View.GONE, contacts.findViewById(R.id.no_data).getVisibility());
    }

    /** The contact form, left while its save is on the way, takes the answer without a failure. */
    @Test
    public void contactFormLeftBeforeTheAnswerTakesItQuietly() throws Exception {
        StandIn.start();
        StandIn.signIn("13900000106");
        final ActivityController<MockActivity> form = Robolectric.buildActivity(MockActivity.class,
                MockActivity.genIntent(AddContactFragment.class, null)).setup();
        // failuresOfLateAnswers runs the block and returns the failures raised by answers that
        // arrive afterwards. Destroying the form right after confirming must leave that list
        // empty.
        assertEquals(Collections.emptyList(), StandIn.failuresOfLateAnswers(() -> {
            fill(form.get(), "孙丽", "13712345678", "女儿");
            form.pause().stop().destroy();
        }));
    }
}
