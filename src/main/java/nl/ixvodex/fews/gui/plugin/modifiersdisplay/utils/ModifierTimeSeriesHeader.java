package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;

/**
 * Header of a series shown in the modifiers display: the same series as the wrapped header, marked
 * as the original, the modified or the original with an active modifier. Headers of different
 * types are not equal, so the original and the modified series can be shown side by side.
 */
public class ModifierTimeSeriesHeader extends FewsTimeSeriesHeader {

    public enum Type {
        ORIGINAL, MODIFIED, ORIGINAL_MODIFIED
    }

    private final Type type;

    public ModifierTimeSeriesHeader(FewsTimeSeriesHeader header, Type type) {
        super(header);
        if (type == null) throw new IllegalArgumentException("type == null");
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(FewsTimeSeriesHeader that) {
        if (!super.equals(that)) return false;
        return type == ((ModifierTimeSeriesHeader) that).type;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + type.ordinal();
    }
}
