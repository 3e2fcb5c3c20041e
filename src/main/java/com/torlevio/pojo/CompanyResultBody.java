/*
 * Wraps the optional items element of an XML reply; getItems returns null when the element is
 * absent.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class CompanyResultBody {

    @Element(required = false)
    CompanyItems items;

    public CompanyItems getItems() {
        return items;
    }
}
