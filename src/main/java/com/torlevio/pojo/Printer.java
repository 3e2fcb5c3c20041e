/*
 * Plain holder for a parking name, phone number, address and memo, with no XML mapping. The fields
 * are private, so the setters are the only way to fill an instance.
 */
package com.torlevio.pojo;

public class Printer {

    private String parkingName;
    private String phone;
    private String address;
    private String memo;

    public String getAddress() {
        return address;
    }

    public String getMemo() {
        return memo;
    }

    public String getParkingName() {
        return parkingName;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
