/*
 * Enumerates four disaggregation rules as singletons: "instantaneous" 0, "accumulative" 1,
 * "disaggregateusingweights" 2 and "constant" 3. After all four are built, init() registers each
 * by keyword in _memberTable, and valueOf resolves text through that table. toString and getType
 * give back the keyword and the code.
 */
package nl.ixvodex.fews.castor.types;

public class DisaggregationRuleEnumStringType implements java.io.Serializable {
	public static final int INSTANTANEOUS_TYPE = 0;
	public static final DisaggregationRuleEnumStringType INSTANTANEOUS = 
		new DisaggregationRuleEnumStringType
			(INSTANTANEOUS_TYPE,"instantaneous");
	public static final int ACCUMULATIVE_TYPE = 1;
	public static final DisaggregationRuleEnumStringType ACCUMULATIVE = 
		new DisaggregationRuleEnumStringType
			(ACCUMULATIVE_TYPE,"accumulative");
	public static final int DISAGGREGATEUSINGWEIGHTS_TYPE = 2;
	public static final DisaggregationRuleEnumStringType DISAGGREGATEUSINGWEIGHTS = 
		new DisaggregationRuleEnumStringType 
			(DISAGGREGATEUSINGWEIGHTS_TYPE,"disaggregateusingweights");
	public static final int CONSTANT_TYPE = 3;
	public static final DisaggregationRuleEnumStringType CONSTANT = 
		new DisaggregationRuleEnumStringType
			(CONSTANT_TYPE,"constant");
	/**
	 * Must follow the four constants so init() reads built instances rather than nulls.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private java.lang.String stringValue = null;


	private DisaggregationRuleEnumStringType
			(int type, java.lang.String value) {
		this.type = type;
		this.stringValue = value;
	} 


	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} 


	public int getType() {
		return this.type;
	} 


	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("instantaneous", INSTANTANEOUS);
		members.put("accumulative", ACCUMULATIVE);
		// The key is all lower case, so valueOf("disaggregateUsingWeights") throws rather than
		// returning DISAGGREGATEUSINGWEIGHTS.
		members.put("disaggregateusingweights", DISAGGREGATEUSINGWEIGHTS);
		members.put("constant", CONSTANT);
		return members;
	} 


	public java.lang.String toString() {
		return this.stringValue;
	} 


	/**
	 * Returns the shared instance, so results can be compared with == against the constants; null
	 * or unknown text throws IllegalArgumentException.
	 */
	public static DisaggregationRuleEnumStringType valueOf
			(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			java.lang.String err = 
				"'" + string + 
				"' is not a valid DisaggregationRuleEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return ((DisaggregationRuleEnumStringType) obj);
	} 
}
