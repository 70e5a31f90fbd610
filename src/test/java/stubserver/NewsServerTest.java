/*
 * Starts NewsServer and drives it over HTTPS: the test fetches an app profile and an editorial
 * item on different host names, expects 404 for an unknown id and 401 with a message for a wrong
 * password, and the fetch helper asserts each status before returning the body.
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import org.junit.Test;

public class NewsServerTest {
    private static final String W = "/tncms/webservice/v1/";

    @Test
    public void servesProfileAndArticleByHostNameAndRefusesWrongPassword() throws Exception {
        NewsServer.start();
        assertTrue(fetch("https://news-site.example" + W + "app/profile?id=YOUR_APP_PROFILE_ID", null, 200).contains("\"tab1\""));
        assertTrue(fetch("https://newsroom.example" + W + "editorial/get?id=a2&app_content=true", null, 200).contains("\"access\":\"locked\""));
        fetch("https://newsroom.example" + W + "editorial/get?id=nope", null, 404);
        assertTrue(fetch("https://news.example" + W + "user/authenticate", "user=reader%40example.com&password=wrong", 401).contains("\"message\""));
    }

    private static String fetch(String url, String form, int status) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        if (form != null) {
            // Turning on output makes the connection send the form as a POST body.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
        }
        assertEquals(status, c.getResponseCode());
        // Codes of 400 and up make getInputStream throw, so their bodies come from getErrorStream.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
