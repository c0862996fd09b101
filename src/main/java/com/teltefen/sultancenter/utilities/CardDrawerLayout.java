package com.teltefen.sultancenter.utilities;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that shows the content as a card while a drawer opens: for the drawer's gravity
 * the content is scaled down towards the given scale, its corners are rounded to the given radius
 * and it is lifted to the given elevation, each in proportion to how far the drawer is open.
 * Scale 1, radius 0 leave the content as it is.
 */
public class CardDrawerLayout extends DrawerLayout {

    private static class CardSettings {
        float scale = 1f;
        float radius = 0f;
        float elevation = 0f;
    }

    private final SparseArray<CardSettings> settings = new SparseArray<>();

    public CardDrawerLayout(@NonNull Context context) {
        this(context, null);
    }

    public CardDrawerLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardDrawerLayout(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                applyCard(drawerView, slideOffset);
            }
        });
    }

    public void setViewScale(int gravity, float scale) {
        settingsFor(gravity).scale = scale;
    }

    public void setRadius(int gravity, int radius) {
        settingsFor(gravity).radius = radius * getResources().getDisplayMetrics().density;
    }

    public void setViewElevation(int gravity, int elevation) {
        settingsFor(gravity).elevation = elevation * getResources().getDisplayMetrics().density;
    }

    private CardSettings settingsFor(int gravity) {
        int key = GravityCompat.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        CardSettings s = settings.get(key);
        if (s == null) {
            s = new CardSettings();
            settings.put(key, s);
        }
        return s;
    }

    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                return child;
            }
        }
        return null;
    }

    private void applyCard(View drawerView, float offset) {
        View content = contentView();
        if (content == null) {
            return;
        }
        int drawerGravity = GravityCompat.getAbsoluteGravity(
                ((LayoutParams) drawerView.getLayoutParams()).gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        CardSettings s = settings.get(drawerGravity);
        if (s == null) {
            return;
        }
        float scale = 1f - (1f - s.scale) * offset;
        content.setScaleX(scale);
        content.setScaleY(scale);
        content.setElevation(s.elevation * offset);
        final float radius = s.radius * offset;
        if (radius > 0f) {
            content.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            content.setClipToOutline(true);
        } else {
            content.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            content.setClipToOutline(false);
        }
        // Keep the scaled card beside the drawer rather than under it.
        float shift = drawerView.getWidth() * offset * (drawerGravity == Gravity.LEFT ? 1 : -1);
        content.setTranslationX(s.scale < 1f ? shift : 0f);
    }
}
