package nl.ixvodex.fews.system.security;

import nl.ixvodex.fews.castor.ActionComplexType;

/**
 * Basic action that can be performed.
 * @see nl.ixvodex.fews.castor.ActionsComplexType
 */
public class Action{
    /**
     * Action ID.
     */
    private String id;
    /**
     * Action description.
     */
    private String description;

    /**
     * Basic configuration of an action.
     * @param id action ID
     * @param description description for the action
     * @throws IllegalArgumentException when the id is null or empty
     * @see nl.ixvodex.fews.castor.ActionComplexType
     */
    public Action(String id, String description){
        //check arguments
        if((id == null) || (id.length() == 0)){
            throw new IllegalArgumentException("Illegal Id for action.");
        }

        this.id = id;
        this.description = description;
    }

    /**
     * Basic configuration of an action.
     * @param config configuration of the action
     * @throws IllegalArgumentException when the specified configuration is null or the ID is illegal (null or empty)
     */
    public Action(ActionComplexType config){
        //check arguments
        if(config == null){
            throw new IllegalArgumentException("Illegal action configuration.");
        }
        if((config.getId() == null) || (config.getId().length() == 0)){
            throw new IllegalArgumentException("Illegal Id for action.");
        }

        this.id = config.getId();
        this.description = config.getDescription();
    }

    /**
     * Get the description.
     * @return description
     */
    public String getDescription(){
        return description;
    }

    /**
     * Get the ID of the action.
     * @return ID of the action
     */
    public String getId(){
        return id;
    }
}
