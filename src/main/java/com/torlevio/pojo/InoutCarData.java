/*
 * Holds one in/out car record as plain private strings. It has no XML annotations, no constructor
 * and no setters, so an instance made with new keeps every field null. The getters only read back
 * whatever was written into the fields.
 */
package com.torlevio.pojo;

/**
 * 입출차 데이터를 담는 클래스
 */
public class InoutCarData {

    /**
     * 인식된 차량번호
     */
    private String carNo;

    /**
     * 할인사항
     */
    private String discountDesc;

    /**
     * 지불요금
     */
    private String givenPrice;

    /**
     * 입출차 일시
     */
    private String inoutDate;

    /**
     * 입출차 장소
     */
    private String locationDesc;

    /**
     * 등록여부
     */
    private String registerCheck;

    /**
     * 입출차 내용
     */
    private String stateDesc;

    public String getCarNo() {
        return carNo;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public String getGivenPrice() {
        return givenPrice;
    }

    public String getInoutDate() {
        return inoutDate;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public String getRegisterCheck() {
        return registerCheck;
    }

    public String getStateDesc() {
        return stateDesc;
    }
}
