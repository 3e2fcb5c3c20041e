/*
 * Holds one event notice's title and content; both tags are optional and stay null when missing.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class Notice {

    @Element(required = false)
    String eventContent;

    @Element(required = false)
    String eventTitle;

    public String getEventContent() {
        return eventContent;
    }

    public String getEventTitle() {
        return eventTitle;
    }
}
