/*
 * Defines a fixed set of charset names as shared singleton objects, each pairing an int code with
 * the name string. Callers can get a constant by its exact name through valueOf(), read its code
 * through getType() or its name through toString(), and walk every constant through enumerate().
 * At class load the constants are created first, in the order they are declared. After that,
 * init() builds the lookup table from name to constant. valueOf() and enumerate() only read that
 * table, and deserialization routes back through valueOf(), so each name has exactly one shared
 * instance.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Enumeration of charset names
 *
 */
@SuppressWarnings("unchecked")
public class CharsetEnumStringType implements Serializable {

  // --------------------------------------------------------
  // member variables

  public static final int VALUE_0_TYPE = 0;
  /**
   * Static initializers run in textual order, so every constant must stay declared above
   * _memberTable. If one were moved below it, init() would run while that field is still null.
   * Hashtable.put rejects null values with NullPointerException, and class initialization would
   * then fail.
   */
  public static final CharsetEnumStringType VALUE_0 = new CharsetEnumStringType(VALUE_0_TYPE, "US-ASCII");

  /**
   * The int code passed to the constructor is this same field, so VALUE_1.getType() returns 1.
   * Callers can switch on getType() against these VALUE_n_TYPE constants instead of comparing
   * strings.
   */
  public static final int VALUE_1_TYPE = 1;
  /**
   * The name given here serves two roles: it is what toString() returns, and it is the key init()
   * files the constant under. Matching is exact and case-sensitive, so valueOf("windows-1250")
   * returns VALUE_1, while valueOf("WINDOWS-1250") throws.
   */
  public static final CharsetEnumStringType VALUE_1 = new CharsetEnumStringType(VALUE_1_TYPE, "windows-1250");

  public static final int VALUE_2_TYPE = 2;
  public static final CharsetEnumStringType VALUE_2 = new CharsetEnumStringType(VALUE_2_TYPE, "windows-1251");

  public static final int VALUE_3_TYPE = 3;
  public static final CharsetEnumStringType VALUE_3 = new CharsetEnumStringType(VALUE_3_TYPE, "windows-1252");

  public static final int VALUE_4_TYPE = 4;
  public static final CharsetEnumStringType VALUE_4 = new CharsetEnumStringType(VALUE_4_TYPE, "windows-1253");

  public static final int VALUE_5_TYPE = 5;
  public static final CharsetEnumStringType VALUE_5 = new CharsetEnumStringType(VALUE_5_TYPE, "windows-1254");

  public static final int VALUE_6_TYPE = 6;
  public static final CharsetEnumStringType VALUE_6 = new CharsetEnumStringType(VALUE_6_TYPE, "windows-1257");

  public static final int VALUE_7_TYPE = 7;
  /**
   * Codes follow declaration order, not name order. ISO-8859-1 is code 7 while ISO-8859-3 is 23,
   * so a code can't be derived by sorting or grouping names.
   */
  public static final CharsetEnumStringType VALUE_7 = new CharsetEnumStringType(VALUE_7_TYPE, "ISO-8859-1");

  public static final int VALUE_8_TYPE = 8;
  public static final CharsetEnumStringType VALUE_8 = new CharsetEnumStringType(VALUE_8_TYPE, "ISO-8859-2");

  public static final int VALUE_9_TYPE = 9;
  public static final CharsetEnumStringType VALUE_9 = new CharsetEnumStringType(VALUE_9_TYPE, "ISO-8859-4");

  public static final int VALUE_10_TYPE = 10;
  public static final CharsetEnumStringType VALUE_10 = new CharsetEnumStringType(VALUE_10_TYPE, "ISO-8859-5");

  public static final int VALUE_11_TYPE = 11;
  public static final CharsetEnumStringType VALUE_11 = new CharsetEnumStringType(VALUE_11_TYPE, "ISO-8859-7");

  public static final int VALUE_12_TYPE = 12;
  public static final CharsetEnumStringType VALUE_12 = new CharsetEnumStringType(VALUE_12_TYPE, "ISO-8859-9");

  public static final int VALUE_13_TYPE = 13;
  public static final CharsetEnumStringType VALUE_13 = new CharsetEnumStringType(VALUE_13_TYPE, "ISO-8859-13");

  public static final int VALUE_14_TYPE = 14;
  /**
   * Changing an existing code or name would silently change what getType() or toString() reports
   * for stored or exchanged values. New charsets should take the next free code instead.
   */
  public static final CharsetEnumStringType VALUE_14 = new CharsetEnumStringType(VALUE_14_TYPE, "ISO-8859-15");

  public static final int VALUE_15_TYPE = 15;
  public static final CharsetEnumStringType VALUE_15 = new CharsetEnumStringType(VALUE_15_TYPE, "KOI8-R");

  public static final int VALUE_16_TYPE = 16;
  /**
   * Worked trace: valueOf("UTF-8") looks up "UTF-8" in _memberTable and gets VALUE_16. Then
   * getType() returns 16 and toString() returns "UTF-8", so valueOf(x.toString()) == x holds for
   * this constant.
   */
  public static final CharsetEnumStringType VALUE_16 = new CharsetEnumStringType(VALUE_16_TYPE, "UTF-8");

  public static final int VALUE_17_TYPE = 17;
  public static final CharsetEnumStringType VALUE_17 = new CharsetEnumStringType(VALUE_17_TYPE, "UTF-16");

  public static final int VALUE_18_TYPE = 18;
  public static final CharsetEnumStringType VALUE_18 = new CharsetEnumStringType(VALUE_18_TYPE, "UTF-16BE");

  public static final int VALUE_19_TYPE = 19;
  public static final CharsetEnumStringType VALUE_19 = new CharsetEnumStringType(VALUE_19_TYPE, "UTF-16LE");

  public static final int VALUE_20_TYPE = 20;
  /**
   * After the UTF entries the numbering simply continues at 20 with another windows name. Codes
   * are assigned by position in this list, not by family.
   */
  public static final CharsetEnumStringType VALUE_20 = new CharsetEnumStringType(VALUE_20_TYPE, "windows-1255");

  public static final int VALUE_21_TYPE = 21;
  public static final CharsetEnumStringType VALUE_21 = new CharsetEnumStringType(VALUE_21_TYPE, "windows-1256");

  public static final int VALUE_22_TYPE = 22;
  public static final CharsetEnumStringType VALUE_22 = new CharsetEnumStringType(VALUE_22_TYPE, "windows-1258");

  public static final int VALUE_23_TYPE = 23;
  public static final CharsetEnumStringType VALUE_23 = new CharsetEnumStringType(VALUE_23_TYPE, "ISO-8859-3");

  public static final int VALUE_24_TYPE = 24;
  public static final CharsetEnumStringType VALUE_24 = new CharsetEnumStringType(VALUE_24_TYPE, "ISO-8859-6");

  public static final int VALUE_25_TYPE = 25;
  public static final CharsetEnumStringType VALUE_25 = new CharsetEnumStringType(VALUE_25_TYPE, "ISO-8859-8");

  public static final int VALUE_26_TYPE = 26;
  public static final CharsetEnumStringType VALUE_26 = new CharsetEnumStringType(VALUE_26_TYPE, "windows-31j");

  public static final int VALUE_27_TYPE = 27;
  public static final CharsetEnumStringType VALUE_27 = new CharsetEnumStringType(VALUE_27_TYPE, "EUC-JP");

  public static final int VALUE_28_TYPE = 28;
  /**
   * Names carrying an "x-" prefix or mixed case are stored exactly as written. valueOf does no
   * trimming or case folding, so input must match this spelling character for character.
   */
  public static final CharsetEnumStringType VALUE_28 = new CharsetEnumStringType(VALUE_28_TYPE, "x-EUC-JP-LINUX");

  public static final int VALUE_29_TYPE = 29;
  public static final CharsetEnumStringType VALUE_29 = new CharsetEnumStringType(VALUE_29_TYPE, "Shift_JIS");

  public static final int VALUE_30_TYPE = 30;
  public static final CharsetEnumStringType VALUE_30 = new CharsetEnumStringType(VALUE_30_TYPE, "ISO-2022-JP");

  public static final int VALUE_31_TYPE = 31;
  public static final CharsetEnumStringType VALUE_31 = new CharsetEnumStringType(VALUE_31_TYPE, "x-mswin-936");

  public static final int VALUE_32_TYPE = 32;
  public static final CharsetEnumStringType VALUE_32 = new CharsetEnumStringType(VALUE_32_TYPE, "GB18030");

  public static final int VALUE_33_TYPE = 33;
  public static final CharsetEnumStringType VALUE_33 = new CharsetEnumStringType(VALUE_33_TYPE, "x-EUC-CN");

  public static final int VALUE_34_TYPE = 34;
  public static final CharsetEnumStringType VALUE_34 = new CharsetEnumStringType(VALUE_34_TYPE, "GBK");

  public static final int VALUE_35_TYPE = 35;
  /**
   * Each name string is a separate literal here and again in init(). A typo in either place would
   * leave the constant unreachable through valueOf, or file it under a different key.
   */
  public static final CharsetEnumStringType VALUE_35 = new CharsetEnumStringType(VALUE_35_TYPE, "ISCII91");

  public static final int VALUE_36_TYPE = 36;
  public static final CharsetEnumStringType VALUE_36 = new CharsetEnumStringType(VALUE_36_TYPE, "x-windows-949");

  public static final int VALUE_37_TYPE = 37;
  public static final CharsetEnumStringType VALUE_37 = new CharsetEnumStringType(VALUE_37_TYPE, "EUC-KR");

  public static final int VALUE_38_TYPE = 38;
  public static final CharsetEnumStringType VALUE_38 = new CharsetEnumStringType(VALUE_38_TYPE, "ISO-2022-KR");

  public static final int VALUE_39_TYPE = 39;
  public static final CharsetEnumStringType VALUE_39 = new CharsetEnumStringType(VALUE_39_TYPE, "x-windows-950");

  public static final int VALUE_40_TYPE = 40;
  public static final CharsetEnumStringType VALUE_40 = new CharsetEnumStringType(VALUE_40_TYPE, "x-MS950-HKSCS");

  public static final int VALUE_41_TYPE = 41;
  public static final CharsetEnumStringType VALUE_41 = new CharsetEnumStringType(VALUE_41_TYPE, "x-EUC-TW");

  public static final int VALUE_42_TYPE = 42;
  public static final CharsetEnumStringType VALUE_42 = new CharsetEnumStringType(VALUE_42_TYPE, "Big5");

  public static final int VALUE_43_TYPE = 43;
  public static final CharsetEnumStringType VALUE_43 = new CharsetEnumStringType(VALUE_43_TYPE, "Big5-HKSCS");

  public static final int VALUE_44_TYPE = 44;
  public static final CharsetEnumStringType VALUE_44 = new CharsetEnumStringType(VALUE_44_TYPE, "TIS-620");

  public static final int VALUE_45_TYPE = 45;
  /**
   * From here on the code and constant pairs sit without blank lines between them. The pattern is
   * unchanged: code n, then a constant built from code n and its name.
   */
  public static final CharsetEnumStringType VALUE_45 = new CharsetEnumStringType(VALUE_45_TYPE, "Big5_Solaris");
  public static final int VALUE_46_TYPE = 46;
  /**
   * The Cp names continue the same sequence, starting at code 46. Each name here is also written
   * as a matching put() in init(), which valueOf depends on.
   */
  public static final CharsetEnumStringType VALUE_46 = new CharsetEnumStringType(VALUE_46_TYPE, "Cp037");
  public static final int VALUE_47_TYPE = 47;
  public static final CharsetEnumStringType VALUE_47 = new CharsetEnumStringType(VALUE_47_TYPE, "Cp273");
  public static final int VALUE_48_TYPE = 48;
  public static final CharsetEnumStringType VALUE_48 = new CharsetEnumStringType(VALUE_48_TYPE, "Cp277");
  public static final int VALUE_49_TYPE = 49;
  public static final CharsetEnumStringType VALUE_49 = new CharsetEnumStringType(VALUE_49_TYPE, "Cp278");
  public static final int VALUE_50_TYPE = 50;
  public static final CharsetEnumStringType VALUE_50 = new CharsetEnumStringType(VALUE_50_TYPE, "Cp280");
  public static final int VALUE_51_TYPE = 51;
  public static final CharsetEnumStringType VALUE_51 = new CharsetEnumStringType(VALUE_51_TYPE, "Cp284");
  public static final int VALUE_52_TYPE = 52;
  public static final CharsetEnumStringType VALUE_52 = new CharsetEnumStringType(VALUE_52_TYPE, "Cp285");
  public static final int VALUE_53_TYPE = 53;
  public static final CharsetEnumStringType VALUE_53 = new CharsetEnumStringType(VALUE_53_TYPE, "Cp297");
  public static final int VALUE_54_TYPE = 54;
  public static final CharsetEnumStringType VALUE_54 = new CharsetEnumStringType(VALUE_54_TYPE, "Cp420");
  public static final int VALUE_55_TYPE = 55;
  public static final CharsetEnumStringType VALUE_55 = new CharsetEnumStringType(VALUE_55_TYPE, "Cp424");
  public static final int VALUE_56_TYPE = 56;
  public static final CharsetEnumStringType VALUE_56 = new CharsetEnumStringType(VALUE_56_TYPE, "Cp437");
  public static final int VALUE_57_TYPE = 57;
  public static final CharsetEnumStringType VALUE_57 = new CharsetEnumStringType(VALUE_57_TYPE, "Cp500");
  public static final int VALUE_58_TYPE = 58;
  public static final CharsetEnumStringType VALUE_58 = new CharsetEnumStringType(VALUE_58_TYPE, "Cp737");
  public static final int VALUE_59_TYPE = 59;
  public static final CharsetEnumStringType VALUE_59 = new CharsetEnumStringType(VALUE_59_TYPE, "Cp775");
  public static final int VALUE_60_TYPE = 60;
  public static final CharsetEnumStringType VALUE_60 = new CharsetEnumStringType(VALUE_60_TYPE, "Cp838");
  public static final int VALUE_61_TYPE = 61;
  public static final CharsetEnumStringType VALUE_61 = new CharsetEnumStringType(VALUE_61_TYPE, "Cp850");
  public static final int VALUE_62_TYPE = 62;
  public static final CharsetEnumStringType VALUE_62 = new CharsetEnumStringType(VALUE_62_TYPE, "Cp852");
  public static final int VALUE_63_TYPE = 63;
  public static final CharsetEnumStringType VALUE_63 = new CharsetEnumStringType(VALUE_63_TYPE, "Cp855");
  public static final int VALUE_64_TYPE = 64;
  public static final CharsetEnumStringType VALUE_64 = new CharsetEnumStringType(VALUE_64_TYPE, "Cp856");
  public static final int VALUE_65_TYPE = 65;
  public static final CharsetEnumStringType VALUE_65 = new CharsetEnumStringType(VALUE_65_TYPE, "Cp857");
  public static final int VALUE_66_TYPE = 66;
  public static final CharsetEnumStringType VALUE_66 = new CharsetEnumStringType(VALUE_66_TYPE, "Cp858");
  public static final int VALUE_67_TYPE = 67;
  public static final CharsetEnumStringType VALUE_67 = new CharsetEnumStringType(VALUE_67_TYPE, "Cp860");
  public static final int VALUE_68_TYPE = 68;
  public static final CharsetEnumStringType VALUE_68 = new CharsetEnumStringType(VALUE_68_TYPE, "Cp861");
  public static final int VALUE_69_TYPE = 69;
  public static final CharsetEnumStringType VALUE_69 = new CharsetEnumStringType(VALUE_69_TYPE, "Cp862");
  public static final int VALUE_70_TYPE = 70;
  public static final CharsetEnumStringType VALUE_70 = new CharsetEnumStringType(VALUE_70_TYPE, "Cp863");
  public static final int VALUE_71_TYPE = 71;
  public static final CharsetEnumStringType VALUE_71 = new CharsetEnumStringType(VALUE_71_TYPE, "Cp864");
  public static final int VALUE_72_TYPE = 72;
  public static final CharsetEnumStringType VALUE_72 = new CharsetEnumStringType(VALUE_72_TYPE, "Cp865");
  public static final int VALUE_73_TYPE = 73;
  public static final CharsetEnumStringType VALUE_73 = new CharsetEnumStringType(VALUE_73_TYPE, "Cp866");
  public static final int VALUE_74_TYPE = 74;
  public static final CharsetEnumStringType VALUE_74 = new CharsetEnumStringType(VALUE_74_TYPE, "Cp868");
  public static final int VALUE_75_TYPE = 75;
  public static final CharsetEnumStringType VALUE_75 = new CharsetEnumStringType(VALUE_75_TYPE, "Cp869");
  public static final int VALUE_76_TYPE = 76;
  public static final CharsetEnumStringType VALUE_76 = new CharsetEnumStringType(VALUE_76_TYPE, "Cp870");
  public static final int VALUE_77_TYPE = 77;
  public static final CharsetEnumStringType VALUE_77 = new CharsetEnumStringType(VALUE_77_TYPE, "Cp871");
  public static final int VALUE_78_TYPE = 78;
  public static final CharsetEnumStringType VALUE_78 = new CharsetEnumStringType(VALUE_78_TYPE, "Cp874");
  public static final int VALUE_79_TYPE = 79;
  public static final CharsetEnumStringType VALUE_79 = new CharsetEnumStringType(VALUE_79_TYPE, "Cp875");
  public static final int VALUE_80_TYPE = 80;
  public static final CharsetEnumStringType VALUE_80 = new CharsetEnumStringType(VALUE_80_TYPE, "Cp918");
  public static final int VALUE_81_TYPE = 81;
  public static final CharsetEnumStringType VALUE_81 = new CharsetEnumStringType(VALUE_81_TYPE, "Cp921");
  public static final int VALUE_82_TYPE = 82;
  public static final CharsetEnumStringType VALUE_82 = new CharsetEnumStringType(VALUE_82_TYPE, "Cp922");
  public static final int VALUE_83_TYPE = 83;
  /**
   * Variants that differ only by a suffix, such as Cp942 and Cp942C further down, are distinct
   * keys and distinct constants. A lookup for one never returns the other.
   */
  public static final CharsetEnumStringType VALUE_83 = new CharsetEnumStringType(VALUE_83_TYPE, "Cp930");
  public static final int VALUE_84_TYPE = 84;
  public static final CharsetEnumStringType VALUE_84 = new CharsetEnumStringType(VALUE_84_TYPE, "Cp933");
  public static final int VALUE_85_TYPE = 85;
  public static final CharsetEnumStringType VALUE_85 = new CharsetEnumStringType(VALUE_85_TYPE, "Cp935");
  public static final int VALUE_86_TYPE = 86;
  public static final CharsetEnumStringType VALUE_86 = new CharsetEnumStringType(VALUE_86_TYPE, "Cp937");
  public static final int VALUE_87_TYPE = 87;
  public static final CharsetEnumStringType VALUE_87 = new CharsetEnumStringType(VALUE_87_TYPE, "Cp939");
  public static final int VALUE_88_TYPE = 88;
  public static final CharsetEnumStringType VALUE_88 = new CharsetEnumStringType(VALUE_88_TYPE, "Cp942");
  public static final int VALUE_89_TYPE = 89;
  public static final CharsetEnumStringType VALUE_89 = new CharsetEnumStringType(VALUE_89_TYPE, "Cp942C");
  public static final int VALUE_90_TYPE = 90;
  public static final CharsetEnumStringType VALUE_90 = new CharsetEnumStringType(VALUE_90_TYPE, "Cp943");
  public static final int VALUE_91_TYPE = 91;
  public static final CharsetEnumStringType VALUE_91 = new CharsetEnumStringType(VALUE_91_TYPE, "Cp943C");
  public static final int VALUE_92_TYPE = 92;
  public static final CharsetEnumStringType VALUE_92 = new CharsetEnumStringType(VALUE_92_TYPE, "Cp948");
  public static final int VALUE_93_TYPE = 93;
  public static final CharsetEnumStringType VALUE_93 = new CharsetEnumStringType(VALUE_93_TYPE, "Cp949");
  public static final int VALUE_94_TYPE = 94;
  public static final CharsetEnumStringType VALUE_94 = new CharsetEnumStringType(VALUE_94_TYPE, "Cp949C");
  public static final int VALUE_95_TYPE = 95;
  public static final CharsetEnumStringType VALUE_95 = new CharsetEnumStringType(VALUE_95_TYPE, "Cp950");
  public static final int VALUE_96_TYPE = 96;
  public static final CharsetEnumStringType VALUE_96 = new CharsetEnumStringType(VALUE_96_TYPE, "Cp964");
  public static final int VALUE_97_TYPE = 97;
  public static final CharsetEnumStringType VALUE_97 = new CharsetEnumStringType(VALUE_97_TYPE, "Cp970");
  public static final int VALUE_98_TYPE = 98;
  public static final CharsetEnumStringType VALUE_98 = new CharsetEnumStringType(VALUE_98_TYPE, "Cp1006");
  public static final int VALUE_99_TYPE = 99;
  public static final CharsetEnumStringType VALUE_99 = new CharsetEnumStringType(VALUE_99_TYPE, "Cp1025");
  public static final int VALUE_100_TYPE = 100;
  public static final CharsetEnumStringType VALUE_100 = new CharsetEnumStringType(VALUE_100_TYPE, "Cp1026");
  public static final int VALUE_101_TYPE = 101;
  public static final CharsetEnumStringType VALUE_101 = new CharsetEnumStringType(VALUE_101_TYPE, "Cp1046");
  public static final int VALUE_102_TYPE = 102;
  public static final CharsetEnumStringType VALUE_102 = new CharsetEnumStringType(VALUE_102_TYPE, "Cp1047");
  public static final int VALUE_103_TYPE = 103;
  public static final CharsetEnumStringType VALUE_103 = new CharsetEnumStringType(VALUE_103_TYPE, "Cp1097");
  public static final int VALUE_104_TYPE = 104;
  public static final CharsetEnumStringType VALUE_104 = new CharsetEnumStringType(VALUE_104_TYPE, "Cp1098");
  public static final int VALUE_105_TYPE = 105;
  public static final CharsetEnumStringType VALUE_105 = new CharsetEnumStringType(VALUE_105_TYPE, "Cp1112");
  public static final int VALUE_106_TYPE = 106;
  public static final CharsetEnumStringType VALUE_106 = new CharsetEnumStringType(VALUE_106_TYPE, "Cp1122");
  public static final int VALUE_107_TYPE = 107;
  public static final CharsetEnumStringType VALUE_107 = new CharsetEnumStringType(VALUE_107_TYPE, "Cp1123");
  public static final int VALUE_108_TYPE = 108;
  public static final CharsetEnumStringType VALUE_108 = new CharsetEnumStringType(VALUE_108_TYPE, "Cp1124");
  public static final int VALUE_109_TYPE = 109;
  public static final CharsetEnumStringType VALUE_109 = new CharsetEnumStringType(VALUE_109_TYPE, "Cp1140");
  public static final int VALUE_110_TYPE = 110;
  public static final CharsetEnumStringType VALUE_110 = new CharsetEnumStringType(VALUE_110_TYPE, "Cp1141");
  public static final int VALUE_111_TYPE = 111;
  public static final CharsetEnumStringType VALUE_111 = new CharsetEnumStringType(VALUE_111_TYPE, "Cp1142");
  public static final int VALUE_112_TYPE = 112;
  public static final CharsetEnumStringType VALUE_112 = new CharsetEnumStringType(VALUE_112_TYPE, "Cp1143");
  public static final int VALUE_113_TYPE = 113;
  public static final CharsetEnumStringType VALUE_113 = new CharsetEnumStringType(VALUE_113_TYPE, "Cp1144");
  public static final int VALUE_114_TYPE = 114;
  public static final CharsetEnumStringType VALUE_114 = new CharsetEnumStringType(VALUE_114_TYPE, "Cp1145");
  public static final int VALUE_115_TYPE = 115;
  public static final CharsetEnumStringType VALUE_115 = new CharsetEnumStringType(VALUE_115_TYPE, "Cp1146");
  public static final int VALUE_116_TYPE = 116;
  public static final CharsetEnumStringType VALUE_116 = new CharsetEnumStringType(VALUE_116_TYPE, "Cp1147");
  public static final int VALUE_117_TYPE = 117;
  public static final CharsetEnumStringType VALUE_117 = new CharsetEnumStringType(VALUE_117_TYPE, "Cp1148");
  public static final int VALUE_118_TYPE = 118;
  public static final CharsetEnumStringType VALUE_118 = new CharsetEnumStringType(VALUE_118_TYPE, "Cp1149");
  public static final int VALUE_119_TYPE = 119;
  public static final CharsetEnumStringType VALUE_119 = new CharsetEnumStringType(VALUE_119_TYPE, "Cp1381");
  public static final int VALUE_120_TYPE = 120;
  public static final CharsetEnumStringType VALUE_120 = new CharsetEnumStringType(VALUE_120_TYPE, "Cp1383");
  public static final int VALUE_121_TYPE = 121;
  public static final CharsetEnumStringType VALUE_121 = new CharsetEnumStringType(VALUE_121_TYPE, "Cp33722");
  public static final int VALUE_122_TYPE = 122;
  /**
   * Here the name uses underscores, while the ISO-2022-JP and ISO-2022-KR names above use hyphens.
   * Because lookup does no normalization, each spelling must be passed exactly as stored.
   */
  public static final CharsetEnumStringType VALUE_122 = new CharsetEnumStringType(VALUE_122_TYPE, "ISO2022_CN_CNS");
  public static final int VALUE_123_TYPE = 123;
  public static final CharsetEnumStringType VALUE_123 = new CharsetEnumStringType(VALUE_123_TYPE, "ISO2022_CN_GB");
  public static final int VALUE_124_TYPE = 124;
  public static final CharsetEnumStringType VALUE_124 = new CharsetEnumStringType(VALUE_124_TYPE, "JISAutoDetect");
  public static final int VALUE_125_TYPE = 125;
  public static final CharsetEnumStringType VALUE_125 = new CharsetEnumStringType(VALUE_125_TYPE, "MS874");
  public static final int VALUE_126_TYPE = 126;
  /**
   * The Mac names start at code 126 and run to the end of the list. Like every other entry, they
   * are reachable by name only if a matching put() exists in init().
   */
  public static final CharsetEnumStringType VALUE_126 = new CharsetEnumStringType(VALUE_126_TYPE, "MacArabic");
  public static final int VALUE_127_TYPE = 127;
  public static final CharsetEnumStringType VALUE_127 = new CharsetEnumStringType(VALUE_127_TYPE, "MacCentralEurope");
  public static final int VALUE_128_TYPE = 128;
  public static final CharsetEnumStringType VALUE_128 = new CharsetEnumStringType(VALUE_128_TYPE, "MacCroatian");
  public static final int VALUE_129_TYPE = 129;
  public static final CharsetEnumStringType VALUE_129 = new CharsetEnumStringType(VALUE_129_TYPE, "MacCyrillic");
  public static final int VALUE_130_TYPE = 130;
  public static final CharsetEnumStringType VALUE_130 = new CharsetEnumStringType(VALUE_130_TYPE, "MacDingbat");
  public static final int VALUE_131_TYPE = 131;
  public static final CharsetEnumStringType VALUE_131 = new CharsetEnumStringType(VALUE_131_TYPE, "MacGreek");
  public static final int VALUE_132_TYPE = 132;
  public static final CharsetEnumStringType VALUE_132 = new CharsetEnumStringType(VALUE_132_TYPE, "MacHebrew");
  public static final int VALUE_133_TYPE = 133;
  public static final CharsetEnumStringType VALUE_133 = new CharsetEnumStringType(VALUE_133_TYPE, "MacIceland");
  public static final int VALUE_134_TYPE = 134;
  public static final CharsetEnumStringType VALUE_134 = new CharsetEnumStringType(VALUE_134_TYPE, "MacRoman");
  public static final int VALUE_135_TYPE = 135;
  public static final CharsetEnumStringType VALUE_135 = new CharsetEnumStringType(VALUE_135_TYPE, "MacRomania");
  public static final int VALUE_136_TYPE = 136;
  public static final CharsetEnumStringType VALUE_136 = new CharsetEnumStringType(VALUE_136_TYPE, "MacSymbol");
  public static final int VALUE_137_TYPE = 137;
  public static final CharsetEnumStringType VALUE_137 = new CharsetEnumStringType(VALUE_137_TYPE, "MacThai");
  public static final int VALUE_138_TYPE = 138;
  public static final CharsetEnumStringType VALUE_138 = new CharsetEnumStringType(VALUE_138_TYPE, "MacTurkish");
  public static final int VALUE_139_TYPE = 139;
  /**
   * This is the last constant, so codes run from 0 to 139. Adding a charset takes three edits: a
   * new int code, a new constant declared above _memberTable, and a put() in init() using the same
   * name.
   */
  public static final CharsetEnumStringType VALUE_139 = new CharsetEnumStringType(VALUE_139_TYPE, "MacUkraine");
	// ----------------------------------------------------
  // implementation

  private static Hashtable _memberTable = init();

  /**
   * The constructor always overwrites this default, so a constant's code is whatever was passed
   * in, never -1. It is the value getType() returns.
   */
  private int type = -1;

  /**
   * This holds the charset name. toString() returns it, and readResolve() uses it to find the
   * shared constant again after deserialization, so it is the part of the state that identifies an
   * instance.
   */
  private String stringValue = null;

  /**
   * The constructor is private, so the only instances created in this class are the constants
   * above. Deserialization is the one other way an instance can appear, and readResolve() swaps
   * that instance for the matching constant.
   */
  private CharsetEnumStringType(int type, String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * This returns the values of the lookup table, one per key, so it yields each constant filed by
   * init(). Hashtable element order is not tied to insertion, so callers must not assume the items
   * come back in code order. The returned Enumeration has no remove operation, so callers cannot
   * change the table through it.
   */
  public static Enumeration enumerate() {
    return _memberTable.elements();
  }

  /**
   * This returns the int code fixed at construction, which matches the constant's VALUE_n_TYPE
   * field. VALUE_139.getType() returns 139.
   */
  public int getType() {
    return type;
  }

  /**
   * init() is called once, from the static initializer of _memberTable, after every constant above
   * has been created. It maps each name to its constant. Nothing changes the table afterwards, so
   * later reads see the same 140 entries as long as the names stay distinct.
   */
  private static Hashtable init() {
    Hashtable members = new Hashtable();
    // Each key must equal the string given to that constant's constructor, so that toString() and
    // valueOf() round-trip. If two entries shared a key, the later put() would replace the earlier
    // one, and valueOf would only ever return the later constant.
    members.put("US-ASCII", VALUE_0);
    members.put("windows-1250", VALUE_1);
    members.put("windows-1251", VALUE_2);
    members.put("windows-1252", VALUE_3);
    members.put("windows-1253", VALUE_4);
    members.put("windows-1254", VALUE_5);
    members.put("windows-1257", VALUE_6);
    members.put("ISO-8859-1", VALUE_7);
    members.put("ISO-8859-2", VALUE_8);
    members.put("ISO-8859-4", VALUE_9);
    members.put("ISO-8859-5", VALUE_10);
    members.put("ISO-8859-7", VALUE_11);
    members.put("ISO-8859-9", VALUE_12);
    members.put("ISO-8859-13", VALUE_13);
    members.put("ISO-8859-15", VALUE_14);
    members.put("KOI8-R", VALUE_15);
    members.put("UTF-8", VALUE_16);
    members.put("UTF-16", VALUE_17);
    members.put("UTF-16BE", VALUE_18);
    members.put("UTF-16LE", VALUE_19);
    members.put("windows-1255", VALUE_20);
    members.put("windows-1256", VALUE_21);
    members.put("windows-1258", VALUE_22);
    members.put("ISO-8859-3", VALUE_23);
    members.put("ISO-8859-6", VALUE_24);
    members.put("ISO-8859-8", VALUE_25);
    members.put("windows-31j", VALUE_26);
    members.put("EUC-JP", VALUE_27);
    members.put("x-EUC-JP-LINUX", VALUE_28);
    members.put("Shift_JIS", VALUE_29);
    members.put("ISO-2022-JP", VALUE_30);
    members.put("x-mswin-936", VALUE_31);
    members.put("GB18030", VALUE_32);
    members.put("x-EUC-CN", VALUE_33);
    members.put("GBK", VALUE_34);
    members.put("ISCII91", VALUE_35);
    members.put("x-windows-949", VALUE_36);
    members.put("EUC-KR", VALUE_37);
    members.put("ISO-2022-KR", VALUE_38);
    members.put("x-windows-950", VALUE_39);
    members.put("x-MS950-HKSCS", VALUE_40);
    members.put("x-EUC-TW", VALUE_41);
    members.put("Big5", VALUE_42);
    members.put("Big5-HKSCS", VALUE_43);
    members.put("TIS-620", VALUE_44);
    // The order of the put() calls does not affect lookup. It mirrors declaration order only so
    // each key can be checked against its constant by eye.
    members.put("Big5_Solaris", VALUE_45);
    members.put("Cp037", VALUE_46);
    members.put("Cp273", VALUE_47);
    members.put("Cp277", VALUE_48);
    members.put("Cp278", VALUE_49);
    members.put("Cp280", VALUE_50);
    members.put("Cp284", VALUE_51);
    members.put("Cp285", VALUE_52);
    members.put("Cp297", VALUE_53);
    members.put("Cp420", VALUE_54);
    members.put("Cp424", VALUE_55);
    members.put("Cp437", VALUE_56);
    members.put("Cp500", VALUE_57);
    members.put("Cp737", VALUE_58);
    members.put("Cp775", VALUE_59);
    members.put("Cp838", VALUE_60);
    members.put("Cp850", VALUE_61);
    members.put("Cp852", VALUE_62);
    members.put("Cp855", VALUE_63);
    members.put("Cp856", VALUE_64);
    members.put("Cp857", VALUE_65);
    members.put("Cp858", VALUE_66);
    members.put("Cp860", VALUE_67);
    members.put("Cp861", VALUE_68);
    members.put("Cp862", VALUE_69);
    members.put("Cp863", VALUE_70);
    members.put("Cp864", VALUE_71);
    members.put("Cp865", VALUE_72);
    members.put("Cp866", VALUE_73);
    members.put("Cp868", VALUE_74);
    members.put("Cp869", VALUE_75);
    members.put("Cp870", VALUE_76);
    members.put("Cp871", VALUE_77);
    members.put("Cp874", VALUE_78);
    members.put("Cp875", VALUE_79);
    members.put("Cp918", VALUE_80);
    members.put("Cp921", VALUE_81);
    members.put("Cp922", VALUE_82);
    members.put("Cp930", VALUE_83);
    members.put("Cp933", VALUE_84);
    members.put("Cp935", VALUE_85);
    members.put("Cp937", VALUE_86);
    members.put("Cp939", VALUE_87);
    members.put("Cp942", VALUE_88);
    members.put("Cp942C", VALUE_89);
    members.put("Cp943", VALUE_90);
    members.put("Cp943C", VALUE_91);
    members.put("Cp948", VALUE_92);
    members.put("Cp949", VALUE_93);
    members.put("Cp949C", VALUE_94);
    members.put("Cp950", VALUE_95);
    members.put("Cp964", VALUE_96);
    members.put("Cp970", VALUE_97);
    members.put("Cp1006", VALUE_98);
    members.put("Cp1025", VALUE_99);
    members.put("Cp1026", VALUE_100);
    members.put("Cp1046", VALUE_101);
    members.put("Cp1047", VALUE_102);
    members.put("Cp1097", VALUE_103);
    members.put("Cp1098", VALUE_104);
    members.put("Cp1112", VALUE_105);
    members.put("Cp1122", VALUE_106);
    members.put("Cp1123", VALUE_107);
    members.put("Cp1124", VALUE_108);
    members.put("Cp1140", VALUE_109);
    members.put("Cp1141", VALUE_110);
    members.put("Cp1142", VALUE_111);
    members.put("Cp1143", VALUE_112);
    members.put("Cp1144", VALUE_113);
    members.put("Cp1145", VALUE_114);
    members.put("Cp1146", VALUE_115);
    members.put("Cp1147", VALUE_116);
    members.put("Cp1148", VALUE_117);
    members.put("Cp1149", VALUE_118);
    members.put("Cp1381", VALUE_119);
    members.put("Cp1383", VALUE_120);
    members.put("Cp33722", VALUE_121);
    // These keys must match the underscore spellings in the constructor calls exactly. A
    // hyphenated key here would make valueOf("ISO2022_CN_CNS") throw even though VALUE_122 exists.
    members.put("ISO2022_CN_CNS", VALUE_122);
    members.put("ISO2022_CN_GB", VALUE_123);
    members.put("JISAutoDetect", VALUE_124);
    members.put("MS874", VALUE_125);
    members.put("MacArabic", VALUE_126);
    members.put("MacCentralEurope", VALUE_127);
    members.put("MacCroatian", VALUE_128);
    members.put("MacCyrillic", VALUE_129);
    members.put("MacDingbat", VALUE_130);
    members.put("MacGreek", VALUE_131);
    members.put("MacHebrew", VALUE_132);
    members.put("MacIceland", VALUE_133);
    members.put("MacRoman", VALUE_134);
    members.put("MacRomania", VALUE_135);
    members.put("MacSymbol", VALUE_136);
    members.put("MacThai", VALUE_137);
    members.put("MacTurkish", VALUE_138);
    // This is the last mapping, for code 139. The table returned below becomes _memberTable, which
    // holds the full set that valueOf() and enumerate() work from.
    members.put("MacUkraine", VALUE_139);
    return members;
  }

  /**
   * toString() returns the exact key used in the table, so the string form can be passed straight
   * back to valueOf(). For example, VALUE_0.toString() returns "US-ASCII", and valueOf("US-ASCII")
   * returns VALUE_0.
   */
  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * valueOf resolves a name to its shared constant by exact key lookup, so the result can be
   * compared with == against the VALUE_n fields. For any input that is not a table key, including
   * null, it throws IllegalArgumentException rather than returning null.
   */
  public static CharsetEnumStringType valueOf(String string) {
    Object obj = null;
    // Hashtable.get throws NullPointerException on a null key. This guard skips the lookup for
    // null input, so null ends in the same IllegalArgumentException as an unknown name.
    if (string != null) {
      obj = _memberTable.get(string);
    }
    // A missing key and a null argument both arrive here with obj still null. For example,
    // valueOf("utf-8") fails with the message "'utf-8' is not a valid CharsetEnumStringType", and
    // a null argument produces "'null' is not a valid CharsetEnumStringType".
    if (obj == null) {
      String err = "'" + string + "' is not a valid CharsetEnumStringType";
      throw new IllegalArgumentException(err);
    }
    // The cast cannot fail, because init() is the only code that puts values into the table, and
    // it stores only CharsetEnumStringType constants.
    return (CharsetEnumStringType)obj;
  }

  /**
   * Maps a deserialized instance back to the shared constant with the same charset name.
   */
  private Object readResolve() {
    // Serialization calls this after reading an instance, and the returned constant takes its
    // place. Identity comparisons with the VALUE_n fields therefore keep working across a round
    // trip. If the stored name is no longer a key, valueOf throws IllegalArgumentException and
    // deserialization of that object fails.
    return valueOf(this.stringValue);
  }

}
