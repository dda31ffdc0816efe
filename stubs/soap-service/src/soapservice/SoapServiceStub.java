/*
 * Stand-in for the app's SOAP web service (ASP.NET .asmx, namespace http://tempuri.org/, SOAP 1.1)
 * and for its SMS gateway, for local runs and tests. JDK only.
 *
 * State lives in memory and is loaded at start from seed.txt beside this file; every answer is
 * computed from that state. SMS messages (OTPs, new passwords) are "sent" by logging them and
 * keeping them in an outbox that tests can read.
 *
 * Run from the project folder:  java stubs/soap-service/src/soapservice/SoapServiceStub.java [port]
 * Settings: port = first argument, else -Dsoapservice.port, else 8097 (0 = any free port);
 *           seed file = -Dsoapservice.seed, else stubs/soap-service/src/soapservice/seed.txt.
 * Listens on 127.0.0.1 only; point ServiceUrl.url at url().
 */
package soapservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Answers SOAP 1.1 POSTs on the loopback address from in-memory state that is read from a
 * pipe-separated seed before the server starts listening. handle takes the first element inside
 * the Body as the operation and its child elements as trimmed text arguments. It runs dispatch
 * while holding this object's lock and wraps the returned string, often a JSON array of flat rows,
 * in an operation Response/Result element. Faults come back for a non-POST (405), or for an
 * unparsable body, an unknown operation or a runtime error (500). The clock set through setClock
 * decides which salvages are open, which governs whether a bid is accepted and whether a row is
 * ACTIVE, WON or LOST.
 */
public final class SoapServiceStub {
    public static final String NS = "http://tempuri.org/";
    public static final String DEFAULT_SEED = "stubs/soap-service/src/soapservice/seed.txt";
    public static final int DEFAULT_PORT = 8097;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.ENGLISH);

    public static final class User {
        public String id, mobile, name, email, city, area, street, building, floor, password, deviceType = "", otp;
        public boolean verified;
    }
    public static final class Company { public String id, name, contact, mobile; }
    public static final class Salvage {
        public String id, compId, date, vehNb, make, type, chasis, ccy, contact, contactMobile, location, sts,
                preferredTime, bidEnd, atch1;
        public BigDecimal value, minBid;
    }
    public static final class Bid { public String id, slvgId, userId, date; public BigDecimal value; }

    private final Map<String, String> config = new LinkedHashMap<String, String>();
    private final Map<String, Company> companies = new LinkedHashMap<String, Company>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Map<String, String>> access = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, Salvage> salvages = new LinkedHashMap<String, Salvage>();
    private final List<Bid> bids = new ArrayList<Bid>();
    private final List<String> outbox = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();
    private int nextUserId = 1, nextBidId = 1;
    private HttpServer server;

    // ---------------------------------------------------------------- start, stop, settings

    /** Loads the default seed (or -Dsoapservice.seed) and listens on 127.0.0.1:port (0 = any free port). */
    public static SoapServiceStub start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("soapservice.seed", DEFAULT_SEED)));
    }

    public static SoapServiceStub start(int port, Path seed) throws IOException {
        SoapServiceStub s = new SoapServiceStub();
        InputStream in = Files.exists(seed) ? Files.newInputStream(seed) : SoapServiceStub.class.getResourceAsStream("seed.txt");
        if (in == null) throw new FileNotFoundException("seed file not found: " + seed.toAbsolutePath());
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) { s.load(r); }
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", ex -> s.handle(ex));
        s.server.start();
        log("listening on " + s.url());
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("soapservice.port", DEFAULT_PORT));
    }

    public int port() { return server.getAddress().getPort(); }
    /** The value for the app's ServiceUrl.url. */
    public String url() { return "http://127.0.0.1:" + port() + "/wsAppSrvs.asmx"; }
    public void stop() { server.stop(0); log("stopped"); }
    /** The clock that decides which salvages are closed (tests may move it). */
    public synchronized void setClock(Clock c) { clock = c; }

    private void load(BufferedReader r) throws IOException {
        for (String line; (line = r.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("CONFIG")) config.put(f[1], f[2]);
            else if (f[0].equals("COMP")) {
                Company c = new Company(); c.id = f[1]; c.name = f[2]; c.contact = f[3]; c.mobile = f[4]; companies.put(c.id, c);
            } else if (f[0].equals("USER")) {
                User u = new User(); u.id = f[1]; u.mobile = f[2]; u.name = f[3]; u.email = f[4]; u.city = f[5]; u.area = f[6];
                u.street = f[7]; u.building = f[8]; u.floor = f[9]; u.password = f[10]; u.verified = f[11].equals("1"); u.otp = f[12];
                users.put(u.id, u); nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
            } else if (f[0].equals("ACCESS")) setAccessStatus(f[1], f[2], f[3]);
            else if (f[0].equals("SLVG")) {
                Salvage s = new Salvage(); s.id = f[1]; s.compId = f[2]; s.date = f[3]; s.vehNb = f[4]; s.make = f[5]; s.type = f[6];
                s.chasis = f[7]; s.value = new BigDecimal(f[8]); s.ccy = f[9]; s.minBid = new BigDecimal(f[10]); s.contact = f[11];
                s.contactMobile = f[12]; s.location = f[13]; s.sts = f[14]; s.preferredTime = f[15]; s.bidEnd = f[16]; s.atch1 = f[17];
                salvages.put(s.id, s);
            } else if (f[0].equals("BID")) {
                Bid b = new Bid(); b.id = f[1]; b.slvgId = f[2]; b.userId = f[3]; b.date = f[4]; b.value = new BigDecimal(f[5]);
                bids.add(b); nextBidId = Math.max(nextBidId, Integer.parseInt(b.id) + 1);
            } else throw new IOException("bad seed line: " + line);
        }
    }

    // ---------------------------------------------------------------- read accessors for tests

    public synchronized User userById(String id) { return users.get(id); }
    /** Mobile match ignoring a leading "+" on both sides; null when none. */
    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (plain(u.mobile).equals(plain(mobile))) return u;
        return null;
    }
    /** The user's access status at a company: O, R, T, X, or "" when none. */
    public synchronized String accessStatus(String userId, String compId) {
        Map<String, String> m = access.get(userId);
        return m == null || !m.containsKey(compId) ? "" : m.get(compId);
    }
    /** Stands in for the insurance company approving, rejecting or terminating a bidder. */
    public synchronized void setAccessStatus(String userId, String compId, String status) {
        if (!access.containsKey(userId)) access.put(userId, new LinkedHashMap<String, String>());
        access.get(userId).put(compId, status);
    }
    public synchronized List<Bid> bids(String slvgId) {
        List<Bid> out = new ArrayList<Bid>();
        for (Bid b : bids) if (b.slvgId.equals(slvgId)) out.add(b);
        return out;
    }
    /** Current high bid as money text, "0.00" when none. */
    public synchronized String highBid(String slvgId) { Bid h = highest(slvgId); return money(h == null ? BigDecimal.ZERO : h.value); }
    /** SMS messages "sent" so far, each as "mobile: text". */
    public synchronized List<String> smsOutbox() { return new ArrayList<String>(outbox); }
    /** How the app encodes a password: Base64 of its UTF-8 bytes. */
    public static String encodePassword(String plain) { return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)); }

    // ---------------------------------------------------------------- HTTP / SOAP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equalsIgnoreCase("POST")) { send(ex, 405, fault("soap:Client", "POST a SOAP 1.1 request")); return; }
            String op;
            Map<String, String> p = new LinkedHashMap<String, String>();
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Element body = child(f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement(), "Body");
                Element opEl = body == null ? null : child(body, null);
                if (opEl == null) throw new IOException("no operation element in soap:Body");
                op = local(opEl);
                for (Node n = opEl.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element) p.put(local(n), n.getTextContent().trim());
            } catch (Exception e) {
                log("bad request: " + e.getMessage());
                send(ex, 500, fault("soap:Client", "Bad request: " + e.getMessage()));
                return;
            }
            StringBuilder line = new StringBuilder(op);
            for (Map.Entry<String, String> e : p.entrySet())
                line.append(' ').append(e.getKey()).append('=').append(e.getKey().toLowerCase().contains("pwd")
                        || e.getKey().toLowerCase().contains("password") ? "***" : e.getValue());
            log(line.toString());
            String result;
            try {
                synchronized (this) { result = dispatch(op, p); }
            } catch (RuntimeException e) {
                log("error in " + op + ": " + e);
                send(ex, 500, fault("soap:Server", "Server error: " + e));
                return;
            }
            if (result == null) { send(ex, 500, fault("soap:Client", "Server did not recognize the operation " + op)); return; }
            String shown = result.replaceAll("\"MBUS_PASSWORD\":\"[^\"]*\"", "\"MBUS_PASSWORD\":\"***\"");
            log(op + " -> " + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
            send(ex, 200, envelope("<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + xml(result) + "</" + op + "Result></" + op + "Response>"));
        } finally {
            ex.close();
        }
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || local(n).equals(localName))) return (Element) n;
        return null;
    }
    private static String local(Node n) { return n.getLocalName() != null ? n.getLocalName() : n.getNodeName(); }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }
    private static String fault(String code, String text) {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + xml(text) + "</faultstring><detail /></soap:Fault>");
    }
    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
    /** Escapes element text (quotes need no escaping there). */
    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
    static void log(String msg) { System.out.println("[soap-service] " + msg); }

    // ---------------------------------------------------------------- operations

    private String dispatch(String op, Map<String, String> p) {
        if (op.equals("UserValidate")) return userByMobile(arg(p, "strMobile")) != null ? "True" : "False";
        if (op.equals("LoginUser")) return login(arg(p, "strMobile"), arg(p, "strPassword"));
        if (op.equals("RegisterUser")) return register(p);
        if (op.equals("ResetPwd")) {
            User u = userByMobile(arg(p, "strMobile"));
            if (u == null || arg(p, "strMobile").isEmpty()) return "9999";
            String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", pw = "";
            for (int i = 0; i < 8; i++) pw += abc.charAt(random.nextInt(abc.length()));
            u.password = encodePassword(pw);
            sms(u.mobile, "Your new password is " + pw);
            return "0000";
        }
        if (op.equals("ChangePwd")) {
            User u = users.get(arg(p, "strUserId"));
            if (u == null || !arg(p, "strMode").equals("CHNG_PWD") || arg(p, "strPwd").isEmpty()) return "9999";
            u.password = arg(p, "strPwd");
            return "0000";
        }
        if (op.equals("GetSLVG")) return json(salvageRows(arg(p, "strMbusId")));
        if (op.equals("GetSbidCount")) {
            int active = 0, lost = 0, won = 0;
            for (Map<String, String> row : salvageRows(arg(p, "strMbusId"))) {
                String t = row.get("DATA_TYPE");
                if (t.equals("ACTIVE")) active++; else if (t.equals("LOST")) lost++; else if (t.equals("WON")) won++;
            }
            return json(Collections.singletonList(row("BIDS_ACTIVE_COUNT", "" + active, "BIDS_LOST_COUNT", "" + lost, "BIDS_WON_COUNT", "" + won)));
        }
        if (op.equals("GetSBID")) {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Bid b : bids) {
                if (!b.userId.equals(arg(p, "strMbusId"))) continue;
                Salvage s = salvages.get(b.slvgId);
                // A: salvage still open; W: closed and this is its highest bid; L: closed, beaten
                String sts = s != null && open(s) ? "A" : highest(b.slvgId) == b ? "W" : "L";
                rows.add(row("SBID_ID", b.id, "SBID_SLVG_ID", b.slvgId, "SBID_DATE", b.date, "SBID_VALUE", money(b.value), "SBID_STS", sts));
            }
            return json(rows);
        }
        if (op.equals("GetRefresh")) return highBid(arg(p, "strSlvgId"));
        if (op.equals("PlaceBid")) return placeBid(arg(p, "strAmount"), arg(p, "strCompId"), arg(p, "strSlvgId"), arg(p, "strUser"));
        if (op.equals("RequestBidAccess")) {
            String comp = arg(p, "strCompId"), user = arg(p, "strMbusId"), mode = arg(p, "strMode");
            if (!users.containsKey(user) || !companies.containsKey(comp)) return "9999";
            String st = accessStatus(user, comp);
            boolean ok = mode.equals("ADD") ? st.isEmpty() : mode.equals("MOD") && (st.equals("X") || st.equals("T"));
            if (!ok) return "9999";
            setAccessStatus(user, comp, "R");
            return "0000";
        }
        if (op.equals("GetIAUS")) {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            String user = arg(p, "strMbusId");
            Map<String, String> m = access.get(user);
            if (m != null) for (Map.Entry<String, String> e : m.entrySet()) {
                Company c = companies.get(e.getKey());
                rows.add(row("IAUS_MBUS_ID", user, "IAUS_COMP_ID", e.getKey(), "IAUS_COMP_NAME", c == null ? "" : c.name,
                        "IAUS_STS", e.getValue(), "IAUS_STS_DESC", accessDesc(e.getValue())));
            }
            return json(rows);
        }
        if (op.equals("GetAppVer")) { String v = config.get(arg(p, "strCnfmCode")); return v == null ? "" : v; }
        return null;
    }

    private String login(String mobile, String password) {
        User u = mobile.isEmpty() ? null : userByMobile(mobile);
        String status = u == null ? "2" : u.password.equals(password) ? "0" : "1";
        boolean ok = status.equals("0");
        return json(Collections.singletonList(row("MBUS_ID", ok ? u.id : "", "STATUS", status, "MBUS_NAME", ok ? u.name : "",
                "MBUS_MOBILE", ok ? u.mobile : "", "MBUS_EMAIL", ok ? u.email : "", "MBUS_PASSWORD", ok ? u.password : "",
                "MBUS_CITY", ok ? u.city : "", "MBUS_AREA", ok ? u.area : "", "MBUS_STREET", ok ? u.street : "",
                "MBUS_BULIDING", ok ? u.building : "", "MBUS_FLOOR_UNIT", ok ? u.floor : "",
                "MBUS_OTP_VERIFIED", ok ? (u.verified ? "1" : "0") : "")));
    }

    private String register(Map<String, String> p) {
        String mode = arg(p, "strMode"), first = arg(p, "strMobile");
        if (mode.equals("ADD")) {
            if (first.isEmpty() || userByMobile(first) != null) return "9999-";
            User u = new User();
            u.id = "" + nextUserId++; u.mobile = first; u.name = arg(p, "strName"); u.password = arg(p, "strPassword");
            u.deviceType = arg(p, "strType"); u.verified = false;
            u.otp = arg(p, "strOtp").isEmpty() ? String.format("%04d", random.nextInt(10000)) : arg(p, "strOtp");
            edit(u, p);
            users.put(u.id, u);
            sms(u.mobile, "Your OTP is " + u.otp);
            return "0000-" + u.id;
        }
        User u = users.get(first);
        if (u == null) return "9999-";
        if (mode.equals("OTP")) {
            if (!u.otp.equals(arg(p, "strOtp"))) return "9991-" + u.id;
            u.verified = true;
            return "0000-" + u.id;
        }
        if (mode.equals("EDIT")) { edit(u, p); return "0000-" + u.id; }
        return "9999-";
    }

    private static void edit(User u, Map<String, String> p) {
        u.email = arg(p, "strEmail"); u.city = arg(p, "strCity"); u.area = arg(p, "strArea");
        u.street = arg(p, "strStreet"); u.building = arg(p, "strBuilding"); u.floor = arg(p, "strFloor");
    }

    private String placeBid(String amount, String compId, String slvgId, String userId) {
        Salvage s = salvages.get(slvgId);
        if (s == null || !users.containsKey(userId)) return "9999";
        if (!open(s)) return "9991";
        BigDecimal amt;
        try { amt = new BigDecimal(amount.replace(",", "")); } catch (NumberFormatException e) { return "9992"; }
        Bid high = highest(slvgId);
        if (amt.compareTo(s.value) <= 0 || (high != null && amt.compareTo(high.value) <= 0)) return "9992";
        if (!s.compId.equals(compId) || !accessStatus(userId, compId).equals("O")) return "9999";
        Bid b = new Bid();
        b.id = "" + nextBidId++; b.slvgId = slvgId; b.userId = userId; b.date = LocalDateTime.now(clock).format(DATE); b.value = amt;
        bids.add(b);
        return "0000";
    }

    /** GetSLVG rows: HOME for each open salvage; per salvage the user bid on, MYBIDS and then ACTIVE, WON or LOST. */
    private List<Map<String, String>> salvageRows(String userId) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Salvage s : salvages.values()) if (open(s)) rows.add(salvageRow(s, userId, "HOME"));
        for (Salvage s : salvages.values()) {
            if (maxOf(s.id, userId) == null) continue;
            rows.add(salvageRow(s, userId, "MYBIDS"));
            rows.add(salvageRow(s, userId, open(s) ? "ACTIVE" : highest(s.id).userId.equals(userId) ? "WON" : "LOST"));
        }
        return rows;
    }

    private Map<String, String> salvageRow(Salvage s, String userId, String type) {
        Company c = companies.get(s.compId);
        Bid high = highest(s.id);
        BigDecimal mine = maxOf(s.id, userId);
        String iaus = accessStatus(userId, s.compId);
        boolean open = open(s);
        return row("DATA_TYPE", type, "MAX_USER_SBID_VALUE", money(mine == null ? BigDecimal.ZERO : mine),
                "SBID_HIGH_VALUE", money(high == null ? BigDecimal.ZERO : high.value), "SBID_USER_ID", high == null ? "" : high.userId,
                "STRING_ATCH1", s.atch1, "STRING_ATCH2", "", "STRING_ATCH3", "", "STRING_ATCH4", "", "STRING_ATCH5", "", "STRING_ATCH6", "",
                "SLVG_ID", s.id, "SLVG_COMP_ID", s.compId, "SLVG_DATE", s.date, "SLVG_VEHICLE_NB", s.vehNb,
                "SLVG_VEHICLE_MAKE", s.make, "SLVG_VEHICLE_TYPE", s.type, "SLVG_CHASIS_NB", s.chasis,
                "SLVG_VALUE", money(s.value), "SLVG_CCY", s.ccy, "SLVG_MIN_BID", money(s.minBid),
                "SLVG_USER_NAME", s.contact, "SLVG_MOBILE_NB", s.contactMobile, "SLVG_LOCATION", s.location,
                "SLVG_STS", open ? "O" : "C", "SLVG_COMP_NAME", c == null ? "" : c.name,
                "SLVG_STS_DESC", open ? "Open for bidding" : "Bidding closed", "IAUS_STS", iaus, "IAUS_STS_DESC", accessDesc(iaus),
                "SLVG_PREFERRED_TIME", s.preferredTime, "SLVG_INSURANCE_CONTACT", c == null ? "" : c.contact,
                "SLVG_INSURANCE_MOBILE", c == null ? "" : c.mobile, "SLVG_BID_END_DATE", s.bidEnd);
    }

    // ---------------------------------------------------------------- helpers

    /** Open = status O and the bid end date not yet reached on the server's clock. */
    private boolean open(Salvage s) {
        return s.sts.equals("O") && LocalDateTime.now(clock).isBefore(LocalDateTime.parse(s.bidEnd, DATE));
    }
    /** Highest bid on a salvage (the earlier one on a tie), or null. */
    private Bid highest(String slvgId) {
        Bid h = null;
        for (Bid b : bids) if (b.slvgId.equals(slvgId) && (h == null || b.value.compareTo(h.value) > 0)) h = b;
        return h;
    }
    private BigDecimal maxOf(String slvgId, String userId) {
        BigDecimal m = null;
        for (Bid b : bids) if (b.slvgId.equals(slvgId) && b.userId.equals(userId) && (m == null || b.value.compareTo(m) > 0)) m = b.value;
        return m;
    }
    private static String accessDesc(String sts) {
        return sts.equals("O") ? "Approved for bidding" : sts.equals("R") ? "Requested" : sts.equals("T") ? "Terminated"
                : sts.equals("X") ? "Rejected" : sts.isEmpty() ? "Not requested" : sts;
    }
    private void sms(String mobile, String text) { outbox.add(mobile + ": " + text); log("SMS to " + mobile + ": " + text); }
    private static String arg(Map<String, String> p, String name) { String v = p.get(name); return v == null ? "" : v; }
    private static String plain(String mobile) { return mobile == null ? "" : mobile.trim().replaceFirst("^\\+", ""); }
    static String money(BigDecimal v) { return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(v); }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
    static String json(List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> r : rows) {
            if (b.length() > 1) b.append(',');
            b.append('{');
            int i = 0;
            for (Map.Entry<String, String> e : r.entrySet()) {
                if (i++ > 0) b.append(',');
                str(b, e.getKey()); b.append(':'); str(b, e.getValue());
            }
            b.append('}');
        }
        return b.append(']').toString();
    }
    private static void str(StringBuilder b, String s) {
        b.append('"');
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch == '\n') b.append("\\n");
            else if (ch == '\r') b.append("\\r");
            else if (ch == '\t') b.append("\\t");
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        b.append('"');
    }
}
