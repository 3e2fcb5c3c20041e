/*
 * A plain holder for the five billing values as strings, stored by the constructor in argument
 * order. The fields are public and mutable, and nothing here parses or checks them.
 */
package com.torlevio.state;

/**
 * 요금 정책: 기본 시간(분)과 요금, 추가 단위 시간(분)과 요금, 최대 요금
 */
public class BillingInfo {
    public String firstTime;
    public String firstPrice;
    public String diviseTime;
    public String divisePrice;
    public String totalMaxPrice;

    public BillingInfo(String firstTime, String firstPrice, String diviseTime, String divisePrice, String totalMaxPrice) {
        this.firstTime = firstTime;
        this.firstPrice = firstPrice;
        this.diviseTime = diviseTime;
        this.divisePrice = divisePrice;
        this.totalMaxPrice = totalMaxPrice;
    }
}
