// Stand-in for the retail chain's API server (the app's mdlPublic().GetURL()), for tests and
// local runs: a plain HTTP server on 127.0.0.1 under /api/public, with in-memory state seeded
// from seed.txt. Not part of the app.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Endpoints (parameters from the query string, a form body or a JSON body alike):
 * <pre>
 * GET  authenticate_new ?kodemember&amp;password    {"token": t} | {"token": "false"}
 * GET  getuserinfo, getuserinfo_new ?token        {"user": {...}} | ["token_invalid"]  (getuserinfo_new also POST)
 * POST check_session  token                       {"response": "true" | "false"}
 * GET  get_update ?token                          [{"version", "status"}] | ["token_invalid"]
 * POST registermember_new  kodemember, no_hp      {"success": "1" new | "3" registered, unverified | "2" verified | "0", "message"}
 * POST sms_bulk_beta  kodemember, tipe_proses     {"success": "1" sent | "2" not registered | "0" unknown, "message"}
 * GET  check_otp ?kode_otp                        true | false
 * GET  ubah_password ?password&amp;otp              true | false  (uses up the OTP, verifies the member)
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
 * GET  promotion/leaflet ?token                   [{id, promotion_type_name, image}] promotions with leaflets at the member's branch
 * GET  promotion/leaflet/get[/[PROMO]] ?token      [{id, file (image URL), filename}] the member's branch leaflets (of PROMO)
 * GET  img/leaflet/BRANCH/FILENAME                a plain BMP image of the leaflet's colour | 404
 * </pre>
 */
public final class ApiServer {

    public static final String BASE = "/api/public";

    private static final Map<String, String> METHODS = new HashMap<>();
    static {
        for (String r : new String[] {"authenticate_new", "getuserinfo", "get_update", "check_otp", "ubah_password",
                "getGiftRegister", "save_token", "get_badge", "point", "get_branch"}) {
            METHODS.put(r, "GET");
        }
        for (String r : new String[] {"check_session", "registermember_new", "sms_bulk_beta", "password_new",
                "cekdatauser", "checkHash", "updatemember", "getAllNotif"}) {
            METHODS.put(r, "POST");
        }
        METHODS.put("getuserinfo_new", "GET POST");
        // leaflets (other promotions)
        METHODS.put("promotion", "GET");
        METHODS.put("img", "GET");
    }

    private final HttpServer http;
    private volatile ApiState state = ApiState.seeded();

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

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[apistub] chain API stand-in at " + s.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rest = ex.getRequestURI().getPath().substring(BASE.length());
            String[] seg = rest.replaceAll("^/+", "").split("/", -1);
            String allowed = METHODS.get(seg[0]);
            int code = 200;
            Object out;
            if (allowed == null) {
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
            ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/bmp" : "application/json; charset=utf-8");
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

            // leaflets (other promotions)
            case "promotion":
                if (seg.length == 2 && seg[1].equals("leaflet")) {
                    return leaflets(s, s.memberOfToken(p.get("token")), true, "");
                }
                if (seg.length > 2 && seg[1].equals("leaflet") && seg[2].equals("get")) {
                    return leaflets(s, s.memberOfToken(p.get("token")), false, seg.length > 3 ? seg[3] : "");
                }
                return null;

            case "img":
                for (ApiState.Leaflet l : s.leaflets) {
                    if (seg.length == 4 && seg[1].equals("leaflet") && l.kodeCabang.equals(seg[2])
                            && l.filename.equals(seg[3]) && !l.colour.equals("-")) {
                        return bmp(Integer.parseInt(l.colour, 16));
                    }
                }
                return null;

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

    /**
     * A 120x170 24-bit BMP of one colour (0xRRGGBB). BMP, as the JVM's URL.getContent() turns image/png and
     * image/jpeg into an ImageProducer where Android gives the stream that the app decodes.
     */
    private static byte[] bmp(int rgb) {
        int w = 120, h = 170, size = 54 + w * h * 3;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(w * h * 3)
                .putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int i = 0; i < w * h; i++) {
            b.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16));
        }
        return b.array();
    }

    private static JSONObject result(String success, String message) throws Exception {
        return new JSONObject().put("success", success).put("message", message);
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
