package nl.ixvodex.fews.system.plugin.dataExport;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.MetadataGroup;
import nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Class implementing the (mandatory part) of the metadata which is the same for all exports.
 */
public class ExportMetadata implements Metadata {
	private static final Logger log = Logger.getLogger(ExportMetadata.class);

	private static final char TAG_SEPARATOR_CHARACTER = '%';
	private static final String TIME_ZERO_TAG = "TIME_ZERO";
	private static final String CURRENT_TIME_TAG = "CURRENT_TIME";
	private static final String MODULE_INSTANCE_ID_TAG = "MODULE_INSTANCE_ID";
	private static final String MODULE_INSTANCE_NAME_TAG = "MODULE_INSTANCE_NAME";
	private static final String MODULE_INSTANCE_DESCRIPTION_TAG = "MODULE_INSTANCE_DESCRIPTION";
	private static final String WORKFLOW_ID_TAG = "WORKFLOW_ID";
	private static final String WORKFLOW_NAME_TAG = "WORKFLOW_NAME";
	private static final String WORKFLOW_DESCRIPTION_TAG = "WORKFLOW_DESCRIPTION";
	private static final String USER_ID_TAG = "USER_ID";

	private final TimeZone exportTimeZone;
	private final long timeZero;
	private final long currentTime;
	private final String moduleInstanceId;
	private final String moduleInstanceName;
	private final String moduleInstanceDescription;
	private final String workflowId;
	private final String workflowName;
	private final String workflowDescription;
	private final String userId;

	private String title = "";
	private String institution = "";
	private String source = "";
	private String history = "";
	private String references = "";
	private String comment = "";
	private String summary = "";
	private List<String> keywords;
	private String dateCreated = "";
	private Map<String, String> customStringAttributes;
	private Map<String, Integer> customIntegerAttributes;
	private Map<String, Float> customFloatAttributes;
	private Map<String, Boolean> customBooleanAttributes;

	/**
	 * Sets only the custom string attributes. Keywords and the integer, float and boolean maps
	 * stay null, the text fields stay empty, and no time zone or run context is available for tag
	 * replacement.
	 */
	public ExportMetadata(Map<String, String> customStringAttributes) {
		this.customStringAttributes = customStringAttributes;
		exportTimeZone = null;
		timeZero = Long.MAX_VALUE;
		currentTime = Long.MAX_VALUE;
		moduleInstanceId = null;
		moduleInstanceName = null;
		moduleInstanceDescription = null;
		workflowId = null;
		workflowName = null;
		workflowDescription = null;
		userId = null;
	}

	/**
	 * @param exportType is a String with the type of the export
	 * @param exportTimeZone is the TimeZone in which date and time will be exported
	 * @param timeZero is the long value of the time zero to be used for this export
	 * @param moduleInstanceId is the id of the module instance using this export, can be null
	 * @param moduleInstanceName is the name of the module instance using this export, can be null
	 * @param moduleInstanceDescription is the description of the module instance using this export, can be null
	 * @param workflowId is the id of the workflow using this export, can be null
	 * @param workflowName is the name of the workflow using this export, can be null
	 * @param workflowDescription is the description of the workflow using this export, can be null
	 * @param userId is the userId of the user running this export, can be null
	 */
	public ExportMetadata(String exportType, TimeZone exportTimeZone, long timeZero,
						  String moduleInstanceId, String moduleInstanceName, String moduleInstanceDescription,
						  String workflowId, String workflowName, String workflowDescription,
						  String userId) {
		if (exportType == null) {
			throw new IllegalArgumentException("exportType is null.");
		}
		if (exportTimeZone == null) {
			throw new IllegalArgumentException("exportTimeZone is null.");
		}
		this.exportTimeZone = exportTimeZone;
		this.timeZero = timeZero;
		// Captured once, so the history line, dateCreated and every CURRENT_TIME tag all show the
		// same instant.
		this.currentTime = System.currentTimeMillis();
		this.moduleInstanceId = moduleInstanceId;
		this.moduleInstanceName = moduleInstanceName;
		this.moduleInstanceDescription = moduleInstanceDescription;
		this.workflowId = workflowId;
		this.workflowName = workflowName;
		this.workflowDescription = workflowDescription;
		this.userId = userId;
		// Initialise to default values
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		// Formats in the export time zone rather than the JVM default. The trailing z in the
		// pattern adds the zone name, so the text states which zone it is in.
		dateFormat.setTimeZone(exportTimeZone);
		String currentTimeString = dateFormat.format(new Date(currentTime));
		this.title = "Data";
		this.institution = "Example Institute";
		this.source = "Export " + exportType + " from Delft-FEWS";
		this.history = currentTimeString + ": exported from Delft-FEWS";
		this.references = "http://www.forecasting.example";
		this.comment = "";
		this.summary = "Data exported from Delft-FEWS";
		this.keywords = new ArrayList<String>();
		this.dateCreated = currentTimeString;
		// LinkedHashMap keeps attributes in configured order. A later attribute with the same name
		// replaces the value but keeps the first position.
		this.customStringAttributes = new LinkedHashMap<String, String>();
		this.customIntegerAttributes = new LinkedHashMap<String, Integer>();
		this.customFloatAttributes = new LinkedHashMap<String, Float>();
		this.customBooleanAttributes = new LinkedHashMap<String, Boolean>();
	}

	/**
	 * Overrules the metadata fields of this export with the non-empty fields of the given metadata complex type.
	 * Keywords and custom attributes are added to the existing ones.
	 *
	 * @param metadataComplexType the metadata complex type to use to create the fields of this class
	 * @throws ValidationException when a custom attribute of type date time is configured
	 */
	public void setOverrulingMetadataFromCastor(TimeSeriesExportMetadataComplexType metadataComplexType) throws ValidationException {
		if (metadataComplexType == null) {
			throw new IllegalArgumentException("metadataComplexType is null.");
		}
		MetadataGroup group = metadataComplexType.getMetadataGroup();
		if (group == null) {
			return; // nothing to do here
		}
		String filledInTitle = group.getTitle();
		// A null or empty value keeps the default. Whitespace-only text still overrides it.
		if (filledInTitle != null && !filledInTitle.isEmpty()) {
			this.title = replaceTags(filledInTitle);
		}
		String filledInInstitution = group.getInstitution();
		if (filledInInstitution != null && !filledInInstitution.isEmpty()) {
			this.institution = replaceTags(filledInInstitution);
		}
		String filledInSource = group.getSource();
		if (filledInSource != null && !filledInSource.isEmpty()) {
			this.source = replaceTags(filledInSource);
		}
		String filledInHistory = group.getHistory();
		if (filledInHistory != null && !filledInHistory.isEmpty()) {
			this.history = replaceTags(filledInHistory);
		}
		String filledInReferences = group.getReferences();
		if (filledInReferences != null && !filledInReferences.isEmpty()) {
			this.references = replaceTags(filledInReferences);
		}
		String filledInComment = group.getComment();
		if (filledInComment != null && !filledInComment.isEmpty()) {
			this.comment = replaceTags(filledInComment);
		}
		String filledInSummary = group.getSummary();
		if (filledInSummary != null && !filledInSummary.isEmpty()) {
			this.summary = replaceTags(filledInSummary);
		}
		// Keywords are appended to the existing list and never replace it.
		for (String keyword : group.getKeyword()) {
			keywords.add(replaceTags(keyword));
		}
		Properties map = CastorUtils.createPropertiesFromCastor(group.getCustomAttributes());
		int n = map.size();
		for (int i = 0; i < n; i++) {
			// Names are trimmed, and attributes with blank names are skipped without a warning.
			String name = map.getKey(i).trim();
			if (!name.isEmpty()) {
				switch (map.getType(i)) {
					case STRING:
						customStringAttributes.put(name, map.getString(i));
						break;
					case INT:
						customIntegerAttributes.put(name, map.getInt(i));
						break;
					case FLOAT:
						customFloatAttributes.put(name, map.getFloat(i));
						break;
					case DOUBLE:
						// Doubles are narrowed to float, so precision is lost and values beyond
						// the float range become infinity.
						customFloatAttributes.put(name, (float)map.getDouble(i));
						break;
					case BOOLEAN:
						customBooleanAttributes.put(name, map.getBool(i));
						break;
					case DATE_TIME:
						// Attributes and fields handled before this point stay applied when the
						// exception is thrown.
						throw new ValidationException("Date time not supported");
				}
			}
		}
	}

	/**
	 * Receives the text between two % signs. Time tags are matched by case-sensitive prefix and
	 * need a bracketed date pattern, e.g. %TIME_ZERO(yyyyMMdd)% formats timeZero in the export
	 * time zone. The other tags must match exactly, ignoring case. Context values may be null.
	 */
	private final Translator translator = new Translator() {
		@Override
		public String translate(String originalString) throws ParseException {
			String string = originalString.trim();
			// Matched before the exact-match tags. Any text starting with this prefix is treated
			// as a time tag and must contain brackets.
			if (string.startsWith(TIME_ZERO_TAG)) {
				DateFormat dateFormat = parseDateFormat(string);
				dateFormat.setTimeZone(exportTimeZone);
				return dateFormat.format(new Date(timeZero));
			} else if (string.startsWith(CURRENT_TIME_TAG)) {
				DateFormat dateFormat = parseDateFormat(string);
				dateFormat.setTimeZone(exportTimeZone);
				return dateFormat.format(new Date(currentTime));
			} else if (MODULE_INSTANCE_ID_TAG.equalsIgnoreCase(string)) {
				return moduleInstanceId;
			} else if (MODULE_INSTANCE_NAME_TAG.equalsIgnoreCase(string)) {
				return moduleInstanceName;
			} else if (MODULE_INSTANCE_DESCRIPTION_TAG.equalsIgnoreCase(string)) {
				return moduleInstanceDescription;
			} else if (WORKFLOW_ID_TAG.equalsIgnoreCase(string)) {
				return workflowId;
			} else if (WORKFLOW_NAME_TAG.equalsIgnoreCase(string)) {
				return workflowName;
			} else if (WORKFLOW_DESCRIPTION_TAG.equalsIgnoreCase(string)) {
				return workflowDescription;
			} else if (USER_ID_TAG.equalsIgnoreCase(string)) {
				return userId;
			} else {
				// Unknown tag: keep the original text
				return originalString;
			}
		}
	};

	/**
	 * Any failure, such as missing brackets or an invalid date pattern, logs a warning and leaves
	 * the whole text unreplaced. Valid tags in the same text are not replaced either.
	 */
	private String replaceTags(String originalText) {
		String newText;
		try {
			newText = TextUtils.replaceTags(originalText, TAG_SEPARATOR_CHARACTER, TAG_SEPARATOR_CHARACTER, translator);
		} catch (Exception e) {
			log.warn("Exception while trying to parse configured metadata text '" + originalText + "'. Unparsed text will be used. Message was: " + e.getMessage(), e);
			newText = originalText;
		}
		return newText;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getInstitution() {
		return institution;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public String getHistory() {
		return history;
	}

	@Override
	public String getReferences() {
		return references;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public List<String> getKeywords() {
		// Returns the live list, so changes by callers affect this object.
		return keywords;
	}

	@Override
	public String getDateCreated() {
		return dateCreated;
	}

	@Override
	public Map<String, String> getCustomStringAttributes() {
		return customStringAttributes;
	}

	@Override
	public Map<String, Integer> getCustomIntegerAttributes() {
		return customIntegerAttributes;
	}

	@Override
	public Map<String, Float> getCustomFloatAttributes() {
		return customFloatAttributes;
	}

	@Override
	public Map<String, Boolean> getCustomBooleanAttributes() {
		return customBooleanAttributes;
	}
	
	/**
	 * Uses the text between the first '(' and the last ')', trimmed, so "CURRENT_TIME( HH:mm )"
	 * gives "HH:mm". If ')' comes before '(', substring throws, and replaceTags handles it like
	 * any other parse failure.
	 */
	private static DateFormat parseDateFormat(String string) throws ParseException {
		int openPos = string.indexOf('(');
		int closePos = string.lastIndexOf(')');
		if (openPos == -1 || closePos == -1) {
			throw new ParseException("Incorrect brackets in tag " + string, 0);
		}
		String pattern = string.substring(openPos + 1, closePos).trim();
		return new SimpleDateFormat(pattern);
	}
}
