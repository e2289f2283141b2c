/*
 * Shows EPG sources as rows with a title, a link, a checkbox for the active flag and a popup menu.
 * Ticking the checkbox or tapping the row flips the item's active flag and passes the item to
 * EpgUtils.refreshActiveEpgSource. The menu either opens EpgUtils' edit dialog or removes the
 * source, and after a removal an EpgActivity host is asked to reload. The adapter keeps the
 * caller's list and its Epg objects, so flag changes are made on those objects.
 */
package com.dalbetix.oneiptv.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbetix.oneiptv.EpgActivity;
import com.dalbetix.oneiptv.Models.Epg;
import com.dalbetix.oneiptv.R;
import com.dalbetix.oneiptv.Utils.EpgUtils;
import com.dalbetix.oneiptv.Utils.PlaylistUtils;

import java.util.ArrayList;

public class EpgListAdapter extends RecyclerView.Adapter<EpgListAdapter.EpgListViewHolder> {

    String TAG = "EpgListAdapter";

    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private ArrayList<Epg> list;
    /**
     * Used for the EpgUtils calls, for building popup menus and for checking whether the host is
     * an EpgActivity.
     */
    private Context context;

    public EpgListAdapter(ArrayList<Epg> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public EpgListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the RecyclerView gives the row its default layout params, not those
        // declared on the layout's root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg, null, false);
        return new EpgListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EpgListViewHolder holder, int position) {
        final Epg item = list.get(position);
        // A null title or link skips setText, so the view keeps whatever text it already had.
        if (item.getTitle() != null) {
            holder.tvTitle.setText(item.getTitle());
        }
        if (item.getLink() != null) {
            holder.tvSubtitle.setText(item.getLink());
        }

        // Set before the listener is attached; it is a click listener, not a change listener, so
        // this call does not trigger a refresh.
        holder.checkBox.setChecked(item.isActive());
        // A click has already toggled the box itself; this only brings the model in line with it
        // and saves the change through EpgUtils.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isActive()) {
                    item.setActive(false);
                } else {
                    item.setActive(true);
                }
                Log.d(TAG, "El estado del item es: " + item.isActive());
                EpgUtils.refreshActiveEpgSource(item, context);
            }
        });

        // A row tap does not touch the checkbox, so the box is set by hand here to match the new
        // flag.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isActive()) {
                    item.setActive(false);
                    holder.checkBox.setChecked(false);
                } else {
                    item.setActive(true);
                    holder.checkBox.setChecked(true);
                }
                Log.d(TAG, "El estado del item es: " + item.isActive());
                EpgUtils.refreshActiveEpgSource(item, context);
            }
        });

        holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchored on the menu icon, so the popup opens beside it.
                PopupMenu menu = new PopupMenu(context, holder.ivMenu);
                menu.inflate(R.menu.menu_item_epg);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_edit_epg:
                                Log.d(TAG, "Edit!");
                                EpgUtils.editEpgSourceDialog(context, item).show();
                                return true;
                            case R.id.menu_delete_epg:
                                Log.d(TAG, "Delete!");
                                // Only an EpgActivity host is told to reload after the removal;
                                // any other host keeps showing the row until it rebinds.
                                EpgUtils.removeEpgSource(item, context);
                                if (context instanceof EpgActivity) {
                                    ((EpgActivity) context).reloadAdapter();
                                }
                                return true;
                        }
                        // Ids not handled here are not consumed.
                        return false;
                    }
                });

                // Edit is hidden for sources PlaylistUtils treats as local files, but Delete stays
                // available.
                if (PlaylistUtils.isThisALocalFile(item.getLink())) {
                    menu.getMenu().findItem(R.id.menu_edit_epg).setVisible(false);
                }

                menu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated row so that binding can reuse them.
     */
    public class EpgListViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSubtitle;
        CheckBox checkBox;
        RelativeLayout layout;
        ImageView ivMenu;

        public EpgListViewHolder(@NonNull View view) {
            super(view);
            layout = view.findViewById(R.id.layoutEpgItem);
            checkBox = view.findViewById(R.id.cbEogItem);
            tvTitle = view.findViewById(R.id.tvTitleEpgItem);
            tvSubtitle = view.findViewById(R.id.tvSubtitleEpgItem);
            ivMenu = view.findViewById(R.id.ivMenuEpgItem);
        }
    }
}
