/*
 * Loads a permissions config file and flattens it into a set of user-and-permission keys, so that
 * each permission check is a single set lookup. The constructor needs a UserGroups that is already
 * built, to turn each group listed under a permission into its user ids.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.Enumeration;
import java.util.HashSet;

import nl.ixvodex.fews.castor.PermissionComplexType;
import nl.ixvodex.fews.castor.PermissionsComplexType;
import nl.ixvodex.fews.castor.UserGroupId;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;

public class Permissions {

    private HashSet<String> actions = new HashSet<String>();
    /**
     * A user reached through several groups gives the same key each time, and the set stores it
     * once.
     */
    private HashSet<String> userPermissions = new HashSet<String>();
    
    public Permissions() {
    }

    public Permissions( ConfigFile configFile, ConfigFileUnmarshaller unmarshaller, UserGroups userGroups ) throws DataStoreException {

        PermissionsComplexType castorAuthorisation =
            (PermissionsComplexType) unmarshaller.unmarshal2(configFile,PermissionsComplexType.class);

        for( Enumeration e = castorAuthorisation.enumeratePermission(); e.hasMoreElements(); ) {

            PermissionComplexType permission = (PermissionComplexType)e.nextElement();
            actions.add( permission.getId().toString() );

            for( Enumeration ue = permission.enumerateUserGroup(); ue.hasMoreElements(); ) {
                String userGroupId = ((UserGroupId)ue.nextElement()).getId();
                // For an id that UserGroups does not know, this gives an empty array, so that
                // group gets nothing from the permission.
                String[] users = userGroups.getUserGroupUsers(userGroupId);
                for( int i=0; i<users.length; i++ ) {
                    // The key is the length of the user id, a colon, the user id and then the
                    // permission id; isAllowed must build its lookup key in the same way.
                    userPermissions.add( users[i].length() + ":" + users[i] + permission.getId().toString() );
                }
            }

        }

    }

    public boolean isAllowed( String user, String permission ) {
        // A null permission is allowed for every user, including a null one.
        if( permission == null ) return true;
        // The length prefix keeps keys apart: user ab with permission c gives 2:abc, while user a
        // with bc gives 1:abc. For a null user the key starts with 4:null.
        return userPermissions.contains( String.valueOf(user).length() + ":" + user + permission );
    }

}
