/*
 * Keeps runs in the order they are added.
 */
package nl.ixvodex.fews.archiveserver.gen;

/**
 * The forecast runs of an archive manifest.
 */
public class ForecastRuns implements java.io.Serializable {

    private java.util.ArrayList<ForecastRun> _forecastRunList = new java.util.ArrayList<ForecastRun>();

    public void addForecastRun(final ForecastRun vForecastRun) {
        this._forecastRunList.add(vForecastRun);
    }

    /**
     * Each call builds a new array, so changing the array leaves the list alone, but the runs in
     * it are shared.
     */
    public ForecastRun[] getForecastRun() {
        return this._forecastRunList.toArray(new ForecastRun[0]);
    }
}
