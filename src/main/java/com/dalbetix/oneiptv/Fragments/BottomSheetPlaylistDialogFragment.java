/*
 * Bottom sheet with Play, Edit and Delete actions for one playlist, working on the name, link and
 * context its setters store. Play saves the playlist as the default, reloads the host's adapter
 * and hides the sheet. Edit and Delete call back into the host only when the context is a
 * PlaylistActivity. The setters must run before the view is created, because onCreateView reads
 * itemLink to choose whether Edit is shown.
 */
package com.dalbetix.oneiptv.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbetix.oneiptv.PlaylistActivity;
import com.dalbetix.oneiptv.R;
import com.dalbetix.oneiptv.Utils.PlaylistUtils;

public class BottomSheetPlaylistDialogFragment extends BottomSheetDialogFragment {
    Context context;
    LinearLayout linearPlay,linearEdit,linearDelete;
    /**
     * Name and link of the playlist row the sheet was opened for; both are set by the host before
     * showing.
     */
    String itemName,itemLink;

    /**
     * Returns an empty sheet; the three setters must follow before it is shown.
     */
    public static BottomSheetPlaylistDialogFragment newInstance(){
        return new BottomSheetPlaylistDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_playlist,container,false);
        linearPlay = v.findViewById(R.id.linearSheetPlaylistItem1);
        linearEdit = v.findViewById(R.id.linearSheetPlaylistItem2);
        linearDelete = v.findViewById(R.id.linearSheetPlaylistItem3);

        linearPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast has no instanceof check, so Play works only when the context set is a
                // PlaylistActivity.
                PlaylistUtils.setDefaultPlaylist(itemName,itemLink,context);
                ((PlaylistActivity) context).reloadAdapter();
                ((PlaylistActivity) context).hideBottomSheet();
            }
        });

        //Local files can't be edited
        if (PlaylistUtils.isThisALocalFile(itemLink)){
            // Hidden for local files and shown again otherwise, so the choice follows itemLink
            // each time the view is created.
            linearEdit.setVisibility(View.GONE);
        }else{
            linearEdit.setVisibility(View.VISIBLE);
        }

        linearEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof PlaylistActivity){
                    ((PlaylistActivity) context).showEditPlaylistDialog(itemName,itemLink);
                    ((PlaylistActivity) context).hideBottomSheet();
                }
            }
        });

        linearDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks the host to remove the playlist; what the flag changes is decided by
                // removePlaylist.
                if (context instanceof PlaylistActivity){
                    ((PlaylistActivity) context).removePlaylist(itemName,true);
                    ((PlaylistActivity) context).hideBottomSheet();
                }
            }
        });
        return v;
    }

    /**
     * Must be the hosting PlaylistActivity for the Edit, Delete and Play actions to reach it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemLink(String itemLink) {
        this.itemLink = itemLink;
    }
}
