/*
 * Writes a full replica of the tool's database to the file named by the first argument, choosing
 * the replica format by file extension. The constructor fixes the destination and a temporary
 * directory, and validate checks that the destination may be written. A new destination is built
 * as a file in the temporary directory and moved into place at the end. An existing destination is
 * first moved aside, replicated into with the doBackup flag set, and moved back in the finally
 * block whether replication succeeded or not.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import java.io.File;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.sql.DatabaseReplicator;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.master.util.mcrecoverytool.DataSourceUtils;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.FileStorageType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseExportToolAction implements CommandLineToolAction {

    private static final Logger log = LogManager.getLogger();

    private final MCRecoveryTool mcRecoveryTool;
    private final File file;
    private final File tmpDir;


    @SuppressWarnings("unused")
    public DatabaseExportToolAction(CommandLineOption<MCRecoveryTool> commandLineOption) throws Exception {
        this.mcRecoveryTool = commandLineOption.getCommandLineTool();
        String arg = commandLineOption.getArgumentValues()[0];
        file = new File(arg).getAbsoluteFile();
        // On Linux, or when the destination's parent directory is fixed storage, the temporary
        // directory is created next to the destination. Otherwise the default temporary location
        // is used.
        tmpDir = (SystemUtils.IS_LINUX || FileUtils.getStorageType(file.getParentFile()) == FileStorageType.FIXED) ? FileUtils.createTempDirectory(file.getParentFile(), "replicator") : FileUtils.createTempDirectory("replicator");
    }

    @Override
    public String getTitle() {
        return "Export database to " + file.getAbsolutePath();
    }

    @Override
    public void validate() {
        // An existing destination is accepted only with the tool's force setting.
        if (file.exists() && !mcRecoveryTool.isForce())
            throw new IllegalStateException(String.format("Destination %s for replica already exists", file));
        // a new destination file can not be checked itself, so check its directory instead
        if (!(file.exists() ? file : file.getParentFile()).canWrite())
            throw new IllegalStateException(String.format("Cannot write %s", file));
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void run() throws Exception {
        log.info("Writing replica to {}", this.file);
        final ExtendedDataSource sourceDataSource = mcRecoveryTool.getDataSource();

        String ext = FileUtils.getFileExt(this.file);
        // Takes the first Format whose extension equals the file's extension, ignoring case. No
        // match gives null and the exception below.
        final DatabaseReplicator.Format format = ObjectArrayUtils.getFirst(DatabaseReplicator.Format.values(), f -> f.getFileExtension().equalsIgnoreCase(ext));
        assert format != null;
        if (format == null)
            throw new IllegalArgumentException(String.format("Unsupported replica file extension '%s' for %s", ext, this.file));
        final File tmpFile = new File(this.tmpDir, "replicate." + format.getFileExtension());
        // Decides both whether the existing file is moved aside first and the doBackup flag passed
        // to replicate.
        boolean doBackup = this.file.exists();
        try {
            final SynchProfile synchProfile = DatabaseReplicator.createFullProfile();

            if (doBackup)
                FileUtils.move(this.file, tmpFile);
            try (ExtendedDataSource targetDataSource = DataSourceUtils.createDataSource(tmpFile, format)) {
                // The target schema is created or updated before any rows are replicated.
                FewsSqlUtils.updateDatabaseSchema(targetDataSource, false);
                DatabaseReplicator.replicate(sourceDataSource, targetDataSource, doBackup, synchProfile);
            }
            if (!doBackup) // on creation move on end
                FileUtils.move(tmpFile, this.file, StandardCopyOption.REPLACE_EXISTING);
            log.info("Writing replica to {}", this.file);
        } catch (Exception e) {
            // Any failure, including a move or the schema update, is rethrown as an SQLException
            // carrying the source, the destination and the cause's message.
            throw new SQLException(String.format("Could not replicate %s to %s, %s ", sourceDataSource, this.file, e.getMessage()), e);
        } finally {
            // Puts an existing destination back in every outcome. The exists check covers the case
            // where the earlier move never happened.
            if (doBackup && tmpFile.exists()) {
                FileUtils.move(tmpFile, this.file);
            }
        }
    }
}
