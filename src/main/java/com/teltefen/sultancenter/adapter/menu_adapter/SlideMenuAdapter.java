/*
 * Builds a three-level slide menu on ExpandableListView. Top-level groups come from menuItems, and
 * their children are looked up in one map by the group's title. Each child row is an entire nested
 * SecondLevelExpandableListView whose SubMenuAdapter shows that child as a single header, with its
 * own children taken from a second map by the child's id. A tap on a second-level title or on a
 * third-level row closes MainActivity's drawer, sends an analytics event and then calls
 * MenuItemClickListener with that entry's title and id. The expand indicator shows minus or plus,
 * and becomes a language-dependent arrow when there is nothing to expand.
 */
package com.teltefen.sultancenter.adapter.menu_adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.menu.MenuCategory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SlideMenuAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final List<MenuCategory> menuItems;
    private final Typeface typeface;
    private final MenuItemClickListener listener;
    /**
     * Keyed by top-level group title. Every title in menuItems must be a key, because getChild and
     * getChildrenCount call requireNonNull on the lookup and throw otherwise.
     */
    private final HashMap<String, List<MenuCategory>> childrenByGroup;
    /**
     * Keyed by second-level category id, not by title. A missing key gives SubMenuAdapter a null
     * list, which it counts as zero children.
     */
    private final HashMap<String, List<MenuCategory>> subChildrenByGroup;
    private RelativeLayout childItemBackground;
    /**
     * The language is read again on every bind, so a change in the stored language shows up the
     * next time a row is redrawn.
     */
    private final AppPreferences languageHelper;


    public SlideMenuAdapter(Activity context, List<MenuCategory> menuItems,
                            HashMap<String, List<MenuCategory>> children,
                            HashMap<String, List<MenuCategory>> subChildrenList, MenuItemClickListener listener) {
        activity = context;
        this.menuItems = menuItems;
        childrenByGroup = children;
        subChildrenByGroup = subChildrenList;
        SlideMenuAdapter.class.getName();
        // The font is loaded from assets once and shared by every row at both nested levels.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        this.listener = listener;
        languageHelper = new AppPreferences(context);
    }

    /**
     * Returns the child's title String rather than the MenuCategory itself.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return Objects.requireNonNull(this.childrenByGroup.get(this.menuItems.get(groupPosition).getTitle()))
                .get(childPosition).getTitle();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    /**
     * convertView is never reused. Every call builds a new nested list and a new SubMenuAdapter
     * for the child at this position, so one top-level child row holds a whole second and third
     * level. The list looked up first is not used afterwards.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        List<MenuCategory> children = this.childrenByGroup.get(this.menuItems.get(groupPosition).getTitle());

        final MenuCategory group = this.childrenByGroup.get(this.menuItems.get(groupPosition).getTitle())
                .get(childPosition);

        SecondLevelExpandableListView elv = new SecondLevelExpandableListView(activity);
        elv.setDividerHeight(0);
        elv.setAdapter(new SubMenuAdapter(activity, group));
        elv.setGroupIndicator(null);
        // Returning false leaves the click unhandled here. Selection runs through the click
        // listeners that SubMenuAdapter sets on its own rows.
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        return elv;
    }

    /**
     * A group whose list is empty reports 0, and getGroupView then swaps the plus/minus indicator
     * for an arrow.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        //the children here contain sub items i.e categories/sub childs
        return Objects.requireNonNull(this.childrenByGroup
                .get(this.menuItems.get(groupPosition).getTitle()))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.menuItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.menuItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final MenuCategory group = (MenuCategory) this.getGroup(groupPosition);
        GroupViewHolder holder;
        // Inflation and findViewById happen only for a new view. A recycled view gets its holder
        // back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            convertView = inflater.inflate(R.layout.list_group, null);
            holder = new GroupViewHolder();

            holder.titleView = convertView.findViewById(R.id.lblListHeader);
            holder.indicatorView = convertView.findViewById(R.id.ivGroupIndicatore);
            holder.iconView = convertView.findViewById(R.id.imgIcon);
            childItemBackground = convertView.findViewById(R.id.child_list_item_bg);


            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(group.getTitle());
        holder.titleView.setTypeface(typeface);


        // The icon is loaded again on every bind, with the star drawable as the placeholder until
        // it arrives.
        Glide.with(activity)
                .load(group.getIcon())
                .apply(new RequestOptions().placeholder(R.drawable.star))
                .into(holder.iconView);

        // Expanded groups show minus and collapsed groups show plus. The next block can override
        // this.
        if (isExpanded) {

            holder.indicatorView.setBackgroundResource(R.drawable.minus_red);
        } else {
            holder.indicatorView.setBackgroundResource(R.drawable.plus_red);
        }

        // For a group with no children, "en" (any case) shows a right arrow and "ar" shows a left
        // arrow. Any other language code keeps the plus or minus set above.
        if (getChildrenCount(groupPosition) == 0) {

            if (languageHelper.getLanguage().equalsIgnoreCase("en")) {
                holder.indicatorView.setBackgroundResource(R.drawable.right_arrow_red);
            } else if (languageHelper.getLanguage().equalsIgnoreCase("ar")) {
                holder.indicatorView.setBackgroundResource(R.drawable.left_arrow);
            }
        }

        return convertView;
    }

    /**
     * Caches the three row views in the view's tag. SubMenuAdapter reuses it for its header rows.
     */
    private static class GroupViewHolder {
        private TextView titleView;
        private ImageView indicatorView;
        private ImageView iconView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * This event occurs when any group is selected in the loop of this adapter.
     *
     * @param title the group title
     * @param id    the group id
     */
    private void onMenuItemSelected(String title, String id) {
        sendAnalyticsEvent(id, "Visiting", title);
        listener.onMenuItemSelected(title, id);
    }

    /**
     * To send the Google analytic event by category name.
     *
     * @param category the category
     * @param action   the performed action
     * @param label    the user selection
     * @see #sendAnalyticsEvent(String, String, String)
     */
    private void sendAnalyticsEvent(String category, String action, String label) {

        ((AppController) activity.getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action).setLabel(label).build());
    }

    public interface MenuItemClickListener {
        void onMenuItemSelected(String title, String id);
    }

    /**
     * Adapter for one nested list. It has a single header row showing the second-level category,
     * and under it that category's children from subChildrenByGroup.
     */
    class SubMenuAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final List<MenuCategory> children;
        private final MenuCategory group;

        SubMenuAdapter(Context context, MenuCategory group) {
            this.context = context;
            this.group = group;
            // The list is looked up by the category id and may be null. getChildrenCount turns
            // null into 0, so getChild and getChildView are not reached for it.
            children = subChildrenByGroup.get(this.group.getId());
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // The third-level row is inflated only when there is nothing to recycle. Its views are
            // looked up again on each bind.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                assert inflater != null;
                convertView = inflater.inflate(R.layout.row_third, null);
            }

            TextView textView = convertView.findViewById(R.id.eventsListEventRowText);

            RelativeLayout menuRowLayout = convertView.findViewById(R.id.rlRow);

            textView.setTypeface(typeface);
            ImageView iconView = convertView.findViewById(R.id.imgIcon);

            ImageView indicatorView = convertView.findViewById(R.id.ivGroupIndicatore);
            final String label = children.get(childPosition).getTitle();
            final String id = children.get(childPosition).getId();
            textView.setText(label);

            // The arrow direction follows the same "en"/"ar" rule as the top-level indicator.
            // Other languages leave the layout's default.
            if (languageHelper.getLanguage().equalsIgnoreCase("en")) {
                indicatorView.setBackgroundResource(R.drawable.right_arrow_red);
            } else if (languageHelper.getLanguage().equalsIgnoreCase("ar")) {
                indicatorView.setBackgroundResource(R.drawable.left_arrow);
            }

            // The listener is set on every bind, so a recycled row reports the label and id of its
            // current child.
            menuRowLayout.setOnClickListener(v -> onChildClicked(label, id, v));
            return convertView;
        }

        /**
         * This event occurs when any child of the group is selected in the loop of master adapter.
         *
         * @param title the child title
         * @param id    the child group id
         */
        private void onChildClicked(String title, String id, View view) {
            // Closes the drawer through MainActivity's static references before reporting the
            // selection.
            MainActivity.drawerLayout.closeDrawer(MainActivity.navList);
            onMenuItemSelected(title, id);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null or empty list both give 0.
            return (children != null && children.size() > 0) ? children.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // Each nested list always has exactly one group: the second-level category passed to
            // the constructor.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // True is consistent here because there is one group and child ids are positions
            // within a fixed list.
            return true;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                assert inflater != null;
                convertView = inflater.inflate(R.layout.row_second, null);
                holder = new GroupViewHolder();

                holder.titleView = convertView.findViewById(R.id.lblListHeader);
                holder.indicatorView = convertView.findViewById(R.id.ivGroupIndicatore);
                holder.iconView = convertView.findViewById(R.id.imgIcon);
                childItemBackground = convertView.findViewById(R.id.child_list_item_bg);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            final String label = group.getTitle();
            final String id = group.getId();
            holder.titleView.setText(label);
            holder.titleView.setTypeface(typeface);
            if (isExpanded) {
                holder.indicatorView.setBackgroundResource(R.drawable.minus_red);
            } else {
                holder.indicatorView.setBackgroundResource(R.drawable.plus_red);
            }
            // Same override as the top level: with no children, an arrow replaces the plus/minus.
            if (getChildrenCount(groupPosition) == 0) {
                if (languageHelper.getLanguage().equalsIgnoreCase("en")) {
                    holder.indicatorView.setBackgroundResource(R.drawable.right_arrow_red);
                } else if (languageHelper.getLanguage().equalsIgnoreCase("ar")) {
                    holder.indicatorView.setBackgroundResource(R.drawable.left_arrow);
                }
            }

            // Only the title text selects the category and closes the drawer. Touches elsewhere on
            // the row still reach ExpandableListView's own expand and collapse handling.
            holder.titleView.setOnClickListener(v -> onGroupClicked(label, id, v));
            return convertView;
        }

        /**
         * This event occurs when any group is selected in the loop of this adapter.
         *
         * @param title the group title
         * @param id    the group id
         */
        private void onGroupClicked(String title, String id, View view) {
            MainActivity.drawerLayout.closeDrawer(MainActivity.navList);
            onMenuItemSelected(title, id);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Nested inside a parent list's row, so it changes how it measures its height.
     */
    public class SecondLevelExpandableListView extends ExpandableListView {


        public SecondLevelExpandableListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height spec is swapped for AT_MOST with a large bound, so the list measures all
            // of its rows instead of being limited by the height offered by the parent row.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST));
        }

    }
}
