/*
 * Resolves the title shown for a SCADA panel opened from an SVG object. For time series displays,
 * getTitle collects the time series parameter and the configured location for each variable id. It
 * loads these and time zero into the shared settings provider, then parses the configured title
 * through a Template that uses '%' as its tag character. Because the provider is changed on every
 * call, its state always reflects the panel resolved last. The static overloads for task run
 * dialogs, spatial displays and time series editors return the configured title without parsing
 * it.
 */
package nl.ixvodex.fews.gui.plugin.scada.utils;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.OpenSpatialDisplayComplexType;
import nl.ixvodex.fews.castor.OpenTaskRunDialogComplexType;
import nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexType;
import nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.OpenTimeSeriesEditorComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexType;
import nl.ixvodex.fews.gui.plugin.scada.ScadaTemplateSettingsProvider;
import nl.ixvodex.fews.gui.plugin.scada.ScadaVariableStorage;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.IOUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class' main responsibility is to get a title for scadaPanel (svgObject) either with parsed placeholders or not.
 */
public class ScadaPanelTitleResolver {

    private static final Logger log = LogManager.getLogger();
    /**
     * Tag character handed to Template, so placeholders in a title are marked with '%'.
     */
    private static final char TAG_SYMBOL = '%';

    /**
     * The SVG file name and panel id are used only in the warning logged when a title cannot be
     * parsed.
     */
    private final String svgName;
    /**
     * Shared provider: getTitle overwrites its parameters, locations and time zero before each
     * parse, and it also supplies the region config used to look up locations.
     */
    private final ScadaTemplateSettingsProvider scadaTemplateSettingsProvider;
    private final ScadaVariableStorage variableStorage;
    private final String panelId;

    public ScadaPanelTitleResolver(
        ScadaTemplateSettingsProvider scadaTemplateSettingsProvider, ScadaVariableStorage scadaVariableStorage, String svgName, String panelId) {

        this.scadaTemplateSettingsProvider = scadaTemplateSettingsProvider;
        this.variableStorage = scadaVariableStorage;
        this.svgName = svgName;
        this.panelId = panelId;
    }

    /**
     * The method will return a parsed title for scadaPanel
     *
     * @param openTimeSeriesDisplayComplexType complexType that contains all options for scadaPanel
     * @param svgObjectId                      id of the svg object, used in the log message
     * @param time0                            time zero
     * @return parsed title
     * @throws Exception
     */
    public String getTitle(OpenTimeSeriesDisplayComplexType openTimeSeriesDisplayComplexType, String svgObjectId, long time0) throws Exception {
        OpenTimeSeriesDisplayComplexTypeChoice openTimeSeriesDisplayComplexTypeChoice = openTimeSeriesDisplayComplexType.getOpenTimeSeriesDisplayComplexTypeChoice();
        // Both maps are keyed by variable id. Because putIfAbsent is used below, a variable id
        // that appears twice keeps its first parameter and location.
        final Map parameterMap = new HashMap<>();
        final Map locationMap = new HashMap<>();


        for (int i = 0; i < openTimeSeriesDisplayComplexTypeChoice.getVariableCount(); i++) {
            ScadaVariableComplexType scadaVariableComplexType = openTimeSeriesDisplayComplexTypeChoice.getVariable(i);

            TimeSeriesSet timeSeriesSet = null;
            // A variable without a sequence has no variable id, so it adds nothing to either map.
            if (scadaVariableComplexType.getScadaVariableComplexTypeSequence() != null) {
                timeSeriesSet = variableStorage.getTimeSeriesSet(scadaVariableComplexType.getScadaVariableComplexTypeSequence().getVariableId());
            }

            // A variable id unknown to the storage gets no parameter entry, but it can still get a
            // location entry below.
            if (timeSeriesSet != null) {
                parameterMap.putIfAbsent(scadaVariableComplexType.getScadaVariableComplexTypeSequence().getVariableId(), timeSeriesSet.getParameter());
            }
            if (scadaVariableComplexType.getScadaVariableComplexTypeSequence() != null && scadaVariableComplexType.getScadaVariableComplexTypeSequence().getLocationId() != null) {
                // The location is looked up by its id in the region config's locations, and
                // whatever that lookup returns is stored under the variable id.
                locationMap.putIfAbsent(scadaVariableComplexType.getScadaVariableComplexTypeSequence().getVariableId(), scadaTemplateSettingsProvider.getRegionConfig().getLocations().get(scadaVariableComplexType.getScadaVariableComplexTypeSequence().getLocationId()));
            }
        }

        String title = openTimeSeriesDisplayComplexType.getTitle();

        // Long.MIN_VALUE means there is no time zero; in that case the configured title is
        // returned as it is, with its placeholders left unresolved.
        if (time0 != Long.MIN_VALUE) {
            // These setters must run before the Template is built from the provider, so parsing
            // sees this panel's parameters, locations and time zero rather than those of an
            // earlier call.
            scadaTemplateSettingsProvider.setParameters(parameterMap);
            scadaTemplateSettingsProvider.setLocations(locationMap);
            scadaTemplateSettingsProvider.setTime0(time0);
            Template template = new Template(title, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider, TAG_SYMBOL);
            try {
                title = template.parseLine(title);

            } catch (Exception e) {
                log.warn(String.format(
                    "Exception while trying to parse configured text '%s' for svg object with id '%s' in svg file '%s'. This svg object is used in configuration for scadaPanel with id '%s'. Message was: %s",
                    title, svgObjectId, svgName, panelId, e));
            }
        }
        return title;
    }

    /**
     * Returns the configured title without parsing placeholders; the two overloads below do the
     * same for their types.
     */
    public static String getTitle(OpenTaskRunDialogComplexType openTaskRunDialogComplexType) {
        return openTaskRunDialogComplexType.getTitle();
    }

    public static String getTitle(OpenSpatialDisplayComplexType spatialDisplayComplexType) {
        return spatialDisplayComplexType.getTitle();
    }

    public static String getTitle(OpenTimeSeriesEditorComplexType openTimeSeriesEditorComplexType) {
        return openTimeSeriesEditorComplexType.getTitle();
    }
}
