package com.selnoto.sd1.promosi;

/**
 * Holds the three base URLs. Properties are read when an instance is created, so a change applies
 * only to instances made afterwards.
 */
public class mdlPublic {

    // Base URLs; a system property of the same name points a run at another server.
    String URL = System.getProperty("promosi.api.url", "https://api.promo.example/api/public");
    String URL2 = System.getProperty("promosi.admin.url", "http://admin.promo.example/admin_local/public");
    String URL_MYPOIN = System.getProperty("promosi.mypoin.url", "https://mypoin.example/api/public");

    public String GetURL(){
        return URL;
    }

    public String GetURL2(){
        return URL2;
    }

    public String GetURLMyPoin(){
        return URL_MYPOIN;
    }
}
