/*
 * Contacts are created either by filling in AddEscalationActivity or directly through
 * WebRequest.apiInterface. They are then checked in two places: the RecyclerViews of
 * EscalationActivity, and the server's own list fetched with getUserEscaltion. Server data is
 * keyed by the L_INDEX that signIn stores, and the reorder test has 9102 to itself, so its
 * exact-order checks only see its three contacts. Robolectric only records the activities a screen
 * starts, so each next screen is built from that recorded intent. One test swaps apiInterface for
 * a dead server and puts it back in finally.
 */
package com.torlenix.activity;

import static com.torlenix.activity.Screens.drag;
import static com.torlenix.activity.Screens.openFromHome;
import static com.torlenix.activity.Screens.swipe;
import static com.torlenix.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.model.UserEscalationModel.UserData;
import com.torlenix.net.LocalServer;
import com.torlenix.net.WebRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.StubServer;

/** The escalation screens against the replacement server: add, list, edit, delete, reorder. */
@RunWith(RobolectricTestRunner.class)
public class EscalationTest {

    @Before
    public void setUp() throws IOException {
        LocalServer.url();
        // The singleton is set up for the application before any helper reads
        // WebRequest.apiInterface directly.
        WebRequest.getSingleton(RuntimeEnvironment.getApplication());
    }

    private static void signIn(String lindex) {
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("L_INDEX", lindex).putString("escalation_status", "1").commit();
    }

    /**
     * Blocks on execute() and returns the server's contacts for the index in server order.
     * IOException becomes AssertionError so the helper can run inside waitFor lambdas.
     */
    private static List<UserData> atServer(String lindex) {
        try {
            return WebRequest.apiInterface.getUserEscaltion(lindex).execute().body().getData();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> namesAtServer(String lindex) {
        List<String> names = new ArrayList<>();
        for (UserData c : atServer(lindex)) {
            names.add(c.getName());
        }
        return names;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Waits until the adapter reports the expected row count and the same number of child views
     * have been laid out. After that, findViewByPosition and getChildAt return a view for every
     * row.
     */
    private static RecyclerView listOf(Activity screen, int id, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /**
     * findViewByPosition returns null for a row that is not laid out, so this helper is only used
     * after listOf has waited for the layout.
     */
    private static String nameIn(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void addsTwoContactsListsThemAndEditsEachNumberIntoItsField() throws Exception {
        signIn("9101");
        Intent next = null;
        // Each contact goes through a fresh add screen. next keeps only the intent started by the
        // last one, which must open EscalationActivity.
        for (String[] contact : new String[][]{{"Pat Contact", "07700900201"}, {"Lee Contact", "07700900202"}}) {
            AddEscalationActivity add = Robolectric.setupActivity(AddEscalationActivity.class);
            type(add, R.id.etName, contact[0]);
            type(add, R.id.etMobileNumber, contact[1]);
            add.findViewById(R.id.txtAddButton).performClick();
            // The started activity is read only once the add screen is finishing, after the
            // asynchronous add has completed.
            waitFor(add::isFinishing);
            next = shadowOf(add).getNextStartedActivity();
        }
        assertEquals(EscalationActivity.class.getName(), next.getComponent().getClassName());

        // setup() takes the screen built from the recorded intent through create, start and
        // resume, so its lists load as they would on a device.
        EscalationActivity screen = Robolectric.buildActivity(EscalationActivity.class, next).setup().get();
        RecyclerView mine = listOf(screen, R.id.recyclerViewLocalContacts, 2);
        assertEquals("Pat Contact", nameIn(mine, 0));
        assertEquals("Lee Contact", nameIn(mine, 1));
        // This test adds nothing to the global list, so only its row count and first name are
        // checked.
        assertEquals("Control Room", nameIn(listOf(screen, R.id.recyclerViewGlobalContacts, 2), 0));

        // Clicking the second row records an intent for EditEscalationActivity, which is then
        // built here because Robolectric does not launch it.
        mine.getLayoutManager().findViewByPosition(1).performClick();
        EditEscalationActivity edit = Robolectric.buildActivity(EditEscalationActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("07700900202", ((EditText) edit.findViewById(R.id.etMobileNumber)).getText().toString());
        type(edit, R.id.etHomeNumber, "01632960111");
        type(edit, R.id.etOfficeNumber, "01632960222");
        edit.findViewById(R.id.txtUpdate).performClick();
        // The update is asynchronous, so the test waits for the second contact's work number to
        // become non-empty before reading all three numbers.
        waitFor(() -> !atServer("9101").get(1).getWorkNumber().isEmpty());
        UserData edited = atServer("9101").get(1);
        // The office field ends up as workNumber and the home field as phoneNumber, while the
        // mobile number from the add screen is kept.
        assertEquals("01632960222", edited.getWorkNumber());
        assertEquals("01632960111", edited.getPhoneNumber());
        assertEquals("07700900202", edited.getMobileNumber());
    }

    @Test
    public void dragReordersAtTheServerAndSwipeDeletesAfterConfirmation() throws Exception {
        signIn("9102");
        for (String name : Arrays.asList("Ann", "Ben", "Cat")) {
            // Each add is executed synchronously, so all three contacts exist in the order Ann,
            // Ben, Cat before the screen loads them.
            WebRequest.apiInterface.addEscalation("9102", name, "", "", "07700900301", "", "1").execute();
        }
        EscalationActivity screen = openFromHome(R.id.tab_escalation, EscalationActivity.class);
        RecyclerView mine = listOf(screen, R.id.recyclerViewLocalContacts, 3);

        View first = mine.getChildAt(0), avatar = first.findViewById(R.id.imageView);
        // The touch starts on the avatar's horizontal centre at the row's vertical middle. The 2.1
        // row heights carry Ann below both other rows, so the expected order becomes Ben, Cat,
        // Ann.
        drag(mine, first, avatar.getLeft() + avatar.getWidth() / 2f, first.getHeight() / 2f, 0, first.getHeight() * 2.1f);
        // The order is checked at the server, so the drag has to be sent, not only shown on
        // screen.
        waitFor(() -> namesAtServer("9102").equals(Arrays.asList("Ben", "Cat", "Ann")));

        // Row 0 is now Ben. The swipe only opens a confirmation, and nothing is deleted until
        // txtYes is clicked.
        swipe(mine, 0);
        // The test waits for a showing dialog that contains txtYes, so no other dialog is taken
        // for the confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtYes) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txtYes).performClick();
        // Ben is gone at the server and the adapter drops to two rows afterwards.
        waitFor(() -> namesAtServer("9102").equals(Arrays.asList("Cat", "Ann")));
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
    }

    @Test
    public void formRefusesANumberShorterThanSeven() throws Exception {
        signIn("9101");
        AddEscalationActivity add = Robolectric.setupActivity(AddEscalationActivity.class);
        type(add, R.id.etName, "Short Number");
        // Five digits is below the seven-digit minimum this test names.
        type(add, R.id.etMobileNumber, "12345");
        add.findViewById(R.id.txtAddButton).performClick();
        // The screen stays open, and the mobile label's colour is compared with color_red_alert
        // read from the same resources.
        assertFalse(add.isFinishing());
        assertEquals(add.getResources().getColor(R.color.color_red_alert),
                ((TextView) add.findViewById(R.id.txtMobileNumber)).getCurrentTextColor());
        assertFalse(namesAtServer("9101").contains("Short Number"));
    }

    @Test
    public void editOpenedWithoutHomeOrOfficeNumberUpdatesTheMobile() throws Exception {
        signIn("9103");
        // The contact is made through the API, then the edit screen is opened with only Name,
        // number and Identifier in the intent, with no home or office number.
        String id = WebRequest.apiInterface.addEscalation("9103", "Kim", "", "", "07700900401", "", "1").execute().body()
                .getCustomerContactIdentifier();
        EditEscalationActivity edit = Robolectric.buildActivity(EditEscalationActivity.class, new Intent()
                .putExtra("Name", "Kim").putExtra("number", "07700900401").putExtra("Identifier", id)).setup().get();
        type(edit, R.id.etMobileNumber, "07700900402");
        edit.findViewById(R.id.txtUpdate).performClick();
        // The contact is matched by its identifier rather than its position, so the check holds
        // whatever else the server keeps for 9103.
        waitFor(() -> atServer("9103").stream().anyMatch(c -> c.getCustomerContactIdentifier().equals(id)
                && c.getMobileNumber().equals("07700900402")));
    }

    @Test
    public void contactsThatCannotBeLoadedLeaveNoLoaderOverTheScreen() throws Exception {
        signIn("9103");
        // The StubServer is started and stopped at once, so its baseUrl points at a server that is
        // no longer running and every request fails.
        StubServer gone = StubServer.start(0, StubServer.DEFAULT_USERS);
        gone.stop();
        WebRequest.APIInterface api = WebRequest.apiInterface;
        // The callback executor posts to the main looper, so failure callbacks reach the screen on
        // the main thread.
        WebRequest.apiInterface = new Retrofit.Builder().baseUrl(gone.baseUrl()).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(WebRequest.APIInterface.class);
        try {
            EscalationActivity screen = Robolectric.setupActivity(EscalationActivity.class);
            // rlPreApiload must end up GONE after the load fails, and the latest toast must carry
            // the load-failure text.
            waitFor(() -> screen.findViewById(R.id.rlPreApiload).getVisibility() == View.GONE);
            assertEquals("Contacts could not be loaded", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        } finally {
            // The saved interface is restored in finally, so later tests do not inherit the dead
            // server.
            WebRequest.apiInterface = api;
        }
    }
}
