/*
 * Represents three inflow function names, "singleInflow", "holbeamInflow" and "brutonInflow", as
 * shared constants with int codes 0, 1 and 2. The constants are created first, then indexed by
 * string so valueOf can resolve text and toString can give it back.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ReservoirInflowfunctionEnumStringType implements java.io.Serializable {
   public final static int SINGLEINFLOW_TYPE = 0;
   public final static ReservoirInflowfunctionEnumStringType SINGLEINFLOW = new ReservoirInflowfunctionEnumStringType(SINGLEINFLOW_TYPE, "singleInflow");

   public final static int HOLBEAMINFLOW_TYPE = 1;
   public final static ReservoirInflowfunctionEnumStringType HOLBEAMINFLOW = new ReservoirInflowfunctionEnumStringType(HOLBEAMINFLOW_TYPE, "holbeamInflow");

   public final static int BRUTONINFLOW_TYPE = 2;
   public final static ReservoirInflowfunctionEnumStringType BRUTONINFLOW = new ReservoirInflowfunctionEnumStringType(BRUTONINFLOW_TYPE, "brutonInflow");

   /**
    * Must follow the three constants in the source. Static fields initialize top to bottom, and a
    * null value handed to Hashtable.put would throw.
    */
   private static java.util.Hashtable _memberTable = init();

   private int type = -1;
   private java.lang.String stringValue = null;

   private ReservoirInflowfunctionEnumStringType(final int type, final java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   /**
    * Lists the three constants in Hashtable order, which need not match their codes.
    */
   public static java.util.Enumeration enumerate() {
      return _memberTable.elements();
   }

   public int getType() {
      return this.type;
   }

   private static java.util.Hashtable init() {
      final Hashtable members = new Hashtable();
      members.put("singleInflow", SINGLEINFLOW);
      members.put("holbeamInflow", HOLBEAMINFLOW);
      members.put("brutonInflow", BRUTONINFLOW);
      return members;
   }

   @Override
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Case-sensitive exact lookup: "brutonInflow" returns BRUTONINFLOW (code 2). "BrutonInflow",
    * unlisted names or null throw IllegalArgumentException quoting the input.
    */
   public static ReservoirInflowfunctionEnumStringType valueOf(final java.lang.String string) {
      java.lang.Object obj = null;

      if (string != null) {
         obj = _memberTable.get(string);
      }
      if (obj == null) {
         String err = "'" + string + "' is not a valid ReservoirInflowfunctionEnumStringType";
         throw new java.lang.IllegalArgumentException(err);
      }

      return (ReservoirInflowfunctionEnumStringType) obj;
   }
}
