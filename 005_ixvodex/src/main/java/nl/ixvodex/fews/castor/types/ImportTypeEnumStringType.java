package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ImportTypeEnumStringType.
 */
public class ImportTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field VALUE_0.
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * The instance of the VALUE_0 type
     */
    public static final ImportTypeEnumStringType VALUE_0 = new ImportTypeEnumStringType(VALUE_0_TYPE, "ahd");

    /**
     * Field VALUE_1.
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * The instance of the VALUE_1 type
     */
    public static final ImportTypeEnumStringType VALUE_1 = new ImportTypeEnumStringType(VALUE_1_TYPE, "AifsML");

    /**
     * Field VALUE_2.
     */
    public static final int VALUE_2_TYPE = 2;

    /**
     * The instance of the VALUE_2 type
     */
    public static final ImportTypeEnumStringType VALUE_2 = new ImportTypeEnumStringType(VALUE_2_TYPE, "AifsMLArea");

    /**
     * Field VALUE_3.
     */
    public static final int VALUE_3_TYPE = 3;

    /**
     * The instance of the VALUE_3 type
     */
    public static final ImportTypeEnumStringType VALUE_3 = new ImportTypeEnumStringType(VALUE_3_TYPE, "AifsMLHazard");

    /**
     * Field VALUE_4.
     */
    public static final int VALUE_4_TYPE = 4;

    /**
     * The instance of the VALUE_4 type
     */
    public static final ImportTypeEnumStringType VALUE_4 = new ImportTypeEnumStringType(VALUE_4_TYPE, "AifsMLObservations");

    /**
     * Field VALUE_5.
     */
    public static final int VALUE_5_TYPE = 5;

    /**
     * The instance of the VALUE_5 type
     */
    public static final ImportTypeEnumStringType VALUE_5 = new ImportTypeEnumStringType(VALUE_5_TYPE, "Akvo");

    /**
     * Field VALUE_6.
     */
    public static final int VALUE_6_TYPE = 6;

    /**
     * The instance of the VALUE_6 type
     */
    public static final ImportTypeEnumStringType VALUE_6 = new ImportTypeEnumStringType(VALUE_6_TYPE, "AoClimateIndex");

    /**
     * Field VALUE_7.
     */
    public static final int VALUE_7_TYPE = 7;

    /**
     * The instance of the VALUE_7 type
     */
    public static final ImportTypeEnumStringType VALUE_7 = new ImportTypeEnumStringType(VALUE_7_TYPE, "Aqualarm");

    /**
     * Field VALUE_8.
     */
    public static final int VALUE_8_TYPE = 8;

    /**
     * The instance of the VALUE_8 type
     */
    public static final ImportTypeEnumStringType VALUE_8 = new ImportTypeEnumStringType(VALUE_8_TYPE, "AqualarmRest");

    /**
     * Field VALUE_9.
     */
    public static final int VALUE_9_TYPE = 9;

    /**
     * The instance of the VALUE_9 type
     */
    public static final ImportTypeEnumStringType VALUE_9 = new ImportTypeEnumStringType(VALUE_9_TYPE, "ArcInfoAsciiGrid");

    /**
     * Field VALUE_10.
     */
    public static final int VALUE_10_TYPE = 10;

    /**
     * The instance of the VALUE_10 type
     */
    public static final ImportTypeEnumStringType VALUE_10 = new ImportTypeEnumStringType(VALUE_10_TYPE, "ARCWAT_DBF");

    /**
     * Field VALUE_11.
     */
    public static final int VALUE_11_TYPE = 11;

    /**
     * The instance of the VALUE_11 type
     */
    public static final ImportTypeEnumStringType VALUE_11 = new ImportTypeEnumStringType(VALUE_11_TYPE, "AsciiGrid");

    /**
     * Field VALUE_12.
     */
    public static final int VALUE_12_TYPE = 12;

    /**
     * The instance of the VALUE_12 type
     */
    public static final ImportTypeEnumStringType VALUE_12 = new ImportTypeEnumStringType(VALUE_12_TYPE, "AsciiGridWithOptionalFooterLines");

    /**
     * Field VALUE_13.
     */
    public static final int VALUE_13_TYPE = 13;

    /**
     * The instance of the VALUE_13 type
     */
    public static final ImportTypeEnumStringType VALUE_13 = new ImportTypeEnumStringType(VALUE_13_TYPE, "AzureIotHub");

    /**
     * Field VALUE_14.
     */
    public static final int VALUE_14_TYPE = 14;

    /**
     * The instance of the VALUE_14 type
     */
    public static final ImportTypeEnumStringType VALUE_14 = new ImportTypeEnumStringType(VALUE_14_TYPE, "Bayern");

    /**
     * Field VALUE_15.
     */
    public static final int VALUE_15_TYPE = 15;

    /**
     * The instance of the VALUE_15 type
     */
    public static final ImportTypeEnumStringType VALUE_15 = new ImportTypeEnumStringType(VALUE_15_TYPE, "bc2000");

    /**
     * Field VALUE_16.
     */
    public static final int VALUE_16_TYPE = 16;

    /**
     * The instance of the VALUE_16 type
     */
    public static final ImportTypeEnumStringType VALUE_16 = new ImportTypeEnumStringType(VALUE_16_TYPE, "bfg");

    /**
     * Field VALUE_17.
     */
    public static final int VALUE_17_TYPE = 17;

    /**
     * The instance of the VALUE_17 type
     */
    public static final ImportTypeEnumStringType VALUE_17 = new ImportTypeEnumStringType(VALUE_17_TYPE, "bil");

    /**
     * Field VALUE_18.
     */
    public static final int VALUE_18_TYPE = 18;

    /**
     * The instance of the VALUE_18 type
     */
    public static final ImportTypeEnumStringType VALUE_18 = new ImportTypeEnumStringType(VALUE_18_TYPE, "BILBIPBSQ");

    /**
     * Field VALUE_19.
     */
    public static final int VALUE_19_TYPE = 19;

    /**
     * The instance of the VALUE_19 type
     */
    public static final ImportTypeEnumStringType VALUE_19 = new ImportTypeEnumStringType(VALUE_19_TYPE, "BMALatest");

    /**
     * Field VALUE_20.
     */
    public static final int VALUE_20_TYPE = 20;

    /**
     * The instance of the VALUE_20 type
     */
    public static final ImportTypeEnumStringType VALUE_20 = new ImportTypeEnumStringType(VALUE_20_TYPE, "BMADay");

    /**
     * Field VALUE_21.
     */
    public static final int VALUE_21_TYPE = 21;

    /**
     * The instance of the VALUE_21 type
     */
    public static final ImportTypeEnumStringType VALUE_21 = new ImportTypeEnumStringType(VALUE_21_TYPE, "BUFR");

    /**
     * Field VALUE_22.
     */
    public static final int VALUE_22_TYPE = 22;

    /**
     * The instance of the VALUE_22 type
     */
    public static final ImportTypeEnumStringType VALUE_22 = new ImportTypeEnumStringType(VALUE_22_TYPE, "BrazilAna");

    /**
     * Field VALUE_23.
     */
    public static final int VALUE_23_TYPE = 23;

    /**
     * The instance of the VALUE_23 type
     */
    public static final ImportTypeEnumStringType VALUE_23 = new ImportTypeEnumStringType(VALUE_23_TYPE, "CanadaDFO");

    /**
     * Field VALUE_24.
     */
    public static final int VALUE_24_TYPE = 24;

    /**
     * The instance of the VALUE_24 type
     */
    public static final ImportTypeEnumStringType VALUE_24 = new ImportTypeEnumStringType(VALUE_24_TYPE, "CanadaMeteo");

    /**
     * Field VALUE_25.
     */
    public static final int VALUE_25_TYPE = 25;

    /**
     * The instance of the VALUE_25 type
     */
    public static final ImportTypeEnumStringType VALUE_25 = new ImportTypeEnumStringType(VALUE_25_TYPE, "CanadaMeteoWCS");

    /**
     * Field VALUE_26.
     */
    public static final int VALUE_26_TYPE = 26;

    /**
     * The instance of the VALUE_26 type
     */
    public static final ImportTypeEnumStringType VALUE_26 = new ImportTypeEnumStringType(VALUE_26_TYPE, "campbell");

    /**
     * Field VALUE_27.
     */
    public static final int VALUE_27_TYPE = 27;

    /**
     * The instance of the VALUE_27 type
     */
    public static final ImportTypeEnumStringType VALUE_27 = new ImportTypeEnumStringType(VALUE_27_TYPE, "CapAlert");

    /**
     * Field VALUE_28.
     */
    public static final int VALUE_28_TYPE = 28;

    /**
     * The instance of the VALUE_28 type
     */
    public static final ImportTypeEnumStringType VALUE_28 = new ImportTypeEnumStringType(VALUE_28_TYPE, "CapAlerts");

    /**
     * Field VALUE_29.
     */
    public static final int VALUE_29_TYPE = 29;

    /**
     * The instance of the VALUE_29 type
     */
    public static final ImportTypeEnumStringType VALUE_29 = new ImportTypeEnumStringType(VALUE_29_TYPE, "CEMIG");

    /**
     * Field VALUE_30.
     */
    public static final int VALUE_30_TYPE = 30;

    /**
     * The instance of the VALUE_30 type
     */
    public static final ImportTypeEnumStringType VALUE_30 = new ImportTypeEnumStringType(VALUE_30_TYPE, "cerf");

    /**
     * Field VALUE_31.
     */
    public static final int VALUE_31_TYPE = 31;

    /**
     * The instance of the VALUE_31 type
     */
    public static final ImportTypeEnumStringType VALUE_31 = new ImportTypeEnumStringType(VALUE_31_TYPE, "CHC");

    /**
     * Field VALUE_32.
     */
    public static final int VALUE_32_TYPE = 32;

    /**
     * The instance of the VALUE_32 type
     */
    public static final ImportTypeEnumStringType VALUE_32 = new ImportTypeEnumStringType(VALUE_32_TYPE, "Cmems");

    /**
     * Field VALUE_33.
     */
    public static final int VALUE_33_TYPE = 33;

    /**
     * The instance of the VALUE_33 type
     */
    public static final ImportTypeEnumStringType VALUE_33 = new ImportTypeEnumStringType(VALUE_33_TYPE, "CorpsFlowsheet");

    /**
     * Field VALUE_34.
     */
    public static final int VALUE_34_TYPE = 34;

    /**
     * The instance of the VALUE_34 type
     */
    public static final ImportTypeEnumStringType VALUE_34 = new ImportTypeEnumStringType(VALUE_34_TYPE, "cosmo7_cor");

    /**
     * Field VALUE_35.
     */
    public static final int VALUE_35_TYPE = 35;

    /**
     * The instance of the VALUE_35 type
     */
    public static final ImportTypeEnumStringType VALUE_35 = new ImportTypeEnumStringType(VALUE_35_TYPE, "covadem");

    /**
     * Field VALUE_36.
     */
    public static final int VALUE_36_TYPE = 36;

    /**
     * The instance of the VALUE_36 type
     */
    public static final ImportTypeEnumStringType VALUE_36 = new ImportTypeEnumStringType(VALUE_36_TYPE, "covademTrack");

    /**
     * Field VALUE_37.
     */
    public static final int VALUE_37_TYPE = 37;

    /**
     * The instance of the VALUE_37 type
     */
    public static final ImportTypeEnumStringType VALUE_37 = new ImportTypeEnumStringType(VALUE_37_TYPE, "covademTrack2");

    /**
     * Field VALUE_38.
     */
    public static final int VALUE_38_TYPE = 38;

    /**
     * The instance of the VALUE_38 type
     */
    public static final ImportTypeEnumStringType VALUE_38 = new ImportTypeEnumStringType(VALUE_38_TYPE, "CroatianHFSResults");

    /**
     * Field VALUE_39.
     */
    public static final int VALUE_39_TYPE = 39;

    /**
     * The instance of the VALUE_39 type
     */
    public static final ImportTypeEnumStringType VALUE_39 = new ImportTypeEnumStringType(VALUE_39_TYPE, "CS3xTidalSurge");

    /**
     * Field VALUE_40.
     */
    public static final int VALUE_40_TYPE = 40;

    /**
     * The instance of the VALUE_40 type
     */
    public static final ImportTypeEnumStringType VALUE_40 = new ImportTypeEnumStringType(VALUE_40_TYPE, "CSV");

    /**
     * Field VALUE_41.
     */
    public static final int VALUE_41_TYPE = 41;

    /**
     * The instance of the VALUE_41 type
     */
    public static final ImportTypeEnumStringType VALUE_41 = new ImportTypeEnumStringType(VALUE_41_TYPE, "CyMons");

    /**
     * Field VALUE_42.
     */
    public static final int VALUE_42_TYPE = 42;

    /**
     * The instance of the VALUE_42 type
     */
    public static final ImportTypeEnumStringType VALUE_42 = new ImportTypeEnumStringType(VALUE_42_TYPE, "delft3dflow");

    /**
     * Field VALUE_43.
     */
    public static final int VALUE_43_TYPE = 43;

    /**
     * The instance of the VALUE_43 type
     */
    public static final ImportTypeEnumStringType VALUE_43 = new ImportTypeEnumStringType(VALUE_43_TYPE, "database");

    /**
     * Field VALUE_44.
     */
    public static final int VALUE_44_TYPE = 44;

    /**
     * The instance of the VALUE_44 type
     */
    public static final ImportTypeEnumStringType VALUE_44 = new ImportTypeEnumStringType(VALUE_44_TYPE, "DataWare");

    /**
     * Field VALUE_45.
     */
    public static final int VALUE_45_TYPE = 45;

    /**
     * The instance of the VALUE_45 type
     */
    public static final ImportTypeEnumStringType VALUE_45 = new ImportTypeEnumStringType(VALUE_45_TYPE, "DDSC");

    /**
     * Field VALUE_46.
     */
    public static final int VALUE_46_TYPE = 46;

    /**
     * The instance of the VALUE_46 type
     */
    public static final ImportTypeEnumStringType VALUE_46 = new ImportTypeEnumStringType(VALUE_46_TYPE, "Delft3dFlow");

    /**
     * Field VALUE_47.
     */
    public static final int VALUE_47_TYPE = 47;

    /**
     * The instance of the VALUE_47 type
     */
    public static final ImportTypeEnumStringType VALUE_47 = new ImportTypeEnumStringType(VALUE_47_TYPE, "DHI_PRESA");

    /**
     * Field VALUE_48.
     */
    public static final int VALUE_48_TYPE = 48;

    /**
     * The instance of the VALUE_48 type
     */
    public static final ImportTypeEnumStringType VALUE_48 = new ImportTypeEnumStringType(VALUE_48_TYPE, "DHILAWRArcInfoAsciiGrid");

    /**
     * Field VALUE_49.
     */
    public static final int VALUE_49_TYPE = 49;

    /**
     * The instance of the VALUE_49 type
     */
    public static final ImportTypeEnumStringType VALUE_49 = new ImportTypeEnumStringType(VALUE_49_TYPE, "DigitalDelta");

    /**
     * Field VALUE_50.
     */
    public static final int VALUE_50_TYPE = 50;

    /**
     * The instance of the VALUE_50 type
     */
    public static final ImportTypeEnumStringType VALUE_50 = new ImportTypeEnumStringType(VALUE_50_TYPE, "dino");

    /**
     * Field VALUE_51.
     */
    public static final int VALUE_51_TYPE = 51;

    /**
     * The instance of the VALUE_51 type
     */
    public static final ImportTypeEnumStringType VALUE_51 = new ImportTypeEnumStringType(VALUE_51_TYPE, "dinoservice");

    /**
     * Field VALUE_52.
     */
    public static final int VALUE_52_TYPE = 52;

    /**
     * The instance of the VALUE_52 type
     */
    public static final ImportTypeEnumStringType VALUE_52 = new ImportTypeEnumStringType(VALUE_52_TYPE, "divermon");

    /**
     * Field VALUE_53.
     */
    public static final int VALUE_53_TYPE = 53;

    /**
     * The instance of the VALUE_53 type
     */
    public static final ImportTypeEnumStringType VALUE_53 = new ImportTypeEnumStringType(VALUE_53_TYPE, "dwd-gme");

    /**
     * Field VALUE_54.
     */
    public static final int VALUE_54_TYPE = 54;

    /**
     * The instance of the VALUE_54 type
     */
    public static final ImportTypeEnumStringType VALUE_54 = new ImportTypeEnumStringType(VALUE_54_TYPE, "dwd-lm");

    /**
     * Field VALUE_55.
     */
    public static final int VALUE_55_TYPE = 55;

    /**
     * The instance of the VALUE_55 type
     */
    public static final ImportTypeEnumStringType VALUE_55 = new ImportTypeEnumStringType(VALUE_55_TYPE, "dwd-lm2");

    /**
     * Field VALUE_56.
     */
    public static final int VALUE_56_TYPE = 56;

    /**
     * The instance of the VALUE_56 type
     */
    public static final ImportTypeEnumStringType VALUE_56 = new ImportTypeEnumStringType(VALUE_56_TYPE, "dwd8");

    /**
     * Field VALUE_57.
     */
    public static final int VALUE_57_TYPE = 57;

    /**
     * The instance of the VALUE_57 type
     */
    public static final ImportTypeEnumStringType VALUE_57 = new ImportTypeEnumStringType(VALUE_57_TYPE, "dwd9");

    /**
     * Field VALUE_58.
     */
    public static final int VALUE_58_TYPE = 58;

    /**
     * The instance of the VALUE_58 type
     */
    public static final ImportTypeEnumStringType VALUE_58 = new ImportTypeEnumStringType(VALUE_58_TYPE, "dwd10");

    /**
     * Field VALUE_59.
     */
    public static final int VALUE_59_TYPE = 59;

    /**
     * The instance of the VALUE_59 type
     */
    public static final ImportTypeEnumStringType VALUE_59 = new ImportTypeEnumStringType(VALUE_59_TYPE, "DXOFFLINE");

    /**
     * Field VALUE_60.
     */
    public static final int VALUE_60_TYPE = 60;

    /**
     * The instance of the VALUE_60 type
     */
    public static final ImportTypeEnumStringType VALUE_60 = new ImportTypeEnumStringType(VALUE_60_TYPE, "DXOnline");

    /**
     * Field VALUE_61.
     */
    public static final int VALUE_61_TYPE = 61;

    /**
     * The instance of the VALUE_61 type
     */
    public static final ImportTypeEnumStringType VALUE_61 = new ImportTypeEnumStringType(VALUE_61_TYPE, "ea");

    /**
     * Field VALUE_62.
     */
    public static final int VALUE_62_TYPE = 62;

    /**
     * The instance of the VALUE_62 type
     */
    public static final ImportTypeEnumStringType VALUE_62 = new ImportTypeEnumStringType(VALUE_62_TYPE, "EARS_Satellite_Rainfall_Estimate");

    /**
     * Field VALUE_63.
     */
    public static final int VALUE_63_TYPE = 63;

    /**
     * The instance of the VALUE_63 type
     */
    public static final ImportTypeEnumStringType VALUE_63 = new ImportTypeEnumStringType(VALUE_63_TYPE, "easyQ");

    /**
     * Field VALUE_64.
     */
    public static final int VALUE_64_TYPE = 64;

    /**
     * The instance of the VALUE_64 type
     */
    public static final ImportTypeEnumStringType VALUE_64 = new ImportTypeEnumStringType(VALUE_64_TYPE, "ECTemperature");

    /**
     * Field VALUE_65.
     */
    public static final int VALUE_65_TYPE = 65;

    /**
     * The instance of the VALUE_65 type
     */
    public static final ImportTypeEnumStringType VALUE_65 = new ImportTypeEnumStringType(VALUE_65_TYPE, "EDSHydrothermal");

    /**
     * Field VALUE_66.
     */
    public static final int VALUE_66_TYPE = 66;

    /**
     * The instance of the VALUE_66 type
     */
    public static final ImportTypeEnumStringType VALUE_66 = new ImportTypeEnumStringType(VALUE_66_TYPE, "EDStransmission");

    /**
     * Field VALUE_67.
     */
    public static final int VALUE_67_TYPE = 67;

    /**
     * The instance of the VALUE_67 type
     */
    public static final ImportTypeEnumStringType VALUE_67 = new ImportTypeEnumStringType(VALUE_67_TYPE, "EEX");

    /**
     * Field VALUE_68.
     */
    public static final int VALUE_68_TYPE = 68;

    /**
     * The instance of the VALUE_68 type
     */
    public static final ImportTypeEnumStringType VALUE_68 = new ImportTypeEnumStringType(VALUE_68_TYPE, "EHDCC");

    /**
     * Field VALUE_69.
     */
    public static final int VALUE_69_TYPE = 69;

    /**
     * The instance of the VALUE_69 type
     */
    public static final ImportTypeEnumStringType VALUE_69 = new ImportTypeEnumStringType(VALUE_69_TYPE, "eksw");

    /**
     * Field VALUE_70.
     */
    public static final int VALUE_70_TYPE = 70;

    /**
     * The instance of the VALUE_70 type
     */
    public static final ImportTypeEnumStringType VALUE_70 = new ImportTypeEnumStringType(VALUE_70_TYPE, "eksw2005");

    /**
     * Field VALUE_71.
     */
    public static final int VALUE_71_TYPE = 71;

    /**
     * The instance of the VALUE_71 type
     */
    public static final ImportTypeEnumStringType VALUE_71 = new ImportTypeEnumStringType(VALUE_71_TYPE, "EnviromonCsv");

    /**
     * Field VALUE_72.
     */
    public static final int VALUE_72_TYPE = 72;

    /**
     * The instance of the VALUE_72 type
     */
    public static final ImportTypeEnumStringType VALUE_72 = new ImportTypeEnumStringType(VALUE_72_TYPE, "era15");

    /**
     * Field VALUE_73.
     */
    public static final int VALUE_73_TYPE = 73;

    /**
     * The instance of the VALUE_73 type
     */
    public static final ImportTypeEnumStringType VALUE_73 = new ImportTypeEnumStringType(VALUE_73_TYPE, "EtaSmn");

    /**
     * Field VALUE_74.
     */
    public static final int VALUE_74_TYPE = 74;

    /**
     * The instance of the VALUE_74 type
     */
    public static final ImportTypeEnumStringType VALUE_74 = new ImportTypeEnumStringType(VALUE_74_TYPE, "evn");

    /**
     * Field VALUE_75.
     */
    public static final int VALUE_75_TYPE = 75;

    /**
     * The instance of the VALUE_75 type
     */
    public static final ImportTypeEnumStringType VALUE_75 = new ImportTypeEnumStringType(VALUE_75_TYPE, "Farm21");

    /**
     * Field VALUE_76.
     */
    public static final int VALUE_76_TYPE = 76;

    /**
     * The instance of the VALUE_76 type
     */
    public static final ImportTypeEnumStringType VALUE_76 = new ImportTypeEnumStringType(VALUE_76_TYPE, "fewsdatabase");

    /**
     * Field VALUE_77.
     */
    public static final int VALUE_77_TYPE = 77;

    /**
     * The instance of the VALUE_77 type
     */
    public static final ImportTypeEnumStringType VALUE_77 = new ImportTypeEnumStringType(VALUE_77_TYPE, "foc");

    /**
     * Field VALUE_78.
     */
    public static final int VALUE_78_TYPE = 78;

    /**
     * The instance of the VALUE_78 type
     */
    public static final ImportTypeEnumStringType VALUE_78 = new ImportTypeEnumStringType(VALUE_78_TYPE, "FOCnew");

    /**
     * Field VALUE_79.
     */
    public static final int VALUE_79_TYPE = 79;

    /**
     * The instance of the VALUE_79 type
     */
    public static final ImportTypeEnumStringType VALUE_79 = new ImportTypeEnumStringType(VALUE_79_TYPE, "generalCsv");

    /**
     * Field VALUE_80.
     */
    public static final int VALUE_80_TYPE = 80;

    /**
     * The instance of the VALUE_80 type
     */
    public static final ImportTypeEnumStringType VALUE_80 = new ImportTypeEnumStringType(VALUE_80_TYPE, "GermanSnow");

    /**
     * Field VALUE_81.
     */
    public static final int VALUE_81_TYPE = 81;

    /**
     * The instance of the VALUE_81 type
     */
    public static final ImportTypeEnumStringType VALUE_81 = new ImportTypeEnumStringType(VALUE_81_TYPE, "ghd");

    /**
     * Field VALUE_82.
     */
    public static final int VALUE_82_TYPE = 82;

    /**
     * The instance of the VALUE_82 type
     */
    public static final ImportTypeEnumStringType VALUE_82 = new ImportTypeEnumStringType(VALUE_82_TYPE, "grayscaleimage");

    /**
     * Field VALUE_83.
     */
    public static final int VALUE_83_TYPE = 83;

    /**
     * The instance of the VALUE_83 type
     */
    public static final ImportTypeEnumStringType VALUE_83 = new ImportTypeEnumStringType(VALUE_83_TYPE, "GSMaP");

    /**
     * Field VALUE_84.
     */
    public static final int VALUE_84_TYPE = 84;

    /**
     * The instance of the VALUE_84 type
     */
    public static final ImportTypeEnumStringType VALUE_84 = new ImportTypeEnumStringType(VALUE_84_TYPE, "grib");

    /**
     * Field VALUE_85.
     */
    public static final int VALUE_85_TYPE = 85;

    /**
     * The instance of the VALUE_85 type
     */
    public static final ImportTypeEnumStringType VALUE_85 = new ImportTypeEnumStringType(VALUE_85_TYPE, "grib1");

    /**
     * Field VALUE_86.
     */
    public static final int VALUE_86_TYPE = 86;

    /**
     * The instance of the VALUE_86 type
     */
    public static final ImportTypeEnumStringType VALUE_86 = new ImportTypeEnumStringType(VALUE_86_TYPE, "GRIB1Unstructured");

    /**
     * Field VALUE_87.
     */
    public static final int VALUE_87_TYPE = 87;

    /**
     * The instance of the VALUE_87 type
     */
    public static final ImportTypeEnumStringType VALUE_87 = new ImportTypeEnumStringType(VALUE_87_TYPE, "grib2");

    /**
     * Field VALUE_88.
     */
    public static final int VALUE_88_TYPE = 88;

    /**
     * The instance of the VALUE_88 type
     */
    public static final ImportTypeEnumStringType VALUE_88 = new ImportTypeEnumStringType(VALUE_88_TYPE, "GRIB2DIR");

    /**
     * Field VALUE_89.
     */
    public static final int VALUE_89_TYPE = 89;

    /**
     * The instance of the VALUE_89 type
     */
    public static final ImportTypeEnumStringType VALUE_89 = new ImportTypeEnumStringType(VALUE_89_TYPE, "GRIB2_UKV");

    /**
     * Field VALUE_90.
     */
    public static final int VALUE_90_TYPE = 90;

    /**
     * The instance of the VALUE_90 type
     */
    public static final ImportTypeEnumStringType VALUE_90 = new ImportTypeEnumStringType(VALUE_90_TYPE, "GRIB_HIRLAM_FLIPPED");

    /**
     * Field VALUE_91.
     */
    public static final int VALUE_91_TYPE = 91;

    /**
     * The instance of the VALUE_91 type
     */
    public static final ImportTypeEnumStringType VALUE_91 = new ImportTypeEnumStringType(VALUE_91_TYPE, "gribbasic");

    /**
     * Field VALUE_92.
     */
    public static final int VALUE_92_TYPE = 92;

    /**
     * The instance of the VALUE_92 type
     */
    public static final ImportTypeEnumStringType VALUE_92 = new ImportTypeEnumStringType(VALUE_92_TYPE, "GRIBBASICold");

    /**
     * Field VALUE_93.
     */
    public static final int VALUE_93_TYPE = 93;

    /**
     * The instance of the VALUE_93 type
     */
    public static final ImportTypeEnumStringType VALUE_93 = new ImportTypeEnumStringType(VALUE_93_TYPE, "GRIBCOSMOold");

    /**
     * Field VALUE_94.
     */
    public static final int VALUE_94_TYPE = 94;

    /**
     * The instance of the VALUE_94 type
     */
    public static final ImportTypeEnumStringType VALUE_94 = new ImportTypeEnumStringType(VALUE_94_TYPE, "gribcosmo");

    /**
     * Field VALUE_95.
     */
    public static final int VALUE_95_TYPE = 95;

    /**
     * The instance of the VALUE_95 type
     */
    public static final ImportTypeEnumStringType VALUE_95 = new ImportTypeEnumStringType(VALUE_95_TYPE, "GRIBold");

    /**
     * Field VALUE_96.
     */
    public static final int VALUE_96_TYPE = 96;

    /**
     * The instance of the VALUE_96 type
     */
    public static final ImportTypeEnumStringType VALUE_96 = new ImportTypeEnumStringType(VALUE_96_TYPE, "gsod");

    /**
     * Field VALUE_97.
     */
    public static final int VALUE_97_TYPE = 97;

    /**
     * The instance of the VALUE_97 type
     */
    public static final ImportTypeEnumStringType VALUE_97 = new ImportTypeEnumStringType(VALUE_97_TYPE, "HCS");

    /**
     * Field VALUE_98.
     */
    public static final int VALUE_98_TYPE = 98;

    /**
     * The instance of the VALUE_98 type
     */
    public static final ImportTypeEnumStringType VALUE_98 = new ImportTypeEnumStringType(VALUE_98_TYPE, "hdf4");

    /**
     * Field VALUE_99.
     */
    public static final int VALUE_99_TYPE = 99;

    /**
     * The instance of the VALUE_99 type
     */
    public static final ImportTypeEnumStringType VALUE_99 = new ImportTypeEnumStringType(VALUE_99_TYPE, "hdfSoilMoisture");

    /**
     * Field VALUE_100.
     */
    public static final int VALUE_100_TYPE = 100;

    /**
     * The instance of the VALUE_100 type
     */
    public static final ImportTypeEnumStringType VALUE_100 = new ImportTypeEnumStringType(VALUE_100_TYPE, "EDSHydrothermal");

    /**
     * Field VALUE_101.
     */
    public static final int VALUE_101_TYPE = 101;

    /**
     * The instance of the VALUE_101 type
     */
    public static final ImportTypeEnumStringType VALUE_101 = new ImportTypeEnumStringType(VALUE_101_TYPE, "HecDss");

    /**
     * Field VALUE_102.
     */
    public static final int VALUE_102_TYPE = 102;

    /**
     * The instance of the VALUE_102 type
     */
    public static final ImportTypeEnumStringType VALUE_102 = new ImportTypeEnumStringType(VALUE_102_TYPE, "Hessen");

    /**
     * Field VALUE_103.
     */
    public static final int VALUE_103_TYPE = 103;

    /**
     * The instance of the VALUE_103 type
     */
    public static final ImportTypeEnumStringType VALUE_103 = new ImportTypeEnumStringType(VALUE_103_TYPE, "HidroInformatica");

    /**
     * Field VALUE_104.
     */
    public static final int VALUE_104_TYPE = 104;

    /**
     * The instance of the VALUE_104 type
     */
    public static final ImportTypeEnumStringType VALUE_104 = new ImportTypeEnumStringType(VALUE_104_TYPE, "HHRR");

    /**
     * Field VALUE_105.
     */
    public static final int VALUE_105_TYPE = 105;

    /**
     * The instance of the VALUE_105 type
     */
    public static final ImportTypeEnumStringType VALUE_105 = new ImportTypeEnumStringType(VALUE_105_TYPE, "hims");

    /**
     * Field VALUE_106.
     */
    public static final int VALUE_106_TYPE = 106;

    /**
     * The instance of the VALUE_106 type
     */
    public static final ImportTypeEnumStringType VALUE_106 = new ImportTypeEnumStringType(VALUE_106_TYPE, "historicalEventsXML");

    /**
     * Field VALUE_107.
     */
    public static final int VALUE_107_TYPE = 107;

    /**
     * The instance of the VALUE_107 type
     */
    public static final ImportTypeEnumStringType VALUE_107 = new ImportTypeEnumStringType(VALUE_107_TYPE, "HVZ-LILA");

    /**
     * Field VALUE_108.
     */
    public static final int VALUE_108_TYPE = 108;

    /**
     * The instance of the VALUE_108 type
     */
    public static final ImportTypeEnumStringType VALUE_108 = new ImportTypeEnumStringType(VALUE_108_TYPE, "Hycom_netcdf");

    /**
     * Field VALUE_109.
     */
    public static final int VALUE_109_TYPE = 109;

    /**
     * The instance of the VALUE_109 type
     */
    public static final ImportTypeEnumStringType VALUE_109 = new ImportTypeEnumStringType(VALUE_109_TYPE, "HYDAMS-XML");

    /**
     * Field VALUE_110.
     */
    public static final int VALUE_110_TYPE = 110;

    /**
     * The instance of the VALUE_110 type
     */
    public static final ImportTypeEnumStringType VALUE_110 = new ImportTypeEnumStringType(VALUE_110_TYPE, "hydris");

    /**
     * Field VALUE_111.
     */
    public static final int VALUE_111_TYPE = 111;

    /**
     * The instance of the VALUE_111 type
     */
    public static final ImportTypeEnumStringType VALUE_111 = new ImportTypeEnumStringType(VALUE_111_TYPE, "HydroQuebecPRN");

    /**
     * Field VALUE_112.
     */
    public static final int VALUE_112_TYPE = 112;

    /**
     * The instance of the VALUE_112 type
     */
    public static final ImportTypeEnumStringType VALUE_112 = new ImportTypeEnumStringType(VALUE_112_TYPE, "OttawaRiverRegulation");

    /**
     * Field VALUE_113.
     */
    public static final int VALUE_113_TYPE = 113;

    /**
     * The instance of the VALUE_113 type
     */
    public static final ImportTypeEnumStringType VALUE_113 = new ImportTypeEnumStringType(VALUE_113_TYPE, "HyFSAstro");

    /**
     * Field VALUE_114.
     */
    public static final int VALUE_114_TYPE = 114;

    /**
     * The instance of the VALUE_114 type
     */
    public static final ImportTypeEnumStringType VALUE_114 = new ImportTypeEnumStringType(VALUE_114_TYPE, "HYMOSASCII");

    /**
     * Field VALUE_115.
     */
    public static final int VALUE_115_TYPE = 115;

    /**
     * The instance of the VALUE_115 type
     */
    public static final ImportTypeEnumStringType VALUE_115 = new ImportTypeEnumStringType(VALUE_115_TYPE, "IDEAM");

    /**
     * Field VALUE_116.
     */
    public static final int VALUE_116_TYPE = 116;

    /**
     * The instance of the VALUE_116 type
     */
    public static final ImportTypeEnumStringType VALUE_116 = new ImportTypeEnumStringType(VALUE_116_TYPE, "IDEAMQ");

    /**
     * Field VALUE_117.
     */
    public static final int VALUE_117_TYPE = 117;

    /**
     * The instance of the VALUE_117 type
     */
    public static final ImportTypeEnumStringType VALUE_117 = new ImportTypeEnumStringType(VALUE_117_TYPE, "hymosTransfer");

    /**
     * Field VALUE_118.
     */
    public static final int VALUE_118_TYPE = 118;

    /**
     * The instance of the VALUE_118 type
     */
    public static final ImportTypeEnumStringType VALUE_118 = new ImportTypeEnumStringType(VALUE_118_TYPE, "IFKIS");

    /**
     * Field VALUE_119.
     */
    public static final int VALUE_119_TYPE = 119;

    /**
     * The instance of the VALUE_119 type
     */
    public static final ImportTypeEnumStringType VALUE_119 = new ImportTypeEnumStringType(VALUE_119_TYPE, "iHistorian");

    /**
     * Field VALUE_120.
     */
    public static final int VALUE_120_TYPE = 120;

    /**
     * The instance of the VALUE_120 type
     */
    public static final ImportTypeEnumStringType VALUE_120 = new ImportTypeEnumStringType(VALUE_120_TYPE, "IJGKlepstanden");

    /**
     * Field VALUE_121.
     */
    public static final int VALUE_121_TYPE = 121;

    /**
     * The instance of the VALUE_121 type
     */
    public static final ImportTypeEnumStringType VALUE_121 = new ImportTypeEnumStringType(VALUE_121_TYPE, "IMIS");

    /**
     * Field VALUE_122.
     */
    public static final int VALUE_122_TYPE = 122;

    /**
     * The instance of the VALUE_122 type
     */
    public static final ImportTypeEnumStringType VALUE_122 = new ImportTypeEnumStringType(VALUE_122_TYPE, "IModIDF");

    /**
     * Field VALUE_123.
     */
    public static final int VALUE_123_TYPE = 123;

    /**
     * The instance of the VALUE_123 type
     */
    public static final ImportTypeEnumStringType VALUE_123 = new ImportTypeEnumStringType(VALUE_123_TYPE, "IOCSeaLevelMonitoring");

    /**
     * Field VALUE_124.
     */
    public static final int VALUE_124_TYPE = 124;

    /**
     * The instance of the VALUE_124 type
     */
    public static final ImportTypeEnumStringType VALUE_124 = new ImportTypeEnumStringType(VALUE_124_TYPE, "ItaipuBDH");

    /**
     * Field VALUE_125.
     */
    public static final int VALUE_125_TYPE = 125;

    /**
     * The instance of the VALUE_125 type
     */
    public static final ImportTypeEnumStringType VALUE_125 = new ImportTypeEnumStringType(VALUE_125_TYPE, "ItaipuForecast");

    /**
     * Field VALUE_126.
     */
    public static final int VALUE_126_TYPE = 126;

    /**
     * The instance of the VALUE_126 type
     */
    public static final ImportTypeEnumStringType VALUE_126 = new ImportTypeEnumStringType(VALUE_126_TYPE, "ItaipuRawData");

    /**
     * Field VALUE_127.
     */
    public static final int VALUE_127_TYPE = 127;

    /**
     * The instance of the VALUE_127 type
     */
    public static final ImportTypeEnumStringType VALUE_127 = new ImportTypeEnumStringType(VALUE_127_TYPE, "ItaipuSchedule");

    /**
     * Field VALUE_128.
     */
    public static final int VALUE_128_TYPE = 128;

    /**
     * The instance of the VALUE_128 type
     */
    public static final ImportTypeEnumStringType VALUE_128 = new ImportTypeEnumStringType(VALUE_128_TYPE, "IP1");

    /**
     * Field VALUE_129.
     */
    public static final int VALUE_129_TYPE = 129;

    /**
     * The instance of the VALUE_129 type
     */
    public static final ImportTypeEnumStringType VALUE_129 = new ImportTypeEnumStringType(VALUE_129_TYPE, "JTWC");

    /**
     * Field VALUE_130.
     */
    public static final int VALUE_130_TYPE = 130;

    /**
     * The instance of the VALUE_130 type
     */
    public static final ImportTypeEnumStringType VALUE_130 = new ImportTypeEnumStringType(VALUE_130_TYPE, "keller");

    /**
     * Field VALUE_131.
     */
    public static final int VALUE_131_TYPE = 131;

    /**
     * The instance of the VALUE_131 type
     */
    public static final ImportTypeEnumStringType VALUE_131 = new ImportTypeEnumStringType(VALUE_131_TYPE, "knmi");

    /**
     * Field VALUE_132.
     */
    public static final int VALUE_132_TYPE = 132;

    /**
     * The instance of the VALUE_132 type
     */
    public static final ImportTypeEnumStringType VALUE_132 = new ImportTypeEnumStringType(VALUE_132_TYPE, "knmi-hdf5");

    /**
     * Field VALUE_133.
     */
    public static final int VALUE_133_TYPE = 133;

    /**
     * The instance of the VALUE_133 type
     */
    public static final ImportTypeEnumStringType VALUE_133 = new ImportTypeEnumStringType(VALUE_133_TYPE, "knmicsv");

    /**
     * Field VALUE_134.
     */
    public static final int VALUE_134_TYPE = 134;

    /**
     * The instance of the VALUE_134 type
     */
    public static final ImportTypeEnumStringType VALUE_134 = new ImportTypeEnumStringType(VALUE_134_TYPE, "knmieps");

    /**
     * Field VALUE_135.
     */
    public static final int VALUE_135_TYPE = 135;

    /**
     * The instance of the VALUE_135 type
     */
    public static final ImportTypeEnumStringType VALUE_135 = new ImportTypeEnumStringType(VALUE_135_TYPE, "knmievp");

    /**
     * Field VALUE_136.
     */
    public static final int VALUE_136_TYPE = 136;

    /**
     * The instance of the VALUE_136 type
     */
    public static final ImportTypeEnumStringType VALUE_136 = new ImportTypeEnumStringType(VALUE_136_TYPE, "Knmi-Hdf5-Radar-Nowcast");

    /**
     * Field VALUE_137.
     */
    public static final int VALUE_137_TYPE = 137;

    /**
     * The instance of the VALUE_137 type
     */
    public static final ImportTypeEnumStringType VALUE_137 = new ImportTypeEnumStringType(VALUE_137_TYPE, "knmiiris");

    /**
     * Field VALUE_138.
     */
    public static final int VALUE_138_TYPE = 138;

    /**
     * The instance of the VALUE_138 type
     */
    public static final ImportTypeEnumStringType VALUE_138 = new ImportTypeEnumStringType(VALUE_138_TYPE, "knmisynops");

    /**
     * Field VALUE_139.
     */
    public static final int VALUE_139_TYPE = 139;

    /**
     * The instance of the VALUE_139 type
     */
    public static final ImportTypeEnumStringType VALUE_139 = new ImportTypeEnumStringType(VALUE_139_TYPE, "KnmiWAQUA-TS");

    /**
     * Field VALUE_140.
     */
    public static final int VALUE_140_TYPE = 140;

    /**
     * The instance of the VALUE_140 type
     */
    public static final ImportTypeEnumStringType VALUE_140 = new ImportTypeEnumStringType(VALUE_140_TYPE, "Landsat-Hdf5");

    /**
     * Field VALUE_141.
     */
    public static final int VALUE_141_TYPE = 141;

    /**
     * The instance of the VALUE_141 type
     */
    public static final ImportTypeEnumStringType VALUE_141 = new ImportTypeEnumStringType(VALUE_141_TYPE, "LILA");

    /**
     * Field VALUE_142.
     */
    public static final int VALUE_142_TYPE = 142;

    /**
     * The instance of the VALUE_142 type
     */
    public static final ImportTypeEnumStringType VALUE_142 = new ImportTypeEnumStringType(VALUE_142_TYPE, "LMW");

    /**
     * Field VALUE_143.
     */
    public static final int VALUE_143_TYPE = 143;

    /**
     * The instance of the VALUE_143 type
     */
    public static final ImportTypeEnumStringType VALUE_143 = new ImportTypeEnumStringType(VALUE_143_TYPE, "LmwHy3m");

    /**
     * Field VALUE_144.
     */
    public static final int VALUE_144_TYPE = 144;

    /**
     * The instance of the VALUE_144 type
     */
    public static final ImportTypeEnumStringType VALUE_144 = new ImportTypeEnumStringType(VALUE_144_TYPE, "LmwKnmiCsv");

    /**
     * Field VALUE_145.
     */
    public static final int VALUE_145_TYPE = 145;

    /**
     * The instance of the VALUE_145 type
     */
    public static final ImportTypeEnumStringType VALUE_145 = new ImportTypeEnumStringType(VALUE_145_TYPE, "LmwLixhe");

    /**
     * Field VALUE_146.
     */
    public static final int VALUE_146_TYPE = 146;

    /**
     * The instance of the VALUE_146 type
     */
    public static final ImportTypeEnumStringType VALUE_146 = new ImportTypeEnumStringType(VALUE_146_TYPE, "LmwUkmo");

    /**
     * Field VALUE_147.
     */
    public static final int VALUE_147_TYPE = 147;

    /**
     * The instance of the VALUE_147 type
     */
    public static final ImportTypeEnumStringType VALUE_147 = new ImportTypeEnumStringType(VALUE_147_TYPE, "LmwWallonie");

    /**
     * Field VALUE_148.
     */
    public static final int VALUE_148_TYPE = 148;

    /**
     * The instance of the VALUE_148 type
     */
    public static final ImportTypeEnumStringType VALUE_148 = new ImportTypeEnumStringType(VALUE_148_TYPE, "LmwWeatherdata");

    /**
     * Field VALUE_149.
     */
    public static final int VALUE_149_TYPE = 149;

    /**
     * The instance of the VALUE_149 type
     */
    public static final ImportTypeEnumStringType VALUE_149 = new ImportTypeEnumStringType(VALUE_149_TYPE, "locationIdsHeaderCsv");

    /**
     * Field VALUE_150.
     */
    public static final int VALUE_150_TYPE = 150;

    /**
     * The instance of the VALUE_150 type
     */
    public static final ImportTypeEnumStringType VALUE_150 = new ImportTypeEnumStringType(VALUE_150_TYPE, "lubw");

    /**
     * Field VALUE_151.
     */
    public static final int VALUE_151_TYPE = 151;

    /**
     * The instance of the VALUE_151 type
     */
    public static final ImportTypeEnumStringType VALUE_151 = new ImportTypeEnumStringType(VALUE_151_TYPE, "MactaquacDischarge");

    /**
     * Field VALUE_152.
     */
    public static final int VALUE_152_TYPE = 152;

    /**
     * The instance of the VALUE_152 type
     */
    public static final ImportTypeEnumStringType VALUE_152 = new ImportTypeEnumStringType(VALUE_152_TYPE, "matroos_netcdf-cf_grid");

    /**
     * Field VALUE_153.
     */
    public static final int VALUE_153_TYPE = 153;

    /**
     * The instance of the VALUE_153 type
     */
    public static final ImportTypeEnumStringType VALUE_153 = new ImportTypeEnumStringType(VALUE_153_TYPE, "matroos_netcdf-cf_timeseries");

    /**
     * Field VALUE_154.
     */
    public static final int VALUE_154_TYPE = 154;

    /**
     * The instance of the VALUE_154 type
     */
    public static final ImportTypeEnumStringType VALUE_154 = new ImportTypeEnumStringType(VALUE_154_TYPE, "matroos_netcdfmapseries");

    /**
     * Field VALUE_155.
     */
    public static final int VALUE_155_TYPE = 155;

    /**
     * The instance of the VALUE_155 type
     */
    public static final ImportTypeEnumStringType VALUE_155 = new ImportTypeEnumStringType(VALUE_155_TYPE, "matroos_netcdfspectrumseries");

    /**
     * Field VALUE_156.
     */
    public static final int VALUE_156_TYPE = 156;

    /**
     * The instance of the VALUE_156 type
     */
    public static final ImportTypeEnumStringType VALUE_156 = new ImportTypeEnumStringType(VALUE_156_TYPE, "McIDASArea");

    /**
     * Field VALUE_157.
     */
    public static final int VALUE_157_TYPE = 157;

    /**
     * The instance of the VALUE_157 type
     */
    public static final ImportTypeEnumStringType VALUE_157 = new ImportTypeEnumStringType(VALUE_157_TYPE, "MeiClimateIndex");

    /**
     * Field VALUE_158.
     */
    public static final int VALUE_158_TYPE = 158;

    /**
     * The instance of the VALUE_158 type
     */
    public static final ImportTypeEnumStringType VALUE_158 = new ImportTypeEnumStringType(VALUE_158_TYPE, "MeteoFranceAscii");

    /**
     * Field VALUE_159.
     */
    public static final int VALUE_159_TYPE = 159;

    /**
     * The instance of the VALUE_159 type
     */
    public static final ImportTypeEnumStringType VALUE_159 = new ImportTypeEnumStringType(VALUE_159_TYPE, "MetOfficeWW3");

    /**
     * Field VALUE_160.
     */
    public static final int VALUE_160_TYPE = 160;

    /**
     * The instance of the VALUE_160 type
     */
    public static final ImportTypeEnumStringType VALUE_160 = new ImportTypeEnumStringType(VALUE_160_TYPE, "MinerveJson");

    /**
     * Field VALUE_161.
     */
    public static final int VALUE_161_TYPE = 161;

    /**
     * The instance of the VALUE_161 type
     */
    public static final ImportTypeEnumStringType VALUE_161 = new ImportTypeEnumStringType(VALUE_161_TYPE, "Mis");

    /**
     * Field VALUE_162.
     */
    public static final int VALUE_162_TYPE = 162;

    /**
     * The instance of the VALUE_162 type
     */
    public static final ImportTypeEnumStringType VALUE_162 = new ImportTypeEnumStringType(VALUE_162_TYPE, "MjoClimateIndex");

    /**
     * Field VALUE_163.
     */
    public static final int VALUE_163_TYPE = 163;

    /**
     * The instance of the VALUE_163 type
     */
    public static final ImportTypeEnumStringType VALUE_163 = new ImportTypeEnumStringType(VALUE_163_TYPE, "mm3pCsv");

    /**
     * Field VALUE_164.
     */
    public static final int VALUE_164_TYPE = 164;

    /**
     * The instance of the VALUE_164 type
     */
    public static final ImportTypeEnumStringType VALUE_164 = new ImportTypeEnumStringType(VALUE_164_TYPE, "Modifier");

    /**
     * Field VALUE_165.
     */
    public static final int VALUE_165_TYPE = 165;

    /**
     * The instance of the VALUE_165 type
     */
    public static final ImportTypeEnumStringType VALUE_165 = new ImportTypeEnumStringType(VALUE_165_TYPE, "modis");

    /**
     * Field VALUE_166.
     */
    public static final int VALUE_166_TYPE = 166;

    /**
     * The instance of the VALUE_166 type
     */
    public static final ImportTypeEnumStringType VALUE_166 = new ImportTypeEnumStringType(VALUE_166_TYPE, "ModisSca");

    /**
     * Field VALUE_167.
     */
    public static final int VALUE_167_TYPE = 167;

    /**
     * The instance of the VALUE_167 type
     */
    public static final ImportTypeEnumStringType VALUE_167 = new ImportTypeEnumStringType(VALUE_167_TYPE, "mosaic");

    /**
     * Field VALUE_168.
     */
    public static final int VALUE_168_TYPE = 168;

    /**
     * The instance of the VALUE_168 type
     */
    public static final ImportTypeEnumStringType VALUE_168 = new ImportTypeEnumStringType(VALUE_168_TYPE, "mosm");

    /**
     * Field VALUE_169.
     */
    public static final int VALUE_169_TYPE = 169;

    /**
     * The instance of the VALUE_169 type
     */
    public static final ImportTypeEnumStringType VALUE_169 = new ImportTypeEnumStringType(VALUE_169_TYPE, "MultiflexMeter");

    /**
     * Field VALUE_170.
     */
    public static final int VALUE_170_TYPE = 170;

    /**
     * The instance of the VALUE_170 type
     */
    public static final ImportTypeEnumStringType VALUE_170 = new ImportTypeEnumStringType(VALUE_170_TYPE, "MunisenseImport");

    /**
     * Field VALUE_171.
     */
    public static final int VALUE_171_TYPE = 171;

    /**
     * The instance of the VALUE_171 type
     */
    public static final ImportTypeEnumStringType VALUE_171 = new ImportTypeEnumStringType(VALUE_171_TYPE, "msw");

    /**
     * Field VALUE_172.
     */
    public static final int VALUE_172_TYPE = 172;

    /**
     * The instance of the VALUE_172 type
     */
    public static final ImportTypeEnumStringType VALUE_172 = new ImportTypeEnumStringType(VALUE_172_TYPE, "nea");

    /**
     * Field VALUE_173.
     */
    public static final int VALUE_173_TYPE = 173;

    /**
     * The instance of the VALUE_173 type
     */
    public static final ImportTypeEnumStringType VALUE_173 = new ImportTypeEnumStringType(VALUE_173_TYPE, "netcdf-cf");

    /**
     * Field VALUE_174.
     */
    public static final int VALUE_174_TYPE = 174;

    /**
     * The instance of the VALUE_174 type
     */
    public static final ImportTypeEnumStringType VALUE_174 = new ImportTypeEnumStringType(VALUE_174_TYPE, "netcdf-stf");

    /**
     * Field VALUE_175.
     */
    public static final int VALUE_175_TYPE = 175;

    /**
     * The instance of the VALUE_175 type
     */
    public static final ImportTypeEnumStringType VALUE_175 = new ImportTypeEnumStringType(VALUE_175_TYPE, "netcdf-wdss2");

    /**
     * Field VALUE_176.
     */
    public static final int VALUE_176_TYPE = 176;

    /**
     * The instance of the VALUE_176 type
     */
    public static final ImportTypeEnumStringType VALUE_176 = new ImportTypeEnumStringType(VALUE_176_TYPE, "NetCdfGridDataset");

    /**
     * Field VALUE_177.
     */
    public static final int VALUE_177_TYPE = 177;

    /**
     * The instance of the VALUE_177 type
     */
    public static final ImportTypeEnumStringType VALUE_177 = new ImportTypeEnumStringType(VALUE_177_TYPE, "NetCdfGridDatasetFlipped");

    /**
     * Field VALUE_178.
     */
    public static final int VALUE_178_TYPE = 178;

    /**
     * The instance of the VALUE_178 type
     */
    public static final ImportTypeEnumStringType VALUE_178 = new ImportTypeEnumStringType(VALUE_178_TYPE, "NetcdfHydralab");

    /**
     * Field VALUE_179.
     */
    public static final int VALUE_179_TYPE = 179;

    /**
     * The instance of the VALUE_179 type
     */
    public static final ImportTypeEnumStringType VALUE_179 = new ImportTypeEnumStringType(VALUE_179_TYPE, "NETCDF-CF_GRID");

    /**
     * Field VALUE_180.
     */
    public static final int VALUE_180_TYPE = 180;

    /**
     * The instance of the VALUE_180 type
     */
    public static final ImportTypeEnumStringType VALUE_180 = new ImportTypeEnumStringType(VALUE_180_TYPE, "NETCDF-CF_GRID_REFERENCES");

    /**
     * Field VALUE_181.
     */
    public static final int VALUE_181_TYPE = 181;

    /**
     * The instance of the VALUE_181 type
     */
    public static final ImportTypeEnumStringType VALUE_181 = new ImportTypeEnumStringType(VALUE_181_TYPE, "NETCDF-CF_GRID-NW");

    /**
     * Field VALUE_182.
     */
    public static final int VALUE_182_TYPE = 182;

    /**
     * The instance of the VALUE_182 type
     */
    public static final ImportTypeEnumStringType VALUE_182 = new ImportTypeEnumStringType(VALUE_182_TYPE, "NETCDF-CF_GRID-SW");

    /**
     * Field VALUE_183.
     */
    public static final int VALUE_183_TYPE = 183;

    /**
     * The instance of the VALUE_183 type
     */
    public static final ImportTypeEnumStringType VALUE_183 = new ImportTypeEnumStringType(VALUE_183_TYPE, "NETCDF-CF_PROFILE");

    /**
     * Field VALUE_184.
     */
    public static final int VALUE_184_TYPE = 184;

    /**
     * The instance of the VALUE_184 type
     */
    public static final ImportTypeEnumStringType VALUE_184 = new ImportTypeEnumStringType(VALUE_184_TYPE, "NETCDF-CF_TIMESERIES");

    /**
     * Field VALUE_185.
     */
    public static final int VALUE_185_TYPE = 185;

    /**
     * The instance of the VALUE_185 type
     */
    public static final ImportTypeEnumStringType VALUE_185 = new ImportTypeEnumStringType(VALUE_185_TYPE, "NETCDF-CF_TRAJECTORY");

    /**
     * Field VALUE_186.
     */
    public static final int VALUE_186_TYPE = 186;

    /**
     * The instance of the VALUE_186 type
     */
    public static final ImportTypeEnumStringType VALUE_186 = new ImportTypeEnumStringType(VALUE_186_TYPE, "NETCDF-CF VERTICAL PROFILE");

    /**
     * Field VALUE_187.
     */
    public static final int VALUE_187_TYPE = 187;

    /**
     * The instance of the VALUE_187 type
     */
    public static final ImportTypeEnumStringType VALUE_187 = new ImportTypeEnumStringType(VALUE_187_TYPE, "NETCDF-CF_SPECTRUM");

    /**
     * Field VALUE_188.
     */
    public static final int VALUE_188_TYPE = 188;

    /**
     * The instance of the VALUE_188 type
     */
    public static final ImportTypeEnumStringType VALUE_188 = new ImportTypeEnumStringType(VALUE_188_TYPE, "NETCDF-CF_SPECTRUM_TEMP");

    /**
     * Field VALUE_189.
     */
    public static final int VALUE_189_TYPE = 189;

    /**
     * The instance of the VALUE_189 type
     */
    public static final ImportTypeEnumStringType VALUE_189 = new ImportTypeEnumStringType(VALUE_189_TYPE, "NETCDF-WDSS2_SPARSE_LAT_LON_GRID");

    /**
     * Field VALUE_190.
     */
    public static final int VALUE_190_TYPE = 190;

    /**
     * The instance of the VALUE_190 type
     */
    public static final ImportTypeEnumStringType VALUE_190 = new ImportTypeEnumStringType(VALUE_190_TYPE, "NETCDF-STF_TIMESERIES");

    /**
     * Field VALUE_191.
     */
    public static final int VALUE_191_TYPE = 191;

    /**
     * The instance of the VALUE_191 type
     */
    public static final ImportTypeEnumStringType VALUE_191 = new ImportTypeEnumStringType(VALUE_191_TYPE, "NetCDFStorageLatestForecastScalar");

    /**
     * Field VALUE_192.
     */
    public static final int VALUE_192_TYPE = 192;

    /**
     * The instance of the VALUE_192 type
     */
    public static final ImportTypeEnumStringType VALUE_192 = new ImportTypeEnumStringType(VALUE_192_TYPE, "NetCDFStorageLatestForecastGrid");

    /**
     * Field VALUE_193.
     */
    public static final int VALUE_193_TYPE = 193;

    /**
     * The instance of the VALUE_193 type
     */
    public static final ImportTypeEnumStringType VALUE_193 = new ImportTypeEnumStringType(VALUE_193_TYPE, "NetcdfVerticalProfile");

    /**
     * Field VALUE_194.
     */
    public static final int VALUE_194_TYPE = 194;

    /**
     * The instance of the VALUE_194 type
     */
    public static final ImportTypeEnumStringType VALUE_194 = new ImportTypeEnumStringType(VALUE_194_TYPE, "nimrod");

    /**
     * Field VALUE_195.
     */
    public static final int VALUE_195_TYPE = 195;

    /**
     * The instance of the VALUE_195 type
     */
    public static final ImportTypeEnumStringType VALUE_195 = new ImportTypeEnumStringType(VALUE_195_TYPE, "NinoClimateIndex");

    /**
     * Field VALUE_196.
     */
    public static final int VALUE_196_TYPE = 196;

    /**
     * The instance of the VALUE_196 type
     */
    public static final ImportTypeEnumStringType VALUE_196 = new ImportTypeEnumStringType(VALUE_196_TYPE, "noaa_global_forecast_system");

    /**
     * Field VALUE_197.
     */
    public static final int VALUE_197_TYPE = 197;

    /**
     * The instance of the VALUE_197 type
     */
    public static final ImportTypeEnumStringType VALUE_197 = new ImportTypeEnumStringType(VALUE_197_TYPE, "noaa_satellite_rainfall_estimate");

    /**
     * Field VALUE_198.
     */
    public static final int VALUE_198_TYPE = 198;

    /**
     * The instance of the VALUE_198 type
     */
    public static final ImportTypeEnumStringType VALUE_198 = new ImportTypeEnumStringType(VALUE_198_TYPE, "noos_server");

    /**
     * Field VALUE_199.
     */
    public static final int VALUE_199_TYPE = 199;

    /**
     * The instance of the VALUE_199 type
     */
    public static final ImportTypeEnumStringType VALUE_199 = new ImportTypeEnumStringType(VALUE_199_TYPE, "noos_mapseries");

    /**
     * Field VALUE_200.
     */
    public static final int VALUE_200_TYPE = 200;

    /**
     * The instance of the VALUE_200 type
     */
    public static final ImportTypeEnumStringType VALUE_200 = new ImportTypeEnumStringType(VALUE_200_TYPE, "noos_timeseries");

    /**
     * Field VALUE_201.
     */
    public static final int VALUE_201_TYPE = 201;

    /**
     * The instance of the VALUE_201 type
     */
    public static final ImportTypeEnumStringType VALUE_201 = new ImportTypeEnumStringType(VALUE_201_TYPE, "noos_1dmapseries");

    /**
     * Field VALUE_202.
     */
    public static final int VALUE_202_TYPE = 202;

    /**
     * The instance of the VALUE_202 type
     */
    public static final ImportTypeEnumStringType VALUE_202 = new ImportTypeEnumStringType(VALUE_202_TYPE, "NRWWiski");

    /**
     * Field VALUE_203.
     */
    public static final int VALUE_203_TYPE = 203;

    /**
     * The instance of the VALUE_203 type
     */
    public static final ImportTypeEnumStringType VALUE_203 = new ImportTypeEnumStringType(VALUE_203_TYPE, "ntuquarter");

    /**
     * Field VALUE_204.
     */
    public static final int VALUE_204_TYPE = 204;

    /**
     * The instance of the VALUE_204 type
     */
    public static final ImportTypeEnumStringType VALUE_204 = new ImportTypeEnumStringType(VALUE_204_TYPE, "nturain");

    /**
     * Field VALUE_205.
     */
    public static final int VALUE_205_TYPE = 205;

    /**
     * The instance of the VALUE_205 type
     */
    public static final ImportTypeEnumStringType VALUE_205 = new ImportTypeEnumStringType(VALUE_205_TYPE, "NWS-DATACARD");

    /**
     * Field VALUE_206.
     */
    public static final int VALUE_206_TYPE = 206;

    /**
     * The instance of the VALUE_206 type
     */
    public static final ImportTypeEnumStringType VALUE_206 = new ImportTypeEnumStringType(VALUE_206_TYPE, "NWS-DATACARD-HINDCAST");

    /**
     * Field VALUE_207.
     */
    public static final int VALUE_207_TYPE = 207;

    /**
     * The instance of the VALUE_207 type
     */
    public static final ImportTypeEnumStringType VALUE_207 = new ImportTypeEnumStringType(VALUE_207_TYPE, "NWS-DATACARD-INSTANTANEOUS");

    /**
     * Field VALUE_208.
     */
    public static final int VALUE_208_TYPE = 208;

    /**
     * The instance of the VALUE_208 type
     */
    public static final ImportTypeEnumStringType VALUE_208 = new ImportTypeEnumStringType(VALUE_208_TYPE, "NWS-DATACARD-RATING-CURVE");

    /**
     * Field VALUE_209.
     */
    public static final int VALUE_209_TYPE = 209;

    /**
     * The instance of the VALUE_209 type
     */
    public static final ImportTypeEnumStringType VALUE_209 = new ImportTypeEnumStringType(VALUE_209_TYPE, "Obscape");

    /**
     * Field VALUE_210.
     */
    public static final int VALUE_210_TYPE = 210;

    /**
     * The instance of the VALUE_210 type
     */
    public static final ImportTypeEnumStringType VALUE_210 = new ImportTypeEnumStringType(VALUE_210_TYPE, "obserview");

    /**
     * Field VALUE_211.
     */
    public static final int VALUE_211_TYPE = 211;

    /**
     * The instance of the VALUE_211 type
     */
    public static final ImportTypeEnumStringType VALUE_211 = new ImportTypeEnumStringType(VALUE_211_TYPE, "ofsde");

    /**
     * Field VALUE_212.
     */
    public static final int VALUE_212_TYPE = 212;

    /**
     * The instance of the VALUE_212 type
     */
    public static final ImportTypeEnumStringType VALUE_212 = new ImportTypeEnumStringType(VALUE_212_TYPE, "omc");

    /**
     * Field VALUE_213.
     */
    public static final int VALUE_213_TYPE = 213;

    /**
     * The instance of the VALUE_213 type
     */
    public static final ImportTypeEnumStringType VALUE_213 = new ImportTypeEnumStringType(VALUE_213_TYPE, "ONS-CPTEC_ETA");

    /**
     * Field VALUE_214.
     */
    public static final int VALUE_214_TYPE = 214;

    /**
     * The instance of the VALUE_214 type
     */
    public static final ImportTypeEnumStringType VALUE_214 = new ImportTypeEnumStringType(VALUE_214_TYPE, "ONS-Synoptic");

    /**
     * Field VALUE_215.
     */
    public static final int VALUE_215_TYPE = 215;

    /**
     * The instance of the VALUE_215 type
     */
    public static final ImportTypeEnumStringType VALUE_215 = new ImportTypeEnumStringType(VALUE_215_TYPE, "ONSSoap");

    /**
     * Field VALUE_216.
     */
    public static final int VALUE_216_TYPE = 216;

    /**
     * The instance of the VALUE_216 type
     */
    public static final ImportTypeEnumStringType VALUE_216 = new ImportTypeEnumStringType(VALUE_216_TYPE, "ONSWebService");

    /**
     * Field VALUE_217.
     */
    public static final int VALUE_217_TYPE = 217;

    /**
     * The instance of the VALUE_217 type
     */
    public static final ImportTypeEnumStringType VALUE_217 = new ImportTypeEnumStringType(VALUE_217_TYPE, "OSHDAsciiGrid");

    /**
     * Field VALUE_218.
     */
    public static final int VALUE_218_TYPE = 218;

    /**
     * The instance of the VALUE_218 type
     */
    public static final ImportTypeEnumStringType VALUE_218 = new ImportTypeEnumStringType(VALUE_218_TYPE, "PdoClimateIndex");

    /**
     * Field VALUE_219.
     */
    public static final int VALUE_219_TYPE = 219;

    /**
     * The instance of the VALUE_219 type
     */
    public static final ImportTypeEnumStringType VALUE_219 = new ImportTypeEnumStringType(VALUE_219_TYPE, "pegelonline");

    /**
     * Field VALUE_220.
     */
    public static final int VALUE_220_TYPE = 220;

    /**
     * The instance of the VALUE_220 type
     */
    public static final ImportTypeEnumStringType VALUE_220 = new ImportTypeEnumStringType(VALUE_220_TYPE, "pi");

    /**
     * Field VALUE_221.
     */
    public static final int VALUE_221_TYPE = 221;

    /**
     * The instance of the VALUE_221 type
     */
    public static final ImportTypeEnumStringType VALUE_221 = new ImportTypeEnumStringType(VALUE_221_TYPE, "pi_ratingcurves");

    /**
     * Field VALUE_222.
     */
    public static final int VALUE_222_TYPE = 222;

    /**
     * The instance of the VALUE_222 type
     */
    public static final ImportTypeEnumStringType VALUE_222 = new ImportTypeEnumStringType(VALUE_222_TYPE, "pi_server");

    /**
     * Field VALUE_223.
     */
    public static final int VALUE_223_TYPE = 223;

    /**
     * The instance of the VALUE_223 type
     */
    public static final ImportTypeEnumStringType VALUE_223 = new ImportTypeEnumStringType(VALUE_223_TYPE, "pi_tables");

    /**
     * Field VALUE_224.
     */
    public static final int VALUE_224_TYPE = 224;

    /**
     * The instance of the VALUE_224 type
     */
    public static final ImportTypeEnumStringType VALUE_224 = new ImportTypeEnumStringType(VALUE_224_TYPE, "piDiagnostics");

    /**
     * Field VALUE_225.
     */
    public static final int VALUE_225_TYPE = 225;

    /**
     * The instance of the VALUE_225 type
     */
    public static final ImportTypeEnumStringType VALUE_225 = new ImportTypeEnumStringType(VALUE_225_TYPE, "piMapStack");

    /**
     * Field VALUE_226.
     */
    public static final int VALUE_226_TYPE = 226;

    /**
     * The instance of the VALUE_226 type
     */
    public static final ImportTypeEnumStringType VALUE_226 = new ImportTypeEnumStringType(VALUE_226_TYPE, "pmdsynoptici");

    /**
     * Field VALUE_227.
     */
    public static final int VALUE_227_TYPE = 227;

    /**
     * The instance of the VALUE_227 type
     */
    public static final ImportTypeEnumStringType VALUE_227 = new ImportTypeEnumStringType(VALUE_227_TYPE, "pmdtelemetric");

    /**
     * Field VALUE_228.
     */
    public static final int VALUE_228_TYPE = 228;

    /**
     * The instance of the VALUE_228 type
     */
    public static final ImportTypeEnumStringType VALUE_228 = new ImportTypeEnumStringType(VALUE_228_TYPE, "QboClimateIndex");

    /**
     * Field VALUE_229.
     */
    public static final int VALUE_229_TYPE = 229;

    /**
     * The instance of the VALUE_229 type
     */
    public static final ImportTypeEnumStringType VALUE_229 = new ImportTypeEnumStringType(VALUE_229_TYPE, "QPF");

    /**
     * Field VALUE_230.
     */
    public static final int VALUE_230_TYPE = 230;

    /**
     * The instance of the VALUE_230 type
     */
    public static final ImportTypeEnumStringType VALUE_230 = new ImportTypeEnumStringType(VALUE_230_TYPE, "radolan");

    /**
     * Field VALUE_231.
     */
    public static final int VALUE_231_TYPE = 231;

    /**
     * The instance of the VALUE_231 type
     */
    public static final ImportTypeEnumStringType VALUE_231 = new ImportTypeEnumStringType(VALUE_231_TYPE, "rijnlandrtd");

    /**
     * Field VALUE_232.
     */
    public static final int VALUE_232_TYPE = 232;

    /**
     * The instance of the VALUE_232 type
     */
    public static final ImportTypeEnumStringType VALUE_232 = new ImportTypeEnumStringType(VALUE_232_TYPE, "RivDaily");

    /**
     * Field VALUE_233.
     */
    public static final int VALUE_233_TYPE = 233;

    /**
     * The instance of the VALUE_233 type
     */
    public static final ImportTypeEnumStringType VALUE_233 = new ImportTypeEnumStringType(VALUE_233_TYPE, "RotterdamPort");

    /**
     * Field VALUE_234.
     */
    public static final int VALUE_234_TYPE = 234;

    /**
     * The instance of the VALUE_234 type
     */
    public static final ImportTypeEnumStringType VALUE_234 = new ImportTypeEnumStringType(VALUE_234_TYPE, "senamhi");

    /**
     * Field VALUE_235.
     */
    public static final int VALUE_235_TYPE = 235;

    /**
     * The instance of the VALUE_235 type
     */
    public static final ImportTypeEnumStringType VALUE_235 = new ImportTypeEnumStringType(VALUE_235_TYPE, "shd");

    /**
     * Field VALUE_236.
     */
    public static final int VALUE_236_TYPE = 236;

    /**
     * The instance of the VALUE_236 type
     */
    public static final ImportTypeEnumStringType VALUE_236 = new ImportTypeEnumStringType(VALUE_236_TYPE, "shd-extloc");

    /**
     * Field VALUE_237.
     */
    public static final int VALUE_237_TYPE = 237;

    /**
     * The instance of the VALUE_237 type
     */
    public static final ImportTypeEnumStringType VALUE_237 = new ImportTypeEnumStringType(VALUE_237_TYPE, "shef");

    /**
     * Field VALUE_238.
     */
    public static final int VALUE_238_TYPE = 238;

    /**
     * The instance of the VALUE_238 type
     */
    public static final ImportTypeEnumStringType VALUE_238 = new ImportTypeEnumStringType(VALUE_238_TYPE, "SingaporeLDS");

    /**
     * Field VALUE_239.
     */
    public static final int VALUE_239_TYPE = 239;

    /**
     * The instance of the VALUE_239 type
     */
    public static final ImportTypeEnumStringType VALUE_239 = new ImportTypeEnumStringType(VALUE_239_TYPE, "SingaporeNEA");

    /**
     * Field VALUE_240.
     */
    public static final int VALUE_240_TYPE = 240;

    /**
     * The instance of the VALUE_240 type
     */
    public static final ImportTypeEnumStringType VALUE_240 = new ImportTypeEnumStringType(VALUE_240_TYPE, "SkyGeo");

    /**
     * Field VALUE_241.
     */
    public static final int VALUE_241_TYPE = 241;

    /**
     * The instance of the VALUE_241 type
     */
    public static final ImportTypeEnumStringType VALUE_241 = new ImportTypeEnumStringType(VALUE_241_TYPE, "SsarrPrecipitation");

    /**
     * Field VALUE_242.
     */
    public static final int VALUE_242_TYPE = 242;

    /**
     * The instance of the VALUE_242 type
     */
    public static final ImportTypeEnumStringType VALUE_242 = new ImportTypeEnumStringType(VALUE_242_TYPE, "SsarrTemperature");

    /**
     * Field VALUE_243.
     */
    public static final int VALUE_243_TYPE = 243;

    /**
     * The instance of the VALUE_243 type
     */
    public static final ImportTypeEnumStringType VALUE_243 = new ImportTypeEnumStringType(VALUE_243_TYPE, "sma");

    /**
     * Field VALUE_244.
     */
    public static final int VALUE_244_TYPE = 244;

    /**
     * The instance of the VALUE_244 type
     */
    public static final ImportTypeEnumStringType VALUE_244 = new ImportTypeEnumStringType(VALUE_244_TYPE, "smaecmwf");

    /**
     * Field VALUE_245.
     */
    public static final int VALUE_245_TYPE = 245;

    /**
     * The instance of the VALUE_245 type
     */
    public static final ImportTypeEnumStringType VALUE_245 = new ImportTypeEnumStringType(VALUE_245_TYPE, "SoiClimateIndex");

    /**
     * Field VALUE_246.
     */
    public static final int VALUE_246_TYPE = 246;

    /**
     * The instance of the VALUE_246 type
     */
    public static final ImportTypeEnumStringType VALUE_246 = new ImportTypeEnumStringType(VALUE_246_TYPE, "sse");

    /**
     * Field VALUE_247.
     */
    public static final int VALUE_247_TYPE = 247;

    /**
     * The instance of the VALUE_247 type
     */
    public static final ImportTypeEnumStringType VALUE_247 = new ImportTypeEnumStringType(VALUE_247_TYPE, "swan-spectrum");

    /**
     * Field VALUE_248.
     */
    public static final int VALUE_248_TYPE = 248;

    /**
     * The instance of the VALUE_248 type
     */
    public static final ImportTypeEnumStringType VALUE_248 = new ImportTypeEnumStringType(VALUE_248_TYPE, "swe");

    /**
     * Field VALUE_249.
     */
    public static final int VALUE_249_TYPE = 249;

    /**
     * The instance of the VALUE_249 type
     */
    public static final ImportTypeEnumStringType VALUE_249 = new ImportTypeEnumStringType(VALUE_249_TYPE, "swissradar");

    /**
     * Field VALUE_250.
     */
    public static final int VALUE_250_TYPE = 250;

    /**
     * The instance of the VALUE_250 type
     */
    public static final ImportTypeEnumStringType VALUE_250 = new ImportTypeEnumStringType(VALUE_250_TYPE, "synop");

    /**
     * Field VALUE_251.
     */
    public static final int VALUE_251_TYPE = 251;

    /**
     * The instance of the VALUE_251 type
     */
    public static final ImportTypeEnumStringType VALUE_251 = new ImportTypeEnumStringType(VALUE_251_TYPE, "tahmo");

    /**
     * Field VALUE_252.
     */
    public static final int VALUE_252_TYPE = 252;

    /**
     * The instance of the VALUE_252 type
     */
    public static final ImportTypeEnumStringType VALUE_252 = new ImportTypeEnumStringType(VALUE_252_TYPE, "TaiwanRmoServer");

    /**
     * Field VALUE_253.
     */
    public static final int VALUE_253_TYPE = 253;

    /**
     * The instance of the VALUE_253 type
     */
    public static final ImportTypeEnumStringType VALUE_253 = new ImportTypeEnumStringType(VALUE_253_TYPE, "TaiwanCwbAsciiForecast");

    /**
     * Field VALUE_254.
     */
    public static final int VALUE_254_TYPE = 254;

    /**
     * The instance of the VALUE_254 type
     */
    public static final ImportTypeEnumStringType VALUE_254 = new ImportTypeEnumStringType(VALUE_254_TYPE, "TaiwanCwbSeaWave");

    /**
     * Field VALUE_255.
     */
    public static final int VALUE_255_TYPE = 255;

    /**
     * The instance of the VALUE_255 type
     */
    public static final ImportTypeEnumStringType VALUE_255 = new ImportTypeEnumStringType(VALUE_255_TYPE, "TeleconnClimateIndex");

    /**
     * Field VALUE_256.
     */
    public static final int VALUE_256_TYPE = 256;

    /**
     * The instance of the VALUE_256 type
     */
    public static final ImportTypeEnumStringType VALUE_256 = new ImportTypeEnumStringType(VALUE_256_TYPE, "TheissCsv");

    /**
     * Field VALUE_257.
     */
    public static final int VALUE_257_TYPE = 257;

    /**
     * The instance of the VALUE_257 type
     */
    public static final ImportTypeEnumStringType VALUE_257 = new ImportTypeEnumStringType(VALUE_257_TYPE, "tmsi");

    /**
     * Field VALUE_258.
     */
    public static final int VALUE_258_TYPE = 258;

    /**
     * The instance of the VALUE_258 type
     */
    public static final ImportTypeEnumStringType VALUE_258 = new ImportTypeEnumStringType(VALUE_258_TYPE, "tmx");

    /**
     * Field VALUE_259.
     */
    public static final int VALUE_259_TYPE = 259;

    /**
     * The instance of the VALUE_259 type
     */
    public static final ImportTypeEnumStringType VALUE_259 = new ImportTypeEnumStringType(VALUE_259_TYPE, "tmxCsv");

    /**
     * Field VALUE_260.
     */
    public static final int VALUE_260_TYPE = 260;

    /**
     * The instance of the VALUE_260 type
     */
    public static final ImportTypeEnumStringType VALUE_260 = new ImportTypeEnumStringType(VALUE_260_TYPE, "ttrr");

    /**
     * Field VALUE_261.
     */
    public static final int VALUE_261_TYPE = 261;

    /**
     * The instance of the VALUE_261 type
     */
    public static final ImportTypeEnumStringType VALUE_261 = new ImportTypeEnumStringType(VALUE_261_TYPE, "TvaDailyWaterViewCsv");

    /**
     * Field VALUE_262.
     */
    public static final int VALUE_262_TYPE = 262;

    /**
     * The instance of the VALUE_262 type
     */
    public static final ImportTypeEnumStringType VALUE_262 = new ImportTypeEnumStringType(VALUE_262_TYPE, "TvaHourlyWaterViewCsv");

    /**
     * Field VALUE_263.
     */
    public static final int VALUE_263_TYPE = 263;

    /**
     * The instance of the VALUE_263 type
     */
    public static final ImportTypeEnumStringType VALUE_263 = new ImportTypeEnumStringType(VALUE_263_TYPE, "TvaKentuckyBarkley");

    /**
     * Field VALUE_264.
     */
    public static final int VALUE_264_TYPE = 264;

    /**
     * The instance of the VALUE_264 type
     */
    public static final ImportTypeEnumStringType VALUE_264 = new ImportTypeEnumStringType(VALUE_264_TYPE, "TvaTvaKentuckyBarkley");

    /**
     * Field VALUE_265.
     */
    public static final int VALUE_265_TYPE = 265;

    /**
     * The instance of the VALUE_265 type
     */
    public static final ImportTypeEnumStringType VALUE_265 = new ImportTypeEnumStringType(VALUE_265_TYPE, "TvaTransaction");

    /**
     * Field VALUE_266.
     */
    public static final int VALUE_266_TYPE = 266;

    /**
     * The instance of the VALUE_266 type
     */
    public static final ImportTypeEnumStringType VALUE_266 = new ImportTypeEnumStringType(VALUE_266_TYPE, "UkEaBwq");

    /**
     * Field VALUE_267.
     */
    public static final int VALUE_267_TYPE = 267;

    /**
     * The instance of the VALUE_267 type
     */
    public static final ImportTypeEnumStringType VALUE_267 = new ImportTypeEnumStringType(VALUE_267_TYPE, "UruguayAna");

    /**
     * Field VALUE_268.
     */
    public static final int VALUE_268_TYPE = 268;

    /**
     * The instance of the VALUE_268 type
     */
    public static final ImportTypeEnumStringType VALUE_268 = new ImportTypeEnumStringType(VALUE_268_TYPE, "UruguayDatawise");

    /**
     * Field VALUE_269.
     */
    public static final int VALUE_269_TYPE = 269;

    /**
     * The instance of the VALUE_269 type
     */
    public static final ImportTypeEnumStringType VALUE_269 = new ImportTypeEnumStringType(VALUE_269_TYPE, "UruguayDc");

    /**
     * Field VALUE_270.
     */
    public static final int VALUE_270_TYPE = 270;

    /**
     * The instance of the VALUE_270 type
     */
    public static final ImportTypeEnumStringType VALUE_270 = new ImportTypeEnumStringType(VALUE_270_TYPE, "UruguayDher");

    /**
     * Field VALUE_271.
     */
    public static final int VALUE_271_TYPE = 271;

    /**
     * The instance of the VALUE_271 type
     */
    public static final ImportTypeEnumStringType VALUE_271 = new ImportTypeEnumStringType(VALUE_271_TYPE, "UruguayEtaSmn");

    /**
     * Field VALUE_272.
     */
    public static final int VALUE_272_TYPE = 272;

    /**
     * The instance of the VALUE_272 type
     */
    public static final ImportTypeEnumStringType VALUE_272 = new ImportTypeEnumStringType(VALUE_272_TYPE, "UruguayFdc");

    /**
     * Field VALUE_273.
     */
    public static final int VALUE_273_TYPE = 273;

    /**
     * The instance of the VALUE_273 type
     */
    public static final ImportTypeEnumStringType VALUE_273 = new ImportTypeEnumStringType(VALUE_273_TYPE, "UruguayFundagro");

    /**
     * Field VALUE_274.
     */
    public static final int VALUE_274_TYPE = 274;

    /**
     * The instance of the VALUE_274 type
     */
    public static final ImportTypeEnumStringType VALUE_274 = new ImportTypeEnumStringType(VALUE_274_TYPE, "UruguayHermes");

    /**
     * Field VALUE_275.
     */
    public static final int VALUE_275_TYPE = 275;

    /**
     * The instance of the VALUE_275 type
     */
    public static final ImportTypeEnumStringType VALUE_275 = new ImportTypeEnumStringType(VALUE_275_TYPE, "UruguayHydroEstimator");

    /**
     * Field VALUE_276.
     */
    public static final int VALUE_276_TYPE = 276;

    /**
     * The instance of the VALUE_276 type
     */
    public static final ImportTypeEnumStringType VALUE_276 = new ImportTypeEnumStringType(VALUE_276_TYPE, "UruguayInia");

    /**
     * Field VALUE_277.
     */
    public static final int VALUE_277_TYPE = 277;

    /**
     * The instance of the VALUE_277 type
     */
    public static final ImportTypeEnumStringType VALUE_277 = new ImportTypeEnumStringType(VALUE_277_TYPE, "UruguayInmet");

    /**
     * Field VALUE_278.
     */
    public static final int VALUE_278_TYPE = 278;

    /**
     * The instance of the VALUE_278 type
     */
    public static final ImportTypeEnumStringType VALUE_278 = new ImportTypeEnumStringType(VALUE_278_TYPE, "UruguayPna");

    /**
     * Field VALUE_279.
     */
    public static final int VALUE_279_TYPE = 279;

    /**
     * The instance of the VALUE_279 type
     */
    public static final ImportTypeEnumStringType VALUE_279 = new ImportTypeEnumStringType(VALUE_279_TYPE, "UruguaySmn");

    /**
     * Field VALUE_280.
     */
    public static final int VALUE_280_TYPE = 280;

    /**
     * The instance of the VALUE_280 type
     */
    public static final ImportTypeEnumStringType VALUE_280 = new ImportTypeEnumStringType(VALUE_280_TYPE, "UruguaySupervisor");

    /**
     * Field VALUE_281.
     */
    public static final int VALUE_281_TYPE = 281;

    /**
     * The instance of the VALUE_281 type
     */
    public static final ImportTypeEnumStringType VALUE_281 = new ImportTypeEnumStringType(VALUE_281_TYPE, "UruguayTero");

    /**
     * Field VALUE_282.
     */
    public static final int VALUE_282_TYPE = 282;

    /**
     * The instance of the VALUE_282 type
     */
    public static final ImportTypeEnumStringType VALUE_282 = new ImportTypeEnumStringType(VALUE_282_TYPE, "UruguayTractebel");

    /**
     * Field VALUE_283.
     */
    public static final int VALUE_283_TYPE = 283;

    /**
     * The instance of the VALUE_283 type
     */
    public static final ImportTypeEnumStringType VALUE_283 = new ImportTypeEnumStringType(VALUE_283_TYPE, "VaisalaXML");

    /**
     * Field VALUE_284.
     */
    public static final int VALUE_284_TYPE = 284;

    /**
     * The instance of the VALUE_284 type
     */
    public static final ImportTypeEnumStringType VALUE_284 = new ImportTypeEnumStringType(VALUE_284_TYPE, "URA");

    /**
     * Field VALUE_285.
     */
    public static final int VALUE_285_TYPE = 285;

    /**
     * The instance of the VALUE_285 type
     */
    public static final ImportTypeEnumStringType VALUE_285 = new ImportTypeEnumStringType(VALUE_285_TYPE, "UsgsTwis");

    /**
     * Field VALUE_286.
     */
    public static final int VALUE_286_TYPE = 286;

    /**
     * The instance of the VALUE_286 type
     */
    public static final ImportTypeEnumStringType VALUE_286 = new ImportTypeEnumStringType(VALUE_286_TYPE, "UVF");

    /**
     * Field VALUE_287.
     */
    public static final int VALUE_287_TYPE = 287;

    /**
     * The instance of the VALUE_287 type
     */
    public static final ImportTypeEnumStringType VALUE_287 = new ImportTypeEnumStringType(VALUE_287_TYPE, "UyAna");

    /**
     * Field VALUE_288.
     */
    public static final int VALUE_288_TYPE = 288;

    /**
     * The instance of the VALUE_288 type
     */
    public static final ImportTypeEnumStringType VALUE_288 = new ImportTypeEnumStringType(VALUE_288_TYPE, "UyDinagua");

    /**
     * Field VALUE_289.
     */
    public static final int VALUE_289_TYPE = 289;

    /**
     * The instance of the VALUE_289 type
     */
    public static final ImportTypeEnumStringType VALUE_289 = new ImportTypeEnumStringType(VALUE_289_TYPE, "UySalto");

    /**
     * Field VALUE_290.
     */
    public static final int VALUE_290_TYPE = 290;

    /**
     * The instance of the VALUE_290 type
     */
    public static final ImportTypeEnumStringType VALUE_290 = new ImportTypeEnumStringType(VALUE_290_TYPE, "UyUteTelemetric");

    /**
     * Field VALUE_291.
     */
    public static final int VALUE_291_TYPE = 291;

    /**
     * The instance of the VALUE_291 type
     */
    public static final ImportTypeEnumStringType VALUE_291 = new ImportTypeEnumStringType(VALUE_291_TYPE, "UyUteConventional");

    /**
     * Field VALUE_292.
     */
    public static final int VALUE_292_TYPE = 292;

    /**
     * The instance of the VALUE_292 type
     */
    public static final ImportTypeEnumStringType VALUE_292 = new ImportTypeEnumStringType(VALUE_292_TYPE, "Vigicrues_web");

    /**
     * Field VALUE_293.
     */
    public static final int VALUE_293_TYPE = 293;

    /**
     * The instance of the VALUE_293 type
     */
    public static final ImportTypeEnumStringType VALUE_293 = new ImportTypeEnumStringType(VALUE_293_TYPE, "Vigicrues_xml");

    /**
     * Field VALUE_294.
     */
    public static final int VALUE_294_TYPE = 294;

    /**
     * The instance of the VALUE_294 type
     */
    public static final ImportTypeEnumStringType VALUE_294 = new ImportTypeEnumStringType(VALUE_294_TYPE, "VQJA");

    /**
     * Field VALUE_295.
     */
    public static final int VALUE_295_TYPE = 295;

    /**
     * The instance of the VALUE_295 type
     */
    public static final ImportTypeEnumStringType VALUE_295 = new ImportTypeEnumStringType(VALUE_295_TYPE, "wapdatelemetric");

    /**
     * Field VALUE_296.
     */
    public static final int VALUE_296_TYPE = 296;

    /**
     * The instance of the VALUE_296 type
     */
    public static final ImportTypeEnumStringType VALUE_296 = new ImportTypeEnumStringType(VALUE_296_TYPE, "WaterqualityApp");

    /**
     * Field VALUE_297.
     */
    public static final int VALUE_297_TYPE = 297;

    /**
     * The instance of the VALUE_297 type
     */
    public static final ImportTypeEnumStringType VALUE_297 = new ImportTypeEnumStringType(VALUE_297_TYPE, "WdtfXml");

    /**
     * Field VALUE_298.
     */
    public static final int VALUE_298_TYPE = 298;

    /**
     * The instance of the VALUE_298 type
     */
    public static final ImportTypeEnumStringType VALUE_298 = new ImportTypeEnumStringType(VALUE_298_TYPE, "WdtfTsoXml");

    /**
     * Field VALUE_299.
     */
    public static final int VALUE_299_TYPE = 299;

    /**
     * The instance of the VALUE_299 type
     */
    public static final ImportTypeEnumStringType VALUE_299 = new ImportTypeEnumStringType(VALUE_299_TYPE, "WIWB");

    /**
     * Field VALUE_300.
     */
    public static final int VALUE_300_TYPE = 300;

    /**
     * The instance of the VALUE_300 type
     */
    public static final ImportTypeEnumStringType VALUE_300 = new ImportTypeEnumStringType(VALUE_300_TYPE, "WIWB_async");

    /**
     * Field VALUE_301.
     */
    public static final int VALUE_301_TYPE = 301;

    /**
     * The instance of the VALUE_301 type
     */
    public static final ImportTypeEnumStringType VALUE_301 = new ImportTypeEnumStringType(VALUE_301_TYPE, "wiski");

    /**
     * Field VALUE_302.
     */
    public static final int VALUE_302_TYPE = 302;

    /**
     * The instance of the VALUE_302 type
     */
    public static final ImportTypeEnumStringType VALUE_302 = new ImportTypeEnumStringType(VALUE_302_TYPE, "wiskiservice");

    /**
     * Field VALUE_303.
     */
    public static final int VALUE_303_TYPE = 303;

    /**
     * The instance of the VALUE_303 type
     */
    public static final ImportTypeEnumStringType VALUE_303 = new ImportTypeEnumStringType(VALUE_303_TYPE, "wml2");

    /**
     * Field VALUE_304.
     */
    public static final int VALUE_304_TYPE = 304;

    /**
     * The instance of the VALUE_304 type
     */
    public static final ImportTypeEnumStringType VALUE_304 = new ImportTypeEnumStringType(VALUE_304_TYPE, "wml2_server");

    /**
     * Field VALUE_305.
     */
    public static final int VALUE_305_TYPE = 305;

    /**
     * The instance of the VALUE_305 type
     */
    public static final ImportTypeEnumStringType VALUE_305 = new ImportTypeEnumStringType(VALUE_305_TYPE, "wmoBufr");

    /**
     * Field VALUE_306.
     */
    public static final int VALUE_306_TYPE = 306;

    /**
     * The instance of the VALUE_306 type
     */
    public static final ImportTypeEnumStringType VALUE_306 = new ImportTypeEnumStringType(VALUE_306_TYPE, "wmoBufrAscii");

    /**
     * Field VALUE_307.
     */
    public static final int VALUE_307_TYPE = 307;

    /**
     * The instance of the VALUE_307 type
     */
    public static final ImportTypeEnumStringType VALUE_307 = new ImportTypeEnumStringType(VALUE_307_TYPE, "WQCSV");

    /**
     * Field VALUE_308.
     */
    public static final int VALUE_308_TYPE = 308;

    /**
     * The instance of the VALUE_308 type
     */
    public static final ImportTypeEnumStringType VALUE_308 = new ImportTypeEnumStringType(VALUE_308_TYPE, "WRFGrads");

    /**
     * Field VALUE_309.
     */
    public static final int VALUE_309_TYPE = 309;

    /**
     * The instance of the VALUE_309 type
     */
    public static final ImportTypeEnumStringType VALUE_309 = new ImportTypeEnumStringType(VALUE_309_TYPE, "WSCCCsv");

    /**
     * Field VALUE_310.
     */
    public static final int VALUE_310_TYPE = 310;

    /**
     * The instance of the VALUE_310 type
     */
    public static final ImportTypeEnumStringType VALUE_310 = new ImportTypeEnumStringType(VALUE_310_TYPE, "wsd");

    /**
     * Field VALUE_311.
     */
    public static final int VALUE_311_TYPE = 311;

    /**
     * The instance of the VALUE_311 type
     */
    public static final ImportTypeEnumStringType VALUE_311 = new ImportTypeEnumStringType(VALUE_311_TYPE, "WW3Spectrum");

    /**
     * Field VALUE_312.
     */
    public static final int VALUE_312_TYPE = 312;

    /**
     * The instance of the VALUE_312 type
     */
    public static final ImportTypeEnumStringType VALUE_312 = new ImportTypeEnumStringType(VALUE_312_TYPE, "YacyretaImport");

    /**
     * Field VALUE_313.
     */
    public static final int VALUE_313_TYPE = 313;

    /**
     * The instance of the VALUE_313 type
     */
    public static final ImportTypeEnumStringType VALUE_313 = new ImportTypeEnumStringType(VALUE_313_TYPE, "ZhiTian");

    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private int type = -1;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private ImportTypeEnumStringType(int type, String value) {
        // The constructor is private, so the constants declared above are the only instances. No
        // code outside this constructor writes type or stringValue, so each constant's code and
        // text stay fixed once class initialization finishes.
        super();
        // The code must equal the number in the constant's name and its VALUE_n_TYPE. The
        // constructor does not check codes or strings for uniqueness; lookup by string depends
        // only on the keys in init.
        this.type = type;
        // This text becomes the toString result and must match the key used for this constant in
        // init.
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return an Enumeration over all possible elements of this
     * enumerated type
     */
    public static java.util.Enumeration enumerate(
    ) {
        // elements() returns the constants, not their string keys. The order follows the hash
        // table's internal layout, not the VALUE_n numbering or the order of the puts in init. The
        // table is written only during class initialization, so iteration never meets a concurrent
        // change. The Enumeration is raw, so callers must cast each element.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this ImportTypeEnumStringType
     * 
     * @return the type of this ImportTypeEnumStringType
     */
    public int getType(
    ) {
        // Returns the VALUE_n_TYPE code given at construction, from 0 to 313. Those codes are
        // compile-time constants, so callers can use them as switch labels. The field default of
        // -1 is never seen, because the only constructor always overwrites it.
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init(
    ) {
        // This runs as the initializer of _memberTable, which is declared after every VALUE_n
        // constant. Java runs static initializers in text order, so all constants already exist
        // when this method reads them. If the table field were moved above the constants, each
        // VALUE_n would still be null here. Hashtable.put rejects a null value with
        // NullPointerException, so loading the class would fail.
        Hashtable members = new Hashtable();
        // Each key is the exact, case-sensitive text given to that constant's constructor. valueOf
        // finds constants by this key, while toString returns the constructor text, so the two
        // must match character for character. A key put twice keeps only the value from the later
        // put, and the table then holds one entry fewer than there are constants.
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
        members.put("CanadaDFO", VALUE_23);
        members.put("CanadaMeteo", VALUE_24);
        members.put("CanadaMeteoWCS", VALUE_25);
        members.put("campbell", VALUE_26);
        members.put("CapAlert", VALUE_27);
        members.put("CapAlerts", VALUE_28);
        members.put("CEMIG", VALUE_29);
        members.put("cerf", VALUE_30);
        members.put("CHC", VALUE_31);
        members.put("Cmems", VALUE_32);
        members.put("CorpsFlowsheet", VALUE_33);
        members.put("cosmo7_cor", VALUE_34);
        members.put("covadem", VALUE_35);
        members.put("covademTrack", VALUE_36);
        members.put("covademTrack2", VALUE_37);
        members.put("CroatianHFSResults", VALUE_38);
        members.put("CS3xTidalSurge", VALUE_39);
        members.put("CSV", VALUE_40);
        members.put("CyMons", VALUE_41);
        // This key and "Delft3dFlow" (VALUE_46) are separate entries because lookup compares
        // strings exactly, case included. Both must stay for either spelling to be accepted.
        members.put("delft3dflow", VALUE_42);
        members.put("database", VALUE_43);
        members.put("DataWare", VALUE_44);
        members.put("DDSC", VALUE_45);
        members.put("Delft3dFlow", VALUE_46);
        members.put("DHI_PRESA", VALUE_47);
        members.put("DHILAWRArcInfoAsciiGrid", VALUE_48);
        members.put("DigitalDelta", VALUE_49);
        members.put("dino", VALUE_50);
        members.put("dinoservice", VALUE_51);
        members.put("divermon", VALUE_52);
        members.put("dwd-gme", VALUE_53);
        members.put("dwd-lm", VALUE_54);
        members.put("dwd-lm2", VALUE_55);
        members.put("dwd8", VALUE_56);
        members.put("dwd9", VALUE_57);
        members.put("dwd10", VALUE_58);
        members.put("DXOFFLINE", VALUE_59);
        members.put("DXOnline", VALUE_60);
        members.put("ea", VALUE_61);
        members.put("EARS_Satellite_Rainfall_Estimate", VALUE_62);
        members.put("easyQ", VALUE_63);
        members.put("ECTemperature", VALUE_64);
        members.put("EDSHydrothermal", VALUE_65);
        members.put("EDStransmission", VALUE_66);
        members.put("EEX", VALUE_67);
        members.put("EHDCC", VALUE_68);
        members.put("eksw", VALUE_69);
        members.put("eksw2005", VALUE_70);
        members.put("EnviromonCsv", VALUE_71);
        members.put("era15", VALUE_72);
        members.put("EtaSmn", VALUE_73);
        members.put("evn", VALUE_74);
        members.put("Farm21", VALUE_75);
        members.put("fewsdatabase", VALUE_76);
        members.put("foc", VALUE_77);
        members.put("FOCnew", VALUE_78);
        members.put("generalCsv", VALUE_79);
        members.put("GermanSnow", VALUE_80);
        members.put("ghd", VALUE_81);
        members.put("grayscaleimage", VALUE_82);
        members.put("GSMaP", VALUE_83);
        members.put("grib", VALUE_84);
        members.put("grib1", VALUE_85);
        members.put("GRIB1Unstructured", VALUE_86);
        members.put("grib2", VALUE_87);
        members.put("GRIB2DIR", VALUE_88);
        members.put("GRIB2_UKV", VALUE_89);
        members.put("GRIB_HIRLAM_FLIPPED", VALUE_90);
        members.put("gribbasic", VALUE_91);
        members.put("GRIBBASICold", VALUE_92);
        members.put("GRIBCOSMOold", VALUE_93);
        members.put("gribcosmo", VALUE_94);
        members.put("GRIBold", VALUE_95);
        members.put("gsod", VALUE_96);
        members.put("HCS", VALUE_97);
        members.put("hdf4", VALUE_98);
        members.put("hdfSoilMoisture", VALUE_99);
        if (!members.containsKey("EDSHydrothermal")) members.put("EDSHydrothermal", VALUE_100);
        members.put("HecDss", VALUE_101);
        members.put("Hessen", VALUE_102);
        members.put("HidroInformatica", VALUE_103);
        members.put("HHRR", VALUE_104);
        members.put("hims", VALUE_105);
        members.put("historicalEventsXML", VALUE_106);
        members.put("HVZ-LILA", VALUE_107);
        members.put("Hycom_netcdf", VALUE_108);
        members.put("HYDAMS-XML", VALUE_109);
        members.put("hydris", VALUE_110);
        members.put("HydroQuebecPRN", VALUE_111);
        members.put("OttawaRiverRegulation", VALUE_112);
        members.put("HyFSAstro", VALUE_113);
        members.put("HYMOSASCII", VALUE_114);
        members.put("IDEAM", VALUE_115);
        members.put("IDEAMQ", VALUE_116);
        members.put("hymosTransfer", VALUE_117);
        members.put("IFKIS", VALUE_118);
        members.put("iHistorian", VALUE_119);
        members.put("IJGKlepstanden", VALUE_120);
        members.put("IMIS", VALUE_121);
        members.put("IModIDF", VALUE_122);
        members.put("IOCSeaLevelMonitoring", VALUE_123);
        members.put("ItaipuBDH", VALUE_124);
        members.put("ItaipuForecast", VALUE_125);
        members.put("ItaipuRawData", VALUE_126);
        members.put("ItaipuSchedule", VALUE_127);
        members.put("IP1", VALUE_128);
        members.put("JTWC", VALUE_129);
        members.put("keller", VALUE_130);
        members.put("knmi", VALUE_131);
        members.put("knmi-hdf5", VALUE_132);
        members.put("knmicsv", VALUE_133);
        members.put("knmieps", VALUE_134);
        members.put("knmievp", VALUE_135);
        members.put("Knmi-Hdf5-Radar-Nowcast", VALUE_136);
        members.put("knmiiris", VALUE_137);
        members.put("knmisynops", VALUE_138);
        members.put("KnmiWAQUA-TS", VALUE_139);
        members.put("Landsat-Hdf5", VALUE_140);
        members.put("LILA", VALUE_141);
        members.put("LMW", VALUE_142);
        members.put("LmwHy3m", VALUE_143);
        members.put("LmwKnmiCsv", VALUE_144);
        members.put("LmwLixhe", VALUE_145);
        members.put("LmwUkmo", VALUE_146);
        members.put("LmwWallonie", VALUE_147);
        members.put("LmwWeatherdata", VALUE_148);
        members.put("locationIdsHeaderCsv", VALUE_149);
        members.put("lubw", VALUE_150);
        members.put("MactaquacDischarge", VALUE_151);
        members.put("matroos_netcdf-cf_grid", VALUE_152);
        members.put("matroos_netcdf-cf_timeseries", VALUE_153);
        members.put("matroos_netcdfmapseries", VALUE_154);
        members.put("matroos_netcdfspectrumseries", VALUE_155);
        members.put("McIDASArea", VALUE_156);
        members.put("MeiClimateIndex", VALUE_157);
        members.put("MeteoFranceAscii", VALUE_158);
        members.put("MetOfficeWW3", VALUE_159);
        members.put("MinerveJson", VALUE_160);
        members.put("Mis", VALUE_161);
        members.put("MjoClimateIndex", VALUE_162);
        members.put("mm3pCsv", VALUE_163);
        members.put("Modifier", VALUE_164);
        members.put("modis", VALUE_165);
        members.put("ModisSca", VALUE_166);
        members.put("mosaic", VALUE_167);
        members.put("mosm", VALUE_168);
        members.put("MultiflexMeter", VALUE_169);
        members.put("MunisenseImport", VALUE_170);
        members.put("msw", VALUE_171);
        members.put("nea", VALUE_172);
        members.put("netcdf-cf", VALUE_173);
        members.put("netcdf-stf", VALUE_174);
        members.put("netcdf-wdss2", VALUE_175);
        members.put("NetCdfGridDataset", VALUE_176);
        members.put("NetCdfGridDatasetFlipped", VALUE_177);
        members.put("NetcdfHydralab", VALUE_178);
        members.put("NETCDF-CF_GRID", VALUE_179);
        members.put("NETCDF-CF_GRID_REFERENCES", VALUE_180);
        members.put("NETCDF-CF_GRID-NW", VALUE_181);
        members.put("NETCDF-CF_GRID-SW", VALUE_182);
        members.put("NETCDF-CF_PROFILE", VALUE_183);
        members.put("NETCDF-CF_TIMESERIES", VALUE_184);
        members.put("NETCDF-CF_TRAJECTORY", VALUE_185);
        // This key contains spaces. valueOf does no trimming or case folding, so input must
        // contain the spaces exactly as written here.
        members.put("NETCDF-CF VERTICAL PROFILE", VALUE_186);
        members.put("NETCDF-CF_SPECTRUM", VALUE_187);
        members.put("NETCDF-CF_SPECTRUM_TEMP", VALUE_188);
        members.put("NETCDF-WDSS2_SPARSE_LAT_LON_GRID", VALUE_189);
        members.put("NETCDF-STF_TIMESERIES", VALUE_190);
        members.put("NetCDFStorageLatestForecastScalar", VALUE_191);
        members.put("NetCDFStorageLatestForecastGrid", VALUE_192);
        members.put("NetcdfVerticalProfile", VALUE_193);
        members.put("nimrod", VALUE_194);
        members.put("NinoClimateIndex", VALUE_195);
        members.put("noaa_global_forecast_system", VALUE_196);
        members.put("noaa_satellite_rainfall_estimate", VALUE_197);
        members.put("noos_server", VALUE_198);
        members.put("noos_mapseries", VALUE_199);
        members.put("noos_timeseries", VALUE_200);
        members.put("noos_1dmapseries", VALUE_201);
        members.put("NRWWiski", VALUE_202);
        members.put("ntuquarter", VALUE_203);
        members.put("nturain", VALUE_204);
        members.put("NWS-DATACARD", VALUE_205);
        members.put("NWS-DATACARD-HINDCAST", VALUE_206);
        members.put("NWS-DATACARD-INSTANTANEOUS", VALUE_207);
        members.put("NWS-DATACARD-RATING-CURVE", VALUE_208);
        members.put("Obscape", VALUE_209);
        members.put("obserview", VALUE_210);
        members.put("ofsde", VALUE_211);
        members.put("omc", VALUE_212);
        members.put("ONS-CPTEC_ETA", VALUE_213);
        members.put("ONS-Synoptic", VALUE_214);
        members.put("ONSSoap", VALUE_215);
        members.put("ONSWebService", VALUE_216);
        members.put("OSHDAsciiGrid", VALUE_217);
        members.put("PdoClimateIndex", VALUE_218);
        members.put("pegelonline", VALUE_219);
        members.put("pi", VALUE_220);
        members.put("pi_ratingcurves", VALUE_221);
        members.put("pi_server", VALUE_222);
        members.put("pi_tables", VALUE_223);
        members.put("piDiagnostics", VALUE_224);
        members.put("piMapStack", VALUE_225);
        members.put("pmdsynoptici", VALUE_226);
        members.put("pmdtelemetric", VALUE_227);
        members.put("QboClimateIndex", VALUE_228);
        members.put("QPF", VALUE_229);
        members.put("radolan", VALUE_230);
        members.put("rijnlandrtd", VALUE_231);
        members.put("RivDaily", VALUE_232);
        members.put("RotterdamPort", VALUE_233);
        members.put("senamhi", VALUE_234);
        members.put("shd", VALUE_235);
        members.put("shd-extloc", VALUE_236);
        members.put("shef", VALUE_237);
        members.put("SingaporeLDS", VALUE_238);
        members.put("SingaporeNEA", VALUE_239);
        members.put("SkyGeo", VALUE_240);
        members.put("SsarrPrecipitation", VALUE_241);
        members.put("SsarrTemperature", VALUE_242);
        members.put("sma", VALUE_243);
        members.put("smaecmwf", VALUE_244);
        members.put("SoiClimateIndex", VALUE_245);
        members.put("sse", VALUE_246);
        members.put("swan-spectrum", VALUE_247);
        members.put("swe", VALUE_248);
        members.put("swissradar", VALUE_249);
        members.put("synop", VALUE_250);
        members.put("tahmo", VALUE_251);
        members.put("TaiwanRmoServer", VALUE_252);
        members.put("TaiwanCwbAsciiForecast", VALUE_253);
        members.put("TaiwanCwbSeaWave", VALUE_254);
        members.put("TeleconnClimateIndex", VALUE_255);
        members.put("TheissCsv", VALUE_256);
        members.put("tmsi", VALUE_257);
        members.put("tmx", VALUE_258);
        members.put("tmxCsv", VALUE_259);
        members.put("ttrr", VALUE_260);
        members.put("TvaDailyWaterViewCsv", VALUE_261);
        members.put("TvaHourlyWaterViewCsv", VALUE_262);
        members.put("TvaKentuckyBarkley", VALUE_263);
        members.put("TvaTvaKentuckyBarkley", VALUE_264);
        members.put("TvaTransaction", VALUE_265);
        members.put("UkEaBwq", VALUE_266);
        members.put("UruguayAna", VALUE_267);
        members.put("UruguayDatawise", VALUE_268);
        members.put("UruguayDc", VALUE_269);
        members.put("UruguayDher", VALUE_270);
        members.put("UruguayEtaSmn", VALUE_271);
        members.put("UruguayFdc", VALUE_272);
        members.put("UruguayFundagro", VALUE_273);
        members.put("UruguayHermes", VALUE_274);
        members.put("UruguayHydroEstimator", VALUE_275);
        members.put("UruguayInia", VALUE_276);
        members.put("UruguayInmet", VALUE_277);
        members.put("UruguayPna", VALUE_278);
        members.put("UruguaySmn", VALUE_279);
        members.put("UruguaySupervisor", VALUE_280);
        members.put("UruguayTero", VALUE_281);
        members.put("UruguayTractebel", VALUE_282);
        members.put("VaisalaXML", VALUE_283);
        members.put("URA", VALUE_284);
        members.put("UsgsTwis", VALUE_285);
        members.put("UVF", VALUE_286);
        members.put("UyAna", VALUE_287);
        members.put("UyDinagua", VALUE_288);
        members.put("UySalto", VALUE_289);
        members.put("UyUteTelemetric", VALUE_290);
        members.put("UyUteConventional", VALUE_291);
        members.put("Vigicrues_web", VALUE_292);
        members.put("Vigicrues_xml", VALUE_293);
        members.put("VQJA", VALUE_294);
        members.put("wapdatelemetric", VALUE_295);
        members.put("WaterqualityApp", VALUE_296);
        members.put("WdtfXml", VALUE_297);
        members.put("WdtfTsoXml", VALUE_298);
        members.put("WIWB", VALUE_299);
        members.put("WIWB_async", VALUE_300);
        members.put("wiski", VALUE_301);
        members.put("wiskiservice", VALUE_302);
        members.put("wml2", VALUE_303);
        members.put("wml2_server", VALUE_304);
        members.put("wmoBufr", VALUE_305);
        members.put("wmoBufrAscii", VALUE_306);
        members.put("WQCSV", VALUE_307);
        members.put("WRFGrads", VALUE_308);
        members.put("WSCCCsv", VALUE_309);
        members.put("wsd", VALUE_310);
        members.put("WW3Spectrum", VALUE_311);
        members.put("YacyretaImport", VALUE_312);
        // A new constant needs its own put here as well as its field declaration. Without it,
        // valueOf rejects the new string and enumerate never returns the constant.
        members.put("ZhiTian", VALUE_313);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ImportTypeEnumStringType
     * 
     * @return the String representation of this
     * ImportTypeEnumStringType
     */
    public java.lang.String toString(
    ) {
        // Returns the text given at construction, which is also the key under which init stores a
        // constant. Passing this text to valueOf returns whichever constant init registered under
        // that key.
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ImportTypeEnumStringType based on
     * the given String value.
     * 
     * @param string
     * @return the ImportTypeEnumStringType value of parameter 'string'
     */
    public static nl.ixvodex.fews.castor.types.ImportTypeEnumStringType valueOf(
            final java.lang.String string) {
        // The result is one of the shared constants, not a new instance, so repeated calls with
        // the same string return the same object.
        java.lang.Object obj = null;
        // Hashtable.get throws NullPointerException for a null key. Skipping the lookup for null
        // sends it down the same IllegalArgumentException path as an unknown string.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // String concatenation turns a null argument into the text null, so the message reads
            // 'null' is not a valid ImportTypeEnumStringType.
            String err = "'" + string + "' is not a valid ImportTypeEnumStringType";
            // Unknown or differently cased input ends here. For example, "csv" and " CSV" with a
            // leading space both throw, while "CSV" returns VALUE_40.
            throw new IllegalArgumentException(err);
        }
        // This cast cannot fail because init is the only code that writes to the table, and it
        // stores only constants of this class.
        return (ImportTypeEnumStringType) obj;
    }

}
