/*
 * Common base for adapters driven by a CommonAdapterConfiguration. It holds the column separators
 * and column limit shared by this package, plus checks that tell whether an activity is a time
 * series, a profile or a state activity.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.File;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapter;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;

public abstract class CommonAdapter extends ModuleAdapter {
    public static final char TAB_COLUMN_SEPARATOR = '\t';
    public static final char SPACE_COLUMN_SEPARATOR = ' ';
    public static final int MAX_COLUMNS = 40;

    /**
     * Builds the configuration against the adapter's root directory; the cast in getConfig depends
     * on this returning a CommonAdapterConfiguration.
     */
    @Override
    protected ModuleAdapterConfiguration initConfigurationFile(File configFile) throws AdapterException {
        return new CommonAdapterConfiguration(getRootDir(), configFile);
    }

    public boolean isTimeSeries(CommonAdapterActivityComplexType adapterActivity) {
        return adapterActivity.getCommonAdapterActivityComplexTypeChoice().getTimeSeries() != null;
    }

    public boolean isProfile(CommonAdapterActivityComplexType adapterActivity) {
        return adapterActivity.getCommonAdapterActivityComplexTypeChoice().getProfile() != null;        
    }
    
    /**
     * The state file sits outside the time series/profile choice, so an activity can pass this
     * check together with either of the other two.
     */
    public boolean isState(CommonAdapterActivityComplexType adapterActivity) {
        return adapterActivity.getStateFile() != null;        
    }

    @Override
    public CommonAdapterConfiguration getConfig() {
        return (CommonAdapterConfiguration) super.getConfig();
    }
}
