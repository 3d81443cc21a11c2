/*
 * Lists four disaggregation rules as shared instances with codes 0 to 3 and lower-case names,
 * indexed by name in _memberTable when the class initializes. valueOf turns a name into its
 * instance, toString and getType give back the name and the code, and enumerate walks all four.
 */
package nl.ixvodex.fews.castor.types;

/**
 * Disaggregation rule
**/
public class DisaggregationRuleEnumStringType implements java.io.Serializable {

	  // constants
    public static final int INSTANTANEOUS_TYPE = 0;
    private static final java.lang.String INSTANTANEOUS_VALUE = "instantaneous";
    public static final DisaggregationRuleEnumStringType INSTANTANEOUS = new DisaggregationRuleEnumStringType(INSTANTANEOUS_TYPE, INSTANTANEOUS_VALUE);

    public static final int ACCUMULATIVE_TYPE = 1;
    private static final java.lang.String ACCUMULATIVE_VALUE = "accumulative";
    public static final DisaggregationRuleEnumStringType ACCUMULATIVE = new DisaggregationRuleEnumStringType(ACCUMULATIVE_TYPE, ACCUMULATIVE_VALUE);

    public static final int DISAGGREGATEUSINGWEIGHTS_TYPE = 2;
    private static final java.lang.String DISAGGREGATEUSINGWEIGHTS_VALUE = "disaggregateusingweights";
    /**
     * The text is all lower case, so valueOf("disaggregateusingweights") gives code 2 while
     * "disaggregateUsingWeights" throws IllegalArgumentException.
     */
    public static final DisaggregationRuleEnumStringType DISAGGREGATEUSINGWEIGHTS = new DisaggregationRuleEnumStringType(DISAGGREGATEUSINGWEIGHTS_TYPE, DISAGGREGATEUSINGWEIGHTS_VALUE);

    public static final int CONSTANT_TYPE = 3;
    private static final java.lang.String CONSTANT_VALUE = "constant";
    public static final DisaggregationRuleEnumStringType CONSTANT = new DisaggregationRuleEnumStringType(CONSTANT_TYPE, CONSTANT_VALUE);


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

    private DisaggregationRuleEnumStringType(int type, java.lang.String value) {
	super();
	this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.DisaggregationRuleEnumStringType(int, java.lang.String)

    
     //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
	// The enumeration order comes from the Hashtable, not from the codes 0 to 3.
	return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Returns the type of this DisaggregationRuleEnumString
     *
     * @return the type of this DisaggregationRuleEnumString
     */
    public int getType() { 
	return this.type; 
    }
    
    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put(INSTANTANEOUS_VALUE, INSTANTANEOUS);
        members.put(ACCUMULATIVE_VALUE, ACCUMULATIVE);
        members.put(DISAGGREGATEUSINGWEIGHTS_VALUE, DISAGGREGATEUSINGWEIGHTS);
        // Leaving a rule out here would make valueOf reject its text and hide it from enumerate,
        // even though the constant itself exists.
        members.put(CONSTANT_VALUE, CONSTANT);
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
    public static DisaggregationRuleEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        // Hashtable.get cannot take null, so null is screened out here and then reported through
        // the same exception as unknown text.
        if (string != null)  obj = _memberTable.get(string);
        if (obj == null) {
	    String err = "'" + string + "' is not a valid DisaggregationRuleEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The result is the single shared instance, so comparing it with == against CONSTANT or
        // ACCUMULATIVE is reliable.
        return (DisaggregationRuleEnumStringType) obj;
    } //-- DisaggregationRuleEnumStringType valueOf(java.lang.String) 
       
}
