package nl.ixvodex.util.timeseries;

/**
 * Helpers for time series header fields.
 */
public final class TimeSeriesHeaderUtils {

    private TimeSeriesHeaderUtils() {
    }

    /**
     * The int form of an ensemble member id: the number when the id is the plain decimal text of
     * a non-negative int ("3", not "03" or "+3"), else -1, also for null.
     */
    public static int getEnsembleMemberIntId(String ensembleMemberId) {
        if (ensembleMemberId == null || ensembleMemberId.isEmpty() || ensembleMemberId.length() > 10) return -1;
        if (ensembleMemberId.length() > 1 && ensembleMemberId.charAt(0) == '0') return -1;
        long res = 0;
        for (int i = 0; i < ensembleMemberId.length(); i++) {
            char c = ensembleMemberId.charAt(i);
            if (c < '0' || c > '9') return -1;
            res = res * 10 + (c - '0');
        }
        return res > Integer.MAX_VALUE ? -1 : (int) res;
    }
}
