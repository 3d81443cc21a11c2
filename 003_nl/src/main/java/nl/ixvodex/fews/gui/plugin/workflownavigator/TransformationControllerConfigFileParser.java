/*
 * Reads a transformation sets file and turns each transformation set into a ModuleProcess carrying
 * the task run's time0. Each process gets TimeSeriesSets built from that transformation's input
 * and output variables. parse must run first. getModuleProcesses returns the list parse built, the
 * other list getters return new empty lists, and getType is fixed at TRANSFORMATION_OLD. A
 * variable that fails to convert marks the parser invalid but does not stop the others.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransformationControllerConfigFileParser implements ConfigFileParser {
	private static final Logger log = LogManager.getLogger();

	private boolean valid = true;
	private ConfigFile configFile = null;
	private final TaskRunDescriptor taskRunDescriptor;
	private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();

	/**
	 * The descriptor is stored without a null check; parse relies on it for time0, region config
	 * and time zone.
	 */
	public TransformationControllerConfigFileParser(final TaskRunDescriptor taskRunDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
	}

	public void parse(ConfigFile configFile) throws IOException {
		if (configFile == null) {
			throw new IllegalArgumentException("configFile == null");
		}
		this.configFile = configFile;
		// Replacing the list means a second parse returns only the new file's processes.
		moduleProcesses = new ArrayList<ModuleProcess>();
		final TransformationSetsComplexType type;
		try {
			type = (TransformationSetsComplexType) this.configFile.unmarshal(TransformationSetsComplexType.class,
					taskRunDescriptor);
		}
		catch (DataStoreException e) {
			valid = false;
			// When the message already names the file, it is rethrown without logging; otherwise
			// it is logged first. Either way the caller gets an IOException.
			if (!(e.getMessage() == null || !e.getMessage().contains(configFile.toString()))) {
				throw new IOException(e.getMessage(), e);
			}
			log.error("Cannot parse %s. Message was: %s", this.configFile.getOriginalFileName(), e);
			throw new IOException(e.getMessage(), e);
		}

		final TransformationSetComplexType[] transformationSet = type.getTransformationSet();
		final int length = transformationSet.length;
		for (int i = 0; i < length; i++) {
			String transformationId = transformationSet[i].getTransformationId();
			if (transformationId == null) {
				// Missing ids fall back to a 1-based position, so a third set without an id
				// becomes "transformation3".
				transformationId = "transformation" + String.valueOf(i + 1);
			}
			final ModuleProcess process = new ModuleProcess(transformationId, taskRunDescriptor.getTime0());
			addTimeSeriesSetsToProcess(process, transformationSet[i].getInputVariable(), true);
			addTimeSeriesSetsToProcess(process, transformationSet[i].getOutputVariable(), false);
			moduleProcesses.add(process);
		}
	}

	/**
	 * Variables without a time series set are skipped silently. The fallback id such as
	 * "variable2" is only used in the error log line. isInput decides between addInput and
	 * addOutput.
	 */
	private void addTimeSeriesSetsToProcess(ModuleProcess process, VariableComplexType[] types, boolean isInput) {
		final int length = types.length;
		for (int i = 0; i < length; i++) {
			String variableId = types[i].getVariableId();
			if (variableId == null) {
				variableId = "variable" + String.valueOf(i + 1);
			}
			try {
				if (types[i].getTimeSeriesSet() != null) {
					final TimeSeriesSet set = TimeSeriesSet.createFromCastor(types[i].getTimeSeriesSet(),
							taskRunDescriptor.getRunTime().getRegionConfig(),
							taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
					if (isInput) {
						process.addInput(set);
					} else {
						process.addOutput(set);
					}
				}
			}
			catch (Exception e) {
				log.error("File %s, setId %s, variable %s %s", configFile.getName(), process.getId(),
						variableId, e);
				valid = false;
			}
		}
	}

	public void invalidate() {
		valid = false;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	public ArrayList<ModuleProcess> getModuleProcesses() {
		return moduleProcesses;
	}

	public ArrayList<String> getImportIdMaps() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getExportIdMaps() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getImportUnitConversions() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getExportUnitConversions() {
		return new ArrayList<String>(0);
	}

	public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
		return new ArrayList<NavigatorTimeSeriesSet>(0);
	}

	public NavigatorObjectType getType() {
		return NavigatorObjectType.TRANSFORMATION_OLD;
	}

	public boolean isValid() {
		return valid;
	}
}
