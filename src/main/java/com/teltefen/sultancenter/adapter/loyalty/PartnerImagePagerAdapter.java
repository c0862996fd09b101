/*
 * Supplies ViewPager pages, one per image URL. Each page's image is loaded with Glide, which shows
 * a placeholder until the load finishes. Tapping an image reports its URL to the
 * OnImageClickListener. setImages replaces the whole URL list and refreshes the pager.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;

import java.util.ArrayList;
import java.util.List;

public class PartnerImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imageUrls;
    private final LayoutInflater inflater;
    private final OnImageClickListener listener;

    public PartnerImagePagerAdapter(Context context, OnImageClickListener listener) {
        this.context = context;
        this.imageUrls = new ArrayList<>();
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears the owned list before copying, so the pager's count always equals the size of the
     * latest list.
     */
    public void setImages(List<String> images) {
        if (imageUrls != null) {
            clearImages();
            imageUrls.addAll(images);
            notifyDataSetChanged();
        }
    }

    private void clearImages() {
        if (imageUrls != null) {
            imageUrls.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a page matches its key only when the
        // two are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url = imageUrls.get(position);
        View view = inflater.inflate(R.layout.loyalty_partner_image_row, container, false);
        AppCompatImageView imageView = view.findViewById(R.id.partnerImageView);
        // The placeholder drawable stays visible until the URL has loaded, and it remains there if
        // the load fails.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(url);
            }
        });

        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller skip
     * notifyDataSetChanged.
     */
    public List<String> getImages() {
        return imageUrls;
    }

    public interface OnImageClickListener {
        void onClick(String url);
    }
}
