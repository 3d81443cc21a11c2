package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Fixed set of task run statuses, each pairing an int code with the exact text it is written as.
 * The constructor is private, so the nine constants below are the only instances.
 */
@SuppressWarnings("all")
public class TaskRunStatusEnumStringType implements java.io.Serializable {
    /**
     * invalid
     */
    public static final int VALUE_0_TYPE = 0;
    public static final TaskRunStatusEnumStringType VALUE_0 = new TaskRunStatusEnumStringType(VALUE_0_TYPE, "invalid");


    /**
     * pending
     */
    public static final int VALUE_1_TYPE = 1;
    public static final TaskRunStatusEnumStringType VALUE_1 = new TaskRunStatusEnumStringType(VALUE_1_TYPE, "pending");


    /**
     * terminated
     */
    public static final int VALUE_2_TYPE = 2;
    public static final TaskRunStatusEnumStringType VALUE_2 = new TaskRunStatusEnumStringType(VALUE_2_TYPE, "terminated");


    /**
     * running
     */
    public static final int VALUE_3_TYPE = 3;
    public static final TaskRunStatusEnumStringType VALUE_3 = new TaskRunStatusEnumStringType(VALUE_3_TYPE, "running");


    /**
     * failed
     */
    public static final int VALUE_4_TYPE = 4;
    public static final TaskRunStatusEnumStringType VALUE_4 = new TaskRunStatusEnumStringType(VALUE_4_TYPE, "failed");


    /**
     * completed fully successful
     */
    public static final int VALUE_5_TYPE = 5;
    public static final TaskRunStatusEnumStringType VALUE_5 = new TaskRunStatusEnumStringType(VALUE_5_TYPE, "completed fully successful");


    /**
     * completed partly successful
     */
    public static final int VALUE_6_TYPE = 6;
    public static final TaskRunStatusEnumStringType VALUE_6 = new TaskRunStatusEnumStringType(VALUE_6_TYPE, "completed partly successful");


    /**
     * approved
     */
    public static final int VALUE_7_TYPE = 7;
    public static final TaskRunStatusEnumStringType VALUE_7 = new TaskRunStatusEnumStringType(VALUE_7_TYPE, "approved");


    /**
     * approved partly successful
     */
    public static final int VALUE_8_TYPE = 8;
    public static final TaskRunStatusEnumStringType VALUE_8 = new TaskRunStatusEnumStringType(VALUE_8_TYPE, "approved partly successful");


    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;


    private TaskRunStatusEnumStringType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }


    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The order comes from the Hashtable, not from the codes 0 to 8.
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        // This runs when the static table field is initialised, which is declared after the
        // constants, so every VALUE_n already exists. If the table were declared above them,
        // Hashtable.put would get null values, throw, and fail class loading.
        Hashtable members = new Hashtable();
        // Each key must equal the text given to the matching constructor, so that
        // valueOf(s.toString()) returns s.
        members.put("invalid", VALUE_0);
        members.put("pending", VALUE_1);
        members.put("terminated", VALUE_2);
        members.put("running", VALUE_3);
        members.put("failed", VALUE_4);
        members.put("completed fully successful", VALUE_5);
        members.put("completed partly successful", VALUE_6);
        members.put("approved", VALUE_7);
        members.put("approved partly successful", VALUE_8);
        return members;
    }


    /**
     * Method toString
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf
     */
    public static TaskRunStatusEnumStringType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            // Matching is exact and case sensitive: "Running", or "completed  fully successful"
            // with a double space, finds nothing.
            obj = _memberTable.get(str);
        }
        // A null argument also ends here, with the message "'null' is not a valid
        // TaskRunStatusEnumStringType".
        if (obj == null) {
            String err = "'" + str + "' is not a valid TaskRunStatusEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TaskRunStatusEnumStringType) obj;
    }


}
