/*
 * Bundles the active selection for each kind of configuration file into one holder whose fields
 * never change after construction. Each selection sits in its own final field with a typed getter,
 * and the selections are also gathered once into an array so that toString and resetUsed can walk
 * them without naming each field. A shared NONE instance, built by the private constructor, sets
 * every selection field to ConfigFileSelection.NONE. The public constructor takes one selection
 * per field in a fixed order, rejects nulls, and stores the references as given.
 */
package nl.ixvodex.fews.system.data.config.files;

import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReportTemplateDescriptor;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Holds the selections of active configuration files, one selection per kind of configuration file.
 */
public class ActiveConfigFiles {
    /**
     * Shared empty instance built by the private constructor, so every getter on it returns
     * ConfigFileSelection.NONE and code holding it gets non-null selections without any
     * configuration being read.
     */
    public static final ActiveConfigFiles NONE = new ActiveConfigFiles();

    /**
     * The region selection is typed by RegionConfigType, while the other selections below are
     * typed by a descriptor class.
     */
    private final ConfigFileSelection<RegionConfigType> activeRegionConfigFiles;
    private final ConfigFileSelection<IdMapDescriptor> activeIdMapFiles;
    private final ConfigFileSelection<UnitConversionsDescriptor> activeUnitConversionsFiles;
    private final ConfigFileSelection<FlagConversionsDescriptor> activeFlagConversionsFiles;
    private final ConfigFileSelection<TravelTimesDescriptor> activeTravelTimesFiles;
    private final ConfigFileSelection<CorrelationEventsSetsDescriptor> activeCorrelationEventsSetFiles;
    private final ConfigFileSelection<CoefficientSetsDescriptor> activeCoefficientSetsFiles;
    private final ConfigFileSelection<WorkflowDescriptor> activeWorkflowFiles;
    /**
     * These three selections share the ModuleInstanceDescriptor type, so the type parameter does
     * not tell them apart; callers must pick the matching getter for config, par or data set
     * files.
     */
    private final ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles;
    private final ConfigFileSelection<ModuleInstanceDescriptor> activeModuleParFiles;
    private final ConfigFileSelection<ModuleInstanceDescriptor> activeModuleDataSetFiles;
    private final ConfigFileSelection<DisplayInstanceDescriptor> activeDisplayConfigFiles;
    private final ConfigFileSelection<ReportTemplateDescriptor> activeReportTemplateFiles;
    private final ConfigFileSelection<ReportImageDescriptor> activeReportImageFiles;
    private final ConfigFileSelection<MapLayerDescriptor> activeMapLayerFiles;
    private final ConfigFileSelection<IconDescriptor> activeIconFiles;
    private final ConfigFileSelection<RootConfigFileDescriptor> activeRootConfigFiles;
    /**
     * Service and client selections both use PiClientDescriptor, so only the field and getter name
     * separate them.
     */
    private final ConfigFileSelection<PiClientDescriptor> activePiServiceConfigFiles;
    private final ConfigFileSelection<PiClientDescriptor> activePiClientConfigFiles;
    private final ConfigFileSelection<ColdStateDescriptor> activeColdStateConfigFiles;
    /**
     * Filled by ClassUtils.getFinalFieldValues from this instance after the selection fields are
     * set; toString and resetUsed iterate this array instead of the individual fields, so what
     * they touch is exactly what that call returned.
     */
    private final ConfigFileSelection<?>[] all;

    /**
     * Used only to build NONE, which is why it is private and takes no arguments.
     */
    private ActiveConfigFiles() {
        this.activeRegionConfigFiles = ConfigFileSelection.NONE;
        this.activeIdMapFiles = ConfigFileSelection.NONE;
        this.activeUnitConversionsFiles = ConfigFileSelection.NONE;
        this.activeFlagConversionsFiles = ConfigFileSelection.NONE;
        this.activeTravelTimesFiles = ConfigFileSelection.NONE;
        this.activeCorrelationEventsSetFiles = ConfigFileSelection.NONE;
        this.activeCoefficientSetsFiles = ConfigFileSelection.NONE;
        this.activeWorkflowFiles = ConfigFileSelection.NONE;
        this.activeModuleConfigFiles = ConfigFileSelection.NONE;
        this.activeModuleParFiles = ConfigFileSelection.NONE;
        this.activeModuleDataSetFiles = ConfigFileSelection.NONE;
        this.activeDisplayConfigFiles = ConfigFileSelection.NONE;
        this.activeReportTemplateFiles = ConfigFileSelection.NONE;
        this.activeReportImageFiles = ConfigFileSelection.NONE;
        this.activeMapLayerFiles = ConfigFileSelection.NONE;
        this.activeIconFiles = ConfigFileSelection.NONE;
        this.activeRootConfigFiles = ConfigFileSelection.NONE;
        this.activePiServiceConfigFiles = ConfigFileSelection.NONE;
        this.activePiClientConfigFiles = ConfigFileSelection.NONE;
        this.activeColdStateConfigFiles = ConfigFileSelection.NONE;
        // Runs after every selection field has been assigned, so the array is gathered from the
        // final values and not from fields that are still unset.
        this.all = ClassUtils.getFinalFieldValues(this, ConfigFileSelection.class);
    }

    /**
     * Arguments are positional and several share a type (three ModuleInstanceDescriptor
     * selections, two PiClientDescriptor selections), so swapping two of them still compiles and
     * silently stores them in the wrong fields; keep the call order aligned with the parameter
     * list.
     */
    public ActiveConfigFiles(ConfigFileSelection<RegionConfigType> activeRegionConfigFiles,
                             ConfigFileSelection<IdMapDescriptor> activeIdMapFiles,
                             ConfigFileSelection<UnitConversionsDescriptor> activeUnitConversionsFiles,
                             ConfigFileSelection<FlagConversionsDescriptor> activeFlagConversionsFiles,
                             ConfigFileSelection<TravelTimesDescriptor> activeTravelTimesFiles,
                             ConfigFileSelection<CorrelationEventsSetsDescriptor> activeCorrelationEventsSetFiles,
                             ConfigFileSelection<CoefficientSetsDescriptor> activeCoefficientSetsFiles,
                             ConfigFileSelection<WorkflowDescriptor> activeWorkflowFiles,
                             ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles,
                             ConfigFileSelection<ModuleInstanceDescriptor> activeModuleParFiles,
                             ConfigFileSelection<ModuleInstanceDescriptor> activeModuleDataSetFiles,
                             ConfigFileSelection<DisplayInstanceDescriptor> activeDisplayConfigFiles,
                             ConfigFileSelection<ReportTemplateDescriptor> activeReportTemplateFiles,
                             ConfigFileSelection<ReportImageDescriptor> activeReportImageFiles,
                             ConfigFileSelection<MapLayerDescriptor> activeMapLayerFiles,
                             ConfigFileSelection<IconDescriptor> activeIconFiles,
                             ConfigFileSelection<RootConfigFileDescriptor> activeRootConfigFiles,
                             ConfigFileSelection<PiClientDescriptor> activePiServiceConfigFiles,
                             ConfigFileSelection<PiClientDescriptor> activePiClientConfigFiles,
                             ConfigFileSelection<ColdStateDescriptor> activeColdStateConfigFiles) {
        // The null checks run before any field is assigned, so a rejected argument throws
        // IllegalArgumentException naming that parameter and no instance is returned.
        if (activeRegionConfigFiles == null) throw new IllegalArgumentException("activeRegionConfigFiles == null");
        if (activeIdMapFiles == null) throw new IllegalArgumentException("activeIdMapFiles == null");
        if (activeUnitConversionsFiles == null)
            throw new IllegalArgumentException("activeUnitConversionsFiles == null");
        if (activeFlagConversionsFiles == null)
            throw new IllegalArgumentException("activeFlagConversionsFiles == null");
        if (activeTravelTimesFiles == null) throw new IllegalArgumentException("activeTravelTimesFiles == null");
        if (activeCorrelationEventsSetFiles == null)
            throw new IllegalArgumentException("activeCorrelationEventsSetFiles == null");
        if (activeCoefficientSetsFiles == null)
            throw new IllegalArgumentException("activeCoefficientSetsFiles == null");
        if (activeModuleConfigFiles == null) throw new IllegalArgumentException("activeModuleConfigFiles == null");
        if (activeModuleParFiles == null) throw new IllegalArgumentException("activeModuleParFiles == null");
        if (activeModuleDataSetFiles == null)
            throw new IllegalArgumentException("activeModuleDataSetFiles == null");
        if (activeDisplayConfigFiles == null)
            throw new IllegalArgumentException("activeDisplayConfigFiles == null");
        if (activeReportTemplateFiles == null)
            throw new IllegalArgumentException("activeReportTemplateFiles == null");
        if (activeReportImageFiles == null) throw new IllegalArgumentException("activeReportImageFiles == null");
        if (activeMapLayerFiles == null) throw new IllegalArgumentException("activeMapLayerFiles == null");
        if (activeIconFiles == null) throw new IllegalArgumentException("activeIconFiles == null");
        if (activeRootConfigFiles == null) throw new IllegalArgumentException("activeRootConfigFiles == null");
        if (activePiServiceConfigFiles == null)
            throw new IllegalArgumentException("activePiServiceConfigFiles == null");
        if (activePiClientConfigFiles == null)
            throw new IllegalArgumentException("activePiClientConfigFiles == null");
        if(activeColdStateConfigFiles == null)
            throw new IllegalArgumentException("activeColdStatesConfigFiles == null");

        // References are stored directly, so this holder shares the selection objects with the
        // caller rather than owning copies.
        this.activeRegionConfigFiles = activeRegionConfigFiles;
        this.activeIdMapFiles = activeIdMapFiles;
        this.activeUnitConversionsFiles = activeUnitConversionsFiles;
        this.activeFlagConversionsFiles = activeFlagConversionsFiles;
        this.activeTravelTimesFiles = activeTravelTimesFiles;
        this.activeCorrelationEventsSetFiles = activeCorrelationEventsSetFiles;
        this.activeCoefficientSetsFiles = activeCoefficientSetsFiles;
        this.activeWorkflowFiles = activeWorkflowFiles;
        this.activeModuleConfigFiles = activeModuleConfigFiles;
        this.activeModuleParFiles = activeModuleParFiles;
        this.activeModuleDataSetFiles = activeModuleDataSetFiles;
        this.activeDisplayConfigFiles = activeDisplayConfigFiles;
        this.activeReportTemplateFiles = activeReportTemplateFiles;
        this.activeReportImageFiles = activeReportImageFiles;
        this.activeMapLayerFiles = activeMapLayerFiles;
        this.activeIconFiles = activeIconFiles;
        this.activeRootConfigFiles = activeRootConfigFiles;
        this.activePiServiceConfigFiles = activePiServiceConfigFiles;
        this.activePiClientConfigFiles = activePiClientConfigFiles;
        this.activeColdStateConfigFiles = activeColdStateConfigFiles;

        // Same collection step as in the private constructor, placed after all assignments for the
        // same reason.
        this.all = ClassUtils.getFinalFieldValues(this, ConfigFileSelection.class);
    }

    /**
     * Produces one block per collected selection, in the order of the all array, separated by
     * newline characters.
     */
    @Override
    public String toString() {
        // TextUtils.join is given the all array and a newline separator, so the text of each
        // selection comes from that selection's own string form.
        return TextUtils.join(all, '\n');
    }

    /**
     * Returns the stored region selection; on NONE this is ConfigFileSelection.NONE.
     */
    public ConfigFileSelection<RegionConfigType> getActiveRegionConfigFiles() {
        return activeRegionConfigFiles;
    }

    /**
     * Each getter below returns the reference passed to the constructor, or
     * ConfigFileSelection.NONE when called on NONE.
     */
    public ConfigFileSelection<IdMapDescriptor> getActiveIdMapFiles() {
        return activeIdMapFiles;
    }

    public ConfigFileSelection<UnitConversionsDescriptor> getActiveUnitConversionsFiles() {
        return activeUnitConversionsFiles;
    }

    public ConfigFileSelection<FlagConversionsDescriptor> getActiveFlagConversionsFiles() {
        return activeFlagConversionsFiles;
    }

    public ConfigFileSelection<TravelTimesDescriptor> getActiveTravelTimesFiles() {
        return activeTravelTimesFiles;
    }

    public ConfigFileSelection<CorrelationEventsSetsDescriptor> getActiveCorrelationEventsSetFiles() {
        return activeCorrelationEventsSetFiles;
    }

    public ConfigFileSelection<CoefficientSetsDescriptor> getActiveCoefficientSetsFiles() {
        return activeCoefficientSetsFiles;
    }

    public ConfigFileSelection<WorkflowDescriptor> getActiveWorkflowFiles() {
        return activeWorkflowFiles;
    }

    /**
     * Module configuration files; see the par and data set getters below, which return selections
     * of the same type.
     */
    public ConfigFileSelection<ModuleInstanceDescriptor> getActiveModuleConfigFiles() {
        return activeModuleConfigFiles;
    }

    /**
     * Module par files, a separate selection from the module config and data set selections
     * despite the shared descriptor type.
     */
    public ConfigFileSelection<ModuleInstanceDescriptor> getActiveModuleParFiles() {
        return activeModuleParFiles;
    }

    /**
     * Module data set files, the third ModuleInstanceDescriptor selection.
     */
    public ConfigFileSelection<ModuleInstanceDescriptor> getActiveModuleDataSetFiles() {
        return activeModuleDataSetFiles;
    }

    /**
     * Display configuration files, typed by the system-level DisplayInstanceDescriptor rather than
     * a region descriptor.
     */
    public ConfigFileSelection<DisplayInstanceDescriptor> getActiveDisplayConfigFiles() {
        return activeDisplayConfigFiles;
    }

    public ConfigFileSelection<ReportTemplateDescriptor> getActiveReportTemplateFiles() {
        return activeReportTemplateFiles;
    }

    public ConfigFileSelection<ReportImageDescriptor> getActiveReportImageFiles() {
        return activeReportImageFiles;
    }

    public ConfigFileSelection<MapLayerDescriptor> getActiveMapLayerFiles() {
        return activeMapLayerFiles;
    }

    public ConfigFileSelection<IconDescriptor> getActiveIconFiles() {
        return activeIconFiles;
    }

    /**
     * Root configuration files, kept as their own selection alongside the region-level kinds.
     */
    public ConfigFileSelection<RootConfigFileDescriptor> getActiveRootConfigFiles() {
        return activeRootConfigFiles;
    }

    /**
     * Service selection; the client selection below has the same type, so choose by getter name.
     */
    public ConfigFileSelection<PiClientDescriptor> getActivePiServiceConfigFiles() {
        return activePiServiceConfigFiles;
    }

    /**
     * Client selection, distinct from the service selection above.
     */
    public ConfigFileSelection<PiClientDescriptor> getActivePiClientConfigFiles() {
        return activePiClientConfigFiles;
    }

    /**
     * Asks each collected selection to reset its own used state; the effect depends on
     * ConfigFileSelection.resetUsed, and this holder keeps no used state of its own.
     */
    public void resetUsed() {
        // Walks the all array rather than the named fields, so a selection reaches this loop only
        // if the collection call at construction returned it; on NONE every entry is the same
        // shared ConfigFileSelection.NONE object, which is therefore reset once per entry.
        for (int i = 0; i < all.length; i++)
            all[i].resetUsed();
    }
}
