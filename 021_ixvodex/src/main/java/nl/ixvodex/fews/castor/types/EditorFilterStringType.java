/*
 * Provides six editor filter names as shared instances with codes 0 to 5 and camelCase text,
 * gathered by init() into _memberTable during class initialization. valueOf maps text to an
 * instance and throws IllegalArgumentException for unknown or null input, while toString, getType
 * and enumerate give back the text, the code and all instances.
 */
package nl.ixvodex.fews.castor.types;

/**
 * Editor filters
**/
public class EditorFilterStringType implements java.io.Serializable {

	  // constants
    public static final int PARENT_TYPE = 0;
    private static final java.lang.String PARENT_VALUE = "parent";
    public static final EditorFilterStringType PARENT = new EditorFilterStringType(PARENT_TYPE, PARENT_VALUE);

    public static final int BASICSCENARIOTEMPLATE_TYPE = 1;
    private static final java.lang.String BASICSCENARIOTEMPLATE_VALUE = "basicScenarioTemplate";
    public static final EditorFilterStringType BASICSCENARIOTEMPLATE = new EditorFilterStringType(BASICSCENARIOTEMPLATE_TYPE, BASICSCENARIOTEMPLATE_VALUE);

    public static final int WORKFLOWSPECIFICSCENARIOTEMPLATE_TYPE = 2;
    private static final java.lang.String WORKFLOWSPECIFICSCENARIOTEMPLATE_VALUE = "workflowSpecificScenarioTemplate";
    /**
     * Text is exact and case-sensitive: "workflowSpecificScenarioTemplate" gives code 2, and any
     * other casing is rejected by valueOf.
     */
    public static final EditorFilterStringType WORKFLOWSPECIFICSCENARIOTEMPLATE = new EditorFilterStringType(WORKFLOWSPECIFICSCENARIOTEMPLATE_TYPE, WORKFLOWSPECIFICSCENARIOTEMPLATE_VALUE);

    public static final int CONFIGFILESELECTION_TYPE = 3;
    private static final java.lang.String CONFIGFILESELECTION_VALUE = "configFileSelection";
    public static final EditorFilterStringType CONFIGFILESELECTION = new EditorFilterStringType(CONFIGFILESELECTION_TYPE, CONFIGFILESELECTION_VALUE);

    public static final int VARIABLETRANSFORMATION_TYPE = 4;
    private static final java.lang.String VARIABLETRANSFORMATION_VALUE = "variableTransformation";
    public static final EditorFilterStringType VARIABLETRANSFORMATION = new EditorFilterStringType(VARIABLETRANSFORMATION_TYPE, VARIABLETRANSFORMATION_VALUE);

    public static final int EXTENDLOCATION_TYPE = 5;
    private static final java.lang.String EXTENDLOCATION_VALUE = "extendLocation";
    public static final EditorFilterStringType EXTENDLOCATION = new EditorFilterStringType(EXTENDLOCATION_TYPE, EXTENDLOCATION_VALUE);


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    //----------------/
    //- Constructors -/
    //----------------/

    private EditorFilterStringType(int type, java.lang.String value) {
	super();
	this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.EditorFilterStringType(int, java.lang.String)

    
     //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
	// Entries come in Hashtable order, not in code order 0 to 5.
	return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Returns the type of this EditorFilterString
     *
     * @return the type of this EditorFilterString
     */
    public int getType() { 
	return this.type; 
    }
    
    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        // Keys equal each constant's stringValue, so toString output always feeds back into
        // valueOf; omitting an entry hides that filter from both valueOf and enumerate.
        members.put(PARENT_VALUE, PARENT);
        members.put(BASICSCENARIOTEMPLATE_VALUE, BASICSCENARIOTEMPLATE);
        members.put(WORKFLOWSPECIFICSCENARIOTEMPLATE_VALUE, WORKFLOWSPECIFICSCENARIOTEMPLATE);
        members.put(CONFIGFILESELECTION_VALUE, CONFIGFILESELECTION);
        members.put(VARIABLETRANSFORMATION_VALUE, VARIABLETRANSFORMATION);
        members.put(EXTENDLOCATION_VALUE, EXTENDLOCATION);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     */
    public java.lang.String toString() { 
        return this.stringValue; 
    }
    
    /**
     * Method valueOf
     *
     * @param string
     */
    public static EditorFilterStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        // Null skips the lookup, since Hashtable.get(null) throws, and is reported through the
        // exception below with the text 'null'.
        if (string != null)  obj = _memberTable.get(string);
        if (obj == null) {
	    String err = "'" + string + "' is not a valid EditorFilterStringType";
            throw new IllegalArgumentException(err);
        }
        // Returns the shared instance, so results compare with == against PARENT, EXTENDLOCATION
        // and the others.
        return (EditorFilterStringType) obj;
    } //-- EditorFilterStringType valueOf(java.lang.String) 
       
}
