package com.dalbetix.oneiptv;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.dalbetix.oneiptv.Models.M3U8;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: a local HTTP server, sample channels, and waiting on the UI. */
class TestUtils {

    static final String LINK_ONE = "http://127.0.0.1:1/one.m3u8";
    static final String LINK_TWO = "http://127.0.0.1:1/two.mp4";
    static final String LINK_THREE = "http://127.0.0.1:1/three.m3u8";

    /** An M3U playlist of three channels in two groups. */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-name=\"One\" group-title=\"News\",One\n" + LINK_ONE + "\n"
            + "#EXTINF:-1 tvg-name=\"Two\" group-title=\"Sports\",Two\n" + LINK_TWO + "\n"
            + "#EXTINF:-1 tvg-name=\"Three\" group-title=\"News\",World NEWS HD\n" + LINK_THREE + "\n";

    private static HttpServer server;
    private static final HashMap<String, String> pages = new HashMap<>();

    /** Serves body at path on 127.0.0.1 and returns its URL. */
    static synchronized String serve(String path, String body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String page = pages.get(exchange.getRequestURI().getPath());
                byte[] bytes = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
        pages.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static M3U8 channel(String title, String link, String group, int number) {
        M3U8 channel = new M3U8();
        channel.setTitle(title);
        channel.setLink(link);
        channel.setGroupTitle(group);
        channel.setNumber(number);
        return channel;
    }

    static ArrayList<M3U8> twoChannels() {
        ArrayList<M3U8> list = new ArrayList<>();
        list.add(channel("One", LINK_ONE, "News", 1));
        list.add(channel("Two", LINK_TWO, "Sports", 2));
        return list;
    }

    /** Runs the main looper (and its frames) for a moment. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds; background tasks run on real threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The row on screen at that position, once the list is laid out. */
    static View row(RecyclerView recyclerView, int position) {
        idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(RecyclerView recyclerView, int position) {
        click(row(recyclerView, position));
    }

    static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Presses the view past the long-press time, then lets go, as a finger does. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Long-presses a channel row, as a user opens its menu, and returns the menu. */
    static PopupMenu openChannelMenu(RecyclerView recyclerView, int position) {
        longPress(row(recyclerView, position));
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Forty channels; only the first has a logo, a small image file. */
    static ArrayList<M3U8> fortyChannelsOneLogo() throws Exception {
        File logo = File.createTempFile("logo", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", logo);
        ArrayList<M3U8> list = new ArrayList<>();
        for (int i = 1; i <= 40; i++) {
            list.add(channel("Channel " + i, "http://127.0.0.1:1/" + i + ".m3u8", "News", i));
        }
        list.get(0).setTvgLogo(logo.getPath());
        return list;
    }

    /** Scrolls until the first row is reused for another channel; its logo must be gone. */
    static void assertReusedRowShowsNoOldLogo(RecyclerView list, int imageId) throws Exception {
        View first = row(list, 0);
        ImageView logo = first.findViewById(imageId);
        waitFor(() -> logo.getDrawable() != null);
        for (int i = 0; i < 40 && list.getChildViewHolder(first).getAdapterPosition() <= 0; i++) {
            list.scrollBy(0, 150);
            idle();
        }
        assertNull(logo.getDrawable());
    }

    static void choose(PopupMenu menu, int itemId) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** The first view of that class under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
