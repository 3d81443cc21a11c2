/*
 * Maps twenty-five variable names, from "drybulbtemp" to "any", onto shared constants whose int
 * codes run 0 to 24 in declaration order. All constants are built during static initialization,
 * and then the table built by init indexes each one by its string. valueOf turns incoming text
 * into the matching constant, getType gives its int code, toString returns the original text, and
 * enumerate hands out every constant in the table.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class PredefinedVariableEnumStringType implements java.io.Serializable {
   public final static int DRYBULBTEMP_TYPE = 0;
   /**
    * Each constant pairs a _TYPE code with its string, and the codes here run without gaps. Adding
    * a member means choosing an unused code such as 25 and adding a matching put in init, or
    * valueOf will not find it.
    */
   public final static PredefinedVariableEnumStringType DRYBULBTEMP = new PredefinedVariableEnumStringType(DRYBULBTEMP_TYPE, "drybulbtemp");

   public final static int WETBULBTEMP_TYPE = 1;
   public final static PredefinedVariableEnumStringType WETBULBTEMP = new PredefinedVariableEnumStringType(WETBULBTEMP_TYPE, "wetbulbtemp");

   public final static int NETSOLARRADIATION_TYPE = 2;
   public final static PredefinedVariableEnumStringType NETSOLARRADIATION = new PredefinedVariableEnumStringType(NETSOLARRADIATION_TYPE, "netsolarradiation");

   public final static int WINDRUN_TYPE = 3;
   public final static PredefinedVariableEnumStringType WINDRUN = new PredefinedVariableEnumStringType(WINDRUN_TYPE, "windrun");

   public final static int TYPICALPROFILE_TYPE = 4;
   public final static PredefinedVariableEnumStringType TYPICALPROFILE = new PredefinedVariableEnumStringType(TYPICALPROFILE_TYPE, "typicalprofile");

   public final static int MEAN_TYPE = 5;
   public final static PredefinedVariableEnumStringType MEAN = new PredefinedVariableEnumStringType(MEAN_TYPE, "mean");

   public final static int STANDARDDEVIATION_TYPE = 6;
   public final static PredefinedVariableEnumStringType STANDARDDEVIATION = new PredefinedVariableEnumStringType(STANDARDDEVIATION_TYPE, "standarddeviation");

   public final static int MIN_TYPE = 7;
   public final static PredefinedVariableEnumStringType MIN = new PredefinedVariableEnumStringType(MIN_TYPE, "min");

   public final static int MAX_TYPE = 8;
   public final static PredefinedVariableEnumStringType MAX = new PredefinedVariableEnumStringType(MAX_TYPE, "max");

   public final static int UPPERPERCENTILE_TYPE = 9;
   public final static PredefinedVariableEnumStringType UPPERPERCENTILE = new PredefinedVariableEnumStringType(UPPERPERCENTILE_TYPE, "upperpercentile");

   public final static int LOWERPERCENTILE_TYPE = 10;
   public final static PredefinedVariableEnumStringType LOWERPERCENTILE = new PredefinedVariableEnumStringType(LOWERPERCENTILE_TYPE, "lowerpercentile");

   public final static int SKEWNESS_TYPE = 11;
   public final static PredefinedVariableEnumStringType SKEWNESS = new PredefinedVariableEnumStringType(SKEWNESS_TYPE, "skewness");

   public final static int KURTOSIS_TYPE = 12;
   public final static PredefinedVariableEnumStringType KURTOSIS = new PredefinedVariableEnumStringType(KURTOSIS_TYPE, "kurtosis");

   public final static int HISTOGRAM_TYPE = 13;
   public final static PredefinedVariableEnumStringType HISTOGRAM = new PredefinedVariableEnumStringType(HISTOGRAM_TYPE, "histogram");

   public final static int EVENTSHISTOGRAM_TYPE = 14;
   public final static PredefinedVariableEnumStringType EVENTSHISTOGRAM = new PredefinedVariableEnumStringType(EVENTSHISTOGRAM_TYPE, "eventshistogram");

   public final static int MOVINGAVERAGE_TYPE = 15;
   public final static PredefinedVariableEnumStringType MOVINGAVERAGE = new PredefinedVariableEnumStringType(MOVINGAVERAGE_TYPE, "movingaverage");

   public final static int HEADLEVEL_TYPE = 16;
   public final static PredefinedVariableEnumStringType HEADLEVEL = new PredefinedVariableEnumStringType(HEADLEVEL_TYPE, "headlevel");

   public final static int TAILLEVEL_TYPE = 17;
   public final static PredefinedVariableEnumStringType TAILLEVEL = new PredefinedVariableEnumStringType(TAILLEVEL_TYPE, "taillevel");

   public final static int PRESSURE_TYPE = 18;
   public final static PredefinedVariableEnumStringType PRESSURE = new PredefinedVariableEnumStringType(PRESSURE_TYPE, "pressure");

   public final static int SURFACETEMPVERTICAL_TYPE = 19;
   /**
    * Unlike the earlier all-lowercase strings, this one and the next three use camel case. valueOf
    * matches case exactly, so "surfacetempvertical" is rejected.
    */
   public final static PredefinedVariableEnumStringType SURFACETEMPVERTICAL = new PredefinedVariableEnumStringType(SURFACETEMPVERTICAL_TYPE, "surfaceTempVertical");

   public final static int SURFACETEMPHORIZONTAL_TYPE = 20;
   public final static PredefinedVariableEnumStringType SURFACETEMPHORIZONTAL = new PredefinedVariableEnumStringType(SURFACETEMPHORIZONTAL_TYPE, "surfaceTempHorizontal");

   public final static int SOILTEMPERATURE_TYPE = 21;
   public final static PredefinedVariableEnumStringType SOILTEMPERATURE = new PredefinedVariableEnumStringType(SOILTEMPERATURE_TYPE, "soilTemperature");

   public final static int SOILMOISTURE_TYPE = 22;
   public final static PredefinedVariableEnumStringType SOILMOISTURE = new PredefinedVariableEnumStringType(SOILMOISTURE_TYPE, "soilMoisture");

   public final static int INDEX_TYPE = 23;
   public final static PredefinedVariableEnumStringType INDEX = new PredefinedVariableEnumStringType(INDEX_TYPE, "index");

   public final static int ANY_TYPE = 24;
   /**
    * The last constant, code 24, must still come before _memberTable below so that init sees it
    * non-null.
    */
   public final static PredefinedVariableEnumStringType ANY = new PredefinedVariableEnumStringType(ANY_TYPE, "any");

   /**
    * Initialized after all twenty-five constants because static fields initialize in textual
    * order. Placed above them, init would pass null values to Hashtable.put, and class
    * initialization would fail with an ExceptionInInitializerError caused by NullPointerException.
    */
   private static java.util.Hashtable _memberTable = init();

   private int type = -1;
   private java.lang.String stringValue = null;

   /**
    * Private, so the twenty-five static constants are the only instances this class constructs.
    * Callers reach them through the fields or valueOf.
    */
   private PredefinedVariableEnumStringType(final int type, final java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   /**
    * Returns the Hashtable's values, whose order is not tied to the 0 to 24 codes. Callers that
    * need code order must sort by getType.
    */
   public static java.util.Enumeration enumerate() {
      return _memberTable.elements();
   }

   public int getType() {
      return this.type;
   }

   /**
    * Each key must equal its constant's own string so that valueOf(c.toString()) returns c; a
    * mismatched key would leave a constant unreachable by text. A repeated key would replace the
    * earlier entry and drop that constant from enumerate.
    */
   private static java.util.Hashtable init() {
      final Hashtable members = new Hashtable();
      members.put("drybulbtemp", DRYBULBTEMP);
      members.put("wetbulbtemp", WETBULBTEMP);
      members.put("netsolarradiation", NETSOLARRADIATION);
      members.put("windrun", WINDRUN);
      members.put("typicalprofile", TYPICALPROFILE);
      members.put("mean", MEAN);
      members.put("standarddeviation", STANDARDDEVIATION);
      members.put("min", MIN);
      members.put("max", MAX);
      members.put("upperpercentile", UPPERPERCENTILE);
      members.put("lowerpercentile", LOWERPERCENTILE);
      members.put("skewness", SKEWNESS);
      members.put("kurtosis", KURTOSIS);
      members.put("histogram", HISTOGRAM);
      members.put("eventshistogram", EVENTSHISTOGRAM);
      members.put("movingaverage", MOVINGAVERAGE);
      members.put("headlevel", HEADLEVEL);
      members.put("taillevel", TAILLEVEL);
      members.put("pressure", PRESSURE);
      members.put("surfaceTempVertical", SURFACETEMPVERTICAL);
      members.put("surfaceTempHorizontal", SURFACETEMPHORIZONTAL);
      members.put("soilTemperature", SOILTEMPERATURE);
      members.put("soilMoisture", SOILMOISTURE);
      members.put("index", INDEX);
      members.put("any", ANY);
      return members;
   }

   @Override
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Looks the text up in _memberTable and returns the shared constant, so "windrun" gives WINDRUN
    * with getType 3 and toString "windrun".
    */
   public static PredefinedVariableEnumStringType valueOf(final java.lang.String string) {
      java.lang.Object obj = null;

      // Checked first because Hashtable.get throws NullPointerException on a null key. Skipping
      // the lookup leaves obj null, so null reaches the same IllegalArgumentException as unknown
      // text.
      if (string != null) {
         obj = _memberTable.get(string);
      }
      // The message quotes the input, e.g. "'Mean' is not a valid
      // PredefinedVariableEnumStringType" when the case is wrong.
      if (obj == null) {
         String err = "'" + string + "' is not a valid PredefinedVariableEnumStringType";
         throw new java.lang.IllegalArgumentException(err);
      }

      return (PredefinedVariableEnumStringType) obj;
   }
}
