/*
 * Supplies the two billing tabs of a ViewPager. Position 0 is a BillingAddressFragment titled with
 * the i_dont_have_paci string, and position 1 is an IHavePaciFragment titled with i_have_paci.
 * FragmentStatePagerAdapter calls getItem to create each page's fragment and getCount to bound the
 * positions it asks for.
 */
package com.teltefen.sultancenter.adapter.paymenttabs;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.fragment.billing.BillingAddressFragment;
import com.teltefen.sultancenter.fragment.billing.IHavePaciFragment;

public class PaymentTabsAdapter extends FragmentStatePagerAdapter {

    private Activity activity;

    public PaymentTabsAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int pos) {
        // Any position other than 0 or 1 yields null; getCount returning 2 keeps the pager from
        // requesting those positions.
        Fragment fragment = null;
        switch (pos) {
            case 0:
                fragment = new BillingAddressFragment();
                break;
            case 1:
                fragment = new IHavePaciFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // A single space is the title for positions outside 0 and 1.
        String title = " ";
        switch (pos) {
            case 0:
                title = activity.getResources().getString(R.string.i_dont_have_paci);
                break;
            case 1:
                title = activity.getResources().getString(R.string.i_have_paci);
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        // This count must match the cases handled in getItem and getPageTitle.
        return 2;
    }
}
