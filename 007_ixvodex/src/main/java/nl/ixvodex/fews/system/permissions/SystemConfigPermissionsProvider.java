/*
 * Loads the system configuration's user groups and permissions files and turns them into the
 * current user's entries in the shared Permissions instance. Construction first reads the groups
 * that the database's user tables assign to the current user. initPermissions then resolves every
 * configured group into a user list, following nested groups recursively, checking operating
 * system group membership and adding the current user for database or
 * FEWS_USER_GROUPS_FOR_CURRENT_USER assignments. createPermissions clears Permissions and calls
 * addPermission for each user of each group linked to each permission. needsRefresh compares the
 * loaded config files with the current defaults, and refresh repeats the whole load.
 */
package nl.ixvodex.fews.system.permissions;

import com.sun.jna.platform.win32.Advapi32Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.exolab.castor.xml.ValidationException;

public class SystemConfigPermissionsProvider implements PermissionsProvider {

    /**
     * Group names assigned to the current user in the database; they are read once in the
     * constructor and reused on every refresh.
     */
    private final Set<String> adminInterfaceAssignedGroups;

    private Permissions permissions = Permissions.getInstance();
    private ConfigFile permissionsConfigFile = null;
    private ConfigFile userGroupsConfigFile = null;
    private Config config = null;

    private UserGroups userGroups = null;

    /**
     * Looks the current user up by SystemUtils.USER_NAME, then by display name, and collects the
     * group of each mapping in order without repeats. An unknown user gives an empty set, and any
     * failure becomes a RuntimeException, which aborts construction.
     */
    private static Set<String> getAdminInterfaceAssignedGroups(DataStore dataStore) {
        final Set<String> result = new LinkedHashSet<String>();
        final ExtendedDataSource dataSource = dataStore.getDataSource();
        final UsersTable usersTable = new UsersTable(dataSource.getLocal());
        User user;
        try {
            user = usersTable.getByName(SystemUtils.USER_NAME);
            if (user == null) {
                user = usersTable.getByName(SystemUtils.getUserDisplayName());
            }
            if (user == null) {
                return result;
            }
            UserToGroupMapping[] userToGroupMappings = new UserToGroupsMappingsTable(dataSource.getLocal()).get(user);
            for (UserToGroupMapping userToGroupMapping : userToGroupMappings) {
                result.add(userToGroupMapping.getUserGroup());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    public SystemConfigPermissionsProvider(DataStore dataStore) {
        super();

        this.config = dataStore.getConfig();
        // Must be set before initPermissions, which passes it into group creation.
        this.adminInterfaceAssignedGroups = getAdminInterfaceAssignedGroups(dataStore);
        initPermissions();
    }

    private void initPermissions() {
        try {
            final ConfigFileSelection configFiles = config.getSystemConfigFiles().getDefaults();
            this.userGroupsConfigFile = configFiles.get(SystemConfigType.USER_GROUPS);
            // Without a user groups file, an empty UserGroups is used.
            this.userGroups = (this.userGroupsConfigFile != null ?
                    createUserGroups(userGroupsConfigFile, adminInterfaceAssignedGroups) : new UserGroups());

            this.permissionsConfigFile = configFiles.get(SystemConfigType.PERMISSIONS);
            // Without a permissions file, createPermissions is skipped, so the shared Permissions
            // keeps whatever it held before.
            if (this.permissionsConfigFile != null)
                createPermissions(this.permissionsConfigFile, userGroups);
        } catch (Exception e) {
            throw new RuntimeException("Cannot initialize permissions", e);
        }
    }

    /**
     * Returns the name of the first group UserGroups reports for the user, or its id when it has
     * no name, and null when no group is found.
     */
    public String getFirstUserGroupName(String user) {
        if (userGroups != null) {
            UserGroup userGroup = userGroups.getFirstUserGroupForUser(user);
            if (userGroup != null)
                return userGroup.getName() != null ? userGroup.getName() : userGroup.getId();
        }
        return null;
    }

    private void createPermissions(final ConfigFile permissionConfigFile, final UserGroups ug) throws DataStoreException {

        // Clearing first keeps a refresh from adding to old entries. It also leaves an empty,
        // non-null map, so permissions granted to nobody are denied rather than allowed.
        permissions.clearAllPermissions();
        final PermissionsComplexType permissionsConfig = permissionConfigFile.unmarshal(PermissionsComplexType.class);

        int permissionCount = permissionsConfig.getPermissionCount();
        for (int i = 0; i < permissionCount; i++) {
            PermissionComplexType permissionType = permissionsConfig.getPermission(i);


            // for every permission define users via its user group
			int ugCount = permissionType.getUserGroupCount();
			for (int j = 0; j < ugCount; j++) {
				// get user group id
				String userGroupId = permissionType.getUserGroup(j).getId();
				// Every user listed in the group is passed on; Permissions itself drops users
				// other than the current one.
				String[] usersForPermission = ug.getUserGroupUsers(userGroupId);

				int userCnt = usersForPermission.length;
				for (int k = 0; k < userCnt; k++) {
					permissions.addPermission(usersForPermission[k], permissionType.getId());
				}
			}
		}
    }

    /**
     * Resolves one group into its users from its choice items. A user item adds its id, a nested
     * group item merges the users of that group built recursively, and a system group item adds
     * the process user name when the operating system reports membership. processedUserGroups
     * holds the chain of nested groups currently being resolved.
     */
    private static UserGroup createUserGroup(UserGroupComplexType type, HashMap<String, UserGroupComplexType> userGroups,
                                             HashSet<String> processedUserGroups, Set<String> adminInterfaceAssignedGroups) throws ValidationException, IOException, InterruptedException {
        final String id = type.getId();
        final String name = type.getName();
        final UniqueList<String> usersForGroup = new UniqueList<String>();

        final int choiceItemCnt = type.getUserGroupComplexTypeChoiceCount();
        for (int i = 0; i < choiceItemCnt; i++) {
            final UserGroupComplexTypeChoiceItem itemType = type.getUserGroupComplexTypeChoice(i).getUserGroupComplexTypeChoiceItem();
            if (itemType.getUser() != null)
                usersForGroup.add(itemType.getUser().getId());
            else if (itemType.getUserGroup() != null) {
                UserGroupComplexType userGroupComplexType = userGroups.get(itemType.getUserGroup().getId());
                if (userGroupComplexType == null)
                    throw new ValidationException("User group with id: " + itemType.getUserGroup() + " does not exist");

                // Only groups on the current nesting path are in the set, because each is removed
                // again after its recursion, so a group reached twice through different parents is
                // allowed while a true cycle is not. E.g. for a group A that contains A, the first
                // A item is not yet in the set, so it is added and resolved again, and the second
                // A item throws.
                if (processedUserGroups.contains(userGroupComplexType.getId())) {
                    String referenceChain = TextUtils.join(processedUserGroups.toArray(), "->") + "->" + userGroupComplexType.getId();
                    throw new ValidationException("Circular reference for nested user groups : " + referenceChain);
                }
                processedUserGroups.add(userGroupComplexType.getId());

                UserGroup subGroup = createUserGroup(userGroupComplexType, userGroups, processedUserGroups, adminInterfaceAssignedGroups);
                processedUserGroups.remove(userGroupComplexType.getId());
                for (String u : subGroup.getUsers())
                    usersForGroup.intern(u);
            } else if (itemType.getSystemUserGroup() != null) {
                // Skipped under the all-permissions debug option; membership is checked for the
                // running user, so only this process's user can be added.
                if (!Permissions.getInstance().isEnableAllPermission() && isCurrentUserMemberOfSystemGroup(itemType.getSystemUserGroup().getId())) {
                    usersForGroup.add(System.getProperty("user.name"));
                }
            }
        }
        // Applied to every group, nested ones included, so an assignment on a subgroup also
        // reaches each group that contains it.
        addCurrentUserIfAssignedInAdminInterface(usersForGroup, id, adminInterfaceAssignedGroups);
        addCurrentUserIfNeeded(usersForGroup, id);

        return new UserGroup(id, name, usersForGroup);
    }

    /**
     * Any os.name starting with "Win" uses the Windows SID check; every other system uses the
     * groups command.
     */
    private static boolean isCurrentUserMemberOfSystemGroup(String systemGroup) throws IOException, InterruptedException {
        if (System.getProperty("os.name").startsWith("Win"))
            return isCurrentUserMemberOfWindowsSystemGroup(systemGroup);

        return isCurrentUserMemberOfLinuxSystemGroup(systemGroup);
    }

    private static boolean isCurrentUserMemberOfLinuxSystemGroup(String systemGroup) throws InterruptedException, IOException {
        String currentUser = System.getProperty("user.name");
        //this command gives us a user name and it's groups in format "currentUser : groupId1 groupId2 groupId3 ... "
        Process groupsProcess = Runtime.getRuntime().exec("groups " + currentUser);
        groupsProcess.waitFor();

        StringBuilder result = new StringBuilder(20);
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(groupsProcess.getInputStream()))) {
            String line;
            // Output lines are joined without a separator.
            while ((line = bf.readLine()) != null)
                result.append(line);
        } finally {
            groupsProcess.getOutputStream().close();
            groupsProcess.getErrorStream().close();
        }

        // Only grps[1], the text after the first colon, is searched; e.g. "user : staff wheel"
        // gives " staff wheel", whose space-separated parts "", "staff" and "wheel" are each
        // trimmed before an exact comparison. Output without a colon gives false.
        String grps[] = result.toString().split(":");
        if (grps.length < 2)
            return false;

        String groups[] = grps[1].split(" ");
        for (String group : groups)
            if (group.trim().equals(systemGroup))
                return true;

        return false;
    }

    /**
     * Loads NTSystem by name through the class loader and calls getGroupIDs reflectively, so this
     * class has no compile-time link to it. It returns the group SIDs of the running Windows
     * account, and any reflection failure becomes a RuntimeException.
     */
    static String[] getGroupSidIds() {
        Class<?> ntSystemClass;
        try {
            ntSystemClass = SystemConfigPermissionsProvider.class.getClassLoader().loadClass("com.sun.security.auth.module.NTSystem");
            final Object ntSystemInstance = ntSystemClass.newInstance();
            final Method groupIDs = ntSystemInstance.getClass().getMethod("getGroupIDs");
            return (String[]) groupIDs.invoke(ntSystemInstance);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Couldn't determine SidIds.", e);
        }
    }

    private static boolean isCurrentUserMemberOfWindowsSystemGroup(String systemGroup) {
        final String[] groupIDs = getGroupSidIds();
        if (groupIDs == null)
            return false;

        // A SID that cannot be resolved is skipped, so the remaining ones are still checked.
        for (String sidId : groupIDs) {
            try {
                Advapi32Util.Account account = Advapi32Util.getAccountBySid(sidId);
                // Matches the bare account name only when no domain is set; otherwise the
                // systemGroup value must be the domain, a backslash and the name.
                if (account.domain == null && account.name.equals(systemGroup))
                    return true;
                if ((account.domain + "\\" + account.name).equals(systemGroup))
                    return true;
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * Reads the comma-separated FEWS_USER_GROUPS_FOR_CURRENT_USER system property and adds the
     * process user name when one entry equals the group id exactly. E.g. "Admins,Editors" matches
     * a group Editors, but "Admins, Editors" yields " Editors" and does not.
     */
    private static void addCurrentUserIfNeeded(UniqueList<String> usersForGroup, final String groupId) {
        final String currentUser = System.getProperty("user.name");
        final String currentUserGroups = System.getProperty("FEWS_USER_GROUPS_FOR_CURRENT_USER");

        if (currentUserGroups != null) {
            String[] groups = currentUserGroups.split(",");
            for (String group : groups) {
                //if found related group for current user add that user to user group
                if (group.equals(groupId))
                    usersForGroup.add(currentUser);
            }
        }

    }

    /**
     * Adds both SystemUtils.USER_NAME and the display name, since Permissions.addPermission
     * accepts either spelling for the current user.
     */
    private static void addCurrentUserIfAssignedInAdminInterface(UniqueList<String> usersForGroup, final String groupId,
                                                                 Set<String> adminInterfaceAssignedGroups) {
        for (String adminInterfaceAssignedGroup : adminInterfaceAssignedGroups) {
            if (adminInterfaceAssignedGroup.equals(groupId)) {
                usersForGroup.add(SystemUtils.USER_NAME);
                usersForGroup.add(SystemUtils.getUserDisplayName());
            }
        }
    }

    /**
     * Compares object identity with the current defaults, so a replaced ConfigFile instance for
     * either type counts as a change.
     */
    public boolean needsRefresh() {
        return this.permissionsConfigFile != config.getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS) ||
                this.userGroupsConfigFile != config.getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS);
    }

    public void refresh() throws PermissionsException {
        initPermissions();
    }

    /**
     * Builds all configured groups in two passes. The first indexes groups by id so nested
     * references resolve regardless of order; the second resolves each group with its own empty
     * chain set. A later duplicate id replaces the earlier one in the index, and a non-null result
     * from addUserGroup is reported as a duplicate id.
     */
    private static UserGroups createUserGroups(ConfigFile userGroupConfigFile, Set<String> adminInterfaceAssignedGroups) throws DataStoreException, PermissionsException, IOException, InterruptedException {
        UserGroups result = new UserGroups();
        UserGroupsComplexType userGroupsConfig = userGroupConfigFile.unmarshal(UserGroupsComplexType.class);
        // A capacity of count / 0.75 matches HashMap's default load factor, so the index can hold
        // all groups without resizing.
        HashMap<String, UserGroupComplexType> map = new HashMap<String, UserGroupComplexType>(MathUtils.ceil(userGroupsConfig.getUserGroupCount() / 0.75));
        int ugCount = userGroupsConfig.getUserGroupCount();
        for (int i = 0; i < ugCount; i++) {
            UserGroupComplexType userGroup = userGroupsConfig.getUserGroup(i);
            map.put(userGroup.getId(), userGroup);
        }

        int userGroupCount = userGroupsConfig.getUserGroupCount();
        // Nothing is cached between iterations, so a nested group is rebuilt each time another
        // group references it.
        for (int i = 0; i < userGroupCount; i++) {
            HashSet<String> processedUserGroups = new HashSet<String>();
            UserGroup ug;
            try {
                ug = createUserGroup(userGroupsConfig.getUserGroup(i), map, processedUserGroups, adminInterfaceAssignedGroups);
            } catch (ValidationException e) {
                // Missing or circular group references are reported as a PermissionsException.
                throw new PermissionsException("Validation error", e);
            }
            if (result.addUserGroup(ug) != null)
                throw new PermissionsException("Duplicate user group id found " + ug.getId() + "\n" + userGroupConfigFile);
        }
        return result;
    }
}
