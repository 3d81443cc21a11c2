/*
 * Base class for adapters driven by a common adapter XML file: it builds a
 * CommonAdapterConfiguration from the adapter root directory and the given file, and narrows
 * getConfig to that type. It also has checks that tell whether a castor activity describes a time
 * series, a profile or a state file.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.File;

import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;

/**
 * Base class for ascii adapters configured by a common adapter configuration file.
 */
public abstract class CommonAdapter extends ModuleAdapter {
    public static final char TAB_COLUMN_SEPARATOR = '\t';
    public static final char SPACE_COLUMN_SEPARATOR = ' ';
    public static final int MAX_COLUMNS = 40;

    /**
     * The configuration is resolved against getRootDir(), so relative directories in the file are
     * read relative to that root.
     */
    @Override
    protected ModuleAdapterConfiguration initConfigurationFile(File configFile) throws AdapterException {
        return new CommonAdapterConfiguration(getRootDir(), configFile);
    }


    /**
     * isTimeSeries and isProfile both look at the same choice element of the activity, so each is
     * decided by which branch of that choice is filled in.
     */
    public boolean isTimeSeries(CommonAdapterActivityComplexType castorTask) {
        return (castorTask.getCommonAdapterActivityComplexTypeChoice().getTimeSeries() != null);
    }


    public boolean isProfile(CommonAdapterActivityComplexType castorTask) {
        return (castorTask.getCommonAdapterActivityComplexTypeChoice().getProfile() != null);
    }

    /**
     * The state file is read outside the choice element, so an activity can count as a state
     * activity and also as a time series or profile.
     */
    public boolean isState(CommonAdapterActivityComplexType castorTask) {
        return (castorTask.getStateFile() != null);
    }


    /**
     * The cast matches the object created by initConfigurationFile above; any other
     * ModuleAdapterConfiguration stored in the base class would cause a ClassCastException here.
     */
    @Override
    public CommonAdapterConfiguration getConfig() {
        return (CommonAdapterConfiguration) super.getConfig();
    }
}
