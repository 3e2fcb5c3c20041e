package com.torlevio.state;

import com.torlevio.pojo.Printer;

/**
 * Printer 정보를 앱 전역에서 공유하는 holder
 */
public class PrinterHolder {
    private static Printer printer;

    /**
     * Lazily creates the one shared Printer instance.
     */
    public static Printer getPrinter() {
        if (printer == null) {
            printer = new Printer();
        }
        return printer;
    }

    /**
     * Call getPrinter() first, because only it creates the instance.
     */
    public static void setPrinterInfo(String parkingName, String address, String phone, String memo) {
        printer.setParkingName(parkingName);
        printer.setAddress(address);
        printer.setPhone(phone);
        printer.setMemo(memo);
    }

    /**
     * Makes sure the shared receipt header exists before a screen prints with it.
     */
    public static void refresh() {
        getPrinter();
    }
}
