/*
 * Lays out a fixed row of slider panels, created once, and binds the first ones to the state
 * parameters of one group. initialize takes the group's parameters, hides and disables every
 * slider, then configures and shows one slider per parameter in order, so slider i matches
 * parameter i. Later calls such as updateGui, updateMarkers and setEnabled loop only over the
 * bound parameters, which leaves the spare sliders hidden. Markers are rebuilt by clearing them
 * and then setting a blue marker at each parameter's reference value.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.util.swing.SpringUtilities;

public class ModStatesSliderPanel extends JPanel {

    /**
     * Sized by the constructor; initialize rejects a group with more parameters than this.
     */
    private final SliderPanel[] sliderPanels;
    private StateParameter[] stateParameters = new StateParameter[0];

    private boolean climatologyVisible = true;
    /**
     * Long.MIN_VALUE means that no climatology time has been received yet.
     */
    private long climatologyTime = Long.MIN_VALUE;

    public ModStatesSliderPanel(final int maxNumSliders) {
        sliderPanels = new SliderPanel[maxNumSliders];
        setLayout(new SpringLayout());
        for (int i = 0; i < maxNumSliders; i++) {
            sliderPanels[i] = new SliderPanel();
            add(sliderPanels[i]);
        }
        // One row with one column per slider, 5-pixel initial offsets and 10-pixel gaps.
        SpringUtilities.makeCompactGrid(this, 1, maxNumSliders, 5, 5, 10, 10);
    }

    public void initialize(final SliderPanelListener listener, final StateParameters stateParams) {
        if (stateParams == null) {
            throw new IllegalArgumentException("stateParams == null");
        }
        if (stateParams.size() > sliderPanels.length) {
            throw new IllegalStateException("stateParams.size() > number of sliders:  " + stateParams.size() + " > " + sliderPanels.length);
        }

        stateParameters = stateParams.get();

        resetSliders();  // clear, disable and hide all sliders

        // Each parameter sets its slider's caption, its label colour (looked up by parameter id),
        // its min-max range, its key (the id) and the listener, and then the slider is enabled and
        // shown.
        for (int i = 0; i < stateParameters.length; i++) {
            final StateParameter param = stateParameters[i];
            final SliderPanel sliderPanel = sliderPanels[i];

            sliderPanel.customizeCaption(param.getDescription(), param.getToolTipText());
            sliderPanel.setLabelColor(listener.getColor(param.getId()));
            sliderPanel.setRange(param.getMinValue(), param.getMaxValue());
            sliderPanel.setKey(param.getId());
            sliderPanel.setListener(listener);
            sliderPanels[i].setEnabled(true);
            sliderPanel.setVisible(true);
        }
    }

    // Updates value and marker:
    public void updateGui() {
        updateMarkers();
        updateValues();
    }

    public void showOriginalValues() {
        updateMarkers();
    }

    public void showClimatology(final boolean show) {
        // Repeated calls with the same flag return early. Without climatology data the flag is
        // only stored, and the next showClimatology(long) refreshes the markers.
        if (climatologyVisible == show) {
            return;
        }
        climatologyVisible = show;
        if (climatologyTime == Long.MIN_VALUE) {  //no climatology data yet available
            return;
        }
        updateMarkers();
    }

    public void showClimatology(final long time) {
        climatologyTime = time;
        updateMarkers();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Only bound sliders change; the spare sliders stay disabled, as resetSliders left them.
        for (int i = 0; i < stateParameters.length; i++) {
            sliderPanels[i].setEnabled(enabled);
        }
    }

    private void updateValues() {
        for (int i = 0; i < stateParameters.length; i++) {
            final StateParameter param = stateParameters[i];
            final SliderPanel sliderPanel = sliderPanels[i];
            sliderPanel.setValue(param.getValue());
            sliderPanel.updateBackgroundColor();
        }
    }

    public void updateMarkers() {
        clearMarkers();
        setOriginalValuesMarkers();
        updateUI();
    }

    private void setOriginalValuesMarkers() {
        for (int i = 0; i < stateParameters.length; i++) {
            final StateParameter param = stateParameters[i];
            final SliderPanel sliderPanel = sliderPanels[i];
            sliderPanel.setMarker(param.getReferenceValue(), Color.BLUE, true);
        }
    }

    private void resetSliders() {
        for (int i = 0; i < sliderPanels.length; i++) {
            sliderPanels[i].clear();
            sliderPanels[i].setEnabled(false);
            sliderPanels[i].setVisible(false);
        }
    }

    private void clearMarkers() {
        for (int i = 0; i < stateParameters.length; i++) {
            final SliderPanel sliderPanel = sliderPanels[i];
            sliderPanel.clearMarkers();
        }
    }
}
