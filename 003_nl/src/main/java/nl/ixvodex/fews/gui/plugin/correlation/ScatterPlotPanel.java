/*
 * Shows a correlation chart, as a scatter plot or a travel-time plot, above an information grid
 * that follows the mouse and the user's selection. The constructor registers the panel with the
 * selection model, then builds the chart bean and the grid. Mouse moves fill the cursor fields and
 * evaluate the controller's regression at the cursor x. A single click records a selection. Each
 * model change re-reads the axis captions, decides whether the zoom is kept, clears the cursor and
 * selection values, shows equation widgets only for scatter plots and rebuilds the chart, while an
 * inner listener supplies the chart's styling, thresholds and captions from the model.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.correlation.chart.CorrelationChartBean;
import nl.ixvodex.fews.gui.plugin.correlation.chart.CorrelationChartBeanListener;
import nl.ixvodex.fews.gui.plugin.correlation.chart.CorrelationChartModel;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.correlation.TravelTimeFormat;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.fews.util.display.CorrelationDisplayOptions;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Registers itself as a change listener on the given model, so every selection change arrives
 * through correlationEventSelectionModelChanged.
 */
public class ScatterPlotPanel extends JPanel implements CorrelationEventSelectionModelChangeListener {
	//InternalParameters
	private final CorrelationEventSelectionModel model;
	/**
	 * Captured once from the panel's font at construction and used only to measure caption text
	 * when it is shortened to fit a field.
	 */
	private final FontRenderContext fontRenderContext;

	private Messages messages;

	private CorrelationChartBean correlationChartBean;

	/**
	 * Starts at -1 so the first mouse move repaints. If the chart returns NaN, the inequality test
	 * is always true, so every move repaints.
	 */
	private double prevXMousePos = -1;
	private double prevYMousePos = -1;

	private JFormattedTextField cursorYField;
	private JFormattedTextField cursorXField;
	private JFormattedTextField equationYField;
	private JFormattedTextField goodnessField;
	private JFormattedTextField selectionYField;
	private JFormattedTextField selectionXField;
	private JTextField equationField = new JTextField();
	private JTextField forecastField = new JTextField();
	private JTextField travelTimeField = new JTextField();
	private JTextField supportField = new JTextField();
	/**
	 * These four fields record the plot state at the last handled model change. The next change
	 * compares against them to decide whether the fixed scale may stay. The upstream selection is
	 * compared by reference.
	 */
	private Object currentSelectedUpstreamLocation;
	private Object currentPlotType;
	private boolean currentShowDisplayUnits;
	private boolean currentShowLocalDatum;
	private JLabel equationLabel;
	private JLabel equationFunctionLabel ;
	private JLabel fitLabel ;
	private RegressionChartBeanListener regressionChartBeanListener;
	private JLabel forecastLabel;
	private JLabel supportLabel;

	/**
	 * messages must be assigned before init runs, because init reads every label text and mnemonic
	 * through it.
	 */
	public ScatterPlotPanel(CorrelationEventSelectionModel model) {
		if (model == null) throw new IllegalArgumentException("model == null");
		this.model = model;
		this.model.addCorrelationEventSelectionModelChangeListener(this);
		this.messages = CorrelationDialog.getLanguage();

		fontRenderContext = this.getFontMetrics(this.getFont()).getFontRenderContext();
		init();
	}

	/**
	 * The listener is stored in a field because correlationEventSelectionModelChanged also asks it
	 * for the axis captions. The chart model wraps the same selection model that this panel
	 * listens to.
	 */
	private void initChartBean() {
		correlationChartBean = new CorrelationChartBean();
		regressionChartBeanListener = new RegressionChartBeanListener();
		correlationChartBean.addListener(regressionChartBeanListener);

		// 600 by 400 pixels is only a preferred size; the BorderLayout centre gives the chart
		// whatever space remains.
		correlationChartBean.setPreferredSize(new Dimension(600, 400));

		correlationChartBean.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				mouseMoved_actionPerformed(e);

				// Repaints when either chart coordinate differs from the last repainted one;
				// the stored position is updated only at that point.
				if (prevXMousePos != correlationChartBean.getCurrentX(e) || prevYMousePos != correlationChartBean.getCurrentY(e)) {
					// The last position is updated only after a repaint, so moves that map to the
					// same chart coordinates cause no repaint.
					correlationChartBean.revalidate();
					correlationChartBean.repaint();
					prevXMousePos = correlationChartBean.getCurrentX(e);
					prevYMousePos = correlationChartBean.getCurrentY(e);
				}
			}
		});

		correlationChartBean.addMouseListener(new MouseClickedAdapter(e -> mouseClicked_actionPerformed(e)));

		CorrelationChartModel correlationChartModel = new CorrelationChartModel(model);
		correlationChartBean.setModel(correlationChartModel);
	}

	/**
	 * Acts only on a single click with a button other than the right one. The fields get chart
	 * values, while setUserSelection gets the pixel position of the event.
	 */
	private void mouseClicked_actionPerformed(MouseEvent e) {
		if (e.getClickCount() == 1 && !SwingUtilities.isRightMouseButton(e)) {
			double x = correlationChartBean.getCurrentX(e);
			double y = correlationChartBean.getCurrentY(e);

			// A NaN coordinate is shown as 0.0 rather than left blank or shown as NaN.
			if (Double.valueOf(x).isNaN()) {
				selectionXField.setValue(0.0);
			}
			else {
				selectionXField.setValue(Double.valueOf(x));
			}

			if (Double.valueOf(y).isNaN()) {
				selectionYField.setValue(0.0);
			}
			else {
				selectionYField.setValue(Double.valueOf(y));
			}
			correlationChartBean.setUserSelection(e.getX(), e.getY());
		}
	}

	/**
	 * Converts the pointer to chart coordinates and evaluates the controller's equation at x
	 * narrowed to float. For example, a cursor at x = 12.5 shows calculateEquation(12.5f) in the
	 * equation field. Each NaN result is shown as zero.
	 */
	private void mouseMoved_actionPerformed(MouseEvent e) {
		double x = correlationChartBean.getCurrentX(e);
		double y = correlationChartBean.getCurrentY(e);

		float equationX = model.getCorrelationController().calculateEquation((float) x);

		if (Double.valueOf(x).isNaN()) {
			cursorXField.setValue(0.0);
		}
		else {
			cursorXField.setValue(Double.valueOf(x));
		}
		if (Double.valueOf(y).isNaN()) {
			cursorYField.setValue(0.0);
		}
		else {
			cursorYField.setValue(Double.valueOf(y));
		}
		if (Float.valueOf(equationX).isNaN()) {
			equationYField.setValue(0f);
		}
		else {
			equationYField.setValue(Float.valueOf(equationX));
		}
	}

	/**
	 * Runs when Enter is typed in the cursor x field. It re-evaluates the equation from the
	 * field's current value by parsing its text form as a float. After a model change the value is
	 * null, so nothing happens.
	 */
	private void calculateEquation_actionPerformed() {
		Object value = cursorXField.getValue();

		if (value instanceof Number) {
			float fy = model.getCorrelationController().calculateEquation(Float.parseFloat(value.toString()));
			equationYField.setValue(fy);
		}
	}

	private void init() {
		// Uses the default locale and keeps at most three fraction digits, so 1.23456 is shown as
		// 1.235.
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(3);
		final TravelTimeFormat travelTimeFormat = new TravelTimeFormat();

		// Asks the model for the plot type on every format and parse call. The same field
		// therefore switches between plain numbers and travel-time text when the plot type
		// changes, without replacing its formatter. Only the y fields use it, because only the y
		// axis changes meaning between plot types.
		NumberFormat plotFormat = new NumberFormat() {
			public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
				if (model.isScatterPlot()) {
					return numberFormat.format(number, toAppendTo, pos);
				}
				else {
					return travelTimeFormat.format(number, toAppendTo, pos);
				}
			}

			public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
				if (model.isScatterPlot()) {
					return numberFormat.format(number, toAppendTo, pos);
				}
				else {
					return travelTimeFormat.format(number, toAppendTo, pos);
				}
			}

			public Number parse(String source, ParsePosition parsePosition) {
				if (model.isScatterPlot()) {
					return numberFormat.parse(source, parsePosition);
				}
				else {
					return travelTimeFormat.parse(source, parsePosition);
				}
			}
		};
		setLayout(new BorderLayout());

		initChartBean();
		add(correlationChartBean, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		add(southPanel, BorderLayout.SOUTH);

		/*Infopanel*/

		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 0, 2, 4);
		JPanel infoPanel = new JPanel(gridBagLayout);

		// The grid has eight columns and four rows. Row 0 holds the column headers. An empty label
		// spanning columns 0 to 2 keeps the headers above their value columns.
		gbc.gridy = 0; // First row
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JLabel unusedLabel = new JLabel();
		gridBagLayout.setConstraints(unusedLabel, gbc);
		infoPanel.add(unusedLabel);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.gridx = 3;
		JLabel cursorXLabel = new JLabel(this.messages.getString("Global.Cursor"));
		cursorXLabel.setDisplayedMnemonic(this.messages.getMnemonic("Global.Cursor"));
		gridBagLayout.setConstraints(cursorXLabel, gbc);
		infoPanel.add(cursorXLabel);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.gridx = 4;
		equationLabel = new JLabel(this.messages.getString("Global.Equation"));
		gridBagLayout.setConstraints(equationLabel, gbc);
		infoPanel.add(equationLabel);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.gridx = 5;
		JLabel selectionXLabel = new JLabel(this.messages.getString("Global.CursorSelection"));
		gridBagLayout.setConstraints(selectionXLabel, gbc);
		infoPanel.add(selectionXLabel);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.gridx = 7;
		JLabel averageTravelTimeLabel = new JLabel(this.messages.getString("Global.AverageTravelTime"));
		gridBagLayout.setConstraints(averageTravelTimeLabel, gbc);
		infoPanel.add(averageTravelTimeLabel);

		// This empty label sits in column 6, even though it is added after column 7. With weightx
		// 1 it takes the spare width and pushes the travel-time column to the right edge.
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.gridx = 6;
		JLabel unusedLabel2 = new JLabel();
		gridBagLayout.setConstraints(unusedLabel2, gbc);
		infoPanel.add(unusedLabel2);

		// Row 1 holds the y-axis caption, the cursor y, the equation y, the selection y and the
		// average travel time.
		gbc.gridy = 1; //Second row
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		forecastLabel = new JLabel();
		gridBagLayout.setConstraints(forecastLabel, gbc);
		infoPanel.add(forecastLabel);

		// The value field spans columns 1 and 2 with weightx 0.5, so these caption fields grow
		// with the panel.
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.weightx = 0.5;
		forecastField.setEditable(false);
		gridBagLayout.setConstraints(forecastField, gbc);
		infoPanel.add(forecastField);

		gbc.gridwidth = 1;
		gbc.gridx = 3;
		gbc.weightx = 0;
		cursorYField = new JFormattedTextField(plotFormat);
		cursorYField.setEditable(false);
		gridBagLayout.setConstraints(cursorYField, gbc);
		infoPanel.add(cursorYField);

		gbc.gridwidth = 1;
		gbc.gridx = 4;
		gbc.weightx = 0;
		equationYField = new JFormattedTextField(numberFormat);
		equationYField.setEditable(false);
		gridBagLayout.setConstraints(equationYField, gbc);
		infoPanel.add(equationYField);

		gbc.gridwidth = 1;
		gbc.gridx = 5;
		gbc.weightx = 0;
		selectionYField = new JFormattedTextField(plotFormat);
		selectionYField.setForeground(PredefinedColor.SCATTER_PLOT_SELECTION_BACKGROUND.getColor());
		selectionYField.setEditable(false);
		gridBagLayout.setConstraints(selectionYField, gbc);
		infoPanel.add(selectionYField);

		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.gridx = 6;
		JLabel unusedLabel3 = new JLabel();
		gridBagLayout.setConstraints(unusedLabel3, gbc);
		infoPanel.add(unusedLabel3);

		gbc.gridx = 7;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		travelTimeField.setEditable(false);
		gridBagLayout.setConstraints(travelTimeField, gbc);
		infoPanel.add(travelTimeField);

		// Row 2 holds the x-axis caption, the cursor x, the selection x and the goodness-of-fit
		// header. The weightx of 0 from the previous field still applies to the label.
		gbc.gridy = 2; //Third row
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		supportLabel = new JLabel();
		gridBagLayout.setConstraints(supportLabel, gbc);
		infoPanel.add(supportLabel);

		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.weightx = 0.5;
		supportField.setEditable(false);
		gridBagLayout.setConstraints(supportField, gbc);
		infoPanel.add(supportField);

		gbc.weightx = 0;
		gbc.gridx = 3;
		gbc.gridwidth = 1;
		cursorXField = new JFormattedTextField(numberFormat);
		cursorXField.setEditable(false);
		// The listener reacts only to a typed newline character, that is, the Enter key.
		cursorXField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					calculateEquation_actionPerformed();
				}
			}
		});
		cursorXLabel.setLabelFor(cursorXField);
		gridBagLayout.setConstraints(cursorXField, gbc);
		infoPanel.add(cursorXField);

		// Column 5 reuses the width 1 and weight 0 left in gbc by the cursor x field.
		gbc.gridx = 5;
		selectionXField = new JFormattedTextField(numberFormat);
		selectionXField.setEditable(false);
		selectionXField.setForeground(PredefinedColor.SCATTER_PLOT_SELECTION_BACKGROUND.getColor());
		gridBagLayout.setConstraints(selectionXField, gbc);
		infoPanel.add(selectionXField);

		gbc.gridx = 7;
		gbc.gridwidth = 1;
		fitLabel = new JLabel(this.messages.getString("Global.GoodnessFit"));
		gridBagLayout.setConstraints(fitLabel, gbc);
		infoPanel.add(fitLabel);

		// Row 3 holds the equation text across columns 1 to 5 and the goodness-of-fit value in
		// column 7.
		gbc.gridx = 0;
		gbc.gridy = 3; //fourth row
		gbc.gridwidth = 1;
		equationFunctionLabel = new JLabel(this.messages.getString("CorrelationDialog.20"));
		gridBagLayout.setConstraints(equationFunctionLabel, gbc);
		infoPanel.add(equationFunctionLabel);

		gbc.gridx = 1;
		gbc.gridwidth = 5;
		gbc.weightx = 0.5;
		equationField.setEditable(false);
		equationField.setBackground(infoPanel.getBackground());
		gridBagLayout.setConstraints(equationField, gbc);
		infoPanel.add(equationField);

		gbc.weightx = 0;
		gbc.gridx = 7;
		gbc.gridwidth = 1;
		goodnessField = new JFormattedTextField(numberFormat);
		goodnessField.setEditable(false);
		gridBagLayout.setConstraints(goodnessField, gbc);
		infoPanel.add(goodnessField);

		southPanel.add(infoPanel, BorderLayout.CENTER);
	}

	/**
	 * Does nothing unless the model is a scatter or travel-time plot. Each caption is split on ":
	 * ". Index 0 becomes the label and index 1 the shown value, so any text after a second
	 * separator in the caption is dropped from the field but kept in the tooltip.
	 */
	public void correlationEventSelectionModelChanged() {

		if (model.isScatterPlot() || model.isTravelTimePlot()) {
			String xCaption = regressionChartBeanListener.getXAxisCaption();
			String[] sa = xCaption.split(": ");
			// Measures against supportField even for the forecast caption. Both fields span the
			// same columns 1 and 2, so they have the same width.
			String value = resizeTextIfNecessary(this.getFont(), supportField.getBounds(), sa[1], fontRenderContext);
			supportLabel.setText(sa[0] + ":");
			supportField.setText(value);

			// The full caption goes into the tooltip because the field text may have been
			// shortened with an ellipsis.
			supportField.setToolTipText(xCaption);

			//Reset zoom if another plot has been selected
			if (currentSelectedUpstreamLocation == model.getSelectedUpstreamLocations() &&
					currentPlotType == (model.isScatterPlot() ? CorrelationEventSelectionModel.PlotType.SCATTER_PLOT : CorrelationEventSelectionModel.PlotType.TRAVELTIME_PLOT) &&
					currentShowDisplayUnits == model.isShowDisplayUnits() &&
					currentShowLocalDatum == model.isShowLocalDatum()) {
				// The user's fixed scale is kept only when the upstream selection object, the plot
				// type, the display-units flag and the local-datum flag all match the previous
				// change. Otherwise fixing is turned off, so a different plot is scaled anew.
				correlationChartBean.setFixedScale(model.isFixedScale());
			}
			else {
				correlationChartBean.setFixedScale(false);
			}

			// Stored after the comparison, so the next change is compared with this one.
			currentShowDisplayUnits = model.isShowDisplayUnits();
			currentShowLocalDatum = model.isShowLocalDatum();

			currentSelectedUpstreamLocation = model.getSelectedUpstreamLocations();
			currentPlotType = model.isScatterPlot() ? CorrelationEventSelectionModel.PlotType.SCATTER_PLOT : CorrelationEventSelectionModel.PlotType.TRAVELTIME_PLOT;

			String yCaption = regressionChartBeanListener.getYAxisCaption();
			sa = yCaption.split(": ");
			value = resizeTextIfNecessary(this.getFont(), supportField.getBounds(), sa[1], fontRenderContext);
			forecastLabel.setText(sa[0] + ":");
			forecastField.setText(value);
			forecastField.setToolTipText(yCaption);

            RegressionEquation equation = model.getCorrelationController().getEquation();
			equationField.setText(equation == null ? "<none>" : equation.equation());
			travelTimeField.setText(model.getCorrelationController().getCalculatedAverageTravelTimeText());
			goodnessField.setValue(equation == null ? 0f : equation.getR_Square());
			// Null clears these fields, since cursor and selection values from the previous plot
			// no longer apply.
			selectionXField.setValue(null);
			selectionYField.setValue(null);
			cursorXField.setValue(null);
			cursorYField.setValue(null);

			// The equation, its value and the goodness of fit are shown only for scatter plots and
			// are hidden for travel-time plots.
			equationField.setVisible(model.isScatterPlot());
			equationYField.setVisible(model.isScatterPlot());
			goodnessField.setVisible(model.isScatterPlot());
			equationFunctionLabel.setVisible(model.isScatterPlot());
			equationLabel.setVisible(model.isScatterPlot());
			fitLabel.setVisible(model.isScatterPlot());

			// Rebuilds the chart last, after the fixed-scale flag and the fields reflect the new
			// state.
			correlationChartBean.rebuild();
		}
	}


	/**
	 * Returns the text unchanged when the field has zero width, which is the case before layout.
	 * Otherwise it shortens the prefix [0, i) one character at a time while it is wider than the
	 * field. The loop never goes below i = 10, and text of 11 characters or fewer is never cut.
	 * For example, a 30-character text whose first 20 characters fit becomes its first 17
	 * characters plus "...". The shortest result is 7 characters plus "...".
	 */
	private String resizeTextIfNecessary(Font font, Rectangle2D bounds, String text, FontRenderContext fontRenderContext) {
		if (bounds.getWidth() == 0) {
			return text;
		}
		char[] charArray = text.toCharArray();

		int i = charArray.length - 1;

		//Check the length of the text
		while (i > 10 && font.getStringBounds(text, 0, i, fontRenderContext).getWidth() > bounds.getWidth()) {
			i--;
		}
		// The first prefix measured already leaves out the last character, so if that prefix fits,
		// the whole text is returned without measuring the full string.
		if (i == charArray.length - 1) {
			return text;
		}
		else {
			return new String(charArray, 0, i - 3) + "...";
		}

	}

	/**
	 * Style callbacks look up the chart key in the model's correlation display options. When those
	 * options are absent, colours, shapes and line styles are null, markers are unfilled and
	 * thresholds stay visible.
	 */
	private class RegressionChartBeanListener implements CorrelationChartBeanListener {

		public Color getPreferredSeriesColor(Object key) {
			CorrelationDisplayOptions correlationDisplayOptions = model.getCorrelationDisplayOptions();
			if (correlationDisplayOptions != null) {
				return correlationDisplayOptions.getColor(key);
			}
			else {
				return null;
			}
		}

		public boolean isMarkerFilled(Object key) {
			CorrelationDisplayOptions correlationDisplayOptions = model.getCorrelationDisplayOptions();
			return correlationDisplayOptions != null && correlationDisplayOptions.isMarkerFilled(key);
		}

		public boolean isThresholdsVisible(Object key) {
			CorrelationDisplayOptions correlationDisplayOptions = model.getCorrelationDisplayOptions();
			if (correlationDisplayOptions == null) {
				return true;
			}
			else {
				return correlationDisplayOptions.isThresholdsVisible(key);
			}
		}

		public Shape getSeriesShape(Object key) {
			CorrelationDisplayOptions correlationDisplayOptions = model.getCorrelationDisplayOptions();
			if (correlationDisplayOptions != null) {
				return SeriesShapes.getShape(correlationDisplayOptions.getMarker(key), correlationDisplayOptions.getMarkerSize(key));
			}
			else {
				return null;
			}
		}

		public String getSeriesLineStyle(Object key) {
			CorrelationDisplayOptions correlationDisplayOptions = model.getCorrelationDisplayOptions();
			if (correlationDisplayOptions != null) {
				return correlationDisplayOptions.getLineStyle(key);
			}
			else {
				return null;
			}
		}

		/**
		 * The value axis is never inverted.
		 */
		public Boolean isValueAxisInverted() {
			return Boolean.FALSE;
		}

		/**
		 * Travel-time plots have no range thresholds. Scatter plots take the threshold set from
		 * the header of the first downstream series.
		 */
		public ThresholdValueSet getRangeThresholds() {
			if (model.isTravelTimePlot()) {
				return null;
			}
			TimeSeriesArrays downstreamArrays = model.getCorrelationController().getDownstreamArrays();

			if (downstreamArrays == null) {
				return null;
			}
			else {
				return ((FewsTimeSeriesHeader) downstreamArrays.get(0).getHeader()).getThresholdValueSet();
			}
		}

		/**
		 * In a travel-time plot the domain axis shows the downstream series, so their thresholds
		 * are used there. When more than one series is present, no domain thresholds are returned.
		 */
		public ThresholdValueSet getDomainThresholds() {
			TimeSeriesArrays upstreamArrays;
			if (model.isTravelTimePlot()) {
				upstreamArrays = model.getCorrelationController().getDownstreamArrays();
			}
			else {
				upstreamArrays = model.getCorrelationController().getUpstreamArrays();
			}
			if (upstreamArrays == null || upstreamArrays.size() > 1) {
				return null;
			}
			else {
				return ((FewsTimeSeriesHeader) upstreamArrays.get(0).getHeader()).getThresholdValueSet();
			}
		}

		/**
		 * This method and the three below it read the time-series display options keyed by the
		 * key's string form, and return null for a null key.
		 */
		public String getDomainMarkerLineStyle(Object key) {
			TimeSeriesDisplayOptions timeSeriesDisplayOptions = model.getTimeSeriesDisplayOptions();
			if (key != null) {
				return timeSeriesDisplayOptions.getLineStyle(key.toString());
			}
			else {
				return null;
			}
		}

		public Color getDomainMarkerColor(Object key) {
			TimeSeriesDisplayOptions timeSeriesDisplayOptions = model.getTimeSeriesDisplayOptions();
			if (key != null) {
				return timeSeriesDisplayOptions.getColor(key.toString());
			}
			else {
				return null;
			}
		}

		public String getThresholdLineStyle(Object key) {
			TimeSeriesDisplayOptions timeSeriesDisplayOptions = model.getTimeSeriesDisplayOptions();
			if (key != null) {
				return timeSeriesDisplayOptions.getThresholdLineStyle(key.toString());
			}
			else {
				return null;
			}
		}

		public Color getThresholdColor(Object key) {
			TimeSeriesDisplayOptions timeSeriesDisplayOptions = model.getTimeSeriesDisplayOptions();
			if (key != null) {
				return timeSeriesDisplayOptions.getThresholdColor(key.toString());
			}
			else {
				return null;
			}
		}

		/**
		 * Every caption has the form "label: value". correlationEventSelectionModelChanged splits
		 * on that separator, so it must stay in each caption.
		 */
		public String getXAxisCaption() {
			if (model.isTravelTimePlot()) {
				StringBuilder xAxisCaptionForTravelTimePlot = new StringBuilder(messages.getString("CorrelationChartBean.1"));
				xAxisCaptionForTravelTimePlot.append(": ");
				xAxisCaptionForTravelTimePlot.append(model.toString(model.getSelectedDownstreamLocation(), true, true, true));
				return xAxisCaptionForTravelTimePlot.toString();
			}
			else {
				StringBuilder xAxisCaption = new StringBuilder(messages.getString("CorrelationChartBean.0"));
				xAxisCaption.append(": ");
				xAxisCaption.append(model.toString(model.getSelectedUpstreamLocations(), true, true, true));
				return xAxisCaption.toString();
			}
		}

		/**
		 * In a travel-time plot the y caption joins the downstream label, the travel-time word and
		 * the downstream location. The location is built with different toString flags than the x
		 * caption uses.
		 */
		public String getYAxisCaption() {
			if (model.isTravelTimePlot()) {
				StringBuilder yAxisCaptionForTimePlot = new StringBuilder(messages.getString("CorrelationChartBean.1"));
				yAxisCaptionForTimePlot.append(": ");
				yAxisCaptionForTimePlot.append(messages.getString("Global.TravelTime"));
				yAxisCaptionForTimePlot.append(" ");
				yAxisCaptionForTimePlot.append(model.toString(model.getSelectedDownstreamLocation(), true, false, false));
				return yAxisCaptionForTimePlot.toString();
			}
			else {
				TravelTimeLocation selectedDownstreamLocation = model.getSelectedDownstreamLocation();

				StringBuilder yAxisCaption = new StringBuilder(messages.getString("CorrelationChartBean.1"));
				yAxisCaption.append(": ");
				yAxisCaption.append(model.toString(selectedDownstreamLocation, true, true, true));
				return yAxisCaption.toString();
			}
		}

		/**
		 * Builds the title as "upstream to downstream", with the travel-time word in front for a
		 * travel-time plot. The scatter-plot flag is passed through as the third toString argument
		 * for both locations.
		 */
		public String getChartTitle() {
			StringBuilder sb = new StringBuilder();
			//Give plot a name
			if (model.isTravelTimePlot()) {
				sb.append(messages.getString("Global.TravelTime"));
				sb.append(' ');
			}
			sb.append(model.toString(model.getSelectedUpstreamLocations(), true, model.isScatterPlot(), false));
			sb.append(" to ");
			sb.append(model.toString(model.getSelectedDownstreamLocation(), true, model.isScatterPlot(), false));
			return sb.toString();
		}
	}
}
