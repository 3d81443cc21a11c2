package nl.ixvodex.webservice.embeddedtomcat;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import nl.ixvodex.fews.system.data.DataStore;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.logging.log4j.LogManager;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.apache.logging.log4j.Logger;

/**
 * Serves the FEWS web services (the web application described by the WEB-INF/web.xml on the class
 * path) from an embedded Tomcat on a data store that is already open, e.g. the explorer's
 * (FewsExplorerEnvironment.startFewsWebServices loads this class by name and calls run and stop).
 * The data store is handed to the web application as the servlet context attribute "dataStore",
 * which WebserviceServletContextListener uses instead of opening a region of its own.
 */
public class FewsWebServicesEmbeddedTomcatServer {

	private static final Logger log = LogManager.getLogger();

	private Tomcat tomcat = null;

	/**
	 * Starts the server on the first free port from startPort to endPort and returns that port.
	 * With localhostOnly the connector is bound to the loopback address only. baseDir holds
	 * Tomcat's work files (a sub directory "FewsWebServicesTomcat" is created).
	 */
	public int run(int startPort, int endPort, boolean localhostOnly, String contextPath, File baseDir, DataStore dataStore) throws Exception {
		if (tomcat != null) throw new IllegalStateException("FewsWebServices already started");
		if (startPort > endPort) throw new IllegalArgumentException("FewsWebServices PortRange start > end: " + startPort + " >  " + endPort);
		int port = getFreePort(startPort, endPort, localhostOnly);

		File tomcatDir = new File(baseDir, "FewsWebServicesTomcat");
		File docBase = new File(tomcatDir, "webapp");
		if (!docBase.isDirectory() && !docBase.mkdirs()) throw new IOException("Can not create " + docBase);

		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(tomcatDir.getAbsolutePath());
		tomcat.setPort(port);
		if (localhostOnly) {
			tomcat.setHostname("localhost");
			tomcat.getConnector().setProperty("address", InetAddress.getLoopbackAddress().getHostAddress());
		}
		tomcat.getHost().getPipeline().addValve(new AccessLogValvePlus());

		// Only the web services' own descriptor: no default (JSP/static file) servlets and no scan of
		// every jar on the class path.
		tomcat.setAddDefaultWebXmlToWebapp(false);
		// The web.xml on the class path is mounted into the context by the WebXmlListener before
		// the context reads its deployment descriptor.
		Context context = tomcat.addWebapp(tomcat.getHost(), contextPath, docBase.getAbsolutePath());
		context.addLifecycleListener(new WebXmlListener());
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
		context.addServletContainerInitializer((classes, servletContext) -> servletContext.setAttribute("dataStore", dataStore), null);

		try {
			tomcat.start();
		} catch (LifecycleException e) {
			destroy(tomcat);
			throw e;
		}
		if (!context.getState().isAvailable()) {
			destroy(tomcat);
			throw new IllegalStateException("FewsWebServices web application " + contextPath + " failed to start, see the log");
		}
		this.tomcat = tomcat;
		log.info("FewsWebServices listening on port %s, context %s", port, contextPath);
		return port;
	}

	public void stop() {
		if (tomcat == null) return;
		destroy(tomcat);
		tomcat = null;
	}

	private static void destroy(Tomcat tomcat) {
		try {
			tomcat.stop();
			tomcat.destroy();
		} catch (LifecycleException e) {
			log.error("Stopping FewsWebServices failed %s", e);
		}
	}

	private static int getFreePort(int startPort, int endPort, boolean localhostOnly) throws IOException {
		IOException lastException = null;
		for (int port = startPort; port <= endPort; port++) {
			try (ServerSocket socket = new ServerSocket(port, 1, localhostOnly ? InetAddress.getLoopbackAddress() : null)) {
				return port;
			} catch (IOException e) {
				lastException = e;
			}
		}
		throw new IOException("No free port for FewsWebServices in " + startPort + " - " + endPort, lastException);
	}
}
