package com.selnoto.sd1.promosi;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Makes a blocking HTTP request, so it must be called off the main thread.
 */
public class JSONParser {

    public JSONParser() {
    }

    /**
     * Sends params as a form body for "POST", or as a query string appended to url for "GET",
     * and returns the response body. Returns "" when the request fails.
     */
    public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
        String json = "";
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse;

            // Any method other than exactly "POST" (case-sensitive) is sent as GET.
            if (method.equals("POST")) {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                httpResponse = httpClient.execute(httpPost);
            } else {
                if (params != null && !params.isEmpty()) {
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // Uses "&" when the URL already has a query. For example, "a?x=1" with y=2
                    // gives "a?x=1&y=2".
                    url += (url.contains("?") ? "&" : "?") + paramString;
                }
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            // The body is read whatever the status code, so an error page is returned like data.
            if (httpEntity != null) {
                json = EntityUtils.toString(httpEntity, "utf-8");
            }
        } catch (Exception e) {
            Log.e("JSONParser", "Request failed: " + e.toString());
            json = "";
        }
        return json;
    }
}
