/*
 * Extends a time-series header with a kind (original, modified or reference) and a label; both
 * take part in equality and shape the displayed label.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;

public class RatingCurveHeader extends FewsTimeSeriesHeader{

    public enum Type {
        ORIGINAL,
        MODIFIED,
        REFERENCE
    }

    private final Type type;
    private final String label;
    /**
     * Computed once in the constructor from the base header's hash, the type and the label; equals
     * compares it first as a quick reject.
     */
    private final int hashCode;

    public RatingCurveHeader(FewsTimeSeriesHeader header, Type type, String label) {
        super(header);
        Arguments.require.notNull(type);
        Arguments.require.notNull(label);
        this.type = type;
        this.label = label;
        this.hashCode = 31 * header.hashCode() + type.hashCode() + label.hashCode();
    }

    public boolean isOriginal() {
        return type == Type.ORIGINAL;
    }

    public boolean isModified() {
        return type == Type.MODIFIED;
    }

    public String getLabel() {
        // For example, label "A" gives "A original" for ORIGINAL and "A modified" for MODIFIED,
        // while REFERENCE returns the bare "A".
        if (type == Type.ORIGINAL) {
            return label + " original";
        }
        if (type == Type.MODIFIED) {
            return label + " modified";
        }
        return label;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is used rather than instanceof, so no subclass instance ever equals
        // a RatingCurveHeader.
        if (RatingCurveHeader.class != obj.getClass()) {
            return false;
        }
        RatingCurveHeader other = (RatingCurveHeader) obj;
        // Headers that differ only in type or label compare unequal even when their base headers
        // match.
        return hashCode == other.hashCode && type == other.type && label.equals(other.label);
    }
}
