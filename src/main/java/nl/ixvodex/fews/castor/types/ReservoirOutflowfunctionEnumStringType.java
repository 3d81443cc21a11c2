/*
 * Maps "spillway", "gate" and "elevationDischargeTable" to constant instances with codes 0, 1 and
 * 2. init fills a static text-keyed table once. valueOf converts text to a constant through that
 * table and throws IllegalArgumentException on null or unknown text. enumerate yields the table's
 * values, getType gives the code and toString gives the key text.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"RedundantArrayCreation", "MagicNumber"})
public class ReservoirOutflowfunctionEnumStringType implements Serializable {
	/** enumeration's member with type 'spillway' */
	public static final int SPILLWAY_TYPE = 0;
	
	/** enumeration's member instance with type 'spillway' */
	public static final ReservoirOutflowfunctionEnumStringType SPILLWAY = new ReservoirOutflowfunctionEnumStringType(SPILLWAY_TYPE, "spillway");

	/** enumeration's member with type 'gate' */
	public static final int GATE_TYPE = 1;
	
	/** enumeration's member instance with type 'gate' */
	public static final ReservoirOutflowfunctionEnumStringType GATE = new ReservoirOutflowfunctionEnumStringType(GATE_TYPE, "gate");

	/** enumeration's member with type 'elevationDischargeTable' */
	public static final int ELEVATIONDISCHARGETABLE_TYPE = 2;
	
	/** enumeration's member instance with type 'elevationDischargeTable' */
	public static final ReservoirOutflowfunctionEnumStringType ELEVATIONDISCHARGETABLE = new ReservoirOutflowfunctionEnumStringType(ELEVATIONDISCHARGETABLE_TYPE, "elevationDischargeTable");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private ReservoirOutflowfunctionEnumStringType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}
	
	//-----------/
	//- Methods -/
	//-----------/
	public static Enumeration enumerate() {
		return _memberTable.elements();
	}
	
	// Codes follow the declaration order, so GATE.getType() returns 1 and equals GATE_TYPE, which
	// lets callers switch on the int.
	public int getType() {
		return this.type;
	}
	
	private static Hashtable init() {
		// The constant fields are already set when this runs, because their declarations come
		// before the table's in static initialization; a null value here would make Hashtable.put
		// throw NullPointerException.
		Hashtable members = new Hashtable();
		members.put("spillway", SPILLWAY);
		members.put("gate", GATE);
		members.put("elevationDischargeTable", ELEVATIONDISCHARGETABLE);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	public static ReservoirOutflowfunctionEnumStringType valueOf(String string) {
		Object obj = null;
		
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid ReservoirOutflowfunctionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		
		// The cast cannot fail, because init puts only instances of this class into the table.
		return (ReservoirOutflowfunctionEnumStringType) obj;
	}
}
