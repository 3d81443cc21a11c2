/*
 * Builds chart tooltips for peak plots by adding values from two extra datasets and a peak time to
 * the standard label. For the hovered item it looks up a series with the same key in each extra
 * dataset and formats that series' y value at the same item index. It then appends the time stored
 * at that index for the key. Each part is left out when its dataset is null, the key is unknown or
 * the index is out of range, so all sources must share keys and item order with the plotted
 * dataset to line up.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.data.UnknownKeyException;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PeaksAboveXYToolTipGenerator  extends StandardXYToolTipGenerator {
	
	protected final static Logger log = LogManager.getLogger();
	private final XYSeriesCollection cachedMaxDifferenceDataset;
	private final XYSeriesCollection cachedPercMaxDifferenceDataset;
	private final HashMap<Comparable, Long[]> cachedTimeOfPeaks;

	private final DateFormat dateFormat;

	public PeaksAboveXYToolTipGenerator(XYSeriesCollection cachedMaxDifferenceDataset, XYSeriesCollection cachedPercMaxDifferenceDataset, HashMap<Comparable, Long[]> cachedTimeOfPeaks, DateFormat dateFormat) {
		this.cachedMaxDifferenceDataset = cachedMaxDifferenceDataset;
		this.cachedPercMaxDifferenceDataset = cachedPercMaxDifferenceDataset;
		this.cachedTimeOfPeaks = cachedTimeOfPeaks;
		this.dateFormat = dateFormat;
	}


    @Override
    public String generateToolTip(final XYDataset dataSet, final int iSeries, final int iItem) {

		String maxDifferenceText = "";
		String percMaxDifferenceText = "";
		// Pattern 0.0## shows one to three decimals: 2 becomes 2.0 and 1.23456 becomes 1.235.
		DecimalFormat decimalFormat = new DecimalFormat("0.0##");
		Comparable seriesKey  = dataSet.getSeriesKey(iSeries);

		if (cachedMaxDifferenceDataset != null) {
			XYSeries serie = null;
			// An unknown key only logs a warning and leaves the text empty, so the tooltip is
			// still built without this part.
			try {
				serie = cachedMaxDifferenceDataset.getSeries(seriesKey);
			} catch (UnknownKeyException e) {
				log.warn(e.getMessage());
			}
			if (serie != null && serie.getItemCount() > iItem) {
				maxDifferenceText = decimalFormat.format(serie.getY(iItem));
			}
		}

		if (cachedPercMaxDifferenceDataset != null) {
			XYSeries serie = null;
			try {
				serie = cachedPercMaxDifferenceDataset.getSeries(seriesKey);
			} catch (UnknownKeyException e) {
				log.warn(e.getMessage());
			}
			if (serie != null && serie.getItemCount() > iItem) {
				percMaxDifferenceText = decimalFormat.format(serie.getY(iItem));
			}
		}

		// The base label comes from the standard generator, and each extra part is appended after
		// a comma.
		final String tooltipText = generateLabelString(dataSet, iSeries, iItem);
		final StringBuilder sb = new StringBuilder(tooltipText);

		if (!maxDifferenceText.isEmpty()) {
			sb.append(", ");
			sb.append(Messages.get("tooltip.peaks.maxDifference") + " = ");
			sb.append(maxDifferenceText);
		}
		if (!percMaxDifferenceText.isEmpty()) {
			sb.append(", ");
			sb.append(Messages.get("tooltip.peaks.percDifference") + " = ");
			sb.append(percMaxDifferenceText);
		}

		// The map is used without a null check, so the constructor must receive one, possibly
		// empty; a missing key or a short array only drops the time.
		Long[] timeOfPeaks = cachedTimeOfPeaks.get(seriesKey);
		if (timeOfPeaks != null && iItem < timeOfPeaks.length ) {
			sb.append(" at time ");
            sb.append(dateFormat.format(new Date(timeOfPeaks[iItem])));
		}

        return sb.toString();
    }
}
