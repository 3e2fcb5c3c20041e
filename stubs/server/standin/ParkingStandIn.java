// Stand-in for the parking service's XML API (the app's ParkingService): every GET *.xml the app
// calls, answered from accounts, in/out records, fee rules, discounts and registered cars kept in
// memory. Its own settings (start-up notice, app version, printers, event notices) are public
// fields a test may change.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ParkingStandIn implements HttpHandler {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** PaymentLoadV2's carInDate / carOutDate as the server writes them (Korean culture, "2024-05-03 오후 2:31:05"): the receipt splits them into three parts. */
    static final DateTimeFormatter PAY_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd a h:mm:ss", java.util.Locale.KOREAN);
    private static final String[] PATTERNS = {"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"};
    private static final int PAGE = 10;

    /** Record states: inside, left and awaiting payment, paid, an exit that matched no entry. */
    static final String IN = "IN", WAIT = "WAIT", PAID = "PAID", ORPHAN = "ORPHAN";

    public volatile boolean eventPause;
    public volatile String eventName;
    public volatile String eventContents;
    public volatile String appVersion;
    public volatile String updateYn;
    public volatile String updateUrl;
    /** Bluetooth MACs IsRegistedPrinter.xml accepts (compared ignoring case). */
    public final Set<String> registeredPrinters = ConcurrentHashMap.newKeySet();
    /** EventNotice.xml entries: title → URL, in order. */
    public final Map<String, String> eventNotices = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, Account> byIdx = new HashMap<>();
    private int seq;

    static final class Account {
        String idx, id, password, name, phone, address;
        LocalDateTime joined;
        String payappId, hasTax;
        String title, lon, lat;
        String maxCount;
        int countOffset;
        String firstTime = "30", firstPrice = "0", diviseTime = "10", divisePrice = "2000", totalMaxPrice = "50000";
        final List<Discount> discounts = new ArrayList<>();
        boolean receiptSaved;
        String descName, descAddress, descCall, descMemo;
        final List<Rec> records = new ArrayList<>();
        final List<Car> cars = new ArrayList<>();
        String apiKey;
    }

    static final class Discount {
        String idx, name, value, type;
    }

    /** One stay: entry, exit and payment. An ORPHAN has only the exit. */
    static final class Rec {
        String inIdx, outIdx, carNo, state, imgPath;
        LocalDateTime in, out;
        int realPrice, discountPrice, givenPrice;
        String discountIdx, discountName, registerCheck = "False", registerCarIdx, paymentType, payappType;

        LocalDateTime last() {
            return out != null ? out : in;
        }
    }

    static final class Car {
        String idx, carNo, name, expireDate, price, insertDate;
    }

    public ParkingStandIn(Properties settings) {
        eventPause = Boolean.parseBoolean(settings.getProperty("eventPause", "false").trim());
        eventName = settings.getProperty("eventName", "");
        eventContents = settings.getProperty("eventContents", "");
        appVersion = settings.getProperty("appVersion", "1.0.0");
        updateYn = settings.getProperty("updateYn", "False");
        updateUrl = settings.getProperty("updateUrl", "");
        for (String mac : settings.getProperty("registeredPrinters", "").split(",")) {
            if (!mac.isBlank()) {
                registeredPrinters.add(mac.trim());
            }
        }
        for (String notice : settings.getProperty("eventNotices", "").split(";")) {
            final int bar = notice.indexOf('|');
            if (bar > 0) {
                eventNotices.put(notice.substring(0, bar).trim(), notice.substring(bar + 1).trim());
            }
        }
    }

    /** Makes an account as Join.xml does and returns its idx (loginIdx), or null when the id is taken. */
    public synchronized String addAccount(String id, String password, String name, String phone, String address) {
        if (byId.containsKey(id)) {
            return null;
        }
        final Account a = new Account();
        a.idx = next();
        a.id = id;
        a.password = password;
        a.name = name;
        a.phone = phone;
        a.address = address;
        a.joined = LocalDateTime.now().withNano(0);
        final Discount none = new Discount();
        none.idx = next();
        none.name = "할인없음";
        none.value = "0";
        none.type = "0";
        a.discounts.add(none);
        byId.put(id, a);
        byIdx.put(a.idx, a);
        return a.idx;
    }

    /** Moves an account's join date (GetCreateDate.xml), e.g. to end the 7-day trial. */
    public synchronized void setJoinDate(String id, LocalDate date) {
        byId.get(id).joined = date.atStartOfDay();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        final String path = exchange.getRequestURI().getPath();
        final String reply;
        synchronized (this) {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), q);
        }
        final byte[] out = (reply == null ? "Not Found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain; charset=utf-8" : "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String name, Map<String, String> q) {
        switch (name) {
            case "EventAlarm.xml": return new XmlReply("EventAlarm", "000", "정상")
                    .el("eventPause", String.valueOf(eventPause)).el("eventName", eventName).el("eventContents", eventContents).toString();
            case "AppVersionLoad.xml": return new XmlReply("AppVersionLoad", "000", "정상")
                    .el("appVersion", appVersion).el("updateYn", updateYn).el("updateUrl", updateUrl).toString();
            case "Join.xml": return join(q);
            case "Login.xml": return login(q);
            case "PayAppIdCheck.xml": return payAppIdCheck(q);
            case "GetCreateDate.xml": return createDate(q);
            case "PayAppJoin.xml": return payAppJoin(q);
            case "SetTitleLoad.xml": return titleLoad(q);
            case "SetTitleSave.xml": return titleSave(q);
            case "SetGPSValue.xml": return gpsValue(q);
            case "GetParkingCar.xml": return parkingCarLoad(q);
            case "SetParkingCar.xml": return parkingCarSave(q);
            case "SetBillingLoad.xml": return billing(q, "SetBillingLoad", false);
            case "SetBillingSave.xml": return billing(q, "SetBillingSave", true);
            case "DiscountLoad.xml": return discountLoad(q);
            case "DiscountAdd.xml": return discountAdd(q);
            case "DiscountDelete.xml": return discountDelete(q);
            case "SetReceiptLoad.xml": return receipt(q, "SetReceiptLoad", false);
            case "SetReceiptInsert.xml": return receipt(q, "SetReceiptInsert", true);
            case "IsRegistedPrinter.xml": return printer(q);
            case "SetInOutDataSave.xml": return inOutSave(q);
            case "PaymentLoadV2.xml": return paymentLoad(q);
            case "InfoBillingListSave.xml": return billingSave(q);
            case "SetInOutDataChange.xml": return inOutChange(q);
            case "ManualSearch.xml": return manualSearch(q);
            case "GetInCarList.xml": return inCarList(q);
            case "SetOutCarStateChange.xml": return outCarState(q);
            case "RegisterCarLoadV2.xml": return carLoad(q);
            case "RegisterCarInsertV2.xml": return carInsert(q);
            case "RegisterCarChangeV2.xml": return carChange(q);
            case "RegisterCarDelete.xml": return carDelete(q);
            case "GetILPRAPIKey.xml": return apiKey(q, true);
            case "IsILPRAPIKey.xml": return apiKey(q, false);
            case "InfoInoutCarLoad.xml": return inoutLoad(q);
            case "SetInOutDataDelete.xml": return inOutDelete(q);
            case "InfoBillingListLoad.xml": return billingListLoad(q);
            case "EventNotice.xml": return eventNotice();
            default: return null;
        }
    }

    // ---- accounts and PayApp link ----

    private String join(Map<String, String> q) {
        final String id = p(q, "id"), pw = p(q, "password");
        if (blank(id, pw, p(q, "name"), p(q, "phone"), p(q, "address"))) {
            return reply("Join", "001");
        }
        if (id.length() < 4 || pw.length() < 4) {
            return new XmlReply("Join", "102", "아이디와 비밀번호는 4자리 이상입니다.").toString();
        }
        if (addAccount(id, pw, p(q, "name"), p(q, "phone"), p(q, "address")) == null) {
            return new XmlReply("Join", "101", "중복된 아이디 입니다.").toString();
        }
        return reply("Join", "000");
    }

    private String login(Map<String, String> q) {
        if (blank(p(q, "id"), p(q, "password"))) {
            return reply("LoginCheck", "001");
        }
        final Account a = byId.get(p(q, "id"));
        if (a == null) {
            return new XmlReply("LoginCheck", "103", "존재하지 않는 아이디입니다.").toString();
        }
        if (!a.password.equals(p(q, "password"))) {
            return new XmlReply("LoginCheck", "104", "비밀번호가 다릅니다.").toString();
        }
        return ok("LoginCheck").el("idx", a.idx).toString();
    }

    private String payAppIdCheck(Map<String, String> q) {
        final Account a = account(q);
        if (a == null || a.payappId == null) {
            return new XmlReply("PayAppIdCheck", "001", "페이앱 가입 정보가 없습니다.").toString();
        }
        return ok("PayAppIdCheck").el("payappId", a.payappId).el("hasTax", a.hasTax).toString();
    }

    private String createDate(Map<String, String> q) {
        if (blank(p(q, "id"))) {
            return reply("GetCreateDate", "001");
        }
        final Account a = byId.get(p(q, "id"));
        if (a == null) {
            return new XmlReply("GetCreateDate", "104", "아이디 확인 실패").toString();
        }
        return ok("GetCreateDate").el("creationDate", DATE.format(a.joined)).toString();
    }

    private String payAppJoin(Map<String, String> q) {
        final Account a = account(q);
        if (a == null || blank(p(q, "payappId"), p(q, "hasTax"))) {
            return reply("PayAppJoin", "001");
        }
        a.payappId = p(q, "payappId");
        a.hasTax = p(q, "hasTax");
        return reply("PayAppJoin", "000");
    }

    // ---- lot settings ----

    private String titleLoad(Map<String, String> q) {
        final Account a = account(q);
        if (a == null) {
            return reply("SetTitleLoad", "001");
        }
        if (a.title == null) {
            return reply("SetTitleLoad", "003");
        }
        return ok("SetTitleLoad").el("loginIdx", a.idx).el("title", a.title).el("lon", a.lon).el("lat", a.lat).toString();
    }

    private String titleSave(Map<String, String> q) {
        final Account a = account(q);
        if (a == null || blank(p(q, "title"))) {
            return reply("SetTitleSave", "001");
        }
        a.title = p(q, "title");
        return ok("SetTitleSave").el("loginIdx", a.idx).el("title", a.title).toString();
    }

    private String gpsValue(Map<String, String> q) {
        final Account a = account(q);
        if (a == null || blank(p(q, "lon"), p(q, "lat"))) {
            return reply("SetGPSValue", "001");
        }
        a.lon = p(q, "lon");
        a.lat = p(q, "lat");
        return reply("SetGPSValue", "000");
    }

    /** carCount is the cars inside plus the offset SetParkingCar.xml left, so it reads back what was saved. */
    private String parkingCarLoad(Map<String, String> q) {
        final Account a = account(q);
        if (a == null) {
            return reply("GetParkingCar", "001");
        }
        if (a.maxCount == null) {
            return reply("GetParkingCar", "002");
        }
        return ok("GetParkingCar").el("carCount", Math.max(0, inside(a) + a.countOffset)).el("maxCount", a.maxCount)
                .el("title", a.title).el("address", a.address).toString();
    }

    private String parkingCarSave(Map<String, String> q) {
        final Account a = account(q);
        final Integer count = num(p(q, "carCount")), max = num(p(q, "maxCount"));
        if (a == null || count == null || max == null) {
            return reply("SetParkingCar", "001");
        }
        a.maxCount = String.valueOf(max);
        a.countOffset = count - inside(a);
        return reply("SetParkingCar", "000");
    }

    /** Fee rules; a new account starts with the app's own defaults (30 min free, 2000 per 10 min, 50000 max). */
    private String billing(Map<String, String> q, String root, boolean save) {
        final Account a = account(q);
        if (a == null) {
            return reply(root, "001");
        }
        if (save) {
            final String[] v = {p(q, "firstTime"), p(q, "firstPrice"), p(q, "diviseTime"), p(q, "divisePrice"), p(q, "totalMaxPrice")};
            for (String s : v) {
                if (num(s) == null) {
                    return reply(root, "001");
                }
            }
            a.firstTime = v[0];
            a.firstPrice = v[1];
            a.diviseTime = v[2];
            a.divisePrice = v[3];
            a.totalMaxPrice = v[4];
        }
        return ok(root).el("loginIdx", a.idx).el("firstTime", a.firstTime).el("firstPrice", a.firstPrice)
                .el("diviseTime", a.diviseTime).el("divisePrice", a.divisePrice).el("totalMaxPrice", a.totalMaxPrice).toString();
    }

    private String discountLoad(Map<String, String> q) {
        final Account a = account(q);
        if (a == null) {
            return reply("SetDiscountLoad", "001");
        }
        final XmlReply x = ok("SetDiscountLoad").el("loginIdx", a.idx).open("discounts");
        for (Discount d : a.discounts) {
            x.open("discount").el("idx", d.idx).el("discountName", d.name).el("discountValue", d.value)
                    .el("discountType", d.type).close();
        }
        return x.toString();
    }

    private String discountAdd(Map<String, String> q) {
        final Account a = account(q);
        final Integer value = num(p(q, "discountValue")), type = num(p(q, "discountType"));
        if (a == null || blank(p(q, "discountName")) || value == null || type == null || type > 3) {
            return reply("DiscountAdd", "001");
        }
        final Discount d = new Discount();
        d.idx = next();
        d.name = p(q, "discountName");
        d.value = String.valueOf(value);
        d.type = String.valueOf(type);
        a.discounts.add(d);
        return reply("DiscountAdd", "000");
    }

    private String discountDelete(Map<String, String> q) {
        final Account a = account(q);
        final String idx = p(q, "discountIdx");
        if (a == null || blank(idx) || idx.equals(a.discounts.get(0).idx)) {
            return reply("DiscountDelete", "001");
        }
        return reply("DiscountDelete", a.discounts.removeIf(d -> d.idx.equals(idx)) ? "000" : "003");
    }

    private String receipt(Map<String, String> q, String root, boolean save) {
        final Account a = account(q);
        if (a == null || (save && blank(p(q, "descName")))) {
            return reply(root, "001");
        }
        if (save) {
            a.receiptSaved = true;
            a.descName = p(q, "descName");
            a.descAddress = p(q, "descAddress");
            a.descCall = p(q, "descCall");
            a.descMemo = p(q, "descMemo");
        } else if (!a.receiptSaved) {
            return reply(root, "003");
        }
        return ok(root).el("idx", a.idx).el("descName", a.descName).el("descAddress", a.descAddress)
                .el("descCall", a.descCall).el("descMemo", a.descMemo).toString();
    }

    private String printer(Map<String, String> q) {
        final String mac = p(q, "mac");
        if (blank(mac)) {
            return reply("IsRegistedPrinter", "001");
        }
        for (String m : registeredPrinters) {
            if (m.equalsIgnoreCase(mac)) {
                return reply("IsRegistedPrinter", "000");
            }
        }
        return new XmlReply("IsRegistedPrinter", "999", "등록되지 않은 프린터입니다.").toString();
    }

    // ---- entries, exits and payment ----

    /** location 1: entry (100, or 101 when the car is inside). location 2: exit (200, or 201 with no entry, kept as an unmatched exit). */
    private String inOutSave(Map<String, String> q) {
        final Account a = account(q);
        final String carNo = p(q, "carNo");
        LocalDateTime t = parse(p(q, "inoutDate"));
        if (t == null) {
            t = parse(p(q, "insertDate"));
        }
        final String location = p(q, "location");
        if (a == null || blank(carNo) || t == null || !(location.equals("1") || location.equals("2"))) {
            return new XmlReply("SetInOutDataSave", "001", "Parameter 에러").el("carNo", blank(carNo) ? "-" : carNo).toString();
        }
        final Rec open = latest(a, carNo, IN);
        final XmlReply x;
        if (location.equals("1")) {
            if (open != null && !carNo.equals("미인식")) {
                return new XmlReply("SetInOutDataSave", "101", "중복 입차").el("carNo", carNo).toString();
            }
            final Rec r = new Rec();
            r.inIdx = next();
            r.carNo = carNo;
            r.in = t;
            r.imgPath = p(q, "imgPath");
            r.state = IN;
            a.records.add(r);
            x = new XmlReply("SetInOutDataSave", "100", "입차 성공").el("carNo", carNo).el("idx", r.inIdx)
                    .el("infoInIdx", r.inIdx).el("carInDate", DATE.format(t));
        } else if (open == null) {
            final Rec r = new Rec();
            r.outIdx = next();
            r.carNo = carNo;
            r.out = t;
            r.imgPath = p(q, "imgPath");
            r.state = ORPHAN;
            a.records.add(r);
            x = new XmlReply("SetInOutDataSave", "201", "입차 정보 없음").el("carNo", carNo);
        } else {
            open.out = t;
            open.outIdx = next();
            open.state = WAIT;
            x = new XmlReply("SetInOutDataSave", "200", "출차 성공").el("carNo", carNo).el("idx", open.outIdx)
                    .el("infoInIdx", open.inIdx).el("infoOutIdx", open.outIdx)
                    .el("carInDate", DATE.format(open.in)).el("carOutDate", DATE.format(t));
        }
        return x.el("location", location).toString();
    }

    /** 300 with the fee of the car's latest stay awaiting payment; 301 for a registered car; 003 when none awaits payment. */
    private String paymentLoad(Map<String, String> q) {
        final Account a = account(q);
        final String carNo = p(q, "carNo");
        if (a == null || blank(carNo)) {
            return reply("PaymentLoad", "001");
        }
        final Rec r = latest(a, carNo, WAIT);
        if (r == null) {
            return reply("PaymentLoad", "003");
        }
        final long minutes = Math.max(0, Duration.between(r.in, r.out).toMinutes());
        final Car car = registered(a, carNo, r.out.toLocalDate());
        if (car != null) {
            return new XmlReply("PaymentLoad", "301", "등록 차량").el("registerIdx", car.idx).el("infoInIdx", r.inIdx)
                    .el("infoOutIdx", r.outIdx).el("usingTime", minutes).el("carInDate", PAY_DATE.format(r.in))
                    .el("carOutDate", PAY_DATE.format(r.out)).toString();
        }
        final Discount d = discount(a, p(q, "discountIdx"));
        final int value = num(d.value) == null ? 0 : num(d.value);
        final long total = fee(a, minutes);
        long off;
        switch (d.type) {
            case "0": off = total * value / 100; break;
            case "1": off = value; break;
            case "2": off = total - value; break;
            case "3": off = total - fee(a, Math.max(0, minutes - value)); break;
            default: off = 0;
        }
        off = Math.max(0, Math.min(total, off));
        return new XmlReply("PaymentLoad", "300", "정산 대상").el("infoInIdx", r.inIdx).el("infoOutIdx", r.outIdx)
                .el("usingTime", minutes).el("totalPrice", total).el("discountPrice", off).el("price", total - off)
                .el("carInDate", PAY_DATE.format(r.in)).el("carOutDate", PAY_DATE.format(r.out)).toString();
    }

    /** firstPrice covers the first firstTime minutes; each further diviseTime minutes or part costs divisePrice; capped at totalMaxPrice. */
    private static long fee(Account a, long minutes) {
        final long firstTime = num(a.firstTime), diviseTime = num(a.diviseTime), max = num(a.totalMaxPrice);
        long fee = num(a.firstPrice);
        if (minutes > firstTime && diviseTime > 0) {
            fee += (minutes - firstTime + diviseTime - 1) / diviseTime * num(a.divisePrice);
        }
        return max > 0 ? Math.min(fee, max) : fee;
    }

    private String billingSave(Map<String, String> q) {
        final Account a = account(q);
        if (a == null || blank(p(q, "infoInIdx")) && blank(p(q, "infoOutIdx"))) {
            return reply("InfoBillingListSave", "001");
        }
        Rec r = null;
        for (Rec x : a.records) {
            if (x.out != null && x.in != null && (p(q, "infoOutIdx").equals(x.outIdx) || blank(p(q, "infoOutIdx")) && p(q, "infoInIdx").equals(x.inIdx))) {
                r = x;
            }
        }
        if (r == null) {
            return reply("InfoBillingListSave", "003");
        }
        final Discount d = discount(a, p(q, "discountIdx"));
        r.state = PAID;
        r.realPrice = intOr0(p(q, "realPrice"));
        r.discountPrice = intOr0(p(q, "discountPrice"));
        r.givenPrice = intOr0(p(q, "givenPrice"));
        r.discountIdx = d.idx;
        r.discountName = d.name;
        r.registerCheck = Boolean.parseBoolean(p(q, "registerCheck")) ? "True" : "False";
        r.registerCarIdx = p(q, "registerCarIdx");
        r.paymentType = p(q, "paymentType");
        r.payappType = p(q, "payappType");
        return ok("InfoBillingListSave").el("loginIdx", a.idx).toString();
    }

    /** The payment saved on the car's latest paid stay as "realPrice|discountPrice|givenPrice|registerCheck|paymentType|payappType", or null. */
    public synchronized String payment(String loginIdx, String carNo) {
        final Rec r = latest(byIdx.get(loginIdx), carNo, PAID);
        return r == null ? null : String.join("|", String.valueOf(r.realPrice), String.valueOf(r.discountPrice),
                String.valueOf(r.givenPrice), r.registerCheck, r.paymentType, r.payappType);
    }

    /**
     * Renames the car's record nearest insertDate (entry or exit time). An unmatched exit renamed to a
     * car inside, or an entry renamed to a car with a later unmatched exit, closes that stay, which
     * then awaits payment (paymentCar True).
     */
    private String inOutChange(Map<String, String> q) {
        final Account a = account(q);
        final String carNo = p(q, "carNo"), to = p(q, "changeCarNo");
        if (a == null || blank(carNo, to)) {
            return reply("SetInOutDataChange", "001");
        }
        Rec r = nearest(a, carNo, p(q, "insertDate"), true);
        if (r == null) {
            return reply("SetInOutDataChange", "003");
        }
        r.carNo = to;
        if (r.state.equals(ORPHAN)) {
            final Rec open = latest(a, to, IN);
            if (open != null && !open.in.isAfter(r.out)) {
                close(a, open, r);
                r = open;
            }
        } else if (r.state.equals(IN)) {
            for (Rec o : new ArrayList<>(a.records)) {
                if (o.state.equals(ORPHAN) && o.carNo.equals(to) && !o.out.isBefore(r.in) && r.state.equals(IN)) {
                    close(a, r, o);
                }
            }
        }
        return ok("SetInOutDataChange").el("carNo", to).el("paymentCar", r.state.equals(WAIT) ? "True" : "False").toString();
    }

    private String manualSearch(Map<String, String> q) {
        final Account a = account(q);
        if (a == null) {
            return reply("ManualSearch", "001");
        }
        final Set<String> plates = new LinkedHashSet<>();
        for (Rec r : a.records) {
            if (r.state.equals(IN) && r.carNo.contains(p(q, "carNo"))) {
                plates.add(r.carNo);
            }
        }
        final XmlReply x = ok("ManualSearch").open("searchInoutCars");
        for (String plate : plates) {
            x.el("string", plate);
        }
        return x.toString();
    }

    private String inCarList(Map<String, String> q) {
        final Account a = account(q);
        if (a == null) {
            return reply("GetInCarList", "001");
        }
        final List<Rec> inside = new ArrayList<>();
        for (Rec r : a.records) {
            if (r.state.equals(IN)) {
                inside.add(r);
            }
        }
        inside.sort(Comparator.comparing((Rec r) -> r.in).reversed());
        final XmlReply x = ok("GetInCarList").open("inCarList");
        for (Rec r : inside) {
            x.open("inCar").el("carNo", r.carNo).el("date", DATE.format(r.in)).close();
        }
        return x.toString();
    }

    /** Closes the car's open stay at date (now if none given), which then awaits payment. */
    private String outCarState(Map<String, String> q) {
        final Account a = account(q);
        final String carNo = p(q, "carNo");
        if (a == null || blank(carNo)) {
            return reply("Result", "202");
        }
        final LocalDateTime t = parse(p(q, "date")) != null ? parse(p(q, "date")) : LocalDateTime.now().withNano(0);
        final Rec open = latest(a, carNo, IN);
        if (open != null) {
            Rec orphan = null;
            for (Rec o : a.records) {
                if (o.state.equals(ORPHAN) && o.carNo.equals(carNo) && (orphan == null || gap(o.out, t) < gap(orphan.out, t))) {
                    orphan = o;
                }
            }
            if (orphan == null) {
                orphan = new Rec();
                orphan.outIdx = next();
            }
            orphan.out = t;
            close(a, open, orphan);
            return reply("Result", "000");
        }
        final Rec r = nearest(a, carNo, p(q, "date"), false);
        if (r != null && r.out != null && r.out.equals(t) && !r.state.equals(PAID)) {
            r.state = WAIT;
            return reply("Result", "000");
        }
        return new XmlReply("Result", "202", "출차 정보 없음").toString();
    }

    // ---- registered cars and API key ----

    private String carLoad(Map<String, String> q) {
        final Account a = account(q);
        final int page = Math.max(1, num(p(q, "pageNo")) == null ? 1 : num(p(q, "pageNo")));
        if (a == null) {
            return new XmlReply("RegisterCarLoad", "001", "Parameter 에러").el("totalCount", 0).el("pageNo", page).toString();
        }
        final List<Car> found = new ArrayList<>();
        for (Car c : a.cars) {
            if (c.carNo.contains(p(q, "carNo"))) {
                found.add(c);
            }
        }
        final XmlReply x = ok("RegisterCarLoad").el("totalCount", found.size()).el("pageNo", page).open("registerCars");
        for (Car c : found.subList(Math.min(found.size(), (page - 1) * PAGE), Math.min(found.size(), page * PAGE))) {
            x.open("registerCar").el("idx", c.idx).el("carNo", c.carNo).el("name", c.name).el("insertDate", c.insertDate)
                    .el("expireDate", c.expireDate).el("price", c.price).close();
        }
        return x.toString();
    }

    private String carInsert(Map<String, String> q) {
        final Account a = account(q);
        final String carNo = p(q, "carNo");
        if (a == null || blank(carNo, p(q, "name"))) {
            return reply("RegisterCarInsert", "001");
        }
        for (Car c : a.cars) {
            if (c.carNo.equals(carNo)) {
                return new XmlReply("RegisterCarInsert", "401", "등록된 차량입니다.").toString();
            }
        }
        final Car c = new Car();
        c.idx = next();
        c.carNo = carNo;
        c.name = p(q, "name");
        c.expireDate = p(q, "expireDate");
        c.price = p(q, "price");
        c.insertDate = DATE.format(LocalDateTime.now());
        a.cars.add(c);
        return ok("RegisterCarInsert").el("idx", c.idx).el("loginIdx", a.idx).el("carNo", c.carNo).el("name", c.name)
                .el("insertDate", c.insertDate).el("expireDate", c.expireDate).el("price", c.price).toString();
    }

    private String carChange(Map<String, String> q) {
        if (blank(p(q, "idx"))) {
            return reply("RegisterCarChange", "001");
        }
        final Car c = car(p(q, "idx"));
        if (c == null) {
            return reply("RegisterCarChange", "003");
        }
        if (!blank(p(q, "carNo"))) {
            c.carNo = p(q, "carNo");
        }
        if (q.containsKey("name")) {
            c.name = p(q, "name");
        }
        if (q.containsKey("expireDate")) {
            c.expireDate = p(q, "expireDate");
        }
        if (q.containsKey("price")) {
            c.price = p(q, "price");
        }
        return reply("RegisterCarChange", "000");
    }

    private String carDelete(Map<String, String> q) {
        if (blank(p(q, "idx"))) {
            return reply("RegisterCarDelete", "001");
        }
        for (Account a : byIdx.values()) {
            if (a.cars.removeIf(c -> c.idx.equals(p(q, "idx")))) {
                return reply("RegisterCarDelete", "000");
            }
        }
        return reply("RegisterCarDelete", "003");
    }

    /** GetILPRAPIKey.xml makes the key on first use; IsILPRAPIKey.xml only reports it. */
    private String apiKey(Map<String, String> q, boolean make) {
        final Account a = account(q);
        if (a == null) {
            return reply("GetAPIKey", "001");
        }
        if (make && a.apiKey == null) {
            a.apiKey = UUID.randomUUID().toString().replace("-", "");
        }
        return ok("GetAPIKey").el("isApiKey", String.valueOf(a.apiKey != null)).el("apiKey", a.apiKey).toString();
    }

    // ---- lists and totals ----

    /** Stays with an entry or exit between the two times (division 0: still inside only), newest first, 10 a page. */
    private String inoutLoad(Map<String, String> q) {
        final Account a = account(q);
        final int page = Math.max(1, num(p(q, "pageNo")) == null ? 1 : num(p(q, "pageNo")));
        if (a == null) {
            return new XmlReply("InfoInoutCarLoad", "001", "Parameter 에러").el("totalCount", 0).toString();
        }
        final LocalDateTime from = parse(p(q, "startDate")), to = end(p(q, "endDate"));
        final List<Rec> found = new ArrayList<>();
        for (Rec r : a.records) {
            if (r.state.equals(ORPHAN) || p(q, "division").equals("0") && !r.state.equals(IN) || !r.carNo.contains(p(q, "carNo"))) {
                continue;
            }
            if (within(r.in, from, to) || within(r.out, from, to)) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparing(Rec::last).reversed());
        final XmlReply x = ok("InfoInoutCarLoad").el("totalCount", found.size()).el("count", found.size())
                .el("pageNo", page).open("infoInoutCars");
        for (Rec r : found.subList(Math.min(found.size(), (page - 1) * PAGE), Math.min(found.size(), page * PAGE))) {
            final boolean paid = r.state.equals(PAID);
            x.open("inoutCar").el("idx", r.inIdx).el("carNo", r.carNo).el("inoutDate", DATE.format(r.last()))
                    .el("locationDesc", r.out == null ? "입차" : "출차")
                    .el("stateDesc", paid ? "정산차량" : r.state.equals(WAIT) ? "정산대기" : "미정산차량")
                    .el("discountDesc", paid ? r.discountName : "-").el("givenPrice", paid ? String.valueOf(r.givenPrice) : "-")
                    .el("registerCheck", r.registerCheck).close();
        }
        return x.toString();
    }

    private String inOutDelete(Map<String, String> q) {
        final Account a = account(q);
        if (a == null || blank(p(q, "carNo"))) {
            return reply("SetInOutDataDelete", "001");
        }
        final Rec r = nearest(a, p(q, "carNo"), p(q, "insertDate"), false);
        if (r == null) {
            return reply("SetInOutDataDelete", "003");
        }
        a.records.remove(r);
        return reply("SetInOutDataDelete", "000");
    }

    /** Entries and exits between the two times, and the sums of the payments saved for stays that left then. */
    private String billingListLoad(Map<String, String> q) {
        final Account a = account(q);
        if (a == null || blank(p(q, "startDate"), p(q, "endDate"))) {
            return reply("InfoBillingListLoad", "001");
        }
        final LocalDateTime from = parse(p(q, "startDate")), to = end(p(q, "endDate"));
        long in = 0, out = 0, minutes = 0, real = 0, discount = 0, given = 0;
        for (Rec r : a.records) {
            if (r.state.equals(ORPHAN)) {
                continue;
            }
            in += within(r.in, from, to) ? 1 : 0;
            if (within(r.out, from, to)) {
                out++;
                if (r.state.equals(PAID)) {
                    minutes += Math.max(0, Duration.between(r.in, r.out).toMinutes());
                    real += r.realPrice;
                    discount += r.discountPrice;
                    given += r.givenPrice;
                }
            }
        }
        return ok("InfoBillingListLoad").el("loginIdx", a.idx).el("startDate", p(q, "startDate")).el("endDate", p(q, "endDate"))
                .el("inCarCount", in).el("outCarCount", out).el("paymentTime", minutes).el("realPrice", real)
                .el("discountPrice", discount).el("givenPrice", given).toString();
    }

    private String eventNotice() {
        final Map<String, String> notices;
        synchronized (eventNotices) {
            notices = new LinkedHashMap<>(eventNotices);
        }
        if (notices.isEmpty()) {
            return new XmlReply("EventNotice", "002", "공지가 없습니다.").toString();
        }
        final XmlReply x = ok("EventNotice").open("eventNotices");
        for (Map.Entry<String, String> n : notices.entrySet()) {
            x.open("notice").el("eventTitle", n.getKey()).el("eventContent", n.getValue()).close();
        }
        return x.toString();
    }

    // ---- helpers ----

    private String next() {
        return String.valueOf(++seq);
    }

    private Account account(Map<String, String> q) {
        return byIdx.get(p(q, "loginIdx"));
    }

    private static int inside(Account a) {
        int n = 0;
        for (Rec r : a.records) {
            n += r.state.equals(IN) ? 1 : 0;
        }
        return n;
    }

    /** The car's newest record in that state, or null. */
    private static Rec latest(Account a, String carNo, String state) {
        Rec found = null;
        for (Rec r : a.records) {
            if (r.carNo.equals(carNo) && r.state.equals(state) && (found == null || !r.last().isBefore(found.last()))) {
                found = r;
            }
        }
        return found;
    }

    /** The car's record whose entry or exit time is nearest date (its newest record when date is not a time). */
    private static Rec nearest(Account a, String carNo, String date, boolean orphans) {
        final LocalDateTime t = parse(date);
        Rec found = null;
        long best = Long.MAX_VALUE;
        for (Rec r : a.records) {
            if (!r.carNo.equals(carNo) || !orphans && r.state.equals(ORPHAN)) {
                continue;
            }
            final long d = t == null ? -r.last().toEpochSecond(ZoneOffset.UTC) : Math.min(gap(r.in, t), gap(r.out, t));
            if (d <= best) {
                best = d;
                found = r;
            }
        }
        return found;
    }

    private static long gap(LocalDateTime a, LocalDateTime b) {
        return a == null ? Long.MAX_VALUE : Math.abs(Duration.between(a, b).getSeconds());
    }

    /** The open stay leaves at the unmatched exit's time and awaits payment; the unmatched exit is gone. */
    private static void close(Account a, Rec open, Rec exit) {
        open.out = exit.out;
        open.outIdx = exit.outIdx;
        open.state = WAIT;
        a.records.remove(exit);
    }

    /** The account's registered car with that plate whose expiry date is not before day, or null. */
    private static Car registered(Account a, String carNo, LocalDate day) {
        for (Car c : a.cars) {
            if (c.carNo.equals(carNo)) {
                final LocalDateTime expiry = c.expireDate == null || c.expireDate.length() < 10 ? null : parse(c.expireDate.substring(0, 10));
                if (expiry == null || !expiry.toLocalDate().isBefore(day)) {
                    return c;
                }
            }
        }
        return null;
    }

    private Car car(String idx) {
        for (Account a : byIdx.values()) {
            for (Car c : a.cars) {
                if (c.idx.equals(idx)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The discount with that idx, else the account's "no discount" entry. */
    private static Discount discount(Account a, String idx) {
        for (Discount d : a.discounts) {
            if (d.idx.equals(idx)) {
                return d;
            }
        }
        return a.discounts.get(0);
    }

    static LocalDateTime parse(String s) {
        for (String pattern : PATTERNS) {
            try {
                final TemporalAccessor t = DateTimeFormatter.ofPattern(pattern).parse(s.trim());
                return pattern.length() > 8 ? LocalDateTime.from(t) : LocalDate.from(t).atStartOfDay();
            } catch (RuntimeException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** An end time given without seconds (or without a time) includes that whole minute (or day). */
    private static LocalDateTime end(String s) {
        final LocalDateTime t = parse(s);
        if (t == null) {
            return null;
        }
        final long colons = s.chars().filter(c -> c == ':').count();
        return colons == 0 ? t.plusDays(1).minusSeconds(1) : colons == 1 ? t.plusSeconds(59) : t;
    }

    private static boolean within(LocalDateTime t, LocalDateTime from, LocalDateTime to) {
        return t != null && (from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to));
    }

    private static XmlReply ok(String root) {
        return new XmlReply(root, "000", "정상");
    }

    private static String reply(String root, String code) {
        final String desc;
        switch (code) {
            case "000": desc = "정상"; break;
            case "001": desc = "Parameter 에러"; break;
            case "002": desc = "데이터가 없습니다."; break;
            case "003": desc = "존재하지 않는 데이터입니다."; break;
            default: desc = "오류";
        }
        return new XmlReply(root, code, desc).toString();
    }

    private static String p(Map<String, String> q, String key) {
        final String v = q.get(key);
        return v == null ? "" : v;
    }

    private static boolean blank(String... values) {
        for (String v : values) {
            if (v == null || v.isBlank()) {
                return true;
            }
        }
        return false;
    }

    private static Integer num(String s) {
        try {
            final int n = Integer.parseInt(s.trim());
            return n < 0 ? null : n;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intOr0(String s) {
        final Integer n = num(s);
        return n == null ? 0 : n;
    }

    /** The request's query parameters, URL-decoded (shared by the stand-ins). */
    static Map<String, String> query(String raw) {
        final Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                final String key = eq < 0 ? pair : pair.substring(0, eq);
                final String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
