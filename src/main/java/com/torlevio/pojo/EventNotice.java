/*
 * Carries a list of event notices with its result code and description, parsed from XML. Only
 * resultCode is required; the list and the description may be absent and then stay null.
 */
package com.torlevio.pojo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The class has no setters.
 */
public class EventNotice {

    @ElementList(required = false)
    List<Notice> eventNotices;

    @Element
    String resultCode;

    @Element(required = false)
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
