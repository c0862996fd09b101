package com.teltefen.sultancenter.base_class;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.application_controller.AppController;

/**
 * Base of the shop screens. Each navigation method is a fragment transaction on the host
 * activity's content_frame (MainActivity, or LoginActivity for the sign-in screens), put on the
 * back stack under the given tag (the class name when none is given) so Back returns to the
 * calling screen. Screens and events are tracked through the application's analytics tracker.
 */
public class BaseFragment extends Fragment {

    /** Name of the screen, set by subclasses for their own tracking and logging. */
    protected String fragmentName;
    /** Tag the screen was shown under. */
    protected String fragmentTag;
    protected String tag;

    private FragmentManager hostManager() {
        return requireActivity().getSupportFragmentManager();
    }

    private static String tagOf(Fragment fragment, String tag) {
        return tag != null ? tag : fragment.getClass().getSimpleName();
    }

    /** Shows fragment in place of the shown screen, which is re-created on Back. */
    public void addFragment(Fragment fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    /** Replaces the shown screen with fragment. */
    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    public void replaceFragment(Fragment fragment, String tag) {
        show(fragment, tag, R.anim.fade_in, R.anim.fade_out);
    }

    public void openFragment(Fragment fragment) {
        openFragment(fragment, null);
    }

    public void openFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    /** As openFragment, sliding in from the start side for right-to-left languages. */
    public void openFragmentRtl(Fragment fragment, String tag) {
        show(fragment, tag, R.anim.slide_in_left, R.anim.fade_out);
    }

    public void loadFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    public void loadFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    public void showFragmentWithTag(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    public void openTaggedFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    /** Puts fragment on the back stack in place of the shown screen. */
    private void show(Fragment fragment, String tag, int enter, int exit) {
        String name = tagOf(fragment, tag);
        FragmentTransaction transaction = hostManager().beginTransaction();
        transaction.setCustomAnimations(enter, exit, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.content_frame, fragment, name);
        transaction.addToBackStack(name);
        transaction.commit();
    }

    /** Closes fragment, returning to the screen it replaced. */
    public void removeFragment(Fragment fragment) {
        FragmentManager manager = hostManager();
        String name = fragment.getTag();
        if (name != null && manager.findFragmentByTag(name) == fragment && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    private Tracker tracker() {
        return ((AppController) requireActivity().getApplication()).getTracker();
    }

    /** Records a view of the screen called screenName. */
    public void trackScreen(String screenName) {
        Tracker tracker = tracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void setScreenName(String screenName) {
        trackScreen(screenName);
    }

    public void trackEvent(String category, String action, String label) {
        tracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /** Records that the page at url (the item itemId) was shared. */
    public void logShareEvent(String url, String action, String itemId) {
        trackEvent("Share", action, itemId + " " + url);
    }
}
