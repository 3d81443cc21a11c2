/*
 * Extracts a zip archive into a destination directory, with both paths resolved against the
 * general adapter root. run checks that the archive exists and has a .zip extension, creates the
 * destination if needed, then unpacks it through ZipUtils. Failed checks are reported as
 * GeneralAdapterException.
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

    public UnzipActivity(UnzipActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.zipFileName = activityConfig.getSourceZipFile();
        this.destDirName = activityConfig.getDestinationDir();
    }

    @Override
    public void run() throws Exception {
        File zipFile = getZipFile();
        if (!zipFile.exists()) {
            throw new GeneralAdapterException("GA.Startup.Unzip: ZIP file " + zipFile + " does not exit!");
        }
        // Only the extension is checked, ignoring case, so archive.ZIP passes and archive.tar is
        // rejected.
        if (!FileUtils.getFileExt(zipFile).equalsIgnoreCase("zip")) {
            throw new GeneralAdapterException("GA.Startup.Unzip: File " + zipFile + " is of unsupported archive type! Expected zip.");
        }

        File destinationDir = getDestinationDir();
        // The destination must exist before ZipUtils writes into it.
        getGeneralAdapter().ensureDirExists(destinationDir);
        ZipUtils.unzipFiles(zipFile, destinationDir);
    }

    private File getZipFile() {
        return getGeneralAdapter().resolveRootFile(this.zipFileName);
    }

    private File getDestinationDir() {
        return getGeneralAdapter().resolveRootFile(this.destDirName);
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        GeneralAdapter ga = getGeneralAdapter();
        // If either the archive path or the destination path contains the ensemble member index
        // tag, the activity runs once per member.
        if (ga.fileContainsEnsembleMemberIndexTag(zipFileName)) {
            return true;
        } else {
            return ga.fileContainsEnsembleMemberIndexTag(destDirName);
        }
    }

    @Override
    public String toString() {
        List<Object> res = new ArrayList<>(4);
        res.add("UnzipActivity:");
        res.add(getZipFile());
        res.add("to");
        res.add(getDestinationDir());
        return TextUtils.join(res.toArray(), ' ');
    }
}
