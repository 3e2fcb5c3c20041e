/*
 * Holds one advertising entry parsed from XML by Simple XML: an enabled flag, image and link URLs,
 * a title and a weight, all kept as text. Every element is optional, so a missing tag leaves its
 * field null. The setters let code fill or change an entry after parsing.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class AD_Contents {

    @Element(required = false)
    String enabled;

    @Element(required = false)
    String imgUrl;

    @Element(required = false)
    String linkUrl;

    @Element(required = false)
    String title;

    /**
     * Weight is a string, so any numeric use needs parsing by the caller, which fails on null or
     * non-numeric text.
     */
    @Element(required = false)
    String weight;

    public String getEnabled() {
        return enabled;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWeight() {
        return weight;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
