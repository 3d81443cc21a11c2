/*
 * Builds a tabbed Swing plugin panel that fits a regression equation between time series at
 * support locations and a forecast location, then shows the fit, a hydrograph forecast and the
 * matched events. run reads the environment and data store, fills the configuration box and
 * selects its first entry. That selection cascades through the forecast and support location boxes
 * to the description and the default equation. The input tab only gathers choices. Switching to
 * another tab turns them into a CorrelationSet, runs it through the shared CorrelationController
 * and draws the result, with activeConfiguration, correlationSet and timeZero as the state these
 * steps share.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.castor.CorrelationComplexType;
import nl.ixvodex.fews.castor.CorrelationDisplayComplexType;
import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.CorrelationSetComplexType;
import nl.ixvodex.fews.castor.SelectionCriteriaComplexType;
import nl.ixvodex.fews.castor.SelectionPeriodComplexType;
import nl.ixvodex.fews.castor.SelectionTagsComplexType;
import nl.ixvodex.fews.castor.SelectionThresholdComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesSetInfo;
import nl.ixvodex.fews.castor.types.EquationEnumStringType;
import nl.ixvodex.fews.castor.types.EventSelectionTypeType;
import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.correlation.chart.CorrelationChartBean;
import nl.ixvodex.fews.gui.plugin.correlation.chart.CorrelationChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEvent;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSets;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptors;
import nl.ixvodex.fews.system.data.config.region.HistoricalEventHeader;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptors;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptors;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocations;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimes;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationController;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationSet;
import nl.ixvodex.fews.system.plugin.correlation.EventItem;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.LinearRegression;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.MultipleLinearRegression;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.PolynomialRegression;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.fews.util.display.CorrelationDisplayOptions;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * The constructor builds every widget without data. run must then be called with a non-null
 * environment before any tab can compute anything.
 */
public class CorrelationDialog extends JPanel implements FewsExplorerPlugin {
	private static final Logger log = Logger.getLogger(CorrelationDialog.class);

	/**
	 * Tab order matters: index 0 is input, 1 scatter plot, 2 forecast and 3 events, because
	 * tabbedPaneStateChange dispatches on these indices.
	 */
	private JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Created in jbInitForecastTab; it holds the time zero the user can change, which
	 * computeHydrographForecast reads back.
	 */
	private CorrelationForecastInputPanel correlationForecastInputPanel;
	private JPanel buttonPanel = new JPanel();
	private JPanel correlationPanel = new JPanel();
	private JPanel scatterPlotPanel = new JPanel();
	private JPanel forecastPanel = new JPanel();
	private JPanel eventsPanel = new JPanel();
	private JPanel criteriaPanel = new JPanel();
	private JPanel periodStartPanel = new JPanel();
	private JPanel periodEndPanel = new JPanel();

	private JButton reportButton = new JButton();
	private JButton closeButton = new JButton();
	private JButton helpButton = new JButton();

	/**
	 * Items are single TravelTimeLocation downstream locations taken from the active travel times.
	 */
	private JComboBox forecastLocationComboBox = new JComboBox();
	/**
	 * Items are TravelTimeLocations groups of upstream locations; one group as a whole becomes one
	 * upstream time series set.
	 */
	private JComboBox supportLocationComboBox = new JComboBox();
	/**
	 * Items are DisplayInstanceDescriptor entries whose descriptor matches this plugin's own
	 * DisplayDescriptor.
	 */
	private JComboBox correlationGroupsComboBox = new JComboBox();
	/**
	 * Items are RegressionEquation instances, one per equation type, created in
	 * initRegressionEquations.
	 */
	private JComboBox equationsListComboBox = new JComboBox();

	/**
	 * The model is a DefaultListModel of tag strings; loadDownstreamEventTags and the initial
	 * setup both rely on that model type.
	 */
	private JList tagList = new JList();

	/**
	 * Its model is replaced by addItems after each successful correlation.
	 */
	private JTable eventsTable = new JTable();

	private JTextArea equationField = new JTextArea();
	/**
	 * Read-only text filled by loadDescription from the travel times for the chosen forecast
	 * location and support group.
	 */
	private JTextArea desciptionField = new JTextArea();
	private JTextField forecastField = new JTextField();
	private JTextField supportField = new JTextField();
	private JTextField travelTimeField = new JTextField();
	private DateField startDateField = new DateField();
	private DateField endDateField = new DateField();

	/**
	 * Integer field read by loadCorrelation, where only 0 to 4 is accepted; it is enabled only
	 * while a polynomial equation is chosen.
	 */
	private JFormattedTextField polyOrderField;
	private JFormattedTextField cursorYField;
	/**
	 * The only editable info field of the scatter tab: Enter evaluates the equation at its value,
	 * and mouse movement over the chart overwrites it.
	 */
	private JFormattedTextField cursorXField;
	private JFormattedTextField equationYField;
	/**
	 * Parsed with its formatter in loadTresholdCriteria; text that does not parse aborts building
	 * the criteria.
	 */
	private JFormattedTextField thresholdField;
	private JFormattedTextField goodnessField;
	private JLabel thresholdLabel;
	private JLabel polyOrderLabel;

	private JRadioButton periodInsideRadioButton = new JRadioButton();
	private JRadioButton periodOutsideRadionButton = new JRadioButton();
	private JRadioButton thresholdAboveRadioButton = new JRadioButton();
	private JRadioButton thresholdBelowRadioButton = new JRadioButton();
	private JRadioButton tagIncludeRadioButton = new JRadioButton();
	private JRadioButton tagExcludeRadioButton = new JRadioButton();

	private JCheckBox periodUseCheckBox = new JCheckBox();
	private JCheckBox thresholdUseCheckBox = new JCheckBox();
	private JCheckBox tagUseCheckBox = new JCheckBox();

	private TimeSeriesChartBean timeSeriesChartBean;
	private CorrelationChartBean correlationChartBean;

	/**
	 * When true, series are keyed and scaled by the display group sub plot found in
	 * timeSeriesSetToSubPlotKeyMap instead of by parameter group.
	 */
	private boolean displayGroup = false;
	private Map timeSeriesSetToSubPlotKeyMap = null;
	/**
	 * Null when loading failed in initialize; every listener method reading it checks for null and
	 * then returns null.
	 */
	private TimeSeriesDisplayOptions displayOptions = null;
	/**
	 * Options of the selected configuration group: entry 0 styles the equation line and entry 1
	 * the scatter points.
	 */
	private CorrelationDisplayOptions correlationDisplayOptions = null;
	/**
	 * Cache holding two kinds of entry: ConfigFile keys map to the unmarshalled
	 * CorrelationDisplayComplexType, DisplayInstanceDescriptor keys map to
	 * CorrelationDisplayOptions.
	 */
	private HashMap displayConfigMap = new HashMap();
	/**
	 * Configuration of the group selected in correlationGroupsComboBox, or null when nothing is
	 * selected or loading failed; most load methods need it set.
	 */
	private CorrelationDisplayComplexType activeConfiguration;

	// read from the dataStore
	private DataStore dataStore;
	private TaskRunDescriptor taskRunDescriptor;
	private DisplayDescriptor displayDescriptor;
	private TravelTimesDescriptors travelTimesDescriptors;
	private CorrelationEventsSetsDescriptors eventSetsDescriptors;
	/**
	 * Default display config files, looked up by DisplayInstanceDescriptor in
	 * loadDisplayConfiguration.
	 */
	private ConfigFileSelection<DisplayInstanceDescriptor> activeDisplayConfigFiles;

	/**
	 * Used with timeStep to customize the date fields and the forecast input panel while the
	 * widgets are built; the report uses fewsDateFormat instead.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat fewsDateFormat;
	/**
	 * Initial value used while the widgets are built; initialize overwrites it with the
	 * environment's time step.
	 */
	private TimeStep timeStep = SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
	/**
	 * Starts at 0, is set from the environment in initialize, then from the forecast input panel
	 * each time a hydrograph forecast is computed.
	 */
	private long timeZero;
	private CorrelationController correlationController;
	/**
	 * Last set built by computeCorrelation; the scatter chart and the report both read it.
	 */
	private CorrelationSet correlationSet;

	// read from opening module
	private FewsEnvironment environment;
	/**
	 * Reused by loadPeriodCriteria to split start and end times into hour and minute in the
	 * default time zone.
	 */
	private GregorianCalendar calendar = new GregorianCalendar();
	/**
	 * Column headers of the events table. This initializer runs before the constructor body, so
	 * getLanguage loads the messages lazily here, before initLanguage is called.
	 */
	private String[] headerStr = { getLanguage().getString("Global.Date"), getLanguage().getString("Global.ForecastLevel"), getLanguage().getString("Global.SupportLevel"), getLanguage().getString("Global.TravelTime") };
	/**
	 * Preferred pixel widths, one per entry of headerStr and in the same order.
	 */
	private int[] columnWidth = { 140, 200, 200, 100 };

	// From correlation
	private File logFile = new File(FewsInstance.getRegionDir(), "correlation.log");
	/**
	 * The LinearRegression instance picked out in initRegressionEquations; setDefaultEquation
	 * selects it first, so it stays selected when no other default is found.
	 */
	private RegressionEquation lineairEquation = null;

	/**
	 * Cleared by dispose and reported by isAlive.
	 */
	private boolean alive = true;

	/**
	 * Supplies the hydrograph chart with per-series colour, shape, line style, range, caption and
	 * plot key. Each method casts the array header to FewsTimeSeriesHeader, so every array given
	 * to the chart must carry such a header.
	 */
	private class ChartBeanListener extends DefaultTimeSeriesChartBeanListener {

		@Override
		public Color getPreferredSeriesColor(TimeSeriesArray array) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();
			// todo use display group
			Color preferredColor = null;
			if (displayOptions != null) {
				// The lookup key is parameter, qualifier set, whether the time step is regular,
				// and ensemble member; shape, line style, min and max below use the same key.
				preferredColor = displayOptions.getColor(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
			}
			return preferredColor;
		}

		@Override
		public Shape getSeriesShape(TimeSeriesArray array) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();
			// todo use display group
			Shape markerShape = null;
			if (displayOptions != null) {
				ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
				markerShape = SeriesShapes.getShape(marker);
			}
			return markerShape;
		}

		@Override
		public String getSeriesLineStyle(TimeSeriesArray array) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();
			String lineStyle = null;
			if (displayOptions != null) {
				lineStyle = displayOptions.getLineStyle(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
			}
			return lineStyle;
		}

		@Override
		public Boolean isSeriesValueAxisInverted(TimeSeriesArray array) {
			// TODO: Future, implement display options
			return Boolean.FALSE;
		}

		@Override
		public Double getSeriesMax(TimeSeriesArray array) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			// preferred max value based on the display group sub plot or on parameter/qualifiers
			Double max = null;
			// A sub plot range takes precedence when one is found for the series' time series set;
			// only when it gives no max does the parameter-based display option apply.
			if (displayGroup) {
				TimeSeriesSet set = header.getTimeSeriesSet();
				DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
				if (subPlot != null)
					max = subPlot.getMax();
			}
			if (max == null) {
				Parameter parameter = header.getParameter();
				if (displayOptions != null) {
					max = displayOptions.getMax(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
				}
			}
			return max;
		}

		@Override
		public Double getSeriesMin(TimeSeriesArray array) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			// preferred min value based on the display group sub plot or on parameter/qualifiers
			Double min = null;
			// Same precedence as getSeriesMax: the sub plot first, then the display options.
			if (displayGroup) {
				TimeSeriesSet set = header.getTimeSeriesSet();
				DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
				if (subPlot != null)
					min = subPlot.getMin();
			}
			if (min == null) {
				Parameter parameter = header.getParameter();
				if (displayOptions != null) {
					min = displayOptions.getMin(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
				}
			}
			return min;
		}

		public boolean isSeriesAnnotated(TimeSeriesArray array) {
			return false;
		}

		@Override
		public String getSeriesCaption(TimeSeriesArray array) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			Parameter parameter = header.getParameter();
			Location location = header.getLocation();

			// Historical event series are captioned with their event name instead of the module
			// instance, e.g. parameter P, location L and event E give "P - L - E".
			if (header instanceof HistoricalEventHeader) {
				String eventName = ((HistoricalEventHeader) header).getName();
				return parameter.getShortName() + " - " + location.getShortName() + " - " + eventName;
			} else {
				ModuleInstanceDescriptor moduleInstanceDescriptor = header.getTimeSeriesSet().getModuleInstanceDescriptor();
				// The module instance description from the display options is preferred; the
				// descriptor's own name is the fallback, and it is also used when displayOptions
				// is null.
				String moduleInstanceName = displayOptions != null ? displayOptions.getModuleInstanceDescription(moduleInstanceDescriptor.getId()) : null;
				if (moduleInstanceName == null) {
					moduleInstanceName = moduleInstanceDescriptor.getName();
				}
				// Parts are joined with " - " and the qualifier is left out for QualifierSet.NONE,
				// so parameter P, location L and module M give "P - L - M".
				ArrayList<String> res = new ArrayList<String>(4);
				res.add(parameter.getShortName());
				if (header.getQualifierSet() != QualifierSet.NONE)
					res.add(header.getQualifierSet().getShortName());
				res.add(location.getShortName());
				res.add(moduleInstanceName);

				return TextUtils.join(res.toArray(), " - ");
			}
		}

		@Override
		public String getAxisCaption(Object veriticalAxiskey) {
			ParameterGroup group;
			// A header key is reduced to its parameter group, and any other key is cast to
			// ParameterGroup; the caption is the group name followed by its display unit in
			// brackets.
			if (veriticalAxiskey instanceof FewsTimeSeriesHeader) {
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) veriticalAxiskey;
				group = header.getParameter().getGroup();
			} else {
				group = (ParameterGroup) veriticalAxiskey;
			}
			return group.getName() + " (" + group.getDisplayUnit() + ")";
		}

		@Override
		public Object getPlotKey(TimeSeriesArray array) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			// With display groups the sub plot of the series' time series set is the key,
			// otherwise the parameter group, so series of one group share a plot.
			if (displayGroup) {
				TimeSeriesSet set = header.getTimeSeriesSet();
				return timeSeriesSetToSubPlotKeyMap.get(set);
			}
			return header.getParameter().getGroup();
		}

		@Override
		public void seriesDoubleClicked(TimeSeriesArray array, long time, float value) {

		}

		@Override
		public String getDomainMarkerLineStyle(Object key) {
			String name = (String) key;
			String lineStyle = null;
			if (displayOptions != null) {
				lineStyle = displayOptions.getLineStyle(name);
			}
			return lineStyle;
		}

		@Override
		public Color getDomainMarkerColor(Object key) {
			String name = (String) key;
			Color preferredColor = null;
			if (displayOptions != null) {
				preferredColor = displayOptions.getColor(name);
			}
			return preferredColor;
		}

		/**
		 * Thresholds come straight from the series header, so each series shows its own.
		 */
		public ThresholdValueSet getSeriesThresholds(TimeSeriesArray array) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			return header.getThresholdValueSet();
		}
	}

	/**
	 * Styles the scatter chart from correlationDisplayOptions, where entry 1 describes the points
	 * and entry 0 the fitted equation; domain markers still use the time series displayOptions.
	 */
	private class RegressionChartBeanListener implements CorrelationChartBeanListener {

		@Override
		public Color getPreferredScatterplotColor() {
			Color preferredColor = null;
			if (correlationDisplayOptions != null) {
				preferredColor = correlationDisplayOptions.getColor(1);
			}
			return preferredColor;
		}

		public Color getPreferredEquationColor() {
			Color preferredColor = null;
			if (correlationDisplayOptions != null) {
				preferredColor = correlationDisplayOptions.getColor(0);
			}
			return preferredColor;
		}

		public Shape getScatterplotShape() {
			Shape markerShape = null;
			if (correlationDisplayOptions != null) {
				String markerStyle = correlationDisplayOptions.getMarker(1);
				int markerSize = correlationDisplayOptions.getMarkerSize(1);
				markerShape = SeriesShapes.getShape(markerStyle, markerSize);
			}
			return markerShape;
		}

		public Shape getEquationShape() {
			Shape markerShape = null;
			if (correlationDisplayOptions != null) {
				String markerStyle = correlationDisplayOptions.getMarker(0);
				int markerSize = correlationDisplayOptions.getMarkerSize(0);
				markerShape = SeriesShapes.getShape(markerStyle, markerSize);
			}
			return markerShape;
		}

		public String getEquationLineStyle() {
			String lineStyle = null;
			if (correlationDisplayOptions != null) {
				lineStyle = correlationDisplayOptions.getLineStyle(0);
			}
			return lineStyle;
		}

		public Boolean isValueAxisInverted() {
			// todo implement display options
			return Boolean.FALSE;
		}

		/**
		 * Thresholds of the first downstream array are shown; null is returned when the controller
		 * has no downstream arrays.
		 */
		public ThresholdValueSet getSeriesThresholds() {
			TimeSeriesArrays downstreamArrays = correlationController.getDownstreamArrays();
			if (downstreamArrays == null)
				return null;

			TimeSeriesArray timeSeriesArray = downstreamArrays.get(0);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			return header.getThresholdValueSet();
		}

		@Override
		public String getDomainMarkerLineStyle(Object key) {
			String name = (String) key;
			String lineStyle = null;
			if (displayOptions != null) {
				lineStyle = displayOptions.getLineStyle(name);
			}
			return lineStyle;
		}

		@Override
		public Color getDomainMarkerColor(Object key) {
			String name = (String) key;
			Color preferredColor = null;
			if (displayOptions != null) {
				preferredColor = displayOptions.getColor(name);
			}
			return preferredColor;
		}

	}

	// ///////////////////////////////////// The actions /////////////////////////////////////

	public CorrelationDialog() throws HeadlessException {
		// Messages must be loaded before jbInit, because every label and mnemonic is read from
		// them while the widgets are built.
		super();

		// First load the language
		initLanguage();

		// Then load the screen
		jbInit();
	}

	/**
	 * Entry point from the explorer. initialize reads the data store,
	 * initDisplayInstanceDescriptors fills the configuration box and starts the location cascade,
	 * initRegressionEquations fills the equation box and applies the default, and initTimeZero
	 * passes the environment's time zero to the forecast panel. If initialize fails, the error is
	 * logged and the close handler runs, and the later steps still execute.
	 */
	public void run(FewsEnvironment environment, String arguments) {
		if (environment == null)
			throw new IllegalArgumentException("Argument 'environment' is null.");

		this.environment = environment;

		try {
			initialize();
		} catch (Exception e) {
			log.error(this + " : " + ExceptionUtils.getMessage(e), e);
			closeButton_actionPerformed();
		}
		// Runs before the equation box is filled, so setDefaultEquation reached through the
		// cascade finds no items; initRegressionEquations calls it again afterwards.
		initDisplayInstanceDescriptors();
		initRegressionEquations();
		initTimeZero();
	}

	/**
	 * Only marks the plugin as no longer alive; closeButton_actionPerformed closes the controller
	 * before calling this.
	 */
	public void dispose() {
		alive = false;
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * The forecast input panel was created with time zero 0; this hands it the value read in
	 * initialize.
	 */
	private void initTimeZero() {
		correlationForecastInputPanel.setTimeZero(timeZero);
	}

	/**
	 * Returns the time zero as the user may have changed it in the forecast input panel.
	 */
	private long getTime0() {
		return correlationForecastInputPanel.getTimeZero();
	}

	/**
	 * Creates one equation per EquationEnumStringType value, each from a castor description with
	 * polynomial order 0, sorts them by their natural order and adds them to the combo box. Adding
	 * the first item selects it and fires equationListComboBox_actionPerformed, which sets the
	 * enabled state of the polynomial order field.
	 */
	private void initRegressionEquations() {
		ArrayList equations = new ArrayList();
		Enumeration enumeration = EquationEnumStringType.enumerate();
		while (enumeration.hasMoreElements()) {
			CorrelationEquationsComplexType c = new CorrelationEquationsComplexType();
			c.setEquationType((EquationEnumStringType) enumeration.nextElement());
			c.setPolynomialOrder(0);
			RegressionEquation equation = RegressionEquation.instance(c);
			equations.add(equation);
			// Kept so that setDefaultEquation can start from linear regression.
			if (equation instanceof LinearRegression)
				lineairEquation = equation;
		}

		RegressionEquation[] equationArray = (RegressionEquation[]) equations.toArray(new RegressionEquation[equations.size()]);
		Arrays.sort(equationArray);
		for (int i = 0; i < equationArray.length; i++) {
			equationsListComboBox.addItem(equationArray[i]);
		}
		setDefaultEquation();
	}

	/**
	 * Polynomial order only applies to PolynomialRegression, so the field and its label are
	 * disabled for every other type.
	 */
	private void equationListComboBox_actionPerformed() {
		RegressionEquation equation = (RegressionEquation) equationsListComboBox.getSelectedItem();
		if (equation instanceof PolynomialRegression) {
			polyOrderLabel.setEnabled(true);
			polyOrderField.setEnabled(true);
		} else {
			polyOrderLabel.setEnabled(false);
			polyOrderField.setEnabled(false);
		}
	}

	/**
	 * Lists, sorted by their natural order, the display instances whose descriptor equals this
	 * plugin's own DisplayDescriptor. Nothing is listed when initialize found no matching
	 * descriptor.
	 */
	private void initDisplayInstanceDescriptors() {
		if (displayDescriptor == null)
			return;
		SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
		DisplayInstanceDescriptors displayInstanceDescriptors = systemConfig.getDisplayInstanceDescriptors();

		// filling the combo box produces events we do not want, so detach the listeners meanwhile
		ActionListener[] actionListeners = correlationGroupsComboBox.getActionListeners();
		// addItem on an empty box selects the first item and fires an action event, which would
		// load a configuration while the list is still being built; the listeners are restored
		// before the explicit selection below.
		for (int i = 0; i < actionListeners.length; i++) {
			correlationGroupsComboBox.removeActionListener(actionListeners[i]);
		}

		ArrayList list = new ArrayList();
		for (Iterator iterator = displayInstanceDescriptors.iterator(); iterator.hasNext();) {
			DisplayInstanceDescriptor displayInstanceDescriptor = (DisplayInstanceDescriptor) iterator.next();
			DisplayDescriptor descriptor = displayInstanceDescriptor.getDisplayDescriptor();
			if (descriptor.equals(displayDescriptor)) {
				list.add(displayInstanceDescriptor);
			}
		}

		Object[] objects = list.toArray();
		Arrays.sort(objects);
		for (int i = 0; i < objects.length; i++) {
			Object object = objects[i];
			correlationGroupsComboBox.addItem(object);
		}

		for (int i = 0; i < actionListeners.length; i++) {
			correlationGroupsComboBox.addActionListener(actionListeners[i]);
		}

		// Selecting index 0 fires the restored listener once, which loads that configuration and
		// starts the location cascade.
		if (correlationGroupsComboBox.getItemCount() > 0) {
			correlationGroupsComboBox.setSelectedIndex(0);
		}
	}

	/**
	 * Refills the forecast location box with the downstream locations of the active
	 * configuration's travel times, then selects the first so support locations and event tags
	 * follow. getTravelTimes throws when activeConfiguration is null, so loadDisplayConfiguration
	 * must have succeeded first.
	 */
	private void loadLocationsIds() {

		// filling the combo box produces events we do not want, so detach the listeners meanwhile
		ActionListener[] forecastListeners = forecastLocationComboBox.getActionListeners();
		for (int i = 0; i < forecastListeners.length; i++) {
			forecastLocationComboBox.removeActionListener(forecastListeners[i]);
		}

		forecastLocationComboBox.removeAllItems();

		// fill the forecastLocations
		TravelTimes travelTimes = getTravelTimes();
		TravelTimeLocations downstreamLocations = travelTimes.getDownstreamLocations();
		TravelTimeLocation[] locations = downstreamLocations.getTravelTimeLocations();
		for (int i = 0; i < locations.length; i++) {
			forecastLocationComboBox.addItem(locations[i]);
		}

		for (int i = 0; i < forecastListeners.length; i++) {
			forecastLocationComboBox.addActionListener(forecastListeners[i]);
		}

		if (forecastLocationComboBox.getItemCount() > 0) {
			forecastLocationComboBox.setSelectedIndex(0);
		}
	}

	/**
	 * Refills the support box with the upstream location groups of the selected forecast location,
	 * then selects the first group.
	 */
	private void loadSupportLocations() {

		// filling the combo box produces events we do not want, so detach the listeners meanwhile
		ActionListener[] supportListeners = supportLocationComboBox.getActionListeners();
		for (int i = 0; i < supportListeners.length; i++) {
			supportLocationComboBox.removeActionListener(supportListeners[i]);
		}
		supportLocationComboBox.removeAllItems();

		TravelTimeLocation forecastLocation = (TravelTimeLocation) forecastLocationComboBox.getSelectedItem();
		// With no forecast location the method returns right after clearing, so the support box
		// stays empty.
		if (forecastLocation == null)
			return;

		// fill the support locations
		TravelTimes travelTimes = getTravelTimes();
		// as the  TravelTimes.getUpstreamLocations is of the type TravelTimeLocations[] we do not check on double main ids
		TravelTimeLocations[] upstreamLocations = travelTimes.getUpstreamLocations(forecastLocation);
		for (int i = 0; i < upstreamLocations.length; i++) {
			supportLocationComboBox.addItem(upstreamLocations[i]);
		}

		for (int i = 0; i < supportListeners.length; i++) {
			supportLocationComboBox.addActionListener(supportListeners[i]);
		}

		// Selecting the first group fires supportLocationComboBox_actionPerformed, which updates
		// the description and the default equation.
		if (supportLocationComboBox.getItemCount() > 0) {
			supportLocationComboBox.setSelectedIndex(0);
		}

	}

	/**
	 * Makes the selected configuration group active: its config file is unmarshalled (cached per
	 * file), and its display options are built and stored under the descriptor. A missing file
	 * leaves activeConfiguration null and throws, which correlationGroupsComboBox_actionPerformed
	 * only logs.
	 */
	private void loadDisplayConfiguration() throws DataStoreException {
		if (correlationGroupsComboBox.getSelectedItem() == null) {
			activeConfiguration = null;
			return;
		}

		DisplayInstanceDescriptor displayInstanceDescriptor = ((DisplayInstanceDescriptor) correlationGroupsComboBox.getSelectedItem());
		ConfigFile displayConfigFile = activeDisplayConfigFiles.get(displayInstanceDescriptor);
		if (displayConfigFile == null) {
			activeConfiguration = null;
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.0") + displayInstanceDescriptor);
		}
		activeConfiguration = unmarshall(displayConfigFile);
		// Options are rebuilt from the castor object on every selection and overwrite any earlier
		// entry for this descriptor; correlationDisplayOptions is then read back from the map.
		CorrelationDisplayOptions displayOptions = CorrelationDisplayOptions.createFromCator(activeConfiguration.getCorrelationDisplayOptions());
		displayConfigMap.put(displayInstanceDescriptor, displayOptions);
		correlationDisplayOptions = (CorrelationDisplayOptions) displayConfigMap.get(displayInstanceDescriptor);
	}

	/**
	 * Fills the tag list with the distinct, non-null tags of the events stored for the forecast
	 * location and its parameter. When no tag exists, one placeholder text is added, so the list
	 * never shows empty.
	 */
	private void loadDownstreamEventTags() {
		DefaultListModel model = (DefaultListModel) tagList.getModel();
		model.removeAllElements();
		TravelTimeLocation forecastLocation = (TravelTimeLocation) forecastLocationComboBox.getSelectedItem();
		if (forecastLocation == null)
			return;

		// todo is the top level in the map OK?
		String parameterId = forecastLocation.getParameterId() != null ? forecastLocation.getParameterId() : activeConfiguration.getInputTimeSerieInfo().getParameterId();
		CorrelationEventSets correlationEventSets = getCorrelationEventSets();
		Map eventMap = correlationEventSets.getEventMap(parameterId, forecastLocation.getId());
		CorrelationEvent[] events = new CorrelationEvent[eventMap.size()];
		events = (CorrelationEvent[]) eventMap.values().toArray(events);
		for (int i = 0; i < events.length; i++) {
			if (events[i].getTag() != null && !model.contains(events[i].getTag()))
				model.addElement(events[i].getTag());
		}
		if (model.getSize() == 0) {
			model.addElement(getLanguage().getString("CorrelationDialog.1"));
		}
		// The visible row count follows the number of entries, e.g. three tags give three visible
		// rows.
		tagList.setVisibleRowCount(model.getSize());
		tagList.repaint();
	}

	/**
	 * Turns the input tab into a CorrelationSet: downstream and then upstream input sets, the
	 * correlation settings, and the output set, which may be null. Exceptions raised while reading
	 * the widgets reach computeCorrelation and are shown there.
	 */
	private CorrelationSet loadCorrelationSet() throws ValidationException {
		if (activeConfiguration == null)
			throw new NullPointerException("Active configuration is 'null'");

		CorrelationSetComplexType castorSet = new CorrelationSetComplexType();
		castorSet.addInputTimeSerieSet(loadDownstreamTimeSeriesSet());
		castorSet.addInputTimeSerieSet(loadUpstreamTimeSeriesSet());
		castorSet.setCorrelation(loadCorrelation());
		castorSet.setOutputTimeSerieSet(loadForecastTimeSeriesSet());
		return CorrelationSet.createFromCastor(castorSet);
	}

	/**
	 * Collects forecast location, equation type and order, descriptor ids, event selection type
	 * and criteria into one castor correlation.
	 */
	private CorrelationComplexType loadCorrelation() {
		CorrelationComplexType correlation = new CorrelationComplexType();

		// set locations id
		TravelTimeLocation downstreamLocation = (TravelTimeLocation) forecastLocationComboBox.getSelectedItem();
		if (downstreamLocation == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.2"));
		correlation.setForecastLocationId(downstreamLocation.getId());

		// set equationType string
		RegressionEquation equation = (RegressionEquation) equationsListComboBox.getSelectedItem();
		if (equation == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.3"));

		// set polynomial order when type is polynomial else discard
		String text = polyOrderField.getText().trim();
		Number number = null;
		try {
			number = (Number) polyOrderField.getFormatter().stringToValue(text);
			if (number.intValue() < 0 || number.intValue() > 4) {
				polyOrderField.setText("0");
				throw new IllegalStateException(getLanguage().getString("CorrelationDialog.4"));
			}
		} catch (ParseException e) {
			polyOrderField.setText("0");
		}
		if (number != null)
			equation.setOrder(number.intValue());
		correlation.setEquationType(equation.getEquationType());

		// set eventSetsDescriptorId
		correlation.setEventSetsDescriptorId(activeConfiguration.getEventSetsDescriptorId());
		// set travelTimesDescriptorId
		correlation.setTravelTimesDescriptorId(activeConfiguration.getTravelTimesDescriptorId());
		// set eventselectionType
		EventSelectionTypeType type = activeConfiguration.getEventSelectionType();
		// A configuration without an event selection type falls back to TRAVELTIME.
		if (type == null) {
			type = EventSelectionTypeType.TRAVELTIME;
		}
		correlation.setEventSelectionType(type);

		// set selection criteria
		SelectionCriteriaComplexType criteria = loadSelectionCriteria();
		correlation.setSelectionCriteria(criteria);
		return correlation;
	}

	/**
	 * Each criterion is built only when its checkbox is ticked, and when none yields anything the
	 * whole criteria is null rather than empty. A ticked tag box with no selected tag counts as
	 * nothing, because loadTagCriteria returns null then.
	 */
	private SelectionCriteriaComplexType loadSelectionCriteria() {
		// criteria
		SelectionCriteriaComplexType criteria = new SelectionCriteriaComplexType();
		SelectionPeriodComplexType period = null;
		if (periodUseCheckBox.isSelected()) {
			period = loadPeriodCriteria();
		}
		SelectionThresholdComplexType thresholds = null;
		if (thresholdUseCheckBox.isSelected()) {
			thresholds = loadTresholdCriteria();
		}
		SelectionTagsComplexType tags = null;
		if (tagUseCheckBox.isSelected()) {
			tags = loadTagCriteria();
		}

		if (period == null && thresholds == null && tags == null)
			return null;

		criteria.setPeriod(period);
		criteria.setThresholds(thresholds);
		criteria.setTags(tags);
		return criteria;
	}

	private SelectionTagsComplexType loadTagCriteria() {
		if (!tagUseCheckBox.isSelected())
			return null;

		SelectionTagsComplexType tags = new SelectionTagsComplexType();
		// Selected entries come back in ascending index order, each a string from the list model.
		Object[] list = tagList.getSelectedValues();
		if (list.length == 0)
			return null;
		for (int i = 0; i < list.length; i++) {
			tags.addTag(((String) list[i]));
		}
		// Include is preselected in jbInitCriteriaPanel, so tags include unless the exclude button
		// was chosen.
		tags.setInclude(tagIncludeRadioButton.isSelected());
		return tags;

	}

	private SelectionThresholdComplexType loadTresholdCriteria() {
		if (!thresholdUseCheckBox.isSelected())
			return null;
		SelectionThresholdComplexType threshold = new SelectionThresholdComplexType();
		Number limit;
		try {
			String text = thresholdField.getText();
			// Parsed with the field's formatter; text that does not parse aborts with an exception
			// carrying that text, which computeCorrelation shows.
			limit = (Number) thresholdField.getFormatter().stringToValue(text);
		} catch (ParseException e) {
			throw new RuntimeException(getLanguage().getString("CorrelationDialog.5") + thresholdField.getText());
		}
		threshold.setThresholdLimit(limit.floatValue());

		// true selects values above the limit, false those below it.
		threshold.setSelectAboveLimit(thresholdAboveRadioButton.isSelected());
		return threshold;

	}

	/**
	 * Customize the page using the specified date format and time step for formatting dates and checking date values on input.
	 * 
	 * @param format
	 *            the date format
	 * @param timeStep
	 *            date values are checked on
	 */
	public void customize(SimpleDateFormat format, TimeStep timeStep) {
		// Both date fields check input against the same format and time step.
		if (format == null)
			throw new NullPointerException("Argument 'format' missing");
		if (timeStep == null)
			throw new NullPointerException("Argument 'timeStep' missing");

		startDateField.customize(format, timeStep);
		endDateField.customize(format, timeStep);
	}

	/**
	 * Converts the two date fields into castor date and time parts. A start later than the end is
	 * clamped to the end and written back to the start field, so the user sees the change; equal
	 * start and end give a zero-length period.
	 */
	private SelectionPeriodComplexType loadPeriodCriteria() {
		if (!periodUseCheckBox.isSelected())
			return null;

		SelectionPeriodComplexType period = new SelectionPeriodComplexType();

		long startTime = startDateField.getTime();
		long endTime = endDateField.getTime();

		if (startTime > endTime) {
			startTime = endTime;
			startDateField.setTime(endTime);
		}
		// The castor Time takes hour and minute from the local calendar with seconds and fraction
		// set to 0, e.g. 14:37:52 becomes {14, 37, 0, 0}.
		calendar.setTimeInMillis(startTime);
		Date castorStartDate = new Date(new java.util.Date(startTime));
		Time castorStartTime = new org.exolab.castor.types.Time(new short[] { (short) calendar.get(GregorianCalendar.HOUR_OF_DAY), (short) calendar.get(GregorianCalendar.MINUTE), 0, 0 });
		period.setStartDate(castorStartDate);
		period.setStartTime(castorStartTime);
		calendar.setTimeInMillis(endTime);
		Date castorEndDate = new Date(new java.util.Date(endTime));
		Time castorEndTime = new org.exolab.castor.types.Time(new short[] { (short) calendar.get(GregorianCalendar.HOUR_OF_DAY), (short) calendar.get(GregorianCalendar.MINUTE), 0, 0 });
		period.setEndDate(castorEndDate);
		period.setEndTime(castorEndTime);
		// true keeps events inside the period, false those outside it.
		period.setSelectInsidePeriod(periodInsideRadioButton.isSelected());
		return period;

	}

	/**
	 * Describes the scalar input series at every location of the selected support group. Module
	 * instance, series type, time step, relative view period and read/write mode come from the
	 * configuration's input info. The parameter is taken from the group's first location when it
	 * has one, otherwise from the configuration.
	 */
	private TimeSeriesSetComplexType loadUpstreamTimeSeriesSet() {

		// check station
		TravelTimeLocations upstreamLocations = (TravelTimeLocations) supportLocationComboBox.getSelectedItem();
		if (upstreamLocations == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.6"));

		TimeSeriesSetComplexType upstreamSet = new TimeSeriesSetComplexType();

		// todo use correlation/timeSeriesSetInfo ?
		TimeSeriesSetInfo inputTimeSerieInfo = activeConfiguration.getInputTimeSerieInfo();

		upstreamSet.setDescription(getLanguage().getString("CorrelationDialog.7"));
		TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
		choice1.setModuleInstanceId(new String[] { inputTimeSerieInfo.getModuleInstanceId() });
		upstreamSet.setTimeSeriesSetComplexTypeChoice(choice1);
		upstreamSet.setValueType(TimeSeriesValueTypeEnumStringType.SCALAR);

		String parameterId = upstreamLocations.get(0).getParameterId() == null ? inputTimeSerieInfo.getParameterId() : upstreamLocations.get(0).getParameterId();

		upstreamSet.setParameterId(parameterId);
		TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();

		// All locations of the group go into one set, e.g. a group of three locations yields three
		// location ids.
		for (int i = 0; i < upstreamLocations.size(); i++) {
			TravelTimeLocation location = upstreamLocations.get(i);
			choice2.addLocationId(location.getId());
		}
		upstreamSet.setTimeSeriesSetComplexTypeChoice2(choice2);
		upstreamSet.setTimeSeriesType(inputTimeSerieInfo.getTimeSeriesType());
		upstreamSet.setTimeStep(inputTimeSerieInfo.getTimeStep());

		// todo correlation, the relative period is used for offset
		TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
		choice3.setRelativeViewPeriod(inputTimeSerieInfo.getRelativeViewPeriod());
		upstreamSet.setTimeSeriesSetComplexTypeChoice3(choice3);
		upstreamSet.setReadWriteMode(inputTimeSerieInfo.getReadWriteMode());
		return upstreamSet;
	}

	/**
	 * Built like the upstream set, but for the single forecast location, with its own parameter id
	 * or the configuration's as fallback.
	 */
	private TimeSeriesSetComplexType loadDownstreamTimeSeriesSet() {
		// check station
		TravelTimeLocation downstreamLocation = (TravelTimeLocation) forecastLocationComboBox.getSelectedItem();
		if (downstreamLocation == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.8"));

		TimeSeriesSetComplexType downstreamSet = new TimeSeriesSetComplexType();

		TimeSeriesSetInfo inputTimeSerieInfo = activeConfiguration.getInputTimeSerieInfo();
		downstreamSet.setDescription(getLanguage().getString("CorrelationDialog.9"));
		TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
		choice1.setModuleInstanceId(new String[] { inputTimeSerieInfo.getModuleInstanceId() });
		downstreamSet.setTimeSeriesSetComplexTypeChoice(choice1);
		downstreamSet.setValueType(TimeSeriesValueTypeEnumStringType.SCALAR);

		String parameterId = downstreamLocation.getParameterId() == null ? inputTimeSerieInfo.getParameterId() : downstreamLocation.getParameterId();

		downstreamSet.setParameterId(parameterId);
		TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
		choice2.setLocationId(new String[] { downstreamLocation.getId() });
		downstreamSet.setTimeSeriesSetComplexTypeChoice2(choice2);
		downstreamSet.setTimeSeriesType(inputTimeSerieInfo.getTimeSeriesType());
		downstreamSet.setTimeStep(inputTimeSerieInfo.getTimeStep());

		// todo correlation, the relative period is used for offset
		TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
		choice3.setRelativeViewPeriod(inputTimeSerieInfo.getRelativeViewPeriod());
		downstreamSet.setTimeSeriesSetComplexTypeChoice3(choice3);
		downstreamSet.setReadWriteMode(inputTimeSerieInfo.getReadWriteMode());
		return downstreamSet;
	}

	/**
	 * Describes the output series at the forecast location from the configuration's output info.
	 * Without output info the method returns null and the castor set gets a null output set.
	 */
	private TimeSeriesSetComplexType loadForecastTimeSeriesSet() {
		// forecast
		TravelTimeLocation forecastLocation = (TravelTimeLocation) forecastLocationComboBox.getSelectedItem();
		if (forecastLocation == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.10"));

		TimeSeriesSetComplexType hydroForecastSet = new TimeSeriesSetComplexType();

		// todo assume the last transformation setInfo to be the forecast
		TimeSeriesSetInfo outputTimeSerieInfo = activeConfiguration.getOutputTimeSerieInfo();
		if (outputTimeSerieInfo == null)
			return null;

		hydroForecastSet.setDescription(getLanguage().getString("CorrelationDialog.11"));
		TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
		choice1.setModuleInstanceId(new String[] { outputTimeSerieInfo.getModuleInstanceId() });
		hydroForecastSet.setTimeSeriesSetComplexTypeChoice(choice1);
		hydroForecastSet.setValueType(TimeSeriesValueTypeEnumStringType.SCALAR);

		String parameterId = forecastLocation.getParameterId() == null ? outputTimeSerieInfo.getParameterId() : forecastLocation.getParameterId();

		hydroForecastSet.setParameterId(parameterId);
		TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
		choice2.setLocationId(new String[] { forecastLocation.getId() });
		hydroForecastSet.setTimeSeriesSetComplexTypeChoice2(choice2);
		if (outputTimeSerieInfo.getTimeSeriesType() == TimeSeriesTypeEnumStringType.VALUE_3) {
			hydroForecastSet.setTimeSeriesType(TimeSeriesTypeEnumStringType.VALUE_2);
		} else
			hydroForecastSet.setTimeSeriesType(outputTimeSerieInfo.getTimeSeriesType());
		hydroForecastSet.setTimeStep(outputTimeSerieInfo.getTimeStep());
		TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
		choice3.setRelativeViewPeriod(outputTimeSerieInfo.getRelativeViewPeriod());
		hydroForecastSet.setTimeSeriesSetComplexTypeChoice3(choice3);
		hydroForecastSet.setReadWriteMode(outputTimeSerieInfo.getReadWriteMode());
		return hydroForecastSet;
	}

	/**
	 * Load the timeserie arrays in the chartbean
	 */
	private void loadHydrographChart() {
		// Gathers forecast, upstream, downstream and point forecast arrays into one collection,
		// skipping any the controller returns as null, and hands them to the chart before
		// rebuilding it.
		final TimeSeriesArrays allArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);

		// Three time markers: the time zero of the last forecast, the environment's system time
		// and the controller's own time zero; their names are the keys the domain marker methods
		// receive.
		timeSeriesChartBean.putTimeMarker("timeZero", timeZero);
		timeSeriesChartBean.putTimeMarker("systemTime", environment.getTimeZero());
		timeSeriesChartBean.putTimeMarker("displayTime", correlationController.getTimeZero());
		timeSeriesChartBean.setUnzoomedPeriod(correlationController.getPeriod());
		final TimeSeriesArrays timeSeriesArrays = correlationController.getForecastArrays();
		final TimeSeriesArrays pointForecastArrays = correlationController.getPointForecastArrays();
		final TimeSeriesArrays upstreamArrays = correlationController.getUpstreamArrays();
		final TimeSeriesArrays downstreamArrays = correlationController.getDownstreamArrays();

		if (timeSeriesArrays != null)
			allArrays.addAll(timeSeriesArrays);
		if (upstreamArrays != null)
			allArrays.addAll(upstreamArrays);
		if (downstreamArrays != null)
			allArrays.addAll(downstreamArrays);
		if (pointForecastArrays != null)
			allArrays.addAll(pointForecastArrays);
		timeSeriesChartBean.updateTimeSeriesArrays(allArrays);
		timeSeriesChartBean.rebuild();
	}

	/**
	 * Caches the parsed configuration per file in displayConfigMap, so selecting a group again
	 * does not parse its file again; a null parse result throws with the file name.
	 */
	private CorrelationDisplayComplexType unmarshall(ConfigFile displayConfigFile) throws DataStoreException {
		if (displayConfigMap.containsKey(displayConfigFile))
			return (CorrelationDisplayComplexType) displayConfigMap.get(displayConfigFile);

		CorrelationDisplayComplexType config = displayConfigFile.unmarshal(CorrelationDisplayComplexType.class);
		if (config == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.13") + displayConfigFile.getName());

		displayConfigMap.put(displayConfigFile, config);
		return config;
	}

	/**
	 * Resolves travel times in three steps: descriptor id from the active configuration,
	 * descriptor from the region's descriptors, travel times from the controller's list. Any
	 * missing step throws a NullPointerException naming the id.
	 */
	private TravelTimes getTravelTimes() {
		if (activeConfiguration == null)
			throw new NullPointerException("ActiveConfiguration is null");
		if (travelTimesDescriptors == null)
			throw new NullPointerException("TravelTimesDescriptors is null");
		String travelTimesDescriptorId = activeConfiguration.getTravelTimesDescriptorId();
		TravelTimesDescriptor travelTimesDescriptor = travelTimesDescriptors.get(travelTimesDescriptorId);
		if (travelTimesDescriptor == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.14") + travelTimesDescriptorId);
		TravelTimes travelTimes = correlationController.getTravelTimesList().get(travelTimesDescriptor);
		if (travelTimes == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.15") + travelTimesDescriptorId);
		return travelTimes;
	}

	/**
	 * Same three-step resolution for event sets, through the event sets descriptor id.
	 */
	private CorrelationEventSets getCorrelationEventSets() {
		if (activeConfiguration == null)
			throw new NullPointerException("ActiveConfiguration is null");
		if (travelTimesDescriptors == null)
			throw new NullPointerException("TravelTimesDescriptors is null");
		String eventSetsDescriptorId = activeConfiguration.getEventSetsDescriptorId();
		CorrelationEventsSetsDescriptor eventSetsDescriptor = eventSetsDescriptors.get(eventSetsDescriptorId);
		if (eventSetsDescriptor == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.16") + eventSetsDescriptorId);
		CorrelationEventSets eventSets = correlationController.getEventsSetsList().get(eventSetsDescriptor);
		if (eventSets == null)
			throw new NullPointerException(getLanguage().getString("CorrelationDialog.17") + eventSetsDescriptorId);
		return eventSets;
	}

	// ///////////////////////////////////// The GUI /////////////////////////////////////

	private void jbInit() {
		TitledBorder titledBorder1 = new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(134, 134, 134), new Color(93, 93, 93)), getLanguage().getString("Global.CorrelationModule"));
		this.setPreferredSize(new Dimension(650, 610));
		this.setLayout(new BorderLayout());

		this.setBorder(titledBorder1);
		jbInitTabs();
		jbInitButtons();
		this.add(tabbedPane, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);

		// The three checkboxes start unticked; calling their handlers once disables the controls
		// of every criterion to match.
		periodCheckBox_actionPerformed();
		thresholdCheckBox_actionPerformed();
		tagCheckBox_actionPerformed();
	}

	/**
	 * Only mouse movement is handled; every move refreshes the cursor and equation fields through
	 * mouseMoved_actionPerformed.
	 */
	private void jbInitCorrelationChartBean() {
		correlationChartBean = new CorrelationChartBean();
		correlationChartBean.addListener(new RegressionChartBeanListener());
		correlationChartBean.setPreferredSize(new Dimension(600, 400));
		correlationChartBean.setMinimumSize(new Dimension(600, 400));
		correlationChartBean.addMouseMosionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				mouseMoved_actionPerformed(e);
			}
		});
	}

	/**
	 * When the mouse move calculate the xy coordinates in the chart
	 * calculate the y by means of the equation
	 * 
	 * @param e
	 */
	private void mouseMoved_actionPerformed(MouseEvent e) {
		// Chart coordinates under the pointer; NaN values are shown as 0 in the fields.
		double x = correlationChartBean.getCurrentX(e);
		double y = correlationChartBean.getCurrentY(e);
		// The equation is evaluated at the cursor x, so the equation y field can be compared with
		// the cursor y.
		float ycalc = calculateEquation((float) x);
		Double d = x;
		if (d.isNaN()) {
			cursorXField.setValue(0D);
		} else {
			cursorXField.setValue(d);
		}
		d = y;
		if (d.isNaN()) {
			cursorYField.setValue(0D);
		} else {
			cursorYField.setValue(d);
		}
		Float f = ycalc;
		if (f.isNaN()) {
			equationYField.setValue(new Float(0));
		} else {
			equationYField.setValue(f);
		}
	}

	/**
	 * Triggered by Enter in the cursor x field; content that is not a Number leaves the equation
	 * field unchanged.
	 */
	private void calculateEquation_actionPerformed() {
		Object value = cursorXField.getValue();
		if (value instanceof Number) {
			Float fvalue = new Float(value.toString());
			float yvalue = calculateEquation(fvalue.floatValue());
			equationYField.setValue(yvalue);
		}
	}

	/**
	 * Evaluates the controller's equation at one x. Multiple linear regression is not evaluated
	 * and gives NaN, shown as 0 by the caller. Any failure inside forecast, including the
	 * NullPointerException of a null equation, yields 0.
	 */
	private float calculateEquation(float x) {
		RegressionEquation equation = correlationController.getEquation();
		if (equation instanceof MultipleLinearRegression)
			return Float.NaN;
		float[] floats;
		try {
			floats = equation.forecast(new float[] { x });
		} catch (Exception e1) {
			return 0;
		}
		return floats[0];
	}

	/**
	 * Puts the chart in the centre and a GridBag info panel below it. Rows are: column headings;
	 * forecast name, cursor y, equation y, travel time and goodness of fit; support name and
	 * cursor x; the equation text. Empty labels with weightx 1 absorb extra width so the value
	 * fields keep their size.
	 */
	private void jbInitScatterPlotTab() {
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// Every numeric info field shows at most three decimals, e.g. 0.98765 appears as 0.988.
		numberFormat.setMaximumFractionDigits(3);

		scatterPlotPanel.setLayout(new BorderLayout());
		jbInitCorrelationChartBean();
		scatterPlotPanel.add(correlationChartBean, BorderLayout.CENTER);

		JPanel correlationPanel = new JPanel(new BorderLayout());
		scatterPlotPanel.add(correlationPanel, BorderLayout.SOUTH);

		// put the information panel to the south

		GridBagLayout infoLayout = new GridBagLayout();
		GridBagConstraints infoConstraints = new GridBagConstraints();

		infoConstraints.insets = new Insets(2, 0, 2, 4);
		JPanel infoPanel = new JPanel(infoLayout);

		infoConstraints.gridwidth = 3;
		JLabel empty1 = new JLabel();
		infoLayout.setConstraints(empty1, infoConstraints);
		infoPanel.add(empty1);
		infoConstraints.gridwidth = 1;

		JLabel cursorLabel = new JLabel(getLanguage().getString("Global.Cursor"));
		cursorLabel.setDisplayedMnemonic(getLanguage().getMnemonic("Global.Cursor"));
		infoLayout.setConstraints(cursorLabel, infoConstraints);
		infoPanel.add(cursorLabel);

		JLabel equationLabel = new JLabel(getLanguage().getString("Global.Equation"));
		infoLayout.setConstraints(equationLabel, infoConstraints);
		infoPanel.add(equationLabel);

		infoConstraints.weightx = 1;
		JLabel label0 = new JLabel();
		infoLayout.setConstraints(label0, infoConstraints);

		infoPanel.add(label0);
		infoConstraints.weightx = 0;

		JLabel travelTimeLabel = new JLabel(getLanguage().getString("Global.AverageTravelTime"));
		infoLayout.setConstraints(travelTimeLabel, infoConstraints);
		infoPanel.add(travelTimeLabel);

		// REMAINDER ends the grid row after this cell, so the next component starts a new row.
		infoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel fitLabel = new JLabel(getLanguage().getString("Global.GoodnessFit"));
		infoLayout.setConstraints(fitLabel, infoConstraints);
		infoPanel.add(fitLabel);

		infoConstraints.weightx = 0;
		infoConstraints.gridwidth = 1;
		infoConstraints.fill = GridBagConstraints.HORIZONTAL;
		JLabel forecastLabel = new JLabel(getLanguage().getString("CorrelationDialog.18"));
		infoLayout.setConstraints(forecastLabel, infoConstraints);
		infoPanel.add(forecastLabel);

		infoConstraints.gridwidth = 2;
		forecastField.setMinimumSize(new Dimension(120, 20));
		forecastField.setPreferredSize(new Dimension(200, 20));
		forecastField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		forecastField.setEditable(false);
		infoLayout.setConstraints(forecastField, infoConstraints);
		infoPanel.add(forecastField);

		infoConstraints.gridwidth = 1;
		cursorYField = new JFormattedTextField(numberFormat);
		cursorYField.setMinimumSize(new Dimension(50, 20));
		cursorYField.setPreferredSize(new Dimension(60, 20));
		cursorYField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		cursorYField.setEditable(false);
		infoLayout.setConstraints(cursorYField, infoConstraints);
		infoPanel.add(cursorYField);

		equationYField = new JFormattedTextField(numberFormat);
		equationYField.setMinimumSize(new Dimension(50, 20));
		equationYField.setPreferredSize(new Dimension(60, 20));
		equationYField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		equationYField.setEditable(false);
		infoLayout.setConstraints(equationYField, infoConstraints);
		infoPanel.add(equationYField);

		infoConstraints.weightx = 1;
		JLabel label1 = new JLabel();
		infoLayout.setConstraints(label1, infoConstraints);

		infoPanel.add(label1);
		infoConstraints.weightx = 0;

		infoConstraints.anchor = GridBagConstraints.EAST;
		travelTimeField.setMinimumSize(new Dimension(50, 20));
		travelTimeField.setPreferredSize(new Dimension(60, 20));
		travelTimeField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		travelTimeField.setEditable(false);
		infoLayout.setConstraints(travelTimeField, infoConstraints);
		infoPanel.add(travelTimeField);

		infoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		goodnessField = new JFormattedTextField(numberFormat);
		goodnessField.setMinimumSize(new Dimension(50, 20));
		goodnessField.setPreferredSize(new Dimension(60, 20));
		goodnessField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		goodnessField.setEditable(false);
		infoLayout.setConstraints(goodnessField, infoConstraints);
		infoPanel.add(goodnessField);

		infoConstraints.weightx = 0;
		infoConstraints.gridwidth = 1;
		infoConstraints.fill = GridBagConstraints.HORIZONTAL;
		JLabel supportLabel = new JLabel(getLanguage().getString("CorrelationDialog.19"));
		infoLayout.setConstraints(supportLabel, infoConstraints);
		infoPanel.add(supportLabel);

		infoConstraints.gridwidth = 2;
		supportField.setMinimumSize(new Dimension(120, 20));
		supportField.setPreferredSize(new Dimension(200, 20));
		supportField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		supportField.setEditable(false);
		infoLayout.setConstraints(supportField, infoConstraints);
		infoPanel.add(supportField);

		infoConstraints.gridwidth = 1;
		cursorXField = new JFormattedTextField(numberFormat);
		cursorXField.setMinimumSize(new Dimension(50, 20));
		cursorXField.setPreferredSize(new Dimension(60, 20));
		cursorXField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Editable, unlike the other info fields, so an x value can be typed in.
		cursorXField.setEditable(true);
		// pressing enter in the cursor x field evaluates the equation for the typed value
		cursorXField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					calculateEquation_actionPerformed();
				}
			}
		});

		cursorLabel.setLabelFor(cursorXField);
		infoLayout.setConstraints(cursorXField, infoConstraints);
		infoPanel.add(cursorXField);

		infoConstraints.weightx = 1;
		infoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel empty4 = new JLabel();
		infoLayout.setConstraints(empty4, infoConstraints);
		infoPanel.add(empty4);

		// equationlabel
		infoConstraints.weightx = 0;
		infoConstraints.gridwidth = 1;
		JLabel equationtLabel = new JLabel(getLanguage().getString("CorrelationDialog.20"));
		infoLayout.setConstraints(equationtLabel, infoConstraints);
		infoPanel.add(equationtLabel);

		infoConstraints.weightx = 1;
		infoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		equationField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		equationField.setEditable(false);
		equationField.setLineWrap(true);
		// Matching the panel background makes the read-only text look like a label.
		equationField.setBackground(infoPanel.getBackground());
		infoLayout.setConstraints(equationField, infoConstraints);
		infoPanel.add(equationField);

		correlationPanel.add(infoPanel, BorderLayout.CENTER);
	}

	/**
	 * Stacks, top to bottom, the configuration and location boxes, the selection criteria, the
	 * equation type with polynomial order, and the read-only description.
	 */
	private void jbInitDataTab() {
		correlationPanel.setLayout(new VerticalFlowLayout());

		// location panel
		JPanel locationPanel = new JPanel(new VerticalFlowLayout());
		JLabel lblTravelTimes = new JLabel(getLanguage().getString("CorrelationDialog.21"));
		lblTravelTimes.setLabelFor(correlationGroupsComboBox);
		lblTravelTimes.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.21"));
		// Changing the configuration reloads the display configuration and the forecast locations.
		correlationGroupsComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				correlationGroupsComboBox_actionPerformed();
			}
		});

		JLabel forecastLocationLabel = new JLabel();
		forecastLocationLabel.setText(getLanguage().getString("CorrelationDialog.22"));
		forecastLocationLabel.setLabelFor(forecastLocationComboBox);
		forecastLocationLabel.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.22"));
		// Changing the forecast location reloads the support groups and the event tags.
		forecastLocationComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forecastLocationComboBox_actionPerformed();
			}
		});

		JLabel supportLocationLabel = new JLabel();
		supportLocationLabel.setText(getLanguage().getString("CorrelationDialog.23"));
		supportLocationLabel.setLabelFor(supportLocationComboBox);
		supportLocationLabel.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.23"));
		// Changing the support group reloads the description and the default equation.
		supportLocationComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				supportLocationComboBox_actionPerformed();
			}
		});

		locationPanel.add(lblTravelTimes);
		locationPanel.add(correlationGroupsComboBox);
		locationPanel.add(forecastLocationLabel);
		locationPanel.add(forecastLocationComboBox);
		locationPanel.add(supportLocationLabel);
		locationPanel.add(supportLocationComboBox);

		correlationPanel.add(locationPanel, BorderLayout.NORTH);

		// Criteria list
		jbInitCriteriaPanel();
		correlationPanel.add(criteriaPanel, BorderLayout.CENTER);

		// equation and polynomail options
		JPanel regressionPanel = new JPanel(new BorderLayout());

		JPanel equationPanel = new JPanel(new VerticalFlowLayout());
		JLabel equationLabel = new JLabel(getLanguage().getString("CorrelationDialog.24"));
		equationLabel.setLabelFor(equationsListComboBox);
		equationLabel.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.24"));
		equationPanel.add(equationLabel);
		equationPanel.add(equationsListComboBox);
		regressionPanel.add(equationPanel, BorderLayout.CENTER);
		equationsListComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				equationListComboBox_actionPerformed();
			}
		});

		JPanel polyOrderPanel = new JPanel(new VerticalFlowLayout());
		// Integer-only format; the range 0 to 4 is checked later in loadCorrelation.
		polyOrderField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		polyOrderLabel = new JLabel(getLanguage().getString("CorrelationDialog.25"));
		polyOrderLabel.setLabelFor(polyOrderField);
		polyOrderLabel.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.25"));
		polyOrderPanel.add(polyOrderLabel);
		polyOrderPanel.add(polyOrderField);
		regressionPanel.add(polyOrderPanel, BorderLayout.EAST);
		correlationPanel.add(regressionPanel);

		JLabel lblDescription = new JLabel(getLanguage().getString("CorrelationDialog.description"));
		lblDescription.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.description"));
		lblDescription.setLabelFor(desciptionField);

		desciptionField.setBorder(BorderFactory.createLoweredBevelBorder());
		desciptionField.setRows(2);
		desciptionField.setEditable(false);
		correlationPanel.add(lblDescription);
		correlationPanel.add(desciptionField);
	}

	/**
	 * This is the Correlation Criteria Panel
	 */
	private void jbInitCriteriaPanel() {
		// Builds three rows, period, threshold and tags, on the same pattern: a 100 by 65 panel
		// holding the use checkbox, and to its right a 500 by 65 panel split in three cells for
		// the values and a radio pair.
		TitledBorder criteriaBorder = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), getLanguage().getString("Global.SelectionCriteria"));
		criteriaPanel.setBorder(criteriaBorder);
		criteriaPanel.setLayout(new BoxLayout(criteriaPanel, BoxLayout.Y_AXIS));

		// *****************
		// Periode los
		// *****************

		JPanel periodPanel = new JPanel();

		SpringLayout periodLayout = new SpringLayout();
		periodPanel.setLayout(periodLayout);

		// ***** One ****

		// periode controls naam
		JPanel periodNamePanel = new JPanel(new BorderLayout());
		periodNamePanel.setMinimumSize(new Dimension(100, 65));
		periodNamePanel.setMaximumSize(new Dimension(100, 65));
		periodUseCheckBox.setText(getLanguage().getString("CorrelationDialog.26"));
		periodUseCheckBox.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.26"));
		periodUseCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				periodCheckBox_actionPerformed();
			}
		});
		periodNamePanel.add(periodUseCheckBox, BorderLayout.SOUTH);
		// SpringLayout pins the name panel 5 pixels from the row's top left corner.
		periodLayout.putConstraint(SpringLayout.WEST, periodNamePanel, 5, SpringLayout.WEST, periodPanel);
		periodLayout.putConstraint(SpringLayout.NORTH, periodNamePanel, 5, SpringLayout.NORTH, periodPanel);
		periodPanel.add(periodNamePanel);

		// ***** Two ****

		// periode controls begin tijd einde tijd selectie
		JPanel periodUsePanel = new JPanel(new GridLayout(1, 3));
		periodUsePanel.setMinimumSize(new Dimension(500, 65));
		periodUsePanel.setMaximumSize(new Dimension(500, 65));

		// periode begin tijd
		periodStartPanel.setLayout(new GridLayout(2, 1));

		JLabel startLabel = new JLabel(getLanguage().getString("CorrelationDialog.27"));
		startLabel.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.27"));
		startLabel.setLabelFor(startDateField);
		periodStartPanel.add(startLabel);
		periodStartPanel.add(startDateField);

		// periode eind tijd
		periodEndPanel.setLayout(new GridLayout(2, 1));

		JLabel endLabel = new JLabel(getLanguage().getString("CorrelationDialog.28"));
		endLabel.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.28"));
		endLabel.setLabelFor(endDateField);
		periodEndPanel.add(endLabel);
		periodEndPanel.add(endDateField);

		periodUsePanel.add(periodStartPanel);
		periodUsePanel.add(periodEndPanel);

		// During construction dateFormat and timeStep still hold their initial values, so the date
		// fields are customized with the default format and the fifteen-minute step.
		if ((dateFormat != null) && (timeStep != null))
			customize(dateFormat, timeStep);

		// periode radio buttons
		JPanel periodRadioButtonPanel = new JPanel(new GridLayout(2, 1));
		periodInsideRadioButton.setText(getLanguage().getString("CorrelationDialog.29"));
		periodInsideRadioButton.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.29"));
		periodInsideRadioButton.setSelected(true);
		periodOutsideRadionButton.setText(getLanguage().getString("CorrelationDialog.30"));
		periodOutsideRadionButton.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.30"));
		// Grouping makes the two choices exclusive; inside is preselected.
		ButtonGroup periodGroup = new ButtonGroup();
		periodGroup.add(periodInsideRadioButton);
		periodGroup.add(periodOutsideRadionButton);
		periodRadioButtonPanel.add(periodInsideRadioButton);
		periodRadioButtonPanel.add(periodOutsideRadionButton);

		periodUsePanel.add(periodRadioButtonPanel);

		periodLayout.putConstraint(SpringLayout.WEST, periodUsePanel, 5, SpringLayout.EAST, periodNamePanel);
		periodLayout.putConstraint(SpringLayout.NORTH, periodUsePanel, 5, SpringLayout.NORTH, periodPanel);

		// Pinning the row's east and south edges to the value panel gives the row a preferred size
		// that wraps its contents plus a 5 pixel margin.
		periodLayout.putConstraint(SpringLayout.EAST, periodPanel, 5, SpringLayout.EAST, periodUsePanel);
		periodLayout.putConstraint(SpringLayout.SOUTH, periodPanel, 5, SpringLayout.SOUTH, periodUsePanel);

		periodPanel.add(periodUsePanel);
		criteriaPanel.add(periodPanel);

		// *****************
		// Treshhold los
		// *****************

		JPanel threshHoldPanel = new JPanel();

		SpringLayout thresholdLayout = new SpringLayout();
		threshHoldPanel.setLayout(thresholdLayout);

		// ***** One ****

		// treshhold controls naam
		JPanel thresholdNamePanel = new JPanel(new BorderLayout());
		thresholdNamePanel.setMinimumSize(new Dimension(100, 65));
		thresholdNamePanel.setMaximumSize(new Dimension(100, 65));
		thresholdUseCheckBox.setText(getLanguage().getString("CorrelationDialog.31"));
		thresholdUseCheckBox.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.31"));
		thresholdUseCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				thresholdCheckBox_actionPerformed();
			}
		});
		thresholdNamePanel.add(thresholdUseCheckBox, BorderLayout.SOUTH);
		thresholdLayout.putConstraint(SpringLayout.WEST, thresholdNamePanel, 5, SpringLayout.WEST, threshHoldPanel);
		thresholdLayout.putConstraint(SpringLayout.NORTH, thresholdNamePanel, 5, SpringLayout.NORTH, threshHoldPanel);
		threshHoldPanel.add(thresholdNamePanel);

		// ***** Two ****

		// treshhold field
		JPanel thresholdUsePanel = new JPanel(new GridLayout(1, 3));
		thresholdUsePanel.setMinimumSize(new Dimension(500, 65));
		thresholdUsePanel.setMaximumSize(new Dimension(500, 65));

		JPanel thresholdStartPanel = new JPanel();
		thresholdStartPanel.setLayout(new GridLayout(2, 1));

		thresholdField = new JFormattedTextField(NumberFormat.getInstance());
		thresholdLabel = new JLabel(getLanguage().getString("CorrelationDialog.32"));
		thresholdLabel.setDisplayedMnemonic(getLanguage().getMnemonic("CorrelationDialog.32"));
		thresholdLabel.setLabelFor(thresholdField);
		thresholdStartPanel.add(thresholdLabel);
		thresholdStartPanel.add(thresholdField);
		thresholdUsePanel.add(thresholdStartPanel);

		// Empty filler keeps the radio pair in the third grid cell.
		thresholdUsePanel.add(new JPanel());

		// treshhold radio buttons
		JPanel thresholdRadioButtonPanel = new JPanel(new GridLayout(2, 1));
		thresholdAboveRadioButton.setText(getLanguage().getString("CorrelationDialog.33"));
		thresholdAboveRadioButton.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.33"));
		thresholdAboveRadioButton.setSelected(true);
		thresholdBelowRadioButton.setText(getLanguage().getString("CorrelationDialog.34"));
		thresholdBelowRadioButton.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.34"));
		ButtonGroup thresholdGroup = new ButtonGroup();
		thresholdGroup.add(thresholdAboveRadioButton);
		thresholdGroup.add(thresholdBelowRadioButton);
		thresholdRadioButtonPanel.add(thresholdAboveRadioButton);
		thresholdRadioButtonPanel.add(thresholdBelowRadioButton);
		thresholdUsePanel.add(thresholdRadioButtonPanel);

		thresholdLayout.putConstraint(SpringLayout.WEST, thresholdUsePanel, 5, SpringLayout.EAST, thresholdNamePanel);
		thresholdLayout.putConstraint(SpringLayout.NORTH, thresholdUsePanel, 5, SpringLayout.NORTH, threshHoldPanel);

		thresholdLayout.putConstraint(SpringLayout.EAST, threshHoldPanel, 5, SpringLayout.EAST, thresholdUsePanel);
		thresholdLayout.putConstraint(SpringLayout.SOUTH, threshHoldPanel, 5, SpringLayout.SOUTH, thresholdUsePanel);

		threshHoldPanel.add(thresholdUsePanel);
		criteriaPanel.add(threshHoldPanel);

		// *****************
		// Tag los
		// *****************

		JPanel tagPanel = new JPanel();

		SpringLayout tagLayout = new SpringLayout();
		tagPanel.setLayout(tagLayout);

		// ***** One ****

		// tag controls naam
		JPanel tagNamePanel = new JPanel(new BorderLayout());
		tagNamePanel.setMinimumSize(new Dimension(100, 65));
		tagNamePanel.setMaximumSize(new Dimension(100, 65));
		tagUseCheckBox.setText(getLanguage().getString("CorrelationDialog.35"));
		tagUseCheckBox.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.35"));
		tagUseCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagCheckBox_actionPerformed();
			}
		});
		tagNamePanel.add(tagUseCheckBox, BorderLayout.SOUTH);
		tagLayout.putConstraint(SpringLayout.WEST, tagNamePanel, 5, SpringLayout.WEST, tagPanel);
		tagLayout.putConstraint(SpringLayout.NORTH, tagNamePanel, 5, SpringLayout.NORTH, tagPanel);
		tagPanel.add(tagNamePanel);

		// ***** Two ****

		// tag field
		JPanel tagUsePanel = new JPanel(new GridLayout(1, 3));
		tagUsePanel.setMinimumSize(new Dimension(500, 65));
		tagUsePanel.setMaximumSize(new Dimension(500, 65));

		// The initial model holds only a placeholder text until loadDownstreamEventTags replaces
		// its contents.
		DefaultListModel model = new DefaultListModel();
		model.addElement(getLanguage().getString("CorrelationDialog.36"));
		tagList.setModel(model);
		// Multiple selection lets several tags form one criterion; double click and space toggle
		// single entries without clearing the others.
		tagList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Registered with addMouseListener, so only the MouseListener methods are called; a click
		// is passed on for double-click handling.
		tagList.addMouseListener(new MouseInputListener() {
			public void mouseClicked(MouseEvent e) {
				tagList_mouseClickedEvent(e);
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
			}

		});

		// Handled on key press, where both getKeyCode and getKeyChar are available to
		// tagList_keyTypedEvent.
		tagList.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				tagList_keyTypedEvent(e);
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}

		});

		// scroll pane the lot
		JScrollPane tagValuesPanel = new JScrollPane(tagList);
		tagValuesPanel.setBounds(new Rectangle(60, 65));
		tagValuesPanel.setPreferredSize(new Dimension(60, 65));
		tagValuesPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tagUsePanel.add(tagValuesPanel);

		tagUsePanel.add(new JPanel());

		// tag radio buttons
		JPanel tagRadioButtonPanel = new JPanel(new GridLayout(2, 1));
		tagIncludeRadioButton.setText(getLanguage().getString("CorrelationDialog.37"));
		tagIncludeRadioButton.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.37"));
		tagIncludeRadioButton.setSelected(true);
		tagExcludeRadioButton.setText(getLanguage().getString("CorrelationDialog.38"));
		tagExcludeRadioButton.setMnemonic(getLanguage().getMnemonic("CorrelationDialog.38"));
		ButtonGroup tagGroup = new ButtonGroup();

		tagGroup.add(tagIncludeRadioButton);
		tagGroup.add(tagExcludeRadioButton);
		tagRadioButtonPanel.add(tagIncludeRadioButton);
		tagRadioButtonPanel.add(tagExcludeRadioButton);
		tagUsePanel.add(tagRadioButtonPanel);

		tagLayout.putConstraint(SpringLayout.WEST, tagUsePanel, 5, SpringLayout.EAST, tagNamePanel);
		tagLayout.putConstraint(SpringLayout.NORTH, tagUsePanel, 5, SpringLayout.NORTH, tagPanel);

		tagLayout.putConstraint(SpringLayout.EAST, tagPanel, 5, SpringLayout.EAST, tagUsePanel);
		tagLayout.putConstraint(SpringLayout.SOUTH, tagPanel, 5, SpringLayout.SOUTH, tagUsePanel);

		tagPanel.add(tagUsePanel);
		criteriaPanel.add(tagPanel);
	}

	/**
	 * setTableLayout finds no columns yet and installs a placeholder model through addItems(null).
	 */
	private void jbInitEventsTab() {
		eventsPanel.setLayout(new BorderLayout());
		JScrollPane pane = new JScrollPane(eventsTable);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		pane.getViewport().setBackground(Color.white);
		pane.setBorder(BorderFactory.createEtchedBorder());
		eventsPanel.add(pane, BorderLayout.CENTER);
		eventsTable.setShowVerticalLines(true);
		eventsTable.setShowHorizontalLines(false);
		setTableLayout();
	}

	/**
	 * The input panel receives this dialog through setEnvironment and starts with timeZero 0, the
	 * value before initialize; initTimeZero replaces it later.
	 */
	private void jbInitForecastTab() {

		forecastPanel.setLayout(new BorderLayout());
		correlationForecastInputPanel = new CorrelationForecastInputPanel();
		correlationForecastInputPanel.setPreferredSize(new Dimension(400, 40));
		correlationForecastInputPanel.setEnvironment(this);
		correlationForecastInputPanel.setTimeZero(timeZero);
		if ((dateFormat != null) && (timeStep != null))
			correlationForecastInputPanel.customize(dateFormat, timeStep);
		forecastPanel.add(correlationForecastInputPanel, BorderLayout.NORTH);

		timeSeriesChartBean = new TimeSeriesChartBean("local datum", "global datum");
		// Both markers start at 0 and are replaced in loadHydrographChart.
		timeSeriesChartBean.putTimeMarker("systemTime", timeZero);
		timeSeriesChartBean.putTimeMarker("displayTime", timeZero);
		timeSeriesChartBean.addListener(new ChartBeanListener());
		forecastPanel.add(timeSeriesChartBean, BorderLayout.CENTER);

	}

	/**
	 * Tabs are added at the indices tabbedPaneStateChange relies on. The change listener is
	 * attached only after all tabs exist, because adding the first tab selects it and would
	 * otherwise start a computation before any data is loaded.
	 */
	private void jbInitTabs() {
		jbInitDataTab();

		// The input tab scrolls, since its stacked panels can exceed the dialog height.
		JScrollPane inputScrollPane = new JScrollPane(correlationPanel);
		inputScrollPane.setBorder(null);
		tabbedPane.addTab(getLanguage().getString("Global.Input"), inputScrollPane);
		tabbedPane.setMnemonicAt(0, getLanguage().getMnemonic("Global.Input"));

		jbInitScatterPlotTab();
		tabbedPane.addTab(getLanguage().getString("Global.ScatterPlot"), scatterPlotPanel);
		tabbedPane.setMnemonicAt(1, getLanguage().getMnemonic("Global.ScatterPlot"));

		jbInitForecastTab();
		tabbedPane.addTab(getLanguage().getString("Global.Forecast"), forecastPanel);
		tabbedPane.setMnemonicAt(2, getLanguage().getMnemonic("Global.Forecast"));

		jbInitEventsTab();
		tabbedPane.addTab(getLanguage().getString("Global.Events"), eventsPanel);
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				tabbedPaneStateChange(evt);
			}
		});
		tabbedPane.setMnemonicAt(3, getLanguage().getMnemonic("Global.Events"));
	}

	private void jbInitButtons() {
		// The report button
		reportButton.setEnabled(false); // todo enable after correlation
		reportButton.setText(getLanguage().getString("Global.ShowReport"));
		reportButton.setMnemonic(getLanguage().getMnemonic("Global.ShowReport"));
		reportButton.setBounds(new Rectangle(360, 20, 80, 23));
		reportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reportButtonActionPerformed();
			}
		});

		// One listener serves both the close button and the Escape key.
		ActionListener closeButtonListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				closeButton_actionPerformed();
			}
		};

		// The close button
		closeButton.setText(getLanguage().getString("Global.Close"));
		closeButton.setMnemonic(getLanguage().getMnemonic("Global.Close"));
		closeButton.setBounds(new Rectangle(460, 20, 80, 23));
		closeButton.addActionListener(closeButtonListener);

		// The help button
		helpButton.setEnabled(true);
		helpButton.setText(getLanguage().getString("Global.Help"));
		helpButton.setMnemonic(getLanguage().getMnemonic("Global.Help"));
		helpButton.setBounds(new Rectangle(560, 20, 80, 23));
		// Help opens from the button and from F1; Escape closes. Both keystrokes are registered
		// for any focused component inside the panel.
		ActionListener helpActionListener = FewsGuiUtil.createHelpTopicListener(WindowUtils.findTopWindow(), 12, "Correlation Display");
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
		registerKeyboardAction(helpActionListener, stroke, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		registerKeyboardAction(closeButtonListener, stroke, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		helpButton.addActionListener(helpActionListener);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(reportButton);
		buttonPanel.add(closeButton);
		buttonPanel.add(helpButton);
	}

	/**
	 * Reads data store, date format, time step and time zero from the environment. It then loads
	 * the region's travel times and event set descriptors, starts the controller, finds this
	 * plugin's DisplayDescriptor by class name and loads the time series display options.
	 */
	private void initialize() throws WorkflowPluginException, DataStoreException {
		dataStore = environment.getDataStore();
		fewsDateFormat = (SimpleDateFormat) environment.getDateFormat();
		timeStep = environment.getSimpleEquidistantTimeStep();
		timeZero = environment.getTimeZero();

		if (dataStore == null)
			throw new IllegalArgumentException("Argument 'dataStore' is null.");

		// The fallback format shows date and time to the minute.
		if (fewsDateFormat == null) {
			fewsDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}

		if (timeStep == null) {
		}
		taskRunDescriptor = TaskRunDescriptor.NONE;

		RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		activeDisplayConfigFiles = dataStore.getConfig().getDisplayConfigFiles().getDefaults();

		travelTimesDescriptors = regionConfig.getTravelTimesDescriptors();
		eventSetsDescriptors = regionConfig.getCorrelationEventSetsDescriptors();

		correlationController = new CorrelationController();
		// The controller is initialized without a task run or module instance and for the main
		// ensemble only.
		correlationController.init(dataStore, taskRunDescriptor, ModuleInstanceDescriptor.NONE, Ensemble.ONLY_MAIN);

		// search for own descriptor
		SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
		DisplayDescriptors displayDescriptors = systemConfig.getDisplayDescriptors();

		Iterator i = displayDescriptors.iterator();
		while (i.hasNext()) {
			DisplayDescriptor displayDescriptor = (DisplayDescriptor) i.next();
			// The first descriptor whose class name equals this class is taken; without one,
			// initDisplayInstanceDescriptors lists nothing.
			if (CorrelationDialog.class.getName().equals(displayDescriptor.getClassName())) {
				this.displayDescriptor = displayDescriptor;
				break;
			}
		}

		// The timeseries panel
		try {
			// Any of the three loading failures leaves displayOptions null with a warning, and the
			// chart listeners then return null styles.
			displayOptions = new TimeSeriesDisplayOptions(dataStore);
		} catch (ValidationException e) {
			displayOptions = null;
			log.warn(getLanguage().getString("CorrelationDialog.39"));
		} catch (MarshalException e) {
			displayOptions = null;
			log.warn(getLanguage().getString("CorrelationDialog.40"));
		} catch (IOException e) {
			displayOptions = null;
			log.warn(getLanguage().getString("CorrelationDialog.41"));
		}

	}

	/**
	 * Enables the threshold value, label and above/below choice only while the checkbox is ticked;
	 * loadTresholdCriteria checks the checkbox again itself.
	 */
	private void thresholdCheckBox_actionPerformed() {
		boolean isSelected = thresholdUseCheckBox.isSelected();
		thresholdAboveRadioButton.setEnabled(isSelected);
		thresholdBelowRadioButton.setEnabled(isSelected);
		thresholdField.setEnabled(isSelected);
		thresholdLabel.setEnabled(isSelected);
	}

	/**
	 * The period date fields are switched through every child of the start and end panels, labels
	 * included.
	 */
	private void periodCheckBox_actionPerformed() {
		boolean isSelected = periodUseCheckBox.isSelected();
		periodInsideRadioButton.setEnabled(isSelected);
		periodOutsideRadionButton.setEnabled(isSelected);
		Component[] startComponents = periodStartPanel.getComponents();
		for (int i = 0; i < startComponents.length; i++) {
			startComponents[i].setEnabled(isSelected);
		}
		Component[] endComponents = periodEndPanel.getComponents();
		for (int i = 0; i < endComponents.length; i++) {
			endComponents[i].setEnabled(isSelected);
		}
	}

	private void tagCheckBox_actionPerformed() {
		boolean isSelected = tagUseCheckBox.isSelected();
		tagIncludeRadioButton.setEnabled(isSelected);
		tagExcludeRadioButton.setEnabled(isSelected);
		tagList.setEnabled(isSelected);
	}

	/**
	 * Failures are only logged; when loading the configuration fails, the location boxes keep what
	 * they held.
	 */
	private void correlationGroupsComboBox_actionPerformed() {
		try {
			loadDisplayConfiguration();
			loadLocationsIds();
		} catch (Exception e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	/***
	 * Try to set the default
	 */
	private void setDefaultEquation() {
		// Picks the equation by precedence: linear regression first, then the support group's
		// default, then the configuration's default, each later one found overriding. Matching is
		// by equation type string, since the defaults are separate instances from the combo box
		// items. With an empty combo box nothing gets selected.
		if (lineairEquation != null)
			equationsListComboBox.setSelectedItem(lineairEquation);
		TravelTimeLocations selectedItem = (TravelTimeLocations) supportLocationComboBox.getSelectedItem();
		RegressionEquation regressionEquation = null;
		if (selectedItem != null) {
			regressionEquation = selectedItem.getDefaultEquation();
		}
		if (regressionEquation == null && activeConfiguration != null && activeConfiguration.getDefaultEquation() != null)
			regressionEquation = RegressionEquation.instance(activeConfiguration.getDefaultEquation());
		if (regressionEquation == null)
			return;
		for (int i = 0; i < equationsListComboBox.getItemCount(); i++) {
			RegressionEquation combEquation = (RegressionEquation) equationsListComboBox.getItemAt(i);
			if (regressionEquation.getEquationType().getEquationType().equals(combEquation.getEquationType().getEquationType())) {
				equationsListComboBox.setSelectedIndex(i);
				break;
			}
		}
	}

	// key 40 is down arrow 38 is up arrow
	private void tagList_keyTypedEvent(KeyEvent e) {
		// Space toggles the lowest selected entry, the one getSelectedIndex returns; arrow keys
		// and other keys do nothing here.
		if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
			return;
		} else if (e.getKeyChar() != KeyEvent.VK_SPACE) {
			return;
		}

		int index = tagList.getSelectedIndex();
		if (index == -1)
			return;

		adjustListSelection(index);
	}

	/**
	 * A double click toggles the entry under the pointer without clearing the other selected
	 * entries.
	 */
	private void tagList_mouseClickedEvent(MouseEvent e) {
		if (e.getClickCount() != 2)
			return;
		if (!e.getComponent().equals(tagList))
			return;
		// locationToIndex gives the cell nearest to the point, or -1 for an empty list.
		int index = tagList.locationToIndex(e.getPoint());
		if (index == -1)
			return;

		adjustListSelection(index);
	}

	/**
	 * Errors while updating are shown in a message dialog instead of being thrown to Swing.
	 */
	private void supportLocationComboBox_actionPerformed() {
		try {
			loadDescription();
			setDefaultEquation();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e), getLanguage().getString("CorrelationDialog.42"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void forecastLocationComboBox_actionPerformed() {
		try {
			loadSupportLocations();
			loadDownstreamEventTags();
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e1), getLanguage().getString("CorrelationDialog.42"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Collects id and parameter id of every location in the support group into two arrays, where
	 * index i of both belongs to the same location, then shows the travel times' description for
	 * the forecast location and these locations.
	 */
	private void loadDescription() {
		TravelTimeLocation forecastLocation = (TravelTimeLocation) forecastLocationComboBox.getSelectedItem();
		if (forecastLocation == null)
			return;
		TravelTimeLocations upstreamLocations = (TravelTimeLocations) supportLocationComboBox.getSelectedItem();
		if (upstreamLocations == null)
			return;
		TravelTimeLocation[] travelTimeLocations = upstreamLocations.getTravelTimeLocations();

		String[] ids = new String[travelTimeLocations.length];
		String[] parids = new String[travelTimeLocations.length];
		for (int i = 0; i < travelTimeLocations.length; i++) {
			TravelTimeLocation upstreamLocation = travelTimeLocations[i];
			ids[i] = upstreamLocation.getId();
			parids[i] = upstreamLocation.getParameterId();
		}

		TravelTimes travelTimes = getTravelTimes();
		desciptionField.setText(travelTimes.getDescription(forecastLocation.getId(), forecastLocation.getParameterId(), ids, parids));
	}

	/**
	 * The hydrograph forecast runs only after a successful correlation; each step shows its own
	 * error dialog.
	 */
	private boolean evaluateHydrographForecast() {
		boolean done = false;
		if (computeCorrelation() && computeHydrographForecast())
			done = true;
		return done;
	}

	/**
	 * Recomputes correlation and forecast and redraws the chart; returns false without touching
	 * the chart when either step fails.
	 */
	public boolean evaluateAndShowHydrographForecast() {
		if (evaluateHydrographForecast()) {
			loadHydrographChart();
			return true;
		}

		return false;
	}

	// ///////////////////////////////////// The evaluate /////////////////////////////////////

	/**
	 * Compute the correleation and update the correlation field
	 */
	private boolean computeCorrelation() {
		// Fields are cleared first so a failed run leaves no values of the previous one. Building
		// the set and running it fail with separate messages, and either returns false; on success
		// the equation text, travel time, R squared, location names and the events table are
		// refreshed.
		clearFields();
		try {
			correlationSet = loadCorrelationSet();

		} catch (Exception e1) {
			JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e1), getLanguage().getString("CorrelationDialog.43"), JOptionPane.ERROR_MESSAGE);
			return false;

		}

		try {
			if (log.isDebugEnabled())
				log.debug(this + " : Compute Correlation.");
			correlationController.runCorrelation(correlationSet);

			// retrieve the information for the text fields
			RegressionEquation equation = correlationController.getEquation();
			equationField.setText(equation.equation());
			travelTimeField.setText(correlationController.getCalculatedTravelTimeText());
			goodnessField.setValue(new Double(equation.getR_squared()));
			// Both boxes have a selection here, since loadCorrelationSet would have thrown
			// otherwise.
			supportField.setText(supportLocationComboBox.getSelectedItem().toString());
			forecastField.setText(forecastLocationComboBox.getSelectedItem().toString());
			addItems(equation);
			return true;
		} catch (WorkflowPluginException e1) {
			JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e1), getLanguage().getString("CorrelationDialog.44"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private boolean computeHydrographForecast() {
		try {
			// The time zero comes from the forecast input panel and is kept in the field for the
			// chart markers.
			timeZero = getTime0();
			correlationController.runHydrographForecast(timeZero);
			return true;
		} catch (WorkflowPluginException e1) {
			JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e1), getLanguage().getString("CorrelationDialog.45"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

	}

	/**
	 * Numeric fields are reset to 0 rather than left empty.
	 */
	private void clearFields() {
		equationField.setText("");
		travelTimeField.setText("0");
		supportField.setText("");
		forecastField.setText("");
		cursorXField.setValue(0);
		cursorYField.setValue(0);
		equationYField.setValue(0);
		goodnessField.setValue(0);
	}

	// ///////////////////////////////////// The actions /////////////////////////////////////

	private void reportButtonActionPerformed() {
		// The log file is rewritten first so the dialog shows the current correlation; if reading
		// it fails, no dialog is shown.
		writeReportMessage();

		if (logFile.exists()) {
			FewsInfoDialog dlg = new FewsInfoDialog(WindowUtils.getParentFrame(CorrelationDialog.this), getLanguage().getString("CorrelationDialog.46"), true);
			dlg.setInfoLabel(getLanguage().getString("CorrelationDialog.46"));
			StringBuffer s = new StringBuffer();
			try {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile));
				try {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						// Lines are joined again with the platform line separator.
						s.append(line + TextUtils.LINE_SEPARATOR);
					}
				} finally {
					bufferedReader.close();
				}
			} catch (Exception e) {
				return;
			}
			dlg.setInfoText(s.toString());
			dlg.showDialog();
		}
	}

	/**
	 * Writes a plain-text report of the last correlation: time of writing, forecast and support
	 * parameters and locations, each ticked criterion, travel time, equation and the sorted event
	 * items. Any exception stops writing silently, leaving what was written so far.
	 */
	private void writeReportMessage() {
		if (logFile.exists())
			logFile.delete();

		try {
			PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
			try {
				printWriter.println(getLanguage().getString("CorrelationDialog.47") + new java.util.Date());
				printWriter.println();

				printWriter.print(getLanguage().getString("CorrelationDialog.48"));
				printWriter.println(correlationSet.getForecastParameterId());
				printWriter.print(getLanguage().getString("CorrelationDialog.49"));
				printWriter.println(forecastField.getText());
				printWriter.println();
				printWriter.print(getLanguage().getString("CorrelationDialog.50"));
				printWriter.println(correlationSet.getUpstreamParamterIdString());
				printWriter.print(getLanguage().getString("CorrelationDialog.51"));
				printWriter.println(supportField.getText());
				printWriter.println();
				printWriter.flush();

				// Add criteria information
				Period period;
				// A criterion section is written only if its checkbox is ticked and the set has
				// selection criteria.
				if (periodUseCheckBox.isSelected() && correlationSet.getSelectionCriteria() != null) {
					printWriter.println();
					printWriter.println(getLanguage().getString("CorrelationDialog.52"));
					period = correlationSet.getSelectionCriteria().getPeriod();
					printWriter.print(getLanguage().getString("CorrelationDialog.53"));
					printWriter.println(fewsDateFormat.format(period.getStartDate()));
					printWriter.print(getLanguage().getString("CorrelationDialog.54"));
					printWriter.println(fewsDateFormat.format(period.getEndDate()));
					printWriter.print(getLanguage().getString("CorrelationDialog.55"));
					if (correlationSet.getSelectionCriteria().isPeriodInside())
						printWriter.println(getLanguage().getString("CorrelationDialog.56"));
					else
						printWriter.println(getLanguage().getString("CorrelationDialog.57"));
				}

				if (thresholdUseCheckBox.isSelected() && correlationSet.getSelectionCriteria() != null) {
					printWriter.println();
					printWriter.println(getLanguage().getString("CorrelationDialog.58"));
					printWriter.print(getLanguage().getString("CorrelationDialog.59"));
					float value = correlationSet.getSelectionCriteria().getThreshold();
					printWriter.println(String.valueOf(value));
					printWriter.print(getLanguage().getString("CorrelationDialog.55"));
					if (correlationSet.getSelectionCriteria().isThresholdAbove())
						printWriter.println(getLanguage().getString("CorrelationDialog.61"));
					else
						printWriter.println(getLanguage().getString("CorrelationDialog.62"));
				}

				if (tagUseCheckBox.isSelected() && correlationSet.getSelectionCriteria() != null) {
					printWriter.println();
					printWriter.println(getLanguage().getString("CorrelationDialog.63"));
					printWriter.print(getLanguage().getString("CorrelationDialog.64"));
					printWriter.println(correlationSet.getSelectionCriteria().getTagArray());
					printWriter.print(getLanguage().getString("CorrelationDialog.55"));
					if (correlationSet.getSelectionCriteria().isTagsInclude())
						printWriter.println(getLanguage().getString("CorrelationDialog.66"));
					else
						printWriter.println(getLanguage().getString("CorrelationDialog.67"));
				}

				printWriter.println();
				printWriter.print(getLanguage().getString("CorrelationDialog.68"));
				printWriter.println(correlationController.getCalculatedTravelTimeText());
				printWriter.print(getLanguage().getString("CorrelationDialog.69"));
				printWriter.println(correlationController.getEquation().equation());
				printWriter.flush();

				printWriter.println();
				printWriter.println(getLanguage().getString("CorrelationDialog.70"));
				printWriter.println(getLanguage().getString("CorrelationDialog.71"));
				EventItem[] eventItems = correlationController.getEquation().getEventItems();
				// Event items are sorted by their natural order and printed one per line.
				Arrays.sort(eventItems);
				for (int i = 0; i < eventItems.length; i++) {
					printWriter.println(eventItems[i]);
				}
			} finally {
				printWriter.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the controller when one exists and logs a failure at info level only, so closing
	 * always continues.
	 */
	private void closeButton_actionPerformed() {
		if (correlationController != null) {
			try {
				correlationController.close();
			} catch (WorkflowPluginException e) {
				log.info("CorrelationController.Forecast.Information - " + ExceptionUtils.getMessage(e), e);
			}
		}
		// A null cursor makes the panel inherit its parent's cursor, undoing any wait cursor.
		setCursor(null);
		this.dispose();
	}

	/**
	 * Toggles one entry while keeping the rest of the selection. Removing: {1, 3, 5} with index 3
	 * copies 1, skips 3 and copies 5, giving {1, 5}. Adding: {1, 5} with index 2 appends it,
	 * giving {1, 5, 2}; setSelectedIndices accepts unsorted input.
	 */
	private void adjustListSelection(int index) {
		int[] selectedIndices = tagList.getSelectedIndices();
		int[] newIndices;

		if (IntArrayUtils.contains(selectedIndices, index)) {
			newIndices = new int[selectedIndices.length - 1];
			// copy all selected indices except the toggled one
			int j = 0;
			// Once the toggled index is passed, j runs one ahead of i, so newIndices ends up
			// exactly one entry shorter.
			for (int i = 0; i < newIndices.length; i++) {
				if (selectedIndices[j] == index)
					j++;
				newIndices[i] = selectedIndices[j];
				j++;
			}
		} else {
			newIndices = new int[selectedIndices.length + 1];
			for (int i = 0; i < selectedIndices.length; i++) {
				newIndices[i] = selectedIndices[i];
			}
			newIndices[newIndices.length - 1] = index;
		}
		tagList.setSelectedIndices(newIndices);
	}

	/**
	 * Leaving the input tab starts the work the target tab needs: the scatter tab runs
	 * correlation, forecast and chart init; the forecast tab runs and draws both; the events tab
	 * runs both, since computeCorrelation fills the table. Any failure switches back to tab 0,
	 * which enters this method again and disables the report button.
	 */
	private void tabbedPaneStateChange(ChangeEvent evt) {
		JTabbedPane pane = (JTabbedPane) evt.getSource();
		int sel = pane.getSelectedIndex();
		// The cursor is saved before the wait cursor and restored at the end; a nested call from
		// switching back saves and restores the wait cursor, and this outer call then restores the
		// original.
		Cursor cursor = getCursor();

		if (sel > 0)
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// Commit any uncommitted changes in date fields
			startDateField.commitEdit();
			endDateField.commitEdit();
		} catch (ParseException ex) {
		}

		// the report is only available outside the input tab
		reportButton.setEnabled(sel != 0);
		if (sel == 1) {
			// scatter
			if (computeCorrelation()) {
				// The forecast result is not checked here; the scatter tab needs only the
				// correlation.
				computeHydrographForecast();
				try {
					// On chart init failure the cursor is restored and the input tab selected
					// before rethrowing, because the throw skips the final setCursor below.
					correlationChartBean.init(correlationSet, correlationController.getEquation(), getTravelTimes());
				} catch (Exception e) {
					setCursor(cursor);
					pane.setSelectedIndex(0);
					throw new RuntimeException(e);
				}
			} else {
				pane.setSelectedIndex(0);
			}
		} else if (sel == 2) {
			// forecast
			if (!evaluateAndShowHydrographForecast()) {
				pane.setSelectedIndex(0);
			}
		} else if (sel == 3) {
			// event table
			if (!evaluateHydrographForecast()) {
				pane.setSelectedIndex(0);
			}
		}

		setCursor(cursor);
	}

	// ///////////////////////////////////// Table /////////////////////////////////////

	public void addItems(RegressionEquation item) {
		EventItem[] eventItems;
		if (item != null) {
			eventItems = item.getEventItems();
		} else {
			eventItems = new EventItem[] { EventItem.NONE };
		}

		EventTableModel tableModel = new EventTableModel(headerStr, eventItems);
		eventsTable.setModel(tableModel);
		setTableLayout();
	}

	/**
	 * Applies sort header renderers and widths to the first n columns. With fewer columns than
	 * headers, addItems(null) installs a placeholder model first; that call enters this method
	 * again, and this call then works on the refilled column model.
	 */
	private void setTableLayout() {
		TableColumnModel model = eventsTable.getColumnModel();
		int n = headerStr.length;

		if (n > model.getColumnCount()) {
			addItems(null);
		}

		SortButtonRenderer renderer = new SortButtonRenderer();
		for (int i = 0; i < n; i++) {
			model.getColumn(i).setHeaderRenderer(renderer);
			model.getColumn(i).setPreferredWidth(columnWidth[i]);
		}

		JTableHeader header = eventsTable.getTableHeader();
		// Earlier HeaderListener instances are removed so one header click sorts once, not once
		// per model change.
		MouseListener[] headerListeners = header.getMouseListeners();
		for (int i = 0; i < headerListeners.length; i++) {
			if (headerListeners[i] instanceof HeaderListener)
				header.removeMouseListener(headerListeners[i]);
		}
		header.addMouseListener(new HeaderListener(header, renderer));
	}

	/**
	 * Sorts the events table on header clicks; creating one calls clearStates on the shared
	 * renderer.
	 */
	private class HeaderListener extends MouseAdapter {
		private JTableHeader header;
		private SortButtonRenderer renderer;

		HeaderListener(JTableHeader header, SortButtonRenderer renderer) {
			this.header = header;
			this.renderer = renderer;
			this.renderer.clearStates();
		}

		public void mousePressed(MouseEvent e) {
			int col = header.columnAtPoint(e.getPoint());
			// The view column is converted to a model column for sorting, while the renderer is
			// addressed by view column.
			int sortCol = header.getTable().convertColumnIndexToModel(col);
			renderer.setPressedColumn(col);
			renderer.setSelectedColumn(col);
			header.repaint();
			// An edit in progress is stopped before the rows are reordered.
			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}
			// The renderer's state after setSelectedColumn decides the direction: state 1 sorts
			// ascending, any other state passes false.
			boolean isAscent = (renderer.getState(col) == 1);
			((EventTableModel) header.getTable().getModel()).sortByColumn(sortCol, isAscent);
		}

		public void mouseReleased(MouseEvent e) {
			// -1 clears the pressed look of every header cell.
			renderer.setPressedColumn(-1); // clear
			header.repaint();
		}
	}

	// The language handling

	private static Messages messages = null;

	/**
	 * Messages are static, shared by all instances, and loaded from the "messages" resource of
	 * this class's package.
	 */
	private static void initLanguage() {
		messages = Messages.initLanguage(CorrelationDialog.class.getPackage().getName(), "messages");
	}

	/**
	 * Loads lazily, because field initializers such as headerStr call this before the constructor
	 * runs initLanguage.
	 */
	public static Messages getLanguage() {
		if (messages == null)
			initLanguage();
		return messages;
	}

	/**
	 * Only sets the panel visible.
	 */
	public void toFront() {
		setVisible(true);
	}
}
