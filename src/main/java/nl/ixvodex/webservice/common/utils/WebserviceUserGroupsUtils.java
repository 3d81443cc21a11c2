package nl.ixvodex.webservice.common.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.UserGroupComplexType;
import nl.ixvodex.fews.castor.UserGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.UserGroupsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.webservice.data.dac.common.UserGroup;

/**
 * The user groups of the web services' permissions, read from the region's UserGroups.xml.
 */
public final class WebserviceUserGroupsUtils {

	private WebserviceUserGroupsUtils() {
	}

	/**
	 * The user groups of the file by id, each with its own users and those of the groups it
	 * nests; no file gives no groups. An unreadable file, an unknown nested group or a circular
	 * nesting is an IOException.
	 */
	public static Map<String, UserGroup> createUserGroups(ConfigFile userGroupsConfigFile) throws IOException {
		Map<String, UserGroup> res = new HashMap<>();
		if (userGroupsConfigFile == null) return res;
		UserGroupsComplexType userGroupsComplexType;
		try {
			userGroupsComplexType = userGroupsConfigFile.unmarshal(UserGroupsComplexType.class);
		} catch (DataStoreException e) {
			throw new IOException(e.getMessage(), e);
		}
		Map<String, UserGroupComplexType> complexTypes = new HashMap<>();
		for (UserGroupComplexType userGroup : userGroupsComplexType.getUserGroup()) {
			complexTypes.put(userGroup.getId(), userGroup);
		}
		for (UserGroupComplexType userGroup : userGroupsComplexType.getUserGroup()) {
			Set<String> users = new HashSet<>();
			addUsers(userGroup, complexTypes, new HashSet<>(), users);
			res.put(userGroup.getId(), new UserGroup(userGroup.getId(), users));
		}
		return res;
	}

	private static void addUsers(UserGroupComplexType userGroup, Map<String, UserGroupComplexType> complexTypes, Set<String> visited, Set<String> users) throws IOException {
		if (!visited.add(userGroup.getId())) throw new IOException("Circular reference for nested user groups: " + userGroup.getId());
		for (int i = 0, n = userGroup.getUserGroupComplexTypeChoiceCount(); i < n; i++) {
			UserGroupComplexTypeChoiceItem item = userGroup.getUserGroupComplexTypeChoice(i).getUserGroupComplexTypeChoiceItem();
			if (item.getUser() != null) {
				users.add(item.getUser().getId());
				continue;
			}
			UserGroupComplexType nested = complexTypes.get(item.getUserGroup().getId());
			if (nested == null) throw new IOException("User group with id: " + item.getUserGroup().getId() + " does not exist");
			addUsers(nested, complexTypes, visited, users);
		}
		visited.remove(userGroup.getId());
	}
}
