/*
 * Runs a HymosTransfer download on a background thread. It first checks that the region's import
 * and template folders exist, empties the import folder and copies the .mdb template files into
 * it. It then hands the .mdb files now in the import folder to
 * ExternalDataSourceToHymosTransferDbProgram, with the explorer frame as parent. A message dialog
 * tells the user to run the import workflow unless the program reports it was cancelled. Any
 * failure is rethrown as a RuntimeException and ends the worker thread.
 */
package nl.ixvodex.fews.gui.plugin.hymos;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.lib.hymos.transferdb.ExternalDataSourceToHymosTransferDbProgram;
import nl.ixvodex.util.FileUtils;

public class ExternalDataSourceToHymosTransferDbPlugin implements FewsExplorerPlugin {

    /**
     * Set by run; isAlive reports whether this worker is still running.
     */
    private Thread thread = null;
    private Frame parentFrame = null;

    public void run(final FewsEnvironment environment, final String arguments) {
        parentFrame = environment.getExplorerFrame();
        final Runnable run = new Runnable() {
            public void run() {
                run2();
            }
        };
        thread = new Thread(run, "ExternalDataSourceToHymosTransferDbPlugin");
        thread.start();
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    public void toFront() {
    }

    public void dispose() {
    }

    public void run2() {
        // Both folders are resolved against the region directory of the running instance.
        final File importDir = new File(FewsInstance.getRegionDir(), "import/HymosTransfer");
        final File hymosTemplatesDir = new File(FewsInstance.getRegionDir(), "config/HymosTransferTemplateFiles");
        // A missing folder stops the worker before anything in the import folder is deleted.
        if (!importDir.exists()) {
            throw new RuntimeException("Can not find " + importDir);
        }
        if (!hymosTemplatesDir.exists()) {
            throw new RuntimeException("Can not find " + hymosTemplatesDir);
        }

        final File[] templateFiles = hymosTemplatesDir.listFiles(FileUtils.getExtFilter("mdb"));
        try {
            // Deleting before copying leaves the import folder holding only fresh copies of the
            // templates, so files from an earlier run are not processed again.
            FileUtils.delete(importDir.listFiles());
            FileUtils.copy(templateFiles, importDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        final ExternalDataSourceToHymosTransferDbProgram program = new ExternalDataSourceToHymosTransferDbProgram(parentFrame);
        // The folder is listed again after the copy, so the program works on the copies and never
        // on the templates themselves.
        final File[] files = importDir.listFiles(FileUtils.getExtFilter("mdb"));
        program.run(files);

        // The dialog appears only when the program finished without being cancelled.
        if (!program.isCanceled()) {
            JOptionPane.showMessageDialog(parentFrame,
                    "The data is downloaded. You can now import the data into the FEWS by running the import workflow " +
                            "with Manual Forecast dialog. After this the data is permanently " +
                            "stored in the fews local data store");
        }
    }
}
