/*
 * Reads the default user groups and permissions system config files and writes the resulting
 * grants into the shared Permissions instance. Both construction and refresh run initPermissions.
 * It builds the groups first, flattening nested groups recursively and rejecting missing or
 * circular references. Then it expands each permission's groups to user ids and passes every pair
 * to addPermission. needsRefresh compares the cached ConfigFile objects with the current defaults
 * by identity. When no permissions file exists, the shared map is cleared, which makes every check
 * allowed.
 */
package nl.ixvodex.fews.system.permissions;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import nl.ixvodex.fews.castor.PermissionComplexType;
import nl.ixvodex.fews.castor.PermissionsComplexType;
import nl.ixvodex.fews.castor.UserGroupComplexType;
import nl.ixvodex.fews.castor.UserGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.UserGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.UserGroupId;
import nl.ixvodex.fews.castor.UserGroupsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;

import org.exolab.castor.xml.ValidationException;

public class SystemConfigPermissionsProvider implements PermissionsProvider
{
    /**
     * This is the process-wide singleton, so every provider writes into the same object.
     */
    private Permissions             permissions           = Permissions.getInstance();

    private ConfigFile                  permissionsConfigFile  = null;
    private ConfigFile                 userGroupsConfigFile   = null;
    private Config config                 = null;

    public SystemConfigPermissionsProvider(Config config)
    {
        this.config = config;
        initPermissions();
    }

    private void initPermissions()
    {
        try
        {
            ConfigFileSelection<SystemConfigType> configFiles = config
                    .getSystemConfigFiles().getDefaults();

            userGroupsConfigFile = configFiles.get(SystemConfigType.USER_GROUPS);
            // Without a user groups file, every group lookup yields no users, so no grants are
            // added.
            UserGroups userGroups = userGroupsConfigFile != null
                ? createUserGroups(userGroupsConfigFile)
                : new UserGroups();

            // Kept so that needsRefresh can tell when the default file object changes.
            permissionsConfigFile = configFiles.get(SystemConfigType.PERMISSIONS);
            if (permissionsConfigFile != null)
                createPermissions(permissionsConfigFile, userGroups);
            else
                permissions.clearAllPermissions();
            
        }
        catch (Exception e)
        {
            // Any failure, including a PermissionsException for duplicate or circular groups,
            // reaches callers of the constructor or refresh as an unchecked exception. A failure
            // after clearAllPermissions leaves the map with whatever was added before it.
            throw new RuntimeException("Cannot initialize permissions", e);
        }
    }

    private void createPermissions(ConfigFile configFile, UserGroups userGroups)
            throws DataStoreException
    {
        // Clearing first stops grants from an earlier load surviving a refresh. If no pair is
        // added afterwards, the map stays null and all checks are allowed. If pairs are added only
        // for other users, the map is created empty and checks deny.
        permissions.clearAllPermissions();
        PermissionsComplexType castorAuthorisation = configFile
                .unmarshal(PermissionsComplexType.class);
        for (Enumeration e = castorAuthorisation.enumeratePermission(); e.hasMoreElements(); )
        {
            PermissionComplexType permission = (PermissionComplexType) e.nextElement();
            for (Enumeration ue = permission.enumerateUserGroup(); ue.hasMoreElements(); )
            {
                String userGroupId = ((UserGroupId) ue.nextElement()).getId();
                // An unknown group id gives an empty array, so the permission silently grants
                // nothing through it.
                String[] users = userGroups.getUserGroupUsers(userGroupId);
                for (int i = 0; i < users.length; i++)
                {
                    // addPermission drops any user that is not the local name or id.
                    permissions.addPermission(users[i], permission.getId());
                }
            }
        }
    }

    /**
     * Returns the group with all nested users flattened in. parentUserGroups holds the chain of
     * nested groups currently being expanded above this call. For example, A containing B
     * containing A puts B and then A in the set, and the second visit to B throws. The path in the
     * message follows HashSet order, not nesting order.
     */
    private UserGroup createUserGroup(UserGroupComplexType userGroupComplexType,
            HashMap<String, UserGroupComplexType> userGroupMap,
            HashSet<String> parentUserGroups) throws ValidationException
    {
        String id = userGroupComplexType.getId();
        HashSet<String> users = new HashSet<String>();
        for (Enumeration e = userGroupComplexType.enumerateUserGroupComplexTypeChoice(); e.hasMoreElements();)
        {
            UserGroupComplexTypeChoiceItem item = ((UserGroupComplexTypeChoice) e.nextElement())
                    .getUserGroupComplexTypeChoiceItem();
            if (item.getUser() != null)
            {
                String userId = item.getUser().getId();
                users.add(userId);
            }
            else
            {
                UserGroupComplexType userGroup = userGroupMap
                        .get(item.getUserGroup().getId());
                // A reference to a group id not present in the file fails validation.
                if (userGroup == null) 
                {
                    throw new ValidationException("User group with id: " + item.getUserGroup().getId()
                            + " does not exist");
                }
                //check for circular usergroup references
                if (parentUserGroups.contains(userGroup.getId()))
                {
                    String parentChildTree = TextUtils.join(parentUserGroups.toArray(), "->")
                        + "->" + userGroup.getId();
                    throw new ValidationException("Circular reference for nested user groups : "
                            + parentChildTree);
                }
                // Adding the id before recursing and removing it afterwards keeps the set limited
                // to the current path. Two sibling groups can therefore include the same child
                // without being reported as circular.
                parentUserGroups.add(userGroup.getId());
                Collections.addAll(users, createUserGroup(userGroup, userGroupMap,
                        parentUserGroups).getUsers());
                parentUserGroups.remove(userGroup.getId());
            }
        }
        // Also runs for nested groups while they are expanded, so a parent picks up the current
        // user through its child.
        addCurrentUserIfNeeded(users, id);
        return new UserGroup(id, users);
    }

    //Add the current user to the userGroup when its id is listed in FEWS_USER_GROUPS_FOR_CURRENT_USER
    private void addCurrentUserIfNeeded(HashSet<String> users, String id)
    {
        final String userName = System.getProperty("user.name");
        String groupsForUser = System.getenv("FEWS_USER_GROUPS_FOR_CURRENT_USER");
        if(groupsForUser!=null)
        {
            // Entries are compared exactly, with no trimming or case folding. For example, "a, b"
            // matches the ids "a" and " b" but not "b".
            String[] groups = groupsForUser.split(",");
            for (String group : groups)
            {
                if(group.equals(id))
                {
                    users.add(userName);
                }
            }
        }
    }

    @Override
    public boolean needsRefresh()
    {
        // Identity comparison, so a new ConfigFile object with the same content also counts as
        // changed, as does a file appearing or disappearing.
        if (permissionsConfigFile != config.getSystemConfigFiles().getDefaults()
                .get(SystemConfigType.PERMISSIONS))
            return true;
        if (userGroupsConfigFile != config.getSystemConfigFiles().getDefaults()
                .get(SystemConfigType.USER_GROUPS))
            return true;

        return false;
    }

    @Override
    public void refresh() throws PermissionsException
    {
            initPermissions();
    }

    private UserGroups createUserGroups(ConfigFile configFile)
            throws DataStoreException, PermissionsException
    {
        UserGroups userGroups = new UserGroups();
        UserGroupsComplexType castorGroups = configFile
                .unmarshal(UserGroupsComplexType.class);
        UserGroupComplexType[] userGroupsArray = castorGroups.getUserGroup();
        // Sizing at count / 0.75, rounded up, avoids rehashing under HashMap's default load
        // factor. For example, 6 groups give a capacity of 8.
        HashMap<String, UserGroupComplexType> userGroupMap =
                new HashMap<String, UserGroupComplexType>(MathUtils.ceil(castorGroups
                        .getUserGroupCount() / 0.75));
        for (int i = 0; i < userGroupsArray.length; i++)
        {
            // If two entries share an id, the later one wins here, and the duplicate check further
            // down rejects the file.
            userGroupMap.put(userGroupsArray[i].getId(), userGroupsArray[i]);
        }
        for (Enumeration e = castorGroups.enumerateUserGroup(); e.hasMoreElements(); )
        {
            // Each top-level group starts with an empty path, and a group already expanded as a
            // nested member is expanded again here.
            HashSet<String> parentUserGroups = new HashSet<String>();
            UserGroup userGroup;
            try
            {
                userGroup = createUserGroup((UserGroupComplexType) e.nextElement(),
                        userGroupMap, parentUserGroups);
            }
            catch (ValidationException e1)
            {
                throw new PermissionsException("Validation error", e1);
            }
            // addUserGroup returns the group previously stored under the same id, which signals a
            // duplicate.
            Object previousUserGroup = userGroups.addUserGroup(userGroup);
            if (previousUserGroup != null)
            {
                throw new PermissionsException("Duplicate usergroup id found "
                        + userGroup.getId() + "\n" + configFile);
            }
        }
        return userGroups;
    }

}
