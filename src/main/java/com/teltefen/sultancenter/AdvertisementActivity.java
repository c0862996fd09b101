package com.teltefen.sultancenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.teltefen.sultancenter.data_model.store2.Banner;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.data_model.store2.TimerWidget;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

/**
 * Opened by the splash screen. Shows the home banner cached from the last newhomestore reply
 * (store_details.banner) for its duration in seconds when the server turned its timer on
 * (isTimerAvailable "1"), then goes on to MainActivity. With no cached banner it goes on at once.
 * Skip goes on early; Back leaves the app as it would from the splash.
 */
public class AdvertisementActivity extends AppCompatActivity {

    private static final int DEFAULT_SECONDS = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable openMain = this::openMain;
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Banner banner = null;
        int seconds = DEFAULT_SECONDS;
        StoreInfo homeData = new AppPreferences(this).getHomeData();
        TimerWidget timer = homeData != null && homeData.getStoreDetails() != null
                ? homeData.getStoreDetails().getBanner() : null;
        if (timer != null && "1".equals(timer.getTimerAvailable()) && timer.getImages() != null) {
            for (Banner image : timer.getImages()) {
                if (image != null && !TextUtils.isEmpty(image.getBannerImageAndroid())) {
                    banner = image;
                    break;
                }
            }
            if (timer.getDuration() > 0) {
                seconds = timer.getDuration();
            }
        }
        if (banner == null) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_advertisement);
        ImageView image = findViewById(R.id.imgAdvertisement);
        Glide.with(this).load(banner.getBannerImageAndroid()).into(image);
        Button skip = findViewById(R.id.btnSkip);
        skip.setOnClickListener(this::onSkipClick);
        handler.postDelayed(openMain, seconds * 1000L);
    }

    private void onSkipClick(View view) {
        handler.removeCallbacks(openMain);
        openMain();
    }

    private void openMain() {
        if (opened) {
            return;
        }
        opened = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(openMain);
        opened = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
