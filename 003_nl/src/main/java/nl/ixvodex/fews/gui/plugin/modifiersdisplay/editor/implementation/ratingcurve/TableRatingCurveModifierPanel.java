/*
 * Provides a Swing editor in which the user edits a table rating curve modifier for a single time
 * series. The host first injects state through the setters (environment, display options, period,
 * editor type, modifier, original array) and then calls run(). run() builds the panel from the
 * rating curve valid at the period start: a read-only table of the original curve, an editable
 * table and a chart. Edits made through the context menu, paste, flag marking or plot clicks
 * change the editable table model. Its change events redraw the chart through a cloned time series
 * array. getEditorResult() compares the edited table and period with the original curve and the
 * existing modifier, and returns either a new TableRatingCurveModifier result or null.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeSeriesDisplayOptionsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.timeseries.LookupTableChartPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.PlotClickEvent;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.RatingCurveHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.table.Messages;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveType;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.swing.ButtonUtils;
import nl.ixvodex.util.swing.JMenuPlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TableRatingCurveModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The three consumer interfaces let the host inject the environment, period and display options.
 * initGui() reads this state, so every setter must run before run().
 */
public class TableRatingCurveModifierPanel extends TimeSeriesEditor implements PeriodConsumer, EnvironmentConsumer, TimeSeriesDisplayOptionsConsumer
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Point size passed to SwingUtils.getFont for the chart's threshold labels; the chart's other
	 * text uses the default font.
	 */
	private static final int DEFAULT_THRESHOLD_LABEL_FONT_SIZE = 9;

	private FewsEnvironment environment = null;
	/**
	 * Stays NONE unless setTimeSeriesDisplayOptions is called before initGui builds the chart with
	 * it.
	 */
	private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;


	private LookupTableChartPanel chartPanel = null;

	private JTable modifierTable = null;
	private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
	private JMenuPlus markMenu = null;

	private JToggleButton originalRatingButton = null;
	private JToggleButton referenceRatingsButton = null;

	/**
	 * Backs the read-only "Original rating curve" table; isTableRatingCurveChanged rebuilds a
	 * modifier from its rows to compare against.
	 */
	private RatingCurveModifierTableModel originalTableModel = null;
	/**
	 * Backs the editable table; every change it fires redraws the chart via modifierTableChanged,
	 * and getEditorResult reads its rows.
	 */
	private RatingCurveModifierTableModel modifierTableModel = null;

	private ModifierType editorType = null;
	/**
	 * The single array injected by setOriginalTimeSeriesArrays; its rating curve at
	 * ratingCurveTimeSeriesIndex is the unedited curve.
	 */
	private TimeSeriesArray originalTimeSeriesArray = null;
	/**
	 * Clone of the original with a MODIFIED RatingCurveHeader; updateChart overwrites its value at
	 * ratingCurveTimeSeriesIndex with the edited curve before each chart update.
	 */
	private TimeSeriesArray modifiedTimeSeriesArray = null;

	/**
	 * Set by readRatingCurve to the last index at or before the period start, or -1 when the array
	 * has none.
	 */
	private int ratingCurveTimeSeriesIndex = -1;
	/**
	 * Captured on the first setPeriod call only, so later calls change period but not this value,
	 * and getEditorResult can detect a period change.
	 */
	private Period originalPeriod = null;
	private Period period = null;


	/**
	 * Copied into the result modifier; taken from the original array at the start index when the
	 * modifier is default, otherwise from the existing modifier.
	 */
	private String ratingCurveComment = null;
	private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;
	/**
	 * Set by initGui when there is no rating curve or when it is a power equation; getEditorResult
	 * then returns null.
	 */
	private boolean panelDisabled = false;



	/**
	 * Summary text is the modifier's type name; the cast means only TableRatingCurveModifier
	 * instances may be passed, and the second argument is not used.
	 */
	public static final DisplayTimeSeriesModifierSummary SUMMARY =
			(modifier, type) -> ((TableRatingCurveModifier)modifier).getType().getName();


	/**
	 * Runs on every selection change of the editable table. It enables menu items for the number
	 * of selected rows and moves the popup to the bottom-right corner of the lead cell, so a
	 * keyboard-opened menu appears next to the selection.
	 */
	private final ListSelectionListener tableSelectionListener = new ListSelectionListener()
	{
		public void valueChanged(ListSelectionEvent e)
		{
			enableContextMenu(modifierTable.getSelectedRows().length);
			// correct popup location
			Rectangle cellRect = modifierTable.getCellRect(modifierTable.getSelectedRow(),
					modifierTable.getSelectedColumn(), true);
			contextMenu.setPopupLocation(cellRect.x + cellRect.width, cellRect.y + cellRect.height);
		}
	};

	private final ActionListener selectAllActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			modifierTable.selectAll();
		}
	};

	/**
	 * Any open cell edit is committed first so the typed value lands in the intended row before
	 * rows shift. Remove stays enabled only while more than two rows exist, the same rule as
	 * enableContextMenu.
	 */
	private final ActionListener insertActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			if (modifierTable.isEditing())
				modifierTable.getCellEditor().stopCellEditing();
			int selectedRow = modifierTable.getSelectedRow();
			if (selectedRow < 0)
				return;
			modifierTableModel.insertRow(selectedRow);
			contextMenu.get(removeActionListener).setEnabled(modifierTableModel.getRowCount() > 2);
			modifierTableModel.fireTableDataChanged();
		}
	};

	/**
	 * Removes all selected rows at once. contextMenu.get(this) looks up this listener's own menu
	 * item, the same item other code finds through removeActionListener.
	 */
	private final ActionListener removeActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			if (modifierTable.isEditing())
				modifierTable.getCellEditor().stopCellEditing();
			int[] selectedRows = modifierTable.getSelectedRows();
			if (selectedRows.length == 0)
				return;
			modifierTableModel.removeRow(selectedRows);
			contextMenu.get(this).setEnabled(modifierTableModel.getRowCount() > 2);
			modifierTableModel.fireTableDataChanged();
		}
	};

	private final ActionListener copyActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			new TableRatingCurveClipboard(modifierTable).copy();
		}
	};

	/**
	 * The paste runs in a later event-queue turn so the wait cursor can be painted first; the
	 * finally block restores the default cursor even when paste throws.
	 */
	private final ActionListener pasteActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			modifierTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					try
					{
						paste();
					}
					finally
					{
						modifierTable.setCursor(null);
					}
				}
			});
		}
	};

	/**
	 * The three mark listeners differ only in the flag they pass to setFlag for the selected rows.
	 */
	private final ActionListener markReliableActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			setFlag(Flag.CORRECTED_RELIABLE);
		}
	};

	private final ActionListener markDoubtfulActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			setFlag(Flag.CORRECTED_DOUBTFUL);
		}
	};

	private final ActionListener markUnreliableActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			setFlag(Flag.CORRECTED_UNRELIABLE);
		}
	};


	@Override
	public void setEnvironment(FewsEnvironment environment)
	{
		this.environment = environment;
	}

	@Override
	public void setTimeSeriesDisplayOptions(TimeSeriesDisplayOptions timeSeriesDisplayOptions)
	{
		this.timeSeriesDisplayOptions = timeSeriesDisplayOptions;
	}

	@Override
	public void setReferenceTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays)
	{
		// Rating curve does not have reference time series
	}

	/**
	 * Each call replaces period, but only the first call sets originalPeriod.
	 */
	@Override
	public void setPeriod(final Period timeSeriesPeriod)
	{
		this.period = timeSeriesPeriod;
		if (originalPeriod == null)
			originalPeriod = timeSeriesPeriod;
	}

	@Override
	public void setEditorType(final ModifierType editorType)
	{
		if (editorType == null)
			throw new IllegalArgumentException("editorType == null");
		this.editorType = editorType;
	}

	@Override
	public ModifierType getEditorType()
	{
		if (editorType == null)
			throw new IllegalStateException("ModifiersEditor not initialized properly yet. Use first method setEditorType ! ");

		return editorType;
	}

	//edited when there is a result to store
	@Override
	public boolean isEdited()
	{
		return getEditorResult() != null;
	}

	@Override
	public void run()
	{
		initGui();
	}

	@Override
	public void setModifier(final DisplayTimeSeriesModifier displayTimeSeriesModifier)
	{
		this.displayTimeSeriesModifier = displayTimeSeriesModifier;
	}

	@Override
	public TimeSeriesEditorResults getEditorResult()
	{
		// Without a built table there is nothing to store.
		if (panelDisabled)
			return null;

		boolean isPeriodChanged = !period.equals(originalPeriod);

		// No edits
		if (!modifierTableModel.isTableChanged() && !isPeriodChanged)
			return null;

		// The ascending variants are used both here and in modifierTableChanged, so the stored
		// curve matches the one drawn in the chart.
		float[] stages = modifierTableModel.getStagesEnsureAscendingValues();
		float[] discharges = modifierTableModel.getDischargesEnsureAscendingValues();

		final TableRatingCurveModifier timeSeriesModifier;
		try
		{
			// This trial modifier uses Period.NEVER and a null comment, so only table content
			// matters when isTableRatingCurveChanged compares it with reference modifiers built
			// the same way. The constructor throwing is how a non-ascending table is detected.
			timeSeriesModifier =
					new TableRatingCurveModifier(Period.NEVER, null, stages, discharges, modifierTableModel.getFlags());
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog((WindowUtils.findTopWindow()), "Rating curve is not correct, stages or discharges are probably not ascending !  Message details:  " + e.getMessage());
			return null;
		}

		// Table rows may be touched yet end up equal to the original or the existing modifier;
		// unless the period also moved, that is not an edit.
		if (!isTableRatingCurveChanged(timeSeriesModifier) && !isPeriodChanged)
			return null;

		// The stored modifier carries the current period and the comment captured in initGui.
		TableRatingCurveModifier modifier =
				new TableRatingCurveModifier(period, ratingCurveComment, stages, discharges, modifierTableModel.getFlags());

		// Editor type and time series sets come from the injected modifier, so setModifier must
		// have been called.
		return new TimeSeriesEditorResults(displayTimeSeriesModifier.getModifierEditorType(), modifier, displayTimeSeriesModifier.getTimeSeriesSets());
	}

	/**
	 * filteredArrays is not used; exactly one displayed array is accepted and any other count
	 * throws.
	 */
	@Override
	public void setOriginalTimeSeriesArrays(final TimeSeriesArrays displayedTimeSeriesArrays, final TimeSeriesArrays filteredArrays)
	{
		if (displayedTimeSeriesArrays.size() != 1)
			throw new RuntimeException("Only one time series array is allowed to be injected in the rating curve panel");
		originalTimeSeriesArray = displayedTimeSeriesArrays.get(0);

	}

	@Override
	public void updateOriginalTimeSeriesArrays(TimeSeriesArrays updateTimeSeriesArrays, TimeSeriesArrays ignoredVar)
	{
		// Ignored for the rating curve
	}


	@Override
	public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays defaultValueTimeSeriesArrays)
	{
		//not implemented
	}


	/**
	 * Order matters here: readRatingCurve sets ratingCurveTimeSeriesIndex, which the header time,
	 * the clone and every chart update depend on.
	 */
	private void initGui()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		JPanel ratingCurvePanel = new JPanel();
		ratingCurvePanel.setLayout(new BoxLayout(ratingCurvePanel, BoxLayout.X_AXIS));

		RatingCurve ratingCurve = readRatingCurve(originalTimeSeriesArray, period.getStartTime());

		// No rating curve at or before the period start
		if (ratingCurve == null)
		{
			// The panel stays empty and getEditorResult returns null.
			panelDisabled = true;
			return;
		}

		// Only table curves can be edited; a power-equation curve shows an explanatory label
		// instead.
		if (ratingCurve.getType() == RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION)
		{
			panelDisabled = true;

			JPanel disabledPanel = new JPanel(new BorderLayout());
			disabledPanel.add(new JLabel(
					"Modifier Display supports only table rating curve. Rating curve with stageToDischargePowerEquation(s) cannot be modified"), BorderLayout.CENTER);
			add(disabledPanel);
			return;
		}


		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)originalTimeSeriesArray.getHeader();
		String[] tableColumnHeaders = createTableColumnHeaders(header);
		DecimalFormat[] decimalFormats = createTableColumnDecimalFormats(header);

		//Original rating curve table
		originalTableModel = new RatingCurveModifierTableModel(false, decimalFormats, tableColumnHeaders);
		JTable originalTimeSeriesTable = createTable(originalTableModel, false);
		JPanel originalRatingCurvePanel = createContentPanel("Original rating curve table");
		JScrollPane originalRatingCurveTableScrollPane = new JScrollPane();
		originalRatingCurvePanel.add(originalRatingCurveTableScrollPane, BorderLayout.CENTER);
		originalRatingCurveTableScrollPane.getViewport().add(originalTimeSeriesTable, null);
		ratingCurvePanel.add(originalRatingCurvePanel);

		// Reset before it is reassigned below from the original array or from the existing
		// modifier.
		ratingCurveComment = null;
		// Stages, discharges and flags are read into arrays of the curve's size and fill the
		// original table; for a default modifier the same arrays also seed the editable table.
		int count = ratingCurve.size();
		float[] originalStages = new float[count];
		ratingCurve.readStages(originalStages);
		final float[] originalDischarges = new float[count];
		ratingCurve.readDischarges(originalDischarges);
		byte[] flags = new byte[count];
		ratingCurve.readFlags(flags);

		((RatingCurveModifierTableModel)originalTimeSeriesTable.getModel()).setRows(originalStages, originalDischarges, flags);

		chartPanel = new LookupTableChartPanel(environment.getRegionConfig(),
				timeSeriesDisplayOptions,
				getLocalDatumName(),
				getGlobalDatumName(),
				SwingUtils.getDefaultFont(),
				SwingUtils.getFont(DEFAULT_THRESHOLD_LABEL_FONT_SIZE),
				environment.getDateFormat()
		);

		// The zoom extent is frozen so that redraws after each edit do not rescale the axes under
		// the user; the chart's own table is hidden because the editable table takes its place.
		chartPanel.setFreezeZoomExtent(true);
		chartPanel.setTableBeanVisible(false);
		final TimeSeriesChartBean chartBean = chartPanel.createEmptyChart(environment.getRegionConfig());
		// Clicks on the plot add or remove points; see plotClickListener.
		chartBean.addPlotClickedListener(event -> plotClickListener((PlotClickEvent)event));
		
		chartBean.setEditingMode(true);

		FewsTimeSeriesHeader originalHeader = (FewsTimeSeriesHeader)originalTimeSeriesArray.getHeader();
		// The time of the rating curve in use is formatted into the modified series header.
		String time = environment.getDateFormat().format(originalTimeSeriesArray.getTime(ratingCurveTimeSeriesIndex));
		RatingCurveHeader lookUpTableHeader =
				new RatingCurveHeader(originalHeader, RatingCurveHeader.Type.MODIFIED, time);

		modifiedTimeSeriesArray = originalTimeSeriesArray.clone(lookUpTableHeader);
		modifierTableModel = new RatingCurveModifierTableModel(true, decimalFormats, tableColumnHeaders);
		modifierTable = createTable(modifierTableModel, true);
		modifierTable.getSelectionModel().addListSelectionListener(tableSelectionListener);


		// The injected modifier's first entry is cast, so it must be a TableRatingCurveModifier.
		TableRatingCurveModifier defaultTableRatingCurveModifier = (TableRatingCurveModifier)displayTimeSeriesModifier.getFirstTimeSeriesModifier();


		//default modifier: start from the original rating curve
		if (defaultTableRatingCurveModifier.isDefault())
		{
			updateChart(originalStages, originalDischarges);
			modifierTableModel.setRows(originalStages, originalDischarges, flags);

			final int timeSeriesIndex = originalTimeSeriesArray.lastIndexBeforeOrAtTime(period.getStartTime());
			if (timeSeriesIndex != -1)
			{
				ratingCurveComment = originalTimeSeriesArray.getComment(timeSeriesIndex);
			}
		}
		else
		{
			//edit the existing modifier
			updateChart(defaultTableRatingCurveModifier.getStages(), defaultTableRatingCurveModifier.getDischarges());
			modifierTableModel.setRows(defaultTableRatingCurveModifier.getStages(),
					defaultTableRatingCurveModifier.getDischarges(),
					defaultTableRatingCurveModifier.getFlags());
			ratingCurveComment = defaultTableRatingCurveModifier.getComment();
		}

		JPanel resultingRatingCurvePanel = createContentPanel("Modified rating curve table");
		JScrollPane resultingRatingCurveTableScrollPane = new JScrollPane();
		resultingRatingCurvePanel.add(resultingRatingCurveTableScrollPane, BorderLayout.CENTER);
		resultingRatingCurveTableScrollPane.getViewport().add(modifierTable, null);

		
		JPanel chartPanelWithToolBar = new JPanel(new BorderLayout());
		chartPanelWithToolBar.add(createChartToolBar(), BorderLayout.NORTH);
		chartPanelWithToolBar.add(chartBean, BorderLayout.CENTER);

		ratingCurvePanel.add(resultingRatingCurvePanel);
		ratingCurvePanel.add(chartPanelWithToolBar);
		add(ratingCurvePanel);

		// The model listener is added only after setRows, so the initial fill does not trigger a
		// second chart redraw; enableContextMenu(0) disables Insert, Remove and Mark until a row
		// is selected.
		initContextMenu(modifierTable);
		enableContextMenu(0);

		modifierTableModel.addTableModelListener(this::modifierTableChanged);

		repaint();
	}

	/**
	 * Both toggle buttons share showOriginalAndReferenceRatings, which reads the state of both
	 * buttons on each click.
	 */
	private JToolBarPlus createChartToolBar()
	{
		JToolBarPlus toolBar = new JToolBarPlus();
		toolBar.setIconResource(getClass(), "icons");

		originalRatingButton = toolBar.add("ratingCurve.gif", "Show original rating curve", null,
				this::showOriginalAndReferenceRatings, false, "rcOriginal");

		referenceRatingsButton = toolBar.add("ratingCurve.gif", "Show reference rating curves", null,
				this::showOriginalAndReferenceRatings, false, "rcReference");


		return toolBar;
	}

	/**
	 * A single shared DefaultCellEditor serves every column; the renderer receives the editable
	 * flag so the two tables can be drawn differently.
	 */
	private static JTable createTable(RatingCurveModifierTableModel tableModel, boolean isEditable)
	{
		JTablePlus table = new JTablePlus();
		SwingUtils.fixDecimalKey(table);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setModel(tableModel);

		RatingCurveTableCellRenderer cellRenderer = new RatingCurveTableCellRenderer(isEditable);
		table.setDefaultRenderer(Object.class, cellRenderer);
		DefaultCellEditor cellEditor = createCellEditor(table.getFont());
		for (int i = 0, n = table.getColumnModel().getColumnCount(); i < n; i++)
		{
			table.getColumnModel().getColumn(i).setCellEditor(cellEditor);
		}
		return table;
	}

	/**
	 * Minimum and preferred sizes are kept at 150 by 1, so the horizontal BoxLayout sizes panels
	 * mainly from the available space rather than from the table content.
	 */
	private static JPanel createContentPanel(String title)
	{
		JPanel contentPanel = new JPanel(new BorderLayout());
		JLabel headerLabel = new JLabel(title, SwingConstants.CENTER);

		contentPanel.add(headerLabel, BorderLayout.NORTH);
		contentPanel.setMinimumSize(new Dimension(150, 1));
		contentPanel.setPreferredSize(new Dimension(150, 1));
		return contentPanel;
	}

	/**
	 * The menu is bound to the given table as its invoker, and its keystrokes are registered as
	 * well, so the shortcuts work without the menu being open.
	 */
	private void initContextMenu(final JTable editTable)
	{
		contextMenu.setIconResource(getClass(), "icons");
		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.setInvoker(editTable);
		contextMenu.registerAsContextMenu();

		contextMenu.add("Select all", KeyStrokes.CTRL_A, selectAllActionListener);
		contextMenu.add("Insert", KeyStrokes.INSERT, insertActionListener);
		contextMenu.add("Remove", KeyStrokes.CTRL_BACK_SPACE, removeActionListener);
		contextMenu.add("Copy", KeyStrokes.CTRL_C, "copy.gif", copyActionListener);
		contextMenu.add("Paste", KeyStrokes.CTRL_V, "paste.gif", pasteActionListener);


		JPopupMenu.Separator separator = new JPopupMenu.Separator();
		contextMenu.add(separator);

		markMenu = contextMenu.addMenu(Messages.get("mark"));
		markMenu.add(Messages.get("mark.reliable"), KeyStrokes.CTRL_R, markReliableActionListener);
		markMenu.add(Messages.get("mark.doubtful"), KeyStrokes.CTRL_D, markDoubtfulActionListener);
		markMenu.add(Messages.get("mark.unreliable"), KeyStrokes.CTRL_U, markUnreliableActionListener);
	}


	/**
	 * Insert needs exactly one selected row because insertRow takes a single position. Remove
	 * needs a selection and more than two rows. For example, with 3 rows and 1 selected Remove is
	 * enabled, and with 2 rows it is not.
	 */
	private void enableContextMenu(final int nrSelectedCells)
	{
		contextMenu.get(insertActionListener).setEnabled(nrSelectedCells == 1);
		contextMenu.get(removeActionListener).setEnabled(nrSelectedCells > 0 && modifierTableModel.getRowCount() > 2);
		markMenu.setEnabled(nrSelectedCells > 0);
	}

	/**
	 * Column titles take the form "group name (unit)", stage first and discharge second, the same
	 * order as the decimal formats.
	 */
	private static String[] createTableColumnHeaders(FewsTimeSeriesHeader header)
	{
		String stageColumnHeader =
				createHeader(header.getRatingCurveStageParameter(), header.getRatingCurveStageUnit());
		String dischargeColumnHeader =
				createHeader(header.getRatingCurveDischargeParameter(), header.getRatingCurveDischargeUnit());
		return new String[]{stageColumnHeader, dischargeColumnHeader};
	}

	private static String createHeader(Parameter parameter, String unit)
	{
		return parameter.getGroup().getName() + " (" + unit + ")";
	}

	/**
	 * When the parameter's resolution gives no decimal count, stages default to 2 decimals and
	 * discharges to 3.
	 */
	private static DecimalFormat[] createTableColumnDecimalFormats(FewsTimeSeriesHeader header)
	{
		DecimalFormat stageColumnDecimalFormat = createTableColumnDecimalFormat(
				TextUtils.getMaxNumberOfDecimalsFromResolution(
						header.getRatingCurveStageParameter().getValueResolution()), 2);
		DecimalFormat dischargeColumnDecimalFormat = createTableColumnDecimalFormat(
				TextUtils.getMaxNumberOfDecimalsFromResolution(
						header.getRatingCurveDischargeParameter().getValueResolution()), 3);
		return new DecimalFormat[]{stageColumnDecimalFormat, dischargeColumnDecimalFormat};
	}

	/**
	 * Setting both the minimum and maximum fraction digits overrides the pattern's own digits. For
	 * example, 12.3456 shows as "12.35" with 2 decimals and as "12.346" with the default of 3.
	 */
	private static DecimalFormat createTableColumnDecimalFormat(int maxNrDecimals, int defaultNrDecimals)
	{
		DecimalFormat decimalFormat = new DecimalFormat("0.000##");
		if (maxNrDecimals == Integer.MAX_VALUE)
		{
			decimalFormat.setMinimumFractionDigits(defaultNrDecimals);
			decimalFormat.setMaximumFractionDigits(defaultNrDecimals);
		}
		else
		{
			decimalFormat.setMinimumFractionDigits(maxNrDecimals);
			decimalFormat.setMaximumFractionDigits(maxNrDecimals);
		}
		return decimalFormat;
	}

	/**
	 * The editor text is right-aligned to match numeric cells, and fixDecimalKey is applied here
	 * as well as on the table.
	 */
	private static DefaultCellEditor createCellEditor(Font tableFont)
	{
		JTextField cellEditor = new JTextField();
		cellEditor.setFont(tableFont);
		cellEditor.setHorizontalAlignment(SwingConstants.TRAILING);
		cellEditor.setBorder(new LineBorder(PredefinedColor.TEXT_BORDER.getColor()));
		SwingUtils.fixDecimalKey(cellEditor);
		return new DefaultCellEditor(cellEditor);
	}

	/**
	 * Firing the data-changed event also triggers modifierTableChanged and redraws the chart.
	 */
	private void setFlag(final Flag flag)
	{
		int[] selectedRows = modifierTable.getSelectedRows();
		if (selectedRows.length == 0)
			return;
		modifierTableModel.setFlag(selectedRows, flag);
		modifierTableModel.fireTableDataChanged();
	}

	/**
	 * Returns true only when the edited table differs from both the original curve and the
	 * existing modifier. An original table the constructor rejects counts as different. All three
	 * modifiers use Period.NEVER and a null comment, so only the rows are compared.
	 */
	private boolean isTableRatingCurveChanged(TableRatingCurveModifier userGeneratedTableRatingCurveModifier)
	{

		TableRatingCurveModifier tableRatingCurveModifier;
		try
		{
			//the  original table might not be properly ascending
			tableRatingCurveModifier =
					new TableRatingCurveModifier(Period.NEVER, null, originalTableModel.getStages(),
							originalTableModel.getDischarges(), originalTableModel.getFlags());
		}
		catch (Exception e)
		{
			//this table is not equal to the user generated
			return true;
		}

		if (tableRatingCurveModifier.equals(userGeneratedTableRatingCurveModifier))
			return false;

		TableRatingCurveModifier defaultTableRatingCurveModifier =
				(TableRatingCurveModifier)displayTimeSeriesModifier.getFirstTimeSeriesModifier();

		// Create a default rating curve modifier
		TableRatingCurveModifier defaultRatingCurveModifier =
				new TableRatingCurveModifier(Period.NEVER, null, defaultTableRatingCurveModifier.getStages(),
						defaultTableRatingCurveModifier.getDischarges(), defaultTableRatingCurveModifier.getFlags());

		return (!defaultRatingCurveModifier.equals(userGeneratedTableRatingCurveModifier));
	}

	/**
	 * Only the first clipboard line is checked for cells; empty later lines are skipped without
	 * advancing the target row.
	 */
	private void paste()
	{
		// Stop any editing
		if (modifierTable.isEditing())
			modifierTable.getCellEditor().stopCellEditing();
		String[] lines = TableRatingCurveClipboard.readLinesFromClipboard();
		if (lines == null)
			return;
		String[] cells = TextUtils.split(lines[0], '\t', '"');
		if (cells.length == 0)
			return;
		int row = modifierTable.getSelectedRow();
		if (row < 0)
			return;

		// Rows are appended so that every line fits. For example, with 10 rows, row 8 selected and
		// 5 lines, 8 + 5 - 10 = 3 rows are appended.
		if (row + lines.length > modifierTable.getRowCount())
			modifierTableModel.appendRows(row + lines.length - modifierTable.getRowCount());

		for (String line : lines)
		{
			cells = TextUtils.split(line, '\t', '"');
			if (cells.length == 0)
				continue;
			pasteRow(row, cells);
			row++;
		}
		modifierTableModel.fireTableDataChanged();
	}

	/**
	 * Stops at the last clipboard cell or the last column, whichever comes first. A line with 3
	 * cells in a 2-column table drops its third cell, and a line with 1 cell fills only the stage
	 * column.
	 */
	private void pasteRow(int row, String[] cells)
	{
		for (int i = 0, n = modifierTable.getColumnModel().getColumnCount(); i < n; i++)
		{
			pasteCell(cells[i], row, i);
			if (i == cells.length - 1)
				return;
		}
	}

	/**
	 * Cells that are not editable are left unchanged, and the value is passed on as text for the
	 * model to parse.
	 */
	private void pasteCell(String value, int row, int column)
	{
		if (!modifierTable.isCellEditable(row, column))
			return;
		modifierTable.setValueAt(value, row, column);
	}

	/**
	 * Besides returning the curve, this records ratingCurveTimeSeriesIndex, which initGui,
	 * updateChart and showOriginalAndReferenceRatings all use later.
	 */
	private RatingCurve readRatingCurve(final TimeSeriesArray originalTsa, final long startTime)
	{
		ratingCurveTimeSeriesIndex = originalTsa.lastIndexBeforeOrAtTime(startTime);
		if (ratingCurveTimeSeriesIndex == -1)
		{
			log.info("No rating curve found for " + originalTsa.getHeader().getLocationId());
			return null;
		}

		return originalTsa.getRatingCurve(ratingCurveTimeSeriesIndex);
	}

	/**
	 * Every model event redraws from the ascending-ordered values, matching what getEditorResult
	 * would store.
	 */
	private void modifierTableChanged(final TableModelEvent e)
	{
		updateChart(modifierTableModel.getStagesEnsureAscendingValues(),
				modifierTableModel.getDischargesEnsureAscendingValues());
	}

	/**
	 * If TableRatingCurve rejects the values, the method returns early and the chart keeps its
	 * last valid curve.
	 */
	private void updateChart(float[] stages, float[] discharges)
	{
		TableRatingCurve tableRatingCurve = null;
		try
		{
			tableRatingCurve = new TableRatingCurve(stages, discharges);
		}
		catch (Exception e)
		{
			return;
		}
		modifiedTimeSeriesArray.setValue(ratingCurveTimeSeriesIndex, tableRatingCurve);
		chartPanel.update(new TimeSeriesArrays<>(modifiedTimeSeriesArray),
				new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0),
				new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0),
				this.environment.getSystemTime(),
				true,
				false,
				true);
	}

	/**
	 * Stage is taken from the Y value and discharge from the X value. A Ctrl-click removes the row
	 * at the clicked stage, and only when an existing point was hit; a plain click inserts a
	 * point.
	 */
	private void plotClickListener(final PlotClickEvent e)
	{
		if (modifierTable.isEditing())
			modifierTable.getCellEditor().stopCellEditing();

		float stage = (float)e.getYValue();
		float discharge = (float)e.getXValue();
		if (e.isCtrlKeyDown())
		{
			if (!e.isValueClicked())
				return;
			modifierTableModel.removeRow(stage);
		}
		else
			modifierTableModel.insertRow(stage, discharge);

		contextMenu.get(removeActionListener).setEnabled(modifierTableModel.getRowCount() > 2);
		modifierTableModel.fireTableDataChanged();

	}

	/**
	 * With neither button selected the legend and reference curves are cleared; otherwise
	 * RatingCurveModifierUtil collects the curves for this location and time. The chart is redrawn
	 * in both cases.
	 */
	private void showOriginalAndReferenceRatings(final ActionEvent e)
	{
		boolean showOriginal = ButtonUtils.isSelected(originalRatingButton);
		boolean showReference = ButtonUtils.isSelected(referenceRatingsButton);

		if (!showOriginal && !showReference)
		{
			chartPanel.setLegendVisible(false);
			chartPanel.setReferenceRatingTimeSeriesArrays(new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0));
		}
		else
		{
			chartPanel.setLegendVisible(true);
			TimeSeriesArrays<FewsTimeSeriesHeader> ratings =
					RatingCurveModifierUtil.getAllForLocation(environment,
							(FewsTimeSeriesHeader)modifiedTimeSeriesArray.getHeader(),
							modifiedTimeSeriesArray.getTime(ratingCurveTimeSeriesIndex),
							showOriginal,
							showReference);

			chartPanel.setReferenceRatingTimeSeriesArrays(ratings);
		}

		chartPanel.update(new TimeSeriesArrays<>(modifiedTimeSeriesArray),
				new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0),
				new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0),
				this.environment.getSystemTime(),
				true,
				false,
				true);
	}

	private String getGlobalDatumName()
	{
		final String globalDatum = environment.getGlobalDatum();
		// A fixed label is used when the environment gives an empty global datum.
		return globalDatum.length() < 1 ? "Ordnance Datum" : globalDatum;
	}

	private String getLocalDatumName()
	{
		final String localDatum = environment.getLocalDatum();
		// A fixed label is used when the local datum is null or empty.
		return localDatum == null || localDatum.isEmpty() ? "Local Datum" : localDatum;
	}
}
