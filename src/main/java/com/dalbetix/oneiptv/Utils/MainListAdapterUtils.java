/*
 * Launches activities for a channel: a system chooser to play its link in any app that handles
 * video, or the EPG screen for that channel.
 */
package com.dalbetix.oneiptv.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalbetix.oneiptv.EpgChannelActivity;

public class MainListAdapterUtils {

    public static void optionPlayWith(String link, Context context) {
        Log.d("MainListAdapterUtils", "Play with!");
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setDataAndType(Uri.parse(link), "video/*");
        Intent chooseIntent = Intent.createChooser(videoIntent, "Complete action using");
        context.startActivity(chooseIntent);
    }


    /**
     * EpgChannelActivity receives the link under "channel" and the name under "tvg-name".
     */
    public static void optionTvGuide(String link, String channelName, Context context) {
        Log.d("MainListAdapterUtils", "TV Guide!");
        Intent intent = new Intent(context, EpgChannelActivity.class);
        intent.putExtra("channel", link);
        intent.putExtra("tvg-name", channelName);
        context.startActivity(intent);
    }

}
