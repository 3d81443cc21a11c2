/*
 * Unmarshals the support station configuration, opens a time series view for the task run, and
 * then works in rounds. Each round scans every support station set for a time step where neither
 * its data series nor its support station series holds a present, reliable value. It tells the
 * user which parameters are affected and opens an editable dialog for each flagged set, one after
 * another. After each dialog closes, the edited series are written to the view. Rounds repeat
 * until a scan flags no set, so the plugin keeps prompting while any gap remains.
 */
package nl.ixvodex.fews.system.plugin.supportStations;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.SupportStationSetComplexType;
import nl.ixvodex.fews.castor.SupportStationSetsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

/**
 * Workflow plugin that asks the user to fill in support station series. This happens when, at some
 * time step, none of a set's data or support station series holds a value that is both present
 * and reliable.
 */
public class SupportStationController extends DeprecatedAbstractWorkflowPlugin {
	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
					Ensemble ensemble, ConfigFile setupXmlFile) throws Exception {
		// A Castor ValidationException raised while unmarshalling is rewrapped as a
		// WorkflowPluginException; other exceptions propagate unchanged.
		try {
			// The plugin state is initialised before the getters below are used.
			init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, setupXmlFile);
			SupportStationSetsComplexType castorSupportStationSets =
				(SupportStationSetsComplexType) getConfigFile().unmarshal(SupportStationSetsComplexType.class,
																		  taskRunDescriptor);
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor,
																		   ensemble);
			check(timeSeriesView, getRegionConfig(), castorSupportStationSets);
		} catch (ValidationException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
	}

	private void check(TimeSeriesView timeSeriesView,RegionConfig regionConfig,SupportStationSetsComplexType
		supportStationSets) throws
		Exception {
		ArrayList supportStationTimeSeriesList =null;
		// Each round rescans through the same view that the dialogs wrote to, so steps the user
		// has filled in are no longer flagged. The loop stops once a scan returns an empty list.
		do
		{
			supportStationTimeSeriesList = getSupportStationswihAllUnreliableValues(supportStationSets,regionConfig,
																					timeSeriesView);
			getCompletedTimeSeries(supportStationTimeSeriesList,timeSeriesView);

		} while (supportStationTimeSeriesList.size()>0);


	}

	/**
	 * On an empty list nothing is shown. Otherwise the parameter ids of the flagged sets are
	 * de-duplicated in first-seen order. For example, flagged sets with parameters H, H and Q give
	 * one message listing H and Q, followed by a dialog for each of the three sets.
	 */
	private void getCompletedTimeSeries(ArrayList supportStationTimeSeriesList,TimeSeriesView timeSeriesView) throws
		Exception {
		if(supportStationTimeSeriesList.size()>0)
		{
			ArrayList parameterList= new ArrayList();
			for (int i=0;i<supportStationTimeSeriesList.size();i++)
			{
				// The parameter is taken from the first series of each flagged set only.
				String parameterId = ((TimeSeriesArrays)supportStationTimeSeriesList.get(i)).get(0).getHeader().getParameterId();
				if(!parameterList.contains(parameterId))
				{
				parameterList.add(parameterId);
				}
			}
			String[]messages=new String[parameterList.size()];
			parameterList.toArray(messages);

			// showMessageDialog blocks until the user presses OK, so the edit dialogs open only
			// afterwards.
			JOptionPane.showMessageDialog(App.getMainWindow(),"Missing data found for the following parameters at few " +
										  "support stations \n" + TextUtils.join(messages,"\n")
										  + "\nplease complete the timeseries data in the TimeSeries Dialog \n" +
										  "followed after pressing OK for support stations");


			getUpdatedTimeSeriesfromUser(supportStationTimeSeriesList,timeSeriesView);



		}
	}

	/**
	 * The flagged sets are handled strictly one at a time: each dialog must close before the next
	 * one opens.
	 */
	private void getUpdatedTimeSeriesfromUser(ArrayList supportStationTimeSeriesList,TimeSeriesView timeSeriesView) throws Exception {
		for(int i=0;i<supportStationTimeSeriesList.size();i++)
		{

			TimeSeriesArrays timeSeriesArrays=(TimeSeriesArrays)supportStationTimeSeriesList.get(i);
			String parameter=((FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader()).getParameter().getName();
			final SupportStationTimeSeriesFloatArraysViewDialog dialog =
						      new SupportStationTimeSeriesFloatArraysViewDialog(App.
																				getMainWindow(), "Fill in Missing " +
							parameter +	" data for Support Stations",
																  true);
			// The task's time0 is used by the table and is also marked on the chart.
			long displayTime = getTaskRunDescriptor().getTime0();
			// The dialog is built and shown on the Swing event dispatch thread, and this thread
			// waits until that code has run.
			SwingUtils.invokeAndWait(
						new Runnable() {
							public void run() {
								dialog.initialize(displayTime, timeSeriesArrays, true);
								dialog.showDialog();
								dialog.setExtendedState(Frame.
														MAXIMIZED_BOTH);
							}
			});

			// This thread polls every 100 ms until the dialog is closed, so the write below
			// happens after the user has finished editing.
			while (dialog.isVisible()) {
				ThreadUtils.sleep(100L);
			}
			for (int j = 0; j < timeSeriesArrays.size(); j++) {

			}
			// The same TimeSeriesArrays object that was handed to the dialog is written, so the
			// next scan in check reads it back through this view.
			timeSeriesView.write(timeSeriesArrays);
		}



	}

	/**
	 * Each set contributes at most once: at its first step without a good value in its data or
	 * support station series, its support station series are read and added, and scanning moves
	 * on. For example, with two data series and the support station series all missing or
	 * unreliable at step 5, the set is flagged at step 5.
	 */
	private ArrayList getSupportStationswihAllUnreliableValues(SupportStationSetsComplexType
		supportStationSets,RegionConfig regionConfig,TimeSeriesView
		timeSeriesView) throws Exception {
		// The result holds one entry per flagged set, and that entry contains only the set's
		// support station series.
		ArrayList result= new ArrayList();

		for(Enumeration supportStationSetsEnum=supportStationSets.enumerateSupportStationSet();
			supportStationSetsEnum.hasMoreElements();)
		{
           SupportStationSetComplexType supportStationSetCastor=
			   (SupportStationSetComplexType)supportStationSetsEnum.nextElement();
           TimeSeriesArrays supportStationTimeSeriesArrays= new
				TimeSeriesArrays(FewsTimeSeriesHeader.class,0);

           for(Enumeration timeSeriesSetCastor=supportStationSetCastor.getDataTimeSeriesSets().
			   enumerateTimeSeriesSet();timeSeriesSetCastor.hasMoreElements();)
           {
			   TimeSeriesSet timeSeriesSetInternal= TimeSeriesSet.createFromCastor((TimeSeriesSetComplexType)
																						   timeSeriesSetCastor.nextElement(),
																				   getTaskRunDescriptor(), getConfigFile());

			   supportStationTimeSeriesArrays.addAll(readTimeSeriesArrays(this,
																timeSeriesSetInternal, timeSeriesView));
		   }
		   // A set whose data time series sets yield no series is skipped and never flagged.
		   if (supportStationTimeSeriesArrays.size()<=0) continue;
		   // The support station series count as well, so a time step the user has completed is
		   // no longer flagged.
		   supportStationTimeSeriesArrays.addAll(readTimeSeriesArrays(this, TimeSeriesSet.createFromCastor(
			   supportStationSetCastor.getSupportStationTimeSeriesSet(), getTaskRunDescriptor(), getConfigFile()), timeSeriesView));
		   // The step count comes from the first series only. A shorter series counts as having no
		   // value at the steps it lacks, and steps beyond the first series' length are not
		   // inspected.
		   int timeSteps= supportStationTimeSeriesArrays.get(0).size();
		   for(int i=0;i<timeSteps;i++)
		   {
			   boolean goodValueFound=false;
			   int noOfArrays= supportStationTimeSeriesArrays.size();
			   for (int j=0;j<noOfArrays;j++)
			   {
				   // A value is good only when the series reaches step i and the value is neither
				   // missing nor unreliable; the first good value clears the step.
				   if(supportStationTimeSeriesArrays.get(j).size()<=i || supportStationTimeSeriesArrays.get(j).
						   isMissingValue(i)|| supportStationTimeSeriesArrays.get(j).isValueUnreliable(i)) continue;
				   else
				   {
					   goodValueFound=true;
					   break;
				   }

			   }
			   if(!goodValueFound)
			   {
				   // The support station series are read again on their own, and these are what
				   // the user edits, not the combined list.
				   TimeSeriesSet timeSeriesSetInternal= TimeSeriesSet.createFromCastor(supportStationSetCastor.
					   getSupportStationTimeSeriesSet(), getTaskRunDescriptor(), getConfigFile());
				   TimeSeriesArrays timeSeriesArrays= readTimeSeriesArrays(this,
																				timeSeriesSetInternal, timeSeriesView);
				   result.add(timeSeriesArrays);
				   break;


			   }

		   }




		}


		return result;
	}


}
