/*
 * Builds a demonstration three-level expandable list with fixed counts and placeholder text. The
 * outer list has 6 groups of 4 children, and each child row is itself a
 * SecondLevelExpandableListView with one group of 20 rows. Fully expanded, that gives 6 × 4 = 24
 * nested lists of 21 rows each. FirstLevelAdapter builds a fresh nested list and
 * SecondLevelAdapter for every child it is asked for. The nested list's own measuring lets it show
 * all its rows inside the outer row rather than scrolling.
 */
package com.teltefen.sultancenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ThreeLevelExpandableListView extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_expandab_e);
        ExpandableListView list = findViewById(R.id.mainList);

        FirstLevelAdapter adapter = new FirstLevelAdapter(this);

        list.setAdapter(adapter);
    }

    public class SecondLevelExpandableListView extends ExpandableListView {

        public SecondLevelExpandableListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An AT_MOST spec with a very large height makes the list measure the total height of
            // its rows instead of being limited to the height the outer row offers; 999999 is only
            // an upper bound in pixels.
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        }
    }

    class FirstLevelAdapter extends BaseExpandableListAdapter {

        private final Context context;

        FirstLevelAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            // Fixed counts: 6 outer groups, each with 4 children that are nested lists.
            return 6;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 4;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Items are just their positions, and ids equal positions; hasStableIds reports them
            // as stable.
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View row;
            // The label never changes, so a recycled convertView is returned as it is; only a
            // fresh inflation sets the text.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                row = inflater.inflate(R.layout.row_first, null);

                TextView textView = row.findViewById(R.id.eventsListEventRowText);
                textView.setText("FIRST LEVEL");
            } else {
                row = convertView;
            }
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // convertView is ignored: each call makes a new nested list with its own adapter, and
            // the null group indicator hides the expand arrow on its single header.
            SecondLevelExpandableListView second = new SecondLevelExpandableListView(ThreeLevelExpandableListView.this);

            second.setAdapter(new SecondLevelAdapter(context));
            second.setGroupIndicator(null);
            return second;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    class SecondLevelAdapter extends BaseExpandableListAdapter {

        private final Context context;

        SecondLevelAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            // One group per nested list, so each outer child shows a single "SECOND LEVEL" header
            // that expands to 20 rows.
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 20;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View row;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The nested header uses row_third and its rows use row_second; each is labelled
                // once on inflation, as at the first level.
                row = inflater.inflate(R.layout.row_third, null);

                TextView textView = row.findViewById(R.id.eventsListEventRowText);
                textView.setText("SECOND LEVEL");
            } else {
                row = convertView;
            }
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                row = inflater.inflate(R.layout.row_second, null);

                TextView textView = row.findViewById(R.id.eventsListEventRowText);
                textView.setText("THIRD LEVEL");
            } else {
                row = convertView;
            }
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
