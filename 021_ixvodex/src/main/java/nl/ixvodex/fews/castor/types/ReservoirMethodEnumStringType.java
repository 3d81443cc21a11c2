/*
 * Maps four reservoir method names, "levelPoolMethod", "modifiedPulsMethod", "goodrichMethod" and
 * "holbeamMethod", to shared constants with int codes 0 to 3. Static initialization builds the
 * constants, then a string-keyed table over them that valueOf reads. toString returns each
 * constant's string, and enumerate yields the table's values.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ReservoirMethodEnumStringType implements java.io.Serializable {
   public final static int LEVELPOOLMETHOD_TYPE = 0;
   public final static ReservoirMethodEnumStringType LEVELPOOLMETHOD = new ReservoirMethodEnumStringType(LEVELPOOLMETHOD_TYPE, "levelPoolMethod");

   public final static int MODIFIEDPULSMETHOD_TYPE = 1;
   public final static ReservoirMethodEnumStringType MODIFIEDPULSMETHOD = new ReservoirMethodEnumStringType(MODIFIEDPULSMETHOD_TYPE, "modifiedPulsMethod");

   public final static int GOODRICHMETHOD_TYPE = 2;
   public final static ReservoirMethodEnumStringType GOODRICHMETHOD = new ReservoirMethodEnumStringType(GOODRICHMETHOD_TYPE, "goodrichMethod");

   public final static int HOLBEAMMETHOD_TYPE = 3;
   public final static ReservoirMethodEnumStringType HOLBEAMMETHOD = new ReservoirMethodEnumStringType(HOLBEAMMETHOD_TYPE, "holbeamMethod");

   /**
    * Kept after the four constants so that init sees them already built, since Hashtable.put
    * throws NullPointerException on a null value.
    */
   private static java.util.Hashtable _memberTable = init();

   private int type = -1;
   private java.lang.String stringValue = null;

   private ReservoirMethodEnumStringType(final int type, final java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   public static java.util.Enumeration enumerate() {
      return _memberTable.elements();
   }

   public int getType() {
      return this.type;
   }

   /**
    * Each key duplicates its constant's string, so valueOf(c.toString()) returns c for all four.
    */
   private static java.util.Hashtable init() {
      final Hashtable members = new Hashtable();
      members.put("levelPoolMethod", LEVELPOOLMETHOD);
      members.put("modifiedPulsMethod", MODIFIEDPULSMETHOD);
      members.put("goodrichMethod", GOODRICHMETHOD);
      members.put("holbeamMethod", HOLBEAMMETHOD);
      return members;
   }

   @Override
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Returns the shared constant on an exact match, e.g. "goodrichMethod" gives GOODRICHMETHOD
    * with getType 2. Other text or null throws IllegalArgumentException.
    */
   public static ReservoirMethodEnumStringType valueOf(final java.lang.String string) {
      java.lang.Object obj = null;

      if (string != null) {
         obj = _memberTable.get(string);
      }
      if (obj == null) {
         String err = "'" + string + "' is not a valid ReservoirMethodEnumStringType";
         throw new java.lang.IllegalArgumentException(err);
      }

      return (ReservoirMethodEnumStringType) obj;
   }
}
