/*
 * Applies and removes what-if scenario transformations one location entry at a time, and looks up
 * typical profile data by variable id. Each add method reads the target data set, location and
 * variable id from a TransformationLocationInfo and writes the transformation into that data set.
 * It then records what was added on the info as an AddedLocation, marks the data set changed and
 * tells the owning dialog to refresh its status. removeTransformation relies on that recorded
 * AddedLocation to know which entry and which kind to delete, so it only removes something after
 * an add call on the same info. The static lookups scan the data set's typical profiles by index.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.EditorVariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioComplexTransformationDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransformationManager
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Supplies the region config for building time series sets, the view that owns error messages,
     * and the status refresh that follows every change.
     */
    private final ScenarioEditorDialog scenarioEditorDialog;

    public TransformationManager(ScenarioEditorDialog scenarioEditorDialog)
    {
        this.scenarioEditorDialog = scenarioEditorDialog;
    }

    /**
     * Scans the typical profiles in index order and wraps the data list of the first one whose
     * variable equals parameterId; returns null when none match, including when the data set holds
     * no profiles.
     */
    public static TimeSeriesArrays getTypicalProfileTimeSeriesArray(WhatIfScenarioDataSet whatIfScenarioDataSet, String parameterId)
    {
        int count = whatIfScenarioDataSet.getTotalTypicalProfile();
        for(int i = 0; i < count; i++)
        {
            if(whatIfScenarioDataSet.getTypicalProfileVariable(i).equals(parameterId))
            {
                return new TimeSeriesArrays(whatIfScenarioDataSet.getTypicalProfileDataList(i));
            }
        }
        return null;
    }

    /**
     * Same first-match scan as above, but returns the stored profile data set itself; null when
     * nothing matches.
     */
    public static WhatIfScenarioTypicalProfileDataSet getTypicalProfileDataSet(WhatIfScenarioDataSet whatIfScenarioDataSet, String parameterId)
    {
        int count = whatIfScenarioDataSet.getTotalTypicalProfile();
        for(int i = 0; i < count; i++)
        {
            if(whatIfScenarioDataSet.getTypicalProfileVariable(i).equals(parameterId))
            {
                return whatIfScenarioDataSet.getTypicalProfileDataSet(i);
            }
        }
        return null;
    }

    /**
     * Same first-match scan, returning the time series set kept for that profile; null when
     * nothing matches.
     */
    public static TimeSeriesSet getTypicalProfileTimeSeriesSet(WhatIfScenarioDataSet whatIfScenarioDataSet, String parameterId)
    {
        int count = whatIfScenarioDataSet.getTotalTypicalProfile();
        for(int i = 0; i < count; i++)
        {
            if(whatIfScenarioDataSet.getTypicalProfileVariable(i).equals(parameterId))
            {
                return whatIfScenarioDataSet.getTypicalProfileTimeSeriesSet(i);
            }
        }
        return null;
    }

    /**
     * Stores a typical profile for the info's location under the location-specific variable id.
     * Errors inside the try are logged at debug level and shown to the user in a message dialog
     * instead of being thrown; the variable id lookup before the try is outside that handling.
     * When the info has no data set, nothing is stored or recorded.
     */
    public void addTypicalProfile(TransformationLocationInfo info, WhatIfScenarioTypicalProfileDataSet whatIfScenarioTypicalProfileDataSet, EditorVariableComplexType variableComplex)
    {
        if(log.isDebugEnabled())
        {
            log.debug("Adding transformation for location: " + info);
        }

        VariableComplexType variableComplexType = variableComplex.getVariable();
        // This id becomes the profile's variable name, and it is also the value that
        // removeTransformation later matches against.
        String getVariableLocationId = info.getVariableLocationId(variableComplexType.getVariableId());

        try
        {
            WhatIfScenarioDataSet whatIfScenarioDataSet = info.getDataSet();
            if(whatIfScenarioDataSet != null)
            {
                // The variable type's enum name is mapped to its predefined numeric column type,
                // which chooses how the profile is stored below.
                int columnDataType = PredefinedVariableEnumStringType.valueOf(variableComplexType.getVariableType().toString()).getType();
                int profileType = whatIfScenarioTypicalProfileDataSet.getProfileType();

                // Column types 25 and 4 get a time series set built from the variable's configured
                // set. That set is then replaced by the one derived for the info's location, or
                // else its location set; with neither, the configured set is used as is.
                if(columnDataType == 25 || columnDataType == 4)
                {
                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(
                        variableComplexType.getTimeSeriesSet(), scenarioEditorDialog.getRegionConfig(), TimeZoneUtils.GMT, ConfigFile.NONE);
                    Location location = info.getLocation();
                    if(location != null)
                    {
                        timeSeriesSet = timeSeriesSet.createForLocation(location);
                    }
                    else
                    {
                        LocationSet locationSet = info.getLocationSet();
                        if(locationSet != null)
                        {
                            timeSeriesSet = timeSeriesSet.createForLocations(locationSet);
                        }
                    }

                    // restrict the time series set to the location (set) of the info
                    whatIfScenarioDataSet.addTypicalProfileVariable(getVariableLocationId, whatIfScenarioTypicalProfileDataSet, timeSeriesSet, true, profileType);
                }
                else
                {
                    // Every other column type stores the profile's own time series array and set.
                    whatIfScenarioDataSet.addTypicalProfileVariable(getVariableLocationId, whatIfScenarioTypicalProfileDataSet.getTimeSeriesArray(), whatIfScenarioTypicalProfileDataSet.getTimeSeriesSet(), profileType);
                }

                // Recording the entry with type PROFILE is what lets removeTransformation find and
                // delete it later; profiles carry no calculation text, hence null.
                info.setAddedLocation(new AddedLocation(ScenarioEditorModel.TransformationType.PROFILE, getVariableLocationId, null));

                // notify the parent of the changes made
                whatIfScenarioDataSet.setChanged();
                // The change flag is set before the dialog is notified, so the status handler runs
                // after the data set is already marked changed.
                this.scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
            }

            if(log.isDebugEnabled())
            {
                log.debug("Typical profile transformation added for location: " + info);
            }
        }
        catch(Exception e)
        {
            if(log.isDebugEnabled())
            {
                log.debug("Problem encountered adding typical profile to scenario: " + e);
            }

            JOptionPane.showMessageDialog(this.scenarioEditorDialog.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.addProfile"));
        }
    }

    /**
     * Stores a user formula as a transformation variable for the info's location. The stored
     * formula is rewritten to name the location-specific variable instead of the bare parameter
     * id, while the AddedLocation keeps the user's original text. Any failure, including while
     * copying the time series set, is logged at debug level and reported in a message dialog.
     */
    public void addCalculation(TransformationLocationInfo locationInfo, String calculation, EditorVariableComplexType variableComplex)
    {
        if(log.isDebugEnabled())
        {
            log.debug("Adding transformation for location: " + locationInfo);
        }

        VariableComplexType variableComplexType = variableComplex.getVariable();
        String transformationVariable = locationInfo.getVariableLocationId(variableComplexType.getVariableId());

        TimeSeriesSet targetTimeSeriesSet;
        try
        {
            // The target set is copied from the variable's configured set for just this one
            // location info.
            targetTimeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(variableComplexType.getTimeSeriesSet(), Arrays.asList(locationInfo), scenarioEditorDialog.getRegionConfig());
            WhatIfScenarioDataSet whatIfScenarioDataSet = locationInfo.getDataSet();
            if(whatIfScenarioDataSet != null)
            {
                // Each run of one or more back-to-back occurrences of the parameter id is replaced
                // by the location variable id, and Pattern.quote makes characters such as dots
                // match literally. Example: with parameter id Q and variable id X, the formula
                // Q*2+Q becomes X*2+X, and QQ would become a single X.
                whatIfScenarioDataSet.addTransformationVariable(transformationVariable, calculation.replaceAll("(?:" + Pattern.quote(targetTimeSeriesSet.getParameter().getId()) + ")+", transformationVariable), targetTimeSeriesSet);

                locationInfo.setAddedLocation(new AddedLocation(ScenarioEditorModel.TransformationType.CALCULATION, transformationVariable, calculation));

                // notify the parent of the changes made
                whatIfScenarioDataSet.setChanged();
                this.scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();

                if(log.isDebugEnabled())
                {
                    log.debug("Profile modification arithmetic added for location: " + locationInfo);
                }
            }
        }
        catch(Exception e)
        {
            if(log.isDebugEnabled())
            {
                log.debug("Problem encountered adding user defined transformation to scenario: " + ExceptionUtils.getMessage(e), e);
            }

            JOptionPane.showMessageDialog(this.scenarioEditorDialog.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.addProfile"));
        }
    }

    /**
     * Undoes the transformation recorded on the info by its AddedLocation, then clears that
     * record. The info's data set must be present. Persistent data sets are left untouched and an
     * error is logged. If nothing was recorded, the call does nothing. Only the first matching
     * entry is removed, and breaking right after the removal also keeps the loop, whose count was
     * taken beforehand, from reading shifted indices.
     */
    public void removeTransformation(TransformationLocationInfo info)
    {
        WhatIfScenarioDataSet whatIfScenarioBatchPersistentDataSet = info.getDataSet();
        if(whatIfScenarioBatchPersistentDataSet.isPersistent())
        {
            log.error("Cannot delete transformation of persistent scenario.");
            return;
        }

        AddedLocation addedLocation = info.getAddedLocation();
        if(addedLocation != null)
        {
            String location = addedLocation.getVariable();

            if(ScenarioEditorModel.TransformationType.PROFILE == addedLocation.getType())
            {
                int count = whatIfScenarioBatchPersistentDataSet.getTotalTypicalProfile();
                for(int i = 0; i < count; i++)
                {
                    String variable = whatIfScenarioBatchPersistentDataSet.getTypicalProfileVariable(i);
                    // Either the recorded id or that id with _grid appended counts as this
                    // location's profile.
                    if(variable.equals(location) || variable.equals(location + "_grid"))
                    {
                        whatIfScenarioBatchPersistentDataSet.removeTypicalProfile(i);

                        // notify that we've deleted the transformation
                        whatIfScenarioBatchPersistentDataSet.setChanged();
                        this.scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();

                        if(log.isDebugEnabled())
                        {
                            log.debug("Deleted typical profile transformation for location: " + location);
                        }
                        break;
                    }
                }
            }
            else
            {
                // Any type other than PROFILE is handled as a calculation and looked up among the
                // complex transformations by exact variable id.
                List<WhatIfScenarioComplexTransformationDataSet> complexTransformationDataSetList = whatIfScenarioBatchPersistentDataSet.getComplexTransformationDataSet();
                int count = complexTransformationDataSetList.size();
                for(int i = 0; i < count; i++)
                {
                    WhatIfScenarioComplexTransformationDataSet complexTransformationDataSet = complexTransformationDataSetList.get(i);
                    String variable = complexTransformationDataSet.getVariable();
                    if(variable.equals(location))
                    {
                        whatIfScenarioBatchPersistentDataSet.removeComplexArithmetic(i);

                        // notify that we've deleted the transformation
                        whatIfScenarioBatchPersistentDataSet.setChanged();
                        this.scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();

                        if(log.isDebugEnabled())
                        {
                            log.debug("Deleted arithmetic transformation for location: " + location);
                        }
                        break;
                    }
                }

                if(log.isDebugEnabled())
                {
                    log.debug("Deleted profile modification arithmetic for location: " + location);
                }
            }

            // The record is cleared whether or not a matching entry was found in the data set.
            info.setAddedLocation(null);
        }
    }
}
