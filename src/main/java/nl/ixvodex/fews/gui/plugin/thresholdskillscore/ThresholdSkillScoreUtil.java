/*
 * Static helpers for a threshold skill score display, mostly for loading and grouping stored
 * threshold events and for turning numbers and relative times into text. getThresholdEvents reads
 * the stored events for the given threshold groups, filters them and wraps each survivor as a
 * ThresholdSkillScoreEvent. getSkillScoreTaskRunDescriptors then groups those events by task run
 * and links each event back to its group, so it should run on the output of getThresholdEvents.
 * The formatters share static format objects and a clear-text placeholder, and they treat NaN and
 * Long.MIN_VALUE or Long.MAX_VALUE as "no value".
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFileChooser;

import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.master.common.util.MCWorkflowDefs;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ThresholdSkillScoreUtil {

	private static final Logger log = Logger.getLogger(ThresholdSkillScoreUtil.class);

	/**
	 * Pads minutes to two digits for the h:mm output, so 5 becomes "05".
	 */
	private static final DecimalFormat formatHHmm = new DecimalFormat("00");
	/**
	 * Placeholder that the GUI formatters return for NaN or unbounded times; it is read once from
	 * the display's language resource when the class loads.
	 */
	private static final String clearText = ThresholdSkillScoreDisplay.getLanguage().getString("ThresholdSkillScoreIndicators.clearText");
	/**
	 * One decimal place; fmtNumberOutput uses it after scaling a fraction to a percentage.
	 */
	private static final DecimalFormat numberFormat = new DecimalFormat("#0.0");
    /**
     * Shared by every call to formatTime; setDateFormat replaces it for all later callers.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);;

    /**
     * Replaces the formatter used by every later formatTime call, not just the caller's.
     */
    public static void  setDateFormat(SimpleDateFormat dateTimeFormat) {
        ThresholdSkillScoreUtil.dateTimeFormat = dateTimeFormat;
    }

    /**
     * Formats an epoch time in milliseconds with the current shared date format.
     */
    public static String formatTime(long time) {
        return dateTimeFormat.format(new Date(time));
    }

    /**
	 * gets the period length for the specified relative time
	 * @param relativeTimeComplexType relative time
	 * @return Period length in milliseconds
	 * @throws ValidationException
	 */
    public static long getPeriodLength(RelativeTimeComplexType relativeTimeComplexType) throws ValidationException {

        // A ValidationException from the Castor conversion is passed straight to the caller.
        long periodLength = CastorUtils.getRelativeTimeFromCastor(relativeTimeComplexType);

		return periodLength;

	}

	/**
	 * Keeps an event only if its location and parameter exist in the given collections, its
	 * threshold id, type and crossing direction are selected, and the threshold exists in the
	 * groups; forecast events also need their module instance id as a key in
	 * configuredForecastModulesInstances. As a side effect, usedForecastModulesInstances collects
	 * the configured entries for forecast module instances that were seen. Events with no time
	 * zero get one from their task run or are dropped. The result keeps the stored event order.
	 */
	public static ThresholdSkillScoreEvent[] getThresholdEvents(DataStore dataStore,
	                                                     ThresholdGroups thresholdGroups,
                                                         Locations locations,
                                                         Parameters parameters,
                                                         SelectedThresholdCrossingTypes selectedThresholdTypes,
                                                         Map configuredForecastModulesInstances,
                                                         Map usedForecastModulesInstances) throws DataStoreException {

		// Only dataStore is checked; the other arguments are dereferenced without a check.
		if (dataStore == null) {
			throw new IllegalArgumentException("Argument 'dataStore' is null.");
		}

        ThresholdEventsStorage thresholdEventsTable = dataStore.getRunsStorage().getThresholdEventsStorage();

		ThresholdEvent[] events = thresholdEventsTable.getAllEvents(thresholdGroups);


        SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();
        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();

		// The event count is an upper bound, since filtering only removes events.
		ArrayList<ThresholdSkillScoreEvent> list = new ArrayList<ThresholdSkillScoreEvent>(events.length);
		for(int i=0;i<events.length;i++) {

			ThresholdEvent event = events[i];
            // Classifies the event as 1 historical, 2 forecast or 3 other; only type 2 goes
            // through the module instance check.
            int tmsType = getThresholdTimeSeriesType(event.getTimeSeriesType());
            String thresholdId = event.getThresholdId();
			ThresholdEvent.ThresholdType thresholdType = event.getThresholdType();
			ThresholdEvent.ThresholdCrossingDirection thresholdCrossingDirection = event.getThresholdCrossingDirection();
            String moduleInstId = event.getModuleInstanceId();

			// These lookups may return null; they are not tested until after the forecast
			// bookkeeping below.
			Location loc = locations.get(event.getLocationId());
			Parameter par = parameters.get(event.getParameterId());

            // type 2: forecast
            if (tmsType == 2) {
                // Forecast events from module instances that are not configured are dropped before
                // any other filter runs.
                if (configuredForecastModulesInstances.get(moduleInstId) == null) {
                    continue;
                }
                // remember the used forecast modules
                if (!usedForecastModulesInstances.containsKey(moduleInstId)) {
                    // Recording happens before the location, parameter, type and threshold
                    // filters, so a module instance can be marked as used even if all of its
                    // events are later skipped.
                    usedForecastModulesInstances.put(moduleInstId, configuredForecastModulesInstances.get(moduleInstId));
                }
            }


            // The threshold is looked up by both id and type, so the same id with a different type
            // can resolve to a different threshold or to none.
            Threshold threshold = thresholdGroups.getThreshold(thresholdId, thresholdType);

			boolean eventTypeSelected = selectedThresholdTypes.containsType(thresholdId, thresholdType, thresholdCrossingDirection);

            if (loc == null || par == null || !eventTypeSelected || threshold == null) {
				continue;
			}

            // Long.MIN_VALUE marks a missing task run time zero. A copy is built with every field
            // of the original except the time zero, which comes from the task run descriptor. If
            // the task run cannot be found, the event is dropped, because later grouping is keyed
            // on time zero.
            if (event.getTaskRunTimeZero() == Long.MIN_VALUE) {
                long taskRunTimeZero = findTaskRunTimeZero(event.getTaskRunId(), dataStore);
                if (taskRunTimeZero != Long.MIN_VALUE) {
                    ThresholdEvent correctedEvent = new ThresholdEvent(event.getTaskRunId(),
                            event.getModuleInstanceId(), event.getThresholdValueSetId(), event.getParameterId(), event.getLocationId(),
                            event.getThresholdId(), event.getRateOfChange(), event.getUnitsFromTimeSpan(), event.getThresholdType(),
                            event.getThresholdCrossingDirection(), event.getTimeSeriesType(), event.getEventTime(), taskRunTimeZero,
                            event.getEventValue(), event.getEventActionId(), event.isIssued());

                    // The descriptor is null when the task run id has no system activity. The
                    // wrapped event then carries null, and getSkillScoreTaskRunDescriptors builds
                    // no ForecastTaskRun for it.
                    TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(correctedEvent.getTaskRunId(), systemActivityDescriptors, taskRunDescriptors);
                    ThresholdSkillScoreEvent thresholdEvent = new ThresholdSkillScoreEvent(correctedEvent, threshold, loc.getName(),
                            par.getName(), taskRunDescriptor);
                    list.add(thresholdEvent);
                }
            } else {
                TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(event.getTaskRunId(), systemActivityDescriptors, taskRunDescriptors);
                ThresholdSkillScoreEvent thresholdEvent = new ThresholdSkillScoreEvent(event, threshold, loc.getName(),
                                                                par.getName(), taskRunDescriptor);
                list.add(thresholdEvent);
            }

        }


		return list.toArray(new ThresholdSkillScoreEvent[list
		        .size()]);
	}


    /**
     * Creates one descriptor for each distinct pair of task run id and time zero, when the first
     * event with that pair is seen. Every event is added to its descriptor and gets a
     * back-reference to it. For example, events keyed (A,t1), (A,t1) and (B,t2) give two
     * descriptors, and the first holds two events. The array is sorted by ascending time zero.
     * Groups come out of a HashMap, so groups with equal time zeros have no defined relative
     * order.
     */
    public static SkillScoreTaskRunDescriptor[] getSkillScoreTaskRunDescriptors(ThresholdSkillScoreEvent[] events,
                                                                                SystemActivityDescriptors systemActivityDescriptors,
                                                                                WorkflowDescriptors workflowDescriptors,
                                                                                ModuleInstanceRunDescriptors modDescriptors,
                                                                                DateFormat dateFormat) {
        HashMap<CompoundKey<String,Long>,SkillScoreTaskRunDescriptor> map = new HashMap<CompoundKey<String,Long>, SkillScoreTaskRunDescriptor>();
        for(int i=0;i<events.length;i++) {
            ThresholdSkillScoreEvent event = events[i];
            // The same task run id with a different time zero forms a separate group.
            CompoundKey<String,Long> key = new CompoundKey<String,Long>(event.getTaskRunId(),event.getTaskRunTimeZero());
            SkillScoreTaskRunDescriptor skillScoreTaskRun = map.get(key);
            if (skillScoreTaskRun == null) {
                ForecastTaskRun forecastTaskRun = null;
                // The ForecastTaskRun stays null when the event has no task run descriptor, and
                // also when getForecastTaskRun rejects the run.
                if (event.getTaskRunDescriptor() != null) {
                    forecastTaskRun = getForecastTaskRun(event.getTaskRunId(), event.getTaskRunDescriptor(),
                                                                systemActivityDescriptors, workflowDescriptors,
                                                                modDescriptors, dateFormat);
                }

                skillScoreTaskRun = new SkillScoreTaskRunDescriptor(event.getTaskRunId(), event.getTaskRunTimeZero(), forecastTaskRun);
                map.put(key, skillScoreTaskRun);
            }
            skillScoreTaskRun.addEvent(event);
            event.setSkillScoreTaskRunDescriptor(skillScoreTaskRun);
        }

        SkillScoreTaskRunDescriptor[] array = map.values().toArray(new SkillScoreTaskRunDescriptor[map.size()]);
       // Sorts the groups by time zero, earliest first.
       Arrays.sort(array, new SkillScoreTaskRunDescriptorComparator());
       return array;

    }


    /**
     * Raw comparator that orders by ascending time zero. It uses explicit comparisons instead of
     * subtracting, because subtracting two long times and narrowing the result to int could
     * overflow and flip the sign. Any other object type raises IllegalArgumentException.
     */
    private static class SkillScoreTaskRunDescriptorComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof SkillScoreTaskRunDescriptor && o2 instanceof SkillScoreTaskRunDescriptor) {
                SkillScoreTaskRunDescriptor mod1 = (SkillScoreTaskRunDescriptor)o1;
                SkillScoreTaskRunDescriptor mod2 = (SkillScoreTaskRunDescriptor)o2;
                long time1 = mod1.getTaskRunTimeZero();
                long time2 = mod2.getTaskRunTimeZero();

                if (time1 < time2) {
                    return -1;
                } else if (time1 > time2) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                throw new IllegalArgumentException("Only can compare instances of class SkillScoreTaskRunDescriptor");
            }
        }

    }



    /**
     * Resolves the task run in two steps, through its system activity descriptor; returns null
     * when the id has no system activity.
     */
    private static TaskRunDescriptor getTaskRunDescriptor(String eventTaskRunId, SystemActivityDescriptors systemActivityDescriptors,
                                                        TaskRunDescriptors taskRunDescriptors) {
        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(eventTaskRunId);
        if (systemActivityDescriptor == null) {
            return null;
        }
        return taskRunDescriptors.get(systemActivityDescriptor);
    }

    /**
     * Returns Long.MIN_VALUE when the task run is unknown, the same marker that a stored event
     * uses for a missing time zero, so the caller can test one value.
     */
    private static long findTaskRunTimeZero(String searchedTaskRunId, DataStore dataStore) {
        long timeZero = Long.MIN_VALUE;
        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(searchedTaskRunId);
        if (taskRunDescriptor != null) {
            timeZero = taskRunDescriptor.getTime0();
        }
        return timeZero;
    }

    /**
     * Returns null and logs a warning when the workflow is a master controller workflow, the
     * workflow is missing from workflowDescriptors, the system activity is missing from a non-null
     * collection, the task properties are gone, or the task is an archive task. Otherwise it
     * builds a ForecastTaskRun from the descriptor, properties and workflow.
     */
    private static ForecastTaskRun getForecastTaskRun(String taskRunId, TaskRunDescriptor runDescriptor,
                                                     SystemActivityDescriptors systemActivityDescriptors,
                                                     WorkflowDescriptors workflowDescriptors,
                                                     ModuleInstanceRunDescriptors modDescriptors,
                                                     DateFormat dateFormat) {

        String workflowId = runDescriptor.getTaskDescriptor().getWorkFlowId();
        if (MCWorkflowDefs.isMCWorkFlow(workflowId)) {
            log.warn("TaskRunDescriptor (taskRunId=" + taskRunId + ")  has a master controller workflow (id=" + workflowId + ") ?");
            return null;
        }
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
		if (workflowDescriptor == null) {
			log.warn("Workflow ID " + workflowId + "not present anymore in WorkflowDescriptors collection." );
            return null;
        }
        // Passing null for systemActivityDescriptors skips only this membership test.
        if (systemActivityDescriptors != null && !systemActivityDescriptors.contains(runDescriptor.getSystemActivityDescriptor())) {
            log.warn("SystemActivityDescriptor ID " + runDescriptor.getSystemActivityDescriptor().getId() + "not present anymore in SystemActivityDescriptors collection." );
            return null;
        }


        TaskProperties taskProperties = runDescriptor.getTaskDescriptor().getTaskProperties();
		if (taskProperties == null) {
			log.warn("The task properties for TaskDescriptor ID " + runDescriptor.getTaskDescriptor().getId() + "cannot be loaded from the database because the are removed" );
			return null;
		}

		if (taskProperties.getArchiveTaskType() != null) {
			log.warn("TaskDescriptor ID " + runDescriptor.getTaskDescriptor().getId() + " is a ArchiveTaskType ?" );
			return null;
		}

        ForecastTaskRun taskRun =  new ForecastTaskRun(runDescriptor, taskProperties, workflowDescriptor, dateFormat, null);

        try {
            // Any exception while deciding the current flag is swallowed, so the run is still
            // returned with whatever flag the constructor set.
            taskRun.setCurrent(modDescriptors.isForecastCurrent(runDescriptor));
        } catch (Exception e) {}

        return taskRun;


    }

	/**
	 * Convenience overload that classifies a wrapped event by its time series type.
	 */
	public static int getThresholdTimeSeriesType(ThresholdSkillScoreEvent threshold) {

        TimeSeriesType timeSeriesType = (threshold).getTimeSeriesType();

        return getThresholdTimeSeriesType(timeSeriesType);
    }


    // 1: historical, 2: forecast, 3: other
    public static int getThresholdTimeSeriesType(TimeSeriesType timeSeriesType) {

        int type;
		// Only the two historical types map to 1; any other forecast type maps to 2. A null type
		// fails all the identity tests, and the isForecast call on null then throws
		// NullPointerException.
		if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
			type = 1;
		} else if (timeSeriesType.isForecast()) {
			type = 2;
		} else {
			type = 3;
		}
		return type;
	}


	/**
	 * Includes only the first location of the set, giving text of the form "location,parameter
	 * <locationId> <parameterId>".
	 */
	public static String getTimeSeriesSetInfo(TimeSeriesSet timeSeriesSet) {

		String info = "location,parameter ";

        info += timeSeriesSet.getLocations().get(0).getId() + " ";

		info += timeSeriesSet.getParameter().getId();

		return info;

	}


	/**
	 * Shows a fraction as a percentage with one decimal, so 0.456f gives "45.6"; NaN gives the
	 * clear text.
	 */
	public static String formatNumberOutput(float number) {
		return fmtNumberOutput(number, clearText);
	}

	/**
	 * Report output is not scaled: 0.456f is rounded to two places and gives "0.46". NaN gives an
	 * empty string, and infinities pass through roundDouble unchanged.
	 */
	public static String formatNumberForReport(float number) {
		if (Float.isNaN(number)) {
			return "";
		}
		return String.valueOf(roundDouble(number,2));
	}


	private static String fmtNumberOutput(float number, String clearString) {

		String result;

		if (!Float.isNaN(number)) {

			result = numberFormat.format(number * 100.0);
		} else {
			result = clearString;
		}

		return result;
	}


	/**
	 * NaN becomes Long.MIN_VALUE and so shows as clear text; fractional milliseconds are cut off.
	 */
	public static String relativeTimeToString(float relTime) {
		return relativeTimeToString(relativeTimeFloatToLong(relTime));
	}

	public static String relativeTimeToString(long relTime) {

		// Both long extremes are treated as "no value".
		if (relTime == Long.MIN_VALUE || relTime == Long.MAX_VALUE) {
			return clearText;
		}

		if (relTime == 0) {
			return "0";
		}

		// The value is divided by the size of the unit chosen by TimeUnit.getLargestUnit with HOUR
		// as the argument; integer division drops any remainder.
		TimeUnit largestUnit = TimeUnit.getLargestUnit(relTime, TimeUnit.HOUR);

		return relTime / largestUnit.getMillis() + " " + largestUnit.getName();

	}


	/**
	 * Report variant that shows missing values as an empty string instead of the clear text.
	 */
	public static String relativeTimeToHHMMForReport(float relTime) {
		return relativeTimeToHHMMString(relativeTimeFloatToLong(relTime), "");
	}

    public static String relativeTimeToHHMMString(float relTime) {
        return relativeTimeToHHMMString(relativeTimeFloatToLong(relTime), clearText);
    }


	/**
	 * The sign is stripped before the marker tests. Negating Long.MIN_VALUE gives Long.MIN_VALUE
	 * again in two's complement, so the NaN marker is still caught below, and its "-" is discarded
	 * because clear text is returned.
	 */
	private static String relativeTimeToHHMMString(long relTime, String clearText) {

		String sign = "";
		if (relTime < 0) {
			sign = "-";
			relTime = -relTime;
		}

		if (relTime == Long.MIN_VALUE) {
			return clearText;
		}

		if (relTime == Long.MAX_VALUE) {
			return clearText;
		}

		if (relTime == 0) {
			return "0";
		}

		// Hours are not wrapped at 24. 5400000 ms gives "1:30", 90000000 ms gives "25:00", and
		// seconds are dropped.
		int hour = (int)(relTime/3600000L);
        long rest = relTime%3600000L;
		int minutes = (int)(rest/60000L);

		return sign + hour + ":" + formatHHmm.format(minutes);

	}


	/**
	 * Report variant that shows missing values as an empty string instead of the clear text.
	 */
	public static String relativeTimeToDDHHMMForReport(float relTime) {
		return relativeTimeToDDHHMMString(relativeTimeFloatToLong(relTime), "");
	}

	public static String relativeTimeToDDHHMMString(float relTime) {
		return relativeTimeToDDHHMMString(relativeTimeFloatToLong(relTime), clearText);
	}

	/**
	 * Builds days, hours and minutes, leaves out zero parts and ends with a trailing space. For
	 * example, 86460000 ms gives "1 days 1 min ". A non-zero value under one minute gives "" or
	 * just "-".
	 */
	private static String relativeTimeToDDHHMMString(long relTime, String clearText) {
		String sign = "";
		if (relTime < 0) {
			sign = "-";
			relTime = -relTime;
		}

		if (relTime == Long.MIN_VALUE) {
			return clearText;
		}

		if (relTime == Long.MAX_VALUE) {
			return clearText;
		}

		if (relTime == 0) {
			return "0";
		}
		// Same sign and marker handling as the h:mm variant, including Long.MIN_VALUE staying
		// negative after negation.
		int days = (int)(relTime/86400000L);
        	long rest1 = relTime%86400000L;
		int hour = (int)(rest1/3600000L);
        	long rest2 = rest1%3600000L;
		int minutes = (int)(rest2/60000L);

		StringBuffer buffer = new StringBuffer(sign);
		if (days > 0) {
			buffer.append(days+ " days ");
		}
		if (hour > 0) {
			buffer.append(hour+ " hours ");
		}
		if (minutes > 0) {
			buffer.append(minutes + " min ");
		}
		return buffer.toString();
	}

	/**
	 * NaN maps to the Long.MIN_VALUE marker. Other values are cast, which truncates toward zero
	 * and clamps infinities and out-of-range floats to Long.MIN_VALUE or Long.MAX_VALUE, so these
	 * also show as clear text.
	 */
	private static long relativeTimeFloatToLong(float fltValue) {
		long lngValue;
		if (Float.isNaN(fltValue)) {
			lngValue = Long.MIN_VALUE;
		} else {
			lngValue = (long)fltValue;
		}
		return lngValue;
	}


	/**
	 * Opens a Swing open or save dialog with a single-extension filter, starting in REGION_HOME
	 * or, by default, the current directory. Returns null when no start directory exists, when the
	 * user cancels, or when nothing is selected.
	 */
	public static File chooseFile(Component parent,
	                           boolean saveDialog,
	                           String dialogTitle,
	                           String fileType,
	                           String fileTypeDesc) {
		File file = null;

		File defaultCurrDir = GlobalProperties.getFile("REGION_HOME", FileUtils.getCurrentDir());
		if (defaultCurrDir == null) {
			// if there is no region_home property defined
			// defaultCurrDir will be null, so we don't do anything.
			return null;
		}
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(defaultCurrDir);
		fileChooser.setDialogTitle(dialogTitle);

		SimpleFileFilter fileFilter = new SimpleFileFilter(new String[]{fileType}, fileTypeDesc);
		fileChooser.setFileFilter(fileFilter);

		int returnVal;
		if (saveDialog) {
			returnVal = fileChooser.showSaveDialog(parent);
		} else {
			returnVal = fileChooser.showOpenDialog(parent);
		}

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = fileChooser.getSelectedFile();
			if (file == null) {
				return null;
			}
			if (saveDialog) {
				// The extension is enforced only while the user keeps this filter; if they switch
				// to another filter, the typed name is kept as is.
				Object selectedFilter = fileChooser.getFileFilter();
				if (fileFilter.equals(selectedFilter)) {
					// Replaces or adds the extension so a saved file matches fileType.
					file = FileUtils.getFileWithOtherExtension(file, fileType);
				}
			}
		}

		return file;
	}

	/**
	 * Looks up this display's descriptor, then the instance with the given id, then its default
	 * config file; returns null if any step finds nothing.
	 */
	public static ConfigFile getDisplayConfiguration(DataStore dataStore, String displayInstancId) {
		ConfigFile displayConfigFile = null;
		SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
		DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig, ThresholdSkillScoreDisplay.class);
		if (displayDescriptor != null) {
			DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig, displayDescriptor, displayInstancId);
			if (displayInstanceDescriptor != null) {
				displayConfigFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
			}
		}
		return displayConfigFile;
	}


	/**
	 * Collects each distinct location from the map values. The HashMap drops the LinkedHashMap
	 * insertion order, so the result order is unspecified.
	 */
	public static Locations getLocations(LinkedHashMap<ParameterLocationModule,ParameterLocationModule> parLocModMap) {
		HashMap<Location,Location> map = new HashMap<Location, Location>();
		for (Iterator iterator = parLocModMap.values().iterator(); iterator.hasNext(); ) {
			ParameterLocationModule parLocMod = (ParameterLocationModule) iterator.next();
			Location res = parLocMod.getLocation();
			if (!map.containsKey(res)) {
				map.put(res, res);
			}
		}
		return LocationUtils.asList(map.keySet());
	}

	/**
	 * Collects each distinct parameter from the map values; as with getLocations, the result order
	 * is unspecified.
	 */
	public static Parameters getParameters(LinkedHashMap<ParameterLocationModule,ParameterLocationModule> parLocModMap) {
		HashMap<Parameter,Parameter> map = new HashMap<Parameter, Parameter>();
		for (Iterator iterator = parLocModMap.values().iterator(); iterator.hasNext(); ) {
			ParameterLocationModule parLocMod = (ParameterLocationModule) iterator.next();
			Parameter res = parLocMod.getParameter();
			if (!map.containsKey(res)) {
				map.put(res, res);
			}
		}
		Parameter[] pars = map.keySet().toArray(new Parameter[map.size()]);
		return ParameterUtils.asList(pars);
	}

	// Round double to places decimal places.
	private static final double roundDouble(double d, int places) {
		// NaN and infinities are returned unchanged, because Math.round would turn NaN into 0 and
		// infinity into Long.MAX_VALUE.
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		// Scales, rounds half up and scales back; for example, 0.456 with 2 places gives
		// round(45.6) = 46, then 0.46.
		return Math.round(d * Math.pow(10,(double) places)) / Math.pow(10,(double) places);
	}


}
