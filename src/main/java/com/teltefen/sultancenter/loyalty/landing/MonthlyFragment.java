/*
 * Shows one member's monthly loyalty summary: a greeting, point balance, points expiring, an
 * upgrade hint, bars comparing earned and redeemed points, and a vertical progress bar toward
 * keeping membership. onCreateView inflates the layout, binds every view in bindViews, fills text
 * and the earned/redeemed bars from the MonthlyDetail in populateSummary, then sizes the progress
 * bar in bindTierProgress. bindTierProgress writes the point thresholds into fields and posts one
 * of four sizing methods, which read those fields and the track height once layout has run. The
 * layout is mirrored horizontally when the stored language is Arabic.
 */
package com.teltefen.sultancenter.loyalty.landing;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.detail.MonthlyDetail;
import com.teltefen.sultancenter.data_model.loyalty_model.detail.StatusChart;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

public class MonthlyFragment extends Fragment {
    private Handler handler = new Handler();
    /**
     * Point thresholds written by bindTierProgress and read later by the posted sizing methods, so
     * they must be set before any of those methods runs.
     */
    private int minPoints, maxPoints, secondCoordinate, thirdCoordinate;
    /**
     * currentPoints is a float, so the divisions in the sizing methods are done in floating point.
     */
    private float percent, currentPoints;
    private TextView minSpendMsgTextView, maintainMembershipMsgTextView, nameTextView, balancePointsTextView, expireTextView;
    private TextView expiryPointTextView, dateTextView, redeemedPointsTextView, earnedPointsTextView, minSpendPointTextView;
    private TextView secondCoordinateTextView, thirdCoordinateTextView, maintainMembershipPointTextView, upgradeTextView;
    private LinearLayout rootView, viewLinearLayout;
    private Typeface regularFont, semiboldFont;
    private TextView pointBalanceHeaderTextView, pointBalanceLabelTextView, pointExpiryLabelTextView;
    private TextView totalEarnedPointLabelTextView, totalRedeemPointLabelTextView, upgradeHeaderTextView;
    private TextView totalEarnedHeaderTextView, totalRedeemHeaderTextView;
    private CircleImageView cardImageView;
    private AppPreferences localeHelper;
    private Guideline totalEarnedGuideline, totalRedeemGuideline;
    private NestedScrollView scrollView;
    private View progressView;
    private String memberName;
    private MonthlyDetail summary;
    private FrameLayout frameLayout;

    public MonthlyFragment() {
    }

    /**
     * Keeps the summary and name for onCreateView. With the no-arg constructor both stay null, and
     * onCreateView then binds the views but fills nothing.
     */
    public MonthlyFragment(MonthlyDetail summary, String memberName) {
        this.summary = summary;
        this.memberName = memberName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_monthly, container, false);
        // Any exception from binding or filling is printed and swallowed, so the inflated view is
        // still returned, possibly only partly filled.
        try {
            // Must run first because it assigns every view field that populateSummary and
            // bindTierProgress write to.
            bindViews(rootView);
            if (summary != null) {
                populateSummary();
                // The progress bar is sized only when a status chart exists. Only bindTierProgress
                // makes the scroll view visible, so without a chart it keeps the visibility set in
                // the layout.
                if (summary.getStatusChart() != null)
                    bindTierProgress(summary.getStatusChart());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void bindViews(View view) {
        // Reads the saved language to decide on mirroring. A 180 degree Y rotation flips the whole
        // root view left to right.
        localeHelper = new AppPreferences(getActivity());
        semiboldFont = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        rootView = view.findViewById(R.id.rootView);
        // Mirror the layout for Arabic
        if (localeHelper.getLanguage() != null && localeHelper.getLanguage().equals("ar")) {
            rootView.setRotationY(180);
        } else {
            rootView.setRotationY(0);
        }
        totalEarnedGuideline = view.findViewById(R.id.totalEarnedGuideline);
        totalRedeemGuideline = view.findViewById(R.id.totalRedeemGuideline);

        cardImageView = view.findViewById(R.id.cardImageView);
        nameTextView = view.findViewById(R.id.nameTextView);
        nameTextView.setTypeface(semiboldFont);
        balancePointsTextView = view.findViewById(R.id.balancePointsTextView);
        balancePointsTextView.setTypeface(semiboldFont);
        expireTextView = view.findViewById(R.id.expireTextView);
        expireTextView.setTypeface(regularFont);
        expiryPointTextView = view.findViewById(R.id.expiryPointTextView);
        expiryPointTextView.setTypeface(semiboldFont);
        dateTextView = view.findViewById(R.id.dateTextView);
        dateTextView.setTypeface(regularFont);
        redeemedPointsTextView = view.findViewById(R.id.redeemedPointsTextView);
        redeemedPointsTextView.setTypeface(regularFont);
        earnedPointsTextView = view.findViewById(R.id.earnedPointsTextView);
        earnedPointsTextView.setTypeface(regularFont);
        minSpendPointTextView = view.findViewById(R.id.minSpendPointTextView);
        minSpendPointTextView.setTypeface(semiboldFont);
        secondCoordinateTextView = view.findViewById(R.id.secondCoordinateTextView);
        secondCoordinateTextView.setTypeface(regularFont);
        thirdCoordinateTextView = view.findViewById(R.id.thirdCoordinateTextView);
        thirdCoordinateTextView.setTypeface(regularFont);
        maintainMembershipPointTextView = view.findViewById(R.id.maintainMembershipPointTextView);
        maintainMembershipPointTextView.setTypeface(semiboldFont);
        upgradeTextView = view.findViewById(R.id.upgradeTextView);
        upgradeTextView.setTypeface(regularFont);
        pointBalanceHeaderTextView = view.findViewById(R.id.pointBalanceHeaderTextView);
        pointBalanceHeaderTextView.setTypeface(regularFont);
        pointBalanceLabelTextView = view.findViewById(R.id.pointBalanceLabelTextView);
        pointBalanceLabelTextView.setTypeface(regularFont);
        pointExpiryLabelTextView = view.findViewById(R.id.pointExpiryLabelTextView);
        pointExpiryLabelTextView.setTypeface(regularFont);
        totalEarnedPointLabelTextView = view.findViewById(R.id.totalEarnedPointLabelTextView);
        totalEarnedPointLabelTextView.setTypeface(regularFont);
        totalRedeemPointLabelTextView = view.findViewById(R.id.totalRedeemPointLabelTextView);
        totalRedeemPointLabelTextView.setTypeface(regularFont);
        upgradeHeaderTextView = view.findViewById(R.id.upgradeHeaderTextView);
        upgradeHeaderTextView.setTypeface(semiboldFont);
        totalEarnedHeaderTextView = view.findViewById(R.id.totalEarnedHeaderTextView);
        totalEarnedHeaderTextView.setTypeface(regularFont);
        totalRedeemHeaderTextView = view.findViewById(R.id.totalRedeemHeaderTextView);
        totalRedeemHeaderTextView.setTypeface(regularFont);

        minSpendMsgTextView = view.findViewById(R.id.minSpendMsgTextView);
        maintainMembershipMsgTextView = view.findViewById(R.id.maintainMembershipMsgTextView);
        scrollView = view.findViewById(R.id.nestedScrollView);
        viewLinearLayout = view.findViewById(R.id.viewLinearLayout);
        frameLayout = view.findViewById(R.id.frameLayout);
        progressView = view.findViewById(R.id.progressView);
    }

    /**
     * Each block runs only when its part of the summary is non-null, so missing parts leave their
     * views with the layout's default text. A NumberFormatException or missing resource ends the
     * method early, leaving later views unfilled.
     */
    private void populateSummary() {
        try {
            // Greeting text followed by the member name, joined by one space.
            nameTextView.setText(String.format("%s %s", getResources().getString(R.string.hello), memberName));
            if (summary.getLoyaltyBalance() != null)
                balancePointsTextView.setText(summary.getLoyaltyBalance());
            if (summary.getExpirePointDetails() != null) {
                // The expiry text is split on whitespace and only the second token is shown after
                // the label. For example "A B" shows "B", and a single token leaves the label
                // unchanged.
                String[] parts = summary.getExpirePointDetails().getExpirePointCurrentMonth().split("\\s+");
                if (parts.length > 1)
                    expireTextView.setText(String.format("%s %s", getResources().getString(R.string.points_expired_on), parts[1]));
                expiryPointTextView.setText(summary.getExpirePointDetails().getTotalPoints());
            }
            if (summary.getUpgradeCardDetails() != null) {
                upgradeHeaderTextView.setText(String.format("%s %s", getResources().getString(R.string.upgrade_to_platinum), summary.getUpgradeCardDetails().getUpgradeTier()));
                // The HTML bold tags make the lower-to-upper spending range stand out.
                // Html.fromHtml turns the markup into styled text.
                String upgradeMsg = getResources().getString(R.string.spend_between) + " <b>" + summary.getUpgradeCardDetails().getLowerLimit() + " " + getResources().getString(R.string.kwd) + " " + getResources().getString(R.string.hyphen) + " "
                        + summary.getUpgradeCardDetails().getUpperLimit() + " " + getResources().getString(R.string.kwd) + "</b> " + getResources().getString(R.string.monthly_for_three_consequent_month);
                upgradeTextView.setText(Html.fromHtml(upgradeMsg));
            }
            if (summary.getStatusChart() != null) {
                // Both messages color their label through a font tag and quote the same
                // maintain-membership day count.
                String maintainMsg = "<font color='#377037'>" + getResources().getString(R.string.to_maintain_membership) + "</font>" + " " + getResources().getString(R.string.within) + " " +
                        summary.getStatusChart().getMaintainMembershipDays() + " " + getResources().getString(R.string.days);
                maintainMembershipMsgTextView.setText(Html.fromHtml(maintainMsg));
                String minSpend = "<font color='#377037'>" + getResources().getString(R.string.min_spend) + "</font>" + "<br>" + getResources().getString(R.string.in) + " " +
                        summary.getStatusChart().getMaintainMembershipDays() + " " + getResources().getString(R.string.days);
                minSpendMsgTextView.setText(Html.fromHtml(minSpend));
            }
            if (summary.getDateWiseDetails() != null) {
                dateTextView.setText(summary.getDateWiseDetails().getDateTitle());
                // The card image URL is the base URL string followed by the image path. It loads
                // only when date-wise details exist, and the placeholder drawable is shown while
                // it loads.
                Glide.with(Objects.requireNonNull(getActivity())).load(getResources().getString(R.string.base_url) + (summary.getLoyaltyCardImg())).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                        .into(cardImageView);
                int totalEarnedPoints = 0, totalRedeemedPoints = 0;
                // A null or empty total counts as 0. Non-numeric text throws
                // NumberFormatException, which is caught at the end of the method.
                if (summary.getDateWiseDetails().getTotalEarnedPoints() != null && !summary.getDateWiseDetails().getTotalEarnedPoints().equals(""))
                    totalEarnedPoints = Integer.parseInt(summary.getDateWiseDetails().getTotalEarnedPoints());
                if (summary.getDateWiseDetails().getTotalRedeemedPoints() != null && !summary.getDateWiseDetails().getTotalRedeemedPoints().equals(""))
                    totalRedeemedPoints = Integer.parseInt(summary.getDateWiseDetails().getTotalRedeemedPoints());
                // The two guidelines set how wide the earned and redeemed bars are. Equal totals,
                // including both 0, give both bars a short 0.03 width, and this branch also keeps
                // the later branches from ever dividing by zero.
                if (totalEarnedPoints == totalRedeemedPoints) {
                    ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) totalRedeemGuideline.getLayoutParams();
                    // Float.parseFloat accepts the trailing "f" suffix, so this yields 0.03.
                    param.guidePercent = Float.parseFloat("0.03f");
                    totalRedeemGuideline.setLayoutParams(param);
                    param = (ConstraintLayout.LayoutParams) totalEarnedGuideline.getLayoutParams();
                    param.guidePercent = Float.parseFloat("0.03f");
                    totalEarnedGuideline.setLayoutParams(param);
                    earnedPointsTextView.setText(String.valueOf(totalEarnedPoints));
                    redeemedPointsTextView.setText(String.valueOf(totalRedeemedPoints));
                } else if (totalEarnedPoints >= totalRedeemedPoints) {
                    // The larger total fills the whole width and the smaller one is scaled against
                    // it. Example: earned 200 and redeemed 50 give (100 / 200 * 50) / 100 = 0.25.
                    float percentage = (100f / (float) totalEarnedPoints * (float) totalRedeemedPoints) / 100f;
                    ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) totalRedeemGuideline.getLayoutParams();
                    // Appending "f" to the float's text and parsing it back gives the same value.
                    param.guidePercent = Float.parseFloat(percentage + "f");
                    totalRedeemGuideline.setLayoutParams(param);
                    param = (ConstraintLayout.LayoutParams) totalEarnedGuideline.getLayoutParams();
                    param.guidePercent = Float.parseFloat("1f");
                    totalEarnedGuideline.setLayoutParams(param);
                    earnedPointsTextView.setText(String.valueOf(totalEarnedPoints));
                    redeemedPointsTextView.setText(String.valueOf(totalRedeemedPoints));
                } else {
                    // Mirror of the case above with redeemed as the larger total. Example:
                    // redeemed 80 and earned 20 give 0.25 for the earned guideline.
                    float percentage = (100f / (float) totalRedeemedPoints * (float) totalEarnedPoints) / 100f;
                    ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) totalRedeemGuideline.getLayoutParams();
                    param.guidePercent = Float.parseFloat("1f");
                    totalRedeemGuideline.setLayoutParams(param);
                    param = (ConstraintLayout.LayoutParams) totalEarnedGuideline.getLayoutParams();
                    param.guidePercent = Float.parseFloat(percentage + "f");
                    totalEarnedGuideline.setLayoutParams(param);
                    earnedPointsTextView.setText(String.valueOf(totalEarnedPoints));
                    redeemedPointsTextView.setText(String.valueOf(totalRedeemedPoints));
                }
            }
        } catch (Resources.NotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three values are parsed from strings, and a parse failure here is caught by
     * onCreateView. The scale labels come from min and max, then one sizing method is chosen by
     * where the current spend falls.
     */
    private void bindTierProgress(StatusChart statusChart) {
        minPoints = Integer.parseInt(statusChart.getMinSpendValue());
        currentPoints = Float.parseFloat(statusChart.getTotalSpend());
        maxPoints = Integer.parseInt(statusChart.getMaintainMembership());
        // The scale between minimum and maximum is split into three equal steps
        int thirdPart = (maxPoints - minPoints) / 3;
        secondCoordinate = minPoints + thirdPart;
        thirdCoordinate = secondCoordinate + thirdPart;
        minSpendPointTextView.setText(minPoints + " " + getResources().getString(R.string.kd));
        secondCoordinateTextView.setText(secondCoordinate + " " + getResources().getString(R.string.kd));
        thirdCoordinateTextView.setText(thirdCoordinate + " " + getResources().getString(R.string.kd));
        maintainMembershipPointTextView.setText(maxPoints + " " + getResources().getString(R.string.kd));
        if (currentPoints < minPoints) {
            percent = (currentPoints / minPoints) * 100;
            // Sizing is posted to the track's message queue so getHeight is read after layout.
            // During onCreateView it would still be 0.
            viewLinearLayout.post(this::setProgressBelowMinimum);
        } else if (currentPoints == minPoints) {
            percent = (currentPoints / minPoints) * 100;
            viewLinearLayout.post(this::setProgressAtMinimum);
        } else if (currentPoints > maxPoints)
            viewLinearLayout.post(this::setProgressNearMax);
        else
            viewLinearLayout.post(this::setProgressBetween);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Below the minimum the bar grows linearly up to one eighth of the track. The height is
     * divided as an int before scaling. Example: track 800, min 100 and spend 50 give (800 / 8) *
     * 50 / 100 = 50 px.
     */
    private void setProgressBelowMinimum() {
        float height = ((viewLinearLayout.getHeight() / 8) * currentPoints) / minPoints;
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = (int) height;
        frameLayout.setLayoutParams(params);
    }

    /**
     * At exactly the minimum the bar is one eighth of the track, which is the end point of
     * setProgressBelowMinimum.
     */
    private void setProgressAtMinimum() {
        int fivePercent = viewLinearLayout.getHeight() / 8;
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = fivePercent;
        frameLayout.setLayoutParams(params);
    }

    /**
     * Above the maximum the bar is capped at seven eighths of the track, with the height divided
     * by 8 as an int first. Example: track 800 gives 700 px.
     */
    private void setProgressNearMax() {
        float nintyFivePercent = 7 * (viewLinearLayout.getHeight() / 8);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = (int) nintyFivePercent;
        frameLayout.setLayoutParams(params);
    }

    /**
     * Between min and max the bar runs linearly from one eighth to seven eighths of the track.
     * Example: track 800, min 100, max 400 and spend 250 give 100 + (600 * 150) / 300 = 400 px.
     */
    private void setProgressBetween() {
        int fivePercent = viewLinearLayout.getHeight() / 8;
        float convert = fivePercent + ((fivePercent * 6) * (currentPoints - minPoints)) / (maxPoints - minPoints);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = (int) convert;
        frameLayout.setLayoutParams(params);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
