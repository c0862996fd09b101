/*
 * Draws a bar chart of spending with one bar per YearlyDetail record, labels each bar with the
 * first letter of its month, and opens a detail dialog when a bar is tapped. onCreateView sets up
 * the chart, and when records exist it calls populateChart to build the entries and labels before
 * the axis formatter and data set use them. onValueSelected maps the tapped bar's x value back to
 * the record at that index for showRecordDialog. The layout is mirrored for Arabic and the
 * dialog's direction follows the stored language.
 */
package com.teltefen.sultancenter.loyalty.landing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.detail.YearlyDetail;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class YearlyFragment extends Fragment implements OnChartValueSelectedListener {
    private Typeface semiboldFont, regularFont;
    private TextView yearTextView;
    private RelativeLayout rootView;
    private BarChart chart;
    private ArrayList<BarEntry> entries;
    private AppPreferences localeHelper;
    private ArrayList<String> monthLabels;
    private Context context;
    private BarDataSet dataSet;
    private BarData barData;
    private List<YearlyDetail> records;

    public YearlyFragment() {
    }

    /**
     * The records list sets bar order: record i becomes the bar at x = i. With the no-arg
     * constructor it stays null and the chart is left without data.
     */
    public YearlyFragment(List<YearlyDetail> records) {
        this.records = records;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yearly, container, false);
        context = getActivity();
        localeHelper = new AppPreferences(getActivity());
        semiboldFont = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        this.rootView = rootView.findViewById(R.id.rootView);
        // Mirror the layout for Arabic
        if (localeHelper.getLanguage() != null && localeHelper.getLanguage().equals("ar")) {
            this.rootView.setRotationY(180);
        } else {
            this.rootView.setRotationY(0);
        }
        yearTextView = rootView.findViewById(R.id.yearTextView);
        chart = rootView.findViewById(R.id.barChart);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        // Everything below needs the entries and labels built by populateChart, so populateChart
        // must run first.
        if (records != null && records.size() > 0) {
            populateChart();
            // The chart library draws bar values only while fewer than this many entries are
            // visible.
            chart.setMaxVisibleValueCount(60);
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.TOP);
            xAxis.setDrawGridLines(false);
            // Granularity 1 and one label per record keep axis labels on whole x values, which the
            // formatter uses as list indexes.
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(monthLabels.size());
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The axis value is cast to an index into monthLabels. Example: x = 2 gives
                    // the third record's letter.
                    return monthLabels.get((int) value);
                }
            });
            dataSet = new BarDataSet(entries, "Yearly");
            dataSet.setDrawIcons(false);
            dataSet.setDrawValues(false);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            barData = new BarData(dataSets);
            barData.setBarWidth(0.7f);
            // All bars share a single color taken from the resources.
            dataSet.setColors(new int[]{getResources().getColor(R.color.green_cart)});
            chart.setData(barData);
            chart.animateY(2000);
            // Each data set's value-drawing flag is inverted. The single set had values switched
            // off above, so it ends with values shown.
            for (IDataSet set : ((BarData) chart.getData())
                    .getDataSets())
                set.setDrawValues(!set.isDrawValuesEnabled());
            chart.invalidate();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds one entry per record, indexed by its position in the list. The year title comes from
     * the first record only.
     */
    private void populateChart() {
        try {
            yearTextView.setText(records.get(0).getYear());
            entries = new ArrayList<>();
            monthLabels = new ArrayList<>();
            for (int index = 0; index < records.size(); ++index) {
                YearlyDetail record = records.get(index);
                // A null or empty spend gives a zero bar. "0" gives a plain entry. Any other value
                // gives an entry carrying an icon, though the data set has icon drawing turned
                // off.
                if (record.getTotalSpend() != null && !record.getTotalSpend().equals("")) {
                    if (!record.getTotalSpend().equals("0")) {
                        float value = parseSpend(record.getTotalSpend());
                        entries.add(new BarEntry(index, value, getResources().getDrawable(R.drawable.ic_radio_button_checked_24dp)));
                    } else {
                        float value = parseSpend(record.getTotalSpend());
                        entries.add(new BarEntry(index, value));
                    }
                } else
                    entries.add(new BarEntry(index, 0f));
            }
            for (int index = 0; index < records.size(); ++index) {
                YearlyDetail record = records.get(index);
                // Only the first character of the month name is kept. Example: "March" gives "M".
                monthLabels.add(String.valueOf(record.getMonthName().charAt(0)));
            }
        } catch (NumberFormatException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text that cannot be parsed becomes 0, so a bad value shows as an empty bar instead of
     * stopping the loop.
     */
    private static float parseSpend(String spend) {
        try {
            return Float.parseFloat(spend);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0f;
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight highlight) {
        // The highlight's x equals the record index used when the entries were built, so it
        // selects the matching record.
        float x = highlight.getX();
        YearlyDetail record = records.get((int) x);
        if (record != null)
            showRecordDialog(record);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds a centered dialog with no title, showing the record's month and year, total spend,
     * earned points, redeemed points and total points.
     */
    private void showRecordDialog(YearlyDetail record) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.dialog_yearly_popup);
        String languageStr = localeHelper.getLanguage();
        // Only "en" and "ar" set a layout direction. Any other language keeps the window's
        // default.
        if (languageStr != null && !TextUtils.isEmpty(languageStr)) {
            if (languageStr.equals("en"))
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            else if (languageStr.equals("ar"))
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        AppCompatImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        TextView yearTextView = dialog.findViewById(R.id.yearTextView);
        TextView totalSpendLabelTextView = dialog.findViewById(R.id.totalSpendLabelTextView);
        TextView totalSpendTextView = dialog.findViewById(R.id.totalSpendTextView);
        TextView earnedPointsLabelTextView = dialog.findViewById(R.id.earnedPointsLabelTextView);
        TextView earnedPointsTextView = dialog.findViewById(R.id.earnedPointsTextView);
        TextView redeemPointsLabelTextView = dialog.findViewById(R.id.redeemPointsLabelTextView);
        TextView redeemPointsTextView = dialog.findViewById(R.id.redeemPointsTextView);
        TextView totalPointsLabelTextView = dialog.findViewById(R.id.totalPointsLabelTextView);
        TextView totalPointsTextView = dialog.findViewById(R.id.totalPointsTextView);
        yearTextView.setTypeface(semiboldFont);
        totalSpendLabelTextView.setTypeface(semiboldFont);
        totalSpendTextView.setTypeface(semiboldFont);
        earnedPointsLabelTextView.setTypeface(semiboldFont);
        earnedPointsTextView.setTypeface(semiboldFont);
        redeemPointsLabelTextView.setTypeface(semiboldFont);
        redeemPointsTextView.setTypeface(semiboldFont);
        totalPointsLabelTextView.setTypeface(semiboldFont);
        totalPointsTextView.setTypeface(semiboldFont);
        yearTextView.setText(String.format("%s %s", record.getMonthName().trim(), record.getYear()));
        totalPointsTextView.setText(String.format("%s %s", record.getTotalPointBalance(), getResources().getString(R.string.points)));
        redeemPointsTextView.setText(String.format("%s %s", record.getRedeemPoints(), getResources().getString(R.string.points)));
        earnedPointsTextView.setText(String.format("%s %s", record.getEarnedPoints(), getResources().getString(R.string.points)));
        totalSpendTextView.setText(String.format("%s %s", record.getTotalSpend(), getResources().getString(R.string.kd)));
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the back key and touches outside do not close it, and only the close
        // icon dismisses the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

}
