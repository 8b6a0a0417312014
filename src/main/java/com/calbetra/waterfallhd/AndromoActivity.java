/*
 * Sets up every screen's window in a fixed sequence and handles the Up arrow for all of them.
 * onCreate asks the subclass, through the abstract hooks, whether a title bar is wanted, which
 * layout to set and whether a parent screen exists. setContentView runs inside super.onCreate, so
 * a subclass's own onCreate can find its views right after that call. ParentChecker answers the
 * parent question by trying to load the class names the subclass lists.
 */
package com.calbetra.waterfallhd;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

/**
 * Base class of the app's screens. It builds the window in the order the screens rely on: title
 * bar, then the subclass's content view, then the Up arrow.
 */
public abstract class AndromoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the window rejects feature requests once
        // content has been added.
        if (!isToolbarEnabled()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The subclass's views must exist before its onCreate looks them up.
        setContentView();
        // The action bar can be null, for example after FEATURE_NO_TITLE was requested, so it is
        // checked before use.
        ActionBar actionBar = getActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, which returns to the screen below it in the task instead of
        // starting a new parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * Called when the ad banner may be loaded later than onCreate.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    /**
     * Tells whether any of an activity's parent screens is part of this program. Each screen class
     * holds one checker, so the answer is worked out once.
     */
    public static class ParentChecker {
        /**
         * Null until the first isReachable call; after that the stored answer is returned without
         * loading classes again.
         */
        private Boolean reachable;

        public boolean isReachable(AndromoActivity activity, String style) {
            if (reachable == null) {
                // It starts as false, so an empty name array gives false.
                reachable = false;
                for (String className : activity.getParentClassNamesArray()) {
                    try {
                        Class.forName(className);
                        reachable = true;
                        break;
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
            return reachable;
        }
    }
}
