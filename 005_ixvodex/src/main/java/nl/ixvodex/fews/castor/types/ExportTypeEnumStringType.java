/*
 * Defines a closed set of export format names using the type-safe enumeration pattern instead of a
 * Java enum. Each name is paired with an int code. Each public constant is built through the
 * private constructor. Class initialisation then fills a shared static Hashtable keyed by those
 * names. valueOf turns a string into the matching shared constant through that table and rejects
 * anything else with IllegalArgumentException, while toString returns the string and getType the
 * int code, and enumerate walks the same table.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * No code outside the class can create instances, so the constants below are the whole value set.
 * There is no equals override, so two references are equal only when they are the same constant;
 * code can compare them with == or compare their getType() codes.
 */
public class ExportTypeEnumStringType implements java.io.Serializable {
   /**
    * Each int code equals the number in its constant's name, and the codes run from 0 to 77 with
    * no gaps, which makes them usable in a switch. A code is fixed per constant and does not
    * depend on where the entry lands in the Hashtable.
    */
   public static final int VALUE_0_TYPE = 0;
   /**
    * Constants are built by the static initialiser in textual order, before _memberTable at the
    * foot of the class. The second argument is the string that toString returns, and it must equal
    * the key registered for this constant in init.
    */
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_0 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_0_TYPE, "alert");
   public static final int VALUE_1_TYPE = 1;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_1 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_1_TYPE, "asciigrid");
   public static final int VALUE_2_TYPE = 2;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_2 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_2_TYPE, "correlationEventSets");
   public static final int VALUE_3_TYPE = 3;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_3 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_3_TYPE, "fliwas");
   public static final int VALUE_4_TYPE = 4;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_4 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_4_TYPE, "grdc");
   public static final int VALUE_5_TYPE = 5;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_5 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_5_TYPE, "GIN_Export");
   public static final int VALUE_6_TYPE = 6;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_6 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_6_TYPE, "GINUpdate_Export");
   public static final int VALUE_7_TYPE = 7;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_7 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_7_TYPE, "iBever");
   public static final int VALUE_8_TYPE = 8;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_8 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_8_TYPE, "itaipuForecast");
   public static final int VALUE_9_TYPE = 9;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_9 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_9_TYPE, "itaipuObservedValidated");
   public static final int VALUE_10_TYPE = 10;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_10 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_10_TYPE, "kwaliteit_csv");
   public static final int VALUE_11_TYPE = 11;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_11 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_11_TYPE, "ram");
   public static final int VALUE_12_TYPE = 12;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_12 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_12_TYPE, "mam");
   public static final int VALUE_13_TYPE = 13;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_13 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_13_TYPE, "dinotuf");
   public static final int VALUE_14_TYPE = 14;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_14 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_14_TYPE, "csvwithouttimezone");
   public static final int VALUE_15_TYPE = 15;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_15 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_15_TYPE, "grid2shp");
   public static final int VALUE_16_TYPE = 16;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_16 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_16_TYPE, "LILA");
   public static final int VALUE_17_TYPE = 17;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_17 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_17_TYPE, "uvf");
   public static final int VALUE_18_TYPE = 18;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_18 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_18_TYPE, "lmw");
   public static final int VALUE_19_TYPE = 19;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_19 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_19_TYPE, "lmw_wnt");
   public static final int VALUE_20_TYPE = 20;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_20 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_20_TYPE, "noos_timeseries");
   public static final int VALUE_21_TYPE = 21;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_21 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_21_TYPE, "hhrr");
   public static final int VALUE_22_TYPE = 22;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_22 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_22_TYPE, "DdscExport");
   public static final int VALUE_23_TYPE = 23;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_23 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_23_TYPE, "LHP");
   public static final int VALUE_24_TYPE = 24;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_24 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_24_TYPE, "mapdphase");
   public static final int VALUE_25_TYPE = 25;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_25 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_25_TYPE, "MeteoAlarm");
   public static final int VALUE_26_TYPE = 26;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_26 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_26_TYPE, "MeteoAlarmCap");
   public static final int VALUE_27_TYPE = 27;
   /**
    * Lookups are exact and case-sensitive, so netcdf, netcdf-cf and the upper-case NETCDF-CF_
    * names are separate constants. For example, valueOf("NETCDF-CF_GRID") gives VALUE_29, while
    * valueOf("netcdf-cf_grid") throws.
    */
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_27 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_27_TYPE, "netcdf");
   public static final int VALUE_28_TYPE = 28;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_28 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_28_TYPE, "netcdf-cf");
   public static final int VALUE_29_TYPE = 29;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_29 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_29_TYPE, "NETCDF-CF_GRID");
   public static final int VALUE_30_TYPE = 30;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_30 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_30_TYPE, "NETCDF-CF_GRID_MATROOS");
   public static final int VALUE_31_TYPE = 31;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_31 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_31_TYPE, "NETCDF-CF_TIMESERIES");
   public static final int VALUE_32_TYPE = 32;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_32 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_32_TYPE, "NETCDF-CF_TIMESERIES_MATROOS");
   public static final int VALUE_33_TYPE = 33;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_33 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_33_TYPE, "NETCDF-CF_PROFILE");
   public static final int VALUE_34_TYPE = 34;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_34 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_34_TYPE, "NETCDF-CF_PROFILE_MATROOS");
   public static final int VALUE_35_TYPE = 35;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_35 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_35_TYPE, "NETCDF-CF_DOMAIN");
   public static final int VALUE_36_TYPE = 36;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_36 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_36_TYPE, "NETCDF-CF_ZLAYERS");
   public static final int VALUE_37_TYPE = 37;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_37 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_37_TYPE, "NETCDF-VERTICAL_PROFILE");
   public static final int VALUE_38_TYPE = 38;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_38 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_38_TYPE, "NETCDF-CF_SPECTRUM");
   public static final int VALUE_39_TYPE = 39;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_39 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_39_TYPE, "NETCDF-STF_TIMESERIES");
   public static final int VALUE_40_TYPE = 40;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_40 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_40_TYPE, "netcdf-stf");
   public static final int VALUE_41_TYPE = 41;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_41 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_41_TYPE, "netcdf-vertical-profile");
   public static final int VALUE_42_TYPE = 42;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_42 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_42_TYPE, "EA");
   public static final int VALUE_43_TYPE = 43;
   /**
    * The pi strings contain a space and are matched as whole strings. So "pi" alone yields
    * VALUE_43 and "pi 1.2" yields VALUE_44, with no prefix or numeric matching.
    */
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_43 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_43_TYPE, "pi");
   public static final int VALUE_44_TYPE = 44;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_44 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_44_TYPE, "pi 1.2");
   public static final int VALUE_45_TYPE = 45;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_45 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_45_TYPE, "pi 1.3");
   public static final int VALUE_46_TYPE = 46;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_46 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_46_TYPE, "pi 1.4");
   public static final int VALUE_47_TYPE = 47;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_47 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_47_TYPE, "pi 1.5");
    public static final int VALUE_48_TYPE = 48;
    /**
     * Because keys are plain strings, "pi 1.10" is its own entry and is never taken for "pi 1.1".
     * "pi 1.1" has no constant here, so valueOf rejects it.
     */
    public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_48 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_48_TYPE, "pi 1.10");
   public static final int VALUE_49_TYPE = 49;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_49 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_49_TYPE, "pi 1.11");
    public static final int VALUE_50_TYPE = 50;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_50 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_50_TYPE, "pi 1.12");
    public static final int VALUE_51_TYPE = 51;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_51 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_51_TYPE, "pi 1.13");
   public static final int VALUE_52_TYPE = 52;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_52 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_52_TYPE, "pi 1.14");
   public static final int VALUE_53_TYPE = 53;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_53 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_53_TYPE, "pi 1.19");
   public static final int VALUE_54_TYPE = 54;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_54 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_54_TYPE, "pi 1.23");
   public static final int VALUE_55_TYPE = 55;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_55 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_55_TYPE, "pi 1.24");
   public static final int VALUE_56_TYPE = 56;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_56 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_56_TYPE, "pi 1.25");
   public static final int VALUE_57_TYPE = 57;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_57 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_57_TYPE, "pi 1.26");
   public static final int VALUE_58_TYPE = 58;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_58 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_58_TYPE, "pi 1.27");
    public static final int VALUE_59_TYPE = 59;
    public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_59 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_59_TYPE, "pi 1.31");
   public static final int VALUE_60_TYPE = 60;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_60 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_60_TYPE, "pi_ascii_map_stack");
   public static final int VALUE_61_TYPE = 61;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_61 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_61_TYPE, "pi_pcr_map_stack");
   public static final int VALUE_62_TYPE = 62;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_62 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_62_TYPE, "pi_usgs_map_stack");
   public static final int VALUE_63_TYPE = 63;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_63 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_63_TYPE, "pi_tables");
   public static final int VALUE_64_TYPE = 64;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_64 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_64_TYPE, "pi_server");
   public static final int VALUE_65_TYPE = 65;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_65 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_65_TYPE, "bfg");
   public static final int VALUE_66_TYPE = 66;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_66 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_66_TYPE, "menyanthes");
   public static final int VALUE_67_TYPE = 67;
   /**
    * Keys may contain hyphens and digits; the table treats them as opaque text, so this whole
    * string must be given to valueOf exactly as written.
    */
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_67 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_67_TYPE, "UM-Aquo-2009");
   public static final int VALUE_68_TYPE = 68;
   /**
    * csv and its variants (csvdutch, csvwithquality, csvdutchwithquality, csvensemble) are
    * distinct whole keys, and this class relates none of them to another.
    */
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_68 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_68_TYPE, "csv");
   public static final int VALUE_69_TYPE = 69;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_69 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_69_TYPE, "csvdutch");
   public static final int VALUE_70_TYPE = 70;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_70 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_70_TYPE, "csvwithquality");
   public static final int VALUE_71_TYPE = 71;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_71 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_71_TYPE, "csvdutchwithquality");
   public static final int VALUE_72_TYPE = 72;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_72 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_72_TYPE, "csvensemble");
   public static final int VALUE_73_TYPE = 73;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_73 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_73_TYPE, "generalCsv");
   public static final int VALUE_74_TYPE = 74;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_74 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_74_TYPE, "HecDss");
   public static final int VALUE_75_TYPE = 75;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_75 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_75_TYPE, "wml2");
   public static final int VALUE_76_TYPE = 76;
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_76 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_76_TYPE, "wiski_zrxp");
   public static final int VALUE_77_TYPE = 77;
   /**
    * To add a format, give it the next code (78), construct it here above _memberTable, and add a
    * matching put in init. A constant left out of init still exists, but valueOf cannot reach it
    * and enumerate never returns it.
    */
   public static final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType VALUE_77 = new nl.ixvodex.fews.castor.types.ExportTypeEnumStringType(VALUE_77_TYPE, "SHEF");

    /**
     * Sets the code and text that getType and toString return. The instance field initialisers
     * further down (type -1, stringValue null) run before this body despite their later position,
     * so these assignments are the values that remain.
     */
    private ExportTypeEnumStringType(int type, String value) {
       this.type = type;
       this.stringValue = value;
   }
   /**
    * Returns the Hashtable's values view, which yields each registered constant once, in the
    * table's internal hash order rather than by code. Callers that need code order must sort by
    * getType.
    */
   public static Enumeration enumerate() { return _memberTable.elements(); }
   /**
    * Returns the fixed int code; for example, 44 for the constant whose string is "pi 1.2".
    */
   public int getType() { return this.type; }
   /**
    * Builds the string-to-constant map and is called only from the _memberTable initialiser. It
    * reads the VALUE_n fields, which are already set because their initialisers come earlier in
    * the class. Hashtable rejects null values with NullPointerException, so moving _memberTable
    * above the constants would make class initialisation fail.
    */
   private static Hashtable init() {
       // A local table is filled first and published only through the return value, so
       // _memberTable is never seen half built.
       Hashtable members = new Hashtable();
       // Each key repeats the string passed to that constant's constructor, and keeping the two
       // identical is what makes valueOf(c.toString()) return c itself. If a key were entered
       // twice, put would replace the earlier entry and leave that constant unreachable through
       // valueOf and enumerate.
       members.put("alert", VALUE_0);
       members.put("asciigrid", VALUE_1);
       members.put("correlationEventSets", VALUE_2);
       members.put("fliwas", VALUE_3);
       members.put("grdc", VALUE_4);
       members.put("GIN_Export", VALUE_5);
       members.put("GINUpdate_Export", VALUE_6);
       members.put("iBever", VALUE_7);
       members.put("itaipuForecast", VALUE_8);
       members.put("itaipuObservedValidated", VALUE_9);
       members.put("kwaliteit_csv", VALUE_10);
       members.put("ram", VALUE_11);
       members.put("mam", VALUE_12);
       members.put("dinotuf", VALUE_13);
       members.put("csvwithouttimezone", VALUE_14);
       members.put("grid2shp", VALUE_15);
       members.put("LILA", VALUE_16);
       members.put("uvf", VALUE_17);
       members.put("lmw", VALUE_18);
       members.put("lmw_wnt", VALUE_19);
       members.put("noos_timeseries", VALUE_20);
       members.put("hhrr", VALUE_21);
       members.put("DdscExport", VALUE_22);
       members.put("LHP", VALUE_23);
       members.put("mapdphase", VALUE_24);
       members.put("MeteoAlarm", VALUE_25);
       members.put("MeteoAlarmCap", VALUE_26);
       // The lower-case netcdf and netcdf-cf keys are registered separately from the upper-case
       // NETCDF-CF_ keys below, so each spelling maps to its own constant.
       members.put("netcdf", VALUE_27);
       members.put("netcdf-cf", VALUE_28);
       members.put("NETCDF-CF_GRID", VALUE_29);
       members.put("NETCDF-CF_GRID_MATROOS", VALUE_30);
       members.put("NETCDF-CF_TIMESERIES", VALUE_31);
       members.put("NETCDF-CF_TIMESERIES_MATROOS", VALUE_32);
       members.put("NETCDF-CF_PROFILE", VALUE_33);
       members.put("NETCDF-CF_PROFILE_MATROOS", VALUE_34);
       members.put("NETCDF-CF_DOMAIN", VALUE_35);
       members.put("NETCDF-CF_ZLAYERS", VALUE_36);
       members.put("NETCDF-VERTICAL_PROFILE", VALUE_37);
       members.put("NETCDF-CF_SPECTRUM", VALUE_38);
       members.put("NETCDF-STF_TIMESERIES", VALUE_39);
       members.put("netcdf-stf", VALUE_40);
       members.put("netcdf-vertical-profile", VALUE_41);
       members.put("EA", VALUE_42);
       members.put("pi", VALUE_43);
       members.put("pi 1.2", VALUE_44);
       members.put("pi 1.3", VALUE_45);
       members.put("pi 1.4", VALUE_46);
       members.put("pi 1.5", VALUE_47);
       members.put("pi 1.10", VALUE_48);
       members.put("pi 1.11", VALUE_49);
       members.put("pi 1.12", VALUE_50);
       members.put("pi 1.13", VALUE_51);
       members.put("pi 1.14", VALUE_52);
       members.put("pi 1.19", VALUE_53);
       members.put("pi 1.23", VALUE_54);
       members.put("pi 1.24", VALUE_55);
       members.put("pi 1.25", VALUE_56);
       members.put("pi 1.26", VALUE_57);
       members.put("pi 1.27", VALUE_58);
       members.put("pi 1.31", VALUE_59);
       members.put("pi_ascii_map_stack", VALUE_60);
       members.put("pi_pcr_map_stack", VALUE_61);
       members.put("pi_usgs_map_stack", VALUE_62);
       members.put("pi_tables", VALUE_63);
       members.put("pi_server", VALUE_64);
       members.put("bfg", VALUE_65);
       members.put("menyanthes", VALUE_66);
       members.put("UM-Aquo-2009", VALUE_67);
       members.put("csv", VALUE_68);
       members.put("csvdutch", VALUE_69);
       members.put("csvwithquality", VALUE_70);
       members.put("csvdutchwithquality", VALUE_71);
       members.put("csvensemble", VALUE_72);
       members.put("generalCsv", VALUE_73);
       members.put("HecDss", VALUE_74);
       members.put("wml2", VALUE_75);
       members.put("wiski_zrxp", VALUE_76);
       // Last entry, pairing with VALUE_77; the table holds one entry for each distinct key
       // written in this method.
       members.put("SHEF", VALUE_77);
       // The returned table becomes _memberTable, and no code in this class writes to it
       // afterwards.
       return members;
   } 
   /**
    * Returns the raw format string, which is also the valueOf key, so a constant can be written
    * out and read back. For VALUE_28, for example, it yields netcdf-cf.
    */
   @Override
   public java.lang.String toString()  { return this.stringValue; }
   /**
    * The defaults -1 and null are overwritten for every instance, because the constructor is the
    * only way instances are created and it assigns both fields.
    */
   private int type = -1;
   private java.lang.String stringValue = null;
   /**
    * Declared after all constants because static initialisers run top to bottom, so init() sees
    * every VALUE_n already built. Hashtable methods are synchronized, and after class
    * initialisation the table is only read, so concurrent valueOf and enumerate calls share it.
    */
   private static java.util.Hashtable _memberTable = init();
/**
 * Maps a format string to its shared constant. For example, valueOf("csv") finds VALUE_68 in the
 * table and returns it, and its getType() is 68. Unknown, misspelled or differently cased strings,
 * and null, all end in IllegalArgumentException; the method never returns null.
 */
public static nl.ixvodex.fews.castor.types.ExportTypeEnumStringType valueOf(final java.lang.String value){
    // obj stays null unless the lookup finds a match, so a single null check below covers both a
    // null argument and an unknown string.
    Object obj = null;
    // The guard is needed because Hashtable.get throws NullPointerException on a null key.
    // Skipping the lookup leaves obj null, so null takes the same error path as an unknown string.
    if (value != null) {
        obj = _memberTable.get(value);
    }
    // Hashtable holds no null values, so a null result here can only mean the key was absent or
    // the argument was null.
    if ((obj == null)) {
        // The message quotes the input exactly, so a null argument appears as 'null' and a wrongly
        // cased name appears as typed, which helps spot the mismatch.
        java.lang.String err = (("'" + value) + "' is not a valid ExportTypeEnumStringType");
        throw new java.lang.IllegalArgumentException(err);
    }
    // The cast cannot fail, because init stores only instances of this class as values.
    return (nl.ixvodex.fews.castor.types.ExportTypeEnumStringType) obj;
}
}
