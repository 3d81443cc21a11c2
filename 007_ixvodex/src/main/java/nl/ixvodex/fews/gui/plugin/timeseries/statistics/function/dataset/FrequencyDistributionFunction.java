/*
 * Builds frequency-distribution histograms of time series values, together with the Swing controls
 * that steer them. The user picks a bin count from the configured samples in a combo box and can
 * set bin boundaries in a dialog. Either change calls back through the registered action listener
 * so the host recalculates. calculateStatistics clips the arrays to the zoom period and settles
 * one pair of boundaries for all of them. It then calls calculateStats once per array, building
 * one equal-width histogram each, and combines them into a dataset that provideChartComponent
 * turns into a chart using the cached arrays.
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
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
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
    ConfiguredSamplesConsumer, DataSetBasedStatisticalFunction, ActionListenerConsumer, ZoomPeriodConsumer {

    /**
     * Number of bins for the next histogram; 0 makes calculateStats return a dataset without bins.
     */
    private long selectedSample = 0;
    /**
     * Boundaries settled by calculateStatistics and read by calculateStats; a NaN here makes
     * calculateStats fall back to the extreme of the array it is given.
     */
    private float lowestBinBoundary = Float.NaN;
    private float highestBinBoundary = Float.NaN;
    /**
     * Zoom-clipped arrays from the last calculateStatistics call, used for the chart title and
     * axis caption; null before any call and after a null input.
     */
    private TimeSeriesArrays cachedArrays = null;
    /**
     * Last array passed to calculateStats, read by getColumnCaption for the value column's
     * parameter and unit.
     */
    private TimeSeriesArray cachedArray = null;

    private ActionListener actionListener = null;
    private JPanel boundaryPanel = null;
    /**
     * These three fields are static, so the boundary mode and manual boundaries chosen in the
     * dialog are shared by every instance of this function rather than kept per chart.
     */
    private static boolean automaticBoundarySelection = true;
    private static float manualLowestBinBoundary = Float.NaN;
    private static float manualHighestBinBoundary = Float.NaN;

    /**
     * Overall data range set in init and passed to the boundaries dialog.
     */
    private float minDataValue = Float.NaN;
    private float maxDataValue = Float.NaN;

	/**
	 * Bin counts offered in the combo box, in the same order as its items, so an item index maps
	 * straight into this array.
	 */
	private long[] configuredSamples = Clasz.longs.emptyArray();
    private JComboBox sampleBox = null;

    /**
     * A null or empty array leaves the bin count at 0; the combo box items are built from this
     * array only when the panel is first created.
     */
    public void setConfiguredSamples( long[] configuredSamples ) {
        this.configuredSamples = configuredSamples;
        this.selectedSample = (configuredSamples != null && configuredSamples.length > 0) ? configuredSamples[ 0 ] : 0;
    }

    public FrequencyDistributionFunction( FunctionType functionType ) {
        super( functionType, 0L, false );
    }

    /**
     * A selectedIndex of -1 (nothing selected) is ignored; otherwise the bin count is looked up by
     * index and the host is asked to recalculate.
     */
    private final ItemListener sampleBoxListener = event -> {
		final int selectedIndex = sampleBox.getSelectedIndex();
		if ( selectedIndex != -1 ) {
			selectedSample = configuredSamples[ selectedIndex ];
			// Calculate a new histogram
			actionListener.actionPerformed( null );
		}
	};

	/**
	 * Opens the modal boundaries dialog seeded with the shared settings and the data range from
	 * init; setVisible blocks until it closes. A cancel keeps every setting, otherwise the three
	 * static fields are overwritten and a recalculation is requested.
	 */
	private final ActionListener setBoundariesButtonActionListener = (ActionListener)e -> {
        final JFrame parentFrame = WindowUtils.getParentFrame( boundaryPanel );

        final SetBoundariesDialog dialog = new SetBoundariesDialog( parentFrame,
                manualLowestBinBoundary,
                manualHighestBinBoundary,
                automaticBoundarySelection,
                minDataValue,
				maxDataValue);

        dialog.setModal( true );
        dialog.setLocationRelativeTo( boundaryPanel );
        dialog.setVisible( true );

        if (dialog.isCanceled())
            return;

        automaticBoundarySelection = dialog.isAutomaticBoundarySelectionSelected();
        manualLowestBinBoundary = dialog.getSelectedLowestBinBoundary();
        manualHighestBinBoundary = dialog.getSelectedHighestBinBoundary();

        // Calculate a new histogram
        actionListener.actionPerformed( null );
    };

    public void setActionListener( ActionListener actionListener ) {
        this.actionListener = actionListener;
    }

    /**
     * Clears the single registered listener, whatever listener is passed.
     */
    public void removeActionListener(ActionListener listener) {
        this.actionListener = null;
    }

    /**
     * Each combo item reads as the bin count followed by a localized label; a count of 0 shows
     * only the label.
     */
    private JPanel getSetBoundariesPanel() {
        JButton setBoundariesButton = new JButton();
        setBoundariesButton.setMnemonic( MESSAGES.getMnemonic("Statistics.SetBoundaries") );
        setBoundariesButton.setText(MESSAGES.getString( "Statistics.SetBoundaries" ) );
        setBoundariesButton.addActionListener( setBoundariesButtonActionListener );

        sampleBox = new JComboBox();
        for ( int i = 0; i < configuredSamples.length; i++ ) {
            String nameNumberofSamples = MESSAGES.getString("Statistics.Samples.FREQUENCYDISTRIBUTION");
			String samplesText = getSamplesText( configuredSamples[ i ] ) + " " + nameNumberofSamples;
            sampleBox.addItem(samplesText);
        }

		sampleBox.addItemListener( sampleBoxListener );

		JPanel boundaryPanel = new JPanel();
        boundaryPanel.setLayout( new FlowLayout(FlowLayout.LEADING));
        boundaryPanel.add( sampleBox );
        boundaryPanel.add( setBoundariesButton );
        return boundaryPanel;
    }

    /**
     * The panel is created once and reused, so later calls return the same panel whatever arrays
     * are passed.
     */
    public JComponent provideUserInputComponent( TimeSeriesArrays timeSeriesArrays ) {
        if (boundaryPanel == null)
            boundaryPanel = getSetBoundariesPanel();

        return boundaryPanel;
    }

    /**
     * Sets the data range from all arrays, or NaN when none are given, and resets the bin count to
     * the first configured one.
     */
    public void init( TimeSeriesArrays timeSeriesArrays ) {
        minDataValue = Float.NaN;
        maxDataValue = Float.NaN;

        if( timeSeriesArrays != null) {
            minDataValue = timeSeriesArrays.getMinReliableOrDoubtful();
            maxDataValue = timeSeriesArrays.getMaxReliableOrDoubtful();
        }

		selectedSample =  (configuredSamples.length > 0) ? configuredSamples[ 0 ] : 0;
		// The listener is detached while the combo is reset to the first item, so this reset does
		// not trigger a recalculation.
		if ( sampleBox != null && sampleBox.getItemCount() > 0 ) {
			sampleBox.removeItemListener( sampleBoxListener );
			sampleBox.setSelectedIndex( 0 );
			sampleBox.addItemListener( sampleBoxListener );
		}
    }

    /**
     * Returns null before any successful calculation. The dataset must be the CombinedDataset
     * built by calculateStatistics; the x-axis caption is the first cached array's parameter name.
     */
    public JComponent provideChartComponent( Dataset dataset, Map<Comparable, Color> keyColorMap, int widgetCount ) {
        if (cachedArrays == null)
            return null;

        // TODO only supports single time seriesArray
        TimeSeriesHeader timeSeriesHeader = cachedArrays.get( 0 ).getHeader();
        return ChartFactory.createHistogram( (CombinedDataset) dataset,
												getChartTitle( cachedArrays ),
												getXAxisCaption( timeSeriesHeader ),
												getYAxisCaption(),
                                                keyColorMap,
												legendItemLabelGenerator );
    }

	/**
	 * The legend shows the short name of the StatisticalTimeSeriesKey that calculateStats uses as
	 * each histogram's series key.
	 */
	private final XYSeriesLabelGenerator legendItemLabelGenerator = (dataset, series) -> ( (StatisticalTimeSeriesKey)dataset.getSeriesKey( series ) ).getShortName();
    private Period zoomPeriod;


	/**
	 * A null input clears the cache and yields null. Boundaries are settled once for all arrays so
	 * the histograms share the same bins. An array whose calculation throws
	 * UnsupportedOperationException is left out and only logged at debug level.
	 */
	public Dataset calculateStatistics( TimeSeriesArrays timeSeriesArrays, String stateSnapshot ) {
        if ( timeSeriesArrays == null ) {
            cachedArrays = null;
            return null;
        }

        final TimeSeriesArrays subArrays = timeSeriesArrays.subArrays( zoomPeriod );
		cachedArrays = subArrays;

        if (automaticBoundarySelection) {
            // Use NaN here to pass [min observation, max observation] to calculateStats
            lowestBinBoundary=Float.NaN;
            highestBinBoundary=Float.NaN;
        }
        else {
            lowestBinBoundary = manualLowestBinBoundary;
            highestBinBoundary = manualHighestBinBoundary;
        }

        CombinedDataset combinedDataset = new CombinedDataset();

        // A boundary still NaN, from automatic mode or an unset manual value, becomes the overall
        // reliable-or-doubtful extreme across all zoomed arrays; e.g. arrays ranging 2..5 and 3..9
        // give 2 and 9.
        if(Float.isNaN(highestBinBoundary)) {
           highestBinBoundary =  subArrays.getMaxReliableOrDoubtful();
        }

        if(Float.isNaN(lowestBinBoundary)) {
           lowestBinBoundary =  subArrays.getMinReliableOrDoubtful();
        }

        for ( int i = 0, size = subArrays.size(); i < size; i++ ) {
            TimeSeriesArray timeSeriesArray = subArrays.get( i );
			try {
                combinedDataset.add( calculateStats( timeSeriesArray ) );
            }
			catch ( UnsupportedOperationException e ) {
                if ( log.isDebugEnabled() )
                    log.debug( getFunctionType() + " calculation not supported for time series array " + timeSeriesArray, e );
            }
		}
        return combinedDataset;
	}

    /**
     * Stores input for getColumnCaption, then builds selectedSample equal-width bins between the
     * boundaries and counts the input's values into them.
     */
    public IntervalXYDataset calculateStats( TimeSeriesArray input ) {

        this.cachedArray = input;

        // Local copies, so the per-array fallback below does not overwrite the shared boundaries
        // used for the other arrays.
        float highestBinBoundary = this.highestBinBoundary;
        if (Float.isNaN(highestBinBoundary)) {
            int maxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful( input, 0, input.size() );
            highestBinBoundary = (maxValueIndex == -1) ? Float.NaN : input.getMaxFloatValue( maxValueIndex );
        }

        float lowestBinBoundary = this.lowestBinBoundary;
        if (Float.isNaN(lowestBinBoundary)) {
            int minValueIndex = TimeSeriesUtils.indexOfMinReliableOrDoubtful( input, 0, input.size() );
            lowestBinBoundary = (minValueIndex == -1) ? Float.NaN : input.getMinFloatValue( minValueIndex );
        }

		SimpleHistogramDataset dataset = new SimpleHistogramDataset( getKey( (FewsTimeSeriesHeader)input.getHeader() ) );
        // Bin heights stay raw counts and are not divided by bin width.
        dataset.setAdjustForBinSize( false );

        // With no usable boundary the dataset is returned without bins.
        if (Float.isNaN(highestBinBoundary) || Float.isNaN(lowestBinBoundary))
            return dataset;

        long numberOfSamples = selectedSample;
        if (numberOfSamples == 0)
            return dataset;

        float startValue = lowestBinBoundary;
        // Example: boundaries 0 and 10 with 4 samples give a width of 2.5 and bins [0,2.5),
        // [2.5,5), [5,7.5) and [7.5,10].
        float deltaValue = (highestBinBoundary - startValue) / numberOfSamples;

        for (int i=0; i < numberOfSamples; i++) {

            // Only the last bin is closed at the top, and it ends exactly at the upper boundary,
            // so the maximum is counted and rounding in the running sum cannot leave it outside.
            boolean includeEndValue = (i >= numberOfSamples - 1);
            float endValue = startValue + deltaValue;
            if(includeEndValue) {
              endValue  = highestBinBoundary;
            }

            // Equal ends mean zero width; the warning is logged and the dataset is returned with
            // the bins added so far, which on the first pass is none.
            if (endValue == startValue) {
                log.warn("startValue and endValue are the same for this histogram.");
                return dataset;
            }

            dataset.addBin( new SimpleHistogramBin( startValue, endValue, true, includeEndValue ) );
            startValue = startValue + deltaValue;
        }

        // Only values that are present, not flagged unreliable and inside the boundaries are
        // counted, so with manual boundaries, values outside them are dropped.
        for ( int index = 0; index < input.size(); index++ ) {
            if ( !input.isMissingValue( index ) && !TimeSeriesArray.isUnreliable( input.getFlag( index ) ) ) {
                float value =  input.getValue( index );
                if ( value >= lowestBinBoundary && value <= highestBinBoundary ) {
                    dataset.addObservation( value );
                }
            }
        }

        return dataset;
	}

    private static String getXAxisCaption( TimeSeriesHeader header ) {
        return header.getParameterName();
    }

    /**
     * A count of 0 renders as an empty string.
     */
    private static String getSamplesText( final long sample ) {
        if (sample == 0)
            return "";

        return String.valueOf(sample);
    }

    private static String getYAxisCaption() {
		return MESSAGES.getString( "yaxis.Frequency" );
    }

    /**
     * For the value column, returns the parameter name and unit of the last histogrammed array.
     * Otherwise returns the localized frequency caption, followed by the superclass caption when
     * an opposite header is given.
     */
    public String getColumnCaption( Comparable key, TimeSeriesHeader oppositeHeader ) {
        if (key.equals( "X Value" )) {
            if (cachedArray != null) {
                TimeSeriesHeader timeSeriesHeader = cachedArray.getHeader();
                String parameterName = FewsInstance.getEnvironment().getIdNameDescription( timeSeriesHeader.getParameterId(), timeSeriesHeader.getParameterName(), null );
                return "\n" + parameterName + "\n(" + timeSeriesHeader.getUnit() + ")";
            }
        }

        String caption = MESSAGES.getString("frequency.caption");
        if (oppositeHeader == null)
            return caption;

        return caption + "\n" + super.getColumnCaption( key, oppositeHeader );
    }

    public void setZoomPeriod( final Period zoomPeriod ) {
        this.zoomPeriod = zoomPeriod;
    }
}
