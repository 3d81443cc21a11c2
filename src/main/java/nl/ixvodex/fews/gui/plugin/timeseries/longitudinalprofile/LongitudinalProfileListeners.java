/*
 * Holds listeners in insertion order and asks each in turn, passing the series and its own header,
 * returning the first non-null answer.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import java.util.ArrayList;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class LongitudinalProfileListeners {
    ArrayList<LongitudinalProfileListener> list = new ArrayList<LongitudinalProfileListener>();

    public void add(final LongitudinalProfileListener listener) {
        list.add(listener);
    }

    public void remove(final LongitudinalProfileListener listener) {
        list.remove(listener);
    }

    private LongitudinalProfileListener get(final int index) {
        return list.get(index);
    }

    public Object fireGetSeriesLongitudinalProfiles(final TimeSeriesArray tsa) {
        for (int i = 0; i < list.size(); i++) {
            Object e = get(i).getSeriesLongitudinalProfiles(tsa.getHeader(), tsa);
            // Earlier-added listeners take priority; later ones are not called once one answers.
            if (e != null) {
                return e;
            }
        }
        // Null means no listener produced profiles, including when none are registered.
        return null;
    }

    public String fireGetLongitudinalProfileSeriesName(final TimeSeriesArray tsa) {
        for (int i = 0; i < list.size(); i++) {
            String e = get(i).getLongitudinalProfileSeriesCaption(tsa.getHeader(), tsa);
            if (e != null) {
                return e;
            }
        }
        // Unlike the profile lookup, an unanswered caption yields an empty string rather than
        // null.
        return "";
    }
}
