/*
 * Reads a configuration file into an object tree whose root is a caller-chosen class, then walks
 * that tree by reflection to collect the TimeSeriesSetComplexType objects it reaches. Each
 * collected object is converted into a TimeSeriesSet and wrapped as a NavigatorTimeSeriesSet
 * stamped with the task run's time0. parse(ConfigFile) has to run before getConfigFile and
 * getTimeSeriesSets return anything. Unmarshalling, walking and conversion failures all clear the
 * valid flag. The id-map, unit-conversion and module-process getters return new empty lists.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesSetsConfigFileParser implements ConfigFileParser {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Root class handed to unmarshal; the reflective walk starts from the object it produces.
	 */
	private final Class complexTypeClass;
	private final NavigatorObjectType configFileType;
	private final NavigatorObjectType timeSeriesSetType;
	/**
	 * Starts true and is cleared by any parse or conversion failure or by invalidate(); nothing
	 * sets it back.
	 */
	private boolean valid = true;
	private ConfigFile configFile = null;
	/**
	 * Raw castor sets found by the walk; it is replaced at the start of each parse before being
	 * refilled.
	 */
	private List<TimeSeriesSetComplexType> complexTypeList = new ArrayList<TimeSeriesSetComplexType>();
	private ArrayList<NavigatorTimeSeriesSet> timeSeriesSets = new ArrayList<NavigatorTimeSeriesSet>();
	private TaskRunDescriptor taskRunDescriptor;

	public TimeSeriesSetsConfigFileParser(final Class complexTypeClass,
										  final NavigatorObjectType configFileType,
										  final TaskRunDescriptor taskRunDescriptor) {
		// Without an explicit set type, every produced set is tagged
		// NavigatorObjectType.TIMESERIES.
		this(complexTypeClass, configFileType, NavigatorObjectType.TIMESERIES, taskRunDescriptor);
	}

	public TimeSeriesSetsConfigFileParser(final Class complexTypeClass,
										  final NavigatorObjectType configFileType,
										  final NavigatorObjectType timeSeriesSetType,
										  final TaskRunDescriptor taskRunDescriptor) {
		if (complexTypeClass == null) {
			throw new IllegalArgumentException("complexTypeClass == null");
		}
		if (configFileType == null) {
			throw new IllegalArgumentException("configFileType == null");
		}
		if (timeSeriesSetType == null) {
			throw new IllegalArgumentException("timeSeriesSetType == null");
		}
		if (taskRunDescriptor == null) {
			throw new IllegalArgumentException("taskRunDescriptor == null");
		}
		this.complexTypeClass = complexTypeClass;
		this.configFileType = configFileType;
		this.timeSeriesSetType = timeSeriesSetType;
		this.taskRunDescriptor = taskRunDescriptor;
	}

	public void parse(ConfigFile configFile) throws IOException {
		if (configFile == null) {
			throw new IllegalArgumentException("configFile == null");
		}
		this.configFile = configFile;
		complexTypeList = new ArrayList<TimeSeriesSetComplexType>();
		final Object root;
		try {
			root = this.configFile.unmarshal(complexTypeClass, taskRunDescriptor);
		}
		catch (Exception e) {
			valid = false;
			// When the exception message is present and already contains the file's toString, it
			// is rethrown without logging. Otherwise the file name and root class are logged
			// first. Both branches end in an IOException.
			if (!(e.getMessage() == null || !e.getMessage().contains(configFile.toString()))) {
				throw new IOException(e.getMessage(), e);
			}
			log.error("Cannot parse %s using %s.   Message was: %s", this.configFile.getOriginalFileName(),
					complexTypeClass.getName(), e);
			throw new IOException(e.getMessage(), e);
		}
	

		// The walk must finish filling complexTypeList before createTimeSeriesSets reads it.
		parse(root);
		createTimeSeriesSets();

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
		return timeSeriesSets;
	}

	public NavigatorObjectType getType() {
		return configFileType;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Sets whose conversion failed come back null and are skipped, so one bad entry does not stop
	 * the rest.
	 */
	private void createTimeSeriesSets() {
		for (int i = 0; i < complexTypeList.size(); i++) {
			final TimeSeriesSet set = createTimeSeriesSetFromCastor(complexTypeList.get(i));
			if (set != null) {
				timeSeriesSets.add(new NavigatorTimeSeriesSet(set, timeSeriesSetType, taskRunDescriptor.getTime0()));
			}
		}
	}

	/**
	 * Builds the set against the run's region config and the workflow's time zone. On failure it
	 * logs the parameter id, marks the parser invalid and returns null instead of throwing.
	 */
	private TimeSeriesSet createTimeSeriesSetFromCastor(TimeSeriesSetComplexType type) {
		TimeSeriesSet set;
		try {
			set = TimeSeriesSet.createFromCastor(type, taskRunDescriptor.getRunTime().getRegionConfig(),
					taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
		}
		catch (Exception e) {
			log.error("%s, cannot create TimeSeriesSet (par.=%s) from castor: %s", configFile.getOriginalFileName(),
					type.getParameterId(), e);
			valid = false;
			set = null;
		}
		return set;
	}

	// ------------------------------ PRIVATE METHODS ------------------------------------
	// Use reflection to parse the data

	private void parse(Object object) throws IOException {
		// Getters qualify only if their name starts with "get", they take no parameters and their
		// return type name contains Group, Choice or ComplexType. Array return types qualify too,
		// since a name like "[L...TimeSeriesSetComplexType;" contains ComplexType.
		final Method[] methods = object.getClass().getMethods();
		try {
			for (int i = 0; i < methods.length; i++) {
				final Method method = methods[i];
				if (!method.getName().startsWith("get")) {
					continue;
				}
				if (method.getParameterTypes().length > 0) {
					continue;
				}

				final String name = method.getReturnType().getName();

				// This filter keeps the walk inside the castor tree; getClass, for example,
				// returns java.lang.Class and is skipped.
				if (!(name.contains("Group") || name.contains("Choice") || name.contains("ComplexType"))) {
					continue;
				}

				final Object value = method.invoke(object);
				if (value == null) {
					continue;
				}
				if (value instanceof Object[]) {
					final Object[] array = (Object[]) value;
					if (array.length < 1) {
						continue;
					}

					// The exact class of the first element decides for the whole array. A
					// TimeSeriesSetComplexType[] of three elements adds all three, while other
					// arrays are walked element by element. A null first element raises a
					// NullPointerException, which the catch below turns into an IOException.
					if (array[0].getClass() == TimeSeriesSetComplexType.class) {
						addToList(array);
					} else {
						parse(array);
					}
					continue;
				}

				// Exact class comparison, so a subclass of TimeSeriesSetComplexType is walked into
				// rather than collected.
				if (value.getClass() == TimeSeriesSetComplexType.class) {
					addToList((TimeSeriesSetComplexType) value);
				} else {
					parse(value);
				}
			}
		}
		catch (Exception e) {
			// An IOException thrown by a nested walk is also caught here, so one failure is logged
			// and wrapped again at each level of recursion.
			log.error("Cannot parse %s using %s.   Message was: %s", configFile.getOriginalFileName(),
					complexTypeClass.getName(), e);

			valid = false;
			throw new IOException(e.getMessage(), e);
		}
	}

	private void parse(Object[] objects) throws IOException {
		for (int i = 0; i < objects.length; i++) {
			parse(objects[i]);
		}
	}

	private void addToList(final Object[] objects) {
		for (int i = 0; i < objects.length; i++) {
			addToList(((TimeSeriesSetComplexType) objects[i]));
		}
	}

	private void addToList(final TimeSeriesSetComplexType type) {
		complexTypeList.add(type);
	}

}
