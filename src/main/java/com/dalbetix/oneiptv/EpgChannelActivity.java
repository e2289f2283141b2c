package com.dalbetix.oneiptv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetix.oneiptv.Models.Epg;
import com.dalbetix.oneiptv.Utils.EpgUtils;
import com.dalbetix.oneiptv.Utils.GeneralUtils;
import com.dalbetix.oneiptv.Utils.PlaylistUtils;
import com.dalbetix.oneiptv.Utils.PreferenceUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * TV guide of one channel: its programmes from every active EPG source (XMLTV, by URL or local
 * file). The channel arrives as the extras "channel" (its link) and "tvg-name" (its name).
 */
public class EpgChannelActivity extends AppCompatActivity {

    String TAG = "EpgChannelActivity";

    TextView tvMessage;
    ListView lvProgrammes;
    String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralUtils.setThemeFromSettings(this);
        setContentView(R.layout.activity_epg_channel);

        channelName = getIntent().getStringExtra("tvg-name");
        Log.d(TAG, "Canal: " + channelName + " | " + getIntent().getStringExtra("channel"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(channelName);
        }
        tvMessage = findViewById(R.id.tvEpgChannelMessage);
        lvProgrammes = findViewById(R.id.lvEpgChannel);

        ArrayList<String> links = new ArrayList<>();
        ArrayList<Epg> sources = EpgUtils.getArrayFromSharedPreferences(this);
        if (sources != null) {
            for (Epg epg : sources) {
                if (epg.isActive()) {
                    links.add(epg.getLink());
                }
            }
        }

        if (links.isEmpty()) {
            showMessage(getString(R.string.epg_no_sources));
        } else {
            new EpgChannelAsyncTask().execute(links.toArray(new String[0]));
        }
    }

    @Override
    public void onResume() {
        PreferenceUtils.changeDisplayLanguage(getBaseContext());
        super.onResume();
    }

    public void showMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a row "HH:MM - HH:MM  Title" for each programme of the channel, in the source's order.
     * A programme belongs to it when its channel id, or that id's display-name, is the channel's
     * name, ignoring case.
     */
    public static void readProgrammes(String xmltv, String name, ArrayList<String> rows) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmltv));
        HashSet<String> ids = new HashSet<>();
        String id = null, start = null, stop = null;
        boolean ofThisChannel = false;

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "channel":
                    id = parser.getAttributeValue(null, "id");
                    break;
                case "display-name":
                    if (parser.nextText().trim().equalsIgnoreCase(name)) {
                        ids.add(id);
                    }
                    break;
                case "programme":
                    String channel = parser.getAttributeValue(null, "channel");
                    ofThisChannel = name.equalsIgnoreCase(channel) || ids.contains(channel);
                    start = parser.getAttributeValue(null, "start");
                    stop = parser.getAttributeValue(null, "stop");
                    break;
                case "title":
                    // Only the first title of a programme makes its row.
                    if (ofThisChannel) {
                        rows.add(getHoursAndMinutes(start) + " - " + getHoursAndMinutes(stop) + "  " + parser.nextText().trim());
                        ofThisChannel = false;
                    }
                    break;
            }
        }
    }

    /**
     * XMLTV times read "yyyyMMddHHmmss +zone": 20261217183000 +0000 gives 18:30.
     */
    public static String getHoursAndMinutes(String time) {
        if (time == null || time.length() < 12) {
            return "--:--";
        }
        return time.substring(8, 10) + ":" + time.substring(10, 12);
    }

    public class EpgChannelAsyncTask extends AsyncTask<String, Void, ArrayList<String>> {

        ArrayList<String> failed = new ArrayList<>();

        @Override
        protected ArrayList<String> doInBackground(String... links) {
            ArrayList<String> rows = new ArrayList<>();
            for (String link : links) {
                try {
                    String xmltv;
                    if (PlaylistUtils.isThisALocalFile(link)) {
                        xmltv = GeneralUtils.getStringFromFile(link);
                    } else {
                        xmltv = GeneralUtils.getHtmlFromUrl(link);
                    }
                    readProgrammes(xmltv, channelName, rows);
                } catch (Exception e) {
                    Log.d(TAG, "Error al leer " + link + ": " + e.getMessage());
                    failed.add(link);
                }
            }
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<String> rows) {
            lvProgrammes.setAdapter(new ArrayAdapter<>(EpgChannelActivity.this, android.R.layout.simple_list_item_1, rows));

            StringBuilder message = new StringBuilder();
            for (String link : failed) {
                message.append(getString(R.string.epg_failed, link)).append('\n');
            }
            if (rows.isEmpty()) {
                message.append(getString(R.string.epg_no_programmes, channelName));
            }
            if (message.length() > 0) {
                showMessage(message.toString().trim());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
