package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.awt.Color;

/**
 * Listener interface for sending value changes to listeners.
 *
 */
public interface SliderPanelListener {
  /**
   * The value of the slider panel with given key as been changed by user input.
   *
   * @param key Slider key.
   * @param value The new value.
   */
  void valueChanged(Object key, double value);

  /**
   * The value of the slider panel with given key as been changed by user input.
   *
   * @param key Slider key.
   * @param value The new value.
   */
  void valueChanged(Object key, int value);

  /**
   * Get color for displaying the slider key. e.g. to use in graphs.
   *
   * @param key Slider key.
   * @return Color for displaying slider name and graph.
   */
  Color getColor(Object key);

}
