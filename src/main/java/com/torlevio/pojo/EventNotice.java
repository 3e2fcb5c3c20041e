package com.torlevio.pojo;

import java.util.List;

/**
 * These fields carry no annotations, and the class has no setters.
 */
public class EventNotice {

    List<Notice> eventNotices;

    String resultCode;

    String resultDesc;

    public List<Notice> getEventNotices() {
        return eventNotices;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

}
