package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Six property type names, each with an int code from 0 to 5 and the text used by both valueOf and
 * toString. The private constructor keeps these constants the only instances.
 */
@SuppressWarnings({"MagicNumber"})
public class PropertyTypeEnumStringType implements Serializable {
	/** enumeration's member with type 'string' */
	public static final int STRING_TYPE = 0;
	
	/** enumeration's member instance with type 'string' */
	public static final PropertyTypeEnumStringType STRING = new PropertyTypeEnumStringType(STRING_TYPE, "string");

	/** enumeration's member with type 'int' */
	public static final int INT_TYPE = 1;
	
	/** enumeration's member instance with type 'int' */
	public static final PropertyTypeEnumStringType INT = new PropertyTypeEnumStringType(INT_TYPE, "int");

	/** enumeration's member with type 'float' */
	public static final int FLOAT_TYPE = 2;
	
	/** enumeration's member instance with type 'float' */
	public static final PropertyTypeEnumStringType FLOAT = new PropertyTypeEnumStringType(FLOAT_TYPE, "float");

	/** enumeration's member with type 'double' */
	public static final int DOUBLE_TYPE = 3;
	
	/** enumeration's member instance with type 'double' */
	public static final PropertyTypeEnumStringType DOUBLE = new PropertyTypeEnumStringType(DOUBLE_TYPE, "double");

	/** enumeration's member with type 'boolean' */
	public static final int BOOLEAN_TYPE = 4;
	
	/** enumeration's member instance with type 'boolean' */
	public static final PropertyTypeEnumStringType BOOLEAN = new PropertyTypeEnumStringType(BOOLEAN_TYPE, "boolean");

	/** enumeration's member with type 'dateTime' */
	public static final int DATETIME_TYPE = 5;
	
	/** enumeration's member instance with type 'dateTime' */
	public static final PropertyTypeEnumStringType DATETIME = new PropertyTypeEnumStringType(DATETIME_TYPE, "dateTime");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private PropertyTypeEnumStringType(int type, String value) {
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
	
	// The _memberTable field is declared after the constants, so they already exist when this
	// runs. If that field moved above them, put would receive null and throw NullPointerException.
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("string", STRING);
		members.put("int", INT);
		members.put("float", FLOAT);
		members.put("double", DOUBLE);
		members.put("boolean", BOOLEAN);
		members.put("dateTime", DATETIME);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	// The match is exact and case-sensitive: "dateTime" is accepted, "datetime" is not.
	public static PropertyTypeEnumStringType valueOf(String string) {
		Object obj = null;
		
		// Hashtable.get throws on a null key, so this check makes null fail with the same
		// IllegalArgumentException as any unknown name.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid PropertyTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		
		return (PropertyTypeEnumStringType) obj;
	}
}
