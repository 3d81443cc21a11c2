/*
 * Plain holder of a UserGroupId and a UserId, each null until its setter is called; neither setter
 * touches the other field.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class UserGroupComplexTypeChoiceItem
implements Serializable
{
	private UserGroupId _userGroup;
	private UserId _user;
	
	public UserId getUser() {
		return _user;
	}
	public UserGroupId getUserGroup() {
		return _userGroup;
	}
	public void setUser(UserId user) {
		_user = user;
	}
	public void setUserGroup(UserGroupId userGroup) {
		_userGroup = userGroup;
	}
}
