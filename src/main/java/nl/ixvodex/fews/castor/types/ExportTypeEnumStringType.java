/*
 * Maps a fixed set of export type strings to singleton objects that carry an int code, so
 * configuration text can be turned into an object and back into the same text. Class loading first
 * builds every constant through the private constructor, then the static table field calls init(),
 * which keys each constant by its string. After that the table is only read: valueOf looks strings
 * up in it and enumerate hands out its values. The constants must therefore be declared ahead of
 * the table for the lookup to see them.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Closed set of export type names, each paired with an int code. The constructor is private, so
 * the constants below are the only instances created here. Each VALUE_n_TYPE must equal the code
 * passed to its constant, and each string must match exactly one key in init(). Otherwise switches
 * on getType() and lookups through valueOf disagree. The class is Serializable, and readResolve
 * replaces a deserialized instance by the constant with the same string.
 */
public class ExportTypeEnumStringType implements java.io.Serializable {
    /**
     * Each constant is a pair: an int code for switch statements and a singleton built with that
     * same code and its string. The 82 pairs use codes 0 through 81 in declaration order with no
     * gaps, so code n belongs to VALUE_n; for example VALUE_0.getType() returns 0 and
     * VALUE_0.toString() returns alert.
     */
    public final static int VALUE_0_TYPE = 0;
    public final static ExportTypeEnumStringType VALUE_0 = new ExportTypeEnumStringType(0,"alert");

    public final static int VALUE_1_TYPE = 1;
    public final static ExportTypeEnumStringType VALUE_1 = new ExportTypeEnumStringType(1,"asciigrid");

    public final static int VALUE_2_TYPE = 2;
    public final static ExportTypeEnumStringType VALUE_2 = new ExportTypeEnumStringType(2,"correlationEventSets");

    public final static int VALUE_3_TYPE = 3;
    public final static ExportTypeEnumStringType VALUE_3 = new ExportTypeEnumStringType(3,"fliwas");

    public final static int VALUE_4_TYPE = 4;
    public final static ExportTypeEnumStringType VALUE_4 = new ExportTypeEnumStringType(4,"grdc");

    public final static int VALUE_5_TYPE = 5;
    /**
     * Keys keep their exact case and punctuation, and valueOf does a plain Hashtable get, so
     * GIN_Export matches only when written with the same capitals and underscore.
     */
    public final static ExportTypeEnumStringType VALUE_5 = new ExportTypeEnumStringType(5,"GIN_Export");

    public final static int VALUE_6_TYPE = 6;
    public final static ExportTypeEnumStringType VALUE_6 = new ExportTypeEnumStringType(6,"GINUpdate_Export");

    public final static int VALUE_7_TYPE = 7;
    public final static ExportTypeEnumStringType VALUE_7 = new ExportTypeEnumStringType(7,"iBever");

    public final static int VALUE_8_TYPE = 8;
    public final static ExportTypeEnumStringType VALUE_8 = new ExportTypeEnumStringType(8,"itaipuForecast");

    public final static int VALUE_9_TYPE = 9;
    public final static ExportTypeEnumStringType VALUE_9 = new ExportTypeEnumStringType(9,"itaipuObservedValidated");

    public final static int VALUE_10_TYPE = 10;
    public final static ExportTypeEnumStringType VALUE_10 = new ExportTypeEnumStringType(10,"IQM");

    public final static int VALUE_11_TYPE = 11;
    public final static ExportTypeEnumStringType VALUE_11 = new ExportTypeEnumStringType(11,"kwaliteit_csv");

    public final static int VALUE_12_TYPE = 12;
    public final static ExportTypeEnumStringType VALUE_12 = new ExportTypeEnumStringType(12,"ram");

    public final static int VALUE_13_TYPE = 13;
    public final static ExportTypeEnumStringType VALUE_13 = new ExportTypeEnumStringType(13,"mam");

    public final static int VALUE_14_TYPE = 14;
    public final static ExportTypeEnumStringType VALUE_14 = new ExportTypeEnumStringType(14,"dinotuf");

    public final static int VALUE_15_TYPE = 15;
    /**
     * Codes follow declaration position only: csvwithouttimezone has 15, while the other csv
     * strings sit at 71 to 76.
     */
    public final static ExportTypeEnumStringType VALUE_15 = new ExportTypeEnumStringType(15,"csvwithouttimezone");

    public final static int VALUE_16_TYPE = 16;
    public final static ExportTypeEnumStringType VALUE_16 = new ExportTypeEnumStringType(16,"grid2shp");

    public final static int VALUE_17_TYPE = 17;
    public final static ExportTypeEnumStringType VALUE_17 = new ExportTypeEnumStringType(17,"LILA");

    public final static int VALUE_18_TYPE = 18;
    public final static ExportTypeEnumStringType VALUE_18 = new ExportTypeEnumStringType(18,"uvf");

    public final static int VALUE_19_TYPE = 19;
    public final static ExportTypeEnumStringType VALUE_19 = new ExportTypeEnumStringType(19,"lmw");

    public final static int VALUE_20_TYPE = 20;
    public final static ExportTypeEnumStringType VALUE_20 = new ExportTypeEnumStringType(20,"lmw_wnt");

    public final static int VALUE_21_TYPE = 21;
    public final static ExportTypeEnumStringType VALUE_21 = new ExportTypeEnumStringType(21,"noos_timeseries");

    public final static int VALUE_22_TYPE = 22;
    public final static ExportTypeEnumStringType VALUE_22 = new ExportTypeEnumStringType(22,"hhrr");

    public final static int VALUE_23_TYPE = 23;
    public final static ExportTypeEnumStringType VALUE_23 = new ExportTypeEnumStringType(23,"DdscExport");

    public final static int VALUE_24_TYPE = 24;
    public final static ExportTypeEnumStringType VALUE_24 = new ExportTypeEnumStringType(24,"LHP");

    public final static int VALUE_25_TYPE = 25;
    public final static ExportTypeEnumStringType VALUE_25 = new ExportTypeEnumStringType(25,"mapdphase");

    public final static int VALUE_26_TYPE = 26;
    public final static ExportTypeEnumStringType VALUE_26 = new ExportTypeEnumStringType(26,"MeteoAlarm");

    public final static int VALUE_27_TYPE = 27;
    public final static ExportTypeEnumStringType VALUE_27 = new ExportTypeEnumStringType(27,"MeteoAlarmCap");

    public final static int VALUE_28_TYPE = 28;
    public final static ExportTypeEnumStringType VALUE_28 = new ExportTypeEnumStringType(28,"netcdf");

    public final static int VALUE_29_TYPE = 29;
    /**
     * netcdf-cf here and NETCDF-CF_GRID below are separate keys, and lookup does not fold case, so
     * valueOf("NETCDF-CF") throws rather than returning VALUE_29.
     */
    public final static ExportTypeEnumStringType VALUE_29 = new ExportTypeEnumStringType(29,"netcdf-cf");

    public final static int VALUE_30_TYPE = 30;
    public final static ExportTypeEnumStringType VALUE_30 = new ExportTypeEnumStringType(30,"NETCDF-CF_GRID");

    public final static int VALUE_31_TYPE = 31;
    public final static ExportTypeEnumStringType VALUE_31 = new ExportTypeEnumStringType(31,"NETCDF-CF_GRID_MATROOS");

    public final static int VALUE_32_TYPE = 32;
    public final static ExportTypeEnumStringType VALUE_32 = new ExportTypeEnumStringType(32,"NETCDF-CF_TIMESERIES");

    public final static int VALUE_33_TYPE = 33;
    public final static ExportTypeEnumStringType VALUE_33 = new ExportTypeEnumStringType(33,"NETCDF-CF_TIMESERIES_MATROOS");

    public final static int VALUE_34_TYPE = 34;
    public final static ExportTypeEnumStringType VALUE_34 = new ExportTypeEnumStringType(34,"NETCDF-CF_PROFILE");

    public final static int VALUE_35_TYPE = 35;
    public final static ExportTypeEnumStringType VALUE_35 = new ExportTypeEnumStringType(35,"NETCDF-CF_PROFILE_MATROOS");

    public final static int VALUE_36_TYPE = 36;
    public final static ExportTypeEnumStringType VALUE_36 = new ExportTypeEnumStringType(36,"NETCDF-CF_DOMAIN");

    public final static int VALUE_37_TYPE = 37;
    public final static ExportTypeEnumStringType VALUE_37 = new ExportTypeEnumStringType(37,"NETCDF-CF_ZLAYERS");

    public final static int VALUE_38_TYPE = 38;
    public final static ExportTypeEnumStringType VALUE_38 = new ExportTypeEnumStringType(38,"NETCDF-VERTICAL_PROFILE");

    public final static int VALUE_39_TYPE = 39;
    public final static ExportTypeEnumStringType VALUE_39 = new ExportTypeEnumStringType(39,"NETCDF-CF_SPECTRUM");

    public final static int VALUE_40_TYPE = 40;
    public final static ExportTypeEnumStringType VALUE_40 = new ExportTypeEnumStringType(40,"NETCDF-STF_TIMESERIES");

    public final static int VALUE_41_TYPE = 41;
    public final static ExportTypeEnumStringType VALUE_41 = new ExportTypeEnumStringType(41,"NETCDF-TIDAL_TIMESERIES");

    public final static int VALUE_42_TYPE = 42;
    public final static ExportTypeEnumStringType VALUE_42 = new ExportTypeEnumStringType(42,"netcdf-stf");

    public final static int VALUE_43_TYPE = 43;
    public final static ExportTypeEnumStringType VALUE_43 = new ExportTypeEnumStringType(43,"netcdf-vertical-profile");

    public final static int VALUE_44_TYPE = 44;
    public final static ExportTypeEnumStringType VALUE_44 = new ExportTypeEnumStringType(44,"EA");

    public final static int VALUE_45_TYPE = 45;
    public final static ExportTypeEnumStringType VALUE_45 = new ExportTypeEnumStringType(45,"pi");

    public final static int VALUE_46_TYPE = 46;
    /**
     * Strings may contain spaces and dots; valueOf("pi 1.2") returns VALUE_46 with code 46, while
     * "pi1.2" or "pi 1.2 " finds no key and throws.
     */
    public final static ExportTypeEnumStringType VALUE_46 = new ExportTypeEnumStringType(46,"pi 1.2");

    public final static int VALUE_47_TYPE = 47;
    public final static ExportTypeEnumStringType VALUE_47 = new ExportTypeEnumStringType(47,"pi 1.3");

    public final static int VALUE_48_TYPE = 48;
    public final static ExportTypeEnumStringType VALUE_48 = new ExportTypeEnumStringType(48,"pi 1.4");

    public final static int VALUE_49_TYPE = 49;
    public final static ExportTypeEnumStringType VALUE_49 = new ExportTypeEnumStringType(49,"pi 1.5");

    public final static int VALUE_50_TYPE = 50;
    /**
     * Codes follow declaration order, not text order: pi 1.10 gets 50, after pi 1.5 at 49,
     * although as text pi 1.10 sorts before pi 1.2.
     */
    public final static ExportTypeEnumStringType VALUE_50 = new ExportTypeEnumStringType(50,"pi 1.10");

    public final static int VALUE_51_TYPE = 51;
    public final static ExportTypeEnumStringType VALUE_51 = new ExportTypeEnumStringType(51,"pi 1.11");

    public final static int VALUE_52_TYPE = 52;
    public final static ExportTypeEnumStringType VALUE_52 = new ExportTypeEnumStringType(52,"pi 1.12");

    public final static int VALUE_53_TYPE = 53;
    public final static ExportTypeEnumStringType VALUE_53 = new ExportTypeEnumStringType(53,"pi 1.13");

    public final static int VALUE_54_TYPE = 54;
    public final static ExportTypeEnumStringType VALUE_54 = new ExportTypeEnumStringType(54,"pi 1.14");

    public final static int VALUE_55_TYPE = 55;
    public final static ExportTypeEnumStringType VALUE_55 = new ExportTypeEnumStringType(55,"pi 1.19");

    public final static int VALUE_56_TYPE = 56;
    public final static ExportTypeEnumStringType VALUE_56 = new ExportTypeEnumStringType(56,"pi 1.23");

    public final static int VALUE_57_TYPE = 57;
    public final static ExportTypeEnumStringType VALUE_57 = new ExportTypeEnumStringType(57,"pi 1.24");

    public final static int VALUE_58_TYPE = 58;
    public final static ExportTypeEnumStringType VALUE_58 = new ExportTypeEnumStringType(58,"pi 1.25");

    public final static int VALUE_59_TYPE = 59;
    public final static ExportTypeEnumStringType VALUE_59 = new ExportTypeEnumStringType(59,"pi 1.26");

    public final static int VALUE_60_TYPE = 60;
    public final static ExportTypeEnumStringType VALUE_60 = new ExportTypeEnumStringType(60,"pi 1.27");

    public final static int VALUE_61_TYPE = 61;
    public final static ExportTypeEnumStringType VALUE_61 = new ExportTypeEnumStringType(61,"pi 1.31");

    public final static int VALUE_62_TYPE = 62;
    public final static ExportTypeEnumStringType VALUE_62 = new ExportTypeEnumStringType(62,"pi_ascii_map_stack");

    public final static int VALUE_63_TYPE = 63;
    public final static ExportTypeEnumStringType VALUE_63 = new ExportTypeEnumStringType(63,"pi_pcr_map_stack");

    public final static int VALUE_64_TYPE = 64;
    public final static ExportTypeEnumStringType VALUE_64 = new ExportTypeEnumStringType(64,"pi_usgs_map_stack");

    public final static int VALUE_65_TYPE = 65;
    public final static ExportTypeEnumStringType VALUE_65 = new ExportTypeEnumStringType(65,"pi_tables");

    public final static int VALUE_66_TYPE = 66;
    public final static ExportTypeEnumStringType VALUE_66 = new ExportTypeEnumStringType(66,"pi_server");

    public final static int VALUE_67_TYPE = 67;
    public final static ExportTypeEnumStringType VALUE_67 = new ExportTypeEnumStringType(67,"pi_server_SOAP");

    public final static int VALUE_68_TYPE = 68;
    public final static ExportTypeEnumStringType VALUE_68 = new ExportTypeEnumStringType(68,"bfg");

    public final static int VALUE_69_TYPE = 69;
    public final static ExportTypeEnumStringType VALUE_69 = new ExportTypeEnumStringType(69,"menyanthes");

    public final static int VALUE_70_TYPE = 70;
    public final static ExportTypeEnumStringType VALUE_70 = new ExportTypeEnumStringType(70,"UM-Aquo-2009");

    public final static int VALUE_71_TYPE = 71;
    /**
     * csv and the csv variants below are whole, separate keys, and valueOf does no prefix
     * matching, so csvdutch never resolves to VALUE_71.
     */
    public final static ExportTypeEnumStringType VALUE_71 = new ExportTypeEnumStringType(71,"csv");

    public final static int VALUE_72_TYPE = 72;
    public final static ExportTypeEnumStringType VALUE_72 = new ExportTypeEnumStringType(72,"csvdutch");

    public final static int VALUE_73_TYPE = 73;
    public final static ExportTypeEnumStringType VALUE_73 = new ExportTypeEnumStringType(73,"csvwithquality");

    public final static int VALUE_74_TYPE = 74;
    public final static ExportTypeEnumStringType VALUE_74 = new ExportTypeEnumStringType(74,"csvwithflagsource");

    public final static int VALUE_75_TYPE = 75;
    public final static ExportTypeEnumStringType VALUE_75 = new ExportTypeEnumStringType(75,"csvdutchwithquality");

    public final static int VALUE_76_TYPE = 76;
    public final static ExportTypeEnumStringType VALUE_76 = new ExportTypeEnumStringType(76,"csvensemble");

    public final static int VALUE_77_TYPE = 77;
    public final static ExportTypeEnumStringType VALUE_77 = new ExportTypeEnumStringType(77,"generalCsv");

    public final static int VALUE_78_TYPE = 78;
    public final static ExportTypeEnumStringType VALUE_78 = new ExportTypeEnumStringType(78,"HecDss");

    public final static int VALUE_79_TYPE = 79;
    public final static ExportTypeEnumStringType VALUE_79 = new ExportTypeEnumStringType(79,"wml2");

    public final static int VALUE_80_TYPE = 80;
    public final static ExportTypeEnumStringType VALUE_80 = new ExportTypeEnumStringType(80,"wiski_zrxp");

    public final static int VALUE_81_TYPE = 81;
    /**
     * Last constant. A new one needs a VALUE_82_TYPE code, a constant declared above _memberTable,
     * and a matching put in init(); without the put, valueOf and enumerate do not see it.
     */
    public final static ExportTypeEnumStringType VALUE_81 = new ExportTypeEnumStringType(81,"SHEF");

    /**
     * The constructor overwrites both initial values for every instance, so -1 and null never show
     * through getType() or toString() on a constant.
     */
    private int type = -1;
    private java.lang.String stringValue = null;

    /**
     * Static initializers run top to bottom, so placing this after all constants lets init() read
     * constants that already exist. Above them, init() would pass null values to Hashtable.put,
     * which throws NullPointerException and makes class initialization fail.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Private, so no code outside this class can create members; apart from the constants,
     * instances arise only from deserialization before readResolve runs.
     */
    private ExportTypeEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Yields the table's values in Hashtable order, which is neither declaration nor code order;
     * callers that need order must sort by getType(). Each constant is stored once, so a full pass
     * gives 82 elements.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns the code fixed at construction, equal to the matching VALUE_n_TYPE, so a switch on
     * it can use those constants as case labels.
     */
    public int getType() { return this.type; }

    /**
     * Runs once, during class initialization, and returns the table that _memberTable keeps. All
     * keys are distinct, so no put replaces another; a repeated key would keep only the later
     * constant and hide the earlier one from valueOf and enumerate.
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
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
        members.put("IQM", VALUE_10);
        members.put("kwaliteit_csv", VALUE_11);
        members.put("ram", VALUE_12);
        members.put("mam", VALUE_13);
        members.put("dinotuf", VALUE_14);
        members.put("csvwithouttimezone", VALUE_15);
        members.put("grid2shp", VALUE_16);
        members.put("LILA", VALUE_17);
        members.put("uvf", VALUE_18);
        members.put("lmw", VALUE_19);
        members.put("lmw_wnt", VALUE_20);
        members.put("noos_timeseries", VALUE_21);
        members.put("hhrr", VALUE_22);
        members.put("DdscExport", VALUE_23);
        members.put("LHP", VALUE_24);
        members.put("mapdphase", VALUE_25);
        members.put("MeteoAlarm", VALUE_26);
        members.put("MeteoAlarmCap", VALUE_27);
        members.put("netcdf", VALUE_28);
        members.put("netcdf-cf", VALUE_29);
        members.put("NETCDF-CF_GRID", VALUE_30);
        members.put("NETCDF-CF_GRID_MATROOS", VALUE_31);
        members.put("NETCDF-CF_TIMESERIES", VALUE_32);
        members.put("NETCDF-CF_TIMESERIES_MATROOS", VALUE_33);
        members.put("NETCDF-CF_PROFILE", VALUE_34);
        members.put("NETCDF-CF_PROFILE_MATROOS", VALUE_35);
        members.put("NETCDF-CF_DOMAIN", VALUE_36);
        members.put("NETCDF-CF_ZLAYERS", VALUE_37);
        members.put("NETCDF-VERTICAL_PROFILE", VALUE_38);
        members.put("NETCDF-CF_SPECTRUM", VALUE_39);
        members.put("NETCDF-STF_TIMESERIES", VALUE_40);
        members.put("NETCDF-TIDAL_TIMESERIES", VALUE_41);
        members.put("netcdf-stf", VALUE_42);
        members.put("netcdf-vertical-profile", VALUE_43);
        members.put("EA", VALUE_44);
        members.put("pi", VALUE_45);
        members.put("pi 1.2", VALUE_46);
        members.put("pi 1.3", VALUE_47);
        members.put("pi 1.4", VALUE_48);
        members.put("pi 1.5", VALUE_49);
        members.put("pi 1.10", VALUE_50);
        members.put("pi 1.11", VALUE_51);
        members.put("pi 1.12", VALUE_52);
        members.put("pi 1.13", VALUE_53);
        members.put("pi 1.14", VALUE_54);
        members.put("pi 1.19", VALUE_55);
        members.put("pi 1.23", VALUE_56);
        members.put("pi 1.24", VALUE_57);
        members.put("pi 1.25", VALUE_58);
        members.put("pi 1.26", VALUE_59);
        members.put("pi 1.27", VALUE_60);
        members.put("pi 1.31", VALUE_61);
        members.put("pi_ascii_map_stack", VALUE_62);
        members.put("pi_pcr_map_stack", VALUE_63);
        members.put("pi_usgs_map_stack", VALUE_64);
        members.put("pi_tables", VALUE_65);
        members.put("pi_server", VALUE_66);
        members.put("pi_server_SOAP", VALUE_67);
        members.put("bfg", VALUE_68);
        members.put("menyanthes", VALUE_69);
        members.put("UM-Aquo-2009", VALUE_70);
        members.put("csv", VALUE_71);
        members.put("csvdutch", VALUE_72);
        members.put("csvwithquality", VALUE_73);
        members.put("csvwithflagsource", VALUE_74);
        members.put("csvdutchwithquality", VALUE_75);
        members.put("csvensemble", VALUE_76);
        members.put("generalCsv", VALUE_77);
        members.put("HecDss", VALUE_78);
        members.put("wml2", VALUE_79);
        members.put("wiski_zrxp", VALUE_80);
        members.put("SHEF", VALUE_81);
        return members;
    }

    /**
     * Returns the same string used as its key in init(), so valueOf(c.toString()) gives back c for
     * every constant; VALUE_81 yields SHEF, and valueOf("SHEF") yields VALUE_81.
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Java serialization calls this after reading an object; looking up the stored string returns
     * the shared constant, so == comparisons against the constants still hold. If the stream
     * carries a string that is not a key, valueOf throws IllegalArgumentException and the read
     * fails.
     */
    private java.lang.Object readResolve() {
        return valueOf(this.stringValue);
    }

    /**
     * Exact, case-sensitive lookup in the shared table. Null skips the lookup, because
     * Hashtable.get throws on a null key, and then falls into the same error as an unknown string.
     */
    public static ExportTypeEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // The message quotes the rejected input: valueOf("CSV") reports 'CSV' is not a valid
            // ExportTypeEnumStringType, because the key is lowercase csv, and valueOf(null)
            // reports 'null'.
            String err = "'" + string + "' is not a valid ExportTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast always succeeds because init() stores only instances of this class.
        return (ExportTypeEnumStringType) obj;
    }
}
