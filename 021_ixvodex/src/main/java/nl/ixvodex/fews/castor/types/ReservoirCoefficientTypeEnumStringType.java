/*
 * Represents fourteen reservoir coefficient names, such as "rainIntensity", "spillwayCd" and
 * "gateWidth", as shared constants with int codes 0 to 13. Static initialization creates the
 * constants, then init indexes them by their camel-case strings. valueOf converts text to a
 * constant, toString returns the text, getType returns the code, and enumerate lists all of them.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ReservoirCoefficientTypeEnumStringType implements java.io.Serializable {
   public final static int RAININTENSITY_TYPE = 0;
   /**
    * Strings are camel case and matched exactly, so "rainintensity" will not resolve to this
    * constant.
    */
   public final static ReservoirCoefficientTypeEnumStringType RAININTENSITY = new ReservoirCoefficientTypeEnumStringType(RAININTENSITY_TYPE, "rainIntensity");

   public final static int CWITHRESHOLD_TYPE = 1;
   public final static ReservoirCoefficientTypeEnumStringType CWITHRESHOLD = new ReservoirCoefficientTypeEnumStringType(CWITHRESHOLD_TYPE, "cwiThreshold");

   public final static int QTHRESHOLD_TYPE = 2;
   public final static ReservoirCoefficientTypeEnumStringType QTHRESHOLD = new ReservoirCoefficientTypeEnumStringType(QTHRESHOLD_TYPE, "qThreshold");

   public final static int KSLOW_TYPE = 3;
   public final static ReservoirCoefficientTypeEnumStringType KSLOW = new ReservoirCoefficientTypeEnumStringType(KSLOW_TYPE, "kSlow");

   public final static int KQUICK_TYPE = 4;
   public final static ReservoirCoefficientTypeEnumStringType KQUICK = new ReservoirCoefficientTypeEnumStringType(KQUICK_TYPE, "kQuick");

   public final static int SPILLWAYCD_TYPE = 5;
   /**
    * Codes continue consecutively through the spillway and gate groups. Any added entry needs an
    * unused code and its own put in init.
    */
   public final static ReservoirCoefficientTypeEnumStringType SPILLWAYCD = new ReservoirCoefficientTypeEnumStringType(SPILLWAYCD_TYPE, "spillwayCd");

   public final static int SPILLWAYSIDESLOPE_TYPE = 6;
   public final static ReservoirCoefficientTypeEnumStringType SPILLWAYSIDESLOPE = new ReservoirCoefficientTypeEnumStringType(SPILLWAYSIDESLOPE_TYPE, "spillwaySideslope");

   public final static int SPILLWAYWIDTH_TYPE = 7;
   public final static ReservoirCoefficientTypeEnumStringType SPILLWAYWIDTH = new ReservoirCoefficientTypeEnumStringType(SPILLWAYWIDTH_TYPE, "spillwayWidth");

   public final static int SPILLWAYLEVEL_TYPE = 8;
   public final static ReservoirCoefficientTypeEnumStringType SPILLWAYLEVEL = new ReservoirCoefficientTypeEnumStringType(SPILLWAYLEVEL_TYPE, "spillwayLevel");

   public final static int GATELEVEL_TYPE = 9;
   public final static ReservoirCoefficientTypeEnumStringType GATELEVEL = new ReservoirCoefficientTypeEnumStringType(GATELEVEL_TYPE, "gateLevel");

   public final static int GATECC_TYPE = 10;
   public final static ReservoirCoefficientTypeEnumStringType GATECC = new ReservoirCoefficientTypeEnumStringType(GATECC_TYPE, "gateCc");

   public final static int GATEOPENING_TYPE = 11;
   public final static ReservoirCoefficientTypeEnumStringType GATEOPENING = new ReservoirCoefficientTypeEnumStringType(GATEOPENING_TYPE, "gateOpening");

   public final static int GATEBLOCKAGE_TYPE = 12;
   public final static ReservoirCoefficientTypeEnumStringType GATEBLOCKAGE = new ReservoirCoefficientTypeEnumStringType(GATEBLOCKAGE_TYPE, "gateBlockage");

   public final static int GATEWIDTH_TYPE = 13;
   public final static ReservoirCoefficientTypeEnumStringType GATEWIDTH = new ReservoirCoefficientTypeEnumStringType(GATEWIDTH_TYPE, "gateWidth");

   /**
    * Placed after the fourteen constants so that init stores real objects. Hashtable rejects null
    * values, so moving this line earlier would make class initialization throw.
    */
   private static java.util.Hashtable _memberTable = init();

   private int type = -1;
   private java.lang.String stringValue = null;

   private ReservoirCoefficientTypeEnumStringType(final int type, final java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   /**
    * The enumeration order comes from the Hashtable, not from the codes 0 to 13.
    */
   public static java.util.Enumeration enumerate() {
      return _memberTable.elements();
   }

   public int getType() {
      return this.type;
   }

   /**
    * Each key repeats its constant's string, which keeps valueOf(x.toString()) returning x for all
    * fourteen. A missing put would leave that constant usable through its field but unreachable
    * through valueOf.
    */
   private static java.util.Hashtable init() {
      final Hashtable members = new Hashtable();
      members.put("rainIntensity", RAININTENSITY);
      members.put("cwiThreshold", CWITHRESHOLD);
      members.put("qThreshold", QTHRESHOLD);
      members.put("kSlow", KSLOW);
      members.put("kQuick", KQUICK);
      members.put("spillwayCd", SPILLWAYCD);
      members.put("spillwaySideslope", SPILLWAYSIDESLOPE);
      members.put("spillwayWidth", SPILLWAYWIDTH);
      members.put("spillwayLevel", SPILLWAYLEVEL);
      members.put("gateLevel", GATELEVEL);
      members.put("gateCc", GATECC);
      members.put("gateOpening", GATEOPENING);
      members.put("gateBlockage", GATEBLOCKAGE);
      members.put("gateWidth", GATEWIDTH);
      return members;
   }

   @Override
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Returns the shared instance for an exact key: "kQuick" gives KQUICK with code 4. "kquick", an
    * empty string or null throw IllegalArgumentException, whose message quotes the input.
    */
   public static ReservoirCoefficientTypeEnumStringType valueOf(final java.lang.String string) {
      java.lang.Object obj = null;

      // Keeps null away from Hashtable.get, which would throw NullPointerException. Null is
      // instead reported as "'null' is not a valid ReservoirCoefficientTypeEnumStringType".
      if (string != null) {
         obj = _memberTable.get(string);
      }
      if (obj == null) {
         String err = "'" + string + "' is not a valid ReservoirCoefficientTypeEnumStringType";
         throw new java.lang.IllegalArgumentException(err);
      }

      return (ReservoirCoefficientTypeEnumStringType) obj;
   }
}
