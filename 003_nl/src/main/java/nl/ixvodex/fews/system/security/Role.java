package nl.ixvodex.fews.system.security;

import java.util.Map;

import nl.ixvodex.fews.castor.RoleComplexType;

/**
 * Has:
 *     <ul>
 *       <li> a unique id
 *       <li> one or more descriptions: name and button text, any one of these can be null
 *       <li> a password in plain text
 *       <li> a Map of <code>Action</code> objects which represent the user actions with in the system
 *     </ul>
 * 
 */
public class Role {
	
    private final String id;
    private final String description;
    private final String password;
    private final String userGroups;
    private final String buttonText;
    private Map<String, Action> grants;
    private final boolean noPasswordRequired;

    /**
     * Grants must be non-null and non-empty. The map is stored as given, not copied, so later
     * changes to it show through getGrants.
     */
    public Role(RoleComplexType role, Map<String, Action> grants) {
        if (role==null) {
            throw new IllegalArgumentException("Illegal role configuration.");
        }
        if(grants==null || grants.isEmpty()){
        	throw new IllegalArgumentException("Illegal actions for role.");
        }
        this.id = role.getId().toString();
        this.description = role.getDescription();
        this.password = role.getPassword();
        this.grants = grants;
        this.userGroups = role.getUserGroups();
        this.buttonText = role.getButtonText();
        this.noPasswordRequired = role.getNoPasswordRequired();
    }

	public String getId() {
		return id;
	}

	public String getDescription(){
		// Falls back to the id only when description is null; an empty description is returned as
		// is, unlike toString.
		return description != null ? description : id;
	}
	
	public String getButtonText(){
		return buttonText;
	}

	public String getPassword() {
		return password;
	}
	
	public Map<String,Action> getGrants() {
		return grants;
	}

	public String getUserGroups() {
		return userGroups;
	}

	public boolean isPasswordRequired() {
		// A non-empty password makes the role require one even when noPasswordRequired is set.
		return !this.noPasswordRequired || !this.password.isEmpty();
	}

	@Override
	public String toString() {
		return description != null && !description.isEmpty()? description : id;
	}
}
