/*
 * Wraps the fragment transactions an activity performs on one container. The Context passed in
 * must be a FragmentActivity, or the cast throws ClassCastException. The add variants leave
 * existing fragments in place, and the replace variants remove them and set slide animations. The
 * back stack variants record the transaction so that Back undoes it. The Bundle overloads attach
 * the arguments before the transaction starts.
 */
package com.dalvelin.billbusiness.tools.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalvelin.billbusiness.R;

public class FragmentUtils {

    /**
     * Adds on top of whatever the container already holds, with no animation and no back stack
     * entry, so Back cannot remove it.
     */
    public static void addFragment(Context context, Fragment fragment, int container) {
        FragmentTransaction fr = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fr.add(container, fragment);
        // commit() schedules the change rather than running it at once. It throws
        // IllegalStateException if called after the activity has saved its state.
        fr.commit();
    }

    public static void addFragment(Context context, Fragment fragment, int container, Bundle data) {
        // The arguments must be set before the fragment is added, because a fragment whose state
        // is saved rejects new arguments.
        fragment.setArguments(data);
        FragmentTransaction fr = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fr.add(container, fragment);
        fr.commit();
    }

    public static void addFragmentWithBackStack(Context context, Fragment fragment,
                                                int container) {
        FragmentTransaction fr = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fr.add(container, fragment);
        // With a null name, Back pops this transaction and removes the added fragment.
        fr.addToBackStack(null);
        fr.commit();
    }


    public static void addFragmentWithBackStack(Context context, Fragment fragment,
                                                int container, Bundle data) {
        fragment.setArguments(data);
        FragmentTransaction fr = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fr.add(container, fragment);
        fr.addToBackStack(null);
        fr.commit();
    }


    /**
     * Replace removes every fragment in the container before adding this one. Without a back stack
     * entry, Back cannot bring the old fragments back.
     */
    public static void replaceFragment(Context context, Fragment fragment, int container) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(container, fragment).commit();
    }


    public static void replaceFragment(Context context, Fragment fragment, int container, Bundle data) {
        fragment.setArguments(data);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(container, fragment).commit();
    }


    /**
     * Adds the replacement to the back stack, so Back restores the container's previous fragments.
     */
    public static void replaceFragmentWithBackStack(Context context, Fragment fragment,
                                                    int container) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(container, fragment)
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).addToBackStack(null).commit();
    }

    public static void replaceFragmentWithBackStack(Context context, Fragment fragment,
                                                    int container, Bundle data) {
        fragment.setArguments(data);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(container, fragment)
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).addToBackStack(null).commit();
    }
}
