/*
 * A support-library checkbox preference that lets its title wrap onto several lines: after the
 * standard binding it finds the title TextView in the bound row and turns off single-line mode.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row layout might not contain a view with the title id, so the result is checked for
        // null before use.
        TextView titleView = (TextView) holder.findViewById( android.R.id.title);
        if (titleView != null) {
            titleView.setSingleLine(false);
        }
    }
}
