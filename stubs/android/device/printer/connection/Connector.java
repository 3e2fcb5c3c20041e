// Stand-in for the receipt printer SDK's Connector (Bluetooth "BMV2" printer), not available here.
package device.printer.connection;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints nothing: every item is recorded, in order, in one list shared by all connectors, where a
 * run reads it back. A text item is the string "TEXT|size|align|text"; an image item is the
 * Bitmap itself. The listener hears onSuccess after each print.
 */
public abstract class Connector {
    private static final List<Object> printed = new ArrayList<>();

    private final ConnectionListener listener;

    protected Connector(ConnectionListener listener) {
        this.listener = listener;
    }

    public void printText(String text, int size, Paint.Align align) {
        synchronized (printed) {
            printed.add("TEXT|" + size + "|" + align + "|" + text);
        }
        listener.onSuccess();
    }

    public void printImage(Bitmap bitmap) {
        synchronized (printed) {
            printed.add(bitmap);
        }
        listener.onSuccess();
    }

    /** A copy of everything printed so far, oldest first. */
    public static List<Object> printed() {
        synchronized (printed) {
            return new ArrayList<>(printed);
        }
    }

    public static void clearPrinted() {
        synchronized (printed) {
            printed.clear();
        }
    }
}
