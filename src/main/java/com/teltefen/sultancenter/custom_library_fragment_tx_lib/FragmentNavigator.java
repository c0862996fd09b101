package com.teltefen.sultancenter.custom_library_fragment_tx_lib;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltefen.sultancenter.R;

/**
 * Moves a container from one screen (first) to another (second) on a transaction the caller
 * began, with a transition animation, and puts the transaction on the back stack so that Back
 * returns to the screen it replaced.
 */
public class FragmentNavigator {

    /** Transition types; any other value gives no animation. */
    private static final int FADE = 7;
    private static final int SLIDE = 1;

    private final Activity activity;
    private final FragmentTransaction transaction;
    /** The screen the transition starts from; the container's current screen is what leaves. */
    private final Fragment first;
    private final Fragment second;
    private final int containerId;
    private int transition;

    public FragmentNavigator(Activity activity, FragmentTransaction transaction, Fragment first, Fragment second, int containerId) {
        this.activity = activity;
        this.transaction = transaction;
        this.first = first;
        this.second = second;
        this.containerId = containerId;
    }

    public void setTransition(int type) {
        this.transition = type;
    }

    public void setTransitionType(int type) {
        setTransition(type);
    }

    public void setTransactionType(int type) {
        setTransition(type);
    }

    /** Shows the second screen in the container, on the back stack, and commits the transaction. */
    public void commit() {
        if (transition == FADE) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        } else if (transition == SLIDE) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }
        transaction.replace(containerId, second, second.getClass().getSimpleName());
        transaction.addToBackStack(second.getClass().getSimpleName());
        if (activity.isFinishing()) {
            return;
        }
        transaction.commit();
    }

    public void navigate() {
        commit();
    }
}
