package nl.ixvodex.fews.system.permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Permissions - Access control list
 */
public final class Permissions
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * The trailing space is part of the prefix. The settings subject for user u is this prefix
	 * followed directly by u.
	 */
	private static final String USER_SETTINGS_SUBJECT = "DisabledPermissions ";

	private UniqueList<String> configuredPermisions = null;
	/**
	 * Keyed by user identity, then by permission id. A null map means nothing has been loaded yet,
	 * and hasPermission allows every permission; an empty map denies every permission.
	 */
	private HashMap<String, HashMap<String, Permission>/* permissions */> userPermissions = null;
	final private boolean enableAllPermission;

	/**
	 * These three identities are tried in turn. A permission granted to any one of them is enough.
	 */
	private String userName = System.getProperty("user.name");
	private String userDisplayName = SystemUtils.getUserDisplayName();
	private String userId = SystemUtils.getenv("USERID");

	private static Permissions aThis = null;

	private Permissions()
	{
		// The allPermissions switch takes effect only when getJarFile returns null for this class.
		this.enableAllPermission = SystemUtils.getJarFile(Permissions.class) == null && "true".equals(System.getProperty("allPermissions"));
		if (!enableAllPermission) {
			return;
		}
		log.warn("ALL PERMISSIONS ENABLED -DallPermissions=true VM parameter debug option");
	}

	/**
	 * Creates the shared instance on the first call and returns the same one after that.
	 */
	public static Permissions getInstance()
	{
		if (aThis == null)
			aThis = new Permissions();
		return aThis;
	}

	/**
	 * Builds a separate instance that does not replace the shared one. Id and display name are
	 * cleared, so only userName can match. The map is empty rather than null, so checks deny until
	 * addPermission is called.
	 */
	public static Permissions getPermissionsForUser(String userName)
	{
		Permissions permissions = new Permissions();
		permissions.userName = userName;
		permissions.userDisplayName = null;
		permissions.userId = null;
		permissions.userPermissions = new HashMap<>();
		return permissions;
	}

	public String getUser()
	{
		return userName;
	}

	/**
	 * Check if user has the requested permission
	 * 
	 * @param user
	 * @param permission
	 * @return true if user has permission else false
	 */
	private boolean hasPermission(final String user, final String permission)
	{
		if (permission == null)
			return true;
		// This test comes before the user test, so before loading even a null user is allowed.
		if (userPermissions == null)
		{
			log.warn("User permissions not initialized! Permission " + permission + " will be allowed");
			return true;
		}

		if (user == null)
			return false;
		HashMap<String/* permission id */, Permission> permissions = userPermissions.get(user);
		if (permissions == null)
			return false;

		Permission p = permissions.get(permission);
		if (p == null)
			return false;

		// A granted permission can still be inactive when applyUserSettings has disabled it.
		return p.isActive();

	}

	/**
	 * Check if current user has the requested permission
	 * 
	 * @param permission
	 * @return true if current user has permission else false
	 */
	public boolean hasPermission(String permission)
	{
		// no permission check
		if (enableAllPermission)
			return true;
		if (permission == null)
			return true;
		if (hasPermission(userName, permission))
			return true;
		if (hasPermission(userId, permission))
			return true;
		if (hasPermission(userDisplayName, permission))
			return true;
		if (log.isDebugEnabled())
		{
			String info = "User " + userName + "/" + userId + "/" + userDisplayName + " does not have permission " + permission;
			log.debug(info);
		}

		return false;
	}

	synchronized void clearAllPermissions()
	{
		if (log.isDebugEnabled())
			log.debug("Clear current user permissions");

		// The map is left empty, not null, so every check denies until permissions are added
		// again.
		this.userPermissions = new LinkedHashMap<>();
		this.configuredPermisions = null;
	}

	public synchronized void addPermission(String userName, String permission)
	{
		if (userPermissions == null)
			userPermissions = new LinkedHashMap<>();
		if (userName == null)
			throw new IllegalArgumentException("user is null");
		if (permission == null)
			throw new IllegalArgumentException("permissions is null");

		if (configuredPermisions == null)
			configuredPermisions = Clasz.strings.newUniqueList();
		// Every configured id is recorded, even when it is granted only to other users, so getAll
		// can list it as inactive.
		configuredPermisions.intern(permission);

		// check user
		String user;
		// The user name is matched case-insensitively but stored under this instance's own
		// spelling. That spelling is the exact key hasPermission looks up.
		if (TextUtils.equalsIgnoreCase(userName, this.userName))
			user = this.userName;
		else if (TextUtils.equalsIgnoreCase(userName, this.userId))
			user = this.userId;
		else if (TextUtils.equalsIgnoreCase(userName, this.userDisplayName))
			user = this.userDisplayName;
		else
			return; // no permissions needed for other users
		if (log.isDebugEnabled())
			log.debug("Add user permissions: " + user + "/" + permission);

		// find/add user permissions
		HashMap<String/* permission id */, Permission> permissions = userPermissions.computeIfAbsent(user, k -> new LinkedHashMap<>());

		// add configured permission
		Permission p = permissions.get(permission);
		// A repeated grant keeps the existing entry and its active flag.
		if (p == null)
			permissions.put(permission, new Permission(permission, true));
	}

	/**
	 * Returns all permissions for the current user
	 * 
	 * @return all permissions for the current user
	 */
	public Permission[] getAll()
	{
		if (configuredPermisions == null || userPermissions == null)
			return Permission.clasz.emptyArray();

		// find user permissions
		HashMap<String/* permission id */, Permission> permissions = userPermissions.get(userName);
		if (permissions == null)
			permissions = userPermissions.get(userId);
		if (permissions == null)
			permissions = userPermissions.get(userDisplayName);
		
		// create merged list of permissions
		ArrayList<Permission> list = new ArrayList<>(configuredPermisions.size());
		if (permissions != null)
			list.addAll(permissions.values());
		// Granted permissions come first in insertion order. Configured ids that were not granted
		// follow as inactive copies.
		for (int i = 0, n = configuredPermisions.size(); i < n; i++) {
			final String p = configuredPermisions.get(i);
			if (permissions!=null && permissions.containsKey(p))
				continue;
			list.add(new Permission(p, false));
		}

		return list.toArray(new Permission[list.size()]);
	}

	/**
	 * Returns true if permissions are configured and false if not
	 * 
	 * @return true if permissions are configured and false if not
	 */
	public boolean isConfigured()
	{
		// An empty map counts as not configured, for example after clearAllPermissions with no
		// grants for this user.
		return enableAllPermission || (userPermissions != null && !userPermissions.isEmpty());
	}

	/**
	 * Save permissions for current user
	 */
	public void saveToUserSettings()
	{
		// get permission and subject to save with
		String subject;
		Permission[] permissions = null;
		// The do/while(false) lets break skip the remaining fallbacks. If no identity has
		// permissions, the subject ends up as the display name with an empty array, so stored
		// settings are only cleared.
		do
		{
			subject = userName;
			permissions = getFor(subject);
			if (permissions.length > 0)
				break;

			subject = userId;
			permissions = getFor(subject);
			if (permissions.length > 0)
				break;

			subject = userDisplayName;
			permissions = getFor(subject);
			if (permissions.length > 0)
				break;
		}
		while (false);

		// prepare user settings subject for this user
		subject = USER_SETTINGS_SUBJECT + subject;

		// first remove current user settings permissions
		clearUserSettings(subject);

		// append permissions to user settings
		for (Permission p : permissions)
			if (!p.isActive())
				UserSettings.setBoolean(subject, p.getId().toLowerCase(), false);
	}

	/** Apply user settings to permissions */
	public void applyUserSettings()
	{
		// find user name and load user permissions
		String userId;
		HashMap<String, Permission> permissions;
		// Same fallback order as saveToUserSettings. If no identity has permissions, nothing
		// changes.
		do
		{
			userId = this.userName;
			permissions = getPermissionsFor(userId);
			if (permissions != null)
				break;

			userId = this.userId;
			permissions = getPermissionsFor(userId);
			if (permissions != null)
				break;

			userId = this.userDisplayName;
			permissions = getPermissionsFor(userId);
			if (permissions != null)
				break;

			return;
		}
		while (false);

		// find user settings variables to handle
		String subject = USER_SETTINGS_SUBJECT + userId;
		String[] variables = UserSettings.getVariables(subject);
		if (variables.length == 0)
			return;// nothing to handle

		// prepare map and list
		HashMap<String/* lower case permission id */, String/* permission id */> map = createdPermissionsIdMap(permissions
				.keySet().toArray(new String[permissions.size()]));
		ArrayList<String> permissionsToClearUserSettings = new ArrayList<>();

		// apply user settings
		for (int i = 0, n = variables.length; i < n; i++)
		{
			// The default is true, so a stored true or a missing value leaves the permission
			// active.
			if (UserSettings.getBoolean(subject, variables[i], true))
				continue;
			// find assign permission from user settings
			String permissionId = map.get(variables[i]);

			if (permissionId == null)
			{// current permission do not have variable. could be obsolete
				// Keys for ids this user no longer has are collected here and deleted after the
				// loop.
				permissionsToClearUserSettings.add(variables[i]);
				continue;
			}
			// get permission
			Permission permission = permissions.get(permissionId);
			if (permission!=null)
			// disable permission
			permission.setActive(false);
		}

		// clear user settings if any permissions are not exists
		if (permissionsToClearUserSettings.size() > 0)
			clearUserSettings(subject,
					(String[]) permissionsToClearUserSettings.toArray(new String[permissionsToClearUserSettings.size()]));
	}

	/**
	 * Returns an empty array, never null.
	 */
	private Permission[] getFor(String userId)
	{
		if (userPermissions == null)
			return Permission.clasz.emptyArray();
		// get permissions
		HashMap<String, Permission> p = userPermissions.get(userId);
		if (p == null)
			return Permission.clasz.emptyArray();

		return (Permission[]) p.values().toArray(new Permission[p.size()]);
	}

	private HashMap<String/* permission id */, Permission> getPermissionsFor(String userId)
	{
		if (userPermissions == null)
			return null;
		// get permissions
		HashMap<String, Permission> p = userPermissions.get(userId);
		if (p == null)
			return null;
		return p;
	}

	/**
	 * Deletes the whole subject, and only when it holds variables.
	 */
	private static void clearUserSettings(String subject)
	{
		String[] variables = UserSettings.getVariables(subject);
		if (variables.length == 0)
			return;
		UserSettings.deleteSubject(subject);
	}

	private static void clearUserSettings(String subject, String[] variables)
	{
		for (String variable : variables)
			UserSettings.deleteValue(subject, variable);
	}

	private static HashMap<String/* lower case permission id */, String/* permission id */> createdPermissionsIdMap(String[] permissionIds)
	{
		// create map
		HashMap<String/* lower case permission id */, String/* permission id */> map = new HashMap<>(permissionIds.length);
		for (String permissionId : permissionIds)
			map.put(permissionId.toLowerCase(), permissionId);

		return map;
	}

	/**
	 * Is enabled all permission
	 * 
	 * @return true if enabled
	 */
	boolean isEnableAllPermission()
	{
		return enableAllPermission;
	}

	/**
	 * Check is current user has permissions
	 * 
	 * @return true if current user has permissions
	 */
	public boolean hasPermissions()
    {
       // Requires permissions to have been added or cleared first, because userPermissions is null
       // until then.
       return !this.userPermissions.isEmpty();
    }
}
