/*
 * Immutable record of one validation limit breach that can format a readable description of
 * itself. The constructor rejects a null type or one containing a space. getDetails combines the
 * value, limit and time with an optional label and comment into one line.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;

class Violation {

    static final Violation[] EMPTY_ARRAY = new Violation[0];

    /**
     * A SimpleDateFormat with no explicit zone, so times are rendered in the JVM default time
     * zone. One instance is shared by all violations.
     */
    private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final String type;
    private final String subType;
    private final float limit;
    private final float value;
    private final long time;
    private final byte labelType;
    private final String comment;

    Violation(String type, String subType, float limit, float value, long time, byte labelType, String comment ) {
        if (type == null)
            throw new IllegalArgumentException("type == null");
        if (type.indexOf(' ') != -1)
            throw new IllegalArgumentException("space not allowed in eventCode");
        this.type = type;
        this.subType = subType;
        this.limit = limit;
        this.value = value;
        this.time = time;
        this.labelType = labelType;
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    /**
     * A null subType is reported as an empty string.
     */
    public String getSubType() {
        if (subType != null)
            return subType;
        return "";
    }

    public float getValue() {
        return value;
    }

    /**
     * Example: value 5.0, subType "max" and limit 4.0 give "value 5.0 above limit value 4.0 at "
     * followed by the formatted time, then " ," plus the label and ", " plus the comment when
     * present. Only a case-insensitive "min" reads "below", any other non-null subType reads
     * "above", and null gives just "limit value".
     */
    public String getDetails() {
        StringBuilder buffer = new StringBuilder("value ");
        buffer.append(value);
        if (subType != null) {
            if (subType.equalsIgnoreCase("min"))
                buffer.append(" below limit value ");
            else
                buffer.append(" above limit value ");
        } else
            buffer.append(" limit value ");
        buffer.append(limit);
        buffer.append(" at ");
        buffer.append(dateFormat.format(new Date(time)));
        String label = getLabel( labelType );
        if ( label != null ) {
            buffer.append( " ," );
            buffer.append( label );
        }
        if ( comment != null ) {
            buffer.append( ", " );
            buffer.append( comment );
        }
        return buffer.toString();
    }

    /**
     * Positive types name a State and negative types name an OutOfDetectionRangeFlag by their
     * magnitude, e.g. -3 looks up flag 3.
     */
    private static String getLabel( byte lblType ) {
        // Byte.MIN_VALUE must be caught before the negation below, since negating it overflows
        // back to -128.
        if ( lblType == Byte.MIN_VALUE )
            return null;

        // Type 0 has no label.
        if ( lblType == 0 )
            return null;

        if ( lblType > 0 )
            return State.get( lblType ).toString();

        byte flag = (byte) -lblType;
        return OutOfDetectionRangeFlag.get( flag ).toString();
    }

}
