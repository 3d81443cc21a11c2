package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Fixed set of 479 named color values built by the static initializers of this class. Each
 * instance pairs an int type code (0 to 478, equal to the number in its VALUE_n name) with the
 * exact string that valueOf accepts and toString returns. The constructor is private, so these
 * constants are the only instances created here. Because equals and hashCode are not overridden,
 * two references denote the same color only when they are the same object.
 */
public class ColorEnumStringType
implements java.io.Serializable
{
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The "alice blue" type
     */
    public final static int VALUE_0_TYPE = 0;
    
    /**
     * Instance of the "alice blue" type
     */
    public final static ColorEnumStringType VALUE_0 = new ColorEnumStringType(VALUE_0_TYPE, "alice blue");

    /**
     * The "white" type
     */
    public final static int VALUE_1_TYPE = 1;
    
    /**
     * Instance of the "white" type
     */
    public final static ColorEnumStringType VALUE_1 = new ColorEnumStringType(VALUE_1_TYPE, "white");

    /**
     * The "antique white" type
     */
    public final static int VALUE_2_TYPE = 2;
    
    /**
     * Instance of the "antique white" type
     */
    public final static ColorEnumStringType VALUE_2 = new ColorEnumStringType(VALUE_2_TYPE, "antique white");

    /**
     * The "antique white1" type
     */
    public final static int VALUE_3_TYPE = 3;
    
    /**
     * Instance of the "antique white1" type
     */
    public final static ColorEnumStringType VALUE_3 = new ColorEnumStringType(VALUE_3_TYPE, "antique white1");

    /**
     * The "antique white2" type
     */
    public final static int VALUE_4_TYPE = 4;
    
    /**
     * Instance of the "antique white2" type
     */
    public final static ColorEnumStringType VALUE_4 = new ColorEnumStringType(VALUE_4_TYPE, "antique white2");

    /**
     * The "antique white3" type
     */
    public final static int VALUE_5_TYPE = 5;
    
    /**
     * Instance of the "antique white3" type
     */
    public final static ColorEnumStringType VALUE_5 = new ColorEnumStringType(VALUE_5_TYPE, "antique white3");

    /**
     * The "antique white4" type
     */
    public final static int VALUE_6_TYPE = 6;
    
    /**
     * Instance of the "antique white4" type
     */
    public final static ColorEnumStringType VALUE_6 = new ColorEnumStringType(VALUE_6_TYPE, "antique white4");

    /**
     * The "aquamarine" type
     */
    public final static int VALUE_7_TYPE = 7;
    
    /**
     * Instance of the "aquamarine" type
     */
    public final static ColorEnumStringType VALUE_7 = new ColorEnumStringType(VALUE_7_TYPE, "aquamarine");

    /**
     * The "black" type
     */
    public final static int VALUE_8_TYPE = 8;
    
    /**
     * Instance of the "black" type
     */
    public final static ColorEnumStringType VALUE_8 = new ColorEnumStringType(VALUE_8_TYPE, "black");

    /**
     * The "blanched almond" type
     */
    public final static int VALUE_9_TYPE = 9;
    
    /**
     * Instance of the "blanched almond" type
     */
    public final static ColorEnumStringType VALUE_9 = new ColorEnumStringType(VALUE_9_TYPE, "blanched almond");

    /**
     * The "blue" type
     */
    public final static int VALUE_10_TYPE = 10;
    
    /**
     * Instance of the "blue" type
     */
    public final static ColorEnumStringType VALUE_10 = new ColorEnumStringType(VALUE_10_TYPE, "blue");

    /**
     * The "blue violet" type
     */
    public final static int VALUE_11_TYPE = 11;
    
    /**
     * Instance of the "blue violet" type
     */
    public final static ColorEnumStringType VALUE_11 = new ColorEnumStringType(VALUE_11_TYPE, "blue violet");

    /**
     * The "brown" type
     */
    public final static int VALUE_12_TYPE = 12;
    
    /**
     * Instance of the "brown" type
     */
    public final static ColorEnumStringType VALUE_12 = new ColorEnumStringType(VALUE_12_TYPE, "brown");

    /**
     * The "cadet blue" type
     */
    public final static int VALUE_13_TYPE = 13;
    
    /**
     * Instance of the "cadet blue" type
     */
    public final static ColorEnumStringType VALUE_13 = new ColorEnumStringType(VALUE_13_TYPE, "cadet blue");

    /**
     * The "cadet blue1" type
     */
    public final static int VALUE_14_TYPE = 14;
    
    /**
     * Instance of the "cadet blue1" type
     */
    public final static ColorEnumStringType VALUE_14 = new ColorEnumStringType(VALUE_14_TYPE, "cadet blue1");

    /**
     * The "cadet blue2" type
     */
    public final static int VALUE_15_TYPE = 15;
    
    /**
     * Instance of the "cadet blue2" type
     */
    public final static ColorEnumStringType VALUE_15 = new ColorEnumStringType(VALUE_15_TYPE, "cadet blue2");

    /**
     * The "cadet blue3" type
     */
    public final static int VALUE_16_TYPE = 16;
    
    /**
     * Instance of the "cadet blue3" type
     */
    public final static ColorEnumStringType VALUE_16 = new ColorEnumStringType(VALUE_16_TYPE, "cadet blue3");

    /**
     * The "cadet blue4" type
     */
    public final static int VALUE_17_TYPE = 17;
    
    /**
     * Instance of the "cadet blue4" type
     */
    public final static ColorEnumStringType VALUE_17 = new ColorEnumStringType(VALUE_17_TYPE, "cadet blue4");

    /**
     * The "coral" type
     */
    public final static int VALUE_18_TYPE = 18;
    
    /**
     * Instance of the "coral" type
     */
    public final static ColorEnumStringType VALUE_18 = new ColorEnumStringType(VALUE_18_TYPE, "coral");

    /**
     * The "cornflower blue" type
     */
    public final static int VALUE_19_TYPE = 19;
    
    /**
     * Instance of the "cornflower blue" type
     */
    public final static ColorEnumStringType VALUE_19 = new ColorEnumStringType(VALUE_19_TYPE, "cornflower blue");

    /**
     * The "cyan" type
     */
    public final static int VALUE_20_TYPE = 20;
    
    /**
     * Instance of the "cyan" type
     */
    public final static ColorEnumStringType VALUE_20 = new ColorEnumStringType(VALUE_20_TYPE, "cyan");

    /**
     * The "dark goldenrod" type
     */
    public final static int VALUE_21_TYPE = 21;
    
    /**
     * Instance of the "dark goldenrod" type
     */
    public final static ColorEnumStringType VALUE_21 = new ColorEnumStringType(VALUE_21_TYPE, "dark goldenrod");

    /**
     * The "dark goldenrod1" type
     */
    public final static int VALUE_22_TYPE = 22;
    
    /**
     * Instance of the "dark goldenrod1" type
     */
    public final static ColorEnumStringType VALUE_22 = new ColorEnumStringType(VALUE_22_TYPE, "dark goldenrod1");

    /**
     * The "dark goldenrod2" type
     */
    public final static int VALUE_23_TYPE = 23;
    
    /**
     * Instance of the "dark goldenrod2" type
     */
    public final static ColorEnumStringType VALUE_23 = new ColorEnumStringType(VALUE_23_TYPE, "dark goldenrod2");

    /**
     * The "dark goldenrod3" type
     */
    public final static int VALUE_24_TYPE = 24;
    
    /**
     * Instance of the "dark goldenrod3" type
     */
    public final static ColorEnumStringType VALUE_24 = new ColorEnumStringType(VALUE_24_TYPE, "dark goldenrod3");

    /**
     * The "dark goldenrod4" type
     */
    public final static int VALUE_25_TYPE = 25;
    
    /**
     * Instance of the "dark goldenrod4" type
     */
    public final static ColorEnumStringType VALUE_25 = new ColorEnumStringType(VALUE_25_TYPE, "dark goldenrod4");

    /**
     * The "dark green" type
     */
    public final static int VALUE_26_TYPE = 26;
    
    /**
     * Instance of the "dark green" type
     */
    public final static ColorEnumStringType VALUE_26 = new ColorEnumStringType(VALUE_26_TYPE, "dark green");

    /**
     * The "dark khaki" type
     */
    public final static int VALUE_27_TYPE = 27;
    
    /**
     * Instance of the "dark khaki" type
     */
    public final static ColorEnumStringType VALUE_27 = new ColorEnumStringType(VALUE_27_TYPE, "dark khaki");

    /**
     * The "dark olive green" type
     */
    public final static int VALUE_28_TYPE = 28;
    
    /**
     * Instance of the "dark olive green" type
     */
    public final static ColorEnumStringType VALUE_28 = new ColorEnumStringType(VALUE_28_TYPE, "dark olive green");

    /**
     * The "dark olive green1" type
     */
    public final static int VALUE_29_TYPE = 29;
    
    /**
     * Instance of the "dark olive green1" type
     */
    public final static ColorEnumStringType VALUE_29 = new ColorEnumStringType(VALUE_29_TYPE, "dark olive green1");

    /**
     * The "dark olive green2" type
     */
    public final static int VALUE_30_TYPE = 30;
    
    /**
     * Instance of the "dark olive green2" type
     */
    public final static ColorEnumStringType VALUE_30 = new ColorEnumStringType(VALUE_30_TYPE, "dark olive green2");

    /**
     * The "dark olive green3" type
     */
    public final static int VALUE_31_TYPE = 31;
    
    /**
     * Instance of the "dark olive green3" type
     */
    public final static ColorEnumStringType VALUE_31 = new ColorEnumStringType(VALUE_31_TYPE, "dark olive green3");

    /**
     * The "dark olive green4" type
     */
    public final static int VALUE_32_TYPE = 32;
    
    /**
     * Instance of the "dark olive green4" type
     */
    public final static ColorEnumStringType VALUE_32 = new ColorEnumStringType(VALUE_32_TYPE, "dark olive green4");

    /**
     * The "dark orange" type
     */
    public final static int VALUE_33_TYPE = 33;
    
    /**
     * Instance of the "dark orange" type
     */
    public final static ColorEnumStringType VALUE_33 = new ColorEnumStringType(VALUE_33_TYPE, "dark orange");

    /**
     * The "dark orange1" type
     */
    public final static int VALUE_34_TYPE = 34;
    
    /**
     * Instance of the "dark orange1" type
     */
    public final static ColorEnumStringType VALUE_34 = new ColorEnumStringType(VALUE_34_TYPE, "dark orange1");

    /**
     * The "dark orange2" type
     */
    public final static int VALUE_35_TYPE = 35;
    
    /**
     * Instance of the "dark orange2" type
     */
    public final static ColorEnumStringType VALUE_35 = new ColorEnumStringType(VALUE_35_TYPE, "dark orange2");

    /**
     * The "dark orange3" type
     */
    public final static int VALUE_36_TYPE = 36;
    
    /**
     * Instance of the "dark orange3" type
     */
    public final static ColorEnumStringType VALUE_36 = new ColorEnumStringType(VALUE_36_TYPE, "dark orange3");

    /**
     * The "dark orange4" type
     */
    public final static int VALUE_37_TYPE = 37;
    
    /**
     * Instance of the "dark orange4" type
     */
    public final static ColorEnumStringType VALUE_37 = new ColorEnumStringType(VALUE_37_TYPE, "dark orange4");

    /**
     * The "dark orchid" type
     */
    public final static int VALUE_38_TYPE = 38;
    
    /**
     * Instance of the "dark orchid" type
     */
    public final static ColorEnumStringType VALUE_38 = new ColorEnumStringType(VALUE_38_TYPE, "dark orchid");

    /**
     * The "dark orchid1" type
     */
    public final static int VALUE_39_TYPE = 39;
    
    /**
     * Instance of the "dark orchid1" type
     */
    public final static ColorEnumStringType VALUE_39 = new ColorEnumStringType(VALUE_39_TYPE, "dark orchid1");

    /**
     * The "dark orchid2" type
     */
    public final static int VALUE_40_TYPE = 40;
    
    /**
     * Instance of the "dark orchid2" type
     */
    public final static ColorEnumStringType VALUE_40 = new ColorEnumStringType(VALUE_40_TYPE, "dark orchid2");

    /**
     * The "dark orchid3" type
     */
    public final static int VALUE_41_TYPE = 41;
    
    /**
     * Instance of the "dark orchid3" type
     */
    public final static ColorEnumStringType VALUE_41 = new ColorEnumStringType(VALUE_41_TYPE, "dark orchid3");

    /**
     * The "dark orchid4" type
     */
    public final static int VALUE_42_TYPE = 42;
    
    /**
     * Instance of the "dark orchid4" type
     */
    public final static ColorEnumStringType VALUE_42 = new ColorEnumStringType(VALUE_42_TYPE, "dark orchid4");

    /**
     * The "dark salmon" type
     */
    public final static int VALUE_43_TYPE = 43;
    
    /**
     * Instance of the "dark salmon" type
     */
    public final static ColorEnumStringType VALUE_43 = new ColorEnumStringType(VALUE_43_TYPE, "dark salmon");

    /**
     * The "dark sea green" type
     */
    public final static int VALUE_44_TYPE = 44;
    
    /**
     * Instance of the "dark sea green" type
     */
    public final static ColorEnumStringType VALUE_44 = new ColorEnumStringType(VALUE_44_TYPE, "dark sea green");

    /**
     * The "dark sea green1" type
     */
    public final static int VALUE_45_TYPE = 45;
    
    /**
     * Instance of the "dark sea green1" type
     */
    public final static ColorEnumStringType VALUE_45 = new ColorEnumStringType(VALUE_45_TYPE, "dark sea green1");

    /**
     * The "dark sea green2" type
     */
    public final static int VALUE_46_TYPE = 46;
    
    /**
     * Instance of the "dark sea green2" type
     */
    public final static ColorEnumStringType VALUE_46 = new ColorEnumStringType(VALUE_46_TYPE, "dark sea green2");

    /**
     * The "dark sea green3" type
     */
    public final static int VALUE_47_TYPE = 47;
    
    /**
     * Instance of the "dark sea green3" type
     */
    public final static ColorEnumStringType VALUE_47 = new ColorEnumStringType(VALUE_47_TYPE, "dark sea green3");

    /**
     * The "dark sea green4" type
     */
    public final static int VALUE_48_TYPE = 48;
    
    /**
     * Instance of the "dark sea green4" type
     */
    public final static ColorEnumStringType VALUE_48 = new ColorEnumStringType(VALUE_48_TYPE, "dark sea green4");

    /**
     * The "dark slate blue" type
     */
    public final static int VALUE_49_TYPE = 49;
    
    /**
     * Instance of the "dark slate blue" type
     */
    public final static ColorEnumStringType VALUE_49 = new ColorEnumStringType(VALUE_49_TYPE, "dark slate blue");

    /**
     * The "dark slate gray" type
     */
    public final static int VALUE_50_TYPE = 50;
    
    /**
     * Instance of the "dark slate gray" type
     */
    public final static ColorEnumStringType VALUE_50 = new ColorEnumStringType(VALUE_50_TYPE, "dark slate gray");

    /**
     * The "dark slate gray1" type
     */
    public final static int VALUE_51_TYPE = 51;
    
    /**
     * Instance of the "dark slate gray1" type
     */
    public final static ColorEnumStringType VALUE_51 = new ColorEnumStringType(VALUE_51_TYPE, "dark slate gray1");

    /**
     * The "dark slate gray2" type
     */
    public final static int VALUE_52_TYPE = 52;
    
    /**
     * Instance of the "dark slate gray2" type
     */
    public final static ColorEnumStringType VALUE_52 = new ColorEnumStringType(VALUE_52_TYPE, "dark slate gray2");

    /**
     * The "dark slate gray3" type
     */
    public final static int VALUE_53_TYPE = 53;
    
    /**
     * Instance of the "dark slate gray3" type
     */
    public final static ColorEnumStringType VALUE_53 = new ColorEnumStringType(VALUE_53_TYPE, "dark slate gray3");

    /**
     * The "dark slate gray4" type
     */
    public final static int VALUE_54_TYPE = 54;
    
    /**
     * Instance of the "dark slate gray4" type
     */
    public final static ColorEnumStringType VALUE_54 = new ColorEnumStringType(VALUE_54_TYPE, "dark slate gray4");

    /**
     * The "dark turquoise" type
     */
    public final static int VALUE_55_TYPE = 55;
    
    /**
     * Instance of the "dark turquoise" type
     */
    public final static ColorEnumStringType VALUE_55 = new ColorEnumStringType(VALUE_55_TYPE, "dark turquoise");

    /**
     * The "dark violet" type
     */
    public final static int VALUE_56_TYPE = 56;
    
    /**
     * Instance of the "dark violet" type
     */
    public final static ColorEnumStringType VALUE_56 = new ColorEnumStringType(VALUE_56_TYPE, "dark violet");

    /**
     * The "deep pink" type
     */
    public final static int VALUE_57_TYPE = 57;
    
    /**
     * Instance of the "deep pink" type
     */
    public final static ColorEnumStringType VALUE_57 = new ColorEnumStringType(VALUE_57_TYPE, "deep pink");

    /**
     * The "deep pink2" type
     */
    public final static int VALUE_58_TYPE = 58;
    
    /**
     * Instance of the "deep pink2" type
     */
    public final static ColorEnumStringType VALUE_58 = new ColorEnumStringType(VALUE_58_TYPE, "deep pink2");

    /**
     * The "deep pink3" type
     */
    public final static int VALUE_59_TYPE = 59;
    
    /**
     * Instance of the "deep pink3" type
     */
    public final static ColorEnumStringType VALUE_59 = new ColorEnumStringType(VALUE_59_TYPE, "deep pink3");

    /**
     * The "deep pink4" type
     */
    public final static int VALUE_60_TYPE = 60;
    
    /**
     * Instance of the "deep pink4" type
     */
    public final static ColorEnumStringType VALUE_60 = new ColorEnumStringType(VALUE_60_TYPE, "deep pink4");

    /**
     * The "deep sky blue" type
     */
    public final static int VALUE_61_TYPE = 61;
    
    /**
     * Instance of the "deep sky blue" type
     */
    public final static ColorEnumStringType VALUE_61 = new ColorEnumStringType(VALUE_61_TYPE, "deep sky blue");

    /**
     * The "deep sky blue2" type
     */
    public final static int VALUE_62_TYPE = 62;
    
    /**
     * Instance of the "deep sky blue2" type
     */
    public final static ColorEnumStringType VALUE_62 = new ColorEnumStringType(VALUE_62_TYPE, "deep sky blue2");

    /**
     * The "deep sky blue3" type
     */
    public final static int VALUE_63_TYPE = 63;
    
    /**
     * Instance of the "deep sky blue3" type
     */
    public final static ColorEnumStringType VALUE_63 = new ColorEnumStringType(VALUE_63_TYPE, "deep sky blue3");

    /**
     * The "deep sky blue4" type
     */
    public final static int VALUE_64_TYPE = 64;
    
    /**
     * Instance of the "deep sky blue4" type
     */
    public final static ColorEnumStringType VALUE_64 = new ColorEnumStringType(VALUE_64_TYPE, "deep sky blue4");

    /**
     * The "dim gray" type
     */
    public final static int VALUE_65_TYPE = 65;
    
    /**
     * Instance of the "dim gray" type
     */
    public final static ColorEnumStringType VALUE_65 = new ColorEnumStringType(VALUE_65_TYPE, "dim gray");

    /**
     * The "dodger blue" type
     */
    public final static int VALUE_66_TYPE = 66;
    
    /**
     * Instance of the "dodger blue" type
     */
    public final static ColorEnumStringType VALUE_66 = new ColorEnumStringType(VALUE_66_TYPE, "dodger blue");

    /**
     * The "dodger blue2" type
     */
    public final static int VALUE_67_TYPE = 67;
    
    /**
     * Instance of the "dodger blue2" type
     */
    public final static ColorEnumStringType VALUE_67 = new ColorEnumStringType(VALUE_67_TYPE, "dodger blue2");

    /**
     * The "dodger blue3" type
     */
    public final static int VALUE_68_TYPE = 68;
    
    /**
     * Instance of the "dodger blue3" type
     */
    public final static ColorEnumStringType VALUE_68 = new ColorEnumStringType(VALUE_68_TYPE, "dodger blue3");

    /**
     * The "dodger blue4" type
     */
    public final static int VALUE_69_TYPE = 69;
    
    /**
     * Instance of the "dodger blue4" type
     */
    public final static ColorEnumStringType VALUE_69 = new ColorEnumStringType(VALUE_69_TYPE, "dodger blue4");

    /**
     * The "firebrick" type
     */
    public final static int VALUE_70_TYPE = 70;
    
    /**
     * Instance of the "firebrick" type
     */
    public final static ColorEnumStringType VALUE_70 = new ColorEnumStringType(VALUE_70_TYPE, "firebrick");

    /**
     * The "floral white" type
     */
    public final static int VALUE_71_TYPE = 71;
    
    /**
     * Instance of the "floral white" type
     */
    public final static ColorEnumStringType VALUE_71 = new ColorEnumStringType(VALUE_71_TYPE, "floral white");

    /**
     * The "forest green" type
     */
    public final static int VALUE_72_TYPE = 72;
    
    /**
     * Instance of the "forest green" type
     */
    public final static ColorEnumStringType VALUE_72 = new ColorEnumStringType(VALUE_72_TYPE, "forest green");

    /**
     * The "ghost white" type
     */
    public final static int VALUE_73_TYPE = 73;
    
    /**
     * Instance of the "ghost white" type
     */
    public final static ColorEnumStringType VALUE_73 = new ColorEnumStringType(VALUE_73_TYPE, "ghost white");

    /**
     * The "gold" type
     */
    public final static int VALUE_74_TYPE = 74;
    
    /**
     * Instance of the "gold" type
     */
    public final static ColorEnumStringType VALUE_74 = new ColorEnumStringType(VALUE_74_TYPE, "gold");

    /**
     * The "goldenrod" type
     */
    public final static int VALUE_75_TYPE = 75;
    
    /**
     * Instance of the "goldenrod" type
     */
    public final static ColorEnumStringType VALUE_75 = new ColorEnumStringType(VALUE_75_TYPE, "goldenrod");

    /**
     * The "gray" type
     */
    public final static int VALUE_76_TYPE = 76;
    
    /**
     * Instance of the "gray" type
     */
    public final static ColorEnumStringType VALUE_76 = new ColorEnumStringType(VALUE_76_TYPE, "gray");

    /**
     * The "gray0" type
     */
    public final static int VALUE_77_TYPE = 77;
    
    /**
     * Instance of the "gray0" type
     */
    public final static ColorEnumStringType VALUE_77 = new ColorEnumStringType(VALUE_77_TYPE, "gray0");

    /**
     * The "gray100" type
     */
    public final static int VALUE_78_TYPE = 78;
    
    /**
     * Instance of the "gray100" type
     */
    public final static ColorEnumStringType VALUE_78 = new ColorEnumStringType(VALUE_78_TYPE, "gray100");

    /**
     * The "gray18" type
     */
    public final static int VALUE_79_TYPE = 79;
    
    /**
     * Instance of the "gray18" type
     */
    public final static ColorEnumStringType VALUE_79 = new ColorEnumStringType(VALUE_79_TYPE, "gray18");

    /**
     * The "gray21" type
     */
    public final static int VALUE_80_TYPE = 80;
    
    /**
     * Instance of the "gray21" type
     */
    public final static ColorEnumStringType VALUE_80 = new ColorEnumStringType(VALUE_80_TYPE, "gray21");

    /**
     * The "gray23" type
     */
    public final static int VALUE_81_TYPE = 81;
    
    /**
     * Instance of the "gray23" type
     */
    public final static ColorEnumStringType VALUE_81 = new ColorEnumStringType(VALUE_81_TYPE, "gray23");

    /**
     * The "gray24" type
     */
    public final static int VALUE_82_TYPE = 82;
    
    /**
     * Instance of the "gray24" type
     */
    public final static ColorEnumStringType VALUE_82 = new ColorEnumStringType(VALUE_82_TYPE, "gray24");

    /**
     * The "gray25" type
     */
    public final static int VALUE_83_TYPE = 83;
    
    /**
     * Instance of the "gray25" type
     */
    public final static ColorEnumStringType VALUE_83 = new ColorEnumStringType(VALUE_83_TYPE, "gray25");

    /**
     * The "gray26" type
     */
    public final static int VALUE_84_TYPE = 84;
    
    /**
     * Instance of the "gray26" type
     */
    public final static ColorEnumStringType VALUE_84 = new ColorEnumStringType(VALUE_84_TYPE, "gray26");

    /**
     * The "gray27" type
     */
    public final static int VALUE_85_TYPE = 85;
    
    /**
     * Instance of the "gray27" type
     */
    public final static ColorEnumStringType VALUE_85 = new ColorEnumStringType(VALUE_85_TYPE, "gray27");

    /**
     * The "gray28" type
     */
    public final static int VALUE_86_TYPE = 86;
    
    /**
     * Instance of the "gray28" type
     */
    public final static ColorEnumStringType VALUE_86 = new ColorEnumStringType(VALUE_86_TYPE, "gray28");

    /**
     * The "gray29" type
     */
    public final static int VALUE_87_TYPE = 87;
    
    /**
     * Instance of the "gray29" type
     */
    public final static ColorEnumStringType VALUE_87 = new ColorEnumStringType(VALUE_87_TYPE, "gray29");

    /**
     * The "gray30" type
     */
    public final static int VALUE_88_TYPE = 88;
    
    /**
     * Instance of the "gray30" type
     */
    public final static ColorEnumStringType VALUE_88 = new ColorEnumStringType(VALUE_88_TYPE, "gray30");

    /**
     * The "gray31" type
     */
    public final static int VALUE_89_TYPE = 89;
    
    /**
     * Instance of the "gray31" type
     */
    public final static ColorEnumStringType VALUE_89 = new ColorEnumStringType(VALUE_89_TYPE, "gray31");

    /**
     * The "gray32" type
     */
    public final static int VALUE_90_TYPE = 90;
    
    /**
     * Instance of the "gray32" type
     */
    public final static ColorEnumStringType VALUE_90 = new ColorEnumStringType(VALUE_90_TYPE, "gray32");

    /**
     * The "gray34" type
     */
    public final static int VALUE_91_TYPE = 91;
    
    /**
     * Instance of the "gray34" type
     */
    public final static ColorEnumStringType VALUE_91 = new ColorEnumStringType(VALUE_91_TYPE, "gray34");

    /**
     * The "gray35" type
     */
    public final static int VALUE_92_TYPE = 92;
    
    /**
     * Instance of the "gray35" type
     */
    public final static ColorEnumStringType VALUE_92 = new ColorEnumStringType(VALUE_92_TYPE, "gray35");

    /**
     * The "gray36" type
     */
    public final static int VALUE_93_TYPE = 93;
    
    /**
     * Instance of the "gray36" type
     */
    public final static ColorEnumStringType VALUE_93 = new ColorEnumStringType(VALUE_93_TYPE, "gray36");

    /**
     * The "gray37" type
     */
    public final static int VALUE_94_TYPE = 94;
    
    /**
     * Instance of the "gray37" type
     */
    public final static ColorEnumStringType VALUE_94 = new ColorEnumStringType(VALUE_94_TYPE, "gray37");

    /**
     * The "gray38" type
     */
    public final static int VALUE_95_TYPE = 95;
    
    /**
     * Instance of the "gray38" type
     */
    public final static ColorEnumStringType VALUE_95 = new ColorEnumStringType(VALUE_95_TYPE, "gray38");

    /**
     * The "gray39" type
     */
    public final static int VALUE_96_TYPE = 96;
    
    /**
     * Instance of the "gray39" type
     */
    public final static ColorEnumStringType VALUE_96 = new ColorEnumStringType(VALUE_96_TYPE, "gray39");

    /**
     * The "gray40" type
     */
    public final static int VALUE_97_TYPE = 97;
    
    /**
     * Instance of the "gray40" type
     */
    public final static ColorEnumStringType VALUE_97 = new ColorEnumStringType(VALUE_97_TYPE, "gray40");

    /**
     * The "gray41" type
     */
    public final static int VALUE_98_TYPE = 98;
    
    /**
     * Instance of the "gray41" type
     */
    public final static ColorEnumStringType VALUE_98 = new ColorEnumStringType(VALUE_98_TYPE, "gray41");

    /**
     * The "gray42" type
     */
    public final static int VALUE_99_TYPE = 99;
    
    /**
     * Instance of the "gray42" type
     */
    public final static ColorEnumStringType VALUE_99 = new ColorEnumStringType(VALUE_99_TYPE, "gray42");

    /**
     * The "gray43" type
     */
    public final static int VALUE_100_TYPE = 100;
    
    /**
     * Instance of the "gray43" type
     */
    public final static ColorEnumStringType VALUE_100 = new ColorEnumStringType(VALUE_100_TYPE, "gray43");

    /**
     * The "gray44" type
     */
    public final static int VALUE_101_TYPE = 101;
    
    /**
     * Instance of the "gray44" type
     */
    public final static ColorEnumStringType VALUE_101 = new ColorEnumStringType(VALUE_101_TYPE, "gray44");

    /**
     * The "gray45" type
     */
    public final static int VALUE_102_TYPE = 102;
    
    /**
     * Instance of the "gray45" type
     */
    public final static ColorEnumStringType VALUE_102 = new ColorEnumStringType(VALUE_102_TYPE, "gray45");

    /**
     * The "gray46" type
     */
    public final static int VALUE_103_TYPE = 103;
    
    /**
     * Instance of the "gray46" type
     */
    public final static ColorEnumStringType VALUE_103 = new ColorEnumStringType(VALUE_103_TYPE, "gray46");

    /**
     * The "gray47" type
     */
    public final static int VALUE_104_TYPE = 104;
    
    /**
     * Instance of the "gray47" type
     */
    public final static ColorEnumStringType VALUE_104 = new ColorEnumStringType(VALUE_104_TYPE, "gray47");

    /**
     * The "gray48" type
     */
    public final static int VALUE_105_TYPE = 105;
    
    /**
     * Instance of the "gray48" type
     */
    public final static ColorEnumStringType VALUE_105 = new ColorEnumStringType(VALUE_105_TYPE, "gray48");

    /**
     * The "gray49" type
     */
    public final static int VALUE_106_TYPE = 106;
    
    /**
     * Instance of the "gray49" type
     */
    public final static ColorEnumStringType VALUE_106 = new ColorEnumStringType(VALUE_106_TYPE, "gray49");

    /**
     * The "gray50" type
     */
    public final static int VALUE_107_TYPE = 107;
    
    /**
     * Instance of the "gray50" type
     */
    public final static ColorEnumStringType VALUE_107 = new ColorEnumStringType(VALUE_107_TYPE, "gray50");

    /**
     * The "gray51" type
     */
    public final static int VALUE_108_TYPE = 108;
    
    /**
     * Instance of the "gray51" type
     */
    public final static ColorEnumStringType VALUE_108 = new ColorEnumStringType(VALUE_108_TYPE, "gray51");

    /**
     * The "gray52" type
     */
    public final static int VALUE_109_TYPE = 109;
    
    /**
     * Instance of the "gray52" type
     */
    public final static ColorEnumStringType VALUE_109 = new ColorEnumStringType(VALUE_109_TYPE, "gray52");

    /**
     * The "gray53" type
     */
    public final static int VALUE_110_TYPE = 110;
    
    /**
     * Instance of the "gray53" type
     */
    public final static ColorEnumStringType VALUE_110 = new ColorEnumStringType(VALUE_110_TYPE, "gray53");

    /**
     * The "gray54" type
     */
    public final static int VALUE_111_TYPE = 111;
    
    /**
     * Instance of the "gray54" type
     */
    public final static ColorEnumStringType VALUE_111 = new ColorEnumStringType(VALUE_111_TYPE, "gray54");

    /**
     * The "gray55" type
     */
    public final static int VALUE_112_TYPE = 112;
    
    /**
     * Instance of the "gray55" type
     */
    public final static ColorEnumStringType VALUE_112 = new ColorEnumStringType(VALUE_112_TYPE, "gray55");

    /**
     * The "gray56" type
     */
    public final static int VALUE_113_TYPE = 113;
    
    /**
     * Instance of the "gray56" type
     */
    public final static ColorEnumStringType VALUE_113 = new ColorEnumStringType(VALUE_113_TYPE, "gray56");

    /**
     * The "gray57" type
     */
    public final static int VALUE_114_TYPE = 114;
    
    /**
     * Instance of the "gray57" type
     */
    public final static ColorEnumStringType VALUE_114 = new ColorEnumStringType(VALUE_114_TYPE, "gray57");

    /**
     * The "gray58" type
     */
    public final static int VALUE_115_TYPE = 115;
    
    /**
     * Instance of the "gray58" type
     */
    public final static ColorEnumStringType VALUE_115 = new ColorEnumStringType(VALUE_115_TYPE, "gray58");

    /**
     * The "gray59" type
     */
    public final static int VALUE_116_TYPE = 116;
    
    /**
     * Instance of the "gray59" type
     */
    public final static ColorEnumStringType VALUE_116 = new ColorEnumStringType(VALUE_116_TYPE, "gray59");

    /**
     * The "gray60" type
     */
    public final static int VALUE_117_TYPE = 117;
    
    /**
     * Instance of the "gray60" type
     */
    public final static ColorEnumStringType VALUE_117 = new ColorEnumStringType(VALUE_117_TYPE, "gray60");

    /**
     * The "gray61" type
     */
    public final static int VALUE_118_TYPE = 118;
    
    /**
     * Instance of the "gray61" type
     */
    public final static ColorEnumStringType VALUE_118 = new ColorEnumStringType(VALUE_118_TYPE, "gray61");

    /**
     * The "gray62" type
     */
    public final static int VALUE_119_TYPE = 119;
    
    /**
     * Instance of the "gray62" type
     */
    public final static ColorEnumStringType VALUE_119 = new ColorEnumStringType(VALUE_119_TYPE, "gray62");

    /**
     * The "gray63" type
     */
    public final static int VALUE_120_TYPE = 120;
    
    /**
     * Instance of the "gray63" type
     */
    public final static ColorEnumStringType VALUE_120 = new ColorEnumStringType(VALUE_120_TYPE, "gray63");

    /**
     * The "gray64" type
     */
    public final static int VALUE_121_TYPE = 121;
    
    /**
     * Instance of the "gray64" type
     */
    public final static ColorEnumStringType VALUE_121 = new ColorEnumStringType(VALUE_121_TYPE, "gray64");

    /**
     * The "gray65" type
     */
    public final static int VALUE_122_TYPE = 122;
    
    /**
     * Instance of the "gray65" type
     */
    public final static ColorEnumStringType VALUE_122 = new ColorEnumStringType(VALUE_122_TYPE, "gray65");

    /**
     * The "gray66" type
     */
    public final static int VALUE_123_TYPE = 123;
    
    /**
     * Instance of the "gray66" type
     */
    public final static ColorEnumStringType VALUE_123 = new ColorEnumStringType(VALUE_123_TYPE, "gray66");

    /**
     * The "gray67" type
     */
    public final static int VALUE_124_TYPE = 124;
    
    /**
     * Instance of the "gray67" type
     */
    public final static ColorEnumStringType VALUE_124 = new ColorEnumStringType(VALUE_124_TYPE, "gray67");

    /**
     * The "gray68" type
     */
    public final static int VALUE_125_TYPE = 125;
    
    /**
     * Instance of the "gray68" type
     */
    public final static ColorEnumStringType VALUE_125 = new ColorEnumStringType(VALUE_125_TYPE, "gray68");

    /**
     * The "gray69" type
     */
    public final static int VALUE_126_TYPE = 126;
    
    /**
     * Instance of the "gray69" type
     */
    public final static ColorEnumStringType VALUE_126 = new ColorEnumStringType(VALUE_126_TYPE, "gray69");

    /**
     * The "gray70" type
     */
    public final static int VALUE_127_TYPE = 127;
    
    /**
     * Instance of the "gray70" type
     */
    public final static ColorEnumStringType VALUE_127 = new ColorEnumStringType(VALUE_127_TYPE, "gray70");

    /**
     * The "gray71" type
     */
    public final static int VALUE_128_TYPE = 128;
    
    /**
     * Instance of the "gray71" type
     */
    public final static ColorEnumStringType VALUE_128 = new ColorEnumStringType(VALUE_128_TYPE, "gray71");

    /**
     * The "gray72" type
     */
    public final static int VALUE_129_TYPE = 129;
    
    /**
     * Instance of the "gray72" type
     */
    public final static ColorEnumStringType VALUE_129 = new ColorEnumStringType(VALUE_129_TYPE, "gray72");

    /**
     * The "gray73" type
     */
    public final static int VALUE_130_TYPE = 130;
    
    /**
     * Instance of the "gray73" type
     */
    public final static ColorEnumStringType VALUE_130 = new ColorEnumStringType(VALUE_130_TYPE, "gray73");

    /**
     * The "gray74" type
     */
    public final static int VALUE_131_TYPE = 131;
    
    /**
     * Instance of the "gray74" type
     */
    public final static ColorEnumStringType VALUE_131 = new ColorEnumStringType(VALUE_131_TYPE, "gray74");

    /**
     * The "gray75" type
     */
    public final static int VALUE_132_TYPE = 132;
    
    /**
     * Instance of the "gray75" type
     */
    public final static ColorEnumStringType VALUE_132 = new ColorEnumStringType(VALUE_132_TYPE, "gray75");

    /**
     * The "gray76" type
     */
    public final static int VALUE_133_TYPE = 133;
    
    /**
     * Instance of the "gray76" type
     */
    public final static ColorEnumStringType VALUE_133 = new ColorEnumStringType(VALUE_133_TYPE, "gray76");

    /**
     * The "gray77" type
     */
    public final static int VALUE_134_TYPE = 134;
    
    /**
     * Instance of the "gray77" type
     */
    public final static ColorEnumStringType VALUE_134 = new ColorEnumStringType(VALUE_134_TYPE, "gray77");

    /**
     * The "gray78" type
     */
    public final static int VALUE_135_TYPE = 135;
    
    /**
     * Instance of the "gray78" type
     */
    public final static ColorEnumStringType VALUE_135 = new ColorEnumStringType(VALUE_135_TYPE, "gray78");

    /**
     * The "gray79" type
     */
    public final static int VALUE_136_TYPE = 136;
    
    /**
     * Instance of the "gray79" type
     */
    public final static ColorEnumStringType VALUE_136 = new ColorEnumStringType(VALUE_136_TYPE, "gray79");

    /**
     * The "gray80" type
     */
    public final static int VALUE_137_TYPE = 137;
    
    /**
     * Instance of the "gray80" type
     */
    public final static ColorEnumStringType VALUE_137 = new ColorEnumStringType(VALUE_137_TYPE, "gray80");

    /**
     * The "gray81" type
     */
    public final static int VALUE_138_TYPE = 138;
    
    /**
     * Instance of the "gray81" type
     */
    public final static ColorEnumStringType VALUE_138 = new ColorEnumStringType(VALUE_138_TYPE, "gray81");

    /**
     * The "gray82" type
     */
    public final static int VALUE_139_TYPE = 139;
    
    /**
     * Instance of the "gray82" type
     */
    public final static ColorEnumStringType VALUE_139 = new ColorEnumStringType(VALUE_139_TYPE, "gray82");

    /**
     * The "gray83" type
     */
    public final static int VALUE_140_TYPE = 140;
    
    /**
     * Instance of the "gray83" type
     */
    public final static ColorEnumStringType VALUE_140 = new ColorEnumStringType(VALUE_140_TYPE, "gray83");

    /**
     * The "gray84" type
     */
    public final static int VALUE_141_TYPE = 141;
    
    /**
     * Instance of the "gray84" type
     */
    public final static ColorEnumStringType VALUE_141 = new ColorEnumStringType(VALUE_141_TYPE, "gray84");

    /**
     * The "gray85" type
     */
    public final static int VALUE_142_TYPE = 142;
    
    /**
     * Instance of the "gray85" type
     */
    public final static ColorEnumStringType VALUE_142 = new ColorEnumStringType(VALUE_142_TYPE, "gray85");

    /**
     * The "gray86" type
     */
    public final static int VALUE_143_TYPE = 143;
    
    /**
     * Instance of the "gray86" type
     */
    public final static ColorEnumStringType VALUE_143 = new ColorEnumStringType(VALUE_143_TYPE, "gray86");

    /**
     * The "gray87" type
     */
    public final static int VALUE_144_TYPE = 144;
    
    /**
     * Instance of the "gray87" type
     */
    public final static ColorEnumStringType VALUE_144 = new ColorEnumStringType(VALUE_144_TYPE, "gray87");

    /**
     * The "gray88" type
     */
    public final static int VALUE_145_TYPE = 145;
    
    /**
     * Instance of the "gray88" type
     */
    public final static ColorEnumStringType VALUE_145 = new ColorEnumStringType(VALUE_145_TYPE, "gray88");

    /**
     * The "gray89" type
     */
    public final static int VALUE_146_TYPE = 146;
    
    /**
     * Instance of the "gray89" type
     */
    public final static ColorEnumStringType VALUE_146 = new ColorEnumStringType(VALUE_146_TYPE, "gray89");

    /**
     * The "gray90" type
     */
    public final static int VALUE_147_TYPE = 147;
    
    /**
     * Instance of the "gray90" type
     */
    public final static ColorEnumStringType VALUE_147 = new ColorEnumStringType(VALUE_147_TYPE, "gray90");

    /**
     * The "gray91" type
     */
    public final static int VALUE_148_TYPE = 148;
    
    /**
     * Instance of the "gray91" type
     */
    public final static ColorEnumStringType VALUE_148 = new ColorEnumStringType(VALUE_148_TYPE, "gray91");

    /**
     * The "gray92" type
     */
    public final static int VALUE_149_TYPE = 149;
    
    /**
     * Instance of the "gray92" type
     */
    public final static ColorEnumStringType VALUE_149 = new ColorEnumStringType(VALUE_149_TYPE, "gray92");

    /**
     * The "gray93" type
     */
    public final static int VALUE_150_TYPE = 150;
    
    /**
     * Instance of the "gray93" type
     */
    public final static ColorEnumStringType VALUE_150 = new ColorEnumStringType(VALUE_150_TYPE, "gray93");

    /**
     * The "gray94" type
     */
    public final static int VALUE_151_TYPE = 151;
    
    /**
     * Instance of the "gray94" type
     */
    public final static ColorEnumStringType VALUE_151 = new ColorEnumStringType(VALUE_151_TYPE, "gray94");

    /**
     * The "gray95" type
     */
    public final static int VALUE_152_TYPE = 152;
    
    /**
     * Instance of the "gray95" type
     */
    public final static ColorEnumStringType VALUE_152 = new ColorEnumStringType(VALUE_152_TYPE, "gray95");

    /**
     * The "gray96" type
     */
    public final static int VALUE_153_TYPE = 153;
    
    /**
     * Instance of the "gray96" type
     */
    public final static ColorEnumStringType VALUE_153 = new ColorEnumStringType(VALUE_153_TYPE, "gray96");

    /**
     * The "gray97" type
     */
    public final static int VALUE_154_TYPE = 154;
    
    /**
     * Instance of the "gray97" type
     */
    public final static ColorEnumStringType VALUE_154 = new ColorEnumStringType(VALUE_154_TYPE, "gray97");

    /**
     * The "gray98" type
     */
    public final static int VALUE_155_TYPE = 155;
    
    /**
     * Instance of the "gray98" type
     */
    public final static ColorEnumStringType VALUE_155 = new ColorEnumStringType(VALUE_155_TYPE, "gray98");

    /**
     * The "gray99" type
     */
    public final static int VALUE_156_TYPE = 156;
    
    /**
     * Instance of the "gray99" type
     */
    public final static ColorEnumStringType VALUE_156 = new ColorEnumStringType(VALUE_156_TYPE, "gray99");

    /**
     * The "green" type
     */
    public final static int VALUE_157_TYPE = 157;
    
    /**
     * Instance of the "green" type
     */
    public final static ColorEnumStringType VALUE_157 = new ColorEnumStringType(VALUE_157_TYPE, "green");

    /**
     * The "green yellow" type
     */
    public final static int VALUE_158_TYPE = 158;
    
    /**
     * Instance of the "green yellow" type
     */
    public final static ColorEnumStringType VALUE_158 = new ColorEnumStringType(VALUE_158_TYPE, "green yellow");

    /**
     * The "hot pink" type
     */
    public final static int VALUE_159_TYPE = 159;
    
    /**
     * Instance of the "hot pink" type
     */
    public final static ColorEnumStringType VALUE_159 = new ColorEnumStringType(VALUE_159_TYPE, "hot pink");

    /**
     * The "hot pink1" type
     */
    public final static int VALUE_160_TYPE = 160;
    
    /**
     * Instance of the "hot pink1" type
     */
    public final static ColorEnumStringType VALUE_160 = new ColorEnumStringType(VALUE_160_TYPE, "hot pink1");

    /**
     * The "hot pink2" type
     */
    public final static int VALUE_161_TYPE = 161;
    
    /**
     * Instance of the "hot pink2" type
     */
    public final static ColorEnumStringType VALUE_161 = new ColorEnumStringType(VALUE_161_TYPE, "hot pink2");

    /**
     * The "hot pink3" type
     */
    public final static int VALUE_162_TYPE = 162;
    
    /**
     * Instance of the "hot pink3" type
     */
    public final static ColorEnumStringType VALUE_162 = new ColorEnumStringType(VALUE_162_TYPE, "hot pink3");

    /**
     * The "hot pink4" type
     */
    public final static int VALUE_163_TYPE = 163;
    
    /**
     * Instance of the "hot pink4" type
     */
    public final static ColorEnumStringType VALUE_163 = new ColorEnumStringType(VALUE_163_TYPE, "hot pink4");

    /**
     * The "indian red" type
     */
    public final static int VALUE_164_TYPE = 164;
    
    /**
     * Instance of the "indian red" type
     */
    public final static ColorEnumStringType VALUE_164 = new ColorEnumStringType(VALUE_164_TYPE, "indian red");

    /**
     * The "indian red1" type
     */
    public final static int VALUE_165_TYPE = 165;
    
    /**
     * Instance of the "indian red1" type
     */
    public final static ColorEnumStringType VALUE_165 = new ColorEnumStringType(VALUE_165_TYPE, "indian red1");

    /**
     * The "indian red2" type
     */
    public final static int VALUE_166_TYPE = 166;
    
    /**
     * Instance of the "indian red2" type
     */
    public final static ColorEnumStringType VALUE_166 = new ColorEnumStringType(VALUE_166_TYPE, "indian red2");

    /**
     * The "indian red3" type
     */
    public final static int VALUE_167_TYPE = 167;
    
    /**
     * Instance of the "indian red3" type
     */
    public final static ColorEnumStringType VALUE_167 = new ColorEnumStringType(VALUE_167_TYPE, "indian red3");

    /**
     * The "indian red4" type
     */
    public final static int VALUE_168_TYPE = 168;
    
    /**
     * Instance of the "indian red4" type
     */
    public final static ColorEnumStringType VALUE_168 = new ColorEnumStringType(VALUE_168_TYPE, "indian red4");

    /**
     * The "khaki" type
     */
    public final static int VALUE_169_TYPE = 169;
    
    /**
     * Instance of the "khaki" type
     */
    public final static ColorEnumStringType VALUE_169 = new ColorEnumStringType(VALUE_169_TYPE, "khaki");

    /**
     * The "lavender blush" type
     */
    public final static int VALUE_170_TYPE = 170;
    
    /**
     * Instance of the "lavender blush" type
     */
    public final static ColorEnumStringType VALUE_170 = new ColorEnumStringType(VALUE_170_TYPE, "lavender blush");

    /**
     * The "lavender blush2" type
     */
    public final static int VALUE_171_TYPE = 171;
    
    /**
     * Instance of the "lavender blush2" type
     */
    public final static ColorEnumStringType VALUE_171 = new ColorEnumStringType(VALUE_171_TYPE, "lavender blush2");

    /**
     * The "lavender blush3" type
     */
    public final static int VALUE_172_TYPE = 172;
    
    /**
     * Instance of the "lavender blush3" type
     */
    public final static ColorEnumStringType VALUE_172 = new ColorEnumStringType(VALUE_172_TYPE, "lavender blush3");

    /**
     * The "lavender blush4" type
     */
    public final static int VALUE_173_TYPE = 173;
    
    /**
     * Instance of the "lavender blush4" type
     */
    public final static ColorEnumStringType VALUE_173 = new ColorEnumStringType(VALUE_173_TYPE, "lavender blush4");

    /**
     * The "lawn green" type
     */
    public final static int VALUE_174_TYPE = 174;
    
    /**
     * Instance of the "lawn green" type
     */
    public final static ColorEnumStringType VALUE_174 = new ColorEnumStringType(VALUE_174_TYPE, "lawn green");

    /**
     * The "lemon chiffon" type
     */
    public final static int VALUE_175_TYPE = 175;
    
    /**
     * Instance of the "lemon chiffon" type
     */
    public final static ColorEnumStringType VALUE_175 = new ColorEnumStringType(VALUE_175_TYPE, "lemon chiffon");

    /**
     * The "lemon chiffon2" type
     */
    public final static int VALUE_176_TYPE = 176;
    
    /**
     * Instance of the "lemon chiffon2" type
     */
    public final static ColorEnumStringType VALUE_176 = new ColorEnumStringType(VALUE_176_TYPE, "lemon chiffon2");

    /**
     * The "lemon chiffon3" type
     */
    public final static int VALUE_177_TYPE = 177;
    
    /**
     * Instance of the "lemon chiffon3" type
     */
    public final static ColorEnumStringType VALUE_177 = new ColorEnumStringType(VALUE_177_TYPE, "lemon chiffon3");

    /**
     * The "lemon chiffon4" type
     */
    public final static int VALUE_178_TYPE = 178;
    
    /**
     * Instance of the "lemon chiffon4" type
     */
    public final static ColorEnumStringType VALUE_178 = new ColorEnumStringType(VALUE_178_TYPE, "lemon chiffon4");

    /**
     * The "light blue" type
     */
    public final static int VALUE_179_TYPE = 179;
    
    /**
     * Instance of the "light blue" type
     */
    public final static ColorEnumStringType VALUE_179 = new ColorEnumStringType(VALUE_179_TYPE, "light blue");

    /**
     * The "light blue1" type
     */
    public final static int VALUE_180_TYPE = 180;
    
    /**
     * Instance of the "light blue1" type
     */
    public final static ColorEnumStringType VALUE_180 = new ColorEnumStringType(VALUE_180_TYPE, "light blue1");

    /**
     * The "light blue2" type
     */
    public final static int VALUE_181_TYPE = 181;
    
    /**
     * Instance of the "light blue2" type
     */
    public final static ColorEnumStringType VALUE_181 = new ColorEnumStringType(VALUE_181_TYPE, "light blue2");

    /**
     * The "light blue3" type
     */
    public final static int VALUE_182_TYPE = 182;
    
    /**
     * Instance of the "light blue3" type
     */
    public final static ColorEnumStringType VALUE_182 = new ColorEnumStringType(VALUE_182_TYPE, "light blue3");

    /**
     * The "light blue4" type
     */
    public final static int VALUE_183_TYPE = 183;
    
    /**
     * Instance of the "light blue4" type
     */
    public final static ColorEnumStringType VALUE_183 = new ColorEnumStringType(VALUE_183_TYPE, "light blue4");

    /**
     * The "light coral" type
     */
    public final static int VALUE_184_TYPE = 184;
    
    /**
     * Instance of the "light coral" type
     */
    public final static ColorEnumStringType VALUE_184 = new ColorEnumStringType(VALUE_184_TYPE, "light coral");

    /**
     * The "light cyan" type
     */
    public final static int VALUE_185_TYPE = 185;
    
    /**
     * Instance of the "light cyan" type
     */
    public final static ColorEnumStringType VALUE_185 = new ColorEnumStringType(VALUE_185_TYPE, "light cyan");

    /**
     * The "light cyan2" type
     */
    public final static int VALUE_186_TYPE = 186;
    
    /**
     * Instance of the "light cyan2" type
     */
    public final static ColorEnumStringType VALUE_186 = new ColorEnumStringType(VALUE_186_TYPE, "light cyan2");

    /**
     * The "light cyan3" type
     */
    public final static int VALUE_187_TYPE = 187;
    
    /**
     * Instance of the "light cyan3" type
     */
    public final static ColorEnumStringType VALUE_187 = new ColorEnumStringType(VALUE_187_TYPE, "light cyan3");

    /**
     * The "light cyan4" type
     */
    public final static int VALUE_188_TYPE = 188;
    
    /**
     * Instance of the "light cyan4" type
     */
    public final static ColorEnumStringType VALUE_188 = new ColorEnumStringType(VALUE_188_TYPE, "light cyan4");

    /**
     * The "light goldenrod" type
     */
    public final static int VALUE_189_TYPE = 189;
    
    /**
     * Instance of the "light goldenrod" type
     */
    public final static ColorEnumStringType VALUE_189 = new ColorEnumStringType(VALUE_189_TYPE, "light goldenrod");

    /**
     * The "light goldenrod1" type
     */
    public final static int VALUE_190_TYPE = 190;
    
    /**
     * Instance of the "light goldenrod1" type
     */
    public final static ColorEnumStringType VALUE_190 = new ColorEnumStringType(VALUE_190_TYPE, "light goldenrod1");

    /**
     * The "light goldenrod2" type
     */
    public final static int VALUE_191_TYPE = 191;
    
    /**
     * Instance of the "light goldenrod2" type
     */
    public final static ColorEnumStringType VALUE_191 = new ColorEnumStringType(VALUE_191_TYPE, "light goldenrod2");

    /**
     * The "light goldenrod3" type
     */
    public final static int VALUE_192_TYPE = 192;
    
    /**
     * Instance of the "light goldenrod3" type
     */
    public final static ColorEnumStringType VALUE_192 = new ColorEnumStringType(VALUE_192_TYPE, "light goldenrod3");

    /**
     * The "light goldenrod4" type
     */
    public final static int VALUE_193_TYPE = 193;
    
    /**
     * Instance of the "light goldenrod4" type
     */
    public final static ColorEnumStringType VALUE_193 = new ColorEnumStringType(VALUE_193_TYPE, "light goldenrod4");

    /**
     * The "light goldenrod yellow" type
     */
    public final static int VALUE_194_TYPE = 194;
    
    /**
     * Instance of the "light goldenrod yellow" type
     */
    public final static ColorEnumStringType VALUE_194 = new ColorEnumStringType(VALUE_194_TYPE, "light goldenrod yellow");

    /**
     * The "light pink" type
     */
    public final static int VALUE_195_TYPE = 195;
    
    /**
     * Instance of the "light pink" type
     */
    public final static ColorEnumStringType VALUE_195 = new ColorEnumStringType(VALUE_195_TYPE, "light pink");

    /**
     * The "light pink1" type
     */
    public final static int VALUE_196_TYPE = 196;
    
    /**
     * Instance of the "light pink1" type
     */
    public final static ColorEnumStringType VALUE_196 = new ColorEnumStringType(VALUE_196_TYPE, "light pink1");

    /**
     * The "light pink2" type
     */
    public final static int VALUE_197_TYPE = 197;
    
    /**
     * Instance of the "light pink2" type
     */
    public final static ColorEnumStringType VALUE_197 = new ColorEnumStringType(VALUE_197_TYPE, "light pink2");

    /**
     * The "light pink3" type
     */
    public final static int VALUE_198_TYPE = 198;
    
    /**
     * Instance of the "light pink3" type
     */
    public final static ColorEnumStringType VALUE_198 = new ColorEnumStringType(VALUE_198_TYPE, "light pink3");

    /**
     * The "light pink4" type
     */
    public final static int VALUE_199_TYPE = 199;
    
    /**
     * Instance of the "light pink4" type
     */
    public final static ColorEnumStringType VALUE_199 = new ColorEnumStringType(VALUE_199_TYPE, "light pink4");

    /**
     * The "light salmon" type
     */
    public final static int VALUE_200_TYPE = 200;
    
    /**
     * Instance of the "light salmon" type
     */
    public final static ColorEnumStringType VALUE_200 = new ColorEnumStringType(VALUE_200_TYPE, "light salmon");

    /**
     * The "light salmon2" type
     */
    public final static int VALUE_201_TYPE = 201;
    
    /**
     * Instance of the "light salmon2" type
     */
    public final static ColorEnumStringType VALUE_201 = new ColorEnumStringType(VALUE_201_TYPE, "light salmon2");

    /**
     * The "light salmon3" type
     */
    public final static int VALUE_202_TYPE = 202;
    
    /**
     * Instance of the "light salmon3" type
     */
    public final static ColorEnumStringType VALUE_202 = new ColorEnumStringType(VALUE_202_TYPE, "light salmon3");

    /**
     * The "light salmon4" type
     */
    public final static int VALUE_203_TYPE = 203;
    
    /**
     * Instance of the "light salmon4" type
     */
    public final static ColorEnumStringType VALUE_203 = new ColorEnumStringType(VALUE_203_TYPE, "light salmon4");

    /**
     * The "light sea green" type
     */
    public final static int VALUE_204_TYPE = 204;
    
    /**
     * Instance of the "light sea green" type
     */
    public final static ColorEnumStringType VALUE_204 = new ColorEnumStringType(VALUE_204_TYPE, "light sea green");

    /**
     * The "light sky blue" type
     */
    public final static int VALUE_205_TYPE = 205;
    
    /**
     * Instance of the "light sky blue" type
     */
    public final static ColorEnumStringType VALUE_205 = new ColorEnumStringType(VALUE_205_TYPE, "light sky blue");

    /**
     * The "light sky blue2" type
     */
    public final static int VALUE_206_TYPE = 206;
    
    /**
     * Instance of the "light sky blue2" type
     */
    public final static ColorEnumStringType VALUE_206 = new ColorEnumStringType(VALUE_206_TYPE, "light sky blue2");

    /**
     * The "light sky blue3" type
     */
    public final static int VALUE_207_TYPE = 207;
    
    /**
     * Instance of the "light sky blue3" type
     */
    public final static ColorEnumStringType VALUE_207 = new ColorEnumStringType(VALUE_207_TYPE, "light sky blue3");

    /**
     * The "light sky blue4" type
     */
    public final static int VALUE_208_TYPE = 208;
    
    /**
     * Instance of the "light sky blue4" type
     */
    public final static ColorEnumStringType VALUE_208 = new ColorEnumStringType(VALUE_208_TYPE, "light sky blue4");

    /**
     * The "light slate blue" type
     */
    public final static int VALUE_209_TYPE = 209;
    
    /**
     * Instance of the "light slate blue" type
     */
    public final static ColorEnumStringType VALUE_209 = new ColorEnumStringType(VALUE_209_TYPE, "light slate blue");

    /**
     * The "light slate gray" type
     */
    public final static int VALUE_210_TYPE = 210;
    
    /**
     * Instance of the "light slate gray" type
     */
    public final static ColorEnumStringType VALUE_210 = new ColorEnumStringType(VALUE_210_TYPE, "light slate gray");

    /**
     * The "light steel blue" type
     */
    public final static int VALUE_211_TYPE = 211;
    
    /**
     * Instance of the "light steel blue" type
     */
    public final static ColorEnumStringType VALUE_211 = new ColorEnumStringType(VALUE_211_TYPE, "light steel blue");

    /**
     * The "light steel blue1" type
     */
    public final static int VALUE_212_TYPE = 212;
    
    /**
     * Instance of the "light steel blue1" type
     */
    public final static ColorEnumStringType VALUE_212 = new ColorEnumStringType(VALUE_212_TYPE, "light steel blue1");

    /**
     * The "light steel blue2" type
     */
    public final static int VALUE_213_TYPE = 213;
    
    /**
     * Instance of the "light steel blue2" type
     */
    public final static ColorEnumStringType VALUE_213 = new ColorEnumStringType(VALUE_213_TYPE, "light steel blue2");

    /**
     * The "light steel blue3" type
     */
    public final static int VALUE_214_TYPE = 214;
    
    /**
     * Instance of the "light steel blue3" type
     */
    public final static ColorEnumStringType VALUE_214 = new ColorEnumStringType(VALUE_214_TYPE, "light steel blue3");

    /**
     * The "light steel blue4" type
     */
    public final static int VALUE_215_TYPE = 215;
    
    /**
     * Instance of the "light steel blue4" type
     */
    public final static ColorEnumStringType VALUE_215 = new ColorEnumStringType(VALUE_215_TYPE, "light steel blue4");

    /**
     * The "light yellow" type
     */
    public final static int VALUE_216_TYPE = 216;
    
    /**
     * Instance of the "light yellow" type
     */
    public final static ColorEnumStringType VALUE_216 = new ColorEnumStringType(VALUE_216_TYPE, "light yellow");

    /**
     * The "light yellow2" type
     */
    public final static int VALUE_217_TYPE = 217;
    
    /**
     * Instance of the "light yellow2" type
     */
    public final static ColorEnumStringType VALUE_217 = new ColorEnumStringType(VALUE_217_TYPE, "light yellow2");

    /**
     * The "light yellow3" type
     */
    public final static int VALUE_218_TYPE = 218;
    
    /**
     * Instance of the "light yellow3" type
     */
    public final static ColorEnumStringType VALUE_218 = new ColorEnumStringType(VALUE_218_TYPE, "light yellow3");

    /**
     * The "light yellow4" type
     */
    public final static int VALUE_219_TYPE = 219;
    
    /**
     * Instance of the "light yellow4" type
     */
    public final static ColorEnumStringType VALUE_219 = new ColorEnumStringType(VALUE_219_TYPE, "light yellow4");

    /**
     * The "lime green" type
     */
    public final static int VALUE_220_TYPE = 220;
    
    /**
     * Instance of the "lime green" type
     */
    public final static ColorEnumStringType VALUE_220 = new ColorEnumStringType(VALUE_220_TYPE, "lime green");

    /**
     * The "magenta" type
     */
    public final static int VALUE_221_TYPE = 221;
    
    /**
     * Instance of the "magenta" type
     */
    public final static ColorEnumStringType VALUE_221 = new ColorEnumStringType(VALUE_221_TYPE, "magenta");

    /**
     * The "maroon" type
     */
    public final static int VALUE_222_TYPE = 222;
    
    /**
     * Instance of the "maroon" type
     */
    public final static ColorEnumStringType VALUE_222 = new ColorEnumStringType(VALUE_222_TYPE, "maroon");

    /**
     * The "medium aquamarine" type
     */
    public final static int VALUE_223_TYPE = 223;
    
    /**
     * Instance of the "medium aquamarine" type
     */
    public final static ColorEnumStringType VALUE_223 = new ColorEnumStringType(VALUE_223_TYPE, "medium aquamarine");

    /**
     * The "medium blue" type
     */
    public final static int VALUE_224_TYPE = 224;
    
    /**
     * Instance of the "medium blue" type
     */
    public final static ColorEnumStringType VALUE_224 = new ColorEnumStringType(VALUE_224_TYPE, "medium blue");

    /**
     * The "medium forest green" type
     */
    public final static int VALUE_225_TYPE = 225;
    
    /**
     * Instance of the "medium forest green" type
     */
    public final static ColorEnumStringType VALUE_225 = new ColorEnumStringType(VALUE_225_TYPE, "medium forest green");

    /**
     * The "medium goldenrod" type
     */
    public final static int VALUE_226_TYPE = 226;
    
    /**
     * Instance of the "medium goldenrod" type
     */
    public final static ColorEnumStringType VALUE_226 = new ColorEnumStringType(VALUE_226_TYPE, "medium goldenrod");

    /**
     * The "medium orchid" type
     */
    public final static int VALUE_227_TYPE = 227;
    
    /**
     * Instance of the "medium orchid" type
     */
    public final static ColorEnumStringType VALUE_227 = new ColorEnumStringType(VALUE_227_TYPE, "medium orchid");

    /**
     * The "medium orchid1" type
     */
    public final static int VALUE_228_TYPE = 228;
    
    /**
     * Instance of the "medium orchid1" type
     */
    public final static ColorEnumStringType VALUE_228 = new ColorEnumStringType(VALUE_228_TYPE, "medium orchid1");

    /**
     * The "medium orchid2" type
     */
    public final static int VALUE_229_TYPE = 229;
    
    /**
     * Instance of the "medium orchid2" type
     */
    public final static ColorEnumStringType VALUE_229 = new ColorEnumStringType(VALUE_229_TYPE, "medium orchid2");

    /**
     * The "medium orchid3" type
     */
    public final static int VALUE_230_TYPE = 230;
    
    /**
     * Instance of the "medium orchid3" type
     */
    public final static ColorEnumStringType VALUE_230 = new ColorEnumStringType(VALUE_230_TYPE, "medium orchid3");

    /**
     * The "medium orchid4" type
     */
    public final static int VALUE_231_TYPE = 231;
    
    /**
     * Instance of the "medium orchid4" type
     */
    public final static ColorEnumStringType VALUE_231 = new ColorEnumStringType(VALUE_231_TYPE, "medium orchid4");

    /**
     * The "medium purple" type
     */
    public final static int VALUE_232_TYPE = 232;
    
    /**
     * Instance of the "medium purple" type
     */
    public final static ColorEnumStringType VALUE_232 = new ColorEnumStringType(VALUE_232_TYPE, "medium purple");

    /**
     * The "medium purple1" type
     */
    public final static int VALUE_233_TYPE = 233;
    
    /**
     * Instance of the "medium purple1" type
     */
    public final static ColorEnumStringType VALUE_233 = new ColorEnumStringType(VALUE_233_TYPE, "medium purple1");

    /**
     * The "medium purple2" type
     */
    public final static int VALUE_234_TYPE = 234;
    
    /**
     * Instance of the "medium purple2" type
     */
    public final static ColorEnumStringType VALUE_234 = new ColorEnumStringType(VALUE_234_TYPE, "medium purple2");

    /**
     * The "medium purple3" type
     */
    public final static int VALUE_235_TYPE = 235;
    
    /**
     * Instance of the "medium purple3" type
     */
    public final static ColorEnumStringType VALUE_235 = new ColorEnumStringType(VALUE_235_TYPE, "medium purple3");

    /**
     * The "medium purple4" type
     */
    public final static int VALUE_236_TYPE = 236;
    
    /**
     * Instance of the "medium purple4" type
     */
    public final static ColorEnumStringType VALUE_236 = new ColorEnumStringType(VALUE_236_TYPE, "medium purple4");

    /**
     * The "medium sea green" type
     */
    public final static int VALUE_237_TYPE = 237;
    
    /**
     * Instance of the "medium sea green" type
     */
    public final static ColorEnumStringType VALUE_237 = new ColorEnumStringType(VALUE_237_TYPE, "medium sea green");

    /**
     * The "medium slate blue" type
     */
    public final static int VALUE_238_TYPE = 238;
    
    /**
     * Instance of the "medium slate blue" type
     */
    public final static ColorEnumStringType VALUE_238 = new ColorEnumStringType(VALUE_238_TYPE, "medium slate blue");

    /**
     * The "medium spring green" type
     */
    public final static int VALUE_239_TYPE = 239;
    
    /**
     * Instance of the "medium spring green" type
     */
    public final static ColorEnumStringType VALUE_239 = new ColorEnumStringType(VALUE_239_TYPE, "medium spring green");

    /**
     * The "medium turquoise" type
     */
    public final static int VALUE_240_TYPE = 240;
    
    /**
     * Instance of the "medium turquoise" type
     */
    public final static ColorEnumStringType VALUE_240 = new ColorEnumStringType(VALUE_240_TYPE, "medium turquoise");

    /**
     * The "medium violet red" type
     */
    public final static int VALUE_241_TYPE = 241;
    
    /**
     * Instance of the "medium violet red" type
     */
    public final static ColorEnumStringType VALUE_241 = new ColorEnumStringType(VALUE_241_TYPE, "medium violet red");

    /**
     * The "midnight blue" type
     */
    public final static int VALUE_242_TYPE = 242;
    
    /**
     * Instance of the "midnight blue" type
     */
    public final static ColorEnumStringType VALUE_242 = new ColorEnumStringType(VALUE_242_TYPE, "midnight blue");

    /**
     * The "mint cream" type
     */
    public final static int VALUE_243_TYPE = 243;
    
    /**
     * Instance of the "mint cream" type
     */
    public final static ColorEnumStringType VALUE_243 = new ColorEnumStringType(VALUE_243_TYPE, "mint cream");

    /**
     * The "misty rose" type
     */
    public final static int VALUE_244_TYPE = 244;
    
    /**
     * Instance of the "misty rose" type
     */
    public final static ColorEnumStringType VALUE_244 = new ColorEnumStringType(VALUE_244_TYPE, "misty rose");

    /**
     * The "misty rose2" type
     */
    public final static int VALUE_245_TYPE = 245;
    
    /**
     * Instance of the "misty rose2" type
     */
    public final static ColorEnumStringType VALUE_245 = new ColorEnumStringType(VALUE_245_TYPE, "misty rose2");

    /**
     * The "misty rose3" type
     */
    public final static int VALUE_246_TYPE = 246;
    
    /**
     * Instance of the "misty rose3" type
     */
    public final static ColorEnumStringType VALUE_246 = new ColorEnumStringType(VALUE_246_TYPE, "misty rose3");

    /**
     * The "misty rose4" type
     */
    public final static int VALUE_247_TYPE = 247;
    
    /**
     * Instance of the "misty rose4" type
     */
    public final static ColorEnumStringType VALUE_247 = new ColorEnumStringType(VALUE_247_TYPE, "misty rose4");

    /**
     * The "navajo white" type
     */
    public final static int VALUE_248_TYPE = 248;
    
    /**
     * Instance of the "navajo white" type
     */
    public final static ColorEnumStringType VALUE_248 = new ColorEnumStringType(VALUE_248_TYPE, "navajo white");

    /**
     * The "navajo white2" type
     */
    public final static int VALUE_249_TYPE = 249;
    
    /**
     * Instance of the "navajo white2" type
     */
    public final static ColorEnumStringType VALUE_249 = new ColorEnumStringType(VALUE_249_TYPE, "navajo white2");

    /**
     * The "navajo white3" type
     */
    public final static int VALUE_250_TYPE = 250;
    
    /**
     * Instance of the "navajo white3" type
     */
    public final static ColorEnumStringType VALUE_250 = new ColorEnumStringType(VALUE_250_TYPE, "navajo white3");

    /**
     * The "navajo white4" type
     */
    public final static int VALUE_251_TYPE = 251;
    
    /**
     * Instance of the "navajo white4" type
     */
    public final static ColorEnumStringType VALUE_251 = new ColorEnumStringType(VALUE_251_TYPE, "navajo white4");

    /**
     * The "navy" type
     */
    public final static int VALUE_252_TYPE = 252;
    
    /**
     * Instance of the "navy" type
     */
    public final static ColorEnumStringType VALUE_252 = new ColorEnumStringType(VALUE_252_TYPE, "navy");

    /**
     * The "old lace" type
     */
    public final static int VALUE_253_TYPE = 253;
    
    /**
     * Instance of the "old lace" type
     */
    public final static ColorEnumStringType VALUE_253 = new ColorEnumStringType(VALUE_253_TYPE, "old lace");

    /**
     * The "olive drab" type
     */
    public final static int VALUE_254_TYPE = 254;
    
    /**
     * Instance of the "olive drab" type
     */
    public final static ColorEnumStringType VALUE_254 = new ColorEnumStringType(VALUE_254_TYPE, "olive drab");

    /**
     * The "olive drab1" type
     */
    public final static int VALUE_255_TYPE = 255;
    
    /**
     * Instance of the "olive drab1" type
     */
    public final static ColorEnumStringType VALUE_255 = new ColorEnumStringType(VALUE_255_TYPE, "olive drab1");

    /**
     * The "olive drab2" type
     */
    public final static int VALUE_256_TYPE = 256;
    
    /**
     * Instance of the "olive drab2" type
     */
    public final static ColorEnumStringType VALUE_256 = new ColorEnumStringType(VALUE_256_TYPE, "olive drab2");

    /**
     * The "olive drab3" type
     */
    public final static int VALUE_257_TYPE = 257;
    
    /**
     * Instance of the "olive drab3" type
     */
    public final static ColorEnumStringType VALUE_257 = new ColorEnumStringType(VALUE_257_TYPE, "olive drab3");

    /**
     * The "olive drab4" type
     */
    public final static int VALUE_258_TYPE = 258;
    
    /**
     * Instance of the "olive drab4" type
     */
    public final static ColorEnumStringType VALUE_258 = new ColorEnumStringType(VALUE_258_TYPE, "olive drab4");

    /**
     * The "orange" type
     */
    public final static int VALUE_259_TYPE = 259;
    
    /**
     * Instance of the "orange" type
     */
    public final static ColorEnumStringType VALUE_259 = new ColorEnumStringType(VALUE_259_TYPE, "orange");

    /**
     * The "orange red" type
     */
    public final static int VALUE_260_TYPE = 260;
    
    /**
     * Instance of the "orange red" type
     */
    public final static ColorEnumStringType VALUE_260 = new ColorEnumStringType(VALUE_260_TYPE, "orange red");

    /**
     * The "orange red2" type
     */
    public final static int VALUE_261_TYPE = 261;
    
    /**
     * Instance of the "orange red2" type
     */
    public final static ColorEnumStringType VALUE_261 = new ColorEnumStringType(VALUE_261_TYPE, "orange red2");

    /**
     * The "orange red3" type
     */
    public final static int VALUE_262_TYPE = 262;
    
    /**
     * Instance of the "orange red3" type
     */
    public final static ColorEnumStringType VALUE_262 = new ColorEnumStringType(VALUE_262_TYPE, "orange red3");

    /**
     * The "orange red4" type
     */
    public final static int VALUE_263_TYPE = 263;
    
    /**
     * Instance of the "orange red4" type
     */
    public final static ColorEnumStringType VALUE_263 = new ColorEnumStringType(VALUE_263_TYPE, "orange red4");

    /**
     * The "orchid" type
     */
    public final static int VALUE_264_TYPE = 264;
    
    /**
     * Instance of the "orchid" type
     */
    public final static ColorEnumStringType VALUE_264 = new ColorEnumStringType(VALUE_264_TYPE, "orchid");

    /**
     * The "pale goldenrod" type
     */
    public final static int VALUE_265_TYPE = 265;
    
    /**
     * Instance of the "pale goldenrod" type
     */
    public final static ColorEnumStringType VALUE_265 = new ColorEnumStringType(VALUE_265_TYPE, "pale goldenrod");

    /**
     * The "pale green" type
     */
    public final static int VALUE_266_TYPE = 266;
    
    /**
     * Instance of the "pale green" type
     */
    public final static ColorEnumStringType VALUE_266 = new ColorEnumStringType(VALUE_266_TYPE, "pale green");

    /**
     * The "pale green1" type
     */
    public final static int VALUE_267_TYPE = 267;
    
    /**
     * Instance of the "pale green1" type
     */
    public final static ColorEnumStringType VALUE_267 = new ColorEnumStringType(VALUE_267_TYPE, "pale green1");

    /**
     * The "pale green2" type
     */
    public final static int VALUE_268_TYPE = 268;
    
    /**
     * Instance of the "pale green2" type
     */
    public final static ColorEnumStringType VALUE_268 = new ColorEnumStringType(VALUE_268_TYPE, "pale green2");

    /**
     * The "pale green3" type
     */
    public final static int VALUE_269_TYPE = 269;
    
    /**
     * Instance of the "pale green3" type
     */
    public final static ColorEnumStringType VALUE_269 = new ColorEnumStringType(VALUE_269_TYPE, "pale green3");

    /**
     * The "pale green4" type
     */
    public final static int VALUE_270_TYPE = 270;
    
    /**
     * Instance of the "pale green4" type
     */
    public final static ColorEnumStringType VALUE_270 = new ColorEnumStringType(VALUE_270_TYPE, "pale green4");

    /**
     * The "pale turquoise" type
     */
    public final static int VALUE_271_TYPE = 271;
    
    /**
     * Instance of the "pale turquoise" type
     */
    public final static ColorEnumStringType VALUE_271 = new ColorEnumStringType(VALUE_271_TYPE, "pale turquoise");

    /**
     * The "pale turquoise1" type
     */
    public final static int VALUE_272_TYPE = 272;
    
    /**
     * Instance of the "pale turquoise1" type
     */
    public final static ColorEnumStringType VALUE_272 = new ColorEnumStringType(VALUE_272_TYPE, "pale turquoise1");

    /**
     * The "pale turquoise2" type
     */
    public final static int VALUE_273_TYPE = 273;
    
    /**
     * Instance of the "pale turquoise2" type
     */
    public final static ColorEnumStringType VALUE_273 = new ColorEnumStringType(VALUE_273_TYPE, "pale turquoise2");

    /**
     * The "pale turquoise3" type
     */
    public final static int VALUE_274_TYPE = 274;
    
    /**
     * Instance of the "pale turquoise3" type
     */
    public final static ColorEnumStringType VALUE_274 = new ColorEnumStringType(VALUE_274_TYPE, "pale turquoise3");

    /**
     * The "pale turquoise4" type
     */
    public final static int VALUE_275_TYPE = 275;
    
    /**
     * Instance of the "pale turquoise4" type
     */
    public final static ColorEnumStringType VALUE_275 = new ColorEnumStringType(VALUE_275_TYPE, "pale turquoise4");

    /**
     * The "pale violet red" type
     */
    public final static int VALUE_276_TYPE = 276;
    
    /**
     * Instance of the "pale violet red" type
     */
    public final static ColorEnumStringType VALUE_276 = new ColorEnumStringType(VALUE_276_TYPE, "pale violet red");

    /**
     * The "pale violet red1" type
     */
    public final static int VALUE_277_TYPE = 277;
    
    /**
     * Instance of the "pale violet red1" type
     */
    public final static ColorEnumStringType VALUE_277 = new ColorEnumStringType(VALUE_277_TYPE, "pale violet red1");

    /**
     * The "pale violet red2" type
     */
    public final static int VALUE_278_TYPE = 278;
    
    /**
     * Instance of the "pale violet red2" type
     */
    public final static ColorEnumStringType VALUE_278 = new ColorEnumStringType(VALUE_278_TYPE, "pale violet red2");

    /**
     * The "pale violet red3" type
     */
    public final static int VALUE_279_TYPE = 279;
    
    /**
     * Instance of the "pale violet red3" type
     */
    public final static ColorEnumStringType VALUE_279 = new ColorEnumStringType(VALUE_279_TYPE, "pale violet red3");

    /**
     * The "pale violet red4" type
     */
    public final static int VALUE_280_TYPE = 280;
    
    /**
     * Instance of the "pale violet red4" type
     */
    public final static ColorEnumStringType VALUE_280 = new ColorEnumStringType(VALUE_280_TYPE, "pale violet red4");

    /**
     * The "papaya whip" type
     */
    public final static int VALUE_281_TYPE = 281;
    
    /**
     * Instance of the "papaya whip" type
     */
    public final static ColorEnumStringType VALUE_281 = new ColorEnumStringType(VALUE_281_TYPE, "papaya whip");

    /**
     * The "peach puff" type
     */
    public final static int VALUE_282_TYPE = 282;
    
    /**
     * Instance of the "peach puff" type
     */
    public final static ColorEnumStringType VALUE_282 = new ColorEnumStringType(VALUE_282_TYPE, "peach puff");

    /**
     * The "peach puff2" type
     */
    public final static int VALUE_283_TYPE = 283;
    
    /**
     * Instance of the "peach puff2" type
     */
    public final static ColorEnumStringType VALUE_283 = new ColorEnumStringType(VALUE_283_TYPE, "peach puff2");

    /**
     * The "peach puff3" type
     */
    public final static int VALUE_284_TYPE = 284;
    
    /**
     * Instance of the "peach puff3" type
     */
    public final static ColorEnumStringType VALUE_284 = new ColorEnumStringType(VALUE_284_TYPE, "peach puff3");

    /**
     * The "peach puff4" type
     */
    public final static int VALUE_285_TYPE = 285;
    
    /**
     * Instance of the "peach puff4" type
     */
    public final static ColorEnumStringType VALUE_285 = new ColorEnumStringType(VALUE_285_TYPE, "peach puff4");

    /**
     * The "pink" type
     */
    public final static int VALUE_286_TYPE = 286;
    
    /**
     * Instance of the "pink" type
     */
    public final static ColorEnumStringType VALUE_286 = new ColorEnumStringType(VALUE_286_TYPE, "pink");

    /**
     * The "plum" type
     */
    public final static int VALUE_287_TYPE = 287;
    
    /**
     * Instance of the "plum" type
     */
    public final static ColorEnumStringType VALUE_287 = new ColorEnumStringType(VALUE_287_TYPE, "plum");

    /**
     * The "powder blue" type
     */
    public final static int VALUE_288_TYPE = 288;
    
    /**
     * Instance of the "powder blue" type
     */
    public final static ColorEnumStringType VALUE_288 = new ColorEnumStringType(VALUE_288_TYPE, "powder blue");

    /**
     * The "red" type
     */
    public final static int VALUE_289_TYPE = 289;
    
    /**
     * Instance of the "red" type
     */
    public final static ColorEnumStringType VALUE_289 = new ColorEnumStringType(VALUE_289_TYPE, "red");

    /**
     * The "rosy brown" type
     */
    public final static int VALUE_290_TYPE = 290;
    
    /**
     * Instance of the "rosy brown" type
     */
    public final static ColorEnumStringType VALUE_290 = new ColorEnumStringType(VALUE_290_TYPE, "rosy brown");

    /**
     * The "rosy brown1" type
     */
    public final static int VALUE_291_TYPE = 291;
    
    /**
     * Instance of the "rosy brown1" type
     */
    public final static ColorEnumStringType VALUE_291 = new ColorEnumStringType(VALUE_291_TYPE, "rosy brown1");

    /**
     * The "rosy brown2" type
     */
    public final static int VALUE_292_TYPE = 292;
    
    /**
     * Instance of the "rosy brown2" type
     */
    public final static ColorEnumStringType VALUE_292 = new ColorEnumStringType(VALUE_292_TYPE, "rosy brown2");

    /**
     * The "rosy brown3" type
     */
    public final static int VALUE_293_TYPE = 293;
    
    /**
     * Instance of the "rosy brown3" type
     */
    public final static ColorEnumStringType VALUE_293 = new ColorEnumStringType(VALUE_293_TYPE, "rosy brown3");

    /**
     * The "rosy brown4" type
     */
    public final static int VALUE_294_TYPE = 294;
    
    /**
     * Instance of the "rosy brown4" type
     */
    public final static ColorEnumStringType VALUE_294 = new ColorEnumStringType(VALUE_294_TYPE, "rosy brown4");

    /**
     * The "royal blue" type
     */
    public final static int VALUE_295_TYPE = 295;
    
    /**
     * Instance of the "royal blue" type
     */
    public final static ColorEnumStringType VALUE_295 = new ColorEnumStringType(VALUE_295_TYPE, "royal blue");

    /**
     * The "royal blue1" type
     */
    public final static int VALUE_296_TYPE = 296;
    
    /**
     * Instance of the "royal blue1" type
     */
    public final static ColorEnumStringType VALUE_296 = new ColorEnumStringType(VALUE_296_TYPE, "royal blue1");

    /**
     * The "royal blue2" type
     */
    public final static int VALUE_297_TYPE = 297;
    
    /**
     * Instance of the "royal blue2" type
     */
    public final static ColorEnumStringType VALUE_297 = new ColorEnumStringType(VALUE_297_TYPE, "royal blue2");

    /**
     * The "royal blue3" type
     */
    public final static int VALUE_298_TYPE = 298;
    
    /**
     * Instance of the "royal blue3" type
     */
    public final static ColorEnumStringType VALUE_298 = new ColorEnumStringType(VALUE_298_TYPE, "royal blue3");

    /**
     * The "royal blue4" type
     */
    public final static int VALUE_299_TYPE = 299;
    
    /**
     * Instance of the "royal blue4" type
     */
    public final static ColorEnumStringType VALUE_299 = new ColorEnumStringType(VALUE_299_TYPE, "royal blue4");

    /**
     * The "sandy brown" type
     */
    public final static int VALUE_300_TYPE = 300;
    
    /**
     * Instance of the "sandy brown" type
     */
    public final static ColorEnumStringType VALUE_300 = new ColorEnumStringType(VALUE_300_TYPE, "sandy brown");

    /**
     * The "sea green" type
     */
    public final static int VALUE_301_TYPE = 301;
    
    /**
     * Instance of the "sea green" type
     */
    public final static ColorEnumStringType VALUE_301 = new ColorEnumStringType(VALUE_301_TYPE, "sea green");

    /**
     * The "sea green1" type
     */
    public final static int VALUE_302_TYPE = 302;
    
    /**
     * Instance of the "sea green1" type
     */
    public final static ColorEnumStringType VALUE_302 = new ColorEnumStringType(VALUE_302_TYPE, "sea green1");

    /**
     * The "sea green2" type
     */
    public final static int VALUE_303_TYPE = 303;
    
    /**
     * Instance of the "sea green2" type
     */
    public final static ColorEnumStringType VALUE_303 = new ColorEnumStringType(VALUE_303_TYPE, "sea green2");

    /**
     * The "sea green3" type
     */
    public final static int VALUE_304_TYPE = 304;
    
    /**
     * Instance of the "sea green3" type
     */
    public final static ColorEnumStringType VALUE_304 = new ColorEnumStringType(VALUE_304_TYPE, "sea green3");

    /**
     * The "sea green4" type
     */
    public final static int VALUE_305_TYPE = 305;
    
    /**
     * Instance of the "sea green4" type
     */
    public final static ColorEnumStringType VALUE_305 = new ColorEnumStringType(VALUE_305_TYPE, "sea green4");

    /**
     * The "sienna" type
     */
    public final static int VALUE_306_TYPE = 306;
    
    /**
     * Instance of the "sienna" type
     */
    public final static ColorEnumStringType VALUE_306 = new ColorEnumStringType(VALUE_306_TYPE, "sienna");

    /**
     * The "sky blue" type
     */
    public final static int VALUE_307_TYPE = 307;
    
    /**
     * Instance of the "sky blue" type
     */
    public final static ColorEnumStringType VALUE_307 = new ColorEnumStringType(VALUE_307_TYPE, "sky blue");

    /**
     * The "sky blue1" type
     */
    public final static int VALUE_308_TYPE = 308;
    
    /**
     * Instance of the "sky blue1" type
     */
    public final static ColorEnumStringType VALUE_308 = new ColorEnumStringType(VALUE_308_TYPE, "sky blue1");

    /**
     * The "sky blue2" type
     */
    public final static int VALUE_309_TYPE = 309;
    
    /**
     * Instance of the "sky blue2" type
     */
    public final static ColorEnumStringType VALUE_309 = new ColorEnumStringType(VALUE_309_TYPE, "sky blue2");

    /**
     * The "sky blue3" type
     */
    public final static int VALUE_310_TYPE = 310;
    
    /**
     * Instance of the "sky blue3" type
     */
    public final static ColorEnumStringType VALUE_310 = new ColorEnumStringType(VALUE_310_TYPE, "sky blue3");

    /**
     * The "sky blue4" type
     */
    public final static int VALUE_311_TYPE = 311;
    
    /**
     * Instance of the "sky blue4" type
     */
    public final static ColorEnumStringType VALUE_311 = new ColorEnumStringType(VALUE_311_TYPE, "sky blue4");

    /**
     * The "slate blue" type
     */
    public final static int VALUE_312_TYPE = 312;
    
    /**
     * Instance of the "slate blue" type
     */
    public final static ColorEnumStringType VALUE_312 = new ColorEnumStringType(VALUE_312_TYPE, "slate blue");

    /**
     * The "slate blue1" type
     */
    public final static int VALUE_313_TYPE = 313;
    
    /**
     * Instance of the "slate blue1" type
     */
    public final static ColorEnumStringType VALUE_313 = new ColorEnumStringType(VALUE_313_TYPE, "slate blue1");

    /**
     * The "slate blue2" type
     */
    public final static int VALUE_314_TYPE = 314;
    
    /**
     * Instance of the "slate blue2" type
     */
    public final static ColorEnumStringType VALUE_314 = new ColorEnumStringType(VALUE_314_TYPE, "slate blue2");

    /**
     * The "slate blue3" type
     */
    public final static int VALUE_315_TYPE = 315;
    
    /**
     * Instance of the "slate blue3" type
     */
    public final static ColorEnumStringType VALUE_315 = new ColorEnumStringType(VALUE_315_TYPE, "slate blue3");

    /**
     * The "slate blue4" type
     */
    public final static int VALUE_316_TYPE = 316;
    
    /**
     * Instance of the "slate blue4" type
     */
    public final static ColorEnumStringType VALUE_316 = new ColorEnumStringType(VALUE_316_TYPE, "slate blue4");

    /**
     * The "slate gray" type
     */
    public final static int VALUE_317_TYPE = 317;
    
    /**
     * Instance of the "slate gray" type
     */
    public final static ColorEnumStringType VALUE_317 = new ColorEnumStringType(VALUE_317_TYPE, "slate gray");

    /**
     * The "slate gray1" type
     */
    public final static int VALUE_318_TYPE = 318;
    
    /**
     * Instance of the "slate gray1" type
     */
    public final static ColorEnumStringType VALUE_318 = new ColorEnumStringType(VALUE_318_TYPE, "slate gray1");

    /**
     * The "slate gray2" type
     */
    public final static int VALUE_319_TYPE = 319;
    
    /**
     * Instance of the "slate gray2" type
     */
    public final static ColorEnumStringType VALUE_319 = new ColorEnumStringType(VALUE_319_TYPE, "slate gray2");

    /**
     * The "slate gray3" type
     */
    public final static int VALUE_320_TYPE = 320;
    
    /**
     * Instance of the "slate gray3" type
     */
    public final static ColorEnumStringType VALUE_320 = new ColorEnumStringType(VALUE_320_TYPE, "slate gray3");

    /**
     * The "slate gray4" type
     */
    public final static int VALUE_321_TYPE = 321;
    
    /**
     * Instance of the "slate gray4" type
     */
    public final static ColorEnumStringType VALUE_321 = new ColorEnumStringType(VALUE_321_TYPE, "slate gray4");

    /**
     * The "spring green" type
     */
    public final static int VALUE_322_TYPE = 322;
    
    /**
     * Instance of the "spring green" type
     */
    public final static ColorEnumStringType VALUE_322 = new ColorEnumStringType(VALUE_322_TYPE, "spring green");

    /**
     * The "spring green1" type
     */
    public final static int VALUE_323_TYPE = 323;
    
    /**
     * Instance of the "spring green1" type
     */
    public final static ColorEnumStringType VALUE_323 = new ColorEnumStringType(VALUE_323_TYPE, "spring green1");

    /**
     * The "spring green2" type
     */
    public final static int VALUE_324_TYPE = 324;
    
    /**
     * Instance of the "spring green2" type
     */
    public final static ColorEnumStringType VALUE_324 = new ColorEnumStringType(VALUE_324_TYPE, "spring green2");

    /**
     * The "spring green3" type
     */
    public final static int VALUE_325_TYPE = 325;
    
    /**
     * Instance of the "spring green3" type
     */
    public final static ColorEnumStringType VALUE_325 = new ColorEnumStringType(VALUE_325_TYPE, "spring green3");

    /**
     * The "spring green4" type
     */
    public final static int VALUE_326_TYPE = 326;
    
    /**
     * Instance of the "spring green4" type
     */
    public final static ColorEnumStringType VALUE_326 = new ColorEnumStringType(VALUE_326_TYPE, "spring green4");

    /**
     * The "steel blue" type
     */
    public final static int VALUE_327_TYPE = 327;
    
    /**
     * Instance of the "steel blue" type
     */
    public final static ColorEnumStringType VALUE_327 = new ColorEnumStringType(VALUE_327_TYPE, "steel blue");

    /**
     * The "steel blue1" type
     */
    public final static int VALUE_328_TYPE = 328;
    
    /**
     * Instance of the "steel blue1" type
     */
    public final static ColorEnumStringType VALUE_328 = new ColorEnumStringType(VALUE_328_TYPE, "steel blue1");

    /**
     * The "steel blue2" type
     */
    public final static int VALUE_329_TYPE = 329;
    
    /**
     * Instance of the "steel blue2" type
     */
    public final static ColorEnumStringType VALUE_329 = new ColorEnumStringType(VALUE_329_TYPE, "steel blue2");

    /**
     * The "steel blue3" type
     */
    public final static int VALUE_330_TYPE = 330;
    
    /**
     * Instance of the "steel blue3" type
     */
    public final static ColorEnumStringType VALUE_330 = new ColorEnumStringType(VALUE_330_TYPE, "steel blue3");

    /**
     * The "steel blue4" type
     */
    public final static int VALUE_331_TYPE = 331;
    
    /**
     * Instance of the "steel blue4" type
     */
    public final static ColorEnumStringType VALUE_331 = new ColorEnumStringType(VALUE_331_TYPE, "steel blue4");

    /**
     * The "tan" type
     */
    public final static int VALUE_332_TYPE = 332;
    
    /**
     * Instance of the "tan" type
     */
    public final static ColorEnumStringType VALUE_332 = new ColorEnumStringType(VALUE_332_TYPE, "tan");

    /**
     * The "thistle" type
     */
    public final static int VALUE_333_TYPE = 333;
    
    /**
     * Instance of the "thistle" type
     */
    public final static ColorEnumStringType VALUE_333 = new ColorEnumStringType(VALUE_333_TYPE, "thistle");

    /**
     * The "turquoise" type
     */
    public final static int VALUE_334_TYPE = 334;
    
    /**
     * Instance of the "turquoise" type
     */
    public final static ColorEnumStringType VALUE_334 = new ColorEnumStringType(VALUE_334_TYPE, "turquoise");

    /**
     * The "violet" type
     */
    public final static int VALUE_335_TYPE = 335;
    
    /**
     * Instance of the "violet" type
     */
    public final static ColorEnumStringType VALUE_335 = new ColorEnumStringType(VALUE_335_TYPE, "violet");

    /**
     * The "violet red" type
     */
    public final static int VALUE_336_TYPE = 336;
    
    /**
     * Instance of the "violet red" type
     */
    public final static ColorEnumStringType VALUE_336 = new ColorEnumStringType(VALUE_336_TYPE, "violet red");

    /**
     * The "violet red1" type
     */
    public final static int VALUE_337_TYPE = 337;
    
    /**
     * Instance of the "violet red1" type
     */
    public final static ColorEnumStringType VALUE_337 = new ColorEnumStringType(VALUE_337_TYPE, "violet red1");

    /**
     * The "violet red2" type
     */
    public final static int VALUE_338_TYPE = 338;
    
    /**
     * Instance of the "violet red2" type
     */
    public final static ColorEnumStringType VALUE_338 = new ColorEnumStringType(VALUE_338_TYPE, "violet red2");

    /**
     * The "violet red3" type
     */
    public final static int VALUE_339_TYPE = 339;
    
    /**
     * Instance of the "violet red3" type
     */
    public final static ColorEnumStringType VALUE_339 = new ColorEnumStringType(VALUE_339_TYPE, "violet red3");

    /**
     * The "violet red4" type
     */
    public final static int VALUE_340_TYPE = 340;
    
    /**
     * Instance of the "violet red4" type
     */
    public final static ColorEnumStringType VALUE_340 = new ColorEnumStringType(VALUE_340_TYPE, "violet red4");

    /**
     * The "wheat" type
     */
    public final static int VALUE_341_TYPE = 341;
    
    /**
     * Instance of the "wheat" type
     */
    public final static ColorEnumStringType VALUE_341 = new ColorEnumStringType(VALUE_341_TYPE, "wheat");

    /**
     * The "yellow" type
     */
    public final static int VALUE_342_TYPE = 342;
    
    /**
     * Instance of the "yellow" type
     */
    public final static ColorEnumStringType VALUE_342 = new ColorEnumStringType(VALUE_342_TYPE, "yellow");

    /**
     * The "yellow green" type
     */
    public final static int VALUE_343_TYPE = 343;
    
    /**
     * Instance of the "yellow green" type
     */
    public final static ColorEnumStringType VALUE_343 = new ColorEnumStringType(VALUE_343_TYPE, "yellow green");

    /**
     * The "aquamarine1" type
     */
    public final static int VALUE_344_TYPE = 344;
    
    /**
     * Instance of the "aquamarine1" type
     */
    public final static ColorEnumStringType VALUE_344 = new ColorEnumStringType(VALUE_344_TYPE, "aquamarine1");

    /**
     * The "aquamarine2" type
     */
    public final static int VALUE_345_TYPE = 345;
    
    /**
     * Instance of the "aquamarine2" type
     */
    public final static ColorEnumStringType VALUE_345 = new ColorEnumStringType(VALUE_345_TYPE, "aquamarine2");

    /**
     * The "aquamarine3" type
     */
    public final static int VALUE_346_TYPE = 346;
    
    /**
     * Instance of the "aquamarine3" type
     */
    public final static ColorEnumStringType VALUE_346 = new ColorEnumStringType(VALUE_346_TYPE, "aquamarine3");

    /**
     * The "aquamarine4" type
     */
    public final static int VALUE_347_TYPE = 347;
    
    /**
     * Instance of the "aquamarine4" type
     */
    public final static ColorEnumStringType VALUE_347 = new ColorEnumStringType(VALUE_347_TYPE, "aquamarine4");

    /**
     * The "azure" type
     */
    public final static int VALUE_348_TYPE = 348;
    
    /**
     * Instance of the "azure" type
     */
    public final static ColorEnumStringType VALUE_348 = new ColorEnumStringType(VALUE_348_TYPE, "azure");

    /**
     * The "azure2" type
     */
    public final static int VALUE_349_TYPE = 349;
    
    /**
     * Instance of the "azure2" type
     */
    public final static ColorEnumStringType VALUE_349 = new ColorEnumStringType(VALUE_349_TYPE, "azure2");

    /**
     * The "azure3" type
     */
    public final static int VALUE_350_TYPE = 350;
    
    /**
     * Instance of the "azure3" type
     */
    public final static ColorEnumStringType VALUE_350 = new ColorEnumStringType(VALUE_350_TYPE, "azure3");

    /**
     * The "azure4" type
     */
    public final static int VALUE_351_TYPE = 351;
    
    /**
     * Instance of the "azure4" type
     */
    public final static ColorEnumStringType VALUE_351 = new ColorEnumStringType(VALUE_351_TYPE, "azure4");

    /**
     * The "beige" type
     */
    public final static int VALUE_352_TYPE = 352;
    
    /**
     * Instance of the "beige" type
     */
    public final static ColorEnumStringType VALUE_352 = new ColorEnumStringType(VALUE_352_TYPE, "beige");

    /**
     * The "bisque" type
     */
    public final static int VALUE_353_TYPE = 353;
    
    /**
     * Instance of the "bisque" type
     */
    public final static ColorEnumStringType VALUE_353 = new ColorEnumStringType(VALUE_353_TYPE, "bisque");

    /**
     * The "bisque2" type
     */
    public final static int VALUE_354_TYPE = 354;
    
    /**
     * Instance of the "bisque2" type
     */
    public final static ColorEnumStringType VALUE_354 = new ColorEnumStringType(VALUE_354_TYPE, "bisque2");

    /**
     * The "bisque3" type
     */
    public final static int VALUE_355_TYPE = 355;
    
    /**
     * Instance of the "bisque3" type
     */
    public final static ColorEnumStringType VALUE_355 = new ColorEnumStringType(VALUE_355_TYPE, "bisque3");

    /**
     * The "bisque4" type
     */
    public final static int VALUE_356_TYPE = 356;
    
    /**
     * Instance of the "bisque4" type
     */
    public final static ColorEnumStringType VALUE_356 = new ColorEnumStringType(VALUE_356_TYPE, "bisque4");

    /**
     * The "blue1" type
     */
    public final static int VALUE_357_TYPE = 357;
    
    /**
     * Instance of the "blue1" type
     */
    public final static ColorEnumStringType VALUE_357 = new ColorEnumStringType(VALUE_357_TYPE, "blue1");

    /**
     * The "blue2" type
     */
    public final static int VALUE_358_TYPE = 358;
    
    /**
     * Instance of the "blue2" type
     */
    public final static ColorEnumStringType VALUE_358 = new ColorEnumStringType(VALUE_358_TYPE, "blue2");

    /**
     * The "blue3" type
     */
    public final static int VALUE_359_TYPE = 359;
    
    /**
     * Instance of the "blue3" type
     */
    public final static ColorEnumStringType VALUE_359 = new ColorEnumStringType(VALUE_359_TYPE, "blue3");

    /**
     * The "blue4" type
     */
    public final static int VALUE_360_TYPE = 360;
    
    /**
     * Instance of the "blue4" type
     */
    public final static ColorEnumStringType VALUE_360 = new ColorEnumStringType(VALUE_360_TYPE, "blue4");

    /**
     * The "brown1" type
     */
    public final static int VALUE_361_TYPE = 361;
    
    /**
     * Instance of the "brown1" type
     */
    public final static ColorEnumStringType VALUE_361 = new ColorEnumStringType(VALUE_361_TYPE, "brown1");

    /**
     * The "brown2" type
     */
    public final static int VALUE_362_TYPE = 362;
    
    /**
     * Instance of the "brown2" type
     */
    public final static ColorEnumStringType VALUE_362 = new ColorEnumStringType(VALUE_362_TYPE, "brown2");

    /**
     * The "brown3" type
     */
    public final static int VALUE_363_TYPE = 363;
    
    /**
     * Instance of the "brown3" type
     */
    public final static ColorEnumStringType VALUE_363 = new ColorEnumStringType(VALUE_363_TYPE, "brown3");

    /**
     * The "burlywood1" type
     */
    public final static int VALUE_364_TYPE = 364;
    
    /**
     * Instance of the "burlywood1" type
     */
    public final static ColorEnumStringType VALUE_364 = new ColorEnumStringType(VALUE_364_TYPE, "burlywood1");

    /**
     * The "burlywood2" type
     */
    public final static int VALUE_365_TYPE = 365;
    
    /**
     * Instance of the "burlywood2" type
     */
    public final static ColorEnumStringType VALUE_365 = new ColorEnumStringType(VALUE_365_TYPE, "burlywood2");

    /**
     * The "burlywood3" type
     */
    public final static int VALUE_366_TYPE = 366;
    
    /**
     * Instance of the "burlywood3" type
     */
    public final static ColorEnumStringType VALUE_366 = new ColorEnumStringType(VALUE_366_TYPE, "burlywood3");

    /**
     * The "burlywood4" type
     */
    public final static int VALUE_367_TYPE = 367;
    
    /**
     * Instance of the "burlywood4" type
     */
    public final static ColorEnumStringType VALUE_367 = new ColorEnumStringType(VALUE_367_TYPE, "burlywood4");

    /**
     * The "chartreuse" type
     */
    public final static int VALUE_368_TYPE = 368;
    
    /**
     * Instance of the "chartreuse" type
     */
    public final static ColorEnumStringType VALUE_368 = new ColorEnumStringType(VALUE_368_TYPE, "chartreuse");

    /**
     * The "chartreuse2" type
     */
    public final static int VALUE_369_TYPE = 369;
    
    /**
     * Instance of the "chartreuse2" type
     */
    public final static ColorEnumStringType VALUE_369 = new ColorEnumStringType(VALUE_369_TYPE, "chartreuse2");

    /**
     * The "chartreuse3" type
     */
    public final static int VALUE_370_TYPE = 370;
    
    /**
     * Instance of the "chartreuse3" type
     */
    public final static ColorEnumStringType VALUE_370 = new ColorEnumStringType(VALUE_370_TYPE, "chartreuse3");

    /**
     * The "chartreuse4" type
     */
    public final static int VALUE_371_TYPE = 371;
    
    /**
     * Instance of the "chartreuse4" type
     */
    public final static ColorEnumStringType VALUE_371 = new ColorEnumStringType(VALUE_371_TYPE, "chartreuse4");

    /**
     * The "chocolate" type
     */
    public final static int VALUE_372_TYPE = 372;
    
    /**
     * Instance of the "chocolate" type
     */
    public final static ColorEnumStringType VALUE_372 = new ColorEnumStringType(VALUE_372_TYPE, "chocolate");

    /**
     * The "coral2" type
     */
    public final static int VALUE_373_TYPE = 373;
    
    /**
     * Instance of the "coral2" type
     */
    public final static ColorEnumStringType VALUE_373 = new ColorEnumStringType(VALUE_373_TYPE, "coral2");

    /**
     * The "coral3" type
     */
    public final static int VALUE_374_TYPE = 374;
    
    /**
     * Instance of the "coral3" type
     */
    public final static ColorEnumStringType VALUE_374 = new ColorEnumStringType(VALUE_374_TYPE, "coral3");

    /**
     * The "coral4" type
     */
    public final static int VALUE_375_TYPE = 375;
    
    /**
     * Instance of the "coral4" type
     */
    public final static ColorEnumStringType VALUE_375 = new ColorEnumStringType(VALUE_375_TYPE, "coral4");

    /**
     * The "cornsilk" type
     */
    public final static int VALUE_376_TYPE = 376;
    
    /**
     * Instance of the "cornsilk" type
     */
    public final static ColorEnumStringType VALUE_376 = new ColorEnumStringType(VALUE_376_TYPE, "cornsilk");

    /**
     * The "cornsilk2" type
     */
    public final static int VALUE_377_TYPE = 377;
    
    /**
     * Instance of the "cornsilk2" type
     */
    public final static ColorEnumStringType VALUE_377 = new ColorEnumStringType(VALUE_377_TYPE, "cornsilk2");

    /**
     * The "cornsilk3" type
     */
    public final static int VALUE_378_TYPE = 378;
    
    /**
     * Instance of the "cornsilk3" type
     */
    public final static ColorEnumStringType VALUE_378 = new ColorEnumStringType(VALUE_378_TYPE, "cornsilk3");

    /**
     * The "cornsilk4" type
     */
    public final static int VALUE_379_TYPE = 379;
    
    /**
     * Instance of the "cornsilk4" type
     */
    public final static ColorEnumStringType VALUE_379 = new ColorEnumStringType(VALUE_379_TYPE, "cornsilk4");

    /**
     * The "cyan1" type
     */
    public final static int VALUE_380_TYPE = 380;
    
    /**
     * Instance of the "cyan1" type
     */
    public final static ColorEnumStringType VALUE_380 = new ColorEnumStringType(VALUE_380_TYPE, "cyan1");

    /**
     * The "cyan2" type
     */
    public final static int VALUE_381_TYPE = 381;
    
    /**
     * Instance of the "cyan2" type
     */
    public final static ColorEnumStringType VALUE_381 = new ColorEnumStringType(VALUE_381_TYPE, "cyan2");

    /**
     * The "cyan3" type
     */
    public final static int VALUE_382_TYPE = 382;
    
    /**
     * Instance of the "cyan3" type
     */
    public final static ColorEnumStringType VALUE_382 = new ColorEnumStringType(VALUE_382_TYPE, "cyan3");

    /**
     * The "cyan4" type
     */
    public final static int VALUE_383_TYPE = 383;
    
    /**
     * Instance of the "cyan4" type
     */
    public final static ColorEnumStringType VALUE_383 = new ColorEnumStringType(VALUE_383_TYPE, "cyan4");

    /**
     * The "firebrick1" type
     */
    public final static int VALUE_384_TYPE = 384;
    
    /**
     * Instance of the "firebrick1" type
     */
    public final static ColorEnumStringType VALUE_384 = new ColorEnumStringType(VALUE_384_TYPE, "firebrick1");

    /**
     * The "firebrick2" type
     */
    public final static int VALUE_385_TYPE = 385;
    
    /**
     * Instance of the "firebrick2" type
     */
    public final static ColorEnumStringType VALUE_385 = new ColorEnumStringType(VALUE_385_TYPE, "firebrick2");

    /**
     * The "firebrick3" type
     */
    public final static int VALUE_386_TYPE = 386;
    
    /**
     * Instance of the "firebrick3" type
     */
    public final static ColorEnumStringType VALUE_386 = new ColorEnumStringType(VALUE_386_TYPE, "firebrick3");

    /**
     * The "gainsboro" type
     */
    public final static int VALUE_387_TYPE = 387;
    
    /**
     * Instance of the "gainsboro" type
     */
    public final static ColorEnumStringType VALUE_387 = new ColorEnumStringType(VALUE_387_TYPE, "gainsboro");

    /**
     * The "gold1" type
     */
    public final static int VALUE_388_TYPE = 388;
    
    /**
     * Instance of the "gold1" type
     */
    public final static ColorEnumStringType VALUE_388 = new ColorEnumStringType(VALUE_388_TYPE, "gold1");

    /**
     * The "gold2" type
     */
    public final static int VALUE_389_TYPE = 389;
    
    /**
     * Instance of the "gold2" type
     */
    public final static ColorEnumStringType VALUE_389 = new ColorEnumStringType(VALUE_389_TYPE, "gold2");

    /**
     * The "gold3" type
     */
    public final static int VALUE_390_TYPE = 390;
    
    /**
     * Instance of the "gold3" type
     */
    public final static ColorEnumStringType VALUE_390 = new ColorEnumStringType(VALUE_390_TYPE, "gold3");

    /**
     * The "gold4" type
     */
    public final static int VALUE_391_TYPE = 391;
    
    /**
     * Instance of the "gold4" type
     */
    public final static ColorEnumStringType VALUE_391 = new ColorEnumStringType(VALUE_391_TYPE, "gold4");

    /**
     * The "goldenrod1" type
     */
    public final static int VALUE_392_TYPE = 392;
    
    /**
     * Instance of the "goldenrod1" type
     */
    public final static ColorEnumStringType VALUE_392 = new ColorEnumStringType(VALUE_392_TYPE, "goldenrod1");

    /**
     * The "goldenrod2" type
     */
    public final static int VALUE_393_TYPE = 393;
    
    /**
     * Instance of the "goldenrod2" type
     */
    public final static ColorEnumStringType VALUE_393 = new ColorEnumStringType(VALUE_393_TYPE, "goldenrod2");

    /**
     * The "goldenrod3" type
     */
    public final static int VALUE_394_TYPE = 394;
    
    /**
     * Instance of the "goldenrod3" type
     */
    public final static ColorEnumStringType VALUE_394 = new ColorEnumStringType(VALUE_394_TYPE, "goldenrod3");

    /**
     * The "goldenrod4" type
     */
    public final static int VALUE_395_TYPE = 395;
    
    /**
     * Instance of the "goldenrod4" type
     */
    public final static ColorEnumStringType VALUE_395 = new ColorEnumStringType(VALUE_395_TYPE, "goldenrod4");

    /**
     * The "green1" type
     */
    public final static int VALUE_396_TYPE = 396;
    
    /**
     * Instance of the "green1" type
     */
    public final static ColorEnumStringType VALUE_396 = new ColorEnumStringType(VALUE_396_TYPE, "green1");

    /**
     * The "green2" type
     */
    public final static int VALUE_397_TYPE = 397;
    
    /**
     * Instance of the "green2" type
     */
    public final static ColorEnumStringType VALUE_397 = new ColorEnumStringType(VALUE_397_TYPE, "green2");

    /**
     * The "green3" type
     */
    public final static int VALUE_398_TYPE = 398;
    
    /**
     * Instance of the "green3" type
     */
    public final static ColorEnumStringType VALUE_398 = new ColorEnumStringType(VALUE_398_TYPE, "green3");

    /**
     * The "green4" type
     */
    public final static int VALUE_399_TYPE = 399;
    
    /**
     * Instance of the "green4" type
     */
    public final static ColorEnumStringType VALUE_399 = new ColorEnumStringType(VALUE_399_TYPE, "green4");

    /**
     * The "honeydew" type
     */
    public final static int VALUE_400_TYPE = 400;
    
    /**
     * Instance of the "honeydew" type
     */
    public final static ColorEnumStringType VALUE_400 = new ColorEnumStringType(VALUE_400_TYPE, "honeydew");

    /**
     * The "honeydew2" type
     */
    public final static int VALUE_401_TYPE = 401;
    
    /**
     * Instance of the "honeydew2" type
     */
    public final static ColorEnumStringType VALUE_401 = new ColorEnumStringType(VALUE_401_TYPE, "honeydew2");

    /**
     * The "honeydew3" type
     */
    public final static int VALUE_402_TYPE = 402;
    
    /**
     * Instance of the "honeydew3" type
     */
    public final static ColorEnumStringType VALUE_402 = new ColorEnumStringType(VALUE_402_TYPE, "honeydew3");

    /**
     * The "honeydew4" type
     */
    public final static int VALUE_403_TYPE = 403;
    
    /**
     * Instance of the "honeydew4" type
     */
    public final static ColorEnumStringType VALUE_403 = new ColorEnumStringType(VALUE_403_TYPE, "honeydew4");

    /**
     * The "ivory" type
     */
    public final static int VALUE_404_TYPE = 404;
    
    /**
     * Instance of the "ivory" type
     */
    public final static ColorEnumStringType VALUE_404 = new ColorEnumStringType(VALUE_404_TYPE, "ivory");

    /**
     * The "ivory2" type
     */
    public final static int VALUE_405_TYPE = 405;
    
    /**
     * Instance of the "ivory2" type
     */
    public final static ColorEnumStringType VALUE_405 = new ColorEnumStringType(VALUE_405_TYPE, "ivory2");

    /**
     * The "ivory3" type
     */
    public final static int VALUE_406_TYPE = 406;
    
    /**
     * Instance of the "ivory3" type
     */
    public final static ColorEnumStringType VALUE_406 = new ColorEnumStringType(VALUE_406_TYPE, "ivory3");

    /**
     * The "ivory4" type
     */
    public final static int VALUE_407_TYPE = 407;
    
    /**
     * Instance of the "ivory4" type
     */
    public final static ColorEnumStringType VALUE_407 = new ColorEnumStringType(VALUE_407_TYPE, "ivory4");

    /**
     * The "khaki1" type
     */
    public final static int VALUE_408_TYPE = 408;
    
    /**
     * Instance of the "khaki1" type
     */
    public final static ColorEnumStringType VALUE_408 = new ColorEnumStringType(VALUE_408_TYPE, "khaki1");

    /**
     * The "khaki2" type
     */
    public final static int VALUE_409_TYPE = 409;
    
    /**
     * Instance of the "khaki2" type
     */
    public final static ColorEnumStringType VALUE_409 = new ColorEnumStringType(VALUE_409_TYPE, "khaki2");

    /**
     * The "khaki3" type
     */
    public final static int VALUE_410_TYPE = 410;
    
    /**
     * Instance of the "khaki3" type
     */
    public final static ColorEnumStringType VALUE_410 = new ColorEnumStringType(VALUE_410_TYPE, "khaki3");

    /**
     * The "khaki4" type
     */
    public final static int VALUE_411_TYPE = 411;
    
    /**
     * Instance of the "khaki4" type
     */
    public final static ColorEnumStringType VALUE_411 = new ColorEnumStringType(VALUE_411_TYPE, "khaki4");

    /**
     * The "lavender" type
     */
    public final static int VALUE_412_TYPE = 412;
    
    /**
     * Instance of the "lavender" type
     */
    public final static ColorEnumStringType VALUE_412 = new ColorEnumStringType(VALUE_412_TYPE, "lavender");

    /**
     * The "linen" type
     */
    public final static int VALUE_413_TYPE = 413;
    
    /**
     * Instance of the "linen" type
     */
    public final static ColorEnumStringType VALUE_413 = new ColorEnumStringType(VALUE_413_TYPE, "linen");

    /**
     * The "magenta1" type
     */
    public final static int VALUE_414_TYPE = 414;
    
    /**
     * Instance of the "magenta1" type
     */
    public final static ColorEnumStringType VALUE_414 = new ColorEnumStringType(VALUE_414_TYPE, "magenta1");

    /**
     * The "magenta2" type
     */
    public final static int VALUE_415_TYPE = 415;
    
    /**
     * Instance of the "magenta2" type
     */
    public final static ColorEnumStringType VALUE_415 = new ColorEnumStringType(VALUE_415_TYPE, "magenta2");

    /**
     * The "magenta3" type
     */
    public final static int VALUE_416_TYPE = 416;
    
    /**
     * Instance of the "magenta3" type
     */
    public final static ColorEnumStringType VALUE_416 = new ColorEnumStringType(VALUE_416_TYPE, "magenta3");

    /**
     * The "maroon1" type
     */
    public final static int VALUE_417_TYPE = 417;
    
    /**
     * Instance of the "maroon1" type
     */
    public final static ColorEnumStringType VALUE_417 = new ColorEnumStringType(VALUE_417_TYPE, "maroon1");

    /**
     * The "maroon2" type
     */
    public final static int VALUE_418_TYPE = 418;
    
    /**
     * Instance of the "maroon2" type
     */
    public final static ColorEnumStringType VALUE_418 = new ColorEnumStringType(VALUE_418_TYPE, "maroon2");

    /**
     * The "maroon3" type
     */
    public final static int VALUE_419_TYPE = 419;
    
    /**
     * Instance of the "maroon3" type
     */
    public final static ColorEnumStringType VALUE_419 = new ColorEnumStringType(VALUE_419_TYPE, "maroon3");

    /**
     * The "maroon4" type
     */
    public final static int VALUE_420_TYPE = 420;
    
    /**
     * Instance of the "maroon4" type
     */
    public final static ColorEnumStringType VALUE_420 = new ColorEnumStringType(VALUE_420_TYPE, "maroon4");

    /**
     * The "moccasin" type
     */
    public final static int VALUE_421_TYPE = 421;
    
    /**
     * Instance of the "moccasin" type
     */
    public final static ColorEnumStringType VALUE_421 = new ColorEnumStringType(VALUE_421_TYPE, "moccasin");

    /**
     * The "orange1" type
     */
    public final static int VALUE_422_TYPE = 422;
    
    /**
     * Instance of the "orange1" type
     */
    public final static ColorEnumStringType VALUE_422 = new ColorEnumStringType(VALUE_422_TYPE, "orange1");

    /**
     * The "orange2" type
     */
    public final static int VALUE_423_TYPE = 423;
    
    /**
     * Instance of the "orange2" type
     */
    public final static ColorEnumStringType VALUE_423 = new ColorEnumStringType(VALUE_423_TYPE, "orange2");

    /**
     * The "orange3" type
     */
    public final static int VALUE_424_TYPE = 424;
    
    /**
     * Instance of the "orange3" type
     */
    public final static ColorEnumStringType VALUE_424 = new ColorEnumStringType(VALUE_424_TYPE, "orange3");

    /**
     * The "orange4" type
     */
    public final static int VALUE_425_TYPE = 425;
    
    /**
     * Instance of the "orange4" type
     */
    public final static ColorEnumStringType VALUE_425 = new ColorEnumStringType(VALUE_425_TYPE, "orange4");

    /**
     * The "orchid1" type
     */
    public final static int VALUE_426_TYPE = 426;
    
    /**
     * Instance of the "orchid1" type
     */
    public final static ColorEnumStringType VALUE_426 = new ColorEnumStringType(VALUE_426_TYPE, "orchid1");

    /**
     * The "orchid2" type
     */
    public final static int VALUE_427_TYPE = 427;
    
    /**
     * Instance of the "orchid2" type
     */
    public final static ColorEnumStringType VALUE_427 = new ColorEnumStringType(VALUE_427_TYPE, "orchid2");

    /**
     * The "orchid3" type
     */
    public final static int VALUE_428_TYPE = 428;
    
    /**
     * Instance of the "orchid3" type
     */
    public final static ColorEnumStringType VALUE_428 = new ColorEnumStringType(VALUE_428_TYPE, "orchid3");

    /**
     * The "orchid4" type
     */
    public final static int VALUE_429_TYPE = 429;
    
    /**
     * Instance of the "orchid4" type
     */
    public final static ColorEnumStringType VALUE_429 = new ColorEnumStringType(VALUE_429_TYPE, "orchid4");

    /**
     * The "peru" type
     */
    public final static int VALUE_430_TYPE = 430;
    
    /**
     * Instance of the "peru" type
     */
    public final static ColorEnumStringType VALUE_430 = new ColorEnumStringType(VALUE_430_TYPE, "peru");

    /**
     * The "pink2" type
     */
    public final static int VALUE_431_TYPE = 431;
    
    /**
     * Instance of the "pink2" type
     */
    public final static ColorEnumStringType VALUE_431 = new ColorEnumStringType(VALUE_431_TYPE, "pink2");

    /**
     * The "pink3" type
     */
    public final static int VALUE_432_TYPE = 432;
    
    /**
     * Instance of the "pink3" type
     */
    public final static ColorEnumStringType VALUE_432 = new ColorEnumStringType(VALUE_432_TYPE, "pink3");

    /**
     * The "pink4" type
     */
    public final static int VALUE_433_TYPE = 433;
    
    /**
     * Instance of the "pink4" type
     */
    public final static ColorEnumStringType VALUE_433 = new ColorEnumStringType(VALUE_433_TYPE, "pink4");

    /**
     * The "plum1" type
     */
    public final static int VALUE_434_TYPE = 434;
    
    /**
     * Instance of the "plum1" type
     */
    public final static ColorEnumStringType VALUE_434 = new ColorEnumStringType(VALUE_434_TYPE, "plum1");

    /**
     * The "plum2" type
     */
    public final static int VALUE_435_TYPE = 435;
    
    /**
     * Instance of the "plum2" type
     */
    public final static ColorEnumStringType VALUE_435 = new ColorEnumStringType(VALUE_435_TYPE, "plum2");

    /**
     * The "plum3" type
     */
    public final static int VALUE_436_TYPE = 436;
    
    /**
     * Instance of the "plum3" type
     */
    public final static ColorEnumStringType VALUE_436 = new ColorEnumStringType(VALUE_436_TYPE, "plum3");

    /**
     * The "plum4" type
     */
    public final static int VALUE_437_TYPE = 437;
    
    /**
     * Instance of the "plum4" type
     */
    public final static ColorEnumStringType VALUE_437 = new ColorEnumStringType(VALUE_437_TYPE, "plum4");

    /**
     * The "purple" type
     */
    public final static int VALUE_438_TYPE = 438;
    
    /**
     * Instance of the "purple" type
     */
    public final static ColorEnumStringType VALUE_438 = new ColorEnumStringType(VALUE_438_TYPE, "purple");

    /**
     * The "purple1" type
     */
    public final static int VALUE_439_TYPE = 439;
    
    /**
     * Instance of the "purple1" type
     */
    public final static ColorEnumStringType VALUE_439 = new ColorEnumStringType(VALUE_439_TYPE, "purple1");

    /**
     * The "purple2" type
     */
    public final static int VALUE_440_TYPE = 440;
    
    /**
     * Instance of the "purple2" type
     */
    public final static ColorEnumStringType VALUE_440 = new ColorEnumStringType(VALUE_440_TYPE, "purple2");

    /**
     * The "purple3" type
     */
    public final static int VALUE_441_TYPE = 441;
    
    /**
     * Instance of the "purple3" type
     */
    public final static ColorEnumStringType VALUE_441 = new ColorEnumStringType(VALUE_441_TYPE, "purple3");

    /**
     * The "purple4" type
     */
    public final static int VALUE_442_TYPE = 442;
    
    /**
     * Instance of the "purple4" type
     */
    public final static ColorEnumStringType VALUE_442 = new ColorEnumStringType(VALUE_442_TYPE, "purple4");

    /**
     * The "red1" type
     */
    public final static int VALUE_443_TYPE = 443;
    
    /**
     * Instance of the "red1" type
     */
    public final static ColorEnumStringType VALUE_443 = new ColorEnumStringType(VALUE_443_TYPE, "red1");

    /**
     * The "red2" type
     */
    public final static int VALUE_444_TYPE = 444;
    
    /**
     * Instance of the "red2" type
     */
    public final static ColorEnumStringType VALUE_444 = new ColorEnumStringType(VALUE_444_TYPE, "red2");

    /**
     * The "salmon1" type
     */
    public final static int VALUE_445_TYPE = 445;
    
    /**
     * Instance of the "salmon1" type
     */
    public final static ColorEnumStringType VALUE_445 = new ColorEnumStringType(VALUE_445_TYPE, "salmon1");

    /**
     * The "salmon2" type
     */
    public final static int VALUE_446_TYPE = 446;
    
    /**
     * Instance of the "salmon2" type
     */
    public final static ColorEnumStringType VALUE_446 = new ColorEnumStringType(VALUE_446_TYPE, "salmon2");

    /**
     * The "salmon3" type
     */
    public final static int VALUE_447_TYPE = 447;
    
    /**
     * Instance of the "salmon3" type
     */
    public final static ColorEnumStringType VALUE_447 = new ColorEnumStringType(VALUE_447_TYPE, "salmon3");

    /**
     * The "salmon4" type
     */
    public final static int VALUE_448_TYPE = 448;
    
    /**
     * Instance of the "salmon4" type
     */
    public final static ColorEnumStringType VALUE_448 = new ColorEnumStringType(VALUE_448_TYPE, "salmon4");

    /**
     * The "seashell" type
     */
    public final static int VALUE_449_TYPE = 449;
    
    /**
     * Instance of the "seashell" type
     */
    public final static ColorEnumStringType VALUE_449 = new ColorEnumStringType(VALUE_449_TYPE, "seashell");

    /**
     * The "seashell2" type
     */
    public final static int VALUE_450_TYPE = 450;
    
    /**
     * Instance of the "seashell2" type
     */
    public final static ColorEnumStringType VALUE_450 = new ColorEnumStringType(VALUE_450_TYPE, "seashell2");

    /**
     * The "seashell3" type
     */
    public final static int VALUE_451_TYPE = 451;
    
    /**
     * Instance of the "seashell3" type
     */
    public final static ColorEnumStringType VALUE_451 = new ColorEnumStringType(VALUE_451_TYPE, "seashell3");

    /**
     * The "seashell4" type
     */
    public final static int VALUE_452_TYPE = 452;
    
    /**
     * Instance of the "seashell4" type
     */
    public final static ColorEnumStringType VALUE_452 = new ColorEnumStringType(VALUE_452_TYPE, "seashell4");

    /**
     * The "sienna1" type
     */
    public final static int VALUE_453_TYPE = 453;
    
    /**
     * Instance of the "sienna1" type
     */
    public final static ColorEnumStringType VALUE_453 = new ColorEnumStringType(VALUE_453_TYPE, "sienna1");

    /**
     * The "sienna2" type
     */
    public final static int VALUE_454_TYPE = 454;
    
    /**
     * Instance of the "sienna2" type
     */
    public final static ColorEnumStringType VALUE_454 = new ColorEnumStringType(VALUE_454_TYPE, "sienna2");

    /**
     * The "sienna3" type
     */
    public final static int VALUE_455_TYPE = 455;
    
    /**
     * Instance of the "sienna3" type
     */
    public final static ColorEnumStringType VALUE_455 = new ColorEnumStringType(VALUE_455_TYPE, "sienna3");

    /**
     * The "sienna4" type
     */
    public final static int VALUE_456_TYPE = 456;
    
    /**
     * Instance of the "sienna4" type
     */
    public final static ColorEnumStringType VALUE_456 = new ColorEnumStringType(VALUE_456_TYPE, "sienna4");

    /**
     * The "snow" type
     */
    public final static int VALUE_457_TYPE = 457;
    
    /**
     * Instance of the "snow" type
     */
    public final static ColorEnumStringType VALUE_457 = new ColorEnumStringType(VALUE_457_TYPE, "snow");

    /**
     * The "snow2" type
     */
    public final static int VALUE_458_TYPE = 458;
    
    /**
     * Instance of the "snow2" type
     */
    public final static ColorEnumStringType VALUE_458 = new ColorEnumStringType(VALUE_458_TYPE, "snow2");

    /**
     * The "snow3" type
     */
    public final static int VALUE_459_TYPE = 459;
    
    /**
     * Instance of the "snow3" type
     */
    public final static ColorEnumStringType VALUE_459 = new ColorEnumStringType(VALUE_459_TYPE, "snow3");

    /**
     * The "snow4" type
     */
    public final static int VALUE_460_TYPE = 460;
    
    /**
     * Instance of the "snow4" type
     */
    public final static ColorEnumStringType VALUE_460 = new ColorEnumStringType(VALUE_460_TYPE, "snow4");

    /**
     * The "tan1" type
     */
    public final static int VALUE_461_TYPE = 461;
    
    /**
     * Instance of the "tan1" type
     */
    public final static ColorEnumStringType VALUE_461 = new ColorEnumStringType(VALUE_461_TYPE, "tan1");

    /**
     * The "tan2" type
     */
    public final static int VALUE_462_TYPE = 462;
    
    /**
     * Instance of the "tan2" type
     */
    public final static ColorEnumStringType VALUE_462 = new ColorEnumStringType(VALUE_462_TYPE, "tan2");

    /**
     * The "thistle1" type
     */
    public final static int VALUE_463_TYPE = 463;
    
    /**
     * Instance of the "thistle1" type
     */
    public final static ColorEnumStringType VALUE_463 = new ColorEnumStringType(VALUE_463_TYPE, "thistle1");

    /**
     * The "thistle2" type
     */
    public final static int VALUE_464_TYPE = 464;
    
    /**
     * Instance of the "thistle2" type
     */
    public final static ColorEnumStringType VALUE_464 = new ColorEnumStringType(VALUE_464_TYPE, "thistle2");

    /**
     * The "thistle3" type
     */
    public final static int VALUE_465_TYPE = 465;
    
    /**
     * Instance of the "thistle3" type
     */
    public final static ColorEnumStringType VALUE_465 = new ColorEnumStringType(VALUE_465_TYPE, "thistle3");

    /**
     * The "thistle4" type
     */
    public final static int VALUE_466_TYPE = 466;
    
    /**
     * Instance of the "thistle4" type
     */
    public final static ColorEnumStringType VALUE_466 = new ColorEnumStringType(VALUE_466_TYPE, "thistle4");

    /**
     * The "tomato" type
     */
    public final static int VALUE_467_TYPE = 467;
    
    /**
     * Instance of the "tomato" type
     */
    public final static ColorEnumStringType VALUE_467 = new ColorEnumStringType(VALUE_467_TYPE, "tomato");

    /**
     * The "tomato2" type
     */
    public final static int VALUE_468_TYPE = 468;
    
    /**
     * Instance of the "tomato2" type
     */
    public final static ColorEnumStringType VALUE_468 = new ColorEnumStringType(VALUE_468_TYPE, "tomato2");

    /**
     * The "tomato3" type
     */
    public final static int VALUE_469_TYPE = 469;
    
    /**
     * Instance of the "tomato3" type
     */
    public final static ColorEnumStringType VALUE_469 = new ColorEnumStringType(VALUE_469_TYPE, "tomato3");

    /**
     * The "turquoise1" type
     */
    public final static int VALUE_470_TYPE = 470;
    
    /**
     * Instance of the "turquoise1" type
     */
    public final static ColorEnumStringType VALUE_470 = new ColorEnumStringType(VALUE_470_TYPE, "turquoise1");

    /**
     * The "turquoise2" type
     */
    public final static int VALUE_471_TYPE = 471;
    
    /**
     * Instance of the "turquoise2" type
     */
    public final static ColorEnumStringType VALUE_471 = new ColorEnumStringType(VALUE_471_TYPE, "turquoise2");

    /**
     * The "turquoise3" type
     */
    public final static int VALUE_472_TYPE = 472;
    
    /**
     * Instance of the "turquoise3" type
     */
    public final static ColorEnumStringType VALUE_472 = new ColorEnumStringType(VALUE_472_TYPE, "turquoise3");

    /**
     * The "turquoise4" type
     */
    public final static int VALUE_473_TYPE = 473;
    
    /**
     * Instance of the "turquoise4" type
     */
    public final static ColorEnumStringType VALUE_473 = new ColorEnumStringType(VALUE_473_TYPE, "turquoise4");

    /**
     * The "wheat1" type
     */
    public final static int VALUE_474_TYPE = 474;
    
    /**
     * Instance of the "wheat1" type
     */
    public final static ColorEnumStringType VALUE_474 = new ColorEnumStringType(VALUE_474_TYPE, "wheat1");

    /**
     * The "wheat2" type
     */
    public final static int VALUE_475_TYPE = 475;
    
    /**
     * Instance of the "wheat2" type
     */
    public final static ColorEnumStringType VALUE_475 = new ColorEnumStringType(VALUE_475_TYPE, "wheat2");

    /**
     * The "wheat3" type
     */
    public final static int VALUE_476_TYPE = 476;
    
    /**
     * Instance of the "wheat3" type
     */
    public final static ColorEnumStringType VALUE_476 = new ColorEnumStringType(VALUE_476_TYPE, "wheat3");

    /**
     * The "wheat4" type
     */
    public final static int VALUE_477_TYPE = 477;
    
    /**
     * Instance of the "wheat4" type
     */
    public final static ColorEnumStringType VALUE_477 = new ColorEnumStringType(VALUE_477_TYPE, "wheat4");

    /**
     * The "yellow1" type
     */
    public final static int VALUE_478_TYPE = 478;
    
    /**
     * Instance of the "yellow1" type
     */
    public final static ColorEnumStringType VALUE_478 = new ColorEnumStringType(VALUE_478_TYPE, "yellow1");

    //----------------/
   //- Constructors -/
  //----------------/

    private ColorEnumStringType(final int type, final String value) {
        // After super() returns, the field initializers run (_stringValue = null, _type = -1), and
        // only then the assignments below. So a constructed instance never keeps the -1 or null
        // defaults.
        super();
        // The type code is stored unchecked. Nothing here stops two constants from sharing a code;
        // VALUE_n_TYPE = n holds only because every declaration above is written that way.
        _type        = type;
        // This string is the instance's identity for lookup. It must match, character for
        // character, the key that init() registers for this constant, or valueOf(toString()) will
        // not return the same object.
        _stringValue = value;
    } //-- ColorEnumStringType(int, String)

    /**
     * Builds the name-to-instance registry that _memberTable is set to. Static fields initialize
     * in source order, and _memberTable is declared after all VALUE_n constants, so every constant
     * already exists when this runs. If the field were moved above the constants, this method
     * would read nulls, and Hashtable.put throws NullPointerException on a null value, failing
     * class initialization.
     */
    private static Hashtable init()
    {
        // Keys are exact, case- and space-sensitive strings. "alice blue" matches, while "Alice
        // Blue", "aliceblue" or "alice  blue" do not. A key added twice would silently replace the
        // earlier entry, leaving the first instance reachable only through its constant.
        Hashtable members = new Hashtable();
        // Each key repeats the constructor's string literal rather than reading it from the
        // constant. Renaming a color means changing both places, or valueOf(VALUE_n.toString())
        // breaks for that color.
        members.put("alice blue", VALUE_0);
        members.put("white", VALUE_1);
        members.put("antique white", VALUE_2);
        members.put("antique white1", VALUE_3);
        members.put("antique white2", VALUE_4);
        members.put("antique white3", VALUE_5);
        members.put("antique white4", VALUE_6);
        members.put("aquamarine", VALUE_7);
        members.put("black", VALUE_8);
        members.put("blanched almond", VALUE_9);
        members.put("blue", VALUE_10);
        members.put("blue violet", VALUE_11);
        members.put("brown", VALUE_12);
        members.put("cadet blue", VALUE_13);
        members.put("cadet blue1", VALUE_14);
        members.put("cadet blue2", VALUE_15);
        members.put("cadet blue3", VALUE_16);
        members.put("cadet blue4", VALUE_17);
        members.put("coral", VALUE_18);
        members.put("cornflower blue", VALUE_19);
        members.put("cyan", VALUE_20);
        members.put("dark goldenrod", VALUE_21);
        members.put("dark goldenrod1", VALUE_22);
        members.put("dark goldenrod2", VALUE_23);
        members.put("dark goldenrod3", VALUE_24);
        members.put("dark goldenrod4", VALUE_25);
        members.put("dark green", VALUE_26);
        members.put("dark khaki", VALUE_27);
        members.put("dark olive green", VALUE_28);
        members.put("dark olive green1", VALUE_29);
        members.put("dark olive green2", VALUE_30);
        members.put("dark olive green3", VALUE_31);
        members.put("dark olive green4", VALUE_32);
        members.put("dark orange", VALUE_33);
        members.put("dark orange1", VALUE_34);
        members.put("dark orange2", VALUE_35);
        members.put("dark orange3", VALUE_36);
        members.put("dark orange4", VALUE_37);
        members.put("dark orchid", VALUE_38);
        members.put("dark orchid1", VALUE_39);
        members.put("dark orchid2", VALUE_40);
        members.put("dark orchid3", VALUE_41);
        members.put("dark orchid4", VALUE_42);
        members.put("dark salmon", VALUE_43);
        members.put("dark sea green", VALUE_44);
        members.put("dark sea green1", VALUE_45);
        members.put("dark sea green2", VALUE_46);
        members.put("dark sea green3", VALUE_47);
        members.put("dark sea green4", VALUE_48);
        members.put("dark slate blue", VALUE_49);
        members.put("dark slate gray", VALUE_50);
        members.put("dark slate gray1", VALUE_51);
        members.put("dark slate gray2", VALUE_52);
        members.put("dark slate gray3", VALUE_53);
        members.put("dark slate gray4", VALUE_54);
        members.put("dark turquoise", VALUE_55);
        members.put("dark violet", VALUE_56);
        members.put("deep pink", VALUE_57);
        members.put("deep pink2", VALUE_58);
        members.put("deep pink3", VALUE_59);
        members.put("deep pink4", VALUE_60);
        members.put("deep sky blue", VALUE_61);
        members.put("deep sky blue2", VALUE_62);
        members.put("deep sky blue3", VALUE_63);
        members.put("deep sky blue4", VALUE_64);
        members.put("dim gray", VALUE_65);
        members.put("dodger blue", VALUE_66);
        members.put("dodger blue2", VALUE_67);
        members.put("dodger blue3", VALUE_68);
        members.put("dodger blue4", VALUE_69);
        members.put("firebrick", VALUE_70);
        members.put("floral white", VALUE_71);
        members.put("forest green", VALUE_72);
        members.put("ghost white", VALUE_73);
        members.put("gold", VALUE_74);
        members.put("goldenrod", VALUE_75);
        members.put("gray", VALUE_76);
        // Type codes follow this listing order, which is string order, not numeric order of the
        // suffix. "gray0" is 77, "gray100" is 78 and "gray18" is 79. The gray series is also not
        // contiguous: among others, gray1 to gray17, gray19, gray20, gray22 and gray33 have no
        // entry, so valueOf rejects those names.
        members.put("gray0", VALUE_77);
        members.put("gray100", VALUE_78);
        members.put("gray18", VALUE_79);
        members.put("gray21", VALUE_80);
        members.put("gray23", VALUE_81);
        members.put("gray24", VALUE_82);
        members.put("gray25", VALUE_83);
        members.put("gray26", VALUE_84);
        members.put("gray27", VALUE_85);
        members.put("gray28", VALUE_86);
        members.put("gray29", VALUE_87);
        members.put("gray30", VALUE_88);
        members.put("gray31", VALUE_89);
        members.put("gray32", VALUE_90);
        members.put("gray34", VALUE_91);
        members.put("gray35", VALUE_92);
        members.put("gray36", VALUE_93);
        members.put("gray37", VALUE_94);
        members.put("gray38", VALUE_95);
        members.put("gray39", VALUE_96);
        members.put("gray40", VALUE_97);
        members.put("gray41", VALUE_98);
        members.put("gray42", VALUE_99);
        members.put("gray43", VALUE_100);
        members.put("gray44", VALUE_101);
        members.put("gray45", VALUE_102);
        members.put("gray46", VALUE_103);
        members.put("gray47", VALUE_104);
        members.put("gray48", VALUE_105);
        members.put("gray49", VALUE_106);
        members.put("gray50", VALUE_107);
        members.put("gray51", VALUE_108);
        members.put("gray52", VALUE_109);
        members.put("gray53", VALUE_110);
        members.put("gray54", VALUE_111);
        members.put("gray55", VALUE_112);
        members.put("gray56", VALUE_113);
        members.put("gray57", VALUE_114);
        members.put("gray58", VALUE_115);
        members.put("gray59", VALUE_116);
        members.put("gray60", VALUE_117);
        members.put("gray61", VALUE_118);
        members.put("gray62", VALUE_119);
        members.put("gray63", VALUE_120);
        members.put("gray64", VALUE_121);
        members.put("gray65", VALUE_122);
        members.put("gray66", VALUE_123);
        members.put("gray67", VALUE_124);
        members.put("gray68", VALUE_125);
        members.put("gray69", VALUE_126);
        members.put("gray70", VALUE_127);
        members.put("gray71", VALUE_128);
        members.put("gray72", VALUE_129);
        members.put("gray73", VALUE_130);
        members.put("gray74", VALUE_131);
        members.put("gray75", VALUE_132);
        members.put("gray76", VALUE_133);
        members.put("gray77", VALUE_134);
        members.put("gray78", VALUE_135);
        members.put("gray79", VALUE_136);
        members.put("gray80", VALUE_137);
        members.put("gray81", VALUE_138);
        members.put("gray82", VALUE_139);
        members.put("gray83", VALUE_140);
        members.put("gray84", VALUE_141);
        members.put("gray85", VALUE_142);
        members.put("gray86", VALUE_143);
        members.put("gray87", VALUE_144);
        members.put("gray88", VALUE_145);
        members.put("gray89", VALUE_146);
        members.put("gray90", VALUE_147);
        members.put("gray91", VALUE_148);
        members.put("gray92", VALUE_149);
        members.put("gray93", VALUE_150);
        members.put("gray94", VALUE_151);
        members.put("gray95", VALUE_152);
        members.put("gray96", VALUE_153);
        members.put("gray97", VALUE_154);
        members.put("gray98", VALUE_155);
        members.put("gray99", VALUE_156);
        members.put("green", VALUE_157);
        members.put("green yellow", VALUE_158);
        members.put("hot pink", VALUE_159);
        members.put("hot pink1", VALUE_160);
        members.put("hot pink2", VALUE_161);
        members.put("hot pink3", VALUE_162);
        members.put("hot pink4", VALUE_163);
        members.put("indian red", VALUE_164);
        members.put("indian red1", VALUE_165);
        members.put("indian red2", VALUE_166);
        members.put("indian red3", VALUE_167);
        members.put("indian red4", VALUE_168);
        members.put("khaki", VALUE_169);
        members.put("lavender blush", VALUE_170);
        members.put("lavender blush2", VALUE_171);
        members.put("lavender blush3", VALUE_172);
        members.put("lavender blush4", VALUE_173);
        members.put("lawn green", VALUE_174);
        members.put("lemon chiffon", VALUE_175);
        members.put("lemon chiffon2", VALUE_176);
        members.put("lemon chiffon3", VALUE_177);
        members.put("lemon chiffon4", VALUE_178);
        members.put("light blue", VALUE_179);
        members.put("light blue1", VALUE_180);
        members.put("light blue2", VALUE_181);
        members.put("light blue3", VALUE_182);
        members.put("light blue4", VALUE_183);
        members.put("light coral", VALUE_184);
        members.put("light cyan", VALUE_185);
        members.put("light cyan2", VALUE_186);
        members.put("light cyan3", VALUE_187);
        members.put("light cyan4", VALUE_188);
        members.put("light goldenrod", VALUE_189);
        members.put("light goldenrod1", VALUE_190);
        members.put("light goldenrod2", VALUE_191);
        members.put("light goldenrod3", VALUE_192);
        members.put("light goldenrod4", VALUE_193);
        members.put("light goldenrod yellow", VALUE_194);
        members.put("light pink", VALUE_195);
        members.put("light pink1", VALUE_196);
        members.put("light pink2", VALUE_197);
        members.put("light pink3", VALUE_198);
        members.put("light pink4", VALUE_199);
        members.put("light salmon", VALUE_200);
        members.put("light salmon2", VALUE_201);
        members.put("light salmon3", VALUE_202);
        members.put("light salmon4", VALUE_203);
        members.put("light sea green", VALUE_204);
        members.put("light sky blue", VALUE_205);
        members.put("light sky blue2", VALUE_206);
        members.put("light sky blue3", VALUE_207);
        members.put("light sky blue4", VALUE_208);
        members.put("light slate blue", VALUE_209);
        members.put("light slate gray", VALUE_210);
        members.put("light steel blue", VALUE_211);
        members.put("light steel blue1", VALUE_212);
        members.put("light steel blue2", VALUE_213);
        members.put("light steel blue3", VALUE_214);
        members.put("light steel blue4", VALUE_215);
        members.put("light yellow", VALUE_216);
        members.put("light yellow2", VALUE_217);
        members.put("light yellow3", VALUE_218);
        members.put("light yellow4", VALUE_219);
        members.put("lime green", VALUE_220);
        members.put("magenta", VALUE_221);
        members.put("maroon", VALUE_222);
        members.put("medium aquamarine", VALUE_223);
        members.put("medium blue", VALUE_224);
        members.put("medium forest green", VALUE_225);
        members.put("medium goldenrod", VALUE_226);
        members.put("medium orchid", VALUE_227);
        members.put("medium orchid1", VALUE_228);
        members.put("medium orchid2", VALUE_229);
        members.put("medium orchid3", VALUE_230);
        members.put("medium orchid4", VALUE_231);
        members.put("medium purple", VALUE_232);
        members.put("medium purple1", VALUE_233);
        members.put("medium purple2", VALUE_234);
        members.put("medium purple3", VALUE_235);
        members.put("medium purple4", VALUE_236);
        members.put("medium sea green", VALUE_237);
        members.put("medium slate blue", VALUE_238);
        members.put("medium spring green", VALUE_239);
        members.put("medium turquoise", VALUE_240);
        members.put("medium violet red", VALUE_241);
        members.put("midnight blue", VALUE_242);
        members.put("mint cream", VALUE_243);
        members.put("misty rose", VALUE_244);
        members.put("misty rose2", VALUE_245);
        members.put("misty rose3", VALUE_246);
        members.put("misty rose4", VALUE_247);
        members.put("navajo white", VALUE_248);
        members.put("navajo white2", VALUE_249);
        members.put("navajo white3", VALUE_250);
        members.put("navajo white4", VALUE_251);
        members.put("navy", VALUE_252);
        members.put("old lace", VALUE_253);
        members.put("olive drab", VALUE_254);
        members.put("olive drab1", VALUE_255);
        members.put("olive drab2", VALUE_256);
        members.put("olive drab3", VALUE_257);
        members.put("olive drab4", VALUE_258);
        members.put("orange", VALUE_259);
        members.put("orange red", VALUE_260);
        members.put("orange red2", VALUE_261);
        members.put("orange red3", VALUE_262);
        members.put("orange red4", VALUE_263);
        members.put("orchid", VALUE_264);
        members.put("pale goldenrod", VALUE_265);
        members.put("pale green", VALUE_266);
        members.put("pale green1", VALUE_267);
        members.put("pale green2", VALUE_268);
        members.put("pale green3", VALUE_269);
        members.put("pale green4", VALUE_270);
        members.put("pale turquoise", VALUE_271);
        members.put("pale turquoise1", VALUE_272);
        members.put("pale turquoise2", VALUE_273);
        members.put("pale turquoise3", VALUE_274);
        members.put("pale turquoise4", VALUE_275);
        members.put("pale violet red", VALUE_276);
        members.put("pale violet red1", VALUE_277);
        members.put("pale violet red2", VALUE_278);
        members.put("pale violet red3", VALUE_279);
        members.put("pale violet red4", VALUE_280);
        members.put("papaya whip", VALUE_281);
        members.put("peach puff", VALUE_282);
        members.put("peach puff2", VALUE_283);
        members.put("peach puff3", VALUE_284);
        members.put("peach puff4", VALUE_285);
        members.put("pink", VALUE_286);
        members.put("plum", VALUE_287);
        members.put("powder blue", VALUE_288);
        members.put("red", VALUE_289);
        members.put("rosy brown", VALUE_290);
        members.put("rosy brown1", VALUE_291);
        members.put("rosy brown2", VALUE_292);
        members.put("rosy brown3", VALUE_293);
        members.put("rosy brown4", VALUE_294);
        members.put("royal blue", VALUE_295);
        members.put("royal blue1", VALUE_296);
        members.put("royal blue2", VALUE_297);
        members.put("royal blue3", VALUE_298);
        members.put("royal blue4", VALUE_299);
        members.put("sandy brown", VALUE_300);
        members.put("sea green", VALUE_301);
        members.put("sea green1", VALUE_302);
        members.put("sea green2", VALUE_303);
        members.put("sea green3", VALUE_304);
        members.put("sea green4", VALUE_305);
        members.put("sienna", VALUE_306);
        members.put("sky blue", VALUE_307);
        members.put("sky blue1", VALUE_308);
        members.put("sky blue2", VALUE_309);
        members.put("sky blue3", VALUE_310);
        members.put("sky blue4", VALUE_311);
        members.put("slate blue", VALUE_312);
        members.put("slate blue1", VALUE_313);
        members.put("slate blue2", VALUE_314);
        members.put("slate blue3", VALUE_315);
        members.put("slate blue4", VALUE_316);
        members.put("slate gray", VALUE_317);
        members.put("slate gray1", VALUE_318);
        members.put("slate gray2", VALUE_319);
        members.put("slate gray3", VALUE_320);
        members.put("slate gray4", VALUE_321);
        members.put("spring green", VALUE_322);
        members.put("spring green1", VALUE_323);
        members.put("spring green2", VALUE_324);
        members.put("spring green3", VALUE_325);
        members.put("spring green4", VALUE_326);
        members.put("steel blue", VALUE_327);
        members.put("steel blue1", VALUE_328);
        members.put("steel blue2", VALUE_329);
        members.put("steel blue3", VALUE_330);
        members.put("steel blue4", VALUE_331);
        members.put("tan", VALUE_332);
        members.put("thistle", VALUE_333);
        members.put("turquoise", VALUE_334);
        members.put("violet", VALUE_335);
        members.put("violet red", VALUE_336);
        members.put("violet red1", VALUE_337);
        members.put("violet red2", VALUE_338);
        members.put("violet red3", VALUE_339);
        members.put("violet red4", VALUE_340);
        members.put("wheat", VALUE_341);
        members.put("yellow", VALUE_342);
        members.put("yellow green", VALUE_343);
        // A second alphabetical run starts here with "aquamarine1" at code 344, after "yellow
        // green" at 343. Sorting by type code therefore does not sort by name across the whole
        // set.
        members.put("aquamarine1", VALUE_344);
        members.put("aquamarine2", VALUE_345);
        members.put("aquamarine3", VALUE_346);
        members.put("aquamarine4", VALUE_347);
        members.put("azure", VALUE_348);
        members.put("azure2", VALUE_349);
        members.put("azure3", VALUE_350);
        members.put("azure4", VALUE_351);
        members.put("beige", VALUE_352);
        members.put("bisque", VALUE_353);
        members.put("bisque2", VALUE_354);
        members.put("bisque3", VALUE_355);
        members.put("bisque4", VALUE_356);
        members.put("blue1", VALUE_357);
        members.put("blue2", VALUE_358);
        members.put("blue3", VALUE_359);
        members.put("blue4", VALUE_360);
        members.put("brown1", VALUE_361);
        members.put("brown2", VALUE_362);
        members.put("brown3", VALUE_363);
        members.put("burlywood1", VALUE_364);
        members.put("burlywood2", VALUE_365);
        members.put("burlywood3", VALUE_366);
        members.put("burlywood4", VALUE_367);
        members.put("chartreuse", VALUE_368);
        members.put("chartreuse2", VALUE_369);
        members.put("chartreuse3", VALUE_370);
        members.put("chartreuse4", VALUE_371);
        members.put("chocolate", VALUE_372);
        members.put("coral2", VALUE_373);
        members.put("coral3", VALUE_374);
        members.put("coral4", VALUE_375);
        members.put("cornsilk", VALUE_376);
        members.put("cornsilk2", VALUE_377);
        members.put("cornsilk3", VALUE_378);
        members.put("cornsilk4", VALUE_379);
        members.put("cyan1", VALUE_380);
        members.put("cyan2", VALUE_381);
        members.put("cyan3", VALUE_382);
        members.put("cyan4", VALUE_383);
        members.put("firebrick1", VALUE_384);
        members.put("firebrick2", VALUE_385);
        members.put("firebrick3", VALUE_386);
        members.put("gainsboro", VALUE_387);
        members.put("gold1", VALUE_388);
        members.put("gold2", VALUE_389);
        members.put("gold3", VALUE_390);
        members.put("gold4", VALUE_391);
        members.put("goldenrod1", VALUE_392);
        members.put("goldenrod2", VALUE_393);
        members.put("goldenrod3", VALUE_394);
        members.put("goldenrod4", VALUE_395);
        members.put("green1", VALUE_396);
        members.put("green2", VALUE_397);
        members.put("green3", VALUE_398);
        members.put("green4", VALUE_399);
        members.put("honeydew", VALUE_400);
        members.put("honeydew2", VALUE_401);
        members.put("honeydew3", VALUE_402);
        members.put("honeydew4", VALUE_403);
        members.put("ivory", VALUE_404);
        members.put("ivory2", VALUE_405);
        members.put("ivory3", VALUE_406);
        members.put("ivory4", VALUE_407);
        members.put("khaki1", VALUE_408);
        members.put("khaki2", VALUE_409);
        members.put("khaki3", VALUE_410);
        members.put("khaki4", VALUE_411);
        members.put("lavender", VALUE_412);
        members.put("linen", VALUE_413);
        members.put("magenta1", VALUE_414);
        members.put("magenta2", VALUE_415);
        members.put("magenta3", VALUE_416);
        members.put("maroon1", VALUE_417);
        members.put("maroon2", VALUE_418);
        members.put("maroon3", VALUE_419);
        members.put("maroon4", VALUE_420);
        members.put("moccasin", VALUE_421);
        members.put("orange1", VALUE_422);
        members.put("orange2", VALUE_423);
        members.put("orange3", VALUE_424);
        members.put("orange4", VALUE_425);
        members.put("orchid1", VALUE_426);
        members.put("orchid2", VALUE_427);
        members.put("orchid3", VALUE_428);
        members.put("orchid4", VALUE_429);
        members.put("peru", VALUE_430);
        members.put("pink2", VALUE_431);
        members.put("pink3", VALUE_432);
        members.put("pink4", VALUE_433);
        members.put("plum1", VALUE_434);
        members.put("plum2", VALUE_435);
        members.put("plum3", VALUE_436);
        members.put("plum4", VALUE_437);
        members.put("purple", VALUE_438);
        members.put("purple1", VALUE_439);
        members.put("purple2", VALUE_440);
        members.put("purple3", VALUE_441);
        members.put("purple4", VALUE_442);
        members.put("red1", VALUE_443);
        members.put("red2", VALUE_444);
        members.put("salmon1", VALUE_445);
        members.put("salmon2", VALUE_446);
        members.put("salmon3", VALUE_447);
        members.put("salmon4", VALUE_448);
        members.put("seashell", VALUE_449);
        members.put("seashell2", VALUE_450);
        members.put("seashell3", VALUE_451);
        members.put("seashell4", VALUE_452);
        members.put("sienna1", VALUE_453);
        members.put("sienna2", VALUE_454);
        members.put("sienna3", VALUE_455);
        members.put("sienna4", VALUE_456);
        members.put("snow", VALUE_457);
        members.put("snow2", VALUE_458);
        members.put("snow3", VALUE_459);
        members.put("snow4", VALUE_460);
        members.put("tan1", VALUE_461);
        members.put("tan2", VALUE_462);
        members.put("thistle1", VALUE_463);
        members.put("thistle2", VALUE_464);
        members.put("thistle3", VALUE_465);
        members.put("thistle4", VALUE_466);
        members.put("tomato", VALUE_467);
        members.put("tomato2", VALUE_468);
        members.put("tomato3", VALUE_469);
        members.put("turquoise1", VALUE_470);
        members.put("turquoise2", VALUE_471);
        members.put("turquoise3", VALUE_472);
        members.put("turquoise4", VALUE_473);
        members.put("wheat1", VALUE_474);
        members.put("wheat2", VALUE_475);
        members.put("wheat3", VALUE_476);
        members.put("wheat4", VALUE_477);
        members.put("yellow1", VALUE_478);
        // The returned table is the only registry of instances and is never written to after this
        // point. It holds one entry per distinct key, 479 when all keys differ.
        return members;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ColorEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ColorEnumStringType
     */
    public static java.util.Enumeration enumerate(
    ) {
        // The order comes from Hashtable's internal hashing, not from type code or listing order.
        // Callers that need a stable order must sort, for example by getType(). Each registered
        // instance appears once, because the table is not modified after class initialization.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType.Returns the type of this ColorEnumStringType
     * 
     * @return the type of this ColorEnumStringType
     */
    public int getType(
    ) {
        // Returns a value in 0..478, the same number as the constant's VALUE_n suffix. For
        // example, VALUE_289 ("red") returns 289.
        return _type;
    } //-- int getType() 

    /**
     * Method toString.Returns the String representation of this
     * ColorEnumStringType
     * 
     * @return the String representation of this ColorEnumStringType
     */
    @Override
    public java.lang.String toString(
    ) {
        // Returns the exact lookup key, so valueOf(c.toString()) returns the same instance c for
        // every constant listed above.
        return _stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf.Returns the ColorEnumStringType instance for
     * the given String value.
     * 
     * @param string the String representation of the value
     * @return the ColorEnumStringType value of parameter 'string'
     */
    public static nl.ixvodex.fews.castor.types.ColorEnumStringType valueOf(
            final java.lang.String string) {
        // Stays null when the argument is null or unknown, and both cases end in the same
        // exception below.
        Object obj = null;
        // The null check is needed because Hashtable.get(null) throws NullPointerException rather
        // than returning null.
        if (string != null)
            obj = _memberTable.get(string);
            
        // One branch covers both a null argument and a name with no entry. The caller gets
        // IllegalArgumentException in either case, never a null result.
        if (obj == null) {
            // With a null argument, string concatenation turns it into the text "null".
            // valueOf(null) reports "'null' is not a valid ColorEnumStringType", and
            // valueOf("White") reports "'White' is not a valid ColorEnumStringType".
            String err = "'" + string + "' is not a valid ColorEnumStringType";
            throw new IllegalArgumentException(err);
        }
        
        // The cast cannot fail here: init() puts only ColorEnumStringType values, and nothing else
        // in this class writes to the private table.
        return (ColorEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ColorEnumStringType valueOf(java.lang.String) 

    /**
     * Returns the registered instance for the deserialized value, so that
     * a deserialized color is the same object as its constant.
     * 
     * @return the registered ColorEnumStringType instance
     */
    private java.lang.Object readResolve(
    ) {
        return valueOf(this._stringValue);
    } //-- java.lang.Object readResolve() 

      //-----------/
     //- Members -/
    //-----------/

    /**
     * The internal String representation of this ColorEnumStringType
     */
    private java.lang.String _stringValue = null;

    /**
     * The type of this ColorEnumStringType
     */
    private int _type = -1;

    /**
     * Hash table containing all possible values
     */
    private static java.util.Hashtable _memberTable = init();

}
