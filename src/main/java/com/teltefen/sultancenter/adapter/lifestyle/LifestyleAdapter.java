/*
 * Shows a list of LifestyleIcon entries as rows that each pair a title with a remotely loaded
 * image. RecyclerView asks for rows through onCreateViewHolder and onBindViewHolder, and these
 * hand the work to createHolder and bindHolder. Glide loads the image into the row's ImageView on
 * every bind.
 */
package com.teltefen.sultancenter.adapter.lifestyle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.product.LifestyleIcon;

import java.util.ArrayList;

public class LifestyleAdapter extends RecyclerView.Adapter {

    /**
     * Glide ties its image requests to this Activity, so the loads follow the Activity's
     * lifecycle.
     */
    private final Context context;
    private final ArrayList<LifestyleIcon> lifestyles;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        LifestyleAdapter.LifestyleViewHolder holder = (LifestyleAdapter.LifestyleViewHolder) viewHolder;
        bindHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LifestyleAdapter(Activity context, ArrayList<LifestyleIcon> lifestyles) {

        this.context = context;
        this.lifestyles = lifestyles;

    }

    public LifestyleAdapter.LifestyleViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_lifestyle, parent, false);

        return new LifestyleAdapter.LifestyleViewHolder(view);
    }

    /**
     * Looks the item up by position on every bind. Glide shows the placeholder until the load
     * finishes, and it replaces any earlier request on the same ImageView, so a recycled row does
     * not keep showing the previous item's image.
     */
    public void bindHolder(LifestyleViewHolder holder, int position) {
        holder.title.setText(this.lifestyles.get(position).getTitle());

        Glide.with(this.context).load(this.lifestyles.get(position).getImage())
                .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                .into(holder.image);

    }

    @Override
    public int getItemCount() {
        return this.lifestyles.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter. Both views are looked up once, when
     * the row is created, and reused on every bind.
     */
    public static class LifestyleViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        LifestyleViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_lifestyle);
            title = itemView.findViewById(R.id.txt_lifestyle);
        }
    }
}
