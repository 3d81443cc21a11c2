package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Enumeration of the values for the enableSecondaryWorkflow element.
**/
public class EnableSecondaryWorkflowType implements java.io.Serializable {


    // ----------------/
    // - Constants -----/
    // ----------------/
    public static final int ONLYWHENMAINWORKFLOWISPERSISTEDONSERVER_TYPE = 0;
    /**
     * Only one member exists, with code 0. getType therefore always returns 0, and toString always
     * returns "onlyWhenMainWorkflowIsPersistedOnServer".
     */
    public static final nl.ixvodex.fews.castor.types.EnableSecondaryWorkflowType ONLYWHENMAINWORKFLOWISPERSISTEDONSERVER = new EnableSecondaryWorkflowType(ONLYWHENMAINWORKFLOWISPERSISTEDONSERVER_TYPE, "onlyWhenMainWorkflowIsPersistedOnServer");


    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private int type = -1;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private EnableSecondaryWorkflowType(int type, java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return an Enumeration over all possible elements of this
     * enumerated type
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Always yields exactly one element.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * EnableSecondaryWorkflowType
     * 
     * @return the type of this EnableSecondaryWorkflowType
     */
    public int getType(
    ) {
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init(
    ) {
        // The constant must stay declared above _memberTable. A null value here would make
        // Hashtable.put throw NullPointerException during class loading.
        Hashtable members = new Hashtable();
        members.put("onlyWhenMainWorkflowIsPersistedOnServer", ONLYWHENMAINWORKFLOWISPERSISTEDONSERVER);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EnableSecondaryWorkflowType
     * 
     * @return the String representation of this
     * EnableSecondaryWorkflowType
     */
    public java.lang.String toString(
    ) {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the EnableSecondaryWorkflowType
     * matching the given String value.
     * 
     * @param string the String representation to look up
     * @return the EnableSecondaryWorkflowType value of parameter
     * 'string'
     */
    public static nl.ixvodex.fews.castor.types.EnableSecondaryWorkflowType valueOf(
            java.lang.String string) {
        java.lang.Object obj = null;
        // Any string other than that exact single value, including null, throws
        // IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid EnableSecondaryWorkflowType";
            throw new IllegalArgumentException(err);
        }
        return (EnableSecondaryWorkflowType) obj;
    }

}
