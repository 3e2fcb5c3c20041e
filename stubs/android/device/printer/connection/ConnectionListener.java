// Stand-in for the receipt printer SDK's ConnectionListener (Bluetooth "BMV2" printer), not available here.
package device.printer.connection;

public interface ConnectionListener {

    void onSuccess();

    void onError(String message);
}
