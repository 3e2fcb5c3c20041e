/*
 * Maps the XML response to saving a car's entry and exit data. It holds the car number, two ids,
 * an image path, several dates, state, login index, location, price and priceNum, entry and exit
 * record indexes, time used, register index and readerCarNo, plus a result code and description.
 * carNo, resultCode and resultDesc are the required elements; every other field is optional and is
 * left null when its element is absent. Each field has both a getter and a setter, so an instance
 * can also be built or changed in code.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//출입 정보 저장
public class SetInOutDataSave {


    /**
     * carNo is the only required data element, so a reply lacking it makes Simple XML throw
     * whatever value the result code carries.
     */
    @Element
    String carNo;
    /**
     * _id and idx are read from separate tags, so one being present says nothing about the other.
     */
    @Element(required = false)
    String _id;
    @Element(required = false)
    String idx;
    @Element(required = false)
    String imgPath;
    @Element(required = false)
    String carInDate;
    @Element(required = false)
    String carOutDate;
    @Element(required = false)
    String state;
    @Element(required = false)
    String loginIdx;
    @Element(required = false)
    String location;
    /**
     * price and priceNum are both kept as strings from separate elements, and nothing here
     * converts one or checks it against the other.
     */
    @Element(required = false)
    String price;
    @Element(required = false)
    String priceNum;
    @Element(required = false)
    String infoInIdx;
    @Element(required = false)
    String infoOutIdx;
    @Element(required = false)
    String insertDate;
    @Element(required = false)
    String usingTime;
    @Element(required = false)
    String registerIdx;
    @Element(required = false)
    String inoutDate;
    /**
     * readerCarNo is a separate element from carNo, so the two may differ; this class never copies
     * one into the other.
     */
    @Element(required = false)
    String readerCarNo;


    /**
     * Required like carNo: when any of the three is missing, deserialization fails instead of
     * producing a partly filled object.
     */
    @Element
    String resultCode;
    @Element
    String resultDesc;

    public String getCarInDate() {
        return carInDate;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCarOutDate() {
        return carOutDate;
    }

    public String getIdx() {
        return idx;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getInfoInIdx() {
        return infoInIdx;
    }

    public String getInfoOutIdx() {
        return infoOutIdx;
    }

    public String getInoutDate() {
        return inoutDate;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public String getLocation() {
        return location;
    }

    public String getLoginIdx() {
        return loginIdx;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceNum() {
        return priceNum;
    }

    public String getReaderCarNo() {
        return readerCarNo;
    }

    public String getRegisterIdx() {
        return registerIdx;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getState() {
        return state;
    }

    public String getUsingTime() {
        return usingTime;
    }

    public String get_id() {
        return _id;
    }

    public void setCarInDate(String carInDate) {
        this.carInDate = carInDate;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setCarOutDate(String carOutDate) {
        this.carOutDate = carOutDate;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setInfoInIdx(String infoInIdx) {
        this.infoInIdx = infoInIdx;
    }

    public void setInfoOutIdx(String infoOutIdx) {
        this.infoOutIdx = infoOutIdx;
    }

    public void setInoutDate(String inoutDate) {
        this.inoutDate = inoutDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLoginIdx(String loginIdx) {
        this.loginIdx = loginIdx;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceNum(String priceNum) {
        this.priceNum = priceNum;
    }

    public void setReaderCarNo(String readerCarNo) {
        this.readerCarNo = readerCarNo;
    }

    public void setRegisterIdx(String registerIdx) {
        this.registerIdx = registerIdx;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUsingTime(String usingTime) {
        this.usingTime = usingTime;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
