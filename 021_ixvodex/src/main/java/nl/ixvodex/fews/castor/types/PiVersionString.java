/*
 * Maps a fixed set of version strings, "1.2" through "1.8", to seven shared constant objects, each
 * carrying an int code from 0 to 6. Static initialization builds the constants first and then a
 * lookup table keyed by their strings. valueOf reads that table to turn text into a constant,
 * toString turns a constant back into text, and enumerate lists the table's values.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class PiVersionString implements java.io.Serializable {
   public final static int VALUE_0_TYPE = 0;
   public final static PiVersionString VALUE_0 = new PiVersionString(VALUE_0_TYPE, "1.2");

   public final static int VALUE_1_TYPE = 1;
   public final static PiVersionString VALUE_1 = new PiVersionString(VALUE_1_TYPE, "1.3");

   public final static int VALUE_2_TYPE = 2;
   public final static PiVersionString VALUE_2 = new PiVersionString(VALUE_2_TYPE, "1.4");

   public final static int VALUE_3_TYPE = 3;
   public final static PiVersionString VALUE_3 = new PiVersionString(VALUE_3_TYPE, "1.5");

   public final static int VALUE_4_TYPE = 4;
   public final static PiVersionString VALUE_4 = new PiVersionString(VALUE_4_TYPE, "1.6");

   public final static int VALUE_5_TYPE = 5;
   public final static PiVersionString VALUE_5 = new PiVersionString(VALUE_5_TYPE, "1.7");

   public final static int VALUE_6_TYPE = 6;
   public final static PiVersionString VALUE_6 = new PiVersionString(VALUE_6_TYPE, "1.8");

   /**
    * Declared after every constant so that init runs once they exist. Moved above them, init would
    * hand null values to Hashtable.put, which throws NullPointerException and makes class
    * initialization fail.
    */
   private static java.util.Hashtable _memberTable = init();

   private int type = -1;
   private java.lang.String stringValue = null;

   private PiVersionString(final int type, final java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   public static java.util.Enumeration enumerate() {
      return _memberTable.elements();
   }

   public int getType() {
      return this.type;
   }

   private static java.util.Hashtable init() {
      final Hashtable members = new Hashtable();
      members.put("1.2", VALUE_0);
      members.put("1.3", VALUE_1);
      members.put("1.4", VALUE_2);
      members.put("1.5", VALUE_3);
      members.put("1.6", VALUE_4);
      members.put("1.7", VALUE_5);
      members.put("1.8", VALUE_6);
      return members;
   }

   @Override
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Exact, case-sensitive lookup: "1.5" yields VALUE_3 with getType 3. "1.9" or null throws
    * IllegalArgumentException naming the input, e.g. "'1.9' is not a valid PiVersionString".
    */
   public static PiVersionString valueOf(final java.lang.String string) {
      java.lang.Object obj = null;

      if (string != null) {
         obj = _memberTable.get(string);
      }
      if (obj == null) {
         String err = "'" + string + "' is not a valid PiVersionString";
         throw new java.lang.IllegalArgumentException(err);
      }

      return (PiVersionString) obj;
   }
}
