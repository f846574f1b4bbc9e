/*
 * Plain holder of one item's id, name, type and URL, with a getter and setter for each and no
 * logic.
 */
package com.drarito.api.data;

/**
 * One playable item or media entry of a content; type is tvbus, http or rtmp.
 */
public class ContentItem {

    private String id;
    private String name;
    private String type;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
