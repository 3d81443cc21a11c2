/*
 * A non-modal dialog that plots a configured expression as one curve per parameter set, lists the
 * expression's variables per set in a table, and writes the values of the selected row back into
 * the module parameters. The chart and the table share one UserDefinedModel, so an edit in a table
 * cell redraws its curve. A 100 ms timer polls the primary time series dialog and moves a red
 * vertical marker to the newest selected value of the configured parameter. A click on the chart
 * drops an "X" annotation at that marker's X and at the clicked Y.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors.userdefined;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.timeseries.LastSelectedTSDValue;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.UserDefinedXYEditor;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LabelNumberFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.ui.RectangleEdge;

/**
 * An editor panel used to adjust model parameters shown in a chart and a table.
 * Editor accepts editor parameters read from the config i.e. expressions for y ,
 * current values for model parameters and range for x.
 */
public class UserDefinedEditorPanel extends JDisposableDialog {
	private UserDefinedModel model;
	private JTablePlus tablePlus;

	/**
	 * Only true while the "Apply To" action runs; it makes applyChanges write to every entry of
	 * piModuleParameters rather than only the one at index.
	 */
	private boolean applyToSelected = false;

	private final PiModuleParameters[] piModuleParameters;

	private final int index;
	private final boolean readOnly;

	private XYPlot xyPlot;
	private TimeSeriesDialog primaryDialog;
	/**
	 * Timestamp of the last value the marker followed; at first it is the opening time, so only
	 * values selected after the dialog opened move the marker.
	 */
	private long time;
	private String parameterId; //if set, the domain marker follows the last selected value of this parameter in the time series dialog


	private final boolean invertXAxis;
	private final float maxValueXAxis;
	private LastSelectedTSDValue lastSelectedTSDValue = null;

	/**
	 * Annotation positions keyed by X, so a second click at the same X replaces the earlier Y.
	 */
	private final Map<Double, Double> markers = new HashMap<Double, Double>();

	public UserDefinedEditorPanel(
		Window parent,
		String title,
		UserDefinedXYEditor userDefinedXYEditorConfig,
		PiModuleParameters[] piModuleParameters,
		int index,
		PiModuleParameters currentPiModuleParameters,
		boolean readOnly) {
		super(parent, title);

		setModal(false);
		WindowUtils.centerToOwner(this);

		this.index = index;
		this.piModuleParameters = piModuleParameters;
		this.readOnly = readOnly;
		invertXAxis = userDefinedXYEditorConfig.isInvertXAxis();
		maxValueXAxis = (float) userDefinedXYEditorConfig.getEndXAxis();

		parameterId = userDefinedXYEditorConfig.getParameterId();
		primaryDialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();
		time = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

		// Row 0 of the model holds the current parameters and row 1 holds the set at index; row 0
		// stays read-only in the model.
		initSwing(userDefinedXYEditorConfig,  new PiModuleParameters[]{ currentPiModuleParameters, piModuleParameters[index]});
	}

	/**
	 * Polls rather than listens: each tick reads the dialog's last selected value, which the mouse
	 * listener also uses, and stops early unless that value is newer than time and belongs to
	 * parameterId.
	 */
	private final Timer updateUiTimer = new Timer(100, event -> {

		if(primaryDialog == null) return;
		lastSelectedTSDValue = primaryDialog.getLastSelectedTSDValue();

		if(lastSelectedTSDValue == null) return;
		long valueTime = lastSelectedTSDValue.getTime();
		if(valueTime <= time) return;

		String selectedParameterId = lastSelectedTSDValue.getTimeSeriesSet().getParameter().getId();
		if(parameterId == null || !TextUtils.equals(selectedParameterId, parameterId)) return;
		double val = lastSelectedTSDValue.getValue();
		time = lastSelectedTSDValue.getTime();
		// Clearing first leaves at most one domain marker on the plot.
		xyPlot.clearDomainMarkers();
		double markerValue = invertValue(val);

		xyPlot.addDomainMarker(new ValueMarkerPlus(markerValue, PredefinedColor.RED.getColor(), new BasicStroke(1.0F)));


	});

	private double invertValue(double val) {
		double markerValue = val;
		// Mirrors the value against the largest X of the plotted data. For example, with a maximum
		// of 10 a value of 3 is placed at 7.
		if(invertXAxis)	markerValue = model.getMaxXValue() - val;
		return markerValue;
	}

	private final ActionListener deleteActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// getSelectedRow gives -1 when nothing is selected; the model ignores any row of 0 or
			// less, so the current row cannot be deleted either.
			int index = tablePlus.getSelectedRow();
			model.deleteRow(index);
		}
	};

	private final ActionListener addActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			model.addRow();
		}
	};

	/**
	 * The flag is reset after the call, so a later plain "Apply" writes only to the set at index
	 * again.
	 */
	private final ActionListener applyToActionListener = event -> {
		applyToSelected = true;
		applyChanges();
		applyToSelected = false;
	};

	/**
	 * Rebuilds all annotations from markers, so the plot always shows exactly the stored entries.
	 */
	private void setAnnotations() {
		xyPlot.clearAnnotations();
		markers.forEach((k, v) -> {
			final XYTextAnnotation annotation = new XYTextAnnotation("X", k, v);
			xyPlot.addAnnotation(annotation);
		});
	}

	private void initSwing(UserDefinedXYEditor userDefinedXYEditorConfig,
		PiModuleParameters[] piModuleParameters) {
		// The X axis title also serves as the expression's variable name for X, because the model
		// writes each X value into the variable of that name.
		model = new UserDefinedModel(
			userDefinedXYEditorConfig.getExpression(),
			userDefinedXYEditorConfig.getXAxisTitle(),
			userDefinedXYEditorConfig.getStartXAxis(),
			userDefinedXYEditorConfig.getEndXAxis(),
			userDefinedXYEditorConfig.getXAxisScaleUnit(),
			userDefinedXYEditorConfig.isInvertXAxis(),
			readOnly);

		setLayout(new BorderLayout());

		final ChartPanelPlus chartPanelPlus = createChartPanel(userDefinedXYEditorConfig, piModuleParameters, model);
		chartPanelPlus.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(lastSelectedTSDValue == null) return;

				// Converts the pixel Y of the click into a data value on the range axis, using the
				// chart's current data area.
				double chartY = xyPlot.getRangeAxis().java2DToValue(e.getY(), chartPanelPlus.getScreenDataArea(), RectangleEdge.LEFT);

				// The X comes from the value the timer last fetched, passed through invertValue so
				// that it lines up with the plotted points. Nothing happens before the timer has
				// fetched any value.
				double key = invertValue(lastSelectedTSDValue.getValue());
				markers.put(key, chartY);
				setAnnotations();
			}
		});
		tablePlus = new JTablePlus();

		GenericTableCellRenderer tableCellRenderer = new GenericTableCellRenderer(tablePlus.getTableHeader().getBackground());
		tablePlus.setDefaultRenderer(Object.class, tableCellRenderer);
		tablePlus.setModel(model);
		JScrollPane scrollPane = new JScrollPane(tablePlus);
		tablePlus.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JButtonPanel buttonPanel = createButtonPanel();

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// Gives the chart 80% of any extra height and the table the rest.
		splitPane.setResizeWeight(0.8);
		splitPane.add(chartPanelPlus, JSplitPane.TOP);
		splitPane.add(scrollPane, JSplitPane.BOTTOM);
		add(splitPane, BorderLayout.CENTER);

		add(buttonPanel, BorderLayout.SOUTH);

		int height = (int) (WindowUtils.getWorkArea(this).getHeight() * 0.7);
		setSize((int) (WindowUtils.getWorkArea(this).getWidth() * 0.7), height);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Started last, because the timer reads xyPlot and the model, which exist only from this
		// point on.
		updateUiTimer.start();
	}

	@Override
	public void dispose() {
		// Stopping the timer ends the polling once the dialog closes.
		updateUiTimer.stop();
		super.dispose();
	}

	private final ActionListener applyActionListener = event -> applyChanges();

	private JButtonPanel createButtonPanel() {
		JButtonPanel buttonPanel = new JButtonPanel(rootPane);
		// Read-only dialogs get only the Cancel button.
		if (!readOnly) {
			buttonPanel.addButton(e -> {
				markers.clear();
				setAnnotations();
			}, "Clear");
			buttonPanel.addButton(addActionListener, "Add");
			buttonPanel.addButton(deleteActionListener, "Delete");
		}
		buttonPanel.addCancelButton(e -> dispose());
		if (!readOnly) {
			buttonPanel.addButton(applyActionListener, "Apply");
			buttonPanel.addButton(applyToActionListener, "Apply To");
		}
		return buttonPanel;
	}

	/**
	 * Reads each variable's value from the selected table row and sets it on the matching
	 * parameter, then closes the dialog. With no selected row it shows a message and leaves the
	 * dialog open.
	 */
	private void applyChanges() {
		int rowIndex = tablePlus.getSelectedRow();
		if (rowIndex == -1) {
			JOptionPane.showMessageDialog(this, "Please select a row with modified parameters to apply");
			return;
		}

		int variableCount = model.getVariableCount();
		String[] ids = new String[variableCount];
		double[] values = new double[variableCount];

		for (int i = 0; i < variableCount; i++) {
			String id = model.getVariableId(i);
			double value = model.getVariableValue(i, rowIndex);
			ids[i] = id;
			values[i] = value;
		}

		for (int j = 0; j < piModuleParameters.length; j++) {
			// Without applyToSelected, only the set at index is changed.
			if (applyToSelected || j == index) {
				for (int i = 0, length = ids.length; i < length; i++) {
					String id = ids[i];
					double value = values[i];
					// for each of the selected piModuleParameters objects, apply the values for all variables of the selected row
					PiModuleParameters piModuleParametersCurrent = piModuleParameters[j];
					// Looks the parameter up by the variable id together with the set's first
					// group id.
					int parameterIndex = piModuleParametersCurrent.getIndexOfParameter(new String[]{id, piModuleParametersCurrent.getGroupId(0)});
					piModuleParametersCurrent.setParameterValue(parameterIndex, value);
				}
			}
		}
		// The dialog closes after a successful apply, so each apply acts only once.
		dispose();
	}

	private ChartPanelPlus createChartPanel(UserDefinedXYEditor userDefinedXYEditorConfig,
		PiModuleParameters[] piModuleParameters, UserDefinedModel model) {
		// Must come before setDataset, because the plot reads series counts from the model and the
		// model's arrays stay null until this call.
		model.setParameterValues(piModuleParameters);

		xyPlot = new XYPlot();
		xyPlot.setDataset(model);

		NumberAxisPlus rangeAxis = new NumberAxisPlus(userDefinedXYEditorConfig.getYAxisTitle());
		rangeAxis.setAutoRange(true);
		Font labelFont = SwingUtils.getFont(Font.PLAIN, 10.0F);
		rangeAxis.setLabelFont(labelFont);
		Font tickLabelFont = SwingUtils.getFont(Font.PLAIN, 9.0F);
		rangeAxis.setTickLabelFont(tickLabelFont);

		// A fixed tick unit puts ticks at the configured scale step rather than at units
		// JFreeChart would pick.
		NumberAxis domainAxis = new NumberAxis(userDefinedXYEditorConfig.getXAxisTitle()) {
			public NumberTickUnit getTickUnit() {
				return new NumberTickUnit(userDefinedXYEditorConfig.getXAxisScaleUnit());
			}

			// The labels undo the inversion. For example, with a largest X of 10, the point drawn
			// at 7 is labelled 3. Labels show at most two decimals.
			public NumberFormat getNumberFormatOverride() {
				final NumberFormat format = new DecimalFormat("##.##");
				return new LabelNumberFormat(Clasz.doubles.emptyArray(), Clasz.strings.emptyArray()) {
					public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
						if(userDefinedXYEditorConfig.isInvertXAxis()) {
							double maxXValue = model.getMaxXValue();
							return new StringBuffer(format.format(maxXValue - number));
						}

						return new StringBuffer(format.format(number));
					}
				};
			}

		};
		domainAxis.setLabelFont(labelFont);
		domainAxis.setTickLabelFont(tickLabelFont);

		xyPlot.setRangeAxis(rangeAxis);
		xyPlot.setDomainAxis(domainAxis);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true) {
			// Draws each series as its 1-based number, which matches the row number in the table's
			// first column.
			public Shape getSeriesShape(int series) {
				return SeriesShapes.getShapeFromText("" + (series + 1), 11);
			}
		};
		xyPlot.setRenderer(renderer);

		JFreeChartPlus chart = new JFreeChartPlus(userDefinedXYEditorConfig.getXAxisParameterId(),
			JFreeChart.DEFAULT_TITLE_FONT, xyPlot, false);
		chart.setBackgroundPaint(PredefinedColor.CHART_BACKGROUND.getColor());

		return new ChartPanelPlus(chart, false, false, false, false, false);
	}
}
