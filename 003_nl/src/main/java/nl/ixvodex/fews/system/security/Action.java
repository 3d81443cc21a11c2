package nl.ixvodex.fews.system.security;

import nl.ixvodex.fews.castor.ActionComplexType;

/**
 * Represents a user action in the system. An action performs
 * a command and has result in processes such as adding something to database,
 * deleting something from database, etc.
 */
public class Action {
    private final String id;
    private final String description;

    /**
     * The id must be non-null and non-empty because it is the key actions are stored and granted
     * under; the description may be null.
     */
    public Action(String id, String description) {
        if(id ==null || id.isEmpty() ){
            throw new IllegalArgumentException("Illegal Id for action.");
        }
        this.id = id;
        this.description = description;
    }

    /**
     * Applies the same id rule to a parsed configuration element, and rejects a null element
     * first.
     */
    public Action(ActionComplexType action){
        if(action == null){
            throw new IllegalArgumentException("Illegal action configuration.");
        }
        if(action.getId()==null || action.getId().isEmpty()){
            throw new IllegalArgumentException("Illegal Id for action.");
        }
        this.id = action.getId();
        this.description = action.getDescription();

    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }


}
