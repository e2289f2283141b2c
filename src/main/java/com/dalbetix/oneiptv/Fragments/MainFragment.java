/*
 * Fills a RecyclerView with M3U8 channels, using either the full list or the items whose group
 * title equals the given group. The saved view type chooses between a one-column list adapter and
 * a grid adapter whose column count comes from GeneralUtils. Both adapters get the shown list and
 * the full list, and send a chosen video back through sendVideoToMainActivity to MainActivity. On
 * a configuration change, only grid mode rebuilds its layout manager, keeping the first fully
 * visible position.
 */
package com.dalbetix.oneiptv.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbetix.oneiptv.Adapters.MainListAdapter;
import com.dalbetix.oneiptv.Adapters.MainListGridAdapter;
import com.dalbetix.oneiptv.MainActivity;
import com.dalbetix.oneiptv.Models.M3U8;
import com.dalbetix.oneiptv.R;
import com.dalbetix.oneiptv.Utils.GeneralUtils;

import java.util.ArrayList;

/**
 * Shows either every channel or only one group's channels, as a list or a grid depending on the
 * saved view type. setList, setGroup and setAllFragment must be called before onCreateView, because
 * initUI reads them.
 */
public class MainFragment extends Fragment {

    RecyclerView rvMainFragment;
    MainListAdapter listAdapter;
    MainListGridAdapter gridAdapter;
    /**
     * list is the full channel list from setList; newList holds the filtered items when all is
     * false.
     */
    ArrayList<M3U8> list,newList;
    String group;
    boolean all = false;
    String TAG="MainFragment";
    /**
     * Kept as a field only in grid mode, so onConfigurationChanged can read the scroll position
     * before replacing it.
     */
    GridLayoutManager gridLayoutManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        initUI(view);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext()!=null){
            // List mode uses a single column, which does not depend on screen size, so only grid
            // mode is rebuilt.
            if (GeneralUtils.getMainListViewType(getContext()) == GeneralUtils.PREF_MAIN_LIST_VIEW_GRID){
                int pos = 0;
                if (gridLayoutManager!=null){
                    pos = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
                // The column count is computed again because a rotation or resize changes the
                // screen width.
                gridLayoutManager = new GridLayoutManager(getContext(), GeneralUtils.calculateNoOfColumns(getContext(), 90));
                rvMainFragment.setLayoutManager(gridLayoutManager);
                // Restores the position read from the old manager, so a rotation keeps roughly the
                // same channels on screen.
                gridLayoutManager.scrollToPosition(pos);
            }
        }
    }

    public void initUI(View view){
        rvMainFragment = view.findViewById(R.id.rvMainFragment);

        if (all){
            initializeAdapter(list);
        }else{
            // For example, with group "Sports", only items whose group title is exactly "Sports"
            // are kept.
            newList = getListByGroup(list,group);
            initializeAdapter(newList);
        }
    }

    public void setList(ArrayList<M3U8> m3u8s) {
        this.list=m3u8s;
    }

    public void setAllFragment(boolean all) {
        this.all=all;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public ArrayList<M3U8> getListByGroup(ArrayList<M3U8> original, String group){
        ArrayList<M3U8> returnNewList = new ArrayList<>();
        if (original!=null){
            for (int i=0; i<original.size(); i++){
                M3U8 m3U8 = original.get(i);
                // Compares case-sensitively by calling equals on the item's title, so every item
                // must have a non-null group title.
                if (m3U8.getGroupTitle().equals(group)) returnNewList.add(m3U8);
            }
        }
        return returnNewList;
    }

    /**
     * Does nothing when the fragment has no context; unknown view types fall back to the list
     * layout.
     */
    public void initializeAdapter(ArrayList<M3U8> list){
        if (getContext()!=null){
            switch (GeneralUtils.getMainListViewType(getContext())){
                case GeneralUtils.PREF_MAIN_LIST_VIEW_LIST:
                    initializeListAdapter(list);
                    break;
                case GeneralUtils.PREF_MAIN_LIST_VIEW_GRID:
                    initializeGridAdapter(list);
                    break;
                default:
                    initializeListAdapter(list);
            }
        }
    }

    public void initializeListAdapter(ArrayList<M3U8> list){

        // A local manager with one column, so the list layout is a one-column grid and the
        // gridLayoutManager field is left unchanged.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        rvMainFragment.setLayoutManager(gridLayoutManager);

        if (list!=null){
            // The first argument is the list to show; the second is always the full unfiltered
            // list.
            listAdapter= new MainListAdapter(list,this.list,getContext()) {
                @Override
                public void playVideoFromActivity(ArrayList<M3U8> newLinks, String itemName, String itemLink) {
                    sendVideoToMainActivity(newLinks,itemName,itemLink);
                }
            };
            rvMainFragment.setAdapter(listAdapter);
        }
    }

    public void initializeGridAdapter(ArrayList<M3U8> list){
        if (getContext()!=null) {
            gridLayoutManager = new GridLayoutManager(getContext(), GeneralUtils.calculateNoOfColumns(getContext(), 90));
            rvMainFragment.setLayoutManager(gridLayoutManager);

            if (list!=null){
                gridAdapter= new MainListGridAdapter(list,this.list,getContext()) {
                    @Override
                    public void playVideoFromActivity(ArrayList<M3U8> newLinks, String itemName, String itemLink) {
                        sendVideoToMainActivity(newLinks,itemName,itemLink);
                    }
                };
                rvMainFragment.setAdapter(gridAdapter);
            }
        }
    }

    /**
     * Forwards the play request only when the host is a MainActivity; under any other host the tap
     * does nothing.
     */
    public void sendVideoToMainActivity(ArrayList<M3U8> newLinks, String itemName, String itemLink){
        FragmentActivity activity= getActivity();

        if (activity instanceof MainActivity){
            Log.d(TAG,"Iniciando video desde la MainActivity");
            ((MainActivity) activity).playVideoWithAds(newLinks,itemName,itemLink);
        }
    }

}
