/*
 * Maps the texts "singleInflow", "holbeamInflow" and "brutonInflow" to three constant instances
 * with codes 0 to 2. init fills a static table keyed by text, valueOf parses text through it, and
 * toString returns that key. readResolve sends each deserialized object back through valueOf, so
 * the copy read from the stream is swapped for the matching constant and == comparisons stay valid
 * after serialization.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"RedundantArrayCreation", "MagicNumber"})
public class ReservoirInflowfunctionEnumStringType implements Serializable {
	/** enumeration's member with type 'singleInflow' */
	public static final int SINGLEINFLOW_TYPE = 0;
	
	/** enumeration's member instance with type 'singleInflow' */
	public static final ReservoirInflowfunctionEnumStringType SINGLEINFLOW = new ReservoirInflowfunctionEnumStringType(SINGLEINFLOW_TYPE, "singleInflow");

	/** enumeration's member with type 'holbeamInflow' */
	public static final int HOLBEAMINFLOW_TYPE = 1;
	
	/** enumeration's member instance with type 'holbeamInflow' */
	public static final ReservoirInflowfunctionEnumStringType HOLBEAMINFLOW = new ReservoirInflowfunctionEnumStringType(HOLBEAMINFLOW_TYPE, "holbeamInflow");

	/** enumeration's member with type 'brutonInflow' */
	public static final int BRUTONINFLOW_TYPE = 2;
	
	/** enumeration's member instance with type 'brutonInflow' */
	public static final ReservoirInflowfunctionEnumStringType BRUTONINFLOW = new ReservoirInflowfunctionEnumStringType(BRUTONINFLOW_TYPE, "brutonInflow");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private ReservoirInflowfunctionEnumStringType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}
	
	//-----------/
	//- Methods -/
	//-----------/
	public static Enumeration enumerate() {
		// The order follows the Hashtable's hashing, not the declaration order, so callers must
		// not rely on SINGLEINFLOW coming first.
		return _memberTable.elements();
	}
	
	public int getType() {
		return this.type;
	}
	
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("singleInflow", SINGLEINFLOW);
		members.put("holbeamInflow", HOLBEAMINFLOW);
		members.put("brutonInflow", BRUTONINFLOW);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	public static ReservoirInflowfunctionEnumStringType valueOf(String string) {
		Object obj = null;
		
		if (string != null) {
			obj = _memberTable.get(string);
		}
		// Reached for null as well as for unknown text, so valueOf(null) gives a message starting
		// "'null' is not a valid".
		if (obj == null) {
			String err = "'" + string + "' is not a valid ReservoirInflowfunctionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		
		return (ReservoirInflowfunctionEnumStringType) obj;
	}
	
	// Java serialization calls this after an instance is read. A stream holding "brutonInflow"
	// yields BRUTONINFLOW itself, while a stream whose text is not a key makes valueOf throw
	// IllegalArgumentException and the read fails.
	private Object readResolve() {
		return valueOf(this.stringValue);
	}
}
