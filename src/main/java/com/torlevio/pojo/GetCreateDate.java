package com.torlevio.pojo;

import org.simpleframework.xml.Element;

/**
 * LPR 패키지 생성 시 서버로부터 전달받은 정보를 담는 클래스.
 */
public class GetCreateDate {

    /**
     * 생성일시
     */
    @Element(required = false)
    public String creationDate;

    /**
     * 결과 코드
     */
    @Element
    public String resultCode;

    /**
     * 결과 설명
     */
    @Element
    public String resultDesc;

    /**
     * These fields are public and also have getters. creationDate is optional and may be null.
     */
    public String getCreationDate() {
        return creationDate;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
