/*
 * Carries one plate recognition result: the recognized plate, the result image as a File and as a
 * path, and a result code and description. The string fields start as empty strings, so an unset
 * or absent optional value reads as empty rather than null, while file starts null. The setters
 * let code fill a result directly.
 */
package com.torlevio.pojo;

import java.io.File;

import org.simpleframework.xml.Element;

/**
 * OCR APP으로부터의 인식 데이터를 담는 클래스
 */
public class OCRCarNoDetect {

    /**
     * 인식 결과 이미지에 대한 파일 객체
     */
    @Element(required = false)
    File file;

    /**
     * 결과 코드
     */
    @Element
    String resultCode = "";

    /**
     * 결과 설명
     */
    @Element
    String resultDesc = "";

    /**
     * 인식된 차량번호
     */
    @Element(required = false)
    String carNo = "";

    /**
     * 인식 결과 이미지에 대한 경로
     */
    @Element(required = false)
    String imgPath = "";

    public String getCarNo() {
        return carNo;
    }

    public File getFile() {
        return file;
    }

    public String getImgPath() {
        return imgPath;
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

    public void setFile(File file) {
        this.file = file;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

}
