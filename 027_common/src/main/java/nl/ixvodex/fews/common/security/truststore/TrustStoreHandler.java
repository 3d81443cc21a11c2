/*
 * Sets up TLS trust for the whole process. It builds one composite trust manager that accepts a
 * peer when any of several certificate sources accepts it: the JDK default, root certificates
 * bundled as classpath resources, an optional truststore file and, on Windows, the ROOT store and
 * optionally the MY store. It then installs that manager as the default SSLContext. The public
 * entry points decide, from which files exist, whether to also set the javax.net.ssl keystore and
 * truststore system properties, and whenever they build the context they also install a hostname
 * verifier. Host names added through addAlwaysTrustedHostName are shared state that the verifier
 * and the socket-based checks read on every use, so hosts added after initialization still take
 * effect.
 */
package nl.ixvodex.fews.common.security.truststore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.AsynchronousInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TrustStoreHandler {
    /**
     * Concurrent set so that hosts can be added from any thread while handshakes read it.
     * Membership skips both hostname verification and the certificate chain check on socket
     * connections; the SSLEngine server check does not consult it.
     */
    private static final Set<String> ALWAYS_TRUSTED_HOST_NAMES = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Logger log = LogManager.getLogger();
    /**
     * Captured at class load, before createHostnameVerifier replaces the default, so the
     * replacement delegates to the platform verifier rather than to itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Cached across calls to initializeTrustStoreHandler so a Windows store is loaded once. A null
     * value (not Windows, or store type unavailable) is retried on the next call because the check
     * is against null.
     */
    private static X509TrustManager windowsRootTrustManager;
    private static X509TrustManager windowsMyTrustManager;

    private TrustStoreHandler() {
    }

    /**
     * Builds the context without a truststore file, so trust comes only from the JDK, bundled and
     * Windows sources.
     */
    public static void initOnlyTrustedHostNames() {
        createHostnameVerifier();
        initializeTrustStoreHandler(null, null);
    }

    /**
     * If the file is null or missing, this only logs and neither the context nor the verifier
     * changes.
     */
    public static void setHttpsSessionPropertiesTrustStoreOnly(File clientTrustStore) {
        if (clientTrustStore != null && clientTrustStore.exists()) {
            setClientTrustStoreProperties(clientTrustStore);
            createHostnameVerifier();
        } else {
            log.debug("client truststore file %s not found, so not setting system properties for https session.", clientTrustStore);
        }
    }

    /**
     * Only the existence checks further down decide behaviour; the two blocks before them only
     * log. Both files exist: keystore and truststore are configured. Only the truststore exists:
     * the truststore-only path runs. The keystore exists but the truststore is missing: nothing is
     * set at all, so the keystore is ignored.
     */
    public static void setHttpsSessionProperties(File clientKeyStore, File clientTrustStore) {
        if (clientKeyStore != null) {
            try {
                log.debug("Checking for client keystore at: %s", clientKeyStore.getCanonicalPath());
                if (clientKeyStore.exists()) {
                    log.debug("Client keystore was found!");
                }
            } catch (IOException e) {
                log.error("client keystore was not found." + "%s", e);
            }
        }
        if (clientTrustStore != null) {
            try {
                log.debug("Checking for client truststore at: %s", clientTrustStore.getCanonicalPath());
                if (clientTrustStore.exists()) {
                    log.debug("Client truststore was found!");
                }
            } catch (IOException e) {
                log.error("client truststore was not found." + "%s", e);
            }
        }

        if (clientKeyStore != null && clientKeyStore.exists()) {
            if (clientTrustStore != null && clientTrustStore.exists()) {
                setClientKeyStoreProperties(clientKeyStore);
                setClientTrustStoreProperties(clientTrustStore);
                createHostnameVerifier();
            } else {
                log.debug("client truststore file %s not found, so not setting system properties for https session.", clientTrustStore);
            }
        } else if (clientTrustStore != null && clientTrustStore.exists()) {
            setHttpsSessionPropertiesTrustStoreOnly(clientTrustStore);
        } else {
            log.debug("client keystore file %s not found, so not setting system properties for https session.", clientKeyStore);
        }
    }

    private static void setClientKeyStoreProperties(File clientKeyStore) {
        if (clientKeyStore == null) {
            throw new IllegalArgumentException("clientKeyStore is null.");
        }
        // An existing system property wins, so command-line settings are never overridden here.
        // Path and password are checked separately, so a preset path without a password still gets
        // the built-in password.
        if (System.getProperty("javax.net.ssl.keyStore") == null) {
            System.setProperty("javax.net.ssl.keyStore", clientKeyStore.getAbsolutePath());
        }
        if (System.getProperty("javax.net.ssl.keyStorePassword") == null)
            System.setProperty("javax.net.ssl.keyStorePassword", "<keystore-password>");
        if (log.isDebugEnabled()) {
            log.debug("Using client keystore file: " + System.getProperty("javax.net.ssl.keyStore"));
        }
    }

    private static void setClientTrustStoreProperties(File clientTrustStore) {
        if (clientTrustStore == null) {
            throw new IllegalArgumentException("clientTrustStore is null.");
        }
        // The password comes from the existing property if set, otherwise from the built-in
        // default. The context is built before the properties are written, so a load failure
        // throws IllegalStateException and leaves the properties unchanged. Unlike the keystore
        // path, the trustStore path is always overwritten.
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "<keystore-password>");
        initializeTrustStoreHandler(clientTrustStore, password);
        System.setProperty("javax.net.ssl.trustStore", clientTrustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        if (log.isDebugEnabled()) {
            log.debug("Using client truststore file: " + System.getProperty("javax.net.ssl.trustStore"));
        }
    }

    private static void createHostnameVerifier() {
        // The lambda reads the trusted-host set at each verification, not at install time.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            if (ALWAYS_TRUSTED_HOST_NAMES.contains(host))
                return true;
            boolean verified = PLATFORM_HOSTNAME_VERIFIER.verify(host, session);
            if (!verified)
                log.warn("The host name in the https URL (" + host + ") does not match the certificate from the https session (" + session.getPeerHost() + ").");
            return verified;
        });
    }

    /**
     * Each call takes a fresh JDK manager, reloads the bundled certificates and the file, and
     * replaces the JVM default SSLContext. Any Exception is wrapped in IllegalStateException. A
     * null file means there is no configured store, and the password is then unused.
     */
    public static void initializeTrustStoreHandler(File trustStoreFile, String trustStorePassword) {
        try {
            log.debug("Start loading truststore certificates");
            ElapsedTime elapsedTime = ElapsedTime.start();
            TrustManagerFactory trustManagerFactJdkDefault = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JDK default truststore.
            trustManagerFactJdkDefault.init((KeyStore) null);
            X509TrustManager jdkTrustManager = logCertificateCount(getX509TrustManager(trustManagerFactJdkDefault), "JDK");
            if (windowsRootTrustManager == null) {
                windowsRootTrustManager = getWindowsTrustManager("Windows-ROOT");
            }
            // The MY store is added only when the includeWindowsMyTrustStore property, read
            // through SystemUtils, is exactly "true".
            if (windowsMyTrustManager == null && TextUtils.equals(SystemUtils.getProperty("includeWindowsMyTrustStore"), "true")) {
                windowsMyTrustManager = getWindowsTrustManager("Windows-MY");
            }
            X509TrustManager jarX509Certificates = getJarCertificatesTrustManager();
            X509TrustManager configuredTrustStore = getConfiguredTrustManager(trustStoreFile, trustStorePassword);
            // removeNull drops absent sources, and the array order is the order in which sources
            // are tried. Example: on Linux with no file the array is [JDK, bundled].
            X509TrustManager[] trustManagers = Clasz.x509TrustManagers.removeNull(new X509TrustManager[]{jdkTrustManager, jarX509Certificates, configuredTrustStore, windowsRootTrustManager, windowsMyTrustManager});
            X509ExtendedTrustManager trustManager = new X509ExtendedTrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Returns the union of the accepted issuers of every source, in array order.
                    ArrayBuilder<X509Certificate> certArrayList = Clasz.x509Certificates.newArrayBuilder();
                    ObjectArrayUtils.forEach(trustManagers, x509TrustManager -> certArrayList.addAll(x509TrustManager.getAcceptedIssuers()));
                    return certArrayList.build();
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                    // Matches against the host name resolved from the socket's remote address, not
                    // the name used in the URL.
                    if (ALWAYS_TRUSTED_HOST_NAMES.contains(socket.getInetAddress().getHostName()))
                        return;
                    // The first source that accepts the chain returns. If none does, each failure
                    // message is logged and the JDK manager runs once more so that its
                    // CertificateException is the one thrown. Example: a chain trusted only by
                    // Windows ROOT fails JDK, bundled and configured, then passes and logs
                    // Windows_ROOT.
                    StringBuilder sb = new StringBuilder(16);
                    for (X509TrustManager trustManager : trustManagers) {
                        try {
                            trustManager.checkServerTrusted(chain, authType);
                            log.debug("Server accepted by %s truststore", getName(trustManager));
                            return;
                        } catch (Exception e) {
                            sb.append(e.getMessage());
                        }
                    }
                    log.debug(sb);
                    jdkTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                    // Client chains follow the same host bypass and first-acceptor rule as server
                    // chains.
                    if (ALWAYS_TRUSTED_HOST_NAMES.contains(socket.getInetAddress().getHostName()))
                        return;
                    StringBuilder sb = new StringBuilder(16);
                    for (X509TrustManager trustManager : trustManagers) {
                        try {
                            trustManager.checkClientTrusted(chain, authType);
                            return;
                        } catch (Exception e) {
                            sb.append(e.getMessage());
                        }
                    }
                    log.debug(sb);
                    jdkTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    // Only the Socket and SSLEngine variants perform a real check; these
                    // two-argument forms throw.
                    throw new UnsupportedOperationException();
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) {
                    // Client certificates checked through an SSLEngine are rejected with this
                    // exception.
                    throw new UnsupportedOperationException();
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {
                    // The same first-acceptor loop as the socket variant, but it skips the
                    // trusted-host lookup and does not log which store accepted.
                    StringBuilder sb = new StringBuilder(16);
                    for (X509TrustManager trustManager : trustManagers) {
                        try {
                            trustManager.checkServerTrusted(chain, authType);
                            return;
                        } catch (Exception e) {
                            sb.append(e.getMessage());
                        }
                    }
                    log.debug(sb);
                    jdkTrustManager.checkServerTrusted(chain, authType);
                }

                // Compares by identity against the captured managers and reads the static Windows
                // fields at call time. The label is used only in the debug log.
                private String getName(X509TrustManager trustManager) {
                    if (trustManager == jdkTrustManager)
                        return "JDK";
                    else if (trustManager == windowsMyTrustManager)
                        return "Windows_MY";
                    else if (trustManager == windowsRootTrustManager)
                        return "Windows_ROOT";
                    else if (trustManager == jarX509Certificates)
                        return "Deltares";
                    else if (trustManager == configuredTrustStore)
                        return trustStoreFile.getPath();
                    return "unknown";
                }
            };
            // SSLContext.setDefault affects later callers of SSLContext.getDefault, not contexts
            // or factories already obtained.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.3");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLContext.setDefault(sslContext);

            log.debug("Truststore initialized in %s", elapsedTime);
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't initialize truststore,", e);
        }
    }

    private static X509TrustManager getX509TrustManager(TrustManagerFactory trustManagerFactory) {
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // This is an Error rather than an Exception, so it escapes the catch in
        // initializeTrustStoreHandler without being wrapped.
        throw new Error();
    }

    private static X509TrustManager getConfiguredTrustManager(File trustStore, String trustStorePassword) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        if (trustStore == null) {
            return null;
        }
        KeyStore keyStore;
        // The stream is closed by try-with-resources before the factory is initialized. The
        // password must be non-null whenever a file is given, because it is converted with
        // toCharArray.
        try (AsynchronousInputStream trustStoreInputStream = FileUtils.newBufferedInputStream(trustStore)) {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(trustStoreInputStream, trustStorePassword.toCharArray());
        }
        TrustManagerFactory trustManagerFactSystemDefault = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactSystemDefault.init(keyStore);
        return logCertificateCount(getX509TrustManager(trustManagerFactSystemDefault), trustStore.getPath());
    }

    private static X509TrustManager getJarCertificatesTrustManager() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty in-memory store, which must exist before entries can
        // be added.
        keyStore.load(null, null);
        // Three classpath certificates are stored under fixed aliases. If any one is expired or
        // not yet valid, checkValidity throws and the whole initialization fails.
        keyStore.setCertificateEntry("DeltaresRootCA1.cer", loadCertificate("DeltaresRootCA1.cer"));
        keyStore.setCertificateEntry("DeltaresRootCA2.cer", loadCertificate("DeltaresRootCA2.cer"));
        keyStore.setCertificateEntry("DeltaresRootCA3.cer", loadCertificate("DeltaresRootCA3.cer"));
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return logCertificateCount(getX509TrustManager(trustManagerFactory), "Deltares");
    }

    private static X509TrustManager logCertificateCount(X509TrustManager x509TrustManager, String name) {
        // The count logged is the number of accepted issuers, which is the number of trusted CA
        // certificates in that source.
        log.debug("Loaded %d certificates for trust store %s", x509TrustManager.getAcceptedIssuers().length, name);
        return x509TrustManager;
    }

    private static X509Certificate loadCertificate(String resourceName) throws CertificateException, IOException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
        // Resources are resolved through the current thread's context class loader.
        try (InputStream certificateStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName)) {
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
            certificate.checkValidity();
            return certificate;
        }
    }

    /**
     * Returns null when not on Windows or when no provider supports the type, so removeNull drops
     * this source. Failures from load still propagate.
     */
    private static X509TrustManager getWindowsTrustManager(String keyStoreType) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        if (!SystemUtils.IS_MS_WINDOWS) {
            return null;
        }
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
        } catch (KeyStoreException e) {
            log.debug(e.getMessage());
            return null;
        }
        keyStore.load(null, null);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return logCertificateCount(getX509TrustManager(trustManagerFactory), keyStoreType);
    }

    /**
     * Takes effect immediately for the verifier and the socket checks, with no re-initialization.
     * Hosts are never removed.
     */
    public static void addAlwaysTrustedHostName(String host) {
        ALWAYS_TRUSTED_HOST_NAMES.add(host);
    }

    /**
     * The four null combinations are handled by separate ifs, and exactly one of them matches.
     * With only a keystore, its properties are set if the file exists, and trust is then built
     * without a truststore file.
     */
    public static void init(File truststoreCerts, File keyStoreFile) {
        if ((keyStoreFile == null) && (truststoreCerts == null)) {
            TrustStoreHandler.initOnlyTrustedHostNames();
        }
        if ((keyStoreFile == null) && (truststoreCerts != null)) {
            TrustStoreHandler.setHttpsSessionPropertiesTrustStoreOnly(truststoreCerts);
        }
        if (keyStoreFile != null && (truststoreCerts != null)) {
            TrustStoreHandler.setHttpsSessionProperties(keyStoreFile, truststoreCerts);
        }
        if (keyStoreFile != null && (truststoreCerts == null)) {
            if (keyStoreFile.exists()) {
                setClientKeyStoreProperties(keyStoreFile);
            }
            TrustStoreHandler.initOnlyTrustedHostNames();
        }
    }
}
