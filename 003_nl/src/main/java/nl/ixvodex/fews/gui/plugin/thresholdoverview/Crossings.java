package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.ArrayList;

/**
 * Uniformed list of crossings
 */
public class Crossings
{
    private final ArrayList<Crossing> crossingsList;

    /**
     * The list must be non-null and non-empty. It is kept by reference, not copied, so later
     * changes by the caller are visible here.
     */
    public Crossings(ArrayList<Crossing> crossingsList)
    {
        if (crossingsList == null ||
            crossingsList.isEmpty()) throw new IllegalArgumentException(
                "Crossings: crossingsList is empty.");

        this.crossingsList = crossingsList;
    }

    /**
     * Get crossing with highest value.
     * @return If multiple crossings have the same highest value then first one in the list will be selected.
     */
    @Deprecated
    public Crossing getCrossingWithHighestValue()
    {
        Crossing maximumValueCrossing = null;
        float maximumValue = Float.NEGATIVE_INFINITY;


        for (Crossing crossing : crossingsList)
        {
            // The strict comparison keeps the earliest crossing when values tie.
            if (crossing.getValue() > maximumValue)
            {
                maximumValueCrossing = crossing;
                maximumValue = crossing.getValue();
            }
        }

        return maximumValueCrossing;
    }


    /**
     * Get crossing with highest severity. First criterion is warning level severity. Second criterion is value of crossing
     * @return crossing with highest value.
     * If multiple crossings have the same highest value (or no value) then one with the highest severity will be selected.
     * If crossings have same severity then first one in the list with the highest value will be selected. If there are
     * no highest values then first one is selected.
     */
    public Crossing getCrossingWithHighestSeverity()
    {
        // Severity is compared first and value second. With equal severity and equal value, the
        // earliest crossing in the list is kept.
        Crossing maximumSeverityCrossing = null;

        int maximumSeverity = Integer.MIN_VALUE;
        float maximumSeverityValue = Float.NEGATIVE_INFINITY;

        for (Crossing crossing : crossingsList)
        {
            // Skip crossings with lower severity.
            if (crossing.getWarningLevelSeverity() < maximumSeverity) continue;

            if (crossing.getWarningLevelSeverity() > maximumSeverity)
            {
                maximumSeverityCrossing = crossing;
                maximumSeverity = crossing.getWarningLevelSeverity();
                maximumSeverityValue = crossing.getValue();
            }
            else // equal
            {
                // The strict comparison means a later crossing with an equal value does not
                // replace the earlier one.
                if (crossing.getValue() > maximumSeverityValue)
                {
                    maximumSeverityCrossing = crossing;
                    maximumSeverity = crossing.getWarningLevelSeverity();
                    maximumSeverityValue = crossing.getValue();
                }
            }
        }

        return maximumSeverityCrossing;
    }

    public Crossing[] getCrossings()
    {
        // A new array is returned on each call, so changing it does not affect the list.
        return crossingsList.toArray(new Crossing[crossingsList.size()]);
    }

}
