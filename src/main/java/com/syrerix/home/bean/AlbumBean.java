/*
 * Holds one album entry as plain mutable fields, with a getter and a setter for each field and no
 * checks or conversion in any accessor. Every field is a primitive or a String, so implementing
 * Serializable lets an instance go through Java serialization whole. toString is the only method
 * with logic of its own.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class AlbumBean implements Serializable {
    /**
     * activation, duration, file_type and type are ints and read 0 until set, while the String
     * fields read null until set.
     */
    private int activation;
    private String coverPath;
    private String dev_id;
    private int duration;
    private String extension;
    private String file_name;
    private int file_type;
    private String id;
    /**
     * insert_timestamp and update_timestamp are kept as raw Strings. Nothing here parses or
     * compares them, so their format is whatever the setter received.
     */
    private String insert_timestamp;
    private String path;
    private int type;
    private String update_timestamp;



    public int getActivation() {
        return activation;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDev_id() {
        return dev_id;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtension() {
        return extension;
    }

    public String getFile_name() {
        return file_name;
    }

    public int getFile_type() {
        return file_type;
    }

    public String getId() {
        return id;
    }

    public String getInsert_timestamp() {
        return insert_timestamp;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public String getUpdate_timestamp() {
        return update_timestamp;
    }

    public void setActivation(int activation) {
        this.activation = activation;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsert_timestamp(String insert_timestamp) {
        this.insert_timestamp = insert_timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdate_timestamp(String update_timestamp) {
        this.update_timestamp = update_timestamp;
    }

    /**
     * Builds a one-line debug form of every field, but prints coverPath as its length instead of
     * its text. A 1,200-character coverPath appears as coverPath='1200', and a null one as
     * coverPath='null'. path is appended last, after update_timestamp, not in declaration order.
     */
    @Override
    public String toString() {
        return "AlbumBean{" +
                "activation=" + activation +
                ", coverPath='" + (coverPath == null ? null : coverPath.length()) + '\'' +
                ", dev_id='" + dev_id + '\'' +
                ", duration=" + duration +
                ", extension='" + extension + '\'' +
                ", file_name='" + file_name + '\'' +
                ", file_type=" + file_type +
                ", id='" + id + '\'' +
                ", insert_timestamp='" + insert_timestamp + '\'' +
                ", type=" + type +
                ", update_timestamp='" + update_timestamp + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
