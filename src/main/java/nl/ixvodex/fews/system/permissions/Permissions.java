/*
 * Holds the permission strings granted to the local user of the process, keyed by user key, where
 * that user is identified by the user.name system property and the USERID environment variable. A
 * shared instance comes from getInstance. A provider fills it by clearing it and then calling
 * addPermission for each user and permission pair, and addPermission keeps only pairs for the
 * local name or id. hasPermission tries the name key, then the id key. While the map is null every
 * check is allowed, but an empty map denies.
 */
package nl.ixvodex.fews.system.permissions;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class Permissions
{
    private static final Logger   log                  = Logger.getLogger(Permissions.class);

    /**
     * Null means not initialized, and hasPermission then allows everything. The map becomes
     * non-null through setPermissions or the first addPermission call.
     */
    private HashMap<String, ArrayList<String>> userPermissions = null;
    private String userName = System.getProperty("user.name");
    /**
     * Null when the USERID variable is unset, in which case only userName can ever match.
     */
    private String userId   = System.getenv("USERID"); 
    
    private static Permissions instance = null;
    private Permissions()
    {        
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static Permissions getInstance()
    {
        if (instance == null)
        {
            instance = new Permissions();
        }
        return instance;
    }

    /**
     * Builds a separate instance that does not replace the shared one. The id is cleared, so only
     * userName can match. The map is empty rather than null, so checks deny until addPermission is
     * called.
     */
    public static Permissions getPermissionsForUser(String userName)
    {
        Permissions permissions = new Permissions();
        permissions.userName = userName;
        permissions.userId = null;
        permissions.userPermissions = new HashMap<String, ArrayList<String>>();
        return permissions;
    }

    /**
     * The order of the checks decides ties: a null permission beats a null map, and a null map
     * beats a null user. So a null user with a null map is allowed, while a null user with any map
     * is denied.
     */
    private boolean hasPermission(String user, String permission)
    {
        if (permission == null)
        {
            return true;
        }
        if (userPermissions == null)
        {
            log.warn("User permissions not initialized! Permission " + permission + " will be allowed");
            return true;
        }
        if (user == null)
        {
            return false;
        }
        // The lookup is exact and case-sensitive. addPermission stores keys in the spelling of
        // userName or userId, so those keys match here.
        ArrayList<String> userPermissionList = userPermissions.get(user);
        if (userPermissionList == null) return false;
        return userPermissionList.contains(permission);
    }

    public boolean hasPermission(String permission)
    {
        if (permission == null)
        {
            return true;
        }
        // The name and the id are alternatives, so a grant under either one is enough.
        if (hasPermission(userName, permission))
        {
            return true;
        }
        if (hasPermission(userId, permission))
        {
            return true;
        }
        if (log.isDebugEnabled()) log.debug("User " + userName + "/" + userId + " does not have permission "+ permission);
        return false;
    }
    
    public synchronized void clearAllPermissions()
    {
        if (log.isDebugEnabled()) log.debug("Clear current user permissions");
        // Returns to the uninitialized state, so later checks are allowed with a warning rather
        // than denied.
        userPermissions = null;
    }

    public synchronized void setPermissions(HashMap<String, ArrayList<String>> permissions)
    {
        // Keeps the caller's map itself, with no filtering by user. Keys must equal userName or
        // userId exactly, or lookups will miss them.
        userPermissions = permissions;
    }

    public synchronized void addPermission(String user, String permission)
    {
        // The map is created before the argument checks. A call that then throws still leaves an
        // empty map, which switches later checks from allow to deny.
        if (userPermissions == null)
        {
            userPermissions = new HashMap<String, ArrayList<String>>();    
        }
        if (user == null) throw new IllegalArgumentException("user is null");
        if (permission == null) throw new IllegalArgumentException("permissions is null");
        //add only permissions for the local user
        if ((userName != null && user.compareToIgnoreCase(userName) == 0) ||
            (userId != null   && user.compareToIgnoreCase(userId)   == 0))
        {
            if (log.isDebugEnabled()) log.debug("Add user permissions: " + user+"/"+permission);
            // Rewrites the key to the stored spelling. For example, "ADMIN" matching userName
            // "admin" is stored under "admin", so the later exact lookup finds it. When both the
            // name and the id match, userName wins.
            user = (userName != null && user.compareToIgnoreCase(userName) == 0) ? userName : userId;
            ArrayList<String> userPermissionList = userPermissions.get(user);
            if (userPermissionList==null)
            {
                userPermissionList = new ArrayList<String>();
                userPermissions.put(user, userPermissionList);
            }
            // A duplicate grant is appended again, and contains still reports it once.
            userPermissionList.add(permission);
        }
    }
    
    public String getUserId()
    {
        return userId;
    }
}
