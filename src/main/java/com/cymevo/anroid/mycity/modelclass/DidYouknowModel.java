/*
 * Holds one video entry as plain strings: its id, name, video, source, preview image, read value
 * and date. Each value is stored as given, with no parsing or checks.
 */
package com.cymevo.anroid.mycity.modelclass;

/**
 * One video of a video grid.
 */
public class DidYouknowModel {

    private String vedio_id;
    private String name;
    private String video;
    private String vd_source;
    private String image;
    private String read;
    private String add_date;

    public String getVedio_id() {
        return vedio_id;
    }

    public void setVedio_id(String vedio_id) {
        this.vedio_id = vedio_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVd_source() {
        return vd_source;
    }

    public void setVd_source(String vd_source) {
        this.vd_source = vd_source;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }
}
