/*
 * Reads the user group config file and keeps each group by id, for looking up its user ids. The
 * constructor first indexes every raw group by id, so that a nested reference can reach a group
 * declared later in the file. It then builds each group through UserGroup.createUserGroup, which
 * fails on unknown or circular nested references.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import nl.ixvodex.fews.castor.UserGroupComplexType;
import nl.ixvodex.fews.castor.UserGroupsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;

import org.exolab.castor.xml.ValidationException;

public class UserGroups {
    
    private HashMap<String,UserGroup> map = new HashMap<String,UserGroup>();
    
    public UserGroups() {
    }
    
    public UserGroups( ConfigFile configFile, ConfigFileUnmarshaller unmarshaller ) throws DataStoreException {
        
        UserGroupsComplexType castorGroups = (UserGroupsComplexType)unmarshaller.unmarshal2(configFile, UserGroupsComplexType.class);

        UserGroupComplexType[] userGroups = castorGroups.getUserGroup();
        HashMap<String,UserGroupComplexType> userGroupMap = new HashMap<String,UserGroupComplexType>(castorGroups.getUserGroupCount());
        for (int i = 0; i < userGroups.length; i++) {
            // A repeated id overwrites the earlier raw group here. The duplicate is reported only
            // by the check after createUserGroup below.
            userGroupMap.put(userGroups[i].getId(),userGroups[i]);
        }
        for( Enumeration e = castorGroups.enumerateUserGroup(); e.hasMoreElements(); ) {
            // Each top-level group starts with an empty parent set, so cycle checks never carry
            // over from one group to the next.
            HashSet<String> parentUserGroups = new HashSet<String>();
            UserGroup userGroup = null;
            try {
                userGroup = UserGroup.createUserGroup((UserGroupComplexType)e.nextElement(),userGroupMap,parentUserGroups);
            } catch (ValidationException e1) {
                // A failed nested reference check is wrapped, so callers only need to handle
                // DataStoreException.
                throw new DataStoreException(e1);
            }
            Object o = map.put( userGroup.getId(), userGroup );
            if( o != null ) {
                throw new DataStoreException( "Duplicate usergroup id found " + userGroup.getId() + "\n" + configFile );
            }
        }
    }
    
    public int size() {
        return map.size();
    }

    /**
     * An unknown id gives an empty array rather than null, so callers can loop over the result
     * directly.
     */
    public String[] getUserGroupUsers( String id ) {
        UserGroup group = map.get( id );
        if( group != null ) {
            return group.getUsers();
        } else {
            return new String[0];
        }
    }
    
}
