/*
 * Collects the global metadata attributes of an exported data set and hands them out through the
 * Metadata getters. The full constructor fills default texts from the export name and a creation
 * timestamp in the export time zone. setOverrulingMetadataFromCastor then replaces those defaults
 * with configured non-empty values. Every configured text and string attribute passes through
 * replaceTags, where the translator swaps %TAG% placeholders for values from the task run, the
 * module instance, the cold state time and the construction time. Call the overruling step on an
 * instance from the full constructor, since only that one creates mutable keyword, integer, float
 * and boolean collections.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.MetadataGroup;
import nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.netcdf.Metadata;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ExportMetadata implements Metadata {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Opens and also closes every tag, so a placeholder reads like %TIME_ZERO(yyyy-MM-dd)% or, as
	 * in the warning in translate, %EXTERNAL_FORECAST_TIME(id),(pattern)%.
	 */
	private static final char TAG_SEPARATOR_CHARACTER = '%';

	/**
	 * The four time tags are matched by prefix and case-sensitively because they carry bracketed
	 * arguments; the remaining tags must equal the whole trimmed tag text, ignoring case.
	 */
	private static final String TIME_ZERO_TAG = "TIME_ZERO";
	private static final String COLD_STATE_TIME_TAG = "COLD_STATE_TIME";
	private static final String CURRENT_TIME_TAG = "CURRENT_TIME";
	private static final String EXTERNAL_FORECAST_TIME_TAG = "EXTERNAL_FORECAST_TIME";
	private static final String MODULE_INSTANCE_ID_TAG = "MODULE_INSTANCE_ID";
	private static final String MODULE_INSTANCE_NAME_TAG = "MODULE_INSTANCE_NAME";
	private static final String MODULE_INSTANCE_DESCRIPTION_TAG = "MODULE_INSTANCE_DESCRIPTION";
	private static final String WORKFLOW_ID_TAG = "WORKFLOW_ID";
	private static final String WORKFLOW_NAME_TAG = "WORKFLOW_NAME";
	private static final String WORKFLOW_DESCRIPTION_TAG = "WORKFLOW_DESCRIPTION";
	private static final String TASK_DESCRIPTION_TAG = "TASK_DESCRIPTION";
	private static final String WHAT_IF_NAME_TAG = "WHAT_IF_NAME";
	private static final String USER_ID_TAG = "USER_ID";

	private final TimeZone exportTimeZone;
	/**
	 * Construction time in the full constructor, used for CURRENT_TIME and the creation text;
	 * Long.MAX_VALUE in the map-only constructor.
	 */
	private final long currentTime;
	/**
	 * Long.MIN_VALUE marks an unknown cold state time and makes COLD_STATE_TIME resolve to
	 * "Unknown".
	 */
	private final long coldStateTime;
	private final TaskRunDescriptor taskRunDescriptor;
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;

	private String title = "";
	private String institution = "";
	private String source = "";
	private String history = "";
	private String references = "";
	private String comment = "";
	private String summary = "";
	private List<String> keywords = Collections.emptyList();
	private String dateCreated = "";
    /**
     * In the map-only constructor this holds the reference passed in, so later writes go into that
     * caller's map.
     */
    private final Map<String,String> customStringAttributes;
    /**
     * Empty until the full constructor replaces them with insertion-ordered maps.
     */
    private Map<String,Integer> customIntegerAttributes = Collections.emptyMap();
    private Map<String,Float> customFloatAttributes = Collections.emptyMap();
    private Map<String,Boolean> customBooleanAttributes = Collections.emptyMap();

	/**
	 * Wraps only a ready string-attribute map: the time zone is null, both times are sentinels,
	 * both descriptors are NONE and all texts stay empty.
	 */
	public ExportMetadata(Map<String,String> customStringAttributes) {
		this.customStringAttributes = customStringAttributes;
		exportTimeZone = null;
		currentTime = Long.MAX_VALUE;
		this.coldStateTime = Long.MIN_VALUE;
		taskRunDescriptor = TaskRunDescriptor.NONE;
		moduleInstanceDescriptor = ModuleInstanceDescriptor.NONE;
	}

	public ExportMetadata(String exportName, TimeZone exportTimeZone, TaskRunDescriptor taskRunDescriptor,
                          ModuleInstanceDescriptor moduleInstanceDescriptor, long coldStateTime) {
		Arguments.require.notNull(exportName).notNull(exportTimeZone).notNull(taskRunDescriptor)
				.notNull(moduleInstanceDescriptor);
		this.exportTimeZone = exportTimeZone;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		// Captured once, so CURRENT_TIME, history and dateCreated all show the same instant.
		currentTime = System.currentTimeMillis();
		this.coldStateTime = coldStateTime;
		// The pattern ends in z, the zone abbreviation of the export time zone; the same text
		// prefixes history and becomes dateCreated.
		String createdText = FastDateFormat
				.getInstance("yyyy-MM-dd HH:mm:ss z", exportTimeZone, Locale.US, null).format(currentTime);
		title = "Data";
		institution = "Example Water Institute";
		// Embeds the export name, e.g. exportName "rivers" gives a source starting with "Export
		// rivers from".
		source = "Export " + exportName + " from Delft-FEWS";
		history = createdText + ": exported from Delft-FEWS";
		references = "http://www.hydro-software.example";
		comment = "";
		summary = "Data exported from Delft-FEWS";
		keywords = new ArrayList<String>();
		dateCreated = createdText;
		// LinkedHashMaps keep attributes in the order they were added.
		customStringAttributes = new LinkedHashMap<String,String>();
		customIntegerAttributes = new LinkedHashMap<String,Integer>();
		customFloatAttributes = new LinkedHashMap<String,Float>();
		customBooleanAttributes = new LinkedHashMap<String,Boolean>();
	}

	/**
	 * A null argument fails, and a missing metadata group leaves every default in place. Scalar
	 * texts change only when configured non-empty, and keywords are appended. Custom attributes
	 * are added one by one with trimmed names, and blank names are skipped. putIfAbsent keeps the
	 * first value seen for a name, so neither a later duplicate in the configuration nor a string
	 * attribute already present is replaced.
	 */
	public void setOverrulingMetadataFromCastor(TimeSeriesExportMetadataComplexType metadataComplexType) throws Exception {
		if (metadataComplexType == null)
			throw new IllegalArgumentException("metadataComplexType is null.");
		MetadataGroup metadataGroup = metadataComplexType.getMetadataGroup();
		if (metadataGroup == null) return;
		setTitle(metadataGroup);
		setInstitution(metadataGroup);
		setSource(metadataGroup);
		setHistory(metadataGroup);
		setReference(metadataGroup);
		setComment(metadataGroup);
		setSummary(metadataGroup);
		setKeywords(metadataGroup);
		Properties customAttributes = CastorUtils.createPropertiesFromCastor(metadataGroup.getCustomAttributes());
		// j holds the size so it is read once.
		for (int i = 0, j = customAttributes.size(); i < j; ++i) {
			String name = customAttributes.getKey(i).trim();
			if (name.isEmpty()) continue;
			add(customAttributes, i, name);
		}
	}


	/**
	 * Same pattern as the other single-text setters here: a null or empty configured value keeps
	 * the default, anything else replaces it after tag replacement.
	 */
	private void setInstitution(MetadataGroup metadataGroup) {
		String value = metadataGroup.getInstitution();
		if (value != null && !value.isEmpty()) institution = replaceTags(value);
	}

	/**
	 * Keywords get no empty check and are appended after any existing entries, each after tag
	 * replacement.
	 */
	private void setKeywords(MetadataGroup metadataGroup) {
		for (String keyword : metadataGroup.getKeyword())
			keywords.add(replaceTags(keyword));
	}

	private void setSummary(MetadataGroup metadataGroup) {
		String value = metadataGroup.getSummary();
		if (value != null && !value.isEmpty()) summary = replaceTags(value);
	}

	private void setComment(MetadataGroup metadataGroup) {
		String value = metadataGroup.getComment();
		if (value != null && !value.isEmpty()) comment = replaceTags(value);
	}

	private void setReference(MetadataGroup metadataGroup) {
		String value = metadataGroup.getReferences();
		if (value != null && !value.isEmpty()) references = replaceTags(value);
	}

	private void setHistory(MetadataGroup metadataGroup) {
		String value = metadataGroup.getHistory();
		if (value != null && !value.isEmpty()) history = replaceTags(value);
	}

	private void setSource(MetadataGroup metadataGroup) {
		String value = metadataGroup.getSource();
		if (value != null && !value.isEmpty()) source = replaceTags(value);
	}

	private void setTitle(MetadataGroup metadataGroup) {
		String value = metadataGroup.getTitle();
		if (value != null && !value.isEmpty()) title = replaceTags(value);
	}

	/**
	 * Routes entry i by its declared type into the matching map, and only strings get tag
	 * replacement. DOUBLE is narrowed to float, so 0.1 is stored as the nearest float 0.1f.
	 * DATE_TIME aborts the whole overruling call with a ValidationException, while attributes
	 * already added stay. A type not listed falls through the switch and is skipped.
	 */
	private void add(Properties customAttributes, int i, String name) throws ValidationException {
		switch (customAttributes.getType(i)) {
			case STRING:
				customStringAttributes.putIfAbsent(name, replaceTags(customAttributes.getString(i)));
				break;
			case INT:
				customIntegerAttributes.putIfAbsent(name, customAttributes.getInt(i));
				break;
			case FLOAT:
				customFloatAttributes.putIfAbsent(name, customAttributes.getFloat(i));
				break;
			case DOUBLE:
				customFloatAttributes.putIfAbsent(name, (float)customAttributes.getDouble(i));
				break;
			case BOOLEAN:
				customBooleanAttributes.putIfAbsent(name, customAttributes.getBool(i));
				break;
			case DATE_TIME:
				throw new ValidationException("Date time not supported");
		}
	}

	/**
	 * Unlike add, put overwrites an existing value of the same name.
	 */
	void addStringAttribute(String key, String value){
		customStringAttributes.put(key,value);
	}

	// Resolves the tag between the separator characters to its runtime value; unknown tags are returned unchanged
	private final Translator translator = new Translator() {
        // Receives the text between two separators. For example, " TIME_ZERO(yyyyMMdd) " is
        // trimmed and matched by prefix, parseDateFormat extracts yyyyMMdd, and time zero is then
        // formatted in the export time zone.
        @Override
        public String translate(String text) throws ParseException {
			String src = text.trim();
            if (src.startsWith(TIME_ZERO_TAG)) {
                FastDateFormat dateFormat = parseDateFormat(src);
                // parseDateFormat builds the format in GMT; this call switches it to the export
                // time zone before formatting.
                dateFormat.setTimeZone(exportTimeZone);
                return dateFormat.format(taskRunDescriptor.getTime0());
            } else if (src.startsWith(COLD_STATE_TIME_TAG)) {
                // Sentinel of an unknown cold state time.
                if (Long.MIN_VALUE == coldStateTime) {
                    return "Unknown";
                } else {
                    DateFormat dateFormat = parseDateFormat(src);
                    dateFormat.setTimeZone(exportTimeZone);
                    return dateFormat.format(coldStateTime);
                }
            } else if (src.startsWith(CURRENT_TIME_TAG)) {
                FastDateFormat dateFormat = parseDateFormat(src);
                dateFormat.setTimeZone(exportTimeZone);
                return dateFormat.format(currentTime);
            } else if (src.startsWith(EXTERNAL_FORECAST_TIME_TAG)) {
                // Only a RUNNING task run yields a time; any other status resolves to "Unknown".
                if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING) {
                    return "Unknown";
                } else {
                    // Splits at the first comma: "EXTERNAL_FORECAST_TIME(abc),(yyyy-MM-dd)" gives
                    // id abc from the part before it and pattern yyyy-MM-dd from the part after
                    // it, so an id cannot itself contain a comma.
                    if (src.contains(",")) {
                        int startIndex = src.indexOf(',');
                        String externalForecastId = getArgumentString(src.substring(0,startIndex));
                        // Null means no opening bracket or a blank id.
                        if (externalForecastId == null) {
                            return "Unknown";
                        }
                        long externalForecastTime = taskRunDescriptor.getRunTime().getExternalForecastTime(externalForecastId);
                        // Long.MIN_VALUE from the run time means no time is known for that id.
                        if (externalForecastTime == Long.MIN_VALUE) {
                            return "Unknown";
                        } else {
                            DateFormat dateFormat = parseDateFormat(src.substring(src.indexOf(',')+1));
                            dateFormat.setTimeZone(exportTimeZone);
                            return dateFormat.format(externalForecastTime);
                        }
                    } else {
                        log.warn("Invalid tag please make sure to use the correct tag format: %%%s(this is the Id),(this is the date format)%%",EXTERNAL_FORECAST_TIME_TAG);
                        return "Unknown";
                    }
                }
            } else if (MODULE_INSTANCE_ID_TAG.equalsIgnoreCase(src)) {
                return moduleInstanceDescriptor.getId();
            } else if (MODULE_INSTANCE_NAME_TAG.equalsIgnoreCase(src)) {
                return moduleInstanceDescriptor.getName();
            } else if (MODULE_INSTANCE_DESCRIPTION_TAG.equalsIgnoreCase(src)) {
                return moduleInstanceDescriptor.getDescription();
            } else if (WORKFLOW_ID_TAG.equalsIgnoreCase(src)) {
                return taskRunDescriptor.getRunTime().getWorkflowDescriptor().getId();
            } else if (WORKFLOW_NAME_TAG.equalsIgnoreCase(src)) {
                return taskRunDescriptor.getRunTime().getWorkflowDescriptor().getName();
            } else if (WORKFLOW_DESCRIPTION_TAG.equalsIgnoreCase(src)) {
                return taskRunDescriptor.getRunTime().getWorkflowDescriptor().getDescription();
            } else if (TASK_DESCRIPTION_TAG.equalsIgnoreCase(src)) {
                return taskRunDescriptor.getTaskDescriptor().getDescription();
            } else if (WHAT_IF_NAME_TAG.equalsIgnoreCase(src)) {
                WhatIfScenarioDescriptor scenarioDescriptor = taskRunDescriptor.getRunTime().getTaskProperties().getWhatIfScenarioDescriptor();
                // No scenario resolves to an empty string rather than "Unknown".
                if (scenarioDescriptor.isNone()) {
                    return "";
                } else {
                    return scenarioDescriptor.getName();
                }
            } else if (USER_ID_TAG.equalsIgnoreCase(src)) {
                return taskRunDescriptor.getRunTime().getTaskProperties().getUserId();
            } else
                return text;
        }

        // Returns the trimmed text between the first '(' and the last ')', e.g. "ID( abc )" gives
        // abc. It returns null when there is no '(' or the content is blank, and throws
        // ParseException when ')' is missing or comes before '('.
        private String getArgumentString(String src) throws ParseException {
            int openingBacketIndex = src.indexOf('(');
            if (openingBacketIndex == -1) {
                return null;
            }
            int closingBacketIndex = src.lastIndexOf(')');
            if (closingBacketIndex == -1 || closingBacketIndex < openingBacketIndex) {
                throw new ParseException("Incorrect brackets in tag " + src, 0);
            } else {
                return TextUtils.trimToNull(src.substring(openingBacketIndex + 1, closingBacketIndex));
            }
        }
    };

	/**
	 * Any exception from any tag, such as a ParseException for bad brackets, returns the whole
	 * text unreplaced, so one faulty tag also leaves the valid tags in that text untouched.
	 */
	private String replaceTags(String text) {
		try {
			return TextUtils.replaceTags(text, TAG_SEPARATOR_CHARACTER, TAG_SEPARATOR_CHARACTER, translator);
		} catch (Exception e) {
			log.warn(
					"Exception while trying to parse configured metadata text '%s'. Unparsed text will be used. Message was: %s",
					text, e);
			return text;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getInstitution() {
		return institution;
	}

	public String getSource() {
		return source;
	}

	public String getHistory() {
		return history;
	}

	public String getReferences() {
		return references;
	}

	@Override
	public String getComment() {
		return comment;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Read-only view over the live list, so later additions show through.
	 */
	public List<String> getKeywords() {

		return Collections.unmodifiableList(keywords);
	}

	public String getDateCreated() {
		return dateCreated;
	}

    public Map<String, String> getCustomStringAttributes() {
        return Collections.unmodifiableMap(customStringAttributes);
    }

    public Map<String, Integer> getCustomIntegerAttributes() {
        return Collections.unmodifiableMap(customIntegerAttributes);
    }

    public Map<String, Float> getCustomFloatAttributes() {
        return Collections.unmodifiableMap(customFloatAttributes);
    }

    public Map<String, Boolean> getCustomBooleanAttributes() {
        return Collections.unmodifiableMap(customBooleanAttributes);
    }

    /**
     * Takes the trimmed pattern between the first '(' and the last ')', e.g. "CURRENT_TIME( HH:mm
     * )" gives HH:mm. Both brackets are required. If ')' comes before '(', substring throws
     * IndexOutOfBoundsException, which replaceTags also catches. GMT is only a starting zone that
     * callers replace.
     */
    private static FastDateFormat parseDateFormat(String src) throws ParseException {
		int openingBacketIndex = src.indexOf('(');
		int closingBacketIndex = src.lastIndexOf(')');
		if (openingBacketIndex == -1 || closingBacketIndex == -1) {
			throw new ParseException("Incorrect brackets in tag " + src, 0);
		}
		return FastDateFormat.getInstance(src.substring(openingBacketIndex + 1, closingBacketIndex).trim(), TimeZoneUtils.GMT, Locale.US, null);
	}
}
