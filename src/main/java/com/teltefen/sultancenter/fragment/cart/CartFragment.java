/*
 * Shows the shopping cart and handles the cart actions the user can take from it, sending each
 * request through Retrofit with a map of parameters built from the stored session. loadCartItems
 * fetches the first page of 24 items, and bindCart fills the list, totals, address, messages and
 * substitution switch; endless scrolling then calls loadPage to append later pages, using
 * currentPage, pageCount and isLastPage. Row actions come back from CartAdapter through
 * cartItemListener and lead to small requests that either patch the local list and totals in place
 * or call reloadCart, which rebinds through bindCartSummary. Checkout passes a gate of flags
 * (needsItemUpdate, login, canPlaceOrder), then validateCart, then fetchCheckoutAddress, which
 * picks the next address screen. One shared progressDialog covers most requests, and the cart
 * badge in MainActivity is refreshed from the count each reply carries.
 */
package com.teltefen.sultancenter.fragment.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.LoginActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.cart.CartAdapter;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.api.QuoteApi;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.address.AddressResponse;
import com.teltefen.sultancenter.data_model.cart2.CartItem;
import com.teltefen.sultancenter.data_model.cart2.CartResponse;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.fragment.address.AddAddressFragment;
import com.teltefen.sultancenter.fragment.address2.AddressListFragment;
import com.teltefen.sultancenter.fragment.address2.AddressTabsFragment;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.fragment.product.ProductDetailFragment;
import com.teltefen.sultancenter.fragment.wishlist.AddToWishlistFragment;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps cart data, paging counters and checkout flags in fields, so their values carry over
 * between requests and between returns to the same instance. Every network callback writes back
 * into these fields and into views bound once in bindViews.
 */
public class CartFragment extends BaseFragment {

    /**
     * Cached across onCreateView calls. Once it is non-null, later calls skip inflation, view
     * binding, fonts and the first cart load, and return this same view with its list and labels
     * as they were.
     */
    private View rootView;
    /**
     * Created in initServices from the host activity. Every request reads store id, user id, quote
     * id, substore id, language and login state from it.
     */
    private AppPreferences session;
    private NetworkChecker networkChecker;

    private Typeface semiBoldFont, regularFont, boldFont;

    /**
     * One dialog instance shared by almost every request in this class; loadPage uses progressBar
     * instead. Most callbacks check isShowing before dismissing it, so two overlapping requests
     * close the same dialog.
     */
    private Dialog progressDialog;
    /**
     * Items currently on screen. It starts as an empty list from initServices, is replaced by the
     * server's list in bindCart and bindCartSummary, grows in loadPage and shrinks in
     * removeCartItem. Positions reported by the adapter are used as indexes into it.
     */
    private List<CartItem> cartItems;
    /**
     * Set by bindCart to "1" or "0" to match the cart-wide substitution the server reports.
     */
    private String substituteFlag = "";
    private boolean isRefreshing = false;
    /**
     * hasUpdateError and updateMessage are written by validateCart on each run. The flag is reset
     * to false first, and the first item that blocks checkout sets it to true and fills
     * updateMessage with the toast text.
     */
    private boolean hasUpdateError = false;
    private String updateMessage = "";
    /**
     * Copied from the server's allow-customer-to-checkout flag in bindCart and bindCartSummary.
     * While it is false, a logged-in user's checkout tap only shows a toast.
     */
    private boolean canPlaceOrder = false;
    /**
     * totalCount is the server's item total. pageCount is derived from it by computePageCount with
     * pages of 24 and sets the upper bound for endless scrolling.
     */
    private int totalCount = 0, pageCount = 0;
    private double grandTotal = 0.00;
    /**
     * Page number of the last page asked for. loadCartItems resets it to 1, onLoadMore advances
     * it, and a failed loadPage steps it back.
     */
    private int currentPage = 1;
    /**
     * True while a loadPage request is outstanding. The scroll helper reads it through isLoading
     * and holds off further triggers.
     */
    private boolean isLoadingMore = false;
    /**
     * Set true by loadPage once the page it loaded equals pageCount, and set back to false by
     * loadCartItems on a full reload.
     */
    private boolean isLastPage = false;
    /**
     * Last parsed cart reply. validateCart reads it at checkout, and removals and quantity updates
     * write the latest delivery warning back into it. It stays null until the first load succeeds.
     */
    private CartResponse cartResponse;
    /**
     * True when the latest reply's in-stock flag is "1", whether it came from bindCart,
     * removeCartItem or updateCartItemQuantity. While it is true, both checkout buttons only show
     * a toast asking the user to update items.
     */
    private boolean needsItemUpdate = false;

    /**
     * Spinner shown only while loadPage fetches a further page.
     */
    private ProgressBar progressBar;
    /**
     * These containers switch together between the filled-cart state and the empty state in
     * bindCart, bindCartSummary and removeCartItem.
     */
    private LinearLayout addAllLayout, availableItemsLayout, totalLayout, removeLayout, checkoutLayout;
    private Button removeOosButton, shopToContinueButton;

    /**
     * Checked state mirrors the cart-wide substitution choice. A tap sends the new state through
     * updateDeliveryOption.
     */
    private Switch substituteSwitch;
    /**
     * warningLayout holds the home delivery warning, and noItemLayout is the empty-cart view shown
     * when the item list is empty.
     */
    private RelativeLayout warningLayout, noItemLayout, relativeLayoutVendorLogo;

    private TextView removeAllLabel, warningLabel, subtotalLabel, subtotalPriceLabel,
            discountLabel, totalPriceLabel, cartMessageLabel, addItemNowLabel,
            emptyCartLabel, cartAsListLabel, substitutionLabel, substitutionStatusLabel, notAvailableLabel,
            currencyLabel, proceedLabel, addAllToListLabel, yourAddressLabel, changeAddressLabel, addressValueLabel, messageLabel;

    /**
     * messageLayout shows the server's localized cart message; addressLayout is hidden by bindCart
     * for both known default-address values.
     */
    private LinearLayout emptyLayout, emptyCartLayout, saveLayout, saveCartLayout, messageLayout, addressLayout;
    private AppCompatImageView emptyImage, saveImage;
    /**
     * Vertical list of cart rows. Its adapter is replaced on every full or summary bind.
     */
    private RecyclerView cartList;
    private String cartTitle;
    /**
     * A new adapter is created on each bind that has items. It stays null until a cart with at
     * least one item has been bound, and callbacks that redraw through it rely on that bind having
     * run.
     */
    private CartAdapter cartAdapter;

    /**
     * Header visibility and the title are set on every call, even when the cached view is
     * returned, because these are static views on MainActivity and not part of this fragment's
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.searchLayout.setVisibility(View.GONE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.backIcon.setVisibility(View.VISIBLE);
        MainActivity.headerIcons.setVisibility(View.VISIBLE);

        MainActivity.updateToolbar();
        MainActivity.titleText.setText(getString(R.string.cart_header));
        MainActivity.updateToolbar();



        // Only the first call inflates, binds and starts loading. Returning to this fragment
        // reuses rootView and keeps the list and state as they were.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_my_cart_new, container, false);

                // Order matters: initServices creates session, networkChecker, fonts and the
                // dialog, bindViews needs the activity, and applyTypefaces needs both the fonts
                // and the bound views.
                initServices();
                bindViews(rootView);
                applyTypefaces();

                // Without a connection no request is sent, and the views keep their layout
                // defaults until a later reload.
                if (networkChecker.isConnected()) {
                    loadCartItems();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                            getResources().getString(R.string.internet_not_available));
                }

                // Five views (the remove-all label, both empty layouts, the empty image and the
                // empty text) open the same clear-cart confirmation. Four views (add-all label,
                // save layout, save image and cart-as-list label) open the same wishlist dialog.
                removeAllLabel.setOnClickListener(view -> onEmptyCartClick(view));
                emptyLayout.setOnClickListener(view -> onEmptyLayoutClick(view));
                emptyCartLayout.setOnClickListener(view -> onEmptyCartLayoutClick(view));
                emptyImage.setOnClickListener(view -> onEmptyImageClick(view));
                emptyCartLabel.setOnClickListener(view -> onEmptyTextClick(view));
                addAllToListLabel.setOnClickListener(view -> onAddAllToListClick(view));
                saveLayout.setOnClickListener(view -> onSaveLayoutClick(view));
                saveImage.setOnClickListener(view -> onSaveImageClick(view));
                cartAsListLabel.setOnClickListener(view -> onCartAsListClick(view));
                shopToContinueButton.setOnClickListener(view -> onShopClick(view));
            } catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
            }

        }

        // These three listeners sit outside the null check, so every call reattaches them to the
        // same cached views.
        checkoutLayout.setOnClickListener(view -> onCheckoutClick(view));
        proceedLabel.setOnClickListener(view -> onProceedClick(view));
        removeOosButton.setOnClickListener(view -> onRemoveOosClick(view));

        return rootView;
    }

    /**
     * Each empty-cart handler ignores the tapped view and only opens the confirmation. Clearing
     * starts only from its Yes button.
     */
    private void onEmptyCartClick(View view) {
        showEmptyCartDialog();
    }

    private void onEmptyLayoutClick(View view) {
        showEmptyCartDialog();
    }

    private void onEmptyCartLayoutClick(View view) {
        showEmptyCartDialog();
    }

    private void onEmptyImageClick(View view) {
        showEmptyCartDialog();
    }

    private void onEmptyTextClick(View view) {
        showEmptyCartDialog();
    }

    /**
     * Saves the whole cart to a wishlist. An empty or null list does nothing. Guests get
     * LoginActivity with both extras set to "yes" instead of the dialog.
     */
    private void onAddAllToListClick(View view) {
        if (cartItems != null && cartItems.size() > 0) {
            if (session.isLoggedIn()) {
                // Any fragment already under the tag MultiWishListFragment is removed in the same
                // transaction that shows the dialog. The transaction is added to the back stack,
                // so Back pops the dialog.
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                new AddToWishlistFragment(cartItems).show(ft, "MultiWishListFragmentsss");
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                loginIntent.putExtra("IsFromCheckout", "yes");
                startActivity(loginIntent);
            }
        }
    }

    /**
     * Same behaviour as onAddAllToListClick: the whole cart goes to the wishlist dialog for
     * logged-in users, and guests go to login.
     */
    private void onSaveLayoutClick(View view) {
        if (cartItems != null && cartItems.size() > 0) {
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                new AddToWishlistFragment(cartItems).show(ft, "MultiWishListFragmentsss");
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                loginIntent.putExtra("IsFromCheckout", "yes");
                startActivity(loginIntent);
            }
        }
    }

    /**
     * Same behaviour as onAddAllToListClick, reached from the save icon.
     */
    private void onSaveImageClick(View view) {
        if (cartItems != null && cartItems.size() > 0) {
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                new AddToWishlistFragment(cartItems).show(ft, "MultiWishListFragmentsss");
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                loginIntent.putExtra("IsFromCheckout", "yes");
                startActivity(loginIntent);
            }
        }
    }

    /**
     * Same behaviour as onAddAllToListClick, reached from the cart-as-list label.
     */
    private void onCartAsListClick(View view) {
        if (cartItems != null && cartItems.size() > 0) {
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                new AddToWishlistFragment(cartItems).show(ft, "MultiWishListFragmentsss");
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                loginIntent.putExtra("IsFromCheckout", "yes");
                startActivity(loginIntent);
            }
        }
    }

    /**
     * Opens a new HomeFragment through BaseFragment's openTaggedFragment under the tag
     * "HomeFragment".
     */
    private void onShopClick(View view) {
        openTaggedFragment(new HomeFragment(), "HomeFragment");
    }

    /**
     * The checks run in a fixed order: a pending item update blocks every user, then guests go to
     * login, then the server's checkout permission applies, and only then does validateCart run on
     * the last bound cartResponse.
     */
    private void onCheckoutClick(View view) {
        if (needsItemUpdate) {
            Toast.makeText(getActivity(), R.string.plz_update_requied_cart_item, Toast.LENGTH_SHORT).show();
        } else {
            if (session.isLoggedIn()) {
                if (canPlaceOrder) {
                    // Closes the soft keyboard through the activity's static instance before
                    // validation can move to the address screens.
                    KeyboardUtils.hideKeyboard(MainActivity.instance, view);
                    validateCart(cartResponse);
                } else {
                    Toast.makeText(getActivity(), R.string.not_allowed_to_place_order, Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                loginIntent.putExtra("IsFromCheckout", "yes");
                startActivity(loginIntent);
            }
        }
    }

    /**
     * Same checkout gate as onCheckoutClick, attached to the proceed label instead of the checkout
     * layout.
     */
    private void onProceedClick(View view) {
        if (needsItemUpdate) {
            Toast.makeText(getActivity(), R.string.plz_update_requied_cart_item, Toast.LENGTH_SHORT).show();
        } else {
            if (session.isLoggedIn()) {
                if (canPlaceOrder) {
                    KeyboardUtils.hideKeyboard(MainActivity.instance, view);
                    validateCart(cartResponse);
                } else {
                    Toast.makeText(getActivity(), R.string.not_allowed_to_place_order, Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                loginIntent.putExtra("IsFromCheckout", "yes");
                startActivity(loginIntent);
            }
        }
    }

    /**
     * Needs a connection. The bulk removal happens on the server, and the whole cart is then
     * reloaded from page 1.
     */
    private void onRemoveOosClick(View view) {
        if (networkChecker.isConnected()) {
            removeOutOfStockItems();
        } else {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                    getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Title and search title are reset on every resume. The isAdded and non-null activity guard
     * protects getString and getResources, which need an attached context.
     */
    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            MainActivity.titleText.setText(getString(R.string.cart_header));
            cartTitle = getActivity().getResources().getString(R.string.cart_header);
            MainActivity.showSearchTitle(cartTitle);
        }


        super.onResume();
    }

    /**
     * Runs at checkout against the cart last bound, not a fresh fetch. It scans items in order and
     * stops at the first one with a non-empty error or an in-stock value of "0", then shows
     * updateMessage as a toast. If no item blocks, a non-empty home delivery warning is shown in
     * the banner and as a toast and the flow stops there. Only a cart with no warning goes on to
     * fetchCheckoutAddress. A null cartData does nothing, and any exception during the scan is
     * only printed.
     */
    private void validateCart(CartResponse cartData) {
        hasUpdateError = false;
        if (cartData != null) {
            try {
                for (CartItem item : cartData.getCartItems().getData()) {
                    minValue((int)Double.parseDouble(item.getStockQuantity()), item.getMaxAllowedQuantity());
                    item.getManageStock().equals("1");

                    // Example: for items [valid, error "too many", in-stock "0"], the scan stops
                    // at the second item and never reaches the third.
                    if(item.getError() != null && !TextUtils.isEmpty(item.getError())){
                        updateMessage = Objects.requireNonNull(getActivity()).getResources().getString(R.string.plz_update_requied_cart_item);
                        hasUpdateError = true;
                        break;
                    } else {
                        if(item.getInStock().equals("0")) {
                            updateMessage = Objects.requireNonNull(getActivity()).getResources().getString(R.string.plz_update_requied_cart_item);
                            hasUpdateError = true;
                            break;
                        }
                    }
                }

                // A warning alone blocks the address step. The user sees it but is not sent on, so
                // checkout has to be tapped again after the cart changes.
                if(!hasUpdateError){
                    if (cartData.getCartItems().getHomeDeliveryWarning() != null && !TextUtils.isEmpty(cartData.getCartItems().getHomeDeliveryWarning())) {
                        warningLayout.setVisibility(View.VISIBLE);
                        warningLabel.setVisibility(View.VISIBLE);
                        warningLabel.setText(cartData.getCartItems().getHomeDeliveryWarning());
                        Toast.makeText(getActivity(), cartData.getCartItems().getHomeDeliveryWarning(), Toast.LENGTH_SHORT).show();
                    } else {
                        warningLayout.setVisibility(View.GONE);
                        warningLabel.setVisibility(View.GONE);

                        // The address fetch is the only network step of checkout, so the
                        // connection is checked just before it.
                        if (networkChecker.isConnected()) {
                            fetchCheckoutAddress();
                        } else {

                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                                    getResources().getString(R.string.internet_not_available));

                        }
                    }
                } else {
                    Toast.makeText(getActivity(), updateMessage, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * allocate services and get service instances for further use
     */
    private void initServices() {
        // Both helpers are built from the host activity, so this must run while the fragment is
        // attached.
        session = new AppPreferences(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        // The three Open Sans faces are loaded from the app's assets once per view creation and
        // applied later by applyTypefaces.
        semiBoldFont = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        // Starts empty so the wishlist handlers see size 0, not null, before the first load
        // finishes.
        cartItems = new ArrayList<>();
    }

    /**
     * initialize views from layout here
     *
     */
    private void bindViews(View rootView) {
        // Tints the paging spinner with the yellow colour resource. SRC_IN keeps the drawable's
        // shape and replaces its colours.
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.yellow_color), PorterDuff.Mode.SRC_IN));

        addressLayout = rootView.findViewById(R.id.llAddress);
        yourAddressLabel = rootView.findViewById(R.id.txtVYourAddress);
        changeAddressLabel = rootView.findViewById(R.id.txtVChange);
        addressValueLabel = rootView.findViewById(R.id.txtVAddressValue);

        addAllLayout = rootView.findViewById(R.id.llAddAllToList);
        addAllToListLabel = rootView.findViewById(R.id.btnAddAllToList);
        substitutionLabel = rootView.findViewById(R.id.btnSubstitution);
        substituteSwitch = rootView.findViewById(R.id.switchOnOff);

        availableItemsLayout = rootView.findViewById(R.id.ll_cart_item_available);

        warningLayout = rootView.findViewById(R.id.rlWarning);
        warningLabel = rootView.findViewById(R.id.txtVWarning);
        cartList = rootView.findViewById(R.id.rvCart);
        // Vertical, non-reversed list. setHasFixedSize tells RecyclerView that content changes do
        // not change the list view's own size.
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cartList.setLayoutManager(linearLayoutManager);
        cartList.setHasFixedSize(true);

        totalLayout = rootView.findViewById(R.id.llTotal);
        subtotalLabel = rootView.findViewById(R.id.txtV_subtotal);
        subtotalPriceLabel = rootView.findViewById(R.id.txtV_subtotal_price);
        discountLabel = rootView.findViewById(R.id.txtVdiscount_total);
        totalPriceLabel = rootView.findViewById(R.id.txtV_total_price);
        removeLayout = rootView.findViewById(R.id.llRemove);
        removeAllLabel = rootView.findViewById(R.id.btnRemoveAllItems);
        removeOosButton = rootView.findViewById(R.id.btnRemoveOosItems);

        noItemLayout = rootView.findViewById(R.id.rl_no_item_in_my_cart);
        cartMessageLabel = rootView.findViewById(R.id.txt_my_cart_message);
        addItemNowLabel = rootView.findViewById(R.id.txt_add_item_now);
        shopToContinueButton = rootView.findViewById(R.id.btn_shop_to_cotinue);
        checkoutLayout = rootView.findViewById(R.id.btn_check_out);
        emptyCartLabel = rootView.findViewById(R.id.txtEmptyCart);
        cartAsListLabel = rootView.findViewById(R.id.txtCartAsList);
        substitutionStatusLabel = rootView.findViewById(R.id.txtYes);
        notAvailableLabel = rootView.findViewById(R.id.txtNotAvailable);

        currencyLabel = rootView.findViewById(R.id.txtV_kwd);
        proceedLabel = rootView.findViewById(R.id.txtV_Proceed);

        emptyLayout = rootView.findViewById(R.id.llempty);
        emptyImage = rootView.findViewById(R.id.imgempty);
        emptyCartLayout = rootView.findViewById(R.id.llemptycart);

        saveLayout = rootView.findViewById(R.id.llsave);
        saveImage = rootView.findViewById(R.id.imgsave);
        saveCartLayout = rootView.findViewById(R.id.llsavecart);

        messageLayout = rootView.findViewById(R.id.messagelayout);
        messageLabel = rootView.findViewById(R.id.txtMessage);

        relativeLayoutVendorLogo = rootView.findViewById(R.id.relativeLayoutVendorLogo);

        // Both listeners are set once here, on the freshly bound views, not on every onCreateView
        // call.
        substituteSwitch.setOnClickListener(view -> onSubstituteToggle(view));
        changeAddressLabel.setOnClickListener(view -> onChangeAddressClick(view));

        // Endless scrolling: loads the next page when the list nears its end
        com.mugen.attachers.BaseAttacher mugen = com.mugen.Mugen.with(cartList, new com.mugen.MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // The page number advances only while it is below pageCount, and it advances
                // before the request is sent. With pageCount 3, pages 2 and 3 are requested once
                // each unless a request fails, and later triggers do nothing until loadCartItems
                // resets paging.
                if (currentPage < pageCount) {
                    currentPage = currentPage + 1;
                    // isLastPage is set only by loadPage and reset only by loadCartItems, so
                    // between full reloads it guards against fetching past the final page.
                    if (!isLastPage) {
                        loadPage(currentPage);
                    }
                }
            }

            // Reports isLoadingMore so the helper holds off onLoadMore while a page request is
            // outstanding.
            @Override
            public boolean isLoading() {
                return isLoadingMore;
            }

            // Always false, so stopping at the end depends on the currentPage < pageCount check in
            // onLoadMore.
            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        }).start();

        mugen.setLoadMoreEnabled(true);
        mugen.setLoadMoreOffset(2);

    }

    /**
     * Sends the switch's new state as dflag: unchecked sends "0" and checked sends "1". The status
     * label changes only when the server's reply is handled in updateDeliveryOption.
     */
    private void onSubstituteToggle(View view) {
        if (!substituteSwitch.isChecked()) {
            updateDeliveryOption("0");
        } else {
            updateDeliveryOption("1");
        }
    }

    /**
     * Guests are routed to login with both extras set to "yes". Logged-in users open
     * AddAddressFragment through openFragment.
     */
    private void onChangeAddressClick(View view) {
        if (session.isLoggedIn()) {
            openFragment(new AddAddressFragment());
        } else {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            loginIntent.putExtra("ShowClose", "yes");
            loginIntent.putExtra("IsFromCheckout", "yes");
            startActivity(loginIntent);
        }
    }

    /**
     * Must run after bindViews and initServices, because every view and font used here is assigned
     * there.
     */
    private void applyTypefaces() {

        addAllToListLabel.setTypeface(semiBoldFont);
        substitutionLabel.setTypeface(semiBoldFont);
        warningLabel.setTypeface(regularFont);
        subtotalLabel.setTypeface(regularFont);
        subtotalPriceLabel.setTypeface(regularFont);
        discountLabel.setTypeface(regularFont);
        totalPriceLabel.setTypeface(boldFont);

        removeAllLabel.setTypeface(semiBoldFont);
        removeOosButton.setTypeface(regularFont);

        cartMessageLabel.setTypeface(semiBoldFont);
        addItemNowLabel.setTypeface(regularFont);

        shopToContinueButton.setTypeface(regularFont);

        emptyCartLabel.setTypeface(regularFont);
        cartAsListLabel.setTypeface(regularFont);
        substitutionStatusLabel.setTypeface(regularFont);
        notAvailableLabel.setTypeface(regularFont);
        currencyLabel.setTypeface(semiBoldFont);
        proceedLabel.setTypeface(semiBoldFont);
        changeAddressLabel.setTypeface(semiBoldFont);
        addressValueLabel.setTypeface(regularFont);
        yourAddressLabel.setTypeface(semiBoldFont);

        messageLabel.setTypeface(regularFont);
    }

    /**
     * called when fragment need to load data for its view
     */
    public void loadCartItems() {
        Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity())));

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        // A missing or empty store id falls back to store "1". Every request in this class uses
        // the same default.
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "getcartitems");

        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }

        // Substore and quote ids are sent only for guests. Logged-in users send empty strings for
        // both.
        if (!session.isLoggedIn()) {
            if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                hashMap.put("substore_id", session.getSubstoreId());
            } else {
                hashMap.put("substore_id", "");
            }

            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                hashMap.put("quote_id", session.getQuoteId());
            } else {
                hashMap.put("quote_id", "");
            }

        } else {
            hashMap.put("substore_id", "");
            hashMap.put("quote_id", "");
        }

        if (!session.isLoggedIn()) {
            // ANDROID_ID is read from the secure settings provider and sent only for guests, as a
            // device key for the guest cart.
            String androidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            hashMap.put("device_id", androidID);
        } else {
            hashMap.put("device_id", "");
        }

        // The page size of 24 must match the 24 in computePageCount and loadPage. Otherwise
        // pageCount would not match the pages the server actually returns.
        hashMap.put("currentPage", "1");
        hashMap.put("pageSize", "24");

        progressDialog.show();
        // Parameters go to ApiService.getCartItems, and the URL is logged before the call is
        // queued on Retrofit's background executor.
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getCartItems(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    try {
                        // Gson maps the raw JsonObject body onto CartResponse. A missing body or a
                        // null cart section throws inside this try, and nothing is bound.
                        CartResponse myResponse = gson.fromJson(response.body(), CartResponse.class);
                        // Paging is reset only here, inside the successful branch. A failed reload
                        // leaves the previous paging state in place.
                        currentPage = 1;
                        isLastPage = false;
                        totalCount = myResponse.getCartItems().getTotal();
                        // Example: a total of 50 gives pageCount 3 (pages of 24, 24 and 2 items).
                        pageCount = computePageCount(totalCount);
                        bindCart(myResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog is dismissed after the try, so it also closes when parsing or
                    // binding throws.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // A non-2xx reply shows the generic retry message and leaves the screen as it
                    // was.
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failure: the dialog is closed without the isShowing check
                // and a longer toast is shown.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * update specific item note
     */
    private void updateItemNote(String pId, String note, int index) {

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "editproductnote");

        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }

        // The stored quote id is sent only for guests. Logged-in users send an empty quote_id
        // here.
        if (!session.isLoggedIn() && session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
            hashMap.put("quote_id", session.getQuoteId());
        } else {
            hashMap.put("quote_id", "");
        }

        hashMap.put("item_id", pId);
        hashMap.put("note", note);

        if (!session.isLoggedIn()) {
            String androidID = Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), Settings.Secure.ANDROID_ID);
            hashMap.put("device_id", androidID);
        } else {
            hashMap.put("device_id", "");
        }

        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).editProductNote(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    try {
                        String jsonInString = gson.toJson(response.body());

                        JSONObject json = new JSONObject(jsonInString);

                        String status = json.getString("status");

                        // Any status other than "1" is ignored silently, and a missing status key
                        // throws JSONException, which is only printed.
                        if (status.equals("1")) {

                            Toast.makeText(getActivity(), getString(R.string.note_added_successfully), Toast.LENGTH_SHORT).show();

                            // index is the adapter position passed from onNoteSaved and is assumed
                            // to still match cartItems.
                            cartItems.get(index).setItemNote(note);
                            cartAdapter.notifyDataSetChanged();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * called when item need to delete from cart list cart
     */
    private void removeCartItem(String pId, String key, String value, String childPID, String quoteItemId, int index) {

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "removecartitem");

        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }

        if (!session.isLoggedIn() && session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
            hashMap.put("quote_id", session.getQuoteId());
        } else {
            hashMap.put("quote_id", "");
        }

        hashMap.put("product_id", pId);
        hashMap.put("key", key);
        hashMap.put("value", value);
        hashMap.put("child_id", childPID);
        // quote_item_id identifies the specific cart line on the server, separately from
        // product_id.
        hashMap.put("quote_item_id", quoteItemId);

        if (!session.isLoggedIn()) {
            String androidID = Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), Settings.Secure.ANDROID_ID);
            hashMap.put("device_id", androidID);
        } else {
            hashMap.put("device_id", "");
        }

        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).removeCartItem(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    try {
                        String jsonInString = gson.toJson(response.body());

                        JSONObject json = new JSONObject(jsonInString);

                        String status = json.getString("status");

                        // Status is compared as the string "1". Any other value shows the server's
                        // message, but the totals below are still applied.
                        if (status.equals("1")) {
                            // Update success

                            cartAdapter.removeItem(index);

                            // Matches on id ignoring case and stops at the first match, so a
                            // product that appears twice loses only one entry here.
                            int itemIndex = 0;
                            for (CartItem item : cartItems) {
                                if (pId.equalsIgnoreCase(item.getId())) {
                                    cartItems.remove(itemIndex);
                                    break;
                                }
                                itemIndex++;
                            }

                            // When the last item goes, the list, totals and checkout are hidden
                            // and the empty view is shown without a reload.
                            if (cartItems.size() == 0) {
                                availableItemsLayout.setVisibility(View.GONE);
                                noItemLayout.setVisibility(View.VISIBLE);
                                totalLayout.setVisibility(View.GONE);
                                checkoutLayout.setVisibility(View.GONE);
                                checkoutLayout.setEnabled(false);
                            }



                            // A zero or missing total leaves totalCount and pageCount unchanged.
                            if (json.has("total") && json.getInt("total") > 0) {
                                totalCount = json.getInt("total");
                                pageCount = computePageCount(totalCount);
                            }

                            // Same mapping as bindCart: "1" sets needsItemUpdate, any other
                            // non-empty value clears it, and a missing or empty value leaves it
                            // unchanged.
                            if (json.has("is_in_stock") && !TextUtils.isEmpty(json.getString("is_in_stock"))) {
                                if(json.getString("is_in_stock").equalsIgnoreCase("1")) {
                                    needsItemUpdate = true;
                                } else {
                                    needsItemUpdate = false;
                                }

                            }


                        } else {
                            // A rejection shows the server's own message text.
                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                        // Grand Total
                        totalPriceLabel.setText(String.format("%s", json.getString("base_grand_total")));

                        // Subtotal
                        subtotalPriceLabel.setText(String.format("%s %s", "KWD", json.getString("sub_total")));

                        // If base_grand_total, sub_total or home_delivery_warning is missing,
                        // getString throws, and the remaining updates, including the badge, are
                        // skipped. The warning is copied into cartResponse so a later validateCart
                        // sees it, and an empty value clears it there too.
                        if (!TextUtils.isEmpty(json.getString("home_delivery_warning"))) {
                            warningLayout.setVisibility(View.VISIBLE);
                            warningLabel.setVisibility(View.VISIBLE);
                            warningLabel.setText(json.getString("home_delivery_warning"));
                            cartResponse.getCartItems().setHomeDeliveryWarning(json.getString("home_delivery_warning"));
                        } else {
                            warningLayout.setVisibility(View.GONE);
                            warningLabel.setVisibility(View.GONE);
                            cartResponse.getCartItems().setHomeDeliveryWarning(json.getString("home_delivery_warning"));
                        }

                        // The count comes as a string and is parsed. A non-numeric value throws
                        // NumberFormatException, which this catch of JSONException does not
                        // handle.
                        if (Integer.parseInt(json.getString("cart_item_count")) > 0) {
                            MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                            MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(json.getString("cart_item_count"))));
                            MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                        } else {
                            MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * called when user try to delivery or substitute
     */
    private void updateDeliveryOption(String status) {

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();

        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }

        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }

        // dflag carries the requested state: "0" for don't substitute and "1" for substitute.
        hashMap.put("dflag", status);
        hashMap.put("sdata", "");

        if (!session.isLoggedIn() && session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
            hashMap.put("quote_id", session.getQuoteId());
        } else {
            hashMap.put("quote_id", "");
        }

        if (!session.isLoggedIn()) {
            String androidID = Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), Settings.Secure.ANDROID_ID);
            hashMap.put("device_id", androidID);
        } else {
            hashMap.put("device_id", "");
        }

        progressDialog.show();
        // Goes to setSubstitutionCart, a separate endpoint from the per-item
        // setCartItemSubstitution.
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).setSubstitutionCart(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    try {
                        String jsonInString = gson.toJson(response.body());

                        JSONObject json = new JSONObject(jsonInString);

                        String jsonStatus = json.getString("status");

                        if (jsonStatus.equals("1")) {

                            // The checked state already reflects the tap. This success branch sets
                            // the activated state and the label text and colour to match.
                            if (status.equals("0")) { //Don't substitute
                                substituteSwitch.setActivated(false);

                                substitutionStatusLabel.setText(R.string.don_t);
                                substitutionStatusLabel.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.cart_dont_substitute));

                            } else if (status.equals("1")) { // Substitute
                                substituteSwitch.setActivated(true);

                                substitutionStatusLabel.setText(R.string.recommend);
                                substitutionStatusLabel.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.green_cart));
                            }

                            // The reload refreshes prices and rows after the change without
                            // resetting paging.
                            reloadCart();

                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // A rejected change still reloads, so the list shows the server's
                            // view. The switch stays as the user left it.
                            reloadCart();
                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Example: the user unchecks the switch (status "0"), the reply cannot be
                        // parsed, and the switch goes back to checked with the recommend label.
                        if (status.equalsIgnoreCase("0")) {
                            substituteSwitch.setActivated(true);
                            substituteSwitch.setChecked(true);

                            substitutionStatusLabel.setText(R.string.recommend);
                            substitutionStatusLabel.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.green_cart));
                        } else if (status.equalsIgnoreCase("1")) {
                            substituteSwitch.setActivated(false);
                            substituteSwitch.setChecked(false);

                            substitutionStatusLabel.setText(R.string.don_t);
                            substitutionStatusLabel.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.cart_dont_substitute));
                        }

                        reloadCart();
                        e.printStackTrace();
                    }

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * called when user need subtitute option or not
     */
    private void updateSubstitution(String quoteItemId, String productId, int index, String sFlag) {

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();

        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }

        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customerId", session.getUserId());
        } else {
            hashMap.put("customerId", "");
        }

        if (!session.isLoggedIn() && session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
            hashMap.put("quote_id", session.getQuoteId());
        } else {
            hashMap.put("quote_id", "");
        }

        // sflag is the requested state for this one item, passed through from the adapter's
        // toggle.
        hashMap.put("sflag", sFlag);
        hashMap.put("product_id", productId);
        hashMap.put("quote_item_id", quoteItemId);

        if (!session.isLoggedIn()) {
            String androidID = Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), Settings.Secure.ANDROID_ID);
            hashMap.put("device_id", androidID);
        } else {
            hashMap.put("device_id", "");
        }

        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).setCartItemSubstitution(hashMap);
        // Only the logged text has %3D turned back into =. The request that is sent is unchanged.
        Logger.log(call.request().url().toString().replaceAll("%3D", "="));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    try {

                        String jsonInString = gson.toJson(response.body());

                        JSONObject json = new JSONObject(jsonInString);

                        String status = json.getString("status");

                        if (status.equals("1")) {

                            // Turning substitution off also resets the chosen substitute to "0",
                            // so the row no longer shows a selection.
                            if (sFlag.equalsIgnoreCase("0")) {
                                cartItems.get(index).setSubstitutionSelected("0");
                            }

                            // Change substitution on update api success
                            cartItems.get(index).setItemSubstitution(sFlag);
                            // Only the changed row is rebound, which keeps the other rows' state
                            // and scroll position.
                            cartAdapter.notifyItemChanged(index);

                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();

                        } else {

                            // Redraw the list with the unchanged values on update api failure
                            cartAdapter.notifyDataSetChanged();
                            // A full redraw puts back the row's stored values, undoing whatever
                            // the adapter showed for the tap.
                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {

                        // A reply that cannot be parsed sets the item to the opposite of sFlag.
                        // Example: turning it off (sFlag "0") leaves the item at "1".
                        if (sFlag.equalsIgnoreCase("0")) {
                            cartItems.get(index).setItemSubstitution("1");
                            cartAdapter.notifyDataSetChanged();
                        } else if (sFlag.equalsIgnoreCase("1")) {
                            cartItems.get(index).setItemSubstitution("0");
                            cartAdapter.notifyDataSetChanged();
                        }
                        e.printStackTrace();
                    }

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * bind cart into view
     */
    private void bindCart(CartResponse cartResponse) {

        this.cartResponse = cartResponse;

        if (cartResponse != null && cartResponse.getCartItems() != null) {

            if (cartResponse.getCartItems().getInStock() != null && !TextUtils.isEmpty(cartResponse.getCartItems().getInStock())) {
                if(cartResponse.getCartItems().getInStock().equalsIgnoreCase("1")) {
                    needsItemUpdate = true;
                } else {
                    needsItemUpdate = false;
                }

            }

            // The session's quote id is overwritten only when the server sends a non-empty one, so
            // a later empty value keeps the old id.
            if (cartResponse.getCartItems().getQuoteId() != null && !TextUtils.isEmpty(cartResponse.getCartItems().getQuoteId())) {
                session.setQuoteId(cartResponse.getCartItems().getQuoteId());
            }

            // Read on every bind, so the permission always follows the latest server reply.
            canPlaceOrder = cartResponse.getCartItems().isAllowCustomerToCheckout();

            // Zero hides the badge with INVISIBLE, which keeps its space in the header layout. A
            // positive count is written to the badge and then passed on to
            // MainActivity.updateCartCount.
            if (cartResponse.getCartItems().getCartCount() > 0) {
                MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                MainActivity.cartCountBadge.setText(String.valueOf(cartResponse.getCartItems().getCartCount()));
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
            } else {
                MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
            }

            // Both known values hide addressLayout and differ only in the label text: "1" uses
            // change_address and "0" uses cartset_addr. Any other value leaves the address views
            // unchanged, and a null value throws, which is caught by the loadCartItems callback
            // and leaves the rest unbound.
            if(cartResponse.getCartItems().getDefaultAddress().equalsIgnoreCase("1")) {
                addressLayout.setVisibility(View.GONE);
                addressValueLabel.setText(cartResponse.getCartItems().getShippingAddress());
                changeAddressLabel.setText(R.string.change_address);
            } else if(cartResponse.getCartItems().getDefaultAddress().equalsIgnoreCase("0")) {
                addressLayout.setVisibility(View.GONE);
                addressValueLabel.setText(cartResponse.getCartItems().getShippingAddress());
                changeAddressLabel.setText(R.string.cartset_addr);
            }

            // setting up cart items into the RecyclerView
            cartItems = cartResponse.getCartItems().getData();

            // A non-empty list shows the items, totals and an enabled checkout. Otherwise the
            // empty view replaces them.
            if (cartItems != null && cartItems.size() > 0) {
                availableItemsLayout.setVisibility(View.VISIBLE);
                addAllLayout.setVisibility(View.VISIBLE);
                removeLayout.setVisibility(View.GONE);
                totalLayout.setVisibility(View.VISIBLE);
                noItemLayout.setVisibility(View.GONE);
                checkoutLayout.setEnabled(true);
                checkoutLayout.setVisibility(View.VISIBLE);

                // A new adapter is built on each bind, with row events going to cartItemListener.
                cartAdapter = new CartAdapter(Objects.requireNonNull(getActivity()), cartItemListener);
                cartAdapter.setItems(cartItems);
                cartList.setAdapter(cartAdapter);

                // Grand Total
                totalPriceLabel.setText(String.format("%s", cartResponse.getCartItems().getBaseGrandTotal()));

                // Subtotal
                subtotalPriceLabel.setText(String.format("%s %s", "KWD", cartResponse.getCartItems().getSubtotal()));

                // A null or empty warning hides the banner. Any text shows it.
                if (cartResponse.getCartItems().getHomeDeliveryWarning() != null && !TextUtils.isEmpty(cartResponse.getCartItems().getHomeDeliveryWarning())) {
                    warningLayout.setVisibility(View.VISIBLE);
                    warningLabel.setVisibility(View.VISIBLE);
                    warningLabel.setText(cartResponse.getCartItems().getHomeDeliveryWarning());
                } else {
                    warningLayout.setVisibility(View.GONE);
                    warningLabel.setVisibility(View.GONE);
                }

                // Language "ar" picks the Arabic message and anything else the English one.
                // messageLayout is only ever shown in this class, so a message from an earlier
                // bind stays on screen when a later reply has none.
                if (session.getLanguage().equalsIgnoreCase("ar")) {
                    if (cartResponse.getCartItems().getArabicMsg() != null && !TextUtils.isEmpty(cartResponse.getCartItems().getArabicMsg())) {
                        messageLayout.setVisibility(View.VISIBLE);
                        messageLabel.setText(cartResponse.getCartItems().getArabicMsg());
                    }
                } else {
                    if (cartResponse.getCartItems().getEnglishMsg() != null && !TextUtils.isEmpty(cartResponse.getCartItems().getEnglishMsg())) {
                        messageLayout.setVisibility(View.VISIBLE);
                        messageLabel.setText(cartResponse.getCartItems().getEnglishMsg());
                    }
                }

            } else {
                // The empty branch leaves the substitution block below to run, so the switch still
                // reflects the server.
                availableItemsLayout.setVisibility(View.GONE);
                noItemLayout.setVisibility(View.VISIBLE);
                checkoutLayout.setEnabled(false);
                checkoutLayout.setVisibility(View.GONE);
                totalLayout.setVisibility(View.GONE);
            }

            // Substitute value set

            if (cartResponse.getCartItems().getCustomerSelectedSubstitution() != null && cartResponse.getCartItems().getCustomerSelectedSubstitution().equals("1")) { // Substitute
                // Only "1" means substitute; null or any other value counts as don't substitute.
                // setChecked does not fire the click listener, so this sends no request.
                substituteSwitch.setChecked(true);
                substituteFlag = "1";

                substitutionStatusLabel.setText(R.string.recommend);
                substitutionStatusLabel.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.green_cart));

            } else { // Don't Substitute

                substituteSwitch.setChecked(false);
                substituteFlag = "0";
                substitutionStatusLabel.setText(R.string.don_t);
                substitutionStatusLabel.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.cart_dont_substitute));
            }

        }
    }

    /**
     * Lighter rebind used after reloadCart. It replaces cartResponse, canPlaceOrder, the badge,
     * the list and the totals, but leaves needsItemUpdate, the stored quote id, the address, the
     * localized message and the substitution switch as they were. The paging fields are not
     * touched.
     */
    private void bindCartSummary(CartResponse cartResponse) {

        this.cartResponse = cartResponse;

        if (cartResponse != null && cartResponse.getCartItems() != null) {

            // The checkout permission is refreshed here too, so a reload after a substitution or
            // clear can enable or block checkout.
            canPlaceOrder = cartResponse.getCartItems().isAllowCustomerToCheckout();

            if (cartResponse.getCartItems().getCartCount() > 0) {
                MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                MainActivity.cartCountBadge.setText(String.valueOf(cartResponse.getCartItems().getCartCount()));
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
            } else {
                MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
            }

            // setting up cart items into the RecyclerView
            cartItems = cartResponse.getCartItems().getData();

            // In the non-empty branch, noItemLayout and the enabled state of checkout are left as
            // they were.
            if (cartItems != null && cartItems.size() > 0) {
                availableItemsLayout.setVisibility(View.VISIBLE);
                addAllLayout.setVisibility(View.VISIBLE);
                removeLayout.setVisibility(View.GONE);
                totalLayout.setVisibility(View.VISIBLE);
                checkoutLayout.setVisibility(View.VISIBLE);

                cartAdapter = new CartAdapter(Objects.requireNonNull(getActivity()), cartItemListener);
                cartAdapter.setItems(cartItems);
                cartList.setAdapter(cartAdapter);

                // Grand Total
                totalPriceLabel.setText(String.format("%s", cartResponse.getCartItems().getBaseGrandTotal()));

                // Subtotal
                subtotalPriceLabel.setText(String.format("%s %s", "KWD", cartResponse.getCartItems().getSubtotal()));

                if (cartResponse.getCartItems().getHomeDeliveryWarning() != null && !TextUtils.isEmpty(cartResponse.getCartItems().getHomeDeliveryWarning())) {
                    warningLayout.setVisibility(View.VISIBLE);
                    warningLabel.setVisibility(View.VISIBLE);
                    warningLabel.setText(cartResponse.getCartItems().getHomeDeliveryWarning());
                } else {
                    warningLayout.setVisibility(View.GONE);
                    warningLabel.setVisibility(View.GONE);
                }
            } else {
                availableItemsLayout.setVisibility(View.GONE);
                noItemLayout.setVisibility(View.VISIBLE);
                checkoutLayout.setEnabled(false);
                totalLayout.setVisibility(View.GONE);
                checkoutLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * reload the cart items from the server without resetting paging
     */
    private void reloadCart() {

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "getcartitems");
        hashMap.put("customer_id", session.getUserId() != null && !TextUtils.isEmpty(session.getUserId()) ? session.getUserId() : "");
        hashMap.put("substore_id", session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId()) ? session.getSubstoreId() : "");

        if (!session.isLoggedIn() && session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
            hashMap.put("quote_id", session.getQuoteId());
        } else {
            hashMap.put("quote_id", "");
        }

        if (!session.isLoggedIn()) {
            hashMap.put("device_id", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), Settings.Secure.ANDROID_ID));
        } else {
            hashMap.put("device_id", "");
        }

        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getCartItems(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        CartResponse cartResponse = gson.fromJson(response.body(), CartResponse.class);
                        // Parse or bind errors are only printed, so the screen keeps its previous
                        // content.
                        bindCartSummary(cartResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * fetch checkout address from server
     */
    private void fetchCheckoutAddress() {

        progressDialog.show();

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }

        hashMap.put("currency", "KWD");

        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }

        // Sent as the string "true", not a boolean, because every value in the map is a string.
        hashMap.put("is_check_out", "true");

        Call<AddressResponse> call = RetrofitClient.getClient().create(ApiService.class)
                .fetchAddresses("getcheckoutaddress", hashMap);

        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<AddressResponse>() {
            @Override
            public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    AddressResponse myResponse = response.body();

                    if (myResponse != null) {
                        // The delivery type is compared exactly, case and spacing included. A null
                        // customer info or type throws inside onResponse and is not caught here.
                        if (myResponse.getCustomerInfo().getDeliveryType().equals("home delivery")) {
                            if (myResponse.getAddressList().size() > 0) {
                                openFragment(new AddressListFragment(myResponse));
                            } else {
                                openFragment(new AddressTabsFragment());
                            }
                        } else if (myResponse.getCustomerInfo().getDeliveryType().equals("click to collect")) {
                            openFragment(new AddressListFragment(myResponse));
                        }
                    }

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddressResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * remove all out-of-stock items from cart
     */
    private void removeOutOfStockItems() {
        progressDialog.show();

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }

        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }

        // The dialog is already showing from the start of this method, and loadCartItems shows it
        // again for the reload.
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).removeOutOfStockProducts(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    try {
                        String jsonInString = gson.toJson(response.body());

                        JSONObject json = new JSONObject(jsonInString);

                        String status = json.getString("status");

                        if (status.equals("1")) {
                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();

                            if (networkChecker.isConnected()) {
                                loadCartItems();
                            } else {
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                                        getResources().getString(R.string.internet_not_available));

                            }
                        } else {
                            // A rejection shows the server's message and leaves the list as it
                            // was.
                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * The confirmation text comes from the empty_cart_confirmation string resource.
     */
    private void showEmptyCartDialog() {

        showConfirmDialog(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.empty_cart_confirmation));

    }

    /**
     * Builds a centred dialog without a title from dialog_remove_cart_item. Layout direction
     * follows the session language: "en" is left-to-right, "ar" is right-to-left, and any other
     * value keeps the default. It is cancelable, so Back closes it without clearing.
     */
    private void showConfirmDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = Gravity.CENTER;

        dialog.setContentView(R.layout.dialog_remove_cart_item);

        if (session.getLanguage().equals("en")) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        } else if (session.getLanguage().equals("ar")) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        TextView txtVMessage = dialog.findViewById(R.id.tvMessage);

        txtVMessage.setText(message);

        dialog.setCancelable(true);
        // Yes starts the clear request. No only cancels the dialog.
        btnYes.setOnClickListener(view -> onConfirmClearCart(dialog, view));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * The clear request starts, then the progress dialog shows and the confirmation closes.
     * clearCartListener dismisses the progress dialog whichever way the request ends.
     */
    private void onConfirmClearCart(Dialog dialog, View view) {
        QuoteApi api = new QuoteApi(getActivity(),clearCartListener);
        api.requestQuote();
        progressDialog.show();
        dialog.cancel();
    }

    /**
     * Handles the clear-cart reply. Status "1" reloads the cart and sets the cart count in the
     * session's stored home data to zero, and any other status shows the server's message. The
     * badge is then set from cart_item_count in both cases, and a missing or non-numeric count is
     * caught by the broad catch, leaving the badge unchanged.
     */
    private final QuoteApi.QuoteCallback clearCartListener = new QuoteApi.QuoteCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            progressDialog.dismiss();
            try {
                String jsonInString = gson.toJson(response);
                JSONObject json = new JSONObject(jsonInString);
                String status = json.getString("status");
                if (status.equals("1")) {

                    reloadCart();
                    session.getHomeData();
                    // The stored StoreInfo is read, changed and written back so that its cart
                    // count also reads 0.
                    StoreInfo storeInfo = session.getHomeData();
                    storeInfo.setCartCount(0);
                    session.setHomeData(storeInfo);

                } else {
                    Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                }

                if (Integer.parseInt(json.getString("cart_item_count")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(json.getString("cart_item_count"))));
                    MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String message) {
            // The failure text comes from QuoteApi and is shown after a fixed prefix.
            Toast.makeText(getActivity(), "Add to cart Error:- " + message, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

        }
    };

    // Handles add-to-cart responses
    AddToCartApi.ResponseCallback addToCartListener = new AddToCartApi.ResponseCallback() {
        // This reply format differs from the others: success is the word "success" rather than
        // "1", and the count key is cartCount. On success the cart is reloaded, and the immediate
        // redraw uses the current adapter before the reload arrives. Any other status is itself
        // shown as the toast text.
        @Override
        public void onSuccess(JsonObject response) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            progressDialog.dismiss();
            try {
                String jsonInString = gson.toJson(response);
                JSONObject json = new JSONObject(jsonInString);
                String status = json.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    reloadCart();
                    cartAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                }

                // The count is parsed from a string. A missing key or non-numeric value is caught
                // by the broad catch.
                if (Integer.parseInt(json.getString("cartCount")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(json.getString("cartCount"))));
                    MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            Toast.makeText(getActivity(), "Add to cart Error:- " + message, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    };

    /**
     * Receives CartAdapter row events. Positions it gets are used directly as indexes into
     * cartItems, which the adapter was given through setItems.
     */
    private final CartAdapter.CartActionListener cartItemListener = new CartAdapter.CartActionListener() {
        @Override
        public void onItemClick(View view, int position) {
            Bundle bundle = new Bundle();
            bundle.putString("pid", cartItems.get(position).getId());
            bundle.putString("pname", cartItems.get(position).getName());
            bundle.putString("note", cartItems.get(position).getItemNote());

            ProductDetailFragment detailFragment = new ProductDetailFragment();
            detailFragment.setArguments(bundle);
            openTaggedFragment(detailFragment, "ProductDetailPageFragment");
        }

        @Override
        public void onItemRemoved(String pId, String productName, String price) {
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                new AddToWishlistFragment(pId, price, productName).show(ft, "MultiWishListFragment");

            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                loginIntent.putExtra("IsFromCheckout", "yes");
                startActivity(loginIntent);
            }
        }

        @Override
        public void onNoteSaved(String id, String note, int position) {
            if (networkChecker.isConnected()) {
                updateItemNote(id, note, position);
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }
        }

        @Override
        public void onItemSubmitted(String id, String name, String productId, String comboSku, String comboTable, int position) {
            if (networkChecker.isConnected()) {
                removeCartItem(id, name, productId, comboSku, comboTable, position);
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }
        }

        @Override
        public void onSubstitutionToggled(CartItem item, String status, int position) {
            updateSubstitution(String.valueOf(item.getQuoteItemId()), item.getId(), position, status);
        }

        @Override
        public void onQuantityChanged(String itemId, int qty, int quoteItemId, int position, boolean isIncrease) {
            if (networkChecker.isConnected()) {
                updateCartItemQuantity(itemId, qty, quoteItemId, position, isIncrease);
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }
        }
    };

    /**
     * Uses getClientWithoutConverter and sends the whole update as one JSON string under reqData.
     * The reply is parsed without checking isSuccessful: a missing body serializes to "null",
     * fails JSONObject parsing and is caught, so only the dialog closes. On status "1" the local
     * item takes qty, its error is cleared, and the totals, warning and needsItemUpdate follow the
     * reply.
     */
    private void updateCartItemQuantity(String itemId, int qty, int quoteItemId, int position, boolean isIncrease) {

        LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
        hm.clear();
        hm.put("reqData", buildUpdateRequest(itemId, qty, quoteItemId));

        progressDialog.show();

        // This endpoint goes through the client built without a converter, unlike the other calls
        // here.
        Call<JsonObject> call = RetrofitClient.getClientWithoutConverter().create(ApiService.class).updateCartItem(hm);
        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                com.google.gson.Gson gson = new com.google.gson.Gson();
                try {
                    String jsonInString = gson.toJson(response.body());
                    JSONObject json = new JSONObject(jsonInString);
                    String status = json.getString("status");
                    String message = json.getString("message");

                    // Only the string "1", in any case, counts as success.
                    if (status.equalsIgnoreCase("1")) {

                        // Clearing the error means validateCart no longer stops at this item for
                        // an error. Its in-stock value is not changed here.
                        cartItems.get(position).setQuantity(qty);
                        cartItems.get(position).setError("");

                        cartAdapter.notifyDataSetChanged();

                        // Grand Total
                        totalPriceLabel.setText(String.format("%s", json.getString("base_grand_total")));

                        // Subtotal
                        subtotalPriceLabel.setText(String.format("%s %s", "KWD", json.getString("sub_total")));

                        if (!TextUtils.isEmpty(json.getString("home_delivery_warning"))) {
                            warningLayout.setVisibility(View.VISIBLE);
                            warningLabel.setVisibility(View.VISIBLE);
                            warningLabel.setText(json.getString("home_delivery_warning"));
                            cartResponse.getCartItems().setHomeDeliveryWarning(json.getString("home_delivery_warning"));
                        } else {
                            warningLayout.setVisibility(View.GONE);
                            warningLabel.setVisibility(View.GONE);
                            cartResponse.getCartItems().setHomeDeliveryWarning(json.getString("home_delivery_warning"));
                        }

                        // Same in-stock mapping as bindCart; a missing or empty value leaves
                        // needsItemUpdate unchanged.
                        if (json.has("is_in_stock") && !TextUtils.isEmpty(json.getString("is_in_stock"))) {
                            if (json.getString("is_in_stock").equalsIgnoreCase("1")) {
                                needsItemUpdate = true;
                            } else {
                                needsItemUpdate = false;
                            }

                        }


                    } else {
                        // A rejected decrease leaves the local item untouched. Only a rejected
                        // increase rewrites the quantity, back to qty - 1.
                        if (isIncrease) {
                            // Example: tapping from 3 to 4 sends qty 4, and a rejection sets the
                            // item back to 3.
                            cartItems.get(position).setQuantity(qty - 1);
                            cartAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    // This endpoint reports the count as cart_count and it is read with getInt. A
                    // missing key throws and is caught, leaving the badge unchanged.
                    if (json.getInt("cart_count") > 0) {
                        MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                        MainActivity.cartCountBadge.setText(String.valueOf(json.getInt("cart_count")));
                        MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                    } else {
                        MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The throwable's text is shown directly in the toast after a fixed prefix.
                Toast.makeText(getActivity(), "Update to cart Error:- " + t.toString(), Toast.LENGTH_SHORT).show();

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });


    }


    /**
     * Builds {"data": {...}} with store, customerId, quoteItemId and qty as strings, plus quoteId
     * and deviceId for guests. The inner object is put into the outer one before the guest fields
     * are added, and org.json keeps a reference to it, so those later fields still appear in the
     * returned text. A JSONException is printed, and whatever was built so far is returned.
     */
    private String buildUpdateRequest(String itemId, int qty, int quoteItemId) {

        JSONObject json = new JSONObject();

        try {

            JSONObject object = new JSONObject();

            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                object.put("store", session.getStoreId());
            } else {
                object.put("store", "1");
            }

            if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                object.put("customerId", session.getUserId());
            } else {
                object.put("customerId", "");
            }

            // Both numbers are sent as strings. Example: quote item 12 with qty 3 gives
            // "quoteItemId":"12","qty":"3".
            object.put("quoteItemId", String.valueOf(quoteItemId));
            object.put("qty", String.valueOf(qty));

            json.put("data", object);

            // Guests add quoteId only when the session holds a non-empty one. Logged-in users
            // never send quoteId or deviceId.
            if (!session.isLoggedIn() && session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                object.put("quoteId", session.getQuoteId());
            }

            if (!session.isLoggedIn()) {
                object.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), Settings.Secure.ANDROID_ID));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Ceiling of total divided by 24, and it also writes the result into pageCount before
     * returning it. Examples: 48 gives 2, 50 gives 2 + 1 = 3, and 0 gives 0, so an empty cart
     * never passes the currentPage < pageCount check.
     */
    private int computePageCount(int total) {
        if (total % 24 == 0) {
            pageCount = total / 24;
        } else {
            pageCount = total / 24;
            pageCount = pageCount + 1;
        }
        return pageCount;
    }

    /**
     * Helper function that contains the code to load next page
     */
    private void loadPage(int page) {
        // Set before the request so the scroll helper sees a load in progress. It is cleared when
        // the response has been handled or the request fails.
        isLoadingMore = true;

        // Same parameters as loadCartItems apart from currentPage, so the server splits pages the
        // same way. The small progressBar is used instead of the blocking dialog, so the list can
        // still scroll.
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "getcartitems");

        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }

        if (!session.isLoggedIn()) {
            if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                hashMap.put("substore_id", session.getSubstoreId());
            } else {
                hashMap.put("substore_id", "");
            }

            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                hashMap.put("quote_id", session.getQuoteId());
            } else {
                hashMap.put("quote_id", "");
            }

        } else {
            hashMap.put("substore_id", "");
            hashMap.put("quote_id", "");
        }

        if (!session.isLoggedIn()) {
            String androidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            hashMap.put("device_id", androidID);
        } else {
            hashMap.put("device_id", "");
        }

        // page is the number already advanced by onLoadMore, such as 2 for the first scroll load.
        hashMap.put("currentPage", String.valueOf(page));
        hashMap.put("pageSize", "24");

        progressBar.setVisibility(View.VISIBLE);

        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getCartItems(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    try {
                        CartResponse myResponse = gson.fromJson(response.body(), CartResponse.class);
                        // totalCount is refreshed here, but pageCount is not recomputed, so the
                        // page limit stays as loadCartItems set it.
                        totalCount = myResponse.getCartItems().getTotal();

                        // Each new item is appended both to the adapter and to cartItems.
                        if (myResponse.getCartItems().getData().size() > 0) {
                            for (CartItem product : myResponse.getCartItems().getData()) {
                                cartAdapter.addItem(product);
                                cartItems.add(product);
                            }
                        }

                        // Example with pageCount 3: loading page 2 leaves isLastPage false, and
                        // loading page 3 sets it true.
                        if (page != pageCount) {
                            isLastPage = false;
                        } else {
                            isLastPage = true;
                            isLoadingMore = false;
                        }
                        isLoadingMore = false;
                    } catch (Exception e) {
                        // On a parse error, a non-2xx reply or a network failure, currentPage
                        // steps back to page - 1 so the next scroll trigger asks for the same page
                        // again. Example: a failure on page 3 sets currentPage to 2, and the next
                        // onLoadMore requests page 3 again.
                        isLoadingMore = false;
                        currentPage = page - 1;
                        e.printStackTrace();
                    }

                    progressBar.setVisibility(View.GONE);

                } else {

                    // The spinner and loading flag are cleared before the toast so scrolling can
                    // trigger a retry.
                    progressBar.setVisibility(View.GONE);
                    isLoadingMore = false;
                    currentPage = page - 1;

                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                isLoadingMore = false;
                currentPage = page - 1;
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the smaller of a and b. Equal values return a.
     */
    private int minValue(int a, int b)
    {
        return (a <= b) ? a : b;
    }


}
