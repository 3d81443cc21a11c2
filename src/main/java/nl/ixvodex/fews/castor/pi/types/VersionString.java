/*
 * A closed set of 28 version labels, "1.2" through "1.29", each a single shared instance with an
 * int code from 0 to 27. The static block creates every instance first and then builds a lookup
 * table keyed by label, so valueOf and enumerate only work once both steps have run. valueOf maps
 * a label back to its shared instance. readResolve passes deserialized objects through valueOf, so
 * a read object is replaced by the matching constant.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.util.Enumeration;
import java.util.Hashtable;

public class VersionString implements java.io.Serializable {
   private int type = -1;
   private String stringValue = null;
   /**
    * Each VALUE_n_TYPE equals n, and the VALUE_n instance carries the label "1." followed by n+2;
    * for example, VALUE_8 has code 8 and label "1.10".
    */
   public static final int VALUE_0_TYPE = 0;
   public static final VersionString VALUE_0;
   public static final int VALUE_1_TYPE = 1;
   public static final VersionString VALUE_1;
   public static final int VALUE_2_TYPE = 2;
   public static final VersionString VALUE_2;
   public static final int VALUE_3_TYPE = 3;
   public static final VersionString VALUE_3;
   public static final int VALUE_4_TYPE = 4;
   public static final VersionString VALUE_4;
   public static final int VALUE_5_TYPE = 5;
   public static final VersionString VALUE_5;
   public static final int VALUE_6_TYPE = 6;
   public static final VersionString VALUE_6;
   public static final int VALUE_7_TYPE = 7;
   public static final VersionString VALUE_7;
   public static final int VALUE_8_TYPE = 8;
   public static final VersionString VALUE_8;
   public static final int VALUE_9_TYPE = 9;
   public static final VersionString VALUE_9;
   public static final int VALUE_10_TYPE = 10;
   public static final VersionString VALUE_10;
   public static final int VALUE_11_TYPE = 11;
   public static final VersionString VALUE_11;
   public static final int VALUE_12_TYPE = 12;
   public static final VersionString VALUE_12;
   public static final int VALUE_13_TYPE = 13;
   public static final VersionString VALUE_13;
   public static final int VALUE_14_TYPE = 14;
   public static final VersionString VALUE_14;
   public static final int VALUE_15_TYPE = 15;
   public static final VersionString VALUE_15;
   public static final int VALUE_16_TYPE = 16;
   public static final VersionString VALUE_16;
   public static final int VALUE_17_TYPE = 17;
   public static final VersionString VALUE_17;
   public static final int VALUE_18_TYPE = 18;
   public static final VersionString VALUE_18;
   public static final int VALUE_19_TYPE = 19;
   public static final VersionString VALUE_19;
   public static final int VALUE_20_TYPE = 20;
   public static final VersionString VALUE_20;
   public static final int VALUE_21_TYPE = 21;
   public static final VersionString VALUE_21;
   public static final int VALUE_22_TYPE = 22;
   public static final VersionString VALUE_22;
   public static final int VALUE_23_TYPE = 23;
   public static final VersionString VALUE_23;
   public static final int VALUE_24_TYPE = 24;
   public static final VersionString VALUE_24;
   public static final int VALUE_25_TYPE = 25;
   public static final VersionString VALUE_25;
   public static final int VALUE_26_TYPE = 26;
   public static final VersionString VALUE_26;
   public static final int VALUE_27_TYPE = 27;
   public static final VersionString VALUE_27;
   /**
    * Maps each label string to the same objects held in the VALUE_n fields, so every lookup
    * returns an existing constant and instances can be compared with ==.
    */
   private static Hashtable _memberTable;

   /**
    * Private, so the 28 instances built in the static block are the only ones made outside
    * deserialization.
    */
   private VersionString(int type, String value) {
      this.type = type;
      this.stringValue = value;
   }

   /**
    * The order comes from the Hashtable and need not follow the codes 0 to 27; callers that need
    * code order should sort by getType.
    */
   public static Enumeration enumerate() {
      return _memberTable.elements();
   }

   public int getType() {
      return this.type;
   }

   /**
    * Reads the VALUE_n fields, so it must run only after all of them are assigned. A field that is
    * still null would make Hashtable.put throw NullPointerException.
    */
   private static Hashtable init() {
      Hashtable members = new Hashtable();
      members.put("1.2", VALUE_0);
      members.put("1.3", VALUE_1);
      members.put("1.4", VALUE_2);
      members.put("1.5", VALUE_3);
      members.put("1.6", VALUE_4);
      members.put("1.7", VALUE_5);
      members.put("1.8", VALUE_6);
      members.put("1.9", VALUE_7);
      members.put("1.10", VALUE_8);
      members.put("1.11", VALUE_9);
      members.put("1.12", VALUE_10);
      members.put("1.13", VALUE_11);
      members.put("1.14", VALUE_12);
      members.put("1.15", VALUE_13);
      members.put("1.16", VALUE_14);
      members.put("1.17", VALUE_15);
      members.put("1.18", VALUE_16);
      members.put("1.19", VALUE_17);
      members.put("1.20", VALUE_18);
      members.put("1.21", VALUE_19);
      members.put("1.22", VALUE_20);
      members.put("1.23", VALUE_21);
      members.put("1.24", VALUE_22);
      members.put("1.25", VALUE_23);
      members.put("1.26", VALUE_24);
      members.put("1.27", VALUE_25);
      members.put("1.28", VALUE_26);
      members.put("1.29", VALUE_27);
      return members;
   }

   public String toString() {
      return this.stringValue;
   }

   /**
    * Deserialization produces a fresh copy. Returning the table's instance instead keeps one
    * object per label. A stream holding an unknown label makes valueOf throw
    * IllegalArgumentException here.
    */
   private Object readResolve() {
      return valueOf(this.stringValue);
   }

   /**
    * Matching is exact and case-sensitive: "1.2" succeeds, but " 1.2" or "1.02" fail.
    */
   public static VersionString valueOf(String string) {
      Object obj = null;
      // A null is kept away from Hashtable.get, which would throw NullPointerException. It falls
      // through to the error instead, whose message reads "'null' is not a valid VersionString".
      if (string != null) {
         obj = _memberTable.get(string);
      }

      if (obj == null) {
         String err = "'" + string + "' is not a valid VersionString";
         throw new IllegalArgumentException(err);
      } else {
         return (VersionString)obj;
      }
   }

   static {
      VALUE_0 = new VersionString(0, "1.2");
      VALUE_1 = new VersionString(1, "1.3");
      VALUE_2 = new VersionString(2, "1.4");
      VALUE_3 = new VersionString(3, "1.5");
      VALUE_4 = new VersionString(4, "1.6");
      VALUE_5 = new VersionString(5, "1.7");
      VALUE_6 = new VersionString(6, "1.8");
      VALUE_7 = new VersionString(7, "1.9");
      VALUE_8 = new VersionString(8, "1.10");
      VALUE_9 = new VersionString(9, "1.11");
      VALUE_10 = new VersionString(10, "1.12");
      VALUE_11 = new VersionString(11, "1.13");
      VALUE_12 = new VersionString(12, "1.14");
      VALUE_13 = new VersionString(13, "1.15");
      VALUE_14 = new VersionString(14, "1.16");
      VALUE_15 = new VersionString(15, "1.17");
      VALUE_16 = new VersionString(16, "1.18");
      VALUE_17 = new VersionString(17, "1.19");
      VALUE_18 = new VersionString(18, "1.20");
      VALUE_19 = new VersionString(19, "1.21");
      VALUE_20 = new VersionString(20, "1.22");
      VALUE_21 = new VersionString(21, "1.23");
      VALUE_22 = new VersionString(22, "1.24");
      VALUE_23 = new VersionString(23, "1.25");
      VALUE_24 = new VersionString(24, "1.26");
      VALUE_25 = new VersionString(25, "1.27");
      VALUE_26 = new VersionString(26, "1.28");
      VALUE_27 = new VersionString(27, "1.29");
      // Called last, after all 28 constants exist, which is the ordering init depends on.
      _memberTable = init();
   }
}
