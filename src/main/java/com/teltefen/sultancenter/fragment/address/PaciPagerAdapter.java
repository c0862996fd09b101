/*
 * Supplies the two address-entry pages for a ViewPager, each with a tab title from the activity's
 * resources.
 */
package com.teltefen.sultancenter.fragment.address;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.teltefen.sultancenter.R;

public class PaciPagerAdapter extends FragmentStatePagerAdapter {

    private Activity activity;

    public PaciPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 is the form for users without a PACI number, and position 1 is the PACI entry
        // page. getCount returns 2, so the null and " " defaults are only reached for out-of-range
        // positions.
        switch (position) {

            case 0:
                return new AddressFormFragment();

            case 1:
                return new PaciAddressFragment();

            default:
                return null;
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getResources().getString(R.string.i_dont_have_paci);
            case 1:
                return activity.getResources().getString(R.string.i_have_paci);
            default:
                return " ";
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
