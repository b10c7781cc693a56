/*
 * Holds a titled, typed record with a long createTime, a device code and an id, plus a nested
 * ContentBean of text and a list of image strings, all as plain fields behind getters and setters.
 */
package com.syrerix.home.bean;

import java.util.List;

/**
 * Neither this class nor ContentBean implements Serializable, so Java object serialization of an
 * instance throws NotSerializableException.
 */
public class WxExtInfo {

    private String title;
    private String type;
    private ContentBean content;
    private long createTime;
    private String devicesCode;
    private String id;

    public ContentBean getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDevicesCode() {
        return devicesCode;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDevicesCode(String devicesCode) {
        this.devicesCode = devicesCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class ContentBean {

        private String content;
        /**
         * Kept by reference and null until set; getImg returns that same list.
         */
        private List<String> img;

        public String getContent() {
            return content;
        }

        public List<String> getImg() {
            return img;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImg(List<String> img) {
            this.img = img;
        }
    }
}
