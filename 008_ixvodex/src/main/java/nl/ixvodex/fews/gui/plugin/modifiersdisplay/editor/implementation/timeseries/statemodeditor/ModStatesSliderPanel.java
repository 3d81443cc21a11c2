/*
 * A fixed row of slider panels, one per state parameter, laid out in a one-row SpringLayout grid.
 * initialize binds the parameters and must run before the other methods do anything, since the
 * parameter array starts empty and every loop is bounded by it. updateMarkers clears and redraws
 * reference markers and, when shown, the climatology ticks. updateValues pushes the current
 * parameter values onto the sliders. The climatology flag and time are shared state that decide
 * whether a visibility change triggers a redraw.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.swing.SpringUtilities;

public class ModStatesSliderPanel extends JPanel {

	protected final static Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");

	private final SliderPanel[] sliderPanels;

	private StateParameter[] stateParameters = {};
	private boolean climatologyVisible = true;
	/**
	 * Long.MIN_VALUE means no climatology time has been given yet; the value is only tested
	 * against this sentinel.
	 */
	private long climatologyTime = Long.MIN_VALUE;

	public ModStatesSliderPanel(final int numSliders) {
		sliderPanels = new SliderPanel[numSliders];
		setLayout(new SpringLayout());
		for (int i = 0; i < numSliders; i++) {
			sliderPanels[i] = new SliderPanel();
			add(sliderPanels[i]);
		}
		// One row with numSliders columns, a 5-pixel initial offset and 10-pixel padding between
		// cells.
		SpringUtilities.makeCompactGrid(ModStatesSliderPanel.this, 1, numSliders, 5, 5, 10, 10);
	}

	public void initialize(final SliderPanelListener sliderPanelListener,
			final StateParameters stateParameters) {
		if (stateParameters == null) {
			throw new IllegalArgumentException("stateParams == null");
		}
		// Fewer parameters than sliders is allowed; the unused sliders stay hidden and disabled
		// after resetSliders.
		if (stateParameters.size() > sliderPanels.length) {
			throw new IllegalStateException("stateParams.size() > number of sliders:  " + stateParameters.size() + " > " + sliderPanels.length);
		}
		this.stateParameters = stateParameters.get();
		// Resetting every slider first hides any sliders configured by an earlier initialize call
		// that the new parameter set does not use.
		resetSliders();
		// Checked once over all parameters; if any has an additional description, every bound
		// slider is given one from its own parameter.
		final boolean showAdditionalInfo = showAdditionalInfo();
		for (int i = 0; i < this.stateParameters.length; i++) {
			final StateParameter stateParameter = this.stateParameters[i];
			final SliderPanel sliderPanel = sliderPanels[i];
			SliderPanel.setFractionDigits(2);
			sliderPanel.customizeCaption(stateParameter.getDescription(), stateParameter.getToolTipText());
			if (showAdditionalInfo) {
				sliderPanel.setAdditionalDescription(stateParameter.getAdditionalDescription());
			}
			sliderPanel.setLabelColor(sliderPanelListener.getColor(stateParameter.getId()));
			sliderPanel.setRange(stateParameter.getMinValue(), stateParameter.getMaxValue());
			sliderPanel.setKey(stateParameter.getId());
			sliderPanel.setListener(sliderPanelListener);
			sliderPanels[i].setEnabled(true);
			sliderPanel.setVisible(true);
		}
	}

	private boolean showAdditionalInfo() {
		for (int i = 0; i < stateParameters.length; i++) {
			if (stateParameters[i].hasAdditionalDescription()) {
				return true;
			}
		}
		return false;
	}

	public void updateGui() {
		updateMarkers();
		updateValues();
	}

	public void showOriginalValues() {
		updateMarkers();
	}

	public void showClimatology(final boolean visible) {
		if (this.climatologyVisible == visible) {
			return;
		}
		this.climatologyVisible = visible;

		// Changing visibility before any climatology time is set only records the flag; the next
		// showClimatology(long) call redraws.
		if (climatologyTime == Long.MIN_VALUE) {
			return;
		}

		updateMarkers();
	}

	public void showClimatology(final long climatologyTime) {
		this.climatologyTime = climatologyTime;
		updateMarkers();
	}

	@Override
	public void setEnabled(final boolean enabled) {
		for (int i = 0; i < stateParameters.length; i++) {
			sliderPanels[i].setEnabled(enabled);
		}
	}

	private void updateValues() {
		for (int i = 0; i < stateParameters.length; i++) {
			final StateParameter stateParameter = stateParameters[i];
			final SliderPanel sliderPanel = sliderPanels[i];
			sliderPanel.setValue(stateParameter.getValue());
			// The displayed value may be NaN, but the slider knob then falls back to the reference
			// value.
			sliderPanel.setSliderValue(
					!Float.isNaN(stateParameter.getValue())
							? stateParameter.getValue()
							: stateParameter.getReferenceValue());
			sliderPanel.updateBackgroundColor();
		}
	}

	public void updateMarkers() {
		// Clearing first keeps markers from piling up across calls; reference markers go on before
		// climatology ticks.
		clearMarkers();
		setOriginalValuesMarkers();
		setClimatologyMarkers();
		updateUI();
	}

	private void setClimatologyMarkers() {
		// Average climatology ticks are drawn in blue, while minimum and maximum ticks are red.
		if (!climatologyVisible) {
			return;
		}
		for (int i = 0; i < stateParameters.length; i++) {
			final StateParameter stateParameter = stateParameters[i];
			final SliderPanel sliderPanel = sliderPanels[i];

			final String climatologyAverageToolTip = MESSAGES.getString("StateModEditor.Climatology.AverageClimatologyValueToolTip");
			sliderPanel.setSupportTick(
					stateParameter.getCurrentAverageClimatologyValue(),
					PredefinedColor.INFO_BLUE.getColor(),
					climatologyAverageToolTip);

			final String climatologyMinToolTip = MESSAGES.getString("StateModEditor.Climatology.MinClimatologyValueToolTip");
			sliderPanel.setSupportTick(
					stateParameter.getCurrentMinClimatologyValue(),
					PredefinedColor.RED.getColor(),
					climatologyMinToolTip);

			final String climatologyMaxToolTip = MESSAGES.getString("StateModEditor.Climatology.MaxClimatologyValueToolTip");
			sliderPanel.setSupportTick(
					stateParameter.getCurrentMaxClimatologyValue(),
					PredefinedColor.RED.getColor(),
					climatologyMaxToolTip);
		}
	}

	private void setOriginalValuesMarkers() {
		for (int i = 0; i < stateParameters.length; i++) {
			final StateParameter stateParameter = stateParameters[i];
			final SliderPanel sliderPanel = sliderPanels[i];
			final float referenceValue = stateParameter.getReferenceValue();
			if (!Float.isNaN(referenceValue)) {
				sliderPanel.setMarker(
						referenceValue,
						PredefinedColor.ORIGINAL_VALUE_MARKER.getColor(),
						true);
				// This also moves the knob to the reference value. In updateGui, updateValues runs
				// afterwards and moves it to the current value when that is not NaN, while
				// showOriginalValues leaves it at the reference.
				sliderPanel.setSliderValue(
						referenceValue);
			}
		}
	}

	private void resetSliders() {
		for (final SliderPanel sliderPanel : sliderPanels) {
			sliderPanel.clear();
			sliderPanel.setEnabled(false);
			sliderPanel.setVisible(false);
		}
	}

	private void clearMarkers() {
		for (int i = 0; i < stateParameters.length; i++) {
			sliderPanels[i].clearMarkers();
		}
	}
}
