/*
 * Binds timeslot DataItem rows into a RecyclerView. Each row shows a day label and a date built
 * from the item's date string, which is read as a day/month/year date, a space, then a day name;
 * when the item has a slot type, that type replaces the day name. Tapping a row clears every
 * item's selected flag, sets it on the tapped item, redraws the list and hands the item and the
 * shown date text to the OnSlotSelectedListener. The language from AppPreferences decides whether
 * day names are swapped for localized resource strings.
 */
package com.teltefen.sultancenter.fragment.timeslot2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.timeslot.DataItem;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeslotAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Owned by the adapter; replaceItems copies into it rather than keeping the caller's list.
     */
    private final List<DataItem> items;
    private final LayoutInflater inflater;
    private final Typeface regularTypeface;
    private final Typeface semiboldTypeface;
    private final OnSlotSelectedListener listener;
    private final AppPreferences appPreferences;

    public TimeslotAdapter(Context context, OnSlotSelectedListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

        appPreferences = new AppPreferences(context);

        this.listener = listener;
    }

    /**
     * Clears the current items, then adds all of timeslotItems and redraws.
     */
    public void replaceItems(List<DataItem> timeslotItems) {
        if (items == null)
            return;
        clearItems();
        items.addAll(timeslotItems);
        notifyDataSetChanged();
    }

    private void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public TimeslotViewHolder createHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.row_timeslot_horizontal_standard, parent, false);
        return new TimeslotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((TimeslotViewHolder) holder, position);
    }

    public void bindHolder(TimeslotViewHolder holder, int position) {
        DataItem item = items.get(position);
        // Both branches set background and colours, since a recycled holder keeps whatever its
        // previous item set.
        if (item.isSelected()) {
            holder.rowLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_header_orange));

            holder.dayView.setTextColor(context.getResources().getColor(R.color.white));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.rowLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_light_orange_timeslot));

            holder.dayView.setTextColor(context.getResources().getColor(R.color.txt_dark_grey_one));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.txt_dark_grey_one));
        }

        // With no slot type the day name comes from the date string; otherwise only the date part
        // is formatted and the slot type becomes the day label.
        if (item.getSlotType() == null || item.getSlotType().equals("")) {

            bindDayAndDate(holder.dayView, holder.dateView, item.getDate());
        } else {

            bindDate(item.getDate(), holder);

            holder.dayView.setText(item.getSlotType());

            // Only a "same day" type is replaced, with a fixed Arabic text, and only when the
            // language is "ar"; other slot types are shown as received.
            if (item.getSlotType().equalsIgnoreCase("same day")) {
                if (appPreferences.getLanguage().equalsIgnoreCase("ar")) {

                    holder.dayView.setText("نفس اليوم");
                }
            }
        }

        // Set on every bind, replacing the listener left from the holder's previous item.
        holder.rowLayout.setOnClickListener(view -> onSlotClicked(holder, item, view));
    }

    private void onSlotClicked(TimeslotViewHolder holder, DataItem item, View view) {
        // Uses the holder's position at click time, since the position it was bound at can be
        // stale after changes; NO_POSITION means the holder is no longer bound to a row.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;
        selectPosition(position);
        // The date passed is the text shown in the row, such as "March 05", not the item's raw
        // date string.
        listener.onSlotSelected(item, holder.dateView.getText().toString());
    }

    /**
     * clearSelection runs first, so exactly one item ends up selected; each step calls
     * notifyDataSetChanged and redraws every row.
     */
    private void selectPosition(int position) {
        clearSelection();
        if (items != null) {
            items.get(position).setSelected(true);
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        if (items != null) {
            for (DataItem item : items)
                item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    private void bindDate(String date, TimeslotViewHolder holder) {
        // Example: "05/Mar/2024 Tue" gives "05/Mar/2024", split into "05", "Mar", "2024"; parsing
        // with dd/MMM/yyyy and formatting the full month name gives "March 05". Without a slash
        // the first token is shown as is; if parsing fails the month is empty and the text becomes
        // " 05".
        String localDate = date.split(" ")[0];
        String[] dateSplitted = localDate.split("/");
        String parsedDate = dateSplitted[0];
        if (dateSplitted.length > 1) {
            DateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
            Date dateVal = null;
            String newFormat = "";
            try {
                dateVal = sdf.parse(localDate);
                newFormat = new SimpleDateFormat("MMMM", Locale.US).format(dateVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            parsedDate = newFormat + " " + parsedDate;
        }
        holder.dateView.setText(parsedDate);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner, not static, so the constructor can use the adapter's typefaces.
     */
    class TimeslotViewHolder extends RecyclerView.ViewHolder {
        final TextView dayView;
        final TextView dateView;
        final LinearLayout rowLayout;
        final AppCompatImageView vanImageView;

        TimeslotViewHolder(View view) {
            super(view);
            dayView = view.findViewById(R.id.txtVDay);
            dateView = view.findViewById(R.id.txtVDate);

            rowLayout = view.findViewById(R.id.llRow);


            dayView.setTypeface(semiboldTypeface);
            dateView.setTypeface(regularTypeface);

            vanImageView = view.findViewById(R.id.vanImageView);
        }
    }

    /**
     * item must hold at least two space-separated parts, and in Arabic mode the day part needs at
     * least three characters, or an index exception is thrown.
     */
    private void bindDayAndDate(TextView dayView, TextView dateView, String item) {
        String[] dateExtended = item.split(" ");
        String localDate = dateExtended[0];
        String day = dateExtended[1];

        if (appPreferences.getLanguage().equalsIgnoreCase("ar")) {
            // Matches on the first three letters, so "Tuesday" and "TUE" both map to R.string.tue;
            // a day that matches none leaves dayView's previous text.
            String day1 = day.substring(0, 3).toUpperCase();

            if (day1.equalsIgnoreCase("MON")) {
                String mon = context.getResources().getString(R.string.mon);
                dayView.setText(mon);
            } else if (day1.equalsIgnoreCase("TUE")) {
                String tue = context.getResources().getString(R.string.tue);
                dayView.setText(tue);
            } else if (day1.equalsIgnoreCase("WED")) {
                String wed = context.getResources().getString(R.string.wed);
                dayView.setText(wed);
            } else if (day1.equalsIgnoreCase("THU")) {
                String thu = context.getResources().getString(R.string.thu);
                dayView.setText(thu);
            } else if (day1.equalsIgnoreCase("FRI")) {
                String fri = context.getResources().getString(R.string.fri);
                dayView.setText(fri);
            } else if (day1.equalsIgnoreCase("SAT")) {
                String sat = context.getResources().getString(R.string.sat);
                dayView.setText(sat);
            } else if (day1.equalsIgnoreCase("SUN")) {
                String sun = context.getResources().getString(R.string.sun);
                dayView.setText(sun);
            }
        } else {
            dayView.setText(day);
        }


        // Same date formatting as bindDate, for example "05/Mar/2024" becomes "March 05".
        String[] dateSplitted = localDate.split("/");
        String parsedDate = dateSplitted[0];
        if (dateSplitted.length > 1) {
            DateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
            Date dateVal = null;
            String newFormat = "";
            try {
                dateVal = sdf.parse(localDate);
                newFormat = new SimpleDateFormat("MMMM", Locale.US).format(dateVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            parsedDate = newFormat + " " + parsedDate;
        }
        dateView.setText(parsedDate);
    }


    /**
     * Called once per accepted tap with the tapped item and the date text shown in its row.
     */
    public interface OnSlotSelectedListener {
        void onSlotSelected(DataItem items, String date);
    }
}
