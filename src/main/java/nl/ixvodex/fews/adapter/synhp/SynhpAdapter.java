/*
 * Binds the module adapter base to Synhp by building a SynhpConfiguration from the root directory
 * and configuration file, and returns it with its own type.
 */
package nl.ixvodex.fews.adapter.synhp;

import java.io.File;

import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;

public class SynhpAdapter extends ModuleAdapter
{

    public static final char TAB_COLUMN_SEPARATOR = '\t';
    public static final char SPACE_COLUMN_SEPARATOR = ' ';

    protected ModuleAdapterConfiguration initConfigurationFile(final File configFile) throws AdapterException
	{
		return new SynhpConfiguration(getRootDir() , configFile);
	}
  
    /**
     * True when the activity carries a time series element.
     */
    public boolean isTimeSeries( CommonAdapterActivityComplexType activity )
	{
		return activity.getCommonAdapterActivityComplexTypeChoice().getTimeSeries() != null;
	}

    public SynhpConfiguration getConfig()
	{
		return (SynhpConfiguration) super.getConfig();
	}


}
