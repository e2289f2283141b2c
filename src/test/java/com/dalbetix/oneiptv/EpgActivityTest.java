package com.dalbetix.oneiptv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetix.oneiptv.Models.Epg;
import com.dalbetix.oneiptv.Utils.EpgUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalbetix.oneiptv.TestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EpgActivityTest {

    EpgActivity activity = Robolectric.setupActivity(EpgActivity.class);
    RecyclerView list = activity.findViewById(R.id.rvEpg);

    void fillLinkAndAccept(String link) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogLinkEpgSource)).setText(link);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The stored sources as "title | link | active". */
    List<String> stored() {
        List<String> sources = new ArrayList<>();
        ArrayList<Epg> array = EpgUtils.getArrayFromSharedPreferences(activity);
        for (int i = 0; array != null && i < array.size(); i++) {
            sources.add(array.get(i).getTitle() + " | " + array.get(i).getLink() + " | " + array.get(i).isActive());
        }
        return sources;
    }

    View row(int position) {
        return TestUtils.row(list, position);
    }

    void chooseFromRowMenu(int position, int itemId) {
        click(row(position).findViewById(R.id.ivMenuEpgItem));
        choose(ShadowPopupMenu.getLatestPopupMenu(), itemId);
    }

    @Test
    public void addsSwitchesOffEditsAndDeletesSources() {
        shadowOf(activity).clickMenuItem(R.id.menu_add_epg);
        fillLinkAndAccept("");
        assertEquals(0, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_add_epg);
        fillLinkAndAccept("tv.example.com/guide.xml");
        shadowOf(activity).clickMenuItem(R.id.menu_add_epg);
        fillLinkAndAccept("http://epg.example.com/other.xml");
        assertEquals(Arrays.asList("guide | http://tv.example.com/guide.xml | true",
                "other | http://epg.example.com/other.xml | true"), stored());
        assertEquals("guide", ((TextView) row(0).findViewById(R.id.tvTitleEpgItem)).getText().toString());

        click(row(0).findViewById(R.id.cbEogItem));
        assertEquals(Arrays.asList("guide | http://tv.example.com/guide.xml | false",
                "other | http://epg.example.com/other.xml | true"), stored());
        assertFalse(((CheckBox) row(0).findViewById(R.id.cbEogItem)).isChecked());

        chooseFromRowMenu(1, R.id.menu_edit_epg);
        fillLinkAndAccept("http://epg.example.com/news.xml");
        assertEquals(Arrays.asList("guide | http://tv.example.com/guide.xml | false",
                "news | http://epg.example.com/news.xml | true"), stored());

        chooseFromRowMenu(0, R.id.menu_delete_epg);
        assertEquals(Arrays.asList("news | http://epg.example.com/news.xml | true"), stored());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("news", ((TextView) row(0).findViewById(R.id.tvTitleEpgItem)).getText().toString());
    }
}
