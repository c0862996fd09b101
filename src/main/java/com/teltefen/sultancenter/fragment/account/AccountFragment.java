/*
 * Shows the signed-in user's account menu: the stored login name plus rows for address book, wish
 * list, orders, profile editing and logout. onCreateView builds the view once and keeps it in
 * rootView. Setup runs in a fixed order: initDependencies loads the session and fonts, bindViews
 * styles and wires the rows, and showUserName fills the name. Each row click goes through onClick,
 * which either pushes another fragment or starts an activity. The toolbar is shared state: its
 * static views on MainActivity are reset here on creation and on every resume.
 */
package com.teltefen.sultancenter.fragment.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.teltefen.sultancenter.LoginActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.fragment.address.AddAddressFragment;
import com.teltefen.sultancenter.fragment.order.OrderStatusFragment;
import com.teltefen.sultancenter.fragment.wishlist.WishListFragment;
import com.teltefen.sultancenter.loyalty.profile_update_activity.ProfileUpdateActivity;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.StringUtils;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Objects;

public class AccountFragment extends BaseFragment implements View.OnClickListener {
    private DialogHelper styles;
    private TextView nameText;
    private ImageView profileImage;
    private RelativeLayout logoutLayout;
    private AppPreferences session;
    private Typeface boldFont, regularFont;
    /**
     * Kept after the first inflate, so a later onCreateView, such as on return from the back
     * stack, hands back the same view without running setup again; the name shown is the one read
     * on that first build.
     */
    private View rootView;
    private Dialog progressDialog;

    @Override
    public android.view.View onCreateView(@NonNull android.view.LayoutInflater inflater,
                                          @Nullable android.view.ViewGroup container,
                                          @Nullable android.os.Bundle savedInstanceState) {
        /*Enable Toolbar*/
        MainActivity.headerLayout.setVisibility(android.view.View.VISIBLE);
        MainActivity.titleText.setVisibility(android.view.View.VISIBLE);
        MainActivity.menuButton.setVisibility(android.view.View.VISIBLE);
        MainActivity.headerIcons.setVisibility(android.view.View.VISIBLE);
        MainActivity.backIcon.setVisibility(android.view.View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.updateToolbar();

        // Order matters: bindViews reads boldFont and session, which initDependencies sets, and
        // showUserName writes to nameText, which bindViews finds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_account, container, false);
            initDependencies();
            bindViews(rootView);
            showUserName();
        }
        return rootView;
    }

    /**
     * Builds the name from the stored login details. For example, first "Sara" and last "Ali" give
     * "Sara Ali", while first "Sara" with a blank last name gives "Sara" with no trailing space.
     * With no stored login, the text keeps whatever the layout set.
     */
    private void showUserName() {
        String userName;

        LoginSubStoreResponse response = session.getLoginDetail();

        if (response != null) {

            String firstName = StringUtils.isNotBlank(response.getFirstname()) ?
                    response.getFirstname() : "";

            String lastName = StringUtils.isNotBlank(response.getLastname()) ?
                    response.getLastname() : "";

            // The separating space is added only when a last name exists.
            userName = StringUtils.isNotBlank(lastName) ? firstName + " " + lastName : firstName;

            nameText.setText(userName);
        }
    }

    /**
     * Needs the fragment attached, because every step reads getActivity(). fragmentName is
     * inherited from BaseFragment.
     */
    private void initDependencies() {
        session = new AppPreferences(getActivity());
        fragmentName = getClass().getSimpleName();
        styles = new DialogHelper();
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");

        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());

    }

    /**
     * Looks up the menu rows, labels and arrows, sets the semibold font on all labels, picks arrow
     * images by language, and routes row clicks to this fragment.
     */
    private void bindViews(View view) {

        RelativeLayout accountLLayout = view.findViewById(R.id.rl_account_information);
        RelativeLayout addBookLLayout = view.findViewById(R.id.rl_address_book);
        RelativeLayout shoppingListLLayout = view.findViewById(R.id.rl_my_shopping_list);
        RelativeLayout orderLLayout = view.findViewById(R.id.rl_my_order);

        LinearLayout logOutLayout = view.findViewById(R.id.ll_logout);
        logoutLayout = view.findViewById(R.id.rlLogout);


        nameText = view.findViewById(R.id.txtv_user_profile_name);
        profileImage = view.findViewById(R.id.imgv_user_profile_image);


        TextView userInfoText = view.findViewById(R.id.txtVAccountInfo);
        TextView addBookText = view.findViewById(R.id.txtVAddressBook);

        TextView shopingListText = view.findViewById(R.id.txtVMyWishList);
        TextView orderText = view.findViewById(R.id.txtVMyOrder);

        TextView productReviewText = view.findViewById(R.id.txtVPReview);
        TextView logoutText = view.findViewById(R.id.txt_logout);

        ImageView imgwishListArrow = view.findViewById(R.id.imgwishListArrow);
        ImageView imgMyOrderArrow = view.findViewById(R.id.imgMyOrderArrow);
        ImageView imgMyPReviewArrow = view.findViewById(R.id.imgPReviewArrow);
        ImageView imgMyAccountArrow = view.findViewById(R.id.imgAccountArrow);
        ImageView imgMyAddressArrow = view.findViewById(R.id.imgAddressArrow);

        addBookText.setTypeface(boldFont);
        shopingListText.setTypeface(boldFont);
        orderText.setTypeface(boldFont);
        productReviewText.setTypeface(boldFont);
        userInfoText.setTypeface(boldFont);
        logoutText.setTypeface(boldFont);
        nameText.setTypeface(boldFont);

        // Only a language of "ar", in any letter case, gets the right-to-left arrow drawable;
        // every other value gets the default arrow.
        if (session.getLanguage().equalsIgnoreCase("ar")) {
            imgwishListArrow.setImageResource(R.drawable.arrow_right_pdp_rtl);
            imgMyOrderArrow.setImageResource(R.drawable.arrow_right_pdp_rtl);
            imgMyPReviewArrow.setImageResource(R.drawable.arrow_right_pdp_rtl);
            imgMyAccountArrow.setImageResource(R.drawable.arrow_right_pdp_rtl);
            imgMyAddressArrow.setImageResource(R.drawable.arrow_right_pdp_rtl);
        } else {
            imgwishListArrow.setImageResource(R.drawable.arrow_right_pdp);
            imgMyOrderArrow.setImageResource(R.drawable.arrow_right_pdp);
            imgMyPReviewArrow.setImageResource(R.drawable.arrow_right_pdp);
            imgMyAccountArrow.setImageResource(R.drawable.arrow_right_pdp);
            imgMyAddressArrow.setImageResource(R.drawable.arrow_right_pdp);

        }

        // Logout clicks come from ll_logout, not from the logoutLayout field (rlLogout). Every row
        // shares the one onClick, which tells them apart by view id.
        logOutLayout.setOnClickListener(this);
        addBookLLayout.setOnClickListener(this);
        shoppingListLLayout.setOnClickListener(this);
        orderLLayout.setOnClickListener(this);
        accountLLayout.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rl_address_book:
                showFragment(new AddAddressFragment());
                break;

            // The wish list and order screens swap the menu button for the back icon before they
            // are pushed with their class name as tag. The address book goes through showFragment
            // and leaves the toolbar as it is.
            case R.id.rl_my_shopping_list:
                trackEvent("UiAction", "Visiting", "WishList");
                WishListFragment wishListFragment = new WishListFragment();
                MainActivity.menuButton.setVisibility(View.GONE);
                MainActivity.backIcon.setVisibility(View.VISIBLE);
                showFragmentWithTag(wishListFragment, wishListFragment.getClass().getSimpleName());
                break;

            case R.id.rl_my_order:
                MainActivity.menuButton.setVisibility(View.GONE);
                MainActivity.backIcon.setVisibility(View.VISIBLE);
                OrderStatusFragment orderStatusFragment = new OrderStatusFragment();
                showFragmentWithTag(orderStatusFragment, orderStatusFragment.getClass().getSimpleName());
                break;

            case R.id.rl_account_information:
                startActivity(new Intent(getActivity(), ProfileUpdateActivity.class));
                break;

            // Logout resets the static login flag and clears all preferences before this activity
            // finishes, so LoginActivity starts with no saved session. finish() only schedules the
            // close, so getActivity() still works for building and starting the intent.
            case R.id.ll_logout:

                trackEvent("UiAction", "ButtonPressed", "LogOut");
                MainActivity.isLoggedIn = false;
                session.clearAll();
                clearHeaderState();
                getActivity().finish();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and drops the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }


    /**
     * Sends a Google Analytics event through the tracker the application object holds. It casts
     * getApplication() to AppController, so it only works when that is the app's Application
     * class.
     */
    @Override
    public void trackEvent(String category, String action, String label) {
        ((AppController) getActivity().getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Clearing the header state here only hides the search button.
     */
    private void clearHeaderState() {
        hideHeaderIcon();
    }

    private void hideHeaderIcon() {
        MainActivity.searchButton.setVisibility(View.INVISIBLE);

    }


    /**
     * Runs on every return to this screen. It hides the back icon with GONE where onCreateView
     * used INVISIBLE, and sets the welcome title only while attached. It logs the screen as
     * "WelcomeFragment" and unlocks the drawer, then calls super last.
     */
    @Override
    public void onResume() {

        final FragmentActivity context = getActivity();
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.headerLayout.setVisibility(android.view.View.VISIBLE);
        MainActivity.menuButton.setVisibility(android.view.View.VISIBLE);

        MainActivity.backIcon.setVisibility(android.view.View.GONE);
        if (isAdded() && context != null) {
            MainActivity.titleText.setText(Objects.requireNonNull(getActivity()).getResources().getString(R.string.welcome_header));
        }

        trackScreen("WelcomeFragment");

        MainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        super.onResume();
    }

}
