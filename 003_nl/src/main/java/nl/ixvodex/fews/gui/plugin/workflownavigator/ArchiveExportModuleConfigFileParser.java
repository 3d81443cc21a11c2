/*
 * Reads an export-archive module config file and collects the time series sets it references, for
 * use in the workflow navigator. The public parse unmarshals the file with the task run
 * descriptor, then visits the simulated, observed or external-forecast export element of each
 * choice. A reflective walk calls every public no-argument getter whose return type name contains
 * "Group" or "ComplexType", recursing until it reaches TimeSeriesSetComplexType values, which
 * become NavigatorTimeSeriesSet entries. Failures clear the valid flag. The id map, unit
 * conversion and module process getters return new empty lists.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.ExportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportExternalForecastComplexType;
import nl.ixvodex.fews.castor.ExportObservedComplexType;
import nl.ixvodex.fews.castor.ExportSimulatedComplexType;
import nl.ixvodex.fews.castor.TimeSeriesChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveExportModuleConfigFileParser implements ConfigFileParser {
	private static final Logger log = LogManager.getLogger();


	private final NavigatorObjectType configFileType;
	private final NavigatorObjectType timeSeriesSetType;
	/**
	 * Starts true and is only ever set to false, by a failed unmarshal, a failed walk, a failed
	 * set creation or invalidate(). Nothing resets it.
	 */
	private boolean valid = true;
	private ConfigFile configFile = null;
	/**
	 * Filled by parse and never cleared, so parsing a second file appends to the sets already
	 * collected.
	 */
	private final ArrayList<NavigatorTimeSeriesSet> timeSeriesSets = new ArrayList<NavigatorTimeSeriesSet>();
	private final TaskRunDescriptor taskRunDescriptor;

	ArchiveExportModuleConfigFileParser(NavigatorObjectType configFileType, TaskRunDescriptor taskRunDescriptor) {
		// Callers in this package always get TIMESERIES as the type given to each collected set.
		this(configFileType, NavigatorObjectType.TIMESERIES, taskRunDescriptor);
	}

	private ArchiveExportModuleConfigFileParser(NavigatorObjectType configFileType, NavigatorObjectType timeSeriesSetType, TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNull(configFileType).notNull(timeSeriesSetType).notNull(taskRunDescriptor);
		this.configFileType = configFileType;
		this.timeSeriesSetType = timeSeriesSetType;
		this.taskRunDescriptor = taskRunDescriptor;
	}

	public void parse(ConfigFile configFile) throws IOException {
		Arguments.require.notNull(configFile);
		this.configFile = configFile;
		ExportArchiveModuleComplexType root;
		try {
			root = (ExportArchiveModuleComplexType) this.configFile.unmarshal(ExportArchiveModuleComplexType.class, this.taskRunDescriptor);
		}
		catch (Exception e) {
			valid = false;
			// message already names the config file, only rethrow.
			if (e.getMessage() != null && e.getMessage().contains(configFile.toString()))
				throw new IOException(e.getMessage(), e);
			// Otherwise wraps the error in a message naming the original file name and the root
			// class.
			String msg = "Cannot parse " + this.configFile.getOriginalFileName() +	" using " + ExportArchiveModuleComplexType.class.getName() + ".   Message was: "+ExceptionUtils.getMessage(e);
			throw new IOException(msg, e);
		}
		parse(root);
	}

	public void invalidate() {
		valid = false;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	public ArrayList<String> getImportIdMaps() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getImportUnitConversions() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getExportIdMaps() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getExportUnitConversions() {
		return new ArrayList<String>(0);
	}

	public ArrayList<ModuleProcess> getModuleProcesses() {
		return new ArrayList<ModuleProcess>(0);
	}

	public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
		// Returns a copy, so callers cannot change the collected list.
		ArrayList<NavigatorTimeSeriesSet> timeSeriesSets = new ArrayList<NavigatorTimeSeriesSet>(this.timeSeriesSets.size());
		timeSeriesSets.addAll(this.timeSeriesSets);
		return timeSeriesSets;
	}

	public NavigatorObjectType getType() {
		return configFileType;
	}

	public boolean isValid() {
		return valid;
	}

	private void parse(ExportArchiveModuleComplexType root) throws IOException {
		// Choices without an export time series choice are skipped. Within a time series choice
		// only the first non-null of simulated, observed and external forecast is walked, and its
		// general section's ignoreNonExistingLocationSets flag is passed down.
		for (int i = 0; i < root.getExportArchiveModuleComplexTypeChoiceCount(); i++) {
			ExportArchiveModuleComplexTypeChoice choice = root.getExportArchiveModuleComplexTypeChoice()[i];
			if (choice.getExportArchiveModuleComplexTypeChoiceItem().getExportTimeSeriesChoice() != null) {
				TimeSeriesChoice timeSeriesChoice = choice.getExportArchiveModuleComplexTypeChoiceItem().getExportTimeSeriesChoice().getTimeSeriesChoice();
				if (timeSeriesChoice != null) {
					if (timeSeriesChoice.getExportSimulated() != null) {
						ExportSimulatedComplexType gs =  timeSeriesChoice.getExportSimulated();
						parse(gs, gs.getGeneral().getIgnoreNonExistingLocationSets());

					} else if (timeSeriesChoice.getExportObserved() != null) {
						ExportObservedComplexType go =  timeSeriesChoice.getExportObserved();
						parse(go, go.getGeneral().getIgnoreNonExistingLocationSets());

					} else if (timeSeriesChoice.getExportExternalForecast() != null) {
						ExportExternalForecastComplexType ge =  timeSeriesChoice.getExportExternalForecast();
						parse(ge, ge.getGeneral().getIgnoreNonExistingLocationSets());
					}
				}
			}
		}
	}

	private void parse(Object element, boolean ignoreNonExistingLocationSets) throws IOException {
		// getMethods includes inherited public methods such as getClass, but its return type name
		// java.lang.Class contains neither keyword, so it is filtered out below.
		Method methods[] = element.getClass().getMethods();
		try {
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (method.getName().startsWith("get") && method.getParameterTypes().length <= 0) {
					String returnTypeName = method.getReturnType().getName();
					// Example: a getter returning a type named SomethingComplexType is invoked and
					// followed, while getters returning String or primitives are skipped.
					if (returnTypeName.contains("Group") || returnTypeName.contains("ComplexType")) {
						Object value = method.invoke(element);
						if (value != null) {
							if (value instanceof Object[]) {
								Object[] castorObjects = (Object[]) value;
								if (castorObjects.length >= 1) {
									// The whole array is treated as time series sets when its
									// first element has exactly that class; subclasses do not
									// match, and empty arrays are skipped.
									if (castorObjects[0].getClass() == TimeSeriesSetComplexType.class)
										createTimeSeriesSets(castorObjects, ignoreNonExistingLocationSets);
									else {
										parse(castorObjects, ignoreNonExistingLocationSets);
									}
								}
							} else {
								if (value.getClass() == TimeSeriesSetComplexType.class)
									createTimeSeriesSet((TimeSeriesSetComplexType) value, ignoreNonExistingLocationSets);
								else parse(value, ignoreNonExistingLocationSets);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			log.error( "Cannot parse " + configFile.getOriginalFileName()+ " using " + ExportArchiveModuleComplexType.class.getName() + ".   Message was: "+ExceptionUtils.getMessage(e), e);
			valid = false;
			throw new IOException(e.getMessage(), e);
		}
	}

	private void parse(Object[] elements, boolean ignoreNonExistingLocationSets) throws IOException {
		for (Object element:elements) {
			parse(element, ignoreNonExistingLocationSets);
		}
	}

	private void createTimeSeriesSets(Object[] elements, boolean ignoreNonExistingLocationSets) {
		for (Object element:elements) {
			createTimeSeriesSet((TimeSeriesSetComplexType) element, ignoreNonExistingLocationSets);
		}
	}

	private void createTimeSeriesSet( TimeSeriesSetComplexType castorSeriesSet, boolean ignoreNonExistingLocationSets) {
		TimeSeriesSet set;
		try {
			// With the flag set, a set that references a location set missing from the region
			// config is dropped without affecting validity.
			if (ignoreNonExistingLocationSets && DataStoreCastorUtils.referencesNonExistingLocationSet(castorSeriesSet, taskRunDescriptor.getRunTime().getRegionConfig().getLocationSets())) {
				return;
			}
			set = TimeSeriesSet.createFromCastor(castorSeriesSet,
					taskRunDescriptor.getRunTime().getRegionConfig(), taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(),
					configFile);
			// Each set is tagged with the navigator type and the task run's time zero.
			timeSeriesSets.add(new NavigatorTimeSeriesSet(set, timeSeriesSetType,taskRunDescriptor.getTime0()));
		} catch (Exception e) {
			log.error( configFile.getOriginalFileName() + ", cannot create TimeSeriesSet (par.=" + castorSeriesSet.getParameterId()  + ") from castor: "
					+ e.getMessage(), e);
			valid = false;
		}
	}



}
