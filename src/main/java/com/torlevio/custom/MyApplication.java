/*
 * Holds process-wide printer state in static fields: the application context captured in onCreate,
 * a Bluetooth socket, the latest Connector, a PrinterManager and an int mode. Other code reads and
 * writes these through static accessors instead of passing them around. resetConnection clears the
 * socket and printer, so the next connectPrinter call builds a fresh PrinterManager.
 */
package com.torlevio.custom;

import device.printer.connection.PrinterManager;
import device.printer.connection.PrinterCallback;
import device.printer.connection.Connector;
import device.printer.connection.ConnectionListener;
import device.printer.connection.BluetoothConnector;
import device.printer.connection.WifiConnector;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

public class MyApplication extends Application {
    /**
     * Created on the first connectPrinter call and kept across later calls until resetConnection
     * sets it back to null.
     */
    private static PrinterManager printer = null ;
    private static Context appContext = null ;
    private static BluetoothSocket socket = null;
    private static Connector connector = null;
    private static int mode = 0 ;

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext stays null until onCreate runs, so getAppContext returns null before then.
        appContext = this.getApplicationContext() ;
    }

    public static int getMode() {
        return mode ;
    }

    public static BluetoothSocket getSocket() {
        return socket ;
    }

    public static Connector getConnector() {
        return connector ;
    }

    /**
     * Leaves connector and mode untouched; only socket and printer are cleared.
     */
    public static void resetConnection() {
        socket = null ;
        printer = null ;
    }

    /**
     * Overwrites any earlier connector, Bluetooth or Wi-Fi, so getConnector returns whichever
     * factory ran last.
     */
    public static Connector newBluetoothConnector(ConnectionListener listener) {
        connector = new BluetoothConnector(listener) ;
        return connector ;
    }

    public static Connector newWifiConnector(ConnectionListener listener) {
        connector = new WifiConnector(listener) ;
        return connector ;
    }


    // Reuses the existing printer and only swaps its callback
    public static PrinterManager connectPrinter(Context context, PrinterCallback callback) {
        // The context argument is used only when a new PrinterManager is built; on reuse it is
        // ignored.
        if ( printer == null ) {
            printer = new PrinterManager(context, callback);
        } else {
            printer.setCallback(callback);
        }
        return printer ;
    }



    public static Context getAppContext() {
        return appContext ;
    }

    public static void setSocket(BluetoothSocket newSocket) {
        socket = newSocket ;
    }


    public static void setMode(int newMode) {
        mode = newMode ;
    }
}
