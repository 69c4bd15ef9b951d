/*
 * Holds one list entry as plain strings that are set and read back unchanged: an id and case_id, a
 * name, an image, a date and a read value. Nothing is parsed, so a number or a date stays in the
 * text form it was given.
 */
package com.cymevo.anroid.mycity.modelclass;

/**
 * One case of a category list, or one image of a case.
 */
public class ListModel {

    private String id;
    private String case_id;
    private String name;
    private String image;
    private String date;
    private String read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
