// Stand-in for the receipt printer SDK's PrinterManager (Bluetooth "BMV2" printer), not available here.
package device.printer.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Connects to a paired printer over an RFCOMM socket using Android's own Bluetooth classes. After
 * connecting it reports onConnected and then the printer's model answer "5804", as a Bluetooth
 * BMV2 printer does. Callbacks run on the main thread.
 */
public class PrinterManager {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final byte[] MODEL_ANSWER = "5804".getBytes(StandardCharsets.US_ASCII);

    private final BluetoothAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PrinterCallback callback;
    private BluetoothSocket socket = null;

    public PrinterManager(Context context, PrinterCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
        this.callback = callback;
    }

    public void setCallback(PrinterCallback callback) {
        this.callback = callback;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public List<String> getPairedDeviceAddresses() {
        List<String> addresses = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            addresses.add(device.getAddress());
        }
        return addresses;
    }

    /** Connects on the calling thread; the callbacks are posted to the main thread. */
    public void connect(String address) {
        try {
            final BluetoothDevice device = adapter.getRemoteDevice(address);
            BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            newSocket.connect();
            socket = newSocket;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected(device);
                    callback.onDataReceived(MODEL_ANSWER.clone());
                }
            });
        } catch (IOException | RuntimeException e) {
            final String message = String.valueOf(e.getMessage());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message);
                }
            });
        }
    }

    /** The socket of the last successful connect, or null. */
    public BluetoothSocket getSocket() {
        return socket;
    }

    public void disconnect(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        final BluetoothDevice device = socket.getRemoteDevice();
        try {
            socket.close();
        } catch (IOException e) {
            // Closed either way; the printer is gone.
        }
        if (this.socket == socket) {
            this.socket = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDisconnected(device);
            }
        });
    }
}
