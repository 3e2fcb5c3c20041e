/*
 * Carries an API key lookup reply; the result code and description are required, while the key is
 * optional.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class GetAPIKey {

    @Element(required = false)
    String apiKey;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    /**
     * When this tag is absent, the boolean keeps its default false.
     */
    @Element(required = false)
    boolean isApiKey;

    public String getApiKey() {
        return apiKey;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public boolean isApiKey() {
        return isApiKey;
    }
}
