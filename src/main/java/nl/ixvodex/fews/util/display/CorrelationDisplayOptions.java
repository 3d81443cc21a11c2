/*
 * Reads the display settings for one of two correlation chart elements, the equation curve or the
 * scatter plot, from a parsed configuration object. Each getter picks the sub-options by the
 * option-type constant and returns the configured value or a default: a solid line, an "x" marker
 * and size 6, with the color left null when it is unset. An option type other than the two
 * constants selects no sub-options and so also gets the defaults.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;

import nl.ixvodex.fews.castor.CorrelationDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;
import nl.ixvodex.fews.util.CastorUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * Wrapper class to facilitate access to CorrelationDisplayOptionsComplexType.
 */
public class CorrelationDisplayOptions
{
    private CorrelationDisplayOptionsComplexType displayOptions = null;
    public static final int DEFAULTMARKERSIZE = 6;
    /**
     * new String makes a distinct instance, so these defaults must be compared with equals and not
     * with ==.
     */
    public static final String DEFAULTLINESTYLE = new String("solid");
    public static final String DEFAULTMARKERSTYLE = new String("x");
    public static final int EQUATIONOPTION = 0;
    /**
     * Option-type selectors accepted by every getter; any other value falls through to the
     * defaults.
     */
    public static final int SCATTERPOLOTOPTION = 1;

    /**
     * A null configuration gives null instead of the exception the constructor would throw.
     */
    public static CorrelationDisplayOptions createFromCator(CorrelationDisplayOptionsComplexType castor)
    {
        if (castor == null)
        {
            return null;
        }
        return new CorrelationDisplayOptions(castor);
    }

    private CorrelationDisplayOptions(CorrelationDisplayOptionsComplexType displayOptions)
    {
        if (displayOptions == null)
        {
            throw new IllegalArgumentException("Argument 'displayOptions' missing");
        }
        this.displayOptions = displayOptions;
    }

    public Color getColor(int optionType)
    {
        String preferredColor = null;
        if (optionType == EQUATIONOPTION)
        {
            // The sub-options element for the chosen type must be present, because it is
            // dereferenced without a check.
            preferredColor = displayOptions.getEquationOptions().getPreferredColor();
        }
        else if (optionType == SCATTERPOLOTOPTION)
        {
            preferredColor = displayOptions.getScatterplotOptions().getPreferredColor();
        }
        // Return color if it is present
        if (preferredColor != null)
        {
            {
                try
                {
                    // A color text that fails validation is rethrown unchecked, so callers get no
                    // checked exception from the getter.
                    return CastorUtils.createColorFromCastor(preferredColor.toString());
                }
                catch (ValidationException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        return null;
    }

    public String getMarker(int optionType)
    {
        MarkerStyleEnumStringType markerStyle = null;
        if (optionType == EQUATIONOPTION)
        {
            // An unset marker style stays null here and is replaced by the "x" default below.
            markerStyle = displayOptions.getEquationOptions().getMarkerStyle();
        }
        else if (optionType == SCATTERPOLOTOPTION)
        {
            markerStyle = displayOptions.getScatterplotOptions().getMarkerStyle();
        }
        if (markerStyle != null)
        {
            return markerStyle.toString();
        }
        else
        {
            return DEFAULTMARKERSTYLE;
        }
    }

    public String getLineStyle(int optionType)
    {
        ChartLineStyleEnumStringType lineStyle = null;
        if (optionType == EQUATIONOPTION)
        {
            // An unset line style stays null here and is replaced by "solid" below.
            lineStyle = displayOptions.getEquationOptions().getLineStyle();
        }
        else if (optionType == SCATTERPOLOTOPTION)
        {
            lineStyle = displayOptions.getScatterplotOptions().getLineStyle();
        }
        if (lineStyle != null)
        {
            return lineStyle.toString();
        }
        else
        {
            return DEFAULTLINESTYLE;
        }
    }

    public int getMarkerSize(int optionType) {
        int markerSize = DEFAULTMARKERSIZE;
        if (optionType == EQUATIONOPTION)
        {
            // The size is read only when the configuration marks it as set, so an absent size
            // gives 6.
            if (!displayOptions.getEquationOptions().hasMarkerSize())
            {
                return markerSize;
            }
            markerSize = displayOptions.getEquationOptions().getMarkerSize();
        }
        else if (optionType == SCATTERPOLOTOPTION)
        {
            if (!displayOptions.getScatterplotOptions().hasMarkerSize())
            {
                return markerSize;
            }
            markerSize = displayOptions.getScatterplotOptions().getMarkerSize();
        }
        return markerSize;
    }
}
