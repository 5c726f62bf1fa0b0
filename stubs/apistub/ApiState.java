// Stand-in for the retail chain's API server (the app's mdlPublic().GetURL()): the in-memory
// state it works on, seeded from seed.txt. Not part of the app.
package apistub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Members, tokens, OTPs, branches, notifications, coupons, leaflets and the app version. Callers synchronize on it. */
final class ApiState {

    static final class Member {
        String kodemember, password, nama, email, kodeCabang, memberId, noHp, flagActive, point;
        boolean registered;      // false: only on the chain's card list
        boolean giftRegister;    // registered through registermember_new while this server runs
        String deviceToken;
    }

    static final class Otp {
        String code, kodemember;
        boolean checked, used;
    }

    static final class Branch {
        String kode, name, address, latitude, longitude;
    }

    static final class Notif {
        int id;
        String kodeCabang, title, message, urlImage;
    }

    static final class Coupon {
        String kodemember, code;
        boolean used;
    }

    static final class LeafletPromo {
        String id, name;
    }

    static final class Leaflet {
        String id, promoId, kodeCabang, filename, colour;
    }

    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();        // token -> kodemember
    final Map<String, Otp> otps = new HashMap<>();             // otp code -> otp
    final Map<String, Otp> lastOtp = new HashMap<>();          // kodemember -> newest otp
    final List<Branch> branches = new ArrayList<>();
    final List<Notif> notifs = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<LeafletPromo> leafletPromos = new ArrayList<>();
    final List<Leaflet> leaflets = new ArrayList<>();
    String version = "", status = "";

    private final Random random = new Random();

    /** Member of a valid token, or null for an unknown or expired token. */
    Member memberOfToken(String token) {
        String kode = token == null ? null : tokens.get(token);
        return kode == null ? null : members.get(kode);
    }

    Member registered(String kodemember) {
        Member m = kodemember == null ? null : members.get(kodemember.trim());
        return m != null && m.registered ? m : null;
    }

    String issueToken(Member m) {
        String t;
        do {
            t = String.format("%016x%016x", random.nextLong(), random.nextLong());
        } while (tokens.containsKey(t));
        tokens.put(t, m.kodemember);
        return t;
    }

    /** A new OTP for the member; an earlier unused one of the member stops being valid. */
    Otp issueOtp(Member m) {
        Otp old = lastOtp.get(m.kodemember);
        if (old != null) {
            otps.remove(old.code);
        }
        Otp o = new Otp();
        do {
            o.code = String.format("%06d", random.nextInt(1000000));
        } while (otps.containsKey(o.code));
        o.kodemember = m.kodemember;
        otps.put(o.code, o);
        lastOtp.put(m.kodemember, o);
        System.out.println("[apistub] SMS to " + m.noHp + " (member " + m.kodemember + "): kode OTP " + o.code);
        return o;
    }

    /** The issued OTP with this code that is not used yet, or null. */
    Otp validOtp(String code) {
        Otp o = code == null ? null : otps.get(code.trim());
        return o != null && !o.used ? o : null;
    }

    // ---- seed ----

    /**
     * Reads the seed from the file named by the system property apistub.seed, else the class path
     * resource apistub/seed.txt, else stubs/apistub/seed.txt under the working directory or a
     * parent of the directory the classes were loaded from.
     */
    static ApiState seeded() {
        try (InputStream in = openSeed()) {
            ApiState s = new ApiState();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                s.seedLine(line.split("\\|", -1), n);
            }
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("apistub: cannot read seed.txt: " + e, e);
        }
    }

    private static InputStream openSeed() throws IOException {
        String prop = System.getProperty("apistub.seed");
        if (prop != null) {
            return new FileInputStream(prop);
        }
        InputStream in = ApiState.class.getResourceAsStream("seed.txt");
        if (in != null) {
            return in;
        }
        File f = new File("stubs/apistub/seed.txt");
        if (f.isFile()) {
            return new FileInputStream(f);
        }
        try {
            File dir = new File(ApiState.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                f = new File(dir, "stubs/apistub/seed.txt");
                if (f.isFile()) {
                    return new FileInputStream(f);
                }
            }
        } catch (Exception e) {
            // no code source location: fall through
        }
        throw new IOException("seed.txt not found (set -Dapistub.seed=PATH)");
    }

    private void seedLine(String[] f, int n) {
        String kind = f[0];
        int want = kind.equals("update") ? 3 : kind.equals("branch") ? 6 : kind.equals("member") ? 10
                : kind.equals("card") ? 8 : kind.equals("notif") ? 6 : kind.equals("coupon") ? 4
                : kind.equals("leafletpromo") ? 3 : kind.equals("leaflet") ? 6 : -1;
        if (want < 0 || f.length != want) {
            throw new IllegalStateException("apistub: seed.txt line " + n + ": bad record '" + kind + "' with " + f.length + " fields");
        }
        switch (kind) {
            case "update":
                version = f[1];
                status = f[2];
                break;
            case "branch": {
                Branch b = new Branch();
                b.kode = f[1]; b.name = f[2]; b.address = f[3]; b.latitude = f[4]; b.longitude = f[5];
                branches.add(b);
                break;
            }
            case "member": {
                Member m = new Member();
                m.kodemember = f[1]; m.password = f[2]; m.nama = f[3]; m.email = f[4]; m.kodeCabang = f[5];
                m.memberId = f[6]; m.noHp = f[7]; m.flagActive = f[8]; m.point = f[9];
                m.registered = true;
                members.put(m.kodemember, m);
                break;
            }
            case "card": {
                Member m = new Member();
                m.kodemember = f[1]; m.password = ""; m.nama = f[2]; m.email = f[3]; m.kodeCabang = f[4];
                m.memberId = f[5]; m.noHp = f[6]; m.flagActive = "N"; m.point = f[7];
                members.put(m.kodemember, m);
                break;
            }
            case "notif": {
                Notif x = new Notif();
                x.id = Integer.parseInt(f[1]); x.kodeCabang = f[2]; x.title = f[3]; x.message = f[4]; x.urlImage = f[5];
                notifs.add(x);
                break;
            }
            case "leafletpromo": {
                LeafletPromo x = new LeafletPromo();
                x.id = f[1]; x.name = f[2];
                leafletPromos.add(x);
                break;
            }
            case "leaflet": {
                Leaflet l = new Leaflet();
                l.id = f[1]; l.promoId = f[2]; l.kodeCabang = f[3]; l.filename = f[4]; l.colour = f[5];
                leaflets.add(l);
                break;
            }
            default: {
                Coupon c = new Coupon();
                c.kodemember = f[1]; c.code = f[2]; c.used = f[3].equals("Y");
                coupons.add(c);
            }
        }
    }
}
