package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Seventeen coefficient names with codes 0 to 16 in declaration order. Each code is unique, and
 * each name serves as both the valueOf key and the toString result.
 */
@SuppressWarnings({"RedundantArrayCreation", "MagicNumber"})
public class ReservoirCoefficientTypeEnumStringType implements Serializable {
	/** enumeration's member with type 'inflowFactorBelowCwiThreshold' */
	public static final int INFLOWFACTORBELOWCWITHRESHOLD_TYPE = 0;
	
	/** enumeration's member instance with type 'inflowFactorBelowCwiThreshold' */
	public static final ReservoirCoefficientTypeEnumStringType INFLOWFACTORBELOWCWITHRESHOLD = new ReservoirCoefficientTypeEnumStringType(INFLOWFACTORBELOWCWITHRESHOLD_TYPE, "inflowFactorBelowCwiThreshold");

	/** enumeration's member with type 'inflowFactorAboveOrEqualCwiThreshold' */
	public static final int INFLOWFACTORABOVEOREQUALCWITHRESHOLD_TYPE = 1;
	
	/** enumeration's member instance with type 'inflowFactorAboveOrEqualCwiThreshold' */
	public static final ReservoirCoefficientTypeEnumStringType INFLOWFACTORABOVEOREQUALCWITHRESHOLD = new ReservoirCoefficientTypeEnumStringType(INFLOWFACTORABOVEOREQUALCWITHRESHOLD_TYPE, "inflowFactorAboveOrEqualCwiThreshold");

	/** enumeration's member with type 'cwiThreshold' */
	public static final int CWITHRESHOLD_TYPE = 2;
	
	/** enumeration's member instance with type 'cwiThreshold' */
	public static final ReservoirCoefficientTypeEnumStringType CWITHRESHOLD = new ReservoirCoefficientTypeEnumStringType(CWITHRESHOLD_TYPE, "cwiThreshold");

	/** enumeration's member with type 'cwiMinValue' */
	public static final int CWIMINVALUE_TYPE = 3;
	
	/** enumeration's member instance with type 'cwiMinValue' */
	public static final ReservoirCoefficientTypeEnumStringType CWIMINVALUE = new ReservoirCoefficientTypeEnumStringType(CWIMINVALUE_TYPE, "cwiMinValue");

	/** enumeration's member with type 'gateBlockage' */
	public static final int GATEBLOCKAGE_TYPE = 4;
	
	/** enumeration's member instance with type 'gateBlockage' */
	public static final ReservoirCoefficientTypeEnumStringType GATEBLOCKAGE = new ReservoirCoefficientTypeEnumStringType(GATEBLOCKAGE_TYPE, "gateBlockage");

	/** enumeration's member with type 'gateCc' */
	public static final int GATECC_TYPE = 5;
	
	/** enumeration's member instance with type 'gateCc' */
	public static final ReservoirCoefficientTypeEnumStringType GATECC = new ReservoirCoefficientTypeEnumStringType(GATECC_TYPE, "gateCc");

	/** enumeration's member with type 'gateLevel' */
	public static final int GATELEVEL_TYPE = 6;
	
	/** enumeration's member instance with type 'gateLevel' */
	public static final ReservoirCoefficientTypeEnumStringType GATELEVEL = new ReservoirCoefficientTypeEnumStringType(GATELEVEL_TYPE, "gateLevel");

	/** enumeration's member with type 'gateOpening' */
	public static final int GATEOPENING_TYPE = 7;
	
	/** enumeration's member instance with type 'gateOpening' */
	public static final ReservoirCoefficientTypeEnumStringType GATEOPENING = new ReservoirCoefficientTypeEnumStringType(GATEOPENING_TYPE, "gateOpening");

	/** enumeration's member with type 'gateWidth' */
	public static final int GATEWIDTH_TYPE = 8;
	
	/** enumeration's member instance with type 'gateWidth' */
	public static final ReservoirCoefficientTypeEnumStringType GATEWIDTH = new ReservoirCoefficientTypeEnumStringType(GATEWIDTH_TYPE, "gateWidth");

	/** enumeration's member with type 'kSlow' */
	public static final int KSLOW_TYPE = 9;
	
	/** enumeration's member instance with type 'kSlow' */
	public static final ReservoirCoefficientTypeEnumStringType KSLOW = new ReservoirCoefficientTypeEnumStringType(KSLOW_TYPE, "kSlow");

	/** enumeration's member with type 'kQuick' */
	public static final int KQUICK_TYPE = 10;
	
	/** enumeration's member instance with type 'kQuick' */
	public static final ReservoirCoefficientTypeEnumStringType KQUICK = new ReservoirCoefficientTypeEnumStringType(KQUICK_TYPE, "kQuick");

	/** enumeration's member with type 'qThreshold' */
	public static final int QTHRESHOLD_TYPE = 11;
	
	/** enumeration's member instance with type 'qThreshold' */
	public static final ReservoirCoefficientTypeEnumStringType QTHRESHOLD = new ReservoirCoefficientTypeEnumStringType(QTHRESHOLD_TYPE, "qThreshold");

	/** enumeration's member with type 'rainIntensity' */
	public static final int RAININTENSITY_TYPE = 12;
	
	/** enumeration's member instance with type 'rainIntensity' */
	public static final ReservoirCoefficientTypeEnumStringType RAININTENSITY = new ReservoirCoefficientTypeEnumStringType(RAININTENSITY_TYPE, "rainIntensity");

	/** enumeration's member with type 'spillwayCd' */
	public static final int SPILLWAYCD_TYPE = 13;
	
	/** enumeration's member instance with type 'spillwayCd' */
	public static final ReservoirCoefficientTypeEnumStringType SPILLWAYCD = new ReservoirCoefficientTypeEnumStringType(SPILLWAYCD_TYPE, "spillwayCd");

	/** enumeration's member with type 'spillwayLevel' */
	public static final int SPILLWAYLEVEL_TYPE = 14;
	
	/** enumeration's member instance with type 'spillwayLevel' */
	public static final ReservoirCoefficientTypeEnumStringType SPILLWAYLEVEL = new ReservoirCoefficientTypeEnumStringType(SPILLWAYLEVEL_TYPE, "spillwayLevel");

	/** enumeration's member with type 'spillwaySideslope' */
	public static final int SPILLWAYSIDESLOPE_TYPE = 15;
	
	/** enumeration's member instance with type 'spillwaySideslope' */
	public static final ReservoirCoefficientTypeEnumStringType SPILLWAYSIDESLOPE = new ReservoirCoefficientTypeEnumStringType(SPILLWAYSIDESLOPE_TYPE, "spillwaySideslope");

	/** enumeration's member with type 'spillwayWidth' */
	public static final int SPILLWAYWIDTH_TYPE = 16;
	
	/** enumeration's member instance with type 'spillwayWidth' */
	public static final ReservoirCoefficientTypeEnumStringType SPILLWAYWIDTH = new ReservoirCoefficientTypeEnumStringType(SPILLWAYWIDTH_TYPE, "spillwayWidth");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	// These defaults are always overwritten, because every instance goes through the private
	// constructor.
	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private ReservoirCoefficientTypeEnumStringType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}
	
	//-----------/
	//- Methods -/
	//-----------/
	public static Enumeration enumerate() {
		// Returns all 17 members in Hashtable order, which is unrelated to the codes; sort by
		// getType() when order matters.
		return _memberTable.elements();
	}
	
	public int getType() {
		return this.type;
	}
	
	// The constants are declared above _memberTable, so they are non-null when this runs. A member
	// declared below _memberTable would still be null here, and Hashtable.put would throw
	// NullPointerException. Adding a member needs both a constant and a put here. Without the put,
	// valueOf rejects the new name and enumerate leaves it out.
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		// Keys must equal the constructor strings exactly, or valueOf(x.toString()) fails for that
		// member.
		members.put("inflowFactorBelowCwiThreshold", INFLOWFACTORBELOWCWITHRESHOLD);
		members.put("inflowFactorAboveOrEqualCwiThreshold", INFLOWFACTORABOVEOREQUALCWITHRESHOLD);
		members.put("cwiThreshold", CWITHRESHOLD);
		members.put("cwiMinValue", CWIMINVALUE);
		members.put("gateBlockage", GATEBLOCKAGE);
		members.put("gateCc", GATECC);
		members.put("gateLevel", GATELEVEL);
		members.put("gateOpening", GATEOPENING);
		members.put("gateWidth", GATEWIDTH);
		members.put("kSlow", KSLOW);
		members.put("kQuick", KQUICK);
		members.put("qThreshold", QTHRESHOLD);
		members.put("rainIntensity", RAININTENSITY);
		members.put("spillwayCd", SPILLWAYCD);
		members.put("spillwayLevel", SPILLWAYLEVEL);
		members.put("spillwaySideslope", SPILLWAYSIDESLOPE);
		members.put("spillwayWidth", SPILLWAYWIDTH);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	// Matching is case-sensitive: "spillwayCd" is found, "spillwayCD" and "SpillwayCd" are not.
	public static ReservoirCoefficientTypeEnumStringType valueOf(String string) {
		Object obj = null;
		
		// Null skips the lookup because Hashtable.get would throw NullPointerException. It then
		// appears as 'null' in the message.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			// The message quotes the rejected input, for example: 'gatewidth' is not a valid
			// ReservoirCoefficientTypeEnumStringType.
			String err = "'" + string + "' is not a valid ReservoirCoefficientTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		
		// This cast cannot fail, because init only stores instances of this class.
		return (ReservoirCoefficientTypeEnumStringType) obj;
	}
}
