/*
 * Shows one float value as a vertical slider with a caption and an editable text field, and keeps
 * the slider, the field and the stored value in step. Floats are scaled by MULTIPLIER into the
 * slider's integer range, so every path goes through toSliderValue and fromSliderValue. Releasing
 * the slider or a key in the field updates currentValue and reports it to the listener under the
 * panel's key. setValue pushes a value in from outside and reports it too. While the panel changes
 * its own widgets, the disableEvents flag is raised so the slider listener does not treat those
 * changes as user input.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.swing.JSliderPlus;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;

public class SliderPanel extends JPanel {
	/**
	 * Scale between float values and slider ints, which gives three decimal places of resolution:
	 * 2.5 is stored as 2500.
	 */
	public static final float MULTIPLIER = 1000f;
	/**
	 * Static, so shared by every panel; customizeLabelTable changes its fraction digits, and this
	 * also changes how setMarker formats marker text.
	 */
	private static final DecimalFormat markerNumberFormatDec = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	private static final DecimalFormat numberFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	private static final Color defaultBackgroundColor = PredefinedColor.PANEL_BACKGROUND.getColor();
	private static final Color changedBackgroundColor = PredefinedColor.SLIDER_PANEL_BACKGROUND_CHANGED.getColor();

	/**
	 * Always '.' because the format uses US symbols; parseTextValue parses typed text with it.
	 */
	private final char decimalSeparator = numberFormat.getDecimalFormatSymbols().getDecimalSeparator();
	private final JSliderPlus slider = new JSliderPlus();
	private final JLabel label = new JLabel();
	private final JLabel additionalInfoLabel = new JLabel();
	private JTextField valueField;
	private final JPanel valueFieldPanel = new JPanel();

	private SliderPanelListener listener = null;
	/**
	 * NaN means no value; the field is then empty and gets the default background.
	 */
	private float currentValue = Float.NaN;
	/**
	 * Integer.MIN_VALUE is never a scaled value, so the first real slider change always counts as
	 * different.
	 */
	private int currentSliderValue = Integer.MIN_VALUE;
	private Object key = null;
	boolean disableEvents = false;
	boolean initialized = false;


	public SliderPanel() {
		// Both formats are static, so building any panel resets the digits for all panels,
		// including a count set earlier through setFractionDigits.
		markerNumberFormatDec.setMaximumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		initSlider();
		valueField = new JTextField();
		Dimension valueFieldDimension = new Dimension(50, 20);
		valueField.setMinimumSize(valueFieldDimension);
		valueField.setMaximumSize(valueFieldDimension);
		valueField.setPreferredSize(valueFieldDimension);
		valueField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				valueFieldActionPerformed();
			}
		});
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD));

		additionalInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		additionalInfoLabel.setFont(label.getFont().deriveFont(Font.BOLD));

		valueFieldPanel.add(valueField);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BorderLayout());
		labelPanel.add(label, BorderLayout.NORTH);
		labelPanel.add(additionalInfoLabel, BorderLayout.SOUTH);


		add(labelPanel, BorderLayout.NORTH);
		add(slider, BorderLayout.CENTER);
		add(valueFieldPanel, BorderLayout.SOUTH);

		// Must come after valueField is created, because setEnabled uses it; the panel starts
		// disabled until enabled from outside.
		setEnabled(false);
	}

	private void initSlider() {
		slider.setOrientation(SwingConstants.VERTICAL);
		slider.setPaintTrack(true);
		slider.setPaintLabels(true);
		slider.setPaintMarkers(true);
		slider.setPaintOutOfBoundsMarkers(true);
		slider.setToolTipText("");
		// Slider changes go to sliderActionPerformed, which filters out drags and the panel's own
		// updates.
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				sliderActionPerformed();
			}
		});
	}

	/**
	 * Only the slider and the field are switched; the panel's own enabled state is not changed.
	 */
	public void setEnabled(boolean enabled) {
		slider.setEnabled(enabled);
		valueField.setEnabled(enabled);
	}

	/**
	 * Removes markers, caption, key and listener but keeps the range and the current value; events
	 * are blocked while this runs.
	 */
	public void clear() {
		disableEvents = true;
		clearMarkers();
		customizeCaption("", null);
		key = null;
		listener = null;
		disableEvents = false;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public void setListener(SliderPanelListener listener) {
		this.listener = listener;
	}

	public void setRange(float minValue, float maxValue) {
		int min = toSliderValue(minValue);
		int max = toSliderValue(maxValue);
		slider.setMinimum(min);
		slider.setMaximum(max);

		// A quarter of the scaled span gives five major ticks: range 0 to 10 becomes 0 to 10000,
		// with spacing 2500.
		final int intMajorTick = (max - min) / 4;
		slider.setMajorTickSpacing(intMajorTick);
		Dictionary labelDictionary = slider.getLabelTable();
		if (labelDictionary != null) {
			// Replaces the slider's default labels, which show raw scaled ints, with labels in
			// real units.
			Hashtable table = customizeLabelTable(labelDictionary);
			slider.setLabelTable(table);
		}

	}

	private static Hashtable<Integer, JLabel> customizeLabelTable(Dictionary labelDictionary) {
		// The first pass picks one fraction-digit count for all labels: 3 minus the length of the
		// integer part, not below 0, taking the largest. For labels 0 and 10000 the parts "0" and
		// "10" give 2 and 1, so 2 is used. With no labels, no entries are made.
		int maxNumberOfFractalDigits = Integer.MIN_VALUE;
		Enumeration keys = labelDictionary.keys();
		while (keys.hasMoreElements()) {
			Integer key = (Integer) keys.nextElement();
			float v = key / MULTIPLIER;
			int numberOfDigitsV = String.valueOf((int) v).length();
			numberOfDigitsV = 3 - numberOfDigitsV;
			if (numberOfDigitsV < 0) {
				numberOfDigitsV = 0;
			}
			maxNumberOfFractalDigits = maxNumberOfFractalDigits < numberOfDigitsV ? numberOfDigitsV : maxNumberOfFractalDigits;
		}

		Hashtable<Integer, JLabel> table = new Hashtable<>();
		keys = labelDictionary.keys();
		// update default labels keys and values
		while (keys.hasMoreElements()) {
			Integer key = (Integer) keys.nextElement();
			float v = Float.valueOf(key);
			markerNumberFormatDec.setMaximumFractionDigits(maxNumberOfFractalDigits);
			// With 2 digits, key 2500 is shown as "2.5".
			String value = markerNumberFormatDec.format(v / MULTIPLIER);
			table.put(key, new JLabel(value));
		}
		return table;
	}

	public void setValue(float value) {
		// Blocks sliderActionPerformed while the slider is moved, so the listener is told once,
		// directly, below.
		disableEvents = true;
		currentValue = value;
		// NaN puts the slider at 0 and leaves the field empty.
		currentSliderValue = toSliderValue(currentValue);
		slider.setValue(currentSliderValue);
		String valueStr;
		if (Float.isNaN(currentValue)) {
			valueStr = "";
		} else {
			valueStr = numberFormat.format(currentValue);
		}
		valueField.setText(valueStr);
		updateBackgroundColor();
		notifyListener(value);
		// Set after updateBackgroundColor, so the first setValue leaves the background as it is.
		initialized = true;
		disableEvents = false;
	}

	/**
	 * Moves only the knob; currentValue, currentSliderValue and the text stay the same, and NaN is
	 * ignored.
	 */
	public void setSliderValue(float value) {
		if(Float.isNaN(value)) {
			return;
		}
		disableEvents = true;
		int sliderValue = toSliderValue(value);
		slider.setValue(sliderValue);
		disableEvents = false;
	}

	public void setMarker(float value, Color color, boolean lightC) {
		if (!Float.isNaN(value)) {
			int sliderValue = toSliderValue(value);
			// The marker's slider position is scaled, but its text shows the unscaled value.
			String valueStr = markerNumberFormatDec.format(value);
			slider.setMarker(sliderValue, valueStr, color, lightC);
		}
	}

	public void setSupportTick(float value, Color color, String toolTip) {
		if (!Float.isNaN(value)) {
			int sliderValue = toSliderValue(value);
			slider.setSupportTick(sliderValue, color, toolTip);
		}
	}


	public void updateBackgroundColor() {
		if(!initialized) {
			return;
		}
		// Any value, even one equal to the start value, gets the changed colour; only NaN gets the
		// default.
		if (Float.isNaN(currentValue)) {
			valueField.setBackground(defaultBackgroundColor);
		} else {
			valueField.setBackground(changedBackgroundColor);
		}
		valueField.repaint();
	}

	private static int toSliderValue(float value) {
		if (Float.isNaN(value)) {
			return 0;
		}
		// Truncates toward zero: 1.2345 becomes 1234, which reads back as 1.234.
		return (int) (value * MULTIPLIER);
	}

	private static float fromSliderValue(int sliderValue) {
		return sliderValue / MULTIPLIER;
	}

	public void clearMarkers() {
		slider.clearMarkers();
		slider.clearSupportTicks();
	}

	/**
	 * Affects every panel, until the next panel is constructed.
	 */
	public static void setFractionDigits(int digits) {
		numberFormat.setMaximumFractionDigits(digits);
	}

	public void customizeCaption(String text, String toolTipText) {
		label.setText(text);
		label.setToolTipText(toolTipText);
	}

	public void setAdditionalDescription(String description) {
		additionalInfoLabel.setText(description);
	}

	public void setLabelColor(Color color) {
		label.setForeground(color);
	}

	private void sliderActionPerformed() {
		if (disableEvents) {
			return;
		}
		// Ignores events during a drag, so the value is taken only when the knob is released.
		if (slider.getValueIsAdjusting()) {
			return;
		}
		int sliderValue = slider.getValue();
		// Stops repeat reports, for example the change event caused by slider.setValue in
		// valueFieldActionPerformed after currentSliderValue is already set.
		if (sliderValue == this.currentSliderValue) {
			return;
		}
		this.currentSliderValue = sliderValue;
		currentValue = fromSliderValue(sliderValue);
		String valueStr;
		if (Float.isNaN(currentValue)) {
			valueStr = "";
		} else {
			valueStr = numberFormat.format(currentValue);
		}
		valueField.setText(valueStr);
		updateBackgroundColor();
		notifyListener(currentValue);
	}

	/**
	 * Runs on every key release, so partial input is checked as it is typed.
	 */
	private void valueFieldActionPerformed() {
		if (disableEvents) {
			return;
		}
		String valueText = valueField.getText().trim();
		float value = parseTextValue(valueText);
		// Text that does not parse shows an error and goes back to currentValue; empty text goes
		// on as NaN.
		if (Float.isNaN(value) && !valueField.getText().trim().isEmpty()) {
			JOptionPane.showMessageDialog(WindowUtils.getParentFrame(this), "The entered value : " + valueField.getText() + " is not a valid value", "", JOptionPane.ERROR_MESSAGE);
			value = currentValue;
			setValue(value);
		}

		float maxValueSlider = fromSliderValue(slider.getMaximum());
		// With max 10, typing 12 shows an error, and setValue(10) moves the slider and tells the
		// listener; the equality check below then returns.
		if (value > maxValueSlider) {
			JOptionPane.showMessageDialog(WindowUtils.getParentFrame(this), "The entered value is above the maximum value of: " + maxValueSlider, "", JOptionPane.ERROR_MESSAGE);
			value = maxValueSlider;
			setValue(value);
		}

		float minValueSlider = fromSliderValue(slider.getMinimum());
		// NaN fails both range checks, so empty text passes through them.
		if (value < minValueSlider) {
			JOptionPane.showMessageDialog(WindowUtils.getParentFrame(this), "The entered value is below the minimum value of: " + minValueSlider, "", JOptionPane.ERROR_MESSAGE);
			value = minValueSlider;
			setValue(value);
		}


		// NaN never equals itself, so empty text always gets here: currentValue becomes NaN, the
		// slider goes to 0 and the listener receives NaN.
		if (value == currentValue) {
			return;
		}
		currentValue = value;
		currentSliderValue = toSliderValue(currentValue);
		// Fires sliderActionPerformed, which returns because currentSliderValue already matches.
		slider.setValue(currentSliderValue);
		updateBackgroundColor();
		notifyListener(currentValue);
	}

	private void notifyListener(float value) {
		if (listener != null) {
			// A float argument widens to double, so the double overload is the one called.
			listener.valueChanged(key, value);
		}
	}

	private float parseTextValue(String text) {
		// a leading '<' or '>' is stripped before parsing
		boolean leftPrefix = false;
		boolean rightPrefix = false;
		if (!text.isEmpty() && text.charAt(0) == '<') {
			text = text.substring(1);
			leftPrefix = true;
		} else if (!text.isEmpty() && text.charAt(0) == '>') {
			text = text.substring(1);
			rightPrefix = true;
		}
		float value;
		try {
			// Any NumberFormatException becomes NaN, which callers treat as invalid input.
			value = TextUtils.parseFloat(text, decimalSeparator);
		} catch (NumberFormatException e) {
			value = Float.NaN;
		}
		return value;
	}
}
