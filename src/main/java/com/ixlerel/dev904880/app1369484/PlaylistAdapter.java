/*
 * RecyclerView adapter showing the tracks of a Playlist, one row per item up to the playlist's
 * count. onBindViewHolder fills each row's title, description and play-state icon from the
 * AudioItem at that position and from the playlist's current track and player state. Clicks and
 * context-menu creation on a row go, with the row's adapter position, to the two listener
 * interfaces given to the constructor. A null playlist gives an empty list, and swapping it
 * through setPlaylist refreshes every row.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class PlaylistAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater = null;
    private Playlist playlist = null;
    /**
     * Layout inflated for each row; it may omit the title, description or play_marker view,
     * because binding checks each for null.
     */
    private final int itemLayoutRes;
    private ItemClickListener itemClickListener = null;
    private ContextMenuListener contextMenuListener = null;
    private boolean useHtml = false;
    private String trackLabelFormat = null;

    public PlaylistAdapter(final Context context, final ItemClickListener itemClickListener,
                    final ContextMenuListener contextMenuListener, final Playlist playlist, final int itemLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.itemLayoutRes = itemLayoutRes;
        // Loaded once from resources; binding fills it with one integer, the 1-based position.
        this.trackLabelFormat = context.getResources().getString(R.string.track_n);
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
    }

    @Override
    public final @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Uses the parent's context with attachToRoot false, so the parent's layout params apply
        // while RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final TrackViewHolder viewHolder = (TrackViewHolder)holder;
        // Rows bound while the playlist is null keep whatever a recycled holder showed before,
        // since nothing is cleared.
        if (this.playlist != null && viewHolder != null) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                if (viewHolder.title != null) {
                    final String title = item.title;
                    // An empty or missing title falls back to a numbered label when there are
                    // several items: position 2 with the format "Track %d" shows "Track 3". A lone
                    // item gets the single-track title instead.
                    if (title != null && title.length() > 0) {
                        viewHolder.title.setText(title);
                    }
                    else {
                        if (this.getItemCount() > 1) {
                            viewHolder.title.setText(String.format((this.trackLabelFormat != null ? this.trackLabelFormat : "Track %d"), (position + 1)));
                        }
                        else {
                            viewHolder.title.setText(R.string.single_track_default_title);
                        }
                    }
                }
                if (viewHolder.description != null) {
                    // Both branches hide an empty description with GONE so it takes no space; the
                    // HTML branch converts the markup to plain text through Html.fromHtml.
                    if (useHtml) {
                        if (item.description != null && item.description.length() > 0) {
                            viewHolder.description.setText(Html.fromHtml(item.description).toString());
                            viewHolder.description.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.description.setText("");
                            viewHolder.description.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (item.description != null && item.description.length() > 0) {
                            viewHolder.description.setText(item.description);
                            viewHolder.description.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.description.setText("");
                            viewHolder.description.setVisibility(View.GONE);
                        }
                    }
                }
                if (viewHolder.playMarker != null) {
                    // Only the current track shows the marker, and any state other than Stopped or
                    // Paused gets the play icon. Other rows use INVISIBLE, so the marker keeps its
                    // space.
                    if (playlist.isCurrent(position)) {
                        if (playlist.state == AudioService.PlayerState.Stopped) {
                            viewHolder.playMarker.setImageResource(R.drawable.ic_stop_black_24dp);
                        } else if (playlist.state == AudioService.PlayerState.Paused) {
                            viewHolder.playMarker.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                        } else {
                            viewHolder.playMarker.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                        }
                        viewHolder.playMarker.setVisibility(View.VISIBLE);
                    }
                    else {
                        viewHolder.playMarker.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else {
                // A null item shows an error text, while the marker and description visibility
                // stay as the recycled row had them.
                if (viewHolder.title != null) {
                    viewHolder.title.setText("Error: item "+position+" is null");
                }
                if (viewHolder.description != null) {
                    viewHolder.description.setText("");
                }
            }
        }
    }

    @Override
    public final long getItemId(final int position) {
        // Ids are positions, not item identities, so after a reorder an id refers to whatever item
        // now sits at that slot.
        return position;
    }

    @Override
    public final int getItemCount() {
        if (this.playlist != null) {
            return this.playlist.getCount();
        }
        return 0;
    }

    public final void setPlaylist(final @Nullable Playlist playlist) {
        this.playlist = playlist;
        // All rows are rebound, since nothing is known about what differs between the old and new
        // playlists.
        this.notifyDataSetChanged();
    }

    /**
     * Returns the AudioItem at the position typed as Object, or null when no playlist is set.
     */
    public final Object getItem(final int position) {
        if (this.playlist != null) {
            return this.playlist.getItem(position);
        }
        return null;
    }

    public interface ItemClickListener {
        void onItemClick(final int position);
    }

    public interface ContextMenuListener {
        void onItemContextMenu(final ContextMenu menu, final int position);
    }

    /**
     * Holds a row's optional views and routes clicks and context-menu creation back to the
     * adapter's listeners.
     */
    public final class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        TextView title = null;
        TextView description = null;
        ImageView playMarker = null;

        public TrackViewHolder(final View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnCreateContextMenuListener(this);
            this.title = view.findViewById(R.id.title);
            this.description = view.findViewById(R.id.description);
            this.playMarker = view.findViewById(R.id.play_marker);
        }

        @Override
        public final void onClick(final View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is removed or
            // awaiting layout; the value is passed on unchecked.
            final int pos = this.getAdapterPosition();
            PlaylistAdapter.this.itemClickListener.onItemClick(pos);
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
            // Uses the same position lookup as onClick, so the listener adds its items to the menu
            // for that row.
            final int pos = this.getAdapterPosition();
            PlaylistAdapter.this.contextMenuListener.onItemContextMenu(menu, pos);
        }
    }
}
