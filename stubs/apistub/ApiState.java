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

/** Members, tokens, OTPs, branches, notifications, coupons, promotions, leaflets and the app version. Callers synchronize on it. */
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
        String kodemember, code, promotion;
        boolean used;
    }

    /** A point transaction of a member at a branch (get_point sums them, get_mutasi lists them). */
    static final class Mutasi {
        String kodemember, kodeCabang, tanggal, penerimaan, pengeluaran;
    }

    /** A MyPoin transaction of a phone number; a number with one has a MyPoin account. */
    static final class MyPoinTrx {
        String noHp, date, type, amount;
    }

    static final class LeafletPromo {
        String id, name;
    }

    static final class Leaflet {
        String id, promoId, kodeCabang, filename, colour;
    }

    static final class PromoType {
        String id, name;
    }

    static final class Promotion {
        String id, type, desc, diskon, startDate, endDate;
        int maxAllocation;
    }

    static final class Complaint {
        String kodemember, email, message, branch;
    }

    static final class Trx {
        String kodemember, product, quantity, amount, date;
    }

    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();        // token -> kodemember
    final Map<String, Otp> otps = new HashMap<>();             // otp code -> otp
    final Map<String, Otp> lastOtp = new HashMap<>();          // kodemember -> newest otp
    final List<Branch> branches = new ArrayList<>();
    final List<Notif> notifs = new ArrayList<>();
    final List<Mutasi> mutasi = new ArrayList<>();
    final List<MyPoinTrx> myPoin = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();              // a coupon's id is its position + 1
    final List<PromoType> promoTypes = new ArrayList<>();
    final Map<String, Promotion> promotions = new LinkedHashMap<>();
    final List<Complaint> complaints = new ArrayList<>();
    final List<Trx> trxs = new ArrayList<>();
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

    /** The member's coupon of the promotion, or null. */
    Coupon couponOf(Member m, Promotion x) {
        for (Coupon c : coupons) {
            if (c.kodemember.equals(m.kodemember) && c.promotion.equals(x.id)) {
                return c;
            }
        }
        return null;
    }

    /** The promotion's allocation less the coupons taken of it. */
    int allocationLeft(Promotion x) {
        int n = x.maxAllocation;
        for (Coupon c : coupons) {
            if (c.promotion.equals(x.id)) {
                n--;
            }
        }
        return n;
    }

    /** A new unused coupon of the promotion for the member, with a code no other coupon has. */
    Coupon issueCoupon(Member m, Promotion x) {
        Coupon c = new Coupon();
        c.kodemember = m.kodemember;
        c.promotion = x.id;
        boolean taken;
        do {
            c.code = String.format("IK%s-%06d", x.id, random.nextInt(1000000));
            taken = false;
            for (Coupon o : coupons) {
                taken |= o.code.equals(c.code);
            }
        } while (taken);
        coupons.add(c);
        return c;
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
                : kind.equals("card") ? 8 : kind.equals("notif") ? 6 : kind.equals("coupon") ? 5
                : kind.equals("mutasi") ? 6 : kind.equals("mypoin") ? 5
                : kind.equals("promotype") ? 3 : kind.equals("promo") ? 8
                : kind.equals("trx") ? 6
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
            case "mutasi": {
                Mutasi x = new Mutasi();
                x.kodemember = f[1]; x.kodeCabang = f[2]; x.tanggal = f[3]; x.penerimaan = f[4]; x.pengeluaran = f[5];
                mutasi.add(x);
                break;
            }
            case "mypoin": {
                MyPoinTrx x = new MyPoinTrx();
                x.noHp = f[1]; x.date = f[2]; x.type = f[3]; x.amount = f[4];
                myPoin.add(x);
                break;
            }
            case "promotype": {
                PromoType t = new PromoType();
                t.id = f[1]; t.name = f[2];
                promoTypes.add(t);
                break;
            }
            case "promo": {
                Promotion x = new Promotion();
                x.id = f[1]; x.type = f[2]; x.desc = f[3]; x.diskon = f[4]; x.maxAllocation = Integer.parseInt(f[5]);
                x.startDate = f[6]; x.endDate = f[7];
                promotions.put(x.id, x);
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
            case "trx": {
                Trx t = new Trx();
                t.kodemember = f[1]; t.product = f[2]; t.quantity = f[3]; t.amount = f[4]; t.date = f[5];
                trxs.add(t);
                break;
            }
            default: {
                Coupon c = new Coupon();
                c.kodemember = f[1]; c.code = f[2]; c.used = f[3].equals("Y"); c.promotion = f[4];
                coupons.add(c);
            }
        }
    }
}
