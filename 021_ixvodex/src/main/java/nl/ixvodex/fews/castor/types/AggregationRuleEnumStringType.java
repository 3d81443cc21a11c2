package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class AggregationRuleEnumStringType.
 */

public class AggregationRuleEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field INSTANTANEOUS_TYPE
     */
    public static final int INSTANTANEOUS_TYPE = 0;

    /**
     * Field INSTANTANEOUS
     */
    public static final nl.ixvodex.fews.castor.types.AggregationRuleEnumStringType INSTANTANEOUS;

    /**
     * Field ACCUMULATIVE_TYPE
     */
    public static final int ACCUMULATIVE_TYPE = 1;

    /**
     * Field ACCUMULATIVE
     */
    public static final nl.ixvodex.fews.castor.types.AggregationRuleEnumStringType ACCUMULATIVE;

    /**
     * Field MEAN_TYPE
     */
    public static final int MEAN_TYPE = 2;

    /**
     * Field MEAN
     */
    public static final nl.ixvodex.fews.castor.types.AggregationRuleEnumStringType MEAN;

    /**
     * Field CONSTANT_TYPE
     */
    public static final int CONSTANT_TYPE = 3;

    /**
     * Field CONSTANT
     */
    public static final nl.ixvodex.fews.castor.types.AggregationRuleEnumStringType CONSTANT;

    /**
     * Field MAX_TYPE
     */
    public static final int MAX_TYPE = 4;

    /**
     * Field MAX
     */
    public static final nl.ixvodex.fews.castor.types.AggregationRuleEnumStringType MAX;

    
	
      //---------------/
     //- Constructors -/
    //---------------/

    private AggregationRuleEnumStringType(final int type, final java.lang.String value) {
        super();
        // The constructor is private, so code outside this class cannot create further members
        // beyond the constants built in the static block.
        this.type = type;
        this.stringValue = value;
		
    } //-- nl.ixvodex.fews.castor.types.AggregationRuleEnumStringType(int, java.lang.String)


      //-----------/
     //- Methods -/
    //-----------/

    
	static {
		INSTANTANEOUS = new AggregationRuleEnumStringType(INSTANTANEOUS_TYPE, "instantaneous");
		ACCUMULATIVE = new AggregationRuleEnumStringType(ACCUMULATIVE_TYPE, "accumulative");
		MEAN = new AggregationRuleEnumStringType(MEAN_TYPE, "mean");
		CONSTANT = new AggregationRuleEnumStringType(CONSTANT_TYPE, "constant");
		MAX = new AggregationRuleEnumStringType(MAX_TYPE, "max");
		// Static initializers run in textual order, so the table must be filled after the
		// constants exist, since Hashtable rejects null values. The field declaration below has no
		// initializer; adding one, even = null, would reset the table after this block.
		_memberTable = init();
	}

	/**
     * Method enumerate.
     * 
     * Returns an enumeration of all possible instances of
     * AggregationRuleEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * AggregationRuleEnumStringType
     */
    public static java.util.Enumeration enumerate()
    {

    // Hashtable element order is not insertion order, so callers should not expect the members in
    // _TYPE order.
    return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 


    /**
     * Method getType.Returns the type of this
     * AggregationRuleEnumStringType
     * 
     * @return the type of this AggregationRuleEnumStringType
     */
    public int getType()
    {
        // Returns the _TYPE constant given at construction, 0 to 4 in declaration order; for
        // example MEAN gives 2.
        return this.type;
    } //-- int getType() 

    
	/**
     * Method init.
     * Used to initialize the table
     */
    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        // Each key must equal the string passed to the constructor, so that valueOf(x.toString())
        // returns x.
        members.put("instantaneous", INSTANTANEOUS);
        members.put("accumulative", ACCUMULATIVE);
        members.put("mean", MEAN);
        members.put("constant", CONSTANT);
        members.put("max", MAX);
		return members;
    } //-- java.util.Hashtable init() 


    /**
     * Method toString.Returns the String representation of this
     * AggregationRuleEnumStringType
     * 
     * @return the String representation of this
     * AggregationRuleEnumStringType
     */
    public java.lang.String toString()
    {
        return this.stringValue;
    } //-- java.lang.String toString() 


 public static AggregationRuleEnumStringType valueOf( final String string )
            throws IllegalArgumentException {

        Object obj = null;
        if ( string != null ) {
            // Lookup is exact and case-sensitive.
            obj = _memberTable.get( string );
        }
        if ( obj == null ) {
            String err =
                    "'" + string + "' is not a valid " +
                    "AggregationRuleEnumStringType";
            // Both null and unknown names end here, and the message quotes the rejected input.
            throw new IllegalArgumentException( err );
        }
        return (AggregationRuleEnumStringType) obj;

    } //-- AggregationRuleEnumStringType valueOf( final String) 


    //-------------/
    //- Variables -/
    //-------------/

    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable;

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;


    
}
