package nl.ixvodex.util;

/**
 * Date format that shows times relative to a T0 (the what-if scenario panels create it with the
 * display time, time zone and locale; those panels are not in the build). In the build only
 * DateFormatUtils.calculateMaxStringWidth asks whether a format is one, so it has no members yet.
 */
public final class RelativeT0DateFormat {
    private RelativeT0DateFormat() {
    }
}
