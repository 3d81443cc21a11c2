package nl.ixvodex.webservice.common.utils;

import jakarta.servlet.http.HttpServletRequest;

import java.security.Principal;

/**
 * The user of a web service request, for its permissions.
 */
public final class WebservicePermissionsUtils {

	private WebservicePermissionsUtils() {
	}

	/**
	 * The authenticated user of the request (the context is the servlet request); null when the
	 * request carries none.
	 */
	public static Principal getUserPrincipal(Object context) {
		if (context instanceof HttpServletRequest request) return request.getUserPrincipal();
		return null;
	}
}
