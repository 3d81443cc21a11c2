/*
 * A Swing panel that, once run with an environment, requests per-interval statistics for the time
 * series in the current explorer selection and shows them in a table that can be exported to Excel
 * or CSV. Pressing Apply checks the chosen period, interval and statistic methods, splits the
 * period into sub-periods and raises a dirty flag. A background load thread waits for that flag,
 * reads one set of infos per checked statistic through a single reused TimeSeriesView, and stores
 * the combined result. A 100 ms Swing timer then pushes that result into the table on the event
 * thread. run must come first because it sets the environment and selection and starts the timer
 * and the thread; dispose stops both and saves the user settings.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.IntervalStatistic;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.IntervalStatisticColumn;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.IntervalStatisticsUtils;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoTablePanel;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WCFileUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JToolBarComboBox;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Dialog for showing interval statistics
 */

public class IntervalStatisticsDialog extends JPanel implements FewsExplorerPlugin, FewsExplorerSelectionConsumer {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Subject under which every user setting of this dialog is stored. It is also the prefix of
	 * the interval combo keys and the settings subject given to the table panel.
	 */
	public static final String INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT = "IntervalStatisticsDialog";
	public static final String INTERVAL_USER_SETTINGS_VARIABLE = "Interval";
	public static final String METHODS_USER_SETTINGS_VARIABLE = "Methods";
	/**
	 * The start and end times are saved as millisecond offsets from the system time, not as
	 * absolute times, so a reopened dialog shows a window in the same position relative to the new
	 * system time.
	 */
	public static final String RELATIVE_END_TIME_USER_SETTINGS_VARIABLE = "RelativeEndTime";
	public static final String RELATIVE_START_TIME_USER_SETTINGS_VARIABLE = "RelativeStartTime";
	/**
	 * The enabled state of the hide-percentage check box, and the lower of the two percentage
	 * numbers.
	 */
	public static final String HIDE_PERCENTAGE_ENABLED_USER_SETTINGS_VARIABLE = "HidePercentageEnabled";
	public static final String HIDE_PERCENTAGE_NUMBER_USER_SETTINGS_VARIABLE = "HidePercentageNumber";
	/**
	 * Holds one entry per IntervalStatistic. Its checked entries drive the load, the flag
	 * validation in applyStatisticMethods, the saved settings and the statistics row of the
	 * export.
	 */
	private JCheckBoxList statisticsMethodList = null;
	private JDateChooser startTimeChooser = null;
	private JDateChooser endTimeChooser = null;
	private JComboBox<IntervalComboItem> intervalBox = null;
	/**
	 * After startup, new infos reach the table only through this timer's listener, so the load
	 * thread never touches the table component itself.
	 */
	private final Timer refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
	private FewsEnvironment environment = null;
	private TimeSeriesInfoTablePanel timeSeriesInfoTablePanel = null;
	/**
	 * The sub-periods built by applyPeriods. It stays empty until Apply succeeds, and is shared by
	 * the view configuration and the table's interval columns.
	 */
	private Period[] periods = Period.clasz.emptyArray();
	/**
	 * Set by Apply, by a selection change and by the hide-percentage controls, and cleared by the
	 * load thread with getAndSet. Several requests raised between two polls therefore collapse
	 * into one load.
	 */
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(false);
	/**
	 * True while the load thread is inside a load cycle. The timer reads it so that it does not
	 * reset the wait cursor in the middle of a load.
	 */
	private boolean loadingTimeSeriesInfos = false;
	/**
	 * Raised by the load thread only after a load completes without an early return, and consumed
	 * by the timer, which then refreshes the table.
	 */
	private final AtomicBoolean infoTablePanelDirty = new AtomicBoolean(false);
	/**
	 * Statistic flag bits. applyStatisticMethods stores the OR of all checked flags, but each load
	 * overwrites it with one statistic's flag before every read.
	 */
	private final AtomicLong intervalStatistics = new AtomicLong(0L);
	/**
	 * Volatile because the load thread writes it while the timer and the Excel export read it on
	 * the event thread.
	 */
	private volatile TimeSeriesInfos infos = TimeSeriesInfos.NONE;
	private boolean alive = true;
	/**
	 * Free text. An empty value becomes NaN at load time, and non-empty text must parse as a
	 * float.
	 */
	private JTextField thresholdValueField = null;
	/**
	 * For showing the lower percentages up to with the given percentage higher percentage will be hidden
	 */
	private final NumberField hideLowerPercentageNumber = new NumberField(0, 0, 100, 1);
	/**
	 * For hiding the higher percentage
	 */
	private final NumberField hideHigherPercentageNumber = new NumberField(100, 0, 100, 1);
	/**
	 * When selected, percentage rows whose values all fall in the hidden band are dropped from the
	 * loaded infos.
	 */
	private final JCheckBox hidePercentageCheckBox = new JCheckBox();
	/**
	 * Captured once when the class loads, and used for every time zone correction in
	 * getCorrectedTime.
	 */
	private static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();
	/**
	 * Replaced on the event thread when the selection changes and read by the load thread, hence
	 * volatile. The same holds for the qualifier groups below.
	 */
	private volatile TimeSeriesSets timeSeriesSets = TimeSeriesSets.NONE;
	private volatile QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
	/**
	 * Maps each interval item key to its item, so the interval saved in the user settings can be
	 * selected again at startup.
	 */
	private final Map<String, IntervalComboItem> intervalItemMap = new HashMap<>();
	private static final DefaultIndexedColorMap INDEXED_COLOR_MAP = new DefaultIndexedColorMap();
	/**
	 * Filled by createStyle for each legend colour of the current workbook. exportTable uses it to
	 * find the fill style for a percentage cell from its colour.
	 */
	private final Map<Color, XSSFCellStyle> colorStyleMap = new HashMap<>();
	private FewsExplorerSelection explorerSelection = null;
	/**
	 * Created in run with the environment's time zone. It formats the start and end dates on the
	 * period row of the export.
	 */
	private FastDateFormat yyyyMMdd = null;
	private AttributeDefs attributeDefs;

	/**
	 * Runs on the event thread. While the panel is not showing it does nothing, so a pending table
	 * refresh waits until the panel is shown again.
	 */
	private void refreshGuiTimerActionListener(final ActionEvent e) {
		if (!isShowing()) return;

		// getAndSet clears the flag in the same step that reads it. A load that finishes after
		// this point raises the flag again and is picked up on the next tick.
		if (infoTablePanelDirty.getAndSet(false)) {
			timeSeriesInfoTablePanel.setTimeSeriesInfos(infos, TimeSeriesViewMode.SELECTED_RUNS, false);
		}
		// The wait cursor is cleared only when no load is pending and none is running.
		if (!timeSeriesInfosDirty.get() && !loadingTimeSeriesInfos) {
			setCursor(null);
		}
	}

	/**
	 * Created together with the instance but started only in run, after the environment is set,
	 * because its runnable dereferences the environment at once.
	 */
	private final Thread loadThread = ThreadUtils.newThread(this::loadThreadRunnable, "_IntervalStatisticsDialog.loadThread");

	/**
	 * Polls every second until the initial refresh of the runs has finished, then builds one view
	 * that every load reuses. A DataStoreException thrown during this setup is rethrown unchecked
	 * and ends the thread.
	 */
	private void loadThreadRunnable(){
		try {
			while (!environment.getDataStore().getRuns().isInitialRefreshFinished())
				ThreadUtils.sleep(1000L);
			TimeSeriesView view = environment.createTimeSeriesView();
			// When the environment shows locations outside the visibility period, geometry and
			// relations are resolved for any time.
			if (environment.isShowLocationsOutsideVisibilityPeriod()) view.setGeometryAndRelationPeriod(Period.ANY_TIME);
			view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
			view.setRemoveDuplicateTimeSeries(true);
			// The view period is always overruled by the step-aligned period that
			// loadTimeSeriesInfos sets before each read.
			view.setOverruleViewPeriodAlways(true);
			while (alive) {
				try {
					while (!isShowing() || environment.isRepairAndDefragRunning()) ThreadUtils.sleep(150L);
					// Set before the dirty flag is consumed, so the timer cannot clear the cursor
					// in the gap between taking the flag and setting the wait cursor. The wait
					// above keeps loads from running while the panel is hidden or a repair and
					// defrag is running.
					loadingTimeSeriesInfos = true;
					try {
						if (timeSeriesInfosDirty.getAndSet(false)) {
							setCursor(Cursors.ARROW_WAIT);
							loadTimeSeriesInfos(view);
							setCursor(null);
						}
					}
					finally {
						// Reset in finally, so a failed load does not leave the timer believing a
						// load is still running.
						loadingTimeSeriesInfos = false;
					}
					// Pause between polls of the dirty flag.
					ThreadUtils.sleep(100L);
				}
				catch (Interruption ignored) {
					// An Interruption ends the thread only once dispose has set alive to false.
					// Otherwise the loop simply resumes.
					if (!alive) return;
				}
			}
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the start and end times, widens them to interval boundaries, and reads infos once per
	 * checked statistic. The results are then merged, or filtered when hiding is on. Database
	 * reading is marked for the whole call and always unmarked in finally. Every early return,
	 * whether for a reversed period, a bad threshold or a store error, skips the line that raises
	 * the table flag, so the table keeps its previous infos.
	 */
	private void loadTimeSeriesInfos(final TimeSeriesView view) throws DataStoreException {
		environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
		try {
			long startTime = this.startTimeChooser.getDate().getTime();
			long endTime = this.endTimeChooser.getDate().getTime();
			if (startTime > endTime) {
				log.error("Could not load data because start time is after end time, please make sure start time is before end time.");
				return;
			}
			Period period = getPeriodForTimeStep(startTime, endTime);
			// The view reads the widened, step-aligned period, while the sub-periods come from the
			// last successful Apply.
			view.setOverrulingViewPeriod(period);
			view.setTemporaryAlwaysVisible(true);
			// loading logic
			List selectedEntries = statisticsMethodList.getCheckedItems();
			// One result slot per checked statistic. With nothing checked, no read happens.
			TimeSeriesInfos[] timeSeriesInfosPerStatistic = new TimeSeriesInfos[selectedEntries.size()];
			String thresholdVal = thresholdValueField.getText();
			float threshold;
			// An empty threshold becomes NaN. Non-empty text that does not parse stops this load;
			// applyStatisticMethods is where it is validated.
			if (thresholdVal != null && !thresholdVal.isEmpty()) {
				try {
					threshold = Float.parseFloat(thresholdVal);
				}
				catch (NumberFormatException e) {
					log.error("Could not load data because the threshold value is not a valid number: " + thresholdVal);
					return;
				}
			}
			else {
				threshold = Float.NaN;
			}
			// Each statistic is read on its own by setting only its flag. After the loop,
			// intervalStatistics therefore holds the last statistic's flag rather than the OR
			// stored by Apply.
			for (int i = 0; i < selectedEntries.size(); i++) {
				IntervalStatistic selectedIntervalStatistic = (IntervalStatistic) ((CheckBoxListEntry) selectedEntries.get(i)).getValue();
				intervalStatistics.set(selectedIntervalStatistic.getIntervalStatisticFlag());
				IntervalComboItem selectedIntervalComboItem = (IntervalComboItem) intervalBox.getSelectedItem();
				view.setSumQualifierGroups(sumQualifierGroups);
				assert selectedIntervalComboItem != null;
				// If Apply has never succeeded, periods is still the empty array set at
				// construction.
				view.setIntervalStatistics(intervalStatistics.get(), periods, selectedIntervalComboItem.getTimeStep(), threshold, selectedIntervalComboItem.isCalendarUnits());
				timeSeriesInfosPerStatistic[i] = view.readInfos(timeSeriesSets);
			}
			if (hidePercentageCheckBox.isSelected()) {
				// Only the lower number is passed on. The higher number matters only through the
				// change listener that keeps the lower one equal to 100 minus it.
				infos = getFilteredTimeSeriesInfos(timeSeriesInfosPerStatistic, hideLowerPercentageNumber.getIntNumber());
			}
			else {
				infos = new TimeSeriesInfos(timeSeriesInfosPerStatistic);
			}
		}
		catch (DataStoreException e) {
			log.error("Could not load interval statistics: " + e.getMessage(), e);
			return;
		}
		finally {
			environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
		}
		infoTablePanelDirty.set(true);
	}

	/**
	 * Merges all per-statistic results into one list and skips null entries. Non-percentage rows
	 * are always kept. A percentage row is dropped only when every one of its values matches the
	 * predicate, and a null value counts as matching. For example, with n equal to 10 and normal
	 * colours, a row holding 95, 100 and null is dropped, while a row holding 95 and 89 is kept.
	 * With inverted colours and n equal to 10, a row of 0 and 5 is dropped.
	 */
	private static TimeSeriesInfos getFilteredTimeSeriesInfos(TimeSeriesInfos[] timeSeriesInfosPerStatistic, int hideLowerPercentageNumber) {
		List<TimeSeriesInfo> infos = new ArrayList<>();
		for (TimeSeriesInfos timeSeriesInfos : timeSeriesInfosPerStatistic) {
			for (int j = 0; j < timeSeriesInfos.size(); j++) {
				TimeSeriesInfo timeSeriesInfo = timeSeriesInfos.get(j);
				if (timeSeriesInfo == null) continue;
				if (!IntervalStatisticsUtils.isPercentageStatistic(timeSeriesInfo)) {
					infos.add(timeSeriesInfo);
				}
				else {
					boolean invertedColors = IntervalStatisticsUtils.isInvertedColors(timeSeriesInfo.getIntervalsStatistics());
					Predicate<Object> predicate = o -> {
						if (o == null) return true;
						// Values are cast to Integer. Normal colouring hides values at or above
						// 100 minus n, and inverted colouring hides values at or below n. With n
						// equal to 0, only rows that are all 100, or all 0 when inverted, are
						// hidden.
						return invertedColors ? (Integer) o <= hideLowerPercentageNumber : (Integer) o >= 100 - hideLowerPercentageNumber;
					};
					if (!ObjectArrayUtils.allMatch(timeSeriesInfo.getIntervalStatisticValues(), predicate)) {
						infos.add(timeSeriesInfo);
					}
				}
			}
		}
		return new TimeSeriesInfos(infos.toArray(TimeSeriesInfo.clasz.emptyArray()));
	}

	/**
	 * Components are created and added first and positioned afterwards by applyLayout. The
	 * interval box must exist and hold a selection before the table panel is built, because the
	 * table's initial columns come from its time step, with the still-empty periods and infos. The
	 * selection panel goes north and the table fills the centre.
	 */
	private void initGui(FewsEnvironment environment) {
		JPanel select_panel = new JPanel();
		JPanel datePanel = new JPanel();
		JPanel optionsPanel = new JPanel();
		JLabel labelStart = MnemonicUtils.createLabel(Messages.get("IntervalStatisticsDialog.start"));
		JLabel labelEnd = MnemonicUtils.createLabel(Messages.get("IntervalStatisticsDialog.end"));
		JLabel labelInterval = MnemonicUtils.createLabel(Messages.get("IntervalStatisticsDialog.interval"));
		JLabel labelCurrent = MnemonicUtils.createLabel(Messages.get("IntervalStatisticsDialog.currentDate"));
		JLabel labelStatistics = MnemonicUtils.createLabel(Messages.get("IntervalStatisticsDialog.statistic"));
		JLabel threshold = MnemonicUtils.createLabel(Messages.get("IntervalStatisticsDialog.threshold"));
		JLabel hidePercentageLabel = MnemonicUtils.createLabel(Messages.get("IntervalStatisticsDialog.hidePercentage"));
		JLabel greaterEqualLabel = new JLabel(">=");
		JLabel lessEqualLabel = new JLabel("<=");
		hidePercentageLabel.setToolTipText(Messages.get("IntervalStatisticsDialog.hidePercentageToolTip"));
		// Shows the system time at the moment the dialog opens and is not updated afterwards. It
		// is disabled, so it is display only.
		JTextField currentTimeField = new JTextField(environment.getDateFormat().format(environment.getSystemTime()));
		currentTimeField.setEnabled(false);
		datePanel.add(currentTimeField);
		thresholdValueField = new JTextField();
		// add all to optionsPanel
		optionsPanel.add(thresholdValueField);
		initHidePercentage();
		optionsPanel.add(hidePercentageLabel);
		optionsPanel.add(greaterEqualLabel);
		optionsPanel.add(lessEqualLabel);
		optionsPanel.add(hidePercentageCheckBox);
		optionsPanel.add(hideHigherPercentageNumber);
		optionsPanel.add(hideLowerPercentageNumber);
		initStartTimeChooser(environment);
		initEndTimeChooser(environment);
		initIntervalBox();
		JPanel statisticsMethodPanel = initStatisticMethodPanel();
		datePanel.add(labelStart);
		datePanel.add(labelEnd);
		datePanel.add(labelCurrent);
		datePanel.add(endTimeChooser);
		datePanel.add(startTimeChooser);
		optionsPanel.add(labelInterval);
		optionsPanel.add(labelStatistics);
		optionsPanel.add(intervalBox);
		optionsPanel.add(statisticsMethodPanel);
		optionsPanel.add(threshold);
		JButtonPanel buttonPanel = initButtonPanel(optionsPanel);
		optionsPanel.add(buttonPanel);
		// add panel with tableviewer
		timeSeriesInfoTablePanel = new TimeSeriesInfoTablePanel(environment, INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT);
		// Relies on initIntervalBox having selected an item from the saved or default key.
		IntervalComboItem item = (IntervalComboItem) intervalBox.getSelectedItem();
		assert item != null;
		timeSeriesInfoTablePanel.makeIntervalStatisticColumnsVisible(periods, item.getTimeStep(), true, attributeDefs);
		timeSeriesInfoTablePanel.setTimeSeriesInfos(infos, TimeSeriesViewMode.SELECTED_RUNS, false);
		timeSeriesInfoTablePanel.setFooterVisible(false);
		// add to mainpanel
		add(select_panel);
		add(timeSeriesInfoTablePanel);
		// The components were added before the layout was set, so their positions are registered
		// on the BorderLayout directly.
		BorderLayout borderLayout = new BorderLayout();
		borderLayout.addLayoutComponent(select_panel, BorderLayout.NORTH);
		borderLayout.addLayoutComponent(timeSeriesInfoTablePanel, BorderLayout.CENTER);
		setLayout(borderLayout);
		applyLayout(select_panel, datePanel, optionsPanel, labelStart, labelEnd, labelInterval, labelCurrent,
				labelStatistics, threshold, hidePercentageLabel, greaterEqualLabel, lessEqualLabel, currentTimeField, thresholdValueField,
				statisticsMethodPanel, buttonPanel);
	}

	/**
	 * Adds the Export, Apply and Close buttons in that order. Close hides and disposes the dialog.
	 */
	private JButtonPanel initButtonPanel(JPanel optionsPanel) {
		JButtonPanel buttonPanel = new JButtonPanel(optionsPanel);
		buttonPanel.addButton(this::exportActionListener, Messages.get("IntervalStatisticsDialog.export"));
		buttonPanel.addButton(this::applyActionListener, Messages.get("IntervalStatisticsDialog.apply"));
		buttonPanel.addCloseButton(this::closeActionListener);
		return buttonPanel;
	}

	/**
	 * Keeps two complementary numbers. The higher one is editable and enabled with the check box;
	 * the lower one is always disabled and reset to 100 minus the higher one on every change. For
	 * example, setting the higher number to 90 makes the lower one 10, and loads then hide normal
	 * percentage rows whose values are all 90 or more. The saved number is the lower one, so
	 * restoring a saved 10 sets lower to 10 and higher to 90.
	 */
	private void initHidePercentage() {
		boolean hidePercentageCheckBoxState = UserSettings.getBoolean(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT,
				HIDE_PERCENTAGE_ENABLED_USER_SETTINGS_VARIABLE, false);
		this.hideHigherPercentageNumber.setEnabled(hidePercentageCheckBoxState);
		this.hidePercentageCheckBox.setSelected(hidePercentageCheckBoxState);
		ActionListener listener = e -> {
			// Toggling the box enables or disables the higher number and requests a reload, so
			// switching hiding on or off takes effect without pressing Apply.
			this.hideHigherPercentageNumber.setEnabled(this.hidePercentageCheckBox.isSelected());
			timeSeriesInfosDirty.set(true);
		};
		this.hidePercentageCheckBox.addActionListener(listener);
		ChangeListener changeListener = e -> {
			// Requests a reload on every change of the higher number as well.
			this.hideLowerPercentageNumber.setValue(100 - hideHigherPercentageNumber.getIntNumber());
			timeSeriesInfosDirty.set(true);
		};
		this.hideHigherPercentageNumber.addChangeListener(changeListener);
		int hidePercentageNumber = UserSettings.getInt(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT,
				HIDE_PERCENTAGE_NUMBER_USER_SETTINGS_VARIABLE, 0);
		hideLowerPercentageNumber.setValue(hidePercentageNumber);
		hideHigherPercentageNumber.setValue(100 - hidePercentageNumber);
		hideHigherPercentageNumber.setToolTipText(Messages.get("IntervalStatisticsDialog.hideHigherPercentageToolTip"));
		hideLowerPercentageNumber.setToolTipText(Messages.get("IntervalStatisticsDialog.hideLowerPercentageToolTip"));
		hideLowerPercentageNumber.setEnabled(false);
	}

	/**
	 * Adds the statistics in enum order, each checked when its key appears in the saved list. The
	 * list shows seven rows in a scroll pane, and the SpringLayout ties all four panel edges to
	 * the pane so the panel takes the pane's size.
	 */
	private JPanel initStatisticMethodPanel() {
		// statistics methods selection
		statisticsMethodList = new JCheckBoxList();
		DefaultListModel listModel = new DefaultListModel();
		String[] methodsFromUserSettings = getSelectedMethodsFromUserSettings();
		for (IntervalStatistic statistic : IntervalStatistic.values()) {
			boolean state = StringArrayUtils.contains(methodsFromUserSettings, statistic.getKey());
			listModel.addElement(new CheckBoxListEntry(statistic, statistic.getLocalName(), state));
		}
		statisticsMethodList.setModel(listModel);
		JPanel statisticsPanel = new JPanel();
		JScrollPane pane = new JScrollPane();
		pane.getViewport().add(statisticsMethodList, (Object) null);
		statisticsMethodList.setVisibleRowCount(7);
		statisticsPanel.add(pane);
		SpringLayout layout = new SpringLayout();
		layout.putConstraint("West", statisticsPanel, 0, "West", pane);
		layout.putConstraint("East", statisticsPanel, 0, "East", pane);
		layout.putConstraint("North", statisticsPanel, 0, "North", pane);
		layout.putConstraint("South", statisticsPanel, 0, "South", pane);
		statisticsPanel.setLayout(layout);
		return statisticsPanel;
	}

	/**
	 * The saved value is the keys joined with ';' by storeUserSettings. Without a saved value, the
	 * result is an empty array and no statistic starts checked.
	 */
	private static String[] getSelectedMethodsFromUserSettings() {
		String val = UserSettings.getString(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, METHODS_USER_SETTINGS_VARIABLE, null);
		return val != null ? TextUtils.split(val, ';') : Clasz.strings.emptyArray();
	}

	/**
	 * Offers five intervals: day twice (the weekDay item without calendar units and the
	 * calendarDay item with them), month twice in the same way, and year only with calendar units.
	 * Each key is the settings subject plus a suffix, and the first item's key is the default when
	 * nothing is saved.
	 */
	private void initIntervalBox() {
		TimeStep monthTimeStep = TimeStepUtils.createEquidistant(TimeSpan.MONTH, TimeZone.getDefault(), TimeUnit.MONTH.getLocaleName());
		TimeStep yearTimeStep = TimeStepUtils.createEquidistant(TimeSpan.YEAR, TimeZone.getDefault(), TimeUnit.YEAR.getLocaleName());
		IntervalComboItem[] timeStepList = {new IntervalComboItem(SimpleEquidistantTimeStep.DAY, false, IntervalStatisticsDialog.INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT + ".weekDay", Messages.get("IntervalStatisticsDialog.weekDay")),
				new IntervalComboItem(SimpleEquidistantTimeStep.DAY, true, IntervalStatisticsDialog.INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT + ".calendarDay", Messages.get("IntervalStatisticsDialog.calendarDay")),
				new IntervalComboItem(monthTimeStep, false, IntervalStatisticsDialog.INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT + ".month", Messages.get("IntervalStatisticsDialog.month")),
				new IntervalComboItem(monthTimeStep, true, IntervalStatisticsDialog.INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT + ".calendarMonth", Messages.get("IntervalStatisticsDialog.calendarMonth")),
				new IntervalComboItem(yearTimeStep, true, IntervalStatisticsDialog.INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT + ".year", Messages.get("IntervalStatisticsDialog.year")),
		};
		intervalBox = new JToolBarComboBox();
		for (IntervalComboItem timeStep : timeStepList) {
			intervalItemMap.put(timeStep.key, timeStep);
			intervalBox.addItem(timeStep);
		}
		String timeStepFromUserSettings = UserSettings.getString(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT,
				INTERVAL_USER_SETTINGS_VARIABLE, timeStepList[0].key);
		intervalBox.setSelectedItem(intervalItemMap.get(timeStepFromUserSettings));
	}

	/**
	 * Uses a spinner editor that steps by minutes. The saved relative end offset is added to the
	 * current system time, and without a saved value the offset is 0, so the end equals the system
	 * time.
	 */
	private void initEndTimeChooser(FewsEnvironment environment) {
		FewsSpinnerDateEditor timeEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE), environment.getDateFormat());
		endTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), timeEditor);
		endTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
		String endTimeString = UserSettings.getString(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, RELATIVE_END_TIME_USER_SETTINGS_VARIABLE, null);
		long endTime = endTimeString != null ? Long.parseLong(endTimeString) : 0;
		endTimeChooser.setDate(new Date(environment.getSystemTime() + endTime));
	}

	/**
	 * Works like the end chooser but uses the saved relative start offset.
	 */
	private void initStartTimeChooser(FewsEnvironment environment) {
		FewsSpinnerDateEditor timeEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE), environment.getDateFormat());
		startTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), timeEditor);
		startTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
		String startTimeString = UserSettings.getString(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, RELATIVE_START_TIME_USER_SETTINGS_VARIABLE, null);
		// defaults to one week before the system time
		long startTime = startTimeString != null ? Long.parseLong(startTimeString) : -604800000L;
		startTimeChooser.setDate(new Date(environment.getSystemTime() + startTime));
	}

	/**
	 * Lays out the date panel and the options panel first, then adds both to the header panel and
	 * lays them out side by side.
	 */
	private void applyLayout(Container panel, JPanel datePanel, JPanel optionsPanel, JLabel labelStart,
							 JLabel labelEnd, JLabel labelInterval, JLabel labelCurrent, JLabel labelStatistics, JLabel threshold,
							 JLabel labelHidePercentage, JLabel greaterEqualLabel, JLabel lessEqualLabel, JTextField currentTimeField,
							 JTextField thresholdValueField, JPanel statisticsMethodPanel, JButtonPanel buttonPanel) {
		// layout of panels
		initWestLayout(datePanel, labelStart, labelEnd, labelCurrent, currentTimeField);
		initCenterLayout(optionsPanel, labelInterval, labelStatistics, threshold, labelHidePercentage, greaterEqualLabel, lessEqualLabel, thresholdValueField, statisticsMethodPanel, buttonPanel);
		panel.add(datePanel);
		panel.add(optionsPanel);
		initUpperLayout(panel, datePanel, optionsPanel);
	}

	/**
	 * The date panel sits 5 px from the top-left corner with the options panel 5 px to its right.
	 * The header's south and east edges follow the options panel, so its height is set by that
	 * panel.
	 */
	private static void initUpperLayout(Container panel, JPanel datePanel, JPanel optionsPanel) {
		SpringLayout sl_show_panel = new SpringLayout();
		sl_show_panel.putConstraint(SpringLayout.NORTH, datePanel, 5, SpringLayout.NORTH, panel);
		sl_show_panel.putConstraint(SpringLayout.WEST, datePanel, 5, SpringLayout.WEST, panel);
		sl_show_panel.putConstraint(SpringLayout.NORTH, optionsPanel, 5, SpringLayout.NORTH, panel);
		sl_show_panel.putConstraint(SpringLayout.WEST, optionsPanel, 5, SpringLayout.EAST, datePanel);
		sl_show_panel.putConstraint(SpringLayout.SOUTH, panel, 5, SpringLayout.SOUTH, optionsPanel);
		sl_show_panel.putConstraint(SpringLayout.EAST, panel, 5, SpringLayout.EAST, optionsPanel);
		panel.setLayout(sl_show_panel);
	}

	/**
	 * The start label's west edge sits 80 px in, and the end and current labels are right-aligned
	 * to its east edge. The three controls share the start chooser's east edge and are stacked in
	 * rows 5 px apart.
	 */
	private void initWestLayout(JPanel datePanel, JLabel labelStart, JLabel labelEnd, JLabel labelCurrent, JTextField currentTimeField) {
		SpringLayout layout = new SpringLayout();
		layout.putConstraint(SpringLayout.WEST, labelStart, 80, SpringLayout.WEST, datePanel);
		layout.putConstraint(SpringLayout.NORTH, labelStart, 8, SpringLayout.NORTH, datePanel);
		layout.putConstraint(SpringLayout.NORTH, startTimeChooser, 5, SpringLayout.NORTH, datePanel);
		layout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, labelStart);
		layout.putConstraint(SpringLayout.NORTH, labelEnd, 5, SpringLayout.SOUTH, startTimeChooser);
		layout.putConstraint(SpringLayout.NORTH, endTimeChooser, 5, SpringLayout.SOUTH, startTimeChooser);
		layout.putConstraint(SpringLayout.EAST, labelEnd, 0, SpringLayout.EAST, labelStart);
		layout.putConstraint(SpringLayout.WEST, endTimeChooser, 5, SpringLayout.EAST, labelEnd);
		layout.putConstraint(SpringLayout.EAST, endTimeChooser, 0, SpringLayout.EAST, startTimeChooser);
		layout.putConstraint(SpringLayout.EAST, labelCurrent, 0, SpringLayout.EAST, labelStart);
		layout.putConstraint(SpringLayout.NORTH, labelCurrent, 5, SpringLayout.SOUTH, endTimeChooser);
		layout.putConstraint(SpringLayout.WEST, currentTimeField, 5, SpringLayout.EAST, labelCurrent);
		layout.putConstraint(SpringLayout.EAST, currentTimeField, 0, SpringLayout.EAST, endTimeChooser);
		layout.putConstraint(SpringLayout.NORTH, currentTimeField, 5, SpringLayout.SOUTH, endTimeChooser);
		layout.putConstraint(SpringLayout.EAST, datePanel, 20, SpringLayout.EAST, currentTimeField);
		layout.putConstraint(SpringLayout.SOUTH, datePanel, 5, SpringLayout.SOUTH, currentTimeField);
		datePanel.setLayout(layout);
	}

	/**
	 * The labels are right-aligned to the threshold label, which sits 15 px from the left, and the
	 * controls start 5 px to its right. From top to bottom, the rows are: interval box, statistics
	 * list, threshold field, hide-percentage row (check box, >= label, higher number, <= label,
	 * lower number), and buttons. The list and the threshold field take their right edge from the
	 * button panel, and the options panel extends 500 px past the buttons.
	 */
	private void initCenterLayout(JPanel optionsPanel, JLabel labelInterval, JLabel labelStatistics, JLabel thresholdLabel,
								  JLabel labelHidePercentage, JLabel greaterEqualLabel, JLabel lessEqualLabel, JTextField thresholdValueField,
								  JPanel statisticsMethodPanel, JButtonPanel buttonPanel) {
		SpringLayout statistics_layout = new SpringLayout();
		statistics_layout.putConstraint(SpringLayout.NORTH, labelInterval, 8, SpringLayout.NORTH, optionsPanel);
		statistics_layout.putConstraint(SpringLayout.EAST, labelInterval, 0, SpringLayout.EAST, thresholdLabel);
		statistics_layout.putConstraint(SpringLayout.NORTH, intervalBox, 5, SpringLayout.NORTH, optionsPanel);
		statistics_layout.putConstraint(SpringLayout.WEST, intervalBox, 5, SpringLayout.EAST, thresholdLabel);
		statistics_layout.putConstraint(SpringLayout.EAST, intervalBox, 0, SpringLayout.EAST, statisticsMethodPanel);
		statistics_layout.putConstraint(SpringLayout.EAST, labelStatistics, 0, SpringLayout.EAST, thresholdLabel);
		statistics_layout.putConstraint(SpringLayout.NORTH, labelStatistics, 5, SpringLayout.SOUTH, intervalBox);
		statistics_layout.putConstraint(SpringLayout.WEST, statisticsMethodPanel, 0, SpringLayout.WEST, intervalBox);
		statistics_layout.putConstraint(SpringLayout.NORTH, statisticsMethodPanel, 5, SpringLayout.SOUTH, intervalBox);
		statistics_layout.putConstraint(SpringLayout.EAST, statisticsMethodPanel, 0, SpringLayout.EAST, buttonPanel);
		statistics_layout.putConstraint(SpringLayout.NORTH, thresholdLabel, 5, SpringLayout.SOUTH, statisticsMethodPanel);
		statistics_layout.putConstraint(SpringLayout.WEST, thresholdLabel, 15, SpringLayout.WEST, optionsPanel);
		statistics_layout.putConstraint(SpringLayout.NORTH, labelHidePercentage, 5, SpringLayout.SOUTH, thresholdLabel);
		// The hide-percentage label ends 5 px left of the list column instead of aligning with the
		// other labels.
		statistics_layout.putConstraint(SpringLayout.EAST, labelHidePercentage, -5, SpringLayout.WEST, statisticsMethodPanel);
		statistics_layout.putConstraint(SpringLayout.WEST, thresholdValueField, 0, SpringLayout.WEST, statisticsMethodPanel);
		statistics_layout.putConstraint(SpringLayout.NORTH, thresholdValueField, 5, SpringLayout.SOUTH, statisticsMethodPanel);
		statistics_layout.putConstraint(SpringLayout.EAST, thresholdValueField, 0, SpringLayout.EAST, buttonPanel);
		statistics_layout.putConstraint(SpringLayout.NORTH, hidePercentageCheckBox, 1, SpringLayout.SOUTH, thresholdValueField);
		statistics_layout.putConstraint(SpringLayout.WEST, hidePercentageCheckBox, 0, SpringLayout.WEST, thresholdValueField);
		statistics_layout.putConstraint(SpringLayout.NORTH, greaterEqualLabel, 2, SpringLayout.SOUTH, thresholdValueField);
		statistics_layout.putConstraint(SpringLayout.WEST, greaterEqualLabel, 5, SpringLayout.EAST, hidePercentageCheckBox);
		statistics_layout.putConstraint(SpringLayout.NORTH, hideHigherPercentageNumber, 2, SpringLayout.SOUTH, thresholdValueField);
		statistics_layout.putConstraint(SpringLayout.WEST, hideHigherPercentageNumber, 0, SpringLayout.EAST, greaterEqualLabel);
		statistics_layout.putConstraint(SpringLayout.NORTH, lessEqualLabel, 2, SpringLayout.SOUTH, thresholdValueField);
		statistics_layout.putConstraint(SpringLayout.WEST, lessEqualLabel, 10, SpringLayout.EAST, hideHigherPercentageNumber);
		statistics_layout.putConstraint(SpringLayout.NORTH, hideLowerPercentageNumber, 2, SpringLayout.SOUTH, thresholdValueField);
		statistics_layout.putConstraint(SpringLayout.WEST, hideLowerPercentageNumber, 0, SpringLayout.EAST, lessEqualLabel);
		statistics_layout.putConstraint(SpringLayout.NORTH, buttonPanel, 2, SpringLayout.SOUTH, hideLowerPercentageNumber);
		statistics_layout.putConstraint(SpringLayout.WEST, buttonPanel, 0, SpringLayout.WEST, hidePercentageCheckBox);
		statistics_layout.putConstraint(SpringLayout.EAST, optionsPanel, 500, SpringLayout.EAST, buttonPanel);
		statistics_layout.putConstraint(SpringLayout.SOUTH, optionsPanel, 5, SpringLayout.SOUTH, buttonPanel);
		optionsPanel.setLayout(statistics_layout);
	}

	/**
	 * Hides the panel, then dispose stops the timer and the thread and saves the settings.
	 */
	private void closeActionListener(final ActionEvent actionEvent) {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Checks the periods before the methods. If the methods then fail, the new periods and table
	 * columns are already in place, but no reload is requested.
	 */
	private void applyActionListener(final ActionEvent actionEvent) {
		if (!applyPeriods()) return;
		if (!applyStatisticMethods()) return;
		timeSeriesInfosDirty.set(true);
	}

	/**
	 * Opens a save dialog in the region directory with the Excel filter preselected and a CSV
	 * filter available. Cancelling, or ending with no file selected, exports nothing.
	 */
	private void exportActionListener(final ActionEvent actionEvent) {
		File currentDir = FewsInstance.getRegionDir();
		JFileChooser selectExportFile = new FastFileChooser(currentDir);
		FileNameExtensionFilter excelFileFilter = new FileNameExtensionFilter("Excel (*.xlsx)", "xlsx", "excel");
		selectExportFile.addChoosableFileFilter(excelFileFilter);
		FileNameExtensionFilter csvFileFilter = new FileNameExtensionFilter("CSV files", "csv", "csv");
		selectExportFile.addChoosableFileFilter(csvFileFilter);
		selectExportFile.setFileFilter(excelFileFilter);
		int returnVal = selectExportFile.showSaveDialog(IntervalStatisticsDialog.this);
		if (returnVal != JFileChooser.APPROVE_OPTION) return;
		File file = selectExportFile.getSelectedFile();
		if (file == null) return;
		exportFile(selectExportFile, csvFileFilter, file);
	}

	/**
	 * The active filter chooses the format, not the file name. With the CSV filter, the table
	 * panel writes the file under the given name. Otherwise ".xlsx" is appended unless the
	 * extension already is xlsx, so "report.csv" chosen under the Excel filter becomes
	 * "report.csv.xlsx". Failures are shown as warning dialogs rather than thrown.
	 */
	private void exportFile(JFileChooser selectExportFile, FileNameExtensionFilter csvFileFilter, File file)  {
		if (selectExportFile.getFileFilter() == csvFileFilter) {
			try {
				timeSeriesInfoTablePanel.writeCsvFile(file);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(IntervalStatisticsDialog.this, "Could not export to CSV due to" + e.getMessage(),
						"Interval statistics", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		try {
			// check if extension is xlsx, else add it
			String extension = WCFileUtils.getExtension(file);
			if (!"xlsx".equals(extension)) file = new File(file.getParentFile(), file.getName() + ".xlsx");

			exportToExcel(file);
		} catch (FileNotFoundException e) {
			// When the exception message says the file is used by another process, the dialog
			// names the file instead of repeating the raw message.
			if (e.getMessage().contains("The process cannot access the file because it is being used by another process")) {
				JOptionPane.showMessageDialog(IntervalStatisticsDialog.this, "Could not export to excel because " + file + " is being used by another process",
						"Interval statistics", JOptionPane.WARNING_MESSAGE);
			}
			else {
				JOptionPane.showMessageDialog(IntervalStatisticsDialog.this, "Could not export to Excel due to" + e.getMessage(),
						"Interval statistics", JOptionPane.WARNING_MESSAGE);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(IntervalStatisticsDialog.this, "Could not export to Excel due to" + e.getMessage(),
					"Interval statistics", JOptionPane.WARNING_MESSAGE);
		}

	}

	/**
	 * Widens the chosen period to interval boundaries, asks the time step for its times, and
	 * builds one sub-period per consecutive pair. The first sub-period starts at the exact chosen
	 * start and the last ends at the exact chosen end. Inner bounds are zone-corrected, and each
	 * inner end is the next corrected start minus 1 ms. For times t0, t1 and t2, this gives
	 * [start, corr(t1)-1] and [corr(t1), end]. Sub-periods whose start lies after their end are
	 * dropped.
	 */
	private boolean applyPeriods() {
		long startTime = startTimeChooser.getDate().getTime();
		long endTime = endTimeChooser.getDate().getTime();
		if (startTime > endTime) {
			JOptionPane.showMessageDialog(IntervalStatisticsDialog.this, "Please make sure start time is before end time.",
					"Interval statistics", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		Period arePeriod = getPeriodForTimeStep(startTime, endTime);
		IntervalComboItem item =  (IntervalComboItem) intervalBox.getSelectedItem();
		assert item != null;
		TimeStep timeStep = item.getTimeStep();
		long[] timesArray = timeStep.createTimesArray(arePeriod);
		// The 500-time limit applies only to calendar intervals, so non-calendar intervals are
		// never rejected here.
		if (timesArray.length > 500 && item.isCalendarUnits()) {
			JOptionPane.showMessageDialog(IntervalStatisticsDialog.this, "Too many columns to show: >500. Please select smaller time window, a larger interval or a non calendar interval.",
					"Interval statistics", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		periods = new Period[timesArray.length - 1];
		for (int i = 0; i < timesArray.length - 1; i++) {
			long periodSt = i == 0 ? startTime : getCorrectedTime(timesArray[i]);
			long periodEnd = i + 1 == timesArray.length - 1 ? endTime : getCorrectedTime(timesArray[i + 1]) - 1;
			if (periodSt <= periodEnd) periods[i] = new Period(periodSt, periodEnd);
		}
		periods = Period.clasz.removeNull(periods);
		// Rebuilds the table's interval columns for the new periods before any reload happens.
		timeSeriesInfoTablePanel.makeIntervalStatisticColumnsVisible(periods, timeStep, item.isCalendarUnits(), attributeDefs);
		return true;
	}

	/**
	 * Widens [startTime, endTime] outward to the selected time step. The zone-corrected start and
	 * end are snapped to the nearest step time. If the snapped start lies after the raw start, the
	 * previous step time of the corrected start is taken instead, and if the snapped end lies
	 * before the raw end, the next step time of the corrected end is taken.
	 */
	private Period getPeriodForTimeStep(long startTime, long endTime) {
		long correctStartTime = getCorrectedTime(startTime);
		long correctEndTime = getCorrectedTime(endTime);
		IntervalComboItem item =  (IntervalComboItem) intervalBox.getSelectedItem();
		assert item != null;
		TimeStep timeStep = item.getTimeStep();
		long newEnd = timeStep.nearestTime(correctEndTime);
		long newSt = timeStep.nearestTime(correctStartTime);
		if (newSt > startTime) newSt = timeStep.previousTime(correctStartTime);
		if (newEnd < endTime) newEnd = timeStep.nextTime(correctEndTime);
		return new Period(newSt, newEnd);
	}

	/**
	 * Subtracts the default zone's offset at that instant, which includes any daylight saving
	 * offset. With an offset of one hour, an instant at 12:00 UTC becomes 11:00 UTC.
	 */
	private static long getCorrectedTime(long time) {
		return time - DEFAULT_TIME_ZONE.getOffset(time);
	}

	/**
	 * An empty threshold passes, while non-empty text must parse as a float; the variable keeps
	 * its odd name. The flags of all checked statistics are ORed together, and a result of zero
	 * means nothing is checked, which shows a warning. On success, the OR is stored in
	 * intervalStatistics.
	 */
	private boolean applyStatisticMethods() {
		String booleanString = thresholdValueField.getText();
		if (booleanString != null && !booleanString.isEmpty()) {
			try {
				Float.parseFloat(booleanString);
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(IntervalStatisticsDialog.this, "Please fill in a valid threshold value instead of " + booleanString,
						"Interval statistics", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		List selectedItems = statisticsMethodList.getCheckedItems();
		long statisticsFlags = 0;
		for (Object selectedItem : selectedItems) {
			statisticsFlags |= ((IntervalStatistic) ((CheckBoxListEntry) selectedItem).getValue()).getIntervalStatisticFlag();
		}
		if (statisticsFlags == 0) {
			JOptionPane.showMessageDialog(IntervalStatisticsDialog.this, Messages.get("IntervalStatisticsDialog.selectStatisticMethodWarning"),
					"Interval statistics", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		intervalStatistics.set(statisticsFlags);
		return true;
	}

	/**
	 * Sets alive to false before stopping the thread, so an Interruption in the load loop ends it.
	 * The settings are saved last, while the widgets they read still hold their values.
	 */
	@Override
	public void dispose() {
		alive = false;
		environment.getDataStore().removeListeners(this);
		if (timeSeriesInfoTablePanel != null) timeSeriesInfoTablePanel.dispose();
		refreshGuiTimer.stop();
		ThreadUtils.stop(new Thread[]{loadThread});
		storeUserSettings();
	}

	/**
	 * Saves the interval key, the checked method keys joined with ';', the hide state and the
	 * lower percentage number. The start and end offsets are saved only when start lies before
	 * end; otherwise the previously saved offsets stay. For example, a start two hours before the
	 * system time is saved as -7200000.
	 */
	private void storeUserSettings() {
		IntervalComboItem selectedTimeStep = (IntervalComboItem) intervalBox.getSelectedItem();
		assert selectedTimeStep != null;
		UserSettings.setString(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, INTERVAL_USER_SETTINGS_VARIABLE, selectedTimeStep.key);
		List selectedItems = statisticsMethodList.getCheckedItems();
		String[] checkedMethods = new String[selectedItems.size()];
		for (int i = 0; i < checkedMethods.length; i++) {
			IntervalStatistic statistic = (IntervalStatistic) ((CheckBoxListEntry) selectedItems.get(i)).getValue();
			checkedMethods[i] = statistic.getKey();
		}
		UserSettings.setString(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, METHODS_USER_SETTINGS_VARIABLE, TextUtils.join(checkedMethods, ';'));
		long currentTime = environment.getSystemTime();
		long startTime = startTimeChooser.getDate().getTime();
		long endTime = endTimeChooser.getDate().getTime();
		if (startTime < endTime) {
			UserSettings.setString(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, RELATIVE_START_TIME_USER_SETTINGS_VARIABLE, String.valueOf(startTime - currentTime));
			UserSettings.setString(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, RELATIVE_END_TIME_USER_SETTINGS_VARIABLE, String.valueOf(endTime - currentTime));
		}
		UserSettings.setBoolean(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, HIDE_PERCENTAGE_ENABLED_USER_SETTINGS_VARIABLE, hidePercentageCheckBox.isSelected());
		UserSettings.setInt(INTERVAL_STATISTICS_DIALOG_USER_SETTINGS_SUBJECT, HIDE_PERCENTAGE_NUMBER_USER_SETTINGS_VARIABLE, hideLowerPercentageNumber.getIntNumber());
	}

	/**
	 * Entry point. The environment and attribute definitions must be set before initGui, which
	 * uses them, and before the load thread starts. The selection supplies the scalar and sample
	 * time series sets and the sum qualifier groups used by every load.
	 */
	@Override
	public void run(final FewsEnvironment environment, final String s) throws Exception {
		this.environment = environment;
		attributeDefs = environment.getRegionConfig().getAttributeDefs();
		yyyyMMdd = FastDateFormat.getInstance("yyyyMMdd", environment.getTimeZone(), Locale.US, null);
		explorerSelection = environment.getSelection();
		timeSeriesSets = explorerSelection.getTimeSeriesSets(true, TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
		sumQualifierGroups = explorerSelection.getSumQualifierGroups();
		initGui(environment);
		refreshGuiTimer.start();
		loadThread.start();
	}

	/**
	 * Returns false once dispose has run.
	 */
	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void toFront() {
		// nothing needs to happen
	}

	/**
	 * Takes the new selection and recomputes the time series sets and qualifier groups the loads
	 * read, then requests a reload. The sub-periods are kept. Later exports also take their filter
	 * and parameter rows from this selection.
	 */
	@Override
	public void setFewsExplorerSelection(final FewsExplorerSelection explorerSelection) {
		this.explorerSelection = explorerSelection;
		timeSeriesSets = this.explorerSelection.getTimeSeriesSets(true, TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
		sumQualifierGroups = this.explorerSelection.getSumQualifierGroups();
		timeSeriesInfosDirty.set(true);
	}

	/**
	 * Sheet layout with n selected filters (n taken as at least 1): title on row 0, filters on rows 2..1+n, then
	 * statistics, interval, period, parameters and threshold on rows 2+n..6+n. The color legend
	 * header is on row 9+n with its five breaks on 10+n..14+n. The table header is on row 16+n and
	 * data starts at row 17+n.
	 */
	private void exportToExcel(File exportFile) throws IOException {
		// The workbook is closed by try-with-resources. The file is opened only after the whole
		// sheet is built, so a failure while building creates no file.
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet(Messages.get("IntervalStatisticsDialog.intervalStatistics"));
			// Bold 14-point font for the title cell.
			Font font = workbook.createFont();
			font.setBold(true);
			font.setFontHeightInPoints((short) 14);
			CellStyle cellStyle = workbook.createCellStyle();
			cellStyle.setFont(font);
			// create color styles for later use
			XSSFCellStyle cellStyle100 = createStyle(workbook, IntervalStatisticsUtils.COLOR_95_100);
			// Each createStyle call also registers its style in colorStyleMap under its colour,
			// which exportTable relies on for percentage cells.
			XSSFCellStyle cellStyle95 = createStyle(workbook, IntervalStatisticsUtils.COLOR_90_95);
			XSSFCellStyle cellStyle90 = createStyle(workbook, IntervalStatisticsUtils.COLOR_80_90);
			XSSFCellStyle cellStyle80 = createStyle(workbook, IntervalStatisticsUtils.COLOR_50_80);
			XSSFCellStyle cellStyle50 = createStyle(workbook, IntervalStatisticsUtils.COLOR_0_50);
			// create cell styles for later use
			XSSFCellStyle headerCellStyle = createHeaderCellStyle(workbook);
			int firstFreeRow = writeSummary(sheet, cellStyle);
			// Legend header, followed by the five class rows below it.
			Row headerRow = sheet.createRow(9 + firstFreeRow);
			Cell cell = headerRow.createCell(0);
			cell.setCellValue(Messages.get("IntervalStatisticsDialog.classColors"));
			cell.setCellStyle(headerCellStyle);
			createClassBreak(sheet, cellStyle100, 10 + firstFreeRow, "100%-95%");
			createClassBreak(sheet, cellStyle95, 11 + firstFreeRow, "95%-90%");
			createClassBreak(sheet, cellStyle90, 12 + firstFreeRow, "90%-80%");
			createClassBreak(sheet, cellStyle80, 13 + firstFreeRow, "80%-50%");
			createClassBreak(sheet, cellStyle50, 14 + firstFreeRow, "50%-0%");
			// The table goes below the legend, using the same filter-count offset.
			exportTable(sheet, createTableHeaderCellStyle(workbook), createTableCellStyle(workbook), firstFreeRow);
			try (FileOutputStream outputStream = new FileOutputStream(exportFile)) {
				workbook.write(outputStream);
			}
		}
	}

	/**
	 * Bold text on a solid yellow fill without borders, used for the legend header cell.
	 */
	private static XSSFCellStyle createHeaderCellStyle(XSSFWorkbook workbook) {
		XSSFCellStyle headerCellStyle = workbook.createCellStyle();
		Font font = workbook.createFont();
		font.setBold(true);
		headerCellStyle.setFont(font);
		headerCellStyle.setFillForegroundColor(new XSSFColor(Color.YELLOW, INDEXED_COLOR_MAP));
		headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		return headerCellStyle;
	}

	/**
	 * The same bold yellow header with thin borders on all four sides, used for the table header
	 * row.
	 */
	private static XSSFCellStyle createTableHeaderCellStyle(XSSFWorkbook workbook) {
		XSSFCellStyle headerCellStyle = workbook.createCellStyle();
		Font font = workbook.createFont();
		font.setBold(true);
		headerCellStyle.setFont(font);
		headerCellStyle.setFillForegroundColor(new XSSFColor(Color.YELLOW, INDEXED_COLOR_MAP));
		headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerCellStyle.setBorderBottom(BorderStyle.THIN);
		headerCellStyle.setBorderTop(BorderStyle.THIN);
		headerCellStyle.setBorderLeft(BorderStyle.THIN);
		headerCellStyle.setBorderRight(BorderStyle.THIN);
		return headerCellStyle;
	}

	/**
	 * Thin borders only, used for ordinary table cells and empty values.
	 */
	private static XSSFCellStyle createTableCellStyle(XSSFWorkbook workbook) {
		XSSFCellStyle cellStyle = workbook.createCellStyle();
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
		return cellStyle;
	}

	/**
	 * Exports the table's visible columns for each row of infos. The same row index selects both
	 * the info and the table model value, and a null info leaves an empty row. In interval
	 * columns, float statistics are written as doubles with NaN left blank. Other statistics are
	 * parsed as integers and, for percentage statistics, filled with the colour style looked up
	 * from colorStyleMap.
	 */
	private void exportTable(Sheet sheet, XSSFCellStyle headerCellStyle, XSSFCellStyle standardCellStyle, int firstFreeRow) {
		int columns = timeSeriesInfoTablePanel.getVisibleColumnCount();
		int rows = infos.size();
		// The header uses each column's local name.
		Row headerRow = sheet.createRow(16 + firstFreeRow);
		for (int column = 0; column < columns; column++) {
			Cell cell = headerRow.createCell(column);
			cell.setCellStyle(headerCellStyle);
			cell.setCellValue(timeSeriesInfoTablePanel.getColumn(column).getLocalName());
		}
		for (int row = 0; row < rows; row++) {
			Row dataRow = sheet.createRow(row + 17 + firstFreeRow);
			TimeSeriesInfo timeSeriesInfo = infos.get(row);
			if (timeSeriesInfo == null) continue;
			boolean isFloatCol = IntervalStatisticsUtils.isFloatStatistic(timeSeriesInfo);
			boolean isPercentage = IntervalStatisticsUtils.isPercentageStatistic(timeSeriesInfo);
			for (int column = 0; column < columns; column++) {
				boolean isIntervalStatisticsCol = timeSeriesInfoTablePanel.getColumn(column) instanceof IntervalStatisticColumn;
				Object value = timeSeriesInfoTablePanel.getValueFromModel(column, row);
				Cell valueCell = dataRow.createCell(column);
				// A missing value still gets a bordered cell, so the table outline stays closed.
				if (value == null) {
					valueCell.setCellStyle(standardCellStyle);
					continue;
				}
				String valueStr = value.toString();
				if (!isIntervalStatisticsCol) {
					valueCell.setCellValue(valueStr);
					valueCell.setCellStyle(standardCellStyle);
				}
				else {
					if (isFloatCol) {
						// Parsed from the displayed text. The variable keeps its name although it
						// holds a double.
						double intValue = Double.parseDouble(valueStr);
						if (!Double.isNaN(intValue)) valueCell.setCellValue(intValue);
						valueCell.setCellStyle(standardCellStyle);
					}
					else {
						// A non-float interval value is parsed from its text as an int.
						valueCell.setCellValue(Integer.parseInt(valueStr));
						if (!isPercentage) valueCell.setCellStyle(standardCellStyle);
						else {
							// The colour is chosen from the value text and the row's statistic,
							// then mapped to the style created for that colour in this workbook.
							Color percentageColor = IntervalStatisticsUtils.getPercentageColor(valueStr, timeSeriesInfo);
							XSSFCellStyle cellStyle = colorStyleMap.get(percentageColor);
							valueCell.setCellStyle(cellStyle);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the legend label in column 0 and an empty cell filled with the class colour in column
	 * 1.
	 */
	private static void createClassBreak(Sheet sheet, XSSFCellStyle cellstyle, int rowNumber, String classBreakLabel) {
		Row row = sheet.createRow(rowNumber);
		Cell cell = row.createCell(0);
		cell.setCellValue(classBreakLabel);
		Cell colorLabelCell = row.createCell(1);
		colorLabelCell.setCellStyle(cellstyle);
	}

	/**
	 * Solid colour fill with thin borders. The style is stored under its colour, replacing any
	 * style left from an earlier export, so the map refers to the current workbook.
	 */
	private XSSFCellStyle createStyle(XSSFWorkbook workbook, Color color) {
		XSSFCellStyle style = workbook.createCellStyle();
		style.setFillForegroundColor(new XSSFColor(color, INDEXED_COLOR_MAP));
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		colorStyleMap.put(color, style);
		return style;
	}

	/**
	 * Returns the number of filter rows (at least one, for the label), which every writer below and
	 * the table use as a row offset.
	 */
	private int writeSummary(Sheet sheet, CellStyle titleCellStyle) {
		// Row 0 holds the title. The writers below place their rows relative to the filter count.
		writeTitle(sheet, titleCellStyle);
		// Row 2 always holds the filters label, so at least one row is reserved even when no
		// filter is selected.
		int filtersAmount = Math.max(writeFilters(sheet), 1);
		writeStatistics(sheet, filtersAmount);
		writeInterval(sheet, filtersAmount);
		writePeriod(sheet, filtersAmount);
		writeParameter(sheet, filtersAmount);
		writeThresholdValue(sheet, filtersAmount);
		return filtersAmount;
	}

	/**
	 * Puts the label and the first filter path in row 2, and each further filter path in column 1
	 * of its own row below. It returns the raw count, which can be 0.
	 */
	private int writeFilters(Sheet sheet) {
		Filters filters = explorerSelection.getExplicitlySelectedFilters();
		int filtersAmount = filters.size();
		Row threshold = sheet.createRow(2);
		Cell thresholdLabel = threshold.createCell(0);
		Cell thresholdValue = threshold.createCell(1);
		thresholdLabel.setCellValue(Messages.get("IntervalStatisticsDialog.filters"));
		if (filtersAmount > 0) thresholdValue.setCellValue(getFilterPathString(filters.get(0)));
		for (int i = 1; i < filtersAmount; i++) {
			Row row = sheet.createRow(2 + i);
			Cell emptyFiltersNames = row.createCell(1);
			emptyFiltersNames.setCellValue(getFilterPathString(filters.get(i)));
		}
		return filtersAmount;
	}

	/**
	 * Row 5+n holds the selected parameter names joined with commas.
	 */
	private void writeParameter(Sheet sheet, int filtersAmount) {
		Row startLabelRow = sheet.createRow(5 + filtersAmount);
		Cell statisticsLabel = startLabelRow.createCell(0);
		statisticsLabel.setCellValue(Messages.get("IntervalStatisticsDialog.parameters"));
		Cell statisticValue = startLabelRow.createCell(1);
		Parameters parameters = explorerSelection.getParameters();
		statisticValue.setCellValue(getParameterNameString(parameters, parameters.size()));
	}

	/**
	 * Row 6+n holds the threshold text as typed, which may be empty.
	 */
	private void writeThresholdValue(Sheet sheet, int filtersAmount) {
		Row startLabelRow = sheet.createRow(6 + filtersAmount);
		Cell statisticsLabel = startLabelRow.createCell(0);
		statisticsLabel.setCellValue(Messages.get("IntervalStatisticsDialog.threshold"));
		Cell statisticValue = startLabelRow.createCell(1);
		statisticValue.setCellValue(thresholdValueField.getText());
	}

	/**
	 * Row 4+n shows the dates from the choosers, not the widened step-aligned period, formatted
	 * yyyyMMdd in the environment's time zone.
	 */
	private void writePeriod(Sheet sheet, int filtersAmount) {
		Row startLabelRow = sheet.createRow(4 + filtersAmount);
		Cell statisticsLabel = startLabelRow.createCell(0);
		statisticsLabel.setCellValue(Messages.get("IntervalStatisticsDialog.period"));
		Cell statisticValue = startLabelRow.createCell(1);
		long startTime = this.startTimeChooser.getDate().getTime();
		long endTime = this.endTimeChooser.getDate().getTime();
		statisticValue.setCellValue(yyyyMMdd.format(startTime) + " - " + yyyyMMdd.format(endTime));
	}

	/**
	 * Row 3+n holds the display label of the selected interval.
	 */
	private void writeInterval(Sheet sheet, int filtersAmount) {
		Row startLabelRow = sheet.createRow(3 + filtersAmount);
		Cell statisticsLabel = startLabelRow.createCell(0);
		statisticsLabel.setCellValue(Messages.get("IntervalStatisticsDialog.interval"));
		Cell statisticValue = startLabelRow.createCell(1);
		IntervalComboItem item = (IntervalComboItem) intervalBox.getSelectedItem();
		assert item != null;
		statisticValue.setCellValue(item.getLabel());
	}

	/**
	 * Row 2+n holds the display texts of the checked statistics, joined with commas and no spaces.
	 */
	private void writeStatistics(Sheet sheet, int filtersAmount) {
		Row startLabelRow = sheet.createRow(2 + filtersAmount);
		Cell statisticsLabel = startLabelRow.createCell(0);
		statisticsLabel.setCellValue(Messages.get("IntervalStatisticsDialog.statistics"));
		Cell statisticValue = startLabelRow.createCell(1);
		StringBuilder builder = new StringBuilder(10);
		List selectedItems = statisticsMethodList.getCheckedItems();
		if (!selectedItems.isEmpty()) {
			builder.append(((CheckBoxListEntry) selectedItems.get(0)).getText());
		}
		for (int i = 1; i < selectedItems.size(); i++) {
			builder.append("," + ((CheckBoxListEntry) selectedItems.get(i)).getText());
		}
		statisticValue.setCellValue(builder.toString());
	}

	/**
	 * Writes the title into cell A1 with the bold 14-point style.
	 */
	private static void writeTitle(Sheet sheet, CellStyle cellStyle) {
		Row row = sheet.createRow(0);
		Cell titleCell = row.createCell(0);
		titleCell.setCellValue(Messages.get("IntervalStatisticsDialog.exportTitle"));
		titleCell.setCellStyle(cellStyle);
	}

	/**
	 * Joins the names of the first filtersAmount parameters with commas. The caller passes
	 * parameters.size(), so all of them are joined.
	 */
	private static String getParameterNameString(Parameters parameters, int filtersAmount) {
		StringBuilder builder = new StringBuilder(5);
		if (filtersAmount > 0) {
			builder.append(((Parameter) parameters.get(0)).getName());
		}
		for (int i = 1; i < filtersAmount; i++) {
			builder.append("," + ((Parameter) parameters.get(i)).getName());
		}
		return builder.toString();
	}


	/**
	 * Walks up the parent chain while the current filter's parent is initialized and the filter is
	 * a sub filter, prefixing each parent as "[name],". For C under B under A, where B and C are
	 * sub filters and A is not, the result is "[A],[B],C".
	 */
	private static String getFilterPathString(Filter filter) {
		StringBuilder filterName = new StringBuilder(filter.getName());
		boolean isSubFilter = filter.isFirstParentFilterInitialized() && filter.isSubFilter();
		while (isSubFilter) {
			filter = filter.getFirstParentFilter();
			filterName.insert(0, "[" + filter.getName() + "],");
			isSubFilter = filter.isFirstParentFilterInitialized() && filter.isSubFilter();
		}
		return filterName.toString();
	}

	/**
	 * Immutable combo entry. toString returns the label the combo shows, the key is used for
	 * saving and for intervalItemMap, and the calendar-units flag is passed to the view, to the
	 * table columns and to the 500-time limit in applyPeriods.
	 */
	private static final class IntervalComboItem {
		private final TimeStep timeStep;
		private final boolean calendarUnits;
		private final String label;
		private final String key;

		/**
		 * The parameters come in the order timeStep, calendarUnits, key, label, which differs from
		 * the field order.
		 */
		private IntervalComboItem(final TimeStep timeStep, final boolean calendarUnits, final String key, final String label) {
			this.timeStep = timeStep;
			this.calendarUnits = calendarUnits;
			this.key = key;
			this.label = label;
		}

		public TimeStep getTimeStep() {
			return timeStep;
		}

		public String getLabel() {
			return label;
		}

		public String getKey() {
			return key;
		}

		@Override
		public String toString() {
			return label;
		}

		private boolean isCalendarUnits() {
			return calendarUnits;
		}
	}

}
