/*
 * Base class for a command-line adapter whose subclasses implement run and call initialize first.
 * initialize reads the root directory, the configuration file name and an optional ensemble count
 * from the arguments, builds the configuration, then calls the subclass hooks cleanFolders and
 * deleteFiles. The copyStates methods move model state files between zip archives and the
 * configuration's input, output and state directories. A diagnostics object is fetched lazily from
 * the configuration and cached until writeDiagnostics writes and clears it. Errors that are not
 * rethrown go to a text log in the root directory.
 */
package nl.ixvodex.fews.adapter.lisflood;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.LineReader;

public abstract class LisFloodAdapter {
	private File rootDir;
	private int ensembles = 0;
    private LisFloodAdapterConfiguration config;
    private StringBuffer stringBuffer = new StringBuffer();
    private PiDiagnostics diagnostics = null;

    public abstract int run(String args[]);

	protected int initialize(String args[])
	{
        int result = 0;
		// Missing or too few arguments throw instead of returning 1, so only configuration errors
		// reach the log.
		if (args == null)
			throw new IllegalArgumentException("Arguments missing");
		if (args.length < 2)
			throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
		try {
            initConfigurationFile(args);
            cleanFolders();
			deleteFiles();
            return result;
		} catch (AdapterException exception) {
			writeTextLog(stringBuffer+exception.getMessage());
			return 1;
		}
	}
    private void initConfigurationFile(String args[]) throws AdapterException
    {
		// args[0] is the root directory that both the configuration file name and the log file are
		// resolved against.
		rootDir = new File(args[0]);
		String configFileName = args[1];
        // A third argument sets the ensemble count; a non-number such as "abc" makes parseInt
        // throw NumberFormatException, which initialize does not catch.
        if (args.length > 2)
            ensembles = Integer.parseInt(args[2]);
        File file = new File(rootDir, configFileName);
		// The file is checked before the configuration is built, so a missing file gives a
		// readable message with its absolute path.
		if (!file.exists())
			throw new AdapterException("Configuration file does not exist:"+file.getAbsolutePath());
        config = new LisFloodAdapterConfiguration(rootDir, file, ensembles);
    }
    public int getEnsembleCount()
    {
        return ensembles;
    }
    public void writeTextLog(String text)
    {
    	// deleteFiles runs before every log write, and FileWriter truncates the file, so the log
    	// holds only the last text written.
    	deleteFiles();
    	File file = new File(rootDir, "PCRasterAdapter.log");
    	try {
    		BufferedWriter output = new BufferedWriter(new FileWriter(file));
    		try {
    			output.write(text);
    		}
    		finally{
    			output.close();
    		}
        } catch (IOException e) {
	    	// A failure while writing the log is dropped, because there is nowhere left to report
	    	// it.
	    	return;
        }
    }
	protected abstract void cleanFolders();
	protected abstract void deleteFiles();
    protected int writeDiagnostics(){
    	int result = 0;
    	// Only a diagnostics object obtained through getDiagnostics is written; it is cleared even
    	// when writing fails, so the next getDiagnostics call asks the configuration for a new
    	// one.
    	if (diagnostics != null) {
    		try {
    			diagnostics.write();
    		} catch (IOException exception) {
    			writeTextLog(ExceptionUtils.getMessage(exception));
    			result = 1;
    		}
    		diagnostics = null;
    	}
    	return result;
    }
	protected void copyStatesToInputDir() throws AdapterException
	{
		try {
			// Unpacks the read-state archive into the input directory, wrapping any IOException so
			// callers handle one exception type.
			ZipUtils.unzipFiles(config.getReadStateFile(), config.getInputDir());
		} catch (IOException exception) {
			throw new AdapterException(exception.getMessage(),exception);
		}
	}
	protected void copyStatesFromOutputDir(int ensemble) throws AdapterException
	{
		// Each ensemble's output sits in a subdirectory named by its number, e.g. ensemble 3 reads
		// outputDir/3/endstates.
		File ensembleDir = new File(config.getOutputDir(), String.valueOf(ensemble));
		File endStates[] = FileUtils.searchDirectoryStructure(new File(ensembleDir, "endstates"));
		File initStates[] = new File[endStates.length];
		for (int i=0; i < endStates.length; i++) {
			File stateFile = endStates[i];
			// Each end state is moved into initstates under the state directory with its extension
			// replaced by .000, e.g. a.map becomes initstates/a.000.
			initStates[i] = new File(config.getStateDir(), "initstates/"+FileUtils.getNameWithoutExt(stateFile.getName())+".000");
			stateFile.renameTo(initStates[i]);
		}
		// With no end states the existing archive is left as it is, and the warning is only issued
		// if diagnostics was already obtained.
		if (initStates.length < 1) {
			if (diagnostics != null)
				diagnostics.warn("No states found in "+new File(ensembleDir, "endstates").getAbsolutePath()+" archive "+
						config.getWriteStateFile(ensemble).getAbsolutePath()+" will not be updated or created.");
		} else {
			try {
				// Files are zipped relative to the state directory, so entries keep the
				// initstates/ prefix.
				ZipUtils.zipFiles(initStates, config.getStateDir(), config.getWriteStateFile(ensemble));
			} catch (IOException exception) {
				throw new AdapterException(exception.getMessage(),exception);
			}
		}
	}
	/**
	 * Same steps as the ensemble variant, but reading outputDir/endstates directly and writing the
	 * single write-state archive.
	 */
	protected void copyStatesFromOutputDir() throws AdapterException
	{
		File endStates[] = FileUtils.searchDirectoryStructure(new File(config.getOutputDir(), "endstates"));
		File initStates[] = new File[endStates.length];
		for (int i=0; i < endStates.length; i++) {
			File endStates2 = endStates[i];
			initStates[i] = new File(config.getStateDir(), "initstates/"+FileUtils.getNameWithoutExt(endStates2.getName())+".000");
			endStates2.renameTo(initStates[i]);
		}
		if (initStates.length < 1) {
			if (diagnostics != null)
				diagnostics.warn("No states found in "+new File(config.getOutputDir(), "endstates").getAbsolutePath()+" archive "+
						config.getWriteStateFile().getAbsolutePath()+" will not be updated or created.");
		} else {
			try {
				ZipUtils.zipFiles(initStates, config.getStateDir(), config.getWriteStateFile());
			} catch (IOException exception) {
				throw new AdapterException(exception.getMessage(),exception);
			}
		}
	}  
	protected String[] getSeriesIds(File idMapFile)
	{
		ArrayList<String> ids = new ArrayList<String>();
		try {
			// Reads the file in the platform default charset, skipping lines that start with '#';
			// only the first comma-separated field of each line, with ' as quote character, is
			// kept, in file order.
			LineReader linereader = new LineReader(idMapFile, Charset.defaultCharset());
			try {
				linereader.setCommentLinePrefix('#');
				String fields[] = new String[1];
				while (linereader.readLine(',', '\'', fields) != -1)
					ids.add(fields[0]);
			} finally {
				linereader.close();
			}
		} catch (IOException exception) {
			// The IOException becomes unchecked and keeps only its text, so callers need no throws
			// clause.
			throw new RuntimeException(exception.toString());
		}
		return ids.toArray(new String[ids.size()]);
	}
	protected File getRootDir() {
		return rootDir;
	}
	protected LisFloodAdapterConfiguration getConfig() {
		return config;
	}
    protected PiDiagnostics getDiagnostics() throws AdapterException
	{
		// Whichever getDiagnostics variant is called first fixes the cached object; a later call,
		// even for another ensemble, returns it until writeDiagnostics clears it.
		if (diagnostics == null)
			diagnostics = config.getDiagnostics();
		return diagnostics;
	}
    protected PiDiagnostics getDiagnostics(int ensemble) throws AdapterException
	{
		if (diagnostics == null)
			diagnostics = config.getDiagnostics(ensemble);
		return diagnostics;
	}
}
