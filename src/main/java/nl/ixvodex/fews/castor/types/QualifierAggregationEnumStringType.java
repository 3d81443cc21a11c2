package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Four aggregation names with codes 0 to 3. Each lookup key equals its toString text.
 */
@SuppressWarnings({"RedundantArrayCreation", "MagicNumber"})
public class QualifierAggregationEnumStringType implements Serializable {
	/** enumeration's member with type 'sum' */
	public static final int SUM_TYPE = 0;
	
	/** enumeration's member instance with type 'sum' */
	public static final QualifierAggregationEnumStringType SUM = new QualifierAggregationEnumStringType(SUM_TYPE, "sum");

	/** enumeration's member with type 'mean' */
	public static final int MEAN_TYPE = 1;
	
	/** enumeration's member instance with type 'mean' */
	public static final QualifierAggregationEnumStringType MEAN = new QualifierAggregationEnumStringType(MEAN_TYPE, "mean");

	/** enumeration's member with type 'min' */
	public static final int MIN_TYPE = 2;
	
	/** enumeration's member instance with type 'min' */
	public static final QualifierAggregationEnumStringType MIN = new QualifierAggregationEnumStringType(MIN_TYPE, "min");

	/** enumeration's member with type 'max' */
	public static final int MAX_TYPE = 3;
	
	/** enumeration's member instance with type 'max' */
	public static final QualifierAggregationEnumStringType MAX = new QualifierAggregationEnumStringType(MAX_TYPE, "max");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private QualifierAggregationEnumStringType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}
	
	//-----------/
	//- Methods -/
	//-----------/
	public static Enumeration enumerate() {
		// Hashtable.elements() has no defined order, so members need not come out as sum, mean,
		// min, max.
		return _memberTable.elements();
	}
	
	public int getType() {
		return this.type;
	}
	
	// This must run after the four constants are built, which static initialization order
	// guarantees while _memberTable stays below them. Otherwise Hashtable.put throws on a null
	// value.
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("sum", SUM);
		members.put("mean", MEAN);
		members.put("min", MIN);
		members.put("max", MAX);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	// The lookup is exact and case-sensitive, so null, "Sum" and "average" all end in
	// IllegalArgumentException.
	public static QualifierAggregationEnumStringType valueOf(String string) {
		Object obj = null;
		
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid QualifierAggregationEnumStringType";
			throw new IllegalArgumentException(err);
		}
		
		return (QualifierAggregationEnumStringType) obj;
	}
}
