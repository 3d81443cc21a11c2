/*
 * Bundles the currently selected configuration files into one immutable object, with one
 * ConfigFileSelection for each configuration kind. The constructor stores each selection in a
 * typed field and also in slot order in the shared array all, which toString walks. Callers reach
 * a selection either through its typed getter or by ConfigType through getActiveConfigFiles. Both
 * routes return the instance that was passed to the constructor.
 */
package nl.ixvodex.fews.system.data.config.files;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.Type.CoefficientSets;
import nl.ixvodex.fews.system.data.config.Type.ColdStates;
import nl.ixvodex.fews.system.data.config.Type.CorrelationEventsSets;
import nl.ixvodex.fews.system.data.config.Type.DataSets;
import nl.ixvodex.fews.system.data.config.Type.Displays;
import nl.ixvodex.fews.system.data.config.Type.FlagConversions;
import nl.ixvodex.fews.system.data.config.Type.Icons;
import nl.ixvodex.fews.system.data.config.Type.IdMaps;
import nl.ixvodex.fews.system.data.config.Type.MapLayers;
import nl.ixvodex.fews.system.data.config.Type.Modules;
import nl.ixvodex.fews.system.data.config.Type.Pars;
import nl.ixvodex.fews.system.data.config.Type.PiServices;
import nl.ixvodex.fews.system.data.config.Type.Regions;
import nl.ixvodex.fews.system.data.config.Type.ReportImages;
import nl.ixvodex.fews.system.data.config.Type.ReportTemplates;
import nl.ixvodex.fews.system.data.config.Type.Roots;
import nl.ixvodex.fews.system.data.config.Type.Systems;
import nl.ixvodex.fews.system.data.config.Type.TravelTimes;
import nl.ixvodex.fews.system.data.config.Type.UnitConversions;
import nl.ixvodex.fews.system.data.config.Type.WebResources;
import nl.ixvodex.fews.system.data.config.Type.Workflows;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

/**
 * Every field is final and assigned once in the constructor. The array all is private and never
 * returned, so after construction no code here changes what the object holds.
 */
@Immutable
public final class ActiveConfigFiles {

    /**
     * Each field keeps its element type, so a getter hands back a selection typed to its kind
     * without a cast.
     */
    private final ConfigFileSelection<Systems> activeSystemConfigFiles;

    private final ConfigFileSelection<Regions> activeRegionConfigFiles;

    private final ConfigFileSelection<IdMaps> activeIdMapFiles;
    private final ConfigFileSelection<UnitConversions> activeUnitConversionsFiles;
    private final ConfigFileSelection<FlagConversions> activeFlagConversionsFiles;
    private final ConfigFileSelection<TravelTimes> activeTravelTimesFiles;
    private final ConfigFileSelection<CorrelationEventsSets> activeCorrelationEventsSetFiles;
    private final ConfigFileSelection<CoefficientSets> activeCoefficientSetsFiles;

    private final ConfigFileSelection<Workflows> activeWorkflowFiles;

    private final ConfigFileSelection<Modules> activeModuleConfigFiles;
    private final ConfigFileSelection<Pars> activeModuleParFiles;
    private final ConfigFileSelection<DataSets> activeModuleDataSetFiles;

    private final ConfigFileSelection<Displays> activeDisplayConfigFiles;

    private final ConfigFileSelection<ReportTemplates> activeReportTemplateFiles;
    private final ConfigFileSelection<ReportImages> activeReportImageFiles;

    private final ConfigFileSelection<MapLayers> activeMapLayerFiles;
    private final ConfigFileSelection<Icons> activeIconFiles;

    private final ConfigFileSelection<Roots> activeRootConfigFiles;

    private final ConfigFileSelection<PiServices> activePiServiceConfigFiles;

    private final ConfigFileSelection<WebResources> activeWebResourceFiles;

    private final ConfigFileSelection<ColdStates> activeColdStateConfigFiles;

    /**
     * Holds the same selections as the typed fields, in constructor order. The only reader is
     * toString, which prints them in that order. Its length must match the number of set calls in
     * the constructor.
     */
    private final ConfigFileSelection<?>[] all;

    public ActiveConfigFiles(
            final ConfigFileSelection<Systems> systems,
            final ConfigFileSelection<Regions> regions,
            final ConfigFileSelection<IdMaps> idMaps,
            final ConfigFileSelection<UnitConversions> unitConversions,
            final ConfigFileSelection<FlagConversions> flagConversions,
            final ConfigFileSelection<TravelTimes> travelTimes,
            final ConfigFileSelection<CorrelationEventsSets> correlationEventsSets,
            final ConfigFileSelection<CoefficientSets> coefficientSets,
            final ConfigFileSelection<Workflows> workflows,
            final ConfigFileSelection<Modules> modules,
            final ConfigFileSelection<Pars> pars,
            final ConfigFileSelection<DataSets> dataSets,
            final ConfigFileSelection<Displays> displays,
            final ConfigFileSelection<ReportTemplates> reportTemplates,
            final ConfigFileSelection<ReportImages> reportImages,
            final ConfigFileSelection<MapLayers> mapLayers,
            final ConfigFileSelection<Icons> icons,
            final ConfigFileSelection<Roots> roots,
            final ConfigFileSelection<PiServices> piServices,
            final ConfigFileSelection<WebResources> webResources,
            final ConfigFileSelection<ColdStates> coldStates) {

        // This guard runs before any field or array slot is written, so a rejected argument leaves
        // no half-built object behind.
        Arguments.require.notNull(systems).notNull(regions)
                .notNull(idMaps).notNull(unitConversions).notNull(flagConversions).notNull(travelTimes)
                .notNull(correlationEventsSets).notNull(coefficientSets)
                .notNull(workflows)
                .notNull(modules).notNull(pars).notNull(dataSets)
                .notNull(displays)
                .notNull(reportImages).notNull(reportImages)
                .notNull(mapLayers).notNull(icons)
                .notNull(roots).notNull(piServices).notNull(webResources).notNull(coldStates);

        // The size 21 is the number of set calls below. If you add or remove a kind, change it
        // here too, or the assert at the end of the constructor or an array index error will catch
        // the mismatch.
        this.all = new ConfigFileSelection<?>[21];

        // The postfix increment gives systems slot 0, regions slot 1 and so on, so after the last
        // call index is 21.
        int index = 0;
        activeSystemConfigFiles = set(index++, systems);
        activeRegionConfigFiles = set(index++, regions);

        activeIdMapFiles = set(index++, idMaps);
        activeUnitConversionsFiles = set(index++, unitConversions);
        activeFlagConversionsFiles = set(index++, flagConversions);
        activeTravelTimesFiles = set(index++, travelTimes);
        activeCorrelationEventsSetFiles = set(index++, correlationEventsSets);
        activeCoefficientSetsFiles = set(index++, coefficientSets);
        activeWorkflowFiles = set(index++, workflows);

        activeModuleConfigFiles = set(index++, modules);
        activeModuleParFiles = set(index++, pars);
        activeModuleDataSetFiles = set(index++, dataSets);

        activeDisplayConfigFiles = set(index++, displays);

        activeReportTemplateFiles = set(index++, reportTemplates);
        activeReportImageFiles = set(index++, reportImages);

        activeMapLayerFiles = set(index++, mapLayers);
        activeIconFiles = set(index++, icons);

        activeRootConfigFiles = set(index++, roots);
        activePiServiceConfigFiles = set(index++, piServices);
        activeWebResourceFiles = set(index++, webResources);
        activeColdStateConfigFiles = set(index++, coldStates);

        // This check runs only with assertions enabled. It catches an array larger than the number
        // of set calls; an array that is too small fails earlier inside set.
        assert all.length == index;
    }

    /**
     * Writes the selection into slot index and returns the same reference. That lets one line both
     * assign the typed field and record the selection for toString. The type parameter E carries
     * the selection's element type through to the field.
     */
    private <E extends Type> ConfigFileSelection<E> set(final int index, final ConfigFileSelection<E> selection) {
        all[index] = selection;
        return selection;
    }

    /**
     * Prints one selection per line, in constructor order, using each selection's own toString.
     */
    @Override
    public String toString() {
        return TextUtils.join(all, '\n');
    }

    /**
     * The typed getters return the stored field directly, which is the same instance the
     * constructor received.
     */
    public ConfigFileSelection<Systems> getActiveSystemConfigFiles() {
        return activeSystemConfigFiles;
    }

    public ConfigFileSelection<Regions> getActiveRegionConfigFiles() {
        return activeRegionConfigFiles;
    }

    public ConfigFileSelection<IdMaps> getActiveIdMapFiles() {
        return activeIdMapFiles;
    }

    public ConfigFileSelection<UnitConversions> getActiveUnitConversionsFiles() {
        return activeUnitConversionsFiles;
    }

    public ConfigFileSelection<FlagConversions> getActiveFlagConversionsFiles() {
        return activeFlagConversionsFiles;
    }

    public ConfigFileSelection<TravelTimes> getActiveTravelTimesFiles() {
        return activeTravelTimesFiles;
    }

    public ConfigFileSelection<CorrelationEventsSets> getActiveCorrelationEventsSetFiles() {
        return activeCorrelationEventsSetFiles;
    }

    public ConfigFileSelection<CoefficientSets> getActiveCoefficientSetsFiles() {
        return activeCoefficientSetsFiles;
    }

    public ConfigFileSelection<Workflows> getActiveWorkflowFiles() {
        return activeWorkflowFiles;
    }

    public ConfigFileSelection<Modules> getActiveModuleConfigFiles() {
        return activeModuleConfigFiles;
    }

    public ConfigFileSelection<Pars> getActiveModuleParFiles() {
        return activeModuleParFiles;
    }

    public ConfigFileSelection<DataSets> getActiveModuleDataSetFiles() {
        return activeModuleDataSetFiles;
    }

    public ConfigFileSelection<Displays> getActiveDisplayConfigFiles() {
        return activeDisplayConfigFiles;
    }

    public ConfigFileSelection<ReportTemplates> getActiveReportTemplateFiles() {
        return activeReportTemplateFiles;
    }

    public ConfigFileSelection<ReportImages> getActiveReportImageFiles() {
        return activeReportImageFiles;
    }

    public ConfigFileSelection<MapLayers> getActiveMapLayerFiles() {
        return activeMapLayerFiles;
    }

    public ConfigFileSelection<Icons> getActiveIconFiles() {
        return activeIconFiles;
    }

    public ConfigFileSelection<Roots> getActiveRootConfigFiles() {
        return activeRootConfigFiles;
    }

    public ConfigFileSelection<PiServices> getActivePiServiceConfigFiles() {
        return activePiServiceConfigFiles;
    }

    public ConfigFileSelection<WebResources> getActiveWebResourceFiles() {
        return activeWebResourceFiles;
    }

    public ConfigFileSelection<ColdStates> getActiveColdStateConfigFiles() {
        return activeColdStateConfigFiles;
    }

    /**
     * This is a switch expression over an enum with no default branch, so Java requires a case for
     * every ConfigType constant. A new constant will not compile until it gets a case here. A null
     * configType throws NullPointerException.
     */
    public ConfigFileSelection<?> getActiveConfigFiles(final ConfigType configType) {
        return switch (configType) {
            case SYSTEM -> activeSystemConfigFiles;
            case REGION -> activeRegionConfigFiles;
            case WORKFLOW -> activeWorkflowFiles;
            case MODULE -> activeModuleConfigFiles;
            case MODULE_PARAMETER -> activeModuleParFiles;
            case MODULE_DATA_SET -> activeModuleDataSetFiles;
            case DISPLAY -> activeDisplayConfigFiles;
            case ID_MAP -> activeIdMapFiles;
            case UNIT_CONVERSION -> activeUnitConversionsFiles;
            case FLAG_CONVERSION -> activeFlagConversionsFiles;
            case TRAVEL_TIMES -> activeTravelTimesFiles;
            case CORRELATION_EVENT_SET -> activeCorrelationEventsSetFiles;
            case COEFFICIENT_SET -> activeCoefficientSetsFiles;
            case REPORT_TEMPLATE -> activeReportTemplateFiles;
            case REPORT_IMAGE -> activeReportImageFiles;
            case MAP_LAYER -> activeMapLayerFiles;
            case ICON -> activeIconFiles;
            case ROOT -> activeRootConfigFiles;
            case PI_SERVICE -> activePiServiceConfigFiles;
            case WEB_RESOURCE -> activeWebResourceFiles;
            case COLD_STATE -> activeColdStateConfigFiles;
        };
    }
}
