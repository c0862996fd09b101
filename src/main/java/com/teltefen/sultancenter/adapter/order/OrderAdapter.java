/*
 * Binds a list of OrderItem values to rows of a RecyclerView, each row showing the product image,
 * name, quantity, unit price and line total, plus an error message when the item reports one. The
 * constructor loads a semibold font and stores the currency label in a static field that the
 * static formatter reads. The label is therefore shared by all instances and reflects the most
 * recently constructed adapter. Binding parses the item's string price and quantity, and any
 * failure clears the row instead of showing partial data.
 */
package com.teltefen.sultancenter.adapter.order;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.cart.OrderItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    private final Context context;
    private final List<OrderItem> items;
    private static String currency;
    private final Typeface typeface;

    public OrderAdapter(Context context, List<OrderItem> items) {
        this.context = context;
        this.items = items;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        currency = this.context.getResources().getString(R.string.kwd);
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.order_item_list, viewGroup, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final OrderViewHolder holder, int i) {
        final OrderItem item = items.get(i);
        // The message is hidden first because rows are recycled, and it is shown again below only
        // when this item carries an error.
        holder.outOfStockText.setVisibility(View.GONE);
        // A price or quantity that does not parse as a number throws here. The exception is only
        // logged, and the row's image, name, quantity and prices are cleared.
        try {
            double price = Double.parseDouble(item.getPrice());
            // The image load starts only after the price parses, so a bad price leaves no request
            // running. A bad quantity on the next line fails after the load has begun, which is
            // why the catch clears it.
            Glide.with(context).load(item.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).error(R.drawable.default_teltefen1).into(holder.imageView);
            int qnt = Integer.parseInt(item.getQuantity());
            holder.qtyText.setText(String.valueOf(qnt));
            holder.priceText.setText(formatPrice(Double.parseDouble(item.getPrice())));
            // For example, price "1.25" and quantity "3" give 3.75, shown as the currency label
            // followed by 3.750.
            holder.totalText.setText(formatPrice(totalPrice(price, qnt)));
            holder.nameText.setText(Html.fromHtml(item.getName()));
            holder.nameText.setTypeface(typeface);
            if (item.getInStockOption().equals("0")) {
                if (item.getMessage()!=null && item.getStatus().equals("error")) {
                    holder.outOfStockText.setVisibility(View.VISIBLE);
                    holder.outOfStockText.setText(item.getMessage());
                }
            }
            // This check alone shows the message whenever a message is present and the status is
            // "error", whatever the stock option. A null status with a message throws and lands in
            // the catch.
            if (item.getMessage()!=null){
                if(item.getStatus().equals("error")){
                    holder.outOfStockText.setVisibility(View.VISIBLE);
                    holder.outOfStockText.setText(item.getMessage());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Clearing cancels any load started for this row, so a late image cannot replace the
            // placeholder set next.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.default_teltefen1);
            holder.nameText.setText("");
            holder.qtyText.setText("");
            holder.priceText.setText("");
            holder.totalText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final ImageView imageView;
        final TextView qtyText, priceText, totalText;
        final TextView outOfStockText, infoText;
        final RelativeLayout qtyContainer;

        OrderViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.pro_name);
            imageView = itemView.findViewById(R.id.imgV_pro);
            qtyText = itemView.findViewById(R.id.pro_qty);
            priceText = itemView.findViewById(R.id.pro_price);
            totalText = itemView.findViewById(R.id.pro_total_price);
            outOfStockText = itemView.findViewById(R.id.txt_outofstock);
            infoText = itemView.findViewById(R.id.txtinto);
            qtyContainer = itemView.findViewById(R.id.ll_txtV_pro_qnty);

        }
    }

    // Prefixes the amount with the currency label, three decimals, English digits
    private static String formatPrice(double amount) {
        // English symbols keep Latin digits and a period separator under any default locale. The
        // pattern always prints three decimals and at least one integer digit, so 0.5 becomes
        // "0.500".
        DecimalFormat df = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return currency + " " + df.format(amount);
    }

    private double totalPrice(double price, int qnty) {
        return price * qnty;
    }
}
