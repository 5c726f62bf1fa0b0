/*
 * Plain holder of the registration result, with one getter and one setter per field and no checks.
 * Any field left unset reads as null.
 */
package com.selnoto.sd1.promosi;

/**
 * The member data received after registering, passed on to the local store and to HomeActivity.
 */
public class RegisterConstructor {
    private String id;
    private String nama;
    private String email;
    private String password;
    /**
     * The branch code and member code are kept as text, so values such as leading zeros pass
     * through unchanged.
     */
    private String kode_cabang;
    private String kode_member;
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKode_cabang() {
        return kode_cabang;
    }

    public void setKode_cabang(String kode_cabang) {
        this.kode_cabang = kode_cabang;
    }

    public String getKode_member() {
        return kode_member;
    }

    public void setKode_member(String kode_member) {
        this.kode_member = kode_member;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
