package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//출입 차량 검색
public class SearchInoutCar {


    //검색 된 차량
    @Element(name = "searchInoutCar", required = false)
    String searchInoutCar;

    /**
     * Null when the reply omits the element, since it is optional.
     */
    public String getSearchInoutCar() {
        return searchInoutCar;
    }

}
