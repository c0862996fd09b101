/*
 * Shows a list of products as RecyclerView rows, each with an image, name, measurement, optional
 * offer badge, price, quantity stepper and option picker. When a special price is set, the normal
 * price is shown struck through. Callers fill the list with addItem, replaceItems or clearItems,
 * and each of these triggers a full rebind. bindViewHolder reads price and stock from the row's
 * chosen option index, and the option dialogs report a choice back through updateItemQuantity,
 * which stores that index on the item and rebinds. The constructor sets the static currency prefix
 * that formatPrice reads, and all rows share the maxQuantity field, which is recomputed before
 * each use.
 */
package com.teltefen.sultancenter.adapter.product3;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.category.ProductAttribute;
import com.teltefen.sultancenter.data_model.category.ProductAttributeValue;
import com.teltefen.sultancenter.data_model.category.ProductItem;
import com.teltefen.sultancenter.utilities.dialog2.ConfigurableOptionDialog;
import com.teltefen.sultancenter.utilities.dialog2.ContextualOptionDialog;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductListAdapter extends RecyclerView.Adapter {

    /**
     * Receives the three row actions: opening a product, adding it to the cart and adding it to
     * the wish list. Every call passes ids and quantities as strings.
     */
    private final ProductActionListener listener;
    private final Context context;
    private final List<ProductItem> products;
    /**
     * Semibold font loaded once in the constructor and applied to the text views of each holder
     * when the holder is created.
     */
    private Typeface typeface = null;
    /**
     * Static so that formatPrice can stay static. Each adapter constructed overwrites it, so
     * prices use the prefix loaded by the most recently constructed adapter.
     */
    private static String currency;

    /**
     * Stock ceiling for the quantity stepper. All rows share this one value, so bind and every
     * plus or minus click recompute it from the item concerned before comparing against it.
     */
    private int maxQuantity;

    /**
     * Read on bind to choose the Arabic offer background when the stored language is "ar".
     */
    private final AppPreferences languageManager;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ProductViewHolder instances.
        bindViewHolder((ProductViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; every row inflates the same layout.
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Implemented by the hosting screen; the adapter does no cart or wish list work itself and
     * only forwards values.
     */
    public interface ProductActionListener {
        void openProduct(final String productName, final String productId);

        /**
         * In the calls here, size, color and colorId get the option's selected value, id and
         * product attribute id, and sizeId is always empty. cartType is "1" for simple products
         * with options, "0" for configurable products and empty for simple products without
         * options. productName is the option's name whenever an option is sent.
         */
        void addToCart(String productId, String quantity, String size, String color, String colorId, String sizeId, String cartType, String productName);

        void addToWishList(String productId, String productName, String quantity);
    }

    /**
     * The context is kept for inflation, Glide, toasts and resource lookups. The font and the
     * currency string are read here, before any row is bound.
     */
    public ProductListAdapter(final Context context, final ProductActionListener listener) {
        this.context = context;
        languageManager = new AppPreferences(context);
        this.listener = listener;
        typeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        products = new ArrayList<>();
        currency = this.context.getResources().getString(R.string.kwd);
    }

    /**
     * Add a product item to the dataset.
     *
     * @param item The item to add to the dataset.
     */
    public void addItem(final ProductItem item) {
        if (products != null) {
            // Notifies the whole data set rather than a single insert, so every visible row
            // rebinds and has its quantity reset to 1.
            products.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Replace the item view data set.
     *
     * @param items The items that replace the current ones.
     */
    public void replaceItems(final List<ProductItem> items) {
        if (products != null) {
            // clearItems already notifies once; the notify after addAll is the one that shows the
            // new rows. A null list makes addAll throw after the rows have already been emptied.
            clearItems();
            products.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Clear the list of items in the adapter.
     */
    public void clearItems() {
        if (products != null) {
            products.clear();
            notifyDataSetChanged();
        }
    }

    public ProductViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_product_in_listview, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Resets recycled state first, then fills the content inside a try. Click handlers are
     * attached after the try, so a row whose data fails to bind still responds to taps.
     */
    public void bindViewHolder(final ProductViewHolder view, final int position) {
        final ProductItem productItem = products.get(position);

        try {
            // A recycled holder may still show the previous product's offer badge, option panel
            // and option label, so these are reset before this item's data is applied.
            view.offerLayout.setVisibility(View.INVISIBLE);
            view.configurableLayout.setVisibility(View.INVISIBLE);
            view.configurableText.setText(view.defaultConfigurableText);

            // Set up the lifestyle list to scroll horizontally.
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            view.lifestyleList.setLayoutManager(horizontalLayoutManager);
            view.lifestyleList.setHasFixedSize(true);

            // Load image to the image view with Glide library.
            Glide.with(context)
                    .load(productItem.getImageUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).into(view.productImage);

            // Default ceiling from the product's overall stock. The option branches below replace
            // it with the chosen option's stock. parseQuantity turns non-numeric text into 0.
            maxQuantity = parseQuantity(productItem.getStockQuantity());
            maxQuantity = parseQuantity(productItem.getStockQuantity());

            /**
             * Show the label of the selected option on each item row.
             * @see ConfigurableOptionDialog
             */

            //for configurable product
            if (productItem.getConfigAttributes() != null && productItem.getConfigAttributes().size() > 0) {
                view.configurableLayout.setVisibility(View.VISIBLE);
                if (productItem.getVisible()) {
                    int qunatityLimitPos = productItem.getQuantityLimit();
                    view.configurableText.setText(productItem.getConfigAttributes().get(qunatityLimitPos).getDataLabel());
                }
            }

            //For custom options
            if (productItem.getCustomOptions() != null && productItem.getCustomOptions().size() > 0) {
                view.configurableLayout.setVisibility(View.VISIBLE);
                if (productItem.getVisible()) {
                   int qunatityLimitPos = productItem.getQuantityLimit();
                    view.configurableText.setText(productItem.getCustomOptions().get(qunatityLimitPos).getDataLabel());
                }
            }

            view.nameText.setText(productItem.getName());
            view.measurementText.setText(productItem.getMeasurement());

            // An empty label hides the badge with GONE so it takes no space. The INVISIBLE set
            // above is only the recycle reset.
            if (!productItem.getOfferLabel().equals("")) {
                view.offerLayout.setVisibility(View.VISIBLE);
                view.offerText.setText(productItem.getOfferLabel());
                if (languageManager.getLanguage().equals("ar")) {
                    view.offerText.setBackgroundResource(R.drawable.offer_arabic);
                }
            } else {
                view.offerLayout.setVisibility(View.GONE);
            }

            // getVisible true means an option was chosen through updateItemQuantity, so price and
            // stock come from that option instead of from the product.
            if (productItem.getVisible()) {
                final int index = productItem.getQuantityLimit();

                // A simple product with options reads from its custom options, and a configurable
                // product reads from its config attributes. Other types set no price in this
                // branch.
                if (productItem.getHasOptions() == 1 && productItem.getType().equals("simple")) {
                    final ProductAttributeValue productAttributeValue = productItem.getCustomOptions().get(index);

                    maxQuantity = parseQuantity(productAttributeValue.getStockQuantity());

                    // The special price is shown only when it is non-empty and not the string
                    // "0.000". For example, special "3.500" and price "5.000" show currency plus
                    // 3.500, with currency plus 5.000 struck through in the price field.
                    if (productAttributeValue.getSpecialPrice() != null && !TextUtils.isEmpty(productAttributeValue.getSpecialPrice())
                            && !productAttributeValue.getSpecialPrice().equalsIgnoreCase("0.000")) {
                        view.specialPriceText.setVisibility(View.VISIBLE);
                        view.specialPriceText.setText(formatPrice(Double.parseDouble(productAttributeValue.getSpecialPrice())));
                        final String priceString = formatPrice(Double.parseDouble(productAttributeValue.getPrice()));
                        setStrikethroughPrice(priceString, view.priceText);
                    } else {
                        view.specialPriceText.setVisibility(View.GONE);
                        view.priceText.setText(formatPrice(Double.parseDouble(productAttributeValue.getPrice())));
                    }
                } else if (productItem.getType().equals("configurable")) {
                    final ProductAttribute productAttribute = productItem.getConfigAttributes().get(index);

                    maxQuantity = parseQuantity(productAttribute.getStockQuantity());

                    if (productAttribute.getSpecialPrice() != null && !TextUtils.isEmpty(productAttribute.getSpecialPrice())
                            && !productAttribute.getSpecialPrice().equalsIgnoreCase("0.000")) {
                        view.specialPriceText.setVisibility(View.VISIBLE);
                        view.specialPriceText.setText(formatPrice(Double.parseDouble(productAttribute.getSpecialPrice())));
                        final String priceString = formatPrice(Double.parseDouble(productAttribute.getPrice()));
                        setStrikethroughPrice(priceString, view.priceText);
                    } else {
                        view.specialPriceText.setVisibility(View.GONE);
                        view.priceText.setText(formatPrice(Double.parseDouble(productAttribute.getPrice())));
                    }
                }
                // The stepper goes back to 1 on every bind, so a count stepped up in a row returns
                // to 1 whenever the list rebinds, for example after an option is picked.
                resetQuantityText(view.quantityText);
            } else {
                resetQuantityText(view.quantityText);
                // Without a chosen option, the product's own price and special price are used
                // under the same non-empty, not "0.000" rule.
                if (productItem.getSpecialPrice() != null && !TextUtils.isEmpty(productItem.getSpecialPrice())
                        && !productItem.getSpecialPrice().equalsIgnoreCase("0.000")) {
                    view.specialPriceText.setVisibility(View.VISIBLE);
                    view.specialPriceText.setText(formatPrice(Double.parseDouble(productItem.getSpecialPrice())));
                    final String priceString = formatPrice(Double.parseDouble(productItem.getPrice()));
                    setStrikethroughPrice(priceString, view.priceText);
                } else {
                    view.specialPriceText.setVisibility(View.GONE);
                    view.priceText.setText(formatPrice(Double.parseDouble(productItem.getPrice())));
                }
            }

        } catch (Exception e) {
            // Any exception, such as an unparsable price, an option index out of range or a null
            // offer label, leaves the row with its name and an empty price, and the trace goes to
            // standard error.
            e.printStackTrace();
            view.nameText.setText(productItem.getName());
            view.priceText.setText("");
            view.specialPriceText.setVisibility(View.GONE);
        }
        // These handlers capture productItem and position as they are at bind time. The row tap
        // itself is set once in the holder and looks up the position when clicked.
        view.configurableLayout.setOnClickListener(v -> openOptionPicker(productItem, position, v));
        view.plusButton.setOnClickListener(v -> onPlusClicked(productItem, view, v));
        view.minusButton.setOnClickListener(v -> onMinusClicked(productItem, view, v));
        view.addToCartButton.setOnClickListener(v -> addToCart(productItem, view, v));
        view.wishListButton.setOnClickListener(v -> addToWishList(productItem, view, v));
    }

    /**
     * Picks the dialog with the same type tests that bind uses for pricing. The dialog gets this
     * adapter, the row position and the current selection index. Other product types open nothing.
     */
    private void openOptionPicker(final ProductItem productItem, final int position, final View v) {
        if (productItem.getType().equals("simple") && productItem.getHasOptions() == 1) {
            ContextualOptionDialog<ProductListAdapter> onContextualOptionDialog = new ContextualOptionDialog<>(ProductListAdapter.this);
            onContextualOptionDialog.show(context, productItem.getCustomOptions(), position, productItem.getQuantityLimit());
        } else if (productItem.getType().equals("configurable")) {
            ConfigurableOptionDialog<ProductListAdapter> configurableOptionDialog = new ConfigurableOptionDialog<>(ProductListAdapter.this);
            configurableOptionDialog.show(context, productItem.getConfigAttributes(), position, productItem.getQuantityLimit());
        }
    }

    /**
     * Reads the current count from the row's text and re-derives the ceiling from the chosen
     * option before stepping, because maxQuantity may last have been set by a different row.
     */
    private void onPlusClicked(final ProductItem item, final ProductViewHolder viewHolder, final View view) {
        if (item.getVisible()) {
            final int index = item.getQuantityLimit();
            if (item.getHasOptions() == 1 && item.getType().equals("simple")) {
                maxQuantity = parseQuantity(item.getCustomOptions().get(index).getStockQuantity());
            } else if (item.getType().equals("configurable")) {
                maxQuantity = parseQuantity(item.getConfigAttributes().get(index).getStockQuantity());
            }
            final int quantity = Integer.parseInt(viewHolder.quantityText.getText().toString());
            increaseQuantity(maxQuantity, quantity, viewHolder.quantityText);
        } else {
            // getVisible is false in this branch, so the check below reduces to the type. A
            // configurable product with no option chosen only shows a prompt, and every other
            // product steps against its own stock.
            maxQuantity = parseQuantity(item.getStockQuantity());
            if (item.getType().equals("configurable") && !item.getVisible()) {
                Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
            } else {
                final int quantity = Integer.parseInt(viewHolder.quantityText.getText().toString());
                increaseQuantity(maxQuantity, quantity, viewHolder.quantityText);
            }

        }
    }

    /**
     * Mirrors onPlusClicked. The ceiling only matters to decreaseQuantity when the count is 0.
     */
    private void onMinusClicked(final ProductItem item, final ProductViewHolder viewHolder, final View view) {
        if (item.getVisible()) {
            final int index = item.getQuantityLimit();
            if (item.getHasOptions() == 1 && item.getType().equals("simple")) {
                maxQuantity = parseQuantity(item.getCustomOptions().get(index).getStockQuantity());
            } else if (item.getType().equals("configurable")) {
                maxQuantity = parseQuantity(item.getConfigAttributes().get(index).getStockQuantity());
            }
            final int quantity = Integer.parseInt(viewHolder.quantityText.getText().toString());
            decreaseQuantity(maxQuantity, quantity, viewHolder.quantityText);
        } else {
            maxQuantity = parseQuantity(item.getStockQuantity());
            if (item.getType().equals("configurable") && !item.getVisible()) {
                Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
            } else {
                final int quantity = Integer.parseInt(viewHolder.quantityText.getText().toString());
                decreaseQuantity(maxQuantity, quantity, viewHolder.quantityText);
            }

        }
    }

    /**
     * The path depends on the product's own stock and its type. A configurable product takes its
     * branch without a product-level stock test, and a simple product whose hasOptions is neither
     * 0 nor 1 sends nothing.
     */
    private void addToCart(final ProductItem item, final ProductViewHolder viewHolder, final View view) {
        if (parseQuantity(item.getStockQuantity()) > 0 && item.getType().equals("simple")) {
            if (item.getHasOptions() == 0) {
                listener.addToCart(item.getId(), viewHolder.quantityText.getText().toString(), "", "", "", "", "", item.getName());
            } else if (item.getHasOptions() == 1) {
                final int index = item.getQuantityLimit();
                // Index 0 counts as no option chosen: the product goes in with cart type "1" and
                // empty option fields.
                if (index == 0) {
                    listener.addToCart(item.getId(), viewHolder.quantityText.getText().toString(), "", "", "", "", "1", item.getName());
                } else {
                    final ProductAttributeValue productAttributeValue = item.getCustomOptions().get(index);
                    listener.addToCart(item.getId(), viewHolder.quantityText.getText().toString(), productAttributeValue.getSelectedValue(), productAttributeValue.getId(), productAttributeValue.getProductAttributeId(), "", "1", productAttributeValue.getName());
                }
            }
        } else if (item.getType().equals("configurable")) {
            // A configurable product needs a stored index above 0. Both an unchosen option and
            // index 0 only show the choose-an-option prompt.
            int index = item.getQuantityLimit();
            if (item.getType().equals("configurable") && !item.getVisible()) {
                Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
            } else if (index == 0) {
                Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
            } else if (index > 0) {
                final ProductAttribute productAttribute = item.getConfigAttributes().get(index);
                listener.addToCart(item.getId(), viewHolder.quantityText.getText().toString(), productAttribute.getSelectedValue(), productAttribute.getId(), productAttribute.getProductAttributeId(), "", "0", productAttribute.getName());
            }
        } else {
            // Reached for simple products whose stock is zero or below, and for any type other
            // than simple or configurable.
            Toast.makeText(this.context, "This product is out of stock", Toast.LENGTH_SHORT).show();
        }
    }

    private void addToWishList(final ProductItem item, final ProductViewHolder viewHolder, final View view) {
        // The wish list receives the stepper's current count as text, along with the product id
        // and name.
        listener.addToWishList(item.getId(), item.getName(), viewHolder.quantityText.getText().toString());
    }

    @Override
    public int getItemCount() {
        if (products == null) {
            return 0;
        } else {
            return products.size();
        }
    }

    /**
     * An inner class, so each holder reads the adapter's typeface, listener and products list
     * directly.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        final ImageView productImage;
        final Button addToCartButton;
        final RelativeLayout quantityLayout;
        final RelativeLayout rowLayout;
        final RelativeLayout configurableLayout;
        final LinearLayout contentLayout;
        final ImageView minusButton;
        final ImageView plusButton;
        final ImageView wishListButton;
        final TextView nameText;
        final TextView priceText;
        final TextView specialPriceText;
        final TextView quantityText;
        final TextView quantityLabel;
        final TextView configurableText;
        final TextView measurementText;
        final RelativeLayout offerLayout;
        final TextView offerText;
        final RecyclerView lifestyleList;
        /**
         * Text the layout shows before any option is chosen. bind restores it on recycled rows.
         */
        final CharSequence defaultConfigurableText;

        ProductViewHolder(View view) {
            super(view);
            this.productImage = view.findViewById(R.id.item_image);
            this.addToCartButton = view.findViewById(R.id.btnAddToCart);
            this.quantityLayout = view.findViewById(R.id.rlQuantity);
            this.offerLayout = view.findViewById(R.id.offer_layout);
            this.offerText = view.findViewById(R.id.text_offer);
            this.measurementText = view.findViewById(R.id.txt_product_measurement);
            this.lifestyleList = view.findViewById(R.id.lifestyle_list_recycler_view);
            this.rowLayout = view.findViewById(R.id.rlRow);
            this.configurableLayout = view.findViewById(R.id.llDrop_configurable);
            this.contentLayout = view.findViewById(R.id.rlProductContent);
            this.minusButton = view.findViewById(R.id.imgMinus);
            this.plusButton = view.findViewById(R.id.imgPlus);
            this.wishListButton = view.findViewById(R.id.imgWishList);
            this.nameText = view.findViewById(R.id.txt_product_name);
            this.priceText = view.findViewById(R.id.txtPrice);
            this.specialPriceText = view.findViewById(R.id.txtV_special_price);
            this.quantityText = view.findViewById(R.id.txtvStockQuntity);
            this.quantityLabel = view.findViewById(R.id.txtVquantityLable);
            this.configurableText = view.findViewById(R.id.txtview_configurable);

            this.nameText.setTypeface(typeface);
            priceText.setTypeface(typeface);
            specialPriceText.setTypeface(typeface);
            quantityText.setTypeface(typeface);
            quantityLabel.setTypeface(typeface);
            configurableText.setTypeface(typeface);
            // Captured at creation, before bind changes the text, so it holds the layout's own
            // text.
            this.defaultConfigurableText = configurableText.getText();
            measurementText.setTypeface(typeface);
            offerText.setTypeface(typeface);

            // A tap on the row opens the product. The buttons inside get their own handlers on
            // each bind.
            view.setOnClickListener(this::onRowClicked);
        }

        private void onRowClicked(final View view) {
            // getAdapterPosition is read at click time, so the lookup follows list changes made
            // after the row was bound.
            listener.openProduct(products.get(getAdapterPosition()).getName(), products.get(getAdapterPosition()).getId());
        }
    }

    /**
     * Set the strike through line to the price.
     *
     * @param text     Price in currency format. (e.g: KWD 400.000)
     * @param textView A reference of the TextView element.
     */
    private void setStrikethroughPrice(final String text, final TextView textView) {
        final SpannableString spannableString = new SpannableString(text);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // The span covers the whole formatted string; the flags argument is 0.
        spannableString.setSpan(strikethroughSpan, 0, text.length(), 0);
        textView.setText(spannableString);
        SpannableString content = new SpannableString("dvs calls");
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
    }

    /**
     * Produces at least one integer digit and exactly three decimals. English symbols keep the
     * separator a dot whatever the device locale, so 12.5 becomes currency, a space, then
     * "12.500". currency must already be set by the constructor.
     */
    private static String formatPrice(final double price) {
        DecimalFormat formatter = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return currency + " " + formatter.format(price);
    }

    // Parse the quantity returned from the services.
    private int parseQuantity(final String productQuantity) {
        int quantity;
        try {
            // The text is parsed as a float and then truncated toward zero: "5.0000" gives 5,
            // "2.9" gives 2 and "-1.5" gives -1. Null or non-numeric text throws and falls to 0.
            quantity = (int) Float.parseFloat(productQuantity);
        } catch (Exception e) {
            e.printStackTrace();
            quantity = 0;
        }
        return quantity;
    }

    private void resetQuantityText(final TextView textView) {
        // Both branches set the count to 1, so the result does not depend on maxQuantity.
        if (maxQuantity > 0) {
            textView.setText(String.valueOf(1));
        } else {
            textView.setText(String.valueOf(1));
        }
    }

    /**
     * With max 3: a count of 2 becomes 3, and a count of 3 shows the limit message. With max 0 and
     * a count of 0, the out-of-stock message shows. With max 0 and a count of 1, the count is not
     * below the ceiling, so the limit message shows.
     */
    private void increaseQuantity(int max, int current, TextView quantityText) {
        if (current == 0 && max == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else if (current >= max) {
            Toast.makeText(context, context.getString(R.string.message_qty), Toast.LENGTH_SHORT).show();
        } else {
            quantityText.setText(String.valueOf(current + 1));
        }
    }

    /**
     * The count never drops below 1: 2 becomes 1, and 1 shows the least-quantity message. The
     * out-of-stock message appears only when both the count and max are 0.
     */
    private void decreaseQuantity(int max, int current, TextView quantityText) {
        if (current > 1) {
            quantityText.setText(String.valueOf(current - 1));
        } else if (current == 0 && max == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.least_quantity_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The ProductItem is changed in place, so handlers captured at the earlier bind see the new
     * index when clicked. A position outside the list throws from products.get before anything
     * changes.
     */
    public void updateItemQuantity(final int limit, final int position) {
        /*
         * Store the selected option position on the item at the given position and mark it as
         * selected, then call notifyDataSetChanged so onBindViewHolder reflects the change.
         */
        if (limit > 0) {
            // Both branches store any limit, including 0, and mark the item as chosen. With index
            // 0 the bind then prices from the first option, while addToCart treats index 0 as no
            // choice.
            final ProductItem productItem = products.get(position);
            products.set(position, productItem);
            productItem.setQuantityLimit(limit);
            productItem.setVisible(true);
            notifyDataSetChanged();
        } else {
            final ProductItem model = products.get(position);
            model.setQuantityLimit(limit);
            model.setVisible(true);
            notifyDataSetChanged();
        }
    }


}
