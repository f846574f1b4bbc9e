/*
 * Holds one parsed content as plain fields. Properties are reached by name through propertyMap,
 * then by position in that property's item list. type, packageId and packageName can be set but
 * cannot be read back through this class.
 */
package com.drarito.api.data;

import java.util.List;
import java.util.Map;

/**
 * One content from the server: channel, category, article and so on. Keys the parser does not
 * know become properties, each a list of value/extra pairs.
 */
public class Content {

    private String guid;
    private String name;
    private String description;
    /**
     * In AccountTest the image URL arrives absolute: the server base followed by /img/ch101.png
     * for content ch101.
     */
    private String imageURL;
    private String type;
    private String packageId;
    private String packageName;
    /**
     * Playable items. In AccountTest, ch101's first item carries the tvbus URL.
     */
    private List<ContentItem> contentItemList;
    /**
     * A separate list of media entries; in AccountTest, ch101's second media entry has type http.
     */
    private List<ContentItem> mediaItemList;
    /**
     * Example: get("channel_number").getPropertyItemList().get(0).getValue() gives "101" for
     * ch101. A missing key makes Map.get return null, so callers must check for it before going
     * deeper.
     */
    private Map<String, Property> propertyMap;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<ContentItem> getContentItemList() {
        return contentItemList;
    }

    public void setContentItemList(List<ContentItem> contentItemList) {
        this.contentItemList = contentItemList;
    }

    public List<ContentItem> getMediaItemList() {
        return mediaItemList;
    }

    public void setMediaItemList(List<ContentItem> mediaItemList) {
        this.mediaItemList = mediaItemList;
    }

    public Map<String, Property> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, Property> propertyMap) {
        this.propertyMap = propertyMap;
    }

    /**
     * One property: the values listed under one key, in the order they came.
     */
    public static class Property {

        private List<PropertyItem> propertyItemList;

        public List<PropertyItem> getPropertyItemList() {
            return propertyItemList;
        }

        public void setPropertyItemList(List<PropertyItem> propertyItemList) {
            this.propertyItemList = propertyItemList;
        }

        /**
         * value is what readers use, such as a matchCode or a channel number; extra is carried
         * beside it.
         */
        public static class PropertyItem {

            private String value;
            private String extra;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getExtra() {
                return extra;
            }

            public void setExtra(String extra) {
                this.extra = extra;
            }
        }
    }
}
