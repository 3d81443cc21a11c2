/*
 * Builds the permissions table for the current user from the default user-groups and permissions
 * system config files. Groups are resolved first, including nested groups and OS groups. The
 * current user is also added to any group assigned in the admin database tables, or named in a
 * system property. Each permission is then granted to every user of the groups it lists, in the
 * shared Permissions singleton. needsRefresh detects a change in the default config files, and
 * refresh rebuilds everything except the admin-assigned groups, which are read once at
 * construction.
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
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;

import org.exolab.castor.xml.ValidationException;

public class SystemConfigPermissionsProvider implements PermissionsProvider {
    /**
     * The shared singleton. createPermissions clears it before refilling it.
     */
    private Permissions permissions = Permissions.getInstance();
    private ConfigFile permissionsConfigFile = null;
    private ConfigFile userGroupsConfigFile = null;
    private Config config = null;
    private UserGroups userGroups = null;
    /**
     * Read once in the constructor; refresh reuses this set rather than querying the database
     * again.
     */
    private final Set<String> adminInterfaceAssignedGroups;

    /**
     * Looks the user up first by SystemUtils.USER_NAME and then by display name. If neither is
     * found the result is empty, and a database failure becomes a RuntimeException.
     */
    private static Set<String> getAdminInterfaceAssignedGroups(DataStore dataStore) {
        final Set<String> ret = new LinkedHashSet<>();
        ExtendedDataSource ds = dataStore.getDataSource();
        UsersTable usersTable = new UsersTable(ds.getLocal());
        try {
            User user = usersTable.getByName(SystemUtils.USER_NAME);
            // fall back to the user display name
            if (user == null) {
                user = usersTable.getByName(SystemUtils.getUserDisplayName());
            }
            if (user == null) {
                return ret;
            }
            UserToGroupsMappingsTable tbl = new UserToGroupsMappingsTable(ds.getLocal());
            final UserToGroupMapping[] userToGroupMappings = tbl.get(user);
            for (final UserToGroupMapping u : userToGroupMappings) {
                ret.add(u.getUserGroup());
            }
            return ret;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public SystemConfigPermissionsProvider(final DataStore dataStore) {
        // config and the admin groups must be set before initPermissions, which reads both.
        config = dataStore.getConfig();
        adminInterfaceAssignedGroups = getAdminInterfaceAssignedGroups(dataStore);
        initPermissions();
    }

    /**
     * If there is no user-groups file, an empty UserGroups is used. If there is no permissions
     * file, the singleton is not cleared, so it keeps whatever it already holds.
     */
    private void initPermissions() {
        try {
            // get config files
            ConfigFileSelection configFileSelection = config.getSystemConfigFiles().getDefaults();
            userGroupsConfigFile = configFileSelection.get(SystemConfigType.USER_GROUPS);
            userGroups = userGroupsConfigFile != null ? createUserGroups(userGroupsConfigFile, adminInterfaceAssignedGroups) : new UserGroups();
            permissionsConfigFile = configFileSelection.get(SystemConfigType.PERMISSIONS);
            if (permissionsConfigFile != null) {
                createPermissions(permissionsConfigFile, userGroups);
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot initialize permissions", e);
        }
    }

    /**
     * Returns the first matching group's name, or its id when it has no name. Returns null when
     * groups are missing or no group contains the user.
     */
    public String getFirstUserGroupName(final String userName) {
        if (userGroups != null) {
            final UserGroup userGroup = userGroups.getFirstUserGroupForUser(userName);
            if (userGroup != null) {
                return userGroup.getName() != null ? userGroup.getName() : userGroup.getId();
            }
        }
        return null;
    }

    /**
     * Each permission and group pair grants the permission id to every user of that group. For
     * example, permission P listing groups A {u1} and B {u1, u2} adds u1 twice and u2 once.
     */
    private void createPermissions(final ConfigFile permissionsFile, final UserGroups userGroups) throws DataStoreException {
        permissions.clearAllPermissions();
        final PermissionsComplexType permissionsComplexType = permissionsFile.unmarshal(PermissionsComplexType.class);
        for (int i = 0, count = permissionsComplexType.getPermissionCount(); i < count; i++) {
            final PermissionComplexType permissionComplexType = permissionsComplexType.getPermission(i);
            // for each user group in permission, get user group for config and get users
            for (int j = 0, c = permissionComplexType.getUserGroupCount(); j < c; j++) {
                final String[] usersInUserGroup = userGroups.getUserGroupUsers(permissionComplexType.getUserGroup(j).getId());
                for (String aUsersInUserGroup : usersInUserGroup) {
                    permissions.addPermission(aUsersInUserGroup, permissionComplexType.getId());
                }
            }
        }
    }

    /**
     * Resolves a group's users, including those of nested groups. parents holds the nested group
     * ids on the current chain from the top-level group, and each is removed once resolved, so
     * meeting one of them again on that chain raises ValidationException.
     */
    private static UserGroup createUserGroup(
        final UserGroupComplexType source,
        final HashMap<String, UserGroupComplexType> userGroupMap,
        final HashSet<String> parents,
        final Set<String> adminInterfaceAssignedGroups
    ) throws ValidationException, IOException {
        final String userGroupId = (source).getId();
        final String userGroupName = (source).getName();
        // Collects user ids without duplicates.
        final UniqueList<String> userGroupUsersMap = new UniqueList<>();
        final int count = source.getUserGroupComplexTypeChoiceCount();
        for (int i = 0; i < count; i++) {
            final UserGroupComplexTypeChoiceItem item = source.getUserGroupComplexTypeChoice(i).getUserGroupComplexTypeChoiceItem();
            if (item.getUser() != null) {
                userGroupUsersMap.add(item.getUser().getId());
            } else if (item.getUserGroup() != null) {
                // Look up user group for id
                final UserGroupComplexType userGroupFromMap = userGroupMap.get(item.getUserGroup().getId());
                // If user group does not exist throw a validation exception
                if (userGroupFromMap == null) {
                    throw new ValidationException(
                        "User group with id: " + item.getUserGroup().getId() + " does not exist");
                } else {
                    // The top-level id is never in parents, so a cycle is caught one level down.
                    // For A→B→A, the check fails when B is met again, and the message reads
                    // B->A->B in HashSet iteration order.
                    if (parents.contains(userGroupFromMap.getId())) {
                        throw new ValidationException(
                            "Circular reference for nested user groups : " +
                            TextUtils.join(parents.toArray(), "->") + "->" + userGroupFromMap.getId());
                    }
                    // Nested user group
                    parents.add(userGroupFromMap.getId());
                    final UserGroup resolveUserGroup = createUserGroup(
                        userGroupFromMap,
                        userGroupMap,
                        parents,
                        adminInterfaceAssignedGroups);
                    // Removed after resolving so that sibling branches may share a group. For
                    // example, A→B→D and A→C→D is accepted.
                    parents.remove(userGroupFromMap.getId());
                    String[] users = resolveUserGroup.getUsers();
                    for (String user : users) {
                        userGroupUsersMap.intern(user);
                    }
                }
            } else if (item.getSystemUserGroup() != null && !Permissions.getInstance().isEnableAllPermission()) {
                // Check if current session is in a system user group with the same id
                if (isCurrentUserMemberOfSystemGroup(item.getSystemUserGroup().getId())) {
                    // Adds the JVM user.name property, not SystemUtils.USER_NAME.
                    userGroupUsersMap.add(System.getProperty("user.name"));
                }
            }
        }
        // These run after the items, so a group can gain the current user even if it lists no
        // users itself.
        addCurrentUserIfAssignedInAdminInterface(userGroupUsersMap, userGroupId, adminInterfaceAssignedGroups);
        addCurrentUserIfNeeded(userGroupUsersMap, userGroupId);
        return new UserGroup(userGroupId, userGroupName, userGroupUsersMap);
    }

    private static boolean isCurrentUserMemberOfSystemGroup(final String systemGroupId) throws IOException {
        // An os.name starting with "Win" selects the SID lookup; any other OS runs the groups
        // command.
        if (System.getProperty("os.name").startsWith("Win")) {
            return isCurrentUserMemberOfWindowsSystemGroup(systemGroupId);
        }
        return isCurrentUserMemberOfLinuxSystemGroup(systemGroupId);
    }

    private static boolean isCurrentUserMemberOfLinuxSystemGroup(final String systemGroupId) throws IOException {
        final String user = System.getProperty("user.name");
        // Runs the groups command for the user and waits for it to exit before reading its output.
        // The process is destroyed in finally, whatever happens.
        final Process process = Runtime.getRuntime().exec("groups " + user);
        StringBuilder builder = new StringBuilder(20);
        try {
            ThreadUtils.waitFor(process);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } finally {
            process.destroy();
        }
        // Output lines are joined with no separator. The text after the first colon is split on
        // spaces and each part is trimmed before comparison. For "user : staff wheel", "wheel"
        // matches. Output without a colon gives false.
        final String[] split = builder.toString().split(":");
        if (split.length < 2) {
            return false;
        }
        for (final String group : split[1].split(" ")) {
            if (group.trim().equals(systemGroupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loaded by reflection so this class does not link against that platform class. Any reflection
     * failure becomes a RuntimeException.
     */
    static String[] getGroupSidIds() {
        try {
            final Class<?> aClass = SystemConfigPermissionsProvider.class.getClassLoader().loadClass("com.sun.security.auth.module.NTSystem");
            final Object o = aClass.newInstance();
            final Method method = aClass.getMethod("getGroupIDs");
            return (String[]) method.invoke(o);

        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Couldn't determine SidIds.", e);
        }
    }

    private static boolean isCurrentUserMemberOfWindowsSystemGroup(final String systemGroupId) {

        // Loop through groups the user is assigned
        final String[] groupSidIds = getGroupSidIds();
        if (groupSidIds == null) {
            return false;
        }

        for (String groupSidId : groupSidIds) {
            try {
                // A SID with no domain matches on its bare name. Otherwise the id must equal
                // domain\name. A SID that fails to resolve is skipped and the next one is tried.
                final Advapi32Util.Account accountBySid = Advapi32Util.getAccountBySid(groupSidId);
                // In case accountBySid.domain is null we assume that it is a local group
                if (accountBySid.domain == null && accountBySid.name.equals(systemGroupId)) {
                    return true;
                }
                // In case of domain groups be aware that the groupfilter will contain the prefix *domain\groupname*
                if ((accountBySid.domain + "\\" + accountBySid.name).equals(systemGroupId)) {
                    return true;
                }
            } catch (Exception ignored) {

            }

        }
        return false;
    }

    /**
     * The property is a comma-separated list of group ids, compared exactly without trimming. For
     * "a, b", group "a" matches but "b" does not, because the second entry is " b".
     */
    private static void addCurrentUserIfNeeded(final UniqueList<String> userGroupUsersMap, final String userGroupId) {
        // If we have to give specified groups to the current user we should do.
        final String clientUserGroupsToInclude = System.getProperty("FEWS_USER_GROUPS_FOR_CURRENT_USER");
        final String userName = System.getProperty("user.name");
        if (clientUserGroupsToInclude != null) {
            final String[] split = clientUserGroupsToInclude.split(",");
            for (final String s : split) {
                if (s.equals(userGroupId)) {
                    userGroupUsersMap.add(userName);
                }
            }
        }
    }

    /**
     * Adds both names, matching the two names getAdminInterfaceAssignedGroups tries when finding
     * the user.
     */
    private static void addCurrentUserIfAssignedInAdminInterface(final UniqueList<String> userGroupUsersMap, final String userGroupId, final Set<String> adminInterfaceAssignedGroups) {
        // Add the current user to the groups assigned to it in the admin interface
        for (final String u : adminInterfaceAssignedGroups) {
            if (u.equals(userGroupId)) {
                userGroupUsersMap.add(SystemUtils.USER_NAME);
                userGroupUsersMap.add(SystemUtils.getUserDisplayName());
            }
        }
    }

    @Override
    public boolean needsRefresh() {
        // Compares by identity, so any different ConfigFile object returned for either type, or a
        // change between null and non-null, triggers a refresh.
        if (permissionsConfigFile != config.getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS)) {
            return true;
        }
        return userGroupsConfigFile != config.getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS);
    }

    @Override
    public void refresh() throws PermissionsException {
        // Re-reads the current default config files; adminInterfaceAssignedGroups is not
        // recomputed.
        initPermissions();
    }

    /**
     * The first pass maps every group by id so nested references can point to groups defined
     * later. The second pass resolves each group. If two groups share an id, the map keeps the
     * last one, and addUserGroup returning a previous entry raises PermissionsException.
     */
    private static UserGroups createUserGroups(
        final ConfigFile userListsFile,
        final Set<String> adminInterfaceAssignedGroups
    ) throws DataStoreException, PermissionsException, IOException {
        final UserGroups ret = new UserGroups();
        final UserGroupsComplexType userGroups = userListsFile.unmarshal(UserGroupsComplexType.class);
        // Fill map with user group complex types by id
        final UserGroupsComplexType userGroupsComplexType = userGroups;
        // The capacity is count / 0.75 rounded up, so the map holds every group without rehashing
        // at the default load factor; for example, 3 groups give 4.
        final HashMap<String, UserGroupComplexType> userGroupComplexTypeHashMap = new HashMap<>(MathUtils.ceil(userGroupsComplexType.getUserGroupCount() / 0.75));
        for (int i = 0; i < userGroupsComplexType.getUserGroupCount(); i++) {
            final UserGroupComplexType userGroupComplexType = userGroupsComplexType.getUserGroup(i);
            userGroupComplexTypeHashMap.put(userGroupComplexType.getId(), userGroupComplexType);
        }
        for (int i = 0; i < userGroupsComplexType.getUserGroupCount(); i++) {
            UserGroup userGroup;
            try {
                // Each top-level group starts with an empty chain, and its own id is not added to
                // it.
                final HashSet<String> parents = new HashSet<>();
                userGroup = createUserGroup(
                    userGroupsComplexType.getUserGroup(i),
                    userGroupComplexTypeHashMap,
                    parents,
                    adminInterfaceAssignedGroups);
            } catch (ValidationException e) {
                throw new PermissionsException("Validation error", e);
            }
            // In case user group already exists throw an PermissionsException (duplicate)
            UserGroup old = ret.addUserGroup(userGroup);
            if (old != null) {
                throw new PermissionsException("Duplicate user group id found " + userGroup.getId() + "\n" + String.valueOf(userListsFile));
            }
        }
        return ret;
    }
}
