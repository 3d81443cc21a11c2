/*
 * Defines a fixed, closed set of 70 record-type values in the typesafe-enum style. Each public
 * constant pairs an int code from 0 to 69 with a case-sensitive string name, and the private
 * constructor keeps any other instance from being made. During class initialization the constants
 * are built first, and then init() fills a static Hashtable that maps each string name to its
 * constant. valueOf() turns text back into a constant through that table, toString() gives the
 * name, getType() gives the int code, and enumerate() walks the table's values. The constants must
 * stay declared above the table field so that they already exist when init() runs.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Every instance is one of the public constants below, because the only constructor is private and
 * nothing else in the class calls it. Callers get an instance either by field name or through
 * valueOf() with its string name.
 */
public class McRecordTypeEnumStringType implements Serializable {
    /**
     * The int codes run from 0 to 69 in declaration order, with no gaps or repeats, and getType()
     * returns them. The _TYPE fields are compile-time constants, so they can serve as switch case
     * labels on getType(). No method in this class maps a code back to its constant.
     */
    public static final int WORKFLOWFILES_TYPE = 0;
    /** The type WORKFLOWFILES. */
    public static final McRecordTypeEnumStringType WORKFLOWFILES = new McRecordTypeEnumStringType(WORKFLOWFILES_TYPE, "WorkflowFiles");
    
    /**
     * From 0 to 45 the entries come in pairs: each base type has an even code and its Default
     * variant the odd code just above it. For example, WORKFLOWFILES is 0 and DEFAULTWORKFLOWFILES
     * is 0 + 1 = 1.
     */
    public static final int DEFAULTWORKFLOWFILES_TYPE = 1;
    /** The type DEFAULTWORKFLOWFILES. */
    public static final McRecordTypeEnumStringType DEFAULTWORKFLOWFILES = new McRecordTypeEnumStringType(DEFAULTWORKFLOWFILES_TYPE, "DefaultWorkflowFiles");
    
    public static final int SYSTEMCONFIGURATIONS_TYPE = 2;
    /** The type SYSTEMCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType SYSTEMCONFIGURATIONS = new McRecordTypeEnumStringType(SYSTEMCONFIGURATIONS_TYPE, "SystemConfigurations");
    
    public static final int DEFAULTSYSTEMCONFIGURATIONS_TYPE = 3;
    /** The type DEFAULTSYSTEMCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType DEFAULTSYSTEMCONFIGURATIONS = new McRecordTypeEnumStringType(DEFAULTSYSTEMCONFIGURATIONS_TYPE, "DefaultSystemConfigurations");
    
    public static final int MODULEINSTANCECONFIGS_TYPE = 4;
    /** The type MODULEINSTANCECONFIGS. */
    public static final McRecordTypeEnumStringType MODULEINSTANCECONFIGS = new McRecordTypeEnumStringType(MODULEINSTANCECONFIGS_TYPE, "ModuleInstanceConfigs");
    
    public static final int DEFAULTMODULEINSTANCECONFIGS_TYPE = 5;
    /** The type DEFAULTMODULEINSTANCECONFIGS. */
    public static final McRecordTypeEnumStringType DEFAULTMODULEINSTANCECONFIGS = new McRecordTypeEnumStringType(DEFAULTMODULEINSTANCECONFIGS_TYPE, "DefaultModuleInstanceConfigs");
    
    public static final int MODULEINSTANCEDATASETS_TYPE = 6;
    /** The type MODULEINSTANCEDATASETS. */
    public static final McRecordTypeEnumStringType MODULEINSTANCEDATASETS = new McRecordTypeEnumStringType(MODULEINSTANCEDATASETS_TYPE, "ModuleInstanceDatasets");
    
    public static final int DEFAULTMODULEINSTANCEDATASETS_TYPE = 7;
    /** The type DEFAULTMODULEINSTANCEDATASETS. */
    public static final McRecordTypeEnumStringType DEFAULTMODULEINSTANCEDATASETS = new McRecordTypeEnumStringType(DEFAULTMODULEINSTANCEDATASETS_TYPE, "DefaultModuleInstanceDatasets");
    
    public static final int SYSREPORTTEMPLATES_TYPE = 8;
    /** The type SYSREPORTTEMPLATES. */
    public static final McRecordTypeEnumStringType SYSREPORTTEMPLATES = new McRecordTypeEnumStringType(SYSREPORTTEMPLATES_TYPE, "SysReportTemplates");
    
    public static final int DEFAULTSYSREPORTTEMPLATES_TYPE = 9;
    /** The type DEFAULTSYSREPORTTEMPLATES. */
    public static final McRecordTypeEnumStringType DEFAULTSYSREPORTTEMPLATES = new McRecordTypeEnumStringType(DEFAULTSYSREPORTTEMPLATES_TYPE, "DefaultSysReportTemplates");
    
    public static final int SYSREPORTSTYLES_TYPE = 10;
    /** The type SYSREPORTSTYLES. */
    public static final McRecordTypeEnumStringType SYSREPORTSTYLES = new McRecordTypeEnumStringType(SYSREPORTSTYLES_TYPE, "SysReportStyles");
    
    public static final int DEFAULTSYSREPORTSTYLES_TYPE = 11;
    /** The type DEFAULTSYSREPORTSTYLES. */
    public static final McRecordTypeEnumStringType DEFAULTSYSREPORTSTYLES = new McRecordTypeEnumStringType(DEFAULTSYSREPORTSTYLES_TYPE, "DefaultSysReportStyles");
    
    public static final int REGIONCONFIGURATIONS_TYPE = 12;
    /** The type REGIONCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType REGIONCONFIGURATIONS = new McRecordTypeEnumStringType(REGIONCONFIGURATIONS_TYPE, "RegionConfigurations");
    
    public static final int DEFAULTREGIONCONFIGURATIONS_TYPE = 13;
    /** The type DEFAULTREGIONCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType DEFAULTREGIONCONFIGURATIONS = new McRecordTypeEnumStringType(DEFAULTREGIONCONFIGURATIONS_TYPE, "DefaultRegionConfigurations");
    
    public static final int DISPLAYCONFIGURATIONS_TYPE = 14;
    /** The type DISPLAYCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType DISPLAYCONFIGURATIONS = new McRecordTypeEnumStringType(DISPLAYCONFIGURATIONS_TYPE, "DisplayConfigurations");
    
    public static final int DEFAULTDISPLAYCONFIGURATIONS_TYPE = 15;
    /** The type DEFAULTDISPLAYCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType DEFAULTDISPLAYCONFIGURATIONS = new McRecordTypeEnumStringType(DEFAULTDISPLAYCONFIGURATIONS_TYPE, "DefaultDisplayConfigurations");
    
    public static final int FLAGCONVERSIONS_TYPE = 16;
    /** The type FLAGCONVERSIONS. */
    public static final McRecordTypeEnumStringType FLAGCONVERSIONS = new McRecordTypeEnumStringType(FLAGCONVERSIONS_TYPE, "FlagConversions");
    
    public static final int DEFAULTFLAGCONVERSIONS_TYPE = 17;
    /** The type DEFAULTFLAGCONVERSIONS. */
    public static final McRecordTypeEnumStringType DEFAULTFLAGCONVERSIONS = new McRecordTypeEnumStringType(DEFAULTFLAGCONVERSIONS_TYPE, "DefaultFlagConversions");
    
    public static final int IDMAPS_TYPE = 18;
    /** The type IDMAPS. */
    public static final McRecordTypeEnumStringType IDMAPS = new McRecordTypeEnumStringType(IDMAPS_TYPE, "IdMaps");
    
    public static final int DEFAULTIDMAPS_TYPE = 19;
    /** The type DEFAULTIDMAPS. */
    public static final McRecordTypeEnumStringType DEFAULTIDMAPS = new McRecordTypeEnumStringType(DEFAULTIDMAPS_TYPE, "DefaultIdMaps");
    
    public static final int UNITCONVERSIONS_TYPE = 20;
    /** The type UNITCONVERSIONS. */
    public static final McRecordTypeEnumStringType UNITCONVERSIONS = new McRecordTypeEnumStringType(UNITCONVERSIONS_TYPE, "UnitConversions");
    
    public static final int DEFAULTUNITCONVERSIONS_TYPE = 21;
    /** The type DEFAULTUNITCONVERSIONS. */
    public static final McRecordTypeEnumStringType DEFAULTUNITCONVERSIONS = new McRecordTypeEnumStringType(DEFAULTUNITCONVERSIONS_TYPE, "DefaultUnitConversions");
    
    public static final int REPORTTEMPLATES_TYPE = 22;
    /** The type REPORTTEMPLATES. */
    public static final McRecordTypeEnumStringType REPORTTEMPLATES = new McRecordTypeEnumStringType(REPORTTEMPLATES_TYPE, "ReportTemplates");
    
    public static final int DEFAULTREPORTTEMPLATES_TYPE = 23;
    /** The type DEFAULTREPORTTEMPLATES. */
    public static final McRecordTypeEnumStringType DEFAULTREPORTTEMPLATES = new McRecordTypeEnumStringType(DEFAULTREPORTTEMPLATES_TYPE, "DefaultReportTemplates");
    
    public static final int CONFIGMANCONFIGURATIONS_TYPE = 24;
    /** The type CONFIGMANCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType CONFIGMANCONFIGURATIONS = new McRecordTypeEnumStringType(CONFIGMANCONFIGURATIONS_TYPE, "ConfigManConfigurations");
    
    public static final int DEFAULTCONFIGMANCONFIGURATIONS_TYPE = 25;
    /** The type DEFAULTCONFIGMANCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType DEFAULTCONFIGMANCONFIGURATIONS = new McRecordTypeEnumStringType(DEFAULTCONFIGMANCONFIGURATIONS_TYPE, "DefaultConfigManConfigurations");
    
    public static final int CORRELATIONEVENTSETS_TYPE = 26;
    /** The type CORRELATIONEVENTSETS. */
    public static final McRecordTypeEnumStringType CORRELATIONEVENTSETS = new McRecordTypeEnumStringType(CORRELATIONEVENTSETS_TYPE, "CorrelationEventSets");
    
    public static final int DEFAULTCORRELATIONEVENTSETS_TYPE = 27;
    /** The type DEFAULTCORRELATIONEVENTSETS. */
    public static final McRecordTypeEnumStringType DEFAULTCORRELATIONEVENTSETS = new McRecordTypeEnumStringType(DEFAULTCORRELATIONEVENTSETS_TYPE, "DefaultCorrelationEventSets");
    
    public static final int CORRELATIONTRAVELTIMES_TYPE = 28;
    /** The type CORRELATIONTRAVELTIMES. */
    public static final McRecordTypeEnumStringType CORRELATIONTRAVELTIMES = new McRecordTypeEnumStringType(CORRELATIONTRAVELTIMES_TYPE, "CorrelationTravelTimes");
    
    public static final int DEFAULTCORRELATIONTRAVELTIMES_TYPE = 29;
    /** The type DEFAULTCORRELATIONTRAVELTIMES. */
    public static final McRecordTypeEnumStringType DEFAULTCORRELATIONTRAVELTIMES = new McRecordTypeEnumStringType(DEFAULTCORRELATIONTRAVELTIMES_TYPE, "DefaultCorrelationTravelTimes");
    
    public static final int MAPLAYERS_TYPE = 30;
    /** The type MAPLAYERS. */
    public static final McRecordTypeEnumStringType MAPLAYERS = new McRecordTypeEnumStringType(MAPLAYERS_TYPE, "MapLayers");
    
    public static final int DEFAULTMAPLAYERS_TYPE = 31;
    /** The type DEFAULTMAPLAYERS. */
    public static final McRecordTypeEnumStringType DEFAULTMAPLAYERS = new McRecordTypeEnumStringType(DEFAULTMAPLAYERS_TYPE, "DefaultMapLayers");
    
    public static final int ICONS_TYPE = 32;
    /** The type ICONS. */
    public static final McRecordTypeEnumStringType ICONS = new McRecordTypeEnumStringType(ICONS_TYPE, "Icons");
    
    public static final int DEFAULTICONS_TYPE = 33;
    /** The type DEFAULTICONS. */
    public static final McRecordTypeEnumStringType DEFAULTICONS = new McRecordTypeEnumStringType(DEFAULTICONS_TYPE, "DefaultIcons");
    
    public static final int REPORTIMAGES_TYPE = 34;
    /** The type REPORTIMAGES. */
    public static final McRecordTypeEnumStringType REPORTIMAGES = new McRecordTypeEnumStringType(REPORTIMAGES_TYPE, "ReportImages");
    
    public static final int DEFAULTREPORTIMAGES_TYPE = 35;
    /** The type DEFAULTREPORTIMAGES. */
    public static final McRecordTypeEnumStringType DEFAULTREPORTIMAGES = new McRecordTypeEnumStringType(DEFAULTREPORTIMAGES_TYPE, "DefaultReportImages");
    
    public static final int ROOTCONFIGFILES_TYPE = 36;
    /** The type ROOTCONFIGFILES. */
    public static final McRecordTypeEnumStringType ROOTCONFIGFILES = new McRecordTypeEnumStringType(ROOTCONFIGFILES_TYPE, "RootConfigFiles");
    
    public static final int DEFAULTROOTCONFIGFILES_TYPE = 37;
    /** The type DEFAULTROOTCONFIGFILES. */
    public static final McRecordTypeEnumStringType DEFAULTROOTCONFIGFILES = new McRecordTypeEnumStringType(DEFAULTROOTCONFIGFILES_TYPE, "DefaultRootConfigFiles");
    
    public static final int PISERVICECONFIGURATIONS_TYPE = 38;
    /** The type PISERVICECONFIGURATIONS. */
    public static final McRecordTypeEnumStringType PISERVICECONFIGURATIONS = new McRecordTypeEnumStringType(PISERVICECONFIGURATIONS_TYPE, "PiServiceConfigurations");
    
    public static final int DEFAULTPISERVICECONFIGURATIONS_TYPE = 39;
    /** The type DEFAULTPISERVICECONFIGURATIONS. */
    public static final McRecordTypeEnumStringType DEFAULTPISERVICECONFIGURATIONS = new McRecordTypeEnumStringType(DEFAULTPISERVICECONFIGURATIONS_TYPE, "DefaultPiServiceConfigurations");
    
    public static final int PICLIENTCONFIGURATIONS_TYPE = 40;
    /** The type PICLIENTCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType PICLIENTCONFIGURATIONS = new McRecordTypeEnumStringType(PICLIENTCONFIGURATIONS_TYPE, "PiClientConfigurations");
    
    public static final int DEFAULTPICLIENTCONFIGURATIONS_TYPE = 41;
    /** The type DEFAULTPICLIENTCONFIGURATIONS. */
    public static final McRecordTypeEnumStringType DEFAULTPICLIENTCONFIGURATIONS = new McRecordTypeEnumStringType(DEFAULTPICLIENTCONFIGURATIONS_TYPE, "DefaultPiClientConfigurations");
    
    public static final int MODULEPARAMETERS_TYPE = 42;
    /** The type MODULEPARAMETERS. */
    public static final McRecordTypeEnumStringType MODULEPARAMETERS = new McRecordTypeEnumStringType(MODULEPARAMETERS_TYPE, "ModuleParameters");
    
    public static final int DEFAULTMODULEPARAMETERS_TYPE = 43;
    /** The type DEFAULTMODULEPARAMETERS. */
    public static final McRecordTypeEnumStringType DEFAULTMODULEPARAMETERS = new McRecordTypeEnumStringType(DEFAULTMODULEPARAMETERS_TYPE, "DefaultModuleParameters");
    
    public static final int COEFFICIENTSETS_TYPE = 44;
    /** The type COEFFICIENTSETS. */
    public static final McRecordTypeEnumStringType COEFFICIENTSETS = new McRecordTypeEnumStringType(COEFFICIENTSETS_TYPE, "CoefficientSets");
    
    public static final int DEFAULTCOEFFICIENTSETS_TYPE = 45;
    /** The type DEFAULTCOEFFICIENTSETS. */
    public static final McRecordTypeEnumStringType DEFAULTCOEFFICIENTSETS = new McRecordTypeEnumStringType(DEFAULTCOEFFICIENTSETS_TYPE, "DefaultCoefficientSets");
    
    /**
     * WhatIfScenarios at 46 begins a run, ending at WarmStates at 58, in which no entry has a
     * Default partner. The even/odd pairing used above does not continue here.
     */
    public static final int WHATIFSCENARIOS_TYPE = 46;
    /** The type WHATIFSCENARIOS. */
    public static final McRecordTypeEnumStringType WHATIFSCENARIOS = new McRecordTypeEnumStringType(WHATIFSCENARIOS_TYPE, "WhatIfScenarios");
    
    /**
     * Lookups in valueOf() match the whole string only, never a prefix. So valueOf("Task") fails
     * even though both Tasks and TaskRuns exist.
     */
    public static final int TASKS_TYPE = 47;
    /** The type TASKS. */
    public static final McRecordTypeEnumStringType TASKS = new McRecordTypeEnumStringType(TASKS_TYPE, "Tasks");
    
    public static final int TASKRUNS_TYPE = 48;
    /** The type TASKRUNS. */
    public static final McRecordTypeEnumStringType TASKRUNS = new McRecordTypeEnumStringType(TASKRUNS_TYPE, "TaskRuns");
    
    public static final int FEWSSESSIONS_TYPE = 49;
    /** The type FEWSSESSIONS. */
    public static final McRecordTypeEnumStringType FEWSSESSIONS = new McRecordTypeEnumStringType(FEWSSESSIONS_TYPE, "FewsSessions");
    
    /**
     * The name here is "MCCpts", with mixed case, and valueOf() matches case-sensitively.
     * valueOf("MCCpts") returns this constant, while valueOf("MCCPTS") or valueOf("mccpts") throws
     * IllegalArgumentException.
     */
    public static final int MCCPTS_TYPE = 50;
    /** The type MCCPTS. */
    public static final McRecordTypeEnumStringType MCCPTS = new McRecordTypeEnumStringType(MCCPTS_TYPE, "MCCpts");
    
    public static final int LOGENTRIES_TYPE = 51;
    /** The type LOGENTRIES. */
    public static final McRecordTypeEnumStringType LOGENTRIES = new McRecordTypeEnumStringType(LOGENTRIES_TYPE, "LogEntries");
    
    public static final int MODULEINSTANCERUNS_TYPE = 52;
    /** The type MODULEINSTANCERUNS. */
    public static final McRecordTypeEnumStringType MODULEINSTANCERUNS = new McRecordTypeEnumStringType(MODULEINSTANCERUNS_TYPE, "ModuleInstanceRuns");
    
    public static final int TASKRUNCOMPLETIONS_TYPE = 53;
    /** The type TASKRUNCOMPLETIONS. */
    public static final McRecordTypeEnumStringType TASKRUNCOMPLETIONS = new McRecordTypeEnumStringType(TASKRUNCOMPLETIONS_TYPE, "TaskRunCompletions");
    
    public static final int ARCHIVEMETADATA_TYPE = 54;
    /** The type ARCHIVEMETADATA. */
    public static final McRecordTypeEnumStringType ARCHIVEMETADATA = new McRecordTypeEnumStringType(ARCHIVEMETADATA_TYPE, "ArchiveMetadata");
    
    public static final int CURRENTMODULEINSTANCERUNS_TYPE = 55;
    /** The type CURRENTMODULEINSTANCERUNS. */
    public static final McRecordTypeEnumStringType CURRENTMODULEINSTANCERUNS = new McRecordTypeEnumStringType(CURRENTMODULEINSTANCERUNS_TYPE, "CurrentModuleInstanceRuns");
    
    public static final int REPORTS_TYPE = 56;
    /** The type REPORTS. */
    public static final McRecordTypeEnumStringType REPORTS = new McRecordTypeEnumStringType(REPORTS_TYPE, "Reports");
    
    public static final int RECORDSPENDINGDELETION_TYPE = 57;
    /** The type RECORDSPENDINGDELETION. */
    public static final McRecordTypeEnumStringType RECORDSPENDINGDELETION = new McRecordTypeEnumStringType(RECORDSPENDINGDELETION_TYPE, "RecordsPendingDeletion");
    
    public static final int WARMSTATES_TYPE = 58;
    /** The type WARMSTATES. */
    public static final McRecordTypeEnumStringType WARMSTATES = new McRecordTypeEnumStringType(WARMSTATES_TYPE, "WarmStates");
    
    public static final int COLDSTATES_TYPE = 59;
    /** The type COLDSTATES. */
    public static final McRecordTypeEnumStringType COLDSTATES = new McRecordTypeEnumStringType(COLDSTATES_TYPE, "ColdStates");
    
    /**
     * DefaultColdStates is the only Default variant after code 45, and it takes 60, right after
     * ColdStates at 59. Here the base type has the odd code and its Default variant the even one,
     * so code that assumed "Default means odd" would misread this pair.
     */
    public static final int DEFAULTCOLDSTATES_TYPE = 60;
    /** The type DEFAULTCOLDSTATES. */
    public static final McRecordTypeEnumStringType DEFAULTCOLDSTATES = new McRecordTypeEnumStringType(DEFAULTCOLDSTATES_TYPE, "DefaultColdStates");
    
    public static final int TIMESERIES_TYPE = 61;
    /** The type TIMESERIES. */
    public static final McRecordTypeEnumStringType TIMESERIES = new McRecordTypeEnumStringType(TIMESERIES_TYPE, "TimeSeries");
    
    public static final int THRESHOLDEVENTS_TYPE = 62;
    /** The type THRESHOLDEVENTS. */
    public static final McRecordTypeEnumStringType THRESHOLDEVENTS = new McRecordTypeEnumStringType(THRESHOLDEVENTS_TYPE, "ThresholdEvents");
    
    public static final int CONFIGREVISIONS_TYPE = 63;
    /** The type CONFIGREVISIONS. */
    public static final McRecordTypeEnumStringType CONFIGREVISIONS = new McRecordTypeEnumStringType(CONFIGREVISIONS_TYPE, "ConfigRevisions");
    
    public static final int CONFIGREVISIONSTORE_TYPE = 64;
    /** The type CONFIGREVISIONSTORE. */
    public static final McRecordTypeEnumStringType CONFIGREVISIONSTORE = new McRecordTypeEnumStringType(CONFIGREVISIONSTORE_TYPE, "ConfigRevisionStore");
    
    public static final int MODIFIERS_TYPE = 65;
    /** The type MODIFIERS. */
    public static final McRecordTypeEnumStringType MODIFIERS = new McRecordTypeEnumStringType(MODIFIERS_TYPE, "Modifiers");
    
    public static final int RECORDSPENDINGUPDATEEXPIRY_TYPE = 66;
    /** The type RECORDSPENDINGUPDATEEXPIRY. */
    public static final McRecordTypeEnumStringType RECORDSPENDINGUPDATEEXPIRY = new McRecordTypeEnumStringType(RECORDSPENDINGUPDATEEXPIRY_TYPE, "RecordsPendingUpdateExpiry");
    
    public static final int MODULEPARAMETERMODIFIERS_TYPE = 67;
    /** The type MODULEPARAMETERMODIFIERS. */
    public static final McRecordTypeEnumStringType MODULEPARAMETERMODIFIERS = new McRecordTypeEnumStringType(MODULEPARAMETERMODIFIERS_TYPE, "ModuleParameterModifiers");
    
    public static final int MCFAILOVERPRIORITIES_TYPE = 68;
    /** The type MCFAILOVERPRIORITIES. */
    public static final McRecordTypeEnumStringType MCFAILOVERPRIORITIES = new McRecordTypeEnumStringType(MCFAILOVERPRIORITIES_TYPE, "McFailoverPriorities");
    
    /**
     * PICLIENTDATASETS at 69 is the last code. A new constant needs the next code (70), a field
     * declared above _memberTable, and a matching put in init(). Without them valueOf() rejects
     * its name and enumerate() leaves it out, even though the field itself exists.
     */
    public static final int PICLIENTDATASETS_TYPE = 69;
    /** The type PICLIENTDATASETS. */
    public static final McRecordTypeEnumStringType PICLIENTDATASETS = new McRecordTypeEnumStringType(PICLIENTDATASETS_TYPE, "PiClientDataSets");
    
    /** Internal map holding the enumeration. */
    private static Hashtable _memberTable = init();
    
    /** Internal type variable. */
    private int type = -1;
    
    /** Internal string value. */
    private String stringValue = null;
    
    /**
     * private constructor.
     *
     * @param type the type used.
     * @param value the strinvalue for this enum
     */
    private McRecordTypeEnumStringType(final int type, final String value) {
        // The field initializers -1 and null never survive, since the only constructor assigns
        // both. Every constant therefore ends up with a code in 0..69 and a non-null name.
        this.type = type;
        // toString() returns this string unchanged, and init() keys the table by the same text. As
        // a result, valueOf(c.toString()) returns c for every constant c.
        this.stringValue = value;
    }

    /**
     * method used to be able to enumerate this enumerated object.
     *
     * @return Enumeration
     */
    public static Enumeration enumerate() { return _memberTable.elements(); }

    /**
     * method that returns the type of this enumerated type object.
     *
     * @return type
     */
    public int getType() { return this.type; }

    /**
     * method that initializes the enumerated object and all of its
     * values.
     *
     * @return Hashtable
     */
    private static Hashtable init() {
        // init() runs once, from the static initializer of _memberTable. Static fields initialize
        // in textual order, so by then every constant field above has been assigned. If the table
        // field were moved above the constants, each put below would pass null, Hashtable would
        // throw NullPointerException, and class initialization would fail.
        Hashtable members = new Hashtable();
        // Each key is the exact string its constant was built with. A repeated key would overwrite
        // the earlier entry, leaving that constant unreachable through valueOf() and missing from
        // enumerate().
        members.put("WorkflowFiles", WORKFLOWFILES);
        members.put("DefaultWorkflowFiles", DEFAULTWORKFLOWFILES);
        members.put("SystemConfigurations", SYSTEMCONFIGURATIONS);
        members.put("DefaultSystemConfigurations", DEFAULTSYSTEMCONFIGURATIONS);
        members.put("ModuleInstanceConfigs", MODULEINSTANCECONFIGS);
        members.put("DefaultModuleInstanceConfigs", DEFAULTMODULEINSTANCECONFIGS);
        members.put("ModuleInstanceDatasets", MODULEINSTANCEDATASETS);
        members.put("DefaultModuleInstanceDatasets", DEFAULTMODULEINSTANCEDATASETS);
        members.put("SysReportTemplates", SYSREPORTTEMPLATES);
        members.put("DefaultSysReportTemplates", DEFAULTSYSREPORTTEMPLATES);
        members.put("SysReportStyles", SYSREPORTSTYLES);
        members.put("DefaultSysReportStyles", DEFAULTSYSREPORTSTYLES);
        members.put("RegionConfigurations", REGIONCONFIGURATIONS);
        members.put("DefaultRegionConfigurations", DEFAULTREGIONCONFIGURATIONS);
        members.put("DisplayConfigurations", DISPLAYCONFIGURATIONS);
        members.put("DefaultDisplayConfigurations", DEFAULTDISPLAYCONFIGURATIONS);
        members.put("FlagConversions", FLAGCONVERSIONS);
        members.put("DefaultFlagConversions", DEFAULTFLAGCONVERSIONS);
        members.put("IdMaps", IDMAPS);
        members.put("DefaultIdMaps", DEFAULTIDMAPS);
        members.put("UnitConversions", UNITCONVERSIONS);
        members.put("DefaultUnitConversions", DEFAULTUNITCONVERSIONS);
        members.put("ReportTemplates", REPORTTEMPLATES);
        members.put("DefaultReportTemplates", DEFAULTREPORTTEMPLATES);
        members.put("ConfigManConfigurations", CONFIGMANCONFIGURATIONS);
        members.put("DefaultConfigManConfigurations", DEFAULTCONFIGMANCONFIGURATIONS);
        members.put("CorrelationEventSets", CORRELATIONEVENTSETS);
        members.put("DefaultCorrelationEventSets", DEFAULTCORRELATIONEVENTSETS);
        members.put("CorrelationTravelTimes", CORRELATIONTRAVELTIMES);
        members.put("DefaultCorrelationTravelTimes", DEFAULTCORRELATIONTRAVELTIMES);
        members.put("MapLayers", MAPLAYERS);
        members.put("DefaultMapLayers", DEFAULTMAPLAYERS);
        members.put("Icons", ICONS);
        members.put("DefaultIcons", DEFAULTICONS);
        members.put("ReportImages", REPORTIMAGES);
        members.put("DefaultReportImages", DEFAULTREPORTIMAGES);
        members.put("RootConfigFiles", ROOTCONFIGFILES);
        members.put("DefaultRootConfigFiles", DEFAULTROOTCONFIGFILES);
        members.put("PiServiceConfigurations", PISERVICECONFIGURATIONS);
        members.put("DefaultPiServiceConfigurations", DEFAULTPISERVICECONFIGURATIONS);
        members.put("PiClientConfigurations", PICLIENTCONFIGURATIONS);
        members.put("DefaultPiClientConfigurations", DEFAULTPICLIENTCONFIGURATIONS);
        members.put("ModuleParameters", MODULEPARAMETERS);
        members.put("DefaultModuleParameters", DEFAULTMODULEPARAMETERS);
        members.put("CoefficientSets", COEFFICIENTSETS);
        members.put("DefaultCoefficientSets", DEFAULTCOEFFICIENTSETS);
        // From here to the end the keys have no Default counterpart, except for ColdStates and
        // DefaultColdStates. So a name such as "DefaultTasks" is not in the table, and valueOf()
        // throws for it.
        members.put("WhatIfScenarios", WHATIFSCENARIOS);
        members.put("Tasks", TASKS);
        members.put("TaskRuns", TASKRUNS);
        members.put("FewsSessions", FEWSSESSIONS);
        members.put("MCCpts", MCCPTS);
        members.put("LogEntries", LOGENTRIES);
        members.put("ModuleInstanceRuns", MODULEINSTANCERUNS);
        members.put("TaskRunCompletions", TASKRUNCOMPLETIONS);
        members.put("ArchiveMetadata", ARCHIVEMETADATA);
        members.put("CurrentModuleInstanceRuns", CURRENTMODULEINSTANCERUNS);
        members.put("Reports", REPORTS);
        members.put("RecordsPendingDeletion", RECORDSPENDINGDELETION);
        members.put("WarmStates", WARMSTATES);
        members.put("ColdStates", COLDSTATES);
        members.put("DefaultColdStates", DEFAULTCOLDSTATES);
        members.put("TimeSeries", TIMESERIES);
        members.put("ThresholdEvents", THRESHOLDEVENTS);
        members.put("ConfigRevisions", CONFIGREVISIONS);
        members.put("ConfigRevisionStore", CONFIGREVISIONSTORE);
        members.put("Modifiers", MODIFIERS);
        members.put("RecordsPendingUpdateExpiry", RECORDSPENDINGUPDATEEXPIRY);
        members.put("ModuleParameterModifiers", MODULEPARAMETERMODIFIERS);
        members.put("McFailoverPriorities", MCFAILOVERPRIORITIES);
        // After this last put the table holds 70 entries, one per constant. No code in this class
        // adds or removes entries later, so every call to enumerate() sees the same set. Hashtable
        // enumerates in the order of its hash buckets, not in the insertion order used here, so
        // callers must not rely on code order.
        members.put("PiClientDataSets", PICLIENTDATASETS);
        return members;
    }

    /**
     * method that returns this enumerated obejct as a string.
     *
     * @return stringvalue
     */
    @Override
    public String toString() { return this.stringValue; }

    /**
     * method used to create this enum based on the string value.
     *
     * @param string the string value
     * @return McRecordTypeEnumStringType
     */
    public static McRecordTypeEnumStringType valueOf(final String string) {
        Object obj = null;
        // The null check keeps the lookup from running for a null argument, because
        // Hashtable.get(null) throws NullPointerException. obj simply stays null and falls through
        // to the error below.
        if (string != null) obj = _memberTable.get(string);
        // This one branch covers a null argument, an unknown name, and a known name in the wrong
        // case. For example, valueOf("timeseries") misses the key "TimeSeries" and ends here.
        if (obj == null) {
            // -- value is not an enumerated value
            String err = "'" + string + "' is not a valid McRecordTypeEnumStringType";
            // The message quotes the input as given, so a null argument yields 'null' is not a
            // valid McRecordTypeEnumStringType. The exception is unchecked, so callers that parse
            // outside text must catch it themselves to handle bad names.
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, because init() stores only constants of this class as values. For
        // example, valueOf("DefaultIcons") returns DEFAULTICONS, whose getType() is 33 and whose
        // toString() is DefaultIcons.
        return (McRecordTypeEnumStringType) obj;
    }

}
