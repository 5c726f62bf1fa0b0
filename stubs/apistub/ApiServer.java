// Stand-in for the retail chain's API server (the app's mdlPublic().GetURL()), for tests and
// local runs: a plain HTTP server on 127.0.0.1 under /api/public, with in-memory state seeded
// from seed.txt. Not part of the app.
package apistub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Endpoints (parameters from the query string, a form body or a JSON body alike):
 * <pre>
 * POST authenticate_new  kodemember, password      {"token": t} | {"token": "false"}  (also GET ?kodemember&amp;password)
 * GET  getuserinfo, getuserinfo_new ?token        {"user": {...}} | ["token_invalid"]  (getuserinfo_new also POST)
 * POST check_session  token                       {"response": "true" | "false"}
 * GET  get_update ?token                          [{"version", "status"}] | ["token_invalid"]
 * POST registermember_new  kodemember, no_hp      {"success": "1" new | "3" registered, unverified | "2" verified | "0", "message"}
 * POST sms_bulk_beta  kodemember, tipe_proses     {"success": "1" sent | "2" not registered | "0" unknown, "message"}
 * GET  check_otp ?kode_otp                        true | false
 * POST ubah_password  password, otp               true | false  (uses up the OTP, verifies the member)
 * POST password_new  kodemember, password         true | false  (needs an OTP passed to check_otp; uses it up)
 * GET  getGiftRegister ?token                     {"success": "1" | "0", "message"}
 * POST cekdatauser  kodemember                    {"success": "1" registered | "0", "message"}
 * POST checkHash  kodemember, oldpassword         {"success": "1" | "0", "message"}
 * POST updatemember  type=name: name, email | type=pass: password; kodemember   {"success", "message"}
 * GET  save_token/DEVICE/NAME/KODEMEMBER/BRANCH   {"success": "1" | "0", "message"}
 * GET  get_badge ?token                           [{"jumlah": n unused coupons}] | ["token_invalid"]
 * POST getAllNotif  kodeIgr, token                {"response": "success", "data": [{id, title, message, url_image, kodeIgr}]} | {"response": "token_invalid"}
 * GET  point/EMAIL                                [{"point"}] | [] (no such email, or no point account)
 * GET  get_branch                                 [{kode_cabang, branch_name, address, latitude, longitude}]
 * GET  get_point/BRANCH ?token                    [{"poc_saldopoint"}] | [] (no transactions there) | ["token_invalid"]
 * GET  get_mutasi/BRANCH ?token                   [{tanggaltran, penerimaan, pengeluaran}] | ["token_invalid"]
 * GET  get-mutasi-point-igr ?token&amp;no_hp        {"status": "success", "history": [{trx_date, trx_type, amount}]} | {"status": "failed", "message"}
 * POST getMyPoin ?noHp  (MyPoin)                  {"status": "success", "pointIgr"} | {"status": "failed", "message"}
 * GET  promotion/get/type/terbatas ?token         [{id, promotion_type_name, image}] | ["token_invalid"]
 * GET  promotion/type/TYPE ?token                 [{id, promotion_desc, allocation_left, max_allocation, image, promotion_type,
 *                                                   diskon | "null", start_date, end_date, unique_code | "null" (not taken)}]
 * GET  promotion/get/ID/mm ?token                 {"message": "OK" (a new coupon) | "FAIL, Alokasi Promosi Habis" | "FAIL, ..."}
 * GET  promotion/inbox/mm ?token                  [{id, promotion_desc, expired, image, barcode (base64 PNG of unique_code),
 *                                                   unique_code, promotion_type, diskon, flag: Y unused | N}] | ["token_invalid"]
 * GET  redeem_barcode/ID ?token                   {"success": "1" (coupon now used) | "0", "message"}
 * GET  img/promo/NAME.png                         a plain placeholder picture, its colour taken from NAME
 * GET  promotion/leaflet ?token                   [{id, promotion_type_name, image}] promotions with leaflets at the member's branch
 * GET  promotion/leaflet/get[/[PROMO]] ?token      [{id, file (image URL), filename}] the member's branch leaflets (of PROMO)
 * GET  img/leaflet/BRANCH/FILENAME                a plain BMP image of the leaflet's colour | 404
 * POST contact/complain  email, kodemember, message, branch   {"success": "1" stored | "0", "message"}
 * POST get-history-trx ?token                     {"data": [{prd_deskripsipendek, trjd_quantity, trjd_nominalamt, trjd_create_dt}]} | {"response": "token_invalid"}
 * </pre>
 */
public final class ApiServer {

    public static final String BASE = "/api/public";

    private static final Map<String, String> METHODS = new HashMap<>();
    static {
        for (String r : new String[] {"getuserinfo", "get_update", "check_otp",
                "getGiftRegister", "save_token", "get_badge", "point", "get_branch"}) {
            METHODS.put(r, "GET");
        }
        for (String r : new String[] {"check_session", "registermember_new", "sms_bulk_beta", "ubah_password", "password_new",
                "cekdatauser", "checkHash", "updatemember", "getAllNotif"}) {
            METHODS.put(r, "POST");
        }
        METHODS.put("getuserinfo_new", "GET POST");
        METHODS.put("authenticate_new", "GET POST");
        // points and loyalty
        for (String r : new String[] {"get_point", "get_mutasi", "get-mutasi-point-igr"}) {
            METHODS.put(r, "GET");
        }
        METHODS.put("getMyPoin", "POST");
        // limited promotions and coupons (two-segment routes)
        for (String r : new String[] {"promotion/get", "promotion/type", "promotion/inbox", "redeem_barcode", "img/promo",
                "promotion/leaflet", "img/leaflet"}) { // and leaflets (other promotions)
            METHODS.put(r, "GET");
        }
        // feedback and purchase history
        METHODS.put("contact", "POST");
        METHODS.put("get-history-trx", "POST");
    }

    private final HttpServer http;
    private volatile ApiState state = ApiState.seeded();
    private final Map<String, Object[]> nextAnswers = new HashMap<>(); // route -> {status, raw body}, for tests

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE, this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = a free one) with the state from seed.txt. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/api/public */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops all state and reads seed.txt again. */
    public void reset() {
        state = ApiState.seeded();
        synchronized (nextAnswers) {
            nextAnswers.clear();
        }
    }

    /** Tests: the next request to the route (e.g. "check_session", "promotion/type") gets this status and raw body. */
    public void answerNext(String route, int status, String body) {
        synchronized (nextAnswers) {
            nextAnswers.put(route, new Object[] {status, body});
        }
    }

    /** The newest OTP sent to the member (used or not), or null. */
    public String lastOtp(String kodemember) {
        synchronized (state) {
            ApiState.Otp o = state.lastOtp.get(kodemember);
            return o == null ? null : o.code;
        }
    }

    public void expireToken(String token) {
        synchronized (state) {
            state.tokens.remove(token);
        }
    }

    public void expireTokens(String kodemember) {
        synchronized (state) {
            state.tokens.values().removeIf(kodemember::equals);
        }
    }

    /** What get_update reports: the current version and its status, "Minor" or "Mayor". */
    public void setUpdate(String version, String status) {
        synchronized (state) {
            state.version = version;
            state.status = status;
        }
    }

    /** The device token save_token stored for the member, or null. */
    public String deviceToken(String kodemember) {
        synchronized (state) {
            ApiState.Member m = state.members.get(kodemember);
            return m == null ? null : m.deviceToken;
        }
    }

    /** Notifications: a new notification for the members of a branch, as the chain's admin would send it. */
    public void addNotif(int id, String kodeCabang, String title, String message, String urlImage) {
        synchronized (state) {
            ApiState.Notif x = new ApiState.Notif();
            x.id = id; x.kodeCabang = kodeCabang; x.title = title; x.message = message; x.urlImage = urlImage;
            state.notifs.add(x);
        }
    }

    /** The newest feedback contact/complain stored from the member, as [email, message, branch], or null. */
    public List<String> lastComplaint(String kodemember) {
        synchronized (state) {
            List<String> last = null;
            for (ApiState.Complaint c : state.complaints) {
                if (c.kodemember.equals(kodemember)) {
                    last = Arrays.asList(c.email, c.message, c.branch);
                }
            }
            return last;
        }
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[apistub] chain API stand-in at " + s.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rest = ex.getRequestURI().getPath().substring(BASE.length());
            String[] seg = rest.replaceAll("^/+", "").split("/", -1);
            if (seg.length > 1 && METHODS.containsKey(seg[0] + "/" + seg[1])) {
                seg[0] += "/" + seg[1]; // a two-segment route, e.g. promotion/inbox
            }
            String allowed = METHODS.get(seg[0]);
            int code = 200;
            Object out;
            Object[] next;
            synchronized (nextAnswers) {
                next = nextAnswers.remove(seg[0]);
            }
            if (next != null) {
                code = (Integer) next[0];
                out = next[1];
            } else if (allowed == null) {
                code = 404;
                out = new JSONObject().put("error", "not_found");
            } else if (!allowed.contains(ex.getRequestMethod())) {
                code = 405;
                out = new JSONObject().put("error", "method_not_allowed");
            } else {
                Map<String, String> p = params(ex);
                synchronized (state) {
                    out = answer(seg, p);
                }
                if (out == null) {
                    code = 404;
                    out = new JSONObject().put("error", "not_found");
                }
            }
            byte[] body = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", !(out instanceof byte[]) ? "application/json; charset=utf-8"
                    : body[0] == 'B' ? "image/bmp" : "image/png");
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Query string, then the body (JSON object or form) on top. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                JSONObject o = new JSONObject(body);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    p.put(k, o.isNull(k) ? null : o.get(k).toString());
                }
            } catch (Exception e) {
                // not JSON after all: no body parameters
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            p.put(k, v);
        }
    }

    // ---- endpoints ----

    private static final JSONArray TOKEN_INVALID = new JSONArray().put("token_invalid");

    private Object answer(String[] seg, Map<String, String> p) throws Exception {
        ApiState s = state;
        ApiState.Member m;
        switch (seg[0]) {
            case "authenticate_new":
                m = s.registered(p.get("kodemember"));
                if (m == null || !m.password.equals(p.get("password"))) {
                    return new JSONObject().put("token", "false");
                }
                return new JSONObject().put("token", s.issueToken(m));

            case "getuserinfo":
            case "getuserinfo_new":
                m = s.memberOfToken(p.get("token"));
                if (m == null) {
                    return TOKEN_INVALID;
                }
                return new JSONObject().put("user", new JSONObject()
                        .put("kodemember", m.kodemember).put("name", m.nama).put("email", m.email)
                        .put("kode_cabang", m.kodeCabang).put("member_id", m.memberId)
                        .put("no_handphone", m.noHp).put("flag_active", m.flagActive).put("point", m.point));

            case "check_session":
                return new JSONObject().put("response", s.memberOfToken(p.get("token")) != null ? "true" : "false");

            case "get_update":
                if (s.memberOfToken(p.get("token")) == null) {
                    return TOKEN_INVALID;
                }
                return new JSONArray().put(new JSONObject().put("version", s.version).put("status", s.status));

            case "registermember_new": {
                String kode = trim(p.get("kodemember"));
                String hp = trim(p.get("no_hp"));
                m = s.members.get(kode);
                if (m == null) {
                    return result("0", "Kode member " + kode + " tidak ditemukan.");
                }
                if (!m.noHp.equals(hp)) {
                    return result("0", "No handphone tidak sesuai dengan data kode member " + kode + ".");
                }
                if (m.registered && m.flagActive.equals("Y")) {
                    return result("2", "Kode member " + kode + " sudah terdaftar. Silahkan login.");
                }
                if (m.registered) {
                    s.issueOtp(m);
                    return result("3", "Kode member " + kode + " sudah terdaftar dan belum terverifikasi.");
                }
                m.registered = true;
                m.password = hp;
                m.flagActive = "N";
                m.giftRegister = true;
                s.issueOtp(m);
                return result("1", "Pendaftaran kode member " + kode + " berhasil.");
            }

            case "sms_bulk_beta": {
                String kode = trim(p.get("kodemember"));
                m = s.members.get(kode);
                if (m == null) {
                    return result("0", "Kode member " + kode + " tidak ditemukan.");
                }
                if (!m.registered) {
                    return result("2", "Kode member " + kode + " belum terdaftar. Silahkan daftar terlebih dahulu.");
                }
                s.issueOtp(m);
                return result("1", "Kode OTP telah dikirim ke nomor " + masked(m.noHp) + ".");
            }

            case "check_otp": {
                ApiState.Otp o = s.validOtp(p.get("kode_otp"));
                if (o == null) {
                    return "false";
                }
                o.checked = true;
                return "true";
            }

            case "ubah_password": {
                ApiState.Otp o = s.validOtp(p.get("otp"));
                String pwd = p.get("password");
                if (o == null || pwd == null || pwd.isEmpty()) {
                    return "false";
                }
                o.used = true;
                m = s.members.get(o.kodemember);
                m.password = pwd;
                m.flagActive = "Y";
                return "true";
            }

            case "password_new": {
                m = s.registered(p.get("kodemember"));
                ApiState.Otp o = m == null ? null : s.lastOtp.get(m.kodemember);
                String pwd = p.get("password");
                if (o == null || !o.checked || o.used || pwd == null || pwd.isEmpty()) {
                    return "false";
                }
                o.used = true;
                m.password = pwd;
                m.flagActive = "Y";
                return "true";
            }

            case "getGiftRegister":
                m = s.memberOfToken(p.get("token"));
                if (m == null) {
                    return result("0", "token_invalid");
                }
                return m.giftRegister ? result("1", "Selamat! Anda mendapat hadiah pendaftaran.")
                        : result("0", "Tidak ada hadiah pendaftaran.");

            case "cekdatauser":
                m = s.registered(p.get("kodemember"));
                return m != null ? result("1", "Kode member terdaftar.") : result("0", "Kode member tidak terdaftar.");

            case "checkHash":
                m = s.registered(p.get("kodemember"));
                return m != null && m.password.equals(p.get("oldpassword")) ? result("1", "Password lama sesuai.")
                        : result("0", "Password lama salah.");

            case "updatemember":
                m = s.registered(p.get("kodemember"));
                if (m == null) {
                    return result("0", "Kode member tidak terdaftar.");
                }
                if ("pass".equals(p.get("type")) && !isEmpty(p.get("password"))) {
                    m.password = p.get("password");
                    return result("1", "Password berhasil diubah.");
                }
                if ("name".equals(p.get("type")) && !isEmpty(p.get("name")) && !isEmpty(p.get("email"))) {
                    m.nama = p.get("name");
                    m.email = p.get("email");
                    return result("1", "Data berhasil diubah.");
                }
                return result("0", "Data tidak lengkap.");

            case "save_token":
                m = seg.length == 5 ? s.registered(seg[3]) : null;
                // Like a route with four path parameters, an empty segment (e.g. no branch) does not match.
                if (m == null || seg[1].isEmpty() || seg[2].isEmpty() || seg[4].isEmpty()) {
                    return result("0", "Kode member tidak terdaftar.");
                }
                m.deviceToken = seg[1];
                return result("1", "Token tersimpan.");

            case "get_badge": {
                m = s.memberOfToken(p.get("token"));
                if (m == null) {
                    return TOKEN_INVALID;
                }
                int n = 0;
                for (ApiState.Coupon c : s.coupons) {
                    if (c.kodemember.equals(m.kodemember) && !c.used) {
                        n++;
                    }
                }
                return new JSONArray().put(new JSONObject().put("jumlah", String.valueOf(n)));
            }

            case "getAllNotif": {
                if (s.memberOfToken(p.get("token")) == null) {
                    return new JSONObject().put("response", "token_invalid");
                }
                JSONArray data = new JSONArray();
                for (ApiState.Notif x : s.notifs) {
                    if (x.kodeCabang.equals(p.get("kodeIgr"))) {
                        data.put(new JSONObject().put("id", x.id).put("title", x.title).put("message", x.message)
                                .put("url_image", x.urlImage).put("kodeIgr", x.kodeCabang));
                    }
                }
                return new JSONObject().put("response", "success").put("data", data);
            }

            case "point": {
                JSONArray a = new JSONArray();
                for (ApiState.Member x : s.members.values()) {
                    if (x.registered && seg.length > 1 && x.email.equalsIgnoreCase(seg[1]) && !x.point.equals("-")) {
                        a.put(new JSONObject().put("point", x.point));
                        break;
                    }
                }
                return a;
            }

            // points and loyalty: a branch's transactions of the token's member; MyPoin by phone number
            case "get_point":
            case "get_mutasi": {
                m = s.memberOfToken(p.get("token"));
                if (m == null) {
                    return TOKEN_INVALID;
                }
                JSONArray a = new JSONArray();
                long saldo = 0;
                for (ApiState.Mutasi x : s.mutasi) {
                    if (x.kodemember.equals(m.kodemember) && seg.length > 1 && x.kodeCabang.equals(seg[1])) {
                        saldo += Long.parseLong(x.penerimaan) - Long.parseLong(x.pengeluaran);
                        a.put(new JSONObject().put("tanggaltran", x.tanggal).put("penerimaan", x.penerimaan)
                                .put("pengeluaran", x.pengeluaran));
                    }
                }
                if (seg[0].equals("get_mutasi") || a.length() == 0) {
                    return a;
                }
                return new JSONArray().put(new JSONObject().put("poc_saldopoint", String.valueOf(saldo)));
            }

            case "get-mutasi-point-igr":
            case "getMyPoin": {
                boolean history = seg[0].equals("get-mutasi-point-igr");
                if (history && s.memberOfToken(p.get("token")) == null) {
                    return new JSONObject().put("status", "failed").put("message", "token_invalid");
                }
                String hp = trim(p.get(history ? "no_hp" : "noHp"));
                JSONArray h = new JSONArray();
                long saldo = 0;
                for (ApiState.MyPoinTrx x : s.myPoin) {
                    if (x.noHp.equals(hp)) {
                        saldo += x.type.equals("CR") ? Long.parseLong(x.amount) : -Long.parseLong(x.amount);
                        h.put(new JSONObject().put("trx_date", x.date).put("trx_type", x.type).put("amount", x.amount));
                    }
                }
                if (h.length() == 0) {
                    return new JSONObject().put("status", "failed").put("message", "Nomor " + hp + " belum terdaftar di MyPoin.");
                }
                return history ? new JSONObject().put("status", "success").put("history", h)
                        : new JSONObject().put("status", "success").put("pointIgr", String.valueOf(saldo));
            }

            // limited promotions and coupons
            case "promotion/get": {
                m = s.memberOfToken(p.get("token"));
                if (seg.length > 3 && seg[2].equals("type")) {
                    if (m == null) {
                        return TOKEN_INVALID;
                    }
                    JSONArray a = new JSONArray();
                    for (ApiState.PromoType t : s.promoTypes) {
                        a.put(new JSONObject().put("id", t.id).put("promotion_type_name", t.name).put("image", image("type" + t.id)));
                    }
                    return a;
                }
                ApiState.Promotion x = seg.length > 2 ? s.promotions.get(seg[2]) : null;
                if (m == null || x == null) {
                    return new JSONObject().put("message", m == null ? "token_invalid" : "FAIL, Promosi tidak ditemukan");
                }
                if (s.couponOf(m, x) != null) {
                    return new JSONObject().put("message", "FAIL, Promosi sudah anda ambil");
                }
                if (s.allocationLeft(x) <= 0) {
                    return new JSONObject().put("message", "FAIL, Alokasi Promosi Habis");
                }
                s.issueCoupon(m, x);
                return new JSONObject().put("message", "OK");
            }

            case "promotion/type": {
                m = s.memberOfToken(p.get("token"));
                if (m == null) {
                    return TOKEN_INVALID;
                }
                JSONArray a = new JSONArray();
                for (ApiState.Promotion x : s.promotions.values()) {
                    if (seg.length > 2 && x.type.equals(seg[2])) {
                        ApiState.Coupon c = s.couponOf(m, x);
                        a.put(promotion(x).put("id", x.id).put("allocation_left", String.valueOf(s.allocationLeft(x)))
                                .put("max_allocation", String.valueOf(x.maxAllocation)).put("start_date", x.startDate)
                                .put("end_date", x.endDate).put("unique_code", c == null ? "null" : c.code));
                    }
                }
                return a;
            }

            case "promotion/inbox": {
                m = s.memberOfToken(p.get("token"));
                if (m == null) {
                    return TOKEN_INVALID;
                }
                JSONArray a = new JSONArray();
                for (int i = 0; i < s.coupons.size(); i++) {
                    ApiState.Coupon c = s.coupons.get(i);
                    if (c.kodemember.equals(m.kodemember)) {
                        ApiState.Promotion x = s.promotions.get(c.promotion);
                        a.put(promotion(x).put("id", String.valueOf(i + 1)).put("expired", x.endDate)
                                .put("barcode", barcode(c.code)).put("unique_code", c.code).put("flag", c.used ? "N" : "Y"));
                    }
                }
                return a;
            }

            case "redeem_barcode": {
                m = s.memberOfToken(p.get("token"));
                int i = seg.length > 1 && seg[1].matches("\\d{1,9}") ? Integer.parseInt(seg[1]) - 1 : -1;
                ApiState.Coupon c = i >= 0 && i < s.coupons.size() ? s.coupons.get(i) : null;
                if (m == null || c == null || !c.kodemember.equals(m.kodemember) || c.used) {
                    return result("0", "Kupon tidak dapat digunakan.");
                }
                c.used = true;
                return result("1", "Kupon berhasil digunakan.");
            }

            case "img/promo": // one solid colour, taken from the name
                return encode(solid(Color.HSBtoRGB((seg[seg.length - 1].hashCode() & 0xff) / 256f, 0.5f, 0.9f), 240, 160), "png");

            // leaflets (other promotions)
            case "promotion/leaflet":
                if (seg.length == 2) {
                    return leaflets(s, s.memberOfToken(p.get("token")), true, "");
                }
                if (seg[2].equals("get")) {
                    return leaflets(s, s.memberOfToken(p.get("token")), false, seg.length > 3 ? seg[3] : "");
                }
                return null;

            case "img/leaflet":
                for (ApiState.Leaflet l : s.leaflets) {
                    if (seg.length == 4 && l.kodeCabang.equals(seg[2]) && l.filename.equals(seg[3]) && !l.colour.equals("-")) {
                        // BMP, as the JVM's URL.getContent() turns image/png and image/jpeg into an ImageProducer
                        // where Android gives the stream that the app decodes
                        return encode(solid(Integer.parseInt(l.colour, 16), 120, 170), "bmp");
                    }
                }
                return null;

            // feedback and purchase history
            case "contact": { // contact/complain
                m = s.registered(p.get("kodemember"));
                if (m == null || seg.length != 2 || !seg[1].equals("complain") || isEmpty(p.get("message"))) {
                    return result("0", "Saran tidak tersimpan.");
                }
                ApiState.Complaint c = new ApiState.Complaint();
                c.kodemember = m.kodemember; c.email = p.get("email"); c.message = p.get("message"); c.branch = p.get("branch");
                s.complaints.add(c);
                return result("1", "Terima kasih, saran anda tersimpan.");
            }

            case "get-history-trx": {
                m = s.memberOfToken(p.get("token"));
                if (m == null) {
                    return new JSONObject().put("response", "token_invalid");
                }
                JSONArray data = new JSONArray();
                for (ApiState.Trx t : s.trxs) {
                    if (t.kodemember.equals(m.kodemember)) {
                        data.put(new JSONObject().put("prd_deskripsipendek", t.product).put("trjd_quantity", t.quantity)
                                .put("trjd_nominalamt", t.amount).put("trjd_create_dt", t.date));
                    }
                }
                return new JSONObject().put("data", data);
            }

            default: { // get_branch
                JSONArray a = new JSONArray();
                for (ApiState.Branch b : s.branches) {
                    a.put(new JSONObject().put("kode_cabang", b.kode).put("branch_name", b.name).put("address", b.address)
                            .put("latitude", b.latitude).put("longitude", b.longitude));
                }
                return a;
            }
        }
    }

    private static JSONObject result(String success, String message) throws Exception {
        return new JSONObject().put("success", success).put("message", message);
    }

    /** The fields a promotion's row and its coupons share. */
    private JSONObject promotion(ApiState.Promotion x) throws Exception {
        return new JSONObject().put("promotion_desc", x.desc).put("image", image("promo" + x.id))
                .put("promotion_type", x.type).put("diskon", x.diskon);
    }

    private String image(String name) {
        return baseUrl() + "/img/promo/" + name + ".png";
    }

    /** Base64 of a PNG of the code as a black-on-white Code 128 barcode. */
    private static String barcode(String code) throws Exception {
        BitMatrix bits = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 120);
        BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) {
                img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return Base64.getEncoder().encodeToString(encode(img, "png"));
    }

    /** The promotions with leaflets at the member's branch, or those leaflets (of one promotion unless promo is empty). */
    private Object leaflets(ApiState s, ApiState.Member m, boolean promotions, String promo) throws Exception {
        if (m == null) {
            return TOKEN_INVALID;
        }
        JSONArray a = new JSONArray();
        for (ApiState.LeafletPromo x : s.leafletPromos) {
            for (ApiState.Leaflet l : s.leaflets) {
                if (l.promoId.equals(x.id) && l.kodeCabang.equals(m.kodeCabang) && (promo.isEmpty() || promo.equals(x.id))) {
                    String file = baseUrl() + "/img/leaflet/" + l.kodeCabang + "/" + l.filename;
                    if (promotions) {
                        a.put(new JSONObject().put("id", x.id).put("promotion_type_name", x.name).put("image", file));
                        break;
                    }
                    a.put(new JSONObject().put("id", l.id).put("file", file).put("filename", l.filename));
                }
            }
        }
        return a;
    }

    /** A picture of one colour (0xRRGGBB). */
    private static BufferedImage solid(int rgb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return img;
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }

    private static boolean isEmpty(String v) {
        return v == null || v.isEmpty();
    }

    private static String masked(String hp) {
        return hp.length() <= 4 ? hp : hp.substring(0, hp.length() - 4).replaceAll("\\d", "*") + hp.substring(hp.length() - 4);
    }
}
