/*
 * Holds a user group as an id plus a set of user ids, built from the unmarshalled config.
 * createUserGroup keeps only the users listed directly in the group. It walks nested groups
 * recursively only to check that each one exists and does not loop back, and it ignores what the
 * recursive calls return.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import nl.ixvodex.fews.castor.UserGroupComplexType;
import nl.ixvodex.fews.castor.UserGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.UserGroupComplexTypeChoiceItem;
import nl.ixvodex.util.TextUtils;

import org.exolab.castor.xml.ValidationException;

public class UserGroup {

    private String id;
    private HashSet<String> users;

    public UserGroup( String id, HashSet users ) {
        this.id = id;
        // Copies the given set, so later changes to the caller's set do not reach this group.
        this.users = new HashSet<String>(users);
    }

    /**
     * Builds a group from its directly listed users, checking each nested group along the way.
     * parentUserGroups holds the nested group ids on the current path of the walk; each id is
     * removed again once its branch has been walked.
     */
    public static UserGroup createUserGroup(UserGroupComplexType userGroupComplexType, HashMap<String,UserGroupComplexType> userGroupMap, HashSet<String> parentUserGroups) throws ValidationException {
        String id = userGroupComplexType.getId();
        HashSet<String> users = new HashSet<String>();
        for (Enumeration e = userGroupComplexType.enumerateUserGroupComplexTypeChoice(); e.hasMoreElements();) {
            UserGroupComplexTypeChoiceItem item = ((UserGroupComplexTypeChoice)e.nextElement()).getUserGroupComplexTypeChoiceItem();
            if (item.getUser() != null) {
                String userId = item.getUser().getId();
                users.add(userId);
            } else {
                UserGroupComplexType userGroup = userGroupMap.get(item.getUserGroup().getId());
                // Looked up in the map of every group in the file, so this fails only for an id
                // declared nowhere.
                if (userGroup == null) {
                    throw new ValidationException("User group with id: " + item.getUserGroup().getId() + " does not exist");
                } else if (parentUserGroups.contains(userGroup.getId())) {
                    // The set is a HashSet, so the joined ids are not guaranteed to be in path
                    // order.
                    String parentChildTree = TextUtils.join(parentUserGroups.toArray(), "->") + "->" + userGroup.getId();
                    throw new ValidationException("Circular reference for nested user groups : " + parentChildTree);
                } else {
                    parentUserGroups.add(userGroup.getId());
                    createUserGroup(userGroup, userGroupMap, parentUserGroups);
                    // Removing the id after its branch lets two sibling entries name the same
                    // group without it being taken for a cycle.
                    parentUserGroups.remove(userGroup.getId());
                }
            }
        }
        return new UserGroup(id, users);
    }

    public String getId() {
        return id;
    }

    public boolean containsUser( String id ) {
        return users.contains( id );
    }

    public Iterator iterator() {
        return users.iterator();
    }

    public String[] getUsers() {
        return users.toArray( new String[0] );
    }

}
