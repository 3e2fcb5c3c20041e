// Stand-in for the receipt printer SDK's WifiConnector (Wi-Fi "BMV2" printer), not available here.
package device.printer.connection;

/**
 * Records prints (see Connector).
 */
public class WifiConnector extends Connector {

    public WifiConnector(ConnectionListener listener) {
        super(listener);
    }
}
