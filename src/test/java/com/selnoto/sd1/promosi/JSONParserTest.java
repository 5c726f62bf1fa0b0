package com.selnoto.sd1.promosi;

import static org.junit.Assert.assertEquals;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    private final JSONParser parser = new JSONParser();

    @Before
    public void setUp() {
        TestSupport.API.reset();
    }

    @Test
    public void unreachableServerGivesEmptyBody() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. The socket closes at the end of the try block,
        // so nothing listens there when the request is made.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // A refused connection comes back as "", the same value LeafletActivity then fails to
        // parse as an array.
        assertEquals("", parser.makeHttpRequest("http://127.0.0.1:" + port + "/api/public/get_branch", "GET",
                new ArrayList<NameValuePair>()));
    }

    @Test
    public void getAndPostReturnTheBody() throws Exception {
        String base = TestSupport.API.baseUrl();

        String branches = parser.makeHttpRequest(base + "/get_branch", "GET", new ArrayList<NameValuePair>());
        // The body is the raw JSON text; here it is an array whose first branch is named "Cabang
        // Jakarta" in the seed data.
        assertEquals("Cabang Jakarta", new JSONArray(branches).getJSONObject(0).getString("branch_name"));

        List<NameValuePair> login = Arrays.<NameValuePair>asList(new BasicNameValuePair("kodemember", "1001"),
                new BasicNameValuePair("password", "rahasia1"));
        String token = new JSONObject(parser.makeHttpRequest(base + "/authenticate_new", "GET", login)).getString("token");
        assertEquals(32, token.length());

        List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("kodemember", "1001"),
                new BasicNameValuePair("oldpassword", "rahasia1"));
        // The POST form carries the member code and old password, and the reply's success field is
        // the string "1", not a number.
        assertEquals("1", new JSONObject(parser.makeHttpRequest(base + "/checkHash", "POST", form)).getString("success"));
    }
}
