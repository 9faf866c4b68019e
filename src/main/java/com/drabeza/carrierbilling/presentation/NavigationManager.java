package com.drabeza.carrierbilling.presentation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;

/**
 * Class responsible for doing navigation
 */
public class NavigationManager {

    /**
     * Launch given activity
     *
     * @param context Context used as entry point to launch activity
     * @param activity Activity to launch
     */
    public static void startActivity(final Context context, final Class activity) {
        startActivity(context, activity, null);
    }

    /**
     * Launch given activity
     *
     * @param context Context used as entry point to launch activity
     * @param activity Activity to launch
     * @param extras Bundle with extras to pass to launched activity
     */
    public static void startActivity(final Context context, final Class activity, final Bundle extras) {
        // A requestCode of -1 means no result is expected, so the plain Context.startActivity path
        // is taken.
        startActivity(context, activity, extras, -1);
    }

    public static void startActivity(final Fragment fragment, final Class activity,
                                     final int requestCode, final Bundle extras) {
        // The result is delivered to this fragment's onActivityResult, not to its activity's.
        final Intent intent = new Intent(fragment.getActivity(), activity);
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch given activity
     *
     * @param context Context used as entry point to launch activity
     * @param activity Activity to launch
     * @param extras Bundle with extras to pass to launched activity
     * @param requestCode Request code
     */
    public static void startActivity(final Context context, final Class activity, final Bundle extras, final int requestCode) {
        // Passing null flags adds no flags to the intent.
        startActivity(context, activity, extras, requestCode, null);
    }

    /**
     * Launch given activity
     *
     * @param context Context used as entry point to launch activity
     * @param activity Activity to launch
     * @param extras Bundle with extras to pass to launched activity
     * @param requestCode Request code
     * @param flags int array with flags to add at intent before it's launch
     */
    public static void startActivity(final Context context, final Class activity, final Bundle extras, final int requestCode, final int[] flags) {

        final Intent intent = new Intent(context, activity);
        if (extras != null) {
            intent.putExtras(extras);
        }

        // Each flag is OR-ed into the intent in order. A null or empty array leaves the flags
        // untouched.
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                intent.addFlags(flags[i]);
            }
        }

        // Any requestCode other than -1 requires context to be an Activity. Any other context
        // throws ClassCastException at the cast.
        if(requestCode != -1){
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK among the flags.
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to fragment
     *
     * @param containerViewId Container ID
     * @param activity Activity with fragment to navigate to
     * @param fragment Fragment to navigate to
     */
    public static void navigateToFragment(@IdRes int containerViewId,
                                          Activity activity,
                                          Fragment fragment) {

        // Adds without replacing, so fragments already in the container stay. The commit runs
        // asynchronously and throws IllegalStateException after the activity's state has been
        // saved.
        activity.getFragmentManager().beginTransaction()
                .add(containerViewId, fragment)
                .commit();
    }

    /**
     * Navigate to fragment, adding navigation to backstack
     *
     * @param containerViewId Container ID
     * @param tag Tag portion of backstack
     * @param activity Activity with fragment to navigate to
     * @param fragment Fragment to navigate to
     */
    public static void navigateToFragmentAddingToBackstack(@IdRes int containerViewId,
                                                           String tag,
                                                           Activity activity,
                                                           Fragment fragment) {

        // Back navigation pops this transaction and removes the fragment. The tag names the back
        // stack entry.
        activity.getFragmentManager().beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack(tag)
                .commit();
    }

}
