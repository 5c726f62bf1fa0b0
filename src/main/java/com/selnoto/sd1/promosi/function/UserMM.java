/*
 * Holds user fields, all public and mutable; the shorter constructors delegate to the full one,
 * filling the fields they omit with empty strings.
 */
package com.selnoto.sd1.promosi.function;

public class UserMM {
    public String nama, email, kodemember, password, kode_cbg, token, member_id;

    public UserMM(String nama, String email,  String kodemember, String password, String kode_cbg, String token, String member_id) {
        this.nama = nama;
        this.email = email;
        this.kodemember = kodemember;
        this.password = password;
        this.kode_cbg = kode_cbg;
        this.token = token;
        this.member_id = member_id;
    }

    /**
     * Sets only kodemember and password; the other five fields become "".
     */
    public UserMM(String kodemember, String password) {
        this("", "", kodemember, password, "", "", "");
    }

    public UserMM(String nama, String email,  String password) {
        this(nama, email, "", password, "", "", "");
    }


}
