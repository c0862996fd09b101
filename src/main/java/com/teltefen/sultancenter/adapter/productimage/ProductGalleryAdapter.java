/*
 * Pages through product image URLs in a ViewPager, one inflated page per URL, loaded by Glide with
 * a placeholder. instantiateItem adds each page to the container and returns the page view itself
 * as its key. isViewFromObject compares that key and destroyItem removes it. Tapping a page opens
 * ProductImagesDialog on the full URL list at that page's position.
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
import com.teltefen.sultancenter.fragment.product.ProductImagesDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductGalleryAdapter extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<String> images;
    /**
     * Both fields are overwritten on every instantiateItem, so they point to the most recently
     * created page, not necessarily the visible one.
     */
    private ImageView imageView;
    private View currentView;

    public ProductGalleryAdapter(Context context, List<String> images) {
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
        // If inflating or loading throws, this blank View is returned as the key without being
        // added to the container.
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
                    // The dialog receives this same list cast to ArrayList, so the list given to
                    // the constructor must be an ArrayList. The captured position makes the dialog
                    // open on the tapped image.
                    new ProductImagesDialog(context, (ArrayList) images).showDialog(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentView;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough because each page's key is its own view.
        return view == object;
    }

}
