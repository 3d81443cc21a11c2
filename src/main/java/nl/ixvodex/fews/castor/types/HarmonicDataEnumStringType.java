/*
 * Defines a fixed set of shared HarmonicDataEnumStringType instances, each pairing an int code
 * with a string, and maps strings back to those instances. During static initialization the
 * VALUE_n constants are created first through the private constructor, and then a Hashtable keyed
 * by each constant's string is built from them. valueOf reads that table, enumerate walks its
 * values, and readResolve sends deserialized copies through valueOf so that one string keeps one
 * instance. The table must be built after the constants, and the field order makes sure of that.
 * toString gives back the key and getType the int, so valueOf(x.toString()) returns x as long as
 * the table entry and the constructor use the same string.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Instances are compared by identity, because no equals or hashCode is declared here and Object's
 * versions apply. That only works because the constructor is private and readResolve swaps
 * deserialized copies for the shared constants. Implementing Serializable lets instances be
 * written out. Only the two instance fields go into the stream; the static table is rebuilt when
 * the class is loaded.
 */
public class HarmonicDataEnumStringType implements java.io.Serializable {
    // ----------------------------------------------------------------------
    // member variables
    // ----------------------------------------------------------------------

    public static final int VALUE_0_TYPE = 0;
    /**
     * Each constant pairs the int in VALUE_n_TYPE with a string key. Here VALUE_0 has type 0 and
     * string "A0", so valueOf("A0") returns this object and VALUE_0.getType() returns 0. The int
     * constants are compile-time constants, so they can serve as case labels in a switch on
     * getType(), which the object references cannot.
     */
    public static final HarmonicDataEnumStringType VALUE_0 = new HarmonicDataEnumStringType(VALUE_0_TYPE, "A0");

    /**
     * The int code of each constant equals the number in its name, rising by one from 0 here up to
     * 234, which makes 235 constants in all. Renumbering a constant changes what getType reports
     * but not how valueOf finds it, because lookup uses only the string.
     */
    public static final int VALUE_1_TYPE = 1;
    /**
     * Example of the pairing: VALUE_1 holds type 1 and "SA", and init puts it under the key "SA".
     * Lookups are exact and case-sensitive, so valueOf("sa") or valueOf(" SA") throws
     * IllegalArgumentException instead of returning this constant.
     */
    public static final HarmonicDataEnumStringType VALUE_1 = new HarmonicDataEnumStringType(VALUE_1_TYPE, "SA");

    public static final int VALUE_2_TYPE = 2;
    /**
     * The key "SSA" differs from "SA" only by one extra character, and the Hashtable treats them
     * as unrelated keys. A prefix or partial match never selects a constant.
     */
    public static final HarmonicDataEnumStringType VALUE_2 = new HarmonicDataEnumStringType(VALUE_2_TYPE, "SSA");

    public static final int VALUE_3_TYPE = 3;
    /**
     * From VALUE_0 to VALUE_17 the strings either end in the digit 0 or carry no digit at all.
     * Later runs are grouped by the number at the end of the string, and the int codes follow that
     * grouping rather than alphabetical order.
     */
    public static final HarmonicDataEnumStringType VALUE_3 = new HarmonicDataEnumStringType(VALUE_3_TYPE, "MSM");

    public static final int VALUE_4_TYPE = 4;
    public static final HarmonicDataEnumStringType VALUE_4 = new HarmonicDataEnumStringType(VALUE_4_TYPE, "MM");

    public static final int VALUE_5_TYPE = 5;
    public static final HarmonicDataEnumStringType VALUE_5 = new HarmonicDataEnumStringType(VALUE_5_TYPE, "MSF");

    public static final int VALUE_6_TYPE = 6;
    /**
     * This string ends in the digit zero. valueOf compares characters exactly, so an input spelled
     * with the letter O in that place would not find this constant and would throw.
     */
    public static final HarmonicDataEnumStringType VALUE_6 = new HarmonicDataEnumStringType(VALUE_6_TYPE, "MS0");

    public static final int VALUE_7_TYPE = 7;
    public static final HarmonicDataEnumStringType VALUE_7 = new HarmonicDataEnumStringType(VALUE_7_TYPE, "MF");

    public static final int VALUE_8_TYPE = 8;
    public static final HarmonicDataEnumStringType VALUE_8 = new HarmonicDataEnumStringType(VALUE_8_TYPE, "KO0");

    public static final int VALUE_9_TYPE = 9;
    public static final HarmonicDataEnumStringType VALUE_9 = new HarmonicDataEnumStringType(VALUE_9_TYPE, "MK0");

    public static final int VALUE_10_TYPE = 10;
    /**
     * "SNU" and "SN" are separate keys; valueOf("SN") returns VALUE_11 with type 11, not VALUE_10.
     */
    public static final HarmonicDataEnumStringType VALUE_10 = new HarmonicDataEnumStringType(VALUE_10_TYPE, "SNU");

    public static final int VALUE_11_TYPE = 11;
    public static final HarmonicDataEnumStringType VALUE_11 = new HarmonicDataEnumStringType(VALUE_11_TYPE, "SN");

    public static final int VALUE_12_TYPE = 12;
    public static final HarmonicDataEnumStringType VALUE_12 = new HarmonicDataEnumStringType(VALUE_12_TYPE, "MSTM");

    public static final int VALUE_13_TYPE = 13;
    public static final HarmonicDataEnumStringType VALUE_13 = new HarmonicDataEnumStringType(VALUE_13_TYPE, "MFM");

    public static final int VALUE_14_TYPE = 14;
    /**
     * Strings may begin with a digit, as "2SM" does here. They are plain Hashtable keys, so that
     * is fine for lookup, but they cannot serve as Java identifiers, and the constants are named
     * by number instead.
     */
    public static final HarmonicDataEnumStringType VALUE_14 = new HarmonicDataEnumStringType(VALUE_14_TYPE, "2SM");

    public static final int VALUE_15_TYPE = 15;
    public static final HarmonicDataEnumStringType VALUE_15 = new HarmonicDataEnumStringType(VALUE_15_TYPE, "MSQM");

    public static final int VALUE_16_TYPE = 16;
    public static final HarmonicDataEnumStringType VALUE_16 = new HarmonicDataEnumStringType(VALUE_16_TYPE, "MQM");

    public static final int VALUE_17_TYPE = 17;
    public static final HarmonicDataEnumStringType VALUE_17 = new HarmonicDataEnumStringType(VALUE_17_TYPE, "2SMN");

    public static final int VALUE_18_TYPE = 18;
    /**
     * From VALUE_18 to VALUE_59 the strings end in 1, apart from M1B, M1C and M1A, which carry the
     * 1 inside instead.
     */
    public static final HarmonicDataEnumStringType VALUE_18 = new HarmonicDataEnumStringType(VALUE_18_TYPE, "2OK1");

    public static final int VALUE_19_TYPE = 19;
    public static final HarmonicDataEnumStringType VALUE_19 = new HarmonicDataEnumStringType(VALUE_19_TYPE, "2Q1");

    public static final int VALUE_20_TYPE = 20;
    public static final HarmonicDataEnumStringType VALUE_20 = new HarmonicDataEnumStringType(VALUE_20_TYPE, "NJ1");

    public static final int VALUE_21_TYPE = 21;
    /**
     * Longer spelled-out keys such as "SIGMA1" are stored in upper case. valueOf does not change
     * case, so a caller holding lower-case text must convert it before the lookup.
     */
    public static final HarmonicDataEnumStringType VALUE_21 = new HarmonicDataEnumStringType(VALUE_21_TYPE, "SIGMA1");

    public static final int VALUE_22_TYPE = 22;
    public static final HarmonicDataEnumStringType VALUE_22 = new HarmonicDataEnumStringType(VALUE_22_TYPE, "MUK1");

    public static final int VALUE_23_TYPE = 23;
    public static final HarmonicDataEnumStringType VALUE_23 = new HarmonicDataEnumStringType(VALUE_23_TYPE, "NUJ1");

    public static final int VALUE_24_TYPE = 24;
    public static final HarmonicDataEnumStringType VALUE_24 = new HarmonicDataEnumStringType(VALUE_24_TYPE, "Q1");

    public static final int VALUE_25_TYPE = 25;
    public static final HarmonicDataEnumStringType VALUE_25 = new HarmonicDataEnumStringType(VALUE_25_TYPE, "NK1");

    public static final int VALUE_26_TYPE = 26;
    public static final HarmonicDataEnumStringType VALUE_26 = new HarmonicDataEnumStringType(VALUE_26_TYPE, "RO1");

    public static final int VALUE_27_TYPE = 27;
    public static final HarmonicDataEnumStringType VALUE_27 = new HarmonicDataEnumStringType(VALUE_27_TYPE, "NUK1");

    public static final int VALUE_28_TYPE = 28;
    /**
     * Example: valueOf("O1") returns VALUE_28, whose getType() is 28 and whose toString() is "O1"
     * again.
     */
    public static final HarmonicDataEnumStringType VALUE_28 = new HarmonicDataEnumStringType(VALUE_28_TYPE, "O1");

    public static final int VALUE_29_TYPE = 29;
    public static final HarmonicDataEnumStringType VALUE_29 = new HarmonicDataEnumStringType(VALUE_29_TYPE, "TAU1");

    public static final int VALUE_30_TYPE = 30;
    public static final HarmonicDataEnumStringType VALUE_30 = new HarmonicDataEnumStringType(VALUE_30_TYPE, "MP1");

    public static final int VALUE_31_TYPE = 31;
    /**
     * "M1B", "M1C", "M1A" and "M1" (next lines) are four distinct keys with codes 31 to 34. Note
     * that the A variant gets a higher code than the B and C variants, so code order does not
     * follow the letter order of these strings.
     */
    public static final HarmonicDataEnumStringType VALUE_31 = new HarmonicDataEnumStringType(VALUE_31_TYPE, "M1B");

    public static final int VALUE_32_TYPE = 32;
    public static final HarmonicDataEnumStringType VALUE_32 = new HarmonicDataEnumStringType(VALUE_32_TYPE, "M1C");

    public static final int VALUE_33_TYPE = 33;
    public static final HarmonicDataEnumStringType VALUE_33 = new HarmonicDataEnumStringType(VALUE_33_TYPE, "M1A");

    public static final int VALUE_34_TYPE = 34;
    public static final HarmonicDataEnumStringType VALUE_34 = new HarmonicDataEnumStringType(VALUE_34_TYPE, "M1");

    public static final int VALUE_35_TYPE = 35;
    public static final HarmonicDataEnumStringType VALUE_35 = new HarmonicDataEnumStringType(VALUE_35_TYPE, "NO1");

    public static final int VALUE_36_TYPE = 36;
    public static final HarmonicDataEnumStringType VALUE_36 = new HarmonicDataEnumStringType(VALUE_36_TYPE, "CHI1");

    public static final int VALUE_37_TYPE = 37;
    public static final HarmonicDataEnumStringType VALUE_37 = new HarmonicDataEnumStringType(VALUE_37_TYPE, "LP1");

    public static final int VALUE_38_TYPE = 38;
    public static final HarmonicDataEnumStringType VALUE_38 = new HarmonicDataEnumStringType(VALUE_38_TYPE, "PI1");

    public static final int VALUE_39_TYPE = 39;
    public static final HarmonicDataEnumStringType VALUE_39 = new HarmonicDataEnumStringType(VALUE_39_TYPE, "TK1");

    public static final int VALUE_40_TYPE = 40;
    public static final HarmonicDataEnumStringType VALUE_40 = new HarmonicDataEnumStringType(VALUE_40_TYPE, "P1");

    public static final int VALUE_41_TYPE = 41;
    public static final HarmonicDataEnumStringType VALUE_41 = new HarmonicDataEnumStringType(VALUE_41_TYPE, "SK1");

    public static final int VALUE_42_TYPE = 42;
    public static final HarmonicDataEnumStringType VALUE_42 = new HarmonicDataEnumStringType(VALUE_42_TYPE, "S1");

    public static final int VALUE_43_TYPE = 43;
    /**
     * Example: valueOf("K1") returns VALUE_43, with type 43.
     */
    public static final HarmonicDataEnumStringType VALUE_43 = new HarmonicDataEnumStringType(VALUE_43_TYPE, "K1");

    public static final int VALUE_44_TYPE = 44;
    public static final HarmonicDataEnumStringType VALUE_44 = new HarmonicDataEnumStringType(VALUE_44_TYPE, "MO1");

    public static final int VALUE_45_TYPE = 45;
    public static final HarmonicDataEnumStringType VALUE_45 = new HarmonicDataEnumStringType(VALUE_45_TYPE, "SP1");

    public static final int VALUE_46_TYPE = 46;
    public static final HarmonicDataEnumStringType VALUE_46 = new HarmonicDataEnumStringType(VALUE_46_TYPE, "PSI1");

    public static final int VALUE_47_TYPE = 47;
    public static final HarmonicDataEnumStringType VALUE_47 = new HarmonicDataEnumStringType(VALUE_47_TYPE, "RP1");

    public static final int VALUE_48_TYPE = 48;
    public static final HarmonicDataEnumStringType VALUE_48 = new HarmonicDataEnumStringType(VALUE_48_TYPE, "FI1");

    public static final int VALUE_49_TYPE = 49;
    public static final HarmonicDataEnumStringType VALUE_49 = new HarmonicDataEnumStringType(VALUE_49_TYPE, "KP1");

    public static final int VALUE_50_TYPE = 50;
    public static final HarmonicDataEnumStringType VALUE_50 = new HarmonicDataEnumStringType(VALUE_50_TYPE, "THETA1");

    public static final int VALUE_51_TYPE = 51;
    /**
     * "LABDAO1" must be passed exactly as written here. Any other spelling misses the table and
     * makes valueOf throw.
     */
    public static final HarmonicDataEnumStringType VALUE_51 = new HarmonicDataEnumStringType(VALUE_51_TYPE, "LABDAO1");

    public static final int VALUE_52_TYPE = 52;
    public static final HarmonicDataEnumStringType VALUE_52 = new HarmonicDataEnumStringType(VALUE_52_TYPE, "J1");

    public static final int VALUE_53_TYPE = 53;
    public static final HarmonicDataEnumStringType VALUE_53 = new HarmonicDataEnumStringType(VALUE_53_TYPE, "MQ1");

    public static final int VALUE_54_TYPE = 54;
    public static final HarmonicDataEnumStringType VALUE_54 = new HarmonicDataEnumStringType(VALUE_54_TYPE, "2PO1");

    public static final int VALUE_55_TYPE = 55;
    public static final HarmonicDataEnumStringType VALUE_55 = new HarmonicDataEnumStringType(VALUE_55_TYPE, "SO1");

    public static final int VALUE_56_TYPE = 56;
    public static final HarmonicDataEnumStringType VALUE_56 = new HarmonicDataEnumStringType(VALUE_56_TYPE, "OO1");

    public static final int VALUE_57_TYPE = 57;
    public static final HarmonicDataEnumStringType VALUE_57 = new HarmonicDataEnumStringType(VALUE_57_TYPE, "2KO1");

    public static final int VALUE_58_TYPE = 58;
    /**
     * "UPSILON1" is the longest key in the 1-ending run. Key length has no effect on lookup, which
     * hashes the whole string.
     */
    public static final HarmonicDataEnumStringType VALUE_58 = new HarmonicDataEnumStringType(VALUE_58_TYPE, "UPSILON1");

    public static final int VALUE_59_TYPE = 59;
    public static final HarmonicDataEnumStringType VALUE_59 = new HarmonicDataEnumStringType(VALUE_59_TYPE, "KQ1");

    public static final int VALUE_60_TYPE = 60;
    /**
     * From VALUE_60 to VALUE_124 the strings end in 2, apart from L2A and L2B, which carry the 2
     * inside. The run starts with compound keys such as "2MN2S2" that also contain a 2 in the
     * middle.
     */
    public static final HarmonicDataEnumStringType VALUE_60 = new HarmonicDataEnumStringType(VALUE_60_TYPE, "2MN2S2");

    public static final int VALUE_61_TYPE = 61;
    public static final HarmonicDataEnumStringType VALUE_61 = new HarmonicDataEnumStringType(VALUE_61_TYPE, "3MKS2");

    public static final int VALUE_62_TYPE = 62;
    public static final HarmonicDataEnumStringType VALUE_62 = new HarmonicDataEnumStringType(VALUE_62_TYPE, "2NS2");

    public static final int VALUE_63_TYPE = 63;
    public static final HarmonicDataEnumStringType VALUE_63 = new HarmonicDataEnumStringType(VALUE_63_TYPE, "3MS2");

    public static final int VALUE_64_TYPE = 64;
    public static final HarmonicDataEnumStringType VALUE_64 = new HarmonicDataEnumStringType(VALUE_64_TYPE, "OQ2");

    public static final int VALUE_65_TYPE = 65;
    public static final HarmonicDataEnumStringType VALUE_65 = new HarmonicDataEnumStringType(VALUE_65_TYPE, "MNK2");

    public static final int VALUE_66_TYPE = 66;
    public static final HarmonicDataEnumStringType VALUE_66 = new HarmonicDataEnumStringType(VALUE_66_TYPE, "EPSILON2");

    public static final int VALUE_67_TYPE = 67;
    public static final HarmonicDataEnumStringType VALUE_67 = new HarmonicDataEnumStringType(VALUE_67_TYPE, "MNS2");

    public static final int VALUE_68_TYPE = 68;
    public static final HarmonicDataEnumStringType VALUE_68 = new HarmonicDataEnumStringType(VALUE_68_TYPE, "2ML2S2");

    public static final int VALUE_69_TYPE = 69;
    public static final HarmonicDataEnumStringType VALUE_69 = new HarmonicDataEnumStringType(VALUE_69_TYPE, "MNUS2");

    public static final int VALUE_70_TYPE = 70;
    public static final HarmonicDataEnumStringType VALUE_70 = new HarmonicDataEnumStringType(VALUE_70_TYPE, "MNK2S2");

    public static final int VALUE_71_TYPE = 71;
    public static final HarmonicDataEnumStringType VALUE_71 = new HarmonicDataEnumStringType(VALUE_71_TYPE, "2MS2K2");

    public static final int VALUE_72_TYPE = 72;
    public static final HarmonicDataEnumStringType VALUE_72 = new HarmonicDataEnumStringType(VALUE_72_TYPE, "O2");

    public static final int VALUE_73_TYPE = 73;
    public static final HarmonicDataEnumStringType VALUE_73 = new HarmonicDataEnumStringType(VALUE_73_TYPE, "NLK2");

    public static final int VALUE_74_TYPE = 74;
    public static final HarmonicDataEnumStringType VALUE_74 = new HarmonicDataEnumStringType(VALUE_74_TYPE, "2MK2");

    public static final int VALUE_75_TYPE = 75;
    public static final HarmonicDataEnumStringType VALUE_75 = new HarmonicDataEnumStringType(VALUE_75_TYPE, "2N2");

    public static final int VALUE_76_TYPE = 76;
    public static final HarmonicDataEnumStringType VALUE_76 = new HarmonicDataEnumStringType(VALUE_76_TYPE, "MU2");

    public static final int VALUE_77_TYPE = 77;
    public static final HarmonicDataEnumStringType VALUE_77 = new HarmonicDataEnumStringType(VALUE_77_TYPE, "2MS2");

    public static final int VALUE_78_TYPE = 78;
    public static final HarmonicDataEnumStringType VALUE_78 = new HarmonicDataEnumStringType(VALUE_78_TYPE, "SNK2");

    public static final int VALUE_79_TYPE = 79;
    public static final HarmonicDataEnumStringType VALUE_79 = new HarmonicDataEnumStringType(VALUE_79_TYPE, "NA2");

    public static final int VALUE_80_TYPE = 80;
    /**
     * Example: valueOf("N2") returns VALUE_80, type 80, while valueOf("2N2") returns VALUE_75,
     * type 75. A leading digit makes a different key.
     */
    public static final HarmonicDataEnumStringType VALUE_80 = new HarmonicDataEnumStringType(VALUE_80_TYPE, "N2");

    public static final int VALUE_81_TYPE = 81;
    public static final HarmonicDataEnumStringType VALUE_81 = new HarmonicDataEnumStringType(VALUE_81_TYPE, "KQ2");

    public static final int VALUE_82_TYPE = 82;
    public static final HarmonicDataEnumStringType VALUE_82 = new HarmonicDataEnumStringType(VALUE_82_TYPE, "NB2");

    public static final int VALUE_83_TYPE = 83;
    public static final HarmonicDataEnumStringType VALUE_83 = new HarmonicDataEnumStringType(VALUE_83_TYPE, "NU2");

    public static final int VALUE_84_TYPE = 84;
    public static final HarmonicDataEnumStringType VALUE_84 = new HarmonicDataEnumStringType(VALUE_84_TYPE, "3MSN2");

    public static final int VALUE_85_TYPE = 85;
    public static final HarmonicDataEnumStringType VALUE_85 = new HarmonicDataEnumStringType(VALUE_85_TYPE, "2KN2S2");

    public static final int VALUE_86_TYPE = 86;
    public static final HarmonicDataEnumStringType VALUE_86 = new HarmonicDataEnumStringType(VALUE_86_TYPE, "OP2");

    public static final int VALUE_87_TYPE = 87;
    public static final HarmonicDataEnumStringType VALUE_87 = new HarmonicDataEnumStringType(VALUE_87_TYPE, "MSK2");

    public static final int VALUE_88_TYPE = 88;
    public static final HarmonicDataEnumStringType VALUE_88 = new HarmonicDataEnumStringType(VALUE_88_TYPE, "GAMMA2");

    public static final int VALUE_89_TYPE = 89;
    public static final HarmonicDataEnumStringType VALUE_89 = new HarmonicDataEnumStringType(VALUE_89_TYPE, "ALFA2");

    public static final int VALUE_90_TYPE = 90;
    public static final HarmonicDataEnumStringType VALUE_90 = new HarmonicDataEnumStringType(VALUE_90_TYPE, "MPS2");

    public static final int VALUE_91_TYPE = 91;
    public static final HarmonicDataEnumStringType VALUE_91 = new HarmonicDataEnumStringType(VALUE_91_TYPE, "MA2");

    public static final int VALUE_92_TYPE = 92;
    /**
     * Example of a full round trip: valueOf("M2") returns VALUE_92, getType() gives 92, and
     * toString() gives "M2", which looks up the same object again.
     */
    public static final HarmonicDataEnumStringType VALUE_92 = new HarmonicDataEnumStringType(VALUE_92_TYPE, "M2");

    public static final int VALUE_93_TYPE = 93;
    public static final HarmonicDataEnumStringType VALUE_93 = new HarmonicDataEnumStringType(VALUE_93_TYPE, "KO2");

    public static final int VALUE_94_TYPE = 94;
    public static final HarmonicDataEnumStringType VALUE_94 = new HarmonicDataEnumStringType(VALUE_94_TYPE, "MSP2");

    public static final int VALUE_95_TYPE = 95;
    public static final HarmonicDataEnumStringType VALUE_95 = new HarmonicDataEnumStringType(VALUE_95_TYPE, "MB2");

    public static final int VALUE_96_TYPE = 96;
    public static final HarmonicDataEnumStringType VALUE_96 = new HarmonicDataEnumStringType(VALUE_96_TYPE, "DELTA2");

    public static final int VALUE_97_TYPE = 97;
    public static final HarmonicDataEnumStringType VALUE_97 = new HarmonicDataEnumStringType(VALUE_97_TYPE, "MKS2");

    public static final int VALUE_98_TYPE = 98;
    /**
     * Parentheses are part of the key. valueOf("M2(KS)2") finds VALUE_98, but "M2KS2" or a version
     * with spaces around the brackets does not.
     */
    public static final HarmonicDataEnumStringType VALUE_98 = new HarmonicDataEnumStringType(VALUE_98_TYPE, "M2(KS)2");

    public static final int VALUE_99_TYPE = 99;
    /**
     * Another bracketed key, with type 99. The brackets and their position must match exactly for
     * valueOf to find this constant.
     */
    public static final HarmonicDataEnumStringType VALUE_99 = new HarmonicDataEnumStringType(VALUE_99_TYPE, "2SN(MK)2");

    public static final int VALUE_100_TYPE = 100;
    public static final HarmonicDataEnumStringType VALUE_100 = new HarmonicDataEnumStringType(VALUE_100_TYPE, "LABDA2");

    public static final int VALUE_101_TYPE = 101;
    public static final HarmonicDataEnumStringType VALUE_101 = new HarmonicDataEnumStringType(VALUE_101_TYPE, "SNM2");

    public static final int VALUE_102_TYPE = 102;
    public static final HarmonicDataEnumStringType VALUE_102 = new HarmonicDataEnumStringType(VALUE_102_TYPE, "2MN2");

    public static final int VALUE_103_TYPE = 103;
    /**
     * "L2", "L2A" and "L2B" are three separate keys with codes 103, 104 and 105; a trailing letter
     * is not ignored.
     */
    public static final HarmonicDataEnumStringType VALUE_103 = new HarmonicDataEnumStringType(VALUE_103_TYPE, "L2");

    public static final int VALUE_104_TYPE = 104;
    public static final HarmonicDataEnumStringType VALUE_104 = new HarmonicDataEnumStringType(VALUE_104_TYPE, "L2A");

    public static final int VALUE_105_TYPE = 105;
    public static final HarmonicDataEnumStringType VALUE_105 = new HarmonicDataEnumStringType(VALUE_105_TYPE, "L2B");

    public static final int VALUE_106_TYPE = 106;
    public static final HarmonicDataEnumStringType VALUE_106 = new HarmonicDataEnumStringType(VALUE_106_TYPE, "2SK2");

    public static final int VALUE_107_TYPE = 107;
    public static final HarmonicDataEnumStringType VALUE_107 = new HarmonicDataEnumStringType(VALUE_107_TYPE, "T2");

    public static final int VALUE_108_TYPE = 108;
    /**
     * Example: valueOf("S2") returns VALUE_108, with type 108.
     */
    public static final HarmonicDataEnumStringType VALUE_108 = new HarmonicDataEnumStringType(VALUE_108_TYPE, "S2");

    public static final int VALUE_109_TYPE = 109;
    public static final HarmonicDataEnumStringType VALUE_109 = new HarmonicDataEnumStringType(VALUE_109_TYPE, "KP2");

    public static final int VALUE_110_TYPE = 110;
    public static final HarmonicDataEnumStringType VALUE_110 = new HarmonicDataEnumStringType(VALUE_110_TYPE, "R2");

    public static final int VALUE_111_TYPE = 111;
    public static final HarmonicDataEnumStringType VALUE_111 = new HarmonicDataEnumStringType(VALUE_111_TYPE, "K2");

    public static final int VALUE_112_TYPE = 112;
    public static final HarmonicDataEnumStringType VALUE_112 = new HarmonicDataEnumStringType(VALUE_112_TYPE, "MSNU2");

    public static final int VALUE_113_TYPE = 113;
    public static final HarmonicDataEnumStringType VALUE_113 = new HarmonicDataEnumStringType(VALUE_113_TYPE, "MSN2");

    public static final int VALUE_114_TYPE = 114;
    public static final HarmonicDataEnumStringType VALUE_114 = new HarmonicDataEnumStringType(VALUE_114_TYPE, "ZETA2");

    public static final int VALUE_115_TYPE = 115;
    public static final HarmonicDataEnumStringType VALUE_115 = new HarmonicDataEnumStringType(VALUE_115_TYPE, "ETA2");

    public static final int VALUE_116_TYPE = 116;
    public static final HarmonicDataEnumStringType VALUE_116 = new HarmonicDataEnumStringType(VALUE_116_TYPE, "KJ2");

    public static final int VALUE_117_TYPE = 117;
    public static final HarmonicDataEnumStringType VALUE_117 = new HarmonicDataEnumStringType(VALUE_117_TYPE, "MKN2");

    public static final int VALUE_118_TYPE = 118;
    /**
     * Bracketed key with a leading digit; valueOf("2KM(SN)2") returns VALUE_118, with type 118.
     */
    public static final HarmonicDataEnumStringType VALUE_118 = new HarmonicDataEnumStringType(VALUE_118_TYPE, "2KM(SN)2");

    public static final int VALUE_119_TYPE = 119;
    public static final HarmonicDataEnumStringType VALUE_119 = new HarmonicDataEnumStringType(VALUE_119_TYPE, "2SM2");

    public static final int VALUE_120_TYPE = 120;
    public static final HarmonicDataEnumStringType VALUE_120 = new HarmonicDataEnumStringType(VALUE_120_TYPE, "SKM2");

    public static final int VALUE_121_TYPE = 121;
    public static final HarmonicDataEnumStringType VALUE_121 = new HarmonicDataEnumStringType(VALUE_121_TYPE, "2MS2N2");

    public static final int VALUE_122_TYPE = 122;
    public static final HarmonicDataEnumStringType VALUE_122 = new HarmonicDataEnumStringType(VALUE_122_TYPE, "2SNU2");

    public static final int VALUE_123_TYPE = 123;
    public static final HarmonicDataEnumStringType VALUE_123 = new HarmonicDataEnumStringType(VALUE_123_TYPE, "2SN2");

    public static final int VALUE_124_TYPE = 124;
    public static final HarmonicDataEnumStringType VALUE_124 = new HarmonicDataEnumStringType(VALUE_124_TYPE, "SKN2");

    public static final int VALUE_125_TYPE = 125;
    /**
     * From VALUE_125 to VALUE_139 the strings end in 3.
     */
    public static final HarmonicDataEnumStringType VALUE_125 = new HarmonicDataEnumStringType(VALUE_125_TYPE, "MQ3");

    public static final int VALUE_126_TYPE = 126;
    public static final HarmonicDataEnumStringType VALUE_126 = new HarmonicDataEnumStringType(VALUE_126_TYPE, "NO3");

    public static final int VALUE_127_TYPE = 127;
    public static final HarmonicDataEnumStringType VALUE_127 = new HarmonicDataEnumStringType(VALUE_127_TYPE, "MO3");

    public static final int VALUE_128_TYPE = 128;
    public static final HarmonicDataEnumStringType VALUE_128 = new HarmonicDataEnumStringType(VALUE_128_TYPE, "2MK3");

    public static final int VALUE_129_TYPE = 129;
    public static final HarmonicDataEnumStringType VALUE_129 = new HarmonicDataEnumStringType(VALUE_129_TYPE, "2MP3");

    public static final int VALUE_130_TYPE = 130;
    public static final HarmonicDataEnumStringType VALUE_130 = new HarmonicDataEnumStringType(VALUE_130_TYPE, "M3");

    public static final int VALUE_131_TYPE = 131;
    public static final HarmonicDataEnumStringType VALUE_131 = new HarmonicDataEnumStringType(VALUE_131_TYPE, "NK3");

    public static final int VALUE_132_TYPE = 132;
    public static final HarmonicDataEnumStringType VALUE_132 = new HarmonicDataEnumStringType(VALUE_132_TYPE, "SO3");

    public static final int VALUE_133_TYPE = 133;
    public static final HarmonicDataEnumStringType VALUE_133 = new HarmonicDataEnumStringType(VALUE_133_TYPE, "MP3");

    public static final int VALUE_134_TYPE = 134;
    public static final HarmonicDataEnumStringType VALUE_134 = new HarmonicDataEnumStringType(VALUE_134_TYPE, "MK3");

    public static final int VALUE_135_TYPE = 135;
    public static final HarmonicDataEnumStringType VALUE_135 = new HarmonicDataEnumStringType(VALUE_135_TYPE, "SP3");

    public static final int VALUE_136_TYPE = 136;
    public static final HarmonicDataEnumStringType VALUE_136 = new HarmonicDataEnumStringType(VALUE_136_TYPE, "2MQ3");

    public static final int VALUE_137_TYPE = 137;
    public static final HarmonicDataEnumStringType VALUE_137 = new HarmonicDataEnumStringType(VALUE_137_TYPE, "SK3");

    public static final int VALUE_138_TYPE = 138;
    public static final HarmonicDataEnumStringType VALUE_138 = new HarmonicDataEnumStringType(VALUE_138_TYPE, "2SO3");

    public static final int VALUE_139_TYPE = 139;
    public static final HarmonicDataEnumStringType VALUE_139 = new HarmonicDataEnumStringType(VALUE_139_TYPE, "K3");

    public static final int VALUE_140_TYPE = 140;
    /**
     * From VALUE_140 to VALUE_164 the strings end in 4, starting with this constant, type 140.
     */
    public static final HarmonicDataEnumStringType VALUE_140 = new HarmonicDataEnumStringType(VALUE_140_TYPE, "4MS4");

    public static final int VALUE_141_TYPE = 141;
    public static final HarmonicDataEnumStringType VALUE_141 = new HarmonicDataEnumStringType(VALUE_141_TYPE, "2MNS4");

    public static final int VALUE_142_TYPE = 142;
    public static final HarmonicDataEnumStringType VALUE_142 = new HarmonicDataEnumStringType(VALUE_142_TYPE, "3MK4");

    public static final int VALUE_143_TYPE = 143;
    public static final HarmonicDataEnumStringType VALUE_143 = new HarmonicDataEnumStringType(VALUE_143_TYPE, "MNLK4");

    public static final int VALUE_144_TYPE = 144;
    public static final HarmonicDataEnumStringType VALUE_144 = new HarmonicDataEnumStringType(VALUE_144_TYPE, "3MS4");

    public static final int VALUE_145_TYPE = 145;
    public static final HarmonicDataEnumStringType VALUE_145 = new HarmonicDataEnumStringType(VALUE_145_TYPE, "MSNK4");

    public static final int VALUE_146_TYPE = 146;
    public static final HarmonicDataEnumStringType VALUE_146 = new HarmonicDataEnumStringType(VALUE_146_TYPE, "MN4");

    public static final int VALUE_147_TYPE = 147;
    public static final HarmonicDataEnumStringType VALUE_147 = new HarmonicDataEnumStringType(VALUE_147_TYPE, "MNU4");

    public static final int VALUE_148_TYPE = 148;
    public static final HarmonicDataEnumStringType VALUE_148 = new HarmonicDataEnumStringType(VALUE_148_TYPE, "2MLS4");

    public static final int VALUE_149_TYPE = 149;
    public static final HarmonicDataEnumStringType VALUE_149 = new HarmonicDataEnumStringType(VALUE_149_TYPE, "2MSK4");

    public static final int VALUE_150_TYPE = 150;
    /**
     * Example: valueOf("M4") returns VALUE_150, with type 150.
     */
    public static final HarmonicDataEnumStringType VALUE_150 = new HarmonicDataEnumStringType(VALUE_150_TYPE, "M4");

    public static final int VALUE_151_TYPE = 151;
    public static final HarmonicDataEnumStringType VALUE_151 = new HarmonicDataEnumStringType(VALUE_151_TYPE, "2MKS4");

    public static final int VALUE_152_TYPE = 152;
    public static final HarmonicDataEnumStringType VALUE_152 = new HarmonicDataEnumStringType(VALUE_152_TYPE, "SN4");

    public static final int VALUE_153_TYPE = 153;
    public static final HarmonicDataEnumStringType VALUE_153 = new HarmonicDataEnumStringType(VALUE_153_TYPE, "3MN4");

    public static final int VALUE_154_TYPE = 154;
    public static final HarmonicDataEnumStringType VALUE_154 = new HarmonicDataEnumStringType(VALUE_154_TYPE, "2SMK4");

    public static final int VALUE_155_TYPE = 155;
    public static final HarmonicDataEnumStringType VALUE_155 = new HarmonicDataEnumStringType(VALUE_155_TYPE, "MS4");

    public static final int VALUE_156_TYPE = 156;
    public static final HarmonicDataEnumStringType VALUE_156 = new HarmonicDataEnumStringType(VALUE_156_TYPE, "MK4");

    public static final int VALUE_157_TYPE = 157;
    public static final HarmonicDataEnumStringType VALUE_157 = new HarmonicDataEnumStringType(VALUE_157_TYPE, "2SNM4");

    public static final int VALUE_158_TYPE = 158;
    public static final HarmonicDataEnumStringType VALUE_158 = new HarmonicDataEnumStringType(VALUE_158_TYPE, "2MSN4");

    public static final int VALUE_159_TYPE = 159;
    public static final HarmonicDataEnumStringType VALUE_159 = new HarmonicDataEnumStringType(VALUE_159_TYPE, "SL4");

    public static final int VALUE_160_TYPE = 160;
    public static final HarmonicDataEnumStringType VALUE_160 = new HarmonicDataEnumStringType(VALUE_160_TYPE, "S4");

    public static final int VALUE_161_TYPE = 161;
    public static final HarmonicDataEnumStringType VALUE_161 = new HarmonicDataEnumStringType(VALUE_161_TYPE, "SK4");

    public static final int VALUE_162_TYPE = 162;
    public static final HarmonicDataEnumStringType VALUE_162 = new HarmonicDataEnumStringType(VALUE_162_TYPE, "2SMN4");

    public static final int VALUE_163_TYPE = 163;
    public static final HarmonicDataEnumStringType VALUE_163 = new HarmonicDataEnumStringType(VALUE_163_TYPE, "3SM4");

    public static final int VALUE_164_TYPE = 164;
    public static final HarmonicDataEnumStringType VALUE_164 = new HarmonicDataEnumStringType(VALUE_164_TYPE, "2SKM4");

    public static final int VALUE_165_TYPE = 165;
    /**
     * From VALUE_165 to VALUE_174 the strings end in 5.
     */
    public static final HarmonicDataEnumStringType VALUE_165 = new HarmonicDataEnumStringType(VALUE_165_TYPE, "MNO5");

    public static final int VALUE_166_TYPE = 166;
    public static final HarmonicDataEnumStringType VALUE_166 = new HarmonicDataEnumStringType(VALUE_166_TYPE, "3MK5");

    public static final int VALUE_167_TYPE = 167;
    public static final HarmonicDataEnumStringType VALUE_167 = new HarmonicDataEnumStringType(VALUE_167_TYPE, "3MP5");

    public static final int VALUE_168_TYPE = 168;
    public static final HarmonicDataEnumStringType VALUE_168 = new HarmonicDataEnumStringType(VALUE_168_TYPE, "M5");

    public static final int VALUE_169_TYPE = 169;
    public static final HarmonicDataEnumStringType VALUE_169 = new HarmonicDataEnumStringType(VALUE_169_TYPE, "MNK5");

    public static final int VALUE_170_TYPE = 170;
    public static final HarmonicDataEnumStringType VALUE_170 = new HarmonicDataEnumStringType(VALUE_170_TYPE, "2MP5");

    public static final int VALUE_171_TYPE = 171;
    public static final HarmonicDataEnumStringType VALUE_171 = new HarmonicDataEnumStringType(VALUE_171_TYPE, "MSO5");

    public static final int VALUE_172_TYPE = 172;
    public static final HarmonicDataEnumStringType VALUE_172 = new HarmonicDataEnumStringType(VALUE_172_TYPE, "3MO5");

    public static final int VALUE_173_TYPE = 173;
    public static final HarmonicDataEnumStringType VALUE_173 = new HarmonicDataEnumStringType(VALUE_173_TYPE, "MSK5");

    public static final int VALUE_174_TYPE = 174;
    public static final HarmonicDataEnumStringType VALUE_174 = new HarmonicDataEnumStringType(VALUE_174_TYPE, "3KM5");

    public static final int VALUE_175_TYPE = 175;
    /**
     * From VALUE_175 to VALUE_197 the strings end in 6. This one also has brackets, which must
     * match exactly as written.
     */
    public static final HarmonicDataEnumStringType VALUE_175 = new HarmonicDataEnumStringType(VALUE_175_TYPE, "2(MN)S6");

    public static final int VALUE_176_TYPE = 176;
    public static final HarmonicDataEnumStringType VALUE_176 = new HarmonicDataEnumStringType(VALUE_176_TYPE, "3MNS6");

    public static final int VALUE_177_TYPE = 177;
    public static final HarmonicDataEnumStringType VALUE_177 = new HarmonicDataEnumStringType(VALUE_177_TYPE, "4MK6");

    public static final int VALUE_178_TYPE = 178;
    public static final HarmonicDataEnumStringType VALUE_178 = new HarmonicDataEnumStringType(VALUE_178_TYPE, "2NM6");

    public static final int VALUE_179_TYPE = 179;
    public static final HarmonicDataEnumStringType VALUE_179 = new HarmonicDataEnumStringType(VALUE_179_TYPE, "4MS6");

    public static final int VALUE_180_TYPE = 180;
    public static final HarmonicDataEnumStringType VALUE_180 = new HarmonicDataEnumStringType(VALUE_180_TYPE, "2MSNK6");

    public static final int VALUE_181_TYPE = 181;
    public static final HarmonicDataEnumStringType VALUE_181 = new HarmonicDataEnumStringType(VALUE_181_TYPE, "2MN6");

    public static final int VALUE_182_TYPE = 182;
    public static final HarmonicDataEnumStringType VALUE_182 = new HarmonicDataEnumStringType(VALUE_182_TYPE, "2MNU6");

    public static final int VALUE_183_TYPE = 183;
    public static final HarmonicDataEnumStringType VALUE_183 = new HarmonicDataEnumStringType(VALUE_183_TYPE, "3MSK6");

    public static final int VALUE_184_TYPE = 184;
    public static final HarmonicDataEnumStringType VALUE_184 = new HarmonicDataEnumStringType(VALUE_184_TYPE, "M6");

    public static final int VALUE_185_TYPE = 185;
    public static final HarmonicDataEnumStringType VALUE_185 = new HarmonicDataEnumStringType(VALUE_185_TYPE, "MSN6");

    public static final int VALUE_186_TYPE = 186;
    public static final HarmonicDataEnumStringType VALUE_186 = new HarmonicDataEnumStringType(VALUE_186_TYPE, "MNK6");

    public static final int VALUE_187_TYPE = 187;
    public static final HarmonicDataEnumStringType VALUE_187 = new HarmonicDataEnumStringType(VALUE_187_TYPE, "4MN6");

    public static final int VALUE_188_TYPE = 188;
    public static final HarmonicDataEnumStringType VALUE_188 = new HarmonicDataEnumStringType(VALUE_188_TYPE, "MKNU6");

    public static final int VALUE_189_TYPE = 189;
    public static final HarmonicDataEnumStringType VALUE_189 = new HarmonicDataEnumStringType(VALUE_189_TYPE, "2(MS)K6");

    public static final int VALUE_190_TYPE = 190;
    public static final HarmonicDataEnumStringType VALUE_190 = new HarmonicDataEnumStringType(VALUE_190_TYPE, "2MS6");

    public static final int VALUE_191_TYPE = 191;
    public static final HarmonicDataEnumStringType VALUE_191 = new HarmonicDataEnumStringType(VALUE_191_TYPE, "2MK6");

    public static final int VALUE_192_TYPE = 192;
    public static final HarmonicDataEnumStringType VALUE_192 = new HarmonicDataEnumStringType(VALUE_192_TYPE, "2SN6");

    public static final int VALUE_193_TYPE = 193;
    public static final HarmonicDataEnumStringType VALUE_193 = new HarmonicDataEnumStringType(VALUE_193_TYPE, "3MSN6");

    public static final int VALUE_194_TYPE = 194;
    public static final HarmonicDataEnumStringType VALUE_194 = new HarmonicDataEnumStringType(VALUE_194_TYPE, "MKL6");

    public static final int VALUE_195_TYPE = 195;
    public static final HarmonicDataEnumStringType VALUE_195 = new HarmonicDataEnumStringType(VALUE_195_TYPE, "2SM6");

    public static final int VALUE_196_TYPE = 196;
    public static final HarmonicDataEnumStringType VALUE_196 = new HarmonicDataEnumStringType(VALUE_196_TYPE, "MSK6");

    public static final int VALUE_197_TYPE = 197;
    public static final HarmonicDataEnumStringType VALUE_197 = new HarmonicDataEnumStringType(VALUE_197_TYPE, "S6");

    public static final int VALUE_198_TYPE = 198;
    /**
     * From VALUE_198 to VALUE_202 the strings end in 7.
     */
    public static final HarmonicDataEnumStringType VALUE_198 = new HarmonicDataEnumStringType(VALUE_198_TYPE, "2MNO7");

    public static final int VALUE_199_TYPE = 199;
    public static final HarmonicDataEnumStringType VALUE_199 = new HarmonicDataEnumStringType(VALUE_199_TYPE, "2NMK7");

    public static final int VALUE_200_TYPE = 200;
    public static final HarmonicDataEnumStringType VALUE_200 = new HarmonicDataEnumStringType(VALUE_200_TYPE, "M7");

    public static final int VALUE_201_TYPE = 201;
    public static final HarmonicDataEnumStringType VALUE_201 = new HarmonicDataEnumStringType(VALUE_201_TYPE, "2MSO7");

    public static final int VALUE_202_TYPE = 202;
    public static final HarmonicDataEnumStringType VALUE_202 = new HarmonicDataEnumStringType(VALUE_202_TYPE, "MSKO7");

    public static final int VALUE_203_TYPE = 203;
    /**
     * From VALUE_203 to VALUE_217 the strings end in 8. This key has brackets right before the
     * final digit.
     */
    public static final HarmonicDataEnumStringType VALUE_203 = new HarmonicDataEnumStringType(VALUE_203_TYPE, "2(MN)8");

    public static final int VALUE_204_TYPE = 204;
    public static final HarmonicDataEnumStringType VALUE_204 = new HarmonicDataEnumStringType(VALUE_204_TYPE, "3MN8");

    public static final int VALUE_205_TYPE = 205;
    public static final HarmonicDataEnumStringType VALUE_205 = new HarmonicDataEnumStringType(VALUE_205_TYPE, "3MNKS8");

    public static final int VALUE_206_TYPE = 206;
    public static final HarmonicDataEnumStringType VALUE_206 = new HarmonicDataEnumStringType(VALUE_206_TYPE, "M8");

    public static final int VALUE_207_TYPE = 207;
    public static final HarmonicDataEnumStringType VALUE_207 = new HarmonicDataEnumStringType(VALUE_207_TYPE, "2MSN8");

    public static final int VALUE_208_TYPE = 208;
    public static final HarmonicDataEnumStringType VALUE_208 = new HarmonicDataEnumStringType(VALUE_208_TYPE, "2MNK8");

    public static final int VALUE_209_TYPE = 209;
    public static final HarmonicDataEnumStringType VALUE_209 = new HarmonicDataEnumStringType(VALUE_209_TYPE, "3MS8");

    public static final int VALUE_210_TYPE = 210;
    public static final HarmonicDataEnumStringType VALUE_210 = new HarmonicDataEnumStringType(VALUE_210_TYPE, "3MK8");

    public static final int VALUE_211_TYPE = 211;
    public static final HarmonicDataEnumStringType VALUE_211 = new HarmonicDataEnumStringType(VALUE_211_TYPE, "2SNM8");

    public static final int VALUE_212_TYPE = 212;
    public static final HarmonicDataEnumStringType VALUE_212 = new HarmonicDataEnumStringType(VALUE_212_TYPE, "MSNK8");

    public static final int VALUE_213_TYPE = 213;
    public static final HarmonicDataEnumStringType VALUE_213 = new HarmonicDataEnumStringType(VALUE_213_TYPE, "2(MS)8");

    public static final int VALUE_214_TYPE = 214;
    public static final HarmonicDataEnumStringType VALUE_214 = new HarmonicDataEnumStringType(VALUE_214_TYPE, "2MSK8");

    public static final int VALUE_215_TYPE = 215;
    public static final HarmonicDataEnumStringType VALUE_215 = new HarmonicDataEnumStringType(VALUE_215_TYPE, "3SM8");

    public static final int VALUE_216_TYPE = 216;
    public static final HarmonicDataEnumStringType VALUE_216 = new HarmonicDataEnumStringType(VALUE_216_TYPE, "2SMK8");

    public static final int VALUE_217_TYPE = 217;
    public static final HarmonicDataEnumStringType VALUE_217 = new HarmonicDataEnumStringType(VALUE_217_TYPE, "S8");

    public static final int VALUE_218_TYPE = 218;
    /**
     * From VALUE_218 to VALUE_221 the strings end in 9.
     */
    public static final HarmonicDataEnumStringType VALUE_218 = new HarmonicDataEnumStringType(VALUE_218_TYPE, "2(MN)K9");

    public static final int VALUE_219_TYPE = 219;
    public static final HarmonicDataEnumStringType VALUE_219 = new HarmonicDataEnumStringType(VALUE_219_TYPE, "3MNK9");

    public static final int VALUE_220_TYPE = 220;
    public static final HarmonicDataEnumStringType VALUE_220 = new HarmonicDataEnumStringType(VALUE_220_TYPE, "4MK9");

    public static final int VALUE_221_TYPE = 221;
    public static final HarmonicDataEnumStringType VALUE_221 = new HarmonicDataEnumStringType(VALUE_221_TYPE, "3MSK9");

    public static final int VALUE_222_TYPE = 222;
    /**
     * From VALUE_222 to VALUE_228 the strings end in 10. The whole two-digit ending is part of the
     * key.
     */
    public static final HarmonicDataEnumStringType VALUE_222 = new HarmonicDataEnumStringType(VALUE_222_TYPE, "4MN10");

    public static final int VALUE_223_TYPE = 223;
    public static final HarmonicDataEnumStringType VALUE_223 = new HarmonicDataEnumStringType(VALUE_223_TYPE, "M10");

    public static final int VALUE_224_TYPE = 224;
    public static final HarmonicDataEnumStringType VALUE_224 = new HarmonicDataEnumStringType(VALUE_224_TYPE, "3MSN10");

    public static final int VALUE_225_TYPE = 225;
    public static final HarmonicDataEnumStringType VALUE_225 = new HarmonicDataEnumStringType(VALUE_225_TYPE, "4MS10");

    public static final int VALUE_226_TYPE = 226;
    public static final HarmonicDataEnumStringType VALUE_226 = new HarmonicDataEnumStringType(VALUE_226_TYPE, "2(MS)N10");

    public static final int VALUE_227_TYPE = 227;
    public static final HarmonicDataEnumStringType VALUE_227 = new HarmonicDataEnumStringType(VALUE_227_TYPE, "2MNSK10");

    public static final int VALUE_228_TYPE = 228;
    public static final HarmonicDataEnumStringType VALUE_228 = new HarmonicDataEnumStringType(VALUE_228_TYPE, "3M2S10");

    public static final int VALUE_229_TYPE = 229;
    /**
     * The only key ending in 11, with type 229.
     */
    public static final HarmonicDataEnumStringType VALUE_229 = new HarmonicDataEnumStringType(VALUE_229_TYPE, "4MSK11");

    public static final int VALUE_230_TYPE = 230;
    /**
     * From VALUE_230 to VALUE_234 the strings end in 12.
     */
    public static final HarmonicDataEnumStringType VALUE_230 = new HarmonicDataEnumStringType(VALUE_230_TYPE, "M12");

    public static final int VALUE_231_TYPE = 231;
    public static final HarmonicDataEnumStringType VALUE_231 = new HarmonicDataEnumStringType(VALUE_231_TYPE, "4MSN12");

    public static final int VALUE_232_TYPE = 232;
    public static final HarmonicDataEnumStringType VALUE_232 = new HarmonicDataEnumStringType(VALUE_232_TYPE, "5MS12");

    public static final int VALUE_233_TYPE = 233;
    public static final HarmonicDataEnumStringType VALUE_233 = new HarmonicDataEnumStringType(VALUE_233_TYPE, "3MNKS12");

    public static final int VALUE_234_TYPE = 234;
    /**
     * Last constant, type 234. The _memberTable field comes after this line, and Java runs static
     * initializers in textual order, so init() sees every VALUE_n already assigned. A constant
     * added after _memberTable would still be null when init() runs.
     */
    public static final HarmonicDataEnumStringType VALUE_234 = new HarmonicDataEnumStringType(VALUE_234_TYPE, "4M2S12");

    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();


    // --------------- //
    // -- Variables -- //
    // --------------- //
    private int type = -1;
    /**
     * The string is the lookup key, the value toString returns, and the only field readResolve
     * uses. The type field starts at -1 and this one at null; the constructor overwrites both, and
     * deserialization fills them from the stream.
     */
    private java.lang.String stringValue = null;


    // ---------------- //
    // -- Operations -- //
    // ---------------- //

    private HarmonicDataEnumStringType(final int type, final java.lang.String value) {
        // Private, so instances come only from the constant declarations above or from
        // deserialization. Adding a constant therefore takes both a new declaration and a matching
        // put in init, or valueOf will not find it.
        super();
        // The int is stored as given and not checked against other constants. Two constants with
        // the same code would both keep it, and getType could not tell them apart.
        this.type = type;
        // The string is stored as given. It must equal the key used for this constant in init,
        // because readResolve and the toString-valueOf round trip both look it up by this value.
        this.stringValue = value;
    } //-- HarmonicDataEnumStringType(int, String)

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // Returns an Enumeration over the table's values, so each constant appears once per key
        // that maps to it. Hashtable gives its elements in bucket order, not insertion order, so
        // callers must not expect VALUE_0 first or codes in rising order. Sort by getType() when
        // an order is needed.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate()

    /**
     * Method getType
     */
    public int getType() {
        // Returns the int fixed at construction, for example 92 for VALUE_92. This matches the
        // VALUE_n_TYPE constant with the same n, so comparing getType() against those ints works.
        return this.type;
    } //-- int getType()

    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        // Called once, from the _memberTable initializer. Hashtable.put throws
        // NullPointerException for a null value, so if that field were moved above the constants,
        // each put here would get null and class initialization would fail. A default-capacity
        // Hashtable grows by rehashing as the entries go in.
        final Hashtable members = new Hashtable();
        // Each put pairs the same string the constant was built with. If a key here differed from
        // the constructor string, valueOf(c.toString()) would throw for that constant, and
        // deserializing it would fail in readResolve.
        members.put("A0", HarmonicDataEnumStringType.VALUE_0);
        // If two puts used the same key, the later one would replace the earlier, and the first
        // constant could no longer be reached by valueOf or enumerate.
        members.put("SA", HarmonicDataEnumStringType.VALUE_1);
        members.put("SSA", HarmonicDataEnumStringType.VALUE_2);
        members.put("MSM", HarmonicDataEnumStringType.VALUE_3);
        members.put("MM", HarmonicDataEnumStringType.VALUE_4);
        members.put("MSF", HarmonicDataEnumStringType.VALUE_5);
        members.put("MS0", HarmonicDataEnumStringType.VALUE_6);
        members.put("MF", HarmonicDataEnumStringType.VALUE_7);
        members.put("KO0", HarmonicDataEnumStringType.VALUE_8);
        members.put("MK0", HarmonicDataEnumStringType.VALUE_9);
        members.put("SNU", HarmonicDataEnumStringType.VALUE_10);
        members.put("SN", HarmonicDataEnumStringType.VALUE_11);
        members.put("MSTM", HarmonicDataEnumStringType.VALUE_12);
        members.put("MFM", HarmonicDataEnumStringType.VALUE_13);
        members.put("2SM", HarmonicDataEnumStringType.VALUE_14);
        members.put("MSQM", HarmonicDataEnumStringType.VALUE_15);
        members.put("MQM", HarmonicDataEnumStringType.VALUE_16);
        members.put("2SMN", HarmonicDataEnumStringType.VALUE_17);
        members.put("2OK1", HarmonicDataEnumStringType.VALUE_18);
        members.put("2Q1", HarmonicDataEnumStringType.VALUE_19);
        members.put("NJ1", HarmonicDataEnumStringType.VALUE_20);
        members.put("SIGMA1", HarmonicDataEnumStringType.VALUE_21);
        members.put("MUK1", HarmonicDataEnumStringType.VALUE_22);
        members.put("NUJ1", HarmonicDataEnumStringType.VALUE_23);
        members.put("Q1", HarmonicDataEnumStringType.VALUE_24);
        members.put("NK1", HarmonicDataEnumStringType.VALUE_25);
        members.put("RO1", HarmonicDataEnumStringType.VALUE_26);
        members.put("NUK1", HarmonicDataEnumStringType.VALUE_27);
        members.put("O1", HarmonicDataEnumStringType.VALUE_28);
        members.put("TAU1", HarmonicDataEnumStringType.VALUE_29);
        members.put("MP1", HarmonicDataEnumStringType.VALUE_30);
        members.put("M1B", HarmonicDataEnumStringType.VALUE_31);
        members.put("M1C", HarmonicDataEnumStringType.VALUE_32);
        members.put("M1A", HarmonicDataEnumStringType.VALUE_33);
        // "M1" sits after "M1B", "M1C" and "M1A" in the table. Keys are matched whole, so this
        // entry never captures a lookup of the longer strings.
        members.put("M1", HarmonicDataEnumStringType.VALUE_34);
        members.put("NO1", HarmonicDataEnumStringType.VALUE_35);
        members.put("CHI1", HarmonicDataEnumStringType.VALUE_36);
        members.put("LP1", HarmonicDataEnumStringType.VALUE_37);
        members.put("PI1", HarmonicDataEnumStringType.VALUE_38);
        members.put("TK1", HarmonicDataEnumStringType.VALUE_39);
        members.put("P1", HarmonicDataEnumStringType.VALUE_40);
        members.put("SK1", HarmonicDataEnumStringType.VALUE_41);
        members.put("S1", HarmonicDataEnumStringType.VALUE_42);
        members.put("K1", HarmonicDataEnumStringType.VALUE_43);
        members.put("MO1", HarmonicDataEnumStringType.VALUE_44);
        members.put("SP1", HarmonicDataEnumStringType.VALUE_45);
        members.put("PSI1", HarmonicDataEnumStringType.VALUE_46);
        members.put("RP1", HarmonicDataEnumStringType.VALUE_47);
        members.put("FI1", HarmonicDataEnumStringType.VALUE_48);
        members.put("KP1", HarmonicDataEnumStringType.VALUE_49);
        members.put("THETA1", HarmonicDataEnumStringType.VALUE_50);
        members.put("LABDAO1", HarmonicDataEnumStringType.VALUE_51);
        members.put("J1", HarmonicDataEnumStringType.VALUE_52);
        members.put("MQ1", HarmonicDataEnumStringType.VALUE_53);
        members.put("2PO1", HarmonicDataEnumStringType.VALUE_54);
        members.put("SO1", HarmonicDataEnumStringType.VALUE_55);
        members.put("OO1", HarmonicDataEnumStringType.VALUE_56);
        members.put("2KO1", HarmonicDataEnumStringType.VALUE_57);
        members.put("UPSILON1", HarmonicDataEnumStringType.VALUE_58);
        members.put("KQ1", HarmonicDataEnumStringType.VALUE_59);
        members.put("2MN2S2", HarmonicDataEnumStringType.VALUE_60);
        members.put("3MKS2", HarmonicDataEnumStringType.VALUE_61);
        members.put("2NS2", HarmonicDataEnumStringType.VALUE_62);
        members.put("3MS2", HarmonicDataEnumStringType.VALUE_63);
        members.put("OQ2", HarmonicDataEnumStringType.VALUE_64);
        members.put("MNK2", HarmonicDataEnumStringType.VALUE_65);
        members.put("EPSILON2", HarmonicDataEnumStringType.VALUE_66);
        members.put("MNS2", HarmonicDataEnumStringType.VALUE_67);
        members.put("2ML2S2", HarmonicDataEnumStringType.VALUE_68);
        members.put("MNUS2", HarmonicDataEnumStringType.VALUE_69);
        members.put("MNK2S2", HarmonicDataEnumStringType.VALUE_70);
        members.put("2MS2K2", HarmonicDataEnumStringType.VALUE_71);
        members.put("O2", HarmonicDataEnumStringType.VALUE_72);
        members.put("NLK2", HarmonicDataEnumStringType.VALUE_73);
        members.put("2MK2", HarmonicDataEnumStringType.VALUE_74);
        members.put("2N2", HarmonicDataEnumStringType.VALUE_75);
        members.put("MU2", HarmonicDataEnumStringType.VALUE_76);
        members.put("2MS2", HarmonicDataEnumStringType.VALUE_77);
        members.put("SNK2", HarmonicDataEnumStringType.VALUE_78);
        members.put("NA2", HarmonicDataEnumStringType.VALUE_79);
        members.put("N2", HarmonicDataEnumStringType.VALUE_80);
        members.put("KQ2", HarmonicDataEnumStringType.VALUE_81);
        members.put("NB2", HarmonicDataEnumStringType.VALUE_82);
        members.put("NU2", HarmonicDataEnumStringType.VALUE_83);
        members.put("3MSN2", HarmonicDataEnumStringType.VALUE_84);
        members.put("2KN2S2", HarmonicDataEnumStringType.VALUE_85);
        members.put("OP2", HarmonicDataEnumStringType.VALUE_86);
        members.put("MSK2", HarmonicDataEnumStringType.VALUE_87);
        members.put("GAMMA2", HarmonicDataEnumStringType.VALUE_88);
        members.put("ALFA2", HarmonicDataEnumStringType.VALUE_89);
        members.put("MPS2", HarmonicDataEnumStringType.VALUE_90);
        members.put("MA2", HarmonicDataEnumStringType.VALUE_91);
        // Mapping the wrong constant here, such as VALUE_91, would make valueOf("M2") return the
        // "MA2" object. readResolve would then turn a deserialized M2 into that other constant
        // without any error.
        members.put("M2", HarmonicDataEnumStringType.VALUE_92);
        members.put("KO2", HarmonicDataEnumStringType.VALUE_93);
        members.put("MSP2", HarmonicDataEnumStringType.VALUE_94);
        members.put("MB2", HarmonicDataEnumStringType.VALUE_95);
        members.put("DELTA2", HarmonicDataEnumStringType.VALUE_96);
        members.put("MKS2", HarmonicDataEnumStringType.VALUE_97);
        // The bracketed key here must be written exactly as in the VALUE_98 constructor call,
        // brackets included.
        members.put("M2(KS)2", HarmonicDataEnumStringType.VALUE_98);
        members.put("2SN(MK)2", HarmonicDataEnumStringType.VALUE_99);
        members.put("LABDA2", HarmonicDataEnumStringType.VALUE_100);
        members.put("SNM2", HarmonicDataEnumStringType.VALUE_101);
        members.put("2MN2", HarmonicDataEnumStringType.VALUE_102);
        members.put("L2", HarmonicDataEnumStringType.VALUE_103);
        members.put("L2A", HarmonicDataEnumStringType.VALUE_104);
        members.put("L2B", HarmonicDataEnumStringType.VALUE_105);
        members.put("2SK2", HarmonicDataEnumStringType.VALUE_106);
        members.put("T2", HarmonicDataEnumStringType.VALUE_107);
        // Example lookup that init makes possible: valueOf("S2") finds this entry and returns
        // VALUE_108.
        members.put("S2", HarmonicDataEnumStringType.VALUE_108);
        members.put("KP2", HarmonicDataEnumStringType.VALUE_109);
        members.put("R2", HarmonicDataEnumStringType.VALUE_110);
        members.put("K2", HarmonicDataEnumStringType.VALUE_111);
        members.put("MSNU2", HarmonicDataEnumStringType.VALUE_112);
        members.put("MSN2", HarmonicDataEnumStringType.VALUE_113);
        members.put("ZETA2", HarmonicDataEnumStringType.VALUE_114);
        members.put("ETA2", HarmonicDataEnumStringType.VALUE_115);
        members.put("KJ2", HarmonicDataEnumStringType.VALUE_116);
        members.put("MKN2", HarmonicDataEnumStringType.VALUE_117);
        members.put("2KM(SN)2", HarmonicDataEnumStringType.VALUE_118);
        members.put("2SM2", HarmonicDataEnumStringType.VALUE_119);
        members.put("SKM2", HarmonicDataEnumStringType.VALUE_120);
        members.put("2MS2N2", HarmonicDataEnumStringType.VALUE_121);
        members.put("2SNU2", HarmonicDataEnumStringType.VALUE_122);
        members.put("2SN2", HarmonicDataEnumStringType.VALUE_123);
        members.put("SKN2", HarmonicDataEnumStringType.VALUE_124);
        members.put("MQ3", HarmonicDataEnumStringType.VALUE_125);
        members.put("NO3", HarmonicDataEnumStringType.VALUE_126);
        members.put("MO3", HarmonicDataEnumStringType.VALUE_127);
        members.put("2MK3", HarmonicDataEnumStringType.VALUE_128);
        members.put("2MP3", HarmonicDataEnumStringType.VALUE_129);
        members.put("M3", HarmonicDataEnumStringType.VALUE_130);
        members.put("NK3", HarmonicDataEnumStringType.VALUE_131);
        members.put("SO3", HarmonicDataEnumStringType.VALUE_132);
        members.put("MP3", HarmonicDataEnumStringType.VALUE_133);
        members.put("MK3", HarmonicDataEnumStringType.VALUE_134);
        members.put("SP3", HarmonicDataEnumStringType.VALUE_135);
        members.put("2MQ3", HarmonicDataEnumStringType.VALUE_136);
        members.put("SK3", HarmonicDataEnumStringType.VALUE_137);
        members.put("2SO3", HarmonicDataEnumStringType.VALUE_138);
        members.put("K3", HarmonicDataEnumStringType.VALUE_139);
        members.put("4MS4", HarmonicDataEnumStringType.VALUE_140);
        members.put("2MNS4", HarmonicDataEnumStringType.VALUE_141);
        members.put("3MK4", HarmonicDataEnumStringType.VALUE_142);
        members.put("MNLK4", HarmonicDataEnumStringType.VALUE_143);
        members.put("3MS4", HarmonicDataEnumStringType.VALUE_144);
        members.put("MSNK4", HarmonicDataEnumStringType.VALUE_145);
        members.put("MN4", HarmonicDataEnumStringType.VALUE_146);
        members.put("MNU4", HarmonicDataEnumStringType.VALUE_147);
        members.put("2MLS4", HarmonicDataEnumStringType.VALUE_148);
        members.put("2MSK4", HarmonicDataEnumStringType.VALUE_149);
        members.put("M4", HarmonicDataEnumStringType.VALUE_150);
        members.put("2MKS4", HarmonicDataEnumStringType.VALUE_151);
        members.put("SN4", HarmonicDataEnumStringType.VALUE_152);
        members.put("3MN4", HarmonicDataEnumStringType.VALUE_153);
        members.put("2SMK4", HarmonicDataEnumStringType.VALUE_154);
        members.put("MS4", HarmonicDataEnumStringType.VALUE_155);
        members.put("MK4", HarmonicDataEnumStringType.VALUE_156);
        members.put("2SNM4", HarmonicDataEnumStringType.VALUE_157);
        members.put("2MSN4", HarmonicDataEnumStringType.VALUE_158);
        members.put("SL4", HarmonicDataEnumStringType.VALUE_159);
        members.put("S4", HarmonicDataEnumStringType.VALUE_160);
        members.put("SK4", HarmonicDataEnumStringType.VALUE_161);
        members.put("2SMN4", HarmonicDataEnumStringType.VALUE_162);
        members.put("3SM4", HarmonicDataEnumStringType.VALUE_163);
        members.put("2SKM4", HarmonicDataEnumStringType.VALUE_164);
        members.put("MNO5", HarmonicDataEnumStringType.VALUE_165);
        members.put("3MK5", HarmonicDataEnumStringType.VALUE_166);
        members.put("3MP5", HarmonicDataEnumStringType.VALUE_167);
        members.put("M5", HarmonicDataEnumStringType.VALUE_168);
        members.put("MNK5", HarmonicDataEnumStringType.VALUE_169);
        members.put("2MP5", HarmonicDataEnumStringType.VALUE_170);
        members.put("MSO5", HarmonicDataEnumStringType.VALUE_171);
        members.put("3MO5", HarmonicDataEnumStringType.VALUE_172);
        members.put("MSK5", HarmonicDataEnumStringType.VALUE_173);
        members.put("3KM5", HarmonicDataEnumStringType.VALUE_174);
        // Bracketed keys in the 6-ending run, here and for VALUE_189, need the same exact spelling
        // as their constructor strings.
        members.put("2(MN)S6", HarmonicDataEnumStringType.VALUE_175);
        members.put("3MNS6", HarmonicDataEnumStringType.VALUE_176);
        members.put("4MK6", HarmonicDataEnumStringType.VALUE_177);
        members.put("2NM6", HarmonicDataEnumStringType.VALUE_178);
        members.put("4MS6", HarmonicDataEnumStringType.VALUE_179);
        members.put("2MSNK6", HarmonicDataEnumStringType.VALUE_180);
        members.put("2MN6", HarmonicDataEnumStringType.VALUE_181);
        members.put("2MNU6", HarmonicDataEnumStringType.VALUE_182);
        members.put("3MSK6", HarmonicDataEnumStringType.VALUE_183);
        members.put("M6", HarmonicDataEnumStringType.VALUE_184);
        members.put("MSN6", HarmonicDataEnumStringType.VALUE_185);
        members.put("MNK6", HarmonicDataEnumStringType.VALUE_186);
        members.put("4MN6", HarmonicDataEnumStringType.VALUE_187);
        members.put("MKNU6", HarmonicDataEnumStringType.VALUE_188);
        members.put("2(MS)K6", HarmonicDataEnumStringType.VALUE_189);
        members.put("2MS6", HarmonicDataEnumStringType.VALUE_190);
        members.put("2MK6", HarmonicDataEnumStringType.VALUE_191);
        members.put("2SN6", HarmonicDataEnumStringType.VALUE_192);
        members.put("3MSN6", HarmonicDataEnumStringType.VALUE_193);
        members.put("MKL6", HarmonicDataEnumStringType.VALUE_194);
        members.put("2SM6", HarmonicDataEnumStringType.VALUE_195);
        members.put("MSK6", HarmonicDataEnumStringType.VALUE_196);
        members.put("S6", HarmonicDataEnumStringType.VALUE_197);
        members.put("2MNO7", HarmonicDataEnumStringType.VALUE_198);
        members.put("2NMK7", HarmonicDataEnumStringType.VALUE_199);
        members.put("M7", HarmonicDataEnumStringType.VALUE_200);
        members.put("2MSO7", HarmonicDataEnumStringType.VALUE_201);
        members.put("MSKO7", HarmonicDataEnumStringType.VALUE_202);
        members.put("2(MN)8", HarmonicDataEnumStringType.VALUE_203);
        members.put("3MN8", HarmonicDataEnumStringType.VALUE_204);
        members.put("3MNKS8", HarmonicDataEnumStringType.VALUE_205);
        members.put("M8", HarmonicDataEnumStringType.VALUE_206);
        members.put("2MSN8", HarmonicDataEnumStringType.VALUE_207);
        members.put("2MNK8", HarmonicDataEnumStringType.VALUE_208);
        members.put("3MS8", HarmonicDataEnumStringType.VALUE_209);
        members.put("3MK8", HarmonicDataEnumStringType.VALUE_210);
        members.put("2SNM8", HarmonicDataEnumStringType.VALUE_211);
        members.put("MSNK8", HarmonicDataEnumStringType.VALUE_212);
        members.put("2(MS)8", HarmonicDataEnumStringType.VALUE_213);
        members.put("2MSK8", HarmonicDataEnumStringType.VALUE_214);
        members.put("3SM8", HarmonicDataEnumStringType.VALUE_215);
        members.put("2SMK8", HarmonicDataEnumStringType.VALUE_216);
        members.put("S8", HarmonicDataEnumStringType.VALUE_217);
        members.put("2(MN)K9", HarmonicDataEnumStringType.VALUE_218);
        members.put("3MNK9", HarmonicDataEnumStringType.VALUE_219);
        members.put("4MK9", HarmonicDataEnumStringType.VALUE_220);
        members.put("3MSK9", HarmonicDataEnumStringType.VALUE_221);
        members.put("4MN10", HarmonicDataEnumStringType.VALUE_222);
        members.put("M10", HarmonicDataEnumStringType.VALUE_223);
        members.put("3MSN10", HarmonicDataEnumStringType.VALUE_224);
        members.put("4MS10", HarmonicDataEnumStringType.VALUE_225);
        members.put("2(MS)N10", HarmonicDataEnumStringType.VALUE_226);
        members.put("2MNSK10", HarmonicDataEnumStringType.VALUE_227);
        members.put("3M2S10", HarmonicDataEnumStringType.VALUE_228);
        members.put("4MSK11", HarmonicDataEnumStringType.VALUE_229);
        members.put("M12", HarmonicDataEnumStringType.VALUE_230);
        members.put("4MSN12", HarmonicDataEnumStringType.VALUE_231);
        members.put("5MS12", HarmonicDataEnumStringType.VALUE_232);
        members.put("3MNKS12", HarmonicDataEnumStringType.VALUE_233);
        // Last put, for type 234. A new constant needs its own put before the return, or it is
        // missing from both valueOf and enumerate.
        members.put("4M2S12", HarmonicDataEnumStringType.VALUE_234);
        // The returned table becomes _memberTable. No shown code adds or removes entries
        // afterwards, so its contents stay as built here.
        return members;
    } //-- java.util.Hashtable init()

    /**
     * Method toString
     */
    @Override
    public java.lang.String toString() {
        // Returns the lookup key rather than a description, so the result can be fed straight back
        // to valueOf. Example: VALUE_98.toString() gives "M2(KS)2".
        return this.stringValue;
    } //-- java.lang.String toString()

    /**
     * Method readResolve.
     * Returns the shared constant that matches this deserialized instance.
     */
    private java.lang.Object readResolve() {
        // Called by Java serialization after a HarmonicDataEnumStringType is read from a stream.
        // It returns the shared constant with the same string, so identity comparisons with
        // VALUE_n still hold. The stored type is ignored here; if the stored string has no key in
        // this table, valueOf throws IllegalArgumentException and deserialization fails.
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve()

    /**
     * Method valueOf
     *
     * @param string
     */
    public static HarmonicDataEnumStringType valueOf(final java.lang.String string) {
        // Starts as null, so a null input skips the lookup and falls into the error branch below.
        Object enumSpec = null;
        // Hashtable.get throws NullPointerException for a null key, and this check sends a null
        // input to the IllegalArgumentException path instead.
        if (string != null) {
            // An exact, case-sensitive lookup of the whole string. It returns null when no key
            // matches, and that is handled just below.
            enumSpec = _memberTable.get(string);
        }
        // Reached both for a null input and for an unknown string. For example, valueOf("m2")
        // lands here because keys are stored in upper case.
        if (enumSpec == null) {
            // Java string concatenation turns a null input into the text null, so valueOf(null)
            // reports 'null' as the invalid value.
            final String err = "'" + string + "' is not a valid HarmonicDataEnumStringType";
            // The method never returns null. Callers that must accept unknown text need to catch
            // IllegalArgumentException.
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, because init stores only HarmonicDataEnumStringType values. The
        // result is the shared constant itself, for example VALUE_92 for "M2".
        return (HarmonicDataEnumStringType) enumSpec;
    } //-- HarmonicDataEnumStringType valueOf(java.lang.String)

}
