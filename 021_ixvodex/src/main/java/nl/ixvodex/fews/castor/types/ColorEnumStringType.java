/*
 * Defines a fixed set of named color values as singleton instances, each pairing an int code with
 * the color's text, plus a text-to-instance table used for parsing. Class initialization first
 * builds every constant in declaration order and then fills the lookup table from those constants,
 * so the table field has to stay declared after the last constant. valueOf turns a string into its
 * instance by an exact, case-sensitive lookup and throws for anything it does not know. toString
 * gives the text back, and getType gives the int code. enumerate walks the table's values, which
 * come out in hash order rather than by code.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Follows the type-safe enumeration pattern. The constructor is private, so no code outside this
 * class can create an instance, and callers work with the public static constants below. Neither
 * equals nor hashCode is overridden, so two references compare equal only when they are the same
 * object. Callers can also compare the int codes that getType returns.
 */
public class ColorEnumStringType implements Serializable {
    /**
     * Codes start at 0 and rise by one with each constant. Each code is a static final int
     * initialized with a literal, which makes it a compile-time constant, so it can serve as a
     * case label in a switch over getType().
     */
    public static final int VALUE_0_TYPE = 0;
    /**
     * The instance is built during class initialization, before _memberTable exists, and the table
     * is filled from it later. Example: VALUE_0.getType() returns 0 and VALUE_0.toString() returns
     * "alice blue".
     */
    public static final ColorEnumStringType VALUE_0 = new ColorEnumStringType(VALUE_0_TYPE, "alice blue");
    
    /**
     * Codes follow declaration order, not alphabetical order. "white" gets code 1 here even though
     * it would sort near the end, so no code should assume that a lower code means an earlier
     * name.
     */
    public static final int VALUE_1_TYPE = 1;
    public static final ColorEnumStringType VALUE_1 = new ColorEnumStringType(VALUE_1_TYPE, "white");
    
    public static final int VALUE_2_TYPE = 2;
    public static final ColorEnumStringType VALUE_2 = new ColorEnumStringType(VALUE_2_TYPE, "antique white");
    
    /**
     * Numbered variants are separate constants with their own codes. "antique white" is 2, and
     * "antique white1" through "antique white4" are 3 to 6. valueOf needs the digit written
     * straight after the last word, with no space, so "antique white 1" throws.
     */
    public static final int VALUE_3_TYPE = 3;
    public static final ColorEnumStringType VALUE_3 = new ColorEnumStringType(VALUE_3_TYPE, "antique white1");
    
    public static final int VALUE_4_TYPE = 4;
    public static final ColorEnumStringType VALUE_4 = new ColorEnumStringType(VALUE_4_TYPE, "antique white2");
    
    public static final int VALUE_5_TYPE = 5;
    public static final ColorEnumStringType VALUE_5 = new ColorEnumStringType(VALUE_5_TYPE, "antique white3");
    
    public static final int VALUE_6_TYPE = 6;
    public static final ColorEnumStringType VALUE_6 = new ColorEnumStringType(VALUE_6_TYPE, "antique white4");
    
    /**
     * The base name "aquamarine" has code 7, but its numbered variants sit near the end at 344 to
     * 347. A family's codes are therefore not always contiguous, and a range test such as code >=
     * 7 && code <= 11 does not select one family.
     */
    public static final int VALUE_7_TYPE = 7;
    public static final ColorEnumStringType VALUE_7 = new ColorEnumStringType(VALUE_7_TYPE, "aquamarine");
    
    /**
     * "black" is 8, and the separate name "gray0" is 77. They are distinct instances with distinct
     * codes, so VALUE_8 == VALUE_77 is false whatever the two names have in common.
     */
    public static final int VALUE_8_TYPE = 8;
    public static final ColorEnumStringType VALUE_8 = new ColorEnumStringType(VALUE_8_TYPE, "black");
    
    /**
     * Multi-word names keep single spaces in both the constructor text and the table key.
     * "blanched almond" parses, while "blanchedalmond" and "blanched  almond" with two spaces
     * throw IllegalArgumentException.
     */
    public static final int VALUE_9_TYPE = 9;
    public static final ColorEnumStringType VALUE_9 = new ColorEnumStringType(VALUE_9_TYPE, "blanched almond");
    
    /**
     * "blue" is 10, and "blue1" through "blue4" come much later at 357 to 360. Code that derives a
     * variant's code from the base code by adding 1 to 4 would give 11 to 14, which are other
     * colors.
     */
    public static final int VALUE_10_TYPE = 10;
    public static final ColorEnumStringType VALUE_10 = new ColorEnumStringType(VALUE_10_TYPE, "blue");
    
    /**
     * Lookup matches the whole string with no prefix matching. valueOf("blue") returns this
     * family's base at 10, not "blue violet" at 11, and valueOf("blue vio") throws.
     */
    public static final int VALUE_11_TYPE = 11;
    public static final ColorEnumStringType VALUE_11 = new ColorEnumStringType(VALUE_11_TYPE, "blue violet");
    
    /**
     * "brown" is 12, and the suffixed forms are "brown1" to "brown3" at 361 to 363. The list has
     * no "brown4", so valueOf("brown4") throws even though other families run to 4.
     */
    public static final int VALUE_12_TYPE = 12;
    public static final ColorEnumStringType VALUE_12 = new ColorEnumStringType(VALUE_12_TYPE, "brown");
    
    /**
     * Unlike "blue", this family is contiguous: "cadet blue" is 13 and "cadet blue1" through
     * "cadet blue4" are 14 to 17, declared one after another.
     */
    public static final int VALUE_13_TYPE = 13;
    public static final ColorEnumStringType VALUE_13 = new ColorEnumStringType(VALUE_13_TYPE, "cadet blue");
    
    public static final int VALUE_14_TYPE = 14;
    public static final ColorEnumStringType VALUE_14 = new ColorEnumStringType(VALUE_14_TYPE, "cadet blue1");
    
    public static final int VALUE_15_TYPE = 15;
    public static final ColorEnumStringType VALUE_15 = new ColorEnumStringType(VALUE_15_TYPE, "cadet blue2");
    
    public static final int VALUE_16_TYPE = 16;
    public static final ColorEnumStringType VALUE_16 = new ColorEnumStringType(VALUE_16_TYPE, "cadet blue3");
    
    public static final int VALUE_17_TYPE = 17;
    public static final ColorEnumStringType VALUE_17 = new ColorEnumStringType(VALUE_17_TYPE, "cadet blue4");
    
    /**
     * "coral" is 18, and its suffixed forms start at "coral2" with code 373 and end at "coral4"
     * with 375. No "coral1" is defined, so valueOf("coral1") throws.
     */
    public static final int VALUE_18_TYPE = 18;
    public static final ColorEnumStringType VALUE_18 = new ColorEnumStringType(VALUE_18_TYPE, "coral");
    
    /**
     * "cornflower blue" is 19 and has no numbered variants in this list. It shows that a name
     * containing "blue" is not part of the blue family's code range.
     */
    public static final int VALUE_19_TYPE = 19;
    public static final ColorEnumStringType VALUE_19 = new ColorEnumStringType(VALUE_19_TYPE, "cornflower blue");
    
    /**
     * "cyan" is 20, and "cyan1" to "cyan4" follow at 380 to 383, so here the "1" variant exists
     * and differs from the base instance.
     */
    public static final int VALUE_20_TYPE = 20;
    public static final ColorEnumStringType VALUE_20 = new ColorEnumStringType(VALUE_20_TYPE, "cyan");
    
    /**
     * "dark goldenrod" occupies 21, with "dark goldenrod1" to "dark goldenrod4" at 22 to 25. The
     * plain "goldenrod" is a separate constant at 75, so the "dark" prefix is part of the key and
     * not a modifier applied at lookup.
     */
    public static final int VALUE_21_TYPE = 21;
    public static final ColorEnumStringType VALUE_21 = new ColorEnumStringType(VALUE_21_TYPE, "dark goldenrod");
    
    public static final int VALUE_22_TYPE = 22;
    public static final ColorEnumStringType VALUE_22 = new ColorEnumStringType(VALUE_22_TYPE, "dark goldenrod1");
    
    public static final int VALUE_23_TYPE = 23;
    public static final ColorEnumStringType VALUE_23 = new ColorEnumStringType(VALUE_23_TYPE, "dark goldenrod2");
    
    public static final int VALUE_24_TYPE = 24;
    public static final ColorEnumStringType VALUE_24 = new ColorEnumStringType(VALUE_24_TYPE, "dark goldenrod3");
    
    public static final int VALUE_25_TYPE = 25;
    public static final ColorEnumStringType VALUE_25 = new ColorEnumStringType(VALUE_25_TYPE, "dark goldenrod4");
    
    /**
     * "dark green" is 26 and has no suffixed forms here, so valueOf("dark green1") throws
     * IllegalArgumentException.
     */
    public static final int VALUE_26_TYPE = 26;
    public static final ColorEnumStringType VALUE_26 = new ColorEnumStringType(VALUE_26_TYPE, "dark green");
    
    /**
     * "dark khaki" is 27. The plain "khaki" is 169, and its numbered forms are at 408 to 411, so
     * related names can sit far apart in code order.
     */
    public static final int VALUE_27_TYPE = 27;
    public static final ColorEnumStringType VALUE_27 = new ColorEnumStringType(VALUE_27_TYPE, "dark khaki");
    
    /**
     * Three-word names work the same way as two-word ones. "dark olive green" is 28, and "dark
     * olive green1" to "dark olive green4" are 29 to 32. Each word is separated by exactly one
     * space in the key.
     */
    public static final int VALUE_28_TYPE = 28;
    public static final ColorEnumStringType VALUE_28 = new ColorEnumStringType(VALUE_28_TYPE, "dark olive green");
    
    public static final int VALUE_29_TYPE = 29;
    public static final ColorEnumStringType VALUE_29 = new ColorEnumStringType(VALUE_29_TYPE, "dark olive green1");
    
    public static final int VALUE_30_TYPE = 30;
    public static final ColorEnumStringType VALUE_30 = new ColorEnumStringType(VALUE_30_TYPE, "dark olive green2");
    
    public static final int VALUE_31_TYPE = 31;
    public static final ColorEnumStringType VALUE_31 = new ColorEnumStringType(VALUE_31_TYPE, "dark olive green3");
    
    public static final int VALUE_32_TYPE = 32;
    public static final ColorEnumStringType VALUE_32 = new ColorEnumStringType(VALUE_32_TYPE, "dark olive green4");
    
    /**
     * "dark orange" runs from 33 for the base to 37 for "dark orange4". The plain "orange" is 259,
     * with "orange1" to "orange4" at 422 to 425.
     */
    public static final int VALUE_33_TYPE = 33;
    public static final ColorEnumStringType VALUE_33 = new ColorEnumStringType(VALUE_33_TYPE, "dark orange");
    
    public static final int VALUE_34_TYPE = 34;
    public static final ColorEnumStringType VALUE_34 = new ColorEnumStringType(VALUE_34_TYPE, "dark orange1");
    
    public static final int VALUE_35_TYPE = 35;
    public static final ColorEnumStringType VALUE_35 = new ColorEnumStringType(VALUE_35_TYPE, "dark orange2");
    
    public static final int VALUE_36_TYPE = 36;
    public static final ColorEnumStringType VALUE_36 = new ColorEnumStringType(VALUE_36_TYPE, "dark orange3");
    
    public static final int VALUE_37_TYPE = 37;
    public static final ColorEnumStringType VALUE_37 = new ColorEnumStringType(VALUE_37_TYPE, "dark orange4");
    
    /**
     * "dark orchid" is 38, and its variants 1 to 4 are 39 to 42, a contiguous block of five codes.
     */
    public static final int VALUE_38_TYPE = 38;
    public static final ColorEnumStringType VALUE_38 = new ColorEnumStringType(VALUE_38_TYPE, "dark orchid");
    
    public static final int VALUE_39_TYPE = 39;
    public static final ColorEnumStringType VALUE_39 = new ColorEnumStringType(VALUE_39_TYPE, "dark orchid1");
    
    public static final int VALUE_40_TYPE = 40;
    public static final ColorEnumStringType VALUE_40 = new ColorEnumStringType(VALUE_40_TYPE, "dark orchid2");
    
    public static final int VALUE_41_TYPE = 41;
    public static final ColorEnumStringType VALUE_41 = new ColorEnumStringType(VALUE_41_TYPE, "dark orchid3");
    
    public static final int VALUE_42_TYPE = 42;
    public static final ColorEnumStringType VALUE_42 = new ColorEnumStringType(VALUE_42_TYPE, "dark orchid4");
    
    /**
     * "dark salmon" is 43 and has no numbered forms. The list defines "salmon1" to "salmon4" at
     * 445 to 448 but no plain "salmon", so valueOf("salmon") throws.
     */
    public static final int VALUE_43_TYPE = 43;
    public static final ColorEnumStringType VALUE_43 = new ColorEnumStringType(VALUE_43_TYPE, "dark salmon");
    
    /**
     * "dark sea green" is 44 with variants at 45 to 48, while "sea green" is 301 and "light sea
     * green" is 204.
     */
    public static final int VALUE_44_TYPE = 44;
    public static final ColorEnumStringType VALUE_44 = new ColorEnumStringType(VALUE_44_TYPE, "dark sea green");
    
    public static final int VALUE_45_TYPE = 45;
    public static final ColorEnumStringType VALUE_45 = new ColorEnumStringType(VALUE_45_TYPE, "dark sea green1");
    
    public static final int VALUE_46_TYPE = 46;
    public static final ColorEnumStringType VALUE_46 = new ColorEnumStringType(VALUE_46_TYPE, "dark sea green2");
    
    public static final int VALUE_47_TYPE = 47;
    public static final ColorEnumStringType VALUE_47 = new ColorEnumStringType(VALUE_47_TYPE, "dark sea green3");
    
    public static final int VALUE_48_TYPE = 48;
    public static final ColorEnumStringType VALUE_48 = new ColorEnumStringType(VALUE_48_TYPE, "dark sea green4");
    
    /**
     * "dark slate blue" is 49, a single constant with no suffixed forms.
     */
    public static final int VALUE_49_TYPE = 49;
    public static final ColorEnumStringType VALUE_49 = new ColorEnumStringType(VALUE_49_TYPE, "dark slate blue");
    
    /**
     * Names use the spelling "gray". "dark slate gray" is 50 and its variants are 51 to 54, while
     * "dark slate grey" matches no key and throws.
     */
    public static final int VALUE_50_TYPE = 50;
    public static final ColorEnumStringType VALUE_50 = new ColorEnumStringType(VALUE_50_TYPE, "dark slate gray");
    
    public static final int VALUE_51_TYPE = 51;
    public static final ColorEnumStringType VALUE_51 = new ColorEnumStringType(VALUE_51_TYPE, "dark slate gray1");
    
    public static final int VALUE_52_TYPE = 52;
    public static final ColorEnumStringType VALUE_52 = new ColorEnumStringType(VALUE_52_TYPE, "dark slate gray2");
    
    public static final int VALUE_53_TYPE = 53;
    public static final ColorEnumStringType VALUE_53 = new ColorEnumStringType(VALUE_53_TYPE, "dark slate gray3");
    
    public static final int VALUE_54_TYPE = 54;
    public static final ColorEnumStringType VALUE_54 = new ColorEnumStringType(VALUE_54_TYPE, "dark slate gray4");
    
    /**
     * "dark turquoise" is 55. It is unrelated in code order to "turquoise" at 334 or "pale
     * turquoise" at 271.
     */
    public static final int VALUE_55_TYPE = 55;
    public static final ColorEnumStringType VALUE_55 = new ColorEnumStringType(VALUE_55_TYPE, "dark turquoise");
    
    /**
     * "dark violet" is 56 and has no variants.
     */
    public static final int VALUE_56_TYPE = 56;
    public static final ColorEnumStringType VALUE_56 = new ColorEnumStringType(VALUE_56_TYPE, "dark violet");
    
    /**
     * Here the numbering skips the "1" form. "deep pink" is 57 and "deep pink2" is 58, so
     * valueOf("deep pink1") throws while valueOf("deep pink2").getType() returns 58.
     */
    public static final int VALUE_57_TYPE = 57;
    public static final ColorEnumStringType VALUE_57 = new ColorEnumStringType(VALUE_57_TYPE, "deep pink");
    
    public static final int VALUE_58_TYPE = 58;
    public static final ColorEnumStringType VALUE_58 = new ColorEnumStringType(VALUE_58_TYPE, "deep pink2");
    
    public static final int VALUE_59_TYPE = 59;
    public static final ColorEnumStringType VALUE_59 = new ColorEnumStringType(VALUE_59_TYPE, "deep pink3");
    
    public static final int VALUE_60_TYPE = 60;
    public static final ColorEnumStringType VALUE_60 = new ColorEnumStringType(VALUE_60_TYPE, "deep pink4");
    
    /**
     * "deep sky blue" is 61, followed by "deep sky blue2" to "deep sky blue4" at 62 to 64, again
     * with no "1" form.
     */
    public static final int VALUE_61_TYPE = 61;
    public static final ColorEnumStringType VALUE_61 = new ColorEnumStringType(VALUE_61_TYPE, "deep sky blue");
    
    public static final int VALUE_62_TYPE = 62;
    public static final ColorEnumStringType VALUE_62 = new ColorEnumStringType(VALUE_62_TYPE, "deep sky blue2");
    
    public static final int VALUE_63_TYPE = 63;
    public static final ColorEnumStringType VALUE_63 = new ColorEnumStringType(VALUE_63_TYPE, "deep sky blue3");
    
    public static final int VALUE_64_TYPE = 64;
    public static final ColorEnumStringType VALUE_64 = new ColorEnumStringType(VALUE_64_TYPE, "deep sky blue4");
    
    /**
     * "dim gray" is 65, separate from the plain gray series that starts at 76.
     */
    public static final int VALUE_65_TYPE = 65;
    public static final ColorEnumStringType VALUE_65 = new ColorEnumStringType(VALUE_65_TYPE, "dim gray");
    
    /**
     * "dodger blue" is 66 and "dodger blue2" to "dodger blue4" are 67 to 69, so the first suffixed
     * form is 2.
     */
    public static final int VALUE_66_TYPE = 66;
    public static final ColorEnumStringType VALUE_66 = new ColorEnumStringType(VALUE_66_TYPE, "dodger blue");
    
    public static final int VALUE_67_TYPE = 67;
    public static final ColorEnumStringType VALUE_67 = new ColorEnumStringType(VALUE_67_TYPE, "dodger blue2");
    
    public static final int VALUE_68_TYPE = 68;
    public static final ColorEnumStringType VALUE_68 = new ColorEnumStringType(VALUE_68_TYPE, "dodger blue3");
    
    public static final int VALUE_69_TYPE = 69;
    public static final ColorEnumStringType VALUE_69 = new ColorEnumStringType(VALUE_69_TYPE, "dodger blue4");
    
    /**
     * "firebrick" is 70, and "firebrick1" to "firebrick3" are declared at 384 to 386. No
     * "firebrick4" is defined.
     */
    public static final int VALUE_70_TYPE = 70;
    public static final ColorEnumStringType VALUE_70 = new ColorEnumStringType(VALUE_70_TYPE, "firebrick");
    
    /**
     * "floral white" is 71 and "ghost white" is 73, and each is its own key.
     */
    public static final int VALUE_71_TYPE = 71;
    public static final ColorEnumStringType VALUE_71 = new ColorEnumStringType(VALUE_71_TYPE, "floral white");
    
    /**
     * "forest green" is 72, while "medium forest green" is 225. Both keys end in the same words
     * but are unrelated lookups.
     */
    public static final int VALUE_72_TYPE = 72;
    public static final ColorEnumStringType VALUE_72 = new ColorEnumStringType(VALUE_72_TYPE, "forest green");
    
    public static final int VALUE_73_TYPE = 73;
    public static final ColorEnumStringType VALUE_73 = new ColorEnumStringType(VALUE_73_TYPE, "ghost white");
    
    /**
     * "gold" is 74, and "gold1" to "gold4" are 388 to 391. Because lookup is whole-string, "gold"
     * never matches "goldenrod".
     */
    public static final int VALUE_74_TYPE = 74;
    public static final ColorEnumStringType VALUE_74 = new ColorEnumStringType(VALUE_74_TYPE, "gold");
    
    /**
     * "goldenrod" is 75, and its numbered forms are "goldenrod1" to "goldenrod4" at 392 to 395.
     */
    public static final int VALUE_75_TYPE = 75;
    public static final ColorEnumStringType VALUE_75 = new ColorEnumStringType(VALUE_75_TYPE, "goldenrod");
    
    /**
     * "gray" is 76 and begins the plain gray series. The series then lists levels as strings, not
     * numbers.
     */
    public static final int VALUE_76_TYPE = 76;
    public static final ColorEnumStringType VALUE_76 = new ColorEnumStringType(VALUE_76_TYPE, "gray");
    
    /**
     * "gray0" is 77 and "gray100" is 78. They come before "gray18" at 79, so the codes of gray
     * levels do not grow with the level.
     */
    public static final int VALUE_77_TYPE = 77;
    public static final ColorEnumStringType VALUE_77 = new ColorEnumStringType(VALUE_77_TYPE, "gray0");
    
    public static final int VALUE_78_TYPE = 78;
    public static final ColorEnumStringType VALUE_78 = new ColorEnumStringType(VALUE_78_TYPE, "gray100");
    
    /**
     * Only some levels exist at the low end: "gray18" is 79, "gray21" is 80 and "gray23" is 81.
     * Levels between them, such as "gray19" or "gray22", match no key.
     */
    public static final int VALUE_79_TYPE = 79;
    public static final ColorEnumStringType VALUE_79 = new ColorEnumStringType(VALUE_79_TYPE, "gray18");
    
    public static final int VALUE_80_TYPE = 80;
    public static final ColorEnumStringType VALUE_80 = new ColorEnumStringType(VALUE_80_TYPE, "gray21");
    
    public static final int VALUE_81_TYPE = 81;
    public static final ColorEnumStringType VALUE_81 = new ColorEnumStringType(VALUE_81_TYPE, "gray23");
    
    public static final int VALUE_82_TYPE = 82;
    public static final ColorEnumStringType VALUE_82 = new ColorEnumStringType(VALUE_82_TYPE, "gray24");
    
    /**
     * From "gray23" at 81 to "gray32" at 90, code = level + 58. Example: "gray25" gives 25 + 58 =
     * 83, matching VALUE_83.
     */
    public static final int VALUE_83_TYPE = 83;
    public static final ColorEnumStringType VALUE_83 = new ColorEnumStringType(VALUE_83_TYPE, "gray25");
    
    public static final int VALUE_84_TYPE = 84;
    public static final ColorEnumStringType VALUE_84 = new ColorEnumStringType(VALUE_84_TYPE, "gray26");
    
    public static final int VALUE_85_TYPE = 85;
    public static final ColorEnumStringType VALUE_85 = new ColorEnumStringType(VALUE_85_TYPE, "gray27");
    
    public static final int VALUE_86_TYPE = 86;
    public static final ColorEnumStringType VALUE_86 = new ColorEnumStringType(VALUE_86_TYPE, "gray28");
    
    public static final int VALUE_87_TYPE = 87;
    public static final ColorEnumStringType VALUE_87 = new ColorEnumStringType(VALUE_87_TYPE, "gray29");
    
    public static final int VALUE_88_TYPE = 88;
    public static final ColorEnumStringType VALUE_88 = new ColorEnumStringType(VALUE_88_TYPE, "gray30");
    
    public static final int VALUE_89_TYPE = 89;
    public static final ColorEnumStringType VALUE_89 = new ColorEnumStringType(VALUE_89_TYPE, "gray31");
    
    public static final int VALUE_90_TYPE = 90;
    public static final ColorEnumStringType VALUE_90 = new ColorEnumStringType(VALUE_90_TYPE, "gray32");
    
    /**
     * "gray34" follows "gray32" directly with code 91, so the offset changes here to code = level
     * + 57. Example: "gray34" gives 34 + 57 = 91, while the rule for the earlier block would
     * wrongly give 92. A level-to-code formula has to account for where it is used.
     */
    public static final int VALUE_91_TYPE = 91;
    public static final ColorEnumStringType VALUE_91 = new ColorEnumStringType(VALUE_91_TYPE, "gray34");
    
    public static final int VALUE_92_TYPE = 92;
    public static final ColorEnumStringType VALUE_92 = new ColorEnumStringType(VALUE_92_TYPE, "gray35");
    
    public static final int VALUE_93_TYPE = 93;
    public static final ColorEnumStringType VALUE_93 = new ColorEnumStringType(VALUE_93_TYPE, "gray36");
    
    public static final int VALUE_94_TYPE = 94;
    public static final ColorEnumStringType VALUE_94 = new ColorEnumStringType(VALUE_94_TYPE, "gray37");
    
    public static final int VALUE_95_TYPE = 95;
    public static final ColorEnumStringType VALUE_95 = new ColorEnumStringType(VALUE_95_TYPE, "gray38");
    
    public static final int VALUE_96_TYPE = 96;
    public static final ColorEnumStringType VALUE_96 = new ColorEnumStringType(VALUE_96_TYPE, "gray39");
    
    public static final int VALUE_97_TYPE = 97;
    public static final ColorEnumStringType VALUE_97 = new ColorEnumStringType(VALUE_97_TYPE, "gray40");
    
    public static final int VALUE_98_TYPE = 98;
    public static final ColorEnumStringType VALUE_98 = new ColorEnumStringType(VALUE_98_TYPE, "gray41");
    
    public static final int VALUE_99_TYPE = 99;
    public static final ColorEnumStringType VALUE_99 = new ColorEnumStringType(VALUE_99_TYPE, "gray42");
    
    public static final int VALUE_100_TYPE = 100;
    public static final ColorEnumStringType VALUE_100 = new ColorEnumStringType(VALUE_100_TYPE, "gray43");
    
    public static final int VALUE_101_TYPE = 101;
    public static final ColorEnumStringType VALUE_101 = new ColorEnumStringType(VALUE_101_TYPE, "gray44");
    
    public static final int VALUE_102_TYPE = 102;
    public static final ColorEnumStringType VALUE_102 = new ColorEnumStringType(VALUE_102_TYPE, "gray45");
    
    public static final int VALUE_103_TYPE = 103;
    public static final ColorEnumStringType VALUE_103 = new ColorEnumStringType(VALUE_103_TYPE, "gray46");
    
    public static final int VALUE_104_TYPE = 104;
    public static final ColorEnumStringType VALUE_104 = new ColorEnumStringType(VALUE_104_TYPE, "gray47");
    
    public static final int VALUE_105_TYPE = 105;
    public static final ColorEnumStringType VALUE_105 = new ColorEnumStringType(VALUE_105_TYPE, "gray48");
    
    public static final int VALUE_106_TYPE = 106;
    public static final ColorEnumStringType VALUE_106 = new ColorEnumStringType(VALUE_106_TYPE, "gray49");
    
    /**
     * Worked check of the level + 57 rule: "gray50" gives 50 + 57 = 107, and
     * valueOf("gray50").getType() returns 107.
     */
    public static final int VALUE_107_TYPE = 107;
    public static final ColorEnumStringType VALUE_107 = new ColorEnumStringType(VALUE_107_TYPE, "gray50");
    
    public static final int VALUE_108_TYPE = 108;
    public static final ColorEnumStringType VALUE_108 = new ColorEnumStringType(VALUE_108_TYPE, "gray51");
    
    public static final int VALUE_109_TYPE = 109;
    public static final ColorEnumStringType VALUE_109 = new ColorEnumStringType(VALUE_109_TYPE, "gray52");
    
    public static final int VALUE_110_TYPE = 110;
    public static final ColorEnumStringType VALUE_110 = new ColorEnumStringType(VALUE_110_TYPE, "gray53");
    
    public static final int VALUE_111_TYPE = 111;
    public static final ColorEnumStringType VALUE_111 = new ColorEnumStringType(VALUE_111_TYPE, "gray54");
    
    public static final int VALUE_112_TYPE = 112;
    public static final ColorEnumStringType VALUE_112 = new ColorEnumStringType(VALUE_112_TYPE, "gray55");
    
    public static final int VALUE_113_TYPE = 113;
    public static final ColorEnumStringType VALUE_113 = new ColorEnumStringType(VALUE_113_TYPE, "gray56");
    
    public static final int VALUE_114_TYPE = 114;
    public static final ColorEnumStringType VALUE_114 = new ColorEnumStringType(VALUE_114_TYPE, "gray57");
    
    public static final int VALUE_115_TYPE = 115;
    public static final ColorEnumStringType VALUE_115 = new ColorEnumStringType(VALUE_115_TYPE, "gray58");
    
    public static final int VALUE_116_TYPE = 116;
    public static final ColorEnumStringType VALUE_116 = new ColorEnumStringType(VALUE_116_TYPE, "gray59");
    
    public static final int VALUE_117_TYPE = 117;
    public static final ColorEnumStringType VALUE_117 = new ColorEnumStringType(VALUE_117_TYPE, "gray60");
    
    public static final int VALUE_118_TYPE = 118;
    public static final ColorEnumStringType VALUE_118 = new ColorEnumStringType(VALUE_118_TYPE, "gray61");
    
    public static final int VALUE_119_TYPE = 119;
    public static final ColorEnumStringType VALUE_119 = new ColorEnumStringType(VALUE_119_TYPE, "gray62");
    
    public static final int VALUE_120_TYPE = 120;
    public static final ColorEnumStringType VALUE_120 = new ColorEnumStringType(VALUE_120_TYPE, "gray63");
    
    public static final int VALUE_121_TYPE = 121;
    public static final ColorEnumStringType VALUE_121 = new ColorEnumStringType(VALUE_121_TYPE, "gray64");
    
    public static final int VALUE_122_TYPE = 122;
    public static final ColorEnumStringType VALUE_122 = new ColorEnumStringType(VALUE_122_TYPE, "gray65");
    
    public static final int VALUE_123_TYPE = 123;
    public static final ColorEnumStringType VALUE_123 = new ColorEnumStringType(VALUE_123_TYPE, "gray66");
    
    public static final int VALUE_124_TYPE = 124;
    public static final ColorEnumStringType VALUE_124 = new ColorEnumStringType(VALUE_124_TYPE, "gray67");
    
    public static final int VALUE_125_TYPE = 125;
    public static final ColorEnumStringType VALUE_125 = new ColorEnumStringType(VALUE_125_TYPE, "gray68");
    
    public static final int VALUE_126_TYPE = 126;
    public static final ColorEnumStringType VALUE_126 = new ColorEnumStringType(VALUE_126_TYPE, "gray69");
    
    public static final int VALUE_127_TYPE = 127;
    public static final ColorEnumStringType VALUE_127 = new ColorEnumStringType(VALUE_127_TYPE, "gray70");
    
    public static final int VALUE_128_TYPE = 128;
    public static final ColorEnumStringType VALUE_128 = new ColorEnumStringType(VALUE_128_TYPE, "gray71");
    
    public static final int VALUE_129_TYPE = 129;
    public static final ColorEnumStringType VALUE_129 = new ColorEnumStringType(VALUE_129_TYPE, "gray72");
    
    public static final int VALUE_130_TYPE = 130;
    public static final ColorEnumStringType VALUE_130 = new ColorEnumStringType(VALUE_130_TYPE, "gray73");
    
    public static final int VALUE_131_TYPE = 131;
    public static final ColorEnumStringType VALUE_131 = new ColorEnumStringType(VALUE_131_TYPE, "gray74");
    
    public static final int VALUE_132_TYPE = 132;
    public static final ColorEnumStringType VALUE_132 = new ColorEnumStringType(VALUE_132_TYPE, "gray75");
    
    public static final int VALUE_133_TYPE = 133;
    public static final ColorEnumStringType VALUE_133 = new ColorEnumStringType(VALUE_133_TYPE, "gray76");
    
    public static final int VALUE_134_TYPE = 134;
    public static final ColorEnumStringType VALUE_134 = new ColorEnumStringType(VALUE_134_TYPE, "gray77");
    
    public static final int VALUE_135_TYPE = 135;
    public static final ColorEnumStringType VALUE_135 = new ColorEnumStringType(VALUE_135_TYPE, "gray78");
    
    public static final int VALUE_136_TYPE = 136;
    public static final ColorEnumStringType VALUE_136 = new ColorEnumStringType(VALUE_136_TYPE, "gray79");
    
    public static final int VALUE_137_TYPE = 137;
    public static final ColorEnumStringType VALUE_137 = new ColorEnumStringType(VALUE_137_TYPE, "gray80");
    
    public static final int VALUE_138_TYPE = 138;
    public static final ColorEnumStringType VALUE_138 = new ColorEnumStringType(VALUE_138_TYPE, "gray81");
    
    public static final int VALUE_139_TYPE = 139;
    public static final ColorEnumStringType VALUE_139 = new ColorEnumStringType(VALUE_139_TYPE, "gray82");
    
    public static final int VALUE_140_TYPE = 140;
    public static final ColorEnumStringType VALUE_140 = new ColorEnumStringType(VALUE_140_TYPE, "gray83");
    
    public static final int VALUE_141_TYPE = 141;
    public static final ColorEnumStringType VALUE_141 = new ColorEnumStringType(VALUE_141_TYPE, "gray84");
    
    public static final int VALUE_142_TYPE = 142;
    public static final ColorEnumStringType VALUE_142 = new ColorEnumStringType(VALUE_142_TYPE, "gray85");
    
    public static final int VALUE_143_TYPE = 143;
    public static final ColorEnumStringType VALUE_143 = new ColorEnumStringType(VALUE_143_TYPE, "gray86");
    
    public static final int VALUE_144_TYPE = 144;
    public static final ColorEnumStringType VALUE_144 = new ColorEnumStringType(VALUE_144_TYPE, "gray87");
    
    public static final int VALUE_145_TYPE = 145;
    public static final ColorEnumStringType VALUE_145 = new ColorEnumStringType(VALUE_145_TYPE, "gray88");
    
    public static final int VALUE_146_TYPE = 146;
    public static final ColorEnumStringType VALUE_146 = new ColorEnumStringType(VALUE_146_TYPE, "gray89");
    
    public static final int VALUE_147_TYPE = 147;
    public static final ColorEnumStringType VALUE_147 = new ColorEnumStringType(VALUE_147_TYPE, "gray90");
    
    public static final int VALUE_148_TYPE = 148;
    public static final ColorEnumStringType VALUE_148 = new ColorEnumStringType(VALUE_148_TYPE, "gray91");
    
    public static final int VALUE_149_TYPE = 149;
    public static final ColorEnumStringType VALUE_149 = new ColorEnumStringType(VALUE_149_TYPE, "gray92");
    
    public static final int VALUE_150_TYPE = 150;
    public static final ColorEnumStringType VALUE_150 = new ColorEnumStringType(VALUE_150_TYPE, "gray93");
    
    public static final int VALUE_151_TYPE = 151;
    public static final ColorEnumStringType VALUE_151 = new ColorEnumStringType(VALUE_151_TYPE, "gray94");
    
    public static final int VALUE_152_TYPE = 152;
    public static final ColorEnumStringType VALUE_152 = new ColorEnumStringType(VALUE_152_TYPE, "gray95");
    
    public static final int VALUE_153_TYPE = 153;
    public static final ColorEnumStringType VALUE_153 = new ColorEnumStringType(VALUE_153_TYPE, "gray96");
    
    public static final int VALUE_154_TYPE = 154;
    public static final ColorEnumStringType VALUE_154 = new ColorEnumStringType(VALUE_154_TYPE, "gray97");
    
    public static final int VALUE_155_TYPE = 155;
    public static final ColorEnumStringType VALUE_155 = new ColorEnumStringType(VALUE_155_TYPE, "gray98");
    
    /**
     * The gray series ends at "gray99" with 99 + 57 = 156. "gray100" is not here because it was
     * declared earlier at 78.
     */
    public static final int VALUE_156_TYPE = 156;
    public static final ColorEnumStringType VALUE_156 = new ColorEnumStringType(VALUE_156_TYPE, "gray99");
    
    /**
     * "green" is 157, and "green1" to "green4" are 396 to 399, well apart from the base.
     */
    public static final int VALUE_157_TYPE = 157;
    public static final ColorEnumStringType VALUE_157 = new ColorEnumStringType(VALUE_157_TYPE, "green");
    
    /**
     * Word order is part of the key. "green yellow" is 158, while "yellow green" is 343, and each
     * parses only in its own order.
     */
    public static final int VALUE_158_TYPE = 158;
    public static final ColorEnumStringType VALUE_158 = new ColorEnumStringType(VALUE_158_TYPE, "green yellow");
    
    /**
     * "hot pink" is 159, and "hot pink1" to "hot pink4" are 160 to 163. Unlike "deep pink", this
     * family has a "1" form.
     */
    public static final int VALUE_159_TYPE = 159;
    public static final ColorEnumStringType VALUE_159 = new ColorEnumStringType(VALUE_159_TYPE, "hot pink");
    
    public static final int VALUE_160_TYPE = 160;
    public static final ColorEnumStringType VALUE_160 = new ColorEnumStringType(VALUE_160_TYPE, "hot pink1");
    
    public static final int VALUE_161_TYPE = 161;
    public static final ColorEnumStringType VALUE_161 = new ColorEnumStringType(VALUE_161_TYPE, "hot pink2");
    
    public static final int VALUE_162_TYPE = 162;
    public static final ColorEnumStringType VALUE_162 = new ColorEnumStringType(VALUE_162_TYPE, "hot pink3");
    
    public static final int VALUE_163_TYPE = 163;
    public static final ColorEnumStringType VALUE_163 = new ColorEnumStringType(VALUE_163_TYPE, "hot pink4");
    
    /**
     * "indian red" is 164, with variants 1 to 4 at 165 to 168.
     */
    public static final int VALUE_164_TYPE = 164;
    public static final ColorEnumStringType VALUE_164 = new ColorEnumStringType(VALUE_164_TYPE, "indian red");
    
    public static final int VALUE_165_TYPE = 165;
    public static final ColorEnumStringType VALUE_165 = new ColorEnumStringType(VALUE_165_TYPE, "indian red1");
    
    public static final int VALUE_166_TYPE = 166;
    public static final ColorEnumStringType VALUE_166 = new ColorEnumStringType(VALUE_166_TYPE, "indian red2");
    
    public static final int VALUE_167_TYPE = 167;
    public static final ColorEnumStringType VALUE_167 = new ColorEnumStringType(VALUE_167_TYPE, "indian red3");
    
    public static final int VALUE_168_TYPE = 168;
    public static final ColorEnumStringType VALUE_168 = new ColorEnumStringType(VALUE_168_TYPE, "indian red4");
    
    /**
     * "khaki" is 169. Its numbered forms were declared later at 408 to 411, so VALUE_169 and
     * VALUE_408 are different instances.
     */
    public static final int VALUE_169_TYPE = 169;
    public static final ColorEnumStringType VALUE_169 = new ColorEnumStringType(VALUE_169_TYPE, "khaki");
    
    /**
     * "lavender blush" is 170, and "lavender blush2" to "lavender blush4" are 171 to 173. The
     * single word "lavender" is a separate constant at 412.
     */
    public static final int VALUE_170_TYPE = 170;
    public static final ColorEnumStringType VALUE_170 = new ColorEnumStringType(VALUE_170_TYPE, "lavender blush");
    
    public static final int VALUE_171_TYPE = 171;
    public static final ColorEnumStringType VALUE_171 = new ColorEnumStringType(VALUE_171_TYPE, "lavender blush2");
    
    public static final int VALUE_172_TYPE = 172;
    public static final ColorEnumStringType VALUE_172 = new ColorEnumStringType(VALUE_172_TYPE, "lavender blush3");
    
    public static final int VALUE_173_TYPE = 173;
    public static final ColorEnumStringType VALUE_173 = new ColorEnumStringType(VALUE_173_TYPE, "lavender blush4");
    
    /**
     * "lawn green" is 174 and has no variants.
     */
    public static final int VALUE_174_TYPE = 174;
    public static final ColorEnumStringType VALUE_174 = new ColorEnumStringType(VALUE_174_TYPE, "lawn green");
    
    /**
     * "lemon chiffon" is 175, followed by its 2, 3 and 4 forms at 176 to 178, with no "1" form.
     */
    public static final int VALUE_175_TYPE = 175;
    public static final ColorEnumStringType VALUE_175 = new ColorEnumStringType(VALUE_175_TYPE, "lemon chiffon");
    
    public static final int VALUE_176_TYPE = 176;
    public static final ColorEnumStringType VALUE_176 = new ColorEnumStringType(VALUE_176_TYPE, "lemon chiffon2");
    
    public static final int VALUE_177_TYPE = 177;
    public static final ColorEnumStringType VALUE_177 = new ColorEnumStringType(VALUE_177_TYPE, "lemon chiffon3");
    
    public static final int VALUE_178_TYPE = 178;
    public static final ColorEnumStringType VALUE_178 = new ColorEnumStringType(VALUE_178_TYPE, "lemon chiffon4");
    
    /**
     * "light blue" is 179 and its 1 to 4 forms are 180 to 183, a separate block from "blue" at 10
     * and "blue1" at 357.
     */
    public static final int VALUE_179_TYPE = 179;
    public static final ColorEnumStringType VALUE_179 = new ColorEnumStringType(VALUE_179_TYPE, "light blue");
    
    public static final int VALUE_180_TYPE = 180;
    public static final ColorEnumStringType VALUE_180 = new ColorEnumStringType(VALUE_180_TYPE, "light blue1");
    
    public static final int VALUE_181_TYPE = 181;
    public static final ColorEnumStringType VALUE_181 = new ColorEnumStringType(VALUE_181_TYPE, "light blue2");
    
    public static final int VALUE_182_TYPE = 182;
    public static final ColorEnumStringType VALUE_182 = new ColorEnumStringType(VALUE_182_TYPE, "light blue3");
    
    public static final int VALUE_183_TYPE = 183;
    public static final ColorEnumStringType VALUE_183 = new ColorEnumStringType(VALUE_183_TYPE, "light blue4");
    
    /**
     * "light coral" is 184 and "light cyan" is 185. "light cyan2" to "light cyan4" follow at 186
     * to 188, with no "light cyan1".
     */
    public static final int VALUE_184_TYPE = 184;
    public static final ColorEnumStringType VALUE_184 = new ColorEnumStringType(VALUE_184_TYPE, "light coral");
    
    public static final int VALUE_185_TYPE = 185;
    public static final ColorEnumStringType VALUE_185 = new ColorEnumStringType(VALUE_185_TYPE, "light cyan");
    
    public static final int VALUE_186_TYPE = 186;
    public static final ColorEnumStringType VALUE_186 = new ColorEnumStringType(VALUE_186_TYPE, "light cyan2");
    
    public static final int VALUE_187_TYPE = 187;
    public static final ColorEnumStringType VALUE_187 = new ColorEnumStringType(VALUE_187_TYPE, "light cyan3");
    
    public static final int VALUE_188_TYPE = 188;
    public static final ColorEnumStringType VALUE_188 = new ColorEnumStringType(VALUE_188_TYPE, "light cyan4");
    
    /**
     * "light goldenrod" is 189 with 1 to 4 at 190 to 193. The longer key "light goldenrod yellow"
     * follows at 194, and the shorter key does not match it.
     */
    public static final int VALUE_189_TYPE = 189;
    public static final ColorEnumStringType VALUE_189 = new ColorEnumStringType(VALUE_189_TYPE, "light goldenrod");
    
    public static final int VALUE_190_TYPE = 190;
    public static final ColorEnumStringType VALUE_190 = new ColorEnumStringType(VALUE_190_TYPE, "light goldenrod1");
    
    public static final int VALUE_191_TYPE = 191;
    public static final ColorEnumStringType VALUE_191 = new ColorEnumStringType(VALUE_191_TYPE, "light goldenrod2");
    
    public static final int VALUE_192_TYPE = 192;
    public static final ColorEnumStringType VALUE_192 = new ColorEnumStringType(VALUE_192_TYPE, "light goldenrod3");
    
    public static final int VALUE_193_TYPE = 193;
    public static final ColorEnumStringType VALUE_193 = new ColorEnumStringType(VALUE_193_TYPE, "light goldenrod4");
    
    /**
     * "light goldenrod yellow" is 194, the only three-word name in this block that extends another
     * key. Lookup for "light goldenrod" still returns 189.
     */
    public static final int VALUE_194_TYPE = 194;
    public static final ColorEnumStringType VALUE_194 = new ColorEnumStringType(VALUE_194_TYPE, "light goldenrod yellow");
    
    /**
     * "light pink" is 195 and its forms 1 to 4 are 196 to 199.
     */
    public static final int VALUE_195_TYPE = 195;
    public static final ColorEnumStringType VALUE_195 = new ColorEnumStringType(VALUE_195_TYPE, "light pink");
    
    public static final int VALUE_196_TYPE = 196;
    public static final ColorEnumStringType VALUE_196 = new ColorEnumStringType(VALUE_196_TYPE, "light pink1");
    
    public static final int VALUE_197_TYPE = 197;
    public static final ColorEnumStringType VALUE_197 = new ColorEnumStringType(VALUE_197_TYPE, "light pink2");
    
    public static final int VALUE_198_TYPE = 198;
    public static final ColorEnumStringType VALUE_198 = new ColorEnumStringType(VALUE_198_TYPE, "light pink3");
    
    public static final int VALUE_199_TYPE = 199;
    public static final ColorEnumStringType VALUE_199 = new ColorEnumStringType(VALUE_199_TYPE, "light pink4");
    
    /**
     * "light salmon" is 200, and "light salmon2" to "light salmon4" are 201 to 203, with no "1"
     * form.
     */
    public static final int VALUE_200_TYPE = 200;
    public static final ColorEnumStringType VALUE_200 = new ColorEnumStringType(VALUE_200_TYPE, "light salmon");
    
    public static final int VALUE_201_TYPE = 201;
    public static final ColorEnumStringType VALUE_201 = new ColorEnumStringType(VALUE_201_TYPE, "light salmon2");
    
    public static final int VALUE_202_TYPE = 202;
    public static final ColorEnumStringType VALUE_202 = new ColorEnumStringType(VALUE_202_TYPE, "light salmon3");
    
    public static final int VALUE_203_TYPE = 203;
    public static final ColorEnumStringType VALUE_203 = new ColorEnumStringType(VALUE_203_TYPE, "light salmon4");
    
    /**
     * "light sea green" is 204. It is not one of the "sea green" variants at 301 to 305.
     */
    public static final int VALUE_204_TYPE = 204;
    public static final ColorEnumStringType VALUE_204 = new ColorEnumStringType(VALUE_204_TYPE, "light sea green");
    
    /**
     * "light sky blue" is 205, followed by its 2 to 4 forms at 206 to 208.
     */
    public static final int VALUE_205_TYPE = 205;
    public static final ColorEnumStringType VALUE_205 = new ColorEnumStringType(VALUE_205_TYPE, "light sky blue");
    
    public static final int VALUE_206_TYPE = 206;
    public static final ColorEnumStringType VALUE_206 = new ColorEnumStringType(VALUE_206_TYPE, "light sky blue2");
    
    public static final int VALUE_207_TYPE = 207;
    public static final ColorEnumStringType VALUE_207 = new ColorEnumStringType(VALUE_207_TYPE, "light sky blue3");
    
    public static final int VALUE_208_TYPE = 208;
    public static final ColorEnumStringType VALUE_208 = new ColorEnumStringType(VALUE_208_TYPE, "light sky blue4");
    
    /**
     * "light slate blue" is 209 and "light slate gray" is 210. Neither has suffixed forms.
     */
    public static final int VALUE_209_TYPE = 209;
    public static final ColorEnumStringType VALUE_209 = new ColorEnumStringType(VALUE_209_TYPE, "light slate blue");
    
    public static final int VALUE_210_TYPE = 210;
    public static final ColorEnumStringType VALUE_210 = new ColorEnumStringType(VALUE_210_TYPE, "light slate gray");
    
    /**
     * "light steel blue" is 211 with 1 to 4 at 212 to 215, contiguous.
     */
    public static final int VALUE_211_TYPE = 211;
    public static final ColorEnumStringType VALUE_211 = new ColorEnumStringType(VALUE_211_TYPE, "light steel blue");
    
    public static final int VALUE_212_TYPE = 212;
    public static final ColorEnumStringType VALUE_212 = new ColorEnumStringType(VALUE_212_TYPE, "light steel blue1");
    
    public static final int VALUE_213_TYPE = 213;
    public static final ColorEnumStringType VALUE_213 = new ColorEnumStringType(VALUE_213_TYPE, "light steel blue2");
    
    public static final int VALUE_214_TYPE = 214;
    public static final ColorEnumStringType VALUE_214 = new ColorEnumStringType(VALUE_214_TYPE, "light steel blue3");
    
    public static final int VALUE_215_TYPE = 215;
    public static final ColorEnumStringType VALUE_215 = new ColorEnumStringType(VALUE_215_TYPE, "light steel blue4");
    
    /**
     * "light yellow" is 216, and "light yellow2" to "light yellow4" are 217 to 219.
     */
    public static final int VALUE_216_TYPE = 216;
    public static final ColorEnumStringType VALUE_216 = new ColorEnumStringType(VALUE_216_TYPE, "light yellow");
    
    public static final int VALUE_217_TYPE = 217;
    public static final ColorEnumStringType VALUE_217 = new ColorEnumStringType(VALUE_217_TYPE, "light yellow2");
    
    public static final int VALUE_218_TYPE = 218;
    public static final ColorEnumStringType VALUE_218 = new ColorEnumStringType(VALUE_218_TYPE, "light yellow3");
    
    public static final int VALUE_219_TYPE = 219;
    public static final ColorEnumStringType VALUE_219 = new ColorEnumStringType(VALUE_219_TYPE, "light yellow4");
    
    /**
     * "lime green" is 220 and has no variants.
     */
    public static final int VALUE_220_TYPE = 220;
    public static final ColorEnumStringType VALUE_220 = new ColorEnumStringType(VALUE_220_TYPE, "lime green");
    
    /**
     * "magenta" is 221. "magenta1" to "magenta3" appear later at 414 to 416, and no "magenta4" is
     * defined.
     */
    public static final int VALUE_221_TYPE = 221;
    public static final ColorEnumStringType VALUE_221 = new ColorEnumStringType(VALUE_221_TYPE, "magenta");
    
    /**
     * "maroon" is 222, and "maroon1" to "maroon4" are 417 to 420.
     */
    public static final int VALUE_222_TYPE = 222;
    public static final ColorEnumStringType VALUE_222 = new ColorEnumStringType(VALUE_222_TYPE, "maroon");
    
    /**
     * "medium aquamarine" is 223 and "medium blue" is 224, both single constants.
     */
    public static final int VALUE_223_TYPE = 223;
    public static final ColorEnumStringType VALUE_223 = new ColorEnumStringType(VALUE_223_TYPE, "medium aquamarine");
    
    public static final int VALUE_224_TYPE = 224;
    public static final ColorEnumStringType VALUE_224 = new ColorEnumStringType(VALUE_224_TYPE, "medium blue");
    
    /**
     * "medium forest green" is 225 and "medium goldenrod" is 226. Neither has numbered forms.
     */
    public static final int VALUE_225_TYPE = 225;
    public static final ColorEnumStringType VALUE_225 = new ColorEnumStringType(VALUE_225_TYPE, "medium forest green");
    
    public static final int VALUE_226_TYPE = 226;
    public static final ColorEnumStringType VALUE_226 = new ColorEnumStringType(VALUE_226_TYPE, "medium goldenrod");
    
    /**
     * "medium orchid" is 227 with variants 1 to 4 at 228 to 231.
     */
    public static final int VALUE_227_TYPE = 227;
    public static final ColorEnumStringType VALUE_227 = new ColorEnumStringType(VALUE_227_TYPE, "medium orchid");
    
    public static final int VALUE_228_TYPE = 228;
    public static final ColorEnumStringType VALUE_228 = new ColorEnumStringType(VALUE_228_TYPE, "medium orchid1");
    
    public static final int VALUE_229_TYPE = 229;
    public static final ColorEnumStringType VALUE_229 = new ColorEnumStringType(VALUE_229_TYPE, "medium orchid2");
    
    public static final int VALUE_230_TYPE = 230;
    public static final ColorEnumStringType VALUE_230 = new ColorEnumStringType(VALUE_230_TYPE, "medium orchid3");
    
    public static final int VALUE_231_TYPE = 231;
    public static final ColorEnumStringType VALUE_231 = new ColorEnumStringType(VALUE_231_TYPE, "medium orchid4");
    
    /**
     * "medium purple" is 232 with variants at 233 to 236. The plain "purple" is 438 and its
     * variants are at 439 to 442.
     */
    public static final int VALUE_232_TYPE = 232;
    public static final ColorEnumStringType VALUE_232 = new ColorEnumStringType(VALUE_232_TYPE, "medium purple");
    
    public static final int VALUE_233_TYPE = 233;
    public static final ColorEnumStringType VALUE_233 = new ColorEnumStringType(VALUE_233_TYPE, "medium purple1");
    
    public static final int VALUE_234_TYPE = 234;
    public static final ColorEnumStringType VALUE_234 = new ColorEnumStringType(VALUE_234_TYPE, "medium purple2");
    
    public static final int VALUE_235_TYPE = 235;
    public static final ColorEnumStringType VALUE_235 = new ColorEnumStringType(VALUE_235_TYPE, "medium purple3");
    
    public static final int VALUE_236_TYPE = 236;
    public static final ColorEnumStringType VALUE_236 = new ColorEnumStringType(VALUE_236_TYPE, "medium purple4");
    
    /**
     * From 237 to 242 come single names: "medium sea green", "medium slate blue", "medium spring
     * green", "medium turquoise", "medium violet red" and "midnight blue", each with its own code
     * and none with variants.
     */
    public static final int VALUE_237_TYPE = 237;
    public static final ColorEnumStringType VALUE_237 = new ColorEnumStringType(VALUE_237_TYPE, "medium sea green");
    
    public static final int VALUE_238_TYPE = 238;
    public static final ColorEnumStringType VALUE_238 = new ColorEnumStringType(VALUE_238_TYPE, "medium slate blue");
    
    public static final int VALUE_239_TYPE = 239;
    public static final ColorEnumStringType VALUE_239 = new ColorEnumStringType(VALUE_239_TYPE, "medium spring green");
    
    public static final int VALUE_240_TYPE = 240;
    public static final ColorEnumStringType VALUE_240 = new ColorEnumStringType(VALUE_240_TYPE, "medium turquoise");
    
    public static final int VALUE_241_TYPE = 241;
    public static final ColorEnumStringType VALUE_241 = new ColorEnumStringType(VALUE_241_TYPE, "medium violet red");
    
    public static final int VALUE_242_TYPE = 242;
    public static final ColorEnumStringType VALUE_242 = new ColorEnumStringType(VALUE_242_TYPE, "midnight blue");
    
    /**
     * "mint cream" is 243 and has no variants.
     */
    public static final int VALUE_243_TYPE = 243;
    public static final ColorEnumStringType VALUE_243 = new ColorEnumStringType(VALUE_243_TYPE, "mint cream");
    
    /**
     * "misty rose" is 244, and "misty rose2" to "misty rose4" are 245 to 247.
     */
    public static final int VALUE_244_TYPE = 244;
    public static final ColorEnumStringType VALUE_244 = new ColorEnumStringType(VALUE_244_TYPE, "misty rose");
    
    public static final int VALUE_245_TYPE = 245;
    public static final ColorEnumStringType VALUE_245 = new ColorEnumStringType(VALUE_245_TYPE, "misty rose2");
    
    public static final int VALUE_246_TYPE = 246;
    public static final ColorEnumStringType VALUE_246 = new ColorEnumStringType(VALUE_246_TYPE, "misty rose3");
    
    public static final int VALUE_247_TYPE = 247;
    public static final ColorEnumStringType VALUE_247 = new ColorEnumStringType(VALUE_247_TYPE, "misty rose4");
    
    /**
     * "navajo white" is 248 with its 2 to 4 forms at 249 to 251.
     */
    public static final int VALUE_248_TYPE = 248;
    public static final ColorEnumStringType VALUE_248 = new ColorEnumStringType(VALUE_248_TYPE, "navajo white");
    
    public static final int VALUE_249_TYPE = 249;
    public static final ColorEnumStringType VALUE_249 = new ColorEnumStringType(VALUE_249_TYPE, "navajo white2");
    
    public static final int VALUE_250_TYPE = 250;
    public static final ColorEnumStringType VALUE_250 = new ColorEnumStringType(VALUE_250_TYPE, "navajo white3");
    
    public static final int VALUE_251_TYPE = 251;
    public static final ColorEnumStringType VALUE_251 = new ColorEnumStringType(VALUE_251_TYPE, "navajo white4");
    
    /**
     * "navy" is 252 and "old lace" is 253, both single constants.
     */
    public static final int VALUE_252_TYPE = 252;
    public static final ColorEnumStringType VALUE_252 = new ColorEnumStringType(VALUE_252_TYPE, "navy");
    
    public static final int VALUE_253_TYPE = 253;
    public static final ColorEnumStringType VALUE_253 = new ColorEnumStringType(VALUE_253_TYPE, "old lace");
    
    /**
     * "olive drab" is 254, and its 1 to 4 forms are 255 to 258.
     */
    public static final int VALUE_254_TYPE = 254;
    public static final ColorEnumStringType VALUE_254 = new ColorEnumStringType(VALUE_254_TYPE, "olive drab");
    
    public static final int VALUE_255_TYPE = 255;
    public static final ColorEnumStringType VALUE_255 = new ColorEnumStringType(VALUE_255_TYPE, "olive drab1");
    
    public static final int VALUE_256_TYPE = 256;
    public static final ColorEnumStringType VALUE_256 = new ColorEnumStringType(VALUE_256_TYPE, "olive drab2");
    
    public static final int VALUE_257_TYPE = 257;
    public static final ColorEnumStringType VALUE_257 = new ColorEnumStringType(VALUE_257_TYPE, "olive drab3");
    
    public static final int VALUE_258_TYPE = 258;
    public static final ColorEnumStringType VALUE_258 = new ColorEnumStringType(VALUE_258_TYPE, "olive drab4");
    
    /**
     * "orange" is 259. Its numbered forms "orange1" to "orange4" sit at 422 to 425, while the next
     * code, 260, belongs to "orange red".
     */
    public static final int VALUE_259_TYPE = 259;
    public static final ColorEnumStringType VALUE_259 = new ColorEnumStringType(VALUE_259_TYPE, "orange");
    
    /**
     * "orange red" is 260, followed by "orange red2" to "orange red4" at 261 to 263.
     */
    public static final int VALUE_260_TYPE = 260;
    public static final ColorEnumStringType VALUE_260 = new ColorEnumStringType(VALUE_260_TYPE, "orange red");
    
    public static final int VALUE_261_TYPE = 261;
    public static final ColorEnumStringType VALUE_261 = new ColorEnumStringType(VALUE_261_TYPE, "orange red2");
    
    public static final int VALUE_262_TYPE = 262;
    public static final ColorEnumStringType VALUE_262 = new ColorEnumStringType(VALUE_262_TYPE, "orange red3");
    
    public static final int VALUE_263_TYPE = 263;
    public static final ColorEnumStringType VALUE_263 = new ColorEnumStringType(VALUE_263_TYPE, "orange red4");
    
    /**
     * "orchid" is 264, and "orchid1" to "orchid4" are declared later at 426 to 429.
     */
    public static final int VALUE_264_TYPE = 264;
    public static final ColorEnumStringType VALUE_264 = new ColorEnumStringType(VALUE_264_TYPE, "orchid");
    
    /**
     * "pale goldenrod" is 265 and has no variants.
     */
    public static final int VALUE_265_TYPE = 265;
    public static final ColorEnumStringType VALUE_265 = new ColorEnumStringType(VALUE_265_TYPE, "pale goldenrod");
    
    /**
     * "pale green" is 266 with 1 to 4 at 267 to 270.
     */
    public static final int VALUE_266_TYPE = 266;
    public static final ColorEnumStringType VALUE_266 = new ColorEnumStringType(VALUE_266_TYPE, "pale green");
    
    public static final int VALUE_267_TYPE = 267;
    public static final ColorEnumStringType VALUE_267 = new ColorEnumStringType(VALUE_267_TYPE, "pale green1");
    
    public static final int VALUE_268_TYPE = 268;
    public static final ColorEnumStringType VALUE_268 = new ColorEnumStringType(VALUE_268_TYPE, "pale green2");
    
    public static final int VALUE_269_TYPE = 269;
    public static final ColorEnumStringType VALUE_269 = new ColorEnumStringType(VALUE_269_TYPE, "pale green3");
    
    public static final int VALUE_270_TYPE = 270;
    public static final ColorEnumStringType VALUE_270 = new ColorEnumStringType(VALUE_270_TYPE, "pale green4");
    
    /**
     * "pale turquoise" is 271 with variants at 272 to 275.
     */
    public static final int VALUE_271_TYPE = 271;
    public static final ColorEnumStringType VALUE_271 = new ColorEnumStringType(VALUE_271_TYPE, "pale turquoise");
    
    public static final int VALUE_272_TYPE = 272;
    public static final ColorEnumStringType VALUE_272 = new ColorEnumStringType(VALUE_272_TYPE, "pale turquoise1");
    
    public static final int VALUE_273_TYPE = 273;
    public static final ColorEnumStringType VALUE_273 = new ColorEnumStringType(VALUE_273_TYPE, "pale turquoise2");
    
    public static final int VALUE_274_TYPE = 274;
    public static final ColorEnumStringType VALUE_274 = new ColorEnumStringType(VALUE_274_TYPE, "pale turquoise3");
    
    public static final int VALUE_275_TYPE = 275;
    public static final ColorEnumStringType VALUE_275 = new ColorEnumStringType(VALUE_275_TYPE, "pale turquoise4");
    
    /**
     * "pale violet red" is 276 with variants at 277 to 280. It is a different key from "violet
     * red" at 336.
     */
    public static final int VALUE_276_TYPE = 276;
    public static final ColorEnumStringType VALUE_276 = new ColorEnumStringType(VALUE_276_TYPE, "pale violet red");
    
    public static final int VALUE_277_TYPE = 277;
    public static final ColorEnumStringType VALUE_277 = new ColorEnumStringType(VALUE_277_TYPE, "pale violet red1");
    
    public static final int VALUE_278_TYPE = 278;
    public static final ColorEnumStringType VALUE_278 = new ColorEnumStringType(VALUE_278_TYPE, "pale violet red2");
    
    public static final int VALUE_279_TYPE = 279;
    public static final ColorEnumStringType VALUE_279 = new ColorEnumStringType(VALUE_279_TYPE, "pale violet red3");
    
    public static final int VALUE_280_TYPE = 280;
    public static final ColorEnumStringType VALUE_280 = new ColorEnumStringType(VALUE_280_TYPE, "pale violet red4");
    
    /**
     * "papaya whip" is 281, a single constant.
     */
    public static final int VALUE_281_TYPE = 281;
    public static final ColorEnumStringType VALUE_281 = new ColorEnumStringType(VALUE_281_TYPE, "papaya whip");
    
    /**
     * "peach puff" is 282, and "peach puff2" to "peach puff4" are 283 to 285.
     */
    public static final int VALUE_282_TYPE = 282;
    public static final ColorEnumStringType VALUE_282 = new ColorEnumStringType(VALUE_282_TYPE, "peach puff");
    
    public static final int VALUE_283_TYPE = 283;
    public static final ColorEnumStringType VALUE_283 = new ColorEnumStringType(VALUE_283_TYPE, "peach puff2");
    
    public static final int VALUE_284_TYPE = 284;
    public static final ColorEnumStringType VALUE_284 = new ColorEnumStringType(VALUE_284_TYPE, "peach puff3");
    
    public static final int VALUE_285_TYPE = 285;
    public static final ColorEnumStringType VALUE_285 = new ColorEnumStringType(VALUE_285_TYPE, "peach puff4");
    
    /**
     * "pink" is 286. "pink2" to "pink4" appear at 431 to 433 with no "pink1", so valueOf("pink1")
     * throws.
     */
    public static final int VALUE_286_TYPE = 286;
    public static final ColorEnumStringType VALUE_286 = new ColorEnumStringType(VALUE_286_TYPE, "pink");
    
    /**
     * "plum" is 287, and "plum1" to "plum4" are 434 to 437.
     */
    public static final int VALUE_287_TYPE = 287;
    public static final ColorEnumStringType VALUE_287 = new ColorEnumStringType(VALUE_287_TYPE, "plum");
    
    /**
     * "powder blue" is 288 and has no variants.
     */
    public static final int VALUE_288_TYPE = 288;
    public static final ColorEnumStringType VALUE_288 = new ColorEnumStringType(VALUE_288_TYPE, "powder blue");
    
    /**
     * "red" is 289. Only "red1" and "red2" exist as numbered forms, at 443 and 444.
     */
    public static final int VALUE_289_TYPE = 289;
    public static final ColorEnumStringType VALUE_289 = new ColorEnumStringType(VALUE_289_TYPE, "red");
    
    /**
     * "rosy brown" is 290 with variants 1 to 4 at 291 to 294.
     */
    public static final int VALUE_290_TYPE = 290;
    public static final ColorEnumStringType VALUE_290 = new ColorEnumStringType(VALUE_290_TYPE, "rosy brown");
    
    public static final int VALUE_291_TYPE = 291;
    public static final ColorEnumStringType VALUE_291 = new ColorEnumStringType(VALUE_291_TYPE, "rosy brown1");
    
    public static final int VALUE_292_TYPE = 292;
    public static final ColorEnumStringType VALUE_292 = new ColorEnumStringType(VALUE_292_TYPE, "rosy brown2");
    
    public static final int VALUE_293_TYPE = 293;
    public static final ColorEnumStringType VALUE_293 = new ColorEnumStringType(VALUE_293_TYPE, "rosy brown3");
    
    public static final int VALUE_294_TYPE = 294;
    public static final ColorEnumStringType VALUE_294 = new ColorEnumStringType(VALUE_294_TYPE, "rosy brown4");
    
    /**
     * "royal blue" is 295 with variants 1 to 4 at 296 to 299.
     */
    public static final int VALUE_295_TYPE = 295;
    public static final ColorEnumStringType VALUE_295 = new ColorEnumStringType(VALUE_295_TYPE, "royal blue");
    
    public static final int VALUE_296_TYPE = 296;
    public static final ColorEnumStringType VALUE_296 = new ColorEnumStringType(VALUE_296_TYPE, "royal blue1");
    
    public static final int VALUE_297_TYPE = 297;
    public static final ColorEnumStringType VALUE_297 = new ColorEnumStringType(VALUE_297_TYPE, "royal blue2");
    
    public static final int VALUE_298_TYPE = 298;
    public static final ColorEnumStringType VALUE_298 = new ColorEnumStringType(VALUE_298_TYPE, "royal blue3");
    
    public static final int VALUE_299_TYPE = 299;
    public static final ColorEnumStringType VALUE_299 = new ColorEnumStringType(VALUE_299_TYPE, "royal blue4");
    
    /**
     * "sandy brown" is 300, a single constant.
     */
    public static final int VALUE_300_TYPE = 300;
    public static final ColorEnumStringType VALUE_300 = new ColorEnumStringType(VALUE_300_TYPE, "sandy brown");
    
    /**
     * "sea green" is 301 with 1 to 4 at 302 to 305.
     */
    public static final int VALUE_301_TYPE = 301;
    public static final ColorEnumStringType VALUE_301 = new ColorEnumStringType(VALUE_301_TYPE, "sea green");
    
    public static final int VALUE_302_TYPE = 302;
    public static final ColorEnumStringType VALUE_302 = new ColorEnumStringType(VALUE_302_TYPE, "sea green1");
    
    public static final int VALUE_303_TYPE = 303;
    public static final ColorEnumStringType VALUE_303 = new ColorEnumStringType(VALUE_303_TYPE, "sea green2");
    
    public static final int VALUE_304_TYPE = 304;
    public static final ColorEnumStringType VALUE_304 = new ColorEnumStringType(VALUE_304_TYPE, "sea green3");
    
    public static final int VALUE_305_TYPE = 305;
    public static final ColorEnumStringType VALUE_305 = new ColorEnumStringType(VALUE_305_TYPE, "sea green4");
    
    /**
     * "sienna" is 306, and "sienna1" to "sienna4" come later at 453 to 456.
     */
    public static final int VALUE_306_TYPE = 306;
    public static final ColorEnumStringType VALUE_306 = new ColorEnumStringType(VALUE_306_TYPE, "sienna");
    
    /**
     * "sky blue" is 307 with variants at 308 to 311.
     */
    public static final int VALUE_307_TYPE = 307;
    public static final ColorEnumStringType VALUE_307 = new ColorEnumStringType(VALUE_307_TYPE, "sky blue");
    
    public static final int VALUE_308_TYPE = 308;
    public static final ColorEnumStringType VALUE_308 = new ColorEnumStringType(VALUE_308_TYPE, "sky blue1");
    
    public static final int VALUE_309_TYPE = 309;
    public static final ColorEnumStringType VALUE_309 = new ColorEnumStringType(VALUE_309_TYPE, "sky blue2");
    
    public static final int VALUE_310_TYPE = 310;
    public static final ColorEnumStringType VALUE_310 = new ColorEnumStringType(VALUE_310_TYPE, "sky blue3");
    
    public static final int VALUE_311_TYPE = 311;
    public static final ColorEnumStringType VALUE_311 = new ColorEnumStringType(VALUE_311_TYPE, "sky blue4");
    
    /**
     * "slate blue" is 312 with variants at 313 to 316.
     */
    public static final int VALUE_312_TYPE = 312;
    public static final ColorEnumStringType VALUE_312 = new ColorEnumStringType(VALUE_312_TYPE, "slate blue");
    
    public static final int VALUE_313_TYPE = 313;
    public static final ColorEnumStringType VALUE_313 = new ColorEnumStringType(VALUE_313_TYPE, "slate blue1");
    
    public static final int VALUE_314_TYPE = 314;
    public static final ColorEnumStringType VALUE_314 = new ColorEnumStringType(VALUE_314_TYPE, "slate blue2");
    
    public static final int VALUE_315_TYPE = 315;
    public static final ColorEnumStringType VALUE_315 = new ColorEnumStringType(VALUE_315_TYPE, "slate blue3");
    
    public static final int VALUE_316_TYPE = 316;
    public static final ColorEnumStringType VALUE_316 = new ColorEnumStringType(VALUE_316_TYPE, "slate blue4");
    
    /**
     * "slate gray" is 317 with variants at 318 to 321.
     */
    public static final int VALUE_317_TYPE = 317;
    public static final ColorEnumStringType VALUE_317 = new ColorEnumStringType(VALUE_317_TYPE, "slate gray");
    
    public static final int VALUE_318_TYPE = 318;
    public static final ColorEnumStringType VALUE_318 = new ColorEnumStringType(VALUE_318_TYPE, "slate gray1");
    
    public static final int VALUE_319_TYPE = 319;
    public static final ColorEnumStringType VALUE_319 = new ColorEnumStringType(VALUE_319_TYPE, "slate gray2");
    
    public static final int VALUE_320_TYPE = 320;
    public static final ColorEnumStringType VALUE_320 = new ColorEnumStringType(VALUE_320_TYPE, "slate gray3");
    
    public static final int VALUE_321_TYPE = 321;
    public static final ColorEnumStringType VALUE_321 = new ColorEnumStringType(VALUE_321_TYPE, "slate gray4");
    
    /**
     * "spring green" is 322 with variants at 323 to 326.
     */
    public static final int VALUE_322_TYPE = 322;
    public static final ColorEnumStringType VALUE_322 = new ColorEnumStringType(VALUE_322_TYPE, "spring green");
    
    public static final int VALUE_323_TYPE = 323;
    public static final ColorEnumStringType VALUE_323 = new ColorEnumStringType(VALUE_323_TYPE, "spring green1");
    
    public static final int VALUE_324_TYPE = 324;
    public static final ColorEnumStringType VALUE_324 = new ColorEnumStringType(VALUE_324_TYPE, "spring green2");
    
    public static final int VALUE_325_TYPE = 325;
    public static final ColorEnumStringType VALUE_325 = new ColorEnumStringType(VALUE_325_TYPE, "spring green3");
    
    public static final int VALUE_326_TYPE = 326;
    public static final ColorEnumStringType VALUE_326 = new ColorEnumStringType(VALUE_326_TYPE, "spring green4");
    
    /**
     * "steel blue" is 327 with variants at 328 to 331.
     */
    public static final int VALUE_327_TYPE = 327;
    public static final ColorEnumStringType VALUE_327 = new ColorEnumStringType(VALUE_327_TYPE, "steel blue");
    
    public static final int VALUE_328_TYPE = 328;
    public static final ColorEnumStringType VALUE_328 = new ColorEnumStringType(VALUE_328_TYPE, "steel blue1");
    
    public static final int VALUE_329_TYPE = 329;
    public static final ColorEnumStringType VALUE_329 = new ColorEnumStringType(VALUE_329_TYPE, "steel blue2");
    
    public static final int VALUE_330_TYPE = 330;
    public static final ColorEnumStringType VALUE_330 = new ColorEnumStringType(VALUE_330_TYPE, "steel blue3");
    
    public static final int VALUE_331_TYPE = 331;
    public static final ColorEnumStringType VALUE_331 = new ColorEnumStringType(VALUE_331_TYPE, "steel blue4");
    
    /**
     * "tan" is 332. Only "tan1" and "tan2" follow, at 461 and 462.
     */
    public static final int VALUE_332_TYPE = 332;
    public static final ColorEnumStringType VALUE_332 = new ColorEnumStringType(VALUE_332_TYPE, "tan");
    
    /**
     * "thistle" is 333, with "thistle1" to "thistle4" at 463 to 466.
     */
    public static final int VALUE_333_TYPE = 333;
    public static final ColorEnumStringType VALUE_333 = new ColorEnumStringType(VALUE_333_TYPE, "thistle");
    
    /**
     * "turquoise" is 334 and "violet" is 335. Their numbered forms, where any exist, are declared
     * much later.
     */
    public static final int VALUE_334_TYPE = 334;
    public static final ColorEnumStringType VALUE_334 = new ColorEnumStringType(VALUE_334_TYPE, "turquoise");
    
    public static final int VALUE_335_TYPE = 335;
    public static final ColorEnumStringType VALUE_335 = new ColorEnumStringType(VALUE_335_TYPE, "violet");
    
    /**
     * "violet red" is 336 with variants 1 to 4 at 337 to 340.
     */
    public static final int VALUE_336_TYPE = 336;
    public static final ColorEnumStringType VALUE_336 = new ColorEnumStringType(VALUE_336_TYPE, "violet red");
    
    public static final int VALUE_337_TYPE = 337;
    public static final ColorEnumStringType VALUE_337 = new ColorEnumStringType(VALUE_337_TYPE, "violet red1");
    
    public static final int VALUE_338_TYPE = 338;
    public static final ColorEnumStringType VALUE_338 = new ColorEnumStringType(VALUE_338_TYPE, "violet red2");
    
    public static final int VALUE_339_TYPE = 339;
    public static final ColorEnumStringType VALUE_339 = new ColorEnumStringType(VALUE_339_TYPE, "violet red3");
    
    public static final int VALUE_340_TYPE = 340;
    public static final ColorEnumStringType VALUE_340 = new ColorEnumStringType(VALUE_340_TYPE, "violet red4");
    
    /**
     * "wheat" is 341, and "wheat1" to "wheat4" are 474 to 477.
     */
    public static final int VALUE_341_TYPE = 341;
    public static final ColorEnumStringType VALUE_341 = new ColorEnumStringType(VALUE_341_TYPE, "wheat");
    
    /**
     * "yellow" is 342, and its only numbered form, "yellow1", carries the highest code, 478.
     */
    public static final int VALUE_342_TYPE = 342;
    public static final ColorEnumStringType VALUE_342 = new ColorEnumStringType(VALUE_342_TYPE, "yellow");
    
    /**
     * "yellow green" at 343 ends the first block of names. From 344 on, the list mixes numbered
     * forms of earlier bases with new single names such as "azure" and "beige".
     */
    public static final int VALUE_343_TYPE = 343;
    public static final ColorEnumStringType VALUE_343 = new ColorEnumStringType(VALUE_343_TYPE, "yellow green");
    
    /**
     * "aquamarine1" at 344 starts the later block, and "aquamarine2" to "aquamarine4" follow at
     * 345 to 347. The base "aquamarine" remains 7.
     */
    public static final int VALUE_344_TYPE = 344;
    public static final ColorEnumStringType VALUE_344 = new ColorEnumStringType(VALUE_344_TYPE, "aquamarine1");
    
    public static final int VALUE_345_TYPE = 345;
    public static final ColorEnumStringType VALUE_345 = new ColorEnumStringType(VALUE_345_TYPE, "aquamarine2");
    
    public static final int VALUE_346_TYPE = 346;
    public static final ColorEnumStringType VALUE_346 = new ColorEnumStringType(VALUE_346_TYPE, "aquamarine3");
    
    public static final int VALUE_347_TYPE = 347;
    public static final ColorEnumStringType VALUE_347 = new ColorEnumStringType(VALUE_347_TYPE, "aquamarine4");
    
    /**
     * "azure" first appears here at 348, with "azure2" to "azure4" at 349 to 351 and no "azure1".
     */
    public static final int VALUE_348_TYPE = 348;
    public static final ColorEnumStringType VALUE_348 = new ColorEnumStringType(VALUE_348_TYPE, "azure");
    
    public static final int VALUE_349_TYPE = 349;
    public static final ColorEnumStringType VALUE_349 = new ColorEnumStringType(VALUE_349_TYPE, "azure2");
    
    public static final int VALUE_350_TYPE = 350;
    public static final ColorEnumStringType VALUE_350 = new ColorEnumStringType(VALUE_350_TYPE, "azure3");
    
    public static final int VALUE_351_TYPE = 351;
    public static final ColorEnumStringType VALUE_351 = new ColorEnumStringType(VALUE_351_TYPE, "azure4");
    
    /**
     * "beige" is 352, and "bisque" is 353 with its 2 to 4 forms at 354 to 356.
     */
    public static final int VALUE_352_TYPE = 352;
    public static final ColorEnumStringType VALUE_352 = new ColorEnumStringType(VALUE_352_TYPE, "beige");
    
    public static final int VALUE_353_TYPE = 353;
    public static final ColorEnumStringType VALUE_353 = new ColorEnumStringType(VALUE_353_TYPE, "bisque");
    
    public static final int VALUE_354_TYPE = 354;
    public static final ColorEnumStringType VALUE_354 = new ColorEnumStringType(VALUE_354_TYPE, "bisque2");
    
    public static final int VALUE_355_TYPE = 355;
    public static final ColorEnumStringType VALUE_355 = new ColorEnumStringType(VALUE_355_TYPE, "bisque3");
    
    public static final int VALUE_356_TYPE = 356;
    public static final ColorEnumStringType VALUE_356 = new ColorEnumStringType(VALUE_356_TYPE, "bisque4");
    
    /**
     * "blue1" is 357, so the blue family spans 10 and 357 to 360.
     */
    public static final int VALUE_357_TYPE = 357;
    public static final ColorEnumStringType VALUE_357 = new ColorEnumStringType(VALUE_357_TYPE, "blue1");
    
    public static final int VALUE_358_TYPE = 358;
    public static final ColorEnumStringType VALUE_358 = new ColorEnumStringType(VALUE_358_TYPE, "blue2");
    
    public static final int VALUE_359_TYPE = 359;
    public static final ColorEnumStringType VALUE_359 = new ColorEnumStringType(VALUE_359_TYPE, "blue3");
    
    public static final int VALUE_360_TYPE = 360;
    public static final ColorEnumStringType VALUE_360 = new ColorEnumStringType(VALUE_360_TYPE, "blue4");
    
    public static final int VALUE_361_TYPE = 361;
    public static final ColorEnumStringType VALUE_361 = new ColorEnumStringType(VALUE_361_TYPE, "brown1");
    
    public static final int VALUE_362_TYPE = 362;
    public static final ColorEnumStringType VALUE_362 = new ColorEnumStringType(VALUE_362_TYPE, "brown2");
    
    public static final int VALUE_363_TYPE = 363;
    public static final ColorEnumStringType VALUE_363 = new ColorEnumStringType(VALUE_363_TYPE, "brown3");
    
    /**
     * The burlywood family has only numbered forms, "burlywood1" to "burlywood4" at 364 to 367. No
     * bare "burlywood" is defined, so valueOf("burlywood") throws.
     */
    public static final int VALUE_364_TYPE = 364;
    public static final ColorEnumStringType VALUE_364 = new ColorEnumStringType(VALUE_364_TYPE, "burlywood1");
    
    public static final int VALUE_365_TYPE = 365;
    public static final ColorEnumStringType VALUE_365 = new ColorEnumStringType(VALUE_365_TYPE, "burlywood2");
    
    public static final int VALUE_366_TYPE = 366;
    public static final ColorEnumStringType VALUE_366 = new ColorEnumStringType(VALUE_366_TYPE, "burlywood3");
    
    public static final int VALUE_367_TYPE = 367;
    public static final ColorEnumStringType VALUE_367 = new ColorEnumStringType(VALUE_367_TYPE, "burlywood4");
    
    /**
     * "chartreuse" is 368, followed by its 2 to 4 forms at 369 to 371, and then "chocolate" at
     * 372.
     */
    public static final int VALUE_368_TYPE = 368;
    public static final ColorEnumStringType VALUE_368 = new ColorEnumStringType(VALUE_368_TYPE, "chartreuse");
    
    public static final int VALUE_369_TYPE = 369;
    public static final ColorEnumStringType VALUE_369 = new ColorEnumStringType(VALUE_369_TYPE, "chartreuse2");
    
    public static final int VALUE_370_TYPE = 370;
    public static final ColorEnumStringType VALUE_370 = new ColorEnumStringType(VALUE_370_TYPE, "chartreuse3");
    
    public static final int VALUE_371_TYPE = 371;
    public static final ColorEnumStringType VALUE_371 = new ColorEnumStringType(VALUE_371_TYPE, "chartreuse4");
    
    public static final int VALUE_372_TYPE = 372;
    public static final ColorEnumStringType VALUE_372 = new ColorEnumStringType(VALUE_372_TYPE, "chocolate");
    
    public static final int VALUE_373_TYPE = 373;
    public static final ColorEnumStringType VALUE_373 = new ColorEnumStringType(VALUE_373_TYPE, "coral2");
    
    public static final int VALUE_374_TYPE = 374;
    public static final ColorEnumStringType VALUE_374 = new ColorEnumStringType(VALUE_374_TYPE, "coral3");
    
    public static final int VALUE_375_TYPE = 375;
    public static final ColorEnumStringType VALUE_375 = new ColorEnumStringType(VALUE_375_TYPE, "coral4");
    
    /**
     * "cornsilk" is 376 with its 2 to 4 forms at 377 to 379.
     */
    public static final int VALUE_376_TYPE = 376;
    public static final ColorEnumStringType VALUE_376 = new ColorEnumStringType(VALUE_376_TYPE, "cornsilk");
    
    public static final int VALUE_377_TYPE = 377;
    public static final ColorEnumStringType VALUE_377 = new ColorEnumStringType(VALUE_377_TYPE, "cornsilk2");
    
    public static final int VALUE_378_TYPE = 378;
    public static final ColorEnumStringType VALUE_378 = new ColorEnumStringType(VALUE_378_TYPE, "cornsilk3");
    
    public static final int VALUE_379_TYPE = 379;
    public static final ColorEnumStringType VALUE_379 = new ColorEnumStringType(VALUE_379_TYPE, "cornsilk4");
    
    /**
     * "cyan1" is 380, a different instance from the base "cyan" at 20.
     */
    public static final int VALUE_380_TYPE = 380;
    public static final ColorEnumStringType VALUE_380 = new ColorEnumStringType(VALUE_380_TYPE, "cyan1");
    
    public static final int VALUE_381_TYPE = 381;
    public static final ColorEnumStringType VALUE_381 = new ColorEnumStringType(VALUE_381_TYPE, "cyan2");
    
    public static final int VALUE_382_TYPE = 382;
    public static final ColorEnumStringType VALUE_382 = new ColorEnumStringType(VALUE_382_TYPE, "cyan3");
    
    public static final int VALUE_383_TYPE = 383;
    public static final ColorEnumStringType VALUE_383 = new ColorEnumStringType(VALUE_383_TYPE, "cyan4");
    
    public static final int VALUE_384_TYPE = 384;
    public static final ColorEnumStringType VALUE_384 = new ColorEnumStringType(VALUE_384_TYPE, "firebrick1");
    
    public static final int VALUE_385_TYPE = 385;
    public static final ColorEnumStringType VALUE_385 = new ColorEnumStringType(VALUE_385_TYPE, "firebrick2");
    
    public static final int VALUE_386_TYPE = 386;
    public static final ColorEnumStringType VALUE_386 = new ColorEnumStringType(VALUE_386_TYPE, "firebrick3");
    
    /**
     * "gainsboro" is 387, a single name placed among numbered forms.
     */
    public static final int VALUE_387_TYPE = 387;
    public static final ColorEnumStringType VALUE_387 = new ColorEnumStringType(VALUE_387_TYPE, "gainsboro");
    
    public static final int VALUE_388_TYPE = 388;
    public static final ColorEnumStringType VALUE_388 = new ColorEnumStringType(VALUE_388_TYPE, "gold1");
    
    public static final int VALUE_389_TYPE = 389;
    public static final ColorEnumStringType VALUE_389 = new ColorEnumStringType(VALUE_389_TYPE, "gold2");
    
    public static final int VALUE_390_TYPE = 390;
    public static final ColorEnumStringType VALUE_390 = new ColorEnumStringType(VALUE_390_TYPE, "gold3");
    
    public static final int VALUE_391_TYPE = 391;
    public static final ColorEnumStringType VALUE_391 = new ColorEnumStringType(VALUE_391_TYPE, "gold4");
    
    public static final int VALUE_392_TYPE = 392;
    public static final ColorEnumStringType VALUE_392 = new ColorEnumStringType(VALUE_392_TYPE, "goldenrod1");
    
    public static final int VALUE_393_TYPE = 393;
    public static final ColorEnumStringType VALUE_393 = new ColorEnumStringType(VALUE_393_TYPE, "goldenrod2");
    
    public static final int VALUE_394_TYPE = 394;
    public static final ColorEnumStringType VALUE_394 = new ColorEnumStringType(VALUE_394_TYPE, "goldenrod3");
    
    public static final int VALUE_395_TYPE = 395;
    public static final ColorEnumStringType VALUE_395 = new ColorEnumStringType(VALUE_395_TYPE, "goldenrod4");
    
    public static final int VALUE_396_TYPE = 396;
    public static final ColorEnumStringType VALUE_396 = new ColorEnumStringType(VALUE_396_TYPE, "green1");
    
    public static final int VALUE_397_TYPE = 397;
    public static final ColorEnumStringType VALUE_397 = new ColorEnumStringType(VALUE_397_TYPE, "green2");
    
    public static final int VALUE_398_TYPE = 398;
    public static final ColorEnumStringType VALUE_398 = new ColorEnumStringType(VALUE_398_TYPE, "green3");
    
    public static final int VALUE_399_TYPE = 399;
    public static final ColorEnumStringType VALUE_399 = new ColorEnumStringType(VALUE_399_TYPE, "green4");
    
    /**
     * "honeydew" is 400 with 2 to 4 at 401 to 403, and "ivory" follows at 404 with 2 to 4 at 405
     * to 407.
     */
    public static final int VALUE_400_TYPE = 400;
    public static final ColorEnumStringType VALUE_400 = new ColorEnumStringType(VALUE_400_TYPE, "honeydew");
    
    public static final int VALUE_401_TYPE = 401;
    public static final ColorEnumStringType VALUE_401 = new ColorEnumStringType(VALUE_401_TYPE, "honeydew2");
    
    public static final int VALUE_402_TYPE = 402;
    public static final ColorEnumStringType VALUE_402 = new ColorEnumStringType(VALUE_402_TYPE, "honeydew3");
    
    public static final int VALUE_403_TYPE = 403;
    public static final ColorEnumStringType VALUE_403 = new ColorEnumStringType(VALUE_403_TYPE, "honeydew4");
    
    public static final int VALUE_404_TYPE = 404;
    public static final ColorEnumStringType VALUE_404 = new ColorEnumStringType(VALUE_404_TYPE, "ivory");
    
    public static final int VALUE_405_TYPE = 405;
    public static final ColorEnumStringType VALUE_405 = new ColorEnumStringType(VALUE_405_TYPE, "ivory2");
    
    public static final int VALUE_406_TYPE = 406;
    public static final ColorEnumStringType VALUE_406 = new ColorEnumStringType(VALUE_406_TYPE, "ivory3");
    
    public static final int VALUE_407_TYPE = 407;
    public static final ColorEnumStringType VALUE_407 = new ColorEnumStringType(VALUE_407_TYPE, "ivory4");
    
    public static final int VALUE_408_TYPE = 408;
    public static final ColorEnumStringType VALUE_408 = new ColorEnumStringType(VALUE_408_TYPE, "khaki1");
    
    public static final int VALUE_409_TYPE = 409;
    public static final ColorEnumStringType VALUE_409 = new ColorEnumStringType(VALUE_409_TYPE, "khaki2");
    
    public static final int VALUE_410_TYPE = 410;
    public static final ColorEnumStringType VALUE_410 = new ColorEnumStringType(VALUE_410_TYPE, "khaki3");
    
    public static final int VALUE_411_TYPE = 411;
    public static final ColorEnumStringType VALUE_411 = new ColorEnumStringType(VALUE_411_TYPE, "khaki4");
    
    /**
     * "lavender" is 412 and "linen" is 413. The key "lavender" is distinct from "lavender blush"
     * at 170.
     */
    public static final int VALUE_412_TYPE = 412;
    public static final ColorEnumStringType VALUE_412 = new ColorEnumStringType(VALUE_412_TYPE, "lavender");
    
    public static final int VALUE_413_TYPE = 413;
    public static final ColorEnumStringType VALUE_413 = new ColorEnumStringType(VALUE_413_TYPE, "linen");
    
    public static final int VALUE_414_TYPE = 414;
    public static final ColorEnumStringType VALUE_414 = new ColorEnumStringType(VALUE_414_TYPE, "magenta1");
    
    public static final int VALUE_415_TYPE = 415;
    public static final ColorEnumStringType VALUE_415 = new ColorEnumStringType(VALUE_415_TYPE, "magenta2");
    
    public static final int VALUE_416_TYPE = 416;
    public static final ColorEnumStringType VALUE_416 = new ColorEnumStringType(VALUE_416_TYPE, "magenta3");
    
    public static final int VALUE_417_TYPE = 417;
    public static final ColorEnumStringType VALUE_417 = new ColorEnumStringType(VALUE_417_TYPE, "maroon1");
    
    public static final int VALUE_418_TYPE = 418;
    public static final ColorEnumStringType VALUE_418 = new ColorEnumStringType(VALUE_418_TYPE, "maroon2");
    
    public static final int VALUE_419_TYPE = 419;
    public static final ColorEnumStringType VALUE_419 = new ColorEnumStringType(VALUE_419_TYPE, "maroon3");
    
    public static final int VALUE_420_TYPE = 420;
    public static final ColorEnumStringType VALUE_420 = new ColorEnumStringType(VALUE_420_TYPE, "maroon4");
    
    /**
     * "moccasin" is 421 and "peru" is 430, both single names within the later block.
     */
    public static final int VALUE_421_TYPE = 421;
    public static final ColorEnumStringType VALUE_421 = new ColorEnumStringType(VALUE_421_TYPE, "moccasin");
    
    public static final int VALUE_422_TYPE = 422;
    public static final ColorEnumStringType VALUE_422 = new ColorEnumStringType(VALUE_422_TYPE, "orange1");
    
    public static final int VALUE_423_TYPE = 423;
    public static final ColorEnumStringType VALUE_423 = new ColorEnumStringType(VALUE_423_TYPE, "orange2");
    
    public static final int VALUE_424_TYPE = 424;
    public static final ColorEnumStringType VALUE_424 = new ColorEnumStringType(VALUE_424_TYPE, "orange3");
    
    public static final int VALUE_425_TYPE = 425;
    public static final ColorEnumStringType VALUE_425 = new ColorEnumStringType(VALUE_425_TYPE, "orange4");
    
    public static final int VALUE_426_TYPE = 426;
    public static final ColorEnumStringType VALUE_426 = new ColorEnumStringType(VALUE_426_TYPE, "orchid1");
    
    public static final int VALUE_427_TYPE = 427;
    public static final ColorEnumStringType VALUE_427 = new ColorEnumStringType(VALUE_427_TYPE, "orchid2");
    
    public static final int VALUE_428_TYPE = 428;
    public static final ColorEnumStringType VALUE_428 = new ColorEnumStringType(VALUE_428_TYPE, "orchid3");
    
    public static final int VALUE_429_TYPE = 429;
    public static final ColorEnumStringType VALUE_429 = new ColorEnumStringType(VALUE_429_TYPE, "orchid4");
    
    public static final int VALUE_430_TYPE = 430;
    public static final ColorEnumStringType VALUE_430 = new ColorEnumStringType(VALUE_430_TYPE, "peru");
    
    public static final int VALUE_431_TYPE = 431;
    public static final ColorEnumStringType VALUE_431 = new ColorEnumStringType(VALUE_431_TYPE, "pink2");
    
    public static final int VALUE_432_TYPE = 432;
    public static final ColorEnumStringType VALUE_432 = new ColorEnumStringType(VALUE_432_TYPE, "pink3");
    
    public static final int VALUE_433_TYPE = 433;
    public static final ColorEnumStringType VALUE_433 = new ColorEnumStringType(VALUE_433_TYPE, "pink4");
    
    public static final int VALUE_434_TYPE = 434;
    public static final ColorEnumStringType VALUE_434 = new ColorEnumStringType(VALUE_434_TYPE, "plum1");
    
    public static final int VALUE_435_TYPE = 435;
    public static final ColorEnumStringType VALUE_435 = new ColorEnumStringType(VALUE_435_TYPE, "plum2");
    
    public static final int VALUE_436_TYPE = 436;
    public static final ColorEnumStringType VALUE_436 = new ColorEnumStringType(VALUE_436_TYPE, "plum3");
    
    public static final int VALUE_437_TYPE = 437;
    public static final ColorEnumStringType VALUE_437 = new ColorEnumStringType(VALUE_437_TYPE, "plum4");
    
    /**
     * "purple" first appears here at 438, followed by "purple1" to "purple4" at 439 to 442.
     */
    public static final int VALUE_438_TYPE = 438;
    public static final ColorEnumStringType VALUE_438 = new ColorEnumStringType(VALUE_438_TYPE, "purple");
    
    public static final int VALUE_439_TYPE = 439;
    public static final ColorEnumStringType VALUE_439 = new ColorEnumStringType(VALUE_439_TYPE, "purple1");
    
    public static final int VALUE_440_TYPE = 440;
    public static final ColorEnumStringType VALUE_440 = new ColorEnumStringType(VALUE_440_TYPE, "purple2");
    
    public static final int VALUE_441_TYPE = 441;
    public static final ColorEnumStringType VALUE_441 = new ColorEnumStringType(VALUE_441_TYPE, "purple3");
    
    public static final int VALUE_442_TYPE = 442;
    public static final ColorEnumStringType VALUE_442 = new ColorEnumStringType(VALUE_442_TYPE, "purple4");
    
    public static final int VALUE_443_TYPE = 443;
    public static final ColorEnumStringType VALUE_443 = new ColorEnumStringType(VALUE_443_TYPE, "red1");
    
    public static final int VALUE_444_TYPE = 444;
    public static final ColorEnumStringType VALUE_444 = new ColorEnumStringType(VALUE_444_TYPE, "red2");
    
    public static final int VALUE_445_TYPE = 445;
    public static final ColorEnumStringType VALUE_445 = new ColorEnumStringType(VALUE_445_TYPE, "salmon1");
    
    public static final int VALUE_446_TYPE = 446;
    public static final ColorEnumStringType VALUE_446 = new ColorEnumStringType(VALUE_446_TYPE, "salmon2");
    
    public static final int VALUE_447_TYPE = 447;
    public static final ColorEnumStringType VALUE_447 = new ColorEnumStringType(VALUE_447_TYPE, "salmon3");
    
    public static final int VALUE_448_TYPE = 448;
    public static final ColorEnumStringType VALUE_448 = new ColorEnumStringType(VALUE_448_TYPE, "salmon4");
    
    /**
     * "seashell" is 449 with 2 to 4 at 450 to 452, and "snow" is 457 with 2 to 4 at 458 to 460.
     */
    public static final int VALUE_449_TYPE = 449;
    public static final ColorEnumStringType VALUE_449 = new ColorEnumStringType(VALUE_449_TYPE, "seashell");
    
    public static final int VALUE_450_TYPE = 450;
    public static final ColorEnumStringType VALUE_450 = new ColorEnumStringType(VALUE_450_TYPE, "seashell2");
    
    public static final int VALUE_451_TYPE = 451;
    public static final ColorEnumStringType VALUE_451 = new ColorEnumStringType(VALUE_451_TYPE, "seashell3");
    
    public static final int VALUE_452_TYPE = 452;
    public static final ColorEnumStringType VALUE_452 = new ColorEnumStringType(VALUE_452_TYPE, "seashell4");
    
    public static final int VALUE_453_TYPE = 453;
    public static final ColorEnumStringType VALUE_453 = new ColorEnumStringType(VALUE_453_TYPE, "sienna1");
    
    public static final int VALUE_454_TYPE = 454;
    public static final ColorEnumStringType VALUE_454 = new ColorEnumStringType(VALUE_454_TYPE, "sienna2");
    
    public static final int VALUE_455_TYPE = 455;
    public static final ColorEnumStringType VALUE_455 = new ColorEnumStringType(VALUE_455_TYPE, "sienna3");
    
    public static final int VALUE_456_TYPE = 456;
    public static final ColorEnumStringType VALUE_456 = new ColorEnumStringType(VALUE_456_TYPE, "sienna4");
    
    public static final int VALUE_457_TYPE = 457;
    public static final ColorEnumStringType VALUE_457 = new ColorEnumStringType(VALUE_457_TYPE, "snow");
    
    public static final int VALUE_458_TYPE = 458;
    public static final ColorEnumStringType VALUE_458 = new ColorEnumStringType(VALUE_458_TYPE, "snow2");
    
    public static final int VALUE_459_TYPE = 459;
    public static final ColorEnumStringType VALUE_459 = new ColorEnumStringType(VALUE_459_TYPE, "snow3");
    
    public static final int VALUE_460_TYPE = 460;
    public static final ColorEnumStringType VALUE_460 = new ColorEnumStringType(VALUE_460_TYPE, "snow4");
    
    public static final int VALUE_461_TYPE = 461;
    public static final ColorEnumStringType VALUE_461 = new ColorEnumStringType(VALUE_461_TYPE, "tan1");
    
    public static final int VALUE_462_TYPE = 462;
    public static final ColorEnumStringType VALUE_462 = new ColorEnumStringType(VALUE_462_TYPE, "tan2");
    
    public static final int VALUE_463_TYPE = 463;
    public static final ColorEnumStringType VALUE_463 = new ColorEnumStringType(VALUE_463_TYPE, "thistle1");
    
    public static final int VALUE_464_TYPE = 464;
    public static final ColorEnumStringType VALUE_464 = new ColorEnumStringType(VALUE_464_TYPE, "thistle2");
    
    public static final int VALUE_465_TYPE = 465;
    public static final ColorEnumStringType VALUE_465 = new ColorEnumStringType(VALUE_465_TYPE, "thistle3");
    
    public static final int VALUE_466_TYPE = 466;
    public static final ColorEnumStringType VALUE_466 = new ColorEnumStringType(VALUE_466_TYPE, "thistle4");
    
    /**
     * "tomato" is 467, with "tomato2" and "tomato3" at 468 and 469 only.
     */
    public static final int VALUE_467_TYPE = 467;
    public static final ColorEnumStringType VALUE_467 = new ColorEnumStringType(VALUE_467_TYPE, "tomato");
    
    public static final int VALUE_468_TYPE = 468;
    public static final ColorEnumStringType VALUE_468 = new ColorEnumStringType(VALUE_468_TYPE, "tomato2");
    
    public static final int VALUE_469_TYPE = 469;
    public static final ColorEnumStringType VALUE_469 = new ColorEnumStringType(VALUE_469_TYPE, "tomato3");
    
    public static final int VALUE_470_TYPE = 470;
    public static final ColorEnumStringType VALUE_470 = new ColorEnumStringType(VALUE_470_TYPE, "turquoise1");
    
    public static final int VALUE_471_TYPE = 471;
    public static final ColorEnumStringType VALUE_471 = new ColorEnumStringType(VALUE_471_TYPE, "turquoise2");
    
    public static final int VALUE_472_TYPE = 472;
    public static final ColorEnumStringType VALUE_472 = new ColorEnumStringType(VALUE_472_TYPE, "turquoise3");
    
    public static final int VALUE_473_TYPE = 473;
    public static final ColorEnumStringType VALUE_473 = new ColorEnumStringType(VALUE_473_TYPE, "turquoise4");
    
    public static final int VALUE_474_TYPE = 474;
    public static final ColorEnumStringType VALUE_474 = new ColorEnumStringType(VALUE_474_TYPE, "wheat1");
    
    public static final int VALUE_475_TYPE = 475;
    public static final ColorEnumStringType VALUE_475 = new ColorEnumStringType(VALUE_475_TYPE, "wheat2");
    
    public static final int VALUE_476_TYPE = 476;
    public static final ColorEnumStringType VALUE_476 = new ColorEnumStringType(VALUE_476_TYPE, "wheat3");
    
    public static final int VALUE_477_TYPE = 477;
    public static final ColorEnumStringType VALUE_477 = new ColorEnumStringType(VALUE_477_TYPE, "wheat4");
    
    /**
     * The last constant has code 478. A new constant needs the next code, 479, a matching
     * VALUE_479 instance declared above _memberTable, and its own put in init(). Without the put,
     * valueOf and enumerate will not know the new constant.
     */
    public static final int VALUE_478_TYPE = 478;
    public static final ColorEnumStringType VALUE_478 = new ColorEnumStringType(VALUE_478_TYPE, "yellow1");
    
    
    /**
     * Static fields are initialized in textual order, so this line must stay below every VALUE_n
     * instance. If it moved above them, init() would read null constants, Hashtable.put would
     * throw NullPointerException for a null value, and class initialization would fail with
     * ExceptionInInitializerError.
     */
    private static Hashtable _memberTable = init();
    
    /**
     * The -1 holds only until the constructor body runs, which then assigns the passed code. Every
     * constant defined here ends up with a code between 0 and 478.
     */
    private int type = -1;
    /**
     * The text is set once in the constructor and never changed afterwards. toString returns it,
     * and it matches the key under which init() stores the instance.
     */
    private String stringValue = null;
    
    /**
     * Private, so instances come only from the static initializers above. That is what lets
     * callers compare constants with ==.
     */
    private ColorEnumStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }
    
    /**
     * Returns the Hashtable's value enumeration, so the order follows the table's hash buckets,
     * not the codes. Sort by getType() if a stable order is needed. No code in this class changes
     * the table after init(), so each call sees the same members.
     */
    public static Enumeration enumerate() {
        return _memberTable.elements();
    }
    
    /**
     * The returned code equals the matching VALUE_n_TYPE constant. Example:
     * valueOf("navy").getType() returns 252, which equals VALUE_252_TYPE, so a switch can use that
     * constant as a case label.
     */
    public int getType() { return this.type; }
    
    /**
     * Runs once, from the initializer of _memberTable, after all constants exist. The keys repeat
     * the constructor strings, so a change to a name must be made in both places, or valueOf and
     * toString will disagree.
     */
    private static Hashtable init() {
        // Hashtable methods are synchronized, and the table is only read after class
        // initialization, so concurrent calls to valueOf share it without extra locking.
        Hashtable members = new Hashtable();
        // Insertion order here has no effect on lookup, which goes by hash of the key. It does
        // affect nothing visible except possibly the order enumerate produces within a bucket.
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
        // "gray" and the level names are separate keys. valueOf("gray") returns code 76, and
        // valueOf("gray0") returns 77.
        members.put("gray", VALUE_76);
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
        // A put under a key that is already present replaces the earlier value and returns it, so
        // a repeated name in this list would leave only the later constant reachable through
        // valueOf.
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
        // The later block of puts begins here, mirroring the declaration order from code 344 on.
        // Keeping the put order aligned with the declarations makes missing entries easier to
        // spot.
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
        // The final entry registers code 478. Any constant added above also needs a put here, or
        // it cannot be parsed and will not appear in enumerate.
        members.put("yellow1", VALUE_478);
        // The table is kept only through _memberTable and is not exposed directly. Callers see it
        // through valueOf and enumerate.
        return members;
    }
    
    /**
     * Returns the exact text used as the lookup key, so valueOf(c.toString()) returns the same
     * instance c for each constant whose key matches its constructor text. Example:
     * VALUE_289.toString() gives "red", and valueOf("red") gives VALUE_289 back.
     */
    @Override
    public String toString() {
        return this.stringValue;
    }
    
    /**
     * Parses text into one of the constants. The input must match a key exactly, including case,
     * spacing and digits, and nothing is trimmed or normalized.
     */
    public static ColorEnumStringType valueOf(final String str) {
        Object member = null;
        // The null check keeps Hashtable.get, which throws NullPointerException on a null key,
        // from being called. A null input falls through to the IllegalArgumentException below
        // instead.
        if (str != null) {
            // Lookup uses String.equals and hashCode, so it is case-sensitive. "Red" and " red"
            // with a leading space both return null here and lead to the exception.
            member = _memberTable.get(str);
        }
        // Both a null input and an unknown name reach this branch, so callers get one exception
        // type for every invalid input.
        if (member == null) {
            // String concatenation renders a null input as the word null, so valueOf(null) yields
            // the message 'null' is not a valid ColorEnumStringType, and valueOf("Red") yields
            // 'Red' is not a valid ColorEnumStringType.
            String err = "'" + str + "' is not a valid ColorEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, because init() stores only instances of this class as values and
        // nothing else writes to the table.
        return (ColorEnumStringType) member;
    }
    
}
