/*
 * JUnit 4 RunListener, named in surefire's configuration: starts the server stand-in (NewsServer) before the
 * first test and makes one HTTPS request to it, so that SunJSSE starts on both ends before any Robolectric
 * sandbox puts Conscrypt first among the security providers; installs the device key store stand-in.
 */
package stubserver;

import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        NewsServer.start();
        AndroidKeyStoreProvider.install();
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://news-site.example/images/").openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.getResponseCode();
        c.disconnect();
    }
}
