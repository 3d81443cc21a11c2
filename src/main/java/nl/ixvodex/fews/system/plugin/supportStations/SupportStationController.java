/*
 * Workflow plugin that, for each configured support station set, reads the data station series and
 * the support station series and looks for a time step where none of them has a usable value. If
 * such a set is found, it lists the affected parameters in a message box and opens a modal dialog
 * so the user can complete the support station series. It then writes that series through the same
 * view. run parses the configuration and makes the view, and check repeats detecting and asking
 * until a pass finds no such set. The dialogs run on the Swing event thread while the plugin
 * thread waits for them to close.
 */
package nl.ixvodex.fews.system.plugin.supportStations;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.DataTimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.SupportStationSetComplexType;
import nl.ixvodex.fews.castor.SupportStationSetsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.swing.SimpleTimeSeriesFloatArraysViewDialog;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

/**
 * For each support station set, looks for a time step at which no data or support station has a usable value.
 * If one is found, it asks the user to complete the support station series and writes the result
 * back.
 */
public class SupportStationController extends AbstractWorkflowPlugin {
  
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
        try {
        	// init is called before getConfigFile, getRegionConfig and getTaskRunDescriptor are
        	// used.
        	super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            SupportStationSetsComplexType supportStationSetsComplexType = getConfigFile().unmarshal(SupportStationSetsComplexType.class, taskRunDescriptor);

            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            check(timeSeriesView, getRegionConfig(), supportStationSetsComplexType);

        } catch (ValidationException e) {
        	// A Castor validation failure from the configuration or from building sets is rethrown
        	// as a plugin failure, keeping the original as cause.
        	throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Each pass reads everything again from the view, so series written in the previous pass
     * count. The loop ends only when a pass reports no set, or when an exception is thrown.
     */
    private void check(TimeSeriesView timeSeriesView, RegionConfig regionConfig, SupportStationSetsComplexType supportStationSetsComplexType) throws ValidationException, DataStoreException, WorkflowPluginException {
         ArrayList inValidSeriesList = null;
        do{
            inValidSeriesList = getSupportStationswihAllUnreliableValues(supportStationSetsComplexType, regionConfig, timeSeriesView);
            getCompletedTimeSeries(inValidSeriesList,timeSeriesView);
        }
        while (inValidSeriesList.size() > 0);

    }

    /**
     * An empty list does nothing. Otherwise the distinct parameter ids of the first series of each
     * entry are listed, in first-seen order, in one message box before any dialog opens.
     */
    private void getCompletedTimeSeries(ArrayList inValidSeriesList, TimeSeriesView timeSeriesView) throws DataStoreException, WorkflowPluginException {
    	if(inValidSeriesList.size()>0){
			ArrayList parameterNamesList = new ArrayList();
    		for(int iSeries=0;iSeries<inValidSeriesList.size();iSeries++){
    			TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) inValidSeriesList.get(iSeries);
                String parameterName = timeSeriesArrays.get(0).getHeader().getParameterId();
                if(!parameterNamesList.contains(parameterName)){
                	parameterNamesList.add(parameterName);
                }
    		}
    		String[] parNames = new String[parameterNamesList.size()]; 
    		parameterNamesList.toArray(parNames);
    		JOptionPane.showMessageDialog(App.getMainWindow(),
				    "Missing data found for the following parameters at few support stations \n" +
				    TextUtils.join(parNames,"\n") + "\n" +
				    "please complete the timeseries data in the TimeSeries Dialog " + "\n" +
				    "followed after pressing OK for support stations");
    		getUpdatedTimeSeriesfromUser(inValidSeriesList,timeSeriesView);
    	}
    }

    private void getUpdatedTimeSeriesfromUser(ArrayList inValidSeriesList, TimeSeriesView timeSeriesView) throws DataStoreException, WorkflowPluginException {
    	for(int iSeries=0;iSeries<inValidSeriesList.size();iSeries++){
    		final TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) inValidSeriesList.get(iSeries);
    		final String parameterName = ((FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader()).getParameter().getName();
    		// The dialog is modal and is parented to the main window only when that window is a
    		// JFrame.
    		final SimpleTimeSeriesFloatArraysViewDialog dlg = new SimpleTimeSeriesFloatArraysViewDialog(
                App.getMainWindow() instanceof JFrame ? (JFrame) App.getMainWindow() : null, "Fill in Missing " + parameterName + "data for Support Stations",true);
    		final long time0 = getTaskRunDescriptor().getTime0();
            Runnable runnable = new Runnable() { public void run() {
            	dlg.initialize(time0,timeSeriesArrays,true);
        		dlg.showDialog();
                dlg.setExtendedState(JFrame.MAXIMIZED_BOTH);
            }};
            try {
				// invokeAndWait runs the initialisation and display on the event dispatch thread
				// and blocks this thread until the runnable returns; the polling below then covers
				// the time the dialog stays open.
				EventQueue.invokeAndWait(runnable);
				// wait until the user has closed the dialog
				while (dlg.isVisible()){
				  Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// The interrupt flag is restored before the plugin failure is thrown, so callers
				// can still see the interrupt.
				Thread.currentThread().interrupt();
				throw new WorkflowPluginException("support station check has been interrupted");
			} catch (InvocationTargetException e) {
				// A failure inside the runnable is rethrown unchecked rather than as a plugin
				// failure.
				throw new RuntimeException(e);
			}
            for(int i=0; i < timeSeriesArrays.size(); i++) {
            	
            }
            // Writes the same arrays that were passed to the dialog, once per entry, only after
            // its dialog has closed.
            timeSeriesView.write(timeSeriesArrays);
		}
		
	}

	/**
	 * Returns at most one entry per support station set, holding only that set's support station
	 * series; sets without problems contribute nothing.
	 */
	private ArrayList getSupportStationswihAllUnreliableValues(SupportStationSetsComplexType supportStationSetsComplexType, RegionConfig regionConfig, TimeSeriesView timeSeriesView) throws ValidationException, DataStoreException {
		ArrayList inValidSeriesList = new ArrayList();
        for (Enumeration enumeration = supportStationSetsComplexType.enumerateSupportStationSet(); enumeration.hasMoreElements();) {
            SupportStationSetComplexType supportStationSetComplexType = (SupportStationSetComplexType) enumeration.nextElement();
            TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
            DataTimeSeriesSetsComplexType dataTimeSeriesSetsComplexType = supportStationSetComplexType.getDataTimeSeriesSets();
            for (Enumeration dataStations = dataTimeSeriesSetsComplexType.enumerateTimeSeriesSet(); dataStations.hasMoreElements();) {
                TimeSeriesSetComplexType timeSeriesSetComplexType = (TimeSeriesSetComplexType) dataStations.nextElement();
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
                timeSeriesArrays.addAll(readTimeSeriesArrays(this, timeSeriesSet, timeSeriesView));
            }
            // A set whose data sets read no series at all is skipped entirely, whatever its
            // support stations hold.
            if(timeSeriesArrays.size()>0){
	            // The support station series count as well, so a time step the user has completed
	            // is no longer reported.
	            TimeSeriesSet supportStationTimeSeriesSet = TimeSeriesSet.createFromCastor(supportStationSetComplexType.getSupportStationTimeSeriesSet(), regionConfig, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
	            timeSeriesArrays.addAll(readTimeSeriesArrays(this, supportStationTimeSeriesSet, timeSeriesView));
	            // The time step count comes from the longest series, and the same index is applied
	            // to every other series that is long enough.
	            int nTimes = 0;
	            for (int iSeries = 0; iSeries < timeSeriesArrays.size(); iSeries++) {
	            	nTimes = Math.max(nTimes, timeSeriesArrays.get(iSeries).size());
	            }
	            // For example, with data series of lengths 4 and 2 and a support series of length
	            // 4, nTimes is 4; at iTime 3 only the two length-4 series are tested.
	            for(int iTime = 0; iTime<nTimes; iTime++){
	            	boolean inValidSeries = true;
	            	int iLength = timeSeriesArrays.size();
	            	for (int iSeries = 0; iSeries < iLength; iSeries++ ) {
	            		// Series that end before this time step are skipped. A time step counts as
	            		// invalid only if no series has a value there that is neither missing nor unreliable.
	            		if(iTime < timeSeriesArrays.get(iSeries).size() && !timeSeriesArrays.get(iSeries).isMissingValue(iTime) && !timeSeriesArrays.get(iSeries).isValueUnreliable(iTime)) {
	            			inValidSeries = false;
	            			break;
	            		}
	            	}
	            	if(inValidSeries) {
	            		// The support station series are read again on their own, so the reported
	            		// entry does not include the data station series used for the test.
	            		TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(supportStationSetComplexType.getSupportStationTimeSeriesSet(), regionConfig, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
		                TimeSeriesArrays supportStationTimeSeriesArrays = readTimeSeriesArrays(this, timeSeriesSet, timeSeriesView);
		                inValidSeriesList.add(supportStationTimeSeriesArrays);
		                // Stops at the first invalid time step, so a set is reported once even if
		                // several of its time steps are invalid.
		                break;
	            	}
	            }
            }
        }
        return inValidSeriesList;
    }
}
