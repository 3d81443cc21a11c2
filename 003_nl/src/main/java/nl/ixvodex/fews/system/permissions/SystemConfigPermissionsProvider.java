/*
 * Builds the shared Permissions instance from the system configuration. The user groups config
 * file is read, nested group references are expanded into flat user lists, and each permission in
 * the permissions config file is passed to Permissions.addPermission for every user of each group
 * it names. Users also join groups through operating-system group references, through group
 * assignments read from the local users tables, and through a comma-separated system property.
 * needsRefresh compares the held config file objects with the current defaults, and refresh
 * rebuilds groups and permissions.
 */
package nl.ixvodex.fews.system.permissions;

import com.sun.jna.platform.win32.Advapi32Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.PermissionComplexType;
import nl.ixvodex.fews.castor.PermissionsComplexType;
import nl.ixvodex.fews.castor.UserGroupComplexType;
import nl.ixvodex.fews.castor.UserGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.UserGroupsComplexType;
import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.mc.UserToGroupMapping;
import nl.ixvodex.fews.common.tables.UserToGroupsMappingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;

import org.exolab.castor.xml.ValidationException;

public class SystemConfigPermissionsProvider implements PermissionsProvider
{
	/**
	 * Read once in the constructor, so refresh reuses the same assignments.
	 */
	private final Set<String> adminInterfaceAssignedGroups;
	private Permissions permissions;
	/**
	 * Either may be null when that config type has no default file; needsRefresh compares these
	 * references with the current defaults.
	 */
	private ConfigFile permissionsConfigFile;
	private ConfigFile userGroupsConfigFile;
	private Config config;
	private UserGroups userGroups;

	/**
	 * Looks up the current user by login name, then by display name, and returns the group ids
	 * mapped to that user; returns an empty set when neither name is found. Every failure is
	 * rethrown unchecked, so construction fails.
	 */
	private static Set<String> getAdminInterfaceAssignedGroups(DataStore dataStore)
	{
		final Set<String> assignedGroups = new LinkedHashSet<>();
		final UsersTable usersTable = new UsersTable(dataStore.getDataSource().getLocal());

		try
		{
			User user = usersTable.getByName(SystemUtils.USER_NAME);
			if (user == null)
			{
				user = usersTable.getByName(SystemUtils.getUserDisplayName());
			}
			if (user == null)
			{
				return assignedGroups;
			}

			final UserToGroupMapping[] assigneds = new UserToGroupsMappingsTable(dataStore.getDataSource().getLocal())
					.get(user);

			for (UserToGroupMapping assigned : assigneds)
			{
				assignedGroups.add(assigned.getUserGroup());
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		return assignedGroups;
	}

	public SystemConfigPermissionsProvider(final DataStore dataStore)
	{
		this.permissions = Permissions.getInstance();
		this.permissionsConfigFile = null;
		this.userGroupsConfigFile = null;
		this.config = dataStore.getConfig();
		this.userGroups = null;
		// Must be set before initPermissions, because createUserGroup reads it when building each
		// group.
		this.adminInterfaceAssignedGroups = getAdminInterfaceAssignedGroups(dataStore);

		initPermissions();
	}

	private void initPermissions()
	{
		try
		{
			ConfigFileSelection configFileSelection = config.getSystemConfigFiles().getDefaults();

			userGroupsConfigFile = configFileSelection.get(SystemConfigType.USER_GROUPS);
			// Without a user groups file the groups are empty, so every group reference in the
			// permissions file resolves to no users.
			userGroups = userGroupsConfigFile != null ? createUserGroups(userGroupsConfigFile,
					adminInterfaceAssignedGroups) : new UserGroups();

			permissionsConfigFile = configFileSelection.get(SystemConfigType.PERMISSIONS);
			// With no permissions file, createPermissions is skipped and Permissions is neither
			// cleared nor refilled here.
			if (permissionsConfigFile != null)
				createPermissions(permissionsConfigFile, userGroups);
		}
		catch (Exception e)
		{
			// Validation errors, circular references and duplicate ids all surface here as
			// RuntimeException, from both the constructor and refresh.
			throw new RuntimeException("Cannot initialize permissions", e);
		}
	}

	/**
	 * Returns the group's name, or its id when unnamed, or null if no group holds the user; with
	 * several matching groups the pick follows HashMap order, not config order.
	 */
	public String getFirstUserGroupName(String currentUser)
	{
		if (userGroups != null)
		{
			UserGroup group = userGroups.getFirstUserGroupForUser(currentUser);
			if (group != null)
			{
				return group.getName() != null ? group.getName() : group.getId();
			}
		}
		return null;
	}

	private void createPermissions(ConfigFile permissionsConfigFile, UserGroups userGroups) throws DataStoreException
	{
		// Clearing first matters because addPermission only adds entries.
		this.permissions.clearAllPermissions();

		PermissionsComplexType permissionsComplexType = (PermissionsComplexType) permissionsConfigFile
				.unmarshal(PermissionsComplexType.class);
		// permissions
		for (int i = 0, n = permissionsComplexType.getPermissionCount(); i < n; i++)
		{
			PermissionComplexType permission = permissionsComplexType.getPermission(i);
			// user groups
			for (int j = 0, m = permission.getUserGroupCount(); j < m; j++)
			{
				// An id that names no loaded group yields an empty array, so that reference grants
				// nothing.
				String[] userGroupUsers = userGroups.getUserGroupUsers(permission.getUserGroup(j).getId());
				// users
				for (int k = 0; k < userGroupUsers.length; k++)
				{
					this.permissions.addPermission(userGroupUsers[k], permission.getId());
				}
			}
		}
	}

	/**
	 * Recursively flattens a group into users. path holds the ids currently being expanded below
	 * the top group, so a chain that revisits one is a cycle, while a group reached through two
	 * separate branches is simply expanded twice.
	 */
	private static UserGroup createUserGroup(UserGroupComplexType userGroupType, HashMap<String, UserGroupComplexType> groups, HashSet<String> path,
			final Set<String> adminInterfaceAssignedGroups, ConfigFile configFile) throws Exception
	{
		// id, name
		String id = userGroupType.getId();
		String name = userGroupType.getName();

		// user groups and users
		UniqueList<String> users = Clasz.strings.newUniqueList();
		// iterate user groups and users
		for (int i = 0, n = userGroupType.getUserGroupComplexTypeChoiceCount(); i < n; i++)
		{
			UserGroupComplexTypeChoiceItem reference = userGroupType.getUserGroupComplexTypeChoice(i)
					.getUserGroupComplexTypeChoiceItem();
			// user
			if (reference.getUser() != null)
			{
				users.add(reference.getUser().getId());
				continue;
			}

			// user group
			if (reference.getUserGroup() != null)
			{
				String referencedUserGroupId = reference.getUserGroup().getId();

				UserGroupComplexType referencedUserGroup = groups.get(referencedUserGroupId);

				// A reference to an undefined id fails here, and createUserGroups rewraps it as
				// PermissionsException.
				if (referencedUserGroup == null)
					throw new ValidationException("User group with id: " + referencedUserGroupId + " does not exist");

				if (path.contains(referencedUserGroup.getId()))
				{
					// throw exception because of circular references
					throw configFile.error("Circular reference for nested user groups : %s",
							new Object[] { TextUtils.join(path.toArray(), "->") + "->" + referencedUserGroup.getId() });
				}

				// Added before recursing and removed after, so sibling references do not see each
				// other as cycles.
				path.add(referencedUserGroup.getId());

				UserGroup userGroup = createUserGroup(referencedUserGroup, groups, path, adminInterfaceAssignedGroups,
						configFile);
				path.remove(referencedUserGroup.getId());

				// add users
				for (String user : userGroup.getUsers())
					users.intern(user);

				continue;
			}

			// check if the user is in the provided system group reference
			if
			(
				reference.getSystemUserGroup() != null
				&& !Permissions.getInstance().isEnableAllPermission()
				&& isCurrentUserMemberOfSystemGroup(reference.getSystemUserGroup().getId())
			)
			{
				// Reached only for a system group reference when all-permissions mode is off and
				// the operating system reports the current user in that group; only the login name
				// is added.
				users.add(System.getProperty("user.name"));
			}
		}

		// Admin-interface assignments add both the login name and the display name.
		addCurrentUserIfAssignedInAdminInterface(users, id, adminInterfaceAssignedGroups);

		// add current user for groups listed in FEWS_USER_GROUPS_FOR_CURRENT_USER
		addCurrentUserIfNeeded(users, id);

		return new UserGroup(id, name, users);
	}

	/**
	 * Checks if user is in system group
	 *
	 * @param groupName
	 * @throws IOException
	 */
	private static boolean isCurrentUserMemberOfSystemGroup(String groupName) throws IOException
	{
		// find user system groups
		if (System.getProperty("os.name").startsWith("Win"))
			return isCurrentUserMemberOfWindowsSystemGroup(groupName);
		else
			return isCurrentUserMemberOfLinuxSystemGroup(groupName);
	}

	/**
	 * Hack method to support Linux system user groups
	 *
	 * @param groupName
	 * @throws IOException
	 */
	private static boolean isCurrentUserMemberOfLinuxSystemGroup(String groupName) throws IOException
	{
		// Runs "groups <user>" and takes the text after the first colon, splitting on spaces and
		// trimming each token. For example, "alice : alice staff" yields "", "alice" and "staff",
		// so "staff" matches. Output without a colon gives false.
		final String userName = System.getProperty("user.name");
		Process process = Runtime.getRuntime().exec(new String[] { "groups", userName });
		StringBuilder output = new StringBuilder(20);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream())))
		{
			// Lines are read after the process ends and joined without separators.
			ThreadUtils.waitFor(process);

			String line = null;
			while ((line = reader.readLine()) != null)
				output.append(line);
		}
		finally
		{
			// Closes the process's remaining streams as well as its output reader.
			process.getOutputStream().close();
			process.getErrorStream().close();
		}
		String[] groups = output.toString().split(":");
		if (groups.length < 2)
			return false;
		groups = groups[1].split(" ");

		// search current user group in the system user group
		for(String group : groups)
		{
			if (group.trim().equals(groupName))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Loads the NTSystem class through this class's loader by reflection and returns its group
	 * SIDs. Any reflective failure becomes RuntimeException, which fails the whole group load.
	 */
	static String[] getGroupSidIds()
	{
		// use NTSystem class to find current windows user group sids, loaded by reflection
		final String NA_SYSTEM = "com.sun.security.auth.module.NTSystem";
		final String NA_SYSTEM_GROUP_IDS_METHOD_NAME = "getGroupIDs";
		Object instance;
		String[] groupIDs;
		try
		{
			instance = SystemConfigPermissionsProvider.class.getClassLoader().loadClass(NA_SYSTEM).newInstance();
			groupIDs = (String[]) instance.getClass().getMethod(NA_SYSTEM_GROUP_IDS_METHOD_NAME).invoke(instance);
		}
		catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException
				| IllegalAccessException e)
		{
			throw new RuntimeException("Couldn't determine SidIds.", e);
		}
		return groupIDs;
	}

	/**
	 * Checks if user is in system group
	 *
	 * @param groupName
	 * @return true if user is in provided group
	 */
	private static boolean isCurrentUserMemberOfWindowsSystemGroup(String groupName)
	{
		// Each SID is resolved to an account and matched either as a bare name when the account
		// has no domain, or as "DOMAIN\name". For example, "CORP\Planners" matches domain CORP,
		// name Planners. SIDs that cannot be resolved are skipped.
		String[] groupIDs = getGroupSidIds();
		if (groupIDs == null)
			return false;

		for (String groupId : groupIDs)
		{
			try
			{
				// get account by sid
				Advapi32Util.Account account = Advapi32Util.getAccountBySid(groupId);
				// first option of comparison
				if (account.domain == null && account.name.equals(groupName))
					return true;

				// second option of comparison
				if ((account.domain + "\\" + account.name).equals(groupName))
					return true;
			}
			catch (Exception e)
			{
			} // not important other groups are valid
		}
		return false;
	}

	private static void addCurrentUserIfNeeded(UniqueList<String> user, String id)
	{
		// The property holds group ids separated by commas, compared exactly and without trimming.
		// For example, "A, B" matches "A" but not "B", because the second token is " B".
		String currentUser = System.getProperty("user.name");
		String substitutionForGroups = System.getProperty("FEWS_USER_GROUPS_FOR_CURRENT_USER");
		if (substitutionForGroups != null)
		{
			String[] groups = substitutionForGroups.split(",");
			for(String group : groups)
			{
				if (group.equals(id))
				{
					user.add(currentUser);
				}
			}
		}
	}

	private static void addCurrentUserIfAssignedInAdminInterface(final UniqueList<String> users,
			final String id, final Set<String> assignedUserGroups)
	{
		// Compares the group id against each assigned group and adds both user names on a match.
		for (String group : assignedUserGroups)
		{
			if (group.equals(id))
			{
				users.add(SystemUtils.USER_NAME);
				users.add(SystemUtils.getUserDisplayName());
			}
		}
	}

	public boolean needsRefresh()
	{
		// Compares references with != rather than equals, so any other file object, or a change
		// between null and a file, triggers a refresh.
		if (permissionsConfigFile != config.getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS))
			return true;
		if (userGroupsConfigFile != config.getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS))
			return true;
		return false;
	}

	public void refresh() throws PermissionsException
	{
		// Rebuilds groups and permissions but keeps adminInterfaceAssignedGroups from
		// construction.
		initPermissions();
	}

	/**
	 * Works in two passes: first every group is indexed by id, so references may point to groups
	 * defined later in the file; then each group is flattened.
	 */
	private static UserGroups createUserGroups(ConfigFile userGroupsConfigFile, Set<String> adminInterfaceAssignedGroups)
			throws
			DataStoreException, PermissionsException, IOException
	{
		UserGroups aUserGroups = new UserGroups();

		UserGroupsComplexType userGroupsType = (UserGroupsComplexType) userGroupsConfigFile
				.unmarshal(UserGroupsComplexType.class);

		// A capacity of count/0.75, rounded up, keeps the default load factor from forcing a
		// rehash.
		HashMap<String, UserGroupComplexType> groups = new HashMap<>(MathUtils.ceil(userGroupsType.getUserGroupCount() / 0.75));
		for (int i = 0, n = userGroupsType.getUserGroupCount(); i < n; i++)
		{
			UserGroupComplexType userGroup = userGroupsType.getUserGroup(i);
			groups.put(userGroup.getId(), userGroup);
		}
		for (int i = 0, n = userGroupsType.getUserGroupCount(); i < n; i++)
		{
			UserGroup userGroup;
			HashSet<String> path = new HashSet<String>();
			try
			{
				userGroup = createUserGroup(userGroupsType.getUserGroup(i), groups, path, adminInterfaceAssignedGroups,
						userGroupsConfigFile);
			}
			catch (Exception e)
			{
				// Any failure while flattening, including a circular reference, is reported as a
				// validation error.
				throw new PermissionsException("Validation error", e);
			}

			// addUserGroup returns the group it replaced, so a non-null result means two groups
			// share an id.
			if (aUserGroups.addUserGroup(userGroup) != null)
				throw new PermissionsException(
						"Duplicate user group id found " + userGroup.getId() + "\n" + userGroupsConfigFile);
		}

		return aUserGroups;
	}
}
