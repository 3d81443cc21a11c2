/*
 * Enumerates four what-if modifier settings as constant instances, each holding an int code and a
 * display string. The display string doubles as the lookup key: init maps each string to its
 * instance, valueOf resolves a string through that table, and toString returns it, so printing and
 * parsing round-trip.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class WhatIfModifierType implements Serializable {

	public static final int VALUE_0_TYPE               = 0;
	public static final WhatIfModifierType VALUE_0     = new WhatIfModifierType( VALUE_0_TYPE
	                                                                           , "always apply in workflow" );

	public static final int VALUE_1_TYPE               = 1;
	public static final WhatIfModifierType VALUE_1     = new WhatIfModifierType( VALUE_1_TYPE
	                                                                           , "never apply in what-if workflows" );

	public static final int VALUE_2_TYPE               = 2;
	public static final WhatIfModifierType VALUE_2     = new WhatIfModifierType( VALUE_2_TYPE
	                                                                           , "apply if referenced in what-if workflow" );

	// (used by region, ModifierTypes): applies when the modifier's what-if scenario is the workflow's,
	// both none included. The text is our reading; no schema copy names it.
	public static final int VALUE_3_TYPE               = 3;
	public static final WhatIfModifierType VALUE_3     = new WhatIfModifierType( VALUE_3_TYPE
	                                                                           , "apply if same what-if scenario as workflow" );
	/**
	 * Declared after the four constants because static initializers run in textual order; placed
	 * earlier, init would store null values.
	 */
	private static Hashtable _memberTable = init();
	private int type = -1;
	private String stringValue = null;

	/**
	 * The constructor is private, so callers obtain instances through the constants or valueOf.
	 */
	private WhatIfModifierType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	}
	
	/**
	 * Yields the instances in Hashtable order, not sorted by their type codes.
	 */
	public static Enumeration enumerate() 
	{
		return _memberTable.elements();
	} 
	
	public int getType() 
	{
		return this.type;
	} 
	
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("always apply in workflow", VALUE_0);
		members.put("never apply in what-if workflows", VALUE_1);
		members.put("apply if referenced in what-if workflow", VALUE_2);
		members.put("apply if same what-if scenario as workflow", VALUE_3);
		return members;
	} 
	
	public String toString() 
	{
		return this.stringValue;
	}
	
	/**
	 * The lookup is an exact, case-sensitive match on the display string; null or an unknown
	 * string throws IllegalArgumentException quoting the input.
	 */
	public static WhatIfModifierType valueOf(String string) 
	{
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid WhatIfModifierType";
			throw new IllegalArgumentException(err);
		}
		return (WhatIfModifierType) obj;
	} 
} //-- WhatIfModifierType
