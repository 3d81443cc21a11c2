/*
 * Sets up HTTPS client settings for the JVM from a client truststore and, optionally, a client
 * keystore. The public entry points check that the files exist and then write the javax.net.ssl
 * system properties. They also install a new default SSLContext that trusts the given store as
 * well as the JVM's built-in certificates. Finally they replace the default HostnameVerifier with
 * one that logs host name mismatches and then defers to the platform verifier. All state lives in
 * JVM-wide system properties and defaults, so each call affects every later HTTPS connection in
 * the process.
 */
package nl.ixvodex.fews.common.security.truststore;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public final class TrustStoreHandler {
    private static final Logger log = Logger.getLogger(TrustStoreHandler.class);
    /**
     * Captured once when the class loads, before any replacement is installed. Each later verifier
     * delegates to the platform original, so calling createHostnameVerifier again does not stack
     * wrappers.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Only static methods; no instances.
     */
    private TrustStoreHandler() {
    }

    /**
     * A null or missing file only produces a debug log; no property, context or verifier is
     * changed.
     */
    public static void setHttpsSessionPropertiesTrustStoreOnly(File clientTrustStore) {
        if (clientTrustStore == null || !clientTrustStore.exists()) {
            if (log.isDebugEnabled()) {
                log.debug("client truststore file " + clientTrustStore + " not found, so not setting system properties for https session.");
            }
        } else {
            setClientTrustStoreProperties(clientTrustStore);
            createHostnameVerifier();
        }
    }

    /**
     * Both files must exist or nothing changes. The keystore properties are written first because
     * initializeTrustStoreHandler, called from setClientTrustStoreProperties, reads
     * javax.net.ssl.keyStore to decide whether to build key managers.
     */
    public static void setHttpsSessionProperties(File clientKeyStore, File clientTrustStore) {
        if (clientKeyStore == null || !clientKeyStore.exists()) {
            if (log.isDebugEnabled()) {
                log.debug("client keystore file " + clientKeyStore + " not found, so not setting system properties for https session.");
            }
        } else if (clientTrustStore != null && clientTrustStore.exists()) {
            setClientKeyStoreProperties(clientKeyStore);
            setClientTrustStoreProperties(clientTrustStore);
            createHostnameVerifier();
        } else if (log.isDebugEnabled()) {
            log.debug("client truststore file " + clientTrustStore + " not found, so not setting system properties for https session.");
        }
    }

    private static void setClientKeyStoreProperties(File clientKeyStore) {
        if (clientKeyStore == null) {
            throw new IllegalArgumentException("clientKeyStore is null.");
        } else {
            // A keystore path or password that is already set as a system property wins; the given
            // file and the fixed default password only fill in unset values.
            if (System.getProperty("javax.net.ssl.keyStore") == null) {
                System.setProperty("javax.net.ssl.keyStore", clientKeyStore.getAbsolutePath());
            }
            if (System.getProperty("javax.net.ssl.keyStorePassword") == null) {
                System.setProperty("javax.net.ssl.keyStorePassword", "<keystore-password>");
            }

            if (log.isDebugEnabled()) {
                log.debug("Using client keystore file: " + System.getProperty("javax.net.ssl.keyStore"));
            }

        }
    }

    private static void setClientTrustStoreProperties(File clientTrustStore) {
        if (clientTrustStore == null) {
            throw new IllegalArgumentException("clientTrustStore is null.");
        } else {
            // The password comes from the system property when present, otherwise from a fixed
            // default. The same value is written back below, so the properties match what actually
            // opened the store.
            String trustStorePassWord = System.getProperty("javax.net.ssl.trustStorePassword");
            if (trustStorePassWord == null) {
                trustStorePassWord = "<keystore-password>";
            }

            // The SSLContext is built before the properties are written, so a store that fails to
            // load throws IllegalStateException and leaves the truststore properties unchanged.
            initializeTrustStoreHandler(clientTrustStore.getAbsolutePath(), trustStorePassWord);
            System.setProperty("javax.net.ssl.trustStore", clientTrustStore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassWord);
            if (log.isDebugEnabled()) {
                log.debug("Using client truststore file: " + System.getProperty("javax.net.ssl.trustStore"));
            }

        }
    }

    private static void createHostnameVerifier() {
        // A mismatch between the URL host and the session's peer host is only logged; the accept
        // or reject decision stays with the platform verifier.
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> {
            if (!hostname.equalsIgnoreCase(session.getPeerHost())) {
                log.warn("The host name in the https URL (" + hostname + ") does not match the one from the https session (" + session.getPeerHost() + "); this is usually due to failing reverse DNS lookups.");
            }

            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        });
    }

    /**
     * Builds a TLS context whose trust manager consults the given truststore and the JVM default
     * trust anchors. If javax.net.ssl.keyStore is set, it also builds key managers from that
     * keystore. The context then becomes the JVM-wide default.
     */
    private static void initializeTrustStoreHandler(String trustStoreFileName, String pwd) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trust anchors.
            tmf.init((KeyStore) null);
            X509TrustManager defaultTm = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm != null && tm instanceof X509TrustManager) {
                    defaultTm = (X509TrustManager) tm;
                    break;
                }
            }

            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (FileInputStream truststoreStream = new FileInputStream(trustStoreFileName)) {
                ks.load(truststoreStream, pwd.toCharArray());
            }
            TrustManagerFactory tmf2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf2.init(ks);
            X509TrustManager wrappedTm = null;
            for (TrustManager tm2 : tmf2.getTrustManagers()) {
                if (tm2 != null && tm2 instanceof X509TrustManager) {
                    wrappedTm = (X509TrustManager) tm2;
                    break;
                }
            }

            // Trusts certificates from the given truststore as well as the default ones of the JVM
            final X509TrustManager defaultTrustManager = defaultTm;
            final X509TrustManager storeTrustManager = wrappedTm;
            X509TrustManager combinedTm = new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        storeTrustManager.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    }
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Client certificate checks use only the JVM default trust anchors.
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }
            };
            KeyManager[] keyManagers = null;
            // Key managers are built only when a keystore path is set as a system property, either
            // beforehand by the caller or by setClientKeyStoreProperties.
            String keyStoreFileName = System.getProperty("javax.net.ssl.keyStore");
            if (keyStoreFileName != null) {
                String keyStorePassWord = System.getProperty("javax.net.ssl.keyStorePassword");
                char[] keyPwd = keyStorePassWord == null ? null : keyStorePassWord.toCharArray();
                // javax.net.ssl.keyStoreType is honoured when set; otherwise the platform default
                // keystore type is used.
                KeyStore clientKs = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType()));
                try (FileInputStream keystoreStream = new FileInputStream(keyStoreFileName)) {
                    clientKs.load(keystoreStream, keyPwd);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientKs, keyPwd);
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(keyManagers, new TrustManager[]{combinedTm}, null);
            // Replaces the process-wide default, so every later SSLContext.getDefault() user gets
            // this context.
            SSLContext.setDefault(ctx);
        } catch (Exception e) {
            // Any failure, such as a missing file, a wrong password or an unknown algorithm, is
            // wrapped into one unchecked exception.
            throw new IllegalStateException("Couldn\'t initialize truststore,", e);
        }
    }

    /**
     * Only two combinations act: a truststore alone, or both files. A keystore without a
     * truststore, or two nulls, does nothing.
     */
    public static void init(File clientTrustStore, File clientKeyStore) {
        if (clientKeyStore == null && clientTrustStore != null) {
            setHttpsSessionPropertiesTrustStoreOnly(clientTrustStore);
        }

        if (clientKeyStore != null && clientTrustStore != null) {
            setHttpsSessionProperties(clientKeyStore, clientTrustStore);
        }

    }
}
