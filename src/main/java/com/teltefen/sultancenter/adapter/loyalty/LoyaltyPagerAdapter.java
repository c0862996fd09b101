/*
 * Supplies two fragment pages: index 0 is a MonthlyFragment built from the card and period, and
 * index 1 is a YearlyFragment built from the transactions. getItem passes the current field values
 * into each new fragment's constructor. Values set later through setCardAndPeriod or
 * setTransactions therefore reach only fragments created afterwards. Page titles come from string
 * resources.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.detail.MonthlyDetail;
import com.teltefen.sultancenter.data_model.loyalty_model.detail.YearlyDetail;
import com.teltefen.sultancenter.loyalty.landing.MonthlyFragment;
import com.teltefen.sultancenter.loyalty.landing.YearlyFragment;

import java.util.List;

public class LoyaltyPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private MonthlyDetail card;
    private String period;
    private List<YearlyDetail> transactions;

    public LoyaltyPagerAdapter(FragmentManager fm, int behavior, Context _context) {
        super(fm, behavior);
        context = _context;
    }

    public void setCardAndPeriod(MonthlyDetail _card, String _period) {
        card = _card;
        period = _period;
    }

    @Override
    public Fragment getItem(int position) {
        // Only index 1 yields the yearly page, and every other position falls through to the
        // monthly one.
        if (position == 1) {
            return new YearlyFragment(transactions);
        } else {
            return new MonthlyFragment(card, period);
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two titled positions below.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.this_month);
            case 1:
                return context.getResources().getString(R.string.yearly);
            default:
                // A single space is returned for any position beyond the two pages.
                return " ";
        }
    }

    public void setTransactions(List<YearlyDetail> transactions) {
        this.transactions = transactions;
    }
}
