/*
 * Turns the placement words "right", "bottom" and "none" into three shared constants with int
 * codes 0, 1 and 2, and back again. The constants are created first, then gathered into a
 * string-keyed table that valueOf and enumerate read.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class PlacementEnumStringType implements java.io.Serializable {
   public final static int RIGHT_TYPE = 0;
   public final static PlacementEnumStringType RIGHT = new PlacementEnumStringType(RIGHT_TYPE, "right");

   public final static int BOTTOM_TYPE = 1;
   public final static PlacementEnumStringType BOTTOM = new PlacementEnumStringType(BOTTOM_TYPE, "bottom");

   public final static int NONE_TYPE = 2;
   public final static PlacementEnumStringType NONE = new PlacementEnumStringType(NONE_TYPE, "none");

   /**
    * Must stay below the three constants because init stores them as values, and a null value
    * would make Hashtable.put throw.
    */
   private static java.util.Hashtable _memberTable = init();

   private int type = -1;
   private java.lang.String stringValue = null;

   private PlacementEnumStringType(final int type, final java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   /**
    * The order comes from the Hashtable and is not tied to the 0 to 2 codes.
    */
   public static java.util.Enumeration enumerate() {
      return _memberTable.elements();
   }

   public int getType() {
      return this.type;
   }

   private static java.util.Hashtable init() {
      final Hashtable members = new Hashtable();
      members.put("right", RIGHT);
      members.put("bottom", BOTTOM);
      members.put("none", NONE);
      return members;
   }

   @Override
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Returns the shared constant for an exact match, so "bottom" gives BOTTOM (code 1). "Bottom",
    * unknown text or null throw IllegalArgumentException.
    */
   public static PlacementEnumStringType valueOf(final java.lang.String string) {
      java.lang.Object obj = null;

      if (string != null) {
         obj = _memberTable.get(string);
      }
      if (obj == null) {
         String err = "'" + string + "' is not a valid PlacementEnumStringType";
         throw new java.lang.IllegalArgumentException(err);
      }

      return (PlacementEnumStringType) obj;
   }
}
