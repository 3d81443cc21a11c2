package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Four role ids with codes 0 to 3. The text forms are capitalised, for example "ConfigManager".
 */
@SuppressWarnings({"RedundantArrayCreation", "MagicNumber"})
public class RoleIdStringType implements Serializable {
	/** enumeration's member with type 'Viewer' */
	public static final int VIEWER_TYPE = 0;
	
	/** enumeration's member instance with type 'Viewer' */
	public static final RoleIdStringType VIEWER = new RoleIdStringType(VIEWER_TYPE, "Viewer");

	/** enumeration's member with type 'Forecaster' */
	public static final int FORECASTER_TYPE = 1;
	
	/** enumeration's member instance with type 'Forecaster' */
	public static final RoleIdStringType FORECASTER = new RoleIdStringType(FORECASTER_TYPE, "Forecaster");

	/** enumeration's member with type 'ConfigManager' */
	public static final int CONFIGMANAGER_TYPE = 2;
	
	/** enumeration's member instance with type 'ConfigManager' */
	public static final RoleIdStringType CONFIGMANAGER = new RoleIdStringType(CONFIGMANAGER_TYPE, "ConfigManager");

	/** enumeration's member with type 'SystemManager' */
	public static final int SYSTEMMANAGER_TYPE = 3;
	
	/** enumeration's member instance with type 'SystemManager' */
	public static final RoleIdStringType SYSTEMMANAGER = new RoleIdStringType(SYSTEMMANAGER_TYPE, "SystemManager");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private RoleIdStringType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}
	
	//-----------/
	//- Methods -/
	//-----------/
	public static Enumeration enumerate() {
		// The order of the returned roles is unspecified.
		return _memberTable.elements();
	}
	
	public int getType() {
		return this.type;
	}
	
	// Runs during static initialization, after the four constants declared above _memberTable. In
	// any other order, put would receive null.
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("Viewer", VIEWER);
		members.put("Forecaster", FORECASTER);
		members.put("ConfigManager", CONFIGMANAGER);
		members.put("SystemManager", SYSTEMMANAGER);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	// Matching is exact and case-sensitive: "Viewer" resolves, while "viewer" and "VIEWER" throw
	// IllegalArgumentException.
	public static RoleIdStringType valueOf(String string) {
		Object obj = null;
		
		// Null is checked first because Hashtable.get rejects a null key.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid RoleIdStringType";
			throw new IllegalArgumentException(err);
		}
		
		return (RoleIdStringType) obj;
	}
}
