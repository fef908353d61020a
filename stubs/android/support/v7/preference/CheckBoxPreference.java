/*
 * Extends the framework CheckBoxPreference, routing onBindView to onBindViewHolder; the support
 * library class instead derives from the support Preference.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the support library's CheckBoxPreference (preference-v7 is served in no version):
 * the framework's CheckBoxPreference, binding its view through onBindViewHolder.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    public CheckBoxPreference(final Context context) {
        super(context);
    }

    public CheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(final View view) {
        onBindViewHolder(new PreferenceViewHolder(view));
    }

    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindView(holder.itemView);
    }
}
