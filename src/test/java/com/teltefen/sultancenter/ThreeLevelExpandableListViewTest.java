package com.teltefen.sultancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreeLevelExpandableListViewTest {

    private static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.eventsListEventRowText)).getText().toString();
    }

    @Test
    public void showsThreeLevelsOfRows() {
        ThreeLevelExpandableListView activity =
                Robolectric.buildActivity(ThreeLevelExpandableListView.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.mainList);
        ExpandableListAdapter first = list.getExpandableListAdapter();
        assertEquals(6, first.getGroupCount());
        assertEquals("FIRST LEVEL", rowText(first.getGroupView(0, false, null, list)));

        View child = first.getChildView(0, 0, false, null, list);
        assertTrue(child instanceof ExpandableListView);
        ExpandableListView second = (ExpandableListView) child;
        ExpandableListAdapter inner = second.getExpandableListAdapter();
        ViewGroup parent = second;
        assertEquals("SECOND LEVEL", rowText(inner.getGroupView(0, false, null, parent)));
        assertTrue(inner.getChildrenCount(0) > 0);
        assertEquals("THIRD LEVEL", rowText(inner.getChildView(0, 0, false, null, parent)));
    }
}
