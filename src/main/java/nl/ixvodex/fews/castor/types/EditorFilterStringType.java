package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Base enumeration describing a possible editor filter.
**/
public class EditorFilterStringType implements java.io.Serializable {


    // ----------------/
    // - Constants -----/
    // ----------------/
    public static final int PARENT_TYPE = 0;
    /**
     * Six members with codes 0 to 5. Each string is the exact value that valueOf accepts and
     * toString returns.
     */
    public static final nl.ixvodex.fews.castor.types.EditorFilterStringType PARENT = new EditorFilterStringType(PARENT_TYPE, "parent");

    public static final int BASICSCENARIOTEMPLATE_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.EditorFilterStringType BASICSCENARIOTEMPLATE = new EditorFilterStringType(BASICSCENARIOTEMPLATE_TYPE, "basicScenarioTemplate");

    public static final int WORKFLOWSPECIFICSCENARIOTEMPLATE_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.EditorFilterStringType WORKFLOWSPECIFICSCENARIOTEMPLATE = new EditorFilterStringType(WORKFLOWSPECIFICSCENARIOTEMPLATE_TYPE, "workflowSpecificScenarioTemplate");

    public static final int CONFIGFILESELECTION_TYPE = 3;
    public static final nl.ixvodex.fews.castor.types.EditorFilterStringType CONFIGFILESELECTION = new EditorFilterStringType(CONFIGFILESELECTION_TYPE, "configFileSelection");

    public static final int VARIABLETRANSFORMATION_TYPE = 4;
    public static final nl.ixvodex.fews.castor.types.EditorFilterStringType VARIABLETRANSFORMATION = new EditorFilterStringType(VARIABLETRANSFORMATION_TYPE, "variableTransformation");

    public static final int EXTENDLOCATION_TYPE = 5;
    public static final nl.ixvodex.fews.castor.types.EditorFilterStringType EXTENDLOCATION = new EditorFilterStringType(EXTENDLOCATION_TYPE, "extendLocation");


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

    private EditorFilterStringType(int type, java.lang.String value) {
        // Private, so only the six constants above exist as instances created here.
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
        // The returned elements follow hashtable order, not the codes 0 to 5.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this EditorFilterStringType
     * 
     * @return the type of this EditorFilterStringType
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
        // The constants are declared above _memberTable, so they are already assigned when this
        // runs. Otherwise Hashtable.put would receive null and throw NullPointerException during
        // class loading. Keys must match the constructor strings for valueOf(x.toString()) to
        // return x.
        Hashtable members = new Hashtable();
        members.put("parent", PARENT);
        members.put("basicScenarioTemplate", BASICSCENARIOTEMPLATE);
        members.put("workflowSpecificScenarioTemplate", WORKFLOWSPECIFICSCENARIOTEMPLATE);
        members.put("configFileSelection", CONFIGFILESELECTION);
        members.put("variableTransformation", VARIABLETRANSFORMATION);
        members.put("extendLocation", EXTENDLOCATION);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EditorFilterStringType
     * 
     * @return the String representation of this
     * EditorFilterStringType
     */
    public java.lang.String toString(
    ) {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the EditorFilterStringType matching
     * the given String value.
     * 
     * @param string the String representation to look up
     * @return the EditorFilterStringType value of parameter 'string'
     */
    public static nl.ixvodex.fews.castor.types.EditorFilterStringType valueOf(
            java.lang.String string) {
        java.lang.Object obj = null;
        // Matching is exact and case-sensitive. Null or an unknown string such as "Parent" throws
        // IllegalArgumentException rather than returning null.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid EditorFilterStringType";
            throw new IllegalArgumentException(err);
        }
        return (EditorFilterStringType) obj;
    }

}
