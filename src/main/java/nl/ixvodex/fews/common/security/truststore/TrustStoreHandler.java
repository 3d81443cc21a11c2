/*
 * Sets up the JVM-wide TLS defaults used for outgoing HTTPS. initializeTrustStoreHandler builds
 * one trust manager that tries, in turn, the JDK default, certificates bundled as class path
 * resources, an optional trust store file and, on Windows, the ROOT and MY stores. It installs
 * that manager with key managers from the javax.net.ssl.keyStore properties through
 * SSLContext.setDefault. createHostnameVerifier replaces the HttpsURLConnection default verifier
 * so that host names registered with addAlwaysTrustedHostName pass and all others go to the
 * platform verifier. init chooses a path from which files are given. Because the key store is read
 * from system properties during initialization, setClientKeyStoreProperties has to run before
 * setClientTrustStoreProperties.
 */
package nl.ixvodex.fews.common.security.truststore;

import java.io.File;
import java.io.FileInputStream;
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
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TrustStoreHandler {
	/**
	 * A concurrent set that is read on every check, so names added after initialization take
	 * effect at once while TLS threads read it.
	 */
	private static final Set<String> ALWAYS_TRUSTED_HOST_NAMES = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private static final Logger log = LogManager.getLogger();
	/**
	 * Captured at class load, before createHostnameVerifier replaces the default, so the new
	 * verifier delegates to the platform one and not to itself.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	/**
	 * Cached after the first successful lookup; they stay null off Windows, so the lookup is
	 * repeated on each initialization there.
	 */
	private static X509TrustManager windowsRootTrustManager;
	private static X509TrustManager windowsMyTrustManager;

	private TrustStoreHandler() {
	}

	/**
	 * Without a trust store file, the composite trust manager lacks the configured store, but a
	 * key store already given by system property is still loaded.
	 */
	public static void initOnlyTrustedHostNames () {
		createHostnameVerifier();
		initializeTrustStoreHandler(null, null);
	}

	/**
	 * A missing file changes nothing, not even the hostname verifier.
	 */
	public static void setHttpsSessionPropertiesTrustStoreOnly(File clientTrustStore) {
		if (clientTrustStore == null || !clientTrustStore.exists()) {
			if (log.isDebugEnabled())
				log.debug("client truststore file " + clientTrustStore + " not found, so not setting system properties for https session.");
			return;
		}
		setClientTrustStoreProperties(clientTrustStore);
		createHostnameVerifier();
	}

	public static void setHttpsSessionProperties(final File clientKeyStore, final File clientTrustStore) {
		if (clientKeyStore != null){
			try {
				log.debug("Checking for client keystore at: %s", clientKeyStore.getCanonicalPath());
				if (clientKeyStore.exists())
					log.debug("Client keystore was found!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (clientTrustStore != null) {
			try {
				log.debug("Checking for client truststore at: %s", clientTrustStore.getCanonicalPath());
				if (clientTrustStore.exists())
					log.debug("Client truststore was found!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		// Key store and trust store both missing: nothing is set. Only the trust store present:
		// the trust-only path. Only the key store present: nothing is set. Both present: both are
		// configured.
		if(clientKeyStore == null || !clientKeyStore.exists()){
			if (clientTrustStore == null || !clientTrustStore.exists()) {
				if (log.isDebugEnabled())
					log.debug("client keystore file " + clientKeyStore + " not found, so not setting system properties for https session.");
				return;
			}
			setHttpsSessionPropertiesTrustStoreOnly(clientTrustStore);
			return;
		}
		if(clientTrustStore == null || !clientTrustStore.exists()){
			if (log.isDebugEnabled())
				log.debug("client truststore file " + clientTrustStore + " not found, so not setting system properties for https session.");
			return;
		}
		// The key store goes first because setClientTrustStoreProperties triggers
		// initializeTrustStoreHandler, which reads javax.net.ssl.keyStore.
		setClientKeyStoreProperties(clientKeyStore);
		setClientTrustStoreProperties(clientTrustStore);
		createHostnameVerifier();
	}

	private static void setClientKeyStoreProperties(File clientKeyStore) {
		if (clientKeyStore == null)
			throw new IllegalArgumentException("clientKeyStore is null.");

		// Each property is set only when absent, so values given with -D take precedence over the
		// file and the default password.
		if (System.getProperty("javax.net.ssl.keyStore") == null)
			System.setProperty("javax.net.ssl.keyStore", clientKeyStore.getAbsolutePath());

		if (System.getProperty("javax.net.ssl.keyStorePassword") == null)
			System.setProperty("javax.net.ssl.keyStorePassword", "<keystore-password>");

		if (log.isDebugEnabled()) {
			log.debug("Using client keystore file: "+ System.getProperty("javax.net.ssl.keyStore"));
		}
	}

	private static void setClientTrustStoreProperties(File clientTrustStore) {
		if (clientTrustStore == null)
			throw new IllegalArgumentException("clientTrustStore is null.");

		// The existing password property wins over the default; the trust store is loaded before
		// the properties are written, so a load failure leaves them unchanged.
		String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword", "<keystore-password>");
		initializeTrustStoreHandler(clientTrustStore.getAbsolutePath(), trustStorePassword);
		System.setProperty("javax.net.ssl.trustStore", clientTrustStore.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
		if (log.isDebugEnabled()) {
			log.debug("Using client truststore file: "+ System.getProperty("javax.net.ssl.trustStore"));
		}
	}

	private static void createHostnameVerifier() {
		// Affects HttpsURLConnection instances created afterwards; calling it again just installs
		// an equivalent verifier.
		HttpsURLConnection.setDefaultHostnameVerifier((hostname, sslSession) -> {
			if (ALWAYS_TRUSTED_HOST_NAMES.contains(hostname))
				return true;
			return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, sslSession);
		});
	}

	/**
	 * A null path leaves the configured store out. Any failure, including an expired bundled
	 * certificate, is wrapped in IllegalStateException, and the earlier default SSLContext stays
	 * in place.
	 */
	public static void initializeTrustStoreHandler(String clientTrustStorePath, String trustStorePassword) {
		try {
			TrustManagerFactory defaultTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			defaultTrustManagerFactory.init((KeyStore) null);
			X509TrustManager jdkDefaultTrustManager = getX509TrustManager(defaultTrustManagerFactory);

			if (windowsRootTrustManager == null)
				windowsRootTrustManager = getWindowsTrustManager("WINDOWS-ROOT");
			if (windowsMyTrustManager == null)
				windowsMyTrustManager = getWindowsTrustManager("WINDOWS-MY");

			// removeNull drops the managers that are absent, such as the configured one without a
			// path or the Windows ones off Windows.
			X509TrustManager[] trustManagers = Clasz.x509TrustManagers.removeNull(new X509TrustManager[]{jdkDefaultTrustManager,
					getJarCertificatesTrustManager(),
					getConfiguredTrustManager(clientTrustStorePath, trustStorePassword),
					windowsRootTrustManager,
					windowsMyTrustManager});
			X509ExtendedTrustManager trustManager = new X509ExtendedTrustManager() {
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					ArrayBuilder<X509Certificate> builder = Clasz.x509Certificates.newArrayBuilder();
					// Accepted issuers are the union of all the managers' issuers.
					ObjectArrayUtils.forEach(trustManagers, t -> builder.addAll(t.getAcceptedIssuers()));
					return builder.build();
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
					// The name comes from the socket's address, and InetAddress.getHostName may
					// perform a reverse lookup.
					if (ALWAYS_TRUSTED_HOST_NAMES.contains(socket.getInetAddress().getHostName()))
						return;

					// The first manager that accepts the chain ends the check, and each rejection
					// is only logged at debug level.
					for (X509TrustManager trustManager : trustManagers) {
						try {
							trustManager.checkServerTrusted(chain, authType);
							return;
						} catch (Exception e) {
							log.debug(e.getMessage());
						}
					}
					// The JDK default is also first in the array, so this repeats its failed check
					// only to get a CertificateException to throw.
					jdkDefaultTrustManager.checkServerTrusted(chain, authType); // to throw exception
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
					if (ALWAYS_TRUSTED_HOST_NAMES.contains(socket.getInetAddress().getHostName()))
						return;

					for (X509TrustManager trustManager : trustManagers) {
						try {
							trustManager.checkClientTrusted(chain, authType);
							return;
						} catch (Exception e) {
							log.debug(e.getMessage());
						}
					}
					jdkDefaultTrustManager.checkClientTrusted(chain, authType);  // to throw exception
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
					// Unlike the socket variant, this has no always-trusted host name bypass.
					for (X509TrustManager trustManager : trustManagers) {
						try {
							trustManager.checkServerTrusted(chain, authType);
							return;
						} catch (Exception e) {
							log.debug(e.getMessage());
						}
					}
					jdkDefaultTrustManager.checkServerTrusted(chain, authType);  // to throw exception
				}
			};

			// The client keystore set by setClientKeyStoreProperties (or with -D) is used for client
			// authentication, as the JVM's own default context would.
			KeyManager[] keyManagers = null;
			String keyStoreFileName = System.getProperty("javax.net.ssl.keyStore");
			if (keyStoreFileName != null) {
				String keyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");
				// With no password property the key store is loaded and its keys are read with a
				// null password.
				char[] keyPassword = keyStorePassword == null ? null : keyStorePassword.toCharArray();
				KeyStore clientKeyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType()));
				try (FileInputStream in = new FileInputStream(keyStoreFileName)) {
					clientKeyStore.load(in, keyPassword);
				}
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagerFactory.init(clientKeyStore, keyPassword);
				keyManagers = keyManagerFactory.getKeyManagers();
			}

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
			// This replaces the JVM default context, so each call rebuilds and overrides the
			// previous one.
			SSLContext.setDefault(sslContext);

		} catch (Exception e) {
			throw new IllegalStateException("Couldn't initialize truststore,", e);
		}
	}

	private static X509TrustManager getX509TrustManager(TrustManagerFactory factory) {
		for (TrustManager trustManager : factory.getTrustManagers())
			if (trustManager instanceof X509TrustManager)
				return (X509TrustManager) trustManager;
		// Reached only if the factory yields no X509TrustManager.
		throw new Error();
	}

	private static X509TrustManager getConfiguredTrustManager(String clientTrustStorePath, String trustStorePassword) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		if (clientTrustStorePath == null)
			return null;

		KeyStore keyStore;
		try (FileInputStream in = new FileInputStream(clientTrustStorePath)) {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// The password is always non-null on this path because setClientTrustStoreProperties
			// supplies a default.
			keyStore.load(in, trustStorePassword.toCharArray());
		}
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		return getX509TrustManager(trustManagerFactory);
	}

	private static X509TrustManager getJarCertificatesTrustManager() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);

		for (String name : new String[]{"DeltaresRootCA1.cer", "DeltaresRootCA2.cer", "DeltaresRootCA3.cer"}) {
			// a certificate that is not on the class path is left out
			X509Certificate certificate = loadCertificate(name);
			// Resources are looked up through the context class loader.
			if (certificate != null) keyStore.setCertificateEntry(name, certificate);
		}

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		return getX509TrustManager(trustManagerFactory);
	}

	private static X509Certificate loadCertificate(String path) throws CertificateException, IOException {
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
		try (InputStream certificateInputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
			if (certificateInputStream == null) return null;
			X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(certificateInputStream);
			// An expired or not yet valid bundled certificate throws here and makes the whole
			// initialization fail.
			certificate.checkValidity();
			return certificate;
		}
	}

	private static X509TrustManager getWindowsTrustManager(String keyStoreType) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		if (!SystemUtils.IS_MS_WINDOWS)
			return null;

		KeyStore keyStore;
		try {
			// A store type the runtime does not provide is skipped with a debug message.
			keyStore = KeyStore.getInstance(keyStoreType);
		} catch (KeyStoreException e) {
			log.debug(e.getMessage());
			return null;
		}

		// For the Windows store types, load with null arguments reads the certificates from the
		// operating system store.
		keyStore.load(null, null);
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		return getX509TrustManager(trustManagerFactory);
	}

	/**
	 * Takes effect only where createHostnameVerifier or initializeTrustStoreHandler has already
	 * installed the checks that read this set.
	 */
	public static void addAlwaysTrustedHostName(String hostName) {
		ALWAYS_TRUSTED_HOST_NAMES.add(hostName);
	}

	public static void init(File clientTrustStore, File clientKeyStore) {
		// The four conditions exclude one another, so exactly one branch runs for any pair of
		// arguments.
		if(clientKeyStore== null && clientTrustStore == null){
			TrustStoreHandler.initOnlyTrustedHostNames();
		}
		if(clientKeyStore== null && clientTrustStore != null){
			TrustStoreHandler.setHttpsSessionPropertiesTrustStoreOnly(clientTrustStore);
		}
		if (clientKeyStore != null && clientTrustStore != null){
			TrustStoreHandler.setHttpsSessionProperties(clientKeyStore, clientTrustStore);
		}
		if (clientKeyStore != null && clientTrustStore == null){
			// With only a key store, its properties are set if the file exists, and
			// initOnlyTrustedHostNames then loads it through the javax.net.ssl.keyStore property.
			if (clientKeyStore.exists())
				setClientKeyStoreProperties(clientKeyStore);
			TrustStoreHandler.initOnlyTrustedHostNames();
		}
	}
}
