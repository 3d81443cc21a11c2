/*
 * Explorer plug-in panel that shows a forecast selection list above a tabbed set of time series
 * tables, all built from one display config file. runConfigured unmarshals the config, maps each
 * variable id to its time series set, builds one tab per configured table tab with that map, and
 * only then initializes the selection panel with the configured workflow filter. The selection
 * panel calls back setTaskRunDescriptor, which passes the chosen task run to every tab. dispose
 * tears down the tabs and the selection panel and marks the plug-in as no longer alive.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesTableDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesTableDisplayGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesTableDisplayVariableDefinitionComplexType;
import nl.ixvodex.fews.castor.TimeSeriesTableTabComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.thresholdoverview.ThresholdOverviewEnvironment;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTableDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, ThresholdOverviewEnvironment {

	private static final Logger log = LogManager.getLogger();

	private ConfigFile configFile = null;
	private FewsEnvironment environment = null;
	private ForecastSelectionPanel forecastSelectionPanel = null;
	private final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Starts empty, so setTaskRunDescriptor and dispose calls that arrive before run loop over
	 * nothing.
	 */
	private TimeSeriesTableDisplayTab[] tableTabPanels = TimeSeriesTableDisplayTab.clasz.emptyArray();
	private boolean alive = false;
	/**
	 * Passed to every tab's constructor and filled once while the config is read.
	 */
	private Map<String, TimeSeriesSetComplexType> variableMap = new HashMap<>();

	@Override
	public void dispose() {
		ObjectArrayUtils.forEach(tableTabPanels, TimeSeriesTableDisplayTab::dispose);
		// The selection panel exists only after run has started, hence the null check.
		if (forecastSelectionPanel != null) forecastSelectionPanel.dispose();
		alive = false;
	}

	@Override
	public void run(final FewsEnvironment environment, final String configFileInfo) {
		// The plug-in interface's run throws no checked exception; the launcher logs what this throws.
		ExceptionUtils.uncheck(() -> runConfigured(environment, configFileInfo));
	}

	private void runConfigured(final FewsEnvironment environment, final String configFileInfo) throws Exception {
		if(environment  == null) throw new IllegalArgumentException("Argument 'environment' is null.");
		// The explorer sets no config file: the display instance named by the argument gives it.
		if (configFile == null) configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, configFileInfo, getClass());
		this.environment = environment;
		setLayout(new BorderLayout());
		forecastSelectionPanel = new ForecastSelectionPanel(environment, this);
		add(forecastSelectionPanel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
		TimeSeriesTableDisplayComplexType complexType = configFile.unmarshal(TimeSeriesTableDisplayComplexType.class);
		TimeSeriesTableDisplayGeneralComplexType general = complexType.getGeneral();
		int varCount = general.getVariableCount();
		for (int i = 0; i < varCount; i++) {
			TimeSeriesTableDisplayVariableDefinitionComplexType variable = general.getVariable(i);
			String variableId = variable.getVariableId();
			// put returns the previous set for the id, so a non-null result means the id occurs
			// twice; the config error is then thrown and the run ends.
			TimeSeriesSetComplexType sets = this.variableMap.put(variableId, variable.getTimeSeriesSet());
			if (sets != null) {
				throw configFile.error("Duplicate variable id %s used", variableId);
			}
		}
		// The filter holds exactly one configured workflow id; Set.of rejects a null id with a
		// NullPointerException.
		final Set<String> forecastFilterID = Set.of(general.getForecastFilter().getWorkflowId());
		int tableTabCount = complexType.getTableTabCount();
		tableTabPanels = new TimeSeriesTableDisplayTab[tableTabCount];
		for (int i = 0; i < tableTabCount; i++) {
			final TimeSeriesTableTabComplexType timeSeriesTableTabComplexType = complexType.getTableTab(i);
			TimeSeriesTableDisplayTab tableDisplayTab = new TimeSeriesTableDisplayTab(environment, timeSeriesTableTabComplexType, variableMap, configFile);
			tableTabPanels[i] = tableDisplayTab;
			tabbedPane.addTab(timeSeriesTableTabComplexType.getTitle(), tableDisplayTab);
			// Each tab is stored, added under its configured title and started in config order, so
			// tab position i matches tableTabPanels[i].
			tableDisplayTab.run();
		}
		// The initial selection is forwarded after all tabs are built, so every tab receives it.
		forecastSelectionPanel.initialize(forecastFilterID);
		// alive becomes true only after every step above succeeds; an exception leaves it false.
		alive = true;
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void toFront() {
	}

	@Override
	public void setTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
		// Called on each selection change in the forecast list; every tab receives the same
		// descriptor, or TaskRunDescriptor.NONE when nothing is selected.
		ObjectArrayUtils.forEach(tableTabPanels, tableTabPanel -> tableTabPanel.setTaskRunDescriptor(taskRunDescriptor));
	}

	@Override
	public void setSelectedObjectName(final String SelectedObjectName) {
	}

	@Override
	public void setSelectedTreePath(final JPanel panel, final TreePath treePath) {
	}

	@Override
	public void setConfigFile(final ConfigFile configFile) {
		// Must be called before run to take effect: run reads configFile only while it builds the
		// display, and when this was never set it falls back to the display instance named by its
		// argument.
		this.configFile = configFile;
	}


}
