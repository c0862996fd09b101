/*
 * Shows one remote image full-screen in a pinch-zoomable view, taking the URL from the launching
 * intent's "imageUrl" extra. A missing or empty URL loads nothing and shows a short error toast
 * instead. Tapping the close view finishes the activity.
 */
package com.teltefen.sultancenter.loyalty.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;
import com.teltefen.sultancenter.R;

public class FullImageViewActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_view);

        String imageUrl = getIntent().getStringExtra("imageUrl");

        final AppCompatImageView closeImageView = findViewById(R.id.closeImageView);
        ZoomageView zoomageView = findViewById(R.id.zoomageView);

        // Glide shows the default drawable while the image loads and again if loading fails, so
        // the view is never left blank.
        if (imageUrl != null && !imageUrl.equals(""))
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.default_teltefen1)
                    .error(R.drawable.default_teltefen1)
                    .into(zoomageView);
        else
            Toast.makeText(this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();

        // The activity itself is the listener, so onClick finishes it.
        closeImageView.setOnClickListener(this);
    }


    /**
     * Only the close view registers this listener, so any click that arrives here closes the
     * screen.
     */
    @Override
    public void onClick(View view) {
        finish();
    }
}
