/*
 * Plain holder for a result code and description; the fields are public, so they can be written
 * directly.
 */
package com.torlevio.pojo;

public class Result {
    public String resultCode;
    public String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
