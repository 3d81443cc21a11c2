package nl.ixvodex.webservice.common.utils;

import jakarta.servlet.http.HttpServletRequest;

import java.security.Principal;

import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.webservice.data.dac.common.UserGroup;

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

	/**
	 * Gives the user the permissions of the user group when the group holds the user; no user
	 * gets nothing.
	 */
	public static void addPermissionsForUsers(String user, Permissions permissions, UserGroup userGroup) {
		if (user == null || !userGroup.containsUser(user)) return;
		for (String permission : userGroup.getPermissions()) {
			permissions.addPermission(user, permission);
		}
	}

	/**
	 * Gives the user the permissions of the user group when the request's user is authenticated
	 * in the role named as the group (a system user of an external identity provider is given its
	 * groups as roles).
	 */
	public static void addPermissionsForSystemUsers(Object context, String user, Permissions permissions, UserGroup userGroup) {
		if (user == null || !(context instanceof HttpServletRequest request)) return;
		if (!request.isUserInRole(userGroup.getId())) return;
		for (String permission : userGroup.getPermissions()) {
			permissions.addPermission(user, permission);
		}
	}
}
