/*
 * Edits switch time series parameters: getParameters sets the first group's
 * reverseOrderInputTimeSeries parameter to "TRUE" and returns the XML, whatever value was parsed.
 * The host supplies the valid time and period through setValidTime and setPeriod.
 * validateUserInput then rejects the edit, with a message, when the valid time lies strictly
 * inside the period.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.io.IOException;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.api.ValidTimeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.api.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;

public class SwitchTsPanel extends ModelParameterEditor implements ValidTimeConsumer, ValidatableEditor, PeriodConsumer
{

    /**
     * Set by setParameters, which must run before getParameters.
     */
    private ParametersModel parameters = null;
    private Period period = null;
    /**
     * Long.MIN_VALUE is never greater than a period start, so validation passes until a valid time
     * is set.
     */
    private long validTime = Long.MIN_VALUE;

    public void setParameters(String piModelParametersXml)
    {
        try
        {
            parameters = new PiModuleParameters(piModelParametersXml);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void setOriginalParameters(String piModelParametersXml)
    {
    }

    public String getParameters()
    {
        int index;
        String groupId = parameters.getGroupId(0);

        //reverseOrderInputTimeSeries
        index = parameters.getIndexOfParameter(
            new String[]{"reverseOrderInputTimeSeries", groupId});
        parameters.setParameterValue(index, "TRUE");

        return parameters.getXml();
    }

    public void setValidTime(long validTime)
    {
        this.validTime = validTime;
    }

    public boolean validateUserInput() throws Exception
    {
        // Both bounds are exclusive, so a valid time equal to the start or end is accepted.
        // setPeriod must have been called before this check.
        if (validTime > period.getStartTime() && validTime < period.getEndTime()){
            JOptionPane.showMessageDialog(this,"validtime cannot fall between startdate and enddate");
            return false;
        }
        return true;
    }

    public void setPeriod(Period period)
    {
        this.period = period;
    }
}
