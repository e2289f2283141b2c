/*
 * Shows channels from M3U8 items as rows with an optional number, a title, a group and a logo
 * loaded with Glide. A tap, or Play in the popup menu, calls the abstract playVideoFromActivity
 * with defaultList and the item's title and link, so the playing itself is left to the subclass.
 * The TV guide and "play with" options go to MainListAdapterUtils. A long press and the menu icon
 * each open the same menu, anchored on the row's point view. channelsList decides which rows
 * appear and how many; defaultList is only handed on.
 */
package com.dalbetix.oneiptv.Adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalbetix.oneiptv.Models.M3U8;
import com.dalbetix.oneiptv.R;
import com.dalbetix.oneiptv.Utils.MainListAdapterUtils;

import java.util.ArrayList;

public abstract class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.MainListViewHolder> {

    private String TAG = "MainListAdapter";

    private Context context;
    /**
     * Gives the rows to show and their count; positions index into it.
     */
    private ArrayList<M3U8> channelsList;
    /**
     * Only passed on to playVideoFromActivity; nothing here reads its entries.
     */
    private ArrayList<M3U8> defaultList;
    /**
     * Read once, from the "channel_numbers" default preference (true if unset), so a later change
     * only shows up in a new adapter.
     */
    private boolean showNumbers;

    public MainListAdapter(ArrayList<M3U8> channelsList, ArrayList<M3U8> defaultList, Context context) {
        this.channelsList = channelsList;
        this.defaultList = defaultList;
        this.context = context;
        this.showNumbers = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("channel_numbers", true);
    }

    @NonNull
    @Override
    public MainListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null root means the RecyclerView supplies default layout params for the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list, null, false);
        return new MainListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MainListViewHolder holder, int position) {
        // A null entry is skipped and nothing is bound for it.
        final M3U8 item = this.channelsList.get(position);

        if (item != null) {

            if (showNumbers) { //Si el usuario decidío mostrar los NUMEROS de canal
                holder.tvNumber.setText(String.valueOf(item.getNumber()));
                // Uses GONE rather than INVISIBLE, so the hidden number takes up no space.
                holder.tvNumber.setVisibility(View.VISIBLE);
            } else {
                holder.tvNumber.setVisibility(View.GONE);
            }

            holder.tvTitle.setText(item.getTitle());

            //Mostramos el GRUPO del canal si lo hay
            if (item.getGroupTitle().length() > 0) {
                // A group such as "Sports" is shown as "• Sports"; getGroupTitle must not be null
                // because length() is called on it.
                String group = "\u2022 " + item.getGroupTitle();
                holder.tvGroup.setText(group);
            } else {
                // An empty group clears the text that a reused row may still show.
                holder.tvGroup.setText("");
            }


            if (item.getTvgLogo() != null) {
                // Glide loads the logo asynchronously with a cross-fade; items without a logo clear
                // the one a reused row showed.
                RequestOptions options = new RequestOptions().centerCrop().fitCenter();

                Glide.with(context)
                        .load(item.getTvgLogo())
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imageView);
            } else {
                Glide.with(context).clear(holder.imageView);
            }

            // A tap plays the channel straight away and passes on defaultList, not the visible
            // channelsList.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideoFromActivity(defaultList, item.getTitle(), item.getLink());
                }
            });

            holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Anchored on the point view rather than on the whole row.
                    PopupMenu menu = new PopupMenu(context, holder.point);
                    menu.inflate(R.menu.menu_item_main);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_play:
                                    Log.d(TAG, "Play!");
                                    playVideoFromActivity(defaultList, item.getTitle(), item.getLink());
                                    return true;
                                case R.id.menu_tv_guide:
                                    // The guide gets this channel's link and title, and "play
                                    // with" its link, through MainListAdapterUtils.
                                    MainListAdapterUtils.optionTvGuide(item.getLink(), item.getTitle(), context);
                                    return true;
                                case R.id.menu_play_with:
                                    MainListAdapterUtils.optionPlayWith(item.getLink(), context);
                                    return true;
                            }

                            // Unhandled ids return false, so the menu does not consume them.
                            return false;
                        }
                    });

                    menu.show();
                    // Consumed, so letting go does not also play the channel.
                    return true;
                }
            });

            // Builds the same menu as the long press, with its own copy of the listener, so a
            // change to the menu handling has to be made in both places.
            holder.ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu menu = new PopupMenu(context, holder.point);
                    menu.inflate(R.menu.menu_item_main);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_play:
                                    Log.d(TAG, "Play!");
                                    playVideoFromActivity(defaultList, item.getTitle(), item.getLink());
                                    return true;
                                case R.id.menu_tv_guide:
                                    MainListAdapterUtils.optionTvGuide(item.getLink(), item.getTitle(), context);
                                    return true;
                                case R.id.menu_play_with:
                                    MainListAdapterUtils.optionPlayWith(item.getLink(), context);
                                    return true;
                            }

                            return false;
                        }
                    });

                    menu.show();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (this.channelsList == null) {
            return 0;
        }
        return this.channelsList.size();
    }

    /**
     * Implemented by the host; it receives defaultList, the channel's title and its link, and
     * decides how to play them.
     */
    public abstract void playVideoFromActivity(ArrayList<M3U8> list, String name, String link);

    public class MainListViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tvTitle, tvGroup, tvNumber;
        ImageView imageView;
        ImageView ivMenu;
        /**
         * Used only as the anchor for the popup menus.
         */
        View point;

        private MainListViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearMainList);
            tvTitle = view.findViewById(R.id.tvItemMainListTitle);
            tvGroup = view.findViewById(R.id.tvItemMainListGroup);
            tvNumber = view.findViewById(R.id.tvItemMainListNumber);
            imageView = view.findViewById(R.id.ivItemMainList);
            ivMenu = view.findViewById(R.id.ivMenuItemMain);
            point = view.findViewById(R.id.pointItemMainList);
        }
    }
}
