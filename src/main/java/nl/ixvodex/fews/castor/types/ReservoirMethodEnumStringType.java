/*
 * Maps four method texts, "levelPoolMethod", "modifiedPulsMethod", "goodrichMethod" and
 * "holbeamMethod", to constant instances with codes 0 to 3. init fills the static table once
 * during class loading, and afterwards it is only read. valueOf looks text up in it, enumerate
 * lists its values, and toString returns the key text, so text and constant convert both ways
 * without loss.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"RedundantArrayCreation", "MagicNumber"})
public class ReservoirMethodEnumStringType implements Serializable {
	/** enumeration's member with type 'levelPoolMethod' */
	public static final int LEVELPOOLMETHOD_TYPE = 0;
	
	/** enumeration's member instance with type 'levelPoolMethod' */
	public static final ReservoirMethodEnumStringType LEVELPOOLMETHOD = new ReservoirMethodEnumStringType(LEVELPOOLMETHOD_TYPE, "levelPoolMethod");

	/** enumeration's member with type 'modifiedPulsMethod' */
	public static final int MODIFIEDPULSMETHOD_TYPE = 1;
	
	/** enumeration's member instance with type 'modifiedPulsMethod' */
	public static final ReservoirMethodEnumStringType MODIFIEDPULSMETHOD = new ReservoirMethodEnumStringType(MODIFIEDPULSMETHOD_TYPE, "modifiedPulsMethod");

	/** enumeration's member with type 'goodrichMethod' */
	public static final int GOODRICHMETHOD_TYPE = 2;
	
	/** enumeration's member instance with type 'goodrichMethod' */
	public static final ReservoirMethodEnumStringType GOODRICHMETHOD = new ReservoirMethodEnumStringType(GOODRICHMETHOD_TYPE, "goodrichMethod");

	/** enumeration's member with type 'holbeamMethod' */
	public static final int HOLBEAMMETHOD_TYPE = 3;
	
	/** enumeration's member instance with type 'holbeamMethod' */
	public static final ReservoirMethodEnumStringType HOLBEAMMETHOD = new ReservoirMethodEnumStringType(HOLBEAMMETHOD_TYPE, "holbeamMethod");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private ReservoirMethodEnumStringType(int type, String value) {
		// The constructor is private and the class calls it only from the four constant
		// declarations, so each code and text pairs with exactly one shared instance.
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
	
	// Depends on the constants being assigned first, which holds because their declarations come
	// before the table field's; reordering them would hand null to put, and Hashtable would throw
	// NullPointerException.
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("levelPoolMethod", LEVELPOOLMETHOD);
		members.put("modifiedPulsMethod", MODIFIEDPULSMETHOD);
		members.put("goodrichMethod", GOODRICHMETHOD);
		members.put("holbeamMethod", HOLBEAMMETHOD);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	public static ReservoirMethodEnumStringType valueOf(String string) {
		Object obj = null;
		
		// Matching is exact and case-sensitive: "goodrichMethod" returns GOODRICHMETHOD, while
		// "GoodrichMethod" or " goodrichMethod" finds nothing and throws.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid ReservoirMethodEnumStringType";
			throw new IllegalArgumentException(err);
		}
		
		return (ReservoirMethodEnumStringType) obj;
	}
}
