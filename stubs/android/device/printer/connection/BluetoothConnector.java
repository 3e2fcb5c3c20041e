// Stand-in for the receipt printer SDK's BluetoothConnector (Bluetooth "BMV2" printer), not available here.
package device.printer.connection;

/**
 * Records prints (see Connector).
 */
public class BluetoothConnector extends Connector {

    public BluetoothConnector(ConnectionListener listener) {
        super(listener);
    }
}
