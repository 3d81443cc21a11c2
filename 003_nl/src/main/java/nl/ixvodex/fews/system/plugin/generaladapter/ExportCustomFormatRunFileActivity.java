/*
 * Builds a text run file from a template and writes it to the export file. The template first has
 * its general adapter tags resolved. If a location id is configured, each @name@ tag is then
 * replaced with that location's attribute value. After that, each $name$ tag is replaced with a
 * property value. Every substituted value goes through padToFixedWidth, and numeric attributes go
 * through formatDouble first. In both of these, fixedWidth and numberOfDecimals equal to -1 mean
 * "not configured".
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.MathContext;

import nl.ixvodex.fews.castor.ExportCustomFormatRunFileActivityComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportCustomFormatRunFileActivity extends ExportActivity {
    private static final Logger log = LogManager.getLogger();
    private final String templateFileName;
    private final String exportFileName;
    private final String locationId;
    /**
     * Holds -1 when fixedWidth is absent from the configuration, because -1 is the fallback handed
     * to CastorUtils.parseInt. formatDouble and padToFixedWidth test for that value.
     */
    private final int fixedWidth;
    private final int numberOfDecimals;

    public ExportCustomFormatRunFileActivity(ExportCustomFormatRunFileActivityComplexType xml, GeneralAdapter generalAdapter) throws Exception {
        super(xml.getDescription(), generalAdapter);
        templateFileName = xml.getTemplateFile();
        exportFileName = xml.getExportFile();
        locationId = xml.getLocationId();
        fixedWidth = CastorUtils.parseInt(xml.getFixedWidth(), -1, "fixedWidth", generalAdapter.getConfigFile());
        numberOfDecimals = CastorUtils.parseInt(xml.getNumberOfDecimals(), -1, "numberOfDecimals", generalAdapter.getConfigFile());
    }

    @Override
    public void run() throws Exception {
        File templateFile = getTemplateFile();
        // The template is checked before the export directory is created, so a missing template
        // leaves no new directory behind.
        if (!templateFile.exists())
            throw new FileNotFoundException("Cannot find template file configured in exportCustomFormatRunFileActivity in general adapter: " + templateFile.getAbsolutePath());
        File exportFile = getExportFile();
        GeneralAdapter generalAdapter = getGeneralAdapter();
        generalAdapter.ensureDirExists(exportFile.getParentFile());

        log.debug("Reading template file %s", templateFile);
        // General adapter tags are resolved before the @ and $ passes, so those passes work on
        // text that already has its adapter tags filled in.
        String templateText = generalAdapter.resolveTags(FileUtils.readText(templateFile));

        // With no location id, or an empty one, the @ pass is skipped and any @name@ text stays in
        // the output as written.
        if (locationId != null && !locationId.isEmpty()) {
            TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
            // An unknown location id stops the run with an exception before anything is written.
            Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(locationId);
            if (location == null) {
                throw new Exception("Location with id '" + locationId + "' configured in exportCustomFormatRunFileActivity in general adapter but not found in configuration.");
            } else {
                log.debug("Replacing location attribute tags for location with id '%s'.", locationId);
                RegionConfig regionConfig = getGeneralAdapter().getRegionConfig();
                // The tag text is used directly as the attribute id. An attribute that is not
                // defined makes getAttributeString throw, which aborts the whole run.
                templateText = TextUtils.replaceTags(templateText, '@', '@', tag -> {
                    return padToFixedWidth(getAttributeString(taskRunDescriptor, location, regionConfig, tag));
                });
            }
        }

        TaskRunTime runTime = generalAdapter.getTaskRunDescriptor().getRunTime();
        RegionConfig regionConfig = runTime.getRegionConfig();
        Properties localProperties = runTime.getLocalProperties();
        Properties wiProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor().getProperties();
        String result = TextUtils.replaceVariables(templateText, '$', '$', tag -> {
            String tagValue;
            // The tag passed in still carries its delimiters, so they are stripped: "$foo$"
            // becomes "foo". For "$$" the id is empty and the tag is returned unchanged.
            String componentId = tag.substring(1, tag.length() - 1);
            if (componentId.isEmpty()) {
                return tag;
            } else {
                tagValue = ConfigFileCache.getProperty(componentId, regionConfig, runTime.getWorkflowDescriptor(), localProperties, wiProperties);
                // A property that cannot be resolved leaves the literal "$name$" in the output,
                // and that text is not padded.
                if (tagValue == null) {
                    return tag;
                }
            }
            return padToFixedWidth(tagValue);
        });

        log.debug("Writing custom format run file %s", exportFile);
        FileUtils.writeText(exportFile, result);
    }

    private String getAttributeString(TaskRunDescriptor trd, Location location, RegionConfig rc, String attr) {
        Attributes attributes = location.getAttributes(Long.MIN_VALUE);
        AttributeDef attributeDef = rc.getAttributeDefs().get(attr);
        if (attributeDef == null)
            throw new IllegalArgumentException("Attribute '" + attr + "' used in template file of exportCustomFormatRunFileActivity in general adapter is not defined in configuration.");
        // For an attribute with more than one value, only the first value (index 0) is exported.
        boolean multiValued = attributes.getValueCount(attributeDef) > 1;
        String valueString;
        switch (attributeDef.getType()) {
            case NUMBER:
                valueString = formatDouble(multiValued ? attributes.getNumber(trd, attributeDef, 0) : attributes.getNumber(trd, attributeDef));
                break;
            case BOOLEAN:
                valueString = String.valueOf(multiValued ? attributes.getBoolean(trd, attributeDef, 0) : attributes.getBoolean(trd, attributeDef));
                break;
            case TEXT:
                valueString = multiValued ? attributes.getText(trd, attributeDef, 0) : attributes.getText(trd, attributeDef);
                break;
            case DATETIME:
                valueString = String.valueOf(multiValued ? attributes.getDateTime(trd, attributeDef, 0) : attributes.getDateTime(trd, attributeDef));
                break;
            // An unsupported type yields an empty string. With fixedWidth set, padToFixedWidth
            // then turns it into fixedWidth spaces.
            default:
                log.error("Unsupported attribute type for attribute: " + attributeDef);
                valueString = "";
        }
        return valueString;
    }

    /**
     * numberOfDecimals takes precedence. Without it and without fixedWidth, Java's default double
     * text is used. Otherwise the number is rounded to fixedWidth-1 significant digits, so
     * fixedWidth 6 turns 3.14159265 into 3.1416. Large values can come out in exponent form:
     * 123456789 becomes 1.2346E+8. If fixedWidth is 1, MathContext(0) means unlimited precision
     * and no rounding happens.
     */
    private String formatDouble(double number) {
        if (numberOfDecimals != -1) {
            char[] characters = new char[20];
            return TextUtils.format(number, '.', numberOfDecimals, numberOfDecimals, characters);
        } else if (fixedWidth == -1) {
            return String.valueOf(number);
        } else {
            return BigDecimal.valueOf(number).round(new MathContext(fixedWidth - 1)).toString();
        }
    }

    /**
     * Values are right-aligned with leading spaces: with fixedWidth 8, "3.14" becomes four spaces
     * followed by "3.14". A longer value is logged and returned whole, never truncated.
     */
    private String padToFixedWidth(String input) {
        if (fixedWidth == -1 || fixedWidth == input.length()) {
            return input;
        } else if (fixedWidth < input.length()) {
            log.warn("Value " + input + " can't be trimmed to fixed width of " + fixedWidth);
            return input;
        } else {
            StringBuilder stringBuilder = new StringBuilder(input);
            stringBuilder.insert(0, TextUtils.space(fixedWidth - stringBuilder.length()));
            return stringBuilder.toString();
        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The ensemble member loop is needed only when the export file name contains the ensemble
        // member index tag.
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    public File getTemplateFile() {
        return getGeneralAdapter().resolveRootFile(templateFileName);
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.RUN_FILE;
    }

    @Override
    public String toString() {
        return StringJoiner.newSkipMissing(" ").add("ExportCustomFormatRunFileActivity:").add(getTemplateFile()).add(getExportFile()).add(locationId).add(super.toString()).toString();
    }
}
