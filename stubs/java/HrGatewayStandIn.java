// Stands in for the partner's HR gateway (HTTPS) that SystemController.ApplyAccount and
// AccountServiceImpl.SyncAccountWithTSMC call through GlobalUtils.getHostUrlByTSMC (a POST with a
// JSON body): ".../isValidWCTAcct" with {"account": "<e-mail>"} answers true or false, and
// ".../getValidWCTAcct" answers the JSON array of valid e-mails. The valid e-mails are the ones
// given at start. The company global info keys TSMC_IS_VALIDATE_WCT_ACCOUNT_URL and
// TSMC_GET_VALID_WCT_ACCOUNT_URL point the server at it. The certificate is a self-signed one
// made with the JDK's keytool once per JVM; the server checks it against its trust store, so it
// runs with -Djavax.net.ssl.trustStore=<the file printed at start> -Djavax.net.ssl.trustStorePassword=standin
// (tests in the same JVM take clientSocketFactory()).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HrGatewayStandIn {

    private static final char[] PASSWORD = "standin".toCharArray();

    private static File keystore;
    private static KeyStore store;

    private final Set<String> validEmails = new LinkedHashSet<>();

    /** args: port, then the valid e-mails. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        start(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        System.out.println("HrGatewayStandIn listening on https://localhost:" + port
                + "/HREMERGENCY/rest/isValidWCTAcct and .../getValidWCTAcct; its certificate (trust store, PKCS12): " + keystore);
    }

    /** Port 0 picks a free port (server.getAddress().getPort()). */
    public static HttpsServer start(int port, String... validEmails) throws Exception {
        HrGatewayStandIn standIn = new HrGatewayStandIn();
        for (String email : validEmails) {
            standIn.validEmails.add(email.toLowerCase());
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    /** Sockets that trust this stand-in's certificate (and no other), for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public static synchronized SSLSocketFactory clientSocketFactory() throws Exception {
        keyStore();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    private static synchronized KeyStore keyStore() throws Exception {
        if (store != null) {
            return store;
        }
        keystore = new File(Files.createTempDirectory("hrgateway").toFile(), "standin.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        StandInJson.readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    private static SSLContext selfSignedContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        String body = new String(StandInJson.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (!ex.getRequestMethod().equals("POST")) {
            reply(ex, 405, "{\"error\":\"POST only\"}");
        } else if (path.endsWith("/isValidWCTAcct")) {
            Matcher account = Pattern.compile("\"account\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
            if (!account.find()) {
                reply(ex, 400, "{\"error\":\"account missing\"}");
            } else {
                reply(ex, 200, String.valueOf(validEmails.contains(account.group(1).replace("\\\"", "\"").toLowerCase())));
            }
        } else if (path.endsWith("/getValidWCTAcct")) {
            List<String> quoted = new ArrayList<>();
            for (String email : validEmails) {
                quoted.add("\"" + email.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            }
            reply(ex, 200, "[" + String.join(",", quoted) + "]");
        } else {
            reply(ex, 404, "{\"error\":\"not found\"}");
        }
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        StandInJson.reply(ex, status, "application/json; charset=utf-8", text);
    }
}
