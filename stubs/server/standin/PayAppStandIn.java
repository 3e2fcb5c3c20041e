// Stand-in for PayApp's web API (the billing service): GET /oapi/apiLoad.html with cmd=useridCheck
// and cmd=sellerRegist, answered in PayApp's plain "key=value&key=value" text.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayAppStandIn implements HttpHandler {

    /** Seller ids already registered; a test may add one before the app checks or registers it. */
    public final Set<String> sellers = ConcurrentHashMap.newKeySet();

    /** The e-mail address each seller registered with (seller id to the "email" field as sent). */
    public final Map<String, String> emails = new ConcurrentHashMap<>();

    /** Fields a registration must carry, with the name shown in the error message. */
    private static final Map<String, String> REQUIRED = new LinkedHashMap<>();

    static {
        REQUIRED.put("userid", "아이디");
        REQUIRED.put("userpwd", "비밀번호");
        REQUIRED.put("sellername", "판매점명");
        REQUIRED.put("phone", "휴대전화번호");
        REQUIRED.put("compregno", "사업자등록번호");
        REQUIRED.put("compname", "상호명");
        REQUIRED.put("biztype1", "업태");
        REQUIRED.put("biztype2", "업종");
        REQUIRED.put("ceo_nm", "대표자명");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = ParkingStandIn.query(exchange.getRequestURI().getRawQuery());
        final String userId = query.getOrDefault("userid", "");
        final String body;
        if ("useridCheck".equals(query.get("cmd"))) {
            body = sellers.contains(userId)
                    ? failure("이미 사용중인 아이디입니다.")
                    : "state=1&userid=" + encode(userId);
        } else if ("sellerRegist".equals(query.get("cmd"))) {
            String missing = null;
            for (Map.Entry<String, String> field : REQUIRED.entrySet()) {
                if (missing == null && query.getOrDefault(field.getKey(), "").isEmpty()) {
                    missing = field.getValue();
                }
            }
            if (missing != null) {
                body = failure(missing + "을(를) 입력해주세요.");
            } else if (!sellers.add(userId)) {
                body = failure("이미 사용중인 아이디입니다.");
            } else {
                emails.put(userId, query.getOrDefault("email", ""));
                body = "state=1&userid=" + encode(userId);
            }
        } else {
            body = failure("잘못된 요청입니다.");
        }
        final byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String failure(String message) {
        return "state=0&errorMessage=" + encode(message);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
