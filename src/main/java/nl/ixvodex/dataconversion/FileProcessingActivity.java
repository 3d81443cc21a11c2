/*
 * Copies, moves or deletes files, either all at once through run or one file per call through
 * runLoop. The source is a single path or, with a filter, the matching entries of a directory. A
 * destination directory or file name, plus an optional prefix and suffix, decides the target name.
 * In loop mode the file list is built once, on the first hasNextLoop call, and loopIndex walks it,
 * while paths holding dynamic property keys are resolved again on each call. After each loop step
 * the target's base name can be stored as a dynamic property.
 */
package nl.ixvodex.dataconversion;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileProcessingActivity implements Activity, RunInLoopActivity {
    public FileProcessingActivity(ActivityType type, String id, File src, FileFilter srcFileFilter, File destFile) {
        this(type, id, src, srcFileFilter, destFile, null, null);
    }

    public FileProcessingActivity(ActivityType type, String id, File src, FileFilter srcFileFilter) {
        this(type, id, src, srcFileFilter, null);
    }


    /**
     * PURGE ignores the destination; COPY and MOVE need one, which the constructor checks.
     */
    protected enum ActivityType {
        COPY, MOVE, PURGE
    }

    private static final Logger log = LogManager.getLogger();
    private final ActivityType type;
    private final String id;
    private final File srcFile;
    private final FileFilter srcFileFilter;
    private final File destFile;
    private final String prefix;
    private final String suffix;
    /**
     * Computed once from the unresolved source and destination paths; when true, runLoop resolves
     * the tags again on every call.
     */
    private final boolean containsDynamicKey;//check before lookup tags

    /**
     * Null until initLoop runs; its length also decides when hasNextLoop turns false.
     */
    private File[] fileList;
    private int loopIndex;
    private String currentFileNameProperty;

    public FileProcessingActivity(ActivityType type, String id, File srcFile, FileFilter srcFileFilter, File destFile, String prefix, String suffix) {
        if (type == null) throw new IllegalArgumentException("type == null");
        if (id == null) throw new IllegalArgumentException("id == null");
        if (srcFile == null) throw new IllegalArgumentException("srcFile == null");
        if ((type == ActivityType.COPY || type == ActivityType.MOVE) && destFile == null)
            throw new IllegalArgumentException("destFile == null");
        this.type = type;
        this.id = id;
        this.srcFile = srcFile;
        this.srcFileFilter = srcFileFilter;
        this.destFile = destFile;
        this.prefix = prefix;
        this.suffix = suffix;
        containsDynamicKey = DynamicGlobalProperties.containsDynamicKey(srcFile.getPath()) ||
                (destFile != null && DynamicGlobalProperties.containsDynamicKey(destFile.getPath()));
    }

    public ActivityType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void runLoop() throws Exception {
        if (!hasNextLoop())
            throw new IllegalStateException("RunInLoopActivity can not run again! " +
                    "Use method hasNextLoop to check if activity can be run again.");

        File destination;
        // With a single file, index 0 is used whatever loopIndex is, so a one-file source with
        // dynamic keys is resolved again and processed on every loop.
        if (fileList.length == 1)
            destination = fileList[0];
        else
            destination = fileList[loopIndex];
        File destFile = this.destFile;

        // Resolving the absolute paths on each call lets a property that changed since the last
        // loop select a different file.
        if (containsDynamicKey) {
            destination = new File(DynamicGlobalProperties.resolvePropertyTags(destination.getAbsolutePath()));
            if (destFile != null) destFile = new File(DynamicGlobalProperties.resolvePropertyTags(destFile.getAbsolutePath()));
        }

        File absoluteDest = getDestinationFile(destination, destFile);
        logDebugMessage(destination, absoluteDest);
        execute(destination, absoluteDest);

        // Stores the target's base name, for example "data" for out/data.csv, or null when there
        // is no target, as with PURGE.
        if (currentFileNameProperty != null) {
            if (absoluteDest == null) DynamicGlobalProperties.set(currentFileNameProperty, null);
            else DynamicGlobalProperties.set(currentFileNameProperty, FileUtils.getNameWithoutExt(absoluteDest));
        }

        loopIndex++;
    }

    /**
     * The file list is built on the first call and never refreshed. Without dynamic keys, 3 files
     * give true for loopIndex 0, 1 and 2. With dynamic keys and a single file the result stays
     * true; with dynamic keys and more files it ends after the last file, as without them.
     */
    public boolean hasNextLoop() {
        initLoop();
        return fileList.length > 0 && ((containsDynamicKey && fileList.length == 1) || loopIndex < fileList.length);
    }

    /**
     * One-shot mode builds the file list afresh, resolves no property tags and processes every
     * entry.
     */
    public void run() throws Exception {
        logDebugMessage(srcFile, destFile);
        for (File src : getFileList()) {
            File absoluteDest = getDestinationFile(src, destFile);
            execute(src, absoluteDest);
        }
    }

    public void setCurrentFileNameProperty(String currentFileNameProperty) {
        this.currentFileNameProperty = currentFileNameProperty;
    }

    /**
     * An existing destination directory receives the source under the source's own name; MOVE
     * replaces an existing target, and PURGE deletes only the source.
     */
    private void execute(File src, File absoluteDest) throws IOException {
        if (absoluteDest != null && absoluteDest.isDirectory() && !src.isDirectory())
            absoluteDest = new File(absoluteDest, src.getName());

        switch (type) {
            case MOVE:
                FileUtils.move(src, absoluteDest, StandardCopyOption.REPLACE_EXISTING);
                break;
            case COPY:
                FileUtils.copy(src, absoluteDest);
                break;
            case PURGE:
                FileUtils.delete(src);
                break;
        }
    }

    /**
     * Example: source data.csv, destination directory out, prefix "pre_" and suffix "_x" give
     * out/pre_data_x.csv. A destination that looks like a file keeps its own name and folder
     * instead.
     */
    private File getDestinationFile(File destination, File destFile) {
        if (destFile == null)
            return null;
        String file;
        String dir;
        if (isFile(destFile)) {
            file = destFile.getName();
            dir = destFile.getAbsoluteFile().getParentFile().getAbsolutePath();
        } else {
            file = destination.getName();
            dir = destFile.getAbsolutePath();
        }


        if (prefix == null && suffix == null)
            return new File(dir, file);

        StringBuilder sb = new StringBuilder();
        if (prefix != null) sb = sb.append(prefix);
        String ext = FileUtils.getFileExt(file);
        sb = sb.append(FileUtils.getNameWithoutExt(file));
        if (suffix != null) sb = sb.append(suffix);
        if (ext != null) sb = sb.append('.').append(ext);

        return new File(dir, sb.toString());
    }

    private void logDebugMessage(File src, File absoluteDest) {
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(String.valueOf(loopIndex));
            sb.append(" Running ").append(type);
            sb.append(" activity: ").append(id);
            sb.append(" with settings: ");
            sb.append("source=").append(src.getAbsolutePath());
            if (srcFileFilter != null) sb.append(", filter=").append(srcFileFilter.toString());
            if (absoluteDest != null) sb.append(", dest=").append(absoluteDest.getAbsolutePath());
            log.debug(sb.toString());
        }
    }

    /**
     * Without a filter the source itself is the only entry; listFiles gives null for a
     * non-directory or an I/O error, and that becomes an empty array.
     */
    private File[] getFileList() {
        File[] files;
        if (srcFileFilter == null)
            files = new File[]{srcFile};
        else
            files = srcFile.listFiles(srcFileFilter);
        if (files == null)
            return Clasz.files.emptyArray();
        return files;
    }

    /**
     * Does its work only while fileList is null, so files added to the directory later are not
     * seen.
     */
    private void initLoop() {
        if (fileList == null) {
            fileList = getFileList();
            loopIndex = 0;
            log.info(String.format("Initializing looped %s activity %s: file count= %d", type, id, fileList.length));
        }
    }


    /**
     * A missing path counts as a file when its name has an extension, so out/result.csv is treated
     * as a file and out/results as a directory.
     */
    private boolean isFile(File f) {
        if (f == null) return false;
        if (f.exists())
            return f.isFile();
        else {
            String ext = FileUtils.getFileExt(f);
            return ext.length() > 0;
        }
    }

}
