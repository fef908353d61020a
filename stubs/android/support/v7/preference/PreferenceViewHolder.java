package android.support.v7.preference;

import android.view.View;

/**
 * Stand-in for the support library's PreferenceViewHolder: the bound preference view.
 */
public class PreferenceViewHolder {
    /**
     * Unlike the support class, not a RecyclerView.ViewHolder.
     */
    final View itemView;

    PreferenceViewHolder(final View itemView) {
        this.itemView = itemView;
    }

    public View findViewById(final int id) {
        return itemView.findViewById(id);
    }
}
