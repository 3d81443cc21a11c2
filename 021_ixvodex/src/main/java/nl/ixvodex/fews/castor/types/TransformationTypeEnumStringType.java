package nl.ixvodex.fews.castor.types;

/**
 * Three transformation types: EQUAL 0, LINEARWITHSTARTVALUEANDENDVALUE 1 and
 * LINEARWITHSTARTVALUEANDINCREMENT 2. The text of each is the lookup key.
 */
public class TransformationTypeEnumStringType implements java.io.Serializable
{

  public static final int EQUAL_TYPE = 0;

  public static final TransformationTypeEnumStringType EQUAL = new TransformationTypeEnumStringType(EQUAL_TYPE, "equal");

  public static final int LINEARWITHSTARTVALUEANDENDVALUE_TYPE = 1;

  public static final TransformationTypeEnumStringType LINEARWITHSTARTVALUEANDENDVALUE = new TransformationTypeEnumStringType(LINEARWITHSTARTVALUEANDENDVALUE_TYPE, "linearwithstartvalueandendvalue");

  public static final int LINEARWITHSTARTVALUEANDINCREMENT_TYPE = 2;

  public static final TransformationTypeEnumStringType LINEARWITHSTARTVALUEANDINCREMENT = new TransformationTypeEnumStringType(LINEARWITHSTARTVALUEANDINCREMENT_TYPE, "linearwithstartvalueandincrement");

  /**
   * The member table.
   */
  private static java.util.Hashtable _memberTable = init();

  /**
   * The type.
   */
  private int type = -1;

  /**
   * The string value.
   */
  private java.lang.String stringValue = null;

  /**
   * Private contructor.
   * 
   * @param type the type
   * @param value the value
   */
  private TransformationTypeEnumStringType(final int type, final java.lang.String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns an enumeration of all possible instances of TransformationTypeEnumStringType.
   * 
   * @return An enumeration of all possible instances of TransformationTypeEnumStringType
   */
  public static java.util.Enumeration enumerate() {
    return _memberTable.elements();
  }

  /**
   * Returns the type of this TransformationTypeEnumStringType.
   * 
   * @return the type of this TransformationTypeEnumStringType
   */
  public int getType() {
    return this.type;
  }

  /**
   * Initializes the table of all possible enumeration values,
   * @return a table with all possible enumeration values as key and
   * <CODE>TransformationTypeEnumStringType</CODE> as value
   */
  private static java.util.Hashtable init() {
    // The constants must be assigned before this runs. Hashtable rejects null values, so the
    // member table stays declared after them.
    java.util.Hashtable members = new java.util.Hashtable();
    members.put("equal", EQUAL);
    // Keys are lowercase with no separators. A camel-case form such as
    // "linearWithStartValueAndEndValue" fails valueOf.
    members.put("linearwithstartvalueandendvalue", LINEARWITHSTARTVALUEANDENDVALUE);
    members.put("linearwithstartvalueandincrement", LINEARWITHSTARTVALUEANDINCREMENT);
    return members;
  }

  /**
   * Returns the String representation of this TransformationTypeEnumStringType.
   * 
   * @return the String representation of this TransformationTypeEnumStringType
   */
  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * Returns a new TransformationTypeEnumStringType based on the given String value.
   * 
   * @param string the value
   * @return a new TransformationTypeEnumStringType based on the given String value
   */
  public static TransformationTypeEnumStringType valueOf(final java.lang.String string) {
    java.lang.Object obj = null;
    // Null skips the lookup, because Hashtable.get throws on null, and is rejected below with
    // 'null' in the message.
    if (string != null) {
      obj = _memberTable.get(string);
    }
    if (obj == null) {
      throw new IllegalArgumentException("'" + string + "' is not a valid TransformationTypeEnumStringType");
    }
    return (TransformationTypeEnumStringType) obj;
  }

}
