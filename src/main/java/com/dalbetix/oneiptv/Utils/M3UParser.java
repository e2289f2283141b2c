/*
 * Turns M3U playlist text into M3U8 channel objects plus a list of their distinct group names, and
 * loads that text in the background. M3UParserAsyncTask reads the source as a local file or a URL,
 * falls back to a stored backup when the read gives nothing, parses it, and hands the result to
 * one of two abstract callbacks on the UI thread. Subclasses implement those callbacks and call
 * setContext before execute.
 */
package com.dalbetix.oneiptv.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbetix.oneiptv.Models.M3U8;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class M3UParser {

    /**
     * Yields one M3U8 per entry that parses without throwing. Titles and links default to "".
     */
    private static ArrayList<M3U8> parseM3UItems(String html) {

        ArrayList<M3U8> list = new ArrayList<>();

        // Everything before the first "#EXTINF:", such as the "#EXTM3U" header, lands in index 0
        // and is skipped by starting the loop at 1.
        String[] channels = html.split("#EXTINF:");

        int channelNumber = 0;

        for (int i = 1; i < channels.length; i++) {

            String item = channels[i].trim();

            String title = "";
            String link = "";

            try {

                String tags = "";

                // Cuts the attribute part at the last quote-comma so that commas inside quoted
                // values are kept. For example, `-1 tvg-name="A" group-title="News",News HD` gives
                // the tags `-1 tvg-name="A" group-title="News"`.
                if (item.contains("\",")) {
                    tags = item.substring(0, item.lastIndexOf("\",") + 1).trim();
                } else {
                    // An entry with no comma at all makes lastIndexOf return -1. The substring
                    // call then throws and the catch drops the entry.
                    tags = item.substring(0, item.lastIndexOf(",")).trim();
                }

                // The tags open the entry, so only that part is cut; the same text in the title or
                // link stays.
                item = item.substring(tags.length()).trim();

                if (tags.startsWith("-1")) {
                    tags = tags.replaceFirst("-1", "").trim();
                }

                // Splitting on quote-space separates attributes. The example gives `tvg-name="A`
                // and `group-title="News"`, and the replaces below strip the names and quotes to
                // leave "A" and "News".
                String tagArray[] = tags.split("\" ");

                //Obtengo todos los EXT
                String group_title = "";
                String tvg_logo = "";
                String tvg_name = "";

                for (int j = 0; j < tagArray.length; j++) {
                    String tag = tagArray[j];

                    if (tag.contains("tvg-name=")) {
                        tvg_name = tag.replace("tvg-name=", "").replace("\"", "").trim();
                    } else if (tag.contains("tvg-logo=")) {
                        tvg_logo = tag.replace("tvg-logo=", "").replace("\"", "").trim();
                    } else if (tag.contains("group-title=")) {
                        group_title = tag.replace("group-title=", "").replace("\"", "").trim();
                    }
                }

                // After the cut, the remaining text starts with ",News HD" and continues with the
                // URL line.
                String itemArray[] = item.split("\n");

                //Obtengo el title y el link
                for (int k = 0; k < itemArray.length; k++) {
                    // Any line containing a comma is read as the title (text after its first
                    // comma), and any other line as the link. Later lines overwrite earlier ones.
                    item = itemArray[k].trim();
                    if (item.contains(",")) {
                        title = item.substring(item.indexOf(",") + 1).trim();
                    } else {
                        link = item.trim();
                    }
                }

                //Ya tengo todos los datos del canal, por lo tanto lo agrego a la lista
                M3U8 channel = new M3U8();
                channel.setTitle(title);
                channel.setLink(link);
                channel.setGroupTitle(group_title);
                channel.setTvgName(tvg_name);
                channel.setTvgLogo(tvg_logo);
                // Only titled entries get a number, counted from 1 in file order. Untitled entries
                // are still added, with no number set.
                if (title.length() > 0) {
                    channel.setNumber(++channelNumber);
                }

                list.add(channel);
            } catch (Exception e) {
                // A malformed entry is logged and skipped; parsing continues with the next one.
                Log.w("ParseM3UItems", e.getLocalizedMessage());
            }
        }

        return list;
    }

    /**
     * Collects non-empty group titles in first-seen order without duplicates. The comparison is
     * exact and case-sensitive.
     */
    private static ArrayList<String> getAllGroups(ArrayList<M3U8> list) {

        ArrayList<String> groupList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            M3U8 channel = list.get(i);

            String groupChannel = channel.getGroupTitle().trim();

            if (!groupList.contains(groupChannel) && groupChannel.length() > 0) {
                groupList.add(channel.getGroupTitle());
            }

        }

        return groupList;
    }

    /**
     * Takes the playlist path or URL as the first execute argument. The fields carry results from
     * doInBackground to onPostExecute, so each instance is meant for a single run.
     */
    public static abstract class M3UParserAsyncTask extends AsyncTask<String, Void, String> {

        String TAG = "M3UAsyncTask";

        /**
         * Read in doInBackground for the backup lookup, so setContext must be called before
         * execute.
         */
        Context context;
        String html;
        String error;
        ArrayList<M3U8> list;
        ArrayList<String> groups;

        /**
         * True when the parsed text came from the stored backup instead of the source.
         */
        boolean backup = false;

        String statusCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.d(TAG, "doInBackground");

            String url = urls[0];
            Log.d(TAG, "Url: " + url);

            try {
                // Local files that fail to read come back as null without an exception, leaving
                // error null.
                if (PlaylistUtils.isThisALocalFile(url)) {
                    Log.d(TAG, "Es un archivo local");
                    html = GeneralUtils.getStringFromFile(url);
                } else {
                    Log.d(TAG, "No es un archivo local, por lo que es una URL");
                    html = GeneralUtils.getHtmlFromUrl(url);

                    //Más info sobre el error
                    URL urlObj = new URL(url);
                    // Opens a second connection to the same URL only to record its status code and
                    // message for the error callback. When the fetch above throws, this is skipped
                    // and statusCode stays null.
                    HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                    statusCode = "" + conn.getResponseCode() + " - " + conn.getResponseMessage();
                    Log.d(TAG, "Status code: " + conn.getResponseCode() + " - " + conn.getResponseMessage());

                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Error al leer el archivo \n" + e.getLocalizedMessage() + "\n" + e.getMessage());
                error = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error al leer el archivo \n" + e.getLocalizedMessage() + "\n" + e.getMessage());
                error = e.getMessage();
            }

            // The backup is used only when no text was read, whether from an exception or a null
            // file read.
            if (html == null && PlaylistUtils.hasThisPlaylistBackUp(url, context)) {
                html = PlaylistUtils.getPlaylistBackUp(url, context);
                backup = true;
            }

            if (html != null) {
                list = M3UParser.parseM3UItems(html);
                groups = M3UParser.getAllGroups(list);
            }

            // The returned string only ends up in the onPostExecute log.
            return "You are at PostExecute";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute" + result);

            // Runs on the UI thread. Text that parses to zero channels also takes the error path,
            // where error and statusCode may both be null.
            if (list != null && list.size() > 0) {
                onAsyncPostExecute(list, groups, html, backup);
            } else {
                onAsyncPostExecuteError(error, statusCode);
            }
        }

        public abstract void onAsyncPostExecute(ArrayList<M3U8> list, ArrayList<String> groups, String html, boolean backup);

        public abstract void onAsyncPostExecuteError(String error, String statusCode);

        public void setContext(Context context) {
            this.context = context;
        }

    }

}
