/*
 * Deletes files described by a configured path, either one file or every file in a directory whose
 * name matches a wildcard pattern. The configured filter text is kept raw and resolved against the
 * general adapter's root directory each time it is needed, so run, toString and the ensemble check
 * all work from the same string. Delete failures are logged as errors and never thrown, so one
 * locked file does not stop the rest of the purge or the adapter run.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.PurgeActivityComplexType;
import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adapter activity that removes file(s).
 */
public class PurgeActivity extends GeneralAdapterActivity {

    private static final Logger log = LogManager.getLogger();
    /**
     * Raw configured path, possibly relative and possibly with a wildcard in its last name
     * element; it is resolved on every use by getFilter and is not cached.
     */
    private final String filter;

    public PurgeActivity(final PurgeActivityComplexType xmlType, final GeneralAdapter generalAdapter) throws Exception {
        super(xmlType.getDescription(), generalAdapter);
        filter = xmlType.getFilter();
    }

    @Override
    public void run() throws Exception {
        File f = getFilter();
        // Only the file name part is matched as a pattern; the parent directory comes from
        // getFilter as a plain resolved path, so a wildcard higher up in the path is not expanded
        // here.
        if (FileUtils.containsWildcard(f)) {
            File dir = f.getParentFile();
            File[] files = dir.listFiles(new WildcardFileFilter(f.getName()));
            // File.listFiles returns null when the directory does not exist or cannot be read, so
            // a missing directory makes the purge a no-op that is logged at debug level only.
            if (files == null) {
                log.debug("Parent directory {} for purge activity does not exist.", dir);
            } else {
                for (File file : files) {
                    // Each match is deleted on its own, so a failure on one file is logged and the
                    // loop goes on with the next.
                    try {
                        FileUtils.deleteIfExists(file);
                    } catch (IOException e) {

                        log.error("GA.Error: Can not delete an existing file, file not properly closed by adapter or model " + e.getMessage() + "\n" + file);
                    }
                }
            }
        } else {
            // Without a wildcard the single resolved file is deleted directly, with the same
            // log-and-continue handling as in the loop.
            try {
                FileUtils.deleteIfExists(f);
            } catch (IOException e) {

                log.error("GA.Error: Can not delete an existing file, file not properly closed by adapter or model " + e.getMessage() + "\n" + f);
            }
        }
    }

    private void deleteExistingDir(File directory) {

        assert directory.isDirectory();
        File rootDir = getGeneralAdapter().getRootDir();
        if (!TextUtils.startsWithIgnoreCase(directory.getAbsolutePath(), rootDir.getAbsolutePath())) {
            log.error("Config.Error: Can not purge directory " + directory.getAbsolutePath() + " because it is not a sub directory of the GA root dir " + rootDir.getAbsolutePath());
            return;
        }
        File[] files = directory.listFiles(FileUtils.ALL_VISIBLE_FILES_EXCLUDING_DIRS);

        if (files == null) {
            if (log.isDebugEnabled()) {
                log.debug("GA.Debug: Directory simultaneously deleted by other thread or process " + directory);
            }
            return;
        }
        for (File file : files) {

            try {
                FileUtils.deleteIfExists(file);
            } catch (IOException e) {

                log.error("GA.Error: Can not delete an existing file, file not properly closed by adapter or model " + e.getMessage() + "\n" + file);
            }
        }
        if (directory.delete()) {
            return;
        }
        if (!directory.exists()) {
            if (log.isDebugEnabled()) {
                log.debug("GA.Debug: Directory simultaneously deleted by other thread or process " + directory);
            }
            return;
        }
        log.error("GA.Error: Can not delete an existing directory " + directory);
    }

    private File getFilter() {
        if (FileUtils.containsWildcard(filter)) {
            File filterFile = new File(filter);
            File filterFileParentDir;
            String filterFileParentDirPath = filterFile.getParent();
            if (filterFileParentDirPath == null)
                filterFileParentDir = getGeneralAdapter().getRootDir();
            else
                filterFileParentDir = getGeneralAdapter().resolveRootFile(filterFileParentDirPath);
            String filterFileName = filterFile.getName();
            return new File(filterFileParentDir, filterFileName);
        } else
            return getGeneralAdapter().resolveRootFile(filter);
    }

    /**
     * Checks the raw filter text, not the resolved path, so a member index tag anywhere in the
     * configured string makes the purge run once per ensemble member.
     */
    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().fileContainsEnsembleMemberIndexTag(filter);
    }

    @Override
    public String toString() {
        // Shows the resolved path, so the text depends on the current root directory and not only
        // on the configuration.
        List<Object> active = new ArrayList<Object>(2);
        active.add("PurgeActivity:");
        active.add(getFilter());
        return TextUtils.join(active, ' ');
    }
}
