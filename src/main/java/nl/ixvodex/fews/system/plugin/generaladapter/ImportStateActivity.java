/*
 * Reads a state descriptor file, zips the state files or the state directory it lists, and stores
 * the zip bytes as a warm state of the general adapter's module instance. The constructor fixes
 * the descriptor name, an expiry span and a synch level. run then does the rest in order: it
 * checks the descriptor exists, derives the state time and zips the state into an in-memory
 * buffer. It resolves each location against the adapter's work directory and hands the bytes to
 * the data store. A descriptor that lists no locations stores nothing.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.ImportStateActivityComplexType;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.log4j.Logger;

/**
 * Imports the state descriptor file as state of module instance
 * Actual state files and directories should be present relative to work directory.
 */

public class ImportStateActivity extends ImportActivity {
    private static final Logger log = Logger.getLogger(ImportStateActivity.class);

	private final String stateDescriptorFileName;
	/**
	 * Expiry handed to the data store with the state; Long.MAX_VALUE when no expiry time is
	 * configured.
	 */
	private final long expiryTimeSpanMillis;
	/**
	 * Passed unchanged to the warm state store together with the state bytes.
	 */
	private final int synchLevel;

    public ImportStateActivity(final ImportStateActivityComplexType activityConfig,
                               final GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.stateDescriptorFileName = activityConfig.getStateConfigFile();
        final CalendarTimeSpanComplexType timeSpanComplexType = activityConfig.getExpiryTime();
        // A calendar span (e.g. months) counts with its longest length.
        if (timeSpanComplexType != null)
            expiryTimeSpanMillis = nl.ixvodex.fews.common.config.CastorUtils.getMaximumMillisCastorCalendarTimeSpan(timeSpanComplexType, ConfigFile.NONE);
        else
            expiryTimeSpanMillis = Long.MAX_VALUE;
        this.synchLevel = activityConfig.getSynchLevel();
    }

    public void run() throws Exception {
		File importFile = getImportFile();
		// A missing descriptor is an error, not a silent skip, so a run that produced no state is
		// reported.
		if (!importFile.exists()) {
			throw new GeneralAdapterException("GA.Import.State: Import file does not exist: " + importFile);
		}

        // Parse file
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        PiStateDescriptorReader piStateDescriptorReader = new PiStateDescriptorReader(importFile, generalAdapter.getTimeZone());
        // The adapter's external time shift is subtracted from the descriptor time, e.g. a
        // descriptor time of 12:00 with a shift of 3600000 ms gives a state time of 11:00.
        long stateTime = piStateDescriptorReader.getStateTime().getTime() - generalAdapter.getExternalTimeShift();
        if (log.isDebugEnabled()) {
            log.debug("State time is: " + new Date(stateTime));
        }
        List stateLocations = piStateDescriptorReader.getStateLocations();
        // With no state locations run returns before anything reaches the data store, so no state
        // is stored.
        if (stateLocations.isEmpty())
            return;
        StateLocation stateLocation = (StateLocation)stateLocations.get(0);
        // Only the first location's type picks the mode. If the first is not a directory, every
        // location is handled as a file.
        boolean directory = stateLocation.getType().equalsIgnoreCase("directory");
        if (directory) {
            if (stateLocations.size() > 1)
                throw new GeneralAdapterException("State stored in multiple directories cannot be imported.");

            // For a directory only the write location is used; its read location plays no part.
            File stateDir = resolveStateLocation(stateLocation.getWriteLocation());
            try {
                ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
                try {
                    ZipUtils.zipFiles(stateDir.listFiles(), stateDir, zipOutputStream);
                } finally {
                    // Closing the zip stream in finally finishes the archive in the byte buffer,
                    // so the bytes taken for the store below form a complete zip.
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                throw new GeneralAdapterException("Cannot zip state in directory " + stateDir  + ": " + ExceptionUtils.getMessage(e), e);
            }
        }
        if (!directory) {
            File[] files = new File[stateLocations.size()];
            File[] fileNames = new File[stateLocations.size()];
            for (int i = 0; i < stateLocations.size(); i++) {
                stateLocation = (StateLocation)stateLocations.get(i);
                // Content is read from the write location, while the entry name comes from the
                // read location. For example, write out/s.dat and read in/s.dat give an entry
                // s.dat filled from out/s.dat.
                files[i] = resolveStateLocation(stateLocation.getWriteLocation());
                fileNames[i] = resolveStateLocation(stateLocation.getReadLocation());
            }
            try {
                ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
                try {
                    zipFiles(files, fileNames, zipOutputStream);
                } finally {
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                // Any IOException from zipping, including a ZipException for a duplicate entry
                // name, becomes a GeneralAdapterException.
                throw new GeneralAdapterException("Can not zip state: " + ExceptionUtils.getMessage(e), e);
            }
        }

        // Store the zipped state as warm state of the module instance
        generalAdapter.getDataStore().getModuleInstanceStates().getWarmModuleInstanceStates().add(
            generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(),
            stateTime, byteArrayOutputStream.toByteArray(), expiryTimeSpanMillis, synchLevel);
        if (log.isDebugEnabled())
            log.debug("GA.Import.State.Finished: Import of state for module  " +
                generalAdapter.getModuleInstanceDescriptor().getId() + " finished successfully for time " + new Date(stateTime));
    }

    /**
     * Resolves a descriptor path against the adapter's work directory through the adapter's
     * resolveFile.
     */
    private File resolveStateLocation(final File stateLocation) throws Exception {
        return getGeneralAdapter().resolveFile(getGeneralAdapter().getWorkDir(), stateLocation.getPath());
    }

    /**
     * Writes one entry per index i, named by the last path element of fileNames[i] and filled from
     * files[i], so both arrays must have the same length. A directory gets an empty entry. The
     * 2048-byte buffer is reused for every file. Two read locations sharing a last name make
     * ZipOutputStream throw a ZipException.
     */
    private static void zipFiles(final File[] files, final File[] fileNames, final ZipOutputStream zipOutputStream) throws IOException {
        final byte[] buffer = new byte[2048];
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            final ZipEntry entry = new ZipEntry(fileNames[i].getName());
            zipOutputStream.putNextEntry(entry);
            if (!file.isDirectory()) {
                final InputStream sourceStream = new FileInputStream(file);
                try {
                    IOUtils.copy(sourceStream, zipOutputStream, buffer);
                } finally {
                    sourceStream.close();
                }
            }
        }
    }

	public File getImportFile() {
		// The location comes from the adapter's import file resolution of the configured name; run
		// requires it to exist.
		return getGeneralAdapter().resolveImportFile(stateDescriptorFileName);
	}

	public FileType getImportFileType() {
		return FileType.STATE;
	}

    public boolean isRunEnsembleMemberLoopRequired() {
        // The adapter decides from the configured descriptor name whether this activity runs once
        // per ensemble member.
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(stateDescriptorFileName);
    }

	public String toString() {
        List<Object> res = new ArrayList<Object>(3);
		res.add("ImportStateActivity:");
		res.add(getImportFile());
		res.add(super.toString());
		return TextUtils.join(res.toArray(), ' ');
	}

}
