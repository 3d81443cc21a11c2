package nl.ixvodex.fews.adapter.sacramento;

import java.io.File;

/**
 * Abstract class implementing methods common to the PreSacramentoModelAdapter and PostSacramentoModelAdapter adapters
 */
public abstract class SacramentoAdapter extends ModuleAdapter {
	
	public static final char COLUMN_SEPARATOR = ' '; // file format is space separated
	/**
	 * Upper limit on data columns in the Pre adapter file, not counting the time column.
	 */
	public static final int MAX_COLUMNS = 40;

	/**
	 * Initialise the SacramentoAdapterConfiguration as Derived from ModuleAdapterConfiguration. 
	 */
    @Override
	protected ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException {
		// Every run reads its configuration as SacramentoAdapterConfiguration, and getConfig
		// depends on that for its cast.
		return new SacramentoAdapterConfiguration(getRootDir(), configurationFile);
	}
    
    @Override
	public SacramentoAdapterConfiguration getConfig() {
		// The cast holds as long as initConfigurationFile is not overridden to return another
		// type.
		return (SacramentoAdapterConfiguration) super.getConfig();
	}

}
