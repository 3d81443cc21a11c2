/*
 * Builds histogram datasets for time series: each series within the zoom period is counted into a
 * user-chosen number of equal-width bins, and the histograms are combined into one dataset that
 * provideChartComponent turns into a chart. The bin count comes from the configured samples
 * through a combo box. The bin range either follows the data or comes from a modal boundaries
 * dialog, whose choices are kept in static fields shared by every instance. Both controls call
 * back through the registered action listener so the host recalculates. setConfiguredSamples and
 * init set the samples and data range that the panel and the calculations read, and
 * calculateStatistics fills the caches that the chart and the column captions read.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.SetBoundariesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ExtraDataSetColumnFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredSamplesConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JToolBarComboBox;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.data.general.CombinedDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.statistics.SimpleHistogramBin;
import org.jfree.data.statistics.SimpleHistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;

public class FrequencyDistributionFunction extends TimeSeriesStatisticalFunction implements UserInputComponentProvider,
        ConfiguredSamplesConsumer,
        DataSetBasedStatisticalFunction,
        ActionListenerConsumer,
        ZoomPeriodConsumer,
        ExtraDataSetColumnFunction
{
    //.......................................................................
    public void setConfiguredSamples(long[] configuredSamples) {
        this.configuredSamples = configuredSamples;
        // The first configured sample becomes the bin count; with no samples it is 0, which makes
        // calculateStats return empty histograms.
        this.selectedSample = configuredSamples != null && configuredSamples.length > 0 ? configuredSamples[0] : 0;
        // Clearing the panel makes provideUserInputComponent rebuild the combo box from the new
        // sample list on its next call.
        boundaryPanel = null;   // Set Boundaries panel depends on the configured samples
    }

    //.......................................................................
    private long selectedSample = 0;
    /**
     * Boundaries for the current calculation; NaN means the boundary is taken from the data.
     */
    private float lowestBinBoundary = Float.NaN;
    private float highestBinBoundary = Float.NaN;
    private TimeSeriesArrays cachedArrays = null;
    private TimeSeriesArray cachedArray = null;
    private ActionListener actionListener = null;

    private JPanel boundaryPanel = null;

    /**
     * Static, so a boundary choice made in one dialog applies to every instance of this function
     * until it is changed again.
     */
    private static boolean automaticBoundarySelection = true;
    private static float manualLowestBinBoundary = Float.NaN;
    private static float manualHighestBinBoundary = Float.NaN;

    /**
     * Data range of the arrays given to init, offered in the boundaries dialog for reference; it
     * stays NaN when init got null.
     */
    private float minDataValue = Float.NaN;
    private float maxDataValue = Float.NaN;

    private long[] configuredSamples = Clasz.longs.emptyArray();
    private JComboBox sampleBox = null;
    /**
     * getSetBoundariesPanel adds one combo item per configured sample, in order, so the selected
     * index maps straight to a bin count; a new selection asks the host to recalculate through the
     * action listener.
     */
    private final ItemListener sampleBoxListener = e -> {
        int selectedIndex = sampleBox.getSelectedIndex();
        if(selectedIndex != -1) {
            selectedSample = configuredSamples[selectedIndex];
            actionListener.actionPerformed(null);
        }
    };

    /**
     * Legend entries show the short name of each series key, which requires every series key to be
     * a StatisticalTimeSeriesKey as made by getKey.
     */
    private final XYSeriesLabelGenerator legendItemLabelGenerator = (XYSeriesLabelGenerator) (dataset, series) -> ((StatisticalTimeSeriesKey) dataset.getSeriesKey(series)).getShortName();

    private Period zoomPeriod;

    //.......................................................................

    public FrequencyDistributionFunction(FunctionType functionType) {
        super(functionType, 0, false);
    }

    /**
     * This method is a callback mechanism for zoomPeriodTable panel again. Everytime  any of the date axis
     * changes value, then the zoomPeriodTable panel must get the new dates and pass them to
     * the statistical function again.
     *
     * @param zoomPeriod zoomPeriodTable period
     */
    public void setZoomPeriod(Period zoomPeriod) {
        this.zoomPeriod = zoomPeriod;
    }
    //.......................................................................

    /**
     * Opens the boundaries dialog and recalculates when the dialog is confirmed.
     */
    private final ActionListener setBoundariesButtonActionListener = e -> {
        JFrame ownerFrame = WindowUtils.getParentFrame(boundaryPanel);
        // The dialog starts from the shared manual boundaries and mode, with the data range from
        // init shown for reference.
        SetBoundariesDialog d = new SetBoundariesDialog(ownerFrame,
                FrequencyDistributionFunction.manualLowestBinBoundary,
                FrequencyDistributionFunction.manualHighestBinBoundary,
                FrequencyDistributionFunction.automaticBoundarySelection,
                minDataValue, maxDataValue);

        d.setModal(true);
        d.setLocationRelativeTo(boundaryPanel);
        d.setVisible(true); // blocking call.
        // Cancelling leaves the shared settings unchanged and skips the recalculation.
        if(d.isCanceled()) {
            return;
        }
        // Stored statically, so these settings also apply to later calculations of other
        // instances.
        FrequencyDistributionFunction.automaticBoundarySelection = d.isAutomaticBoundarySelectionSelected();
        FrequencyDistributionFunction.manualLowestBinBoundary = d.getSelectedLowestBinBoundary();
        FrequencyDistributionFunction.manualHighestBinBoundary = d.getSelectedHighestBinBoundary();

        // Asks the host to recalculate; calculateStatistics then reads the settings just stored.
        actionListener.actionPerformed(null);
    };

    //......................................................................

    @Override
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        // The listener is cleared whichever listener is passed in.
        this.actionListener = null;
    }

    //......................................................................

    private JPanel getSetBoundariesPanel() {
        JButton setBoundariesButton = new JButton();
        MnemonicUtils.setTextAndMnemonic(setBoundariesButton, Messages.get("Statistics.SetBoundaries"));

        setBoundariesButton.addActionListener(setBoundariesButtonActionListener);

        // One item per configured sample: samples 10 and 20 give items starting "10" and "20",
        // each followed by the localized label, while a sample of 0 shows only the label.
        sampleBox = new JToolBarComboBox();
        for(int i = 0; i < configuredSamples.length; i++) {
            // make the combo box with the available read-outs
            String text = Messages.get("Statistics.Samples.FREQUENCYDISTRIBUTION"); //$NON-NLS-1$
            sampleBox.addItem(getSamplesText(configuredSamples[i]) + " " + text); //$NON-NLS-1$
        }
        sampleBox.addItemListener(sampleBoxListener);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
        panel.add(sampleBox);
        panel.add(setBoundariesButton);

        return panel;
    }

    public JComponent provideUserInputComponent(TimeSeriesArrays timeseries) {
        // The panel is built once and reused until setConfiguredSamples clears it.
        if(boundaryPanel == null) {
            boundaryPanel = getSetBoundariesPanel();
        }
        return boundaryPanel;
    }

    /**
     * @param timeSeriesArrays used for the data range offered in the boundaries dialog
     */
    public void init(TimeSeriesArrays timeSeriesArrays) {
        // Reset first so a null argument leaves no range from an earlier call.
        minDataValue = Float.NaN;
        maxDataValue = Float.NaN;

        if(timeSeriesArrays != null) {
            minDataValue = timeSeriesArrays.getMinReliableOrDoubtful();
            maxDataValue = timeSeriesArrays.getMaxReliableOrDoubtful();
        }

        // The bin count goes back to the first configured sample on each init.
        selectedSample = configuredSamples.length > 0 ? configuredSamples[0] : 0;
    }

    //.......................................................................

    public JComponent provideChartComponent(Dataset dataset, Map<Comparable, Color> seriesColors, int legend) {
        // Nothing is charted before a calculation or after one that was given null.
        if(cachedArrays == null) {
            return null;
        }

        // The x-axis caption uses the parameter of the first series only.
        TimeSeriesHeader firstTimeSeriesHeader = cachedArrays.get(0).getHeader();
        return ChartFactory.createHistogram((CombinedDataset) dataset, getChartTitle(cachedArrays),
                getXAxisCaption(firstTimeSeriesHeader), getYAxisCaption(), seriesColors, legendItemLabelGenerator);
    }

    public Dataset calculateStatistics(TimeSeriesArrays arrays, String sortedFilterId) {
        if(arrays == null) {
            this.cachedArrays = null;
            return null;
        }

        // Only the part within the zoom period is counted; the cached sub-arrays also give the
        // chart title.
        TimeSeriesArrays subArrays = arrays.subArrays(zoomPeriod);
        this.cachedArrays = subArrays;

        // Automatic mode clears the boundaries so the next step fills them from the data; manual
        // mode takes the dialog values, and any of them that is still NaN is filled in the same
        // way.
        if(automaticBoundarySelection) {
            lowestBinBoundary = Float.NaN;
            highestBinBoundary = Float.NaN;
        }
        else {
            lowestBinBoundary = manualLowestBinBoundary;
            highestBinBoundary = manualHighestBinBoundary;
        }

        CombinedDataset combinedDataset = new CombinedDataset();

        // A boundary that is not set is taken from the data range of the time series.
        if(Float.isNaN(highestBinBoundary)) {
            highestBinBoundary = subArrays.getMaxReliableOrDoubtful();
        }
        if(Float.isNaN(lowestBinBoundary)) {
            lowestBinBoundary = subArrays.getMinReliableOrDoubtful();
        }

        // Every series uses the same boundaries, so their bins line up in the combined chart; a
        // series that throws UnsupportedOperationException is left out and only logged at debug
        // level.
        for(int i = 0, size = subArrays.size(); i < size; i++) {
            TimeSeriesArray timeSeriesArray = subArrays.get(i);
            try {
                IntervalXYDataset histogramDataset = this.calculateStats(timeSeriesArray);
                combinedDataset.add(histogramDataset);
            }
            catch(UnsupportedOperationException e) {
                if(log.isDebugEnabled()) {
                    log.debug(getFunctionType() + " calculation not supported for time series array " + timeSeriesArray, e);
                }
            }
        }
        return combinedDataset;
    }

    //.......................................................................

    /**
     * Method to calculate the statistics of a timeSeriesArray.
     *
     * @param timeSeriesArray the given time series array where to calculate the statistics.
     * @return IntervalXYDataset the dataset with the statistics for the given time series array.
     */
    public IntervalXYDataset calculateStats(TimeSeriesArray timeSeriesArray) {
        // Remembered for getColumnCaption; after calculateStatistics it holds the last array
        // processed.
        this.cachedArray = timeSeriesArray;

        // This array's own reliable or doubtful range is used only when the shared boundary is
        // still NaN, for example when calculateStats is called on its own; index -1 means there is
        // no usable value.
        float highestBoundary = highestBinBoundary;
        if(Float.isNaN(highestBoundary)) {
            int index = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
            highestBoundary = index == -1 ? Float.NaN : timeSeriesArray.getMaxFloatValue(index);
        }

        float lowestBoundary = lowestBinBoundary;
        if(Float.isNaN(lowestBoundary)) {
            int index = TimeSeriesUtils.indexOfMinReliableOrDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
            lowestBoundary = index == -1 ? Float.NaN : timeSeriesArray.getMinFloatValue(index);
        }

        SimpleHistogramDataset histogramDataset = new SimpleHistogramDataset(getKey((FewsTimeSeriesHeader)timeSeriesArray.getHeader()));
        // Turned off so each bin's y value is the plain count of observations, not a count divided
        // by the bin width.
        histogramDataset.setAdjustForBinSize(false);

        // Without a range there are no bins and no observations.
        if(Float.isNaN(highestBoundary) || Float.isNaN(lowestBoundary)) {
            return histogramDataset; // Return empty dataset
        }

        long numBins = selectedSample;

        if(numBins == 0) {
            return histogramDataset; // Return empty dataset -
        }

        float startValue = lowestBoundary;
        float endValue;

        //now computed accordingly to the number of bins
        float binSize = (highestBoundary - startValue) / numBins;

        //simpleHistogramBins goes from startValue to endValue -
        //the numBins param is used to know the last bin
        for (int i = 0; i < numBins; i++) {
            // Only the last bin's end is set exactly to highestBoundary, so rounding in the
            // repeated float additions cannot leave the top value outside every bin.
            boolean isLastBin = i >= numBins - 1;
            endValue = startValue + binSize;
            if(isLastBin) {
                endValue = highestBoundary;
            }

            // Equal boundaries, for example every value 5.0 in automatic mode, give binSize 0 and
            // a zero-width first bin, so the dataset is returned with no bins.
            if(endValue == startValue) {
                // The startValue and endValue are the same, a zero width bin is not allowed.
                log.warn("startValue and endValue are the same for this histogram.");
                return histogramDataset; // Return empty dataset
            }

            // Each bin includes its lower edge and, except the last, excludes its upper edge, so a
            // value on a shared edge such as 2.5 is counted once, in the higher bin; the last bin
            // also includes highestBoundary.
            SimpleHistogramBin bin = new SimpleHistogramBin(startValue, endValue, true, isLastBin);
            histogramDataset.addBin(bin);
            startValue += binSize;
        }

        //addObservation to the dataset of a serie x the value y of the timeserie
        for(int i = 0; i < timeSeriesArray.size(); i++) {
            // Missing values and values flagged unreliable are skipped, so only reliable and
            // doubtful values are counted.
            if(!timeSeriesArray.isMissingValue(i) && !TimeSeriesArray.isUnreliable(timeSeriesArray.getFlag(i))) {
                float value = timeSeriesArray.getValue(i);
                // Values outside the boundaries are dropped, which matters when manual boundaries
                // are narrower than the data.
                if(value >= lowestBoundary && value <= highestBoundary) {
                    histogramDataset.addObservation(value);
                }
            }
        }

        return histogramDataset;
    }

    //.......................................................................

    private static String getXAxisCaption(TimeSeriesHeader timeSeriesHeader) {
        return timeSeriesHeader.getParameterName();
    }

    private static String getSamplesText(long selectedSample) {
        // A sample of 0 gives an empty label rather than "0".
        return selectedSample == 0 ? "" : String.valueOf(selectedSample);
    }

    private static String getYAxisCaption() {
        return Messages.get("yaxis.Frequency");
    }

    //.......................................................................

    public String getColumnCaption(Comparable columnKey, TimeSeriesHeader timeSeriesHeader) {
        // The "X Value" column is captioned with the parameter description and unit of the last
        // array processed by calculateStats, with the text starting on a new line.
        if(columnKey.equals("X Value") && cachedArray != null) {
            TimeSeriesHeader seriesArrayHeader = cachedArray.getHeader();
            String xAxisCaption = FewsInstance.getEnvironment().getIdNameDescription(
                    seriesArrayHeader.getParameterId(), seriesArrayHeader.getParameterName(), null) +
                    "\n(" + seriesArrayHeader.getUnit() + ")";
            return "\n" + xAxisCaption;
        }

        // Other columns get the localized frequency caption, followed on a new line by the
        // inherited caption when a header is given.
        String captionPrefix = Messages.get("frequency.caption");
        if(timeSeriesHeader == null) {
            return captionPrefix;
        }

        String captionPostfix = super.getColumnCaption(columnKey, timeSeriesHeader);
        return captionPrefix + "\n" + captionPostfix;
    }
}
