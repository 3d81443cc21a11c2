package nl.ixvodex.fews.system.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ActionComplexType;
import nl.ixvodex.fews.castor.ActionsComplexType;
import nl.ixvodex.fews.castor.RoleComplexType;
import nl.ixvodex.fews.castor.RolesComplexType;
import nl.ixvodex.fews.castor.SecurityComplexType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Basic security manager.
 * This class is sort of a singleton
 * @see nl.ixvodex.fews.castor.SecurityComplexType
 */
public class SecurityManager {
    /**
     * Unique instance of the security service.
     */
    private static SecurityManager securityManager;
    /**
     * Whether the security manager has been initialized.
     */
    private static boolean initialized = false;
    /**
     * File containing the main configuration.
     */
    private static File configFile;
    /**
     * Main configuration of the security manager.
     */
    private static SecurityComplexType securityConfig;
    /**
     * Actions available.
     */
    private Map actions;
    /**
     * Roles available.
     */
    private Map roles;

    /**
     * Initialize the security manager.
     * This method has to be called before using the security manager.
     * It will make the security manager initialize its configuration.
     * @param configFile security configuration file (securityConfig.xml)
     * @throws SecurityException whenever the configuration can not be read/parsed
     */
    public static void init(File configFile) throws SecurityException {
        //read configuration
        readConfig(configFile);

        //initialize
        securityManager = new SecurityManager();
        initialized = true;
    }

    /**
     * Initialize the security manager.
     * This method has to be called before using the security manager.
     * It will make the security manager initialize its configuration.
     * @param config security configuration (securityConfig.xml)
     * @throws SecurityException whenever the configuration can not be read/parsed
     */
    public static void init(Reader config) throws SecurityException {
        //read configuration
        readConfig(config);

        //initialize
        securityManager = new SecurityManager();
        initialized = true;
    }

    /**
     * Read security configuration (securityConfig.xml) from the specified input source.
     * Information is stored in the default Castor classes.
     *
     * @param configFile security configuration
     * @throws SecurityException whenever the configuration can not be read/parsed, the xml is not wellformed or doesn't validate according to the schema
     */
    private static void readConfig(File configFile) throws SecurityException {
        //check argument
        if (configFile == null) {
            throw new IllegalArgumentException("No configuration file.");
        }
        if (!configFile.exists() || !configFile.canRead()) {
            throw new IllegalArgumentException("Cannot read configuration file.");
        }

        //set security configuration file
        SecurityManager.configFile = configFile;

        //read configuration
        Unmarshaller unmarshaller = new Unmarshaller(SecurityComplexType.class);
        InputSource is;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(configFile));
            is = new InputSource(reader);
            is.setSystemId(configFile.toString());

            //unmarshall security configuration
            securityConfig = (SecurityComplexType) unmarshaller.unmarshal(is);
        } catch (FileNotFoundException e) {
            throw new SecurityException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new SecurityException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new SecurityException(e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Read security configuration (securityConfig.xml) from the specified input source.
     * Information is stored in the default Castor classes.
     * @param config security configuration
     * @throws SecurityException whenever the configuration can not be read/parsed, the xml is not wellformed or doesn't validate according to the schema
     */
    private static void readConfig(Reader config) throws SecurityException {
        //check arguments
        if (config == null) {
            throw new IllegalArgumentException("No security configuration.");
        }

        //read configuration
        Unmarshaller unmarshaller = new Unmarshaller(SecurityComplexType.class);
        try {
            //unmarshall security configuration
            securityConfig = (SecurityComplexType) unmarshaller.unmarshal(config);
        } catch (MarshalException e) {
            throw new SecurityException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new SecurityException(e.getMessage(), e);
        }
    }

    /**
     * Basic protected constructor.
     * Reads the actions and roles from the previously read configuration.
     * @throws SecurityException whenever the security cannot be created.
     */
    protected SecurityManager() throws SecurityException {
        readActions(securityConfig.getActions());
        readRoles(securityConfig.getRoles());
    }

    /**
     * Read the actions from configuration.
     * @throws SecurityException when no actions are defined in the configuration
     */
    private void readActions(ActionsComplexType config) throws SecurityException {
        if ((config == null) || (config.getActionCount() == 0)) {
            throw new SecurityException("No actions defined in security configuration.");
        }

        //read all defined actions
        actions = new LinkedHashMap();
        Enumeration enm = config.enumerateAction();
        ActionComplexType actionConfig;

        Action action = null;
        while (enm.hasMoreElements()) {
            actionConfig = (ActionComplexType) enm.nextElement();
            action = new Action(actionConfig);
            actions.put(actionConfig.getId(), action);
        }
    }

    /**
     * Read the roles from configuration.
     * @throws SecurityException when no roles are defined in the configuration
     */
    private void readRoles(RolesComplexType config) throws SecurityException {
        if ((config == null) || (config.getRoleCount() == 0)) {
            throw new SecurityException("No roles defined in security configuration.");
        }

        //read all defined roles
        roles = new LinkedHashMap();
        Enumeration enm = config.enumerateRole();
        Enumeration grants;

        RoleComplexType roleConfig;
        Role role = null;
        Action action;
        String actionId;
        Map grantActions = null;

        while (enm.hasMoreElements()) {
            roleConfig = (RoleComplexType) enm.nextElement();
            grantActions = new LinkedHashMap();

            //read all grants
            if ((roleConfig.getGrants() == null) || (roleConfig.getGrants().getActionIdCount() == 0)) {
                throw new SecurityException("No actions granted to role " + roleConfig.getId());
            }

            grants = roleConfig.getGrants().enumerateActionId();
            while (grants.hasMoreElements()) {
                //read action ID
                actionId = (String) grants.nextElement();

                //check if action exists
                if (!actions.containsKey(actionId)) {
                    throw new SecurityException("Action " + actionId + " granted to role " + roleConfig.getId() + " is not available in configuration.");
                }

                //add action
                action = (Action) actions.get(actionId);
                grantActions.put(actionId, action);
            }

            //construct role
            role = new Role(roleConfig, grantActions);
            roles.put(role.getDescription(), role);
        }
    }

    /**
     * Provides access to the unique instance of the security manager.
     * @return instance of the security manager
     * @throws IllegalStateException whenever the security manager has not yet been initialized
     */
    public static SecurityManager getInstance(){
        if(!initialized){
            throw new IllegalStateException("The SecurityManager has not been initialized.");
        }
        return securityManager;
    }

    /**
     * Whether the security manager has been initialized.
     * @return if the security manager is initialized
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Authenticate the password against the specified role.
     * The role will be retrieved and the password protection will be checked.
     * @param roleId role ID
     * @param password password to check
     * @return whether password is valid
     * @throws IllegalArgumentException whenever the roleId/password is illegal
     */
    public boolean authenticate(String roleId, String password){
        //check arguments
        if((roleId == null) || (roleId.length() == 0)){
            throw new IllegalArgumentException("Illegal role ID.");
        }
        if(password == null){
            throw new IllegalArgumentException("Illegal password.");
        }

        //check if role is valid
        if(!roles.containsKey(roleId)){
            return false;
        }

        //check if password is valid
        Role role = (Role)roles.get(roleId);
        if(!MessageDigest.isEqual(role.getPassword().getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))){
            return false;
        }

        //password ok
        return true;
    }

    /**
     * Authorize the specified role to perform the specified action.
     * @param roleId role ID
     * @param actionId action ID
     * @return whether the role is allowed to perform the action
     * @throws IllegalArgumentException whenever the roleId is illegal
     */
    public boolean authorize(String roleId, String actionId){
        //check arguments
        if((roleId == null) || (roleId.length() == 0)){
            throw new IllegalArgumentException("Illegal role ID.");
        }

        //check if action and role exist
        if(!actions.containsKey(actionId) || !roles.containsKey(roleId)){
            return false;
        }

        //check role for the specified action
        Role role = (Role)roles.get(roleId);
        Action action;

        //iterate over all granted actions
        Iterator iter = role.getGrants().values().iterator();
        while(iter.hasNext()){
            action = (Action)iter.next();
            if(action.getId().equalsIgnoreCase(actionId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Get all actions configured.
     * @return all actions
     */
    public Map getActions() {
        return actions;
    }

    /**
     * Get all roles configured.
     * @return all roles
     */
    public Map getRoles() {
        return roles;
    }
}
