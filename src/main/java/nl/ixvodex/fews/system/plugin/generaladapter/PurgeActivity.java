/*
 * Deletes files that match a wildcard path resolved against the general adapter root. When that
 * path is itself a directory, it deletes the directory's matching contents and then the directory.
 * run resolves the filter, lists the matching files, and deletes each one with logging on failure.
 * The directory is removed only after checkRoot confirms it lies under the adapter root.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.PurgeActivityComplexType;
import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class PurgeActivity extends GeneralAdapterActivity {
    private static final Logger log = Logger.getLogger(PurgeActivity.class);

    /**
     * Raw configured path, possibly containing wildcards or the ensemble member index tag.
     * getFilter resolves it on each use.
     */
    private final String filter;

    public PurgeActivity(PurgeActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.filter = activityConfig.getFilter();
    }

    @Override
    public void run() throws Exception {
        File purgeFolder = getFilter();
        WildcardFileFilter fileFilter = new WildcardFileFilter(purgeFolder.getPath());
        File parentDir;
        boolean deleteDir = false;
        // A non-directory path is a file pattern, so matching happens in its parent. A directory
        // path is searched itself and marked for removal afterwards.
        if (!purgeFolder.isDirectory()) {
            parentDir = purgeFolder.getParentFile();
        } else {
            parentDir = purgeFolder;
            deleteDir = true;
        }

        if (!parentDir.exists()) {
            log.warn("Parent directory " + parentDir + " for purge activity does not exist.");
            return;
        }

        File[] files = parentDir.listFiles(fileFilter);
        boolean successful;
        // delete files that match fileFilter
        for (File file : files) {
            // A failed delete does not stop the loop. An existing non-hidden file is logged only
            // at debug level; an existing hidden file is not logged at all.
            successful = file.delete();
            if (!successful) {
                if (file.exists() && !file.isHidden()) {
                    log.debug("GA.error: Can not delete an existing file, file properly not closed by adapter or model " + file);
                } else if (!file.exists()) {
                    log.warn("GA.warn: Can not delete a non-existing file " + file);
                }
            }
        }

        // delete empty dir
        if (deleteDir) {
            // The directory is removed only when it lies under the root dir. File.delete also
            // fails on a non-empty directory, which lands in the error branch.
            if (checkRoot(parentDir)) {
                successful = parentDir.delete();
                if (!successful) {
                    if (parentDir.exists()) {
                        log.error("GA.error: Can not delete an existing directory " + parentDir);
                    } else {
                        log.warn("GA.warn: Can not delete a non-existing directory " + parentDir);
                    }
                }
            }
        }
    }

    private File getFilter() {
        return getGeneralAdapter().resolveRootFile(this.filter);
    }

    private boolean checkRoot(File dir) {
        File rootDir = getGeneralAdapter().getRootDir();
        // Case-insensitive prefix test on absolute paths, e.g. root /ga accepts /ga/work and
        // rejects /other/work.
        if (TextUtils.startsWithIgnoreCase(dir.getAbsolutePath(), rootDir.getAbsolutePath())) {
            return true;
        } else {
            log.warn("Can not purge folder " + dir.getAbsolutePath() + " because it is not a sub directory of the GA root dir "
                             + rootDir.getAbsolutePath());
            return false;
        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The per-member loop is needed only when the raw filter contains the ensemble member
        // index tag.
        return getGeneralAdapter().fileContainsEnsembleMemberIndexTag(filter);
    }

    @Override
    public String toString() {
        List<Object> res = new ArrayList<>(2);
        res.add("PurgeActivity:");
        res.add(getFilter());
        return TextUtils.join(res.toArray(), ' ');
    }
}
