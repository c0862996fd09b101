/*
 * Binds a list of product records to shop rows in a RecyclerView and turns taps on those rows into
 * cart, wishlist and open-product events for an OnCartActionListener. bindProduct fills each row's
 * image, name, offer badge and price, and picks the price from the chosen option when one is set.
 * It then attaches handlers for the option picker, the plus and minus buttons, add-to-cart and the
 * wishlist. The option index stored on each ProductDetails by onOptionSelected drives both the
 * prices shown and what is sent to addToCart. The stockQuantity field is a single scratch value
 * shared by every row, and each path reloads it before comparing against it.
 */
package com.teltefen.sultancenter.adapter.product2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.product.details.ProductDetails;
import com.teltefen.sultancenter.data_model.option.ConfigurableOption;
import com.teltefen.sultancenter.data_model.option.SimpleOption;
import com.teltefen.sultancenter.utilities.custom_lib_model.ConfigurableOptionDialog;
import com.teltefen.sultancenter.utilities.custom_lib_model.ConfigurableOptionDialogAlt;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Product RecyclerView adapter.
 */


public class ProductAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used for Glide image loads, string resources, toasts and loading the font asset.
     */
    private Context context;
    /**
     * Indexed directly by adapter position in every handler. onOptionSelected changes its elements
     * in place, so the caller's list sees those changes.
     */
    private List<ProductDetails> products;
    private Typeface typeface;
    /**
     * Read only to check whether the app language is "ar", which switches the offer badge
     * background.
     */
    private AppPreferences helper;
    /**
     * Called from click handlers with no null check, so the constructor must receive a non-null
     * listener.
     */
    private OnCartActionListener listener;
    /**
     * Stock limit of whichever row was last bound or clicked. Each plus and minus path sets it
     * from the product or the selected option before incrementQuantity or decrementQuantity reads
     * it.
     */
    private int stockQuantity;

    /**
     * The font is loaded here, before any row is created, because the ProductViewHolder
     * constructor applies this adapter's typeface field to its text views.
     */
    public ProductAdapter(Context context, List<ProductDetails> products, OnCartActionListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        helper = new AppPreferences(context);
    }

    /**
     * Actions performed on an item in a list
     */
    public interface OnCartActionListener {

        /**
         * Sent by the row click, and by the add-to-cart button when the product's show-add-to-cart
         * flag is not "1".
         */
        void openProduct(String name, String id);

        /**
         * Every argument is a String. The option fields are empty strings for a simple product
         * without options. productOptionsType is "1" for a simple product's custom option and "0"
         * for a configurable option. productOptionPrice is always sent as "".
         */
        void addToCart(String productId, String quantity,
                       String productOptionId, String productOptionSku,
                       String productOptionLabel, String productOptionPrice,
                       String productOptionsType, String productName);

        /**
         * quantity is the text currently in the row's quantity view, not a stock value.
         */
        void addToWishlist(String id, String name, String quantity);
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that bindProduct-style callers can get a typed ProductViewHolder directly.
        return inflateViewHolder(parent, viewType);
    }

    public ProductViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // gives the inflated root its layout params.
        View lContactsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_product, parent, false);
        return new ProductViewHolder(lContactsView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates ProductViewHolder instances.
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;

        bindProduct(productViewHolder, position);
    }

    /**
     * Resets the views a recycled row may carry over, then fills prices and labels inside one try
     * block, so any exception stops the rest of the filling but still reaches the listener setup
     * below it. The handlers capture this position, so a click acts on whatever product sits at
     * that index when it is tapped.
     */
    public void bindProduct(final ProductViewHolder holder, final int position) {
        // Product list viewer
        holder.offerLayout.setVisibility(View.INVISIBLE);
        // Hidden on every bind because holders are reused; only the option checks below make it
        // visible again.
        holder.configurableDropLayout.setVisibility(View.INVISIBLE);
        // A failure in the data, such as a null offer label or a price that Double.parseDouble
        // rejects, jumps to the catch and leaves the remaining views with whatever they held
        // before.
        try {
            com.bumptech.glide.Glide.with(context).
                    load(products.get(position).getImageUrl()).
                    apply(new RequestOptions().placeholder(
                            R.drawable.default_teltefen1)
                    ).error(R.drawable.default_teltefen1)
                    .into(holder.itemImage);


            // Base stock of the product. For a selected option it is replaced by that option's
            // stock further down.
            stockQuantity = parseQuantity(products.get(position).getStockQuantity());


            // for configurable type
            if (products.get(position).getConfigAttributes() != null && products.get(position).getConfigAttributes().size() > 0) {
                // Shows the option picker row and its label: either the chosen option's name, or
                // the choose-option prompt.
                holder.configurableDropLayout.setVisibility(View.VISIBLE);
                if (products.get(position).isSelected()) {
                    // passing selected item index
                    int selectedQuantity = products.get(position).getQuantity();
                    // getQuantity() holds the index of the chosen option in the option list, not a
                    // count; onOptionSelected stores it. It indexes the list directly, so an
                    // index outside the list throws and the catch ends this binding.
                    holder.configurableText.setText(products.get(position).getConfigAttributes().get(selectedQuantity).getName());
                } else {
                    holder.configurableText.setText(context.getString(R.string.choose_option));
                }
            }

            // This check runs after the configurable one, so when both lists are non-empty, the
            // custom option's name is the label that stays.
            if (products.get(position).getCustomOptions() != null && products.get(position).getCustomOptions().size() > 0) {
                holder.configurableDropLayout.setVisibility(View.VISIBLE);
                if (products.get(position).isSelected()) {
                    // passing selected item index
                    int selectedQuantity = products.get(position).getQuantity();
                    // Same index lookup as for configurable attributes, but on the custom option
                    // list.
                    holder.configurableText.setText(products.get(position).getCustomOptions().get(selectedQuantity).getName());
                } else {
                    holder.configurableText.setText(context.getString(R.string.choose_option));
                }
            }

            // Name and measurement are set as plain text with no formatting.
            holder.productName.setText(products.get(position).getName());
            holder.measurementText.setText(products.get(position).getMeasurement());
            // equals("") is evaluated first, so the label must be non-null to reach isEmpty. A
            // null label throws and ends the bind through the catch.
            if (!products.get(position).getOfferLabel().equals("") && !TextUtils.isEmpty(products.get(position).getOfferLabel())) {
                holder.offerLayout.setVisibility(View.VISIBLE);
                holder.offerText.setText(products.get(position).getOfferLabel());
                // The Arabic badge background is applied only when the stored language equals
                // "ar", ignoring case.
                if (helper.getLanguage().equalsIgnoreCase("ar")) {
                    holder.offerText.setBackgroundResource(R.drawable.offer_arabic);
                }
            } else {
                // GONE here collapses the badge space, while the reset at the start of the bind
                // only made it INVISIBLE.
                holder.offerLayout.setVisibility(View.GONE);
            }

            // A selected product prices from its option. Index 0 counts as no option, and the
            // product's own price is shown instead, the same way the plus and add-to-cart handlers
            // treat 0 as nothing chosen.
            if (products.get(position).isSelected()) {
                int selectedQuantity = products.get(position).getQuantity();
                // for simple with options type
                if (products.get(position).getHasOptions() == 1 && products.get(position).getType().equals("simple")) {
                    if (selectedQuantity > 0) {
                        // Index into the custom option list as stored by onOptionSelected. The
                        // option's stock replaces the product's in stockQuantity.
                        SimpleOption simpleOption = products.get(position).getCustomOptions().get(selectedQuantity);
                        stockQuantity = parseQuantity(simpleOption.getStockQuantity());
                        // A special price shows only when the option has one and the product also
                        // has a non-empty offer label. For example, special "1.250" with price "2"
                        // shows "<kwd> 1.250" plus a struck-through "<kwd> 2.000".
                        if (simpleOption.getSpecialPrice() != null && !TextUtils.isEmpty(simpleOption.getSpecialPrice()) && !TextUtils.isEmpty(products.get(position).getOfferLabel())) {
                            holder.specialPriceText.setVisibility(View.VISIBLE);
                            holder.specialPriceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), simpleOption.getSpecialPrice()));
                            // The struck price goes through formatPrice, so it gets three
                            // decimals. The plain-price branch below prints the raw string, so "2"
                            // stays "<kwd> 2".
                            setStrikethroughText(formatPrice(Double.parseDouble(simpleOption.getPrice()), context.getResources().getString(R.string.kwd)), holder.priceText);
                        } else {
                            holder.specialPriceText.setVisibility(View.GONE);
                            holder.priceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), simpleOption.getPrice()));
                        }
                    } else {
                        // default price
                        if (products.get(position).getSpecialPrice() != null && !TextUtils.isEmpty(products.get(position).getSpecialPrice()) && !TextUtils.isEmpty(products.get(position).getOfferLabel())) {
                            holder.specialPriceText.setVisibility(View.VISIBLE);
                            holder.specialPriceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), products.get(position).getSpecialPrice()));
                            setStrikethroughText(formatPrice(Double.parseDouble(products.get(position).getPrice()), context.getResources().getString(R.string.kwd)), holder.priceText);
                        } else {
                            holder.specialPriceText.setVisibility(View.GONE);
                            holder.priceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), products.get(position).getPrice()));
                        }
                    }
                } else if (products.get(position).getType().equals("configurable")) {
                    // for configurable type
                    if (selectedQuantity > 0) {
                        // Configurable products index getConfigAttributes with the stored option
                        // index. The option's own stock, special price and price then drive the
                        // row.
                        ConfigurableOption option = products.get(position).getConfigAttributes().get(selectedQuantity);
                        stockQuantity = parseQuantity(option.getStockQuantity());
                        if (option.getSpecialPrice() != null && !TextUtils.isEmpty(option.getSpecialPrice()) && !TextUtils.isEmpty(products.get(position).getOfferLabel())) {
                            holder.specialPriceText.setVisibility(View.VISIBLE);
                            holder.specialPriceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), option.getSpecialPrice()));
                            setStrikethroughText(formatPrice(Double.parseDouble(option.getPrice()), context.getResources().getString(R.string.kwd)), holder.priceText);
                        } else {
                            holder.specialPriceText.setVisibility(View.GONE);
                            holder.priceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), option.getPrice()));
                        }
                    } else {
                        // default price
                        if (products.get(position).getSpecialPrice() != null && !TextUtils.isEmpty(products.get(position).getSpecialPrice()) && !TextUtils.isEmpty(products.get(position).getOfferLabel())) {
                            holder.specialPriceText.setVisibility(View.VISIBLE);
                            holder.specialPriceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), products.get(position).getSpecialPrice()));
                            setStrikethroughText(formatPrice(Double.parseDouble(products.get(position).getPrice()), context.getResources().getString(R.string.kwd)), holder.priceText);
                        } else {
                            holder.specialPriceText.setVisibility(View.GONE);
                            holder.priceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), products.get(position).getPrice()));
                        }
                    }
                }
                // common quantity view for simple and configurable
                resetQuantity(holder.quantityText);
            } else {
                // for simple & configurable
                resetQuantity(holder.quantityText);
                // Unselected products, and selected products that match neither branch above, show
                // the product's own price, with a strike-through only when a special price and an
                // offer label both exist.
                if (products.get(position).getSpecialPrice() != null && !TextUtils.isEmpty(products.get(position).getSpecialPrice()) && !TextUtils.isEmpty(products.get(position).getOfferLabel())) {
                    holder.specialPriceText.setVisibility(View.VISIBLE);
                    holder.specialPriceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), products.get(position).getSpecialPrice()));
                    setStrikethroughText(formatPrice(Double.parseDouble(products.get(position).getPrice()), context.getResources().getString(R.string.kwd)), holder.priceText);
                } else {
                    holder.specialPriceText.setVisibility(View.GONE);
                    holder.priceText.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), products.get(position).getPrice()));
                }
            }

            // Only the exact value "1", ignoring case, gives the add-to-cart label. Any other
            // value shows the view label, and the add-to-cart handler then opens the product
            // instead.
            if (products.get(position).getShowAddToCart().equalsIgnoreCase("1")) {
                holder.addToCartButton.setText(context.getResources().getString(R.string.add_to_cart));
            } else {
                holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
            }

        } catch (Exception ex) {
            // Binding errors are only printed; the row stays partly filled and the handlers below
            // are still attached.
            ex.printStackTrace();
        }
        holder.addToCartButton.setOnClickListener(this);
        holder.wishlistLayout.setOnClickListener(this);

        // choose option Configurable or Custom option
        holder.configurableDropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A simple product with options opens the alternate dialog over its custom
                // options, and a configurable product opens the other dialog over its attributes;
                // any other type does nothing. Both dialogs get this adapter, the row position and
                // the stored option index.
                if (products.get(position).getType().equals("simple") && products.get(position).getHasOptions() == 1) {
                    ConfigurableOptionDialogAlt alt = new ConfigurableOptionDialogAlt(ProductAdapter.this);
                    alt.showOptionDialog(context, products.get(position).getCustomOptions(), position, products.get(position).getQuantity());
                } else if (products.get(position).getType().equals("configurable")) {
                    ConfigurableOptionDialog dialog = new ConfigurableOptionDialog(ProductAdapter.this);
                    dialog.showOptionDialog(context, products.get(position).getConfigAttributes()
                            , position, products.get(position).getQuantity());
                }

            }
        });

        // Increment quantity
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected product checks against its chosen option's stock. Index 0 shows the
                // choose-option toast instead of changing the count.
                if (products.get(position).isSelected()) {
                    int selectedQuantity = products.get(position).getQuantity();
                    if (products.get(position).getHasOptions() == 1 && products.get(position).getType().equals("simple")) {
                        if (selectedQuantity == 0) {
                            Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                        } else {
                            SimpleOption simpleOption = products.get(position).getCustomOptions().get(selectedQuantity);
                            stockQuantity = parseQuantity(simpleOption.getStockQuantity());
                            // Reads the current count back from the TextView, which only ever
                            // receives integers from resetQuantity, incrementQuantity and
                            // decrementQuantity.
                            int quantity = Integer.parseInt(holder.quantityText.getText().toString());
                            // For example, stock "5.0000" parses to 5, so a count of 4 becomes 5,
                            // and a count of 5 shows the max-quantity toast.
                            incrementQuantity(stockQuantity, quantity, holder.quantityText);
                        }
                    } else if (products.get(position).getType().equals("configurable")) {
                        if (selectedQuantity == 0) {
                            Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                        } else {
                            ConfigurableOption option = products.get(position).getConfigAttributes().get(selectedQuantity);
                            stockQuantity = parseQuantity(option.getStockQuantity());
                            int quantity = Integer.parseInt(holder.quantityText.getText().toString());
                            incrementQuantity(stockQuantity, quantity, holder.quantityText);
                        }
                    }
                } else {
                    // An unselected product uses its base stock. Configurable products and simple
                    // products with options are stopped with a prompt until an option is chosen.
                    stockQuantity = parseQuantity(products.get(position).getStockQuantity());
                    if (products.get(position).getType().equals("configurable") && !products.get(position).isSelected()) {
                        Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                    } else if (products.get(position).getType().equals("simple") && products.get(position).getHasOptions() == 1 && !products.get(position).isSelected()) {
                        Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                    } else {
                        // simple product
                        int quantity = Integer.parseInt(holder.quantityText.getText().toString());
                        // Reached for simple products without options and for any other type,
                        // counting against the base stock.
                        incrementQuantity(stockQuantity, quantity, holder.quantityText);
                    }
                }
            }
        });

        // Decrement quantity
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike plus, this path does not stop at index 0. It reads the option at the
                // stored index, which for index 0 is the first element of the list.
                if (products.get(position).isSelected()) {
                    int selectedQuantity = products.get(position).getQuantity();
                    // decrement quantity for simple with options type
                    if (products.get(position).getHasOptions() == 1 && products.get(position).getType().equals("simple")) {
                        SimpleOption simpleOption = products.get(position).getCustomOptions().get(selectedQuantity);
                        stockQuantity = parseQuantity(simpleOption.getStockQuantity());
                    } else if (products.get(position).getType().equals("configurable")) {
                        // decrement quantity for configurable type
                        ConfigurableOption option = products.get(position).getConfigAttributes().get(selectedQuantity);
                        stockQuantity = parseQuantity(option.getStockQuantity());
                    }

                    // For a selected product of a type neither branch handles, stockQuantity keeps
                    // whatever value was last stored.
                    int quantity = Integer.parseInt(holder.quantityText.getText().toString());
                    decrementQuantity(stockQuantity, quantity, holder.quantityText);
                } else {
                    // An unselected configurable product is prompted for an option; every other
                    // type decrements against its base stock.
                    stockQuantity = parseQuantity(products.get(position).getStockQuantity());
                    // simple & configurable
                    if (products.get(position).getType().equals("configurable") && !products.get(position).isSelected()) {
                        Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                    } else {
                        // simple product
                        int quantity = Integer.parseInt(holder.quantityText.getText().toString());
                        // The stock only matters once the count is at 1 or below; above 1 the
                        // count just drops by one.
                        decrementQuantity(stockQuantity, quantity, holder.quantityText);
                    }

                }
            }
        });

        // Add to cart action.
        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only products flagged "1" go to the cart path; all others open the product page.
                if (products.get(position).getShowAddToCart().equalsIgnoreCase("1")) {
                    // The simple branch needs base stock above 0. A simple product whose stock
                    // parses to 0, such as "0.0000", falls to the else branch and gets the
                    // out-of-stock toast, while configurable products are handled there whatever
                    // their base stock is.
                    if (parseQuantity(products.get(position).getStockQuantity()) > 0 && products.get(position).getType().equals("simple")) {
                        // simple without options
                        if (products.get(position).getType().equals("simple") && products.get(position).getHasOptions() == 0) {
                            // No option, so all five option fields are sent as empty strings.
                            listener.addToCart(products.get(position).getId(), holder.quantityText.getText().toString(), "", "", "", "", "", products.get(position).getName());
                        } else if (products.get(position).getType().equals("simple") && products.get(position).getHasOptions() == 1) {
                            // simple with options
                            int selectedQuantity = products.get(position).getQuantity();
                            // Needs both the selected flag and a non-zero index; an unselected
                            // product or index 0 gets the choose-option prompt.
                            if (products.get(position).isSelected() && selectedQuantity != 0) {
                                if (selectedQuantity > 0) {
                                    SimpleOption option = products.get(position).getCustomOptions().get(selectedQuantity);
                                    // Sends the custom option's id, sku and label, with an empty
                                    // price and type "1".
                                    listener.addToCart(products.get(position).getId(), holder.quantityText.getText().toString(), option.getId(), option.getSku(), option.getLabel(), "", "1", products.get(position).getName());
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // configurable
                        if (products.get(position).getType().equals("configurable")) {
                            int selectedQuantity = products.get(position).getQuantity();
                            // && binds tighter than ||, so the prompt shows when the product is
                            // unselected or when the index is 0.
                            if (products.get(position).getType().equals("configurable") && !products.get(position).isSelected() || selectedQuantity == 0) {
                                Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                            } else {
                                if (selectedQuantity > 0) {
                                    ConfigurableOption option = products.get(position).getConfigAttributes().get(selectedQuantity);
                                    // Same call as the custom option path, but with type "0" for a
                                    // configurable option.
                                    listener.addToCart(products.get(position).getId(), holder.quantityText.getText().toString(), option.getId(), option.getSku(), option.getLabel(), "", "0", products.get(position).getName());
                                }
                            }
                        } else {
                            // A simple product whose base stock is 0 or below, or that failed to
                            // parse, ends here.
                            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // for view type product
                    listener.openProduct(products.get(position).getName(), products.get(position).getId());
                }
            }
        });

        // Add to wishlist on app
        holder.wishlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever count the row currently shows along with the product id and name.
                listener.addToWishlist(products.get(position).getId(), products.get(position).getName(), holder.quantityText.getText().toString());
            }
        });
    }

    /**
     * Holds the views of a product row; a click on the row opens the product.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout offerLayout;
        final LinearLayout quantityLayout;
        final RelativeLayout rowLayout;
        final RelativeLayout productContentLayout;
        final RelativeLayout configurableDropLayout;
        final ImageView itemImage;
        final ImageView minusButton;
        final TextView plusButton;
        final TextView productName;
        final TextView priceText;
        final TextView specialPriceText;
        final TextView quantityText;
        final TextView quantityLabel;
        final TextView configurableText;
        final TextView measurementText ;
        final LinearLayout wishlistLayout;
        final Button addToCartButton;
        final ImageView wishButton;
        final TextView offerText;


        /**
         * Looks up every view once per holder, so binding never repeats findViewById.
         */
        ProductViewHolder(View view) {
            super(view);
            addToCartButton = view.findViewById(R.id.btnAddToCart);
            quantityLayout = view.findViewById(R.id.llQuantity);
            wishlistLayout = view.findViewById(R.id.wishlist_layout);
            rowLayout = view.findViewById(R.id.rlRow);
            configurableDropLayout = view.findViewById(R.id.llDrop_configurable);
            productContentLayout = view.findViewById(R.id.rlProductContent);
            offerLayout = view.findViewById(R.id.offer_layout);

            itemImage = view.findViewById(R.id.item_image);
            minusButton = view.findViewById(R.id.imgMinus);
            plusButton = view.findViewById(R.id.imgPlus);
            wishButton = view.findViewById(R.id.imgWish);
            productName = view.findViewById(R.id.txt_product_name);
            priceText = view.findViewById(R.id.txtPrice);
            specialPriceText = view.findViewById(R.id.txt_product_special_price);
            quantityText = view.findViewById(R.id.txtvStockQuntity);
            quantityLabel = view.findViewById(R.id.txtVquantityLable);
            configurableText = view.findViewById(R.id.txtVConfigurable);
            measurementText = view.findViewById(R.id.txt_product_measurement);
            offerText = view.findViewById(R.id.text_offer);

            // typeface is the adapter's field, which the adapter constructor has already set.
            productName.setTypeface(typeface);
            priceText.setTypeface(typeface);
            specialPriceText.setTypeface(typeface);
            quantityText.setTypeface(typeface);
            quantityLabel.setTypeface(typeface);
            configurableText.setTypeface(typeface);
            measurementText.setTypeface(typeface);
            offerText.setTypeface(typeface);


            // A tap anywhere on the row outside the child views that set their own listeners opens
            // the product.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses getAdapterPosition, the row's position at tap time, instead of the
                    // position captured when the row was bound.
                    listener.openProduct(products.get(getAdapterPosition()).getName(), products.get(getAdapterPosition()).getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Size of the list passed to the constructor; the adapter never adds or removes items.
        return products.size();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Select the configurable or custom option from the dialog.
     *
     * @param position position of the opted product.
     */
    public void onOptionSelected(int quantity, int position) {
        // quantity is the index of the chosen option, not a count. Both branches store it, mark
        // the product selected and rebind every row. That rebind reruns bindProduct, which updates
        // the label and price and sets the count back to 1.
        if (quantity <= 0) {
            ProductDetails onlyString = products.get(position);
            onlyString.setQuantity(quantity);
            onlyString.setSelected(true);
            notifyDataSetChanged();
        } else {
            ProductDetails onlyString = products.get(position);
            // Puts the same object back at its own index, so the list contents do not change; the
            // setters below then mutate that shared object.
            products.set(position, onlyString);
            onlyString.setQuantity(quantity);
            onlyString.setSelected(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Strikes through the whole price string with flags 0 and shows it in the given view.
     */
    private void setStrikethroughText(String labelPrice, TextView priceText) {
        SpannableString spannableLabel = new SpannableString(labelPrice);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spannableLabel.setSpan(strikethroughSpan, 0, labelPrice.length(), 0);
        priceText.setText(spannableLabel);
        SpannableString ss2 = new SpannableString("dvs calls");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ss2.setSpan(boldSpan, 0, ss2.length(), 0);
    }

    /**
     * Pattern "#0.000" keeps at least one integer digit and exactly three decimals. For example, 2
     * gives "2.000", 0.25 gives "0.250" and 12.3456 gives "12.346". The result is prefixed with
     * the currency text and a space.
     */
    private static String formatPrice(double value_double, String currencyCode) {
        String pattern = "#0.000"; //Decimal places after point
        // English symbols fix '.' as the decimal separator and use ASCII digits whatever the
        // device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat myFormatter = new DecimalFormat(pattern, symbols);
        String value = myFormatter.format(value_double);
        value = currencyCode + " " + value;
        return value;
    }

    /**
     * Parse quantity to int
     *
     * @param stockQuantity string value.
     * @return int value
     */
    private int parseQuantity(String stockQuantity) {
        int mQuantity = 0;
        try {
            mQuantity = (int) Float.parseFloat(stockQuantity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mQuantity;
    }

    /**
     * Reset the quantity view
     *
     * @param stockQuantityTxt textview on which quantity needs to be added.
     */
    private void resetQuantity(TextView stockQuantityTxt) {
        if (stockQuantity > 0) {
            stockQuantityTxt.setText(String.valueOf(1));
        } else {
            stockQuantityTxt.setText(String.valueOf(1));
        }
    }

    /**
     * Increment the quantity with check on limit(stock)
     *
     * @param maxQuantity max stock quantity
     * @param quantity    currently chosen quantity
     */
    private void incrementQuantity(int maxQuantity, int quantity, TextView quantityText) {
        // increment quantity of product
        if (quantity == 0 && maxQuantity == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else if (quantity >= maxQuantity) {
            Toast.makeText(context, context.getString(R.string.message_qty), Toast.LENGTH_SHORT).show();
        } else {
            quantityText.setText(String.valueOf(quantity + 1));
        }
    }

    /**
     * Decrement the quantity with check on limit(stock)
     *
     * @param maxQuantity max stock quantity
     * @param quantity    currently chosen quantity
     */
    private void decrementQuantity(int maxQuantity,int quantity, TextView quantityText) {
        // decrement quantity of product
        if (quantity > 1) {
            quantityText.setText(String.valueOf(quantity - 1));
        } else if (quantity == 0 && maxQuantity == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else if (quantity >= maxQuantity) {
            Toast.makeText(context, context.getString(R.string.message_qty), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.least_quantity_selected), Toast.LENGTH_SHORT).show();
        }
    }
}
