/*
 * Holds one parking charge: free time, time used, an integer price, the car number and its in and
 * out dates.
 */
package com.torlevio.pojo;

public class Payment {

    String freeTime;
    String usingTime;
    int price;
    String carNo;
    String carInDate;
    String carOutDate;

    /**
     * Fields are package-private and have no setters, so outside this package values come only
     * through this constructor. Times and dates stay unparsed strings, while price is an int.
     */
    public Payment(String freeTime, String usingTime, int price, String carNo, String carInDate, String carOutDate) {
        this.freeTime = freeTime;
        this.usingTime = usingTime;
        this.price = price;
        this.carNo = carNo;
        this.carInDate = carInDate;
        this.carOutDate = carOutDate;

    }


    public String getCarInDate() {
        return carInDate;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCarOutDate() {
        return carOutDate;
    }



    public String getFreeTime() {
        return freeTime;
    }

    public int getPrice() {
        return price;
    }

    public String getUsingTime() {
        return usingTime;
    }
}
