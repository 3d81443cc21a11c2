/*
 * Hosts a task run dialog inside the explorer as a panel. Each run creates a dialog, loads its
 * configuration if it has no model, packs it, and moves its content pane into this panel. The
 * configuration is taken from the display instance named by the run arguments, otherwise the first
 * instance of this class's display descriptor, and is unmarshalled from that instance's active
 * config file. The environment is stored statically so the static time series reader can reach the
 * data store. It is shared by all instances and holds the one from the latest run.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TaskRunDialogFewsExplorerPlugin extends JPanel implements FewsExplorerPlugin, TitleProvider{
	
	private static final Logger log = Logger.getLogger(TaskRunDialogFewsExplorerPlugin.class);
	
	/**
	 * Replaced on every run and null before the first. dispose, isAlive and getTitle check for
	 * that.
	 */
	TaskRunDialog dlg;
	nl.ixvodex.fews.castor.TaskRunDialog dlgModel;
	private static FewsEnvironment environment;
	
	public void dispose() {
		if(dlg != null) {
			remove(dlg.getContentPane());
			dlg.dispose();
		}
	}

	public void run(final FewsEnvironment environment, String arguments) {
		
		dlg = new TaskRunDialog(App.getMainWindow());
		TaskRunDialogFewsExplorerPlugin.environment = environment;
			
		
		if(dlg.getModel() == null) {
			try {
				final SystemConfig systemConfig = getEnvironment().getDataStore().getConfig().getSystemConfig();
				// The run arguments serve as the display instance id; when none matches, the first
				// instance of the descriptor registered for this class is used.
				DisplayInstanceDescriptor displayInstanceDescriptor = systemConfig.getDisplayInstanceDescriptors().get(arguments);
				if (displayInstanceDescriptor == null) {
					DisplayDescriptor displayDescriptor = systemConfig.getDisplayDescriptors().get(getClass());
					displayInstanceDescriptor = systemConfig.getDisplayInstanceDescriptors().getFirst(displayDescriptor);
				}

				final ConfigFile displayConfigFile = getEnvironment().getDataStore().getConfig().getDefaultConfigFiles().getActiveDisplayConfigFiles().get(displayInstanceDescriptor);
				if (displayConfigFile == null) {
					log.error("Cannot get the configfile for the "+displayInstanceDescriptor.getDescription());
					return;
				}
				final nl.ixvodex.fews.castor.TaskRunDialog config = displayConfigFile.unmarshal(nl.ixvodex.fews.castor.TaskRunDialog.class);
				dlg.setModel(config); 
			} catch (Exception e) { 
				JOptionPane.showMessageDialog(getEnvironment().getExplorerFrame(), "Can not read TaskRunDialog configuration file\n"+ExceptionUtils.getMessage(e));
				e.printStackTrace();
				return;
			}
		}
		
		dlg.pack();
		
		setLayout(new BorderLayout());
		// The sizes come from the packed dialog, so pack has to run first.
		setPreferredSize(dlg.getPreferredSize());
		setMaximumSize(dlg.getPreferredSize());
		add(dlg.getContentPane(), BorderLayout.CENTER);
	}

	public JFrame getFrame() {
		return dlg;
	}

	public boolean isAlive() {
		return dlg != null && dlg.isAlive();
	}

	public void toFront() {
		setVisible(true);
	}

	static public FewsEnvironment getEnvironment()
	{
		return environment;
	}
	
	/**
	 * The model reaches the dialog only once run has created one.
	 */
	public void setModel(nl.ixvodex.fews.castor.TaskRunDialog xmlTaskRunDialog) throws Exception {
		this.dlgModel = xmlTaskRunDialog;
		if(dlg != null) {
			this.dlg.setModel(xmlTaskRunDialog);
		}
	}	
	
	/**
	 * Needs a prior run, since it reads the static environment. It builds the set against the
	 * default region configuration in GMT, reads it through a view at the environment's time zero,
	 * and returns the first array. Any failure is rethrown with the message and the set's text
	 * attached.
	 */
	public static TimeSeriesArray getTimeSeriesFloatArray(TimeSeriesSetComplexType xml) throws Exception
	{
		DataStore dataStore = getEnvironment().getDataStore();
		RegionConfig activeRegionConfig = null;
		TimeSeriesSet timeSeriesSet = null;
		try {
			activeRegionConfig = dataStore.getConfig().getDefaultRegionConfig();
			timeSeriesSet = TimeSeriesSet.createFromCastor(xml, activeRegionConfig, DateUtils.GMT);
			
			TimeSeriesView newTimeSeriesView = dataStore.createTimeSeriesView(
					environment.getSystemActivityDescriptor(),
					environment.getTimeZero());
			TimeSeriesArrays newArrays = newTimeSeriesView.read(timeSeriesSet);
			return newArrays.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			// The set built above, if any, is used only to describe it in the error message.
			TimeSeriesSet tss = timeSeriesSet;
			throw new Exception("Failed to read time series from datastore\n"+ ExceptionUtils.getMessage(e)+"\n"+tss, e);
		}
	}

	/**
	 * Null until run has created a dialog.
	 */
	public String getTitle() {
		if(dlg != null){
			return dlg.getTitle();
		}else{
			return null;
		}
	}
	
}
