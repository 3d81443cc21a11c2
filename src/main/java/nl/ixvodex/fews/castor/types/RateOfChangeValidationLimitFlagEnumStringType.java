/*
 * Maps the three flag texts "unreliable", "doubtful" and "persistent unreliable" to shared
 * constant instances with the int codes 0, 1 and 2. A static table built by init is the only
 * lookup structure. valueOf reads it to turn text into a constant, and enumerate walks it.
 * toString returns the same text that serves as the key, so valueOf(c.toString()) returns c for
 * every constant.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"MagicNumber"})
public class RateOfChangeValidationLimitFlagEnumStringType implements Serializable {
	/** enumeration's member with type '0' */
	public static final int VALUE_0_TYPE = 0;
	
	/** enumeration's member instance with type '0' */
	public static final RateOfChangeValidationLimitFlagEnumStringType VALUE_0 = new RateOfChangeValidationLimitFlagEnumStringType(VALUE_0_TYPE, "unreliable");

	/** enumeration's member with type '1' */
	public static final int VALUE_1_TYPE = 1;
	
	/** enumeration's member instance with type '1' */
	public static final RateOfChangeValidationLimitFlagEnumStringType VALUE_1 = new RateOfChangeValidationLimitFlagEnumStringType(VALUE_1_TYPE, "doubtful");

	/** enumeration's member with type '2' */
	public static final int VALUE_2_TYPE = 2;
	
	/** enumeration's member instance with type '2' */
	public static final RateOfChangeValidationLimitFlagEnumStringType VALUE_2 = new RateOfChangeValidationLimitFlagEnumStringType(VALUE_2_TYPE, "persistent unreliable");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private RateOfChangeValidationLimitFlagEnumStringType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}
	
	//-----------/
	//- Methods -/
	//-----------/
	public static Enumeration enumerate() {
		return _memberTable.elements();
	}
	
	public int getType() {
		return this.type;
	}
	
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		// The keys are the display texts, not the digits in the constant names, so valueOf("0")
		// throws while valueOf("unreliable") returns VALUE_0.
		members.put("unreliable", VALUE_0);
		members.put("doubtful", VALUE_1);
		members.put("persistent unreliable", VALUE_2);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	public static RateOfChangeValidationLimitFlagEnumStringType valueOf(String string) {
		Object obj = null;
		
		// Hashtable.get throws NullPointerException on a null key, so a null argument skips the
		// lookup and ends in the IllegalArgumentException below.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid RateOfChangeValidationLimitFlagEnumStringType";
			throw new IllegalArgumentException(err);
		}
		
		return (RateOfChangeValidationLimitFlagEnumStringType) obj;
	}
}
