/*
 * Maps the XML response to changing a car's entry and exit data: optional carNo and paymentCar
 * strings plus a required result code and description. Setters let a caller build or edit an
 * instance directly.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//차량 출입정보 변경
public class SetInOutDataChange {

    @Element(required = false)
    String carNo;
    @Element(required = false)
    String paymentCar;

    /**
     * If either of these is missing, deserialization fails.
     */
    @Element
    String resultCode;
    @Element
    String resultDesc;


    public String getCarNo() {
        return carNo;
    }

    public String getPaymentCar() {
        return paymentCar;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setPaymentCar(String paymentCar) {
        this.paymentCar = paymentCar;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
