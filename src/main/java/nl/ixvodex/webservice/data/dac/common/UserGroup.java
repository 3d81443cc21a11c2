package nl.ixvodex.webservice.data.dac.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A user group of the web services (UserGroups.xml): its users, those of its nested groups
 * included, and the permissions that Permissions.xml gives the group.
 */
public class UserGroup {
	private final String id;
	private final Set<String> users;
	private final List<String> permissions = new ArrayList<>();

	public UserGroup(String id, Set<String> users) {
		this.id = id;
		this.users = new HashSet<>(users);
	}

	public String getId() {
		return id;
	}

	/**
	 * The user ids compare ignoring case, as the explorer's permissions do.
	 */
	public boolean containsUser(String user) {
		if (user == null) return false;
		for (String u : users) {
			if (u.equalsIgnoreCase(user)) return true;
		}
		return false;
	}

	public void addPermission(String permission) {
		if (!permissions.contains(permission)) permissions.add(permission);
	}

	public List<String> getPermissions() {
		return permissions;
	}
}
