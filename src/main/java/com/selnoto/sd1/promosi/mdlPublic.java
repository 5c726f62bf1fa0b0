package com.selnoto.sd1.promosi;

public class mdlPublic {

    String URL = "https://api.promo.example/api/public";
    String URL2 = "http://admin.promo.example/admin_local/public";

    public String GetURL(){
        return URL;
    }

    public String GetURL2(){
        return URL2;
    }
}
