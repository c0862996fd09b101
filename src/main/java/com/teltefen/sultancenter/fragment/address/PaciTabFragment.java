/*
 * Hosts the two address-entry tabs in a ViewPager with a TabLayout, built from PaciPagerAdapter.
 * onCreateView only inflates the layout. onResume sets the toolbar title, picks the tracking image
 * by language and builds a new adapter and tab wiring each time the fragment resumes.
 */
package com.teltefen.sultancenter.fragment.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Objects;

public class PaciTabFragment extends BaseFragment {


    private View rootView;
    private AppPreferences session;
    /**
     * Remembered between resumes so the previous listener can be removed before a new one is
     * added; otherwise each resume would leave one more listener on the pager.
     */
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*Enable Toolbar*/
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.menuButton.setVisibility(View.VISIBLE);
        MainActivity.headerIcons.setVisibility(View.VISIBLE);
        MainActivity.backIcon.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.updateToolbar();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_account_tab_paci, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        final FragmentActivity context = getActivity();
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        if (isAdded() && context != null) {
            MainActivity.showSearchTitle(Objects.requireNonNull(getActivity()).getResources().getString(R.string.edit_paci_header));
        }

        final ViewPager viewPager = rootView.findViewById(R.id.view_pager);
        final TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        final ImageView addressTrackingImage = rootView.findViewById(R.id.address_tracking_image);

        session = new AppPreferences(getActivity());
        // Only a language of "ar", in any letter case, gets the right-to-left tracking image.
        if (session.getLanguage().equalsIgnoreCase("ar")) {
            addressTrackingImage.setImageResource(R.drawable.address_tracking_right);
        } else {
            addressTrackingImage.setImageResource(R.drawable.address_tracking);
        }

        try {
            // The child fragment manager makes the page fragments children of this fragment. A new
            // adapter is created on every resume. Any exception during the wiring is only printed,
            // so the screen can show without working tabs.
            final PaciPagerAdapter pagerAdapter = new PaciPagerAdapter(getChildFragmentManager(), getActivity());
            viewPager.setAdapter(pagerAdapter); /* Setting the pager adapter*/
            tabLayout.setupWithViewPager(viewPager); /* Set tab layout*/
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
            viewPager.addOnPageChangeListener(pageChangeListener); /* Setting OnChangeListener to ViewPager */
            tabLayout.setTabsFromPagerAdapter(pagerAdapter); /* Setting Tabs From Pager Adapter */
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }
}
