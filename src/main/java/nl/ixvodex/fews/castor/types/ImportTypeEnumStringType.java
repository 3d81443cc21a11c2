/*
 * Maps a fixed set of import type texts to single shared objects, each holding an int code and its
 * exact text. When the class initializes, it first builds the VALUE_n constants in declaration
 * order. The static member table is then filled by init(), with each text as a key pointing at its
 * constant. valueOf looks a text up in that table, toString gives the text back, getType gives the
 * code, and enumerate walks the table's values. When an object is deserialized, readResolve sends
 * its stored text through valueOf, so only constants registered in the table come back from a
 * stream.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fixed set of import type names, each paired with an int code and its exact text. Instances come
 * only from the VALUE_n constants, and valueOf maps the text back to a constant. The class
 * implements Serializable, and readResolve replaces a deserialized instance by the constant with
 * the same text.
 */
public class ImportTypeEnumStringType
  implements Serializable
{
  /**
   * Each VALUE_n_TYPE is a compile-time constant equal to the code its VALUE_n instance is built
   * with. Callers can compare getType() against it or use it as a case label in a switch. For
   * example, VALUE_0.getType() returns 0 and matches case VALUE_0_TYPE.
   */
  public static final int VALUE_0_TYPE = 0;
  /**
   * Static fields are initialized in declaration order. This instance and every later VALUE_n
   * therefore exist before the member table field, declared after all of them, calls init(). As a
   * result, init reads references that are already set rather than null.
   */
  public static final ImportTypeEnumStringType VALUE_0 =
    new ImportTypeEnumStringType(VALUE_0_TYPE, "ahd");

  /**
   * No code is ever read back from the text. VALUE_1 holds code 1 only because its constructor
   * call passes VALUE_1_TYPE, and valueOf reaches it only through the key written for it in init.
   * The literal here, the constructor argument and the init key must stay in step by hand.
   */
  public static final int VALUE_1_TYPE = 1;
  /**
   * Lookup matches the whole text, not a prefix. The texts of VALUE_1 to VALUE_4 share a leading
   * part, yet each is a separate key, so valueOf returns VALUE_1 only for exactly its text. A text
   * with one extra letter finds no key and throws.
   */
  public static final ImportTypeEnumStringType VALUE_1 =
    new ImportTypeEnumStringType(VALUE_1_TYPE, "AifsML");

  /**
   * The VALUE_n_TYPE values are plain literals, one higher per pair in declaration order, so
   * VALUE_2 gets 2. A stored or switched-on code keeps meaning the same constant only as long as
   * these literals are not renumbered.
   */
  public static final int VALUE_2_TYPE = 2;
  public static final ImportTypeEnumStringType VALUE_2 =
    new ImportTypeEnumStringType(VALUE_2_TYPE, "AifsMLArea");

  /**
   * Both fields of a pair are public and final. The int is a constant variable, so the compiler
   * copies its value into calling code, whereas the object reference is read at run time from this
   * class.
   */
  public static final int VALUE_3_TYPE = 3;
  public static final ImportTypeEnumStringType VALUE_3 =
    new ImportTypeEnumStringType(VALUE_3_TYPE, "AifsMLHazard");

  /**
   * No method in this class maps an int code back to its constant. Code that has only an int such
   * as 4 must compare it with the VALUE_n_TYPE fields itself or walk enumerate() and check
   * getType().
   */
  public static final int VALUE_4_TYPE = 4;
  public static final ImportTypeEnumStringType VALUE_4 =
    new ImportTypeEnumStringType(VALUE_4_TYPE, "AifsMLObservations");

  public static final int VALUE_5_TYPE = 5;
  public static final ImportTypeEnumStringType VALUE_5 =
    new ImportTypeEnumStringType(VALUE_5_TYPE, "Akvo");

  public static final int VALUE_6_TYPE = 6;
  public static final ImportTypeEnumStringType VALUE_6 =
    new ImportTypeEnumStringType(VALUE_6_TYPE, "AoClimateIndex");

  public static final int VALUE_7_TYPE = 7;
  public static final ImportTypeEnumStringType VALUE_7 =
    new ImportTypeEnumStringType(VALUE_7_TYPE, "Aqualarm");

  public static final int VALUE_8_TYPE = 8;
  public static final ImportTypeEnumStringType VALUE_8 =
    new ImportTypeEnumStringType(VALUE_8_TYPE, "AqualarmRest");

  public static final int VALUE_9_TYPE = 9;
  public static final ImportTypeEnumStringType VALUE_9 =
    new ImportTypeEnumStringType(VALUE_9_TYPE, "ArcInfoAsciiGrid");

  public static final int VALUE_10_TYPE = 10;
  public static final ImportTypeEnumStringType VALUE_10 =
    new ImportTypeEnumStringType(VALUE_10_TYPE, "ARCWAT_DBF");

  public static final int VALUE_11_TYPE = 11;
  /**
   * valueOf("AsciiGrid") returns this constant, with code 11. The text on VALUE_12 starts the same
   * way but is a separate key, so neither lookup can return the other constant.
   */
  public static final ImportTypeEnumStringType VALUE_11 =
    new ImportTypeEnumStringType(VALUE_11_TYPE, "AsciiGrid");

  public static final int VALUE_12_TYPE = 12;
  /**
   * The text is stored as given, with no length check. toString() on this constant returns all
   * thirty-two characters unchanged, and valueOf needs every one of them to find it.
   */
  public static final ImportTypeEnumStringType VALUE_12 =
    new ImportTypeEnumStringType(VALUE_12_TYPE, "AsciiGridWithOptionalFooterLines");

  public static final int VALUE_13_TYPE = 13;
  public static final ImportTypeEnumStringType VALUE_13 =
    new ImportTypeEnumStringType(VALUE_13_TYPE, "AzureIotHub");

  public static final int VALUE_14_TYPE = 14;
  public static final ImportTypeEnumStringType VALUE_14 =
    new ImportTypeEnumStringType(VALUE_14_TYPE, "Bayern");

  public static final int VALUE_15_TYPE = 15;
  /**
   * Letter case is part of the key. valueOf("bc2000") returns this constant with code 15, while
   * valueOf("BC2000") finds no key and throws IllegalArgumentException.
   */
  public static final ImportTypeEnumStringType VALUE_15 =
    new ImportTypeEnumStringType(VALUE_15_TYPE, "bc2000");

  public static final int VALUE_16_TYPE = 16;
  public static final ImportTypeEnumStringType VALUE_16 =
    new ImportTypeEnumStringType(VALUE_16_TYPE, "bfg");

  public static final int VALUE_17_TYPE = 17;
  /**
   * valueOf("bil") reaches VALUE_17 and valueOf("BILBIPBSQ") reaches VALUE_18. No case folding or
   * prefix matching joins them, so valueOf("BIL") throws.
   */
  public static final ImportTypeEnumStringType VALUE_17 =
    new ImportTypeEnumStringType(VALUE_17_TYPE, "bil");

  public static final int VALUE_18_TYPE = 18;
  public static final ImportTypeEnumStringType VALUE_18 =
    new ImportTypeEnumStringType(VALUE_18_TYPE, "BILBIPBSQ");

  public static final int VALUE_19_TYPE = 19;
  public static final ImportTypeEnumStringType VALUE_19 =
    new ImportTypeEnumStringType(VALUE_19_TYPE, "BMALatest");

  public static final int VALUE_20_TYPE = 20;
  public static final ImportTypeEnumStringType VALUE_20 =
    new ImportTypeEnumStringType(VALUE_20_TYPE, "BMADay");

  public static final int VALUE_21_TYPE = 21;
  /**
   * valueOf("BUFR") gives code 21. The texts of VALUE_317 and VALUE_318 contain the same four
   * letters in another case plus more characters, so they are separate keys with codes 317 and
   * 318.
   */
  public static final ImportTypeEnumStringType VALUE_21 =
    new ImportTypeEnumStringType(VALUE_21_TYPE, "BUFR");

  public static final int VALUE_22_TYPE = 22;
  public static final ImportTypeEnumStringType VALUE_22 =
    new ImportTypeEnumStringType(VALUE_22_TYPE, "BrazilAna");

  public static final int VALUE_23_TYPE = 23;
  public static final ImportTypeEnumStringType VALUE_23 =
    new ImportTypeEnumStringType(VALUE_23_TYPE, "BroGldAdditionServer");

  /**
   * VALUE_23's text is VALUE_24's text plus a suffix, yet VALUE_23 is declared first. init puts
   * each under its own key, so the order of listing has no effect on lookups.
   */
  public static final int VALUE_24_TYPE = 24;
  public static final ImportTypeEnumStringType VALUE_24 =
    new ImportTypeEnumStringType(VALUE_24_TYPE, "BroGldAddition");

  /**
   * Hyphens are kept as part of the text. valueOf must be given VALUE_25's text with its hyphen; a
   * spelling with a space or underscore in that place finds no key and throws.
   */
  public static final int VALUE_25_TYPE = 25;
  public static final ImportTypeEnumStringType VALUE_25 =
    new ImportTypeEnumStringType(VALUE_25_TYPE, "BSH-MARNET");

  public static final int VALUE_26_TYPE = 26;
  public static final ImportTypeEnumStringType VALUE_26 =
    new ImportTypeEnumStringType(VALUE_26_TYPE, "CanadaDFO");

  public static final int VALUE_27_TYPE = 27;
  public static final ImportTypeEnumStringType VALUE_27 =
    new ImportTypeEnumStringType(VALUE_27_TYPE, "CanadaMeteo");

  public static final int VALUE_28_TYPE = 28;
  public static final ImportTypeEnumStringType VALUE_28 =
    new ImportTypeEnumStringType(VALUE_28_TYPE, "CanadaMeteoWCS");

  public static final int VALUE_29_TYPE = 29;
  public static final ImportTypeEnumStringType VALUE_29 =
    new ImportTypeEnumStringType(VALUE_29_TYPE, "campbell");

  /**
   * valueOf("CapAlert") returns VALUE_30 with code 30, and valueOf("CapAlerts") returns VALUE_31
   * with code 31. One trailing letter is enough to select a different constant, and no singular or
   * plural matching is done.
   */
  public static final int VALUE_30_TYPE = 30;
  public static final ImportTypeEnumStringType VALUE_30 =
    new ImportTypeEnumStringType(VALUE_30_TYPE, "CapAlert");

  public static final int VALUE_31_TYPE = 31;
  public static final ImportTypeEnumStringType VALUE_31 =
    new ImportTypeEnumStringType(VALUE_31_TYPE, "CapAlerts");

  public static final int VALUE_32_TYPE = 32;
  public static final ImportTypeEnumStringType VALUE_32 =
    new ImportTypeEnumStringType(VALUE_32_TYPE, "CEMIG");

  public static final int VALUE_33_TYPE = 33;
  public static final ImportTypeEnumStringType VALUE_33 =
    new ImportTypeEnumStringType(VALUE_33_TYPE, "cerf");

  public static final int VALUE_34_TYPE = 34;
  public static final ImportTypeEnumStringType VALUE_34 =
    new ImportTypeEnumStringType(VALUE_34_TYPE, "CHC");

  public static final int VALUE_35_TYPE = 35;
  public static final ImportTypeEnumStringType VALUE_35 =
    new ImportTypeEnumStringType(VALUE_35_TYPE, "Cmems");

  public static final int VALUE_36_TYPE = 36;
  public static final ImportTypeEnumStringType VALUE_36 =
    new ImportTypeEnumStringType(VALUE_36_TYPE, "CorpsFlowsheet");

  public static final int VALUE_37_TYPE = 37;
  public static final ImportTypeEnumStringType VALUE_37 =
    new ImportTypeEnumStringType(VALUE_37_TYPE, "cosmo7_cor");

  public static final int VALUE_38_TYPE = 38;
  public static final ImportTypeEnumStringType VALUE_38 =
    new ImportTypeEnumStringType(VALUE_38_TYPE, "covadem");

  public static final int VALUE_39_TYPE = 39;
  public static final ImportTypeEnumStringType VALUE_39 =
    new ImportTypeEnumStringType(VALUE_39_TYPE, "covademTrack");

  /**
   * VALUE_40's text is VALUE_39's text with a digit appended. That digit is part of the key and
   * has no relation to the code 40.
   */
  public static final int VALUE_40_TYPE = 40;
  public static final ImportTypeEnumStringType VALUE_40 =
    new ImportTypeEnumStringType(VALUE_40_TYPE, "covademTrack2");

  public static final int VALUE_41_TYPE = 41;
  public static final ImportTypeEnumStringType VALUE_41 =
    new ImportTypeEnumStringType(VALUE_41_TYPE, "CroatianHFSResults");

  public static final int VALUE_42_TYPE = 42;
  public static final ImportTypeEnumStringType VALUE_42 =
    new ImportTypeEnumStringType(VALUE_42_TYPE, "CS3xTidalSurge");

  /**
   * valueOf("CSV") returns this constant with code 43, but valueOf("csv") throws. The table is a
   * Hashtable keyed by String, and String keys compare with equals, which is case-sensitive.
   */
  public static final int VALUE_43_TYPE = 43;
  public static final ImportTypeEnumStringType VALUE_43 =
    new ImportTypeEnumStringType(VALUE_43_TYPE, "CSV");

  public static final int VALUE_44_TYPE = 44;
  public static final ImportTypeEnumStringType VALUE_44 =
    new ImportTypeEnumStringType(VALUE_44_TYPE, "CWMS");

  public static final int VALUE_45_TYPE = 45;
  public static final ImportTypeEnumStringType VALUE_45 =
    new ImportTypeEnumStringType(VALUE_45_TYPE, "CyMons");

  public static final int VALUE_46_TYPE = 46;
  public static final ImportTypeEnumStringType VALUE_46 =
    new ImportTypeEnumStringType(VALUE_46_TYPE, "delft3dflow");

  public static final int VALUE_47_TYPE = 47;
  public static final ImportTypeEnumStringType VALUE_47 =
    new ImportTypeEnumStringType(VALUE_47_TYPE, "database");

  public static final int VALUE_48_TYPE = 48;
  public static final ImportTypeEnumStringType VALUE_48 =
    new ImportTypeEnumStringType(VALUE_48_TYPE, "DataWare");

  public static final int VALUE_49_TYPE = 49;
  public static final ImportTypeEnumStringType VALUE_49 =
    new ImportTypeEnumStringType(VALUE_49_TYPE, "DDSC");

  /**
   * VALUE_46 and this constant carry texts that differ only in letter case. Both stay in the table
   * as separate keys, so the exact casing a caller passes to valueOf decides between code 46 and
   * code 50.
   */
  public static final int VALUE_50_TYPE = 50;
  public static final ImportTypeEnumStringType VALUE_50 =
    new ImportTypeEnumStringType(VALUE_50_TYPE, "Delft3dFlow");

  public static final int VALUE_51_TYPE = 51;
  public static final ImportTypeEnumStringType VALUE_51 =
    new ImportTypeEnumStringType(VALUE_51_TYPE, "DHI_PRESA");

  public static final int VALUE_52_TYPE = 52;
  public static final ImportTypeEnumStringType VALUE_52 =
    new ImportTypeEnumStringType(VALUE_52_TYPE, "DHILAWRArcInfoAsciiGrid");

  public static final int VALUE_53_TYPE = 53;
  public static final ImportTypeEnumStringType VALUE_53 =
    new ImportTypeEnumStringType(VALUE_53_TYPE, "DigitalDelta");

  public static final int VALUE_54_TYPE = 54;
  public static final ImportTypeEnumStringType VALUE_54 =
    new ImportTypeEnumStringType(VALUE_54_TYPE, "dino");

  public static final int VALUE_55_TYPE = 55;
  public static final ImportTypeEnumStringType VALUE_55 =
    new ImportTypeEnumStringType(VALUE_55_TYPE, "dinoservice");

  public static final int VALUE_56_TYPE = 56;
  public static final ImportTypeEnumStringType VALUE_56 =
    new ImportTypeEnumStringType(VALUE_56_TYPE, "divermon");

  public static final int VALUE_57_TYPE = 57;
  public static final ImportTypeEnumStringType VALUE_57 =
    new ImportTypeEnumStringType(VALUE_57_TYPE, "dwd-gme");

  public static final int VALUE_58_TYPE = 58;
  public static final ImportTypeEnumStringType VALUE_58 =
    new ImportTypeEnumStringType(VALUE_58_TYPE, "dwd-lm");

  public static final int VALUE_59_TYPE = 59;
  public static final ImportTypeEnumStringType VALUE_59 =
    new ImportTypeEnumStringType(VALUE_59_TYPE, "dwd-lm2");

  /**
   * The texts of VALUE_60 to VALUE_62 end in the digits 8, 9 and 10, while their codes are 60, 61
   * and 62. The digits in the text and the code are unrelated, and only the code is what getType()
   * returns.
   */
  public static final int VALUE_60_TYPE = 60;
  public static final ImportTypeEnumStringType VALUE_60 =
    new ImportTypeEnumStringType(VALUE_60_TYPE, "dwd8");

  public static final int VALUE_61_TYPE = 61;
  public static final ImportTypeEnumStringType VALUE_61 =
    new ImportTypeEnumStringType(VALUE_61_TYPE, "dwd9");

  public static final int VALUE_62_TYPE = 62;
  public static final ImportTypeEnumStringType VALUE_62 =
    new ImportTypeEnumStringType(VALUE_62_TYPE, "dwd10");

  /**
   * VALUE_63 and VALUE_64 share their first two letters but differ in the case of the rest. They
   * are two keys, and valueOf needs each exact casing to reach code 63 or code 64.
   */
  public static final int VALUE_63_TYPE = 63;
  public static final ImportTypeEnumStringType VALUE_63 =
    new ImportTypeEnumStringType(VALUE_63_TYPE, "DXOFFLINE");

  public static final int VALUE_64_TYPE = 64;
  public static final ImportTypeEnumStringType VALUE_64 =
    new ImportTypeEnumStringType(VALUE_64_TYPE, "DXOnline");

  public static final int VALUE_65_TYPE = 65;
  public static final ImportTypeEnumStringType VALUE_65 =
    new ImportTypeEnumStringType(VALUE_65_TYPE, "ea");

  /**
   * A two-letter text is matched like any other: valueOf("ea") returns code 65. VALUE_66's text
   * starts with the same two letters in upper case and is a different key, so valueOf("EA")
   * throws.
   */
  public static final int VALUE_66_TYPE = 66;
  public static final ImportTypeEnumStringType VALUE_66 =
    new ImportTypeEnumStringType(VALUE_66_TYPE, "EARS_Satellite_Rainfall_Estimate");

  public static final int VALUE_67_TYPE = 67;
  public static final ImportTypeEnumStringType VALUE_67 =
    new ImportTypeEnumStringType(VALUE_67_TYPE, "easyQ");

  public static final int VALUE_68_TYPE = 68;
  public static final ImportTypeEnumStringType VALUE_68 =
    new ImportTypeEnumStringType(VALUE_68_TYPE, "ECTemperature");

  /**
   * This is the constant that the text shared with VALUE_103 resolves to. init puts this one
   * first, and the guard before VALUE_103's entry skips the second put, so valueOf of that text
   * returns this object with code 69.
   */
  public static final int VALUE_69_TYPE = 69;
  public static final ImportTypeEnumStringType VALUE_69 =
    new ImportTypeEnumStringType(VALUE_69_TYPE, "EDSHydrothermal");

  public static final int VALUE_70_TYPE = 70;
  public static final ImportTypeEnumStringType VALUE_70 =
    new ImportTypeEnumStringType(VALUE_70_TYPE, "EDStransmission");

  public static final int VALUE_71_TYPE = 71;
  public static final ImportTypeEnumStringType VALUE_71 =
    new ImportTypeEnumStringType(VALUE_71_TYPE, "EEX");

  public static final int VALUE_72_TYPE = 72;
  public static final ImportTypeEnumStringType VALUE_72 =
    new ImportTypeEnumStringType(VALUE_72_TYPE, "EHDCC");

  public static final int VALUE_73_TYPE = 73;
  public static final ImportTypeEnumStringType VALUE_73 =
    new ImportTypeEnumStringType(VALUE_73_TYPE, "EfasSos");

  public static final int VALUE_74_TYPE = 74;
  public static final ImportTypeEnumStringType VALUE_74 =
    new ImportTypeEnumStringType(VALUE_74_TYPE, "EfasSosServer");

  public static final int VALUE_75_TYPE = 75;
  public static final ImportTypeEnumStringType VALUE_75 =
    new ImportTypeEnumStringType(VALUE_75_TYPE, "eksw");

  public static final int VALUE_76_TYPE = 76;
  public static final ImportTypeEnumStringType VALUE_76 =
    new ImportTypeEnumStringType(VALUE_76_TYPE, "eksw2005");

  public static final int VALUE_77_TYPE = 77;
  public static final ImportTypeEnumStringType VALUE_77 =
    new ImportTypeEnumStringType(VALUE_77_TYPE, "EnviromonCsv");

  public static final int VALUE_78_TYPE = 78;
  public static final ImportTypeEnumStringType VALUE_78 =
    new ImportTypeEnumStringType(VALUE_78_TYPE, "era15");

  public static final int VALUE_79_TYPE = 79;
  public static final ImportTypeEnumStringType VALUE_79 =
    new ImportTypeEnumStringType(VALUE_79_TYPE, "EtaSmn");

  public static final int VALUE_80_TYPE = 80;
  public static final ImportTypeEnumStringType VALUE_80 =
    new ImportTypeEnumStringType(VALUE_80_TYPE, "evn");

  public static final int VALUE_81_TYPE = 81;
  public static final ImportTypeEnumStringType VALUE_81 =
    new ImportTypeEnumStringType(VALUE_81_TYPE, "Farm21");

  public static final int VALUE_82_TYPE = 82;
  public static final ImportTypeEnumStringType VALUE_82 =
    new ImportTypeEnumStringType(VALUE_82_TYPE, "fewsdatabase");

  public static final int VALUE_83_TYPE = 83;
  public static final ImportTypeEnumStringType VALUE_83 =
    new ImportTypeEnumStringType(VALUE_83_TYPE, "foc");

  public static final int VALUE_84_TYPE = 84;
  public static final ImportTypeEnumStringType VALUE_84 =
    new ImportTypeEnumStringType(VALUE_84_TYPE, "FOCnew");

  public static final int VALUE_85_TYPE = 85;
  public static final ImportTypeEnumStringType VALUE_85 =
    new ImportTypeEnumStringType(VALUE_85_TYPE, "generalCsv");

  public static final int VALUE_86_TYPE = 86;
  public static final ImportTypeEnumStringType VALUE_86 =
    new ImportTypeEnumStringType(VALUE_86_TYPE, "GermanSnow");

  public static final int VALUE_87_TYPE = 87;
  public static final ImportTypeEnumStringType VALUE_87 =
    new ImportTypeEnumStringType(VALUE_87_TYPE, "ghd");

  public static final int VALUE_88_TYPE = 88;
  public static final ImportTypeEnumStringType VALUE_88 =
    new ImportTypeEnumStringType(VALUE_88_TYPE, "grayscaleimage");

  public static final int VALUE_89_TYPE = 89;
  public static final ImportTypeEnumStringType VALUE_89 =
    new ImportTypeEnumStringType(VALUE_89_TYPE, "GSMaP");

  /**
   * valueOf("grib") returns code 90, and "grib1" and "grib2" on VALUE_91 and VALUE_93 are separate
   * keys. The version digit in the text is never parsed, so valueOf("grib3") finds no key and
   * throws.
   */
  public static final int VALUE_90_TYPE = 90;
  public static final ImportTypeEnumStringType VALUE_90 =
    new ImportTypeEnumStringType(VALUE_90_TYPE, "grib");

  public static final int VALUE_91_TYPE = 91;
  public static final ImportTypeEnumStringType VALUE_91 =
    new ImportTypeEnumStringType(VALUE_91_TYPE, "grib1");

  /**
   * VALUE_92's text begins with VALUE_91's letters in upper case and then adds more. Because
   * matching is both case-sensitive and whole-text, valueOf("GRIB1") matches neither constant.
   */
  public static final int VALUE_92_TYPE = 92;
  public static final ImportTypeEnumStringType VALUE_92 =
    new ImportTypeEnumStringType(VALUE_92_TYPE, "GRIB1Unstructured");

  public static final int VALUE_93_TYPE = 93;
  public static final ImportTypeEnumStringType VALUE_93 =
    new ImportTypeEnumStringType(VALUE_93_TYPE, "grib2");

  public static final int VALUE_94_TYPE = 94;
  public static final ImportTypeEnumStringType VALUE_94 =
    new ImportTypeEnumStringType(VALUE_94_TYPE, "GRIB2DIR");

  public static final int VALUE_95_TYPE = 95;
  public static final ImportTypeEnumStringType VALUE_95 =
    new ImportTypeEnumStringType(VALUE_95_TYPE, "GRIB2_UKV");

  public static final int VALUE_96_TYPE = 96;
  public static final ImportTypeEnumStringType VALUE_96 =
    new ImportTypeEnumStringType(VALUE_96_TYPE, "GRIB_HIRLAM_FLIPPED");

  public static final int VALUE_97_TYPE = 97;
  public static final ImportTypeEnumStringType VALUE_97 =
    new ImportTypeEnumStringType(VALUE_97_TYPE, "gribbasic");

  public static final int VALUE_98_TYPE = 98;
  public static final ImportTypeEnumStringType VALUE_98 =
    new ImportTypeEnumStringType(VALUE_98_TYPE, "gribcosmo");

  public static final int VALUE_99_TYPE = 99;
  public static final ImportTypeEnumStringType VALUE_99 =
    new ImportTypeEnumStringType(VALUE_99_TYPE, "gsod");

  public static final int VALUE_100_TYPE = 100;
  public static final ImportTypeEnumStringType VALUE_100 =
    new ImportTypeEnumStringType(VALUE_100_TYPE, "HCS");

  public static final int VALUE_101_TYPE = 101;
  public static final ImportTypeEnumStringType VALUE_101 =
    new ImportTypeEnumStringType(VALUE_101_TYPE, "hdf4");

  public static final int VALUE_102_TYPE = 102;
  public static final ImportTypeEnumStringType VALUE_102 =
    new ImportTypeEnumStringType(VALUE_102_TYPE, "hdfSoilMoisture");

  /**
   * This instance's text equals VALUE_69's. Because init keeps VALUE_69 under that key, valueOf
   * never returns this constant and enumerate never yields it. When a serialized copy of it is
   * read back, readResolve returns VALUE_69, so getType() on the result gives 69, not 103. Code
   * holding this reference directly still sees 103, and the reference is unequal by == to
   * VALUE_69.
   */
  public static final int VALUE_103_TYPE = 103;
  public static final ImportTypeEnumStringType VALUE_103 =
    new ImportTypeEnumStringType(VALUE_103_TYPE, "EDSHydrothermal");

  public static final int VALUE_104_TYPE = 104;
  public static final ImportTypeEnumStringType VALUE_104 =
    new ImportTypeEnumStringType(VALUE_104_TYPE, "HecDss");

  public static final int VALUE_105_TYPE = 105;
  public static final ImportTypeEnumStringType VALUE_105 =
    new ImportTypeEnumStringType(VALUE_105_TYPE, "Hessen");

  public static final int VALUE_106_TYPE = 106;
  public static final ImportTypeEnumStringType VALUE_106 =
    new ImportTypeEnumStringType(VALUE_106_TYPE, "HidroInformatica");

  public static final int VALUE_107_TYPE = 107;
  public static final ImportTypeEnumStringType VALUE_107 =
    new ImportTypeEnumStringType(VALUE_107_TYPE, "HHRR");

  public static final int VALUE_108_TYPE = 108;
  public static final ImportTypeEnumStringType VALUE_108 =
    new ImportTypeEnumStringType(VALUE_108_TYPE, "HHZZ");

  public static final int VALUE_109_TYPE = 109;
  public static final ImportTypeEnumStringType VALUE_109 =
    new ImportTypeEnumStringType(VALUE_109_TYPE, "hims");

  public static final int VALUE_110_TYPE = 110;
  public static final ImportTypeEnumStringType VALUE_110 =
    new ImportTypeEnumStringType(VALUE_110_TYPE, "historicalEventsXML");

  public static final int VALUE_111_TYPE = 111;
  public static final ImportTypeEnumStringType VALUE_111 =
    new ImportTypeEnumStringType(VALUE_111_TYPE, "HVZ-LILA");

  public static final int VALUE_112_TYPE = 112;
  public static final ImportTypeEnumStringType VALUE_112 =
    new ImportTypeEnumStringType(VALUE_112_TYPE, "Hycom_netcdf");

  public static final int VALUE_113_TYPE = 113;
  public static final ImportTypeEnumStringType VALUE_113 =
    new ImportTypeEnumStringType(VALUE_113_TYPE, "HYDAMS-XML");

  public static final int VALUE_114_TYPE = 114;
  public static final ImportTypeEnumStringType VALUE_114 =
    new ImportTypeEnumStringType(VALUE_114_TYPE, "hydris");

  public static final int VALUE_115_TYPE = 115;
  public static final ImportTypeEnumStringType VALUE_115 =
    new ImportTypeEnumStringType(VALUE_115_TYPE, "HydroQuebecPRN");

  /**
   * VALUE_116's text breaks the alphabetical run of its neighbours. The codes follow declaration
   * order only, and since lookups go through hashing, neither alphabetical nor declaration order
   * affects valueOf.
   */
  public static final int VALUE_116_TYPE = 116;
  public static final ImportTypeEnumStringType VALUE_116 =
    new ImportTypeEnumStringType(VALUE_116_TYPE, "OttawaRiverRegulation");

  public static final int VALUE_117_TYPE = 117;
  public static final ImportTypeEnumStringType VALUE_117 =
    new ImportTypeEnumStringType(VALUE_117_TYPE, "HyFSAstro");

  public static final int VALUE_118_TYPE = 118;
  public static final ImportTypeEnumStringType VALUE_118 =
    new ImportTypeEnumStringType(VALUE_118_TYPE, "HYMOSASCII");

  public static final int VALUE_119_TYPE = 119;
  public static final ImportTypeEnumStringType VALUE_119 =
    new ImportTypeEnumStringType(VALUE_119_TYPE, "IDEAM");

  public static final int VALUE_120_TYPE = 120;
  public static final ImportTypeEnumStringType VALUE_120 =
    new ImportTypeEnumStringType(VALUE_120_TYPE, "IDEAMQ");

  public static final int VALUE_121_TYPE = 121;
  public static final ImportTypeEnumStringType VALUE_121 =
    new ImportTypeEnumStringType(VALUE_121_TYPE, "hymosTransfer");

  public static final int VALUE_122_TYPE = 122;
  public static final ImportTypeEnumStringType VALUE_122 =
    new ImportTypeEnumStringType(VALUE_122_TYPE, "IFKIS");

  public static final int VALUE_123_TYPE = 123;
  public static final ImportTypeEnumStringType VALUE_123 =
    new ImportTypeEnumStringType(VALUE_123_TYPE, "iHistorian");

  public static final int VALUE_124_TYPE = 124;
  public static final ImportTypeEnumStringType VALUE_124 =
    new ImportTypeEnumStringType(VALUE_124_TYPE, "IJGKlepstanden");

  public static final int VALUE_125_TYPE = 125;
  public static final ImportTypeEnumStringType VALUE_125 =
    new ImportTypeEnumStringType(VALUE_125_TYPE, "IMIS");

  public static final int VALUE_126_TYPE = 126;
  public static final ImportTypeEnumStringType VALUE_126 =
    new ImportTypeEnumStringType(VALUE_126_TYPE, "IModIDF");

  public static final int VALUE_127_TYPE = 127;
  public static final ImportTypeEnumStringType VALUE_127 =
    new ImportTypeEnumStringType(VALUE_127_TYPE, "IOCSeaLevelMonitoring");

  public static final int VALUE_128_TYPE = 128;
  public static final ImportTypeEnumStringType VALUE_128 =
    new ImportTypeEnumStringType(VALUE_128_TYPE, "ItaipuBDH");

  public static final int VALUE_129_TYPE = 129;
  public static final ImportTypeEnumStringType VALUE_129 =
    new ImportTypeEnumStringType(VALUE_129_TYPE, "ItaipuForecast");

  public static final int VALUE_130_TYPE = 130;
  public static final ImportTypeEnumStringType VALUE_130 =
    new ImportTypeEnumStringType(VALUE_130_TYPE, "ItaipuRawData");

  public static final int VALUE_131_TYPE = 131;
  public static final ImportTypeEnumStringType VALUE_131 =
    new ImportTypeEnumStringType(VALUE_131_TYPE, "ItaipuSchedule");

  public static final int VALUE_132_TYPE = 132;
  public static final ImportTypeEnumStringType VALUE_132 =
    new ImportTypeEnumStringType(VALUE_132_TYPE, "IP1");

  public static final int VALUE_133_TYPE = 133;
  public static final ImportTypeEnumStringType VALUE_133 =
    new ImportTypeEnumStringType(VALUE_133_TYPE, "JTWC");

  public static final int VALUE_134_TYPE = 134;
  public static final ImportTypeEnumStringType VALUE_134 =
    new ImportTypeEnumStringType(VALUE_134_TYPE, "keller");

  public static final int VALUE_135_TYPE = 135;
  public static final ImportTypeEnumStringType VALUE_135 =
    new ImportTypeEnumStringType(VALUE_135_TYPE, "knmi");

  public static final int VALUE_136_TYPE = 136;
  public static final ImportTypeEnumStringType VALUE_136 =
    new ImportTypeEnumStringType(VALUE_136_TYPE, "knmi-hdf5");

  public static final int VALUE_137_TYPE = 137;
  public static final ImportTypeEnumStringType VALUE_137 =
    new ImportTypeEnumStringType(VALUE_137_TYPE, "knmicsv");

  public static final int VALUE_138_TYPE = 138;
  public static final ImportTypeEnumStringType VALUE_138 =
    new ImportTypeEnumStringType(VALUE_138_TYPE, "knmieps");

  public static final int VALUE_139_TYPE = 139;
  public static final ImportTypeEnumStringType VALUE_139 =
    new ImportTypeEnumStringType(VALUE_139_TYPE, "knmievp");

  /**
   * VALUE_140's text begins with VALUE_136's letters in different case and then adds more. Both
   * the case difference and the extra part make it a separate key, with code 140 against 136.
   */
  public static final int VALUE_140_TYPE = 140;
  public static final ImportTypeEnumStringType VALUE_140 =
    new ImportTypeEnumStringType(VALUE_140_TYPE, "Knmi-Hdf5-Radar-Nowcast");

  public static final int VALUE_141_TYPE = 141;
  public static final ImportTypeEnumStringType VALUE_141 =
    new ImportTypeEnumStringType(VALUE_141_TYPE, "knmiiris");

  public static final int VALUE_142_TYPE = 142;
  public static final ImportTypeEnumStringType VALUE_142 =
    new ImportTypeEnumStringType(VALUE_142_TYPE, "knmisynops");

  public static final int VALUE_143_TYPE = 143;
  public static final ImportTypeEnumStringType VALUE_143 =
    new ImportTypeEnumStringType(VALUE_143_TYPE, "KnmiWAQUA-TS");

  public static final int VALUE_144_TYPE = 144;
  public static final ImportTypeEnumStringType VALUE_144 =
    new ImportTypeEnumStringType(VALUE_144_TYPE, "Landsat-Hdf5");

  public static final int VALUE_145_TYPE = 145;
  public static final ImportTypeEnumStringType VALUE_145 =
    new ImportTypeEnumStringType(VALUE_145_TYPE, "LILA");

  public static final int VALUE_146_TYPE = 146;
  public static final ImportTypeEnumStringType VALUE_146 =
    new ImportTypeEnumStringType(VALUE_146_TYPE, "LMW");

  public static final int VALUE_147_TYPE = 147;
  public static final ImportTypeEnumStringType VALUE_147 =
    new ImportTypeEnumStringType(VALUE_147_TYPE, "LmwHy3m");

  public static final int VALUE_148_TYPE = 148;
  public static final ImportTypeEnumStringType VALUE_148 =
    new ImportTypeEnumStringType(VALUE_148_TYPE, "LmwKnmiCsv");

  public static final int VALUE_149_TYPE = 149;
  public static final ImportTypeEnumStringType VALUE_149 =
    new ImportTypeEnumStringType(VALUE_149_TYPE, "LmwLixhe");

  public static final int VALUE_150_TYPE = 150;
  public static final ImportTypeEnumStringType VALUE_150 =
    new ImportTypeEnumStringType(VALUE_150_TYPE, "LmwUkmo");

  public static final int VALUE_151_TYPE = 151;
  public static final ImportTypeEnumStringType VALUE_151 =
    new ImportTypeEnumStringType(VALUE_151_TYPE, "LmwWallonie");

  public static final int VALUE_152_TYPE = 152;
  public static final ImportTypeEnumStringType VALUE_152 =
    new ImportTypeEnumStringType(VALUE_152_TYPE, "LmwWeatherdata");

  public static final int VALUE_153_TYPE = 153;
  public static final ImportTypeEnumStringType VALUE_153 =
    new ImportTypeEnumStringType(VALUE_153_TYPE, "locationIdsHeaderCsv");

  public static final int VALUE_154_TYPE = 154;
  public static final ImportTypeEnumStringType VALUE_154 =
    new ImportTypeEnumStringType(VALUE_154_TYPE, "lubw");

  public static final int VALUE_155_TYPE = 155;
  public static final ImportTypeEnumStringType VALUE_155 =
    new ImportTypeEnumStringType(VALUE_155_TYPE, "MactaquacDischarge");

  public static final int VALUE_156_TYPE = 156;
  public static final ImportTypeEnumStringType VALUE_156 =
    new ImportTypeEnumStringType(VALUE_156_TYPE, "matroos_netcdf-cf_grid");

  public static final int VALUE_157_TYPE = 157;
  public static final ImportTypeEnumStringType VALUE_157 =
    new ImportTypeEnumStringType(VALUE_157_TYPE, "matroos_netcdf-cf_timeseries");

  public static final int VALUE_158_TYPE = 158;
  public static final ImportTypeEnumStringType VALUE_158 =
    new ImportTypeEnumStringType(VALUE_158_TYPE, "matroos_netcdfmapseries");

  public static final int VALUE_159_TYPE = 159;
  public static final ImportTypeEnumStringType VALUE_159 =
    new ImportTypeEnumStringType(VALUE_159_TYPE, "matroos_netcdfspectrumseries");

  public static final int VALUE_160_TYPE = 160;
  public static final ImportTypeEnumStringType VALUE_160 =
    new ImportTypeEnumStringType(VALUE_160_TYPE, "McIDASArea");

  public static final int VALUE_161_TYPE = 161;
  public static final ImportTypeEnumStringType VALUE_161 =
    new ImportTypeEnumStringType(VALUE_161_TYPE, "MeiClimateIndex");

  public static final int VALUE_162_TYPE = 162;
  public static final ImportTypeEnumStringType VALUE_162 =
    new ImportTypeEnumStringType(VALUE_162_TYPE, "MeteoFranceAscii");

  public static final int VALUE_163_TYPE = 163;
  public static final ImportTypeEnumStringType VALUE_163 =
    new ImportTypeEnumStringType(VALUE_163_TYPE, "MeteoFranceArome");

  public static final int VALUE_164_TYPE = 164;
  public static final ImportTypeEnumStringType VALUE_164 =
    new ImportTypeEnumStringType(VALUE_164_TYPE, "MetOfficeWW3");

  public static final int VALUE_165_TYPE = 165;
  public static final ImportTypeEnumStringType VALUE_165 =
    new ImportTypeEnumStringType(VALUE_165_TYPE, "MinerveJson");

  public static final int VALUE_166_TYPE = 166;
  public static final ImportTypeEnumStringType VALUE_166 =
    new ImportTypeEnumStringType(VALUE_166_TYPE, "Mis");

  public static final int VALUE_167_TYPE = 167;
  public static final ImportTypeEnumStringType VALUE_167 =
    new ImportTypeEnumStringType(VALUE_167_TYPE, "MjoClimateIndex");

  public static final int VALUE_168_TYPE = 168;
  public static final ImportTypeEnumStringType VALUE_168 =
    new ImportTypeEnumStringType(VALUE_168_TYPE, "mm3pCsv");

  public static final int VALUE_169_TYPE = 169;
  public static final ImportTypeEnumStringType VALUE_169 =
    new ImportTypeEnumStringType(VALUE_169_TYPE, "Modifier");

  public static final int VALUE_170_TYPE = 170;
  public static final ImportTypeEnumStringType VALUE_170 =
    new ImportTypeEnumStringType(VALUE_170_TYPE, "modis");

  public static final int VALUE_171_TYPE = 171;
  public static final ImportTypeEnumStringType VALUE_171 =
    new ImportTypeEnumStringType(VALUE_171_TYPE, "ModisSca");

  public static final int VALUE_172_TYPE = 172;
  public static final ImportTypeEnumStringType VALUE_172 =
    new ImportTypeEnumStringType(VALUE_172_TYPE, "mosaic");

  public static final int VALUE_173_TYPE = 173;
  public static final ImportTypeEnumStringType VALUE_173 =
    new ImportTypeEnumStringType(VALUE_173_TYPE, "mosm");

  public static final int VALUE_174_TYPE = 174;
  public static final ImportTypeEnumStringType VALUE_174 =
    new ImportTypeEnumStringType(VALUE_174_TYPE, "MultiflexMeter");

  public static final int VALUE_175_TYPE = 175;
  public static final ImportTypeEnumStringType VALUE_175 =
    new ImportTypeEnumStringType(VALUE_175_TYPE, "MunisenseImport");

  public static final int VALUE_176_TYPE = 176;
  public static final ImportTypeEnumStringType VALUE_176 =
    new ImportTypeEnumStringType(VALUE_176_TYPE, "msw");

  public static final int VALUE_177_TYPE = 177;
  public static final ImportTypeEnumStringType VALUE_177 =
    new ImportTypeEnumStringType(VALUE_177_TYPE, "nea");

  /**
   * valueOf("netcdf-cf") returns code 178, and valueOf("NETCDF-CF") throws. The upper-case texts
   * from VALUE_184 onward all carry a further suffix after those letters, so none of them equals
   * this text in another case.
   */
  public static final int VALUE_178_TYPE = 178;
  public static final ImportTypeEnumStringType VALUE_178 =
    new ImportTypeEnumStringType(VALUE_178_TYPE, "netcdf-cf");

  public static final int VALUE_179_TYPE = 179;
  public static final ImportTypeEnumStringType VALUE_179 =
    new ImportTypeEnumStringType(VALUE_179_TYPE, "netcdf-stf");

  public static final int VALUE_180_TYPE = 180;
  public static final ImportTypeEnumStringType VALUE_180 =
    new ImportTypeEnumStringType(VALUE_180_TYPE, "netcdf-wdss2");

  public static final int VALUE_181_TYPE = 181;
  public static final ImportTypeEnumStringType VALUE_181 =
    new ImportTypeEnumStringType(VALUE_181_TYPE, "NetCdfGridDataset");

  public static final int VALUE_182_TYPE = 182;
  public static final ImportTypeEnumStringType VALUE_182 =
    new ImportTypeEnumStringType(VALUE_182_TYPE, "NetCdfGridDatasetFlipped");

  public static final int VALUE_183_TYPE = 183;
  public static final ImportTypeEnumStringType VALUE_183 =
    new ImportTypeEnumStringType(VALUE_183_TYPE, "NetcdfHydralab");

  /**
   * VALUE_184 to VALUE_190 share the leading part "NETCDF-CF_" with different endings. The table
   * holds each full text as its own key, so a lookup with only the shared part, or with an unknown
   * ending, throws.
   */
  public static final int VALUE_184_TYPE = 184;
  public static final ImportTypeEnumStringType VALUE_184 =
    new ImportTypeEnumStringType(VALUE_184_TYPE, "NETCDF-CF_GRID");

  public static final int VALUE_185_TYPE = 185;
  public static final ImportTypeEnumStringType VALUE_185 =
    new ImportTypeEnumStringType(VALUE_185_TYPE, "NETCDF-CF_GRID_REFERENCES");

  public static final int VALUE_186_TYPE = 186;
  public static final ImportTypeEnumStringType VALUE_186 =
    new ImportTypeEnumStringType(VALUE_186_TYPE, "NETCDF-CF_GRID-NW");

  public static final int VALUE_187_TYPE = 187;
  public static final ImportTypeEnumStringType VALUE_187 =
    new ImportTypeEnumStringType(VALUE_187_TYPE, "NETCDF-CF_GRID-SW");

  public static final int VALUE_188_TYPE = 188;
  public static final ImportTypeEnumStringType VALUE_188 =
    new ImportTypeEnumStringType(VALUE_188_TYPE, "NETCDF-CF_PROFILE");

  public static final int VALUE_189_TYPE = 189;
  public static final ImportTypeEnumStringType VALUE_189 =
    new ImportTypeEnumStringType(VALUE_189_TYPE, "NETCDF-CF_TIMESERIES");

  public static final int VALUE_190_TYPE = 190;
  public static final ImportTypeEnumStringType VALUE_190 =
    new ImportTypeEnumStringType(VALUE_190_TYPE, "NETCDF-CF_TRAJECTORY");

  /**
   * This text contains spaces where its neighbours use underscores. valueOf does not trim or
   * replace characters, so only "NETCDF-CF VERTICAL PROFILE" with single spaces returns code 191.
   * The underscore spelling throws.
   */
  public static final int VALUE_191_TYPE = 191;
  public static final ImportTypeEnumStringType VALUE_191 =
    new ImportTypeEnumStringType(VALUE_191_TYPE, "NETCDF-CF VERTICAL PROFILE");

  public static final int VALUE_192_TYPE = 192;
  public static final ImportTypeEnumStringType VALUE_192 =
    new ImportTypeEnumStringType(VALUE_192_TYPE, "NETCDF-CF_SPECTRUM");

  public static final int VALUE_193_TYPE = 193;
  public static final ImportTypeEnumStringType VALUE_193 =
    new ImportTypeEnumStringType(VALUE_193_TYPE, "NETCDF-CF_SPECTRUM_TEMP");

  public static final int VALUE_194_TYPE = 194;
  public static final ImportTypeEnumStringType VALUE_194 =
    new ImportTypeEnumStringType(VALUE_194_TYPE, "NETCDF-WDSS2_SPARSE_LAT_LON_GRID");

  public static final int VALUE_195_TYPE = 195;
  public static final ImportTypeEnumStringType VALUE_195 =
    new ImportTypeEnumStringType(VALUE_195_TYPE, "NETCDF-STF_TIMESERIES");

  public static final int VALUE_196_TYPE = 196;
  public static final ImportTypeEnumStringType VALUE_196 =
    new ImportTypeEnumStringType(VALUE_196_TYPE, "NETCDF-TIDAL_TIMESERIES");

  public static final int VALUE_197_TYPE = 197;
  public static final ImportTypeEnumStringType VALUE_197 =
    new ImportTypeEnumStringType(VALUE_197_TYPE, "NetCDFStorageLatestForecastScalar");

  public static final int VALUE_198_TYPE = 198;
  public static final ImportTypeEnumStringType VALUE_198 =
    new ImportTypeEnumStringType(VALUE_198_TYPE, "NetCDFStorageLatestForecastGrid");

  public static final int VALUE_199_TYPE = 199;
  public static final ImportTypeEnumStringType VALUE_199 =
    new ImportTypeEnumStringType(VALUE_199_TYPE, "NetcdfVerticalProfile");

  public static final int VALUE_200_TYPE = 200;
  public static final ImportTypeEnumStringType VALUE_200 =
    new ImportTypeEnumStringType(VALUE_200_TYPE, "nimrod");

  public static final int VALUE_201_TYPE = 201;
  public static final ImportTypeEnumStringType VALUE_201 =
    new ImportTypeEnumStringType(VALUE_201_TYPE, "NinoClimateIndex");

  public static final int VALUE_202_TYPE = 202;
  public static final ImportTypeEnumStringType VALUE_202 =
    new ImportTypeEnumStringType(VALUE_202_TYPE, "noaa_global_forecast_system");

  public static final int VALUE_203_TYPE = 203;
  public static final ImportTypeEnumStringType VALUE_203 =
    new ImportTypeEnumStringType(VALUE_203_TYPE, "noaa_satellite_rainfall_estimate");

  public static final int VALUE_204_TYPE = 204;
  public static final ImportTypeEnumStringType VALUE_204 =
    new ImportTypeEnumStringType(VALUE_204_TYPE, "noos_server");

  public static final int VALUE_205_TYPE = 205;
  public static final ImportTypeEnumStringType VALUE_205 =
    new ImportTypeEnumStringType(VALUE_205_TYPE, "noos_mapseries");

  public static final int VALUE_206_TYPE = 206;
  public static final ImportTypeEnumStringType VALUE_206 =
    new ImportTypeEnumStringType(VALUE_206_TYPE, "noos_timeseries");

  public static final int VALUE_207_TYPE = 207;
  public static final ImportTypeEnumStringType VALUE_207 =
    new ImportTypeEnumStringType(VALUE_207_TYPE, "noos_1dmapseries");

  public static final int VALUE_208_TYPE = 208;
  public static final ImportTypeEnumStringType VALUE_208 =
    new ImportTypeEnumStringType(VALUE_208_TYPE, "NRWWiski");

  public static final int VALUE_209_TYPE = 209;
  public static final ImportTypeEnumStringType VALUE_209 =
    new ImportTypeEnumStringType(VALUE_209_TYPE, "ntuquarter");

  public static final int VALUE_210_TYPE = 210;
  public static final ImportTypeEnumStringType VALUE_210 =
    new ImportTypeEnumStringType(VALUE_210_TYPE, "nturain");

  /**
   * VALUE_211's text is the leading part of the next three texts. Each longer text is its own key,
   * and a lookup never falls back to the shorter one, so an unknown suffix after the shared part
   * throws instead of returning VALUE_211.
   */
  public static final int VALUE_211_TYPE = 211;
  public static final ImportTypeEnumStringType VALUE_211 =
    new ImportTypeEnumStringType(VALUE_211_TYPE, "NWS-DATACARD");

  public static final int VALUE_212_TYPE = 212;
  public static final ImportTypeEnumStringType VALUE_212 =
    new ImportTypeEnumStringType(VALUE_212_TYPE, "NWS-DATACARD-HINDCAST");

  public static final int VALUE_213_TYPE = 213;
  public static final ImportTypeEnumStringType VALUE_213 =
    new ImportTypeEnumStringType(VALUE_213_TYPE, "NWS-DATACARD-INSTANTANEOUS");

  public static final int VALUE_214_TYPE = 214;
  public static final ImportTypeEnumStringType VALUE_214 =
    new ImportTypeEnumStringType(VALUE_214_TYPE, "NWS-DATACARD-RATING-CURVE");

  public static final int VALUE_215_TYPE = 215;
  public static final ImportTypeEnumStringType VALUE_215 =
    new ImportTypeEnumStringType(VALUE_215_TYPE, "Obscape");

  public static final int VALUE_216_TYPE = 216;
  public static final ImportTypeEnumStringType VALUE_216 =
    new ImportTypeEnumStringType(VALUE_216_TYPE, "obserview");

  public static final int VALUE_217_TYPE = 217;
  public static final ImportTypeEnumStringType VALUE_217 =
    new ImportTypeEnumStringType(VALUE_217_TYPE, "ofsde");

  public static final int VALUE_218_TYPE = 218;
  public static final ImportTypeEnumStringType VALUE_218 =
    new ImportTypeEnumStringType(VALUE_218_TYPE, "OGCSensorThings");

  public static final int VALUE_219_TYPE = 219;
  public static final ImportTypeEnumStringType VALUE_219 =
    new ImportTypeEnumStringType(VALUE_219_TYPE, "omc");

  public static final int VALUE_220_TYPE = 220;
  public static final ImportTypeEnumStringType VALUE_220 =
    new ImportTypeEnumStringType(VALUE_220_TYPE, "ONS-CPTEC_ETA");

  public static final int VALUE_221_TYPE = 221;
  public static final ImportTypeEnumStringType VALUE_221 =
    new ImportTypeEnumStringType(VALUE_221_TYPE, "ONS-Synoptic");

  public static final int VALUE_222_TYPE = 222;
  public static final ImportTypeEnumStringType VALUE_222 =
    new ImportTypeEnumStringType(VALUE_222_TYPE, "ONSSoap");

  public static final int VALUE_223_TYPE = 223;
  public static final ImportTypeEnumStringType VALUE_223 =
    new ImportTypeEnumStringType(VALUE_223_TYPE, "ONSWebService");

  public static final int VALUE_224_TYPE = 224;
  public static final ImportTypeEnumStringType VALUE_224 =
    new ImportTypeEnumStringType(VALUE_224_TYPE, "OSHDAsciiGrid");

  public static final int VALUE_225_TYPE = 225;
  public static final ImportTypeEnumStringType VALUE_225 =
    new ImportTypeEnumStringType(VALUE_225_TYPE, "PdoClimateIndex");

  public static final int VALUE_226_TYPE = 226;
  public static final ImportTypeEnumStringType VALUE_226 =
    new ImportTypeEnumStringType(VALUE_226_TYPE, "pegelonline");

  /**
   * valueOf("pi") returns code 227. The following texts that start with "pi" are separate keys,
   * and no lookup falls back to this shorter text, so valueOf("pi_xml") throws rather than
   * returning VALUE_227.
   */
  public static final int VALUE_227_TYPE = 227;
  public static final ImportTypeEnumStringType VALUE_227 =
    new ImportTypeEnumStringType(VALUE_227_TYPE, "pi");

  public static final int VALUE_228_TYPE = 228;
  public static final ImportTypeEnumStringType VALUE_228 =
    new ImportTypeEnumStringType(VALUE_228_TYPE, "pi_json");

  public static final int VALUE_229_TYPE = 229;
  public static final ImportTypeEnumStringType VALUE_229 =
    new ImportTypeEnumStringType(VALUE_229_TYPE, "pi_ratingcurves");

  public static final int VALUE_230_TYPE = 230;
  public static final ImportTypeEnumStringType VALUE_230 =
    new ImportTypeEnumStringType(VALUE_230_TYPE, "pi_server");

  public static final int VALUE_231_TYPE = 231;
  public static final ImportTypeEnumStringType VALUE_231 =
    new ImportTypeEnumStringType(VALUE_231_TYPE, "pi_server_SOAP");

  public static final int VALUE_232_TYPE = 232;
  public static final ImportTypeEnumStringType VALUE_232 =
    new ImportTypeEnumStringType(VALUE_232_TYPE, "pi_tables");

  public static final int VALUE_233_TYPE = 233;
  public static final ImportTypeEnumStringType VALUE_233 =
    new ImportTypeEnumStringType(VALUE_233_TYPE, "piDiagnostics");

  public static final int VALUE_234_TYPE = 234;
  public static final ImportTypeEnumStringType VALUE_234 =
    new ImportTypeEnumStringType(VALUE_234_TYPE, "piMapStack");

  public static final int VALUE_235_TYPE = 235;
  public static final ImportTypeEnumStringType VALUE_235 =
    new ImportTypeEnumStringType(VALUE_235_TYPE, "pmdsynoptici");

  public static final int VALUE_236_TYPE = 236;
  public static final ImportTypeEnumStringType VALUE_236 =
    new ImportTypeEnumStringType(VALUE_236_TYPE, "pmdtelemetric");

  public static final int VALUE_237_TYPE = 237;
  public static final ImportTypeEnumStringType VALUE_237 =
    new ImportTypeEnumStringType(VALUE_237_TYPE, "QboClimateIndex");

  public static final int VALUE_238_TYPE = 238;
  public static final ImportTypeEnumStringType VALUE_238 =
    new ImportTypeEnumStringType(VALUE_238_TYPE, "QPF");

  public static final int VALUE_239_TYPE = 239;
  public static final ImportTypeEnumStringType VALUE_239 =
    new ImportTypeEnumStringType(VALUE_239_TYPE, "radolan");

  public static final int VALUE_240_TYPE = 240;
  public static final ImportTypeEnumStringType VALUE_240 =
    new ImportTypeEnumStringType(VALUE_240_TYPE, "rijnlandrtd");

  public static final int VALUE_241_TYPE = 241;
  public static final ImportTypeEnumStringType VALUE_241 =
    new ImportTypeEnumStringType(VALUE_241_TYPE, "RivDaily");

  public static final int VALUE_242_TYPE = 242;
  public static final ImportTypeEnumStringType VALUE_242 =
    new ImportTypeEnumStringType(VALUE_242_TYPE, "RotterdamPort");

  public static final int VALUE_243_TYPE = 243;
  public static final ImportTypeEnumStringType VALUE_243 =
    new ImportTypeEnumStringType(VALUE_243_TYPE, "senamhi");

  public static final int VALUE_244_TYPE = 244;
  public static final ImportTypeEnumStringType VALUE_244 =
    new ImportTypeEnumStringType(VALUE_244_TYPE, "shd");

  public static final int VALUE_245_TYPE = 245;
  public static final ImportTypeEnumStringType VALUE_245 =
    new ImportTypeEnumStringType(VALUE_245_TYPE, "shd-extloc");

  public static final int VALUE_246_TYPE = 246;
  public static final ImportTypeEnumStringType VALUE_246 =
    new ImportTypeEnumStringType(VALUE_246_TYPE, "shef");

  public static final int VALUE_247_TYPE = 247;
  public static final ImportTypeEnumStringType VALUE_247 =
    new ImportTypeEnumStringType(VALUE_247_TYPE, "SingaporeLDS");

  public static final int VALUE_248_TYPE = 248;
  public static final ImportTypeEnumStringType VALUE_248 =
    new ImportTypeEnumStringType(VALUE_248_TYPE, "SingaporeNEA");

  public static final int VALUE_249_TYPE = 249;
  public static final ImportTypeEnumStringType VALUE_249 =
    new ImportTypeEnumStringType(VALUE_249_TYPE, "SkyGeo");

  public static final int VALUE_250_TYPE = 250;
  public static final ImportTypeEnumStringType VALUE_250 =
    new ImportTypeEnumStringType(VALUE_250_TYPE, "SsarrPrecipitation");

  public static final int VALUE_251_TYPE = 251;
  public static final ImportTypeEnumStringType VALUE_251 =
    new ImportTypeEnumStringType(VALUE_251_TYPE, "SsarrTemperature");

  public static final int VALUE_252_TYPE = 252;
  public static final ImportTypeEnumStringType VALUE_252 =
    new ImportTypeEnumStringType(VALUE_252_TYPE, "sma");

  public static final int VALUE_253_TYPE = 253;
  public static final ImportTypeEnumStringType VALUE_253 =
    new ImportTypeEnumStringType(VALUE_253_TYPE, "smaecmwf");

  public static final int VALUE_254_TYPE = 254;
  public static final ImportTypeEnumStringType VALUE_254 =
    new ImportTypeEnumStringType(VALUE_254_TYPE, "SoiClimateIndex");

  public static final int VALUE_255_TYPE = 255;
  public static final ImportTypeEnumStringType VALUE_255 =
    new ImportTypeEnumStringType(VALUE_255_TYPE, "sse");

  public static final int VALUE_256_TYPE = 256;
  public static final ImportTypeEnumStringType VALUE_256 =
    new ImportTypeEnumStringType(VALUE_256_TYPE, "swan-spectrum");

  public static final int VALUE_257_TYPE = 257;
  public static final ImportTypeEnumStringType VALUE_257 =
    new ImportTypeEnumStringType(VALUE_257_TYPE, "swe");

  public static final int VALUE_258_TYPE = 258;
  public static final ImportTypeEnumStringType VALUE_258 =
    new ImportTypeEnumStringType(VALUE_258_TYPE, "swissradar");

  public static final int VALUE_259_TYPE = 259;
  public static final ImportTypeEnumStringType VALUE_259 =
    new ImportTypeEnumStringType(VALUE_259_TYPE, "synop");

  public static final int VALUE_260_TYPE = 260;
  public static final ImportTypeEnumStringType VALUE_260 =
    new ImportTypeEnumStringType(VALUE_260_TYPE, "tahmo");

  public static final int VALUE_261_TYPE = 261;
  public static final ImportTypeEnumStringType VALUE_261 =
    new ImportTypeEnumStringType(VALUE_261_TYPE, "TaiwanRmoServer");

  public static final int VALUE_262_TYPE = 262;
  public static final ImportTypeEnumStringType VALUE_262 =
    new ImportTypeEnumStringType(VALUE_262_TYPE, "TaiwanCwbAsciiForecast");

  public static final int VALUE_263_TYPE = 263;
  public static final ImportTypeEnumStringType VALUE_263 =
    new ImportTypeEnumStringType(VALUE_263_TYPE, "TaiwanCwbSeaWave");

  public static final int VALUE_264_TYPE = 264;
  public static final ImportTypeEnumStringType VALUE_264 =
    new ImportTypeEnumStringType(VALUE_264_TYPE, "TeleconnClimateIndex");

  public static final int VALUE_265_TYPE = 265;
  public static final ImportTypeEnumStringType VALUE_265 =
    new ImportTypeEnumStringType(VALUE_265_TYPE, "TheissCsv");

  public static final int VALUE_266_TYPE = 266;
  public static final ImportTypeEnumStringType VALUE_266 =
    new ImportTypeEnumStringType(VALUE_266_TYPE, "tmsi");

  public static final int VALUE_267_TYPE = 267;
  public static final ImportTypeEnumStringType VALUE_267 =
    new ImportTypeEnumStringType(VALUE_267_TYPE, "tmx");

  public static final int VALUE_268_TYPE = 268;
  public static final ImportTypeEnumStringType VALUE_268 =
    new ImportTypeEnumStringType(VALUE_268_TYPE, "tmxCsv");

  public static final int VALUE_269_TYPE = 269;
  public static final ImportTypeEnumStringType VALUE_269 =
    new ImportTypeEnumStringType(VALUE_269_TYPE, "ttrr");

  public static final int VALUE_270_TYPE = 270;
  public static final ImportTypeEnumStringType VALUE_270 =
    new ImportTypeEnumStringType(VALUE_270_TYPE, "TvaDailyWaterViewCsv");

  public static final int VALUE_271_TYPE = 271;
  public static final ImportTypeEnumStringType VALUE_271 =
    new ImportTypeEnumStringType(VALUE_271_TYPE, "TvaHourlyWaterViewCsv");

  public static final int VALUE_272_TYPE = 272;
  public static final ImportTypeEnumStringType VALUE_272 =
    new ImportTypeEnumStringType(VALUE_272_TYPE, "TvaKentuckyBarkley");

  /**
   * VALUE_273's text repeats the leading part of VALUE_272's text. It is stored and matched
   * exactly as written, so only that doubled spelling returns code 273.
   */
  public static final int VALUE_273_TYPE = 273;
  public static final ImportTypeEnumStringType VALUE_273 =
    new ImportTypeEnumStringType(VALUE_273_TYPE, "TvaTvaKentuckyBarkley");

  public static final int VALUE_274_TYPE = 274;
  public static final ImportTypeEnumStringType VALUE_274 =
    new ImportTypeEnumStringType(VALUE_274_TYPE, "TvaTransaction");

  public static final int VALUE_275_TYPE = 275;
  public static final ImportTypeEnumStringType VALUE_275 =
    new ImportTypeEnumStringType(VALUE_275_TYPE, "UkEaBwq");

  public static final int VALUE_276_TYPE = 276;
  public static final ImportTypeEnumStringType VALUE_276 =
    new ImportTypeEnumStringType(VALUE_276_TYPE, "UruguayAna");

  public static final int VALUE_277_TYPE = 277;
  public static final ImportTypeEnumStringType VALUE_277 =
    new ImportTypeEnumStringType(VALUE_277_TYPE, "UruguayDatawise");

  public static final int VALUE_278_TYPE = 278;
  public static final ImportTypeEnumStringType VALUE_278 =
    new ImportTypeEnumStringType(VALUE_278_TYPE, "UruguayDc");

  public static final int VALUE_279_TYPE = 279;
  public static final ImportTypeEnumStringType VALUE_279 =
    new ImportTypeEnumStringType(VALUE_279_TYPE, "UruguayDher");

  /**
   * VALUE_280's text ends with VALUE_79's text. Overlap between texts does not matter, since each
   * full text is its own key, giving codes 79 and 280.
   */
  public static final int VALUE_280_TYPE = 280;
  public static final ImportTypeEnumStringType VALUE_280 =
    new ImportTypeEnumStringType(VALUE_280_TYPE, "UruguayEtaSmn");

  public static final int VALUE_281_TYPE = 281;
  public static final ImportTypeEnumStringType VALUE_281 =
    new ImportTypeEnumStringType(VALUE_281_TYPE, "UruguayFdc");

  public static final int VALUE_282_TYPE = 282;
  public static final ImportTypeEnumStringType VALUE_282 =
    new ImportTypeEnumStringType(VALUE_282_TYPE, "UruguayFundagro");

  public static final int VALUE_283_TYPE = 283;
  public static final ImportTypeEnumStringType VALUE_283 =
    new ImportTypeEnumStringType(VALUE_283_TYPE, "UruguayHermes");

  public static final int VALUE_284_TYPE = 284;
  public static final ImportTypeEnumStringType VALUE_284 =
    new ImportTypeEnumStringType(VALUE_284_TYPE, "UruguayHydroEstimator");

  public static final int VALUE_285_TYPE = 285;
  public static final ImportTypeEnumStringType VALUE_285 =
    new ImportTypeEnumStringType(VALUE_285_TYPE, "UruguayInia");

  public static final int VALUE_286_TYPE = 286;
  public static final ImportTypeEnumStringType VALUE_286 =
    new ImportTypeEnumStringType(VALUE_286_TYPE, "UruguayInmet");

  public static final int VALUE_287_TYPE = 287;
  public static final ImportTypeEnumStringType VALUE_287 =
    new ImportTypeEnumStringType(VALUE_287_TYPE, "UruguayPna");

  public static final int VALUE_288_TYPE = 288;
  public static final ImportTypeEnumStringType VALUE_288 =
    new ImportTypeEnumStringType(VALUE_288_TYPE, "UruguaySmn");

  public static final int VALUE_289_TYPE = 289;
  public static final ImportTypeEnumStringType VALUE_289 =
    new ImportTypeEnumStringType(VALUE_289_TYPE, "UruguaySupervisor");

  public static final int VALUE_290_TYPE = 290;
  public static final ImportTypeEnumStringType VALUE_290 =
    new ImportTypeEnumStringType(VALUE_290_TYPE, "UruguayTero");

  public static final int VALUE_291_TYPE = 291;
  public static final ImportTypeEnumStringType VALUE_291 =
    new ImportTypeEnumStringType(VALUE_291_TYPE, "UruguayTractebel");

  public static final int VALUE_292_TYPE = 292;
  public static final ImportTypeEnumStringType VALUE_292 =
    new ImportTypeEnumStringType(VALUE_292_TYPE, "VaisalaXML");

  public static final int VALUE_293_TYPE = 293;
  public static final ImportTypeEnumStringType VALUE_293 =
    new ImportTypeEnumStringType(VALUE_293_TYPE, "URA");

  public static final int VALUE_294_TYPE = 294;
  public static final ImportTypeEnumStringType VALUE_294 =
    new ImportTypeEnumStringType(VALUE_294_TYPE, "UsgsTwis");

  public static final int VALUE_295_TYPE = 295;
  public static final ImportTypeEnumStringType VALUE_295 =
    new ImportTypeEnumStringType(VALUE_295_TYPE, "UVF");

  /**
   * VALUE_296's text and VALUE_276's text end the same but begin differently. That gives two keys
   * and two codes, 276 and 296, with no link between them.
   */
  public static final int VALUE_296_TYPE = 296;
  public static final ImportTypeEnumStringType VALUE_296 =
    new ImportTypeEnumStringType(VALUE_296_TYPE, "UyAna");

  public static final int VALUE_297_TYPE = 297;
  public static final ImportTypeEnumStringType VALUE_297 =
    new ImportTypeEnumStringType(VALUE_297_TYPE, "UyDinagua");

  public static final int VALUE_298_TYPE = 298;
  public static final ImportTypeEnumStringType VALUE_298 =
    new ImportTypeEnumStringType(VALUE_298_TYPE, "UySalto");

  public static final int VALUE_299_TYPE = 299;
  public static final ImportTypeEnumStringType VALUE_299 =
    new ImportTypeEnumStringType(VALUE_299_TYPE, "UyUteTelemetric");

  public static final int VALUE_300_TYPE = 300;
  public static final ImportTypeEnumStringType VALUE_300 =
    new ImportTypeEnumStringType(VALUE_300_TYPE, "UyUteConventional");

  public static final int VALUE_301_TYPE = 301;
  public static final ImportTypeEnumStringType VALUE_301 =
    new ImportTypeEnumStringType(VALUE_301_TYPE, "VegaAir");

  public static final int VALUE_302_TYPE = 302;
  public static final ImportTypeEnumStringType VALUE_302 =
    new ImportTypeEnumStringType(VALUE_302_TYPE, "Vigicrues_web");

  public static final int VALUE_303_TYPE = 303;
  public static final ImportTypeEnumStringType VALUE_303 =
    new ImportTypeEnumStringType(VALUE_303_TYPE, "Vigicrues_xml");

  public static final int VALUE_304_TYPE = 304;
  public static final ImportTypeEnumStringType VALUE_304 =
    new ImportTypeEnumStringType(VALUE_304_TYPE, "VQJA");

  public static final int VALUE_305_TYPE = 305;
  public static final ImportTypeEnumStringType VALUE_305 =
    new ImportTypeEnumStringType(VALUE_305_TYPE, "wapdatelemetric");

  public static final int VALUE_306_TYPE = 306;
  public static final ImportTypeEnumStringType VALUE_306 =
    new ImportTypeEnumStringType(VALUE_306_TYPE, "WaterqualityApp");

  public static final int VALUE_307_TYPE = 307;
  public static final ImportTypeEnumStringType VALUE_307 =
    new ImportTypeEnumStringType(VALUE_307_TYPE, "WdtfXml");

  public static final int VALUE_308_TYPE = 308;
  public static final ImportTypeEnumStringType VALUE_308 =
    new ImportTypeEnumStringType(VALUE_308_TYPE, "WdtfTsoXml");

  public static final int VALUE_309_TYPE = 309;
  public static final ImportTypeEnumStringType VALUE_309 =
    new ImportTypeEnumStringType(VALUE_309_TYPE, "WIWB");

  public static final int VALUE_310_TYPE = 310;
  public static final ImportTypeEnumStringType VALUE_310 =
    new ImportTypeEnumStringType(VALUE_310_TYPE, "WIWB_async");

  public static final int VALUE_311_TYPE = 311;
  public static final ImportTypeEnumStringType VALUE_311 =
    new ImportTypeEnumStringType(VALUE_311_TYPE, "wiski");

  public static final int VALUE_312_TYPE = 312;
  public static final ImportTypeEnumStringType VALUE_312 =
    new ImportTypeEnumStringType(VALUE_312_TYPE, "wiskiservice");

  public static final int VALUE_313_TYPE = 313;
  public static final ImportTypeEnumStringType VALUE_313 =
    new ImportTypeEnumStringType(VALUE_313_TYPE, "Wispcloud");

  public static final int VALUE_314_TYPE = 314;
  public static final ImportTypeEnumStringType VALUE_314 =
    new ImportTypeEnumStringType(VALUE_314_TYPE, "wml2");

  public static final int VALUE_315_TYPE = 315;
  public static final ImportTypeEnumStringType VALUE_315 =
    new ImportTypeEnumStringType(VALUE_315_TYPE, "wml2_server");

  public static final int VALUE_316_TYPE = 316;
  public static final ImportTypeEnumStringType VALUE_316 =
    new ImportTypeEnumStringType(VALUE_316_TYPE, "wml2_kiwis");

  public static final int VALUE_317_TYPE = 317;
  public static final ImportTypeEnumStringType VALUE_317 =
    new ImportTypeEnumStringType(VALUE_317_TYPE, "wmoBufr");

  public static final int VALUE_318_TYPE = 318;
  public static final ImportTypeEnumStringType VALUE_318 =
    new ImportTypeEnumStringType(VALUE_318_TYPE, "wmoBufrAscii");

  public static final int VALUE_319_TYPE = 319;
  public static final ImportTypeEnumStringType VALUE_319 =
    new ImportTypeEnumStringType(VALUE_319_TYPE, "WQCSV");

  public static final int VALUE_320_TYPE = 320;
  public static final ImportTypeEnumStringType VALUE_320 =
    new ImportTypeEnumStringType(VALUE_320_TYPE, "WRFGrads");

  public static final int VALUE_321_TYPE = 321;
  public static final ImportTypeEnumStringType VALUE_321 =
    new ImportTypeEnumStringType(VALUE_321_TYPE, "WSCCCsv");

  public static final int VALUE_322_TYPE = 322;
  public static final ImportTypeEnumStringType VALUE_322 =
    new ImportTypeEnumStringType(VALUE_322_TYPE, "wsd");

  public static final int VALUE_323_TYPE = 323;
  public static final ImportTypeEnumStringType VALUE_323 =
    new ImportTypeEnumStringType(VALUE_323_TYPE, "WW3Spectrum");

  public static final int VALUE_324_TYPE = 324;
  public static final ImportTypeEnumStringType VALUE_324 =
    new ImportTypeEnumStringType(VALUE_324_TYPE, "YacyretaImport");

  /**
   * VALUE_325 ends the run of codes that starts at 0 and rises by one per pair. Adding a type
   * takes a new pair with the next code, 326, declared before the member table field, plus a
   * matching put in init. Without the put, valueOf rejects the new text, enumerate skips the
   * constant, and deserializing an instance of it throws.
   */
  public static final int VALUE_325_TYPE = 325;
  public static final ImportTypeEnumStringType VALUE_325 =
    new ImportTypeEnumStringType(VALUE_325_TYPE, "ZhiTian");


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  private static java.util.Hashtable _memberTable = init();

  /**
   * The constructor sets this once, and every instance comes from the constructor, so the initial
   * -1 is always overwritten. As an instance field that is not transient, it is written into the
   * serialized form. readResolve ignores it and looks up by text instead, so a code stored in a
   * stream never decides the returned constant.
   */
  private int type = -1;

  /**
   * The text is both the key init uses and the value toString returns. After deserialization it is
   * the only field readResolve reads. If it were null, valueOf would skip the table lookup, leave
   * its result null and throw.
   */
  private java.lang.String stringValue = null;


  //----------------/
  //- Constructors -/
  //----------------/

  private ImportTypeEnumStringType(int type, java.lang.String value)
  {
    // The constructor is private, so no code outside this class can create instances. Only the
    // static constants exist; readResolve returns them for deserialized objects.
    super();
    // The code and text are stored without any check against other constants. A repeated code or
    // text is therefore accepted here, and only init decides which constant a text leads to.
    this.type = type;
    // The constants pass string literals, which the JVM interns. Lookups still compare with
    // String.equals, so a text built at run time with the same characters finds the same key.
    this.stringValue = value;
  }


  //-----------/
  //- Methods -/
  //-----------/

  public static java.util.Enumeration enumerate()
  {
    // Returns the Hashtable's values in its internal order, which depends on key hashes and table
    // size, not on the codes. Callers needing code order must sort by getType(). The table holds
    // one element per key, so VALUE_103, never stored, is not among them.
    return _memberTable.elements();
  }

  public int getType()
  {
    // Returns the code given at construction, which for each VALUE_n is n. For VALUE_103 this is
    // 103, even though valueOf of the same text returns VALUE_69 with code 69.
    return this.type;
  }

  /**
   * Called exactly once, from the initializer of the member table field, after every VALUE_n field
   * is set. It fills a fresh local table and returns it, so the field is assigned only once the
   * table is complete.
   */
  private static java.util.Hashtable init()
  {
    // Hashtable rejects null keys and null values with a NullPointerException. If init ever ran
    // before the constants were set, the first put would throw and class initialization would fail
    // with an ExceptionInInitializerError.
    Hashtable members = new Hashtable();
    // Each key must equal the text passed to the constructor of the same constant. Otherwise
    // toString() of that constant fed back into valueOf would throw or return a different
    // constant, and readResolve would do the same to a deserialized copy.
    members.put("ahd", VALUE_0);
    members.put("AifsML", VALUE_1);
    members.put("AifsMLArea", VALUE_2);
    members.put("AifsMLHazard", VALUE_3);
    members.put("AifsMLObservations", VALUE_4);
    members.put("Akvo", VALUE_5);
    members.put("AoClimateIndex", VALUE_6);
    members.put("Aqualarm", VALUE_7);
    members.put("AqualarmRest", VALUE_8);
    members.put("ArcInfoAsciiGrid", VALUE_9);
    // Underscores, hyphens and digits are stored verbatim. String.hashCode and String.equals take
    // every character into account, so a change in any single character makes a different key.
    members.put("ARCWAT_DBF", VALUE_10);
    members.put("AsciiGrid", VALUE_11);
    members.put("AsciiGridWithOptionalFooterLines", VALUE_12);
    members.put("AzureIotHub", VALUE_13);
    members.put("Bayern", VALUE_14);
    members.put("bc2000", VALUE_15);
    members.put("bfg", VALUE_16);
    members.put("bil", VALUE_17);
    members.put("BILBIPBSQ", VALUE_18);
    members.put("BMALatest", VALUE_19);
    members.put("BMADay", VALUE_20);
    members.put("BUFR", VALUE_21);
    members.put("BrazilAna", VALUE_22);
    members.put("BroGldAdditionServer", VALUE_23);
    members.put("BroGldAddition", VALUE_24);
    members.put("BSH-MARNET", VALUE_25);
    members.put("CanadaDFO", VALUE_26);
    members.put("CanadaMeteo", VALUE_27);
    members.put("CanadaMeteoWCS", VALUE_28);
    members.put("campbell", VALUE_29);
    members.put("CapAlert", VALUE_30);
    members.put("CapAlerts", VALUE_31);
    members.put("CEMIG", VALUE_32);
    members.put("cerf", VALUE_33);
    members.put("CHC", VALUE_34);
    members.put("Cmems", VALUE_35);
    members.put("CorpsFlowsheet", VALUE_36);
    members.put("cosmo7_cor", VALUE_37);
    members.put("covadem", VALUE_38);
    members.put("covademTrack", VALUE_39);
    members.put("covademTrack2", VALUE_40);
    members.put("CroatianHFSResults", VALUE_41);
    members.put("CS3xTidalSurge", VALUE_42);
    members.put("CSV", VALUE_43);
    members.put("CWMS", VALUE_44);
    members.put("CyMons", VALUE_45);
    // This key and VALUE_50's key differ only in case. Hashtable compares keys with String.equals,
    // which is case-sensitive, so both entries stay and neither replaces the other.
    members.put("delft3dflow", VALUE_46);
    members.put("database", VALUE_47);
    members.put("DataWare", VALUE_48);
    members.put("DDSC", VALUE_49);
    members.put("Delft3dFlow", VALUE_50);
    members.put("DHI_PRESA", VALUE_51);
    members.put("DHILAWRArcInfoAsciiGrid", VALUE_52);
    members.put("DigitalDelta", VALUE_53);
    members.put("dino", VALUE_54);
    members.put("dinoservice", VALUE_55);
    members.put("divermon", VALUE_56);
    members.put("dwd-gme", VALUE_57);
    members.put("dwd-lm", VALUE_58);
    members.put("dwd-lm2", VALUE_59);
    members.put("dwd8", VALUE_60);
    members.put("dwd9", VALUE_61);
    members.put("dwd10", VALUE_62);
    members.put("DXOFFLINE", VALUE_63);
    members.put("DXOnline", VALUE_64);
    members.put("ea", VALUE_65);
    members.put("EARS_Satellite_Rainfall_Estimate", VALUE_66);
    members.put("easyQ", VALUE_67);
    members.put("ECTemperature", VALUE_68);
    // This entry lands first, so the later containsKey test for the same text finds it. VALUE_69
    // therefore stays the table's answer for that text.
    members.put("EDSHydrothermal", VALUE_69);
    members.put("EDStransmission", VALUE_70);
    members.put("EEX", VALUE_71);
    members.put("EHDCC", VALUE_72);
    members.put("EfasSos", VALUE_73);
    members.put("EfasSosServer", VALUE_74);
    members.put("eksw", VALUE_75);
    members.put("eksw2005", VALUE_76);
    members.put("EnviromonCsv", VALUE_77);
    members.put("era15", VALUE_78);
    members.put("EtaSmn", VALUE_79);
    members.put("evn", VALUE_80);
    members.put("Farm21", VALUE_81);
    members.put("fewsdatabase", VALUE_82);
    members.put("foc", VALUE_83);
    members.put("FOCnew", VALUE_84);
    members.put("generalCsv", VALUE_85);
    members.put("GermanSnow", VALUE_86);
    members.put("ghd", VALUE_87);
    members.put("grayscaleimage", VALUE_88);
    members.put("GSMaP", VALUE_89);
    members.put("grib", VALUE_90);
    members.put("grib1", VALUE_91);
    members.put("GRIB1Unstructured", VALUE_92);
    members.put("grib2", VALUE_93);
    members.put("GRIB2DIR", VALUE_94);
    members.put("GRIB2_UKV", VALUE_95);
    members.put("GRIB_HIRLAM_FLIPPED", VALUE_96);
    members.put("gribbasic", VALUE_97);
    members.put("gribcosmo", VALUE_98);
    members.put("gsod", VALUE_99);
    members.put("HCS", VALUE_100);
    members.put("hdf4", VALUE_101);
    members.put("hdfSoilMoisture", VALUE_102);
    // The containsKey test keeps an entry that is already present. VALUE_69's identical text was
    // put earlier, so the test is false and VALUE_103 is never added. A plain put here would have
    // replaced VALUE_69 with VALUE_103 under that key.
    if (!members.containsKey("EDSHydrothermal")) members.put("EDSHydrothermal", VALUE_103);
    members.put("HecDss", VALUE_104);
    members.put("Hessen", VALUE_105);
    members.put("HidroInformatica", VALUE_106);
    members.put("HHRR", VALUE_107);
    members.put("HHZZ", VALUE_108);
    members.put("hims", VALUE_109);
    members.put("historicalEventsXML", VALUE_110);
    members.put("HVZ-LILA", VALUE_111);
    members.put("Hycom_netcdf", VALUE_112);
    members.put("HYDAMS-XML", VALUE_113);
    members.put("hydris", VALUE_114);
    members.put("HydroQuebecPRN", VALUE_115);
    members.put("OttawaRiverRegulation", VALUE_116);
    members.put("HyFSAstro", VALUE_117);
    members.put("HYMOSASCII", VALUE_118);
    members.put("IDEAM", VALUE_119);
    members.put("IDEAMQ", VALUE_120);
    members.put("hymosTransfer", VALUE_121);
    members.put("IFKIS", VALUE_122);
    members.put("iHistorian", VALUE_123);
    members.put("IJGKlepstanden", VALUE_124);
    members.put("IMIS", VALUE_125);
    members.put("IModIDF", VALUE_126);
    members.put("IOCSeaLevelMonitoring", VALUE_127);
    members.put("ItaipuBDH", VALUE_128);
    members.put("ItaipuForecast", VALUE_129);
    members.put("ItaipuRawData", VALUE_130);
    members.put("ItaipuSchedule", VALUE_131);
    members.put("IP1", VALUE_132);
    members.put("JTWC", VALUE_133);
    members.put("keller", VALUE_134);
    members.put("knmi", VALUE_135);
    members.put("knmi-hdf5", VALUE_136);
    members.put("knmicsv", VALUE_137);
    members.put("knmieps", VALUE_138);
    members.put("knmievp", VALUE_139);
    members.put("Knmi-Hdf5-Radar-Nowcast", VALUE_140);
    members.put("knmiiris", VALUE_141);
    members.put("knmisynops", VALUE_142);
    members.put("KnmiWAQUA-TS", VALUE_143);
    members.put("Landsat-Hdf5", VALUE_144);
    members.put("LILA", VALUE_145);
    members.put("LMW", VALUE_146);
    members.put("LmwHy3m", VALUE_147);
    members.put("LmwKnmiCsv", VALUE_148);
    members.put("LmwLixhe", VALUE_149);
    members.put("LmwUkmo", VALUE_150);
    members.put("LmwWallonie", VALUE_151);
    members.put("LmwWeatherdata", VALUE_152);
    members.put("locationIdsHeaderCsv", VALUE_153);
    members.put("lubw", VALUE_154);
    members.put("MactaquacDischarge", VALUE_155);
    members.put("matroos_netcdf-cf_grid", VALUE_156);
    members.put("matroos_netcdf-cf_timeseries", VALUE_157);
    members.put("matroos_netcdfmapseries", VALUE_158);
    members.put("matroos_netcdfspectrumseries", VALUE_159);
    members.put("McIDASArea", VALUE_160);
    members.put("MeiClimateIndex", VALUE_161);
    members.put("MeteoFranceAscii", VALUE_162);
    members.put("MeteoFranceArome", VALUE_163);
    members.put("MetOfficeWW3", VALUE_164);
    members.put("MinerveJson", VALUE_165);
    members.put("Mis", VALUE_166);
    members.put("MjoClimateIndex", VALUE_167);
    members.put("mm3pCsv", VALUE_168);
    members.put("Modifier", VALUE_169);
    members.put("modis", VALUE_170);
    members.put("ModisSca", VALUE_171);
    members.put("mosaic", VALUE_172);
    members.put("mosm", VALUE_173);
    members.put("MultiflexMeter", VALUE_174);
    members.put("MunisenseImport", VALUE_175);
    members.put("msw", VALUE_176);
    members.put("nea", VALUE_177);
    members.put("netcdf-cf", VALUE_178);
    members.put("netcdf-stf", VALUE_179);
    members.put("netcdf-wdss2", VALUE_180);
    members.put("NetCdfGridDataset", VALUE_181);
    members.put("NetCdfGridDatasetFlipped", VALUE_182);
    members.put("NetcdfHydralab", VALUE_183);
    members.put("NETCDF-CF_GRID", VALUE_184);
    members.put("NETCDF-CF_GRID_REFERENCES", VALUE_185);
    members.put("NETCDF-CF_GRID-NW", VALUE_186);
    members.put("NETCDF-CF_GRID-SW", VALUE_187);
    members.put("NETCDF-CF_PROFILE", VALUE_188);
    members.put("NETCDF-CF_TIMESERIES", VALUE_189);
    members.put("NETCDF-CF_TRAJECTORY", VALUE_190);
    // The key keeps the spaces exactly as in VALUE_191's constructor text. If the two drifted
    // apart, valueOf(VALUE_191.toString()) would throw, and so would deserializing VALUE_191.
    members.put("NETCDF-CF VERTICAL PROFILE", VALUE_191);
    members.put("NETCDF-CF_SPECTRUM", VALUE_192);
    members.put("NETCDF-CF_SPECTRUM_TEMP", VALUE_193);
    members.put("NETCDF-WDSS2_SPARSE_LAT_LON_GRID", VALUE_194);
    members.put("NETCDF-STF_TIMESERIES", VALUE_195);
    members.put("NETCDF-TIDAL_TIMESERIES", VALUE_196);
    members.put("NetCDFStorageLatestForecastScalar", VALUE_197);
    members.put("NetCDFStorageLatestForecastGrid", VALUE_198);
    members.put("NetcdfVerticalProfile", VALUE_199);
    members.put("nimrod", VALUE_200);
    members.put("NinoClimateIndex", VALUE_201);
    members.put("noaa_global_forecast_system", VALUE_202);
    members.put("noaa_satellite_rainfall_estimate", VALUE_203);
    members.put("noos_server", VALUE_204);
    members.put("noos_mapseries", VALUE_205);
    members.put("noos_timeseries", VALUE_206);
    members.put("noos_1dmapseries", VALUE_207);
    members.put("NRWWiski", VALUE_208);
    members.put("ntuquarter", VALUE_209);
    members.put("nturain", VALUE_210);
    members.put("NWS-DATACARD", VALUE_211);
    members.put("NWS-DATACARD-HINDCAST", VALUE_212);
    members.put("NWS-DATACARD-INSTANTANEOUS", VALUE_213);
    members.put("NWS-DATACARD-RATING-CURVE", VALUE_214);
    members.put("Obscape", VALUE_215);
    members.put("obserview", VALUE_216);
    members.put("ofsde", VALUE_217);
    members.put("OGCSensorThings", VALUE_218);
    members.put("omc", VALUE_219);
    members.put("ONS-CPTEC_ETA", VALUE_220);
    members.put("ONS-Synoptic", VALUE_221);
    members.put("ONSSoap", VALUE_222);
    members.put("ONSWebService", VALUE_223);
    members.put("OSHDAsciiGrid", VALUE_224);
    members.put("PdoClimateIndex", VALUE_225);
    members.put("pegelonline", VALUE_226);
    members.put("pi", VALUE_227);
    members.put("pi_json", VALUE_228);
    members.put("pi_ratingcurves", VALUE_229);
    members.put("pi_server", VALUE_230);
    members.put("pi_server_SOAP", VALUE_231);
    members.put("pi_tables", VALUE_232);
    members.put("piDiagnostics", VALUE_233);
    members.put("piMapStack", VALUE_234);
    members.put("pmdsynoptici", VALUE_235);
    members.put("pmdtelemetric", VALUE_236);
    members.put("QboClimateIndex", VALUE_237);
    members.put("QPF", VALUE_238);
    members.put("radolan", VALUE_239);
    members.put("rijnlandrtd", VALUE_240);
    members.put("RivDaily", VALUE_241);
    members.put("RotterdamPort", VALUE_242);
    members.put("senamhi", VALUE_243);
    members.put("shd", VALUE_244);
    members.put("shd-extloc", VALUE_245);
    members.put("shef", VALUE_246);
    members.put("SingaporeLDS", VALUE_247);
    members.put("SingaporeNEA", VALUE_248);
    members.put("SkyGeo", VALUE_249);
    members.put("SsarrPrecipitation", VALUE_250);
    members.put("SsarrTemperature", VALUE_251);
    members.put("sma", VALUE_252);
    members.put("smaecmwf", VALUE_253);
    members.put("SoiClimateIndex", VALUE_254);
    members.put("sse", VALUE_255);
    members.put("swan-spectrum", VALUE_256);
    members.put("swe", VALUE_257);
    members.put("swissradar", VALUE_258);
    members.put("synop", VALUE_259);
    members.put("tahmo", VALUE_260);
    members.put("TaiwanRmoServer", VALUE_261);
    members.put("TaiwanCwbAsciiForecast", VALUE_262);
    members.put("TaiwanCwbSeaWave", VALUE_263);
    members.put("TeleconnClimateIndex", VALUE_264);
    members.put("TheissCsv", VALUE_265);
    members.put("tmsi", VALUE_266);
    members.put("tmx", VALUE_267);
    members.put("tmxCsv", VALUE_268);
    members.put("ttrr", VALUE_269);
    members.put("TvaDailyWaterViewCsv", VALUE_270);
    members.put("TvaHourlyWaterViewCsv", VALUE_271);
    members.put("TvaKentuckyBarkley", VALUE_272);
    members.put("TvaTvaKentuckyBarkley", VALUE_273);
    members.put("TvaTransaction", VALUE_274);
    members.put("UkEaBwq", VALUE_275);
    members.put("UruguayAna", VALUE_276);
    members.put("UruguayDatawise", VALUE_277);
    members.put("UruguayDc", VALUE_278);
    members.put("UruguayDher", VALUE_279);
    members.put("UruguayEtaSmn", VALUE_280);
    members.put("UruguayFdc", VALUE_281);
    members.put("UruguayFundagro", VALUE_282);
    members.put("UruguayHermes", VALUE_283);
    members.put("UruguayHydroEstimator", VALUE_284);
    members.put("UruguayInia", VALUE_285);
    members.put("UruguayInmet", VALUE_286);
    members.put("UruguayPna", VALUE_287);
    members.put("UruguaySmn", VALUE_288);
    members.put("UruguaySupervisor", VALUE_289);
    members.put("UruguayTero", VALUE_290);
    members.put("UruguayTractebel", VALUE_291);
    members.put("VaisalaXML", VALUE_292);
    members.put("URA", VALUE_293);
    members.put("UsgsTwis", VALUE_294);
    members.put("UVF", VALUE_295);
    members.put("UyAna", VALUE_296);
    members.put("UyDinagua", VALUE_297);
    members.put("UySalto", VALUE_298);
    members.put("UyUteTelemetric", VALUE_299);
    members.put("UyUteConventional", VALUE_300);
    members.put("VegaAir", VALUE_301);
    members.put("Vigicrues_web", VALUE_302);
    members.put("Vigicrues_xml", VALUE_303);
    members.put("VQJA", VALUE_304);
    members.put("wapdatelemetric", VALUE_305);
    members.put("WaterqualityApp", VALUE_306);
    members.put("WdtfXml", VALUE_307);
    members.put("WdtfTsoXml", VALUE_308);
    members.put("WIWB", VALUE_309);
    members.put("WIWB_async", VALUE_310);
    members.put("wiski", VALUE_311);
    members.put("wiskiservice", VALUE_312);
    members.put("Wispcloud", VALUE_313);
    members.put("wml2", VALUE_314);
    members.put("wml2_server", VALUE_315);
    members.put("wml2_kiwis", VALUE_316);
    members.put("wmoBufr", VALUE_317);
    members.put("wmoBufrAscii", VALUE_318);
    members.put("WQCSV", VALUE_319);
    members.put("WRFGrads", VALUE_320);
    members.put("WSCCCsv", VALUE_321);
    members.put("wsd", VALUE_322);
    members.put("WW3Spectrum", VALUE_323);
    members.put("YacyretaImport", VALUE_324);
    // This is the last entry. The table is returned only after all puts, and no shown code writes
    // to it afterwards, so lookups and enumerate see this full set.
    members.put("ZhiTian", VALUE_325);
    return members;
  }

  /**
   * Returns the text held from construction, so printing or concatenating a constant shows its
   * import type name. valueOf(x.toString()) returns x for every constant except VALUE_103, which
   * comes back as VALUE_69.
   */
  public java.lang.String toString()
  {
    return this.stringValue;
  }

  /**
   * Java serialization calls a private readResolve with this signature after reading an object,
   * and uses its return value instead of the object read. Here that swaps the freshly read copy
   * for the registered constant, so == comparisons against VALUE_n keep working after a round trip
   * through a stream.
   */
  private java.lang.Object readResolve()
  {
    // Only stringValue decides the result. A text missing from the table, including null, makes
    // valueOf throw IllegalArgumentException, and the read yields no instance.
    return valueOf(this.stringValue);
  }

  /**
   * Looks the exact text up in the member table and returns the registered constant. For example,
   * valueOf("grib2") returns VALUE_93, whose getType() is 93, while valueOf("GRIB2") throws.
   */
  public static nl.ixvodex.fews.castor.types.ImportTypeEnumStringType valueOf(java.lang.String string)
  {
    java.lang.Object obj = null;
    // The null check comes before the lookup because Hashtable.get throws NullPointerException on
    // a null key. A null argument therefore leaves obj null and ends in the
    // IllegalArgumentException below.
    if (string != null) obj = _memberTable.get(string);
    // An empty string, a text with extra spaces or different case, and any unknown text all miss
    // the table and take this branch. There is no default constant to fall back to.
    if (obj == null) {
      // The message quotes the argument as given. For a null argument it reads 'null' is not a
      // valid ImportTypeEnumStringType.
      String err = "'" + string + "' is not a valid ImportTypeEnumStringType";
      throw new IllegalArgumentException(err);
    }
    // The cast cannot fail for values put by init, since every value stored there is an instance
    // of this class.
    return (ImportTypeEnumStringType) obj;
  }

}
