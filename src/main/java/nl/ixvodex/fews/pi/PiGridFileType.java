/*
 * Lists the grid file formats a PI map stack can reference and resolves a format from its name.
 */
package nl.ixvodex.fews.pi;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum PiGridFileType {
    ASCII("ascii"),
    PCRGRID("pcrgrid"),
    USGS("usgs");

    private static final UnmodifiableSet<PiGridFileType> SET;
    private final String name;

    private PiGridFileType(String name) {
        this.name = name;
    }

    public static PiGridFileType get(String type) {
        Arguments.require.notNull(type);
        // Looks up the name's hash code in a set built from each constant's name hash, then
        // confirms the candidate with nameEquals so that an equal hash alone is not taken as a
        // match.
        return SET.get(type.hashCode(), type, PiGridFileType::nameEquals);
    }

    private boolean nameEquals(String name) {
        return TextUtils.equals(this.name, name);
    }

    static {
        SET = new UnmodifiableSet(values(), element -> {
            return ((PiGridFileType)element).name.hashCode();
        });
    }
}
