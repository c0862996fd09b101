/*
 * Shows a searchable list of delivery areas and, when there are any, the customer's saved
 * addresses, then returns the user's pick to the calling activity. onCreate reads both lists and
 * the current area code from the intent extras, marks the matching area as selected and builds the
 * adapters. Typing in the search box runs AreaFilter over the full area list, and showAreas builds
 * a new HomeDeliveryAdapter for each result. Picking an area row or an address puts the same six
 * extras on an OK result, with is_customer_address telling the two kinds apart; the close button
 * cancels instead.
 */
package com.teltefen.sultancenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.adapter.address4.AddressAdapter;
import com.teltefen.sultancenter.data_model.delivery_model.AddressItem;
import com.teltefen.sultancenter.data_model.delivery_model.HomeDeliveryItem;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeDeliveryActivity extends AppCompatActivity {

    private NetworkChecker networkChecker;
    private AppPreferences appPreferences;
    private TextView selectAreaText;
    private TextView areaTitle;
    private TextView addressTitle;
    private TextView kuwaitText;
    private ImageView closeButton;
    private EditText searchInput;
    private RecyclerView areaList;
    private LinearLayout addressLayout;
    private RecyclerView addressList;
    /**
     * List currently shown after filtering; it starts as a copy of homeDeliveryItems and is
     * swapped for each new filter result.
     */
    private List<HomeDeliveryItem> filteredItems;
    private AddressAdapter addressAdapter;
    private RelativeLayout rootLayout;
    /**
     * Full area list from the intent; AreaFilter always searches this list, not the filtered one.
     */
    private List<HomeDeliveryItem> homeDeliveryItems;
    private List<AddressItem> addressItems;
    /**
     * Replaced on every showAreas call, so it always points at the adapter now on screen; null
     * when no areas were passed.
     */
    private HomeDeliveryAdapter areaAdapter;
    /**
     * Area code passed in by the caller; it marks which area row shows the selected icon.
     */
    private String selectedArea;
    private HomeDeliveryItem selectedItem;
    private AddressItem selectedAddress;
    private ImageView clearButton;
    private Typeface regularTypeface, semiboldTypeface;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_delivery);

        // Any exception during setup is printed and the remaining steps are skipped, so a failure
        // here can leave the lists or titles unset.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                homeDeliveryItems = bundle.getParcelableArrayList("homeDeliveryItems");
                addressItems = bundle.getParcelableArrayList("addressItems");
                selectedArea = bundle.getString("homeDeliveryArea");
            }

            // initData must come first: initViews uses the context and typefaces it creates, and
            // filteredItems must exist before it is filled below.
            initData();
            initViews();

            // With no areas no adapter is built, so areaAdapter stays null and the search watcher
            // does nothing.
            if (homeDeliveryItems != null && homeDeliveryItems.size() > 0) {
                filteredItems.addAll(homeDeliveryItems);
                showAreas(filteredItems);

                // Codes are compared ignoring case, so "ab" matches an item with code "AB". Every
                // item gets an explicit true or false, clearing any flag carried in the parcel.
                // The items are the same objects held by filteredItems, so rows bound later show
                // the icon even though the flags are set after showAreas.
                if (selectedArea != null && !TextUtils.isEmpty(selectedArea)) {
                    for (int i = 0; i < homeDeliveryItems.size(); i++) {
                        if (selectedArea.equalsIgnoreCase(homeDeliveryItems.get(i).getAreaCode())) {
                            homeDeliveryItems.get(i).setSelected(true);
                        } else {
                            homeDeliveryItems.get(i).setSelected(false);
                        }
                    }
                }
            }

            // When saved addresses exist the address section is shown and the area title changes
            // to the "or select area" text.
            if (addressItems != null && addressItems.size() > 0) {
                addressLayout.setVisibility(View.VISIBLE);
                areaTitle.setText(R.string.or_select_area);
                // addressListener is a field initialised when the activity object is built, so it
                // is already set when onCreate runs.
                addressAdapter = new AddressAdapter(addressItems, context, addressListener);
                addressList.setAdapter(addressAdapter);
            } else {
                addressLayout.setVisibility(View.GONE);
                areaTitle.setText(R.string.select_area);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //for the use of address click
    private final AddressAdapter.AddressItemClickListener addressListener = new AddressAdapter.AddressItemClickListener() {
        @Override
        public void onItemClick(View view, int i) {
            // The click position indexes addressItems directly, so the address adapter must show
            // the list in the same order.
            selectedAddress = addressItems.get(i);
            KeyboardUtils.hideKeyboard(HomeDeliveryActivity.this);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("area", addressItems.get(i).getAddressSetValue());
            // The area-only keys are sent as empty strings so the caller receives the same keys
            // for both kinds of result.
            returnIntent.putExtra("area_ar", "");
            returnIntent.putExtra("area_code", "");
            returnIntent.putExtra("governorate", "");
            returnIntent.putExtra("substoreid", addressItems.get(i).getAddressId());
            // "1" marks a saved-address result; area rows send "0".
            returnIntent.putExtra("is_customer_address", "1");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    };


    private void initViews() {
        selectAreaText = findViewById(R.id.txtSelectArea);
        selectAreaText.setTypeface(semiboldTypeface);
        closeButton = findViewById(R.id.img_close);
        searchInput = findViewById(R.id.edtSearch);
        searchInput.setTypeface(regularTypeface);
        areaList = findViewById(R.id.rvArea);
        // Row size changes do not resize the list itself, which lets RecyclerView skip full
        // relayouts.
        areaList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        areaList.setLayoutManager(linearLayoutManager);
        areaList.setNestedScrollingEnabled(false);
        kuwaitText = findViewById(R.id.txtKuwait);
        kuwaitText.setTypeface(regularTypeface);

        rootLayout = findViewById(R.id.rl);
        addressLayout = findViewById(R.id.llAddress);
        addressTitle = findViewById(R.id.txtVTitleAddress);
        addressList = findViewById(R.id.rvAddresses);
        LinearLayoutManager addressLayoutManager = new LinearLayoutManager(context);
        addressList.setHasFixedSize(true);
        addressList.setLayoutManager(addressLayoutManager);
        addressList.setNestedScrollingEnabled(false);
        clearButton = findViewById(R.id.imgClear);

        addressTitle.setTypeface(semiboldTypeface);
        areaTitle = findViewById(R.id.txtVTitleArea);
        areaTitle.setTypeface(semiboldTypeface);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters through the adapter now on screen; since publishResults
                // builds a new adapter, the next keystroke uses that new adapter's filter.
                if (areaAdapter != null) {
                    areaAdapter.getFilter().filter(s.toString());
                    areaList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both checks come down to the box being empty, so the full list is shown at once.
                // The "" filter run from onTextChanged also returns every item and rebuilds the
                // adapter again when it publishes.
                if (s.toString().equals("") && TextUtils.isEmpty(s)) {
                    showAreas(homeDeliveryItems);
                }
            }
        });

        // The screen opens with the keyboard hidden and focus cleared, and the clear button's
        // first visibility follows whether the box still holds focus after that.
        KeyboardUtils.hideKeyboard(this);
        searchInput.clearFocus();
        if (searchInput.isFocused()) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        searchInput.setOnClickListener(this::onSearchClicked);
        searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        clearButton.setOnClickListener(this::onClearClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Tapping the box forces the keyboard open, shows the clear button and hides the whole address
     * section so the area results get the space.
     */
    private void onSearchClicked(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        clearButton.setVisibility(View.VISIBLE);
        if (addressItems != null && addressItems.size() > 0) {
            addressLayout.setVisibility(View.GONE);
            addressList.setVisibility(View.GONE);
            addressTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same as a tap, but only when the box gains focus, since focus can arrive without a
     * click.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            clearButton.setVisibility(View.VISIBLE);
            if (addressItems != null && addressItems.size() > 0) {
                addressLayout.setVisibility(View.GONE);
                addressList.setVisibility(View.GONE);
                addressTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the address section and empties the box; setting "" fires the text watcher, which
     * shows the full area list again.
     */
    private void onClearClicked(View view) {
        KeyboardUtils.hideKeyboard(this);
        if (addressItems != null && addressItems.size() > 0) {
            addressLayout.setVisibility(View.VISIBLE);
            addressList.setVisibility(View.VISIBLE);
            addressTitle.setVisibility(View.VISIBLE);
        }
        clearButton.setVisibility(View.GONE);
        searchInput.setText("");
    }

    /**
     * Cancels with no result intent, so the caller gets no area data.
     */
    private void onCloseClicked(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void initData() {
        // The activity itself serves as the context for views, services and assets.
        context = HomeDeliveryActivity.this;
        appPreferences = new AppPreferences(this);
        networkChecker = new NetworkChecker(context);
        // createFromAsset throws if a font cannot be built, which ends setup through the catch in
        // onCreate.
        semiboldTypeface = Typeface.createFromAsset(Objects.requireNonNull(context).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        selectedItem = new HomeDeliveryItem();
        filteredItems = new ArrayList<>();
        selectedAddress = new AddressItem();
    }

    /**
     * Builds a new adapter around the given list rather than notifying the old one, so the adapter
     * shows that list object directly.
     */
    private void showAreas(List<HomeDeliveryItem> items) {
        areaAdapter = new HomeDeliveryAdapter(items);
        areaList.setAdapter(areaAdapter);
    }

    /**
     * Inner class so rows can read the activity's typefaces and lists and finish the activity on a
     * click.
     */
    public class HomeDeliveryAdapter extends RecyclerView.Adapter implements Filterable {

        private final List<HomeDeliveryItem> items;
        private final AreaFilter areaFilter;
        final boolean showAll = false;

        private HomeDeliveryAdapter(List<HomeDeliveryItem> items) {
            this.items = items;
            areaFilter = new AreaFilter(this);
        }

        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_delivery, parent, false);
            return new AreaViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AreaViewHolder areaViewHolder = (AreaViewHolder) holder;
            // Keeps the bound item on the holder so it follows recycling to a new position.
            areaViewHolder.selectedItem = items.get(position);
            areaViewHolder.areaText.setText(items.get(position).getArea());
            if (items.get(position).isSelected()) {
                areaViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                areaViewHolder.selectedIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            return areaFilter;
        }

        public class AreaViewHolder extends RecyclerView.ViewHolder {

            private final View itemView;
            private HomeDeliveryItem selectedItem;
            private final TextView areaText;
            private final ImageView selectedIcon;
            private final RelativeLayout contentLayout;

            AreaViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                areaText = itemView.findViewById(R.id.txtArea);
                selectedIcon = itemView.findViewById(R.id.imgSelected);
                contentLayout = itemView.findViewById(R.id.rlContent);
                areaText.setTypeface(regularTypeface);
                // Both the text and the row background open a selection, so a tap anywhere on the
                // row returns the area.
                areaText.setOnClickListener(this::onAreaClick);
                contentLayout.setOnClickListener(this::onContentClick);
            }

            /**
             * Stores the tapped item, then marks every item in this adapter's list whose area name
             * equals it and unmarks the rest. Items outside a filtered list keep their flags. It
             * then returns the area's name, Arabic name, code, governorate and id with
             * is_customer_address "0" and closes.
             */
            private void onAreaClick(View view) {
                HomeDeliveryActivity.this.selectedItem = items.get(getAdapterPosition());
                for (int i = 0; i < items.size(); i++) {
                    if (HomeDeliveryActivity.this.selectedItem.getArea().equals(items.get(i).getArea())) {
                        items.get(i).setSelected(true);
                    } else {
                        items.get(i).setSelected(false);
                    }
                }
                KeyboardUtils.hideKeyboard(HomeDeliveryActivity.this);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("area", items.get(getAdapterPosition()).getArea());
                returnIntent.putExtra("area_ar", items.get(getAdapterPosition()).getAreaAr());
                returnIntent.putExtra("area_code", items.get(getAdapterPosition()).getAreaCode());
                returnIntent.putExtra("governorate", items.get(getAdapterPosition()).getGovernorate());
                returnIntent.putExtra("substoreid", items.get(getAdapterPosition()).getId());
                returnIntent.putExtra("is_customer_address", "0");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

            /**
             * Row-background click. It returns the same extras as onAreaClick.
             */
            private void onContentClick(View view) {
                // Same flag loop as onAreaClick: for a list of "A", "B", "A", tapping either "A"
                // marks positions 0 and 2 and clears 1.
                HomeDeliveryActivity.this.selectedItem = items.get(getAdapterPosition());
                for (int i = 0; i < items.size(); i++) {
                    if (HomeDeliveryActivity.this.selectedItem.getArea().equals(items.get(i).getArea())) {
                        items.get(i).setSelected(true);
                    } else {
                        items.get(i).setSelected(false);
                    }
                }
                KeyboardUtils.hideKeyboard(HomeDeliveryActivity.this);
                items.get(getAdapterPosition()).setSelected(true);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("area", items.get(getAdapterPosition()).getArea());
                returnIntent.putExtra("area_ar", items.get(getAdapterPosition()).getAreaAr());
                returnIntent.putExtra("area_code", items.get(getAdapterPosition()).getAreaCode());
                returnIntent.putExtra("governorate", items.get(getAdapterPosition()).getGovernorate());
                returnIntent.putExtra("substoreid", items.get(getAdapterPosition()).getId());
                returnIntent.putExtra("is_customer_address", "0");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public String toString() {
                // Adds the row's area text in quotes after the default holder text.
                return super.toString() + " '" + areaText.getText() + "'";
            }
        }

        /**
         * Filter used by the search box; Filter runs performFiltering on a worker thread and
         * publishResults back on the main thread.
         */
        class AreaFilter extends Filter {

            private final HomeDeliveryAdapter adapter;

            private AreaFilter(HomeDeliveryAdapter adapter) {
                super();
                this.adapter = adapter;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matches are collected in a new list. publishResults makes it filteredItems and
                // builds the next adapter from it.
                List<HomeDeliveryItem> matches = new ArrayList<>();
                FilterResults results = new FilterResults();
                // An empty query copies every area into the result list.
                if (constraint.length() == 0) {
                    matches.addAll(homeDeliveryItems);
                } else {
                    // The query is lowercased and trimmed, and areas match when their lowercased
                    // name contains it: " Sal " becomes "sal" and matches an area named "Salmiya".
                    // A query of only spaces passes the length check but trims to "", which every
                    // name contains, so it also returns all areas.
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    for (HomeDeliveryItem homeDeliveryItem : homeDeliveryItems) {
                        if (homeDeliveryItem.getArea().toLowerCase().contains(filterPattern)) {
                            matches.add(homeDeliveryItem);
                        }
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The new list from results becomes filteredItems and is shown.
                filteredItems = (List<HomeDeliveryItem>) results.values;
                // Showing the new list replaces areaAdapter, so the next search runs through the
                // new adapter's filter, which still reads homeDeliveryItems.
                showAreas(filteredItems);
            }
        }
    }
}
