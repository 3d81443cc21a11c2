/*
 * Decides which permissions the user running this process holds, and persists which of them that
 * user has switched off. SystemConfigPermissionsProvider fills the shared instance by calling
 * clearAllPermissions and then addPermission for every user of every group linked to a permission.
 * Only entries for this process's user name, USERID or display name are kept. hasPermission and
 * getAll read that map, applyUserSettings deactivates entries stored as disabled, and
 * saveToUserSettings writes inactive entries back. Until the map exists every check is allowed;
 * once it exists, anything not listed is denied.
 */
package nl.ixvodex.fews.system.permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to initialize permissions for current user. If no permissions companents configured all
 * permissions are allowed
 *
 */


public final class Permissions {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Prefix of the user settings subject; the trailing space separates it from the user name
	 * appended in saveToUserSettings and applyUserSettings.
	 */
	private static final String USER_SETTINGS_SUBJECT = "DisabledPermissions ";

	/**
	 * Every permission id passed to addPermission, whichever user it was for; getAll reports the
	 * ones the current user lacks as inactive.
	 */
	private UniqueList<String> configuredPermisions = null;
	/**
	 * Keyed by this instance's own spelling of userName, userId or userDisplayName, then by
	 * permission id. Null means not loaded, and hasPermission then allows everything; an empty map
	 * means loaded with nothing granted.
	 */
	private HashMap<String, HashMap<String, Permission>> userPermissions = null;
	private String userName = System.getProperty("user.name");
	private String userDisplayName = SystemUtils.getUserDisplayName();
	private String userId = SystemUtils.getenv("USERID");
	
	private static Permissions aThis = null;
	/**
	 * True only when getJarFile returns null for this class and the allPermissions system property
	 * is exactly "true"; it overrides every check in hasPermission and isConfigured, and disables
	 * system group membership in SystemConfigPermissionsProvider.
	 */
	private final boolean enableAllPermission = SystemUtils.getJarFile(Permissions.class) == null
		&& "true".equals(System.getProperty("allPermissions"));

	/**
	 * Returns the one shared instance created on the first call; this is the instance
	 * SystemConfigPermissionsProvider fills.
	 */
	public static Permissions getInstance() {
		if (aThis == null)
			aThis = new Permissions();
		return aThis;
	}
	
    /**
     * Builds a separate, non-shared instance for one named user, with no USERID or display name
     * and an already empty map, so unless all permissions are enabled hasPermission denies
     * everything until addPermission is called for that name.
     */
    public static Permissions getPermissionsForUser(String userName){
    	Permissions permissions = new Permissions();
   	
		permissions.userName = userName;
		permissions.userDisplayName = null;
		permissions.userId = null;
    	
		permissions.userPermissions = new HashMap<String, HashMap<String,Permission>>();
		
    	return permissions;
    }
	
    public String getUser(){
    	return userName;
    }
	
	private Permissions() {

		if (enableAllPermission)
			log.warn("ALL PERMISSIONS ENABLED -DallPermissions=true VM parameter debug option");
	}

	/**
	 * Checks one identity key. A null permission is allowed and a missing map allows with a
	 * warning, but once the map exists a null identity, an identity without entries or an unlisted
	 * permission is denied; a listed one answers with its active flag, which applyUserSettings may
	 * have cleared.
	 */
	private boolean hasPermission(String name, String permission) {

		if (permission == null)
			return true; 

		if (userPermissions == null) {
			log.warn("User permissions not initialized! Permission " + permission + " will be allowed");
			return true;
		}

		if (name == null)
			return false; // role not set then deny all

		HashMap<String, Permission> currentUserPermissions = userPermissions.get(name);
		if (currentUserPermissions == null)
			return false; // users which has no permissions denied all permissions

		Permission perm = currentUserPermissions.get(permission);
		if (perm == null)
			return false; // permission not found then deny all 

		return perm.isActive();
	}

	/**
	 * Tries userName, then userId, then userDisplayName, and grants as soon as one of them holds
	 * the permission as active; e.g. a permission added only under the display name is still
	 * granted.
	 */
	public boolean hasPermission(String permission) {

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
			log.debug("User " + userName + "/" + userId + "/" +  userDisplayName + " does not have permission " + permission);
		
		return false;
	}

	/**
	 * Clear all previously set permissions so they can be renewed from config file.
	 */
	synchronized void clearAllPermissions() {

		if (log.isDebugEnabled())
			log.debug("Clear current user permissions");

		// An empty map rather than null, so that from now on unlisted permissions are denied
		// instead of allowed.
		userPermissions = new LinkedHashMap<String, HashMap<String, Permission>>();
		configuredPermisions = null;
	}

	/**
	 * Sets users' permissions.
	 * */
	public synchronized void addPermission(String userName, String permission) {

		if (userPermissions == null)
			userPermissions = new LinkedHashMap<String, HashMap<String, Permission>>();

		if (userName == null)
			throw new IllegalArgumentException("user is null");
		
		if (permission == null)
			throw new IllegalArgumentException("permissions is null");
		
		if (configuredPermisions == null)
			configuredPermisions = new UniqueList<String>();

		// Recorded before the user match below, so ids given only for other users still appear in
		// getAll.
		configuredPermisions.intern(permission);
				
		
		// The entry is stored under this instance's own spelling because hasPermission and getAll
		// look keys up with exact case; e.g. an entry given for "ADMIN" when the user name is
		// "admin" is stored under "admin". A name matching none of the three identities is
		// ignored.
		String determinedUserName = null;
		if (TextUtils.equalsIgnoreCase(userName, this.userName))
			determinedUserName = this.userName;
		else if (TextUtils.equalsIgnoreCase(userName, userId))
			determinedUserName = userId;
		else if (TextUtils.equalsIgnoreCase(userName, userDisplayName))
			determinedUserName = userDisplayName;
		else
			return;
		
		if (log.isDebugEnabled())
			log.debug("Add user permissions: " + determinedUserName + "/" + permission);
		
		HashMap<String, Permission> thisUserPermissions = userPermissions.computeIfAbsent(determinedUserName, k -> new LinkedHashMap<String, Permission>());

		// An existing entry is kept, so adding the same pair twice leaves its active flag
		// unchanged.
		if (thisUserPermissions.get(permission) == null)
			thisUserPermissions.put(permission, new Permission(permission, true));
	}

	/**
	 * 
	 * @return a list of permissions, may be empty, but not null
	 */
	public Permission[] getAll() {

		if (configuredPermisions == null || userPermissions == null)
			return Permission.clasz.emptyArray();

		// Looks up userId first, unlike hasPermission, which starts at userName; the first
		// identity that has entries wins.
		HashMap<String, Permission> currentUserPermissions = userPermissions.get(userId);
		if (currentUserPermissions == null)
			currentUserPermissions = userPermissions.get(userName);

		if (currentUserPermissions == null)
			currentUserPermissions = userPermissions.get(userDisplayName);
		
		// The user's own entries come first, keeping their active flags, then each configured id
		// the user lacks is added as a new inactive Permission; e.g. configured A, B, C with the
		// user holding A gives A, B (inactive), C (inactive).
		final ArrayList<Permission> result = new ArrayList<Permission>(configuredPermisions.size());
		if (currentUserPermissions != null)
			result.addAll(currentUserPermissions.values());
		
		final int noOfAllPermisions = configuredPermisions.size();
		for (int i = 0; i < noOfAllPermisions; i++) {
			String id = configuredPermisions.get(i);
			if (currentUserPermissions != null && currentUserPermissions.containsKey(id))
				continue;
			result.add(new Permission(id, false));
		}
		return result.toArray(new Permission[result.size()]);
	}

	public boolean isConfigured() {

		// Unlike hasPermissions, this is also true when all permissions are enabled by the debug
		// option.
		return enableAllPermission || (userPermissions != null && !userPermissions.isEmpty());
	}

	public void saveToUserSettings() {

		// Falls back through userName, userId and userDisplayName to the first that has entries;
		// if none has any, the display name's subject is still cleared and nothing is written.
		String tempUserName = this.userName;
		Permission[] userPer = getFor(tempUserName);
		if (userPer.length < 1) {
			tempUserName = this.userId;
			userPer = getFor(tempUserName);
		}
		if (userPer.length < 1) {
			tempUserName = this.userDisplayName;
			userPer = getFor(tempUserName);			
		}

		final String subject = USER_SETTINGS_SUBJECT + tempUserName;
		// The whole subject is cleared first, so a permission reactivated since the last save
		// loses its stored value.
		clearUserSettings(subject);
		// Only inactive entries are written, as false under the lowercased id, so a missing value
		// means active.
		for (Permission permission : userPer)
			if (!permission.isActive())
				UserSettings.setBoolean(subject, permission.getId().toLowerCase(), false);
	}

	public void applyUserSettings() {

		// Same fallback order as saveToUserSettings, but the choice depends on whether a map
		// exists rather than whether it is empty; with no map nothing is applied.
		String tempUserName = this.userName;
		HashMap<String, Permission> userPer = getPermissionsFor(tempUserName);
		if (userPer == null) {
			tempUserName = this.userId;
			userPer = getPermissionsFor(tempUserName);
		}
		if (userPer == null) {
			tempUserName = this.userDisplayName;
			userPer = getPermissionsFor(tempUserName);			
		}
		if (userPer == null) 
			return;

		final String subject = USER_SETTINGS_SUBJECT + tempUserName;
		// stored userSettings permissions for any user
		final String[] deniedPermissions = UserSettings.getVariables(subject);
		final int numberOfDeniedPermissions = deniedPermissions.length;
		if (numberOfDeniedPermissions == 0)
			return;

		// to ignore case check
		HashMap<String, String> allNames = createdPermissionsIdMap(userPer.keySet().toArray(new String[userPer.size()]));

		// Stored names that match none of the user's permission ids, e.g. because the permission
		// is no longer configured; they are deleted from the settings at the end.
		ArrayList<String> incorrectStoredPermissions = new ArrayList<String>();
		for (int i = 0; i < numberOfDeniedPermissions; i++)
			// add disabled permissions to this user
			if (!UserSettings.getBoolean(subject, deniedPermissions[i], true)) {
				final String noCaseName = allNames.get(deniedPermissions[i]);
				if (noCaseName != null) {
					final Permission permission = userPer.get(noCaseName);
					if (permission != null)
						permission.setActive(false);
				} else
					incorrectStoredPermissions.add(deniedPermissions[i]);
			}

		if (incorrectStoredPermissions.size() > 0)
			// delete incorrect stored user settings permissions
			clearUserSettings(subject, incorrectStoredPermissions.toArray(new String[incorrectStoredPermissions.size()]));
	}

	/**
	 * Returns an array of one identity's entries, empty when nothing is loaded or the identity is
	 * unknown.
	 */
	private Permission[] getFor(String user) {

		if (userPermissions == null)
			return Permission.clasz.emptyArray();
		HashMap<String, Permission> perm = userPermissions.get(user);
		if (perm == null)
			return Permission.clasz.emptyArray();

		return perm.values().toArray(new Permission[perm.size()]);
	}

	/**
	 * Returns the stored map itself, so changes made through it, as in applyUserSettings, take
	 * effect in hasPermission.
	 */
	private HashMap<String, Permission> getPermissionsFor(String user) {

		if (userPermissions == null)
			return null;
		HashMap<String, Permission> perm = userPermissions.get(user);
		if (perm == null)
			return null;

		return perm;
	}

	/**
	 * Deletes the subject only when it holds stored variables.
	 */
	private static void clearUserSettings(final String subject) {

		final String[] allStoredPermissions = UserSettings.getVariables(subject);
		if (allStoredPermissions.length == 0)
			return;
		UserSettings.deleteSubject(subject);
	}

	private static void clearUserSettings(String subject, String[] incorrect) {

		for (String noCase : incorrect)
			UserSettings.deleteValue(subject, noCase);
	}

	// to replace upper case permissions ids with lower ones to operate a case ignore search
	private static HashMap<String, String> createdPermissionsIdMap(String[] previouslyAssigmedPermisions) {

		// Maps each lowercased id to its original spelling; if two ids differ only in case, the
		// later one in the array wins.
		HashMap<String, String> allPermissionsIds = new HashMap<String, String>(previouslyAssigmedPermisions.length);
		for (String permissionId : previouslyAssigmedPermisions)
			allPermissionsIds.put(permissionId.toLowerCase(), permissionId);
		return allPermissionsIds;
	}

	boolean isEnableAllPermission() {

		return enableAllPermission;
	}

	/**
	 * True once at least one identity has entries; the all-permissions option is ignored here.
	 */
	public boolean hasPermissions() {
		return userPermissions != null && !userPermissions.isEmpty();
	}
	
}
