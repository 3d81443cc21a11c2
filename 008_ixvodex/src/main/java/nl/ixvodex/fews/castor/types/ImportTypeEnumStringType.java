/*
 * Defines a closed set of 185 import-type values, each pairing an int code from 0 to 184 with a
 * fixed string, and lets callers turn a string back into the matching shared instance. Java builds
 * the constants first during class initialization. The static table is then filled by init(),
 * which maps each constant's string to that constant. valueOf looks strings up in that table,
 * enumerate walks its values, toString returns the string and getType returns the code. Because
 * the constructor is private and readResolve sends deserialized copies back through valueOf, each
 * string resolves to one live instance, so identity comparison with == works.
 */
package nl.ixvodex.fews.castor.types;

/**
 * Serializable lets instances travel inside serialized object graphs. No equals or hashCode
 * override exists, so equality here is identity, and readResolve keeps that meaningful after
 * deserialization.
 */
public class ImportTypeEnumStringType implements java.io.Serializable {
    /**
     * Each int code equals the numeric suffix of its constant name and its position in declaration
     * order, running without gaps from 0. Nothing in the class checks that two codes differ, so
     * their uniqueness rests on these literals.
     */
    public static final int VALUE_0_TYPE = 0; 

    /**
     * Each constant is created once during class initialization. The string passed here is what
     * toString returns, and it must match the key for this constant in init() character for
     * character, or valueOf and readResolve will not find it.
     */
    public static final ImportTypeEnumStringType VALUE_0 =
        new ImportTypeEnumStringType(VALUE_0_TYPE, "ahd");

    /**
     * These int codes are compile-time constants, so other classes that read them get the literal
     * copied in when they are compiled. Renumbering a code here therefore also means recompiling
     * those callers.
     */
    public static final int VALUE_1_TYPE = 1; 

    public static final ImportTypeEnumStringType VALUE_1 =
        new ImportTypeEnumStringType(VALUE_1_TYPE, "AifsML");

    public static final int VALUE_2_TYPE = 2; 

    /**
     * Strings that share a prefix are separate keys. valueOf matches whole strings only, so the
     * shorter string here never resolves to this longer one, and the reverse is also true.
     */
    public static final ImportTypeEnumStringType VALUE_2 =
        new ImportTypeEnumStringType(VALUE_2_TYPE, "AifsMLObservations");

    public static final int VALUE_3_TYPE = 3; 

    public static final ImportTypeEnumStringType VALUE_3 =
        new ImportTypeEnumStringType(VALUE_3_TYPE, "AoClimateIndex");

    public static final int VALUE_4_TYPE = 4; 

    public static final ImportTypeEnumStringType VALUE_4 =
        new ImportTypeEnumStringType(VALUE_4_TYPE, "Aqualarm");

    public static final int VALUE_5_TYPE = 5; 

    public static final ImportTypeEnumStringType VALUE_5 =
        new ImportTypeEnumStringType(VALUE_5_TYPE, "ArcInfoAsciiGrid");

    public static final int VALUE_6_TYPE = 6; 

    public static final ImportTypeEnumStringType VALUE_6 =
        new ImportTypeEnumStringType(VALUE_6_TYPE, "ARCWAT_DBF");

    public static final int VALUE_7_TYPE = 7; 

    public static final ImportTypeEnumStringType VALUE_7 =
        new ImportTypeEnumStringType(VALUE_7_TYPE, "Bayern");

    public static final int VALUE_8_TYPE = 8; 

    public static final ImportTypeEnumStringType VALUE_8 =
        new ImportTypeEnumStringType(VALUE_8_TYPE, "bc2000");

    public static final int VALUE_9_TYPE = 9; 

    public static final ImportTypeEnumStringType VALUE_9 =
        new ImportTypeEnumStringType(VALUE_9_TYPE, "bfg");

    public static final int VALUE_10_TYPE = 10; 

    public static final ImportTypeEnumStringType VALUE_10 =
        new ImportTypeEnumStringType(VALUE_10_TYPE, "bil");

    public static final int VALUE_11_TYPE = 11; 

    public static final ImportTypeEnumStringType VALUE_11 =
        new ImportTypeEnumStringType(VALUE_11_TYPE, "BrazilAna");

    public static final int VALUE_12_TYPE = 12; 

    public static final ImportTypeEnumStringType VALUE_12 =
        new ImportTypeEnumStringType(VALUE_12_TYPE, "CanadaMeteo");

    public static final int VALUE_13_TYPE = 13; 

    public static final ImportTypeEnumStringType VALUE_13 =
        new ImportTypeEnumStringType(VALUE_13_TYPE, "CanadaMeteoWCS");

    public static final int VALUE_14_TYPE = 14; 

    public static final ImportTypeEnumStringType VALUE_14 =
        new ImportTypeEnumStringType(VALUE_14_TYPE, "campbell");

    public static final int VALUE_15_TYPE = 15; 

    public static final ImportTypeEnumStringType VALUE_15 =
        new ImportTypeEnumStringType(VALUE_15_TYPE, "CEMIG");

    public static final int VALUE_16_TYPE = 16; 

    public static final ImportTypeEnumStringType VALUE_16 =
        new ImportTypeEnumStringType(VALUE_16_TYPE, "cerf");

    public static final int VALUE_17_TYPE = 17; 

    public static final ImportTypeEnumStringType VALUE_17 =
        new ImportTypeEnumStringType(VALUE_17_TYPE, "CHC");

    public static final int VALUE_18_TYPE = 18; 

    public static final ImportTypeEnumStringType VALUE_18 =
        new ImportTypeEnumStringType(VALUE_18_TYPE, "CorpsFlowsheet");

    public static final int VALUE_19_TYPE = 19; 

    public static final ImportTypeEnumStringType VALUE_19 =
        new ImportTypeEnumStringType(VALUE_19_TYPE, "cosmo7_cor");

    public static final int VALUE_20_TYPE = 20; 

    public static final ImportTypeEnumStringType VALUE_20 =
        new ImportTypeEnumStringType(VALUE_20_TYPE, "covadem");

    public static final int VALUE_21_TYPE = 21; 

    public static final ImportTypeEnumStringType VALUE_21 =
        new ImportTypeEnumStringType(VALUE_21_TYPE, "covademTrack");

    public static final int VALUE_22_TYPE = 22; 

    public static final ImportTypeEnumStringType VALUE_22 =
        new ImportTypeEnumStringType(VALUE_22_TYPE, "covademTrack2");

    public static final int VALUE_23_TYPE = 23; 

    public static final ImportTypeEnumStringType VALUE_23 =
        new ImportTypeEnumStringType(VALUE_23_TYPE, "CroatianHFSResults");

    public static final int VALUE_24_TYPE = 24; 

    public static final ImportTypeEnumStringType VALUE_24 =
        new ImportTypeEnumStringType(VALUE_24_TYPE, "CS3xTidalSurge");

    public static final int VALUE_25_TYPE = 25; 

    public static final ImportTypeEnumStringType VALUE_25 =
        new ImportTypeEnumStringType(VALUE_25_TYPE, "CyMons");

    public static final int VALUE_26_TYPE = 26; 

    /**
     * Lookup is case-sensitive. This string and the one given to VALUE_30 differ only in letter
     * case, and init() stores them under separate keys, so they resolve to codes 26 and 30
     * respectively.
     */
    public static final ImportTypeEnumStringType VALUE_26 =
        new ImportTypeEnumStringType(VALUE_26_TYPE, "delft3dflow");

    public static final int VALUE_27_TYPE = 27; 

    public static final ImportTypeEnumStringType VALUE_27 =
        new ImportTypeEnumStringType(VALUE_27_TYPE, "database");

    public static final int VALUE_28_TYPE = 28; 

    public static final ImportTypeEnumStringType VALUE_28 =
        new ImportTypeEnumStringType(VALUE_28_TYPE, "DataWare");

    public static final int VALUE_29_TYPE = 29; 

    public static final ImportTypeEnumStringType VALUE_29 =
        new ImportTypeEnumStringType(VALUE_29_TYPE, "DDSC");

    public static final int VALUE_30_TYPE = 30; 

    public static final ImportTypeEnumStringType VALUE_30 =
        new ImportTypeEnumStringType(VALUE_30_TYPE, "Delft3dFlow");

    public static final int VALUE_31_TYPE = 31; 

    public static final ImportTypeEnumStringType VALUE_31 =
        new ImportTypeEnumStringType(VALUE_31_TYPE, "DHI_PRESA");

    public static final int VALUE_32_TYPE = 32; 

    public static final ImportTypeEnumStringType VALUE_32 =
        new ImportTypeEnumStringType(VALUE_32_TYPE, "DigitalDelta");

    public static final int VALUE_33_TYPE = 33; 

    public static final ImportTypeEnumStringType VALUE_33 =
        new ImportTypeEnumStringType(VALUE_33_TYPE, "dino");

    public static final int VALUE_34_TYPE = 34; 

    public static final ImportTypeEnumStringType VALUE_34 =
        new ImportTypeEnumStringType(VALUE_34_TYPE, "dinoservice");

    public static final int VALUE_35_TYPE = 35; 

    public static final ImportTypeEnumStringType VALUE_35 =
        new ImportTypeEnumStringType(VALUE_35_TYPE, "divermon");

    public static final int VALUE_36_TYPE = 36; 

    /**
     * Strings may contain hyphens, digits and underscores and are used verbatim as keys. No
     * trimming or case folding happens, so valueOf with this string plus a trailing space throws
     * instead of returning this constant.
     */
    public static final ImportTypeEnumStringType VALUE_36 =
        new ImportTypeEnumStringType(VALUE_36_TYPE, "dwd-gme");

    public static final int VALUE_37_TYPE = 37; 

    public static final ImportTypeEnumStringType VALUE_37 =
        new ImportTypeEnumStringType(VALUE_37_TYPE, "dwd-lm");

    public static final int VALUE_38_TYPE = 38; 

    public static final ImportTypeEnumStringType VALUE_38 =
        new ImportTypeEnumStringType(VALUE_38_TYPE, "dwd-lm2");

    public static final int VALUE_39_TYPE = 39; 

    public static final ImportTypeEnumStringType VALUE_39 =
        new ImportTypeEnumStringType(VALUE_39_TYPE, "dwd8");

    public static final int VALUE_40_TYPE = 40; 

    public static final ImportTypeEnumStringType VALUE_40 =
        new ImportTypeEnumStringType(VALUE_40_TYPE, "dwd9");

    public static final int VALUE_41_TYPE = 41; 

    /**
     * Digits inside a string play no part in its code. Codes follow declaration order only, which
     * is why this constant gets 41 right after the two entries with codes 39 and 40.
     */
    public static final ImportTypeEnumStringType VALUE_41 =
        new ImportTypeEnumStringType(VALUE_41_TYPE, "dwd10");

    public static final int VALUE_42_TYPE = 42; 

    public static final ImportTypeEnumStringType VALUE_42 =
        new ImportTypeEnumStringType(VALUE_42_TYPE, "DXOnline");

    public static final int VALUE_43_TYPE = 43; 

    public static final ImportTypeEnumStringType VALUE_43 =
        new ImportTypeEnumStringType(VALUE_43_TYPE, "ea");

    public static final int VALUE_44_TYPE = 44; 

    public static final ImportTypeEnumStringType VALUE_44 =
        new ImportTypeEnumStringType(VALUE_44_TYPE, "easyQ");

    public static final int VALUE_45_TYPE = 45; 

    public static final ImportTypeEnumStringType VALUE_45 =
        new ImportTypeEnumStringType(VALUE_45_TYPE, "EDStransmission");

    public static final int VALUE_46_TYPE = 46; 

    public static final ImportTypeEnumStringType VALUE_46 =
        new ImportTypeEnumStringType(VALUE_46_TYPE, "EEX");

    public static final int VALUE_47_TYPE = 47; 

    public static final ImportTypeEnumStringType VALUE_47 =
        new ImportTypeEnumStringType(VALUE_47_TYPE, "EHDCC");

    public static final int VALUE_48_TYPE = 48; 

    public static final ImportTypeEnumStringType VALUE_48 =
        new ImportTypeEnumStringType(VALUE_48_TYPE, "eksw");

    public static final int VALUE_49_TYPE = 49; 

    public static final ImportTypeEnumStringType VALUE_49 =
        new ImportTypeEnumStringType(VALUE_49_TYPE, "eksw2005");

    public static final int VALUE_50_TYPE = 50; 

    public static final ImportTypeEnumStringType VALUE_50 =
        new ImportTypeEnumStringType(VALUE_50_TYPE, "EnviromonCsv");

    public static final int VALUE_51_TYPE = 51; 

    public static final ImportTypeEnumStringType VALUE_51 =
        new ImportTypeEnumStringType(VALUE_51_TYPE, "era15");

    public static final int VALUE_52_TYPE = 52; 

    public static final ImportTypeEnumStringType VALUE_52 =
        new ImportTypeEnumStringType(VALUE_52_TYPE, "evn");

    public static final int VALUE_53_TYPE = 53; 

    public static final ImportTypeEnumStringType VALUE_53 =
        new ImportTypeEnumStringType(VALUE_53_TYPE, "fewsdatabase");

    public static final int VALUE_54_TYPE = 54; 

    public static final ImportTypeEnumStringType VALUE_54 =
        new ImportTypeEnumStringType(VALUE_54_TYPE, "foc");

    public static final int VALUE_55_TYPE = 55; 

    public static final ImportTypeEnumStringType VALUE_55 =
        new ImportTypeEnumStringType(VALUE_55_TYPE, "generalCsv");

    public static final int VALUE_56_TYPE = 56; 

    public static final ImportTypeEnumStringType VALUE_56 =
        new ImportTypeEnumStringType(VALUE_56_TYPE, "GermanSnow");

    public static final int VALUE_57_TYPE = 57; 

    public static final ImportTypeEnumStringType VALUE_57 =
        new ImportTypeEnumStringType(VALUE_57_TYPE, "ghd");

    public static final int VALUE_58_TYPE = 58; 

    public static final ImportTypeEnumStringType VALUE_58 =
        new ImportTypeEnumStringType(VALUE_58_TYPE, "grayscaleimage");

    public static final int VALUE_59_TYPE = 59; 

    /**
     * Worked example: valueOf with the exact string given to VALUE_60 returns that same object,
     * whose getType() is 60 and whose toString() is that string again.
     */
    public static final ImportTypeEnumStringType VALUE_59 =
        new ImportTypeEnumStringType(VALUE_59_TYPE, "grib");

    public static final int VALUE_60_TYPE = 60; 

    public static final ImportTypeEnumStringType VALUE_60 =
        new ImportTypeEnumStringType(VALUE_60_TYPE, "grib2");

    public static final int VALUE_61_TYPE = 61; 

    public static final ImportTypeEnumStringType VALUE_61 =
        new ImportTypeEnumStringType(VALUE_61_TYPE, "gribbasic");

    public static final int VALUE_62_TYPE = 62; 

    public static final ImportTypeEnumStringType VALUE_62 =
        new ImportTypeEnumStringType(VALUE_62_TYPE, "gribcosmo");

    public static final int VALUE_63_TYPE = 63; 

    public static final ImportTypeEnumStringType VALUE_63 =
        new ImportTypeEnumStringType(VALUE_63_TYPE, "gsod");

    public static final int VALUE_64_TYPE = 64; 

    public static final ImportTypeEnumStringType VALUE_64 =
        new ImportTypeEnumStringType(VALUE_64_TYPE, "HCS");

    public static final int VALUE_65_TYPE = 65; 

    public static final ImportTypeEnumStringType VALUE_65 =
        new ImportTypeEnumStringType(VALUE_65_TYPE, "hdf4");

    public static final int VALUE_66_TYPE = 66; 

    public static final ImportTypeEnumStringType VALUE_66 =
        new ImportTypeEnumStringType(VALUE_66_TYPE, "HecDss");

    public static final int VALUE_67_TYPE = 67; 

    public static final ImportTypeEnumStringType VALUE_67 =
        new ImportTypeEnumStringType(VALUE_67_TYPE, "Hessen");

    public static final int VALUE_68_TYPE = 68; 

    public static final ImportTypeEnumStringType VALUE_68 =
        new ImportTypeEnumStringType(VALUE_68_TYPE, "HidroInformatica");

    public static final int VALUE_69_TYPE = 69; 

    public static final ImportTypeEnumStringType VALUE_69 =
        new ImportTypeEnumStringType(VALUE_69_TYPE, "hims");

    public static final int VALUE_70_TYPE = 70; 

    public static final ImportTypeEnumStringType VALUE_70 =
        new ImportTypeEnumStringType(VALUE_70_TYPE, "historicalEventsXML");

    public static final int VALUE_71_TYPE = 71; 

    public static final ImportTypeEnumStringType VALUE_71 =
        new ImportTypeEnumStringType(VALUE_71_TYPE, "HVZ-LILA");

    public static final int VALUE_72_TYPE = 72; 

    public static final ImportTypeEnumStringType VALUE_72 =
        new ImportTypeEnumStringType(VALUE_72_TYPE, "Hycom_netcdf");

    public static final int VALUE_73_TYPE = 73; 

    public static final ImportTypeEnumStringType VALUE_73 =
        new ImportTypeEnumStringType(VALUE_73_TYPE, "HYDAMS-XML");

    public static final int VALUE_74_TYPE = 74; 

    public static final ImportTypeEnumStringType VALUE_74 =
        new ImportTypeEnumStringType(VALUE_74_TYPE, "hydris");

    public static final int VALUE_75_TYPE = 75; 

    public static final ImportTypeEnumStringType VALUE_75 =
        new ImportTypeEnumStringType(VALUE_75_TYPE, "HydroQuebecPRN");

    public static final int VALUE_76_TYPE = 76; 

    public static final ImportTypeEnumStringType VALUE_76 =
        new ImportTypeEnumStringType(VALUE_76_TYPE, "hymosTransfer");

    public static final int VALUE_77_TYPE = 77; 

    public static final ImportTypeEnumStringType VALUE_77 =
        new ImportTypeEnumStringType(VALUE_77_TYPE, "IFKIS");

    public static final int VALUE_78_TYPE = 78; 

    public static final ImportTypeEnumStringType VALUE_78 =
        new ImportTypeEnumStringType(VALUE_78_TYPE, "iHistorian");

    public static final int VALUE_79_TYPE = 79; 

    public static final ImportTypeEnumStringType VALUE_79 =
        new ImportTypeEnumStringType(VALUE_79_TYPE, "IJGKlepstanden");

    public static final int VALUE_80_TYPE = 80; 

    public static final ImportTypeEnumStringType VALUE_80 =
        new ImportTypeEnumStringType(VALUE_80_TYPE, "IModIDF");

    public static final int VALUE_81_TYPE = 81; 

    public static final ImportTypeEnumStringType VALUE_81 =
        new ImportTypeEnumStringType(VALUE_81_TYPE, "IOCSeaLevelMonitoring");

    public static final int VALUE_82_TYPE = 82; 

    public static final ImportTypeEnumStringType VALUE_82 =
        new ImportTypeEnumStringType(VALUE_82_TYPE, "IP1");

    public static final int VALUE_83_TYPE = 83; 

    public static final ImportTypeEnumStringType VALUE_83 =
        new ImportTypeEnumStringType(VALUE_83_TYPE, "keller");

    public static final int VALUE_84_TYPE = 84; 

    public static final ImportTypeEnumStringType VALUE_84 =
        new ImportTypeEnumStringType(VALUE_84_TYPE, "knmi");

    public static final int VALUE_85_TYPE = 85; 

    public static final ImportTypeEnumStringType VALUE_85 =
        new ImportTypeEnumStringType(VALUE_85_TYPE, "knmi-hdf5");

    public static final int VALUE_86_TYPE = 86; 

    public static final ImportTypeEnumStringType VALUE_86 =
        new ImportTypeEnumStringType(VALUE_86_TYPE, "knmicsv");

    public static final int VALUE_87_TYPE = 87; 

    public static final ImportTypeEnumStringType VALUE_87 =
        new ImportTypeEnumStringType(VALUE_87_TYPE, "knmieps");

    public static final int VALUE_88_TYPE = 88; 

    public static final ImportTypeEnumStringType VALUE_88 =
        new ImportTypeEnumStringType(VALUE_88_TYPE, "knmievp");

    public static final int VALUE_89_TYPE = 89; 

    public static final ImportTypeEnumStringType VALUE_89 =
        new ImportTypeEnumStringType(VALUE_89_TYPE, "knmiiris");

    public static final int VALUE_90_TYPE = 90; 

    public static final ImportTypeEnumStringType VALUE_90 =
        new ImportTypeEnumStringType(VALUE_90_TYPE, "knmisynops");

    public static final int VALUE_91_TYPE = 91; 

    public static final ImportTypeEnumStringType VALUE_91 =
        new ImportTypeEnumStringType(VALUE_91_TYPE, "LmwHy3m");

    public static final int VALUE_92_TYPE = 92; 

    public static final ImportTypeEnumStringType VALUE_92 =
        new ImportTypeEnumStringType(VALUE_92_TYPE, "LmwKnmiCsv");

    public static final int VALUE_93_TYPE = 93; 

    public static final ImportTypeEnumStringType VALUE_93 =
        new ImportTypeEnumStringType(VALUE_93_TYPE, "LmwLixhe");

    public static final int VALUE_94_TYPE = 94; 

    public static final ImportTypeEnumStringType VALUE_94 =
        new ImportTypeEnumStringType(VALUE_94_TYPE, "LmwUkmo");

    public static final int VALUE_95_TYPE = 95; 

    public static final ImportTypeEnumStringType VALUE_95 =
        new ImportTypeEnumStringType(VALUE_95_TYPE, "LmwWallonie");

    public static final int VALUE_96_TYPE = 96; 

    public static final ImportTypeEnumStringType VALUE_96 =
        new ImportTypeEnumStringType(VALUE_96_TYPE, "LmwWeatherdata");

    public static final int VALUE_97_TYPE = 97; 

    public static final ImportTypeEnumStringType VALUE_97 =
        new ImportTypeEnumStringType(VALUE_97_TYPE, "locationIdsHeaderCsv");

    public static final int VALUE_98_TYPE = 98; 

    public static final ImportTypeEnumStringType VALUE_98 =
        new ImportTypeEnumStringType(VALUE_98_TYPE, "lubw");

    public static final int VALUE_99_TYPE = 99; 

    public static final ImportTypeEnumStringType VALUE_99 =
        new ImportTypeEnumStringType(VALUE_99_TYPE, "matroos_netcdfmapseries");

    public static final int VALUE_100_TYPE = 100; 

    public static final ImportTypeEnumStringType VALUE_100 =
        new ImportTypeEnumStringType(VALUE_100_TYPE, "McIDASArea");

    public static final int VALUE_101_TYPE = 101; 

    public static final ImportTypeEnumStringType VALUE_101 =
        new ImportTypeEnumStringType(VALUE_101_TYPE, "MeteoFranceAscii");

    public static final int VALUE_102_TYPE = 102; 

    public static final ImportTypeEnumStringType VALUE_102 =
        new ImportTypeEnumStringType(VALUE_102_TYPE, "MetOfficeWW3");

    public static final int VALUE_103_TYPE = 103; 

    public static final ImportTypeEnumStringType VALUE_103 =
        new ImportTypeEnumStringType(VALUE_103_TYPE, "Mis");

    public static final int VALUE_104_TYPE = 104; 

    public static final ImportTypeEnumStringType VALUE_104 =
        new ImportTypeEnumStringType(VALUE_104_TYPE, "MjoClimateIndex");

    public static final int VALUE_105_TYPE = 105; 

    public static final ImportTypeEnumStringType VALUE_105 =
        new ImportTypeEnumStringType(VALUE_105_TYPE, "mm3pCsv");

    public static final int VALUE_106_TYPE = 106; 

    public static final ImportTypeEnumStringType VALUE_106 =
        new ImportTypeEnumStringType(VALUE_106_TYPE, "ModisSca");

    public static final int VALUE_107_TYPE = 107; 

    public static final ImportTypeEnumStringType VALUE_107 =
        new ImportTypeEnumStringType(VALUE_107_TYPE, "mosaic");

    public static final int VALUE_108_TYPE = 108; 

    public static final ImportTypeEnumStringType VALUE_108 =
        new ImportTypeEnumStringType(VALUE_108_TYPE, "mosm");

    public static final int VALUE_109_TYPE = 109; 

    public static final ImportTypeEnumStringType VALUE_109 =
        new ImportTypeEnumStringType(VALUE_109_TYPE, "MunisenseImport");

    public static final int VALUE_110_TYPE = 110; 

    public static final ImportTypeEnumStringType VALUE_110 =
        new ImportTypeEnumStringType(VALUE_110_TYPE, "msw");

    public static final int VALUE_111_TYPE = 111; 

    public static final ImportTypeEnumStringType VALUE_111 =
        new ImportTypeEnumStringType(VALUE_111_TYPE, "nea");

    public static final int VALUE_112_TYPE = 112; 

    /**
     * Upper-case and mixed-case strings are stored exactly as written. valueOf accepts only this
     * exact spelling for code 112, and the same letters in lower case are not a member.
     */
    public static final ImportTypeEnumStringType VALUE_112 =
        new ImportTypeEnumStringType(VALUE_112_TYPE, "NETCDF-CF_TRAJECTORY");

    public static final int VALUE_113_TYPE = 113; 

    public static final ImportTypeEnumStringType VALUE_113 =
        new ImportTypeEnumStringType(VALUE_113_TYPE, "nimrod");

    public static final int VALUE_114_TYPE = 114; 

    public static final ImportTypeEnumStringType VALUE_114 =
        new ImportTypeEnumStringType(VALUE_114_TYPE, "noaa_global_forecast_system");

    public static final int VALUE_115_TYPE = 115; 

    public static final ImportTypeEnumStringType VALUE_115 =
        new ImportTypeEnumStringType(VALUE_115_TYPE, "noaa_satellite_rainfall_estimate");

    public static final int VALUE_116_TYPE = 116; 

    public static final ImportTypeEnumStringType VALUE_116 =
        new ImportTypeEnumStringType(VALUE_116_TYPE, "noos_server");

    public static final int VALUE_117_TYPE = 117; 

    public static final ImportTypeEnumStringType VALUE_117 =
        new ImportTypeEnumStringType(VALUE_117_TYPE, "noos_mapseries");

    public static final int VALUE_118_TYPE = 118; 

    public static final ImportTypeEnumStringType VALUE_118 =
        new ImportTypeEnumStringType(VALUE_118_TYPE, "noos_timeseries");

    public static final int VALUE_119_TYPE = 119; 

    public static final ImportTypeEnumStringType VALUE_119 =
        new ImportTypeEnumStringType(VALUE_119_TYPE, "noos_1dmapseries");

    public static final int VALUE_120_TYPE = 120; 

    public static final ImportTypeEnumStringType VALUE_120 =
        new ImportTypeEnumStringType(VALUE_120_TYPE, "ntuquarter");

    public static final int VALUE_121_TYPE = 121; 

    public static final ImportTypeEnumStringType VALUE_121 =
        new ImportTypeEnumStringType(VALUE_121_TYPE, "nturain");

    public static final int VALUE_122_TYPE = 122; 

    public static final ImportTypeEnumStringType VALUE_122 =
        new ImportTypeEnumStringType(VALUE_122_TYPE, "obserview");

    public static final int VALUE_123_TYPE = 123; 

    public static final ImportTypeEnumStringType VALUE_123 =
        new ImportTypeEnumStringType(VALUE_123_TYPE, "ofsde");

    public static final int VALUE_124_TYPE = 124; 

    public static final ImportTypeEnumStringType VALUE_124 =
        new ImportTypeEnumStringType(VALUE_124_TYPE, "omc");

    public static final int VALUE_125_TYPE = 125; 

    public static final ImportTypeEnumStringType VALUE_125 =
        new ImportTypeEnumStringType(VALUE_125_TYPE, "ONS-CPTEC_ETA");

    public static final int VALUE_126_TYPE = 126; 

    public static final ImportTypeEnumStringType VALUE_126 =
        new ImportTypeEnumStringType(VALUE_126_TYPE, "ONS-Synoptic");

    public static final int VALUE_127_TYPE = 127; 

    public static final ImportTypeEnumStringType VALUE_127 =
        new ImportTypeEnumStringType(VALUE_127_TYPE, "OSHDAsciiGrid");

    public static final int VALUE_128_TYPE = 128; 

    public static final ImportTypeEnumStringType VALUE_128 =
        new ImportTypeEnumStringType(VALUE_128_TYPE, "PdoClimateIndex");

    public static final int VALUE_129_TYPE = 129; 

    public static final ImportTypeEnumStringType VALUE_129 =
        new ImportTypeEnumStringType(VALUE_129_TYPE, "pegelonline");

    public static final int VALUE_130_TYPE = 130; 

    public static final ImportTypeEnumStringType VALUE_130 =
        new ImportTypeEnumStringType(VALUE_130_TYPE, "pi");

    public static final int VALUE_131_TYPE = 131; 

    public static final ImportTypeEnumStringType VALUE_131 =
        new ImportTypeEnumStringType(VALUE_131_TYPE, "pi_ratingcurves");

    public static final int VALUE_132_TYPE = 132; 

    public static final ImportTypeEnumStringType VALUE_132 =
        new ImportTypeEnumStringType(VALUE_132_TYPE, "pi_server");

    public static final int VALUE_133_TYPE = 133; 

    public static final ImportTypeEnumStringType VALUE_133 =
        new ImportTypeEnumStringType(VALUE_133_TYPE, "pi_tables");

    public static final int VALUE_134_TYPE = 134; 

    public static final ImportTypeEnumStringType VALUE_134 =
        new ImportTypeEnumStringType(VALUE_134_TYPE, "piDiagnostics");

    public static final int VALUE_135_TYPE = 135; 

    public static final ImportTypeEnumStringType VALUE_135 =
        new ImportTypeEnumStringType(VALUE_135_TYPE, "piMapStack");

    public static final int VALUE_136_TYPE = 136; 

    public static final ImportTypeEnumStringType VALUE_136 =
        new ImportTypeEnumStringType(VALUE_136_TYPE, "pmdsynoptici");

    public static final int VALUE_137_TYPE = 137; 

    public static final ImportTypeEnumStringType VALUE_137 =
        new ImportTypeEnumStringType(VALUE_137_TYPE, "pmdtelemetric");

    public static final int VALUE_138_TYPE = 138; 

    public static final ImportTypeEnumStringType VALUE_138 =
        new ImportTypeEnumStringType(VALUE_138_TYPE, "radolan");

    public static final int VALUE_139_TYPE = 139; 

    public static final ImportTypeEnumStringType VALUE_139 =
        new ImportTypeEnumStringType(VALUE_139_TYPE, "rijnlandrtd");

    public static final int VALUE_140_TYPE = 140; 

    public static final ImportTypeEnumStringType VALUE_140 =
        new ImportTypeEnumStringType(VALUE_140_TYPE, "RotterdamPort");

    public static final int VALUE_141_TYPE = 141; 

    public static final ImportTypeEnumStringType VALUE_141 =
        new ImportTypeEnumStringType(VALUE_141_TYPE, "senamhi");

    public static final int VALUE_142_TYPE = 142; 

    public static final ImportTypeEnumStringType VALUE_142 =
        new ImportTypeEnumStringType(VALUE_142_TYPE, "shd");

    public static final int VALUE_143_TYPE = 143; 

    public static final ImportTypeEnumStringType VALUE_143 =
        new ImportTypeEnumStringType(VALUE_143_TYPE, "shd-extloc");

    public static final int VALUE_144_TYPE = 144; 

    public static final ImportTypeEnumStringType VALUE_144 =
        new ImportTypeEnumStringType(VALUE_144_TYPE, "shef");

    public static final int VALUE_145_TYPE = 145; 

    public static final ImportTypeEnumStringType VALUE_145 =
        new ImportTypeEnumStringType(VALUE_145_TYPE, "SingaporeLDS");

    public static final int VALUE_146_TYPE = 146; 

    public static final ImportTypeEnumStringType VALUE_146 =
        new ImportTypeEnumStringType(VALUE_146_TYPE, "sma");

    public static final int VALUE_147_TYPE = 147; 

    public static final ImportTypeEnumStringType VALUE_147 =
        new ImportTypeEnumStringType(VALUE_147_TYPE, "smaecmwf");

    public static final int VALUE_148_TYPE = 148; 

    public static final ImportTypeEnumStringType VALUE_148 =
        new ImportTypeEnumStringType(VALUE_148_TYPE, "sse");

    public static final int VALUE_149_TYPE = 149; 

    public static final ImportTypeEnumStringType VALUE_149 =
        new ImportTypeEnumStringType(VALUE_149_TYPE, "swan-spectrum");

    public static final int VALUE_150_TYPE = 150; 

    public static final ImportTypeEnumStringType VALUE_150 =
        new ImportTypeEnumStringType(VALUE_150_TYPE, "swe");

    public static final int VALUE_151_TYPE = 151; 

    public static final ImportTypeEnumStringType VALUE_151 =
        new ImportTypeEnumStringType(VALUE_151_TYPE, "swissradar");

    public static final int VALUE_152_TYPE = 152; 

    public static final ImportTypeEnumStringType VALUE_152 =
        new ImportTypeEnumStringType(VALUE_152_TYPE, "synop");

    public static final int VALUE_153_TYPE = 153; 

    public static final ImportTypeEnumStringType VALUE_153 =
        new ImportTypeEnumStringType(VALUE_153_TYPE, "tahmo");

    public static final int VALUE_154_TYPE = 154; 

    public static final ImportTypeEnumStringType VALUE_154 =
        new ImportTypeEnumStringType(VALUE_154_TYPE, "tmsi");

    public static final int VALUE_155_TYPE = 155; 

    public static final ImportTypeEnumStringType VALUE_155 =
        new ImportTypeEnumStringType(VALUE_155_TYPE, "tmx");

    public static final int VALUE_156_TYPE = 156; 

    public static final ImportTypeEnumStringType VALUE_156 =
        new ImportTypeEnumStringType(VALUE_156_TYPE, "tmxCsv");

    public static final int VALUE_157_TYPE = 157; 

    public static final ImportTypeEnumStringType VALUE_157 =
        new ImportTypeEnumStringType(VALUE_157_TYPE, "ttrr");

    public static final int VALUE_158_TYPE = 158; 

    public static final ImportTypeEnumStringType VALUE_158 =
        new ImportTypeEnumStringType(VALUE_158_TYPE, "TvaDailyWaterViewCsv");

    public static final int VALUE_159_TYPE = 159; 

    public static final ImportTypeEnumStringType VALUE_159 =
        new ImportTypeEnumStringType(VALUE_159_TYPE, "TvaHourlyWaterViewCsv");

    public static final int VALUE_160_TYPE = 160; 

    public static final ImportTypeEnumStringType VALUE_160 =
        new ImportTypeEnumStringType(VALUE_160_TYPE, "TvaTvaKentuckyBarkley");

    public static final int VALUE_161_TYPE = 161; 

    public static final ImportTypeEnumStringType VALUE_161 =
        new ImportTypeEnumStringType(VALUE_161_TYPE, "TvaTransaction");

    public static final int VALUE_162_TYPE = 162; 

    public static final ImportTypeEnumStringType VALUE_162 =
        new ImportTypeEnumStringType(VALUE_162_TYPE, "URA");

    public static final int VALUE_163_TYPE = 163; 

    public static final ImportTypeEnumStringType VALUE_163 =
        new ImportTypeEnumStringType(VALUE_163_TYPE, "UsgsTwis");

    public static final int VALUE_164_TYPE = 164; 

    public static final ImportTypeEnumStringType VALUE_164 =
        new ImportTypeEnumStringType(VALUE_164_TYPE, "UVF");

    public static final int VALUE_165_TYPE = 165; 

    public static final ImportTypeEnumStringType VALUE_165 =
        new ImportTypeEnumStringType(VALUE_165_TYPE, "UyAna");

    public static final int VALUE_166_TYPE = 166; 

    public static final ImportTypeEnumStringType VALUE_166 =
        new ImportTypeEnumStringType(VALUE_166_TYPE, "UyDinagua");

    public static final int VALUE_167_TYPE = 167; 

    public static final ImportTypeEnumStringType VALUE_167 =
        new ImportTypeEnumStringType(VALUE_167_TYPE, "UySalto");

    public static final int VALUE_168_TYPE = 168; 

    public static final ImportTypeEnumStringType VALUE_168 =
        new ImportTypeEnumStringType(VALUE_168_TYPE, "Vigicrues_web");

    public static final int VALUE_169_TYPE = 169; 

    public static final ImportTypeEnumStringType VALUE_169 =
        new ImportTypeEnumStringType(VALUE_169_TYPE, "Vigicrues_xml");

    public static final int VALUE_170_TYPE = 170; 

    public static final ImportTypeEnumStringType VALUE_170 =
        new ImportTypeEnumStringType(VALUE_170_TYPE, "VQJA");

    public static final int VALUE_171_TYPE = 171; 

    public static final ImportTypeEnumStringType VALUE_171 =
        new ImportTypeEnumStringType(VALUE_171_TYPE, "wapdatelemetric");

    public static final int VALUE_172_TYPE = 172; 

    public static final ImportTypeEnumStringType VALUE_172 =
        new ImportTypeEnumStringType(VALUE_172_TYPE, "WaterqualityApp");

    public static final int VALUE_173_TYPE = 173; 

    public static final ImportTypeEnumStringType VALUE_173 =
        new ImportTypeEnumStringType(VALUE_173_TYPE, "wiski");

    public static final int VALUE_174_TYPE = 174; 

    public static final ImportTypeEnumStringType VALUE_174 =
        new ImportTypeEnumStringType(VALUE_174_TYPE, "wiskiservice");

    public static final int VALUE_175_TYPE = 175; 

    public static final ImportTypeEnumStringType VALUE_175 =
        new ImportTypeEnumStringType(VALUE_175_TYPE, "wml2");

    public static final int VALUE_176_TYPE = 176; 

    public static final ImportTypeEnumStringType VALUE_176 =
        new ImportTypeEnumStringType(VALUE_176_TYPE, "wml2_server");

    public static final int VALUE_177_TYPE = 177; 

    public static final ImportTypeEnumStringType VALUE_177 =
        new ImportTypeEnumStringType(VALUE_177_TYPE, "wmoBufr");

    public static final int VALUE_178_TYPE = 178; 

    public static final ImportTypeEnumStringType VALUE_178 =
        new ImportTypeEnumStringType(VALUE_178_TYPE, "wmoBufrAscii");

    public static final int VALUE_179_TYPE = 179; 

    public static final ImportTypeEnumStringType VALUE_179 =
        new ImportTypeEnumStringType(VALUE_179_TYPE, "WQCSV");

    public static final int VALUE_180_TYPE = 180; 

    public static final ImportTypeEnumStringType VALUE_180 =
        new ImportTypeEnumStringType(VALUE_180_TYPE, "WRFGrads");

    public static final int VALUE_181_TYPE = 181; 

    public static final ImportTypeEnumStringType VALUE_181 =
        new ImportTypeEnumStringType(VALUE_181_TYPE, "WSCCCsv");

    public static final int VALUE_182_TYPE = 182; 

    public static final ImportTypeEnumStringType VALUE_182 =
        new ImportTypeEnumStringType(VALUE_182_TYPE, "wsd");

    public static final int VALUE_183_TYPE = 183; 

    public static final ImportTypeEnumStringType VALUE_183 =
        new ImportTypeEnumStringType(VALUE_183_TYPE, "YacyretaImport");

    public static final int VALUE_184_TYPE = 184; 

    /**
     * Last constant, with the highest code, 184. Any new value must be declared before
     * _memberTable, with the next code 185, and must also get a matching put in init().
     */
    public static final ImportTypeEnumStringType VALUE_184 =
        new ImportTypeEnumStringType(VALUE_184_TYPE, "ZhiTian");

    /**
     * The constructor sets this to the constant's code, so for every instance it builds the -1
     * initializer is overwritten. getType therefore never reports -1 for any of the 185 constants.
     */
    private int type = -1; 

    /**
     * Holds the string the constant was built with. It is both the toString result and the key
     * readResolve uses to find the shared instance. No setter exists, so it keeps its construction
     * value.
     */
    private java.lang.String stringValue = null; 

    /**
     * Initialized after every VALUE_ constant because Java runs static initializers in textual
     * order. Moved above them, init() would put null values, and Hashtable.put throws
     * NullPointerException on a null value, so class initialization would fail. Only enumerate and
     * valueOf read it afterwards, and Hashtable's methods are synchronized.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Private, so the constants declared above are the only instances the class creates. Callers
     * obtain values through those constants, valueOf or enumerate.
     */
    private ImportTypeEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Returns the table's values in Hashtable's own iteration order, which depends on key hashes
     * and table capacity rather than declaration order. Sort by getType() when code order matters.
     * Each constant appears once as long as init() never reuses a key.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns the int code fixed at construction, for example 0 for VALUE_0 and 184 for VALUE_184.
     * It is the form that matches the VALUE_n_TYPE constants in a switch statement.
     */
    public int getType() { return this.type; }

    /**
     * Builds the string-to-instance lookup once. Its only caller is the static initializer of
     * _memberTable, which runs after all constants exist.
     */
    private static java.util.Hashtable init() {
        // A default-capacity Hashtable starts small and rehashes several times as the 185 entries
        // go in. That cost is paid once, when the class is initialized.
        java.util.Hashtable members = new java.util.Hashtable();

        // Each key repeats the string given to the matching constant's constructor. Keys must be
        // unique, because a second put with the same key replaces the earlier constant and removes
        // it from both valueOf and enumerate.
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

        members.put("CanadaMeteo", VALUE_12);

        members.put("CanadaMeteoWCS", VALUE_13);

        members.put("campbell", VALUE_14);

        members.put("CEMIG", VALUE_15);

        members.put("cerf", VALUE_16);

        members.put("CHC", VALUE_17);

        members.put("CorpsFlowsheet", VALUE_18);

        members.put("cosmo7_cor", VALUE_19);

        members.put("covadem", VALUE_20);

        members.put("covademTrack", VALUE_21);

        members.put("covademTrack2", VALUE_22);

        members.put("CroatianHFSResults", VALUE_23);

        members.put("CS3xTidalSurge", VALUE_24);

        members.put("CyMons", VALUE_25);

        // This key and the one for VALUE_30 differ only in case, and Hashtable compares keys with
        // String.equals. Both spellings stay separate entries and resolve to codes 26 and 30.
        members.put("delft3dflow", VALUE_26);

        members.put("database", VALUE_27);

        members.put("DataWare", VALUE_28);

        members.put("DDSC", VALUE_29);

        members.put("Delft3dFlow", VALUE_30);

        members.put("DHI_PRESA", VALUE_31);

        members.put("DigitalDelta", VALUE_32);

        members.put("dino", VALUE_33);

        members.put("dinoservice", VALUE_34);

        members.put("divermon", VALUE_35);

        members.put("dwd-gme", VALUE_36);

        members.put("dwd-lm", VALUE_37);

        members.put("dwd-lm2", VALUE_38);

        members.put("dwd8", VALUE_39);

        members.put("dwd9", VALUE_40);

        members.put("dwd10", VALUE_41);

        members.put("DXOnline", VALUE_42);

        members.put("ea", VALUE_43);

        members.put("easyQ", VALUE_44);

        members.put("EDStransmission", VALUE_45);

        members.put("EEX", VALUE_46);

        members.put("EHDCC", VALUE_47);

        members.put("eksw", VALUE_48);

        members.put("eksw2005", VALUE_49);

        members.put("EnviromonCsv", VALUE_50);

        members.put("era15", VALUE_51);

        members.put("evn", VALUE_52);

        members.put("fewsdatabase", VALUE_53);

        members.put("foc", VALUE_54);

        members.put("generalCsv", VALUE_55);

        members.put("GermanSnow", VALUE_56);

        members.put("ghd", VALUE_57);

        members.put("grayscaleimage", VALUE_58);

        members.put("grib", VALUE_59);

        members.put("grib2", VALUE_60);

        members.put("gribbasic", VALUE_61);

        members.put("gribcosmo", VALUE_62);

        members.put("gsod", VALUE_63);

        members.put("HCS", VALUE_64);

        members.put("hdf4", VALUE_65);

        members.put("HecDss", VALUE_66);

        members.put("Hessen", VALUE_67);

        members.put("HidroInformatica", VALUE_68);

        members.put("hims", VALUE_69);

        members.put("historicalEventsXML", VALUE_70);

        members.put("HVZ-LILA", VALUE_71);

        members.put("Hycom_netcdf", VALUE_72);

        members.put("HYDAMS-XML", VALUE_73);

        members.put("hydris", VALUE_74);

        members.put("HydroQuebecPRN", VALUE_75);

        members.put("hymosTransfer", VALUE_76);

        members.put("IFKIS", VALUE_77);

        members.put("iHistorian", VALUE_78);

        members.put("IJGKlepstanden", VALUE_79);

        members.put("IModIDF", VALUE_80);

        members.put("IOCSeaLevelMonitoring", VALUE_81);

        members.put("IP1", VALUE_82);

        members.put("keller", VALUE_83);

        members.put("knmi", VALUE_84);

        members.put("knmi-hdf5", VALUE_85);

        members.put("knmicsv", VALUE_86);

        members.put("knmieps", VALUE_87);

        members.put("knmievp", VALUE_88);

        members.put("knmiiris", VALUE_89);

        members.put("knmisynops", VALUE_90);

        members.put("LmwHy3m", VALUE_91);

        members.put("LmwKnmiCsv", VALUE_92);

        members.put("LmwLixhe", VALUE_93);

        members.put("LmwUkmo", VALUE_94);

        members.put("LmwWallonie", VALUE_95);

        members.put("LmwWeatherdata", VALUE_96);

        members.put("locationIdsHeaderCsv", VALUE_97);

        members.put("lubw", VALUE_98);

        members.put("matroos_netcdfmapseries", VALUE_99);

        members.put("McIDASArea", VALUE_100);

        members.put("MeteoFranceAscii", VALUE_101);

        members.put("MetOfficeWW3", VALUE_102);

        members.put("Mis", VALUE_103);

        members.put("MjoClimateIndex", VALUE_104);

        members.put("mm3pCsv", VALUE_105);

        members.put("ModisSca", VALUE_106);

        members.put("mosaic", VALUE_107);

        members.put("mosm", VALUE_108);

        members.put("MunisenseImport", VALUE_109);

        members.put("msw", VALUE_110);

        members.put("nea", VALUE_111);

        // Stored with the same upper-case letters, hyphen and underscore used in the constructor
        // of VALUE_112. If the key spelling here drifted from that string, VALUE_112.toString()
        // would no longer round-trip through valueOf.
        members.put("NETCDF-CF_TRAJECTORY", VALUE_112);

        members.put("nimrod", VALUE_113);

        members.put("noaa_global_forecast_system", VALUE_114);

        members.put("noaa_satellite_rainfall_estimate", VALUE_115);

        members.put("noos_server", VALUE_116);

        members.put("noos_mapseries", VALUE_117);

        members.put("noos_timeseries", VALUE_118);

        members.put("noos_1dmapseries", VALUE_119);

        members.put("ntuquarter", VALUE_120);

        members.put("nturain", VALUE_121);

        members.put("obserview", VALUE_122);

        members.put("ofsde", VALUE_123);

        members.put("omc", VALUE_124);

        members.put("ONS-CPTEC_ETA", VALUE_125);

        members.put("ONS-Synoptic", VALUE_126);

        members.put("OSHDAsciiGrid", VALUE_127);

        members.put("PdoClimateIndex", VALUE_128);

        members.put("pegelonline", VALUE_129);

        members.put("pi", VALUE_130);

        members.put("pi_ratingcurves", VALUE_131);

        members.put("pi_server", VALUE_132);

        members.put("pi_tables", VALUE_133);

        members.put("piDiagnostics", VALUE_134);

        members.put("piMapStack", VALUE_135);

        members.put("pmdsynoptici", VALUE_136);

        members.put("pmdtelemetric", VALUE_137);

        members.put("radolan", VALUE_138);

        members.put("rijnlandrtd", VALUE_139);

        members.put("RotterdamPort", VALUE_140);

        members.put("senamhi", VALUE_141);

        members.put("shd", VALUE_142);

        members.put("shd-extloc", VALUE_143);

        members.put("shef", VALUE_144);

        members.put("SingaporeLDS", VALUE_145);

        members.put("sma", VALUE_146);

        members.put("smaecmwf", VALUE_147);

        members.put("sse", VALUE_148);

        members.put("swan-spectrum", VALUE_149);

        members.put("swe", VALUE_150);

        members.put("swissradar", VALUE_151);

        members.put("synop", VALUE_152);

        members.put("tahmo", VALUE_153);

        members.put("tmsi", VALUE_154);

        members.put("tmx", VALUE_155);

        members.put("tmxCsv", VALUE_156);

        members.put("ttrr", VALUE_157);

        members.put("TvaDailyWaterViewCsv", VALUE_158);

        members.put("TvaHourlyWaterViewCsv", VALUE_159);

        members.put("TvaTvaKentuckyBarkley", VALUE_160);

        members.put("TvaTransaction", VALUE_161);

        members.put("URA", VALUE_162);

        members.put("UsgsTwis", VALUE_163);

        members.put("UVF", VALUE_164);

        members.put("UyAna", VALUE_165);

        members.put("UyDinagua", VALUE_166);

        members.put("UySalto", VALUE_167);

        members.put("Vigicrues_web", VALUE_168);

        members.put("Vigicrues_xml", VALUE_169);

        members.put("VQJA", VALUE_170);

        members.put("wapdatelemetric", VALUE_171);

        members.put("WaterqualityApp", VALUE_172);

        members.put("wiski", VALUE_173);

        members.put("wiskiservice", VALUE_174);

        members.put("wml2", VALUE_175);

        members.put("wml2_server", VALUE_176);

        members.put("wmoBufr", VALUE_177);

        members.put("wmoBufrAscii", VALUE_178);

        members.put("WQCSV", VALUE_179);

        members.put("WRFGrads", VALUE_180);

        members.put("WSCCCsv", VALUE_181);

        members.put("wsd", VALUE_182);

        members.put("YacyretaImport", VALUE_183);

        // Final entry, matching the last declared constant. The table now holds one entry per
        // constant, codes 0 through 184, provided no key above repeats.
        members.put("ZhiTian", VALUE_184);

        // The returned table becomes _memberTable and is never modified afterwards. Every later
        // lookup therefore sees exactly the entries put above.
        return members;
    }

    /**
     * Returns the exact string the constant was built with, which is also its lookup key. So for
     * every constant x, valueOf(x.toString()) returns x itself. For example, VALUE_10.toString()
     * yields the string given to VALUE_10, and valueOf of that string returns VALUE_10.
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Finds the shared instance by an exact, case-sensitive match in _memberTable. It never
     * returns null: an unknown string or a null argument raises IllegalArgumentException. For
     * example, valueOf("pi") returns VALUE_130 with getType() 130.
     */
    public static ImportTypeEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;

        // The null guard is needed because Hashtable.get throws NullPointerException for a null
        // key. Skipping the lookup leaves obj null, so a null argument takes the same error path
        // as an unknown string.
        if (string != null)
            obj = _memberTable.get(string);

        if (obj == null) {
            // For a null argument, string concatenation inserts the text null between the quotes.
            // The message then reads 'null' is not a valid ImportTypeEnumStringType rather than
            // failing with a different exception.
            String err = "'" + string + "' is not a valid ImportTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }

        // The cast cannot fail, because init() stores only instances of this class as table
        // values.
        return (ImportTypeEnumStringType) obj;
    }

    /**
     * Replaces a deserialized copy with the shared instance for its string, so == keeps working.
     */
    private java.lang.Object readResolve() {
        // stringValue comes from the serialized stream. If it is null or not a key in the table,
        // valueOf throws IllegalArgumentException, and that exception propagates out of the stream
        // read instead of producing an extra instance.
        return valueOf(this.stringValue);
    }

}
