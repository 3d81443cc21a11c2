package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Closed set of three priorities, each with an int code from getType and an exact string for
 * toString and valueOf. Only these constants exist, as the constructor is private.
 */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class SynchPrioritySimpleType implements Serializable {

	// Codes rise in declaration order: low 0, normal 1, high 2.
	public static final int LOW_TYPE = 0;
	public static final SynchPrioritySimpleType LOW = new SynchPrioritySimpleType(LOW_TYPE, "low");

	public static final int NORMAL_TYPE = 1;
	public static final SynchPrioritySimpleType NORMAL = new SynchPrioritySimpleType(NORMAL_TYPE, "normal");

	public static final int HIGH_TYPE = 2;
	public static final SynchPrioritySimpleType HIGH = new SynchPrioritySimpleType(HIGH_TYPE, "high");

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _memberTable
	 */
	private static Hashtable _memberTable = init();

	/**
	 * Field type
	 */
	private int type = -1;

	/**
	 * Field stringValue
	 */
	private String stringValue = null;


	//----------------/
	//- Constructors -/
	//----------------/

	private SynchPrioritySimpleType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.SynchPrioritySimpleType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 *
	 * @return an Enumeration over all possible elements of this
	 *         enumeration
	 */
	public static Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 *
	 * @return the type of this SynchPrioritySimpleType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static Hashtable init() {
		// The constants must already be set when this runs. The _memberTable field, declared after
		// them, ensures that; a null value would make Hashtable throw.
		Hashtable members = new Hashtable();
		members.put("low", LOW);
		members.put("normal", NORMAL);
		members.put("high", HIGH);

		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 *
	 * @return the String representation of this
	 *         SynchPrioritySimpleType
	 */
	@Override
	public String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 * @param string
	 *
	 * @return the SynchPrioritySimpleType corresponding to the given
	 *         String
	 */
	public static SynchPrioritySimpleType valueOf(String string) {
		Object obj = null;
		// Exact, case-sensitive match. "High" or null ends in IllegalArgumentException.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid SynchPrioritySimpleType";
			throw new IllegalArgumentException(err);
		}
		return (SynchPrioritySimpleType) obj;
	} //-- nl.ixvodex.fews.castor.types.SynchPrioritySimpleType valueOf(java.lang.String) 

}
