package com.dalbetix.oneiptv.Models;

/**
 * An EPG source (XMLTV, by URL or local file). EpgUtils stores the list in preferences with Gson.
 */
public class Epg {

    private String title;
    private String link;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
