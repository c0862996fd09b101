package com.teltefen.sultancenter;

import static com.teltefen.sultancenter.AppRun.find;
import static com.teltefen.sultancenter.AppRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.fragment.wishlist.WishListFragment;
import com.teltefen.sultancenter.fragment.wishlist.WishlistFragment;
import com.teltefen.sultancenter.stubserver.StoreState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Shopping-list jobs from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsJobsTest {

    /** The list row (direct child of a RecyclerView) holding v. */
    static View row(View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static TextView waitText(AppRun run, String text) throws Exception {
        run.runUntil(() -> find(screen(run), text) != null, Duration.ofSeconds(10));
        return (TextView) find(screen(run), text);
    }

    /** A list of sara's made in the server's state with one product, so the test owns it. */
    static String ownList(String name, String productId) {
        StoreState s = AppRun.server().state();
        synchronized (s) {
            int id = 100;
            for (JsonObject w : s.list("wishlists")) id = Math.max(id, Integer.parseInt(w.get("id").getAsString()) + 1);
            JsonArray items = new JsonArray();
            items.add(StoreState.obj("wishlist_item_id", String.valueOf(9000 + id), "product_id", productId, "qty", 1));
            s.data.getAsJsonArray("wishlists").add(StoreState.obj("id", String.valueOf(id), "customer_id", "101", "name", name, "items", items));
            return String.valueOf(id);
        }
    }

    static JsonObject list(String id) {
        StoreState s = AppRun.server().state();
        synchronized (s) {
            for (JsonObject w : s.list("wishlists")) if (w.get("id").getAsString().equals(id) && w.get("customer_id").getAsString().equals("101")) return w;
            return null;
        }
    }

    static AppRun lists() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        run.overflow(R.id.shopping_list);
        assertTrue(run.runUntil(() -> run.fragment() instanceof WishListFragment, Duration.ofSeconds(10)));
        return run;
    }

    /** The header's star opens the shopping lists, as the overflow's entry does. */
    @Test
    public void headerStarOpensTheLists() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        run.current.findViewById(R.id.imgWishList).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof WishListFragment, Duration.ofSeconds(10)));
        assertTrue(run.current instanceof MainActivity);
    }

    @Test
    public void listsShowCountsAndRenameAndDelete() throws Exception {
        String name = "Picnic " + System.nanoTime() % 100000;
        String id = ownList(name, "1005");
        AppRun run = lists();
        TextView nameView = waitText(run, name);
        assertNotNull(nameView);
        assertEquals("(1)", ((TextView) row(nameView).findViewById(R.id.txt_count)).getText().toString());
        assertNotNull(find(screen(run), "Main"));

        row(nameView).findViewById(R.id.imgEdit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_rename_wishlist)).setText(name + " x");
        d.findViewById(R.id.btnYes).performClick();
        assertNotNull(waitText(run, name + " x"));
        assertEquals(name + " x", list(id).get("name").getAsString());

        row(find(screen(run), name + " x")).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(run.runUntil(() -> list(id) == null && find(screen(run), name + " x") == null, Duration.ofSeconds(10)));
    }

    /** Units of a product in sara's cart on the server. */
    static int inCart(String productId) {
        StoreState s = AppRun.server().state();
        synchronized (s) {
            int n = 0;
            for (JsonObject l : s.carts.getOrDefault("customer:101", new java.util.ArrayList<>())) {
                if (l.get("product_id").getAsString().equals(productId)) n += l.get("qty").getAsInt();
            }
            return n;
        }
    }

    /** Opens a new list of sara's holding the products, from home through the overflow menu. */
    static AppRun openOwnList(String name, String... productIds) throws Exception {
        String id = ownList(name, productIds[0]);
        StoreState s = AppRun.server().state();
        synchronized (s) {
            for (int i = 1; i < productIds.length; i++) {
                list(id).getAsJsonArray("items").add(StoreState.obj("wishlist_item_id", id + "0" + i, "product_id", productIds[i], "qty", 1));
            }
        }
        AppRun run = lists();
        row(waitText(run, name)).findViewById(R.id.layout_wishlist).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof WishlistFragment, Duration.ofSeconds(10)));
        assertNotNull(waitText(run, s.product(productIds[0]).get("name").getAsString()));
        return run;
    }

    @Test
    public void listItemsGoToTheCartOneOrAllAndAreRemoved() throws Exception {
        String name = "Items " + System.nanoTime() % 100000;
        AppRun run = openOwnList(name, "1002", "1004", "1010");
        String id = null;
        for (JsonObject w : AppRun.server().state().list("wishlists")) if (w.get("name").getAsString().equals(name)) id = w.get("id").getAsString();
        String listId = id;
        View root = screen(run);

        // one item to the cart
        int before = inCart("1002");
        row(find(root, "Red Apples")).findViewById(R.id.addtocart_wishlist).performClick();
        assertTrue(run.runUntil(() -> inCart("1002") == before + 1, Duration.ofSeconds(10)));

        // remove the spaghetti from the list
        row(find(root, "Spaghetti")).findViewById(R.id.remove_layout).performClick();
        assertTrue(run.runUntil(() -> list(listId).getAsJsonArray("items").size() == 2
                && find(screen(run), "Spaghetti") == null, Duration.ofSeconds(10)));

        // all items: the cucumbers are out of stock and listed, the apples go in, then the cart shows
        run.current.findViewById(R.id.btnAddallToCart).performClick();
        Dialog oos = run.dialogWith(R.id.rvOutOfStock);
        assertNotNull(find(oos.getWindow().getDecorView(), "Cucumbers"));
        assertEquals(before + 2, inCart("1002"));
        assertEquals(0, inCart("1004"));
        oos.findViewById(R.id.btnDialog).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.cart.CartFragment, Duration.ofSeconds(10)));
    }

    /** The seeded list "Party" holds Arabic Coffee saved with its 500 g option. */
    @Test
    public void addAllPutsAnItemWithItsSavedOptionInTheCart() throws Exception {
        int before = inCart("1017");
        AppRun run = lists();
        row(waitText(run, "Party")).findViewById(R.id.layout_wishlist).performClick();
        assertNotNull(waitText(run, "Arabic Coffee"));
        run.current.findViewById(R.id.btnAddallToCart).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.cart.CartFragment, Duration.ofSeconds(10)));
        assertEquals(before + 1, inCart("1017"));
    }

    @Test
    public void listItemOpensItsProductPage() throws Exception {
        AppRun run = openOwnList("Open " + System.nanoTime() % 100000, "1009");
        row(find(screen(run), "Basmati Rice")).performClick();
        assertTrue(run.runUntil(() -> ((MainActivity) run.current).getSupportFragmentManager()
                .findFragmentByTag("ProductDetailPageFragment") != null, Duration.ofSeconds(10)));
    }

    static JsonObject listNamed(String name) {
        StoreState s = AppRun.server().state();
        synchronized (s) {
            for (JsonObject w : s.list("wishlists")) if (w.get("name").getAsString().equals(name)) return w;
            return null;
        }
    }

    static boolean holds(JsonObject list, String productId) {
        if (list == null) return false;
        for (com.google.gson.JsonElement e : list.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("product_id").getAsString().equals(productId)) return true;
        }
        return false;
    }

    /** The dialog fragment's window, once it shows its lists. */
    static View saveDialog(AppRun run, String tag) throws Exception {
        androidx.fragment.app.FragmentManager fm = ((MainActivity) run.current).getSupportFragmentManager();
        assertTrue(run.runUntil(() -> fm.findFragmentByTag(tag) instanceof androidx.fragment.app.DialogFragment
                && ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null
                && ((androidx.recyclerview.widget.RecyclerView) ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.wishlist)).getChildCount() > 0, Duration.ofSeconds(10)));
        return ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void productIsSavedToANewListByName() throws Exception {
        String name = "Fruit " + System.nanoTime() % 100000;
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        CatalogueJobsTest.search(run, "apples");
        assertNotNull(waitText(run, "Red Apples"));
        row(find(screen(run), "Red Apples")).findViewById(R.id.wishlist_layout).performClick();
        View dialog = saveDialog(run, "dialog");
        dialog.findViewById(R.id.layout_add_new).performClick();
        ((EditText) dialog.findViewById(R.id.edt_listname)).setText(name);
        dialog.findViewById(R.id.btnadd).performClick();
        assertTrue(run.runUntil(() -> holds(listNamed(name), "1002"), Duration.ofSeconds(10)));
        assertTrue(run.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(name), Duration.ofSeconds(5)));
    }

    /** Sara's own list named name (holding 1001) and a cart of 1018; the cart's "add all to list" tapped, its dialog showing the lists. */
    static AppRun cartSaveDialog(String name) throws Exception {
        ownList(name, "1001");
        StoreState s = AppRun.server().state();
        synchronized (s) {
            s.carts.put("customer:101", new java.util.ArrayList<>());
            s.carts.get("customer:101").add(StoreState.obj("quote_item_id",
                    "8" + System.nanoTime() % 100000, "product_id", "1018", "qty", 2, "note", "", "substitution", "1"));
        }
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        run.current.findViewById(R.id.rl_my_cart).performClick();
        assertNotNull(waitText(run, "Green Tea 25 bags 25 bags"));
        run.current.findViewById(R.id.btnAddAllToList).performClick();
        saveDialog(run, "MultiWishListFragmentsss");
        return run;
    }

    @Test
    public void wholeCartIsSavedToAnExistingList() throws Exception {
        String name = "Weekly " + System.nanoTime() % 100000;
        AppRun run = cartSaveDialog(name);
        View dialog = saveDialog(run, "MultiWishListFragmentsss");
        row(find(dialog, name)).findViewById(R.id.layout_wishlist).performClick();
        assertTrue("toast " + ShadowToast.getTextOfLatestToast() + " " + listNamed(name), run.runUntil(() -> holds(listNamed(name), "1018") && holds(listNamed(name), "1001"), Duration.ofSeconds(10)));
    }

    @Test
    public void cartSaveDialogRecreatedBySystemStillSavesTheCart() throws Exception {
        String name = "Again " + System.nanoTime() % 100000;
        AppRun run = cartSaveDialog(name);
        androidx.fragment.app.FragmentManager fm = ((MainActivity) run.current).getSupportFragmentManager();
        androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag("MultiWishListFragmentsss");
        androidx.fragment.app.DialogFragment again = (androidx.fragment.app.DialogFragment) AppRun.recreated(shown);
        shown.dismiss();
        again.show(fm, "recreated");
        row(find(saveDialog(run, "recreated"), name)).findViewById(R.id.layout_wishlist).performClick();
        assertTrue(run.runUntil(() -> holds(listNamed(name), "1018"), Duration.ofSeconds(10)));
    }

    @Test
    public void mainListZeroTakesAProductAndCannotBeRenamedOrRemoved() throws Exception {
        AppRun run = lists();
        View main = row(waitText(run, "Main"));
        assertEquals(View.GONE, main.findViewById(R.id.imgEdit).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.imgDelete).getVisibility());

        CatalogueJobsTest.search(run, "honey");
        assertNotNull(waitText(run, "Honey Oat Granola"));
        row(find(screen(run), "Honey Oat Granola")).findViewById(R.id.wishlist_layout).performClick();
        View dialog = saveDialog(run, "dialog");
        row(find(dialog, "Main")).findViewById(R.id.layout_wishlist).performClick();
        assertTrue(run.runUntil(() -> holds(list("0"), "1013"), Duration.ofSeconds(10)));
        assertTrue(run.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("'" + run.current.getString(R.string.main) + "'"), Duration.ofSeconds(5)));
    }
}
