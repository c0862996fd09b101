/*
 * Pages through product image URLs in a ViewPager, one inflated page per URL, loaded by Glide with
 * a placeholder image. instantiateItem adds each page to the container and returns that page view
 * as its key. destroyItem removes the page by that key, and isViewFromObject matches it by
 * identity. Page taps are caught by an empty listener.
 */
package com.teltefen.sultancenter.adapter.productimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;

import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<String> images;
    /**
     * Both fields are overwritten on each instantiateItem and only ever refer to the last page
     * created.
     */
    private ImageView imageView;
    private View currentView;

    public ProductImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // If inflation or the Glide call throws, this blank View is returned as the page key
        // without being added to the container.
        currentView = new View(context);
        try {
            currentView = inflater.inflate(R.layout.row_pdp_image, container, false);
            imageView = currentView.findViewById(R.id.imgProduct);
            Glide.with(context)
                    .load(images.get(position))
                    .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                    .into(imageView);

            container.addView(currentView);
            currentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks on the image are consumed without any action.
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentView;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem uses the page view itself as the key.
        return view == object;
    }

}
