/*
 * Pages through a list of banner images. instantiateItem inflates one row per page, loads the
 * image through Glide with a placeholder, adds the row to the container and wires a click;
 * destroyItem removes it again, and isViewFromObject treats the returned view itself as the page
 * key. A click first logs a "Banner" analytics event with the banner id and a formatted timestamp,
 * then passes the banner's entity type, category, search keys and its first filter's attribute
 * name and id to the listener. Adapter state is neither saved nor restored.
 */
package com.teltefen.sultancenter.adapter.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.store2.Banner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private final List<Banner> banners;
    private final Activity activity;
    private final OnBannerSelectedListener listener;
    private final LayoutInflater inflater;
    /**
     * Obtained once in the constructor and reused for every click event.
     */
    private FirebaseAnalytics analytics;

    /**
     * attributeName and attributeid arrive as empty strings when the banner has no usable first
     * filter.
     */
    public interface OnBannerSelectedListener {
        void onBannerSelected(String type, String categoryId, String searchKey, String searchKeyAr, String attributeName, String attributeid);
    }

    public BannerPagerAdapter(Activity activity, List<Banner> banners,
                              OnBannerSelectedListener listener) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.banners = banners;
        this.listener = listener;
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem, so removing it undoes the addView done
        // there.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Fallback object returned if inflating or loading throws, so the pager still receives a
        // non-null page key.
        View view = new View(activity);

        try {
            view = inflater.inflate(R.layout.row_banner, container, false);
            final ImageView imageView = view.findViewById(R.id.input_banner_image);

            Glide.with(activity)
                    .load(banners.get(position).getBannerImageAndroid())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_teltefen1))
                    .into(imageView);

            // The view must be in the container and also be the returned object, because
            // isViewFromObject matches pages by identity.
            container.addView(view);
            // The lambda captures this page's position, which is later used to look up the banner.
            imageView.setOnClickListener(view1 -> onBannerClick(position, view1));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void onBannerClick(int position, View view) {
        logBannerView(banners.get(position).getBannerId());

        // Empty-string defaults mean the listener gets "" rather than null for these two values.
        String attributeName="";
        String attributeId="";
        // Only the first filter is read; a null list, an empty list or a null first element leaves
        // both values empty.
        if(banners.get(position).getFilters()!=null && banners.get(position).getFilters().size()>0 && banners.get(position).getFilters().get(0)!=null) {
           if(banners.get(position).getFilters().get(0).getAttributeName()!=null) {
               attributeName = banners.get(position).getFilters().get(0).getAttributeName();
           }
            if(banners.get(position).getFilters().get(0).getAttributeId()!=null) {
                attributeId = banners.get(position).getFilters().get(0).getAttributeId();
            }
        }

        listener.onBannerSelected(
                banners.get(position).getEntityType(),
                banners.get(position).getCategoryId(),
                banners.get(position).getSearchKey(),
                banners.get(position).getSearchKeyAr(),
                attributeName,attributeId);
    }

    private void logBannerView(String bannerId) {
        // Pattern yields day-month-year, a comma, 24-hour time and the zone name, in the device's
        // default locale and time zone.
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy , HH:mm:ss z");
        String currentDateTime = s.format(new Date());

        Bundle bundle = new Bundle();
        bundle.putString("bannerId",bannerId);
        bundle.putString("currentDateTime", currentDateTime);
        bundle.putString("destination", "Banner");
        // The event is logged before the listener runs, so it is recorded even if the listener
        // navigates away.
        analytics.logEvent("Banner",bundle);

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null together with the empty restoreState means no adapter state survives
        // recreation.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
