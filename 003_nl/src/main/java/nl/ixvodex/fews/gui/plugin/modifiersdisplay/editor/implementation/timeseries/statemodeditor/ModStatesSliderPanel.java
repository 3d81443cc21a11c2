/*
 * Shows one page of state parameters as a fixed row of slider panels in a one-row spring grid.
 * initialize binds the first n sliders to the n parameters of a group and hides the rest. After
 * that, updateGui, updateMarkers and showOriginalValues refresh markers and slider positions from
 * the shared stateParameters array. Markers are rebuilt from scratch each time: cleared, then the
 * reference-value marker, then the climatology min, average and max ticks while climatology is
 * visible. Every loop except resetSliders is bounded by stateParameters.length, so sliders left
 * unused by initialize are not touched afterwards.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.util.swing.SpringUtilities;

public class ModStatesSliderPanel extends JPanel
{
    /**
     * Created once in the constructor; its length caps how many parameters initialize accepts.
     */
    private final SliderPanel[] sliderPanels;
    /**
     * Starts empty, so the update loops do nothing before initialize.
     */
    private StateParameter[] stateParameters = StateParameter.clasz.emptyArray();
    private boolean climatologyVisible = true;
    /**
     * Long.MIN_VALUE means no climatology time has been set yet. The value itself is read only as
     * that flag; marker values come from the parameters.
     */
    private long climatologyTime = Long.MIN_VALUE;


    public ModStatesSliderPanel(int numberOfSliders)
    {
        sliderPanels = new SliderPanel[numberOfSliders];
        setLayout(new SpringLayout());

        for (int i = 0; i < numberOfSliders; i++)
        {
            sliderPanels[i] = new SliderPanel();
            add(sliderPanels[i]);
        }

        // One row with one column per slider, 5 pixel initial offsets and 10 pixel gaps between
        // cells.
        SpringUtilities.makeCompactGrid(this, 1, numberOfSliders, 5, 5, 10, 10);
    }


    public void initialize(SliderPanelListener listener, StateParameters stateParams)
    {
        if (stateParams == null)
        {
            throw new IllegalArgumentException("stateParams == null");
        }

        if (stateParams.size() > sliderPanels.length)
        {
            throw new IllegalStateException("stateParams.size() > number of sliders:  " + stateParams.size() + " > " + sliderPanels.length);
        }

        stateParameters = stateParams.get();

        // All sliders are cleared, disabled and hidden first. With 3 parameters and 5 sliders, the
        // last two stay hidden even if an earlier, larger group had used them.
        resetSliders();

        // Either every used slider gets its additional description or none does, depending on
        // whether any parameter in the group has one.
        boolean showAdditionalInfo = showAdditionalInfo();

        for (int i = 0; i < stateParameters.length; i++)
        {
            StateParameter p = stateParameters[i];
            SliderPanel panel = sliderPanels[i];
            SliderPanel.setFractionDigits(2);
            panel.customizeCaption(p.getDescription(), p.getToolTipText());
            if (showAdditionalInfo)
            {
                panel.setAdditionalDescription(p.getAdditionalDescription());
            }
            // The label color is looked up from the listener by parameter id.
            panel.setLabelColor(listener.getColor(p.getId()));
            panel.setRange(p.getMinValue(), p.getMaxValue());
            panel.setKey(p.getId());
            panel.setListener(listener);
            sliderPanels[i].setEnabled(true);
            panel.setVisible(true);
        }
    }

    private boolean showAdditionalInfo()
    {
        boolean showAdditionalInfo = false;
        for (int i = 0; i < stateParameters.length; i++)
        {
            if (stateParameters[i].hasAdditionalDescription())
            {
                showAdditionalInfo = true;
                break;
            }
        }
        return showAdditionalInfo;
    }


    public void updateGui()
    {
        // Markers run first because setOriginalValuesMarkers moves each slider to its reference
        // value. updateValues then moves the slider to the current value, or keeps the reference
        // value when the current value is NaN.
        updateMarkers();
        updateValues();
    }



    public void showOriginalValues()
    {
        // Only markers are refreshed, which leaves each slider at its reference value where one
        // exists.
        updateMarkers();
    }


    
    public void showClimatology(boolean climatologyVisible)
    {
        // Nothing happens when the flag is unchanged. When no time has been set, only the flag is
        // stored and the markers wait for a later refresh.
        if (this.climatologyVisible == climatologyVisible)
        {
            return;
        }
        this.climatologyVisible = climatologyVisible;
        if (climatologyTime == Long.MIN_VALUE)
        {
            return;
        }
        updateMarkers();
    }


    public void showClimatology(long time)
    {
        this.climatologyTime = time;
        updateMarkers();
    }
    
    

    /**
     * Only the sliders in use are changed; the panel's own enabled state is not set.
     */
    public void setEnabled(boolean enabled)
    {
        for (int i = 0; i < stateParameters.length; i++)
        {
            sliderPanels[i].setEnabled(enabled);
        }
    }


    private void updateValues()
    {
        for (int i = 0; i < stateParameters.length; i++)
        {
            StateParameter p = stateParameters[i];
            SliderPanel sp = sliderPanels[i];
            sp.setValue(p.getValue());
            // A NaN current value is still passed to setValue, but the slider position falls back
            // to the reference value.
            sp.setSliderValue(!Float.isNaN(p.getValue()) ? p.getValue() : p.getReferenceValue());
            sp.updateBackgroundColor();
        }
    }


    public void updateMarkers()
    {
        clearMarkers();
        setOriginalValuesMarkers();
        setClimatologyMarkers();

        updateUI();
    }


    private void setClimatologyMarkers()
    {
       if (!climatologyVisible)
       {
           return;
       }
       // The min and max ticks use this red; the average tick uses the predefined info blue.
       Color markerColor = new Color(0xff, 0x33, 0x33); // Red

       for (int i = 0; i < stateParameters.length; i++)
       {
           StateParameter p = stateParameters[i];
           SliderPanel sp = sliderPanels[i];
           
           final String tooltipAvg = Messages.get("StateModEditor.Climatology.AverageClimatologyValueToolTip");
           sp.setSupportTick(p.getCurrentAverageClimatologyValue(), PredefinedColor.INFO_BLUE.getColor(), tooltipAvg);

           final String tooltipMin = Messages.get("StateModEditor.Climatology.MinClimatologyValueToolTip");
           sp.setSupportTick(p.getCurrentMinClimatologyValue(), markerColor, tooltipMin);

           final String tooltipMax = Messages.get("StateModEditor.Climatology.MaxClimatologyValueToolTip");
           sp.setSupportTick(p.getCurrentMaxClimatologyValue(), markerColor, tooltipMax);
       }
    }
    
    
    private void setOriginalValuesMarkers()
    {
        for (int i = 0; i < stateParameters.length; i++)
        {
            StateParameter p = stateParameters[i];
            SliderPanel sp = sliderPanels[i];
           
            final float originalValue = p.getReferenceValue();
            // Parameters whose reference value is NaN get no marker, and their slider is not moved
            // here.
            if (!Float.isNaN(originalValue))
            {
                final Color color = PredefinedColor.ORIGINAL_VALUE_MARKER.getColor();
                sp.setMarker(originalValue, color, true);
                sp.setSliderValue(originalValue);
            }
        }
    }


    private void resetSliders()
    {
        for (SliderPanel panel : sliderPanels)
        {
            panel.clear();
            panel.setEnabled(false);
            panel.setVisible(false);
        }
    }


    private void clearMarkers()
    {
        for (int i = 0; i < stateParameters.length; i++)
        {
            sliderPanels[i].clearMarkers();
        }
    }
}
