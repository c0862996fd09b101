package com.teltefen.sultancenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private Intent clickOk(Intent start) {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        activity.findViewById(R.id.btnok).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void okOpensTheRedirectUrl() {
        Intent start = new Intent().putExtra("redirect_url", "https://shop.example/update");
        Intent opened = clickOk(start);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://shop.example/update"), opened.getData());
    }

    @Test
    public void withoutRedirectUrlOkOpensTheStoreListing() {
        Intent opened = clickOk(new Intent().putExtra("redirect_url", ""));
        assertEquals(Uri.parse("market://details?id=com.teltefen.sultancenter"), opened.getData());
    }
}
