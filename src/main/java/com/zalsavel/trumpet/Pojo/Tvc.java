/*
 * Holds a title, YouTube URL and image source read from org.json data by build; each setter
 * returns this so calls chain.
 */
package com.zalsavel.trumpet.Pojo;

import org.json.JSONObject;

public class Tvc {
    private String title;
    private String youtube_url="";
    private String img_src;

    public String getTitle() {
        return title;
    }

    public Tvc setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getYoutubeUrl() {
        return youtube_url;
    }

    public Tvc setYoutubeUrl(String youtube_url) {
        this.youtube_url = youtube_url;
        return this;
    }

    public String getImage() {
        return img_src;
    }

    public Tvc setImage(String image) {
        this.img_src = image;
        return this;
    }


    /**
     * All three keys are required; if "title" is missing the rest are skipped, so youtube_url
     * keeps its "" default and img_src stays null.
     */
    public static Tvc build(JSONObject object) {
        Tvc tvc = new Tvc();
        try {
            tvc.setTitle(object.getString("title"))
                    .setYoutubeUrl(object.getString("youtube_url"))
                    .setImage(object.getString("img_src"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tvc;
    }
}
