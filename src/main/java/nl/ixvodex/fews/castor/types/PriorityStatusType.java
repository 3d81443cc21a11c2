/*
 * Represents the priority states "active", "required" and "not_available" as three shared
 * constants with int codes 0 to 2. Static setup creates the constants, then indexes them by string
 * so valueOf can resolve text and toString can return it.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class PriorityStatusType implements java.io.Serializable {
   public final static int ACTIVE_TYPE = 0;
   public final static PriorityStatusType ACTIVE = new PriorityStatusType(ACTIVE_TYPE, "active");

   public final static int REQUIRED_TYPE = 1;
   public final static PriorityStatusType REQUIRED = new PriorityStatusType(REQUIRED_TYPE, "required");

   public final static int NOT_AVAILABLE_TYPE = 2;
   public final static PriorityStatusType NOT_AVAILABLE = new PriorityStatusType(NOT_AVAILABLE_TYPE, "not_available");

   /**
    * Initialized after the constants so that init never stores null, which Hashtable.put would
    * reject.
    */
   private static java.util.Hashtable _memberTable = init();

   private int type = -1;
   private java.lang.String stringValue = null;

   private PriorityStatusType(final int type, final java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   public static java.util.Enumeration enumerate() {
      return _memberTable.elements();
   }

   /**
    * The codes are 0, 1 and 2 for active, required and not_available.
    */
   public int getType() {
      return this.type;
   }

   private static java.util.Hashtable init() {
      final Hashtable members = new Hashtable();
      members.put("active", ACTIVE);
      members.put("required", REQUIRED);
      members.put("not_available", NOT_AVAILABLE);
      return members;
   }

   @Override
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Matching is exact: "not_available" returns NOT_AVAILABLE with code 2. "not available",
    * "NOT_AVAILABLE" or null throw IllegalArgumentException.
    */
   public static PriorityStatusType valueOf(final java.lang.String string) {
      java.lang.Object obj = null;

      if (string != null) {
         obj = _memberTable.get(string);
      }
      if (obj == null) {
         String err = "'" + string + "' is not a valid PriorityStatusType";
         throw new java.lang.IllegalArgumentException(err);
      }

      return (PriorityStatusType) obj;
   }
}
