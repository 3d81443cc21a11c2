/*
 * Holds a closed set of 59 shared constants, each pairing a datum or projection string with an int
 * code from 0 to 58, so text from configuration can become a typed value and back. At class load
 * the constants are built first, and init then indexes each one by its string in a static
 * Hashtable. valueOf reads that table to turn text into the matching constant, toString gives the
 * text back, getType gives the code, and enumerate walks the table. Lookup is exact and rejects
 * null or unknown text with an IllegalArgumentException. readResolve sends deserialized objects
 * back through valueOf, so each string stays tied to one instance.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Raw Hashtable and Enumeration are used throughout, which is why rawtypes warnings are
 * suppressed; the only instances are the public constants below, plus any object deserialization
 * creates before readResolve replaces it.
 */
@SuppressWarnings("rawtypes")
public class GeoDatumEnumStringType implements Serializable {

  /**
   * "WGS 1984" value.
   */
  public static final int VALUE_0_TYPE = 0;
  /**
   * Each constant pairs its _TYPE code with the string that init also uses as its lookup key, so
   * VALUE_0.getType() is 0 and VALUE_0.toString() is the quoted text above it.
   */
  public static final GeoDatumEnumStringType VALUE_0 = 
    new GeoDatumEnumStringType(VALUE_0_TYPE, "WGS 1984");

  /**
   * "WGS 1984 Radians" value.
   */
  public static final int VALUE_1_TYPE = 1;
  public static final GeoDatumEnumStringType VALUE_1 = 
    new GeoDatumEnumStringType(VALUE_1_TYPE, "WGS 1984 Radians");

  /**
   * "Ordnance Survey Great Britain 1936" value.
   */
  public static final int VALUE_2_TYPE = 2;
  public static final GeoDatumEnumStringType VALUE_2 = 
    new GeoDatumEnumStringType(VALUE_2_TYPE, "Ordnance Survey Great Britain 1936");

  /**
   * "TWD 1967" value.
   */
  public static final int VALUE_3_TYPE = 3;
  public static final GeoDatumEnumStringType VALUE_3 = 
    new GeoDatumEnumStringType(VALUE_3_TYPE, "TWD 1967");

  /**
   * "TWD 1997" value.
   */
  public static final int VALUE_4_TYPE = 4;
  public static final GeoDatumEnumStringType VALUE_4 = 
    new GeoDatumEnumStringType(VALUE_4_TYPE, "TWD 1997");

  /**
   * "Gauss Krueger Meridian2" value.
   */
  public static final int VALUE_5_TYPE = 5;
  public static final GeoDatumEnumStringType VALUE_5 = 
    new GeoDatumEnumStringType(VALUE_5_TYPE, "Gauss Krueger Meridian2");

  /**
   * "Gauss Krueger Meridian3" value.
   */
  public static final int VALUE_6_TYPE = 6;
  public static final GeoDatumEnumStringType VALUE_6 = 
    new GeoDatumEnumStringType(VALUE_6_TYPE, "Gauss Krueger Meridian3");

  /**
   * "Gauss Krueger Austria M34" value.
   */
  public static final int VALUE_7_TYPE = 7;
  public static final GeoDatumEnumStringType VALUE_7 = 
    new GeoDatumEnumStringType(VALUE_7_TYPE, "Gauss Krueger Austria M34");

  /**
   * "Gauss Krueger Austria M31" value.
   */
  public static final int VALUE_8_TYPE = 8;
  public static final GeoDatumEnumStringType VALUE_8 = 
    new GeoDatumEnumStringType(VALUE_8_TYPE, "Gauss Krueger Austria M31");

  /**
   * "Rijks Driehoekstelsel" value.
   */
  public static final int VALUE_9_TYPE = 9;
  /**
   * The codes are plain literals and do not come from declaration order or from the text, so
   * moving a declaration changes nothing, while editing a literal changes what getType reports for
   * that constant.
   */
  public static final GeoDatumEnumStringType VALUE_9 = 
    new GeoDatumEnumStringType(VALUE_9_TYPE, "Rijks Driehoekstelsel");

  /**
   * "JRC" value.
   */
  public static final int VALUE_10_TYPE = 10;
  public static final GeoDatumEnumStringType VALUE_10 = 
    new GeoDatumEnumStringType(VALUE_10_TYPE, "JRC");

  /**
   * "DWD" value.
   */
  public static final int VALUE_11_TYPE = 11;
  public static final GeoDatumEnumStringType VALUE_11 = 
    new GeoDatumEnumStringType(VALUE_11_TYPE, "DWD");

  /**
   * "KNMI Radar" value.
   */
  public static final int VALUE_12_TYPE = 12;
  public static final GeoDatumEnumStringType VALUE_12 = 
    new GeoDatumEnumStringType(VALUE_12_TYPE, "KNMI Radar");

  /**
   * "CH1903" value.
   */
  public static final int VALUE_13_TYPE = 13;
  public static final GeoDatumEnumStringType VALUE_13 = 
    new GeoDatumEnumStringType(VALUE_13_TYPE, "CH1903");

  /**
   * "PAK1" value.
   */
  public static final int VALUE_14_TYPE = 14;
  public static final GeoDatumEnumStringType VALUE_14 = 
    new GeoDatumEnumStringType(VALUE_14_TYPE, "PAK1");

  /**
   * "PAK2" value.
   */
  public static final int VALUE_15_TYPE = 15;
  public static final GeoDatumEnumStringType VALUE_15 = 
    new GeoDatumEnumStringType(VALUE_15_TYPE, "PAK2");

  /**
   * "SVY21" value.
   */
  public static final int VALUE_16_TYPE = 16;
  public static final GeoDatumEnumStringType VALUE_16 = 
    new GeoDatumEnumStringType(VALUE_16_TYPE, "SVY21");

  /**
   * "GDA94" value.
   */
  public static final int VALUE_17_TYPE = 17;
  public static final GeoDatumEnumStringType VALUE_17 = 
    new GeoDatumEnumStringType(VALUE_17_TYPE, "GDA94");

  /**
   * "GDA94 MGA Zone 48" value.
   */
  public static final int VALUE_18_TYPE = 18;
  /**
   * VALUE_18 to VALUE_28 differ only in the trailing zone number of their text, and each needs its
   * own key in init because valueOf never parses that number.
   */
  public static final GeoDatumEnumStringType VALUE_18 = 
    new GeoDatumEnumStringType(VALUE_18_TYPE, "GDA94 MGA Zone 48");

  /**
   * "GDA94 MGA Zone 49" value.
   */
  public static final int VALUE_19_TYPE = 19;
  public static final GeoDatumEnumStringType VALUE_19 = 
    new GeoDatumEnumStringType(VALUE_19_TYPE, "GDA94 MGA Zone 49");

  /**
   * "GDA94 MGA Zone 50" value.
   */
  public static final int VALUE_20_TYPE = 20;
  public static final GeoDatumEnumStringType VALUE_20 = 
    new GeoDatumEnumStringType(VALUE_20_TYPE, "GDA94 MGA Zone 50");

  /**
   * "GDA94 MGA Zone 51" value.
   */
  public static final int VALUE_21_TYPE = 21;
  public static final GeoDatumEnumStringType VALUE_21 = 
    new GeoDatumEnumStringType(VALUE_21_TYPE, "GDA94 MGA Zone 51");

  /**
   * "GDA94 MGA Zone 52" value.
   */
  public static final int VALUE_22_TYPE = 22;
  public static final GeoDatumEnumStringType VALUE_22 = 
    new GeoDatumEnumStringType(VALUE_22_TYPE, "GDA94 MGA Zone 52");

  /**
   * "GDA94 MGA Zone 53" value.
   */
  public static final int VALUE_23_TYPE = 23;
  public static final GeoDatumEnumStringType VALUE_23 = 
    new GeoDatumEnumStringType(VALUE_23_TYPE, "GDA94 MGA Zone 53");

  /**
   * "GDA94 MGA Zone 54" value.
   */
  public static final int VALUE_24_TYPE = 24;
  public static final GeoDatumEnumStringType VALUE_24 = 
    new GeoDatumEnumStringType(VALUE_24_TYPE, "GDA94 MGA Zone 54");

  /**
   * "GDA94 MGA Zone 55" value.
   */
  public static final int VALUE_25_TYPE = 25;
  public static final GeoDatumEnumStringType VALUE_25 = 
    new GeoDatumEnumStringType(VALUE_25_TYPE, "GDA94 MGA Zone 55");

  /**
   * "GDA94 MGA Zone 56" value.
   */
  public static final int VALUE_26_TYPE = 26;
  public static final GeoDatumEnumStringType VALUE_26 = 
    new GeoDatumEnumStringType(VALUE_26_TYPE, "GDA94 MGA Zone 56");

  /**
   * "GDA94 MGA Zone 57" value.
   */
  public static final int VALUE_27_TYPE = 27;
  public static final GeoDatumEnumStringType VALUE_27 = 
    new GeoDatumEnumStringType(VALUE_27_TYPE, "GDA94 MGA Zone 57");

  /**
   * "GDA94 MGA Zone 58" value.
   */
  public static final int VALUE_28_TYPE = 28;
  public static final GeoDatumEnumStringType VALUE_28 = 
    new GeoDatumEnumStringType(VALUE_28_TYPE, "GDA94 MGA Zone 58");

  /**
   * "TM65" value.
   */
  public static final int VALUE_29_TYPE = 29;
  public static final GeoDatumEnumStringType VALUE_29 = 
    new GeoDatumEnumStringType(VALUE_29_TYPE, "TM65");

  /**
   * "ETRS 1989 UTM zone 29N" value.
   */
  public static final int VALUE_30_TYPE = 30;
  public static final GeoDatumEnumStringType VALUE_30 = 
    new GeoDatumEnumStringType(VALUE_30_TYPE, "ETRS 1989 UTM zone 29N");

  /**
   * "ETRS 1989 UTM zone 32N" value.
   */
  public static final int VALUE_31_TYPE = 31;
  public static final GeoDatumEnumStringType VALUE_31 = 
    new GeoDatumEnumStringType(VALUE_31_TYPE, "ETRS 1989 UTM zone 32N");

  /**
   * "ETRS 1989 LAEA" value.
   */
  public static final int VALUE_32_TYPE = 32;
  public static final GeoDatumEnumStringType VALUE_32 = 
    new GeoDatumEnumStringType(VALUE_32_TYPE, "ETRS 1989 LAEA");

  /**
   * "Colombia West Zone" value.
   */
  public static final int VALUE_33_TYPE = 33;
  /**
   * Similar names are separate keys: "Colombia West Zone" and "Colombia West West Zone" map to
   * codes 33 and 34, and valueOf never matches one by a prefix of the other.
   */
  public static final GeoDatumEnumStringType VALUE_33 = 
    new GeoDatumEnumStringType(VALUE_33_TYPE, "Colombia West Zone");

  /**
   * "Colombia West West Zone" value.
   */
  public static final int VALUE_34_TYPE = 34;
  public static final GeoDatumEnumStringType VALUE_34 = 
    new GeoDatumEnumStringType(VALUE_34_TYPE, "Colombia West West Zone");

  /**
   * "Colombia East Zone" value.
   */
  public static final int VALUE_35_TYPE = 35;
  public static final GeoDatumEnumStringType VALUE_35 = 
    new GeoDatumEnumStringType(VALUE_35_TYPE, "Colombia East Zone");

  /**
   * "Colombia East Central Zone" value.
   */
  public static final int VALUE_36_TYPE = 36;
  public static final GeoDatumEnumStringType VALUE_36 = 
    new GeoDatumEnumStringType(VALUE_36_TYPE, "Colombia East Central Zone");

  /**
   * "Colombia Bogota Zone" value.
   */
  public static final int VALUE_37_TYPE = 37;
  public static final GeoDatumEnumStringType VALUE_37 = 
    new GeoDatumEnumStringType(VALUE_37_TYPE, "Colombia Bogota Zone");

  /**
   * "VN2000" value.
   */
  public static final int VALUE_38_TYPE = 38;
  public static final GeoDatumEnumStringType VALUE_38 = 
    new GeoDatumEnumStringType(VALUE_38_TYPE, "VN2000");

  /**
   * "VN2000 UTM Zone 48N" value.
   */
  public static final int VALUE_39_TYPE = 39;
  public static final GeoDatumEnumStringType VALUE_39 = 
    new GeoDatumEnumStringType(VALUE_39_TYPE, "VN2000 UTM Zone 48N");

  /**
   * "VN2000 UTM Zone 49N" value.
   */
  public static final int VALUE_40_TYPE = 40;
  public static final GeoDatumEnumStringType VALUE_40 = 
    new GeoDatumEnumStringType(VALUE_40_TYPE, "VN2000 UTM Zone 49N");

  /**
   * "Indonesia TM-3 zone 46.2" value.
   */
  public static final int VALUE_41_TYPE = 41;
  /**
   * Keys like this one hold spaces, a hyphen and a dot, and valueOf matches them character for
   * character, so "Indonesia TM-3 zone 46.2" resolves to VALUE_41 with code 41 while "indonesia
   * tm-3 zone 46.2" is rejected.
   */
  public static final GeoDatumEnumStringType VALUE_41 = 
    new GeoDatumEnumStringType(VALUE_41_TYPE, "Indonesia TM-3 zone 46.2");

  /**
   * "Indonesia TM-3 zone 47.1" value.
   */
  public static final int VALUE_42_TYPE = 42;
  public static final GeoDatumEnumStringType VALUE_42 = 
    new GeoDatumEnumStringType(VALUE_42_TYPE, "Indonesia TM-3 zone 47.1");

  /**
   * "Indonesia TM-3 zone 47.2" value.
   */
  public static final int VALUE_43_TYPE = 43;
  public static final GeoDatumEnumStringType VALUE_43 = 
    new GeoDatumEnumStringType(VALUE_43_TYPE, "Indonesia TM-3 zone 47.2");

  /**
   * "Indonesia TM-3 zone 48.1" value.
   */
  public static final int VALUE_44_TYPE = 44;
  public static final GeoDatumEnumStringType VALUE_44 = 
    new GeoDatumEnumStringType(VALUE_44_TYPE, "Indonesia TM-3 zone 48.1");

  /**
   * "Indonesia TM-3 zone 48.2" value.
   */
  public static final int VALUE_45_TYPE = 45;
  public static final GeoDatumEnumStringType VALUE_45 = 
    new GeoDatumEnumStringType(VALUE_45_TYPE, "Indonesia TM-3 zone 48.2");

  /**
   * "Indonesia TM-3 zone 49.1" value.
   */
  public static final int VALUE_46_TYPE = 46;
  public static final GeoDatumEnumStringType VALUE_46 = 
    new GeoDatumEnumStringType(VALUE_46_TYPE, "Indonesia TM-3 zone 49.1");

  /**
   * "Indonesia TM-3 zone 49.2" value.
   */
  public static final int VALUE_47_TYPE = 47;
  public static final GeoDatumEnumStringType VALUE_47 = 
    new GeoDatumEnumStringType(VALUE_47_TYPE, "Indonesia TM-3 zone 49.2");

  /**
   * "Indonesia TM-3 zone 50.1" value.
   */
  public static final int VALUE_48_TYPE = 48;
  public static final GeoDatumEnumStringType VALUE_48 = 
    new GeoDatumEnumStringType(VALUE_48_TYPE, "Indonesia TM-3 zone 50.1");

  /**
   * "Indonesia TM-3 zone 50.2" value.
   */
  public static final int VALUE_49_TYPE = 49;
  public static final GeoDatumEnumStringType VALUE_49 = 
    new GeoDatumEnumStringType(VALUE_49_TYPE, "Indonesia TM-3 zone 50.2");

  /**
   * "Indonesia TM-3 zone 51.1" value.
   */
  public static final int VALUE_50_TYPE = 50;
  public static final GeoDatumEnumStringType VALUE_50 = 
    new GeoDatumEnumStringType(VALUE_50_TYPE, "Indonesia TM-3 zone 51.1");

  /**
   * "Indonesia TM-3 zone 51.2" value.
   */
  public static final int VALUE_51_TYPE = 51;
  public static final GeoDatumEnumStringType VALUE_51 = 
    new GeoDatumEnumStringType(VALUE_51_TYPE, "Indonesia TM-3 zone 51.2");

  /**
   * "Indonesia TM-3 zone 52.1" value.
   */
  public static final int VALUE_52_TYPE = 52;
  public static final GeoDatumEnumStringType VALUE_52 = 
    new GeoDatumEnumStringType(VALUE_52_TYPE, "Indonesia TM-3 zone 52.1");

  /**
   * "Indonesia TM-3 zone 52.2" value.
   */
  public static final int VALUE_53_TYPE = 53;
  public static final GeoDatumEnumStringType VALUE_53 = 
    new GeoDatumEnumStringType(VALUE_53_TYPE, "Indonesia TM-3 zone 52.2");

  /**
   * "Indonesia TM-3 zone 53.1" value.
   */
  public static final int VALUE_54_TYPE = 54;
  public static final GeoDatumEnumStringType VALUE_54 = 
    new GeoDatumEnumStringType(VALUE_54_TYPE, "Indonesia TM-3 zone 53.1");

  /**
   * "Indonesia TM-3 zone 53.2" value.
   */
  public static final int VALUE_55_TYPE = 55;
  public static final GeoDatumEnumStringType VALUE_55 = 
    new GeoDatumEnumStringType(VALUE_55_TYPE, "Indonesia TM-3 zone 53.2");

  /**
   * "Indonesia TM-3 zone 54.1" value.
   */
  public static final int VALUE_56_TYPE = 56;
  public static final GeoDatumEnumStringType VALUE_56 = 
    new GeoDatumEnumStringType(VALUE_56_TYPE, "Indonesia TM-3 zone 54.1");

  /**
   * "New Zealand Transverse Mercator 2000" value.
   */
  public static final int VALUE_57_TYPE = 57;
  public static final GeoDatumEnumStringType VALUE_57 = 
    new GeoDatumEnumStringType(VALUE_57_TYPE, "New Zealand Transverse Mercator 2000");

  /**
   * "Belgian Lambert 72" value.
   */
  public static final int VALUE_58_TYPE = 58;
  /**
   * VALUE_58 has the highest code, so a new constant would take 59 and also needs its own put in
   * init. A constant missing from the table can still be referenced directly, but valueOf and
   * enumerate never return it.
   */
  public static final GeoDatumEnumStringType VALUE_58 = 
    new GeoDatumEnumStringType(VALUE_58_TYPE, "Belgian Lambert 72");

  /**
   * This line must stay below every constant, because static fields initialize in textual order
   * and init runs when this line is reached. If it were placed above the constants, init would
   * pass null values to Hashtable.put, which throws NullPointerException and makes class
   * initialization fail.
   */
  private static Hashtable _memberTable = init();

  /**
   * The constructor, the only one, replaces both defaults, so a constant never reports -1 or a
   * null string; during deserialization these fields are filled from the stream instead.
   */
  private int type = -1;
  private String stringValue = null;

  /**
   * Private, so no code outside the class can create values, and the class itself creates only the
   * 59 constants during static initialization.
   */
  private GeoDatumEnumStringType(int type, String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns the Hashtable's values, one per key. Hashtable defines no iteration order, so callers
   * cannot expect code order 0 to 58. The table is filled once in init, and no shown method
   * changes it afterwards.
   */
  public static Enumeration enumerate() {
    return _memberTable.elements();
  }

  public int getType() {
    return this.type;
  }

  /**
   * Builds the index from string to constant. Keys must be unique, since a second put with the
   * same string would replace the first constant and leave it unreachable through valueOf and
   * enumerate. Each key here equals the string passed to its constant's constructor, which keeps
   * valueOf(c.toString()) returning c.
   */
  private static Hashtable init() {
    Hashtable members = new Hashtable();

    // The order of these puts does not affect lookup or enumerate order, because Hashtable places
    // entries by key hash.
    members.put("WGS 1984", VALUE_0);
    members.put("WGS 1984 Radians", VALUE_1);
    members.put("Ordnance Survey Great Britain 1936", VALUE_2);
    members.put("TWD 1967", VALUE_3);
    members.put("TWD 1997", VALUE_4);
    members.put("Gauss Krueger Meridian2", VALUE_5);
    members.put("Gauss Krueger Meridian3", VALUE_6);
    members.put("Gauss Krueger Austria M34", VALUE_7);
    members.put("Gauss Krueger Austria M31", VALUE_8);
    members.put("Rijks Driehoekstelsel", VALUE_9);
    members.put("JRC", VALUE_10);
    members.put("DWD", VALUE_11);
    members.put("KNMI Radar", VALUE_12);
    members.put("CH1903", VALUE_13);
    members.put("PAK1", VALUE_14);
    members.put("PAK2", VALUE_15);
    members.put("SVY21", VALUE_16);
    members.put("GDA94", VALUE_17);
    members.put("GDA94 MGA Zone 48", VALUE_18);
    members.put("GDA94 MGA Zone 49", VALUE_19);
    members.put("GDA94 MGA Zone 50", VALUE_20);
    members.put("GDA94 MGA Zone 51", VALUE_21);
    members.put("GDA94 MGA Zone 52", VALUE_22);
    members.put("GDA94 MGA Zone 53", VALUE_23);
    members.put("GDA94 MGA Zone 54", VALUE_24);
    members.put("GDA94 MGA Zone 55", VALUE_25);
    members.put("GDA94 MGA Zone 56", VALUE_26);
    members.put("GDA94 MGA Zone 57", VALUE_27);
    members.put("GDA94 MGA Zone 58", VALUE_28);
    members.put("TM65", VALUE_29);
    members.put("ETRS 1989 UTM zone 29N", VALUE_30);
    members.put("ETRS 1989 UTM zone 32N", VALUE_31);
    members.put("ETRS 1989 LAEA", VALUE_32);
    members.put("Colombia West Zone", VALUE_33);
    members.put("Colombia West West Zone", VALUE_34);
    members.put("Colombia East Zone", VALUE_35);
    members.put("Colombia East Central Zone", VALUE_36);
    members.put("Colombia Bogota Zone", VALUE_37);
    members.put("VN2000", VALUE_38);
    members.put("VN2000 UTM Zone 48N", VALUE_39);
    members.put("VN2000 UTM Zone 49N", VALUE_40);
    members.put("Indonesia TM-3 zone 46.2", VALUE_41);
    members.put("Indonesia TM-3 zone 47.1", VALUE_42);
    members.put("Indonesia TM-3 zone 47.2", VALUE_43);
    members.put("Indonesia TM-3 zone 48.1", VALUE_44);
    members.put("Indonesia TM-3 zone 48.2", VALUE_45);
    members.put("Indonesia TM-3 zone 49.1", VALUE_46);
    members.put("Indonesia TM-3 zone 49.2", VALUE_47);
    members.put("Indonesia TM-3 zone 50.1", VALUE_48);
    members.put("Indonesia TM-3 zone 50.2", VALUE_49);
    members.put("Indonesia TM-3 zone 51.1", VALUE_50);
    members.put("Indonesia TM-3 zone 51.2", VALUE_51);
    members.put("Indonesia TM-3 zone 52.1", VALUE_52);
    members.put("Indonesia TM-3 zone 52.2", VALUE_53);
    members.put("Indonesia TM-3 zone 53.1", VALUE_54);
    members.put("Indonesia TM-3 zone 53.2", VALUE_55);
    members.put("Indonesia TM-3 zone 54.1", VALUE_56);
    members.put("New Zealand Transverse Mercator 2000", VALUE_57);
    members.put("Belgian Lambert 72", VALUE_58);
    return members;
  } //-- init

  @Override
  public String toString() {
    // Returns the same text used as the lookup key, so it round-trips: passing VALUE_9.toString()
    // to valueOf yields VALUE_9 itself.
    return this.stringValue;
  }

  /**
   * Resolves text to the shared constant by an exact, case-sensitive Hashtable lookup, and leading
   * or trailing spaces make the lookup fail. Because it returns the existing instance, results can
   * be compared with ==.
   */
  public static GeoDatumEnumStringType valueOf(String value) {
    Object obj = null;
    // Hashtable.get throws NullPointerException on a null key, so null skips the lookup and falls
    // into the same IllegalArgumentException path as unknown text.
    if (value != null) {
      obj = _memberTable.get(value);
    }
    if (obj == null) {
      // For input "WGS1984" the message reads 'WGS1984' is not a valid GeoDatumEnumStringType, and
      // for null the quoted part is 'null'.
      String err = "'" + value + "' is not a valid GeoDatumEnumStringType";
      throw new IllegalArgumentException(err);
    }
    // The cast holds because init stores only instances of this class in the table.
    return (GeoDatumEnumStringType) obj;
  } //-- valueOf

  /**
   * Swaps a deserialized copy for the shared constant with the same string, so identity
   * comparisons keep working.
   */
  private Object readResolve() {
    // If the stream holds a string that is not a table key, valueOf throws
    // IllegalArgumentException, and that exception propagates out of the deserializing readObject
    // call instead of yielding an unregistered instance.
    return valueOf(this.stringValue);
  } //-- readResolve
} //-- GeoDatumEnumStringType
