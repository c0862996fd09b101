/*
 * Renders a list of orders as cards. Each row pairs label texts from string resources with the
 * order's date, grand total, id, expected arrival date and slot, and a localized status. Creating
 * a holder sets fonts, fixed colors and the two button listeners once, and bindItem fills the text
 * and status color for the row's position. The view-order button hands the OrderDetails at the
 * holder's current position to the OrderActionListener, while the reorder button passes only that
 * position. Fonts, the inflater and AppPreferences are built once in the constructor from the
 * Activity and shared by all rows.
 */
package com.teltefen.sultancenter.adapter.order2;

import android.app.Activity;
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
import com.teltefen.sultancenter.data_model.order2.OrderDetails;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class OrderStatusAdapter extends RecyclerView.Adapter<OrderStatusAdapter.OrderViewHolder> {

    /**
     * Kept as given; holder positions index straight into it, so its contents must match what the
     * adapter has been notified about.
     */
    private final List<OrderDetails> orders;
    /**
     * Taken from the Activity's system service, so rows inflate with the Activity's context rather
     * than the parent view's.
     */
    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * Regular is used for labels and most values; semibold marks the total amount and the status.
     */
    private final Typeface regularFont, semiboldFont;
    private final OrderActionListener listener;
    private OrderViewHolder lastHolder;
    private final AppPreferences localeHelper;

    /**
     * onOrderClicked receives the order itself, while onReorderClicked receives only its adapter
     * position.
     */
    public interface OrderActionListener {
        void onOrderClicked(OrderDetails order);
        void onReorderClicked(int position);
    }

    public OrderStatusAdapter(List<OrderDetails> orders, Activity activity, OrderActionListener listener) {
        this.orders = orders;
        this.activity = activity;
        this.listener = listener;
        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        semiboldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        localeHelper = new AppPreferences(activity);
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Looks up every view and applies fonts, colors and button listeners once per holder; all
     * per-position text is left to bindItem.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView dateLabel, orderDate, orderValue;
        final TextView orderKwdValue, numberLabel, orderNumber;
        final TextView expectedDeliveryLabel, expectedDateLabel;
        final TextView statusLabel, orderStatus;
        final TextView expectedTimeLabel, viewOrderButton, reorderButton;
        final AppCompatImageView orderImage, reorderImage;
        final TextView orderExpectedDate, orderExpectedTime;
        final View divider;
        final LinearLayout viewOrderLayout, reorderLayout;

        OrderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            dateLabel = itemView.findViewById(R.id.textViewDate);
            orderDate = itemView.findViewById(R.id.textViewOrderDate);
            orderValue = itemView.findViewById(R.id.textViewOrderValue);
            orderKwdValue = itemView.findViewById(R.id.textViewOrderKWDValue);
            numberLabel = itemView.findViewById(R.id.textViewNumber);
            orderNumber = itemView.findViewById(R.id.textViewOrderNumber);
            expectedDeliveryLabel = itemView.findViewById(R.id.textViewExpectedDelivery);
            expectedDateLabel = itemView.findViewById(R.id.textViewExpectedDate);
            orderExpectedDate = itemView.findViewById(R.id.textViewOrderExpectedDate);
            statusLabel = itemView.findViewById(R.id.textViewStatus);
            orderStatus = itemView.findViewById(R.id.textViewOrderStatus);
            expectedTimeLabel = itemView.findViewById(R.id.textViewExpectedTime);
            orderExpectedTime = itemView.findViewById(R.id.textViewOrderExpectedTime);
            viewOrderButton = itemView.findViewById(R.id.textViewViewOrder);
            reorderButton = itemView.findViewById(R.id.textViewReorder);
            orderImage = itemView.findViewById(R.id.appCompactImageViewOrder);
            reorderImage = itemView.findViewById(R.id.appCompactImageViewReorder);
            divider = itemView.findViewById(R.id.view);
            viewOrderLayout = itemView.findViewById(R.id.linearLayoutViewOrder);
            reorderLayout = itemView.findViewById(R.id.linearLayoutReorder);

            //setTypeface
            dateLabel.setTypeface(regularFont);
            orderDate.setTypeface(regularFont);
            orderValue.setTypeface(regularFont);
            orderKwdValue.setTypeface(semiboldFont);
            numberLabel.setTypeface(regularFont);
            orderNumber.setTypeface(regularFont);
            expectedDeliveryLabel.setTypeface(regularFont);
            expectedDateLabel.setTypeface(regularFont);
            orderExpectedDate.setTypeface(regularFont);
            statusLabel.setTypeface(regularFont);
            orderStatus.setTypeface(semiboldFont);
            expectedTimeLabel.setTypeface(regularFont);
            orderExpectedTime.setTypeface(regularFont);
            viewOrderButton.setTypeface(regularFont);
            reorderButton.setTypeface(regularFont);

            //setTextColors
            viewOrderButton.setTextColor(activity.getResources().getColor(R.color.txt_order_kwd_value_blue));
            reorderButton.setTextColor(activity.getResources().getColor(R.color.txt_order_kwd_value_blue));
            orderKwdValue.setTextColor(activity.getResources().getColor(R.color.txt_order_kwd_value_blue));
            orderStatus.setTextColor(activity.getResources().getColor(R.color.txt_status_orange));
            orderNumber.setTextColor(activity.getResources().getColor(R.color.txt_order_no_green));

            //setClickListeners for layouts
            viewOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, so the order matches the row's
                    // current place even after items above it were added or removed.
                    listener.onOrderClicked(orders.get(getAdapterPosition()));
                }
            });

            reorderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same click-time position lookup, but passes the index alone and no
                    // order.
                    listener.onReorderClicked(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Called from onCreateViewHolder. viewType is unused because every order uses
     * order_status_recyclerview.
     */
    public OrderViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView;
        convertView = inflater.inflate(R.layout.order_status_recyclerview, parent, false);
        lastHolder = new OrderViewHolder(convertView);
        return lastHolder;
    }

    /**
     * Public, so it can be called outside onBindViewHolder. It sets every text field from the
     * order and resource strings, so a recycled row keeps no stale values.
     */
    public void bindItem(OrderViewHolder holder, int position) {
        OrderDetails order = orders.get(position);
        // Keeps the text before the first space: a value "A B" shows "A", and a value with no
        // space is shown whole. A null order date throws here.
        String date = order.getOrderDate().split(" ")[0];
        holder.dateLabel.setText(activity.getResources().getString(R.string.order_date_colon));
        holder.orderDate.setText(date);
        holder.orderValue.setText(activity.getResources().getString(R.string.order_value_colon));
        // Builds the kwd resource string, one space, then getGrandTotal as returned, with no
        // number formatting.
        holder.orderKwdValue.setText(activity.getResources().getString(R.string.kwd) + " "
                                        + order.getGrandTotal());
        holder.numberLabel.setText(activity.getResources().getString(R.string.order_no_colon));
        holder.orderNumber.setText(order.getOrderId());
        holder.expectedDeliveryLabel.setText(activity.getResources().getString(R.string.exp_delivery));
        holder.expectedDateLabel.setText(activity.getResources().getString(R.string.date_colon));
        // Arrival date and slot are shown exactly as they come from the order.
        holder.orderExpectedDate.setText(order.getShippingArrivalDate());
        holder.statusLabel.setText(activity.getResources().getString(R.string.status_colon));
        // Stays null when the state matches none of the cases below.
        String status = null;
        // A null state is switched on as "", which matches no case, so status stays null. Matching
        // is case-sensitive. Several states share a label: order_placed, pending and processing
        // all show the placed text, and delivered and complete both show the delivered text.
        switch (order.getOrderState() == null ? "" : order.getOrderState()) {
            case "order_placed":
                status = activity.getResources().getString(R.string.txt_order_place);
                break;
            case "pending":
                status = activity.getResources().getString(R.string.txt_order_place);
                break;
            case "preparing_order":
                status = activity.getResources().getString(R.string.txt_praparing_order);
                break;
            case "ready_to_deliver":
                status = activity.getResources().getString(R.string.txt_ready_to_deliver);
                break;
            case "on_our_way":
                status = activity.getResources().getString(R.string.txt_on_our_way);
                break;
            case "delivered":
                status = activity.getResources().getString(R.string.txt_deliverd);
                break;
            case "canceled":
                status = activity.getResources().getString(R.string.txt_cancelled);
                break;
            case "processing":
                status = activity.getResources().getString(R.string.txt_order_place);
                break;
            case "complete":
                status = activity.getResources().getString(R.string.txt_deliverd);
                break;
        }
        // The color is set in both branches because holders are recycled; without the else, a row
        // that once showed a canceled order in red would stay red for the next order.
        if (order.getOrderState() != null
                && order.getOrderState().equalsIgnoreCase("canceled")) {
            holder.orderStatus.setText(status);
            holder.orderStatus.setTextColor(activity.getResources().getColor(R.color.Red));
        } else {
            holder.orderStatus.setTextColor(activity.getResources().getColor(R.color.txt_status_orange));
            holder.orderStatus.setText(status);
        }
        holder.expectedTimeLabel.setText(activity.getResources().getString(R.string.time_colon));
        holder.orderExpectedTime.setText(order.getShippingArrivalSlot());
    }

    @Override
    public int getItemCount() {
        // Counts the list as it is now, so inserts or removals need a matching notify call before
        // the next layout.
        return orders.size();
    }

}
