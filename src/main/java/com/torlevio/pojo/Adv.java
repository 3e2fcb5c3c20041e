/*
 * Holds one advertisement record read from JSON by Gson, where each SerializedName gives the JSON
 * key for its field. All values stay strings, including time and weight, and a key absent from the
 * JSON leaves its field null. Only getters exist, so the fields are filled by Gson alone.
 */
package com.torlevio.pojo;

import com.google.gson.annotations.SerializedName;

public class Adv {
    @SerializedName("dataUrl")
    String dataUrl;

    @SerializedName("enabled")
    String enabled;

    @SerializedName("linkUrl")
    String linkUrl;

    @SerializedName("time")
    String time;

    @SerializedName("title")
    String title;

    @SerializedName("type")
    String type;

    @SerializedName("weight")
    String weight;

    public String getDataUrl() {
        return dataUrl;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWeight() {
        return weight;
    }
}
