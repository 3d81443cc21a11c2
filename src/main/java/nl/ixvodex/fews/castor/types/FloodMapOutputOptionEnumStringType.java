package nl.ixvodex.fews.castor.types;

/**
 * A closed set of three instances created once at class load. The private constructor allows no
 * others, and valueOf hands back these same objects.
 */
public class FloodMapOutputOptionEnumStringType implements java.io.Serializable {

    /** The value of the FloodMapOutputOptionEnumStringType member type. */
    private int type = -1;

    /** The value of the FloodMapOutputOptionEnumStringType member stringValue. */
    private java.lang.String stringValue = null;

    /** The type of an enumerated maximumextent member. */
    public static final int MAXIMUMEXTENT_TYPE = 0;

    /**
     * maximumextent FloodMapOutputOptionEnumStringType.
     */
    public static final FloodMapOutputOptionEnumStringType MAXIMUMEXTENT =
    new FloodMapOutputOptionEnumStringType(MAXIMUMEXTENT_TYPE, "maximumextent");

    /** The type of an enumerated pertime member. */
    public static final int PERTIME_TYPE = 1;

    /**
     * pertime FloodMapOutputOptionEnumStringType.
     */
    public static final FloodMapOutputOptionEnumStringType PERTIME =
    new FloodMapOutputOptionEnumStringType(PERTIME_TYPE, "pertime");

    /** The type of an enumerated contour member. */
    public static final int CONTOUR_TYPE = 2;

    /**
     * contour FloodMapOutputOptionEnumStringType.
     */
    public static final FloodMapOutputOptionEnumStringType CONTOUR =
    new FloodMapOutputOptionEnumStringType(CONTOUR_TYPE, "contour");

    /**
     * The member table.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Our private constructor.
     * 
     * @param type
     * @param stringValue
     */
    private FloodMapOutputOptionEnumStringType(final int type,
    final java.lang.String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * Method enumerate.Returns an enumeration of all possible instances of
     * FloodMapOutputOptionEnumStringType
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate() {
        // The elements come out in the table's hash order, not in type code order.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * FloodMapOutputOptionEnumStringType
     * 
     * @return int
     */
    public int getType() {
        // Codes follow declaration order: maximumextent 0, pertime 1, contour 2.
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init() {
        // Runs during static initialization and depends on _memberTable being declared after the
        // constants. Otherwise the constants are still null here and Hashtable.put throws.
        final java.util.Hashtable members = new java.util.Hashtable();

        members.put("maximumextent", MAXIMUMEXTENT);
        members.put("pertime", PERTIME);
        members.put("contour", CONTOUR);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * FloodMapOutputOptionEnumStringType
     * 
     * @return String
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the FloodMapOutputOptionEnumStringType for
     * the given String value.
     * 
     * @param value
     * @return FloodMapOutputOptionEnumStringType
     */
    public static FloodMapOutputOptionEnumStringType valueOf(
    final java.lang.String value) {
        Object enumValue = null;
        if (value != null) {
            // Exact match only: "maximumextent" works, while "maximumExtent" or "maximum extent"
            // throws. Null is not looked up, because Hashtable.get throws on a null key.
            enumValue = _memberTable.get(value);
        }
        if (enumValue == null) {
            final String err = "'" + value
            + "' is not a valid FloodMapOutputOptionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (FloodMapOutputOptionEnumStringType) enumValue;
    }
}
