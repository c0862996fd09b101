/*
 * Binds a list of ProductItem entries into RecyclerView rows that show an image, name,
 * measurement, an optional offer badge, a price and a quantity counter. When a special price
 * applies, the regular price is shown struck through beside it. onBindViewHolder picks the price
 * and stock figures by item type ("simple" with options, or "configurable") and by getVisible();
 * when getVisible() is true, getQuantityLimit() is used as the index into the option list. Option
 * taps open ContextualOptionDialog or ConfigurableOptionDialog with this adapter, and cart,
 * wishlist and product-opening actions go out through CartActionListener. Every row shares the
 * stockQuantity field, and each plus or minus tap reloads it from the item before changing the
 * count.
 */
package com.teltefen.sultancenter.adapter.product;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import java.util.List;
import java.util.Locale;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each new adapter overwrites it for every instance. The static formatPrice reads
     * it as the prefix of each price string.
     */
    private static String currencyCode;
    /**
     * Loaded once in the constructor and applied to the holder's text views when each holder is
     * created.
     */
    private Typeface typeface;
    private Context context;
    /**
     * Holds the stock figure parsed most recently for whichever row was bound or tapped last. For
     * this reason the plus and minus handlers re-parse it from their own item before comparing
     * against it.
     */
    private int stockQuantity;
    private CartActionListener listener;
    /**
     * Held by reference, and adapter positions index straight into it. getItemCount treats null as
     * an empty list.
     */
    private List<ProductItem> products;
    /**
     * Used only to check whether the language is "ar", which switches the offer badge background.
     */
    private AppPreferences localeManager;

    public ProductAdapter(Context context, List<ProductItem> products, CartActionListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        localeManager = new AppPreferences(context);
        currencyCode = context.getResources().getString(R.string.kwd);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every row uses the same row_new_product layout, matching the single view type.
        return this.createViewHolder(parent, inflater);
    }

    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.row_new_product, parent,
                false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType always returns 0, so this branch runs for every row.
        final int viewType = getItemViewType(position);
        final ProductItem item = products.get(position);
        if (viewType == 0) {
            final ProductViewHolder prdHolder = (ProductViewHolder) holder;
            // Holders are recycled, so the offer badge, option row and option label are reset
            // first. Without this, values from a previously bound product would stay visible.
            prdHolder.offerLayout.setVisibility(View.INVISIBLE);
            prdHolder.configurableLayout.setVisibility(View.INVISIBLE);
            prdHolder.configurableText.setText(prdHolder.configurableHint);
            // Any exception thrown from here to the catch below is only printed, such as a parse
            // failure or an index outside an option list. The row is left partly bound, but the
            // click listeners after the catch are still attached.
            try {
                ((RequestBuilder) Glide.with(context).load(item.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                        .error(R.drawable.default_teltefen1)).into(prdHolder.itemImage);
                // Item-level stock is the default. It may be replaced below by the stock of the
                // chosen option.
                stockQuantity = parseQuantity(item.getStockQuantity());

                // The option row appears whenever there are configurable attributes. Its label
                // switches from the hint to the chosen attribute's label only when getVisible() is
                // true.
                if (item.getConfigAttributes() != null && item.getConfigAttributes().size() > 0) {
                    prdHolder.configurableLayout.setVisibility(View.VISIBLE);
                    if (item.getVisible()) {
                        int selectedPosition = item.getQuantityLimit();
                        prdHolder.configurableText.setText(item.getConfigAttributes().get(selectedPosition).getDataLabel());
                    }
                }

                // This runs after the attribute block, so if both lists are non-empty the custom
                // option's label is the one shown.
                if(item.getCustomOptions() != null && item.getCustomOptions().size() > 0) {
                    prdHolder.configurableLayout.setVisibility(View.VISIBLE);
                    if (item.getVisible()) {
                        int selectedPosition = item.getQuantityLimit();
                        prdHolder.configurableText.setText(item.getCustomOptions().get(selectedPosition).getDataLabel());
                    }
                }

                prdHolder.productName.setText(item.getName());
                prdHolder.measurementText.setText(item.getMeasurement());


                // The badge shows only for a non-empty offer label. The Arabic-specific background
                // is applied only when the stored language is "ar".
                if (!item.getOfferLabel().equals("")) {
                    prdHolder.offerLayout.setVisibility(View.VISIBLE);
                    prdHolder.offerText.setText(item.getOfferLabel());
                    if (localeManager.getLanguage().equals("ar")) {
                        prdHolder.offerText.setBackgroundResource(R.drawable.offer_arabic);
                    }
                } else {
                    prdHolder.offerLayout.setVisibility(View.GONE);
                }
                // Price selection works like this. With an option chosen, a simple item with
                // options uses that custom option's price, and a configurable item uses the chosen
                // attribute, except at index 0. Otherwise the item's own price is used.
                if (item.getVisible()) {
                    int selectedPosition = item.getQuantityLimit();
                    if (item.getHasOptions() == 1 && item.getType().equals("simple")) {
                        ProductAttributeValue value = item.getCustomOptions().get(selectedPosition);
                        stockQuantity = parseQuantity(value.getStockQuantity());
                        // In this branch any non-empty special price counts, including "0.000".
                        // The configurable branches exclude that value.
                        if (value.getSpecialPrice() != null && !TextUtils.isEmpty(value.getSpecialPrice())) {
                            prdHolder.specialPriceText.setVisibility(View.VISIBLE);
                            // For example, a special price of "4.500" and a price of "6.000" give
                            // "<currencyCode> 4.500" here, with "<currencyCode> 6.000" struck
                            // through in priceText.
                            prdHolder.specialPriceText.setText(formatPrice(Double.parseDouble((value.getSpecialPrice()))));
                            String strikeThroughString = formatPrice(Double.parseDouble((value.getPrice())));
                            tStrikethroughText(strikeThroughString, prdHolder.priceText);
                        } else {
                            prdHolder.specialPriceText.setVisibility(View.GONE);
                            prdHolder.priceText.setText(formatPrice(Double.parseDouble(value.getPrice())));
                        }
                    } else if (item.getType().equals("configurable")) {
                        // Index 0 is treated as no attribute chosen, so the item's base price is
                        // shown instead.
                        if (selectedPosition > 0) {
                            ProductAttribute value = item.getConfigAttributes().get(selectedPosition);
                            stockQuantity = parseQuantity(value.getStockQuantity());
                            // A special price of "0.000" (compared ignoring case) counts as no
                            // special price.
                            if (value.getSpecialPrice() != null && !TextUtils.isEmpty(value.getSpecialPrice()) && !value.getSpecialPrice().equalsIgnoreCase("0.000")) {
                                prdHolder.specialPriceText.setVisibility(View.VISIBLE);
                                prdHolder.specialPriceText.setText(formatPrice(Double.parseDouble((value.getSpecialPrice()))));
                                String strikeThroughString = formatPrice(Double.parseDouble((value.getPrice())));
                                tStrikethroughText(strikeThroughString, prdHolder.priceText);
                            } else {
                                prdHolder.specialPriceText.setVisibility(View.GONE);
                                prdHolder.priceText.setText(formatPrice(Double.parseDouble(value.getPrice())));
                            }
                        } else {
                            // In this fallback, the special price is used only when the item also
                            // has a non-empty offer label.
                            if (item.getSpecialPrice() != null && !TextUtils.isEmpty(item.getSpecialPrice()) && !TextUtils.isEmpty(item.getOfferLabel())) {
                                prdHolder.specialPriceText.setVisibility(View.VISIBLE);
                                prdHolder.specialPriceText.setText(formatPrice(Double.parseDouble(String.valueOf(item.getSpecialPrice()))));

                                String strikeThroughString = formatPrice(Double.parseDouble(String.valueOf(item.getPrice())));
                                tStrikethroughText(strikeThroughString, prdHolder.priceText);
                            } else {
                                prdHolder.specialPriceText.setVisibility(View.GONE);
                                prdHolder.priceText.setText(formatPrice(Double.parseDouble(String.valueOf(item.getPrice()))));
                            }
                        }
                    }
                    // Each bind puts the counter back to 1, so a count entered on a recycled row
                    // does not carry over.
                    resetQuantity(prdHolder.quantityText);
                } else {
                    // No option is chosen here, so the item's own special price applies unless it
                    // is empty or "0.000".
                    if (item.getSpecialPrice() != null && !TextUtils.isEmpty(item.getSpecialPrice()) && !item.getSpecialPrice().equalsIgnoreCase("0.000")) {
                        prdHolder.specialPriceText.setVisibility(View.VISIBLE);
                        prdHolder.specialPriceText.setText(formatPrice(Double.parseDouble(String.valueOf(item.getSpecialPrice()))));
                        String strikeThroughString = formatPrice(Double.parseDouble(String.valueOf(item.getPrice())));
                        tStrikethroughText(strikeThroughString, prdHolder.priceText);
                    } else {
                        prdHolder.specialPriceText.setVisibility(View.GONE);
                        prdHolder.priceText.setText(formatPrice(Double.parseDouble(String.valueOf(item.getPrice()))));
                    }
                    resetQuantity(prdHolder.quantityText);
                }

                // A value of "1" labels the button for adding to cart. Any other value labels it
                // as a view action, and the click handler below then opens the product instead.
                if (item.getShowAddToCart().equalsIgnoreCase("1")) {
                    prdHolder.addToCartButton.setText(context.getResources().getString(R.string.add_to_cart));
                } else {
                    prdHolder.addToCartButton.setText(context.getResources().getString(R.string.view_));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Listeners are created again on every bind and capture this bind's item and position.
            // The dialog receives the current selected index so it can start from the existing
            // choice.
            prdHolder.configurableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getType().equals("simple") && item.getHasOptions() == 1) {
                        new ContextualOptionDialog<>(ProductAdapter.this)
                                .show(context, item.getCustomOptions(), position, item.getQuantityLimit());
                    } else if (item.getType().equals("configurable")) {
                        new ConfigurableOptionDialog<>(ProductAdapter.this)
                                .show(context, item.getConfigAttributes(), position, item.getQuantityLimit());
                    }
                }
            });

            // The stock is refreshed from the chosen option (or the item) before comparing.
            // Because the field is shared, another row may have changed it since this row was
            // bound.
            prdHolder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getVisible()) {
                        int selectedPosition = item.getQuantityLimit();
                        if (item.getHasOptions() == 1 && item.getType().equals("simple")) {
                            ProductAttributeValue value = item.getCustomOptions().get(selectedPosition);
                            stockQuantity = parseQuantity(value.getStockQuantity());
                        } else if (item.getType().equals("configurable")) {
                            ProductAttribute value = item.getConfigAttributes().get(selectedPosition);
                            stockQuantity = parseQuantity(value.getStockQuantity());
                        }
                        // The count comes from the counter's own text, which resetQuantity sets to
                        // "1" on bind. For example, with stock 3 and a shown count of 2, the count
                        // becomes 3; a further tap shows the out-of-stock message.
                        int quantity = Integer.parseInt(prdHolder.quantityText.getText().toString());
                        increaseQuantity(stockQuantity, quantity, prdHolder.quantityText);
                    } else {
                        stockQuantity = parseQuantity(item.getStockQuantity());
                        // getVisible() is already false here, so any configurable item reaching
                        // this point has no option chosen and gets a prompt instead of a count
                        // change.
                        if (item.getType().equals("configurable") && !(item.getVisible())) {
                            Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                        } else {
                            int quantity = Integer.parseInt(prdHolder.quantityText.getText().toString());
                            increaseQuantity(stockQuantity, quantity, prdHolder.quantityText);
                        }
                    }
                }
            });
            // Mirrors the plus handler: it refreshes stock the same way, then applies
            // decreaseQuantity to the shown count.
            prdHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getVisible()) {
                        int selectedPosition = item.getQuantityLimit();
                        if (item.getHasOptions() == 1 && item.getType().equals("simple")) {
                            ProductAttributeValue value = item.getCustomOptions().get(selectedPosition);
                            stockQuantity = parseQuantity(value.getStockQuantity());
                        } else if (item.getType().equals("configurable")) {
                            ProductAttribute value = item.getConfigAttributes().get(selectedPosition);
                            stockQuantity = parseQuantity(value.getStockQuantity());
                        }
                        int quantity = Integer.parseInt(prdHolder.quantityText.getText().toString());
                        decreaseQuantity(stockQuantity, quantity, prdHolder.quantityText);
                    } else {
                        stockQuantity = parseQuantity(item.getStockQuantity());
                        // As with plus, a configurable item without a chosen option only shows a
                        // prompt.
                        if (item.getType().equals("configurable") && !(item.getVisible())) {
                            Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                        } else {
                            int quantity = Integer.parseInt(prdHolder.quantityText.getText().toString());
                            decreaseQuantity(stockQuantity, quantity, prdHolder.quantityText);
                        }
                    }
                }
            });

            prdHolder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the cart path. Any showAddToCart value other than "1" goes to
                    // openProduct below.
                    if (item.getShowAddToCart().equalsIgnoreCase("1")) {
                        //Add to cart
                        if (parseQuantity(item.getStockQuantity()) > 0 && item.getType().equals("simple")) {
                            if (item.getType().equals("simple") && item.getHasOptions() == 0) {
                                // A simple item without options sends empty strings for all option
                                // fields and for the last flag before the name.
                                listener.addToCart(item.getId(), prdHolder.quantityText.getText().toString(), "", "", "", "", "", item.getName());
                            } else if (item.getType().equals("simple") && item.getHasOptions() == 1) {
                                int selectedPosition = item.getQuantityLimit();
                                // At index 0 no custom option is attached, but isInitialAdd is
                                // still "1". A nonzero index sends the chosen value's selected
                                // value, id and attribute id.
                                if (selectedPosition == 0) {
                                    listener.addToCart(item.getId(), prdHolder.quantityText.getText().toString(), "", "", "", "", "1", item.getName());
                                } else {
                                    ProductAttributeValue value = item.getCustomOptions().get(selectedPosition);
                                    listener.addToCart(item.getId(), prdHolder.quantityText.getText().toString(), value.getSelectedValue(), value.getId(), value.getProductAttributeId(), "", "1", item.getName());
                                }
                            }
                        } else if(item.getType().equals("configurable")) {
                            int selectedPosition = item.getQuantityLimit();
                            // A configurable item needs both getVisible() and a nonzero index;
                            // otherwise only a prompt is shown. The chosen attribute is sent with
                            // isInitialAdd set to "0".
                            if ((item.getType().equals("configurable") && !(item.getVisible())) || selectedPosition == 0) {
                                Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                            } else {
                                ProductAttribute value = item.getConfigAttributes().get(selectedPosition);
                                listener.addToCart(item.getId(), prdHolder.quantityText.getText().toString(), value.getSelectedValue(), value.getId(), value.getProductAttributeId(), "", "0", item.getName());
                            }
                        } else {
                            Toast.makeText(context, "This product is out of stock", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // Uses the position captured at bind time, whereas the whole-row click in
                        // the holder reads the adapter position at click time.
                        listener.openProduct(products.get(position).getName(),products.get(position).getId());
                    }
                }
            });
            prdHolder.wishlistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Add to wishlist
                    listener.addToWishlist(item.getId(), item.getName(), prdHolder.quantityText.getText().toString());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type; onBindViewHolder only handles type 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (products == null) return 0;
        else
            return products.size();
    }

    /**
     * Caches the row's views once per holder so that binding does no lookups. It also keeps the
     * option label's original layout text in configurableHint.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        final Button addToCartButton;
        final LinearLayout quantityLayout;
        final LinearLayout wishlistLayout;
        final ImageView itemImage;
        final ImageView minusButton;
        final TextView plusButton;
        final ImageView wishImage;
        final RelativeLayout rowLayout;
        final RelativeLayout configurableLayout;
        final RelativeLayout contentLayout;
        final RelativeLayout offerLayout;
        final TextView productName;
        final TextView priceText;
        final TextView specialPriceText;
        final TextView quantityText;
        final TextView quantityLabel;
        final TextView configurableText;
        final TextView measurementText;
        final TextView offerText;
        final CharSequence configurableHint;

        ProductViewHolder(View view) {
            super(view);
            addToCartButton = view.findViewById(R.id.btnAddToCart);
            quantityLayout = view.findViewById(R.id.llQuantity);
            wishlistLayout = view.findViewById(R.id.wishlist_layout);
            rowLayout = view.findViewById(R.id.rlRow);
            configurableLayout = view.findViewById(R.id.llDrop_configurable);
            contentLayout = view.findViewById(R.id.rlProductContent);
            offerLayout = view.findViewById(R.id.offer_layout);
            itemImage = view.findViewById(R.id.item_image);
            minusButton = view.findViewById(R.id.imgMinus);
            plusButton = view.findViewById(R.id.imgPlus);
            wishImage = view.findViewById(R.id.imgWish);
            productName = view.findViewById(R.id.txt_product_name);
            priceText = view.findViewById(R.id.txtPrice);
            specialPriceText = view.findViewById(R.id.txt_product_special_price);
            quantityText = view.findViewById(R.id.txtvStockQuntity);
            quantityLabel = view.findViewById(R.id.txtVquantityLable);
            configurableText = view.findViewById(R.id.txtVConfigurable);
            measurementText = view.findViewById(R.id.txt_product_measurement);
            offerText = view.findViewById(R.id.text_offer);
            // Captured before any bind changes the label, so onBindViewHolder can restore this
            // hint on recycled rows.
            configurableHint = configurableText.getText();

            // Fonts are set once here at creation, not on each bind.
            productName.setTypeface(typeface);
            priceText.setTypeface(typeface);
            specialPriceText.setTypeface(typeface);
            quantityText.setTypeface(typeface);
            quantityLabel.setTypeface(typeface);
            configurableText.setTypeface(typeface);
            measurementText.setTypeface(typeface);
            offerText.setTypeface(typeface);


            // Tapping the row itself opens the product at the holder's current adapter position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openProduct(products.get(getAdapterPosition()).getName(),products.get(getAdapterPosition()).getId());
                }
            });
        }
    }

    /**
     * Puts a StrikethroughSpan across the whole text, from 0 to its length, and sets the result on
     * the given view.
     */
    private void tStrikethroughText(String text, TextView priceText) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new StrikethroughSpan(), 0, text.length(), 0);
        priceText.setText(spannableString);
        final SpannableString sb = new SpannableString("dvs calls");
        final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        sb.setSpan(bss, 0, sb.length(), 0);
    }

    /**
     * Always uses '.' as the decimal separator because the symbols are fixed to English. The
     * pattern gives at least one integer digit and exactly three decimals, so 2.5 becomes "2.500"
     * and 0.1234 becomes "0.123", then currencyCode and a space are prefixed.
     */
    private static String formatPrice(double val) {
        // Create an instance of DecimalFormat
        DecimalFormat df = new DecimalFormat("#0.000",new DecimalFormatSymbols(Locale.ENGLISH));

        // Format the number
        return  currencyCode + " "+df.format(val);
    }

    /**
     * Parses as a float and truncates toward zero, so "5.0" gives 5 and "2.9" gives 2. Null or
     * unparseable input is printed and yields 0, which the plus and minus handlers then treat as
     * no stock.
     */
    private int parseQuantity(String quantityValue) {
        int quantity = 0;
        try {
            quantity = (int) Float.parseFloat(quantityValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quantity;
    }

    /**
     * Both branches write "1", so the counter starts at 1 whatever the stock is.
     */
    private void resetQuantity(TextView quantityText) {
        if (stockQuantity > 0) {
            quantityText.setText(String.valueOf(1));
        } else {
            quantityText.setText(String.valueOf(1));
        }
    }

    /**
     * Increase is refused once the current count has reached the stock. Otherwise the count
     * goes up by one.
     */
    private void increaseQuantity(int availableQuantity, int currentQuantity, TextView quantityText) {
        // With stock 0 and a count of 1, the increase is refused, so an item parsed as out of
        // stock cannot go above 1.
        if (currentQuantity >= availableQuantity) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else {
            quantityText.setText(String.valueOf(currentQuantity + 1));
        }
    }

    /**
     * Decreasing stops at 1. Below that, a count of 0 with stock 0 shows the out-of-stock message,
     * and any other case shows the least-quantity message.
     */
    private void decreaseQuantity(int availableQuantity, int currentQuantity, TextView quantityText) {
        if (currentQuantity > 1) {
            quantityText.setText(String.valueOf((currentQuantity - 1)));
        } else {
            if (currentQuantity == 0 && availableQuantity == 0) {
                Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.least_quantity_selected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Implemented by the host screen and called from this adapter's click handlers; the adapter
     * does no cart or wishlist work itself.
     */
    public interface CartActionListener {

        void addToWishlist(String productId, String productName, String quantity);
        void openProduct(String productName,String productId);

        /**
         * Argument order is product id, quantity text, selected value, value id, attribute id,
         * custom option (always "" from this adapter), isInitialAdd ("1" for simple items with
         * options, "0" for configurable, "" otherwise) and product name.
         */
        void addToCart(String productId, String quantity, String selectedValue, String valueId,String productAttributeId, String customOption, String isInitialAdd, String productName);
    }

}
