/*
 * Maps a paged XML response of registered cars: a required result code, description, total count
 * and page number, and an optional list of RegisterCar entries.
 */
package com.torlevio.pojo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

//차량 등록 정보
public class RegisterCarLoad {

    @Element
    String resultCode;
    @Element
    String resultDesc;
    @Element
    String totalCount;
    @Element
    String pageNo;
    /**
     * Stays null when the response has no list element, so check it before iterating.
     * setRegisterCars replaces the list reference held here.
     */
    @ElementList(required = false)
    List<RegisterCar> registerCars;

    public String getPageNo() {
        return pageNo;
    }

    public List<RegisterCar> getRegisterCars() {
        return registerCars;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setRegisterCars(List<RegisterCar> registerCars) {
        this.registerCars = registerCars;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
