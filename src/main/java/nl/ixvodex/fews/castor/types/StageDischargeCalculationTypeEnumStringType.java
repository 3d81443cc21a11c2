/*
 * Models three calculation directions between a level and a flow as singleton instances with int
 * codes 0 to 2, built when the class loads. init maps each lowercase, underscore-separated name to
 * its instance. valueOf looks text up in that map, and toString returns the name, so names and
 * instances convert both ways.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class StageDischargeCalculationTypeEnumStringType implements java.io.Serializable {
    public static final  int LEVEL_TO_FLOW_TYPE =                  0;
    public static final  StageDischargeCalculationTypeEnumStringType LEVEL_TO_FLOW =
                 new StageDischargeCalculationTypeEnumStringType(LEVEL_TO_FLOW_TYPE,                "level_to_flow");

    public static final  int FLOW_TO_LEVEL_TYPE =                  1;
    public static final  StageDischargeCalculationTypeEnumStringType FLOW_TO_LEVEL =
                 new StageDischargeCalculationTypeEnumStringType(FLOW_TO_LEVEL_TYPE,                "flow_to_level");

    public static final  int LEVEL_TO_FLOW_AND_FLOW_TO_LEVEL_TYPE = 2;
    public static final  StageDischargeCalculationTypeEnumStringType LEVEL_TO_FLOW_AND_FLOW_TO_LEVEL =
                 new StageDischargeCalculationTypeEnumStringType(LEVEL_TO_FLOW_AND_FLOW_TO_LEVEL_TYPE, "level_to_flow_and_flow_to_level");

    /**
     * Must follow the three constants, because static fields initialize in order. Run earlier,
     * init would pass null values, which a Hashtable rejects with NullPointerException.
     */
    private static java.util.Hashtable _memberTable = init();

    private int    type        = -1;
    private String stringValue = null;

    private StageDischargeCalculationTypeEnumStringType(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * Iteration order follows hashing, not the codes 0 to 2.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("level_to_flow", LEVEL_TO_FLOW);
        members.put("flow_to_level", FLOW_TO_LEVEL);
        members.put("level_to_flow_and_flow_to_level", LEVEL_TO_FLOW_AND_FLOW_TO_LEVEL);
        return members;
    } 

    public String toString() {
        return this.stringValue;
    }

    /**
     * valueOf("level_to_flow_and_flow_to_level") returns the combined value with getType() 2.
     * Matching is exact, so "LEVEL_TO_FLOW", "level-to-flow" or null throw
     * IllegalArgumentException.
     */
    public static StageDischargeCalculationTypeEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        if (string != null) 
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid StageDischargeCalculationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (StageDischargeCalculationTypeEnumStringType) obj;
    }
}
