/*
 * Adapter base that binds its configuration to SobekAdapterConfiguration and finds the model's
 * state files through a PI state descriptor. readStateXml takes the state file name from the
 * configuration's adapter files and resolves it against the given directory. It reads the
 * descriptor with times in GMT and hands it to readStateFileLocations. That method turns each
 * descriptor location into a File and checks that the file exists.
 */
package nl.ixvodex.fews.adapter.sobek;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.util.TimeZoneUtils;

public abstract class SobekAdapter extends ModuleAdapter {

     protected static final String HBOUNDARY      = "H";
     protected static final String QBOUNDARY      = "Q";
     protected static final String SBOUNDARY      = "S";
     protected static final String QLATERAL       = "L";
     protected static final String KALMANFILTER   = "S";
     protected static final String GATEHEIGHT     = "GATE HEIGHT";
     protected static final String CRESTLEVEL     = "CREST LEVEL";
     protected static final String CRESTWIDTH     = "CREST WIDTH";
     protected static final String WINDVELOCITY   = "WIND VELOCITY";
     protected static final String WINDDIRECTION  = "WIND DIRECTION";
     protected static final String TRIGGER        = "TRIGGER";
     protected static final String SETPOINT       = "SETPOINT";
     
     /**
      * NaN marks a missing value, and NaN never equals itself, so callers must test it with
      * Float.isNaN rather than ==.
      */
     protected final float MISSING = Float.NaN;

     @Override
	protected ModuleAdapterConfiguration initConfigurationFile(File file) throws AdapterException {
        // Passes the adapter's root directory so that every folder name in the configuration
        // resolves against it.
        return new SobekAdapterConfiguration(getRootDir(),file);
    }
    
    @Override
    public SobekAdapterConfiguration getConfig() {
        // The cast assumes the stored configuration is the one built by initConfigurationFile.
        return (SobekAdapterConfiguration) super.getConfig();
    }
    
    /**
     * Returns the state input files in descriptor order, or throws AdapterException if no state
     * file name is configured or the resolved path is absent.
     */
    protected File[] readStateXml(File dir) throws IOException, AdapterException {
    	
        final String file = getConfig().getAdapterFiles().getStateFile();
        if (file == null) throw new AdapterException("No 'state' file defind in configuration");
        
        final File stateXmlFile = new File(dir,file);

        // Check if there is a state 
        if (!stateXmlFile.exists()) throw new AdapterException("State XML file/folder does not exist: " + stateXmlFile.getPath());
                
        final File[] files = readStateFileLocations(PiStateDescriptor.readFrom(stateXmlFile,TimeZoneUtils.GMT));

        writeInfo("State files retrieved");

        return files;
    }
     
    private File[] readStateFileLocations(PiStateDescriptor pds) throws AdapterException {
    	// The array has one slot per descriptor location, so a descriptor with no locations yields
    	// an empty array.
    	final File[] files = new File[pds.getLocationCount()];
        for (int i = 0; i < files.length; i++) {
        	files[i] = pds.getLocation(i).getReadLocation();
            // Stops at the first missing file, so no partial list is returned.
            if (!files[i].exists()) throw new AdapterException("Input state file does not exist: " + files[i].getAbsolutePath());
        }
        return files;
    }
    
}
