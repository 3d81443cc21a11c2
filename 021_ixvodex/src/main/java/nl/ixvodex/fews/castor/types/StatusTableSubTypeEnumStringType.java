/*
 * Maps eight status table names, such as "liveSystemStatus" or "forecastHistory", to single shared
 * instances that hold an int code from 0 to 7 and the name. During class initialization the
 * constants are created first, and init() then loads them into a static Hashtable keyed by name.
 * valueOf looks names up in that table and enumerate returns its values. toString gives back the
 * key, so each constant survives a round trip through valueOf.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class StatusTableSubTypeEnumStringType implements Serializable {

	public static final int LIVESYSTEMSTATUS_TYPE = 0;
	public static final StatusTableSubTypeEnumStringType LIVESYSTEMSTATUS = new StatusTableSubTypeEnumStringType(LIVESYSTEMSTATUS_TYPE, "liveSystemStatus");

	public static final int CURRENTFORECASTSTATUS_TYPE = 1;
	public static final StatusTableSubTypeEnumStringType CURRENTFORECASTSTATUS = new StatusTableSubTypeEnumStringType(CURRENTFORECASTSTATUS_TYPE, "currentForecastStatus");

	public static final int EXPORTSTATUS_TYPE = 2;
	public static final StatusTableSubTypeEnumStringType EXPORTSTATUS = new StatusTableSubTypeEnumStringType(EXPORTSTATUS_TYPE, "exportStatus");

	public static final int SCHEDULEDWORKFLOWSTATUS_TYPE = 3;
	public static final StatusTableSubTypeEnumStringType SCHEDULEDWORKFLOWSTATUS = new StatusTableSubTypeEnumStringType(SCHEDULEDWORKFLOWSTATUS_TYPE, "scheduledWorkflowStatus");

	public static final int COMPLETEDWORKFLOWSTATUS_TYPE = 4;
	public static final StatusTableSubTypeEnumStringType COMPLETEDWORKFLOWSTATUS = new StatusTableSubTypeEnumStringType(COMPLETEDWORKFLOWSTATUS_TYPE, "completedWorkflowStatus");

	public static final int LOGMESSAGELISTING_TYPE = 5;
	public static final StatusTableSubTypeEnumStringType LOGMESSAGELISTING = new StatusTableSubTypeEnumStringType(LOGMESSAGELISTING_TYPE, "logMessageListing");

	public static final int IMPORTSTATUS_TYPE = 6;
	public static final StatusTableSubTypeEnumStringType IMPORTSTATUS = new StatusTableSubTypeEnumStringType(IMPORTSTATUS_TYPE, "importStatus");

	public static final int FORECASTHISTORY_TYPE = 7;
	// _memberTable must stay declared after these constants, because static fields initialize in
	// source order. If it came first, init() would pass null to Hashtable.put, which throws
	// NullPointerException and fails class initialization.
	public static final StatusTableSubTypeEnumStringType FORECASTHISTORY = new StatusTableSubTypeEnumStringType(FORECASTHISTORY_TYPE, "forecastHistory");

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _memberTable
	 */
	private static Hashtable _memberTable = init();

	/**
	 * Field type
	 */
	private int type = -1;

	/**
	 * Field stringValue
	 */
	private String stringValue = null;


	//----------------/
	//- Constructors -/
	//----------------/

	private StatusTableSubTypeEnumStringType(int type, String value) {
		super();
		this.type = type;
		// Instances are created only by the constant declarations above, so each name has exactly
		// one object, and the field default of -1 is always replaced by a real code.
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 *
	 * @return an Enumeration over all possible elements of this
	 *         enumeration
	 */
	public static Enumeration enumerate() {
		// The Enumeration follows the Hashtable's hash ordering, so LIVESYSTEMSTATUS (code 0) is
		// not guaranteed to come first.
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 *
	 * @return the type of this StatusTableSubTypeEnumStringType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static Hashtable init() {
		// These keys repeat the constructor strings and must match them exactly, otherwise
		// valueOf(EXPORTSTATUS.toString()) would throw.
		Hashtable members = new Hashtable();
		members.put("liveSystemStatus", LIVESYSTEMSTATUS);
		members.put("currentForecastStatus", CURRENTFORECASTSTATUS);
		members.put("exportStatus", EXPORTSTATUS);
		members.put("scheduledWorkflowStatus", SCHEDULEDWORKFLOWSTATUS);
		members.put("completedWorkflowStatus", COMPLETEDWORKFLOWSTATUS);
		members.put("logMessageListing", LOGMESSAGELISTING);
		members.put("importStatus", IMPORTSTATUS);
		members.put("forecastHistory", FORECASTHISTORY);

		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 *
	 * @return the String representation of this
	 *         StatusTableSubTypeEnumStringType
	 */
	@Override
	public String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 * @param string
	 *
	 * @return the StatusTableSubTypeEnumStringType corresponding to
	 *         the given String
	 */
	public static StatusTableSubTypeEnumStringType valueOf(String string) {
		Object obj = null;
		// Guarding against null avoids Hashtable.get's NullPointerException and turns a null
		// argument into the same IllegalArgumentException, with the text 'null'.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		// Matching is exact: "importStatus" yields IMPORTSTATUS with code 6, while "ImportStatus"
		// or " importStatus" ends up here.
		if (obj == null) {
			String err = "'" + string + "' is not a valid StatusTableSubTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (StatusTableSubTypeEnumStringType) obj;
	} //-- nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType valueOf(java.lang.String) 

}
