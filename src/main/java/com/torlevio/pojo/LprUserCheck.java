/*
 * Carries the LPR user check reply. All four elements, including the start and expiry times, are
 * required, so a reply missing any of them fails to parse. The times stay as text.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class LprUserCheck {
    @Element
    public String expiredAt;

    @Element
    public String resultCode;

    @Element
    public String resultDesc;

    @Element
    public String startedAt;

    public String getExpiredAt() {
        return expiredAt;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getStartedAt() {
        return startedAt;
    }
}
