/*
 * Exposes the files in a directory, as matched by a zip filter, as cold module instance states,
 * taking each state's module instance id and group id from a file name split on a space. getAll
 * scans the directory and rebuilds a map from each state to its file. getBlob reads a file's bytes
 * through that map, so getAll must run first and only its states are accepted.
 */
package nl.ixvodex.fews.system.data.dirs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.states.ColdModuleInstanceState;
import nl.ixvodex.fews.system.data.states.ColdModuleInstanceStatesStorage;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SimpleFileFilter;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class ColdModuleInstanceStatesDir implements ColdModuleInstanceStatesStorage {
	private static final Logger log = Logger.getLogger(ColdModuleInstanceStatesDir.class);

	private final File dir;
	/**
	 * Stays null until getAll runs and is replaced on every call, so states from an earlier scan
	 * no longer resolve.
	 */
	private Map fileMap;

	public ColdModuleInstanceStatesDir(File dir) throws DataStoreException {
		if (dir == null) {
			throw new NullPointerException("argument dir");
		}
		if (!dir.exists()) {
			throw new DataStoreException("Cold Module Instance States Dir not found:" + dir);
		}
		this.dir = dir;
	}

	public ColdModuleInstanceState[] getAll() throws DataStoreException {
		fileMap = new HashMap();
		File [] files = dir.listFiles(new SimpleFileFilter("zip"));
		ArrayList res = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Directories are skipped; only those not named .svn are logged as a warning.
			if (file.isDirectory()) {
				if (!file.getName().equalsIgnoreCase(".svn")) {
					log.warn("ColdStates directory contains invalid folder:  " + file);
				}
				continue;
			}
			String [] strings = TextUtils.splitString(FileUtils.getNameWithoutExt(file), ' ');
			// For example, "gauge1 grpA.zip" gives the parts gauge1 and grpA; a name that does not
			// give exactly two parts aborts the whole scan instead of skipping that file.
			if (strings.length != 2) {
				throw new DataStoreException(
					"File name format should be moduleInstanceId + space + groupId + .zip");
			}
			String moduleInstanceId = strings[0];
			String groupId = strings[1];
			ColdModuleInstanceState state = new ColdModuleInstanceState(this, moduleInstanceId, groupId, file.lastModified());
			fileMap.put(state, file);
			res.add(state);
		}
		return (ColdModuleInstanceState[])(ColdModuleInstanceState[]) res.toArray(new ColdModuleInstanceState[res.size()]);
	}

	public byte[] getBlob(ColdModuleInstanceState state) throws DataStoreException {
		if (state == null) {
			throw new NullPointerException("argument state");
		}
		File file = (File) fileMap.get(state);
		// A missing entry means the state did not come from the latest getAll.
		if (file == null) {
			throw new IllegalArgumentException("argument state not retrieved with getAll()");
		}

		try {
			return FileUtils.getBytes(file);
		}
		catch(IOException e) {
			throw new DataStoreException("Error reading blob:" + file, e);
		}
	}

	/**
	 * No resource is held open between calls, so there is nothing to release.
	 */
	public void close() throws DataStoreException {
	}
}
