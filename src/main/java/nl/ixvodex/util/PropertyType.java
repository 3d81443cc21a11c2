package nl.ixvodex.util;

/**
 * The type of a property value.
 */
public enum PropertyType {
    STRING(String.class), INT(Integer.class), FLOAT(Float.class), DOUBLE(Double.class), BOOLEAN(Boolean.class), DATE_TIME(java.util.Date.class);

    private final Class<?> valueClass;

    PropertyType(Class<?> valueClass) {
        this.valueClass = valueClass;
    }

    /**
     * The class of the values of this type (the verification analysis table's column classes).
     */
    public Class<?> getValueClass() {
        return valueClass;
    }

    /**
     * The name in lower case, e.g. date_time, as used in netCDF variable names.
     */
    public String getName() {
        return name().toLowerCase();
    }
}
