// Stand-in for the app's backend (not the real server): the test certificate for the https hosts the app names.
// The key pair is made at run time with the JDK's keytool (no certificate is committed); the same PKCS12 file is
// the server's key store and the JVM's trust store.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {

    /** The https hosts named in src/main/java (grep "https://"), plus the loopback names. */
    static final String[] HOSTS = {"mobile.courseserver.example", "mobile.app-service.example",
            "apps.app-service.example", "localhost"};
    static final String PASSWORD = "changeit";

    static File keyStore() throws IOException, InterruptedException {
        File dir = new File(System.getProperty("standin.work", "target/standin"));
        File ks = new File(dir, "standin-" + Integer.toHexString(String.join(",", HOSTS).hashCode()) + ".p12");
        if (ks.isFile()) return ks;
        dir.mkdirs();
        File tmp = new File(dir, ks.getName() + ".tmp");
        tmp.delete();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String h : HOSTS) san.append(",dns:").append(h);
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + HOSTS[0],
                "-ext", san.toString(), "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", tmp.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0 || !tmp.renameTo(ks)) throw new IOException("keytool failed: " + log);
        return ks;
    }

    /** Server-side TLS from SunJSSE explicitly (Robolectric puts Conscrypt first in the provider list). */
    static SSLContext serverContext(File ks) throws Exception {
        warmUpJsse();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Under Robolectric, Conscrypt is security provider #1 and the JDK's own TLS then fails in
     * sun.security.ssl.NamedGroup's static init (Conscrypt rejects ECFieldF2m). Initialise JSSE once with Conscrypt
     * taken out, then put Conscrypt back where it was.
     */
    private static void warmUpJsse() throws Exception {
        Provider[] all = Security.getProviders();
        int at = -1;
        for (int i = 0; i < all.length; i++) if (all[i].getName().equals("Conscrypt")) at = i;
        if (at >= 0) Security.removeProvider("Conscrypt");
        try {
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(null, null, null);
            ctx.createSSLEngine();
        } finally {
            if (at >= 0) Security.insertProviderAt(all[at], at + 1);
        }
    }
}
