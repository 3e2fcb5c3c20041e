/*
 * Maps an XML response split into an optional header and body element, each read into its own
 * typed object.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class SearchCompanyNumber {

    @Element(required = false)
    CompanyResultHeader header;
    @Element(required = false)
    CompanyResultBody body;

    public CompanyResultBody getBody() {
        return body;
    }

    public CompanyResultHeader getHeader() {
        return header;
    }

}
