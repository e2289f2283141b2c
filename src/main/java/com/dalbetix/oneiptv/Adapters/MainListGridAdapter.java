/*
 * Shows channels from M3U8 items as grid cells, each with one caption line and a logo loaded with
 * Glide. The caption puts the channel number before the title when the "channel_numbers"
 * preference allows it. A tap, or Play in the long-press menu, calls the abstract
 * playVideoFromActivity with defaultList and the item's title and link. The TV guide and "play
 * with" options go to MainListAdapterUtils. Cells have no menu icon, so the popup is reached only
 * by a long press. channelsList sets what is shown and counted; defaultList is only handed on.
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

public abstract class MainListGridAdapter extends RecyclerView.Adapter<MainListGridAdapter.MainListGridViewHolder> {

    private String TAG = "MainListGridAdapter";

    private Context context;
    /**
     * Gives the cells to show and their count; positions index into it.
     */
    private ArrayList<M3U8> channelsList;
    /**
     * Only passed on to playVideoFromActivity.
     */
    private ArrayList<M3U8> defaultList;
    /**
     * Read once, from the default preferences (true if unset); a change only applies to a new
     * adapter.
     */
    private boolean showNumbers;

    public MainListGridAdapter(ArrayList<M3U8> channelsList, ArrayList<M3U8> defaultList, Context context) {
        this.channelsList = channelsList;
        this.defaultList = defaultList;
        this.context = context;
        this.showNumbers = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("channel_numbers", true);
    }

    @NonNull
    @Override
    public MainListGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null root means the RecyclerView supplies the cell's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list_grid, null, false);
        return new MainListGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MainListGridViewHolder holder, int position) {
        // A null entry is skipped without binding anything.
        final M3U8 item = this.channelsList.get(position);

        if (item != null) {

            // With numbers on, number 7 and title "News" give "7. News"; with numbers off the
            // caption is just "News".
            String completeText = "";
            if (showNumbers) { //Si el usuario decidío mostrar los NUMEROS de canal
                completeText = item.getNumber() + ". " + item.getTitle();
            } else{
                completeText = item.getTitle();
            }

            holder.tvTitle.setText(completeText);

            if (item.getTvgLogo() != null) {
                // Logo requests are made only for items with a logo URL, and Glide loads them with
                // a cross-fade. Other items clear the logo a reused cell showed.
                RequestOptions options = new RequestOptions().centerCrop().fitCenter();

                Glide.with(context)
                        .load(item.getTvgLogo())
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imageView);
            } else {
                Glide.with(context).clear(holder.imageView);
            }

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes defaultList, not channelsList, together with this item's title and
                    // link.
                    playVideoFromActivity(defaultList, item.getTitle(), item.getLink());
                }
            });

            // A long press is the only route to the menu, because the cell has no menu icon.
            holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Anchored on the caption, because the cell has no separate anchor view.
                    PopupMenu menu = new PopupMenu(context, holder.tvTitle);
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

                            // Unhandled ids return false, so the menu does not consume them.
                            return false;
                        }
                    });

                    menu.show();
                    // Consumed, so letting go does not also play the channel.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells.
        if (this.channelsList == null) {
            return 0;
        }
        return this.channelsList.size();
    }

    /**
     * Implemented by the host, which decides how to play the given channel.
     */
    public abstract void playVideoFromActivity(ArrayList<M3U8> list, String name, String link);

    public class MainListGridViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tvTitle;
        ImageView imageView;

        private MainListGridViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearMainListGrid);
            tvTitle = view.findViewById(R.id.tvTitleMainListGrid);
            imageView = view.findViewById(R.id.ivItemMainListGrid);
        }
    }
}
