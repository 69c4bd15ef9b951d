/*
 * Stores the id, name, description, video address, status and date of a viewed video, each as the
 * string passed to its setter.
 */
package com.cymevo.anroid.mycity.modelclass;

/**
 * A viewed video as viewVideo reports it.
 */
public class ViewVedioModel {

    private String id;
    private String name;
    private String desc;
    private String video_url;
    private String status;
    private String add_date;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }
}
