package nl.ixvodex.util;

/**
 * Date format that shows times relative to a T0. No code creates one; only
 * DateFormatUtils.calculateMaxStringWidth asks whether a format is one, so it has no members.
 */
public final class RelativeT0DateFormat {
    private RelativeT0DateFormat() {
    }
}
