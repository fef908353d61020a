package com.ixlerel.dev904880.app1369484;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens: installs the screen's content through its setContentView() hook
 * with the toolbar as action bar, and calls the screen back once its views and colours are known.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Decides whether Up may lead to a parent screen.
     */
    public static class ActivityHelper {
        /**
         * True only when the screen lists at least one parent class; a null or empty list means no
         * Up.
         */
        public boolean isParentReachable(final AndromoActivity activity, final String style) {
            final String[] parents = activity.getParentClassNamesArray();
            return parents != null && parents.length > 0;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the toolbar is looked up below.
        setContentView();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // A layout without a toolbar, or a screen that turns it off, keeps whatever action bar the
        // theme gives, if any.
        if (toolbar != null && isToolbarEnabled()) {
            setSupportActionBar(toolbar);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Home shows as Up only when the screen says a parent is reachable; the base answers
            // false.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // No swatch is extracted here: the toolbar colour is the theme's colorPrimary, and -1
        // means no text colour.
        onToolbarSwatchReady(ThemeUtils.getColor(this, R.attr.colorPrimary), -1);
        // Posted, so ad loading runs after onCreate and onPostCreate have returned rather than
        // during them.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    /**
     * Sets the screen's layout; called from onCreate.
     */
    protected abstract void setContentView();

    protected boolean isParentReachable() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Called once the screen's views exist, with the toolbar colour and the colour for text on
     * it; -1 means none.
     */
    protected void onToolbarSwatchReady(final int swatchColor, final int textColor) {
    }

    /**
     * Called after the screen is laid out, when ads may load.
     */
    public void onDelayedAdLoad() {
    }

    public void setToolbarTitle(final int titleRes) {
        setTitle(titleRes);
    }

    /**
     * Ends the screens' onCreateOptionsMenu; the base adds no items of its own.
     */
    protected boolean onCreateOptionsMenu(final MenuInflater inflater, final Menu menu, final boolean addDefaultItems) {
        return super.onCreateOptionsMenu(menu);
    }
}
