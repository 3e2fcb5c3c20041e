/*
 * Maps a reply holding only a required result code and description, both read-only.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//차량 입력
public class SetParkingCar {


    @Element
    String resultCode;
    @Element
    String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
