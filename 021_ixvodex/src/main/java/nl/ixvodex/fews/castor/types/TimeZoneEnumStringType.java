/*
 * Defines a fixed set of 32 shared instances, each pairing an int code with a time zone
 * abbreviation, plus a static Hashtable that maps each abbreviation back to its instance. Static
 * fields initialize in textual order, so every constant exists before init() fills the table.
 * valueOf() looks a string up in that table, toString() gives the string back, and getType() gives
 * the int code. The private constructor means instances come only from the constants declared
 * here.
 */
package nl.ixvodex.fews.castor.types;

public class TimeZoneEnumStringType implements java.io.Serializable
{

  /**
   * Codes run from 0 for GMT up to 31 for NST, one per constant in declaration order, and
   * getType() returns them.
   */
  public static final int GMT_TYPE = 0;

  public static final TimeZoneEnumStringType GMT = new TimeZoneEnumStringType(GMT_TYPE, "GMT");

  public static final int MIT_TYPE = 1;

  public static final TimeZoneEnumStringType MIT = new TimeZoneEnumStringType(MIT_TYPE, "MIT");

  public static final int HST_TYPE = 2;

  public static final TimeZoneEnumStringType HST = new TimeZoneEnumStringType(HST_TYPE, "HST");

  public static final int AST_TYPE = 3;

  public static final TimeZoneEnumStringType AST = new TimeZoneEnumStringType(AST_TYPE, "AST");

  public static final int PST_TYPE = 4;

  public static final TimeZoneEnumStringType PST = new TimeZoneEnumStringType(PST_TYPE, "PST");

  public static final int MST_TYPE = 5;

  public static final TimeZoneEnumStringType MST = new TimeZoneEnumStringType(MST_TYPE, "MST");

  public static final int PNT_TYPE = 6;

  public static final TimeZoneEnumStringType PNT = new TimeZoneEnumStringType(PNT_TYPE, "PNT");

  public static final int CST_TYPE = 7;

  public static final TimeZoneEnumStringType CST = new TimeZoneEnumStringType(CST_TYPE, "CST");

  public static final int EST_TYPE = 8;

  public static final TimeZoneEnumStringType EST = new TimeZoneEnumStringType(EST_TYPE, "EST");

  public static final int IET_TYPE = 9;

  public static final TimeZoneEnumStringType IET = new TimeZoneEnumStringType(IET_TYPE, "IET");

  public static final int PRT_TYPE = 10;

  public static final TimeZoneEnumStringType PRT = new TimeZoneEnumStringType(PRT_TYPE, "PRT");

  public static final int CNT_TYPE = 11;

  public static final TimeZoneEnumStringType CNT = new TimeZoneEnumStringType(CNT_TYPE, "CNT");

  public static final int AGT_TYPE = 12;

  public static final TimeZoneEnumStringType AGT = new TimeZoneEnumStringType(AGT_TYPE, "AGT");

  public static final int BET_TYPE = 13;

  public static final TimeZoneEnumStringType BET = new TimeZoneEnumStringType(BET_TYPE, "BET");

  public static final int WET_TYPE = 14;

  public static final TimeZoneEnumStringType WET = new TimeZoneEnumStringType(WET_TYPE, "WET");

  public static final int CET_TYPE = 15;

  public static final TimeZoneEnumStringType CET = new TimeZoneEnumStringType(CET_TYPE, "CET");

  public static final int MET_TYPE = 16;

  public static final TimeZoneEnumStringType MET = new TimeZoneEnumStringType(MET_TYPE, "MET");

  public static final int CAT_TYPE = 17;

  public static final TimeZoneEnumStringType CAT = new TimeZoneEnumStringType(CAT_TYPE, "CAT");

  public static final int EET_TYPE = 18;

  public static final TimeZoneEnumStringType EET = new TimeZoneEnumStringType(EET_TYPE, "EET");

  public static final int EAT_TYPE = 19;

  public static final TimeZoneEnumStringType EAT = new TimeZoneEnumStringType(EAT_TYPE, "EAT");

  public static final int NET_TYPE = 20;

  public static final TimeZoneEnumStringType NET = new TimeZoneEnumStringType(NET_TYPE, "NET");

  public static final int PLT_TYPE = 21;

  public static final TimeZoneEnumStringType PLT = new TimeZoneEnumStringType(PLT_TYPE, "PLT");

  public static final int IST_TYPE = 22;

  public static final TimeZoneEnumStringType IST = new TimeZoneEnumStringType(IST_TYPE, "IST");

  public static final int BST_TYPE = 23;

  public static final TimeZoneEnumStringType BST = new TimeZoneEnumStringType(BST_TYPE, "BST");

  public static final int VST_TYPE = 24;

  public static final TimeZoneEnumStringType VST = new TimeZoneEnumStringType(VST_TYPE, "VST");

  public static final int PRC_TYPE = 25;

  public static final TimeZoneEnumStringType PRC = new TimeZoneEnumStringType(PRC_TYPE, "PRC");

  public static final int JST_TYPE = 26;

  public static final TimeZoneEnumStringType JST = new TimeZoneEnumStringType(JST_TYPE, "JST");

  public static final int ROK_TYPE = 27;

  public static final TimeZoneEnumStringType ROK = new TimeZoneEnumStringType(ROK_TYPE, "ROK");

  public static final int ACT_TYPE = 28;

  public static final TimeZoneEnumStringType ACT = new TimeZoneEnumStringType(ACT_TYPE, "ACT");

  public static final int AET_TYPE = 29;

  public static final TimeZoneEnumStringType AET = new TimeZoneEnumStringType(AET_TYPE, "AET");

  public static final int SST_TYPE = 30;

  public static final TimeZoneEnumStringType SST = new TimeZoneEnumStringType(SST_TYPE, "SST");

  public static final int NST_TYPE = 31;

  public static final TimeZoneEnumStringType NST = new TimeZoneEnumStringType(NST_TYPE, "NST");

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
  private TimeZoneEnumStringType(final int type, final java.lang.String value) {
    // Both fields are set once here and nothing in this class changes them afterwards, so the -1
    // and null defaults are never visible on a constructed constant.
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns an enumeration of all possible instances of TimeZoneEnumStringType.
   * 
   * @return An enumeration of all possible instances of TimeZoneEnumStringType
   */
  public static java.util.Enumeration enumerate() {
    // Hashtable.elements() yields the 32 instances in hash order, not in declaration or code
    // order, so a caller that needs codes 0 to 31 in sequence has to sort by getType().
    return _memberTable.elements();
  }

  /**
   * Returns the type of this TimeZoneEnumStringType.
   * 
   * @return the type of this TimeZoneEnumStringType
   */
  public int getType() {
    return this.type;
  }

  /**
   * Initializes the table of all possible enumeration values,
   * @return a table with all possible enumeration values as key and
   * <CODE>TimeZoneEnumStringType</CODE> as value
   */
  private static java.util.Hashtable init() {
    // Runs during static initialization, after all constants above are assigned. If the
    // _memberTable field were placed above them, each put would receive null, Hashtable would
    // throw NullPointerException, and class loading would fail.
    java.util.Hashtable members = new java.util.Hashtable();
    // Each key is the exact string passed to that constant's constructor, which keeps
    // valueOf(c.toString()) returning c for every constant; a key that differed would break that
    // round trip.
    members.put("GMT", GMT);
    members.put("MIT", MIT);
    members.put("HST", HST);
    members.put("AST", AST);
    members.put("PST", PST);
    members.put("MST", MST);
    members.put("PNT", PNT);
    members.put("CST", CST);
    members.put("EST", EST);
    members.put("IET", IET);
    members.put("PRT", PRT);
    members.put("CNT", CNT);
    members.put("AGT", AGT);
    members.put("BET", BET);
    members.put("WET", WET);
    members.put("CET", CET);
    members.put("MET", MET);
    members.put("CAT", CAT);
    members.put("EET", EET);
    members.put("EAT", EAT);
    members.put("NET", NET);
    members.put("PLT", PLT);
    members.put("IST", IST);
    members.put("BST", BST);
    members.put("VST", VST);
    members.put("PRC", PRC);
    members.put("JST", JST);
    members.put("ROK", ROK);
    members.put("ACT", ACT);
    members.put("AET", AET);
    members.put("SST", SST);
    members.put("NST", NST);
    return members;
  }

  /**
   * Returns the String representation of this TimeZoneEnumStringType.
   * 
   * @return the String representation of this TimeZoneEnumStringType
   */
  @Override
  public String toString() {
    // Returns the same string used as the table key, e.g. CET.toString() gives "CET", and
    // valueOf("CET") gives CET back.
    return this.stringValue;
  }

  /**
   * Returns a new TimeZoneEnumStringType based on the given String value.
   * 
   * @param string the value
   * @return a new TimeZoneEnumStringType based on the given String value
   */
  public static TimeZoneEnumStringType valueOf(final java.lang.String string) {
    java.lang.Object obj = null;
    // The null check matters because Hashtable.get(null) throws NullPointerException; a null
    // argument instead falls through to the IllegalArgumentException below.
    if (string != null) {
      // Lookup is exact and case-sensitive: "GMT" finds GMT, while "gmt" or " GMT" finds nothing
      // and leads to the exception.
      obj = _memberTable.get(string);
    }
    if (obj == null) {
      // For a null argument the message reads 'null' is not a valid TimeZoneEnumStringType, since
      // string concatenation renders null as that word.
      throw new IllegalArgumentException("'" + string + "' is not a valid TimeZoneEnumStringType");
    }
    // The cast cannot fail, because init() stores only TimeZoneEnumStringType values in the table.
    return (TimeZoneEnumStringType) obj;
  }

}
