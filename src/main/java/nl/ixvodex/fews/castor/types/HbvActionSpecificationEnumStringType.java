/*
 * Lists three action flags, codes 0 to 2, as shared constants bound to camel-case strings. A
 * static string-keyed table built by init lets valueOf return the constant for a string and
 * enumerate list them. toString and getType report the stored string and code. The constructor is
 * private, so only this class creates instances.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class HbvActionSpecificationEnumStringType implements java.io.Serializable 
{

	public static final int NOSTATEFILEUPDATE_TYPE = 0;
	public static final HbvActionSpecificationEnumStringType NOSTATEFILEUPDATE = new HbvActionSpecificationEnumStringType(NOSTATEFILEUPDATE_TYPE, "noStateFileUpdate");

	public static final int NOSTATEFILECOPY_TYPE = 1;
	public static final HbvActionSpecificationEnumStringType NOSTATEFILECOPY = new HbvActionSpecificationEnumStringType(NOSTATEFILECOPY_TYPE, "noStateFileCopy");

	public static final int AUTOCORRECTSTATETIMES_TYPE = 2;
	public static final HbvActionSpecificationEnumStringType AUTOCORRECTSTATETIMES = new HbvActionSpecificationEnumStringType(AUTOCORRECTSTATETIMES_TYPE, "autoCorrectStateTimes");

	/**
	 * Initialized after the three constants; reversed, init would hand null to Hashtable.put and
	 * class initialization would fail.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private HbvActionSpecificationEnumStringType(int type, String stringValue) {
		this.type = type;
		this.stringValue = stringValue;
	}

	/**
	 * Order of the returned constants follows the Hashtable, not the codes.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("noStateFileUpdate", NOSTATEFILEUPDATE);
		members.put("noStateFileCopy", NOSTATEFILECOPY);
		members.put("autoCorrectStateTimes", AUTOCORRECTSTATETIMES);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("noStateFileCopy") returns NOSTATEFILECOPY with code 1, but
	 * "nostatefilecopy" throws. A null argument also throws IllegalArgumentException, because get
	 * is skipped for null.
	 */
	public static HbvActionSpecificationEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid HbvActionSpecificationEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (HbvActionSpecificationEnumStringType) obj;
	}

}
