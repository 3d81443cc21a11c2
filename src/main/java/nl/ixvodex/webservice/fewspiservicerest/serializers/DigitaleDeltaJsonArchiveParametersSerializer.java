package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Properties;

import jakarta.servlet.http.HttpServletRequest;

/**
 * The Digitale Delta (DD-API) form of the archive parameters and locations. Only
 * their PI JSON form is written; what the service needs of it is the provider node of a request.
 */
public final class DigitaleDeltaJsonArchiveParametersSerializer {

	private DigitaleDeltaJsonArchiveParametersSerializer() {
	}

	/**
	 * The provider node of the request: the URL of the web application (scheme, host, port and
	 * context path) that answers it.
	 */
	public static String getNode(Properties properties, HttpServletRequest request) {
		StringBuffer url = request.getRequestURL();
		String uri = request.getRequestURI();
		return url.substring(0, url.length() - uri.length()) + request.getContextPath();
	}
}
