package com.torlevio.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.torlevio.custom.MyApplication;
import com.torlevio.pojo.Printer;
import com.torlevio.state.PrinterHolder;

import device.printer.connection.Connector;

/**
 * 영수증 출력 로직을 모은 헬퍼 클래스
 */
public class ReceiptPrinter {

    /**
     * The activity argument is neither kept nor used.
     */
    public ReceiptPrinter(Activity activity) {

    }

    /**
     * inDate and outDate must each split on spaces into at least three parts. The first part goes
     * on the date line and the next two go on an indented line below it.
     */
    public void printReceipt(String title, Bitmap bitmap, String carNumber, String inDate, String outDate, String discType, String price) {
        Printer printer = PrinterHolder.getPrinter();
        Connector mInter = MyApplication.getConnector();
        // Without a connector nothing is printed, but the body text is still built.
        if (mInter != null) {
            mInter.printText(title, 30, Paint.Align.CENTER);
        }


        String[] inArr = inDate.split(" ");
        String[] outArr = outDate.split(" ");
        String str = "";
        str += "\n";
        // Null printer fields print as the literal text "null" here; only printWithHeader replaces
        // them.
        str += "사업자명 : " + printer.getParkingName() + "\n";
        str += "주소 : " + printer.getAddress() + "\n";
        str += "전화번호 : " + printer.getPhone() + "\n";
        str += printer.getMemo() + "\n";
        str += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";
        str += "차량번호 : " + carNumber + "\n";
        str += "입차날짜 : " + inArr[0] + "\n           " + inArr[1] + " " + inArr[2] + "\n";
        str += "출차날짜 : " + outArr[0] + "\n           " + outArr[1] + " " + outArr[2] + "\n";
        str += "할인 종류: " + discType + "\n";
        str += "결제 금액 : " + price + " 원\n";
        str += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";

        if (mInter != null) {
            try {
                mInter.printText(str, 28, Paint.Align.LEFT);
                if (bitmap != null){
                    // Waits two seconds after the text before sending the image. An interrupt
                    // skips the image, but the text has already been sent.
                    Thread.sleep(2000);
                    mInter.printImage(bitmap);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void printText(String text, String strPrint, Bitmap logoImage) {
        Connector mInter = MyApplication.getConnector();
        if (mInter != null) {
            mInter.printText(strPrint + "\n" + text, 28, Paint.Align.LEFT);
            if (logoImage != null) {
                try {
                    Thread.sleep(2000);
                    mInter.printImage(logoImage);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same layout as printReceipt, except the date is printed unsplit on one line.
     */
    public void printPayment(String title, String lprCarnumber, String mspDate, String mspDiscType, String mspPrice, Bitmap logoImage) {
        Printer printer = PrinterHolder.getPrinter();
        Connector mInter = MyApplication.getConnector();
        if (mInter != null) {
            mInter.printText(title, 30, Paint.Align.CENTER);
        }

        String str = "";
        str += "\n";
        str += "사업자명 : " + printer.getParkingName() + "\n";
        str += "주소 : " + printer.getAddress() + "\n";
        str += "전화번호 : " + printer.getPhone() + "\n";
        str += printer.getMemo() + "\n";
        str += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";
        str += "차량번호 : " + lprCarnumber + "\n";
        str += "날짜 : " + mspDate + "\n";
        str += "할인 종류: " + mspDiscType + "\n";
        str += "금액 : " + mspPrice + "\n";
        str += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";

        if (mInter != null) {
            try {
                mInter.printText(str, 28, Paint.Align.LEFT);
                if (logoImage != null){
                    Thread.sleep(2000);
                    mInter.printImage(logoImage);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void printWithHeader(String title, String footer, Bitmap logoImage) {
        Printer printer = PrinterHolder.getPrinter();
        Connector mInter = MyApplication.getConnector();
        if (mInter != null) {
            mInter.printText(title, 30, Paint.Align.CENTER);
        }

        // Blanks are written back into the shared Printer, so later prints also see "" instead of
        // null.
        if(printer.getParkingName() == null)
            printer.setParkingName("");
        if(printer.getAddress() == null)
            printer.setAddress("");
        if(printer.getPhone() == null)
            printer.setPhone("");
        if(printer.getMemo() == null)
            printer.setMemo("");

        String str = "";
        str += "\n";

        str += "사업자명 : " + printer.getParkingName() + "\n";
        str += "주소 : " + printer.getAddress() + "\n";
        str += "전화번호 : " + printer.getPhone() + "\n";
        str += printer.getMemo() + "\n";

        // footer is appended as given, with no newline added.
        str += footer;

        if (mInter != null) {
            try {
                mInter.printText(str, 28, Paint.Align.LEFT);
                if (logoImage != null){
                    Thread.sleep(2000);
                    mInter.printImage(logoImage);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
