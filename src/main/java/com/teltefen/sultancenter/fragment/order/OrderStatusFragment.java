/*
 * Shows the customer's orders in a pull-to-refresh list and lets them open an order or reorder it.
 * onCreateView sets the MainActivity header, then runs initServices and bindViews before
 * loadOrders, because the request reads the preferences and the callbacks touch the views.
 * loadOrders keeps the parsed reply in ordersResponse, which the adapter listener indexes by
 * position on reorder. reorderProduct sends the order's encoded product ids; if out-of-stock items
 * come back a dialog lists them, and either way the user ends at the home and cart fragments.
 * Pulling to refresh repeats loadOrders.
 */
package com.teltefen.sultancenter.fragment.order;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.adapter.outofstock.OutOfStockAdapter;
import com.teltefen.sultancenter.adapter.order2.OrderStatusAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.custom_library_fragment_tx_lib.FragmentNavigator;
import com.teltefen.sultancenter.data_model.order2.OrderDetails;
import com.teltefen.sultancenter.data_model.order2.OrderItem;
import com.teltefen.sultancenter.data_model.order2.OrderListResponse;
import com.teltefen.sultancenter.data_model.outofstock.OutOfStockItem;
import com.teltefen.sultancenter.data_model.outofstock.OutOfStockResponse;
import com.teltefen.sultancenter.fragment.cart.CartFragment;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderStatusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private NetworkChecker connectivityChecker;
    private AppPreferences sessionPrefs;
    private Typeface typeface;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView messageText;

    /**
     * Last parsed order list; it stays null until a load reports a positive total, and
     * onReorderClicked indexes it with adapter positions.
     */
    private OrderListResponse ordersResponse;

    /**
     * Handed to every adapter built in showOrders: opening passes the clicked OrderDetails
     * straight to OrderStatusFragment2, while reorder receives only a position and looks the order
     * up in ordersResponse.
     */
    private final OrderStatusAdapter.OrderActionListener orderClickListener = new OrderStatusAdapter.OrderActionListener() {
        @Override
        public void onOrderClicked(OrderDetails orderDetails) {
            OrderStatusFragment2 orderStatusFragment2 = new OrderStatusFragment2(orderDetails);
            openFragment(orderStatusFragment2);
        }

        @Override
        public void onReorderClicked(int position) {
            // The position indexes the same list the adapter was given, e.g. position 2 is the
            // third order shown.
            OrderDetails orderDetails = ordersResponse.getOrders().get(position);
            if (connectivityChecker.isConnected()) {
                // Sends that order's product ids, joined and encoded by buildProductNameList,
                // together with its order id.
                reorderProduct(buildProductNameList(orderDetails.getProducts()), orderDetails.getOrderId());
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getActivity(),
                        getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The header widgets are static fields on MainActivity and are reset on each view
        // creation, so returning to this screen restores the order header and title.
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.searchLayout.setVisibility(View.GONE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.searchButton.setVisibility(View.VISIBLE);
        MainActivity.updateToolbar();
        MainActivity.titleText.setText(getString(R.string.my_order_header));

        View fragmentView = null;
        // If inflation throws, fragmentView stays null and is returned as such; if a later step
        // throws, the partly set-up view is returned and the stack trace is only printed.
        try {
            fragmentView =
                    inflater.inflate(R.layout.fragment_order_status, container, false);
            // initServices must run first, because bindViews applies the typeface it loads and
            // loadOrders reads its preferences.
            initServices();
            bindViews(fragmentView);
            // Without a connection no request is sent and only the dialog appears; a later
            // pull-to-refresh calls loadOrders without this check.
            if (connectivityChecker.isConnected()) {
                loadOrders();
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getActivity(),
                        getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentView;
    }

    private void initServices() {
        connectivityChecker = new NetworkChecker(getActivity());
        sessionPrefs = new AppPreferences(getActivity());
        // requireNonNull fails at once if the fragment has no activity, since the font is loaded
        // from the activity's assets.
        typeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");

    }

    private void bindViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // This fragment is the listener, so a pull calls onRefresh and reloads the orders.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_paci_button,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);

        recyclerView = view.findViewById(R.id.recyclerViewOrder);
        recyclerView.setHasFixedSize(true);
        // A grid with one column lays the orders out as a single vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        progressBar = view.findViewById(R.id.progressBar);
        // Tints the reorder spinner with the same color that leads the refresh color scheme.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_paci_button), PorterDuff.Mode.MULTIPLY);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        messageText = view.findViewById(R.id.txtMessage);
        messageText.setTypeface(typeface);
    }

    private void loadOrders() {
        // LinkedHashMap keeps insertion order, so the parameters are iterated as store, service,
        // customer_id.
        LinkedHashMap<String, String> requestMap = new LinkedHashMap<>();
        requestMap.put("store", sessionPrefs.getStoreId());
        requestMap.put("service", "customerorders");
        requestMap.put("customer_id", sessionPrefs.getUserId());

        // The refresh indicator is cleared on every response and on any failure while the fragment
        // is still added.
        swipeRefreshLayout.setRefreshing(true);
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getCustomerOrders(requestMap);
        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        // The body is turned back into JSON text so org.json can read total; if
                        // total is missing, the JSONException is caught and only printed, and the
                        // views stay as they were.
                        String responseOne = gson.toJson(response.body());
                        JSONObject resultObj = new JSONObject(responseOne);
                        int total = resultObj.getInt("total");
                        // A total of zero or less shows the empty message instead of the list.
                        if (total > 0) {
                            messageText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // If the orders list is null or empty despite a positive total, the
                            // views are switched but no new adapter is set.
                            ordersResponse = gson.fromJson(response.body(), OrderListResponse.class);
                            if (ordersResponse.getOrders() != null && ordersResponse.getOrders().size() > 0) {
                                showOrders(ordersResponse.getOrders());
                            }
                        } else {
                            messageText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    // isAdded guards the toast, since getActivity returns null once the fragment
                    // is detached.
                    if (isAdded()) {
                        Toast.makeText(getActivity(),
                                R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A canceled call clears the indicator but shows no error.
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(),
                                R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void showOrders(List<OrderDetails> orders) {
        // A fresh adapter is built on each load rather than updating the old one, and it shares
        // orderClickListener.
        OrderStatusAdapter orderAdapter = new OrderStatusAdapter(orders, Objects.requireNonNull(getActivity()), orderClickListener);
        recyclerView.setAdapter(orderAdapter);
    }


    /**
     * Posts the reorder for one order; products is the encoded id string, and the reply's
     * out_of_stock array decides between showing the dialog and navigating straight away.
     */
    private void reorderProduct(String products, String orderId) {
        LinkedHashMap<String, String> requestMap = new LinkedHashMap<>();
        requestMap.put("store", sessionPrefs.getStoreId());
        requestMap.put("service", "mofluidreorder");
        requestMap.put("customer_id", sessionPrefs.getUserId());
        requestMap.put("orderid", orderId);
        requestMap.put("pid", products);

        // The spinner is hidden again on success, on an unsuccessful response and on failure.
        progressBar.setVisibility(View.VISIBLE);

        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).reorderTeltefen(requestMap);
        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    progressBar.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    try {
                        String responseOne = gson.toJson(response.body());
                        JSONObject resultObj = new JSONObject(responseOne);
                        // getJSONArray throws if out_of_stock is missing or is not an array; the
                        // catch only prints it, so no dialog appears and no navigation happens.
                        int outOfStockTotal = resultObj.getJSONArray("out_of_stock").length();
                        if (outOfStockTotal > 0) {
                            OutOfStockResponse outOfStockResponse = gson.fromJson(response.body(), OutOfStockResponse.class);
                            // In this branch navigation waits for the dialog's button.
                            if (outOfStockResponse != null && outOfStockResponse.getOutOfStock().size() > 0) {
                                showOutOfStockDialog(getActivity(), outOfStockResponse.getOutOfStock());
                            }
                        } else {
                            // With nothing out of stock, navigation happens at once; if the
                            // fragment is detached, requireNonNull throws inside the try and
                            // nothing opens.
                            openHomeFragment((AppCompatActivity) Objects.requireNonNull(getActivity()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (isAdded()) {
                        Toast.makeText(getActivity(),
                                R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Encodes the bracketed list of the order's product ids for the reorder request
    private String buildProductNameList(List<OrderItem> products) {
        // Copies each product's id in list order; e.g. ids 12 and 40 become the text [12, 40]
        // before encoding, and an empty product list becomes [].
        String[] productsList = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            productsList[i] = products.get(i).getId();
        }
        String list = Arrays.toString(productsList);
        String productsString = Base64Helper.encodeBase64(list);
        return productsString;
    }


    private void openHomeFragment(AppCompatActivity activity) {
        // A new HomeFragment and a new CartFragment go to FragmentNavigator together with the
        // started transaction, content_frame as the container id and transaction type 7, and the
        // navigator's commit applies them.
        CartFragment cartFragment = new CartFragment();
        FragmentManager fManager = activity.getSupportFragmentManager();
        FragmentTransaction iTransaction = fManager.beginTransaction();
        FragmentNavigator fNavigator = new FragmentNavigator(activity, iTransaction, new HomeFragment(), cartFragment, R.id.content_frame);
        fNavigator.setTransactionType(7);
        fNavigator.commit();
    }

    private void showOutOfStockDialog(Activity activity, List<OutOfStockItem> outOfStockItems) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull checks the window once; the later getWindow calls rely on that check.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.dialog_show_out_of_stock);

        // Only en and ar set a direction, 0 and 1 being View.LAYOUT_DIRECTION_LTR and RTL; an
        // empty or any other language keeps the default.
        String lan = sessionPrefs.getLanguage();
        if (!TextUtils.isEmpty(lan)) {
            if (lan.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(0);
            } else if (lan.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(1);
            }
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button dialogBtn = dialog.findViewById(R.id.btnDialog);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        TextView txtTitle = dialog.findViewById(R.id.txtVTitle);
        txtTitle.setTypeface(typeface);
        dialogBtn.setTypeface(typeface);

        // Lists the out-of-stock items vertically inside the dialog.
        RecyclerView recyclerView = dialog.findViewById(R.id.rvOutOfStock);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        OutOfStockAdapter adapter = new OutOfStockAdapter(outOfStockItems, activity);
        recyclerView.setAdapter(adapter);


        // Back presses and outside taps cannot close it, so the button is the only exit and it
        // always leads on to navigation.
        dialog.setCancelable(false);

        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog, then navigates the same way as the path with nothing out of
                // stock.
                dialog.cancel();
                openHomeFragment((AppCompatActivity) activity);
            }
        });
        dialog.show();
    }


    @Override
    public void onRefresh() {
        // Reloads without the connectivity check used on creation; without a network the failure
        // callback shows the error toast and stops the indicator.
        loadOrders();
    }
}
