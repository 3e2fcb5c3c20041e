/*
 * Builds receipt text from the shared header in PrinterHolder plus per-call values and sends it to
 * the connector returned by MyApplication.getConnector. printReceipt, printPayment and
 * printWithHeader send a centered size-30 title and then a left-aligned size-28 body, while
 * printText sends header and text as one body. When a logo bitmap is given, each method waits two
 * seconds on the calling thread before printing the image. When the connector is null the text is
 * still assembled but nothing is printed.
 */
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

    public ReceiptPrinter(Activity activity) {

    }

    public void printReceipt(String title, Bitmap logoImage, String carNumber, String inDate, String outDate, String discType, String price) {
        // The shared Printer supplies the business name, address, phone and memo lines; a null
        // field prints as "null" here, unlike printWithHeader.
        Printer printer = PrinterHolder.getPrinter();
        Connector connector = MyApplication.getConnector();
        if (connector != null) {
            connector.printText(title, 30, Paint.Align.CENTER);
        }


        // inDate and outDate must split into at least three space-separated tokens: token 0
        // follows the label and tokens 1 and 2 go on an indented second line; fewer tokens throw
        // ArrayIndexOutOfBoundsException.
        String[] inArr = inDate.split(" ");
        String[] outArr = outDate.split(" ");
        String body = "\n";
        body += "사업자명 : " + printer.getParkingName() + "\n";
        body += "주소 : " + printer.getAddress() + "\n";
        body += "전화번호 : " + printer.getPhone() + "\n";
        body += printer.getMemo() + "\n";
        body += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";
        body += "차량번호 : " + carNumber + "\n";
        body += "입차날짜 : " + inArr[0] + "\n           " + inArr[1] + " " + inArr[2] + "\n";
        body += "출차날짜 : " + outArr[0] + "\n           " + outArr[1] + " " + outArr[2] + "\n";
        body += "할인 종류: " + discType + "\n";
        body += "결제 금액 : " + price + " 원\n";
        body += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";

        if (connector != null) {
            try {
                connector.printText(body, 28, Paint.Align.LEFT);
                if (logoImage != null){
                    // The two-second pause before the image blocks the caller; an interrupt during
                    // it skips the image and is only logged.
                    Thread.sleep(2000);
                    connector.printImage(logoImage);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void printText(String text, String header, Bitmap logoImage) {
        Connector connector = MyApplication.getConnector();
        if (connector != null) {
            // Header and text go out as one left-aligned block joined by a single newline, without
            // the shared receipt header.
            connector.printText(header + "\n" + text, 28, Paint.Align.LEFT);
            if (logoImage != null) {
                try {
                    Thread.sleep(2000);
                    connector.printImage(logoImage);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void printPayment(String title, String carNumber, String date, String discType, String price, Bitmap logoImage) {
        Printer printer = PrinterHolder.getPrinter();
        Connector connector = MyApplication.getConnector();
        if (connector != null) {
            connector.printText(title, 30, Paint.Align.CENTER);
        }

        String body = "\n";
        body += "사업자명 : " + printer.getParkingName() + "\n";
        body += "주소 : " + printer.getAddress() + "\n";
        body += "전화번호 : " + printer.getPhone() + "\n";
        body += printer.getMemo() + "\n";
        body += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";
        body += "차량번호 : " + carNumber + "\n";
        // Unlike printReceipt, the date is printed as one line without splitting, and the amount
        // has no won suffix.
        body += "날짜 : " + date + "\n";
        body += "할인 종류: " + discType + "\n";
        body += "금액 : " + price + "\n";
        body += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";

        if (connector != null) {
            try {
                connector.printText(body, 28, Paint.Align.LEFT);
                if (logoImage != null){
                    Thread.sleep(2000);
                    connector.printImage(logoImage);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void printWithHeader(String title, String footer, Bitmap logoImage) {
        Printer printer = PrinterHolder.getPrinter();
        Connector connector = MyApplication.getConnector();
        if (connector != null) {
            connector.printText(title, 30, Paint.Align.CENTER);
        }

        // Null header fields are replaced with "" on the shared Printer itself, so the change
        // persists for later printReceipt and printPayment calls.
        if(printer.getParkingName() == null)
            printer.setParkingName("");
        if(printer.getAddress() == null)
            printer.setAddress("");
        if(printer.getPhone() == null)
            printer.setPhone("");
        if(printer.getMemo() == null)
            printer.setMemo("");

        String body = "\n";

        body += "사업자명 : " + printer.getParkingName() + "\n";
        body += "주소 : " + printer.getAddress() + "\n";
        body += "전화번호 : " + printer.getPhone() + "\n";
        body += printer.getMemo() + "\n";

        // The footer is appended verbatim, so it must supply its own separators and trailing
        // newline.
        body += footer;

        if (connector != null) {
            try {
                connector.printText(body, 28, Paint.Align.LEFT);
                if (logoImage != null){
                    Thread.sleep(2000);
                    connector.printImage(logoImage);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
