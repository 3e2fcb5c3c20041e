/*
 * Holds an XML reply that the Simple XML framework maps straight onto its annotated fields. A
 * result code and a description must be present. Title, login index, latitude and longitude are
 * optional. The accessors only read and write those fields, and every value stays a raw string, so
 * the coordinates are not parsed.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class SetTitleLoad {

    @Element
    String resultCode;

    @Element
    String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getTitle() {
        return title;
    }

    public String getLoginIdx() {
        return loginIdx;
    }

    /**
     * Optional elements stay null when absent instead of failing the read, unlike resultCode and
     * resultDesc.
     */
    @Element(required = false)
    String title;

    @Element(required = false)
    String loginIdx;




    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    @Element(required = false)
    String lat;
    @Element(required = false)
    String lon;


    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLoginIdx(String loginIdx) {
        this.loginIdx = loginIdx;
    }


}
