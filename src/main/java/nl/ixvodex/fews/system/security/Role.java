package nl.ixvodex.fews.system.security;

import java.util.Map;

import nl.ixvodex.fews.castor.RoleComplexType;

/**
 * Role grouping a number of actions that are allowed.
 * @see nl.ixvodex.fews.castor.RolesComplexType
 */
public class Role{
    /**
     * Role ID.
     */
    private String id;
    /**
     * Description.
     */
    private String description;
    /**
     * Password.
     */
    private String password;
    /**
     * Button text
     */
    private String buttonText;
    /**
     * User groups to which this role applies.
     */
    private String userGroups;
    /**
     * Grants.
     */
    private Map grants;

    /**
     * Basic configuration of the role.
     * @param id role ID
     * @param description role description
     * @param password password protection for the role
     * @param grants actions granted to the role
     */
    public Role(String id, String description, String password, Map grants){
        this.id = id;
        this.description = description;
        this.password = password;
        this.grants = grants;
    }
    
/**
 * Basic configuration of the role.
 * @param config configuration of the role
 * @param grants actions granted to the role
 * @throws IllegalArgumentException when the specified configuration is null or the grants are null or empty
 */
 public Role(RoleComplexType config, Map grants){
  //check arguments
  if (config == null)
   throw new IllegalArgumentException("Illegal role configuration.");
  if ((grants == null) || (grants.size() == 0))
   throw new IllegalArgumentException("Illegal actions for role.");

  id = config.getId().toString();
  description = config.getDescription();
  password = config.getPassword();
  this.grants = grants;
  userGroups = config.getUserGroups();
  buttonText = config.getButtonText();
 }

 /**
  * Get the ID of the role.
  * @return ID of the role.
  */
 public String getId()
 {
  return id;
 }

 /**
  * Get the description of the role.
  * If no description is available, the ID is used as description.
  * @return description of the role, if none available ID is returned
  */
 public String getDescription()
 {
  if (description != null)
   return description;
  else
   return id;
 }

 /**
  * Get the button text of the role.
  * If no button text is available, null is returned.
  * @return button text of the role, or null if none available
  */
 public String getButtonText()
 {
  return buttonText;
 }

/**
 * Get the password of the role.
 * @return password of the role
 */
public String getPassword()
{
	return password;
}

 /**
  * Get the actions that are allowed for the role.
  * @return actions allowed by the role
  */
 public Map getGrants()
 {
  return grants;
 }

/**
 * Get the user groups this role applies to.
 * @return user groups
 */
public String getUserGroups() {
	return userGroups;
}

/**
 * String representation.
 * Prints out the description of the role.
 * If no description is available, assumes ID is the same as description and prints out the ID.
 * @return string representation
 */
@Override
public String toString()
{
	if ((description != null) && (description.length() > 0))
	{
		return description;
	}
	else
	{
		return id;
	}
}
}
