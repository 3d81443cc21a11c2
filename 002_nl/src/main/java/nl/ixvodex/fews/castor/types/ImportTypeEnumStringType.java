/*
 * Defines a closed set of 172 import type values, each pairing an int code from 0 to 171 with a
 * fixed string, and maps strings back to those values. The static field initializers build the
 * constants first; then init() fills _memberTable with string-to-constant entries. valueOf(String)
 * uses that table to turn a configuration string into the one shared instance, and enumerate()
 * uses it to list all values. toString() gives a value's string and getType() its code, so callers
 * can compare constants by identity or switch on the VALUE_n_TYPE codes. readResolve() sends
 * deserialized objects through valueOf, so only the declared instances stay in use.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Both fields are set only in the private constructor and no method shown writes them later, so
 * the shared constants can be handed out freely. equals and hashCode are inherited from Object, so
 * two references are equal only when they are the same object. That works here because each value
 * exists as a single shared instance. Serializable lets objects that hold a value be written out,
 * and readResolve below keeps one instance per value across that round trip.
 */
public class ImportTypeEnumStringType implements Serializable {
    /**
     * Each value is declared as a pair: an int code, then the constant built with that code and
     * its string. The codes here run upward from 0 without gaps, so VALUE_n always carries code n.
     * For example, VALUE_0 has code 0 and string "ahd".
     */
    public static final int VALUE_0_TYPE = 0;
    /**
     * The string given to the constructor must also be put into the table in init(), keyed to this
     * constant. Without that entry, valueOf cannot find it, enumerate() skips it, and
     * deserializing it throws.
     */
    public static final ImportTypeEnumStringType VALUE_0 = new ImportTypeEnumStringType(VALUE_0_TYPE, "ahd");
    public static final int VALUE_1_TYPE = 1;
    public static final ImportTypeEnumStringType VALUE_1 = new ImportTypeEnumStringType(VALUE_1_TYPE, "AifsML");
    public static final int VALUE_2_TYPE = 2;
    public static final ImportTypeEnumStringType VALUE_2 = new ImportTypeEnumStringType(VALUE_2_TYPE, "AifsMLObservations");
    public static final int VALUE_3_TYPE = 3;
    public static final ImportTypeEnumStringType VALUE_3 = new ImportTypeEnumStringType(VALUE_3_TYPE, "AoClimateIndex");
    public static final int VALUE_4_TYPE = 4;
    public static final ImportTypeEnumStringType VALUE_4 = new ImportTypeEnumStringType(VALUE_4_TYPE, "Aqualarm");
    public static final int VALUE_5_TYPE = 5;
    public static final ImportTypeEnumStringType VALUE_5 = new ImportTypeEnumStringType(VALUE_5_TYPE, "ArcInfoAsciiGrid");
    public static final int VALUE_6_TYPE = 6;
    public static final ImportTypeEnumStringType VALUE_6 = new ImportTypeEnumStringType(VALUE_6_TYPE, "ARCWAT_DBF");
    public static final int VALUE_7_TYPE = 7;
    public static final ImportTypeEnumStringType VALUE_7 = new ImportTypeEnumStringType(VALUE_7_TYPE, "Bayern");
    public static final int VALUE_8_TYPE = 8;
    public static final ImportTypeEnumStringType VALUE_8 = new ImportTypeEnumStringType(VALUE_8_TYPE, "bc2000");
    public static final int VALUE_9_TYPE = 9;
    public static final ImportTypeEnumStringType VALUE_9 = new ImportTypeEnumStringType(VALUE_9_TYPE, "bfg");
    public static final int VALUE_10_TYPE = 10;
    public static final ImportTypeEnumStringType VALUE_10 = new ImportTypeEnumStringType(VALUE_10_TYPE, "bil");
    public static final int VALUE_11_TYPE = 11;
    public static final ImportTypeEnumStringType VALUE_11 = new ImportTypeEnumStringType(VALUE_11_TYPE, "BrazilAna");
    public static final int VALUE_12_TYPE = 12;
    public static final ImportTypeEnumStringType VALUE_12 = new ImportTypeEnumStringType(VALUE_12_TYPE, "campbell");
    public static final int VALUE_13_TYPE = 13;
    public static final ImportTypeEnumStringType VALUE_13 = new ImportTypeEnumStringType(VALUE_13_TYPE, "CanadaMeteo");
    public static final int VALUE_14_TYPE = 14;
    public static final ImportTypeEnumStringType VALUE_14 = new ImportTypeEnumStringType(VALUE_14_TYPE, "CEMIG");
    public static final int VALUE_15_TYPE = 15;
    public static final ImportTypeEnumStringType VALUE_15 = new ImportTypeEnumStringType(VALUE_15_TYPE, "cerf");
    public static final int VALUE_16_TYPE = 16;
    public static final ImportTypeEnumStringType VALUE_16 = new ImportTypeEnumStringType(VALUE_16_TYPE, "CHC");
    public static final int VALUE_17_TYPE = 17;
    public static final ImportTypeEnumStringType VALUE_17 = new ImportTypeEnumStringType(VALUE_17_TYPE, "CorpsFlowsheet");
    public static final int VALUE_18_TYPE = 18;
    public static final ImportTypeEnumStringType VALUE_18 = new ImportTypeEnumStringType(VALUE_18_TYPE, "cosmo7_cor");
    public static final int VALUE_19_TYPE = 19;
    public static final ImportTypeEnumStringType VALUE_19 = new ImportTypeEnumStringType(VALUE_19_TYPE, "covadem");
    public static final int VALUE_20_TYPE = 20;
    public static final ImportTypeEnumStringType VALUE_20 = new ImportTypeEnumStringType(VALUE_20_TYPE, "CroatianHFSResults");
    public static final int VALUE_21_TYPE = 21;
    public static final ImportTypeEnumStringType VALUE_21 = new ImportTypeEnumStringType(VALUE_21_TYPE, "CS3xTidalSurge");
    public static final int VALUE_22_TYPE = 22;
    public static final ImportTypeEnumStringType VALUE_22 = new ImportTypeEnumStringType(VALUE_22_TYPE, "CyMons");
    public static final int VALUE_23_TYPE = 23;
    /**
     * Its string differs from that of VALUE_27 only in letter case. Lookups are case-sensitive, so
     * these are two separate values, and a configuration string must match one of them exactly to
     * select it.
     */
    public static final ImportTypeEnumStringType VALUE_23 = new ImportTypeEnumStringType(VALUE_23_TYPE, "delft3dflow");
    public static final int VALUE_24_TYPE = 24;
    public static final ImportTypeEnumStringType VALUE_24 = new ImportTypeEnumStringType(VALUE_24_TYPE, "database");
    public static final int VALUE_25_TYPE = 25;
    public static final ImportTypeEnumStringType VALUE_25 = new ImportTypeEnumStringType(VALUE_25_TYPE, "DataWare");
    public static final int VALUE_26_TYPE = 26;
    public static final ImportTypeEnumStringType VALUE_26 = new ImportTypeEnumStringType(VALUE_26_TYPE, "DDSC");
    public static final int VALUE_27_TYPE = 27;
    public static final ImportTypeEnumStringType VALUE_27 = new ImportTypeEnumStringType(VALUE_27_TYPE, "Delft3dFlow");
    public static final int VALUE_28_TYPE = 28;
    public static final ImportTypeEnumStringType VALUE_28 = new ImportTypeEnumStringType(VALUE_28_TYPE, "DHI_PRESA");
    public static final int VALUE_29_TYPE = 29;
    public static final ImportTypeEnumStringType VALUE_29 = new ImportTypeEnumStringType(VALUE_29_TYPE, "DigitalDelta");
    public static final int VALUE_30_TYPE = 30;
    public static final ImportTypeEnumStringType VALUE_30 = new ImportTypeEnumStringType(VALUE_30_TYPE, "dino");
    public static final int VALUE_31_TYPE = 31;
    public static final ImportTypeEnumStringType VALUE_31 = new ImportTypeEnumStringType(VALUE_31_TYPE, "dinoservice");
    public static final int VALUE_32_TYPE = 32;
    public static final ImportTypeEnumStringType VALUE_32 = new ImportTypeEnumStringType(VALUE_32_TYPE, "divermon");
    public static final int VALUE_33_TYPE = 33;
    /**
     * Strings may contain hyphens, digits and underscores, and are stored and compared as plain
     * text with no trimming or case folding. The hyphenated strings here must therefore be spelled
     * exactly the same in input.
     */
    public static final ImportTypeEnumStringType VALUE_33 = new ImportTypeEnumStringType(VALUE_33_TYPE, "dwd-gme");
    public static final int VALUE_34_TYPE = 34;
    public static final ImportTypeEnumStringType VALUE_34 = new ImportTypeEnumStringType(VALUE_34_TYPE, "dwd-lm");
    public static final int VALUE_35_TYPE = 35;
    public static final ImportTypeEnumStringType VALUE_35 = new ImportTypeEnumStringType(VALUE_35_TYPE, "dwd-lm2");
    public static final int VALUE_36_TYPE = 36;
    public static final ImportTypeEnumStringType VALUE_36 = new ImportTypeEnumStringType(VALUE_36_TYPE, "dwd8");
    public static final int VALUE_37_TYPE = 37;
    public static final ImportTypeEnumStringType VALUE_37 = new ImportTypeEnumStringType(VALUE_37_TYPE, "dwd9");
    public static final int VALUE_38_TYPE = 38;
    public static final ImportTypeEnumStringType VALUE_38 = new ImportTypeEnumStringType(VALUE_38_TYPE, "dwd10");
    public static final int VALUE_39_TYPE = 39;
    public static final ImportTypeEnumStringType VALUE_39 = new ImportTypeEnumStringType(VALUE_39_TYPE, "DXOnline");
    public static final int VALUE_40_TYPE = 40;
    public static final ImportTypeEnumStringType VALUE_40 = new ImportTypeEnumStringType(VALUE_40_TYPE, "ea");
    public static final int VALUE_41_TYPE = 41;
    public static final ImportTypeEnumStringType VALUE_41 = new ImportTypeEnumStringType(VALUE_41_TYPE, "easyQ");
    public static final int VALUE_42_TYPE = 42;
    public static final ImportTypeEnumStringType VALUE_42 = new ImportTypeEnumStringType(VALUE_42_TYPE, "EDStransmission");
    public static final int VALUE_43_TYPE = 43;
    public static final ImportTypeEnumStringType VALUE_43 = new ImportTypeEnumStringType(VALUE_43_TYPE, "EEX");
    public static final int VALUE_44_TYPE = 44;
    public static final ImportTypeEnumStringType VALUE_44 = new ImportTypeEnumStringType(VALUE_44_TYPE, "eksw");
    public static final int VALUE_45_TYPE = 45;
    public static final ImportTypeEnumStringType VALUE_45 = new ImportTypeEnumStringType(VALUE_45_TYPE, "eksw2005");
    public static final int VALUE_46_TYPE = 46;
    public static final ImportTypeEnumStringType VALUE_46 = new ImportTypeEnumStringType(VALUE_46_TYPE, "EnviromonCsv");
    public static final int VALUE_47_TYPE = 47;
    public static final ImportTypeEnumStringType VALUE_47 = new ImportTypeEnumStringType(VALUE_47_TYPE, "era15");
    public static final int VALUE_48_TYPE = 48;
    public static final ImportTypeEnumStringType VALUE_48 = new ImportTypeEnumStringType(VALUE_48_TYPE, "evn");
    public static final int VALUE_49_TYPE = 49;
    public static final ImportTypeEnumStringType VALUE_49 = new ImportTypeEnumStringType(VALUE_49_TYPE, "fewsdatabase");
    public static final int VALUE_50_TYPE = 50;
    public static final ImportTypeEnumStringType VALUE_50 = new ImportTypeEnumStringType(VALUE_50_TYPE, "foc");
    public static final int VALUE_51_TYPE = 51;
    public static final ImportTypeEnumStringType VALUE_51 = new ImportTypeEnumStringType(VALUE_51_TYPE, "generalCsv");
    public static final int VALUE_52_TYPE = 52;
    public static final ImportTypeEnumStringType VALUE_52 = new ImportTypeEnumStringType(VALUE_52_TYPE, "GermanSnow");
    public static final int VALUE_53_TYPE = 53;
    public static final ImportTypeEnumStringType VALUE_53 = new ImportTypeEnumStringType(VALUE_53_TYPE, "ghd");
    public static final int VALUE_54_TYPE = 54;
    public static final ImportTypeEnumStringType VALUE_54 = new ImportTypeEnumStringType(VALUE_54_TYPE, "grayscaleimage");
    public static final int VALUE_55_TYPE = 55;
    public static final ImportTypeEnumStringType VALUE_55 = new ImportTypeEnumStringType(VALUE_55_TYPE, "grib");
    public static final int VALUE_56_TYPE = 56;
    public static final ImportTypeEnumStringType VALUE_56 = new ImportTypeEnumStringType(VALUE_56_TYPE, "grib2");
    public static final int VALUE_57_TYPE = 57;
    public static final ImportTypeEnumStringType VALUE_57 = new ImportTypeEnumStringType(VALUE_57_TYPE, "gribbasic");
    public static final int VALUE_58_TYPE = 58;
    public static final ImportTypeEnumStringType VALUE_58 = new ImportTypeEnumStringType(VALUE_58_TYPE, "gribcosmo");
    public static final int VALUE_59_TYPE = 59;
    public static final ImportTypeEnumStringType VALUE_59 = new ImportTypeEnumStringType(VALUE_59_TYPE, "gsod");
    public static final int VALUE_60_TYPE = 60;
    public static final ImportTypeEnumStringType VALUE_60 = new ImportTypeEnumStringType(VALUE_60_TYPE, "HCS");
    public static final int VALUE_61_TYPE = 61;
    public static final ImportTypeEnumStringType VALUE_61 = new ImportTypeEnumStringType(VALUE_61_TYPE, "hdf4");
    public static final int VALUE_62_TYPE = 62;
    public static final ImportTypeEnumStringType VALUE_62 = new ImportTypeEnumStringType(VALUE_62_TYPE, "HecDss");
    public static final int VALUE_63_TYPE = 63;
    public static final ImportTypeEnumStringType VALUE_63 = new ImportTypeEnumStringType(VALUE_63_TYPE, "Hessen");
    public static final int VALUE_64_TYPE = 64;
    public static final ImportTypeEnumStringType VALUE_64 = new ImportTypeEnumStringType(VALUE_64_TYPE, "hims");
    public static final int VALUE_65_TYPE = 65;
    public static final ImportTypeEnumStringType VALUE_65 = new ImportTypeEnumStringType(VALUE_65_TYPE, "historicalEventsXML");
    public static final int VALUE_66_TYPE = 66;
    public static final ImportTypeEnumStringType VALUE_66 = new ImportTypeEnumStringType(VALUE_66_TYPE, "HVZ-LILA");
    public static final int VALUE_67_TYPE = 67;
    public static final ImportTypeEnumStringType VALUE_67 = new ImportTypeEnumStringType(VALUE_67_TYPE, "Hycom_netcdf");
    public static final int VALUE_68_TYPE = 68;
    public static final ImportTypeEnumStringType VALUE_68 = new ImportTypeEnumStringType(VALUE_68_TYPE, "HYDAMS-XML");
    public static final int VALUE_69_TYPE = 69;
    public static final ImportTypeEnumStringType VALUE_69 = new ImportTypeEnumStringType(VALUE_69_TYPE, "hydris");
    public static final int VALUE_70_TYPE = 70;
    public static final ImportTypeEnumStringType VALUE_70 = new ImportTypeEnumStringType(VALUE_70_TYPE, "HydroQuebecPRN");
    public static final int VALUE_71_TYPE = 71;
    public static final ImportTypeEnumStringType VALUE_71 = new ImportTypeEnumStringType(VALUE_71_TYPE, "hymosTransfer");
    public static final int VALUE_72_TYPE = 72;
    public static final ImportTypeEnumStringType VALUE_72 = new ImportTypeEnumStringType(VALUE_72_TYPE, "IFKIS");
    public static final int VALUE_73_TYPE = 73;
    public static final ImportTypeEnumStringType VALUE_73 = new ImportTypeEnumStringType(VALUE_73_TYPE, "iHistorian");
    public static final int VALUE_74_TYPE = 74;
    public static final ImportTypeEnumStringType VALUE_74 = new ImportTypeEnumStringType(VALUE_74_TYPE, "IJGKlepstanden");
    public static final int VALUE_75_TYPE = 75;
    public static final ImportTypeEnumStringType VALUE_75 = new ImportTypeEnumStringType(VALUE_75_TYPE, "IModIDF");
    public static final int VALUE_76_TYPE = 76;
    public static final ImportTypeEnumStringType VALUE_76 = new ImportTypeEnumStringType(VALUE_76_TYPE, "IOCSeaLevelMonitoring");
    public static final int VALUE_77_TYPE = 77;
    public static final ImportTypeEnumStringType VALUE_77 = new ImportTypeEnumStringType(VALUE_77_TYPE, "IP1");
    public static final int VALUE_78_TYPE = 78;
    public static final ImportTypeEnumStringType VALUE_78 = new ImportTypeEnumStringType(VALUE_78_TYPE, "keller");
    public static final int VALUE_79_TYPE = 79;
    public static final ImportTypeEnumStringType VALUE_79 = new ImportTypeEnumStringType(VALUE_79_TYPE, "knmi");
    public static final int VALUE_80_TYPE = 80;
    public static final ImportTypeEnumStringType VALUE_80 = new ImportTypeEnumStringType(VALUE_80_TYPE, "knmi-hdf5");
    public static final int VALUE_81_TYPE = 81;
    public static final ImportTypeEnumStringType VALUE_81 = new ImportTypeEnumStringType(VALUE_81_TYPE, "knmicsv");
    public static final int VALUE_82_TYPE = 82;
    public static final ImportTypeEnumStringType VALUE_82 = new ImportTypeEnumStringType(VALUE_82_TYPE, "knmieps");
    public static final int VALUE_83_TYPE = 83;
    public static final ImportTypeEnumStringType VALUE_83 = new ImportTypeEnumStringType(VALUE_83_TYPE, "knmievp");
    public static final int VALUE_84_TYPE = 84;
    public static final ImportTypeEnumStringType VALUE_84 = new ImportTypeEnumStringType(VALUE_84_TYPE, "knmiiris");
    public static final int VALUE_85_TYPE = 85;
    public static final ImportTypeEnumStringType VALUE_85 = new ImportTypeEnumStringType(VALUE_85_TYPE, "knmisynops");
    public static final int VALUE_86_TYPE = 86;
    public static final ImportTypeEnumStringType VALUE_86 = new ImportTypeEnumStringType(VALUE_86_TYPE, "LmwHy3m");
    public static final int VALUE_87_TYPE = 87;
    public static final ImportTypeEnumStringType VALUE_87 = new ImportTypeEnumStringType(VALUE_87_TYPE, "LmwKnmiCsv");
    public static final int VALUE_88_TYPE = 88;
    public static final ImportTypeEnumStringType VALUE_88 = new ImportTypeEnumStringType(VALUE_88_TYPE, "LmwLixhe");
    public static final int VALUE_89_TYPE = 89;
    public static final ImportTypeEnumStringType VALUE_89 = new ImportTypeEnumStringType(VALUE_89_TYPE, "LmwUkmo");
    public static final int VALUE_90_TYPE = 90;
    public static final ImportTypeEnumStringType VALUE_90 = new ImportTypeEnumStringType(VALUE_90_TYPE, "LmwWallonie");
    public static final int VALUE_91_TYPE = 91;
    public static final ImportTypeEnumStringType VALUE_91 = new ImportTypeEnumStringType(VALUE_91_TYPE, "LmwWeatherdata");
    public static final int VALUE_92_TYPE = 92;
    public static final ImportTypeEnumStringType VALUE_92 = new ImportTypeEnumStringType(VALUE_92_TYPE, "locationIdsHeaderCsv");
    public static final int VALUE_93_TYPE = 93;
    public static final ImportTypeEnumStringType VALUE_93 = new ImportTypeEnumStringType(VALUE_93_TYPE, "lubw");
    public static final int VALUE_94_TYPE = 94;
    public static final ImportTypeEnumStringType VALUE_94 = new ImportTypeEnumStringType(VALUE_94_TYPE, "matroos_netcdfmapseries");
    public static final int VALUE_95_TYPE = 95;
    public static final ImportTypeEnumStringType VALUE_95 = new ImportTypeEnumStringType(VALUE_95_TYPE, "McIDASArea");
    public static final int VALUE_96_TYPE = 96;
    public static final ImportTypeEnumStringType VALUE_96 = new ImportTypeEnumStringType(VALUE_96_TYPE, "MeteoFranceAscii");
    public static final int VALUE_97_TYPE = 97;
    public static final ImportTypeEnumStringType VALUE_97 = new ImportTypeEnumStringType(VALUE_97_TYPE, "MetOfficeWW3");
    public static final int VALUE_98_TYPE = 98;
    public static final ImportTypeEnumStringType VALUE_98 = new ImportTypeEnumStringType(VALUE_98_TYPE, "Mis");
    public static final int VALUE_99_TYPE = 99;
    public static final ImportTypeEnumStringType VALUE_99 = new ImportTypeEnumStringType(VALUE_99_TYPE, "MjoClimateIndex");
    public static final int VALUE_100_TYPE = 100;
    public static final ImportTypeEnumStringType VALUE_100 = new ImportTypeEnumStringType(VALUE_100_TYPE, "mm3pCsv");
    public static final int VALUE_101_TYPE = 101;
    public static final ImportTypeEnumStringType VALUE_101 = new ImportTypeEnumStringType(VALUE_101_TYPE, "ModisSca");
    public static final int VALUE_102_TYPE = 102;
    public static final ImportTypeEnumStringType VALUE_102 = new ImportTypeEnumStringType(VALUE_102_TYPE, "mosaic");
    public static final int VALUE_103_TYPE = 103;
    public static final ImportTypeEnumStringType VALUE_103 = new ImportTypeEnumStringType(VALUE_103_TYPE, "mosm");
    public static final int VALUE_104_TYPE = 104;
    public static final ImportTypeEnumStringType VALUE_104 = new ImportTypeEnumStringType(VALUE_104_TYPE, "msw");
    public static final int VALUE_105_TYPE = 105;
    public static final ImportTypeEnumStringType VALUE_105 = new ImportTypeEnumStringType(VALUE_105_TYPE, "nea");
    public static final int VALUE_106_TYPE = 106;
    /**
     * The string is kept exactly as written, upper case, hyphen and underscore included. valueOf
     * needs the same characters, so a lowercase spelling of it is rejected.
     */
    public static final ImportTypeEnumStringType VALUE_106 = new ImportTypeEnumStringType(VALUE_106_TYPE, "NETCDF-CF_TRAJECTORY");
    public static final int VALUE_107_TYPE = 107;
    public static final ImportTypeEnumStringType VALUE_107 = new ImportTypeEnumStringType(VALUE_107_TYPE, "nimrod");
    public static final int VALUE_108_TYPE = 108;
    public static final ImportTypeEnumStringType VALUE_108 = new ImportTypeEnumStringType(VALUE_108_TYPE, "noaa_global_forecast_system");
    public static final int VALUE_109_TYPE = 109;
    public static final ImportTypeEnumStringType VALUE_109 = new ImportTypeEnumStringType(VALUE_109_TYPE, "noaa_satellite_rainfall_estimate");
    public static final int VALUE_110_TYPE = 110;
    public static final ImportTypeEnumStringType VALUE_110 = new ImportTypeEnumStringType(VALUE_110_TYPE, "noos_server");
    public static final int VALUE_111_TYPE = 111;
    public static final ImportTypeEnumStringType VALUE_111 = new ImportTypeEnumStringType(VALUE_111_TYPE, "noos_mapseries");
    public static final int VALUE_112_TYPE = 112;
    public static final ImportTypeEnumStringType VALUE_112 = new ImportTypeEnumStringType(VALUE_112_TYPE, "noos_timeseries");
    public static final int VALUE_113_TYPE = 113;
    public static final ImportTypeEnumStringType VALUE_113 = new ImportTypeEnumStringType(VALUE_113_TYPE, "noos_1dmapseries");
    public static final int VALUE_114_TYPE = 114;
    public static final ImportTypeEnumStringType VALUE_114 = new ImportTypeEnumStringType(VALUE_114_TYPE, "ntuquarter");
    public static final int VALUE_115_TYPE = 115;
    public static final ImportTypeEnumStringType VALUE_115 = new ImportTypeEnumStringType(VALUE_115_TYPE, "nturain");
    public static final int VALUE_116_TYPE = 116;
    public static final ImportTypeEnumStringType VALUE_116 = new ImportTypeEnumStringType(VALUE_116_TYPE, "obserview");
    public static final int VALUE_117_TYPE = 117;
    public static final ImportTypeEnumStringType VALUE_117 = new ImportTypeEnumStringType(VALUE_117_TYPE, "ofsde");
    public static final int VALUE_118_TYPE = 118;
    public static final ImportTypeEnumStringType VALUE_118 = new ImportTypeEnumStringType(VALUE_118_TYPE, "omc");
    public static final int VALUE_119_TYPE = 119;
    public static final ImportTypeEnumStringType VALUE_119 = new ImportTypeEnumStringType(VALUE_119_TYPE, "OSHDAsciiGrid");
    public static final int VALUE_120_TYPE = 120;
    public static final ImportTypeEnumStringType VALUE_120 = new ImportTypeEnumStringType(VALUE_120_TYPE, "PdoClimateIndex");
    public static final int VALUE_121_TYPE = 121;
    public static final ImportTypeEnumStringType VALUE_121 = new ImportTypeEnumStringType(VALUE_121_TYPE, "pegelonline");
    public static final int VALUE_122_TYPE = 122;
    public static final ImportTypeEnumStringType VALUE_122 = new ImportTypeEnumStringType(VALUE_122_TYPE, "pi");
    public static final int VALUE_123_TYPE = 123;
    public static final ImportTypeEnumStringType VALUE_123 = new ImportTypeEnumStringType(VALUE_123_TYPE, "pi_ratingcurves");
    public static final int VALUE_124_TYPE = 124;
    public static final ImportTypeEnumStringType VALUE_124 = new ImportTypeEnumStringType(VALUE_124_TYPE, "pi_server");
    public static final int VALUE_125_TYPE = 125;
    public static final ImportTypeEnumStringType VALUE_125 = new ImportTypeEnumStringType(VALUE_125_TYPE, "pi_tables");
    public static final int VALUE_126_TYPE = 126;
    public static final ImportTypeEnumStringType VALUE_126 = new ImportTypeEnumStringType(VALUE_126_TYPE, "piDiagnostics");
    public static final int VALUE_127_TYPE = 127;
    public static final ImportTypeEnumStringType VALUE_127 = new ImportTypeEnumStringType(VALUE_127_TYPE, "piMapStack");
    public static final int VALUE_128_TYPE = 128;
    public static final ImportTypeEnumStringType VALUE_128 = new ImportTypeEnumStringType(VALUE_128_TYPE, "pmdsynoptici");
    public static final int VALUE_129_TYPE = 129;
    public static final ImportTypeEnumStringType VALUE_129 = new ImportTypeEnumStringType(VALUE_129_TYPE, "pmdtelemetric");
    public static final int VALUE_130_TYPE = 130;
    public static final ImportTypeEnumStringType VALUE_130 = new ImportTypeEnumStringType(VALUE_130_TYPE, "radolan");
    public static final int VALUE_131_TYPE = 131;
    public static final ImportTypeEnumStringType VALUE_131 = new ImportTypeEnumStringType(VALUE_131_TYPE, "rijnlandrtd");
    public static final int VALUE_132_TYPE = 132;
    public static final ImportTypeEnumStringType VALUE_132 = new ImportTypeEnumStringType(VALUE_132_TYPE, "senamhi");
    public static final int VALUE_133_TYPE = 133;
    public static final ImportTypeEnumStringType VALUE_133 = new ImportTypeEnumStringType(VALUE_133_TYPE, "shd");
    public static final int VALUE_134_TYPE = 134;
    public static final ImportTypeEnumStringType VALUE_134 = new ImportTypeEnumStringType(VALUE_134_TYPE, "shd-extloc");
    public static final int VALUE_135_TYPE = 135;
    public static final ImportTypeEnumStringType VALUE_135 = new ImportTypeEnumStringType(VALUE_135_TYPE, "shef");
    public static final int VALUE_136_TYPE = 136;
    public static final ImportTypeEnumStringType VALUE_136 = new ImportTypeEnumStringType(VALUE_136_TYPE, "SingaporeLDS");
    public static final int VALUE_137_TYPE = 137;
    public static final ImportTypeEnumStringType VALUE_137 = new ImportTypeEnumStringType(VALUE_137_TYPE, "sma");
    public static final int VALUE_138_TYPE = 138;
    public static final ImportTypeEnumStringType VALUE_138 = new ImportTypeEnumStringType(VALUE_138_TYPE, "smaecmwf");
    public static final int VALUE_139_TYPE = 139;
    public static final ImportTypeEnumStringType VALUE_139 = new ImportTypeEnumStringType(VALUE_139_TYPE, "sse");
    public static final int VALUE_140_TYPE = 140;
    public static final ImportTypeEnumStringType VALUE_140 = new ImportTypeEnumStringType(VALUE_140_TYPE, "swan-spectrum");
    public static final int VALUE_141_TYPE = 141;
    public static final ImportTypeEnumStringType VALUE_141 = new ImportTypeEnumStringType(VALUE_141_TYPE, "swe");
    public static final int VALUE_142_TYPE = 142;
    public static final ImportTypeEnumStringType VALUE_142 = new ImportTypeEnumStringType(VALUE_142_TYPE, "swissradar");
    public static final int VALUE_143_TYPE = 143;
    public static final ImportTypeEnumStringType VALUE_143 = new ImportTypeEnumStringType(VALUE_143_TYPE, "synop");
    public static final int VALUE_144_TYPE = 144;
    public static final ImportTypeEnumStringType VALUE_144 = new ImportTypeEnumStringType(VALUE_144_TYPE, "tahmo");
    public static final int VALUE_145_TYPE = 145;
    public static final ImportTypeEnumStringType VALUE_145 = new ImportTypeEnumStringType(VALUE_145_TYPE, "tmsi");
    public static final int VALUE_146_TYPE = 146;
    public static final ImportTypeEnumStringType VALUE_146 = new ImportTypeEnumStringType(VALUE_146_TYPE, "tmx");
    public static final int VALUE_147_TYPE = 147;
    public static final ImportTypeEnumStringType VALUE_147 = new ImportTypeEnumStringType(VALUE_147_TYPE, "tmxCsv");
    public static final int VALUE_148_TYPE = 148;
    public static final ImportTypeEnumStringType VALUE_148 = new ImportTypeEnumStringType(VALUE_148_TYPE, "ttrr");
    public static final int VALUE_149_TYPE = 149;
    public static final ImportTypeEnumStringType VALUE_149 = new ImportTypeEnumStringType(VALUE_149_TYPE, "TvaDailyWaterViewCsv");
    public static final int VALUE_150_TYPE = 150;
    public static final ImportTypeEnumStringType VALUE_150 = new ImportTypeEnumStringType(VALUE_150_TYPE, "TvaHourlyWaterViewCsv");
    public static final int VALUE_151_TYPE = 151;
    public static final ImportTypeEnumStringType VALUE_151 = new ImportTypeEnumStringType(VALUE_151_TYPE, "TvaTvaKentuckyBarkley");
    public static final int VALUE_152_TYPE = 152;
    public static final ImportTypeEnumStringType VALUE_152 = new ImportTypeEnumStringType(VALUE_152_TYPE, "TvaTransaction");
    public static final int VALUE_153_TYPE = 153;
    public static final ImportTypeEnumStringType VALUE_153 = new ImportTypeEnumStringType(VALUE_153_TYPE, "URA");
    public static final int VALUE_154_TYPE = 154;
    public static final ImportTypeEnumStringType VALUE_154 = new ImportTypeEnumStringType(VALUE_154_TYPE, "UsgsTwis");
    public static final int VALUE_155_TYPE = 155;
    public static final ImportTypeEnumStringType VALUE_155 = new ImportTypeEnumStringType(VALUE_155_TYPE, "UVF");
    public static final int VALUE_156_TYPE = 156;
    public static final ImportTypeEnumStringType VALUE_156 = new ImportTypeEnumStringType(VALUE_156_TYPE, "Vigicrues_web");
    public static final int VALUE_157_TYPE = 157;
    public static final ImportTypeEnumStringType VALUE_157 = new ImportTypeEnumStringType(VALUE_157_TYPE, "Vigicrues_xml");
    public static final int VALUE_158_TYPE = 158;
    public static final ImportTypeEnumStringType VALUE_158 = new ImportTypeEnumStringType(VALUE_158_TYPE, "VQJA");
    public static final int VALUE_159_TYPE = 159;
    public static final ImportTypeEnumStringType VALUE_159 = new ImportTypeEnumStringType(VALUE_159_TYPE, "wapdatelemetric");
    public static final int VALUE_160_TYPE = 160;
    public static final ImportTypeEnumStringType VALUE_160 = new ImportTypeEnumStringType(VALUE_160_TYPE, "WaterqualityApp");
    public static final int VALUE_161_TYPE = 161;
    public static final ImportTypeEnumStringType VALUE_161 = new ImportTypeEnumStringType(VALUE_161_TYPE, "wiski");
    public static final int VALUE_162_TYPE = 162;
    public static final ImportTypeEnumStringType VALUE_162 = new ImportTypeEnumStringType(VALUE_162_TYPE, "wiskiservice");
    public static final int VALUE_163_TYPE = 163;
    public static final ImportTypeEnumStringType VALUE_163 = new ImportTypeEnumStringType(VALUE_163_TYPE, "wml2");
    public static final int VALUE_164_TYPE = 164;
    public static final ImportTypeEnumStringType VALUE_164 = new ImportTypeEnumStringType(VALUE_164_TYPE, "wml2_server");
    public static final int VALUE_165_TYPE = 165;
    public static final ImportTypeEnumStringType VALUE_165 = new ImportTypeEnumStringType(VALUE_165_TYPE, "wmoBufr");
    public static final int VALUE_166_TYPE = 166;
    public static final ImportTypeEnumStringType VALUE_166 = new ImportTypeEnumStringType(VALUE_166_TYPE, "wmoBufrAscii");
    public static final int VALUE_167_TYPE = 167;
    public static final ImportTypeEnumStringType VALUE_167 = new ImportTypeEnumStringType(VALUE_167_TYPE, "WQCSV");
    public static final int VALUE_168_TYPE = 168;
    public static final ImportTypeEnumStringType VALUE_168 = new ImportTypeEnumStringType(VALUE_168_TYPE, "WRFGrads");
    public static final int VALUE_169_TYPE = 169;
    public static final ImportTypeEnumStringType VALUE_169 = new ImportTypeEnumStringType(VALUE_169_TYPE, "WSCCCsv");
    public static final int VALUE_170_TYPE = 170;
    public static final ImportTypeEnumStringType VALUE_170 = new ImportTypeEnumStringType(VALUE_170_TYPE, "wsd");
    /**
     * The last code is 171. A new value would take code 172, and both new fields must go above the
     * _memberTable line for the reason given there.
     */
    public static final int VALUE_171_TYPE = 171;
    public static final ImportTypeEnumStringType VALUE_171 = new ImportTypeEnumStringType(VALUE_171_TYPE, "ZhiTianGrid");
    /**
     * Static initializers run in the order they are written, so this call must stay after every
     * VALUE_n declaration. Placed above them, init() would read constants that are still null, and
     * Hashtable.put throws NullPointerException on a null value, which would make class
     * initialization fail.
     */
    private static Hashtable _memberTable = init();
    /**
     * The constructor overwrites this default before any constant is reachable, so -1 never
     * appears on a declared value. It does not mark a valid code, and no lookup by code exists
     * here.
     */
    private int type = -1;
    /**
     * Holds the external string. It is the table key, the toString() result and the field
     * readResolve() uses to find the canonical instance after deserialization. Both fields are
     * serialized because neither is transient.
     */
    private String stringValue = null;

    /**
     * Private, so the declared constants are the only instances. Deserialization can create others
     * briefly, but readResolve replaces them before the caller sees them.
     */
    private ImportTypeEnumStringType(int type, String value) {
        // No check is made on either argument. Keeping codes distinct and strings consistent with
        // the keys in init() relies entirely on how the declarations above are written.
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Returns the table's values, which are the constants, in the Hashtable's internal hash order
     * rather than by code or declaration order. A caller that needs code order must sort by
     * getType(). The enumeration is read from the shared table, which no shown method changes
     * after init().
     */
    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * The code equals the VALUE_n_TYPE field with the same n; for example, VALUE_5.getType()
     * returns 5. Callers can therefore switch on getType() with those int fields as case labels,
     * since they are compile-time constants.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Builds the lookup table once during class initialization, keying each constant by the exact
     * string it was built with. Keys are compared with String.equals, so "ahd" finds VALUE_0 while
     * "AHD" finds nothing. A repeated key would silently replace the earlier entry, leaving that
     * constant unreachable from valueOf and missing from enumerate().
     */
    private static Hashtable init() {
        // The table is filled here and no shown code changes it afterwards. Hashtable's
        // synchronized methods let concurrent valueOf and enumerate calls read it without extra
        // locking.
        Hashtable members = new Hashtable();
        // Entries follow the declaration order above, which makes a missing or misspelled key
        // easier to spot when a value is added. That order affects neither lookups nor the order
        // enumerate() returns.
        members.put("ahd", VALUE_0);
        members.put("AifsML", VALUE_1);
        members.put("AifsMLObservations", VALUE_2);
        members.put("AoClimateIndex", VALUE_3);
        members.put("Aqualarm", VALUE_4);
        members.put("ArcInfoAsciiGrid", VALUE_5);
        members.put("ARCWAT_DBF", VALUE_6);
        members.put("Bayern", VALUE_7);
        members.put("bc2000", VALUE_8);
        members.put("bfg", VALUE_9);
        members.put("bil", VALUE_10);
        members.put("BrazilAna", VALUE_11);
        members.put("campbell", VALUE_12);
        members.put("CanadaMeteo", VALUE_13);
        members.put("CEMIG", VALUE_14);
        members.put("cerf", VALUE_15);
        members.put("CHC", VALUE_16);
        members.put("CorpsFlowsheet", VALUE_17);
        members.put("cosmo7_cor", VALUE_18);
        members.put("covadem", VALUE_19);
        members.put("CroatianHFSResults", VALUE_20);
        members.put("CS3xTidalSurge", VALUE_21);
        members.put("CyMons", VALUE_22);
        members.put("delft3dflow", VALUE_23);
        members.put("database", VALUE_24);
        members.put("DataWare", VALUE_25);
        members.put("DDSC", VALUE_26);
        // This key differs from the lowercase one four lines above only in case. Folding keys to
        // one case would make the later put overwrite the earlier one, and the earlier constant
        // would be lost.
        members.put("Delft3dFlow", VALUE_27);
        members.put("DHI_PRESA", VALUE_28);
        members.put("DigitalDelta", VALUE_29);
        members.put("dino", VALUE_30);
        members.put("dinoservice", VALUE_31);
        members.put("divermon", VALUE_32);
        // These keys share a prefix but are distinct strings. Hashtable matches whole keys only,
        // so a partial string such as the shared prefix alone maps to no constant.
        members.put("dwd-gme", VALUE_33);
        members.put("dwd-lm", VALUE_34);
        members.put("dwd-lm2", VALUE_35);
        members.put("dwd8", VALUE_36);
        members.put("dwd9", VALUE_37);
        members.put("dwd10", VALUE_38);
        members.put("DXOnline", VALUE_39);
        members.put("ea", VALUE_40);
        members.put("easyQ", VALUE_41);
        members.put("EDStransmission", VALUE_42);
        members.put("EEX", VALUE_43);
        members.put("eksw", VALUE_44);
        members.put("eksw2005", VALUE_45);
        members.put("EnviromonCsv", VALUE_46);
        members.put("era15", VALUE_47);
        members.put("evn", VALUE_48);
        members.put("fewsdatabase", VALUE_49);
        members.put("foc", VALUE_50);
        members.put("generalCsv", VALUE_51);
        members.put("GermanSnow", VALUE_52);
        members.put("ghd", VALUE_53);
        members.put("grayscaleimage", VALUE_54);
        members.put("grib", VALUE_55);
        members.put("grib2", VALUE_56);
        members.put("gribbasic", VALUE_57);
        members.put("gribcosmo", VALUE_58);
        members.put("gsod", VALUE_59);
        members.put("HCS", VALUE_60);
        members.put("hdf4", VALUE_61);
        members.put("HecDss", VALUE_62);
        members.put("Hessen", VALUE_63);
        members.put("hims", VALUE_64);
        members.put("historicalEventsXML", VALUE_65);
        members.put("HVZ-LILA", VALUE_66);
        members.put("Hycom_netcdf", VALUE_67);
        members.put("HYDAMS-XML", VALUE_68);
        members.put("hydris", VALUE_69);
        members.put("HydroQuebecPRN", VALUE_70);
        members.put("hymosTransfer", VALUE_71);
        members.put("IFKIS", VALUE_72);
        members.put("iHistorian", VALUE_73);
        members.put("IJGKlepstanden", VALUE_74);
        members.put("IModIDF", VALUE_75);
        members.put("IOCSeaLevelMonitoring", VALUE_76);
        members.put("IP1", VALUE_77);
        members.put("keller", VALUE_78);
        members.put("knmi", VALUE_79);
        members.put("knmi-hdf5", VALUE_80);
        members.put("knmicsv", VALUE_81);
        members.put("knmieps", VALUE_82);
        members.put("knmievp", VALUE_83);
        members.put("knmiiris", VALUE_84);
        members.put("knmisynops", VALUE_85);
        members.put("LmwHy3m", VALUE_86);
        members.put("LmwKnmiCsv", VALUE_87);
        members.put("LmwLixhe", VALUE_88);
        members.put("LmwUkmo", VALUE_89);
        members.put("LmwWallonie", VALUE_90);
        members.put("LmwWeatherdata", VALUE_91);
        members.put("locationIdsHeaderCsv", VALUE_92);
        members.put("lubw", VALUE_93);
        members.put("matroos_netcdfmapseries", VALUE_94);
        members.put("McIDASArea", VALUE_95);
        members.put("MeteoFranceAscii", VALUE_96);
        members.put("MetOfficeWW3", VALUE_97);
        members.put("Mis", VALUE_98);
        members.put("MjoClimateIndex", VALUE_99);
        members.put("mm3pCsv", VALUE_100);
        members.put("ModisSca", VALUE_101);
        members.put("mosaic", VALUE_102);
        members.put("mosm", VALUE_103);
        members.put("msw", VALUE_104);
        members.put("nea", VALUE_105);
        members.put("NETCDF-CF_TRAJECTORY", VALUE_106);
        members.put("nimrod", VALUE_107);
        members.put("noaa_global_forecast_system", VALUE_108);
        members.put("noaa_satellite_rainfall_estimate", VALUE_109);
        members.put("noos_server", VALUE_110);
        members.put("noos_mapseries", VALUE_111);
        members.put("noos_timeseries", VALUE_112);
        members.put("noos_1dmapseries", VALUE_113);
        members.put("ntuquarter", VALUE_114);
        members.put("nturain", VALUE_115);
        members.put("obserview", VALUE_116);
        members.put("ofsde", VALUE_117);
        members.put("omc", VALUE_118);
        members.put("OSHDAsciiGrid", VALUE_119);
        members.put("PdoClimateIndex", VALUE_120);
        members.put("pegelonline", VALUE_121);
        // The shortest keys, like this two-letter one, need an exact match just like the long
        // ones. A longer string that merely starts with it does not select this constant.
        members.put("pi", VALUE_122);
        members.put("pi_ratingcurves", VALUE_123);
        members.put("pi_server", VALUE_124);
        members.put("pi_tables", VALUE_125);
        members.put("piDiagnostics", VALUE_126);
        members.put("piMapStack", VALUE_127);
        members.put("pmdsynoptici", VALUE_128);
        members.put("pmdtelemetric", VALUE_129);
        members.put("radolan", VALUE_130);
        members.put("rijnlandrtd", VALUE_131);
        members.put("senamhi", VALUE_132);
        members.put("shd", VALUE_133);
        members.put("shd-extloc", VALUE_134);
        members.put("shef", VALUE_135);
        members.put("SingaporeLDS", VALUE_136);
        members.put("sma", VALUE_137);
        members.put("smaecmwf", VALUE_138);
        members.put("sse", VALUE_139);
        members.put("swan-spectrum", VALUE_140);
        members.put("swe", VALUE_141);
        members.put("swissradar", VALUE_142);
        members.put("synop", VALUE_143);
        members.put("tahmo", VALUE_144);
        members.put("tmsi", VALUE_145);
        members.put("tmx", VALUE_146);
        members.put("tmxCsv", VALUE_147);
        members.put("ttrr", VALUE_148);
        members.put("TvaDailyWaterViewCsv", VALUE_149);
        members.put("TvaHourlyWaterViewCsv", VALUE_150);
        members.put("TvaTvaKentuckyBarkley", VALUE_151);
        members.put("TvaTransaction", VALUE_152);
        members.put("URA", VALUE_153);
        members.put("UsgsTwis", VALUE_154);
        members.put("UVF", VALUE_155);
        members.put("Vigicrues_web", VALUE_156);
        members.put("Vigicrues_xml", VALUE_157);
        members.put("VQJA", VALUE_158);
        members.put("wapdatelemetric", VALUE_159);
        members.put("WaterqualityApp", VALUE_160);
        members.put("wiski", VALUE_161);
        members.put("wiskiservice", VALUE_162);
        members.put("wml2", VALUE_163);
        members.put("wml2_server", VALUE_164);
        members.put("wmoBufr", VALUE_165);
        members.put("wmoBufrAscii", VALUE_166);
        members.put("WQCSV", VALUE_167);
        members.put("WRFGrads", VALUE_168);
        members.put("WSCCCsv", VALUE_169);
        members.put("wsd", VALUE_170);
        // This is the last entry. A value added above needs its own put here, with exactly the
        // string passed to its constructor, or valueOf will reject that string.
        members.put("ZhiTianGrid", VALUE_171);
        // The returned table holds one entry per put call, 172 in all, because no key in the list
        // repeats. It becomes the single shared _memberTable.
        return members;
    }

    @Override
    public String toString() {
        // Returns the same text used as the constant's key, so valueOf(c.toString()) returns c
        // itself; for example, VALUE_0.toString() is "ahd" and valueOf("ahd") is VALUE_0. This
        // round trip is what lets a value be written out as text and read back.
        return this.stringValue;
    }

    /**
     * Replaces a deserialized copy with the declared constant that has the same string value.
     */
    private Object readResolve() {
        // This keeps == comparisons and switch-by-identity working after a round trip through a
        // stream. If the serialized string has no table entry, valueOf throws
        // IllegalArgumentException, and that error surfaces from the stream's read call instead of
        // producing a stray instance. The serialized type field is ignored; only stringValue
        // decides which constant comes back.
        return valueOf(this.stringValue);
    }

    /**
     * Looks the string up by exact, case-sensitive match and returns the shared constant, never a
     * new object. For example, valueOf("ahd") returns VALUE_0, while "ahd " with a trailing space
     * or "Ahd" throws. Every failure is reported as IllegalArgumentException, and null is never
     * returned.
     */
    public static ImportTypeEnumStringType valueOf(String string) {
        // Starting from null means a null argument skips the lookup and takes the same error path
        // as an unknown string. Hashtable.get would throw NullPointerException if handed a null
        // key.
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        // This single check covers both a null argument and a string with no table entry.
        if (obj == null) {
            // The message quotes the input exactly as given. A null argument therefore appears as
            // the text null between quotes, and surrounding spaces in a bad string stay visible.
            String err = "'" + string + "' is not a valid ImportTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, because init() stores only instances of this class as values.
        return (ImportTypeEnumStringType) obj;
    }
}
