/*
 * Shows a tabbed screen whose pages come from PaymentTabsAdapter in a ViewPager linked to a
 * TabLayout, with a tracking image chosen by language. The title is set on each resume.
 */
package com.teltefen.sultancenter.fragment.address2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.paymenttabs.PaymentTabsAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Objects;

public class AddressTabsFragment extends BaseFragment {

    private String title;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView trackingImage;
    private AppPreferences prefs;
    private View rootView;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.appLogo.setVisibility(View.GONE);
        // prefs must exist before bindViews, which reads the language.
        prefs = new AppPreferences(getActivity());
        rootView = inflater.inflate(R.layout.fragment_paci_tab, null);
        bindViews(rootView);
        // If wiring the pager and tabs throws, the error is printed and the inflated view is still
        // returned, without working tabs.
        try {
            PaymentTabsAdapter adapter = new PaymentTabsAdapter(getChildFragmentManager(), getActivity());
            viewPager.setAdapter(adapter);
            // The tab layout is linked to the pager in both directions, and the tabs are built
            // from the adapter's pages.
            tabLayout.setupWithViewPager(viewPager);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setTabsFromPagerAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void bindViews(View view) {
        activity = getActivity();

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        trackingImage = view.findViewById(R.id.address_tracking_image);
        // Language "ar" uses the right-to-left tracking image.
        if (prefs.getLanguage().equals("ar")) {
            trackingImage.setImageResource(R.drawable.address_tracking_rtl);
        } else {
            trackingImage.setImageResource(R.drawable.address_tracking);
        }
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        // The header is shown on every resume, but the title only while an activity is attached,
        // since getResources needs one.
        if (isAdded() && activity != null) {
            title = Objects.requireNonNull(getActivity()).getResources().getString(R.string.edit_paci_header);
            MainActivity.showSearchTitle(title);
        }
        super.onResume();
    }
}
