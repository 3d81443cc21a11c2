/*
 * Defines a closed set of 176 import-type values, each a singleton that holds an int code from 0
 * to 175 and a text key, and turns text back into the matching singleton. The public static
 * constants are built first, in declaration order, and the static table that init() fills
 * afterwards files every constant under its text. valueOf reads that table and throws
 * IllegalArgumentException for null or for any text that is not an exact key. toString returns the
 * text and getType the code, so for any accepted s, valueOf(s).toString() equals s. enumerate
 * walks the same table, so it yields every constant, but in no set order.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/** Enumeration of the supported import types, looked up by their string value. */
public class ImportTypeEnumStringType implements java.io.Serializable{
	/** Field VALUE_0_TYPE */
	public static final int VALUE_0_TYPE = 0;
	/** Field VALUE_0 */
	public static final ImportTypeEnumStringType VALUE_0 = new ImportTypeEnumStringType(VALUE_0_TYPE, "ahd");
	/** Field VALUE_1_TYPE */
	public static final int VALUE_1_TYPE = 1;
	/** Field VALUE_1 */
	public static final ImportTypeEnumStringType VALUE_1 = new ImportTypeEnumStringType(VALUE_1_TYPE, "AifsML");
	/** Field VALUE_2_TYPE */
	public static final int VALUE_2_TYPE = 2;
	/** Field VALUE_2 */
	public static final ImportTypeEnumStringType VALUE_2 = new ImportTypeEnumStringType(VALUE_2_TYPE, "AifsMLObservations");
	/** Field VALUE_3_TYPE */
	public static final int VALUE_3_TYPE = 3;
	/** Field VALUE_3 */
	public static final ImportTypeEnumStringType VALUE_3 = new ImportTypeEnumStringType(VALUE_3_TYPE, "AoClimateIndex");
	/** Field VALUE_4_TYPE */
	public static final int VALUE_4_TYPE = 4;
	/** Field VALUE_4 */
	public static final ImportTypeEnumStringType VALUE_4 = new ImportTypeEnumStringType(VALUE_4_TYPE, "Aqualarm");
	/** Field VALUE_5_TYPE */
	public static final int VALUE_5_TYPE = 5;
	/** Field VALUE_5 */
	public static final ImportTypeEnumStringType VALUE_5 = new ImportTypeEnumStringType(VALUE_5_TYPE, "ArcInfoAsciiGrid");
	/** Field VALUE_6_TYPE */
	public static final int VALUE_6_TYPE = 6;
	/** Field VALUE_6 */
	public static final ImportTypeEnumStringType VALUE_6 = new ImportTypeEnumStringType(VALUE_6_TYPE, "ARCWAT_DBF");
	/** Field VALUE_7_TYPE */
	public static final int VALUE_7_TYPE = 7;
	/** Field VALUE_7 */
	public static final ImportTypeEnumStringType VALUE_7 = new ImportTypeEnumStringType(VALUE_7_TYPE, "Bayern");
	/** Field VALUE_8_TYPE */
	public static final int VALUE_8_TYPE = 8;
	/** Field VALUE_8 */
	public static final ImportTypeEnumStringType VALUE_8 = new ImportTypeEnumStringType(VALUE_8_TYPE, "bc2000");
	/** Field VALUE_9_TYPE */
	public static final int VALUE_9_TYPE = 9;
	/** Field VALUE_9 */
	public static final ImportTypeEnumStringType VALUE_9 = new ImportTypeEnumStringType(VALUE_9_TYPE, "bfg");
	/** Field VALUE_10_TYPE */
	public static final int VALUE_10_TYPE = 10;
	/** Field VALUE_10 */
	public static final ImportTypeEnumStringType VALUE_10 = new ImportTypeEnumStringType(VALUE_10_TYPE, "bil");
	/** Field VALUE_11_TYPE */
	public static final int VALUE_11_TYPE = 11;
	/** Field VALUE_11 */
	public static final ImportTypeEnumStringType VALUE_11 = new ImportTypeEnumStringType(VALUE_11_TYPE, "BrazilAna");
	/** Field VALUE_12_TYPE */
	public static final int VALUE_12_TYPE = 12;
	/** Field VALUE_12 */
	public static final ImportTypeEnumStringType VALUE_12 = new ImportTypeEnumStringType(VALUE_12_TYPE, "CanadaMeteo");
	/** Field VALUE_13_TYPE */
	public static final int VALUE_13_TYPE = 13;
	/** Field VALUE_13 */
	public static final ImportTypeEnumStringType VALUE_13 = new ImportTypeEnumStringType(VALUE_13_TYPE, "campbell");
	/** Field VALUE_14_TYPE */
	public static final int VALUE_14_TYPE = 14;
	/** Field VALUE_14 */
	public static final ImportTypeEnumStringType VALUE_14 = new ImportTypeEnumStringType(VALUE_14_TYPE, "CEMIG");
	/** Field VALUE_15_TYPE */
	public static final int VALUE_15_TYPE = 15;
	/** Field VALUE_15 */
	public static final ImportTypeEnumStringType VALUE_15 = new ImportTypeEnumStringType(VALUE_15_TYPE, "cerf");
	/** Field VALUE_16_TYPE */
	public static final int VALUE_16_TYPE = 16;
	/** Field VALUE_16 */
	public static final ImportTypeEnumStringType VALUE_16 = new ImportTypeEnumStringType(VALUE_16_TYPE, "CHC");
	/** Field VALUE_17_TYPE */
	public static final int VALUE_17_TYPE = 17;
	/** Field VALUE_17 */
	public static final ImportTypeEnumStringType VALUE_17 = new ImportTypeEnumStringType(VALUE_17_TYPE, "CorpsFlowsheet");
	/** Field VALUE_18_TYPE */
	public static final int VALUE_18_TYPE = 18;
	/** Field VALUE_18 */
	public static final ImportTypeEnumStringType VALUE_18 = new ImportTypeEnumStringType(VALUE_18_TYPE, "cosmo7_cor");
	/** Field VALUE_19_TYPE */
	public static final int VALUE_19_TYPE = 19;
	/** Field VALUE_19 */
	public static final ImportTypeEnumStringType VALUE_19 = new ImportTypeEnumStringType(VALUE_19_TYPE, "covadem");
	/** Field VALUE_20_TYPE */
	public static final int VALUE_20_TYPE = 20;
	/** Field VALUE_20 */
	public static final ImportTypeEnumStringType VALUE_20 = new ImportTypeEnumStringType(VALUE_20_TYPE, "CroatianHFSResults");
	/** Field VALUE_21_TYPE */
	public static final int VALUE_21_TYPE = 21;
	/** Field VALUE_21 */
	public static final ImportTypeEnumStringType VALUE_21 = new ImportTypeEnumStringType(VALUE_21_TYPE, "CS3xTidalSurge");
	/** Field VALUE_22_TYPE */
	public static final int VALUE_22_TYPE = 22;
	/** Field VALUE_22 */
	public static final ImportTypeEnumStringType VALUE_22 = new ImportTypeEnumStringType(VALUE_22_TYPE, "CyMons");
	/** Field VALUE_23_TYPE */
	public static final int VALUE_23_TYPE = 23;
	/** Field VALUE_23 */
	public static final ImportTypeEnumStringType VALUE_23 = new ImportTypeEnumStringType(VALUE_23_TYPE, "delft3dflow");
	/** Field VALUE_24_TYPE */
	public static final int VALUE_24_TYPE = 24;
	/** Field VALUE_24 */
	public static final ImportTypeEnumStringType VALUE_24 = new ImportTypeEnumStringType(VALUE_24_TYPE, "database");
	/** Field VALUE_25_TYPE */
	public static final int VALUE_25_TYPE = 25;
	/** Field VALUE_25 */
	public static final ImportTypeEnumStringType VALUE_25 = new ImportTypeEnumStringType(VALUE_25_TYPE, "DataWare");
	/** Field VALUE_26_TYPE */
	public static final int VALUE_26_TYPE = 26;
	/** Field VALUE_26 */
	public static final ImportTypeEnumStringType VALUE_26 = new ImportTypeEnumStringType(VALUE_26_TYPE, "DDSC");
	/** Field VALUE_27_TYPE */
	public static final int VALUE_27_TYPE = 27;
	/** Field VALUE_27 */
	public static final ImportTypeEnumStringType VALUE_27 = new ImportTypeEnumStringType(VALUE_27_TYPE, "Delft3dFlow");
	/** Field VALUE_28_TYPE */
	public static final int VALUE_28_TYPE = 28;
	/** Field VALUE_28 */
	public static final ImportTypeEnumStringType VALUE_28 = new ImportTypeEnumStringType(VALUE_28_TYPE, "DHI_PRESA");
	/** Field VALUE_29_TYPE */
	public static final int VALUE_29_TYPE = 29;
	/** Field VALUE_29 */
	public static final ImportTypeEnumStringType VALUE_29 = new ImportTypeEnumStringType(VALUE_29_TYPE, "DigitalDelta");
	/** Field VALUE_30_TYPE */
	public static final int VALUE_30_TYPE = 30;
	/** Field VALUE_30 */
	public static final ImportTypeEnumStringType VALUE_30 = new ImportTypeEnumStringType(VALUE_30_TYPE, "dino");
	/** Field VALUE_31_TYPE */
	public static final int VALUE_31_TYPE = 31;
	/** Field VALUE_31 */
	public static final ImportTypeEnumStringType VALUE_31 = new ImportTypeEnumStringType(VALUE_31_TYPE, "dinoservice");
	/** Field VALUE_32_TYPE */
	public static final int VALUE_32_TYPE = 32;
	/** Field VALUE_32 */
	public static final ImportTypeEnumStringType VALUE_32 = new ImportTypeEnumStringType(VALUE_32_TYPE, "divermon");
	/** Field VALUE_33_TYPE */
	public static final int VALUE_33_TYPE = 33;
	/** Field VALUE_33 */
	public static final ImportTypeEnumStringType VALUE_33 = new ImportTypeEnumStringType(VALUE_33_TYPE, "dwd-gme");
	/** Field VALUE_34_TYPE */
	public static final int VALUE_34_TYPE = 34;
	/** Field VALUE_34 */
	public static final ImportTypeEnumStringType VALUE_34 = new ImportTypeEnumStringType(VALUE_34_TYPE, "dwd-lm");
	/** Field VALUE_35_TYPE */
	public static final int VALUE_35_TYPE = 35;
	/** Field VALUE_35 */
	public static final ImportTypeEnumStringType VALUE_35 = new ImportTypeEnumStringType(VALUE_35_TYPE, "dwd-lm2");
	/** Field VALUE_36_TYPE */
	public static final int VALUE_36_TYPE = 36;
	/** Field VALUE_36 */
	public static final ImportTypeEnumStringType VALUE_36 = new ImportTypeEnumStringType(VALUE_36_TYPE, "dwd8");
	/** Field VALUE_37_TYPE */
	public static final int VALUE_37_TYPE = 37;
	/** Field VALUE_37 */
	public static final ImportTypeEnumStringType VALUE_37 = new ImportTypeEnumStringType(VALUE_37_TYPE, "dwd9");
	/** Field VALUE_38_TYPE */
	public static final int VALUE_38_TYPE = 38;
	/** Field VALUE_38 */
	public static final ImportTypeEnumStringType VALUE_38 = new ImportTypeEnumStringType(VALUE_38_TYPE, "dwd10");
	/** Field VALUE_39_TYPE */
	public static final int VALUE_39_TYPE = 39;
	/** Field VALUE_39 */
	public static final ImportTypeEnumStringType VALUE_39 = new ImportTypeEnumStringType(VALUE_39_TYPE, "DXOnline");
	/** Field VALUE_40_TYPE */
	public static final int VALUE_40_TYPE = 40;
	/** Field VALUE_40 */
	public static final ImportTypeEnumStringType VALUE_40 = new ImportTypeEnumStringType(VALUE_40_TYPE, "ea");
	/** Field VALUE_41_TYPE */
	public static final int VALUE_41_TYPE = 41;
	/** Field VALUE_41 */
	public static final ImportTypeEnumStringType VALUE_41 = new ImportTypeEnumStringType(VALUE_41_TYPE, "easyQ");
	/** Field VALUE_42_TYPE */
	public static final int VALUE_42_TYPE = 42;
	/** Field VALUE_42 */
	public static final ImportTypeEnumStringType VALUE_42 = new ImportTypeEnumStringType(VALUE_42_TYPE, "EDStransmission");
	/** Field VALUE_43_TYPE */
	public static final int VALUE_43_TYPE = 43;
	/** Field VALUE_43 */
	public static final ImportTypeEnumStringType VALUE_43 = new ImportTypeEnumStringType(VALUE_43_TYPE, "EEX");
	/** Field VALUE_44_TYPE */
	public static final int VALUE_44_TYPE = 44;
	/** Field VALUE_44 */
	public static final ImportTypeEnumStringType VALUE_44 = new ImportTypeEnumStringType(VALUE_44_TYPE, "eksw");
	/** Field VALUE_45_TYPE */
	public static final int VALUE_45_TYPE = 45;
	/** Field VALUE_45 */
	public static final ImportTypeEnumStringType VALUE_45 = new ImportTypeEnumStringType(VALUE_45_TYPE, "eksw2005");
	/** Field VALUE_46_TYPE */
	public static final int VALUE_46_TYPE = 46;
	/** Field VALUE_46 */
	public static final ImportTypeEnumStringType VALUE_46 = new ImportTypeEnumStringType(VALUE_46_TYPE, "EnviromonCsv");
	/** Field VALUE_47_TYPE */
	public static final int VALUE_47_TYPE = 47;
	/** Field VALUE_47 */
	public static final ImportTypeEnumStringType VALUE_47 = new ImportTypeEnumStringType(VALUE_47_TYPE, "era15");
	/** Field VALUE_48_TYPE */
	public static final int VALUE_48_TYPE = 48;
	/** Field VALUE_48 */
	public static final ImportTypeEnumStringType VALUE_48 = new ImportTypeEnumStringType(VALUE_48_TYPE, "evn");
	/** Field VALUE_49_TYPE */
	public static final int VALUE_49_TYPE = 49;
	/** Field VALUE_49 */
	public static final ImportTypeEnumStringType VALUE_49 = new ImportTypeEnumStringType(VALUE_49_TYPE, "fewsdatabase");
	/** Field VALUE_50_TYPE */
	public static final int VALUE_50_TYPE = 50;
	/** Field VALUE_50 */
	public static final ImportTypeEnumStringType VALUE_50 = new ImportTypeEnumStringType(VALUE_50_TYPE, "foc");
	/** Field VALUE_51_TYPE */
	public static final int VALUE_51_TYPE = 51;
	/** Field VALUE_51 */
	public static final ImportTypeEnumStringType VALUE_51 = new ImportTypeEnumStringType(VALUE_51_TYPE, "generalCsv");
	/** Field VALUE_52_TYPE */
	public static final int VALUE_52_TYPE = 52;
	/** Field VALUE_52 */
	public static final ImportTypeEnumStringType VALUE_52 = new ImportTypeEnumStringType(VALUE_52_TYPE, "GermanSnow");
	/** Field VALUE_53_TYPE */
	public static final int VALUE_53_TYPE = 53;
	/** Field VALUE_53 */
	public static final ImportTypeEnumStringType VALUE_53 = new ImportTypeEnumStringType(VALUE_53_TYPE, "ghd");
	/** Field VALUE_54_TYPE */
	public static final int VALUE_54_TYPE = 54;
	/** Field VALUE_54 */
	public static final ImportTypeEnumStringType VALUE_54 = new ImportTypeEnumStringType(VALUE_54_TYPE, "grayscaleimage");
	/** Field VALUE_55_TYPE */
	public static final int VALUE_55_TYPE = 55;
	/** Field VALUE_55 */
	public static final ImportTypeEnumStringType VALUE_55 = new ImportTypeEnumStringType(VALUE_55_TYPE, "grib");
	/** Field VALUE_56_TYPE */
	public static final int VALUE_56_TYPE = 56;
	/** Field VALUE_56 */
	public static final ImportTypeEnumStringType VALUE_56 = new ImportTypeEnumStringType(VALUE_56_TYPE, "grib2");
	/** Field VALUE_57_TYPE */
	public static final int VALUE_57_TYPE = 57;
	/** Field VALUE_57 */
	public static final ImportTypeEnumStringType VALUE_57 = new ImportTypeEnumStringType(VALUE_57_TYPE, "gribbasic");
	/** Field VALUE_58_TYPE */
	public static final int VALUE_58_TYPE = 58;
	/** Field VALUE_58 */
	public static final ImportTypeEnumStringType VALUE_58 = new ImportTypeEnumStringType(VALUE_58_TYPE, "gribcosmo");
	/** Field VALUE_59_TYPE */
	public static final int VALUE_59_TYPE = 59;
	/** Field VALUE_59 */
	public static final ImportTypeEnumStringType VALUE_59 = new ImportTypeEnumStringType(VALUE_59_TYPE, "gsod");
	/** Field VALUE_60_TYPE */
	public static final int VALUE_60_TYPE = 60;
	/** Field VALUE_60 */
	public static final ImportTypeEnumStringType VALUE_60 = new ImportTypeEnumStringType(VALUE_60_TYPE, "HCS");
	/** Field VALUE_61_TYPE */
	public static final int VALUE_61_TYPE = 61;
	/** Field VALUE_61 */
	public static final ImportTypeEnumStringType VALUE_61 = new ImportTypeEnumStringType(VALUE_61_TYPE, "hdf4");
	/** Field VALUE_62_TYPE */
	public static final int VALUE_62_TYPE = 62;
	/** Field VALUE_62 */
	public static final ImportTypeEnumStringType VALUE_62 = new ImportTypeEnumStringType(VALUE_62_TYPE, "HecDss");
	/** Field VALUE_63_TYPE */
	public static final int VALUE_63_TYPE = 63;
	/** Field VALUE_63 */
	public static final ImportTypeEnumStringType VALUE_63 = new ImportTypeEnumStringType(VALUE_63_TYPE, "Hessen");
	/** Field VALUE_64_TYPE */
	public static final int VALUE_64_TYPE = 64;
	/** Field VALUE_64 */
	public static final ImportTypeEnumStringType VALUE_64 = new ImportTypeEnumStringType(VALUE_64_TYPE, "HidroInformatica");
	/** Field VALUE_65_TYPE */
	public static final int VALUE_65_TYPE = 65;
	/** Field VALUE_65 */
	public static final ImportTypeEnumStringType VALUE_65 = new ImportTypeEnumStringType(VALUE_65_TYPE, "hims");
	/** Field VALUE_66_TYPE */
	public static final int VALUE_66_TYPE = 66;
	/** Field VALUE_66 */
	public static final ImportTypeEnumStringType VALUE_66 = new ImportTypeEnumStringType(VALUE_66_TYPE, "historicalEventsXML");
	/** Field VALUE_67_TYPE */
	public static final int VALUE_67_TYPE = 67;
	/** Field VALUE_67 */
	public static final ImportTypeEnumStringType VALUE_67 = new ImportTypeEnumStringType(VALUE_67_TYPE, "HVZ-LILA");
	/** Field VALUE_68_TYPE */
	public static final int VALUE_68_TYPE = 68;
	/** Field VALUE_68 */
	public static final ImportTypeEnumStringType VALUE_68 = new ImportTypeEnumStringType(VALUE_68_TYPE, "HYDAMS-XML");
	/** Field VALUE_69_TYPE */
	public static final int VALUE_69_TYPE = 69;
	/** Field VALUE_69 */
	public static final ImportTypeEnumStringType VALUE_69 = new ImportTypeEnumStringType(VALUE_69_TYPE, "hydris");
	/** Field VALUE_70_TYPE */
	public static final int VALUE_70_TYPE = 70;
	/** Field VALUE_70 */
	public static final ImportTypeEnumStringType VALUE_70 = new ImportTypeEnumStringType(VALUE_70_TYPE, "HydroQuebecPRN");
	/** Field VALUE_71_TYPE */
	public static final int VALUE_71_TYPE = 71;
	/** Field VALUE_71 */
	public static final ImportTypeEnumStringType VALUE_71 = new ImportTypeEnumStringType(VALUE_71_TYPE, "hymosTransfer");
	/** Field VALUE_72_TYPE */
	public static final int VALUE_72_TYPE = 72;
	/** Field VALUE_72 */
	public static final ImportTypeEnumStringType VALUE_72 = new ImportTypeEnumStringType(VALUE_72_TYPE, "IFKIS");
	/** Field VALUE_73_TYPE */
	public static final int VALUE_73_TYPE = 73;
	/** Field VALUE_73 */
	public static final ImportTypeEnumStringType VALUE_73 = new ImportTypeEnumStringType(VALUE_73_TYPE, "iHistorian");
	/** Field VALUE_74_TYPE */
	public static final int VALUE_74_TYPE = 74;
	/** Field VALUE_74 */
	public static final ImportTypeEnumStringType VALUE_74 = new ImportTypeEnumStringType(VALUE_74_TYPE, "IJGKlepstanden");
	/** Field VALUE_75_TYPE */
	public static final int VALUE_75_TYPE = 75;
	/** Field VALUE_75 */
	public static final ImportTypeEnumStringType VALUE_75 = new ImportTypeEnumStringType(VALUE_75_TYPE, "IModIDF");
	/** Field VALUE_76_TYPE */
	public static final int VALUE_76_TYPE = 76;
	/** Field VALUE_76 */
	public static final ImportTypeEnumStringType VALUE_76 = new ImportTypeEnumStringType(VALUE_76_TYPE, "IOCSeaLevelMonitoring");
	/** Field VALUE_77_TYPE */
	public static final int VALUE_77_TYPE = 77;
	/** Field VALUE_77 */
	public static final ImportTypeEnumStringType VALUE_77 = new ImportTypeEnumStringType(VALUE_77_TYPE, "IP1");
	/** Field VALUE_78_TYPE */
	public static final int VALUE_78_TYPE = 78;
	/** Field VALUE_78 */
	public static final ImportTypeEnumStringType VALUE_78 = new ImportTypeEnumStringType(VALUE_78_TYPE, "keller");
	/** Field VALUE_79_TYPE */
	public static final int VALUE_79_TYPE = 79;
	/** Field VALUE_79 */
	public static final ImportTypeEnumStringType VALUE_79 = new ImportTypeEnumStringType(VALUE_79_TYPE, "knmi");
	/** Field VALUE_80_TYPE */
	public static final int VALUE_80_TYPE = 80;
	/** Field VALUE_80 */
	public static final ImportTypeEnumStringType VALUE_80 = new ImportTypeEnumStringType(VALUE_80_TYPE, "knmi-hdf5");
	/** Field VALUE_81_TYPE */
	public static final int VALUE_81_TYPE = 81;
	/** Field VALUE_81 */
	public static final ImportTypeEnumStringType VALUE_81 = new ImportTypeEnumStringType(VALUE_81_TYPE, "knmicsv");
	/** Field VALUE_82_TYPE */
	public static final int VALUE_82_TYPE = 82;
	/** Field VALUE_82 */
	public static final ImportTypeEnumStringType VALUE_82 = new ImportTypeEnumStringType(VALUE_82_TYPE, "knmieps");
	/** Field VALUE_83_TYPE */
	public static final int VALUE_83_TYPE = 83;
	/** Field VALUE_83 */
	public static final ImportTypeEnumStringType VALUE_83 = new ImportTypeEnumStringType(VALUE_83_TYPE, "knmievp");
	/** Field VALUE_84_TYPE */
	public static final int VALUE_84_TYPE = 84;
	/** Field VALUE_84 */
	public static final ImportTypeEnumStringType VALUE_84 = new ImportTypeEnumStringType(VALUE_84_TYPE, "knmiiris");
	/** Field VALUE_85_TYPE */
	public static final int VALUE_85_TYPE = 85;
	/** Field VALUE_85 */
	public static final ImportTypeEnumStringType VALUE_85 = new ImportTypeEnumStringType(VALUE_85_TYPE, "knmisynops");
	/** Field VALUE_86_TYPE */
	public static final int VALUE_86_TYPE = 86;
	/** Field VALUE_86 */
	public static final ImportTypeEnumStringType VALUE_86 = new ImportTypeEnumStringType(VALUE_86_TYPE, "LmwHy3m");
	/** Field VALUE_87_TYPE */
	public static final int VALUE_87_TYPE = 87;
	/** Field VALUE_87 */
	public static final ImportTypeEnumStringType VALUE_87 = new ImportTypeEnumStringType(VALUE_87_TYPE, "LmwKnmiCsv");
	/** Field VALUE_88_TYPE */
	public static final int VALUE_88_TYPE = 88;
	/** Field VALUE_88 */
	public static final ImportTypeEnumStringType VALUE_88 = new ImportTypeEnumStringType(VALUE_88_TYPE, "LmwLixhe");
	/** Field VALUE_89_TYPE */
	public static final int VALUE_89_TYPE = 89;
	/** Field VALUE_89 */
	public static final ImportTypeEnumStringType VALUE_89 = new ImportTypeEnumStringType(VALUE_89_TYPE, "LmwUkmo");
	/** Field VALUE_90_TYPE */
	public static final int VALUE_90_TYPE = 90;
	/** Field VALUE_90 */
	public static final ImportTypeEnumStringType VALUE_90 = new ImportTypeEnumStringType(VALUE_90_TYPE, "LmwWallonie");
	/** Field VALUE_91_TYPE */
	public static final int VALUE_91_TYPE = 91;
	/** Field VALUE_91 */
	public static final ImportTypeEnumStringType VALUE_91 = new ImportTypeEnumStringType(VALUE_91_TYPE, "LmwWeatherdata");
	/** Field VALUE_92_TYPE */
	public static final int VALUE_92_TYPE = 92;
	/** Field VALUE_92 */
	public static final ImportTypeEnumStringType VALUE_92 = new ImportTypeEnumStringType(VALUE_92_TYPE, "locationIdsHeaderCsv");
	/** Field VALUE_93_TYPE */
	public static final int VALUE_93_TYPE = 93;
	/** Field VALUE_93 */
	public static final ImportTypeEnumStringType VALUE_93 = new ImportTypeEnumStringType(VALUE_93_TYPE, "lubw");
	/** Field VALUE_94_TYPE */
	public static final int VALUE_94_TYPE = 94;
	/** Field VALUE_94 */
	public static final ImportTypeEnumStringType VALUE_94 = new ImportTypeEnumStringType(VALUE_94_TYPE, "matroos_netcdfmapseries");
	/** Field VALUE_95_TYPE */
	public static final int VALUE_95_TYPE = 95;
	/** Field VALUE_95 */
	public static final ImportTypeEnumStringType VALUE_95 = new ImportTypeEnumStringType(VALUE_95_TYPE, "McIDASArea");
	/** Field VALUE_96_TYPE */
	public static final int VALUE_96_TYPE = 96;
	/** Field VALUE_96 */
	public static final ImportTypeEnumStringType VALUE_96 = new ImportTypeEnumStringType(VALUE_96_TYPE, "MeteoFranceAscii");
	/** Field VALUE_97_TYPE */
	public static final int VALUE_97_TYPE = 97;
	/** Field VALUE_97 */
	public static final ImportTypeEnumStringType VALUE_97 = new ImportTypeEnumStringType(VALUE_97_TYPE, "MetOfficeWW3");
	/** Field VALUE_98_TYPE */
	public static final int VALUE_98_TYPE = 98;
	/** Field VALUE_98 */
	public static final ImportTypeEnumStringType VALUE_98 = new ImportTypeEnumStringType(VALUE_98_TYPE, "Mis");
	/** Field VALUE_99_TYPE */
	public static final int VALUE_99_TYPE = 99;
	/** Field VALUE_99 */
	public static final ImportTypeEnumStringType VALUE_99 = new ImportTypeEnumStringType(VALUE_99_TYPE, "MjoClimateIndex");
	/** Field VALUE_100_TYPE */
	public static final int VALUE_100_TYPE = 100;
	/** Field VALUE_100 */
	public static final ImportTypeEnumStringType VALUE_100 = new ImportTypeEnumStringType(VALUE_100_TYPE, "mm3pCsv");
	/** Field VALUE_101_TYPE */
	public static final int VALUE_101_TYPE = 101;
	/** Field VALUE_101 */
	public static final ImportTypeEnumStringType VALUE_101 = new ImportTypeEnumStringType(VALUE_101_TYPE, "ModisSca");
	/** Field VALUE_102_TYPE */
	public static final int VALUE_102_TYPE = 102;
	/** Field VALUE_102 */
	public static final ImportTypeEnumStringType VALUE_102 = new ImportTypeEnumStringType(VALUE_102_TYPE, "mosaic");
	/** Field VALUE_103_TYPE */
	public static final int VALUE_103_TYPE = 103;
	/** Field VALUE_103 */
	public static final ImportTypeEnumStringType VALUE_103 = new ImportTypeEnumStringType(VALUE_103_TYPE, "mosm");
	/** Field VALUE_104_TYPE */
	public static final int VALUE_104_TYPE = 104;
	/** Field VALUE_104 */
	public static final ImportTypeEnumStringType VALUE_104 = new ImportTypeEnumStringType(VALUE_104_TYPE, "msw");
	/** Field VALUE_105_TYPE */
	public static final int VALUE_105_TYPE = 105;
	/** Field VALUE_105 */
	public static final ImportTypeEnumStringType VALUE_105 = new ImportTypeEnumStringType(VALUE_105_TYPE, "nea");
	/** Field VALUE_106_TYPE */
	public static final int VALUE_106_TYPE = 106;
	/** Field VALUE_106 */
	public static final ImportTypeEnumStringType VALUE_106 = new ImportTypeEnumStringType(VALUE_106_TYPE, "NETCDF-CF_TRAJECTORY");
	/** Field VALUE_107_TYPE */
	public static final int VALUE_107_TYPE = 107;
	/** Field VALUE_107 */
	public static final ImportTypeEnumStringType VALUE_107 = new ImportTypeEnumStringType(VALUE_107_TYPE, "nimrod");
	/** Field VALUE_108_TYPE */
	public static final int VALUE_108_TYPE = 108;
	/** Field VALUE_108 */
	public static final ImportTypeEnumStringType VALUE_108 = new ImportTypeEnumStringType(VALUE_108_TYPE, "noaa_global_forecast_system");
	/** Field VALUE_109_TYPE */
	public static final int VALUE_109_TYPE = 109;
	/** Field VALUE_109 */
	public static final ImportTypeEnumStringType VALUE_109 = new ImportTypeEnumStringType(VALUE_109_TYPE, "noaa_satellite_rainfall_estimate");
	/** Field VALUE_110_TYPE */
	public static final int VALUE_110_TYPE = 110;
	/** Field VALUE_110 */
	public static final ImportTypeEnumStringType VALUE_110 = new ImportTypeEnumStringType(VALUE_110_TYPE, "noos_server");
	/** Field VALUE_111_TYPE */
	public static final int VALUE_111_TYPE = 111;
	/** Field VALUE_111 */
	public static final ImportTypeEnumStringType VALUE_111 = new ImportTypeEnumStringType(VALUE_111_TYPE, "noos_mapseries");
	/** Field VALUE_112_TYPE */
	public static final int VALUE_112_TYPE = 112;
	/** Field VALUE_112 */
	public static final ImportTypeEnumStringType VALUE_112 = new ImportTypeEnumStringType(VALUE_112_TYPE, "noos_timeseries");
	/** Field VALUE_113_TYPE */
	public static final int VALUE_113_TYPE = 113;
	/** Field VALUE_113 */
	public static final ImportTypeEnumStringType VALUE_113 = new ImportTypeEnumStringType(VALUE_113_TYPE, "noos_1dmapseries");
	/** Field VALUE_114_TYPE */
	public static final int VALUE_114_TYPE = 114;
	/** Field VALUE_114 */
	public static final ImportTypeEnumStringType VALUE_114 = new ImportTypeEnumStringType(VALUE_114_TYPE, "ntuquarter");
	/** Field VALUE_115_TYPE */
	public static final int VALUE_115_TYPE = 115;
	/** Field VALUE_115 */
	public static final ImportTypeEnumStringType VALUE_115 = new ImportTypeEnumStringType(VALUE_115_TYPE, "nturain");
	/** Field VALUE_116_TYPE */
	public static final int VALUE_116_TYPE = 116;
	/** Field VALUE_116 */
	public static final ImportTypeEnumStringType VALUE_116 = new ImportTypeEnumStringType(VALUE_116_TYPE, "obserview");
	/** Field VALUE_117_TYPE */
	public static final int VALUE_117_TYPE = 117;
	/** Field VALUE_117 */
	public static final ImportTypeEnumStringType VALUE_117 = new ImportTypeEnumStringType(VALUE_117_TYPE, "ofsde");
	/** Field VALUE_118_TYPE */
	public static final int VALUE_118_TYPE = 118;
	/** Field VALUE_118 */
	public static final ImportTypeEnumStringType VALUE_118 = new ImportTypeEnumStringType(VALUE_118_TYPE, "omc");
	/** Field VALUE_119_TYPE */
	public static final int VALUE_119_TYPE = 119;
	/** Field VALUE_119 */
	public static final ImportTypeEnumStringType VALUE_119 = new ImportTypeEnumStringType(VALUE_119_TYPE, "ONS-CPTEC_ETA");
	/** Field VALUE_120_TYPE */
	public static final int VALUE_120_TYPE = 120;
	/** Field VALUE_120 */
	public static final ImportTypeEnumStringType VALUE_120 = new ImportTypeEnumStringType(VALUE_120_TYPE, "ONS-Synoptic");
	/** Field VALUE_121_TYPE */
	public static final int VALUE_121_TYPE = 121;
	/** Field VALUE_121 */
	public static final ImportTypeEnumStringType VALUE_121 = new ImportTypeEnumStringType(VALUE_121_TYPE, "OSHDAsciiGrid");
	/** Field VALUE_122_TYPE */
	public static final int VALUE_122_TYPE = 122;
	/** Field VALUE_122 */
	public static final ImportTypeEnumStringType VALUE_122 = new ImportTypeEnumStringType(VALUE_122_TYPE, "PdoClimateIndex");
	/** Field VALUE_123_TYPE */
	public static final int VALUE_123_TYPE = 123;
	/** Field VALUE_123 */
	public static final ImportTypeEnumStringType VALUE_123 = new ImportTypeEnumStringType(VALUE_123_TYPE, "pegelonline");
	/** Field VALUE_124_TYPE */
	public static final int VALUE_124_TYPE = 124;
	/** Field VALUE_124 */
	public static final ImportTypeEnumStringType VALUE_124 = new ImportTypeEnumStringType(VALUE_124_TYPE, "pi");
	/** Field VALUE_125_TYPE */
	public static final int VALUE_125_TYPE = 125;
	/** Field VALUE_125 */
	public static final ImportTypeEnumStringType VALUE_125 = new ImportTypeEnumStringType(VALUE_125_TYPE, "pi_ratingcurves");
	/** Field VALUE_126_TYPE */
	public static final int VALUE_126_TYPE = 126;
	/** Field VALUE_126 */
	public static final ImportTypeEnumStringType VALUE_126 = new ImportTypeEnumStringType(VALUE_126_TYPE, "pi_server");
	/** Field VALUE_127_TYPE */
	public static final int VALUE_127_TYPE = 127;
	/** Field VALUE_127 */
	public static final ImportTypeEnumStringType VALUE_127 = new ImportTypeEnumStringType(VALUE_127_TYPE, "pi_tables");
	/** Field VALUE_128_TYPE */
	public static final int VALUE_128_TYPE = 128;
	/** Field VALUE_128 */
	public static final ImportTypeEnumStringType VALUE_128 = new ImportTypeEnumStringType(VALUE_128_TYPE, "piDiagnostics");
	/** Field VALUE_129_TYPE */
	public static final int VALUE_129_TYPE = 129;
	/** Field VALUE_129 */
	public static final ImportTypeEnumStringType VALUE_129 = new ImportTypeEnumStringType(VALUE_129_TYPE, "piMapStack");
	/** Field VALUE_130_TYPE */
	public static final int VALUE_130_TYPE = 130;
	/** Field VALUE_130 */
	public static final ImportTypeEnumStringType VALUE_130 = new ImportTypeEnumStringType(VALUE_130_TYPE, "pmdsynoptici");
	/** Field VALUE_131_TYPE */
	public static final int VALUE_131_TYPE = 131;
	/** Field VALUE_131 */
	public static final ImportTypeEnumStringType VALUE_131 = new ImportTypeEnumStringType(VALUE_131_TYPE, "pmdtelemetric");
	/** Field VALUE_132_TYPE */
	public static final int VALUE_132_TYPE = 132;
	/** Field VALUE_132 */
	public static final ImportTypeEnumStringType VALUE_132 = new ImportTypeEnumStringType(VALUE_132_TYPE, "radolan");
	/** Field VALUE_133_TYPE */
	public static final int VALUE_133_TYPE = 133;
	/** Field VALUE_133 */
	public static final ImportTypeEnumStringType VALUE_133 = new ImportTypeEnumStringType(VALUE_133_TYPE, "rijnlandrtd");
	/** Field VALUE_134_TYPE */
	public static final int VALUE_134_TYPE = 134;
	/** Field VALUE_134 */
	public static final ImportTypeEnumStringType VALUE_134 = new ImportTypeEnumStringType(VALUE_134_TYPE, "RotterdamPort");
	/** Field VALUE_135_TYPE */
	public static final int VALUE_135_TYPE = 135;
	/** Field VALUE_135 */
	public static final ImportTypeEnumStringType VALUE_135 = new ImportTypeEnumStringType(VALUE_135_TYPE, "senamhi");
	/** Field VALUE_136_TYPE */
	public static final int VALUE_136_TYPE = 136;
	/** Field VALUE_136 */
	public static final ImportTypeEnumStringType VALUE_136 = new ImportTypeEnumStringType(VALUE_136_TYPE, "shd");
	/** Field VALUE_137_TYPE */
	public static final int VALUE_137_TYPE = 137;
	/** Field VALUE_137 */
	public static final ImportTypeEnumStringType VALUE_137 = new ImportTypeEnumStringType(VALUE_137_TYPE, "shd-extloc");
	/** Field VALUE_138_TYPE */
	public static final int VALUE_138_TYPE = 138;
	/** Field VALUE_138 */
	public static final ImportTypeEnumStringType VALUE_138 = new ImportTypeEnumStringType(VALUE_138_TYPE, "shef");
	/** Field VALUE_139_TYPE */
	public static final int VALUE_139_TYPE = 139;
	/** Field VALUE_139 */
	public static final ImportTypeEnumStringType VALUE_139 = new ImportTypeEnumStringType(VALUE_139_TYPE, "SingaporeLDS");
	/** Field VALUE_140_TYPE */
	public static final int VALUE_140_TYPE = 140;
	/** Field VALUE_140 */
	public static final ImportTypeEnumStringType VALUE_140 = new ImportTypeEnumStringType(VALUE_140_TYPE, "sma");
	/** Field VALUE_141_TYPE */
	public static final int VALUE_141_TYPE = 141;
	/** Field VALUE_141 */
	public static final ImportTypeEnumStringType VALUE_141 = new ImportTypeEnumStringType(VALUE_141_TYPE, "smaecmwf");
	/** Field VALUE_142_TYPE */
	public static final int VALUE_142_TYPE = 142;
	/** Field VALUE_142 */
	public static final ImportTypeEnumStringType VALUE_142 = new ImportTypeEnumStringType(VALUE_142_TYPE, "sse");
	/** Field VALUE_143_TYPE */
	public static final int VALUE_143_TYPE = 143;
	/** Field VALUE_143 */
	public static final ImportTypeEnumStringType VALUE_143 = new ImportTypeEnumStringType(VALUE_143_TYPE, "swan-spectrum");
	/** Field VALUE_144_TYPE */
	public static final int VALUE_144_TYPE = 144;
	/** Field VALUE_144 */
	public static final ImportTypeEnumStringType VALUE_144 = new ImportTypeEnumStringType(VALUE_144_TYPE, "swe");
	/** Field VALUE_145_TYPE */
	public static final int VALUE_145_TYPE = 145;
	/** Field VALUE_145 */
	public static final ImportTypeEnumStringType VALUE_145 = new ImportTypeEnumStringType(VALUE_145_TYPE, "swissradar");
	/** Field VALUE_146_TYPE */
	public static final int VALUE_146_TYPE = 146;
	/** Field VALUE_146 */
	public static final ImportTypeEnumStringType VALUE_146 = new ImportTypeEnumStringType(VALUE_146_TYPE, "synop");
	/** Field VALUE_147_TYPE */
	public static final int VALUE_147_TYPE = 147;
	/** Field VALUE_147 */
	public static final ImportTypeEnumStringType VALUE_147 = new ImportTypeEnumStringType(VALUE_147_TYPE, "tahmo");
	/** Field VALUE_148_TYPE */
	public static final int VALUE_148_TYPE = 148;
	/** Field VALUE_148 */
	public static final ImportTypeEnumStringType VALUE_148 = new ImportTypeEnumStringType(VALUE_148_TYPE, "tmsi");
	/** Field VALUE_149_TYPE */
	public static final int VALUE_149_TYPE = 149;
	/** Field VALUE_149 */
	public static final ImportTypeEnumStringType VALUE_149 = new ImportTypeEnumStringType(VALUE_149_TYPE, "tmx");
	/** Field VALUE_150_TYPE */
	public static final int VALUE_150_TYPE = 150;
	/** Field VALUE_150 */
	public static final ImportTypeEnumStringType VALUE_150 = new ImportTypeEnumStringType(VALUE_150_TYPE, "tmxCsv");
	/** Field VALUE_151_TYPE */
	public static final int VALUE_151_TYPE = 151;
	/** Field VALUE_151 */
	public static final ImportTypeEnumStringType VALUE_151 = new ImportTypeEnumStringType(VALUE_151_TYPE, "ttrr");
	/** Field VALUE_152_TYPE */
	public static final int VALUE_152_TYPE = 152;
	/** Field VALUE_152 */
	public static final ImportTypeEnumStringType VALUE_152 = new ImportTypeEnumStringType(VALUE_152_TYPE, "TvaDailyWaterViewCsv");
	/** Field VALUE_153_TYPE */
	public static final int VALUE_153_TYPE = 153;
	/** Field VALUE_153 */
	public static final ImportTypeEnumStringType VALUE_153 = new ImportTypeEnumStringType(VALUE_153_TYPE, "TvaHourlyWaterViewCsv");
	/** Field VALUE_154_TYPE */
	public static final int VALUE_154_TYPE = 154;
	/** Field VALUE_154 */
	public static final ImportTypeEnumStringType VALUE_154 = new ImportTypeEnumStringType(VALUE_154_TYPE, "TvaTvaKentuckyBarkley");
	/** Field VALUE_155_TYPE */
	public static final int VALUE_155_TYPE = 155;
	/** Field VALUE_155 */
	public static final ImportTypeEnumStringType VALUE_155 = new ImportTypeEnumStringType(VALUE_155_TYPE, "TvaTransaction");
	/** Field VALUE_156_TYPE */
	public static final int VALUE_156_TYPE = 156;
	/** Field VALUE_156 */
	public static final ImportTypeEnumStringType VALUE_156 = new ImportTypeEnumStringType(VALUE_156_TYPE, "URA");
	/** Field VALUE_157_TYPE */
	public static final int VALUE_157_TYPE = 157;
	/** Field VALUE_157 */
	public static final ImportTypeEnumStringType VALUE_157 = new ImportTypeEnumStringType(VALUE_157_TYPE, "UsgsTwis");
	/** Field VALUE_158_TYPE */
	public static final int VALUE_158_TYPE = 158;
	/** Field VALUE_158 */
	public static final ImportTypeEnumStringType VALUE_158 = new ImportTypeEnumStringType(VALUE_158_TYPE, "UVF");
	/** Field VALUE_159_TYPE */
	public static final int VALUE_159_TYPE = 159;
	/** Field VALUE_159 */
	public static final ImportTypeEnumStringType VALUE_159 = new ImportTypeEnumStringType(VALUE_159_TYPE, "Vigicrues_web");
	/** Field VALUE_160_TYPE */
	public static final int VALUE_160_TYPE = 160;
	/** Field VALUE_160 */
	public static final ImportTypeEnumStringType VALUE_160 = new ImportTypeEnumStringType(VALUE_160_TYPE, "Vigicrues_xml");
	/** Field VALUE_161_TYPE */
	public static final int VALUE_161_TYPE = 161;
	/** Field VALUE_161 */
	public static final ImportTypeEnumStringType VALUE_161 = new ImportTypeEnumStringType(VALUE_161_TYPE, "VQJA");
	/** Field VALUE_162_TYPE */
	public static final int VALUE_162_TYPE = 162;
	/** Field VALUE_162 */
	public static final ImportTypeEnumStringType VALUE_162 = new ImportTypeEnumStringType(VALUE_162_TYPE, "wapdatelemetric");
	/** Field VALUE_163_TYPE */
	public static final int VALUE_163_TYPE = 163;
	/** Field VALUE_163 */
	public static final ImportTypeEnumStringType VALUE_163 = new ImportTypeEnumStringType(VALUE_163_TYPE, "WaterqualityApp");
	/** Field VALUE_164_TYPE */
	public static final int VALUE_164_TYPE = 164;
	/** Field VALUE_164 */
	public static final ImportTypeEnumStringType VALUE_164 = new ImportTypeEnumStringType(VALUE_164_TYPE, "wiski");
	/** Field VALUE_165_TYPE */
	public static final int VALUE_165_TYPE = 165;
	/** Field VALUE_165 */
	public static final ImportTypeEnumStringType VALUE_165 = new ImportTypeEnumStringType(VALUE_165_TYPE, "wiskiservice");
	/** Field VALUE_166_TYPE */
	public static final int VALUE_166_TYPE = 166;
	/** Field VALUE_166 */
	public static final ImportTypeEnumStringType VALUE_166 = new ImportTypeEnumStringType(VALUE_166_TYPE, "wml2");
	/** Field VALUE_167_TYPE */
	public static final int VALUE_167_TYPE = 167;
	/** Field VALUE_167 */
	public static final ImportTypeEnumStringType VALUE_167 = new ImportTypeEnumStringType(VALUE_167_TYPE, "wml2_server");
	/** Field VALUE_168_TYPE */
	public static final int VALUE_168_TYPE = 168;
	/** Field VALUE_168 */
	public static final ImportTypeEnumStringType VALUE_168 = new ImportTypeEnumStringType(VALUE_168_TYPE, "wmoBufr");
	/** Field VALUE_169_TYPE */
	public static final int VALUE_169_TYPE = 169;
	/** Field VALUE_169 */
	public static final ImportTypeEnumStringType VALUE_169 = new ImportTypeEnumStringType(VALUE_169_TYPE, "wmoBufrAscii");
	/** Field VALUE_170_TYPE */
	public static final int VALUE_170_TYPE = 170;
	/** Field VALUE_170 */
	public static final ImportTypeEnumStringType VALUE_170 = new ImportTypeEnumStringType(VALUE_170_TYPE, "WQCSV");
	/** Field VALUE_171_TYPE */
	public static final int VALUE_171_TYPE = 171;
	/** Field VALUE_171 */
	public static final ImportTypeEnumStringType VALUE_171 = new ImportTypeEnumStringType(VALUE_171_TYPE, "WRFGrads");
	/** Field VALUE_172_TYPE */
	public static final int VALUE_172_TYPE = 172;
	/** Field VALUE_172 */
	public static final ImportTypeEnumStringType VALUE_172 = new ImportTypeEnumStringType(VALUE_172_TYPE, "WSCCCsv");
	/** Field VALUE_173_TYPE */
	public static final int VALUE_173_TYPE = 173;
	/** Field VALUE_173 */
	public static final ImportTypeEnumStringType VALUE_173 = new ImportTypeEnumStringType(VALUE_173_TYPE, "wsd");
	/** Field VALUE_174_TYPE */
	public static final int VALUE_174_TYPE = 174;
	/** Field VALUE_174 */
	public static final ImportTypeEnumStringType VALUE_174 = new ImportTypeEnumStringType(VALUE_174_TYPE, "YacyretaImport");
	/** Field VALUE_175_TYPE */
	public static final int VALUE_175_TYPE = 175;
	/** Field VALUE_175 */
	public static final ImportTypeEnumStringType VALUE_175 = new ImportTypeEnumStringType(VALUE_175_TYPE, "ZhiTian");
	/** Field _memberTable */
	private static java.util.Hashtable _memberTable = init();
	/**
	 * Int code of this constant. The -1 start value is always replaced by the constructor, so
	 * every constant holds the number of its VALUE_n_TYPE field, for example 56 for VALUE_56 and
	 * 175 for VALUE_175.
	 */
	private int type = -1;
	/**
	 * Text key of this constant, which toString returns unchanged. It has to equal the key that
	 * init() files the constant under; otherwise a value printed with toString could not be read
	 * back with valueOf.
	 */
	private java.lang.String stringValue = null;

	/**
	 * The constructor is private, so the only instances this class's own code creates are the
	 * static constants above. The caller chooses both the code and the text, and nothing here
	 * checks that either is distinct. Adding a constant therefore means picking a fresh code and a
	 * fresh text by hand, and keeping both in step with the matching put in init().
	 */
	private ImportTypeEnumStringType(final int type, final java.lang.String value) {
		super();
		this.type = type;
		stringValue = value;
	}

	/**
	 * Method enumerate.
	 * @return Enumeration of ImportTypeEnumStringType values
	 */
	public static java.util.Enumeration enumerate() {
		// Returns the values of the shared member table, which yields each of the 176 constants
		// once. The order follows the Hashtable's internal buckets, not the codes or the
		// declaration order, so a caller that needs a stable order must sort, for example by
		// getType(). The Enumeration reads the live table, and no code in this class changes that
		// table after class initialisation.
		return _memberTable.elements();
	}

	/**
	 * Method getType.
	 * @return the type of this ImportTypeEnumStringType
	 */
	public int getType() {
		// Returns the code fixed at construction, which equals one of the VALUE_n_TYPE constants.
		// Those constants are compile-time ints, so callers can switch on getType() with case
		// labels such as VALUE_56_TYPE. For example, valueOf("grib2").getType() returns 56.
		return type;
	}

	/**
	 * Method init.
	 * @return Hashtable
	 */
	private static java.util.Hashtable init() {
		// Runs exactly once, as the initialiser of _memberTable, which is declared after every
		// VALUE_n constant. That order matters: static fields are set from top to bottom, so
		// moving _memberTable above the constants would pass null values to put. Hashtable.put
		// throws NullPointerException on a null value, and class initialisation would then fail.
		// The table starts at default capacity and rehashes several times as the 176 entries go
		// in, a cost paid only once.
		Hashtable members = new Hashtable();
		// The entries are put in code order, from 0 to 175, one per constant. Each key is the same
		// text given to that constant's constructor, which is what makes printed values round-trip
		// through valueOf. Keys are compared with String.equals, so letter case, digits, hyphens
		// and underscores all count.
		members.put("ahd", VALUE_0);
		members.put("AifsML", VALUE_1);
		// Keys are matched whole, never by prefix. valueOf("AifsML") returns VALUE_1 and
		// valueOf("AifsMLObservations") returns VALUE_2, while a partial string such as
		// "AifsMLObs" matches neither and throws.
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
		members.put("campbell", VALUE_13);
		members.put("CEMIG", VALUE_14);
		members.put("cerf", VALUE_15);
		members.put("CHC", VALUE_16);
		members.put("CorpsFlowsheet", VALUE_17);
		// Digits and underscores are part of the key, so only the exact text cosmo7_cor finds
		// VALUE_18. A variant such as cosmo7-cor or cosmo7cor returns null from the table and ends
		// in the exception in valueOf.
		members.put("cosmo7_cor", VALUE_18);
		members.put("covadem", VALUE_19);
		members.put("CroatianHFSResults", VALUE_20);
		members.put("CS3xTidalSurge", VALUE_21);
		members.put("CyMons", VALUE_22);
		// This key and Delft3dFlow, four entries below, differ only in letter case. Because
		// String.equals is case-sensitive, they are two separate entries mapping to two constants,
		// with codes 23 and 27. valueOf("DELFT3DFLOW") matches neither of them.
		members.put("delft3dflow", VALUE_23);
		// The order of the put calls affects neither lookups nor which constant a key finds. Only
		// the key text and the value passed with it matter, so a new entry can go anywhere in this
		// method.
		members.put("database", VALUE_24);
		members.put("DataWare", VALUE_25);
		members.put("DDSC", VALUE_26);
		members.put("Delft3dFlow", VALUE_27);
		members.put("DHI_PRESA", VALUE_28);
		members.put("DigitalDelta", VALUE_29);
		members.put("dino", VALUE_30);
		members.put("dinoservice", VALUE_31);
		members.put("divermon", VALUE_32);
		members.put("dwd-gme", VALUE_33);
		members.put("dwd-lm", VALUE_34);
		// dwd-lm and dwd-lm2 are separate exact keys with codes 34 and 35. Text such as dwd-lm3 is
		// not covered by either and makes valueOf throw.
		members.put("dwd-lm2", VALUE_35);
		members.put("dwd8", VALUE_36);
		members.put("dwd9", VALUE_37);
		// dwd8, dwd9 and dwd10 are three unrelated entries with codes 36 to 38, not a numbered
		// range. The table knows nothing of the pattern, so dwd11 falls through to the exception
		// in valueOf.
		members.put("dwd10", VALUE_38);
		members.put("DXOnline", VALUE_39);
		members.put("ea", VALUE_40);
		members.put("easyQ", VALUE_41);
		members.put("EDStransmission", VALUE_42);
		members.put("EEX", VALUE_43);
		members.put("eksw", VALUE_44);
		// There is no prefix or suffix matching. valueOf("eksw2005") returns VALUE_45 and
		// valueOf("eksw") returns VALUE_44, while "eksw2" throws IllegalArgumentException.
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
		// Worked example: valueOf("grib2") finds this entry and returns VALUE_56, whose getType()
		// is 56 and whose toString() is grib2 again. valueOf("grib") returns VALUE_55, and
		// valueOf("GRIB2") throws.
		members.put("grib2", VALUE_56);
		members.put("gribbasic", VALUE_57);
		members.put("gribcosmo", VALUE_58);
		members.put("gsod", VALUE_59);
		members.put("HCS", VALUE_60);
		members.put("hdf4", VALUE_61);
		members.put("HecDss", VALUE_62);
		members.put("Hessen", VALUE_63);
		members.put("HidroInformatica", VALUE_64);
		members.put("hims", VALUE_65);
		members.put("historicalEventsXML", VALUE_66);
		// Hyphens, like the one in HVZ-LILA and in HYDAMS-XML on the next entry, are stored
		// verbatim. Replacing one with a space or an underscore produces a different string that
		// the table does not hold.
		members.put("HVZ-LILA", VALUE_67);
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
		// knmi-hdf5 is independent of knmi two lines above. A lookup of knmi returns VALUE_79 and
		// never VALUE_80, since Hashtable matches complete keys only.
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
		// This key mixes upper case, a hyphen and an underscore, and all three must be supplied
		// exactly as stored. The lowercase form netcdf-cf_trajectory is not found.
		members.put("NETCDF-CF_TRAJECTORY", VALUE_106);
		members.put("nimrod", VALUE_107);
		members.put("noaa_global_forecast_system", VALUE_108);
		members.put("noaa_satellite_rainfall_estimate", VALUE_109);
		members.put("noos_server", VALUE_110);
		members.put("noos_mapseries", VALUE_111);
		members.put("noos_timeseries", VALUE_112);
		// The four noos_ keys, codes 110 to 113, share a prefix but are separate entries. The text
		// after the underscore alone selects the constant, and a bare noos is not a key.
		members.put("noos_1dmapseries", VALUE_113);
		members.put("ntuquarter", VALUE_114);
		members.put("nturain", VALUE_115);
		members.put("obserview", VALUE_116);
		members.put("ofsde", VALUE_117);
		members.put("omc", VALUE_118);
		members.put("ONS-CPTEC_ETA", VALUE_119);
		members.put("ONS-Synoptic", VALUE_120);
		members.put("OSHDAsciiGrid", VALUE_121);
		members.put("PdoClimateIndex", VALUE_122);
		members.put("pegelonline", VALUE_123);
		// Even the shortest keys, such as pi here and ea earlier, are matched only in full.
		// valueOf does not trim its argument, so " pi" with a leading space throws instead of
		// returning VALUE_124.
		members.put("pi", VALUE_124);
		members.put("pi_ratingcurves", VALUE_125);
		members.put("pi_server", VALUE_126);
		members.put("pi_tables", VALUE_127);
		members.put("piDiagnostics", VALUE_128);
		// pi, pi_ratingcurves, pi_server, pi_tables, piDiagnostics and piMapStack are six distinct
		// keys with codes 124 to 129. A lookup picks exactly one of them, according to the full
		// text.
		members.put("piMapStack", VALUE_129);
		members.put("pmdsynoptici", VALUE_130);
		members.put("pmdtelemetric", VALUE_131);
		members.put("radolan", VALUE_132);
		members.put("rijnlandrtd", VALUE_133);
		members.put("RotterdamPort", VALUE_134);
		members.put("senamhi", VALUE_135);
		members.put("shd", VALUE_136);
		// shd-extloc maps to VALUE_137, and shd alone maps to VALUE_136. Neither lookup can return
		// the other constant.
		members.put("shd-extloc", VALUE_137);
		members.put("shef", VALUE_138);
		members.put("SingaporeLDS", VALUE_139);
		members.put("sma", VALUE_140);
		members.put("smaecmwf", VALUE_141);
		members.put("sse", VALUE_142);
		members.put("swan-spectrum", VALUE_143);
		members.put("swe", VALUE_144);
		members.put("swissradar", VALUE_145);
		members.put("synop", VALUE_146);
		members.put("tahmo", VALUE_147);
		members.put("tmsi", VALUE_148);
		members.put("tmx", VALUE_149);
		// tmx and tmxCsv keep their case difference. valueOf("tmxcsv") does not find VALUE_150,
		// because the capital C is part of the key.
		members.put("tmxCsv", VALUE_150);
		members.put("ttrr", VALUE_151);
		members.put("TvaDailyWaterViewCsv", VALUE_152);
		members.put("TvaHourlyWaterViewCsv", VALUE_153);
		members.put("TvaTvaKentuckyBarkley", VALUE_154);
		members.put("TvaTransaction", VALUE_155);
		members.put("URA", VALUE_156);
		members.put("UsgsTwis", VALUE_157);
		members.put("UVF", VALUE_158);
		members.put("Vigicrues_web", VALUE_159);
		members.put("Vigicrues_xml", VALUE_160);
		members.put("VQJA", VALUE_161);
		members.put("wapdatelemetric", VALUE_162);
		members.put("WaterqualityApp", VALUE_163);
		members.put("wiski", VALUE_164);
		members.put("wiskiservice", VALUE_165);
		members.put("wml2", VALUE_166);
		// wml2_server and wml2 are separate keys with codes 167 and 166. The underscore suffix is
		// not stripped or interpreted.
		members.put("wml2_server", VALUE_167);
		members.put("wmoBufr", VALUE_168);
		members.put("wmoBufrAscii", VALUE_169);
		members.put("WQCSV", VALUE_170);
		members.put("WRFGrads", VALUE_171);
		members.put("WSCCCsv", VALUE_172);
		members.put("wsd", VALUE_173);
		members.put("YacyretaImport", VALUE_174);
		// VALUE_175 carries the highest code in use. A new constant would take code 176 and needs
		// its own put in this method, because nothing else adds entries; without one, neither
		// valueOf nor enumerate would ever see it.
		members.put("ZhiTian", VALUE_175);
		// The table is returned as built and stored in _memberTable. Hashtable methods are
		// synchronized, and no code in this class writes to the table afterwards, so later valueOf
		// and enumerate calls only read it.
		return members;
	}

	/**
	 * Method toString.
	 * @return the String representation of this type
	 */
	public java.lang.String toString() {
		// Returns the text key, not the field name or the code. For example, VALUE_18.toString()
		// gives cosmo7_cor, which valueOf maps back to VALUE_18.
		return stringValue;
	}

	/**
	 * Method valueOf.
	 * @param string
	 * @return the type defined by the specified String
	 */
	public static ImportTypeEnumStringType valueOf(final java.lang.String string) {
		// Starts as null so that a null argument skips the lookup and reaches the same error path
		// as an unknown key. Calling Hashtable.get(null) would instead throw NullPointerException
		// with no message.
		java.lang.Object obj = null;
		if (string != null) {
			// Exact lookup through String.hashCode and String.equals, with no trimming or case
			// folding. Inputs such as "Grib" or " grib" therefore come back as null here.
			obj = _memberTable.get(string);
		}
		// Both cases end here: a null argument, and a key the table does not hold. No default
		// constant is returned; the caller always gets either a real constant or an exception.
		if (obj == null) {
			// Concatenating a null string yields the text null, so valueOf(null) reports 'null' is
			// not a valid ImportTypeEnumStringType. valueOf("GRIB") reports 'GRIB' is not a valid
			// ImportTypeEnumStringType, quoting the input unchanged.
			String err = "'" + string + "' is not a valid ImportTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		// The cast cannot fail, because init() stores only ImportTypeEnumStringType values. The
		// same singleton is returned on every call, so two lookups of one key give the identical
		// reference, and comparing with == against the constants works for results of this method.
		return (ImportTypeEnumStringType) obj;
	}
}
