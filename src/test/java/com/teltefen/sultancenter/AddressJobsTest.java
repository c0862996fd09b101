package com.teltefen.sultancenter;

import static com.teltefen.sultancenter.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.data_model.address.Address;
import com.teltefen.sultancenter.fragment.account.AccountFragment;
import com.teltefen.sultancenter.fragment.address.AddAddressFragment;
import com.teltefen.sultancenter.fragment.address.MapFragment;
import com.teltefen.sultancenter.fragment.address.PaciTabFragment;
import com.teltefen.sultancenter.fragment.address.UpdateAddressFragment;
import com.teltefen.sultancenter.fragment.address2.AddressListFragment;
import com.teltefen.sultancenter.fragment.cart.CartFragment;
import com.teltefen.sultancenter.stubserver.StoreServer;
import com.teltefen.sultancenter.stubserver.StoreState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The saved addresses of the account, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddressJobsTest {

    /** mona (107): home delivery in Jabriya, two addresses (Street 9 the default, Street 4); only these tests use her. */
    private static final String MONA = "mona@example.com", PASSWORD = "Secret123";

    /** Signed in, at the address list opened from the overflow menu. */
    private static AppRun addressList(String email) throws Exception {
        AppRun run = AppRun.signIn(email, PASSWORD);
        run.overflow(R.id.address);
        assertTrue(run.runUntil(() -> run.fragment() instanceof AddAddressFragment && run.visibleTexts().contains("Default address"), Duration.ofSeconds(10)));
        return run;
    }

    private static String text(AppRun run, int id) {
        return ((TextView) run.current.findViewById(id)).getText().toString();
    }

    /** Selects the spinner entry shown as label and lets the cascade it starts load. */
    private static void choose(AppRun run, int spinnerId, String label) throws Exception {
        Spinner spinner = run.current.findViewById(spinnerId);
        // a list that loads again after the choice takes the choice back to its first item: choose again
        for (int tries = 0; tries < 3 && !label.equals(String.valueOf(spinner.getSelectedItem())); tries++) {
            assertTrue("no " + label, run.runUntil(() -> spinner.getAdapter() != null && position(spinner, label) >= 0, Duration.ofSeconds(10)));
            run.runUntil(() -> false, Duration.ofMillis(600));
            spinner.setSelection(position(spinner, label));
            run.runUntil(() -> false, Duration.ofMillis(600));
        }
    }

    private static int position(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) return i;
        return -1;
    }

    /** The customer's addresses as the stand-in holds them. */
    private static JsonArray addresses(String email) {
        return AppRun.server().state().find("users", "email", email).getAsJsonArray("addresses");
    }

    private static JsonObject address(String email, String field, String value) {
        for (JsonElement e : addresses(email)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && value.equals(v.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean backAtList(AppRun run, String shown) {
        return run.fragment() instanceof AddAddressFragment && String.join("\n", run.visibleTexts()).contains(shown);
    }

    /** The row of "other addresses" whose text holds part, or null. */
    private static View row(AppRun run, String part) {
        RecyclerView rows = run.current.findViewById(R.id.addresslist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtaddress)).getText().toString().contains(part)) return row;
        }
        return null;
    }

    /** The text of the latest "please enter ..." dialog, which is then closed. */
    private static String refusal() {
        Dialog d = ShadowDialog.getLatestDialog();
        String message = d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.tvMessage)).getText().toString() : null;
        if (d != null) d.dismiss();
        return message;
    }

    private static void openNewAddress(AppRun run) throws Exception {
        run.current.findViewById(R.id.txtaddnew).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof PaciTabFragment
                && ((Spinner) run.current.findViewById(R.id.spinner_governrate)).getAdapter() != null, Duration.ofSeconds(10)));
    }

    private static void lookUpPaci(AppRun run, String number) throws Exception {
        ((TabLayout) run.current.findViewById(R.id.tab_layout)).getTabAt(1).select();
        run.runUntil(() -> false, Duration.ofMillis(300));
        type(run, R.id.edtPaciNumber, number);
        ShadowToast.reset();
        run.current.findViewById(R.id.btn_get_address).performClick();
        run.runUntil(() -> ShadowToast.getLatestToast() != null || run.current.findViewById(R.id.layout_address).getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
        run.runUntil(() -> false, Duration.ofMillis(600));
    }

    /** Looks a PACI number up and opens "Show on map". */
    private static void showOnMap(AppRun run, String number) throws Exception {
        lookUpPaci(run, number);
        run.current.findViewById(R.id.txtVShowMap).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof MapFragment, Duration.ofSeconds(5)));
        run.runUntil(() -> false, Duration.ofMillis(500));
    }

    @Test
    public void listAddSetDefaultAndEditAnAddress() throws Exception {
        AppRun run = addressList(MONA);
        int before = addresses(MONA).size();

        // add one through the form: it becomes the default, and the header follows its area
        openNewAddress(run);
        choose(run, R.id.spinner_governrate, "Asma Governorate");
        choose(run, R.id.spinner_area, "Sharq");
        choose(run, R.id.spinner_block, "2");
        type(run, R.id.edt_street, "Gulf Road");
        type(run, R.id.edt_building_number, "7");
        type(run, R.id.edt_floor, "1");
        type(run, R.id.edt_apartment_number, "3");
        type(run, R.id.edt_contact_number_two, "55512345");
        run.current.findViewById(R.id.submit_billing_button).performClick();
        assertTrue(run.runUntil(() -> backAtList(run, "Gulf Road"), Duration.ofSeconds(10)));
        assertTrue(text(run, R.id.txtdefaultaddress).startsWith("Kuwait,Asma Governorate,Sharq,2 Gulf Road,7,1 3"));
        assertTrue(run.runUntil(() -> MainActivity.homeDeliveryAreaLabel.getText().toString().equals("Sharq,Asma Governorate"), Duration.ofSeconds(5)));
        assertEquals(before + 1, addresses(MONA).size());
        run.screenshot("address-list");

        // make Street 9 the default again: the header goes back to Jabriya
        row(run, "Street 9").findViewById(R.id.rdoPreferred).performClick();
        assertTrue(run.runUntil(() -> row(run, "Street 9").findViewById(R.id.btnApply).getVisibility() == View.VISIBLE, Duration.ofSeconds(5)));
        row(run, "Street 9").findViewById(R.id.btnApply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(run.runUntil(() -> text(run, R.id.txtdefaultaddress).contains("Street 9"), Duration.ofSeconds(10)));
        assertTrue(run.runUntil(() -> MainActivity.homeDeliveryAreaLabel.getText().toString().equals("Jabriya,Hawalli Governorate"), Duration.ofSeconds(5)));
        assertTrue(row(run, "Gulf Road") != null);

        // edit the default one
        run.current.findViewById(R.id.imgedit).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof UpdateAddressFragment && ((Spinner) run.current.findViewById(R.id.spinner_block)).getAdapter() != null, Duration.ofSeconds(10)));
        assertEquals("Street 9", text(run, R.id.edt_street));
        type(run, R.id.edt_street, "Street 10");
        run.current.findViewById(R.id.btn_update_address).performClick();
        assertTrue(run.runUntil(() -> backAtList(run, "Street 10"), Duration.ofSeconds(10)));
        assertEquals(before + 1, addresses(MONA).size());
        JsonObject edited = address(MONA, "street", "Street 10");
        assertEquals("8", edited.get("id").getAsString());
        assertEquals("96550000007", edited.get("contactno").getAsString());

        // the checkout offers the saved addresses, the default one first
        StoreState st = AppRun.server().state();
        synchronized (st) {
            st.carts.put("customer:107", new ArrayList<>(Arrays.asList(StoreState.obj("quote_item_id", "950", "product_id", "1009", "qty", 1, "note", "", "substitution", "1"))));
        }
        run.current.findViewById(R.id.rl_my_cart).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof CartFragment && run.current.findViewById(R.id.txtV_Proceed) != null, Duration.ofSeconds(10)));
        run.runUntil(() -> false, Duration.ofSeconds(1));
        run.current.findViewById(R.id.txtV_Proceed).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof AddressListFragment
                && ((Spinner) run.current.findViewById(R.id.spinner_address_list)).getAdapter() != null, Duration.ofSeconds(10)));
        Spinner checkout = run.current.findViewById(R.id.spinner_address_list);
        List<String> streets = new ArrayList<>();
        for (int i = 0; i < checkout.getAdapter().getCount(); i++) streets.add(((Address) checkout.getAdapter().getItem(i)).getStreet());
        assertEquals("Street 10", streets.get(0));
        assertTrue(streets.contains("Gulf Road"));
    }

    /** The row's edit sends the same billid: that address changes, none is added, and it becomes the default. */
    @Test
    public void editingAnOtherAddressKeepsItsId() throws Exception {
        // this time from the account's address book
        AppRun run = AppRun.signIn(MONA, PASSWORD);
        run.overflow(R.id.account);
        assertTrue(run.runUntil(() -> run.fragment() instanceof AccountFragment && run.fragment().isResumed(), Duration.ofSeconds(10)));
        run.current.findViewById(R.id.rl_address_book).performClick();
        assertTrue(run.runUntil(() -> backAtList(run, "Street 4"), Duration.ofSeconds(10)));
        int before = addresses(MONA).size();
        row(run, "Street 4").findViewById(R.id.imgedit).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof UpdateAddressFragment && ((Spinner) run.current.findViewById(R.id.spinner_block)).getAdapter() != null, Duration.ofSeconds(10)));
        assertEquals("Asma Governorate", String.valueOf(((Spinner) run.current.findViewById(R.id.spinner_governrate)).getSelectedItem()));
        assertEquals("Dasma", String.valueOf(((Spinner) run.current.findViewById(R.id.spinner_area)).getSelectedItem()));
        assertEquals("3", String.valueOf(((Spinner) run.current.findViewById(R.id.spinner_block)).getSelectedItem()));
        type(run, R.id.edt_landmark, "Blue door");
        run.current.findViewById(R.id.btn_update_address).performClick();
        assertTrue(run.runUntil(() -> backAtList(run, "Blue door"), Duration.ofSeconds(10)));
        assertEquals(before, addresses(MONA).size());
        JsonObject edited = address(MONA, "id", "9");
        assertEquals("Blue door", edited.get("landmark").getAsString());
        assertEquals("Dasma", edited.get("area").getAsString());
        assertEquals("96550000077", edited.get("contactno").getAsString());
        assertEquals("1", edited.get("default").getAsString());
        assertTrue(text(run, R.id.txtdefaultaddress).contains("Blue door"));
    }

    /** The form refuses, in the code's order, a missing governorate, a missing street and a short phone; nothing is saved. */
    @Test
    public void emptyRequiredFieldsAreRefused() throws Exception {
        AppRun run = addressList(MONA);
        int before = addresses(MONA).size();
        openNewAddress(run);
        View submit = run.current.findViewById(R.id.submit_billing_button);
        submit.performClick();
        assertEquals("Please enter the governorate", refusal());
        choose(run, R.id.spinner_governrate, "Farwaniya Governorate");
        choose(run, R.id.spinner_area, "Khaitan");
        choose(run, R.id.spinner_block, "6");
        submit.performClick();
        assertEquals("Please enter the street", refusal());
        type(run, R.id.edt_street, "Street 1");
        type(run, R.id.edt_building_number, "2");
        type(run, R.id.edt_floor, "3");
        type(run, R.id.edt_apartment_number, "4");
        type(run, R.id.edt_contact_number_two, "5551234");
        submit.performClick();
        assertEquals("Please enter 8 digits", refusal());
        run.runUntil(() -> false, Duration.ofSeconds(1));
        assertTrue(run.fragment() instanceof PaciTabFragment);
        assertEquals(before, addresses(MONA).size());
    }

    /** A PACI number the stand-in doesn't know is refused with its message; a known one fills the form, which saves with the number. */
    @Test
    public void paciNumberFillsTheAddress() throws Exception {
        AppRun run = addressList(MONA);
        openNewAddress(run);
        lookUpPaci(run, "10009999");
        assertEquals("No address was found for this PACI number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, run.current.findViewById(R.id.layout_address).getVisibility());

        lookUpPaci(run, "10000003");
        assertEquals("Street 12", text(run, R.id.edtStreet));
        assertEquals("27", text(run, R.id.edtBuilding));
        assertEquals("1", text(run, R.id.edtFloor));
        assertEquals("2", text(run, R.id.edtApartment));
        assertEquals("Farwaniya Governorate", String.valueOf(((Spinner) run.current.findViewById(R.id.spinnerGovernorate)).getSelectedItem()));
        assertEquals("4", String.valueOf(((Spinner) run.current.findViewById(R.id.spinnerBlock)).getSelectedItem()));
        type(run, R.id.edtContactTwo, "55598765");
        run.current.findViewById(R.id.btn_submit_billing_button).performClick();
        assertTrue(run.runUntil(() -> backAtList(run, "Street 12"), Duration.ofSeconds(10)));
        JsonObject saved = address(MONA, "paci", "10000003");
        assertEquals("Khaitan", saved.get("area").getAsString());
        assertEquals("3", saved.get("governorate").getAsString());
        assertEquals("96555598765", saved.get("contactno").getAsString());
        assertTrue(text(run, R.id.txtdefaultaddress).startsWith("Kuwait,Farwaniya Governorate,Khaitan,4 Street 12,27,1"));
    }

    /** "Show on map" puts the looked-up place on the map stand-in; closing returns to a new address form, where a look-up saves. */
    @Test
    public void paciPlaceIsShownOnTheMap() throws Exception {
        AppRun run = addressList(MONA);
        openNewAddress(run);
        showOnMap(run, "10000002");
        LatLng target = mapTarget(run);
        assertEquals(29.387, target.latitude, 1e-6);
        assertEquals(47.993, target.longitude, 1e-6);
        run.screenshot("paci-map");
        run.current.findViewById(R.id.close_map_btn).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof PaciTabFragment, Duration.ofSeconds(5)));
        lookUpPaci(run, "10000002");
        assertEquals("Gulf Road", text(run, R.id.edtStreet));
        type(run, R.id.edtFloor, "2");
        type(run, R.id.edtApartment, "6");
        type(run, R.id.edtContactTwo, "55598766");
        run.current.findViewById(R.id.btn_submit_billing_button).performClick();
        assertTrue(run.runUntil(() -> address(MONA, "paci", "10000002") != null && run.fragment() instanceof AddAddressFragment, Duration.ofSeconds(10)));
    }

    /** Where the shown map's camera points. */
    private static LatLng mapTarget(AppRun run) throws Exception {
        Field field = MapFragment.class.getDeclaredField("googleMap");
        field.setAccessible(true);
        return ((GoogleMap) field.get(run.fragment())).getCameraPosition().target;
    }

    /** A map left on the back stack shows its own place again on Back, not that of a map opened after it. */
    @Test
    public void aMapKeepsItsPlaceWhenAnotherMapWasOpened() throws Exception {
        AppRun run = addressList(MONA);
        openNewAddress(run);
        showOnMap(run, "10000002");
        // from the map's menu to the addresses, and a second place on a second map
        run.overflow(R.id.address);
        assertTrue(run.runUntil(() -> run.fragment() instanceof AddAddressFragment && run.visibleTexts().contains("Default address"), Duration.ofSeconds(10)));
        openNewAddress(run);
        showOnMap(run, "10000003");
        assertEquals(29.281, mapTarget(run).latitude, 1e-6);
        // Back past the second map, its form and the address list to the first map
        for (int i = 0; i < 3; i++) {
            run.current.onBackPressed();
            run.runUntil(() -> false, Duration.ofSeconds(1));
        }
        assertTrue(run.fragment() instanceof MapFragment);
        assertEquals(29.387, mapTarget(run).latitude, 1e-6);
        assertEquals(47.993, mapTarget(run).longitude, 1e-6);
    }

    /** A governorate the store has no areas for leaves no area chosen: the forms ask for one, sending no other governorate's area. */
    @Test
    public void aGovernorateWithoutAreasLeavesNoAreaToSend() throws Exception {
        StoreState st = AppRun.server().state();
        JsonObject jahra = StoreState.obj("governorate_id", "4", "governorate_name", "Jahra Governorate", "governorate_name_ar", "الجهراء");
        synchronized (st) {
            st.data.getAsJsonArray("governorates").add(jahra);
        }
        try {
            AppRun run = addressList(MONA);
            assertTrue(run.runUntil(() -> !text(run, R.id.txtdefaultaddress).isEmpty(), Duration.ofSeconds(10)));
            // the default address (Street 9) and another one (Street 4)
            for (String street : Arrays.asList("Street 9", "Street 4")) {
                View edit = street.equals("Street 9") ? run.current.findViewById(R.id.imgedit) : row(run, street).findViewById(R.id.imgedit);
                edit.performClick();
                assertTrue(run.runUntil(() -> run.fragment() instanceof UpdateAddressFragment && ((Spinner) run.current.findViewById(R.id.spinner_block)).getAdapter() != null, Duration.ofSeconds(10)));
                choose(run, R.id.spinner_governrate, "Jahra Governorate");
                run.current.findViewById(R.id.btn_update_address).performClick();
                assertEquals("Please enter the area", refusal());
                run.current.onBackPressed();
                assertTrue(run.runUntil(() -> backAtList(run, street), Duration.ofSeconds(10)));
            }
            assertEquals("2", address(MONA, "street", "Street 4").get("governorate").getAsString());
            assertEquals("Dasma", address(MONA, "street", "Street 4").get("area").getAsString());
            // the PACI form
            openNewAddress(run);
            lookUpPaci(run, "10000003");
            choose(run, R.id.spinnerGovernorate, "Jahra Governorate");
            run.current.findViewById(R.id.btn_submit_billing_button).performClick();
            assertEquals("Please enter the area", refusal());
        } finally {
            synchronized (st) {
                st.data.getAsJsonArray("governorates").remove(jahra);
            }
        }
    }

    /** Turning the device while a call of an address form is slow: the screens it left get the reply, and nothing crashes. */
    @Test
    public void turningTheDeviceDuringASlowAddressCallCrashesNothing() throws Exception {
        AppRun run = addressList(MONA);
        assertTrue(run.runUntil(() -> !text(run, R.id.txtdefaultaddress).isEmpty(), Duration.ofSeconds(10)));
        // the governorates fail after the turn
        turnWhileHeld(run, "getgovernorate", "store offline", () -> run.current.findViewById(R.id.imgedit).performClick());
        // a PACI number is looked up after the turn
        run.overflow(R.id.address);
        assertTrue(run.runUntil(() -> run.fragment() instanceof AddAddressFragment && run.visibleTexts().contains("Default address"), Duration.ofSeconds(10)));
        openNewAddress(run);
        ((TabLayout) run.current.findViewById(R.id.tab_layout)).getTabAt(1).select();
        run.runUntil(() -> false, Duration.ofMillis(300));
        type(run, R.id.edtPaciNumber, "10000003");
        turnWhileHeld(run, "getaddressfrompacinumber", null, () -> run.current.findViewById(R.id.btn_get_address).performClick());
    }

    /** Does start with the stand-in holding the call's reply (reply, or the real one when null), turns the device, then lets the reply go. */
    private static void turnWhileHeld(AppRun run, String call, Object reply, Runnable start) throws Exception {
        StoreServer.Handler real = StoreServer.handler(call);
        CountDownLatch turned = new CountDownLatch(1);
        StoreServer.register(call, (q, s) -> {
            turned.await(10, TimeUnit.SECONDS);
            return reply != null ? reply : real.handle(q, s);
        });
        try {
            start.run();
            run.runUntil(() -> false, Duration.ofMillis(500));
            run.current.recreate();
            assertTrue(run.runUntil(() -> MainActivity.instance != run.current, Duration.ofSeconds(10)));
            run.current = MainActivity.instance;
        } finally {
            turned.countDown();
            StoreServer.register(call, real);
        }
        run.runUntil(() -> false, Duration.ofSeconds(2));
        assertTrue(run.runUntil(() -> run.fragment() != null && run.fragment().isResumed(), Duration.ofSeconds(10)));
    }
}
