// Stand-in for the receipt printer SDK's PrinterCallback (Bluetooth "BMV2" printer), not available here.
package device.printer.connection;

import android.bluetooth.BluetoothDevice;

/**
 * Printer events. PrinterManager calls these on the main thread.
 */
public interface PrinterCallback {

    void onStart();

    void onStop();

    void onReady();

    void onClosed();

    void onDiscoveryFinished();

    void onError(String message);

    void onDataReceived(byte[] data);

    void onConnected(BluetoothDevice device);

    void onDisconnected(BluetoothDevice device);

    void onDeviceFound(BluetoothDevice device);
}
