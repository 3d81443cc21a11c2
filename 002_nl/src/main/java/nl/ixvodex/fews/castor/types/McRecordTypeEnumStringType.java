/*
 * Defines a fixed set of record kinds as a class-based enumeration, where each kind pairs an int
 * code from 0 to 52 with its exact string name. At class load every constant is built first, then
 * init() copies them into a name-keyed Hashtable. valueOf uses that table to turn text back into
 * the shared instance, and enumerate uses it to list the kinds. toString gives the name and
 * getType the code, so a name written by toString and read back by valueOf returns the same
 * object. The table must be filled after the constants exist, which is why its field is declared
 * last.
 */
package nl.ixvodex.fews.castor.types;

/**
 * Within this class, instances are created only by the constant declarations below, because the
 * constructor is private.
 */
public class McRecordTypeEnumStringType 
implements java.io.Serializable {
    /**
     * Each kind has two public members: an int code ending in _TYPE, which is a compile-time
     * constant usable as a switch case label, and the instance holding that code and its name.
     * Codes run without gaps from 0 here to 52 at the end.
     */
    public final static int SYSTEMACTIVITIES_TYPE = 0;
    /**
     * The string given here is the name toString returns. It must equal the key this constant gets
     * in init(), or valueOf of that name would fail or return another instance.
     */
    public final static McRecordTypeEnumStringType SYSTEMACTIVITIES = new McRecordTypeEnumStringType(SYSTEMACTIVITIES_TYPE, "SystemActivities");

    public final static int MASTERCONTROLLERS_TYPE = 1;
    public final static McRecordTypeEnumStringType MASTERCONTROLLERS = new McRecordTypeEnumStringType(MASTERCONTROLLERS_TYPE, "MasterControllers");

    public final static int MASTERCONTROLLERMETRICS_TYPE = 2;
    public final static McRecordTypeEnumStringType MASTERCONTROLLERMETRICS = new McRecordTypeEnumStringType(MASTERCONTROLLERMETRICS_TYPE, "MasterControllerMetrics");

    public final static int LIVEMCAVAILABILITIES_TYPE = 3;
    public final static McRecordTypeEnumStringType LIVEMCAVAILABILITIES = new McRecordTypeEnumStringType(LIVEMCAVAILABILITIES_TYPE, "LiveMcAvailabilities");

    public final static int FORECASTINGSHELLS_TYPE = 4;
    public final static McRecordTypeEnumStringType FORECASTINGSHELLS = new McRecordTypeEnumStringType(FORECASTINGSHELLS_TYPE, "ForecastingShells");

    public final static int FORECASTINGSHELLMETRICS_TYPE = 5;
    public final static McRecordTypeEnumStringType FORECASTINGSHELLMETRICS = new McRecordTypeEnumStringType(FORECASTINGSHELLMETRICS_TYPE, "ForecastingShellMetrics");

    public final static int DELETEDROWS_TYPE = 6;
    public final static McRecordTypeEnumStringType DELETEDROWS = new McRecordTypeEnumStringType(DELETEDROWS_TYPE, "DeletedRows");

    public final static int WORKFLOWFILES_TYPE = 7;
    public final static McRecordTypeEnumStringType WORKFLOWFILES = new McRecordTypeEnumStringType(WORKFLOWFILES_TYPE, "WorkflowFiles");

    public final static int SYSTEMCONFIGURATIONS_TYPE = 8;
    public final static McRecordTypeEnumStringType SYSTEMCONFIGURATIONS = new McRecordTypeEnumStringType(SYSTEMCONFIGURATIONS_TYPE, "SystemConfigurations");

    public final static int MODULEINSTANCECONFIGS_TYPE = 9;
    public final static McRecordTypeEnumStringType MODULEINSTANCECONFIGS = new McRecordTypeEnumStringType(MODULEINSTANCECONFIGS_TYPE, "ModuleInstanceConfigs");

    public final static int MODULEINSTANCEDATASETS_TYPE = 10;
    public final static McRecordTypeEnumStringType MODULEINSTANCEDATASETS = new McRecordTypeEnumStringType(MODULEINSTANCEDATASETS_TYPE, "ModuleInstanceDatasets");

    public final static int REGIONCONFIGURATIONS_TYPE = 11;
    public final static McRecordTypeEnumStringType REGIONCONFIGURATIONS = new McRecordTypeEnumStringType(REGIONCONFIGURATIONS_TYPE, "RegionConfigurations");

    public final static int DISPLAYCONFIGURATIONS_TYPE = 12;
    public final static McRecordTypeEnumStringType DISPLAYCONFIGURATIONS = new McRecordTypeEnumStringType(DISPLAYCONFIGURATIONS_TYPE, "DisplayConfigurations");

    public final static int FLAGCONVERSIONS_TYPE = 13;
    public final static McRecordTypeEnumStringType FLAGCONVERSIONS = new McRecordTypeEnumStringType(FLAGCONVERSIONS_TYPE, "FlagConversions");

    public final static int IDMAPS_TYPE = 14;
    public final static McRecordTypeEnumStringType IDMAPS = new McRecordTypeEnumStringType(IDMAPS_TYPE, "IdMaps");

    public final static int UNITCONVERSIONS_TYPE = 15;
    public final static McRecordTypeEnumStringType UNITCONVERSIONS = new McRecordTypeEnumStringType(UNITCONVERSIONS_TYPE, "UnitConversions");

    public final static int REPORTTEMPLATES_TYPE = 16;
    public final static McRecordTypeEnumStringType REPORTTEMPLATES = new McRecordTypeEnumStringType(REPORTTEMPLATES_TYPE, "ReportTemplates");

    public final static int CORRELATIONEVENTSETS_TYPE = 17;
    public final static McRecordTypeEnumStringType CORRELATIONEVENTSETS = new McRecordTypeEnumStringType(CORRELATIONEVENTSETS_TYPE, "CorrelationEventSets");

    public final static int CORRELATIONTRAVELTIMES_TYPE = 18;
    public final static McRecordTypeEnumStringType CORRELATIONTRAVELTIMES = new McRecordTypeEnumStringType(CORRELATIONTRAVELTIMES_TYPE, "CorrelationTravelTimes");

    public final static int MAPLAYERS_TYPE = 19;
    public final static McRecordTypeEnumStringType MAPLAYERS = new McRecordTypeEnumStringType(MAPLAYERS_TYPE, "MapLayers");

    public final static int ICONS_TYPE = 20;
    public final static McRecordTypeEnumStringType ICONS = new McRecordTypeEnumStringType(ICONS_TYPE, "Icons");

    public final static int REPORTIMAGES_TYPE = 21;
    public final static McRecordTypeEnumStringType REPORTIMAGES = new McRecordTypeEnumStringType(REPORTIMAGES_TYPE, "ReportImages");

    public final static int ROOTCONFIGFILES_TYPE = 22;
    public final static McRecordTypeEnumStringType ROOTCONFIGFILES = new McRecordTypeEnumStringType(ROOTCONFIGFILES_TYPE, "RootConfigFiles");

    public final static int PISERVICECONFIGURATIONS_TYPE = 23;
    public final static McRecordTypeEnumStringType PISERVICECONFIGURATIONS = new McRecordTypeEnumStringType(PISERVICECONFIGURATIONS_TYPE, "PiServiceConfigurations");

    public final static int PICLIENTCONFIGURATIONS_TYPE = 24;
    public final static McRecordTypeEnumStringType PICLIENTCONFIGURATIONS = new McRecordTypeEnumStringType(PICLIENTCONFIGURATIONS_TYPE, "PiClientConfigurations");

    public final static int MODULEPARAMETERS_TYPE = 25;
    public final static McRecordTypeEnumStringType MODULEPARAMETERS = new McRecordTypeEnumStringType(MODULEPARAMETERS_TYPE, "ModuleParameters");

    public final static int COEFFICIENTSETS_TYPE = 26;
    public final static McRecordTypeEnumStringType COEFFICIENTSETS = new McRecordTypeEnumStringType(COEFFICIENTSETS_TYPE, "CoefficientSets");

    public final static int WHATIFSCENARIOS_TYPE = 27;
    public final static McRecordTypeEnumStringType WHATIFSCENARIOS = new McRecordTypeEnumStringType(WHATIFSCENARIOS_TYPE, "WhatIfScenarios");

    public final static int TASKS_TYPE = 28;
    public final static McRecordTypeEnumStringType TASKS = new McRecordTypeEnumStringType(TASKS_TYPE, "Tasks");

    public final static int TASKRUNS_TYPE = 29;
    public final static McRecordTypeEnumStringType TASKRUNS = new McRecordTypeEnumStringType(TASKRUNS_TYPE, "TaskRuns");

    public final static int FEWSSESSIONS_TYPE = 30;
    public final static McRecordTypeEnumStringType FEWSSESSIONS = new McRecordTypeEnumStringType(FEWSSESSIONS_TYPE, "FewsSessions");

    /**
     * Names are matched exactly, upper-case letters included, so valueOf needs "MCCpts" as written
     * here.
     */
    public final static int MCCPTS_TYPE = 31;
    public final static McRecordTypeEnumStringType MCCPTS = new McRecordTypeEnumStringType(MCCPTS_TYPE, "MCCpts");

    public final static int LOGENTRIES_TYPE = 32;
    public final static McRecordTypeEnumStringType LOGENTRIES = new McRecordTypeEnumStringType(LOGENTRIES_TYPE, "LogEntries");

    public final static int MODULEINSTANCERUNS_TYPE = 33;
    public final static McRecordTypeEnumStringType MODULEINSTANCERUNS = new McRecordTypeEnumStringType(MODULEINSTANCERUNS_TYPE, "ModuleInstanceRuns");

    public final static int TASKRUNCOMPLETIONS_TYPE = 34;
    public final static McRecordTypeEnumStringType TASKRUNCOMPLETIONS = new McRecordTypeEnumStringType(TASKRUNCOMPLETIONS_TYPE, "TaskRunCompletions");

    public final static int ARCHIVEMETADATA_TYPE = 35;
    public final static McRecordTypeEnumStringType ARCHIVEMETADATA = new McRecordTypeEnumStringType(ARCHIVEMETADATA_TYPE, "ArchiveMetadata");

    public final static int REPORTS_TYPE = 36;
    public final static McRecordTypeEnumStringType REPORTS = new McRecordTypeEnumStringType(REPORTS_TYPE, "Reports");

    public final static int WARMSTATES_TYPE = 37;
    public final static McRecordTypeEnumStringType WARMSTATES = new McRecordTypeEnumStringType(WARMSTATES_TYPE, "WarmStates");

    public final static int COLDSTATES_TYPE = 38;
    public final static McRecordTypeEnumStringType COLDSTATES = new McRecordTypeEnumStringType(COLDSTATES_TYPE, "ColdStates");

    public final static int DEFAULTCOLDSTATES_TYPE = 39;
    public final static McRecordTypeEnumStringType DEFAULTCOLDSTATES = new McRecordTypeEnumStringType(DEFAULTCOLDSTATES_TYPE, "DefaultColdStates");

    /**
     * Example: TIMESERIES holds code 40 and name "TimeSeries", so valueOf("TimeSeries") returns
     * this same object and its getType() gives 40.
     */
    public final static int TIMESERIES_TYPE = 40;
    public final static McRecordTypeEnumStringType TIMESERIES = new McRecordTypeEnumStringType(TIMESERIES_TYPE, "TimeSeries");

    public final static int THRESHOLDEVENTS_TYPE = 41;
    public final static McRecordTypeEnumStringType THRESHOLDEVENTS = new McRecordTypeEnumStringType(THRESHOLDEVENTS_TYPE, "ThresholdEvents");

    public final static int CONFIGREVISIONSETS_TYPE = 42;
    public final static McRecordTypeEnumStringType CONFIGREVISIONSETS = new McRecordTypeEnumStringType(CONFIGREVISIONSETS_TYPE, "ConfigRevisionSets");

    public final static int MODIFIERS_TYPE = 43;
    public final static McRecordTypeEnumStringType MODIFIERS = new McRecordTypeEnumStringType(MODIFIERS_TYPE, "Modifiers");

    public final static int MODULEPARAMETERMODIFIERS_TYPE = 44;
    public final static McRecordTypeEnumStringType MODULEPARAMETERMODIFIERS = new McRecordTypeEnumStringType(MODULEPARAMETERMODIFIERS_TYPE, "ModuleParameterModifiers");

    public final static int MCFAILOVERPRIORITIES_TYPE = 45;
    public final static McRecordTypeEnumStringType MCFAILOVERPRIORITIES = new McRecordTypeEnumStringType(MCFAILOVERPRIORITIES_TYPE, "McFailoverPriorities");

    public final static int PICLIENTDATASETS_TYPE = 46;
    public final static McRecordTypeEnumStringType PICLIENTDATASETS = new McRecordTypeEnumStringType(PICLIENTDATASETS_TYPE, "PiClientDataSets");

    public final static int ATTRIBUTEMODIFIERS_TYPE = 47;
    public final static McRecordTypeEnumStringType ATTRIBUTEMODIFIERS = new McRecordTypeEnumStringType(ATTRIBUTEMODIFIERS_TYPE, "AttributeModifiers");

    public final static int HISTORICALEVENTS_TYPE = 48;
    public final static McRecordTypeEnumStringType HISTORICALEVENTS = new McRecordTypeEnumStringType(HISTORICALEVENTS_TYPE, "HistoricalEvents");

    public final static int SAMPLES_TYPE = 49;
    public final static McRecordTypeEnumStringType SAMPLES = new McRecordTypeEnumStringType(SAMPLES_TYPE, "Samples");

    public final static int MODULERUNTABLES_TYPE = 50;
    public final static McRecordTypeEnumStringType MODULERUNTABLES = new McRecordTypeEnumStringType(MODULERUNTABLES_TYPE, "ModuleRunTables");

    public final static int FLOODPERIODS_TYPE = 51;
    public final static McRecordTypeEnumStringType FLOODPERIODS = new McRecordTypeEnumStringType(FLOODPERIODS_TYPE, "FloodPeriods");

    /**
     * This is the last entry, with code 52. A new kind needs the next free code, its own constant
     * and a matching put line in init(); without them, valueOf rejects its name and enumerate
     * leaves it out.
     */
    public final static int IMPORTSTATUS_TYPE = 52;
    public final static McRecordTypeEnumStringType IMPORTSTATUS = new McRecordTypeEnumStringType(IMPORTSTATUS_TYPE, "ImportStatus");

    /**
     * Instance field initializers run before the constructor body, so the -1 and the null here are
     * always replaced by the constructor's arguments.
     */
    private int type = -1;
    private String stringValue = null;
    /**
     * Static fields are initialized in textual order, so this field must stay after every
     * constant. init() reads the constants, and if it ran earlier they would still be null,
     * Hashtable.put would throw NullPointerException, and class initialization would fail.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Stores the code and name without checking them; uniqueness of both comes only from the
     * declarations above.
     */
    private McRecordTypeEnumStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Returns the values of the shared table, so the enumeration lists all 53 kinds, since the
     * table is not changed after init(). Hashtable does not keep insertion order, so callers
     * should not rely on the kinds coming out in code order.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns the int code, which can be compared against the _TYPE constants; for example, it
     * gives 0 for SYSTEMACTIVITIES.
     */
    public int getType() { return this.type; }

    /**
     * Builds the lookup from each name to its constant. It is called once, from the initializer of
     * _memberTable.
     */
    private static java.util.Hashtable init() {
        // This is a raw Hashtable with the name Strings as keys and the constants as values, so
        // callers of get must cast the result, as valueOf does.
        java.util.Hashtable members = new java.util.Hashtable();
        // Each key repeats the string passed to that constant's constructor. A duplicate key would
        // make the later put replace the earlier one, hiding one kind from valueOf.
        members.put("SystemActivities", SYSTEMACTIVITIES);
        members.put("MasterControllers", MASTERCONTROLLERS);
        members.put("MasterControllerMetrics", MASTERCONTROLLERMETRICS);
        members.put("LiveMcAvailabilities", LIVEMCAVAILABILITIES);
        members.put("ForecastingShells", FORECASTINGSHELLS);
        members.put("ForecastingShellMetrics", FORECASTINGSHELLMETRICS);
        members.put("DeletedRows", DELETEDROWS);
        members.put("WorkflowFiles", WORKFLOWFILES);
        members.put("SystemConfigurations", SYSTEMCONFIGURATIONS);
        members.put("ModuleInstanceConfigs", MODULEINSTANCECONFIGS);
        members.put("ModuleInstanceDatasets", MODULEINSTANCEDATASETS);
        members.put("RegionConfigurations", REGIONCONFIGURATIONS);
        members.put("DisplayConfigurations", DISPLAYCONFIGURATIONS);
        members.put("FlagConversions", FLAGCONVERSIONS);
        members.put("IdMaps", IDMAPS);
        members.put("UnitConversions", UNITCONVERSIONS);
        members.put("ReportTemplates", REPORTTEMPLATES);
        members.put("CorrelationEventSets", CORRELATIONEVENTSETS);
        members.put("CorrelationTravelTimes", CORRELATIONTRAVELTIMES);
        members.put("MapLayers", MAPLAYERS);
        members.put("Icons", ICONS);
        members.put("ReportImages", REPORTIMAGES);
        members.put("RootConfigFiles", ROOTCONFIGFILES);
        members.put("PiServiceConfigurations", PISERVICECONFIGURATIONS);
        members.put("PiClientConfigurations", PICLIENTCONFIGURATIONS);
        members.put("ModuleParameters", MODULEPARAMETERS);
        members.put("CoefficientSets", COEFFICIENTSETS);
        members.put("WhatIfScenarios", WHATIFSCENARIOS);
        members.put("Tasks", TASKS);
        members.put("TaskRuns", TASKRUNS);
        members.put("FewsSessions", FEWSSESSIONS);
        members.put("MCCpts", MCCPTS);
        members.put("LogEntries", LOGENTRIES);
        members.put("ModuleInstanceRuns", MODULEINSTANCERUNS);
        members.put("TaskRunCompletions", TASKRUNCOMPLETIONS);
        members.put("ArchiveMetadata", ARCHIVEMETADATA);
        members.put("Reports", REPORTS);
        members.put("WarmStates", WARMSTATES);
        members.put("ColdStates", COLDSTATES);
        members.put("DefaultColdStates", DEFAULTCOLDSTATES);
        members.put("TimeSeries", TIMESERIES);
        members.put("ThresholdEvents", THRESHOLDEVENTS);
        members.put("ConfigRevisionSets", CONFIGREVISIONSETS);
        members.put("Modifiers", MODIFIERS);
        members.put("ModuleParameterModifiers", MODULEPARAMETERMODIFIERS);
        members.put("McFailoverPriorities", MCFAILOVERPRIORITIES);
        members.put("PiClientDataSets", PICLIENTDATASETS);
        members.put("AttributeModifiers", ATTRIBUTEMODIFIERS);
        members.put("HistoricalEvents", HISTORICALEVENTS);
        members.put("Samples", SAMPLES);
        members.put("ModuleRunTables", MODULERUNTABLES);
        members.put("FloodPeriods", FLOODPERIODS);
        members.put("ImportStatus", IMPORTSTATUS);
        return members;
    }

    /**
     * Returns the exact name stored at construction, for example "ImportStatus" for IMPORTSTATUS,
     * which is also the key valueOf accepts.
     */
    public String toString() {
        return this.stringValue;
    }

    /**
     * Looks up a name in the shared table using case-sensitive String equality and returns the
     * shared instance, so results from this method may be compared with ==.
     */
    public static nl.ixvodex.fews.castor.types.McRecordTypeEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        // A null argument skips the lookup, since Hashtable.get(null) would throw
        // NullPointerException, and falls through to the error below with obj still null.
        if (string != null) obj = _memberTable.get(string);
        // This branch is reached for null and for any unmatched text, including differences of
        // case or surrounding spaces: valueOf("timeseries") and valueOf(" TimeSeries") both throw.
        if (obj == null) {
            // The message quotes the input, so a null argument reads as 'null' is not a valid
            // McRecordTypeEnumStringType.
            String err = "'" + string + "' is not a valid McRecordTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, because init() stores only McRecordTypeEnumStringType values.
        return (McRecordTypeEnumStringType)obj;
    }
}
