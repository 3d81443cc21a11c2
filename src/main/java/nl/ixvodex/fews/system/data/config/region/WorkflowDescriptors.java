/*
 * Builds and holds the workflow descriptors read from one descriptors config file.
 * createFromCastor converts each entry, logs and leaves out entries that fail or repeat an earlier
 * id, and then, in a second pass, links each kept descriptor to its state workflow by id. Lookups
 * go by id through a map or by position through an array in configuration order.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.WorkflowDescriptorComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public class WorkflowDescriptors {

	private static final Logger log = Logger.getLogger(ModuleInstanceDescriptors.class);

	/**
	 * Keyed by workflow id; iterator follows this map's order, which is insertion order only for
	 * the array constructor's LinkedHashMap.
	 */
	private Map<String, WorkflowDescriptor> map;
	private final WorkflowDescriptor[] array;

	public static WorkflowDescriptors createFromCastor(WorkflowDescriptorsComplexType castor, TimeSteps timeSteps, ConfigFile configFile) {
		final WorkflowDescriptor[] workflowDescriptors = new WorkflowDescriptor[castor.getWorkflowDescriptorCount()];
		// Capacity is the count divided by 0.75 rounded up, e.g. 6 entries give 8, so all entries
		// fit under the default load factor without rehashing.
		final Map<String, WorkflowDescriptor> map = new HashMap<String, WorkflowDescriptor>(MathUtils.ceil(workflowDescriptors.length / 0.75));
		// Counts kept descriptors; slots 0 to j-1 of the array hold them in file order.
		int j = 0;
		for (int i = 0, n = castor.getWorkflowDescriptorCount(); i < n; i++) {
			final WorkflowDescriptorComplexType descriptorComplexType = castor.getWorkflowDescriptor(i);
			try {
				final WorkflowDescriptor descriptor = WorkflowDescriptor.createFromCastor(descriptorComplexType, timeSteps);
				// Only the descriptors file is known here; null keeps the workflow file at NONE.
				descriptor.setConfigFiles(null, configFile);
				descriptor.initCastorOptions(descriptorComplexType);
				// On a repeated id the put has replaced the first descriptor, so it is put back
				// and the later one dropped; ids A, B, A keep A and B with j = 2.
				final WorkflowDescriptor o = map.put(descriptor.getId(), descriptor);
				if (o != null) {
					log.error("Config.Error: duplicate workflow id " + descriptor.getId() + '\n' + configFile);
					map.put(o.getId(), o);
				}
				else workflowDescriptors[j++] = descriptor;
			} catch (Exception e) {
				// Any exception while converting one entry, such as a too short expiry time, skips
				// only that entry.
				log.error("Config.Error: workflow id " + descriptorComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
			}
		}

		//init state workflow descriptors
		for (int i = 0; i < j; i++) {
			// Runs after all entries are read so a state workflow declared later in the file can
			// still be found.
			final WorkflowDescriptor workflowDescriptor = workflowDescriptors[i];
			String stateWorkflowId = workflowDescriptor.getStateWorkflowId();
			if (stateWorkflowId != null) {
				WorkflowDescriptor stateWorkflowDescriptor = map.get(stateWorkflowId);
				// When the id is unknown the link stays null and only an error is logged.
				if (stateWorkflowDescriptor == null) log.error("Config.Error: state workflow id not found " + stateWorkflowId + " for workflow  " + workflowDescriptor.getId());
				else workflowDescriptor.initStateWorkflowDescriptor(stateWorkflowDescriptor);
			}
		}

		// Trims the array to the j kept descriptors, dropping the empty slots left by skipped
		// entries.
		return new WorkflowDescriptors(ObjectArrayUtils.resize(workflowDescriptors, j));
	}

	public WorkflowDescriptors(WorkflowDescriptor[] workflowDescriptors) {
		if (workflowDescriptors == null) throw new NullPointerException("argument workflowDescriptors");
		this.map = new LinkedHashMap<String, WorkflowDescriptor>(workflowDescriptors.length);
		this.array = workflowDescriptors;
		for (int i = 0; i < workflowDescriptors.length; i++) {
			final WorkflowDescriptor workflowDescriptor = workflowDescriptors[i];
			map.put(workflowDescriptor.getId(), workflowDescriptor);
		}
	}

	public WorkflowDescriptors() {
		this.map = new HashMap<String, WorkflowDescriptor>(0);
		array = new WorkflowDescriptor[0];
	}

	public Iterator<WorkflowDescriptor> iterator() {
		return map.values().iterator();
	}

	public WorkflowDescriptor get(String id) {
		if (id == null) throw new NullPointerException("argument id");
		return map.get(id);
	}

    /**
     * Index follows array order; an index outside 0 to size()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public WorkflowDescriptor get(int index) {
        return array[index];
    }

	/** (used by the forecasting shell) Gives each workflow descriptor in order to the consumer. */
	public void forEach(java.util.function.Consumer<WorkflowDescriptor> consumer) {
		// Walks the array, so order is configuration order rather than map order.
		for (int i = 0, n = size(); i < n; i++) consumer.accept(get(i));
	}

	public int size() {
		return array.length;
	}
}
