/*
 * Adds and removes scenario transformations (typical profiles and calculations) on the
 * WhatIfScenarioDataSet held by a TransformationLocationInfo, and looks up or builds the time
 * series data behind them. Each add method turns the configured variable id into a
 * location-specific one and writes it into the location's data set when that set is present. It
 * then records an AddedLocation on the location, marks the set changed and notifies the dialog.
 * removeTransformation later uses that AddedLocation to find and delete the entry. Failures in the
 * add methods are logged at debug level and reported to the user in a message dialog rather than
 * thrown.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.EditorVariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioComplexTransformationDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * A class to handle the manipulation of Transformations on the Scenario
 */
public class TransformationManager {
    
    private static final Logger log = Logger.getLogger(TransformationManager.class);
    /**
     * The dialog this manager works through: it supplies the data store, environment, region
     * config, parent view and the status-change notification that every add and remove relies on.
     */
    private ScenarioEditorDialog seController;
    
    public TransformationManager(ScenarioEditorDialog seController) {
        this.seController=seController;
    }
    
    /**
     * Returns the profile data of the given variable as time series arrays
     */
    public TimeSeriesArrays getTypicalProfileTimeSeriesArray(WhatIfScenarioDataSet currentWhatIfScenarioDataSet,
            String variableId) {
        // Linear scan by index. The first profile whose stored variable equals variableId wins,
        // and only its single array is wrapped. The method returns null when no profile matches,
        // including when the data set holds none.
        for (int j = 0; j < currentWhatIfScenarioDataSet.getTotalTypicalProfile(); j++) {
            if (currentWhatIfScenarioDataSet.getTypicalProfileVariable(j).equals(variableId)) {
                TimeSeriesArray floatArray = currentWhatIfScenarioDataSet.getTypicalProfileDataList(j);
                TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(floatArray);
                return timeSeriesArrays;
            }
        }
        return null;
    }

    /**
     * Returns the profile dataset
     */
    public WhatIfScenarioTypicalProfileDataSet getTypicalProfileDataSet (
            WhatIfScenarioDataSet whatIfScenarioDataSet, String locationVariableId) {
        // Same first-match lookup as getTypicalProfileTimeSeriesArray, but returns the whole
        // profile data set stored at the matching index, or null when nothing matches.
        for (int j = 0; j < whatIfScenarioDataSet.getTotalTypicalProfile(); j++) {
            if (whatIfScenarioDataSet.getTypicalProfileVariable(j).equals(locationVariableId)) {
                return whatIfScenarioDataSet.getTypicalProfileDataSet(j);
            }
        }
        return null;
    }

    /**
     * Returns the profile timeSeriesSet
     */
    public TimeSeriesSet getTypicalProfileTimeSeriesSet (
            WhatIfScenarioDataSet whatIfScenarioDataSet, String locationVariableId) {
        for (int j = 0; j < whatIfScenarioDataSet.getTotalTypicalProfile(); j++) {
            if (whatIfScenarioDataSet.getTypicalProfileVariable(j).equals(locationVariableId)) {
                // The stored set is cast to TimeSeriesSet, so anything else stored at that index
                // fails here with a ClassCastException.
                TimeSeriesSet timeSeriesSet = 
                    (TimeSeriesSet)whatIfScenarioDataSet.getTypicalProfileTimeSeriesSet(j);
                return timeSeriesSet;
            }
        }
        return null;
        
    }

    /**
     * Creates empty time series arrays for the given time series set
     */
    public TimeSeriesArrays createTimeSeriesArray(TimeSeriesSet timeSeriesSet) 
            throws MarshalException, ValidationException, IOException, DataStoreException {
        // The header comes from the dialog's own lookup. A null header means there is nothing to
        // build arrays from.
        FewsTimeSeriesHeader fewsTimeSeriesHeader = seController.getFewsTimeSeriesHeader(timeSeriesSet);
       
        if (fewsTimeSeriesHeader == null) {
            // Returns an empty container of size 0 rather than null, so callers can always iterate
            // the result.
            return new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        } else {
            // The view is anchored on the dialog's display time and the explorer's current
            // selection, so the empty arrays follow what the explorer is showing.
            long displayTime = seController.getDisplayTime();
            FewsExplorerSelection selection = seController.getEnvironment().getSelection();
            TimeSeriesDisplayOptions displayOptions = new TimeSeriesDisplayOptions(seController.getDataStore());
            TimeSeriesView timeSeriesView = seController.getDataStore()
                    .createTimeSeriesView(selection.getSystemActivityDescriptor(), displayTime);
            timeSeriesView.setThresholdsVisible(true);
            // The view period from the display options is resolved against the display time and
            // forced to apply always, overriding the set's own period.
            timeSeriesView.setOverrulingViewPeriod(displayOptions.getViewPeriod().getPeriod(displayTime));
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setTaskRunSelection(selection.getTaskRunDescriptors());
            return timeSeriesView.createEmptyTimeSeriesArrays(timeSeriesSet);
        }
        
    }
    
    /**
     * Builds a header for the first location of the set in sorted order. It returns null when the
     * set is null, has no locations, or that first location is null. Unlike createTimeSeriesArray,
     * the view is anchored on the environment's time zero and uses the set's own relative view
     * period.
     */
    public FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesSet timeSeriesSet) {
        if (timeSeriesSet == null) {
            return null;
        } else {
            // Sorting first makes the chosen location independent of the order in which the
            // locations were configured.
            Locations locations = timeSeriesSet.getLocations().getSorted();
            if (locations.size() == 0) {
                return null;
            }
            Location location = locations.get(0);
            if (location == null) {
                return null;
            }
            RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();
            try {
                long systemTime = seController.getEnvironment().getTimeZero();
                TimeSeriesView timeSeriesView = seController.getDataStore()
                        .createTimeSeriesView(seController.getEnvironment().getSystemActivityDescriptor(),
                                systemTime);
                timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
                timeSeriesView.setThresholdsVisible(true);
                timeSeriesView.setDisplayUnitsUsed(true);
                timeSeriesView.setExtendIrregularTimeStepPeriod(true);
                return timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location);
            } catch (DataStoreException e) {
                // DataStoreException is wrapped unchecked because this method declares no checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Adds a typical profile built from ready-made arrays. Only the first array is stored, with
     * profile type 0. The configured time series set is copied for this single location before it
     * is stored.
     */
    public void addTypicalProfile(TransformationLocationInfo transformationLocationInfo, TimeSeriesArrays timeSeriesArrays, EditorVariableComplexType typicalProfileVar) {
        if (log.isDebugEnabled()) {
            log.debug("Adding transformation for location: "+transformationLocationInfo);
        }
        String variable = typicalProfileVar.getVariable().getVariableId();
        
        // Make the variable id specific to the location
        variable = transformationLocationInfo.getVariableLocationId(variable);
        
        // Work on a copy of the configured time series set
        try {
            TimeSeriesSet timeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(typicalProfileVar.getVariable()
                    .getTimeSeriesSet(), Arrays.asList(new TransformationLocationInfo[] { transformationLocationInfo }), seController.getRegionConfig());
            WhatIfScenarioDataSet dataSet = transformationLocationInfo.getDataSet();
            // Nothing is stored or recorded when the location has no data set or no arrays were
            // given; the success debug message is still logged in that case.
            if ((dataSet != null) && (timeSeriesArrays != null)) {
                dataSet.addTypicalProfileVariable(variable, timeSeriesArrays.get(0), timeSeriesSet, 0);
                AddedLocation addedLocation = new AddedLocation(ScenarioEditorModel.TransformationType.PROFILE, variable, null);

                // The AddedLocation records the type and the location-specific variable, so
                // removeTransformation can later find this entry. For profiles the calculation
                // slot is null.
                transformationLocationInfo.setAddedLocation( addedLocation );
                dataSet.setChanged();
                // The dialog is notified after setChanged, so it sees the data set already marked
                // as changed.
                seController.handleWhatIfScenarioDataSetsStatusChange();
            }
            if (log.isDebugEnabled()) {
                log.debug("Typical profile transformation added for location: "+transformationLocationInfo);
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Problem encountered adding typical profile to scenario: "+ExceptionUtils.getMessage(e),e);
            }
            // The user sees only a localized message; the exception itself is kept only in the
            // debug log.
            JOptionPane.showMessageDialog(seController.getView(),
                    ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.addProfile"));
            
        }
    }

    /**
     * Adds a typical profile from an existing profile data set, reusing its array, time series set
     * and profile type as they are. Unlike the other overload, no copy of the configured set is
     * made.
     */
    public void addTypicalProfile(TransformationLocationInfo transformationLocationInfo, WhatIfScenarioTypicalProfileDataSet profileDataSet, EditorVariableComplexType typicalProfileVar) {
        if (log.isDebugEnabled()) {
            log.debug("Adding transformation for location: "+transformationLocationInfo);
        }
        String variable = typicalProfileVar.getVariable().getVariableId();
        
        // Make the variable id specific to the location
        variable = transformationLocationInfo.getVariableLocationId(variable);
        
        try {
            WhatIfScenarioDataSet dataSet = transformationLocationInfo.getDataSet();
            if (dataSet != null) {
                // Stored under the location-specific id, so removeTransformation matches on this
                // id and not on the configured one.
                dataSet.addTypicalProfileVariable(variable, profileDataSet.getTimeSeriesArray(), profileDataSet.getTimeSeriesSet(), profileDataSet.getProfileType());
                AddedLocation addedLocation = new AddedLocation(ScenarioEditorModel.TransformationType.PROFILE, variable, null);
                
                transformationLocationInfo.setAddedLocation( addedLocation );
                dataSet.setChanged();
                seController.handleWhatIfScenarioDataSetsStatusChange();
            }
            if (log.isDebugEnabled()) {
                log.debug("Typical profile transformation added for location: "+transformationLocationInfo);
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Problem encountered adding typical profile to scenario: "+e);
            }
            JOptionPane.showMessageDialog(seController.getView(), 
                    ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.addProfile"));
            
        }
        
    }

    /**
     * Adds a calculation transformation. The formula is rewritten so that the set's parameter id
     * refers to the location-specific variable, and it is stored with a copy of the configured set
     * made for this location.
     */
    public void addCalculation(TransformationLocationInfo transformationLocationInfo, String calculation, EditorVariableComplexType userVar) {
        if (log.isDebugEnabled()) {
            log.debug("Adding transformation for location: "+transformationLocationInfo);
        }
        
        String variable = userVar.getVariable().getVariableId();
        
        // Make the variable id specific to the location
        variable = transformationLocationInfo.getVariableLocationId(variable);
        
        // Work on a copy of the configured time series set
        try {
            VariableComplexType theVar = userVar.getVariable();
            TimeSeriesSet timeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(
                    theVar.getTimeSeriesSet(), Arrays.asList(new TransformationLocationInfo[] { transformationLocationInfo }), seController.getRegionConfig());
            WhatIfScenarioDataSet dataSet = transformationLocationInfo.getDataSet();
            
            // Without a data set nothing is rewritten, stored or recorded, and no error is shown.
            if (dataSet != null) {
           
                // Replace the parameter id in the calculation by the location specific variable id
                String formula = calculation.replaceAll("(?:" + Pattern.quote(timeSeriesSet.getParameter().getId()) + ")+",
                        Matcher.quoteReplacement(variable));

                // Example: with parameter id "Q", variable id "V" and calculation "Q*2+Q", the
                // stored formula is "V*2+V". The (?:...)+ group also collapses "QQ" into a single
                // "V", and "Q" is matched inside longer tokens too. Pattern.quote and
                // quoteReplacement make regex and replacement characters in either id count
                // literally.
                dataSet.addTransformationVariable(variable, formula, timeSeriesSet);
                // The AddedLocation keeps the calculation as the user entered it, not the
                // rewritten formula.
                AddedLocation addedLocation = new AddedLocation(ScenarioEditorModel.TransformationType.CALCULATION, variable, calculation);
                
                transformationLocationInfo.setAddedLocation( addedLocation );
                dataSet.setChanged();
                seController.handleWhatIfScenarioDataSetsStatusChange();
                if (log.isDebugEnabled()) {
                    log.debug("Profile modification arithmetic added for location: "+transformationLocationInfo);
                }
            }
            
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Problem encountered adding user defined transformation to scenario: "+ExceptionUtils.getMessage(e),e);
            }
            JOptionPane.showMessageDialog(seController.getView(),
                    ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.addProfile"));
        }
        
    }

    /**
     * Does nothing when the location or its AddedLocation is null. A PROFILE type is searched
     * among the typical profiles; any other type is searched among the complex transformations.
     */
    public void removeTransformation(TransformationLocationInfo myLocation) {
        WhatIfScenarioDataSet theDataSet = myLocation != null ? myLocation.getDataSet() : null;
        
        if ((myLocation != null) && (myLocation.getAddedLocation() != null)) {
            if (ScenarioEditorModel.TransformationType.PROFILE == myLocation.getAddedLocation().getType()) {
                int totalProfiles = theDataSet.getTotalTypicalProfile();
                // Only the first matching entry is removed. The break matters because removing
                // shifts later indices while the loop bound stays fixed.
                for (int i = 0; i < totalProfiles; i++) {
                    if (theDataSet.getTypicalProfileVariable(i)
                            .equals(myLocation.getAddedLocation().getVariable())) {
                        theDataSet.removeTypicalProfile(i);
                        theDataSet.setChanged();
                        seController.handleWhatIfScenarioDataSetsStatusChange();
                        if (log.isDebugEnabled()) {
                            log.debug("Deleted typical profile transformation for location: "+
                                    myLocation.getAddedLocation().getVariable());
                        }
                        break;
                    }
                }
            } else {
                // Raw list, so each element is cast to the complex transformation type before its
                // variable is compared.
                ArrayList arithmeticTransforamtions = theDataSet.getComplexTransformationDataSet();
                int totalArith = arithmeticTransforamtions.size();
                for (int i = 0; i < totalArith; i++) {
                    
                    WhatIfScenarioComplexTransformationDataSet transformationDataSet = 
                        (WhatIfScenarioComplexTransformationDataSet)arithmeticTransforamtions.get(i);
                    if (transformationDataSet.getVariable()
                            .equals(myLocation.getAddedLocation().getVariable())) {
                        theDataSet.removeComplexArithmetic(i);
                        theDataSet.setChanged();
                        // The dialog is notified only when an entry was actually removed.
                        seController.handleWhatIfScenarioDataSetsStatusChange();
                        if (log.isDebugEnabled()) {
                            log.debug("Deleted arithmetic transformation for location: "+
                                    myLocation.getAddedLocation().getVariable());
                        }
                        break;
                    }
                }
                if (log.isDebugEnabled()) {
                    log.debug("Deleted profile modification arithmetic for location: "+
                            myLocation.getAddedLocation().getVariable());
                }                        
            }
            // Cleared in both branches, even when no matching entry was found, so the location no
            // longer reports a transformation.
            myLocation.setAddedLocation(null);
        }
    }



}
