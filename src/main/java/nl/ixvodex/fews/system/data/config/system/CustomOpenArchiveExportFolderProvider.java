/*
 * Builds export folder paths from per-type path patterns. Each public getter first writes its
 * call-specific values into the shared tags map and then looks up the pattern for its type.
 * getFolder formats that pattern as a GMT date pattern for the given time, replaces %name% tags
 * from the map and collapses double slashes. Tags are never removed, so a value set by one call
 * stays in the map and fills the same tag in any later call that does not overwrite it. An absent
 * pattern makes the getter return null.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.text.ParseException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomOpenArchiveExportFolderProvider {


    /**
     * Keys of the pattern map; hasCustomFolder reports whether a pattern was configured for a
     * type.
     */
    public enum CustomExportFolderTypes {
        FORECASTER_NOTES, PRODUCTS, EXTERNAL_HISTORICAL, SNAPSHOT, EXTERNAL_FORECAST, SIMULATED_FORECAST, SIMULATED_HISTORICAL, RATING_CURVES, CONFIG, LOG_MESSAGES
    }

    private static final Logger log = LogManager.getLogger();
    /**
     * Formats the currentTime and forecastTime tag values as year, month, day, hour and minute in
     * GMT. For example, time 0 becomes "197001010000".
     */
    private final FastDateFormat simpleDateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
    private final EnumMap<CustomExportFolderTypes, String> customExportFolders;
    /**
     * Tag name to replacement value, filled by the setters below and read by getFolder's
     * translator. Entries persist for the life of the instance.
     */
    private final Map<String, String> tags = new HashMap<>();


    private void setAreaId(String areaId) {
        tags.put("areaId", areaId);
    }

    private void setSourceId(String sourceId) {
        tags.put("sourceId", sourceId);
    }

    private void setTaskRunId(String taskRunId) {
        tags.put("taskRunId", taskRunId);
    }

    private void setCurrentTime(long currentTime) {
        tags.put("currentTime", simpleDateFormat.format(currentTime));
    }

    private void setTimeZero(long time0) {
        tags.put("forecastTime", simpleDateFormat.format(time0));
    }

    private void setRevisionId(String revisionId) {
         tags.put("revisionId", revisionId);
    }

    private void setWorkflowId(String workflowId) {
        tags.put("workflowId", workflowId);
    }

    private void setWhatIf(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {

        // Compares by identity with the NONE constant. Both NONE and a descriptor without a WhatIf
        // give an empty tag value, so "a/%whatIfId%/b" becomes "a//b" and then "a/b" after
        // getFolder collapses the slashes.
        if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE) {
            tags.put("whatIfId", "");
        } else {
            WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
            if (whatIf == null) {
                tags.put("whatIfId", "");
            } else {
                tags.put("whatIfId", whatIf.getName());
            }

        }
    }
    public final boolean hasCustomFolder(CustomExportFolderTypes type){
        return this.customExportFolders.containsKey(type);
    }

    @SuppressWarnings({"MethodMayBeStatic", "WeakerAccess"})
    private void addCustomProperties(Map<String, String> properties) {
        // putAll overwrites existing tags of the same name. Because getProductsFolder calls this
        // after setting areaId and sourceId, a custom "areaId" entry wins over the argument.
        // Custom keys also stay in the map for later calls.
        tags.putAll(properties);
    }

    public CustomOpenArchiveExportFolderProvider(EnumMap<CustomExportFolderTypes, String> customExportFolders) {
        // Copies the given map, so later changes to the caller's map do not change the configured
        // patterns.
        this.customExportFolders = new EnumMap<>(customExportFolders);
    }

    @Nullable
    public final String getConfigCustomExportFolder(long exportTime, String areaId, String revisionId) {
        // The tags are set before the pattern lookup, so they are updated even when this call
        // returns null.
        setAreaId(areaId);
        setRevisionId(revisionId);
        String s = customExportFolders.get(CustomExportFolderTypes.CONFIG);
        if (s == null) {
            return null;
        }

        return getFolder(exportTime, s);

    }

    @Nullable
    public final String getLogMessagesFolder(long exportTime, String areaId) {
        setAreaId(areaId);
        String s = customExportFolders.get(CustomExportFolderTypes.LOG_MESSAGES);
        if (s == null) {
            return null;
        }

        return getFolder(exportTime, s);

    }

    @Nullable
    public final String getSnapShotCustomExportFolder(long exportTime, String areaId) {
        setAreaId(areaId);
        String s = customExportFolders.get(CustomExportFolderTypes.SNAPSHOT);
        if (s == null) {
            return null;
        }

        return getFolder(exportTime, s);
    }

    @Nullable
    public final String getRatingCurvesCustomExportFolder(long exportTime, String areaId) {
        setAreaId(areaId);
        String s = customExportFolders.get(CustomExportFolderTypes.RATING_CURVES);
        if (s == null) {
            return null;
        }

        return getFolder(exportTime, s);
    }

    @Nullable
    public final String getProductsFolder(long exportTime, String areaId, String generatorId, long unitGenerationTime, Map<String, String> customProperties) {
        setAreaId(areaId);
        setSourceId(generatorId);
        // The unit generation time fills the currentTime tag, while exportTime drives the date
        // letters of the pattern.
        setCurrentTime(unitGenerationTime);
        addCustomProperties(customProperties);

        String s = customExportFolders.get(CustomExportFolderTypes.PRODUCTS);

        if (s == null) {
            return null;
        }

        return getFolder(exportTime, s);
    }

    @Nullable
    public final String getForecasterNotesCustomExportFolder(long exportTime, String areaId) {
        setAreaId(areaId);

        String s = customExportFolders.get(CustomExportFolderTypes.FORECASTER_NOTES);

        if (s == null) {
            return null;
        }

        return getFolder(exportTime, s);
    }

    @Nullable
    public final String getSimulatedHistoricalCustomExportFolder(boolean trimPattern, long time, String areaId, String sourceId) {
        setAreaId(areaId);
        setSourceId(sourceId);

        String customExportFolder = customExportFolders.get(CustomExportFolderTypes.SIMULATED_HISTORICAL);

        if (customExportFolder == null) {
            return null;
        }
        // With trimPattern false, the "/'dd'/" segment is replaced by a single slash. For example,
        // "x/'dd'/yyyy" becomes "x/yyyy" before formatting.
        if (!trimPattern) {
            customExportFolder = customExportFolder.replace("/'dd'/", "/");
        }

        return getFolder(time, customExportFolder);


    }


    @Nullable
    public final String getExternalForecastFolder(long exportTime, String areaId, String sourceId) {
        setAreaId(areaId);
        setSourceId(sourceId);

        String s = customExportFolders.get(CustomExportFolderTypes.EXTERNAL_FORECAST);

        if (s == null) {
            return null;
        }

        return getFolder(exportTime, s);
    }

    @Nullable
    public final String getExternalHistoricalCustomExportFolder(boolean trimPattern, long time, String areaId, String sourceId) {
        setAreaId(areaId);
        setSourceId(sourceId);

        String customExportFolder = customExportFolders.get(CustomExportFolderTypes.EXTERNAL_HISTORICAL);

        if (customExportFolder == null) {
            return null;
        }

        if (!trimPattern) {
            customExportFolder = customExportFolder.replace("/'dd'/", "/");
        }

        return getFolder(time, customExportFolder);
    }






    @Nullable
    private String getFolder(long exportTime, String s) {
        // The configured pattern is a date format evaluated at exportTime in GMT. The date fields
        // are filled first, and tag replacement runs on the formatted text.
        FastDateFormat fastDateFormat = FastDateFormat.getInstance(s, TimeZoneUtils.GMT, Locale.US, null);
        fastDateFormat.setIgnoreCaseLiterals(false);
        s = fastDateFormat.format(exportTime);
        try {

            // Text between a pair of '%' is passed to the translator. A name not in tags is logged
            // and written back as "%name%", so it stays visible in the path.
            return TextUtils.replaceTags(s, '%', '%', new Translator() {
                @Override
                public String translate(String fieldtofill) throws ParseException {
                    if (!tags.containsKey(fieldtofill)) {
                        log.error("%" + fieldtofill + "%  was found in the path, but it is not possible to replace this item");
                        return "%" + fieldtofill + "%";
                    }
                    return tags.get(fieldtofill);
                }
            }).replace("//", "/");

        } catch (ParseException e) {
            log.error(e);

            return null;
        }


    }

    /**
     * Sets every tag this type can use, including workflowId, forecastTime from the task run's
     * time zero, taskRunId and whatIfId. It returns null when no SIMULATED_FORECAST pattern is
     * configured.
     */
    public final String getSimulatedForecastCustomExportFolder(String areaId, String sourceId, TaskRunDescriptor taskRunDescriptor, long ungenerationTime, long exportTime, WhatIfScenarioDescriptor whatIfId) {
        setAreaId(areaId);
        setSourceId(sourceId);
        setWorkflowId(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        setTimeZero(taskRunDescriptor.getTime0());
        setCurrentTime(ungenerationTime);
        setTaskRunId(taskRunDescriptor.getId());
        setWhatIf(whatIfId);
        //noinspection UnnecessaryLocalVariable
        String customExportFolder = getCustomExportFolder(exportTime, CustomExportFolderTypes.SIMULATED_FORECAST);

        return customExportFolder;
    }


    /**
     * Lookup and formatting step used only by the simulated forecast getter; the other getters
     * inline the same steps.
     */
    @Nullable
    private String getCustomExportFolder(long exportTime, CustomExportFolderTypes exportFolderID) {
        //get the String with the format of the custom exportFolder
        String s = customExportFolders.get(exportFolderID);
        if (s == null)
            return null;

        return getFolder(exportTime, s);
    }

}
