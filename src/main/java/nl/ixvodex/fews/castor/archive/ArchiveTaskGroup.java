/*
 * Holds four task slots as plain fields with getter and setter pairs. Each setter stores its
 * argument as given and each getter returns the same reference, so a slot that was never set reads
 * as null. Nothing here ties the slots together: setting one slot does not clear the others, so
 * the object itself does not limit how many slots are filled at once.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * One archive task, per ArchiveTaskGroupDescriptor: a predefined task, a custom task, an external
 * netcdf harvest task or an incremental harvester task.
 */
public class ArchiveTaskGroup implements java.io.Serializable {

    /**
     * Typed as ArchiveTaskTypes from the types subpackage, while the other three slots hold
     * complex types from this package.
     */
    private nl.ixvodex.fews.castor.archive.types.ArchiveTaskTypes _predefinedArchiveTask;

    private nl.ixvodex.fews.castor.archive.CustomArchiveTasksComplexType _customArchiveTask;

    private nl.ixvodex.fews.castor.archive.ExternalNetcdfStorageHarvestTaskComplexType _externalNetcdfHarvestTask;

    private nl.ixvodex.fews.castor.archive.IncrementalHarvesterComplexType _incrementalHarvesterTask;

    public nl.ixvodex.fews.castor.archive.CustomArchiveTasksComplexType getCustomArchiveTask() {
        return this._customArchiveTask;
    }

    public nl.ixvodex.fews.castor.archive.ExternalNetcdfStorageHarvestTaskComplexType getExternalNetcdfHarvestTask() {
        return this._externalNetcdfHarvestTask;
    }

    public nl.ixvodex.fews.castor.archive.IncrementalHarvesterComplexType getIncrementalHarvesterTask() {
        return this._incrementalHarvesterTask;
    }

    public nl.ixvodex.fews.castor.archive.types.ArchiveTaskTypes getPredefinedArchiveTask() {
        return this._predefinedArchiveTask;
    }

    /**
     * Stores the reference without copying or checking it; passing null empties the slot again.
     */
    public void setCustomArchiveTask(final nl.ixvodex.fews.castor.archive.CustomArchiveTasksComplexType customArchiveTask) {
        this._customArchiveTask = customArchiveTask;
    }

    public void setExternalNetcdfHarvestTask(final nl.ixvodex.fews.castor.archive.ExternalNetcdfStorageHarvestTaskComplexType externalNetcdfHarvestTask) {
        this._externalNetcdfHarvestTask = externalNetcdfHarvestTask;
    }

    public void setIncrementalHarvesterTask(final nl.ixvodex.fews.castor.archive.IncrementalHarvesterComplexType incrementalHarvesterTask) {
        this._incrementalHarvesterTask = incrementalHarvesterTask;
    }

    public void setPredefinedArchiveTask(final nl.ixvodex.fews.castor.archive.types.ArchiveTaskTypes predefinedArchiveTask) {
        this._predefinedArchiveTask = predefinedArchiveTask;
    }

}
