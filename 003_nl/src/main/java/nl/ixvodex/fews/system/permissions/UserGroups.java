/*
 * Holds flattened user groups by id. An unknown id gives an empty user array, and adding a group
 * replaces any group with the same id and returns the old one.
 */
package nl.ixvodex.fews.system.permissions;

import java.util.HashMap;

import nl.ixvodex.util.Clasz;

public class UserGroups
{
	private HashMap<String, UserGroup> map;

	public UserGroups()
	{
		this.map = new HashMap<String, UserGroup>();
	}

	public int size()
	{
		return map.size();
	}

	public String[] getUserGroupUsers(String id)
	{
		UserGroup userGroup = map.get(id);
		if (userGroup != null)
		{
			return userGroup.getUsers();
		}
		else
		{
			return (String[]) Clasz.strings.emptyArray();
		}
	}

	/**
	 * Scans in HashMap order and returns null when no group has the user.
	 */
	public UserGroup getFirstUserGroupForUser(String currentUser)
	{
		for (String key : map.keySet())
		{
			UserGroup userGroup = map.get(key);
			if(userGroup.containsUser(currentUser))
			{
				return userGroup;
			}
		}
		return null;
	}

	public UserGroup addUserGroup(UserGroup userGroup)
	{
		return this.map.put(userGroup.getId(), userGroup);
	}
}
