/*
 * Shows the shopping cart as a RecyclerView list and turns taps on each row into calls on a
 * CartActionListener supplied by the host, which does the work for quantity, note, removal and
 * wishlist actions. bindItemView fills a row from a CartItem, works out the line total from price,
 * special price and quantity, and attaches per-row listeners that capture the position the row was
 * bound at. The substitution flow runs inside the adapter: showSubstitutionDialog stores the item
 * and its position in adapter fields, fetchSubstitutions loads the options over Retrofit, and
 * buildSubmitRequest with submitSubstitution sends the choice back and updates the row. Those
 * dialog fields are shared, so only one substitution dialog is tracked at a time.
 */
package com.teltefen.sultancenter.adapter.cart;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter2;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionProduct;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionResponse;
import com.teltefen.sultancenter.data_model.cart2.CartItem;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps its own list of CartItem rows; callers change it only through setItems, addItem and
 * removeItem, and each of those follows its change with the matching notify call.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Used for resources, toasts, Glide requests, the device id and every dialog built here, so it
     * has to be a context that can show dialog windows.
     */
    private final Context context;
    /**
     * Receives the row actions; for quantity, notes, removal and wishlist the adapter makes no
     * network call of its own and leaves the work to this listener.
     */
    private final CartAdapter.CartActionListener actionListener;

    /**
     * Backing list for the rows; the reference is final, and indexes in it are the positions
     * passed to the listener.
     */
    private final List<CartItem> cartItems = new ArrayList<>();

    /**
     * Typefaces are loaded once in the constructor and shared by every view holder, so the font
     * files are not read again for each row.
     */
    private Typeface semiboldFont = null;
    private Typeface regularFont = null;
    /**
     * Available stock of the row last bound or clicked, as parsed by parseIntSafe; the plus and
     * minus handlers re-read it from the clicked item before use.
     */
    private int quantity;
    private final Typeface boldFont;
    private final AppPreferences userPrefs;
    /**
     * Item of the row bound most recently; each bindItemView call overwrites it, so it only
     * describes the row being bound during that call.
     */
    private CartItem currentItem;

    /**
     * Creates the three typefaces from the app's font assets and the preferences wrapper that
     * supplies the language, store, user and quote ids used by the rows and dialogs.
     */
    public CartAdapter(Context context, CartAdapter.CartActionListener actionListener) {

        this.context = context;
        this.actionListener = actionListener;
        semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        userPrefs = new AppPreferences(context);

    }

    /**
     * Delegates to bindItemView, which rebuilds every view and listener of the row from cartItems
     * at this position.
     */
    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    public @NonNull CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Copies the given items into the adapter's own list after clearing it, so later changes to
     * the caller's list do not reach the rows; the clear and the add each trigger a full redraw.
     */
    public void setItems(List<CartItem> items) {
        if (cartItems != null) {
            clearItems();
            cartItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Removing shifts every later item down by one. notifyItemRangeChanged rebinds the rows from
     * this position onward so that their click handlers, which capture the position they were
     * bound at, point at the new indexes; without it a tap on a shifted row would act on the wrong
     * item or index past the end of the list.
     */
    public void removeItem(int position) {
        cartItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Appends at the end and redraws the whole list rather than only the new row.
     */
    public void addItem(CartItem item) {
        if (cartItems != null) {
            cartItems.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and redraws; setItems calls it before adding the new items.
     */
    private void clearItems() {
        if (cartItems != null) {
            cartItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates row_temp_cart without attaching it, because RecyclerView attaches the row itself;
     * every row uses this layout whatever viewType is.
     */
    public CartAdapter.CartViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.row_temp_cart, parent, false);
        return new CartAdapter.CartViewHolder(view);
    }

    /**
     * Rebuilds the whole row on every call because holders are recycled: each visibility, text,
     * colour and enabled state below is set in both branches so nothing carries over from the item
     * the holder showed before. For the note views the label must be set before editNoteText
     * captures it, since the text watcher restores that captured value.
     */
    public void bindItemView(CartAdapter.CartViewHolder holder, int position) {
        currentItem = cartItems.get(position);

        // The quantity box starts at the cart quantity; plus and minus change this text first and
        // then read it back when reporting the new quantity.
        holder.stockQuantityText.setText(String.valueOf(currentItem.getQuantity()));

        // substitutionSelected "1" is set by the substitution dialog when a fetched option is
        // already chosen or an approve succeeds, and switches the link label to the saved-list
        // text.
        if (currentItem.getSubstitutionSelected().equalsIgnoreCase("1")) {
            holder.specifyText.setText(R.string.my_substitution_list);
        } else {
            holder.specifyText.setText(R.string.specify_the_substitution);
        }

        // The option line appears only when both value and label are present, joined by one space;
        // value "2" and label "kg" show as "2 kg".
        if (!TextUtils.isEmpty(currentItem.getAttributeValue()) && !TextUtils.isEmpty(currentItem.getAttributeLabel())) {
            holder.selectedOptionText.setVisibility(View.VISIBLE);
            holder.selectedOptionText.setText(String.format("%s %s", currentItem.getAttributeValue(), currentItem.getAttributeLabel()));
        } else {
            holder.selectedOptionText.setVisibility(View.GONE);
        }

        // Glide loads the image asynchronously and shows the default drawable both while loading
        // and when the load fails; the request's lifecycle follows the context the adapter was
        // given.
        Glide.with(context)
           .load(currentItem.getImageUrl())
           .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
           .error(R.drawable.default_teltefen1)
           .into(holder.productImage);

        // Holds the note action label as bound, the edit text when a note exists and the add text
        // otherwise; the watcher below compares against it to decide what to show when the field
        // is emptied.
        String editNoteText;
        // Set note-related views
        if (currentItem.getItemNote() != null && !TextUtils.isEmpty(currentItem.getItemNote())) {
            holder.noteEditText.setText(currentItem.getItemNote());
            holder.editNoteText.setTextColor(context.getResources().getColor(R.color.cart_custom_config_option));
            holder.addNoteText.setTextColor(context.getResources().getColor(R.color.cart_custom_config_option));
            holder.addNoteButton.setText(context.getString(R.string.stredit_note));
            holder.editNoteText.setText(context.getResources().getString(R.string.edit_));
            holder.noteImage.setImageResource(R.drawable.cart_edit_note_green);
            editNoteText = holder.editNoteText.getText().toString();
        } else {
            holder.noteEditText.setText("");
            holder.addNoteButton.setText(context.getString(R.string.strnote));
            holder.addNoteText.setText(context.getString(R.string.strnote));
            holder.editNoteText.setText(context.getResources().getString(R.string.add));
            holder.editNoteText.setTextColor(context.getResources().getColor(R.color.cart_each_color));
            holder.addNoteText.setTextColor(context.getResources().getColor(R.color.cart_each_color));
            holder.noteImage.setImageResource(R.drawable.cart_note);
            editNoteText = holder.editNoteText.getText().toString();
        }
        // The note editor always starts collapsed on bind, and the cursor is put after any
        // existing note so typing appends to it.
        holder.noteLayout.setVisibility(View.GONE);
        holder.noteEditText.setSelection(holder.noteEditText.getText().length());


        // With a measurement the name becomes styled text: the name bold at the quantity font
        // size, a space, then the measurement at the price font size in the config-option colour;
        // "Milk" and "1 L" show as "Milk 1 L" with only "Milk" bold.
        if (currentItem.getProductMeasurement() != null && !TextUtils.isEmpty(currentItem.getProductMeasurement())) {
            String productTitle = currentItem.getName();
            String productSubtitle = currentItem.getProductMeasurement();

            int titleFontSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_quantity_one);
            int subtitleFontSize = context.getResources().getDimensionPixelSize(R.dimen.product_price_font_size);

            // Set title text with bold style and custom font size
            SpannableString titleSpannableString = new SpannableString(productTitle);
            titleSpannableString.setSpan(new AbsoluteSizeSpan(titleFontSize), 0, productTitle.length(),
                    SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            titleSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, productTitle.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set subtitle text with custom font size and color
            SpannableString subtitleSpannableString = new SpannableString(productSubtitle);
            subtitleSpannableString.setSpan(new AbsoluteSizeSpan(subtitleFontSize), 0, productSubtitle.length(),
                    SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            subtitleSpannableString.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.cart_custom_config_option)), 0,
                    productSubtitle.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

            // The NORMAL style span adds no styling of its own; the measurement stays regular
            // because the bold span covers only the title's characters.
            subtitleSpannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, productSubtitle.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence charSequence = TextUtils.concat(titleSpannableString, " ", subtitleSpannableString);

            holder.productName.setText(charSequence);
        } else {
            // Display only product title if productMeasurement is not available
            holder.productName.setText(currentItem.getName());
        }


        // A non-empty error marks the item as unavailable: the sold-out overlay replaces the
        // delete icon and every editing control is disabled, so quantity, note, wishlist and
        // substitution taps do nothing. The overlay image is set only for the "en" and "ar"
        // languages.
        if (currentItem.getError() != null && !TextUtils.isEmpty(currentItem.getError())) {
            holder.soldOutLayout.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.GONE);
            disableControls(holder.minusImage, holder.plusImage, holder.wishlistLayout, holder.wishImage, holder.addToListText,
                    holder.addNoteLayout, holder.noteImage, holder.editNoteText, holder.addNoteText, holder.switchView);
            if (userPrefs.getLanguage().equals("en")) {
                holder.soldImage.setImageResource(R.drawable.sold_out);
            } else if (userPrefs.getLanguage().equals("ar")) {
                holder.soldImage.setImageResource(R.drawable.sold_out_arabic);
            }

        } else {
            // The available branch enables everything again because a recycled holder may have
            // been disabled for a sold-out item; the row itself is made enabled and clickable
            // again, undoing what onItemClick does for rows with an error.
            holder.soldOutLayout.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.itemView.setEnabled(true);
            holder.itemView.setClickable(true);
            enableControls(holder.minusImage, holder.plusImage, holder.wishlistLayout, holder.wishImage, holder.addToListText,
                    holder.addNoteLayout, holder.noteImage, holder.editNoteText, holder.addNoteText, holder.switchView);
        }


        // Price "2.500", special "1.750" and quantity 3 give effectivePrice 1.75 and a line total
        // shown as "5.250". Both price strings must be numeric, because a parse failure here
        // throws out of bindItemView.
        double lineSubtotal = lineTotal(currentItem);
        holder.finalPriceText.setText(formatPrice(lineSubtotal));


        // Any special price other than the exact string "0.000" counts as set: the special becomes
        // the main price, and the normal price is shown after the currency label, struck through.
        if (!currentItem.getSpecialPrice().equals("0.000")) {
            holder.specialPriceText.setText(String.format("%s", currentItem.getSpecialPrice()));
            String kwdSymbol = context.getString(R.string.kwd);

            String measurement = currentItem.getPrice();
            int kwdFontSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_quantity_level);
            int measurementFontSize =
                    context.getResources().getDimensionPixelSize(R.dimen.product_price_font_size);


            SpannableString kwdSpannableString = new SpannableString(kwdSymbol);
            kwdSpannableString.setSpan(new AbsoluteSizeSpan(kwdFontSize), 0, kwdSymbol.length(),
                    SpannableString.SPAN_INCLUSIVE_INCLUSIVE);


            SpannableString measurementSpannableString = new SpannableString(measurement);
            measurementSpannableString.setSpan(new AbsoluteSizeSpan(measurementFontSize), 0, measurement.length(),
                    SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            // The struck-through text reads " <currency> <price> " with padding spaces, each part
            // at its own font size.
            CharSequence charSequence = TextUtils.concat(" ", kwdSpannableString, " ", measurementSpannableString, " "
            );

            // OR-ing the strike-through flag keeps the view's other paint flags; the else branch
            // hides the view instead of clearing the flag.
            holder.normalPriceText.setPaintFlags(holder.normalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.normalPriceText.setText(charSequence);

            holder.normalPriceText.setVisibility(View.VISIBLE);
        } else {
            holder.specialPriceText.setText(String.format("%s", currentItem.getPrice()));
            holder.normalPriceText.setVisibility(View.GONE);
        }

        // Parsed with parseIntSafe, so an empty or non-numeric stock value counts as 0.
        quantity = parseIntSafe(currentItem.getStockQuantity());

        // itemSubstitution "1" shows the switch on with the recommend label in green; any other
        // value, empty included, shows it off with the don't label. isActivated mirrors the same
        // state and is what the click handler reads.
        if (!TextUtils.isEmpty(currentItem.getItemSubstitution()) && currentItem.getItemSubstitution().equals("1")) {
            holder.switchView.setChecked(true);
            holder.switchView.setActivated(true);
            holder.yesText.setText(R.string.recommend);
            holder.yesText.setTextColor(context.getResources().getColor(R.color.green_cart));

        } else {
            holder.switchView.setChecked(false);
            holder.switchView.setActivated(false);
            holder.yesText.setText(R.string.don_t);
            holder.yesText.setTextColor(context.getResources().getColor(R.color.cart_dont_substitute));
        }

        // The vendor logo area appears only when the item has a vendor code; tapping it opens the
        // vendor dialog wired in the holder's constructor.
        if (!TextUtils.isEmpty(currentItem.getVendorCode()) && currentItem.getVendorCode() != null) {
            holder.vendorLogoLayout.setVisibility(View.VISIBLE);
            Glide.with(Objects.requireNonNull(context))
                  .load(currentItem.getVendorLogo())
                  .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                  .into(holder.vendorLogoImage);

        } else {
            holder.vendorLogoLayout.setVisibility(View.GONE);
        }

        // Set up listeners
        if (holder.noteWatcher != null) {
            // A recycled holder still carries the watcher from its previous bind; it is removed
            // first so only one watcher, closed over the current row's label, reacts to edits.
            holder.noteEditText.removeTextChangedListener(holder.noteWatcher);
        }
        holder.noteWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Called before text changes
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called while text is changing
            }

            // Any non-empty text turns the action into Save in green. When the field is emptied, a
            // row bound with an existing note keeps showing Save, while a row bound without one
            // goes back to its add label, grey colours and plain note icon.
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    holder.editNoteText.setVisibility(View.VISIBLE);
                    holder.editNoteText.setText(context.getResources().getString(R.string.save));
                    holder.editNoteText.setTextColor(context.getResources().getColor(R.color.cart_custom_config_option));
                    holder.addNoteText.setTextColor(context.getResources().getColor(R.color.cart_custom_config_option));
                    holder.noteImage.setImageResource(R.drawable.cart_edit_note_green);
                } else if (editable.toString().length() == 0) {
                    if (editNoteText.equals(context.getResources().getString(R.string.edit_))) {
                        holder.editNoteText.setText(context.getResources().getString(R.string.save));
                    } else {
                        holder.editNoteText.setText(editNoteText);
                        holder.editNoteText.setTextColor(context.getResources().getColor(R.color.cart_each_color));
                        holder.addNoteText.setTextColor(context.getResources().getColor(R.color.cart_each_color));
                        holder.noteImage.setImageResource(R.drawable.cart_note);
                    }
                }
            }
        };
        holder.noteEditText.addTextChangedListener(holder.noteWatcher);

        // The note area, its icon and its label all run saveNoteAndToggle; the position is the one
        // captured at bind, and the quote item id is read from the list at click time.
        holder.addNoteLayout.setOnClickListener(v -> saveNoteAndToggle(holder.noteImage,holder.noteLayout,holder.editNoteText,
                holder.noteEditText, position, cartItems.get(position).getQuoteItemId()));

        holder.noteImage.setOnClickListener(v -> saveNoteAndToggle(holder.noteImage,holder.noteLayout,holder.editNoteText,
                holder.noteEditText, position, cartItems.get(position).getQuoteItemId()));

        holder.addNoteText.setOnClickListener(v -> saveNoteAndToggle(holder.noteImage,holder.noteLayout,holder.editNoteText,
                holder.noteEditText, position, cartItems.get(position).getQuoteItemId()));

        // All three wishlist controls report the item id, its name and the quantity text currently
        // shown in the row.
        holder.wishlistLayout.setOnClickListener(view -> actionListener.onItemRemoved(cartItems.get(position).getId(),
                cartItems.get(position).getName(), holder.stockQuantityText.getText().toString()));

        holder.wishImage.setOnClickListener(view -> actionListener.onItemRemoved(cartItems.get(position).getId(),
                cartItems.get(position).getName(), holder.stockQuantityText.getText().toString()));

        holder.addToListText.setOnClickListener(v -> actionListener.onItemRemoved(cartItems.get(position).getId(),
                cartItems.get(position).getName(), holder.stockQuantityText.getText().toString()));

        // Saves only a non-empty note; unlike saveNoteAndToggle it leaves the editor open and does
        // not hide the keyboard.
        holder.addNoteButton.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(holder.noteEditText.getText().toString())) {
                actionListener.onNoteSaved(String.valueOf(cartItems.get(position).getQuoteItemId()),
                        holder.noteEditText.getText().toString(), position);
            } else Toast.makeText(context, context.getString(R.string.please_enter_note), Toast.LENGTH_LONG).
                     show();
        });


        // Both delete icons open the same confirmation dialog; the item is reported to the
        // listener only when the user confirms.
        holder.deleteImage.setOnClickListener(view -> {
            String message = context.getResources().getString(R.string.are_you_sure_want_to_delet);
            showRemoveDialog(context, message, position);
        });

        holder.deleteSoldOutImage.setOnClickListener(view -> {
            String message = context.getResources().getString(R.string.are_you_sure_want_to_delet);
            showRemoveDialog(context, message, position);
        });

        // Available stock is read again from the clicked item rather than taken from the shared
        // quantity field, which the latest bind may have set from another row. The listener
        // receives the count read back after the increment and true for an increase.
        holder.plusImage.setOnClickListener(v -> {
            quantity = parseIntSafe(cartItems.get(position).getStockQuantity());
            // Integer.parseInt needs the box to hold a whole number; only bind and the two step
            // methods write it, and both write integers.
            int currentQty = Integer.parseInt(holder.stockQuantityText.getText().toString());
            if (incrementQuantity(quantity, currentQty, holder.stockQuantityText))
                actionListener.onQuantityChanged(cartItems.get(position).getId(),
                        Integer.parseInt(holder.stockQuantityText.getText().toString()),
                        cartItems.get(position).getQuoteItemId(), position, true);
        });

        // Reports only when decrementQuantity lowered the count, so the listener never receives a
        // quantity below 1 from this button.
        holder.minusImage.setOnClickListener(v -> {
            quantity = parseIntSafe(cartItems.get(position).getStockQuantity());
            int currentQty = Integer.parseInt(holder.stockQuantityText.getText().toString());
            if (decrementQuantity(quantity, currentQty, holder.stockQuantityText))
                actionListener.onQuantityChanged(cartItems.get(position).getId(),
                        Integer.parseInt(holder.stockQuantityText.getText().toString()),
                        cartItems.get(position).getQuoteItemId(), position, false);
        });


        // The value sent is the opposite of the activated state set at bind: activated sends "0",
        // otherwise "1". The row itself changes only when something rebinds it with an updated
        // item.
        holder.switchView.setOnClickListener(view -> {
            String substitutionValue = holder.switchView.isActivated() ? "0" : "1";
            actionListener.onSubstitutionToggled(cartItems.get(position), substitutionValue, position);
        });

        // Opens the substitution dialog for the item at the position captured at bind.
        holder.specifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubstitutionDialog(cartItems.get(position), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * Inner rather than static so it can use the adapter's fonts, list, preferences and listener.
     * Its constructor looks up every view and sets fonts once per holder; only the vendor logo and
     * whole-row clicks are attached here, while bindItemView replaces the other listeners on each
     * bind.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView productImage;
        private final TextView productName;
        private final TextView selectedOptionText;
        private final AppCompatImageView deleteImage;
        private final AppCompatImageView minusImage;
        private final TextView stockQuantityText;
        private final AppCompatImageView plusImage;
        private final TextView substituteText;
        private final Switch switchView;
        private final LinearLayout addNoteLayout;
        private final TextView addNoteText;
        private final AppCompatImageView noteImage;
        private final LinearLayout noteLayout;
        private final EditText noteEditText;
        private final Button addNoteButton;
        private final TextView editNoteText;
        private final LinearLayout wishlistLayout;
        private final AppCompatImageView wishImage;
        private final TextView addToListText;
        private final TextView yesText;
        private final RelativeLayout soldOutLayout;
        private final AppCompatImageView deleteSoldOutImage;
        private final TextView normalPriceText;
        private final TextView specialPriceText;
        private final TextView measurementText;
        private final TextView finalPriceText;

        /**
         * These label views, like measurementText, only receive a font in the constructor;
         * bindItemView never sets their text.
         */
        private final TextView kwd1Text;
        private final TextView kwd2Text;
        private final TextView kwd3Text;
        private final LinearLayout normalLayout;


        private final RelativeLayout mainLayout;
        private final AppCompatImageView soldImage;
        private final TextView specifyText;
        private final RelativeLayout vendorLogoLayout;
        private final AppCompatImageView vendorLogoImage;
        /**
         * The watcher attached by the latest bind, kept so the next bind can detach it before
         * adding its own.
         */
        private TextWatcher noteWatcher;

        CartViewHolder(View itemView) {
            super(itemView);

            specifyText = itemView.findViewById(R.id.txtVSpecify);
            productImage = itemView.findViewById(R.id.imgV_item);
            productName = itemView.findViewById(R.id.txtV_product_name);
            selectedOptionText = itemView.findViewById(R.id.txtV_selected_option);
            deleteImage = itemView.findViewById(R.id.imgV_delete_item);
            minusImage = itemView.findViewById(R.id.imgMinus);
            stockQuantityText = itemView.findViewById(R.id.txtVStockQun);
            plusImage = itemView.findViewById(R.id.imgPlus);
            substituteText = itemView.findViewById(R.id.txtVSubstitute);
            switchView = itemView.findViewById(R.id.switchOnOff);
            addNoteLayout = itemView.findViewById(R.id.rlAddNote);
            addNoteText = itemView.findViewById(R.id.txtVAddNote);
            noteImage = itemView.findViewById(R.id.imgNote);
            noteLayout = itemView.findViewById(R.id.llNote);
            noteEditText = itemView.findViewById(R.id.edtNote);
            addNoteButton = itemView.findViewById(R.id.btnAddNote);
            editNoteText = itemView.findViewById(R.id.txtVEditNote);
            wishlistLayout = itemView.findViewById(R.id.wishlist_layout);
            wishImage = itemView.findViewById(R.id.imgWish);
            addToListText = itemView.findViewById(R.id.txtVAddToList);
            normalPriceText = itemView.findViewById(R.id.txtV_product_normal_price);
            specialPriceText = itemView.findViewById(R.id.txtV_product_special_Price);
            measurementText = itemView.findViewById(R.id.txtVMeasurement);
            finalPriceText = itemView.findViewById(R.id.txt_final_price);
            kwd1Text = itemView.findViewById(R.id.txtV_kwd1);
            kwd2Text = itemView.findViewById(R.id.txtV_kwd2);
            kwd3Text = itemView.findViewById(R.id.txtV_kwd3);
            normalLayout = itemView.findViewById(R.id.llnormal);
            yesText = itemView.findViewById(R.id.txtV_yes);
            soldOutLayout = itemView.findViewById(R.id.llsold);
            deleteSoldOutImage = itemView.findViewById(R.id.imgVDeleteSoldOut);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            soldImage = itemView.findViewById(R.id.imgV_sold);
            vendorLogoLayout = itemView.findViewById(R.id.relativeLayoutVendorLogo);
            vendorLogoImage = itemView.findViewById(R.id.vendorLogoImageView);


            // Fonts do not depend on the item, so they are set once when the holder is created
            // rather than on every bind.
            productName.setTypeface(regularFont);
            selectedOptionText.setTypeface(regularFont);
            normalPriceText.setTypeface(regularFont);
            specialPriceText.setTypeface(semiboldFont);
            finalPriceText.setTypeface(boldFont);
            stockQuantityText.setTypeface(semiboldFont);
            measurementText.setTypeface(semiboldFont);
            substituteText.setTypeface(regularFont);
            addNoteText.setTypeface(regularFont);
            noteEditText.setTypeface(regularFont);
            addNoteButton.setTypeface(regularFont);
            addToListText.setTypeface(regularFont);
            yesText.setTypeface(regularFont);
            kwd1Text.setTypeface(regularFont);
            kwd2Text.setTypeface(regularFont);
            kwd3Text.setTypeface(semiboldFont);

            // These two listeners do not depend on the bound item, so they are attached once and
            // look up the item by the holder's adapter position at tap time.
            vendorLogoLayout.setOnClickListener(this::onVendorLogoClick);

            itemView.setOnClickListener(view -> onItemClick(itemView, view));
        }

        private void onVendorLogoClick(View view) {
            showVendorDialog(cartItems.get(getAdapterPosition()));
        }

        /**
         * A tap on a row whose item has an error disables the row view instead of reporting the
         * tap; a later bind of an available item enables it again.
         */
        private void onItemClick(View itemView, View view) {
            if (cartItems.get(getAdapterPosition()).getError() != null && !TextUtils.isEmpty(cartItems.get(getAdapterPosition()).getError())) {
                itemView.setClickable(false);
                itemView.setEnabled(false);
            } else actionListener.onItemClick(itemView, getAdapterPosition());
        }

        /**
         * Builds a new dialog on each tap describing the vendor's delivery time and warranty, with
         * the vendor code shown in bold through HTML.
         */
        private void showVendorDialog(CartItem item) {
            int width;
            int height;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            final Dialog dialog = new Dialog(Objects.requireNonNull(context));
            dialog.setContentView(R.layout.vendor_desc_delivery_warranty_dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen
                // width and is as tall as its content.
                window.setLayout(-1, -2);

            }

            String language = userPrefs.getLanguage();
            if ((language != null) && (!TextUtils.isEmpty(language))) {
                // Language "0" or "en" lays the dialog out left to right (0) and "ar" right to
                // left (1); any other value keeps the default direction.
                if (language.equals("0") || language.equals("en")) {
                    Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(0);
                } else if (language.equals("ar")) {
                    Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(1);
                }
            }

            ImageView btnDialog;
            TextView tvDelivery, tvDlivryDesc, tvWarrenty, tvwarrentyDesc;

            btnDialog = dialog.findViewById(R.id.btn_close_dialog);
            tvDelivery = dialog.findViewById(R.id.textViewDelivery);
            tvDlivryDesc = dialog.findViewById(R.id.textViewDiliveryDescription);
            tvWarrenty = dialog.findViewById(R.id.textViewWarranty);
            tvwarrentyDesc = dialog.findViewById(R.id.textViewWarrantyDescription);
            tvDelivery.setTypeface(boldFont);
            tvDlivryDesc.setTypeface(regularFont);
            tvWarrenty.setTypeface(boldFont);
            tvwarrentyDesc.setTypeface(regularFont);

            // vendor heading string
            String vendorCode = "<b>" + item.getVendorCode() + "</b> ";

            // A lead time of "1" gets the singular day word and any other non-empty value the
            // plural, so "3" becomes "3 " followed by the plural string; an empty lead time stays
            // empty and the sentence ends after the within word.
            String daysTxtVal;
            String leadTimeDays = item.getLeadTimeOfDelivery();

            if (!leadTimeDays.equals("")) {
                if (leadTimeDays.equalsIgnoreCase("1")) {
                    daysTxtVal = context.getResources().getString(R.string.Day);
                    leadTimeDays = leadTimeDays + " " + daysTxtVal;
                } else {
                    daysTxtVal = context.getResources().getString(R.string.Days);
                    leadTimeDays = leadTimeDays + " " + daysTxtVal;
                }
            }

            String vendorWarranty = item.getWarranty();
            String replace = item.getVendorCode();
            String replacedWarranty = vendorWarranty;

            // highlight the vendor code inside the warranty text
            if (!TextUtils.isEmpty(replace)) {
                // Each occurrence of the vendor code in the warranty text becomes the bold HTML
                // form, so code "V1" in "Warranty by V1" becomes "Warranty by <b>V1</b> " before
                // Html.fromHtml renders it.
                replacedWarranty = vendorWarranty.replace(replace, vendorCode);
            }

            //Set text dynamically to TextViews
            tvDelivery.setText(context.getResources().getString(R.string.txt_delivery));
            // The delivery sentence is assembled as HTML so the vendor code renders bold:
            // delivered-by text, bold code, within text, then the lead time.
            tvDlivryDesc.setText(Html.fromHtml(
                    context.getResources().getString(R.string.this_item_will_be_deilivered_by) + " " + vendorCode
                            + " " +
                            context.getResources().getString(R.string.within) + " " + leadTimeDays));
            tvWarrenty.setText(context.getResources().getString(R.string.txt_warranty));
            tvwarrentyDesc.setText(Html.fromHtml(replacedWarranty));


            // if button is clicked, close the custom dialog
            btnDialog.setOnClickListener(view -> dismissVendorDialog(dialog,view));
            dialog.show();
        }

        private static void dismissVendorDialog(Dialog dialog, View v) {
            dialog.dismiss();
        }
    }

    /**
     * Callbacks through which the host does the work for each row action; the adapter passes the
     * ids those calls need and the position captured when the row was bound.
     */
    public interface CartActionListener {

        void onItemClick(View view, int position);

        /**
         * The value is "1" to turn substitution on and "0" to turn it off; the row switch calls
         * this, and so does submitSubstitution when a submitted choice changes the item's switch
         * value.
         */
        void onSubstitutionToggled(CartItem item, String substitutionValue, int position);

        /**
         * quoteItemId arrives as a string converted from the item's integer quote item id.
         */
        void onNoteSaved(String quoteItemId, String note, int position);


        /**
         * quantity is the count after the step, and isIncrease tells the plus button from the
         * minus button.
         */
        void onQuantityChanged(String itemId, int quantity, int quoteItemId, int position, boolean isIncrease);

        /**
         * Called by the three wishlist controls, with quantity as the text shown in the row at tap
         * time.
         */
        void onItemRemoved(String itemId, String itemName, String quantity);

        /**
         * Called once the delete dialog is confirmed; the last argument receives the row's index
         * in the list.
         */
        void onItemSubmitted(String itemId, String productAttributeId, String selectedValue,
                             String childId, String quoteItemId, int cartItemCount);

    }

    /**
     * Acts as both save and open/close: when the action label reads Save (compared ignoring case)
     * a non-empty note is sent to the listener with the keyboard hidden, and an empty one gets a
     * toast. The editor then flips between shown and gone either way, so a tap that saves also
     * collapses it; an INVISIBLE editor is left as it is.
     */
    private void saveNoteAndToggle(
            ImageView image,LinearLayout layout,TextView textView,EditText editText,
                                   int index,int quoteItemId) {

        String saveText = context.getString(R.string.save);
        if (textView.getText().toString().equalsIgnoreCase(saveText)) {
            String noteText = editText.getText().toString();
            if (!TextUtils.isEmpty(noteText)) {
                KeyboardUtils.hideKeyboard(context, textView);
                actionListener.onNoteSaved(String.valueOf(quoteItemId), noteText, index);
            } else {
                // Empty note: ask the user to enter one
                Toast.makeText(context, context.getString(R.string.please_enter_note), Toast.LENGTH_LONG).
                     show();
            }
        }

        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
        } else if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a new dialog on each call; it is cancelable, so back or an outside tap closes it
     * without any callback.
     */
    private void showRemoveDialog(Context context, String message, int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.dialog_remove_cart_item);

        // "en" lays the dialog out left to right (0) and "ar" right to left (1); other languages
        // keep the default.
        if (userPrefs.getLanguage().equals("en")) {
            dialog.getWindow().getDecorView().setLayoutDirection(0);
        } else if (userPrefs.getLanguage().equals("ar")) {
            dialog.getWindow().getDecorView().setLayoutDirection(1);
        }
        // The animation style is applied through the window attributes after the content is set.
        dialog.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        //dialog action Yes
        Button btnYes = dialog.findViewById(R.id.btnYes);

        //dialog action No
        Button btnNo = dialog.findViewById(R.id.btnNo);

        // The message text is passed in by the caller, so the same dialog layout can show any
        // confirmation text.
        TextView tvMsg = dialog.findViewById(R.id.tvMessage);
        tvMsg.setText(message);

        dialog.setCancelable(true);
        btnYes.setOnClickListener(v -> removeItemFromDialog(position, dialog,v));
        btnNo.setOnClickListener(v -> dismissDialog(dialog,v));
        dialog.show();
    }

    /**
     * Looks up the item at the index captured when the row was bound and reports it; the row is
     * not removed here, which leaves that to the listener, and removeItem is public for it.
     */
    private void removeItemFromDialog(int index, Dialog dialog, View v) {

        CartItem item = cartItems.get(index);
        actionListener.onItemSubmitted(item.getId(), item.getProductAttributeId(),
                item.getSelectedValue(), item.getChildId(), String.valueOf(item.getQuoteItemId()), index);
        dialog.cancel();
    }

    private static void dismissDialog(Dialog dialog,View v) {
        dialog.cancel();
    }


    /**
     * Refuses only when both the shown count and the available stock are zero; otherwise it raises
     * the shown count by one without comparing it to stock, so shown 2 with stock 0 becomes 3. The
     * return value tells the caller whether to report the change.
     */
    private boolean incrementQuantity(int availableQty, int currentQty, TextView stockQuantityText) {

        boolean canIncrement = false;

        if (currentQty == 0 && availableQty == 0) {
            // Handle the case when quantity is out of stock
            Toast.makeText(this.context, this.context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).
                 show();
        } else {
            int newQuantity = currentQty + 1;
            stockQuantityText.setText(String.valueOf(newQuantity));
            canIncrement = true;
        }

        return canIncrement;
    }

    /**
     * Lowers the shown count only while it is above 1, so 3 becomes 2 and true is returned; at 1
     * or 0 it shows a toast and returns false, using the out-of-stock message only when the shown
     * and available counts are both zero.
     */
    private boolean decrementQuantity(int availableQty, int currentQty, TextView stockQuantityText) {

        boolean canDecrement = true;

        if (currentQty > 1) {
            int newQuantity = currentQty - 1;
            stockQuantityText.setText(String.valueOf(newQuantity));
        } else {
            if (currentQty == 0 && availableQty == 0) {
                Toast.makeText(this.context, this.context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).
                     show();
            } else {
                Toast.makeText(this.context, this.context.getResources().getString(R.string.least_quantity_selected), Toast.LENGTH_SHORT).
                     show();
            }

            canDecrement = false;
        }

        return canDecrement;
    }

    /**
     * Parses through float so decimal strings work, truncating toward zero: "5.000" and "5.9" both
     * give 5. Null, empty or non-numeric input is caught, its stack trace printed, and 0 returned.
     */
    private int parseIntSafe(String value) {
        try {
            return (int) Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Removes thousands separators before parsing, so "1,250.500" gives 1250.5; a null or
     * non-numeric price throws.
     */
    private double parsePrice(String price) {
        // parse price removing commas if needed
        return Double.parseDouble(price.replace(",", ""));
    }

    /**
     * Parses the string as it is, with no commas removed, so the value must be a plain decimal
     * such as "1.750".
     */
    private double parseDoubleValue(String value) {
        return Double.parseDouble(value);
    }

    /**
     * Uses the special price only when it is positive and strictly below the base: base 2.5 with
     * special 1.75 gives 1.75, special 0 gives 2.5, and special 3.0 gives 2.5.
     */
    private double effectivePrice(String price, String specialPrice) {
        double base = parsePrice(price);
        double special = parseDoubleValue(specialPrice);
        // use the special price when it is set and lower than the base price
        if (special > 0 && base > special) {
            return special;
        }
        return base;
    }

    /**
     * Uses the item's stored quantity, so the total changes only when the row is rebound with an
     * updated item, not when plus or minus edit the shown count.
     */
    private double lineTotal(CartItem item) {
        return item.getQuantity() * effectivePrice(item.getPrice(), item.getSpecialPrice());
    }

    /**
     * Always three decimals with English symbols, so the separator is a dot and digits stay Latin
     * even under an Arabic locale; 5.25 gives "5.250" and 0 gives "0.000".
     */
    private static String formatPrice(double value) {
        DecimalFormat df = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return df.format(value);
    }

    /**
     * Turns off both enabled and clickable on each editing control; the sold-out delete icon and
     * the row view are not touched here.
     */
    private void disableControls(ImageView minusImage, ImageView plusImage, LinearLayout wishlistLayout, ImageView wishImage,
                                 TextView addToListText, LinearLayout addNoteLayout, ImageView noteImage, TextView editNoteText, TextView addNoteText, Switch switchView) {
        minusImage.setEnabled(false);
        minusImage.setClickable(false);
        plusImage.setClickable(false);
        plusImage.setEnabled(false);
        wishlistLayout.setEnabled(false);
        wishlistLayout.setClickable(false);
        wishImage.setEnabled(false);
        wishImage.setClickable(false);
        addToListText.setClickable(false);
        addToListText.setEnabled(false);
        addNoteLayout.setClickable(false);
        addNoteLayout.setEnabled(false);
        noteImage.setEnabled(false);
        noteImage.setClickable(false);
        editNoteText.setEnabled(false);
        editNoteText.setClickable(false);
        addNoteText.setEnabled(false);
        addNoteText.setClickable(false);
        switchView.setClickable(false);
        switchView.setEnabled(false);


    }

    /**
     * Mirror of disableControls, restoring enabled and clickable on the same controls for rows
     * whose item has no error.
     */
    private void enableControls(ImageView minusImage, ImageView plusImage, LinearLayout wishlistLayout, ImageView wishImage,
                                TextView addToListText, LinearLayout addNoteLayout, ImageView noteImage, TextView editNoteText, TextView addNoteText, Switch switchView) {
        minusImage.setEnabled(true);
        minusImage.setClickable(true);
        plusImage.setClickable(true);
        plusImage.setEnabled(true);
        wishlistLayout.setEnabled(true);
        wishlistLayout.setClickable(true);
        wishImage.setEnabled(true);
        wishImage.setClickable(true);
        addToListText.setClickable(true);
        addToListText.setEnabled(true);
        addNoteLayout.setClickable(true);
        addNoteLayout.setEnabled(true);
        noteImage.setEnabled(true);
        noteImage.setClickable(true);
        editNoteText.setEnabled(true);
        editNoteText.setClickable(true);
        addNoteText.setEnabled(true);
        addNoteText.setClickable(true);
        switchView.setClickable(true);
        switchView.setEnabled(true);

    }

    /**
     * The substitution dialog last opened; the back, done and submit handlers close whatever
     * dialog this field holds when they run.
     */
    Dialog substitutionDialog;

    /**
     * Opens a full-screen dialog for one cart item and starts loading its options. The item and
     * its position go into adapter fields first because the fetch and submit callbacks read them
     * later, and the flags and option list are reset before the fetch so nothing carries over from
     * the previous item. Any exception while building the dialog is only printed, and the dialog
     * may then not appear.
     */
    private void showSubstitutionDialog(CartItem selectedItem, int itemPosition) {
        try {
            this.selectedItem = selectedItem;
            this.itemPosition = itemPosition;
            substitutionDialog = new Dialog(context, R.style.FullScreenDialogStyle);
            substitutionDialog.requestWindowFeature(
                    Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(substitutionDialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
            substitutionDialog.setContentView(R.layout.substitution_popup_layout);
            if (userPrefs.getLanguage().equals("en")) {
                substitutionDialog.getWindow().
                        getDecorView().setLayoutDirection(0);
            } else if (userPrefs.getLanguage().equals("ar")) {
                substitutionDialog.getWindow().
                        getDecorView().setLayoutDirection(1);
            }
            substitutionDialog.getWindow().
                    getAttributes().
                    windowAnimations = R.style.DialogAnimation;

            //main layout
            mainLayout = substitutionDialog.findViewById(R.id.llMain);


            //back image
            ImageView imgBack = substitutionDialog.findViewById(R.id.imgBack);
            // The back arrow is mirrored for Arabic so it points the right way in a right-to-left
            // layout.
            if (userPrefs.getLanguage().equalsIgnoreCase("ar")) {
                imgBack.setRotationY(180);
            }

            //on click of back button
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog with no request and no change to the row.
                    substitutionDialog.dismiss();
                }
            });

            //Heading text
            TextView txtVTitle = substitutionDialog.findViewById(R.id.txtVTitle);

            //Message des
            messageView = substitutionDialog.findViewById(R.id.txtVMsg);

            //item image
            ImageView imgVItemImage = substitutionDialog.findViewById(R.id.imgVItemimage);

            //Alternative text
            TextView txtVAlternate = substitutionDialog.findViewById(R.id.txtVAlternate);

            //product name
            productNameView = substitutionDialog.findViewById(R.id.txtVProName);

            //product measurement
            productMeasurementView = substitutionDialog.findViewById(R.id.txtVProMeasurement);

            //product kwd
            productKwdView = substitutionDialog.findViewById(R.id.txtVProKwd);

            //product price
            productPriceView = substitutionDialog.findViewById(R.id.txtVProPrice);


            //get substitution recycler view
            substitutionRecycler = substitutionDialog.findViewById(R.id.recyclerSubstitution);

            // setHasFixedSize tells RecyclerView that item changes never change its own size, so
            // updates to single options skip a full relayout.
            substitutionRecycler.setHasFixedSize(true);
            substitutionRecycler.setNestedScrollingEnabled(false);
            //set Layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            substitutionRecycler.setLayoutManager(layoutManager);

            //get best choice view
            TextView txtVBestChoice = substitutionDialog.findViewById(R.id.txtVBestChoice);

            //get checkbox
            bestChoiceCheckBox = substitutionDialog.findViewById(R.id.checkBoxBestChoice);

            //Buttons layout
            buttonsLayout = substitutionDialog.findViewById(R.id.llButtons);

            //Title layout
            titleLayout = substitutionDialog.findViewById(R.id.llTitle);

            //Done layout
            doneLayout = substitutionDialog.findViewById(R.id.llDone);

            //Get no substitution button
            Button btnNoSubstitution = substitutionDialog.findViewById(R.id.btnNoSubstitution);

            //Get approve button
            Button btnApprove = substitutionDialog.findViewById(R.id.btnApprove);

            //set data

            //product name
            productNameView.setText(this.selectedItem.getName());

            //set product measurement
            productMeasurementView.setText(this.selectedItem.getProductMeasurement());

            //set product price
            if (!TextUtils.isEmpty(this.selectedItem.getSpecialPrice()) && !this.selectedItem.getSpecialPrice().equalsIgnoreCase("0.000")) {
                // Shows the special price when it is non-empty and not "0.000", otherwise the
                // normal price, both reformatted to three decimals; unlike effectivePrice this
                // does not check that the special is the lower one.
                productPriceView.setText(formatAmount(parsePrice(this.selectedItem.getSpecialPrice())));
            } else {
                productPriceView.setText(formatAmount(parsePrice(this.selectedItem.getPrice())));
            }

            //set item image
            Glide.with(context)
               .load(this.selectedItem.getImageUrl())
               .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
               .error(R.drawable.default_teltefen1)
               .into(imgVItemImage);


            //On click listeners
            //On done button click
            doneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The done view only closes the dialog; by the time it is visible the submit
                    // has already updated the row.
                    substitutionDialog.dismiss();
                }
            });

            //on no substitution button click
            btnNoSubstitution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // noSubstitution is set before the request is built because buildSubmitRequest
                    // reads it to mark every option and the best choice as "2". The row is marked
                    // "0" and redrawn at once, before the server answers; submitSubstitution later
                    // closes the dialog and may change the switch value.
                    noSubstitution = true;
                    //submit no substitution using substitution api
                    submitSubstitution(buildSubmitRequest(selectedItem));

                    CartItem currentItem = selectedItem;

                    currentItem.setSubstitutionSelected("0");

                    cartItems.set(itemPosition, currentItem);
                    notifyItemChanged(itemPosition);
                }
            });

            //on approve button click
            btnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Approve needs at least one option flagged "1" or the best-choice box ticked;
                    // otherwise only a toast appears and nothing is sent. noSubstitution is
                    // cleared first so the request carries the actual selections.
                    noSubstitution = false;
                    boolean hasSelection = false;
                    if (substitutionOptions.size() > 0) {
                        for (SubstitutionProduct product :
                                substitutionOptions) {
                            if (product.getSelected().equalsIgnoreCase("1")) {
                                hasSelection = true;
                                break;
                            }
                        }
                    }
                    if (hasSelection || bestChoiceCheckBox.isChecked()) {
                        //submit substitution as approve
                        submitSubstitution(buildSubmitRequest(selectedItem));
                    } else {
                        Toast.makeText(context, R.string.please_select_substitution, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // The shimmer placeholder runs until the fetch answers; fetchSubstitutions stops and
            // hides it on a successful HTTP answer or a network failure.
            ShimmerFrameLayout shimmerFrameLayout = substitutionDialog.findViewById(R.id.shimmer_view_container);
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            shimmerFrameLayout.startShimmerAnimation();
            // Flags and options are reset per dialog, since fetchSubstitutions and
            // buildSubmitRequest read them for the item now being shown.
            noSubstitution = false;
            substitutionLoaded = false;
            bestChoiceSelected = false;
            substitutionOptions = new ArrayList<>();
            String requestData = buildFetchRequest(selectedItem);
            //fetch substitution data from server
            fetchSubstitutions(requestData, shimmerFrameLayout);
            // Not cancelable, so the dialog closes only through the back arrow, the done layout or
            // the submit outcomes.
            substitutionDialog.getWindow().setBackgroundDrawableResource(R.color.background_dialog);
            substitutionDialog.setCancelable(false);
            substitutionDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Views of the open substitution dialog, assigned in showSubstitutionDialog and used by the
     * fetch and submit callbacks after it returns.
     */
    LinearLayout buttonsLayout, titleLayout, doneLayout;
    TextView messageView, productNameView, productMeasurementView, productKwdView, productPriceView;
    RecyclerView substitutionRecycler;
    CheckBox bestChoiceCheckBox;
    /**
     * Main content of the substitution dialog, made visible once options load and hidden again
     * after a successful approve.
     */
    public LinearLayout mainLayout;

    /**
     * Position of the item in the open dialog, captured when it opened; the callbacks write the
     * updated item back into cartItems at this index.
     */
    int itemPosition;
    /**
     * Adapter for the option list, created anew for each successful fetch that returns options.
     */
    SubstitutionAdapter2 substitutionAdapter;

    /**
     * Sends the JSON request as a single field named reqData and handles the answer
     * asynchronously; Retrofit on Android delivers these callbacks on the main thread, which lets
     * them change views directly.
     */
    private void fetchSubstitutions(String requestData, ShimmerFrameLayout shimmerFrameLayout) {
        LinkedHashMap<String, String> hashMapRequest = new LinkedHashMap<>();
        hashMapRequest.clear();
        hashMapRequest.put("reqData", requestData);

        ApiService apiService =
                RetrofitClient.getClientWithoutConverter().create(ApiService.class);
        Call<SubstitutionResponse> call =
                apiService.getSubstitutionProducts(hashMapRequest);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<SubstitutionResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubstitutionResponse> call,
                                   @NonNull Response<SubstitutionResponse> response) {
                if (response.isSuccessful()) {

                    try {
                        //hide progress
                        mainLayout.setVisibility(View.VISIBLE);
                        // On any successful HTTP answer the placeholder gives way to the content
                        // and buttons, even when the body's status turns out not to be "1".
                        shimmerFrameLayout.stopShimmerAnimation();
                        shimmerFrameLayout.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.VISIBLE);

                        SubstitutionResponse substitutionResponse = response.body();
                        // Only a body with status "1" fills the option list; any other status
                        // falls through to the message toast.
                        if (substitutionResponse != null && substitutionResponse.getStatus().equalsIgnoreCase("1")) {
                            mainLayout.setVisibility(View.VISIBLE);
                            buttonsLayout.setVisibility(View.VISIBLE);
                            if (substitutionResponse != null) {

                                // When options exist they become both the list shown and
                                // substitutionOptions, which approve and buildSubmitRequest read.
                                // The first option already flagged "1" marks the item as having
                                // substitutions selected, redraws its row and sets
                                // substitutionLoaded.
                                if (substitutionResponse.getSubstitutions().size() > 0) {

                                    substitutionAdapter = new SubstitutionAdapter2(substitutionResponse.getSubstitutions(), context,
                                            substitutionListener);
                                    substitutionRecycler.setAdapter(substitutionAdapter);
                                    substitutionOptions = substitutionResponse.getSubstitutions();
                                    //update substitution item with "1"
                                    for (SubstitutionProduct product : substitutionResponse.getSubstitutions()) {
                                        if (product.getSelected().equalsIgnoreCase("1")) {
                                            selectedItem.setSubstitutionSelected("1");
                                            cartItems.set(itemPosition, selectedItem);
                                            notifyItemChanged(itemPosition);
                                            substitutionLoaded = true;
                                            break;
                                        }
                                    }
                                }

                                // Best choice "1" ticks the box and records bestChoiceSelected,
                                // which keeps the reset below from clearing the shown selections.
                                if (substitutionResponse.getBestChoice().equalsIgnoreCase("1")) {
                                    //set best choice is checked
                                    bestChoiceCheckBox.setChecked(true);
                                    bestChoiceSelected = true;
                                } else {
                                    bestChoiceCheckBox.setChecked(false);
                                }

                                // When nothing was chosen before, every option is shown
                                // unselected: "2", which buildSubmitRequest sends for each option
                                // after no substitution, and "0" both become "0", and each row is
                                // redrawn. A best choice of "2" or "0" leaves the box unticked.
                                if (!substitutionLoaded && !bestChoiceSelected) {
                                    //reset don't substitute values
                                    int index = 0;
                                    for (SubstitutionProduct product : substitutionResponse.getSubstitutions()) {

                                        if (product.getSelected().equalsIgnoreCase("2")) {
                                            substitutionResponse.getSubstitutions().get(index).setSelected("0");

                                        } else if (product.getSelected().equalsIgnoreCase("0")) {
                                            substitutionResponse.getSubstitutions().get(index).setSelected("0");
                                        }
                                        substitutionResponse.getSubstitutions().set(index,
                                                substitutionResponse.getSubstitutions().get(index));

                                        substitutionAdapter.notifyItemChanged(index);
                                        index++;
                                    }

                                    if (substitutionResponse.getBestChoice().equalsIgnoreCase("2")) {
                                        bestChoiceCheckBox.setChecked(false);
                                    } else if (substitutionResponse.getBestChoice().equalsIgnoreCase("0")) {
                                        bestChoiceCheckBox.setChecked(false);
                                    }
                                }
                            }
                        } else {
                            // A status other than "1" shows the server's message, or a fixed text
                            // when the body is null.
                            Toast.makeText(context, substitutionResponse == null ? "Unable to load substitutions" : substitutionResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        // Any exception while filling the views is printed and the dialog stays as
                        // it is.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<SubstitutionResponse> call, @NonNull Throwable t) {
                //hide progress
                shimmerFrameLayout.stopShimmerAnimation();
                // A network failure only hides the placeholder; no toast is shown and the dialog
                // stays open for the back arrow.
                shimmerFrameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Records which button started the submit: true for no substitution, false for approve.
     * buildSubmitRequest and the submit callback both read it, so it must be set before the
     * request is built.
     */
    boolean noSubstitution = false;

    /**
     * Builds the JSON string sent as reqData. Store id falls back to "1" and quote id to "" when
     * unset, users for whom isLoggedIn is false also send the device's ANDROID_ID, and isFromCart
     * is always "1". On a JSONException the fields added so far are still returned.
     */
    private String buildFetchRequest(CartItem selectedItem) {

        JSONObject mainObject = new JSONObject();
        try {

            //set store id
            if (userPrefs.getStoreId() != null && !TextUtils.isEmpty(userPrefs.getStoreId())) {
                mainObject.put("store_id", userPrefs.getStoreId());
            } else {
                mainObject.put("store_id", "1");
            }

            //set product id
            mainObject.put("product_id", selectedItem.getId());

            //set customer id
            mainObject.put("customer_id", userPrefs.getUserId());

            //set quote id
            if (userPrefs.getQuoteId() != null && !TextUtils.isEmpty(userPrefs.getQuoteId())) {
                mainObject.put("quote_id", userPrefs.getQuoteId());
            } else {
                mainObject.put("quote_id", "");
            }
            if (!userPrefs.isLoggedIn()) {
                mainObject.put("device_id", Settings.Secure.getString(Objects.requireNonNull(context).
                        getContentResolver(), Settings.Secure.ANDROID_ID));
            }

            mainObject.put("isFromCart", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject.toString();
    }

    /**
     * Starts with the same identifying fields as buildFetchRequest, then adds the choice: one
     * entry per loaded option, a best-choice entry with a fixed SKU, no_substitution and the quote
     * item id. Approving with two options where only the second is flagged and the box unticked
     * gives isSelected "0", "1", then "0" for best choice and no_substitution "0"; after the
     * no-substitution button every entry and no_substitution are "2".
     */
    private String buildSubmitRequest(CartItem selectedItem) {
        JSONObject mainObject = new JSONObject();
        try {

            //set store id
            if (userPrefs.getStoreId() != null && !TextUtils.isEmpty(userPrefs.getStoreId())) {
                mainObject.put("store_id", userPrefs.getStoreId());
            } else {
                mainObject.put("store_id", "1");
            }

            //set product id
            mainObject.put("product_id", selectedItem.getId());

            //set customer id
            mainObject.put("customer_id", userPrefs.getUserId());

            //set quote id
            if (userPrefs.getQuoteId() != null && !TextUtils.isEmpty(userPrefs.getQuoteId())) {
                mainObject.put("quote_id", userPrefs.getQuoteId());
            } else {
                mainObject.put("quote_id", "");
            }
            if (!userPrefs.isLoggedIn()) {
                mainObject.put("device_id", Settings.Secure.getString(Objects.requireNonNull(context).
                        getContentResolver(), Settings.Secure.ANDROID_ID));
            }


            //set substitution options
            JSONArray substitutionArray = new JSONArray();
            if (substitutionOptions.size() > 0) {
                for (SubstitutionProduct product : substitutionOptions) {
                    JSONObject substitutionObject = new JSONObject();
                    substitutionObject.put("productSku", product.getSku());
                    if (!noSubstitution) {
                        if (product.getSelected().equalsIgnoreCase("1")) {
                            substitutionObject.put("isSelected", "1");
                        } else substitutionObject.put("isSelected", "0");
                    } else {
                        substitutionObject.put("isSelected", "2");
                    }

                    substitutionArray.put(substitutionObject);
                }
            }

            //append best choice
            JSONObject bestChoiceObject = new JSONObject();
            if (!noSubstitution) {
                if (bestChoiceCheckBox.isChecked()) {
                    bestChoiceObject.put("isSelected", "1");
                } else {
                    bestChoiceObject.put("isSelected", "0");
                }
            } else bestChoiceObject.put("isSelected", "2");


            bestChoiceObject.put("productSku", "sultan_picker_best_choice");

            // The best-choice entry always comes last and is sent even when no options were
            // loaded.
            substitutionArray.put(bestChoiceObject);

            mainObject.put("substitutionOptions", substitutionArray);

            if (noSubstitution) {
                mainObject.put("no_substitution", "2");
            } else mainObject.put("no_substitution", "0");


            mainObject.put("quote_item_id", selectedItem.getQuoteItemId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject.toString();
    }

    /**
     * Set when a fetched option is already flagged "1"; together with bestChoiceSelected it
     * decides whether fetchSubstitutions resets the shown selections.
     */
    boolean substitutionLoaded = false;

    //submit updated substitution list
    private void submitSubstitution(String requestData) {
        // Posts the request built by buildSubmitRequest and changes the row only when the answer's
        // status is "1". Gson turns the body back into a JSON string so org.json can read status
        // and message; a missing field throws JSONException, which is printed and ends the
        // handling without a toast.
        LinkedHashMap<String, String> hashMapRequest = new LinkedHashMap<>();
        hashMapRequest.clear();
        hashMapRequest.put("reqData", requestData);

        ApiService apiService =
                RetrofitClient.getClientWithoutConverter().create(ApiService.class);
        Call<JsonObject> call =
                apiService.setSubstitutionProducts(hashMapRequest);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    try {
                        String responseSubmit = new Gson().toJson(response.body());

                        JSONObject jsonObject = new JSONObject(responseSubmit);

                        if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                            // After approve the dialog switches to its done view: content and
                            // buttons hidden, title and message made INVISIBLE so they keep their
                            // space.
                            if (!noSubstitution) {
                                doneLayout.setVisibility(View.VISIBLE);
                                mainLayout.setVisibility(View.GONE);
                                buttonsLayout.setVisibility(View.GONE);
                                titleLayout.setVisibility(View.INVISIBLE);
                                messageView.setVisibility(View.INVISIBLE);

                                // The item is marked as having substitutions, and if its switch
                                // value was "0" it becomes "1" and the listener is told, so
                                // approving a list also turns substitution on for the item.
                                selectedItem.setSubstitutionSelected("1");
                                boolean isNew = false;
                                if (selectedItem.getItemSubstitution().equalsIgnoreCase("0")) {
                                    selectedItem.setItemSubstitution("1");
                                    isNew = true;
                                }

                                cartItems.set(itemPosition, selectedItem);
                                notifyItemChanged(itemPosition);
                                if (isNew) {
                                    actionListener.onSubstitutionToggled(cartItems.get(itemPosition), "1", itemPosition);
                                }
                                // The done view stays for one second before the dialog closes; new
                                // Handler() posts on the looper of the thread running this
                                // callback.
                                Handler handler = new Handler();
                                handler.postDelayed(this::dismissSubstitutionDialog, 1000);
                            } else {

                                // No substitution closes the dialog at once, marks the item "0"
                                // and, if its switch value was "1", sets it to "0" and tells the
                                // listener.
                                substitutionDialog.dismiss();
                                selectedItem.setSubstitutionSelected("0");
                                boolean isNew = false;

                                if (selectedItem.getItemSubstitution().equalsIgnoreCase("1")) {
                                    selectedItem.setItemSubstitution("0");
                                    isNew = true;
                                }
                                cartItems.set(itemPosition, selectedItem);
                                notifyItemChanged(itemPosition);
                                if (isNew) {
                                    actionListener.onSubstitutionToggled(cartItems.get(itemPosition), "0", itemPosition);
                                }

                            }

                        }
                        // The server's message is shown for every answer that parses, whatever its
                        // status.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).
                             show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Called through the Handler one second after a successful approve, closing the dialog
            // held in substitutionDialog at that moment.
            private void dismissSubstitutionDialog() {
                substitutionDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // A network failure shows the error text and leaves the dialog open so the user
                // can retry or go back.
                Toast.makeText(context, "Substitution Error:- " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same three-decimal English format as formatPrice, used for the price in the substitution
     * dialog.
     */
    private static String formatAmount(double price) {

        DecimalFormat decimalFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        String amount = decimalFormat.format(price);
        return amount;
    }


    /**
     * Options for the open dialog, replaced on each open and again by a fetch that returns
     * options; approve and buildSubmitRequest read each option's selected flag from here.
     */
    ArrayList<SubstitutionProduct> substitutionOptions = new ArrayList<>();


    /**
     * The item in the open dialog; the callbacks change its flags in place and write it back at
     * itemPosition. The empty CartItem here is replaced each time the dialog opens.
     */
    CartItem selectedItem = new CartItem();
    /**
     * Set when the fetched best choice is "1"; like substitutionLoaded it stops the reset of shown
     * selections.
     */
    boolean bestChoiceSelected = false;
    //item substitution options interface listener
    SubstitutionAdapter2.OnSelectionChangedListener substitutionListener = new SubstitutionAdapter2.OnSelectionChangedListener() {
        // The body is empty; approve and buildSubmitRequest read the selected flags from
        // substitutionOptions when they run instead.
        @Override
        public void onSelectionChanged(ArrayList<SubstitutionProduct> items) {
        }
    };
}
