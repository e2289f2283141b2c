/*
 * Shows a list of M3U8 channels as rows, each with a title, a bullet before the group name, a
 * channel number and a logo. A tap on a row passes that channel's link and title to the abstract
 * playOtherVideo, which the code that creates the adapter must implement. Glide loads logos with
 * the context given to the constructor. Rows whose item has no logo have any Glide request
 * cleared, so a recycled row does not keep the previous channel's picture.
 */
package com.dalbetix.oneiptv.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalbetix.oneiptv.Models.M3U8;
import com.dalbetix.oneiptv.R;

import java.util.ArrayList;

/**
 * Abstract, so it is created as an anonymous subclass that supplies playOtherVideo.
 */
public abstract class VideoChannelsAdapter extends RecyclerView.Adapter<VideoChannelsAdapter.VideoChannelsViewHolder>{

    private Context context;
    /**
     * Kept by reference, so later changes to the caller's list show up after a notify call; a null
     * list gives zero rows.
     */
    private ArrayList<M3U8> list ;
    String TAG="VideoChannelsAdapter";

    public VideoChannelsAdapter(ArrayList<M3U8> list, Context context) {
        this.list = list;
        this.context=context;
    }

    @NonNull
    @Override
    public VideoChannelsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With a null root, the row layout's own layout_ attributes are not applied relative to
        // the RecyclerView.
        View view = inflater.inflate(R.layout.item_video_channels,null,false);
        return new VideoChannelsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoChannelsViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's item.
        final M3U8 item = list.get(position);
        //Set title
        holder.tvTitle.setText(item.getTitle());
        //Set group
        StringBuilder sb = new StringBuilder();
        // For example, a group title of "News" is shown as "• News".
        sb.append("\u2022 ").append(item.getGroupTitle());
        holder.tvSubtitle.setText(sb.toString());
        //Set number
        holder.tvNumber.setText(String.valueOf(item.getNumber()));
        //Set logo
        if (item.getTvgLogo()!=null){
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .fitCenter();
            Glide.with(context)
                    .load(item.getTvgLogo())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageView);
        } else {
            // Clearing stops any pending load for this view and removes the logo a recycled holder
            // was showing.
            Glide.with(context).clear(holder.imageView);
        }

        // A new listener is set on every bind and replaces the old one, so a recycled row always
        // plays the item it shows now.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playOtherVideo(item.getLink(),item.getTitle());
            }
        });
    }

    /**
     * Called on the main thread from a row click with that item's link and title.
     */
    public abstract void playOtherVideo(String link,String title);

    @Override
    public int getItemCount() {
        return (list==null)? 0 : list.size();
    }

    /**
     * An inner class, not static, so each holder keeps a reference to its adapter.
     */
    public class VideoChannelsViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle,tvSubtitle,tvNumber;
        ImageView imageView;
        ConstraintLayout layout;

        public VideoChannelsViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layoutVideoChannelsItem);
            tvTitle = itemView.findViewById(R.id.tvVideoChannelsItem);
            tvSubtitle = itemView.findViewById(R.id.tv2VideoChannelsItem);
            tvNumber=itemView.findViewById(R.id.tvNumberVideoChannelsItem);
            imageView = itemView.findViewById(R.id.ivVideoChannelsItem);
        }
    }
}
