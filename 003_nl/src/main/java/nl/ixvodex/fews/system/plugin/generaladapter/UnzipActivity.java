/*
 * Extracts a configured zip archive into a destination directory as one general adapter step. Both
 * names are resolved against the adapter root only when used. run checks that the archive exists
 * and ends in "zip" in any letter case, creates the destination directory if needed, and then
 * unpacks.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.UnzipActivityComplexType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

public class UnzipActivity extends GeneralAdapterActivity {
	private final String zipFileName;
	private final String destDirName;

	/**
	 * The configured names are kept unresolved, so isRunEnsembleMemberLoopRequired can search
	 * their raw text for the ensemble member index tag.
	 */
	public UnzipActivity(UnzipActivityComplexType type, GeneralAdapter adapter) throws Exception {
		super(type.getDescription(), adapter);

		zipFileName = type.getSourceZipFile();
		destDirName = type.getDestinationDir();

	}

	public void run() throws Exception {
		File zipFile = getZipFile();
		if(!zipFile.exists())
			throw new GeneralAdapterException("GA.Startup.Unzip: ZIP file " + zipFile + " does not exist!");
		if(!FileUtils.getFileExt(zipFile).toLowerCase().equals("zip"))
			throw new GeneralAdapterException("GA.Startup.Unzip: File " + zipFile + " is of unsupported archive type! Expected zip.");

		File destinationDir = getDestinationDir();
		getGeneralAdapter().ensureDirExists(destinationDir);
		ZipUtils.unzipFiles(zipFile, destinationDir);
	}

	//---------------------------------------------------------------------------------------------
	// Implementation
	//---------------------------------------------------------------------------------------------

	private File getZipFile() {
		return getGeneralAdapter().resolveRootFile(zipFileName);
	}

	private File getDestinationDir() {
		return getGeneralAdapter().resolveRootFile(destDirName);
	}

	/**
	 * The activity needs the ensemble member loop when either the archive name or the destination
	 * name contains the member index tag.
	 */
	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter adapter = getGeneralAdapter();
		if(adapter.fileContainsEnsembleMemberIndexTag(zipFileName))
			return true;
		return adapter.fileContainsEnsembleMemberIndexTag(destDirName);
	}

	/**
	 * Both paths are resolved again on each call, so the text shows the current root resolution.
	 */
	public String toString() {
		List<Object> s = new ArrayList<Object>(4);
		s.add("UnzipActivity:");
		s.add(getZipFile());
		s.add("to");
		s.add(getDestinationDir());
		return TextUtils.join(s, ' ');
	}



}
