/*
 * Holds one constant, JUNITXML, with code 0 and text "junitXml", plus a one-entry table that
 * valueOf uses to parse exactly that text. Any other string, including null or a different case
 * such as "JUnitXml", raises IllegalArgumentException.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"MagicNumber"})
public class ReportType implements Serializable {
	/** enumeration's member with type 'junitXml' */
	public static final int JUNITXML_TYPE = 0;
	
	/** enumeration's member instance with type 'junitXml' */
	public static final ReportType JUNITXML = new ReportType(JUNITXML_TYPE, "junitXml");

	//----------------------/
	//- Class/Member Variables -/
	//----------------------/
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;
	
	//----------------/
	//- Constructors -/
	//----------------/
	private ReportType(int type, String value) {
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
	
	// Runs during class initialization after JUNITXML is assigned, because that declaration comes
	// first; otherwise put would receive null and Hashtable would throw NullPointerException.
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("junitXml", JUNITXML);
		
		return members;
	}
	
	public String toString() {
		return this.stringValue;
	}
	
	public static ReportType valueOf(String string) {
		Object obj = null;
		
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid ReportType";
			throw new IllegalArgumentException(err);
		}
		
		return (ReportType) obj;
	}
}
