/*
 * Opens a window showing the rating curves of the given locations. It reads the curves through a
 * time series view and keeps only non-empty series that are rating curves. If none remain, it
 * shows a small chart with an explanatory title. Otherwise it shows a split pane with a table on
 * the left and a chart on the right. Units and precisions come from the first kept curve and are
 * stored in fields, which the chart options, axis labels and table captions read. Selecting series
 * in the table re-initialises the chart, and the table takes its column header colours from the
 * chart's series colours.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JSplitPane;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectTableBean;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LookupTableChartFrame extends JDisposableFrame {
	private static final Logger log = LogManager.getLogger();

	/**
	 * The defaults below stay in effect when no rating curves are found, because
	 * initializeUnitsAndPrecision is only called in the non-empty branch.
	 */
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	private boolean localDatum = true;
	private String localDatumName = "Local Datum";
	private String globalDatumName = "Global Datum";
	private String stageUnit = "-";
	private String dischargeUnit = "-";
	private int stagePrecision = 2;
	private int dischargePrecision = 1;

	// GUI
	private TimeSeriesChartBean chartBean = null;
	private TimeSeriesObjectTableBean tableBean = null;

	/**
	 * Stays null when there are no curves; getSeriesObject in createTable checks for this.
	 */
	private LookupTableSeriesSets lookupTableSeriesSets = null;
	/**
	 * Holds the first non-null series colour returned by the chart, and is used as the header
	 * colour for series the chart has no colour for.
	 */
	private Color tableHeaderColor = null;

	/**
	 * Throws IllegalArgumentException for a null environment or locations. displayUnitsUsed and
	 * localDatum configure the read, and the two rating curve flags are passed to the series sets
	 * and the chart.
	 */
	public LookupTableChartFrame(FewsEnvironment environment, Locations locations, TimeSeriesDisplayOptions displayOptions, String localDatumName, String globalDatumName, boolean displayUnitsUsed, boolean localDatum, boolean ratingCurveLogarithmicAxis, boolean ratingCurveIncludeUnreliableValues ) {
		if (environment == null) throw new IllegalArgumentException("environment == null");
		if (locations == null) throw new IllegalArgumentException("locations == null");

		this.displayOptions = displayOptions;
		this.localDatumName = localDatumName;
		this.globalDatumName = globalDatumName;
		this.localDatum = localDatum;

		long systemTime = environment.getSystemTime();
		RegionConfig r = environment.getRegionConfig();

		setTitle("Rating curves");
		setIconImages(FewsIcons.getFewsIcons());
		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		// read time series arrays
		TimeSeriesArrays aRatingCurves;
		// A failed read is logged and treated as "no curves", so the frame still opens and shows
		// the empty chart instead of failing.
		try {
			TimeSeriesView view = LookupTableDisplayUtils.updateLookupTablesTimeSeriesView(null, environment, systemTime, displayUnitsUsed, localDatum);
			aRatingCurves = view.read(view.createReadRatingCurvesHeaders(locations));
		} catch (Exception e1) {
			log.error("Cannot read rating curves from the datastore ! %s",e1);
			aRatingCurves = null;
		}

		//filter out empty series and series that are not rating curves
		TimeSeriesArrays aRatingCurves2 = null;
		if( aRatingCurves != null ){
			aRatingCurves2 = filterRatingCurveArrays( aRatingCurves );
		}

		// aRatingCurves2 is null only when the read failed. For example, if three arrays are read
		// and all are empty, the filtered size is 0 and this branch is taken.
		if( aRatingCurves2 == null || aRatingCurves2.size() < 1 ){ //no rating curves were selected/found
			setFramePrefferedSize( 0.3f, 0.3f );
			createEmptyChart( aRatingCurves2 );
			c.add(chartBean,BorderLayout.CENTER);
		} else {
			setFramePrefferedSize( 0.95f, 0.9f );

			// The series sets must exist before the table is built, because the table's
			// getSeriesObject callback looks series up in them.
			lookupTableSeriesSets = new LookupTableSeriesSets( aRatingCurves2, systemTime, displayOptions.isStageAxisVertical(), ratingCurveIncludeUnreliableValues, environment.getDateFormat() );
			initializeUnitsAndPrecision( aRatingCurves2 );
			createTable( aRatingCurves2, systemTime, globalDatumName );
			// The chart starts with only the first curve. After that, the table's selection
			// listener replaces its content.
			createChart( new TimeSeriesArrays(aRatingCurves2.get(0)), r, systemTime, environment.getDateFormat(), ratingCurveLogarithmicAxis, ratingCurveIncludeUnreliableValues );

			//create panel
			JSplitPane panel = new JSplitPane();
			panel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			panel.setDividerLocation(0.5);
			panel.setBorder(null);
			panel.setOneTouchExpandable(true);
			panel.setDividerSize(10);

			c.add(panel);
			panel.add(tableBean,JSplitPane.LEFT);
			panel.add(chartBean,JSplitPane.RIGHT);

			c.add(panel);
		}

		// pack() sizes the frame from the preferred size set on the content pane by
		// setFramePrefferedSize.
		pack();
		WindowUtils.centerToOwner(this);
	}


	/**
	 * Sets the preferred size as fractions of the screen size, truncated to int. For example, a
	 * 1920x1080 screen with 0.3 and 0.3 gives 576x324.
	 */
	private void setFramePrefferedSize(float fraction1, float fraction2) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = new Dimension( (int)(screenSize.getWidth()*fraction1), (int)(screenSize.getHeight()*fraction2) );

		this.getContentPane().setPreferredSize(size);
	}


	/**
	 * Takes units and precisions from the first curve's header only, and applies them to all
	 * curves. Null units become "-". An empty input leaves the defaults unchanged.
	 */
	private void initializeUnitsAndPrecision( final TimeSeriesArrays aRatingCurves ){
		//sanity check
		if( aRatingCurves.size() < 1 ){
			return;
		}

		FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) aRatingCurves.get(0).getHeader();

		stageUnit = h.getRatingCurveStageUnit();
		dischargeUnit = h.getRatingCurveDischargeUnit();
		if( stageUnit == null ) stageUnit = "-";
		if( dischargeUnit == null ) dischargeUnit = "-";

		// Precision is looked up per parameter with no qualifiers or ensemble member, as for a
		// regular time step.
		stagePrecision = displayOptions.getPrecision(h.getRatingCurveStageParameter(), null, true, null);
		dischargePrecision = displayOptions.getPrecision(h.getRatingCurveDischargeParameter(), null, true, null);
	}

	/**
	 * Returns a new container with the same header class that keeps the input order. It may be
	 * empty but is never null.
	 */
	private TimeSeriesArrays filterRatingCurveArrays( TimeSeriesArrays aRatingCurves ){
		TimeSeriesArrays aFilteredRatingCurves = new TimeSeriesArrays(aRatingCurves.getHeaderClass(), aRatingCurves.size());

		int nRatingCurves = aRatingCurves.size();
		for( int i = 0; i < nRatingCurves; i++ ){
			TimeSeriesArray curve = aRatingCurves.get(i);
			if( !curve.isEmpty() && curve.isRatingCurve()) { // empty series are skipped
				aFilteredRatingCurves.add(curve);
			}
		}

		return aFilteredRatingCurves;
	}

	/**
	 * When array is non-null, the read succeeded but every series was filtered out, so the chart
	 * is initialised with that empty set.
	 */
	private void createEmptyChart( TimeSeriesArrays array ){
		// chart
		chartBean = new TimeSeriesChartBean(localDatumName, globalDatumName, new DisplayChartOptions(null));
		chartBean.setTitle("Selected locations have no rating curves");
		if( array != null ){
			chartBean.init(array);
		}
	}

	private void createChart(TimeSeriesArrays aRatingCurves, final RegionConfig r, long systemTime, final DateFormat dateFormat, final boolean ratingCurveLogarithmicAxis, final boolean ratingCurveIncludeUnreliableValues ) {

		// chart options
		TSDChartOptions o = new TSDChartOptions() {
			// The vertical axis shows stage or discharge depending on the display options. The
			// global datum name is appended to stage only when the local datum is not used.
			public String getAxisCaption(Object o) {
				if (displayOptions.isStageAxisVertical() )
				{
					if (localDatum)
					{
						return "Stage (" + stageUnit + ")";
					} else
					{
						return "Stage (" + stageUnit + ") " + globalDatumName;
					}
				} else
				{
					return "Discharge (" + dischargeUnit + ")";
				}
			}

			public String getSeriesCaption(TimeSeriesArray a) {
				FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) a.getHeader();
				return h.getLocation().getShortName();
			}
			public double getSeriesLineWidth(TimeSeriesArray series) {
				return 2;
			}


			// Every series returns the same key, so all curves are drawn in one plot.
			public Object getPlotKey(TimeSeriesArray a) {
				return "ratingcurve";
			}

			// Tick labels use the precision of whichever quantity is on the vertical axis.
			public NumberFormat getAxisTickNumberFormat(Object axisKey) {
				if( displayOptions.isStageAxisVertical() ){
					return TimeSeriesDisplayUtils.getNumberFormat(stagePrecision, Locale.getDefault());
				} else{
					return TimeSeriesDisplayUtils.getNumberFormat(dischargePrecision, Locale.getDefault());
				}
			}
		};
		o.setDisplayOptions(displayOptions);
		o.setRegionConfig(r);

		// create chart
		chartBean = new TimeSeriesChartBean(localDatumName, globalDatumName, o);
		chartBean.setAllowVerticalZoom(true);
		chartBean.setTitle("Rating curve valid for " + dateFormat.format(new Date(systemTime)));
		chartBean.setXAxisLabel("Stage  (" + stageUnit + ")");

		// The x axis shows the quantity that is not on the vertical axis, so its label and
		// precision are swapped to match.
		if( displayOptions.isStageAxisVertical() ) {
			chartBean.setXAxisPrecision(dischargePrecision);
			chartBean.setXAxisLabel("Discharge (" + dischargeUnit + ")");
		} else {
			chartBean.setXAxisPrecision(stagePrecision);
			chartBean.setXAxisLabel("Stage  (" + stageUnit + ")");
		}

		// legend, marker and axis settings
		chartBean.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
		// Marks the system time, which is also the validity time shown in the title.
		chartBean.putTimeMarker("systemTime", systemTime);
		chartBean.setDatumLocal(true);
		chartBean.setRatingCurveLogarithmicAxis(ratingCurveLogarithmicAxis);
		chartBean.setRatingCurveIncludeUnreliableValues(ratingCurveIncludeUnreliableValues);

		// setup chart
		chartBean.init(aRatingCurves);
		chartBean.updateUI();
	}


	private void createTable( TimeSeriesArrays aRatingCurves, long systemTime, final String globalDatumName ) {

		// table options
		DefaultTableOptions to = new DefaultTableOptions() {
			public String getColumnCaption(TimeSeriesArray a) {
				return "caption";
			}

			// Uses the chart's colour for the series. If the chart has none, it falls back to the
			// first colour seen so far, which is null before any colour has been seen.
			public Color getColumnHeaderColor(TimeSeriesArray a) {
				Color c = chartBean.getTimeSeriesArrayColor(a);

				if( c != null ){
					if( tableHeaderColor == null ){
						tableHeaderColor = c;
					}
					return c;
				} else {
					return tableHeaderColor;
				}
			}

			// The table values are discharges, so precision follows the discharge parameter, the
			// series qualifiers, the time step regularity and the ensemble member.
			public int getPrecision(TimeSeriesArray a) {
				FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) a.getHeader();
				return displayOptions.getPrecision(h.getRatingCurveDischargeParameter(), h.getQualifierSet(), a.getTimeStep().isRegular(), h.getEnsembleMember());
			}
		};

		// table listener
		Listener tableListener = new Listener<TimeSeriesArrays>() {
			public void performed(TimeSeriesArrays a) {
				chartBean.init(a);
			}
		};
		TimeSeriesObjectListener seriesListener = new TimeSeriesObjectListener() {

			// Builds a three-line caption separated by '\r'. For example, with unit "m3/s" and
			// short name "A" the caption is "Discharge\r(m3/s)\rA".
			public String getColumnCaption(TimeSeriesArray a, boolean shortCaption) {
				FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) a.getHeader();
				StringBuilder sb = new StringBuilder(20);
				sb.append("Discharge\r");
				sb.append("(" + dischargeUnit + ")\r");
				sb.append(h.getLocation().getShortName());

				return sb.toString();
			}

			// Maps a series caption to its entry in lookupTableSeriesSets, or returns null when no
			// series sets were built.
			public Object getSeriesObject(Object seriesCaption, TimeSeriesArray array) {
				if( lookupTableSeriesSets != null ){
					return lookupTableSeriesSets.get(seriesCaption);
				} else {
					return null;
				}
			}

			public Boolean getOverrulingGlobalDatum(TimeSeriesArray array) {
				return null;
			}
		};

		// create table bean
		tableBean = new TimeSeriesObjectTableBean(systemTime, createCornerText(), TimeSeriesDisplayUtils.getStageNumberFormat(displayOptions, Locale.getDefault(), aRatingCurves.get(0)), to, seriesListener);
		tableBean.addSelectionChangeListener(tableListener);
		tableBean.setUseShortTabCaptions(true);
		tableBean.initContextMenu();
		tableBean.updateTimeSeriesArrays(aRatingCurves, null);
		tableBean.repaint();
	}


	/**
	 * Builds, for example, "Stage \r(m)", or "Stage \r(m) Global Datum" when the local datum is
	 * not used.
	 */
	private String createCornerText() {
		StringBuilder sb = new StringBuilder(20);

		sb.append("Stage \r");
		sb.append("(" + stageUnit + ")");

		if( !localDatum )
		{
			sb.append(" " + globalDatumName);
		}

		return sb.toString();
	}
}
