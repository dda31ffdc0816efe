package com.apps.itl.smartsalvage;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts fragments into a container of a support-library activity. A root fragment replaces
 * everything and clears the back stack; any other is stacked, so Back returns to the one below.
 */
public class FragmentStackManager {

    private final FragmentManager fragmentManager;

    public FragmentStackManager(Activity activity) {
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
    }

    /**
     * @param isRoot         clear the back stack and show the fragment without a way back
     * @param animation      enter animation resource, or 0 for none
     * @param allowStateLoss commit even after the activity saved its state
     */
    public void addFragment(Fragment fragment, int containerId, boolean isRoot, int animation,
                            boolean allowStateLoss) {
        if (isRoot) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animation != 0) {
            transaction.setCustomAnimations(animation, 0);
        }
        transaction.replace(containerId, fragment);
        if (!isRoot) {
            transaction.addToBackStack(null);
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
