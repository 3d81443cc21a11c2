/*
 * Packs the contents of a source directory into a zip file, with both paths resolved against the
 * general adapter root. The constructor replaces %T0% in the destination name once with the
 * current GMT time, so every run of the same instance writes to the same timestamped file. run
 * creates the parent directory, checks the extension and the source directory, then streams the
 * source through ZipUtils.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.ZipActivityComplexType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

public class ZipActivity extends GeneralAdapterActivity {
    private final String zipFileName;
    private final String sourceDirName;
    /**
     * Timestamp pattern for %T0%; for example, 13:05:09 GMT ends in 13-05-09. The Locale.US
     * setting keeps the digits independent of the platform locale.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd-HH-mm-ss", DateUtils.GMT, Locale.US, null);

    public ZipActivity(ZipActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        // Field initializers run before the constructor body, so dateFormat is ready when
        // replaceT0 is called here.
        zipFileName = replaceT0(activityConfig.getDestinationZipFile());
        this.sourceDirName = activityConfig.getSourceDir();
    }

    @Override
    public void run() throws Exception {
        File zipFile = getZipFile();
        // The parent directory is created before the extension check, so it can exist even when
        // the file name is then rejected.
        getGeneralAdapter().ensureDirExists(zipFile.getParentFile());

        if (!FileUtils.getFileExt(zipFile).equalsIgnoreCase("zip")) {
            throw new GeneralAdapterException("GA.Startup.Zip: File " + zipFile + " is of unsupported archive type! Expected zip.");
        }

        File sourceDir = getSourceDir();
        if (!sourceDir.isDirectory()) {
            throw new GeneralAdapterException("GA.Startup.Zip: Zip source directory does not exist or is not a directory: " + sourceDir);
        }

        // FileOutputStream creates or truncates the zip file. The finally block closes the stream
        // even if zipping fails; closing a ZipOutputStream also finishes the archive.
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            ZipUtils.zipFiles(sourceDir, zipOutputStream);
        } finally {
            zipOutputStream.close();
        }
    }

    private File getZipFile() {
        return getGeneralAdapter().resolveRootFile(this.zipFileName);
    }

    private String replaceT0(String fileName) {
        long systemTime = System.currentTimeMillis();
        String t0 = dateFormat.format(systemTime);
        // replaceFirst treats its first argument as a regular expression and substitutes only the
        // first %T0%; a name without it is returned unchanged.
        return fileName.replaceFirst("%T0%", t0);
    }

    private File getSourceDir() {
        return getGeneralAdapter().resolveRootFile(this.sourceDirName);
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        GeneralAdapter ga = getGeneralAdapter();
        // If either the zip path or the source path contains the ensemble member index tag, the
        // activity runs once per member.
        if (ga.fileContainsEnsembleMemberIndexTag(zipFileName)) {
            return true;
        } else {
            return ga.fileContainsEnsembleMemberIndexTag(sourceDirName);
        }
    }

    @Override
    public String toString() {
        List<Object> res = new ArrayList<>(4);
        res.add("ZipActivity:");
        res.add(getZipFile());
        res.add("from");
        res.add(getSourceDir());
        return TextUtils.join(res.toArray(), ' ');
    }
}
