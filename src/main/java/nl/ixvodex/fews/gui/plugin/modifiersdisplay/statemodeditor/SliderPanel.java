package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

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

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.fews.util.swing.JSliderPlus;

/**
 * User interface component for a parameter editing for the state selector panel in the ModStatesSliderPanelsContainer container.
 * It contains a label, a value field and a slider. Internally float values are multiplied by a MULTIPLIER then truncated to
 * integers for the slider.
 */
@SuppressWarnings("serial")
public class SliderPanel extends JPanel {

  /**
   * Multiplier to transform floats into integer for slider. All slider values are multiplied by this multiplier before
   * setting the slider value.
   */
  public static final float MULTIPLIER = 1e3f;

  /**
   * Shared by every SliderPanel. The constructor resets the fraction digits on each new panel, so
   * the last setting applies to all panels. Locale.US fixes '.' as the decimal separator.
   */
  private static final DecimalFormat sliderNumberFormatDec = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

  private static final DecimalFormat sliderNumberFormat0Dec = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

  private static final DecimalFormat numberFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

  private final Color defaultBackgroundColor = Color.white;

  private final Color changedBackgroundColor = Color.YELLOW;

  private final char decimalSeparator;
  /* Slider presenting the current value. */
  private JSliderPlus slider = new JSliderPlus();

  /* Label presenting key name. */
  private JLabel label = new JLabel();

  /* Text field presenting and editing the current value. */
  private JTextField valueField;

  /* Subpanel for containing the value field. */
  private JPanel valueFieldPanel = new JPanel();

  /* Listener which will be notified on value changes. */
  private SliderPanelListener listener = null;

  /* Number of decimals to show for field and slider labels. */
  private int numDecimals = 2;

  /* Reference value (set by setMarker()) */
  private float currentReferenceValue = Float.NaN;

  /* Current slider value. Used to reduce number of events passed to listener.*/
  private int currentSliderValue = Integer.MIN_VALUE;

  /* Current value. */
  private float currentValue = Float.NaN;

  /* Used to identify SliderPanel to the embedding component. */
  private Object key = null;

  /* Suppresses handling of slider and field events while values are set programmatically. */
  boolean disableEvents = false;

  /* Boolean to avoid background color updates when the panel is not properly initialized. */
  boolean initialized = false;

  /**
   * Create state mod slider component.
   */
  public SliderPanel() {
    sliderNumberFormatDec.setMaximumFractionDigits(numDecimals);
    sliderNumberFormat0Dec.setMaximumFractionDigits(0);
    numberFormat.setMaximumFractionDigits(numDecimals);
    // This is always '.' because of Locale.US. parseTextValue uses it, so typed values must use
    // '.' whatever the user's locale.
    decimalSeparator = numberFormat.getDecimalFormatSymbols().getDecimalSeparator();
    init();
  }


  /*
   * Init Gui components.
   */
  private void init() {
    setLayout(new BorderLayout());

    // slider
    initSlider();
    // value field
    valueField = new JTextField();
    Dimension newSize = new Dimension(50, 20);
    valueField.setMinimumSize(newSize);
    valueField.setMaximumSize(newSize);
    valueField.setPreferredSize(newSize);
    // The text is parsed when Enter is released. A new valid number moves the slider and notifies
    // the listener.
    valueField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          valueFieldActionPerformed();
      }
    });

    label.setHorizontalAlignment(JLabel.CENTER);
    label.setFont(label.getFont().deriveFont(Font.BOLD));

    // The field sits in a FlowLayout sub-panel so its fixed 50x20 size is kept. Added straight to
    // BorderLayout.SOUTH, it would be stretched to the full width.
    valueFieldPanel.add(valueField);

    add(label, BorderLayout.NORTH);
    add(slider, BorderLayout.CENTER);
    add(valueFieldPanel, BorderLayout.SOUTH);

    // disable when loading
    setEnabled(false);
  }



  /*
   * Method initializes the slider.
   */
  private void initSlider() {
    slider.setOrientation(SwingConstants.VERTICAL);
    slider.setPaintTrack(true);
    slider.setPaintLabels(true);
    slider.setPaintMarkers(true);
    // Fires for programmatic changes too. sliderActionPerformed filters these through
    // disableEvents and currentSliderValue.
    slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        sliderActionPerformed();
      }
    });
  }



  /**
   * Slider including all components are disabled/enabled.
   *
   * @param enabled Desired status.
   */
  @Override
  public void setEnabled(boolean enabled) {
    // Only the slider and the value field are toggled; the caption label is left as is.
    slider.setEnabled(enabled);
    valueField.setEnabled(enabled);
  }

  /**
   * Remove all data from the slider panel.
   */
  public void clear() {
    // Blocks slider and field events while clearing. After clear() the listener is null, so
    // changes reach nobody until setListener is called again.
    disableEvents = true;
    clearMarkers();
    customizeCaption("", null);
    key = null;
    listener = null;
    disableEvents = false;
  }

  /**
   * Set key identifying panel at containing component.
   *
   * @param key Panel key.
   */
  public void setKey(Object key) {
    this.key = key;
  }

  /**
   * Set listener to be notified of slider state.
   *
   * @param listener Slider listener.
   */
  public void setListener(SliderPanelListener listener) {
    this.listener = listener;
  }

  /**
   * Set maximum and minimum allowed values. Values larger or smaller wil be coerced to the valid range.
   *
   * @param min Minimum allowed value.
   * @param max Maximum allowed value.
   */
  public void setRange(float min, float max) {
    // Bounds are scaled by MULTIPLIER and truncated, e.g. 0.0125 becomes 12, so the effective
    // bound is 0.012. Example: range 0..10 gives 0..10000 and a major tick spacing of 2500, which
    // yields five labels.
    int intMin = toSliderValue(min);
    int intMax = toSliderValue(max);
    slider.setMinimum(intMin);
    slider.setMaximum(intMax);

    int n = (intMax - intMin) / 4;
    // The old table is dropped so that setting the spacing builds standard labels for the new
    // range. Labels are only rewritten when the slider provides a label table.
    slider.setLabelTable(null);
    slider.setMajorTickSpacing(n);
    Dictionary dictionary = slider.getLabelTable();
    if (dictionary != null) {
      Hashtable<Integer, JLabel> customLabelTable = customizeLabelTable(dictionary);
      slider.setLabelTable(customLabelTable);
    }
  }

  /**
   * Set current slider value.
   * This method will update the value label and move the slider. The listener will be notified of the change.
   *
   * @param value New slider value.
   */
  public void setValue(float value) {
    // Suppresses sliderActionPerformed so the listener is notified once below, with the exact
    // float rather than the truncated slider value. NaN puts the slider at 0 and empties the
    // field.
    disableEvents = true;
    currentValue = value;

    currentSliderValue = toSliderValue(currentValue);
    slider.setValue(currentSliderValue);

    String textValue;
    if (Float.isNaN(currentValue))
      textValue = "";
    else
      textValue = numberFormat.format(currentValue);

    valueField.setText(textValue);

    // On the first call initialized is still false, so the background colour is only applied from
    // the second call onwards.
    updateBackgroundColor();
    notifyListener(value);

    initialized = true;
    disableEvents = false;

  }


  /**
   * Set marker for current reference value. If this value is equal to the current value, the default background color
   * will be used. Otherwise the changed background color is used.
   *
   * @param value Reference value.
   * @param color Marker color.
   * @param displayLabel Whether the marker label is displayed.
   */
  public void setMarker(float value, Color color, boolean displayLabel) {

    // Kept even when NaN. A NaN reference draws no marker but still takes part in the colour
    // comparison. This does not recolour the field; call updateBackgroundColor for that.
    currentReferenceValue = value;
    if (!Float.isNaN(value)) {
      int sliderValue = toSliderValue(value);
      slider.setMarker(sliderValue, numberFormat.format(value), color, displayLabel);
    }
  }


  public void updateBackgroundColor() {
    if (!initialized)
      return;
    // Float.compare treats NaN as equal to NaN and -0.0 as different from 0.0. Any other
    // difference, however small, turns the field yellow.
    if (Float.compare(currentValue, currentReferenceValue) == 0) {
      valueField.setBackground(defaultBackgroundColor);
    } else {
      valueField.setBackground(changedBackgroundColor);
    }
    valueField.repaint();
  }


  /**
   * Clear all markers.
   */
  public void clearMarkers() {
    slider.clearMarkers();
  }

  public void customizeCaption(String text, String toolTipText) {
    label.setText(text);
    label.setToolTipText(toolTipText);
  }

  public void setLabelColor(Color color) {
    label.setForeground(color);
  }


  /*
   * Slider action was performed. Update number field text and notify listener of value.
   */
  private void sliderActionPerformed() {
    if (disableEvents) return;
    // Only the final position after a drag is handled, not every intermediate step.
    if (slider.getValueIsAdjusting())
      return;
    int sliderValue = slider.getValue();
    // Skips repeated events for the same position, so the listener sees each value only once.
    if (sliderValue == currentSliderValue)
      return;
    currentSliderValue = sliderValue;
    // Values coming from the slider are multiples of 0.001, e.g. 1234 becomes 1.234.
    currentValue = fromSliderValue(sliderValue);
    String textValue;
    if (Float.isNaN(currentValue))
      textValue = "";
    else
      textValue = numberFormat.format(currentValue);
    valueField.setText(textValue);

    updateBackgroundColor();

    notifyListener(currentValue);
  }


  /*
   * Value field action was performed. Check whether the enetred value is parsable. Check if value is within range and
   * update slider position. Show a message if the value is not valid.
   */
  private void valueFieldActionPerformed() {
    if (disableEvents) return;
    float value = parseTextValue(valueField.getText().trim());
    // Non-empty text that cannot be parsed is reverted to the current value. An empty field gives
    // NaN, which passes both range checks, is stored, moves the slider to 0 and is sent to the
    // listener.
    if (Float.isNaN(value) && valueField.getText().trim().length() > 0) {
      JOptionPane.showMessageDialog(WindowUtils.getParentFrame(this),
              "The entered value : " + valueField.getText() + " is not a valid value", "", JOptionPane.ERROR_MESSAGE);
      value = currentValue;
      setValue(value);
    }
    // The bound is the truncated slider bound, e.g. a maximum of 9.9999 was stored as 9999 and
    // reads back as 9.999.
    float maxValue = fromSliderValue(slider.getMaximum());
    if (value > maxValue){
      JOptionPane.showMessageDialog(WindowUtils.getParentFrame(this),"The entered value is above the maximum value of: " + maxValue, "", JOptionPane.ERROR_MESSAGE);
      value=maxValue;
      setValue(value);
    }
    float minimumValue = fromSliderValue(slider.getMinimum());
    if (value < minimumValue){
      JOptionPane.showMessageDialog(WindowUtils.getParentFrame(this),"The entered value is below the minimum value of: " + minimumValue, "", JOptionPane.ERROR_MESSAGE);
      value=minimumValue;
      setValue(value);
    }

    // After a revert or clamp, setValue has already stored and announced the value, so this
    // returns without a second notification.
    if (value == currentValue)
      return;


    currentValue = value;
    // currentSliderValue is updated before slider.setValue, so the resulting change event is
    // dropped by the equality check in sliderActionPerformed.
    currentSliderValue = toSliderValue(value);
    slider.setValue(currentSliderValue);

    updateBackgroundColor();

    notifyListener(currentValue);
  }

  /**
   * A float argument resolves to valueChanged(Object, double), because float widens to double but
   * not to int.
   */
  private void notifyListener(float value) {
    if (listener != null)
      listener.valueChanged(key, value);
  }

  /**
   * A leading '<' or '>' is stripped before parsing, so "<5" yields 5. Text that fails to parse
   * yields NaN.
   */
  private float parseTextValue(String text) {
    byte outOfDetectionRangeFlag;

    // Get flag from first character
    if (text.length() > 0 && text.charAt(0) == '<') {
      outOfDetectionRangeFlag = 1;
      text = text.substring(1);
    } else if (text.length() > 0 && text.charAt(0) == '>') {
      outOfDetectionRangeFlag = 2;
      text = text.substring(1);
    } else
      outOfDetectionRangeFlag = 0;

    // parse number
    float editValue;
    try {
      editValue = TextUtils.parseFloat(text, decimalSeparator);
    }
    catch (NumberFormatException e) {
      editValue = Float.NaN;
      outOfDetectionRangeFlag = 0;
    }

    return editValue;
  }

  /**
   * Ensure that not too many decimals will be used in the labels, but no decimals will be used if the numbers have at
   * least 3 digits.
   *
   * @param dictionary Label table determined by the slider.
   */
  private Hashtable<Integer, JLabel> customizeLabelTable(Dictionary dictionary) {
    // Decimals = 3 minus the integer digits of a label, at least 0, taking the maximum over all
    // labels. Example: labels 0, 2.5, 5, 7.5 and 10 give 2, 2, 2, 2 and 1, so 2 decimals are used.
    // The "#.#" pattern drops trailing zeros, so 2.5 stays "2.5".
    int numDigits = Integer.MIN_VALUE;
    Enumeration keys = dictionary.keys();

    while (keys.hasMoreElements()) {
      Integer key = (Integer) keys.nextElement();
      float value = (float) key / MULTIPLIER;
      int num = 3 - String.valueOf((int) value).length();
      if (num < 0)
        num = 0;
      numDigits = numDigits < num ? num : numDigits;
    }

    Hashtable<Integer, JLabel> table = new Hashtable<Integer, JLabel>();
    keys = dictionary.keys();

    while (keys.hasMoreElements()) {
      Integer key = (Integer) keys.nextElement();
      String formattedValue;
      float value = (float) key;

      sliderNumberFormatDec.setMaximumFractionDigits(numDigits);
      formattedValue = sliderNumberFormatDec.format(value / MULTIPLIER);
      table.put(key, new JLabel(formattedValue));
    }
    return table;
  }

  /**
   * NaN maps to 0. The cast truncates toward zero (1.2345 becomes 1234, -1.2345 becomes -1234) and
   * saturates at the int limits beyond about ±2.147e6.
   */
  private int toSliderValue(float val) {
    if (Float.isNaN(val))
      return 0;
    return (int) (val * MULTIPLIER);
  }

  private float fromSliderValue(int val) {
    return ((float) val) / MULTIPLIER;
  }
}
