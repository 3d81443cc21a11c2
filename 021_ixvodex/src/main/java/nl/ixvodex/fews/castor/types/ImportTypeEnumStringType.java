/*
 * Defines a fixed set of seventy string-keyed constants. Each constant pairs an int code from 0 to
 * 69 with the exact text that names it, and the class maps text back to the shared constant.
 * During class initialization every constant is built first; init() then files each one in a
 * Hashtable under its text. valueOf() looks text up in that table, toString() gives the text back,
 * and enumerate() walks the table's values. The constructor is private and readResolve() routes
 * deserialized copies through valueOf(), so callers receive one instance per text and can compare
 * with ==. The constants must stay declared above the table field, because init() reads them while
 * the class is being initialized.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Instances are identified by reference, since equals and hashCode are inherited from Object, so
 * two references are equal only when they are the same constant. Serialization writes the two
 * instance fields, type and stringValue. The static table is rebuilt by class initialization, not
 * read from the stream.
 */
public class ImportTypeEnumStringType implements Serializable {

    // Enumeration constants *******************************************
    public static final int            VALUE_0_TYPE                           = 0;
    /**
     * Static fields are initialized in textual order, so this instance exists before the table
     * field further down is initialized by init(). init() reads these fields and needs every one
     * of them already set.
     */
    public static final ImportTypeEnumStringType VALUE_0                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_0_TYPE,
                                                                                                             "ahd");
    /**
     * The code and the text are separate constructor arguments. Nothing checks that they agree
     * with each other or with the key used in init(), so all three must be kept in step by hand.
     */
    public static final int            VALUE_1_TYPE                           = 1;
    public static final ImportTypeEnumStringType VALUE_1                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_1_TYPE,
                                                                                                             "bc2000");
    public static final int            VALUE_2_TYPE                           = 2;
    /**
     * The text given here is the same string that init() uses as this constant's key.
     * readResolve() relies on that pairing to find this instance again after deserialization.
     */
    public static final ImportTypeEnumStringType VALUE_2                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_2_TYPE,
                                                                                                             "bfg");
    public static final int            VALUE_3_TYPE                           = 3;
    /**
     * Lookup goes through Hashtable.get on the whole string, so matching is exact and
     * case-sensitive. A spelling that differs only in letter case throws IllegalArgumentException
     * in valueOf().
     */
    public static final ImportTypeEnumStringType VALUE_3                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_3_TYPE,
                                                                                                             "bil");
    public static final int            VALUE_4_TYPE                           = 4;
    /**
     * Codes are assigned by position in this list. Removing or reordering a constant would shift
     * codes that may already be stored or switched on elsewhere, so new entries take the next free
     * number.
     */
    public static final ImportTypeEnumStringType VALUE_4                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_4_TYPE,
                                                                                                             "cerf");
    public static final int            VALUE_5_TYPE                           = 5;
    /**
     * This text contains a digit and an underscore. The key is used exactly as written, so a
     * spelling with a hyphen in place of the underscore would not resolve to this constant.
     */
    public static final ImportTypeEnumStringType VALUE_5                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_5_TYPE,
                                                                                                             "cosmo7_cor");
    public static final int            VALUE_6_TYPE                           = 6;
    /**
     * Codes follow declaration order, not the alphabetical order of the texts. The next constant's
     * text, "database", sorts before this one yet receives the higher code, 7 against 6. Anything
     * that orders constants should compare getType() values rather than toString() results.
     */
    public static final ImportTypeEnumStringType VALUE_6                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_6_TYPE,
                                                                                                             "delft3dflow");
    public static final int            VALUE_7_TYPE                           = 7;
    /**
     * valueOf("database") returns this instance, its getType() is 7, and toString() returns
     * "database". That round trip holds for every constant here.
     */
    public static final ImportTypeEnumStringType VALUE_7                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_7_TYPE,
                                                                                                             "database");
    public static final int            VALUE_8_TYPE                           = 8;
    public static final ImportTypeEnumStringType VALUE_8                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_8_TYPE,
                                                                                                             "dino");
    public static final int            VALUE_9_TYPE                           = 9;
    /**
     * This text begins with the whole text of the previous constant. Because lookup is never by
     * prefix, the shorter text resolves only to code 8 and the longer one only to code 9.
     */
    public static final ImportTypeEnumStringType VALUE_9                      = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_9_TYPE,
                                                                                                             "dinoservice");
    public static final int            VALUE_10_TYPE                          = 10;
    public static final ImportTypeEnumStringType VALUE_10                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_10_TYPE,
                                                                                                             "divermon");
    public static final int            VALUE_11_TYPE                          = 11;
    /**
     * An instance's text is never null for any constant built in this class. toString() therefore
     * always yields a usable key for valueOf().
     */
    public static final ImportTypeEnumStringType VALUE_11                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_11_TYPE,
                                                                                                             "dss");
    public static final int            VALUE_12_TYPE                          = 12;
    /**
     * This text contains a hyphen. A hyphen is an ordinary character in a Hashtable key, so
     * callers must pass the hyphen too for the lookup to succeed.
     */
    public static final ImportTypeEnumStringType VALUE_12                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_12_TYPE,
                                                                                                             "dwd-gme");
    public static final int            VALUE_13_TYPE                          = 13;
    public static final ImportTypeEnumStringType VALUE_13                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_13_TYPE,
                                                                                                             "dwd-lm");
    public static final int            VALUE_14_TYPE                          = 14;
    /**
     * This text extends the previous constant's text by one trailing character. With exact lookup
     * each text resolves only to itself: code 13 for the shorter and 14 for the longer.
     */
    public static final ImportTypeEnumStringType VALUE_14                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_14_TYPE,
                                                                                                             "dwd-lm2");
    public static final int            VALUE_15_TYPE                          = 15;
    /**
     * The next three texts differ only in the number at their end and map to codes 15, 16 and 17.
     * The code is not derived from the digits: the text ending in 10 gets code 17.
     */
    public static final ImportTypeEnumStringType VALUE_15                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_15_TYPE,
                                                                                                             "dwd8");
    public static final int            VALUE_16_TYPE                          = 16;
    public static final ImportTypeEnumStringType VALUE_16                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_16_TYPE,
                                                                                                             "dwd9");
    public static final int            VALUE_17_TYPE                          = 17;
    public static final ImportTypeEnumStringType VALUE_17                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_17_TYPE,
                                                                                                             "dwd10");
    public static final int            VALUE_18_TYPE                          = 18;
    public static final ImportTypeEnumStringType VALUE_18                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_18_TYPE,
                                                                                                             "ea");
    public static final int            VALUE_19_TYPE                          = 19;
    public static final ImportTypeEnumStringType VALUE_19                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_19_TYPE,
                                                                                                             "eksw");
    public static final int            VALUE_20_TYPE                          = 20;
    /**
     * Another pair where one text is a prefix of the other, here with codes 19 and 20. Exact
     * lookup keeps them apart.
     */
    public static final ImportTypeEnumStringType VALUE_20                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_20_TYPE,
                                                                                                             "eksw2005");
    public static final int            VALUE_21_TYPE                          = 21;
    public static final ImportTypeEnumStringType VALUE_21                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_21_TYPE,
                                                                                                             "evn");
    public static final int            VALUE_22_TYPE                          = 22;
    /**
     * Alphabetical order disagrees with code order again: this text sorts before the text at code
     * 21 but gets code 22.
     */
    public static final ImportTypeEnumStringType VALUE_22                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_22_TYPE,
                                                                                                             "era15");
    public static final int            VALUE_23_TYPE                          = 23;
    public static final ImportTypeEnumStringType VALUE_23                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_23_TYPE,
                                                                                                             "fewsdatabase");
    public static final int            VALUE_24_TYPE                          = 24;
    /**
     * This text ends with the same letters as the text at code 7. Hashtable keys compare whole
     * strings with String.equals, so the shared ending causes no collision.
     */
    public static final ImportTypeEnumStringType VALUE_24                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_24_TYPE,
                                                                                                             "foc");
    public static final int            VALUE_25_TYPE                          = 25;
    public static final ImportTypeEnumStringType VALUE_25                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_25_TYPE,
                                                                                                             "grayscaleimage");
    public static final int            VALUE_26_TYPE                          = 26;
    /**
     * The text here sorts before the text at code 25 but is declared after it, so it receives the
     * higher code, 26.
     */
    public static final ImportTypeEnumStringType VALUE_26                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_26_TYPE,
                                                                                                             "ghd");
    public static final int            VALUE_27_TYPE                          = 27;
    public static final ImportTypeEnumStringType VALUE_27                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_27_TYPE,
                                                                                                             "grib");
    public static final int            VALUE_28_TYPE                          = 28;
    /**
     * Four neighbouring texts start with "grib": "grib" is 27, "grib2" is 28, "gribbasic" is 29
     * and "gribcosmo" is 30. For example, valueOf("grib2") returns this instance, while
     * valueOf("GRIB2") or valueOf("grib 2") throws.
     */
    public static final ImportTypeEnumStringType VALUE_28                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_28_TYPE,
                                                                                                             "grib2");
    public static final int            VALUE_29_TYPE                          = 29;
    public static final ImportTypeEnumStringType VALUE_29                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_29_TYPE,
                                                                                                             "gribbasic");
    public static final int            VALUE_30_TYPE                          = 30;
    public static final ImportTypeEnumStringType VALUE_30                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_30_TYPE,
                                                                                                             "gribcosmo");
    public static final int            VALUE_31_TYPE                          = 31;
    public static final ImportTypeEnumStringType VALUE_31                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_31_TYPE,
                                                                                                             "hdf4");
    public static final int            VALUE_32_TYPE                          = 32;
    /**
     * valueOf("hdf4") returns this constant with code 31. The digit is part of the key, so
     * valueOf("hdf") throws.
     */
    public static final ImportTypeEnumStringType VALUE_32                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_32_TYPE,
                                                                                                             "hims");
    public static final int            VALUE_33_TYPE                          = 33;
    public static final ImportTypeEnumStringType VALUE_33                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_33_TYPE,
                                                                                                             "hydris");
    public static final int            VALUE_34_TYPE                          = 34;
    /**
     * This is the only text in the set with an upper-case letter. Since lookup is case-sensitive,
     * the all-lower-case spelling of it throws IllegalArgumentException.
     */
    public static final ImportTypeEnumStringType VALUE_34                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_34_TYPE,
                                                                                                             "hymosTransfer");

    /**
     * The code sequence has no hole at this point: numbering resumes at 35, directly after 34.
     */
    public static final int            VALUE_35_TYPE                          = 35;
    public static final ImportTypeEnumStringType VALUE_35                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_35_TYPE,
                                                                                                             "knmi");
    public static final int            VALUE_36_TYPE                          = 36;
    /**
     * The five texts for codes 35 to 39 share the same leading letters. Each is a separate key,
     * and none resolves to a neighbour by prefix.
     */
    public static final ImportTypeEnumStringType VALUE_36                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_36_TYPE,
                                                                                                             "knmievp");
    public static final int            VALUE_37_TYPE                          = 37;
    public static final ImportTypeEnumStringType VALUE_37                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_37_TYPE,
                                                                                                             "knmieps");
    public static final int            VALUE_38_TYPE                          = 38;
    public static final ImportTypeEnumStringType VALUE_38                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_38_TYPE,
                                                                                                             "knmiiris");
    public static final int            VALUE_39_TYPE                          = 39;
    public static final ImportTypeEnumStringType VALUE_39                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_39_TYPE,
                                                                                                             "knmisynops");
    public static final int            VALUE_40_TYPE                          = 40;
    public static final ImportTypeEnumStringType VALUE_40                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_40_TYPE,
                                                                                                             "lubw");
    public static final int            VALUE_41_TYPE                          = 41;
    public static final ImportTypeEnumStringType VALUE_41                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_41_TYPE,
                                                                                                             "mosaic");
    public static final int            VALUE_42_TYPE                          = 42;
    /**
     * Code order and alphabetical order disagree once more: this text sorts after the text at code
     * 43 yet has the lower code, 42.
     */
    public static final ImportTypeEnumStringType VALUE_42                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_42_TYPE,
                                                                                                             "msw");
    public static final int            VALUE_43_TYPE                          = 43;
    public static final ImportTypeEnumStringType VALUE_43                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_43_TYPE,
                                                                                                             "mosm");
    public static final int            VALUE_44_TYPE                          = 44;
    public static final ImportTypeEnumStringType VALUE_44                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_44_TYPE,
                                                                                                             "nea");
    public static final int            VALUE_45_TYPE                          = 45;
    public static final ImportTypeEnumStringType VALUE_45                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_45_TYPE,
                                                                                                             "nimrod");
    public static final int            VALUE_46_TYPE                          = 46;
    public static final ImportTypeEnumStringType VALUE_46                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_46_TYPE,
                                                                                                             "nturain");
    public static final int            VALUE_47_TYPE                          = 47;
    public static final ImportTypeEnumStringType VALUE_47                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_47_TYPE,
                                                                                                             "ntuquarter");
    public static final int            VALUE_48_TYPE                          = 48;
    public static final ImportTypeEnumStringType VALUE_48                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_48_TYPE,
                                                                                                             "ofsde");
    public static final int            VALUE_49_TYPE                          = 49;
    public static final ImportTypeEnumStringType VALUE_49                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_49_TYPE,
                                                                                                             "omc");
    public static final int            VALUE_50_TYPE                          = 50;
    /**
     * Two-letter texts such as this one are still whole keys. valueOf("p") throws rather than
     * matching by prefix, and valueOf("pi") returns this instance with code 50.
     */
    public static final ImportTypeEnumStringType VALUE_50                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_50_TYPE,
                                                                                                             "pi");
    public static final int            VALUE_51_TYPE                          = 51;
    public static final ImportTypeEnumStringType VALUE_51                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_51_TYPE,
                                                                                                             "pmdsynoptici");
    public static final int            VALUE_52_TYPE                          = 52;
    public static final ImportTypeEnumStringType VALUE_52                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_52_TYPE,
                                                                                                             "pmdtelemetric");
    public static final int            VALUE_53_TYPE                          = 53;
    public static final ImportTypeEnumStringType VALUE_53                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_53_TYPE,
                                                                                                             "swissradar");
    public static final int            VALUE_54_TYPE                          = 54;
    /**
     * The text here sorts after the text at code 54 but carries the lower code, 53. Ordering by
     * getType() and ordering by text give different results for these two.
     */
    public static final ImportTypeEnumStringType VALUE_54                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_54_TYPE,
                                                                                                             "rijnlandrtd");
    public static final int            VALUE_55_TYPE                          = 55;
    public static final ImportTypeEnumStringType VALUE_55                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_55_TYPE,
                                                                                                             "shd");
    public static final int            VALUE_56_TYPE                          = 56;
    public static final ImportTypeEnumStringType VALUE_56                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_56_TYPE,
                                                                                                             "shef");
    public static final int            VALUE_57_TYPE                          = 57;
    public static final ImportTypeEnumStringType VALUE_57                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_57_TYPE,
                                                                                                             "sma");
    public static final int            VALUE_58_TYPE                          = 58;
    public static final ImportTypeEnumStringType VALUE_58                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_58_TYPE,
                                                                                                             "smaecmwf");
    public static final int            VALUE_59_TYPE                          = 59;
    public static final ImportTypeEnumStringType VALUE_59                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_59_TYPE,
                                                                                                             "swe");
    public static final int            VALUE_60_TYPE                          = 60;
    /**
     * This text also appears inside the longer text at code 39. Only the exact string "synop"
     * resolves to code 60.
     */
    public static final ImportTypeEnumStringType VALUE_60                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_60_TYPE,
                                                                                                             "synop");
    public static final int            VALUE_61_TYPE                          = 61;
    public static final ImportTypeEnumStringType VALUE_61                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_61_TYPE,
                                                                                                             "tmsi");
    public static final int            VALUE_62_TYPE                          = 62;
    public static final ImportTypeEnumStringType VALUE_62                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_62_TYPE,
                                                                                                             "tmx");
    public static final int            VALUE_63_TYPE                          = 63;
    public static final ImportTypeEnumStringType VALUE_63                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_63_TYPE,
                                                                                                             "ttrr");
    public static final int            VALUE_64_TYPE                          = 64;
    public static final ImportTypeEnumStringType VALUE_64                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_64_TYPE,
                                                                                                             "wapdatelemetric");
    public static final int            VALUE_65_TYPE                          = 65;
    public static final ImportTypeEnumStringType VALUE_65                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_65_TYPE,
                                                                                                             "wiski");
    public static final int            VALUE_66_TYPE                          = 66;
    public static final ImportTypeEnumStringType VALUE_66                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_66_TYPE,
                                                                                                             "wsd");
    public static final int            VALUE_67_TYPE                          = 67;
    /**
     * The last three texts are the longest keys and use underscores between words. toString()
     * returns them unchanged, which is the form valueOf() expects back.
     */
    public static final ImportTypeEnumStringType VALUE_67                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_67_TYPE,
                                                                                                             "noaa_global_forecast_system");
    public static final int            VALUE_68_TYPE                          = 68;
    public static final ImportTypeEnumStringType VALUE_68                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_68_TYPE,
                                                                                                             "noaa_satellite_rainfall_estimate");
    public static final int            VALUE_69_TYPE                          = 69;
    /**
     * This is the last constant; code 69 is the highest, making seventy constants in all. Adding
     * one needs a VALUE_70_TYPE code, its instance and a put in init(), all placed above the table
     * field.
     */
    public static final ImportTypeEnumStringType VALUE_69                     = new ImportTypeEnumStringType(
                                                                                                             ImportTypeEnumStringType.VALUE_69_TYPE,
                                                                                                             "noos_server");

    // ImportTypeEnumStringType class ************************************

    private static Hashtable     _memberTable                           = init();

    /**
     * Returns the table's values, one per constant (seventy here), in Hashtable iteration order.
     * That order is set by hashing, not by declaration or code order, so callers that need order
     * should sort by getType(). Each call creates a fresh Enumeration over the same shared table.
     */
    public static Enumeration enumerate() {
        return ImportTypeEnumStringType._memberTable.elements();
    }

   
    /**
     * Runs once, as the initializer of the table field during class initialization. Because that
     * field is declared after every VALUE_ constant, each read below already sees a built
     * instance. If the field were moved above the constants, these reads would see null and
     * Hashtable.put would throw NullPointerException, failing class initialization.
     */
    private static Hashtable init() {
        // This is a raw Hashtable keyed by text. Each key appears once below, so no put overwrites
        // an earlier one and the table ends with seventy entries.
        final Hashtable members = new Hashtable();
        members.put("ahd", ImportTypeEnumStringType.VALUE_0);
        members.put("bc2000", ImportTypeEnumStringType.VALUE_1);
        members.put("bfg", ImportTypeEnumStringType.VALUE_2);
        members.put("bil", ImportTypeEnumStringType.VALUE_3);
        members.put("cerf", ImportTypeEnumStringType.VALUE_4);
        members.put("cosmo7_cor", ImportTypeEnumStringType.VALUE_5);
        // Entries may be added in any order, since Hashtable does not keep insertion order. Only
        // the key-to-constant pairing matters.
        members.put("delft3dflow", ImportTypeEnumStringType.VALUE_6);
        members.put("database", ImportTypeEnumStringType.VALUE_7);
        members.put("dino", ImportTypeEnumStringType.VALUE_8);
        members.put("dinoservice", ImportTypeEnumStringType.VALUE_9);
        members.put("divermon", ImportTypeEnumStringType.VALUE_10);
        members.put("dss", ImportTypeEnumStringType.VALUE_11);
        members.put("dwd-gme", ImportTypeEnumStringType.VALUE_12);
        members.put("dwd-lm", ImportTypeEnumStringType.VALUE_13);
        members.put("dwd-lm2", ImportTypeEnumStringType.VALUE_14);
        members.put("dwd8", ImportTypeEnumStringType.VALUE_15);
        members.put("dwd9", ImportTypeEnumStringType.VALUE_16);
        members.put("dwd10", ImportTypeEnumStringType.VALUE_17);
        members.put("ea", ImportTypeEnumStringType.VALUE_18);
        members.put("eksw", ImportTypeEnumStringType.VALUE_19);
        members.put("eksw2005", ImportTypeEnumStringType.VALUE_20);
        members.put("evn", ImportTypeEnumStringType.VALUE_21);
        members.put("era15", ImportTypeEnumStringType.VALUE_22);
        members.put("fewsdatabase", ImportTypeEnumStringType.VALUE_23);
        members.put("foc", ImportTypeEnumStringType.VALUE_24);
        members.put("grayscaleimage", ImportTypeEnumStringType.VALUE_25);
        members.put("ghd", ImportTypeEnumStringType.VALUE_26);
        members.put("grib", ImportTypeEnumStringType.VALUE_27);
        members.put("grib2", ImportTypeEnumStringType.VALUE_28);
        members.put("gribbasic", ImportTypeEnumStringType.VALUE_29);
        members.put("gribcosmo", ImportTypeEnumStringType.VALUE_30);
        members.put("hdf4", ImportTypeEnumStringType.VALUE_31);
        members.put("hims", ImportTypeEnumStringType.VALUE_32);
        members.put("hydris", ImportTypeEnumStringType.VALUE_33);
        // The key keeps its upper-case letter so that it matches the constant's text exactly. A
        // differently cased key here would make valueOf() and readResolve() throw for this
        // constant's own toString() value.
        members.put("hymosTransfer", ImportTypeEnumStringType.VALUE_34);

        members.put("knmi", ImportTypeEnumStringType.VALUE_35);
        members.put("knmievp", ImportTypeEnumStringType.VALUE_36);
        members.put("knmieps", ImportTypeEnumStringType.VALUE_37);
        members.put("knmiiris", ImportTypeEnumStringType.VALUE_38);
        members.put("knmisynops", ImportTypeEnumStringType.VALUE_39);
        members.put("lubw", ImportTypeEnumStringType.VALUE_40);
        members.put("mosaic", ImportTypeEnumStringType.VALUE_41);
        members.put("msw", ImportTypeEnumStringType.VALUE_42);
        members.put("mosm", ImportTypeEnumStringType.VALUE_43);
        members.put("nea", ImportTypeEnumStringType.VALUE_44);
        members.put("nimrod", ImportTypeEnumStringType.VALUE_45);
        members.put("nturain", ImportTypeEnumStringType.VALUE_46);
        members.put("ntuquarter", ImportTypeEnumStringType.VALUE_47);
        members.put("ofsde", ImportTypeEnumStringType.VALUE_48);
        members.put("omc", ImportTypeEnumStringType.VALUE_49);
        // Every key must equal the text passed to its constant's constructor. A mismatch would
        // still let the class load, but the constant's own text would then fail to resolve in
        // valueOf().
        members.put("pi", ImportTypeEnumStringType.VALUE_50);
        members.put("pmdsynoptici", ImportTypeEnumStringType.VALUE_51);
        members.put("pmdtelemetric", ImportTypeEnumStringType.VALUE_52);
        members.put("swissradar", ImportTypeEnumStringType.VALUE_53);
        members.put("rijnlandrtd", ImportTypeEnumStringType.VALUE_54);
        members.put("shd", ImportTypeEnumStringType.VALUE_55);
        members.put("shef", ImportTypeEnumStringType.VALUE_56);
        members.put("sma", ImportTypeEnumStringType.VALUE_57);
        members.put("smaecmwf", ImportTypeEnumStringType.VALUE_58);
        members.put("swe", ImportTypeEnumStringType.VALUE_59);
        members.put("synop", ImportTypeEnumStringType.VALUE_60);
        members.put("tmsi", ImportTypeEnumStringType.VALUE_61);
        members.put("tmx", ImportTypeEnumStringType.VALUE_62);
        members.put("ttrr", ImportTypeEnumStringType.VALUE_63);
        members.put("wapdatelemetric", ImportTypeEnumStringType.VALUE_64);
        members.put("wiski", ImportTypeEnumStringType.VALUE_65);
        members.put("wsd", ImportTypeEnumStringType.VALUE_66);
        members.put("noaa_global_forecast_system", ImportTypeEnumStringType.VALUE_67);
        members.put("noaa_satellite_rainfall_estimate", ImportTypeEnumStringType.VALUE_68);
        // This is the last of the seventy puts. A new constant that is not added here cannot be
        // reached through valueOf() or enumerate().
        members.put("noos_server", ImportTypeEnumStringType.VALUE_69);
        return members;
    }

	/**
	 * Each constant's constructor overwrites the -1 default with its code from 0 to 69.
	 * Deserialization fills the field from the stream instead.
	 */
	private int type=-1;
	/**
	 * Holds the text key. It is the only state readResolve() uses to find the shared constant, and
	 * it is the value toString() returns.
	 */
	private String stringValue=null;

    /**
     * The constructor is private, so the shown code creates instances only in the static fields
     * above. Callers obtain them through the constants, valueOf() or enumerate().
     */
    private ImportTypeEnumStringType( int type, String value ){
        this.type=type;
        this.stringValue=value;
    }


    /**
     * Returns the int code, for example 28 for the constant built with "grib2". Unlike the text,
     * this code is not consulted when resolving deserialized instances.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Returns the shared constant for the deserialized key, so that == comparisons hold.
     */
    private Object readResolve() {
        // The lookup uses the text only and ignores the deserialized type code. If the stream
        // holds text with no table entry, valueOf() throws IllegalArgumentException, which
        // propagates out of deserialization.
        return valueOf(this.stringValue);
    }
    
    /**
     * This override is what makes valueOf(c.toString()) == c hold for every constant. For example,
     * VALUE_27 gives "grib", and "grib" resolves back to VALUE_27.
     */
    @Override
	public String toString()
    {
        return this.stringValue;
    }

    /**
     * Resolves text to the shared constant by exact Hashtable lookup, with no trimming or case
     * folding. " grib" and "Grib" both throw, while "grib" returns VALUE_27.
     */
    public static ImportTypeEnumStringType valueOf(String string)
    {
        Object obj = null;
        // Hashtable.get(null) would throw NullPointerException, so a null argument skips the
        // lookup and leaves obj null for the check below.
        if (string != null) {
            obj = ImportTypeEnumStringType._memberTable.get(string);
        }
        // This branch handles both null and unknown text. For example, valueOf(null) throws
        // IllegalArgumentException with the message 'null' is not a valid
        // ImportTypeEnumStringType.
        if (obj == null) {
            String err = "'"+string+"' is not a valid ImportTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast holds because init() stores only ImportTypeEnumStringType values in the table.
        return (ImportTypeEnumStringType)obj;
    }	
    

}// end of class
