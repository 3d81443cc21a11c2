/*
 * Pairs a group id with the set of user ids resolved for it, keeping the passed set by reference.
 * getUsers returns a new array each call, so callers may modify the array freely.
 */
package nl.ixvodex.fews.system.permissions;

import java.util.HashSet;
import java.util.Iterator;

public class UserGroup
{
    private String   id;
    private HashSet<String> users;

    public UserGroup(String id, HashSet<String> users)
    {
        this.id = id;
        this.users = users;
    }

    public String getId()
    {
        return id;
    }

    public boolean containsUser(String id)
    {
        return users.contains(id);
    }

    public Iterator iterator()
    {
        return users.iterator();
    }
    
    public String[] getUsers()
    {
        return users.toArray(new String[users.size()]);
    }
}
