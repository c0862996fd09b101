/*
 * Shows a list of TimeItem rows, each with a time label, an optional price, an availability notice
 * and a checkbox. Selection is stored on the TimeItem objects in the caller's list. Tapping an
 * available row clears every flag, marks that row, redraws the list and passes the item to the
 * listener with the two ids given at construction. RecyclerView's create and bind callbacks hand
 * off to createSlotViewHolder and bindRow.
 */
package com.teltefen.sultancenter.adapter.timeslot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.timeslot.TimeItem;
import com.teltefen.sultancenter.utilities.custom_lib_model.CustomLibModel;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class TimeslotAdapter extends RecyclerView.Adapter {


    private final Activity activity;
    /**
     * The caller's list is kept as passed in, and selectPosition and clearSelection change its
     * items' selected flags directly.
     */
    private final List<TimeItem> slots;
    private int winiSize, winWidth;
    private LayoutInflater inflater;
    private String TAG;
    private final Typeface semiboldFont, regularFont;
    /**
     * Static, so every new adapter overwrites the label that all instances use.
     */
    private static String unitLabel;
    private final OnSlotClickListener listener;
    private final String secondaryId;
    private final String primaryId;
    private AppPreferences settings;


    public TimeslotAdapter(String primaryId, Activity activity, List<TimeItem> slots, OnSlotClickListener listener, String TAG, String secondaryId) {
        this.activity = activity;
        this.slots = slots;
        inflater = LayoutInflater.from(activity);
        this.TAG = getClass().getSimpleName();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        winiSize = displaymetrics.heightPixels;
        // One fifth of the screen width: a 1080 px wide display gives 216.
        winWidth = displaymetrics.widthPixels / 5;
        semiboldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        this.listener = listener;
        this.secondaryId = secondaryId;
        this.primaryId = primaryId;
        unitLabel = activity.getResources().getString(R.string.kwd);

        settings = new AppPreferences(activity);


    }


    @NonNull
    public TimeslotViewHolder createSlotViewHolder(final ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_timeslot_standard, parent, false);
        TimeslotViewHolder categoryViewHolder = new TimeslotViewHolder(rowView);
        return categoryViewHolder;
    }


    public void bindRow(final TimeslotViewHolder holder, int position) {

        final TimeItem item = (TimeItem) slots.get(position);
        // Both branches set the checkbox, both text colours and the background, because a recycled
        // holder still shows whatever row it displayed before.
        if (item.isSelected()) {
            holder.checkBox.setChecked(true);
            holder.slotText.setTextColor(activity.getResources().getColor(R.color.white));
            holder.priceText.setTextColor(activity.getResources().getColor(R.color.white));
            holder.selectedLayout.setBackground(activity.getResources().getDrawable(R.drawable.rounded_timeslot_selected));
        } else {
            holder.checkBox.setChecked(false);
            holder.selectedLayout.setBackgroundColor(Color.parseColor("#00000000"));
            holder.selectedLayout.setBackground(activity.getResources().getDrawable(R.drawable.white));
            holder.slotText.setTextColor(activity.getResources().getColor(R.color.font_black_color));
            holder.priceText.setTextColor(activity.getResources().getColor(R.color.txt_dark_grey_one));


        }

        // Read from preferences on every bind. The match ignores case, so "CTC" also hides the
        // price.
        if(settings.getDeliveryMethod().equalsIgnoreCase("ctc")) {
            holder.priceText.setVisibility(View.GONE);
        }
        else{
            holder.priceText.setVisibility(View.VISIBLE);

            // Runs on every bind of a priced row, including the rebinds that follow each
            // notifyDataSetChanged.
            CustomLibModel.getInstance().trackPrice(item.getOrderPrice());

            // Produces a space, the price and unit label in parentheses, then a space, as in " (5
            // KWD) " when the label is "KWD".
            holder.priceText.setText(" (" + item.getOrderPrice() + " " + unitLabel + ") ");
        }


        // A limit status of 1 marks an open slot. Any other value, such as 0, shows the
        // not-available text, but the checkbox stays visible either way.
        if (item.getLimitStatus() == 1) {
            holder.unavailableText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);


        } else {
            holder.unavailableText.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        String toText = activity.getResources().getString(R.string.to_);

        holder.slotText.setText(item.getDisplayTime());


        // A new listener is attached on each bind, so it always captures the item currently shown
        // in this holder.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // only slots that are still available can be selected
                if (item.getLimitStatus() == 1) {

                    // Reads the holder's current position instead of the bind-time one, which can
                    // be out of date after list changes. NO_POSITION means the holder is no longer
                    // bound, so the tap is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    selectPosition(position);
                    // Runs after the selection has been updated, so the listener sees the new
                    // state.
                    listener.onSlotClick(primaryId, item, secondaryId);

                }

            }
        });

    }

    /**
     * Leaves exactly one item selected, the one at the given index.
     */
    private void selectPosition(int position) {
        clearSelection();
        if (slots != null) {
            slots.get(position).setSelected(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Public, so callers can reset the choice. It notifies even when the list is null.
     */
    public void clearSelection() {
        if (slots != null) {
            for (TimeItem time : slots) {
                time.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Declared as an inner class so it can apply the adapter's typefaces when it is created.
     */
    public class TimeslotViewHolder extends RecyclerView.ViewHolder {

        final TextView slotText;
        final TextView priceText;
        final TextView unavailableText;
        final CheckBox checkBox;
        final LinearLayout rowLayout;
        final LinearLayout selectedLayout;


        TimeslotViewHolder(View v) {
            super(v);

            this.slotText = itemView.findViewById(R.id.txtVSlot);
            this.priceText = itemView.findViewById(R.id.txtVPrice);
            this.unavailableText = itemView.findViewById(R.id.txtVNotAvailable);
            this.checkBox = itemView.findViewById(R.id.chBox);

            // Starts unchecked. bindRow sets the real state.
            this.checkBox.setChecked(false);

            this.rowLayout = itemView.findViewById(R.id.llRow);
            this.selectedLayout = itemView.findViewById(R.id.llSelected);

            this.slotText.setTypeface(semiboldFont);
            this.priceText.setTypeface(regularFont);
            this.unavailableText.setTypeface(semiboldFont);

        }
    }


    @Override
    public int getItemCount() {
        // Unlike the selection methods, this does not check for a null list.
        return slots.size();
    }


    public interface OnSlotClickListener {
        void onSlotClick(String primaryId, TimeItem timeItem, String secondaryId);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder only produces TimeslotViewHolder.
        bindRow((TimeslotViewHolder) holder, position);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSlotViewHolder(parent, viewType);
    }

}
