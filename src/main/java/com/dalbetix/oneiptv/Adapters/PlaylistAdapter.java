/*
 * Lists playlists under two header rows. Positions 0 and 2 are headers titled from string
 * resources, and every other position shows the Playlist at the same index of playlistList.
 * Because positions index the list directly, its entries at indexes 0 and 2 are never shown as
 * playlists, yet they still count toward the number of rows. Tapping a playlist makes it the
 * default through PlaylistUtils and goes back from a PlaylistActivity host. A long press or the
 * menu icon asks that host to show its bottom sheet for the playlist.
 */
package com.dalbetix.oneiptv.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbetix.oneiptv.Models.Playlist;
import com.dalbetix.oneiptv.PlaylistActivity;
import com.dalbetix.oneiptv.R;
import com.dalbetix.oneiptv.Utils.PlaylistUtils;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int ITEM_TITLE = 0,
            ITEM_VIEW = 1;

    /**
     * Indexed by adapter position, with index 0 and index 2 filling the header slots.
     */
    private ArrayList<Playlist> playlistList;
    private Context context;

    public PlaylistAdapter(ArrayList<Playlist> playlistList, Context context) {
        this.playlistList = playlistList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the RecyclerView's own, so the later
        // PlaylistActivity checks test this one.
        context = parent.getContext();

        // Any type other than ITEM_TITLE gets a playlist row.
        if (viewType != ITEM_TITLE) { //Item normal
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, null, false);
            return new PlaylistViewHolder(view);
        } else { //Item Título
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_title, null, false);
            return new PlaylistTitleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ITEM_TITLE:
                PlaylistTitleViewHolder titleViewHolder = (PlaylistTitleViewHolder) holder;
                // The header text depends on position: item_playlist_actual at 0 and
                // item_playlist_recent at 2.
                if (position == 0) {
                    titleViewHolder.tvTitle.setText(R.string.item_playlist_actual);
                } else if (position == 2) {
                    titleViewHolder.tvTitle.setText(R.string.item_playlist_recent);
                }
                break;
            case ITEM_VIEW:
                PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
                // Reads the same index as the adapter position, so the header slots' entries are
                // never read here.
                final Playlist item = playlistList.get(position);
                if (item != null) {
                    playlistViewHolder.tvName.setText(item.getName());
                    playlistViewHolder.tvLink.setText(item.getUrl());
                    // Local files get a file icon, links the row's own icon.
                    if (PlaylistUtils.isThisALocalFile(item.getUrl())) {
                        playlistViewHolder.imageView.setImageResource(R.drawable.baseline_insert_drive_file_black_24);
                    } else {
                        playlistViewHolder.imageView.setImageResource(android.R.drawable.ic_menu_view);
                    }

                    playlistViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing happens unless the context is a PlaylistActivity; when it
                            // is, the playlist is saved as the default and then the screen is left
                            // with onBackPressed.
                            if (context instanceof PlaylistActivity) {
                                PlaylistUtils.setDefaultPlaylist(item.getName(), item.getUrl(), context);
                                ((PlaylistActivity) context).onBackPressed();
                            }
                        }
                    });

                    // The long press and the menu icon both ask the host for its bottom sheet with
                    // the playlist's name and URL.
                    playlistViewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (context instanceof PlaylistActivity) {
                                ((PlaylistActivity) context).displayBottomSheet(item.getName(), item.getUrl());
                            }
                            // Consumed, so releasing the press does not also fire the tap.
                            return true;
                        }
                    });

                    playlistViewHolder.ivMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (context instanceof PlaylistActivity) {
                                ((PlaylistActivity) context).displayBottomSheet(item.getName(), item.getUrl());
                            }
                        }
                    });

                } else {
                    // A null entry is only logged, and the row keeps its previous content.
                    Log.d("PlaylistAdapter", "El item esta vacio");
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (playlistList == null) {
            return 0;
        }
        return playlistList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For five entries the view types run title, view, title, view, view.
        if (position != 0 && position != 2) {
            return ITEM_VIEW;
        }
        return ITEM_TITLE;
    }

    public class PlaylistTitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        private PlaylistTitleViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvItemPlaylistTitle);
        }
    }


    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvLink;
        RelativeLayout layout;
        ImageView imageView, ivMenu;

        /**
         * Looks up the row's views once so that binding can reuse them.
         */
        private PlaylistViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvItemPlaylistName);
            tvLink = view.findViewById(R.id.tvItemPlaylistSubtitle);
            layout = view.findViewById(R.id.linearItemPlaylist);
            imageView = view.findViewById(R.id.ivItemPlaylist);
            ivMenu = view.findViewById(R.id.ivMenuItemPlaylist);
        }
    }
}
