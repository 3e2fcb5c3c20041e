/*
 * Carries an event alarm reply parsed from XML: an optional event name, contents and pause value,
 * plus the required result code and description. A reply missing either result field fails to
 * parse, and absent optional tags leave null. The setters let code build or change an alarm after
 * parsing.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class EventAlarm {

    @Element(required = false)
    String eventContents;

    @Element(required = false)
    String eventName;

    /**
     * eventPause is kept as text; whatever flag or value it holds is interpreted by the caller.
     */
    @Element(required = false)
    String eventPause;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    public String getEventContents() {
        return eventContents;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventPause() {
        return eventPause;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setEventContents(String eventContents) {
        this.eventContents = eventContents;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventPause(String eventPause) {
        this.eventPause = eventPause;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

}
