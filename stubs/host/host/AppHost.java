package host;

import backend.BackendServer;
import keystore.AndroidKeyStoreProvider;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The host's part, as a device and its network would give it: installs the key store stand-in,
 * starts the backend stand-in once at the SERVER_URL of the app's settings, and makes the JVM's
 * HttpsURLConnection trust that server's certificate.
 */
public class AppHost {

    private static BackendServer backend;

    public static synchronized BackendServer setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        if (backend == null) {
            Properties settings = new Properties();
            try (FileInputStream in = new FileInputStream("src/main/assets/pnc_prd.properties")) {
                settings.load(in);
            }
            BackendServer server = new BackendServer(new File("stubs/backend/catalogue.json"));
            server.start(new URL(settings.getProperty("SERVER_URL")).getPort());
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("backend", server.certificate());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            backend = server;
        }
        return backend;
    }
}
