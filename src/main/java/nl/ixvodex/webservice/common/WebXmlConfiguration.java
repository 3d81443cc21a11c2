package nl.ixvodex.webservice.common;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletRegistration;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The configuration of the web services' web.xml, registered (logged) when the web application
 * starts: its servlets and the URL patterns they serve.
 */
public final class WebXmlConfiguration {

	private static final Logger log = LogManager.getLogger();

	private WebXmlConfiguration() {
	}

	/**
	 * Logs the servlets of the context's web.xml with their URL patterns.
	 */
	public static void registerWebXml(ServletContext servletContext) {
		Map<String, Collection<String>> mappings = new TreeMap<>();
		for (Map.Entry<String, ? extends ServletRegistration> entry : servletContext.getServletRegistrations().entrySet()) {
			mappings.put(entry.getKey(), entry.getValue().getMappings());
		}
		log.info("Web services %s: servlets %s", servletContext.getContextPath(), mappings);
	}
}
