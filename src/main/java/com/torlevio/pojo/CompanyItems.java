/*
 * Wraps exactly one required item element; a missing item makes parsing fail.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class CompanyItems {

    @Element
    CompanyItem item;

    public CompanyItem getItem(){
        return item;
    }
}
