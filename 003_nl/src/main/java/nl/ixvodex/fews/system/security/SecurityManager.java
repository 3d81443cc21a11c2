package nl.ixvodex.fews.system.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ActionComplexType;
import nl.ixvodex.fews.castor.ActionsComplexType;
import nl.ixvodex.fews.castor.GrantsComplexType;
import nl.ixvodex.fews.castor.RoleComplexType;
import nl.ixvodex.fews.castor.RolesComplexType;
import nl.ixvodex.fews.castor.SecurityComplexType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Read the configuration file: security.xml using castor and
 * create the different user Roles with their respective user Actions
 * 
 * 
 */
public class SecurityManager {

	/**
	 * Shared state: each init replaces the parsed configuration and the instance, and getInstance
	 * returns whatever the last completed init built.
	 */
	private static SecurityManager securityManager;
	private static boolean initialized = false;
	private static SecurityComplexType securityConfig;
	private Map<String, Action> actions;
	private Map<String, Role> roles;

	/**
	 * initialize castor, read the config file into castor objects
	 * 
	 * @param file
	 *            The security config
	 * @throws SecurityException
	 */
	public static void init(File file) throws SecurityException {
		// Order matters: the constructor builds from the static securityConfig, so it must be read
		// first. If either step throws, the previous instance and initialized flag stay in place.
		readConfig(file);
		securityManager = new SecurityManager();
		initialized = true;
	}
	
	/**
	 * initialize castor, read the config reader into castor objects
	 * 
	 * @param reader reader for XML securityConfig
	 * @throws SecurityException
	 */
	public static void init(Reader reader) throws SecurityException {
		readConfig(reader);
		securityManager = new SecurityManager();
		initialized = true;
	}

	/**
	 * create the security config object
	 * 
	 * @param file
	 *            the configuration file
	 * @throws SecurityException 
	 */
	private static void readConfig(File file) throws SecurityException {
		 if (file==null){
			 throw new IllegalArgumentException("No configuration file.");
		 }
		 if (file.exists() && file.canRead()){
			Unmarshaller unmarshaller = new Unmarshaller(SecurityComplexType.class);
			try (BufferedReader br = new BufferedReader(new FileReader(file));){
				 InputSource inputSource = new InputSource(br);
				 // The system id lets the parser resolve relative references and report errors
				 // against the file path.
				 inputSource.setSystemId(file.toString());
				 securityConfig = (SecurityComplexType) unmarshaller.unmarshal(inputSource);
			 } catch (IOException | MarshalException | ValidationException e) {
				 throw new SecurityException(e.getMessage(), e);
			 }	 
		 }else{
			 throw new IllegalArgumentException("Cannot read configuration file.");
		 }
	}

	/**
	 * create the security config object
	 *
	 * @param reader the configuration reader
	 * @throws SecurityException
	 */
	private static void readConfig(Reader reader) throws SecurityException {
		if (reader==null){
			throw new IllegalArgumentException("No security configuration.");
		}
		Unmarshaller unmarshaller = new Unmarshaller(SecurityComplexType.class);
		try { securityConfig = (SecurityComplexType) unmarshaller.unmarshal(reader);
		} catch (MarshalException e) {
			throw new SecurityException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new SecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the actions and roles from the loaded configuration
	 * 
	 * @throws SecurityException
	 */
	protected SecurityManager() throws SecurityException {
		// Actions are read before roles because every granted action id is looked up in the
		// actions map.
		readActions(securityConfig.getActions());
		readRoles(securityConfig.getRoles());
	}

	/**
	 * Read the action from the configuration file.
	 * 
	 * @param actionsComplexType
	 *            Holds a list of all the
	 *            <code>ActionComplexType<code> configurations
	 * @throws SecurityException
	 *             If no actions are possible
	 */
	private void readActions(ActionsComplexType actionsComplexType)
			throws SecurityException {
		if (actionsComplexType == null || actionsComplexType.getActionCount() == 0){
			throw new SecurityException("No actions defined in security configuration.");
		}
		// Insertion order keeps configuration order; a repeated id replaces the earlier action
		// under that key.
		actions = new LinkedHashMap<String, Action>();
		for (int a = 0, c = actionsComplexType.getActionCount(); a < c; a++) {
			ActionComplexType action = actionsComplexType.getAction(a);
			Action newAction = new Action(action);
			actions.put(action.getId(), newAction);
		}
	}

	/**
	 * Creates an in memory copy of the Roles read in from the configuration
	 * file.
	 * 
	 * @param configRoles
	 *            List of roles from configuration
	 * @throws SecurityException
	 *             If the roles are invalid
	 */
	private void readRoles(RolesComplexType configRoles)
			throws SecurityException {
		if (configRoles == null || configRoles.getRoleCount() == 0){
			throw new SecurityException("No roles defined in security configuration.");
		}
		roles = new LinkedHashMap<String, Role>();
		for (int a = 0, c = configRoles.getRoleCount(); a < c; a++) {
			RoleComplexType currentRole = configRoles.getRole(a);
			Map<String, Action> grants = new LinkedHashMap<String, Action>();
			// read the actions and match them to existing actions
			GrantsComplexType grantActions = currentRole.getGrants();
			
			if (grantActions == null || grantActions.getActionIdCount() == 0) {
				throw new SecurityException("No actions granted to role "
						+ currentRole.getId());
			}
			for (int g = 0, m = grantActions.getActionIdCount(); g < m; g++) {
				String actionId = grantActions.getActionId(g);
				// An unknown action id fails the whole load instead of being skipped. The same id
				// granted twice is kept once.
				if (!actions.containsKey(actionId)){
					throw new SecurityException("Action " + actionId
							+ " granted to role " + currentRole.getId()
							+ " is not available in configuration.");
				}
				grants.put(actionId, actions.get(actionId));
			 }
			 Role newRole = new Role(currentRole, grants);			 
			 // Roles are keyed by description, falling back to id, so callers must pass that name
			 // to authenticate and authorize. Two roles with the same description leave only the
			 // later one.
			 roles.put(newRole.getDescription(), newRole);
		 }
	}

	/**
	 * Get an instance of this class.
	 * 
	 * @return The instance of this class.
	 */
	public static SecurityManager getInstance() {
		if (!initialized) {
			throw new IllegalStateException(
					"The SecurityManager has not been initialized.");
		}
		return securityManager;
	}

	/**
	 * Get the initialization status this class.
	 * 
	 * @return The initialization status of this class.
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Is the role authenticated within the application.
	 * 
	 * @param roleName
	 *            The name of the rule to authenticate.
	 * @param password
	 *            The password of the role in un-encrypted form.
	 * @return True if the role is authenticated. False otherwise.
	 */
	public boolean authenticate(String roleName, String password) {
		if (roleName == null || roleName.isEmpty()) {
			throw new IllegalArgumentException("Illegal role ID.");
		}
		if (password == null) {
			throw new IllegalArgumentException("Illegal password.");
		}
		// An unknown role or a role without a password gives false rather than an exception.
		if(!roles.containsKey(roleName)){
			return false;
		}
		Role role = roles.get(roleName);
		String expected = role.getPassword();
		if (expected == null) {
			return false;
		}
		// MessageDigest.isEqual compares the UTF-8 bytes in a time that does not depend on where
		// the arrays differ.
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
				password.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Is the supplied role authorized to perform the supplied action? In other
	 * words, is the requested action/command part of the actions a role can
	 * perform. Can the action be found in the list of actions of role?
	 * 
	 * @param roleName
	 *            The name of the role
	 * @param actionId
	 *            The id of the action
	 * @return True if the role can perform the action or False otherwise.
	 */
	public boolean authorize(String roleName, String actionId) {
		if (roleName == null || roleName.isEmpty()) {
			throw new IllegalArgumentException("Illegal role ID.");
		}
		// The action must exist under exactly this id before the role's grants are searched. A
		// null or unknown id gives false.
		if (!actions.containsKey(actionId) || !roles.containsKey(roleName)) {
			return false;
		}
		Role role = roles.get(roleName);
		Map<String, Action> grants = role.getGrants();
		for (Action action : grants.values()) {
			if (action.getId().equalsIgnoreCase(actionId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both getters return the live maps, not copies.
	 */
	public Map<String, Action> getActions() {
		return actions;
	}

	public Map<String, Role> getRoles() {
		return roles;
	}

	public boolean autoLoginPossible() {
		// Auto login applies only when exactly one role exists and that role requires no password.
		if(roles.size() == 1 && !roles.values().iterator().next().isPasswordRequired()){
			return true;
		}
		return false;
	}
}
