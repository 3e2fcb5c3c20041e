// Stand-in for the situation server that relays a message to drivers' phones: GET /GcmSend.xml.
// It keeps every message it was sent and answers resultCode 000.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SituationStandIn implements HttpHandler {

    /** One message as the app sent it; a value the app left out is null. */
    public record Message(String receiveCarNo, String message, String title, String lon, String lat) {
    }

    /** Every message received, oldest first. */
    public final List<Message> messages = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = ParkingStandIn.query(exchange.getRequestURI().getRawQuery());
        messages.add(new Message(query.get("receiveCarNo"), query.get("message"), query.get("title"),
                query.get("lon"), query.get("lat")));
        final byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GcmSend><resultCode>000</resultCode>"
                + "<resultDesc>전송되었습니다.</resultDesc></GcmSend>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
