/*
 * Indexes groups by id. An unknown id yields an empty array rather than null, and addUserGroup
 * returns the group it replaced so the caller can detect duplicate ids.
 */
package nl.ixvodex.fews.system.permissions;

import java.util.HashMap;

public class UserGroups
{
    private HashMap<String, UserGroup> map = new HashMap<String, UserGroup>();
    public int size()
    {
        return map.size();
    }
    public String[] getUserGroupUsers(String id)
    {
        UserGroup group = map.get(id);
        if (group != null)
        {
            return group.getUsers();    
        }
        else
        {
            return new String[0];
        }
        
    }
    public UserGroup addUserGroup(UserGroup userGroup)
    {
        return map.put(userGroup.getId(), userGroup);
    }
}
