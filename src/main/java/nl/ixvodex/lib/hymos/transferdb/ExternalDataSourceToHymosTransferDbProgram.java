/*
 * Asks for a time period and copies series from an external data source into one or more .mdb
 * transfer databases, showing progress for each. main either lets the user pick one file or takes
 * the single path argument, and both routes end in run(File[]). That method adds a log appender on
 * its first call, asks for start and end times until each parses, and then processes the files in
 * order, each with its own ProgressMonitor. A cancel from a dialog or from the monitor sets the
 * canceled field, and run then returns 1; a completed run returns JOptionPane.OK_OPTION.
 */
package nl.ixvodex.lib.hymos.transferdb;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import nl.ixvodex.util.App;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

public class ExternalDataSourceToHymosTransferDbProgram {
    /**
     * Shared by all instances and replaced for each file; the progress listener and the loop in
     * run read the monitor of the file being processed.
     */
    private static ProgressMonitor pm = null;
    /**
     * Kept static so that the log file appender is added only once per JVM, however many instances
     * call run.
     */
    private static FileAppender logAppender = null;

    public static void main(String[] args) {
        App.init(HymosTransferDb.class);
        ErrorDisplayer.init();

        ExternalDataSourceToHymosTransferDbProgram program = new ExternalDataSourceToHymosTransferDbProgram();
        // No arguments shows a file chooser; exactly one argument is taken as the database path.
        if (args.length == 0)
            program.run();
        else if (args.length == 1) {
            File hymosTransferMdb = new File(args[0]);
            program.run(new File[]{hymosTransferMdb});
        }
        else {
            // With two or more arguments only this message is shown and nothing is copied.
            JOptionPane.showMessageDialog(null, "Specify only the full path name of an hymos transferdb data base");
        }
    }

    public int run() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(false);
        // Only files ending in mdb are offered, since the accept-all filter is turned off.
        fileChooser.setFileFilter(new SimpleFileFilter("mdb"));
        fileChooser.setDialogTitle("Select an hymos transferdb data base");
        int ret = fileChooser.showOpenDialog(null);
        // Cancelling the chooser returns 1, the same code run(File[]) uses for a cancel.
        if (ret == JFileChooser.CANCEL_OPTION)
            return 1;

        File hymosTransferMdb = fileChooser.getSelectedFile();
        return run(new File[]{hymosTransferMdb});
    }

    public int run(File[] hymosTransferMdbs) {
        // log4j
        try {
            // The first call to run adds one appender to the root logger, appending to log.txt in
            // the working directory.
            if (logAppender == null) {
                logAppender = new FileAppender(new SimpleLayout(), "log.txt");
                Logger.getRootLogger().addAppender(logAppender);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The pattern uses the JVM default time zone, whose name is shown in both prompts so the
        // user knows how the typed times are read.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        Date startDate = null;
        // The prompt repeats until the text parses; Cancel returns null, which sets canceled and
        // ends the run with 1.
        while (startDate == null) {
            // 1000L * 60 * 60 * 24 is 86,400,000 ms, so the suggested start is exactly one day
            // before now.
            String defaultText = dateFormat.format(new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24));
            String timeText = JOptionPane.showInputDialog(parentFrame, "Start time (" + dateFormat.toPattern() + ") " + dateFormat.getTimeZone().getDisplayName(), defaultText);
            if (timeText == null) {
                canceled = true;
                return 1;
            }

            try {
                startDate = dateFormat.parse(timeText);
            } catch (ParseException ignored) {
                JOptionPane.showMessageDialog(parentFrame, "Not a valid time string");
            }
        }

        Date endDate = null;
        // Same loop as for the start time, but the suggested end is the current time.
        while (endDate == null) {
            String defaultText = dateFormat.format(new Date(System.currentTimeMillis()));
            String timeText = JOptionPane.showInputDialog(parentFrame, "End time (" + dateFormat.toPattern() + ") " + dateFormat.getTimeZone().getDisplayName(), defaultText);
            if (timeText == null) {
                canceled = true;
                return 1;
            }

            try {
                endDate = dateFormat.parse(timeText);
            } catch (ParseException ignored) {
                JOptionPane.showMessageDialog(parentFrame, "Not a valid time string");
            }
        }

        Period period = new Period(startDate, endDate);

        // Files are handled in order; a HymosException only shows a message and the loop goes on
        // to the next file, while a cancel stops before the remaining files.
        for (int i = 0; i < hymosTransferMdbs.length; i++) {
            File hymosTransferMdb = hymosTransferMdbs[i];
            copySeriesFromExternalDataSource(hymosTransferMdb, period);
            // pm here is the monitor created for the file just processed.
            if (canceled || pm.isCanceled())
                return 1;
        }
        return JOptionPane.OK_OPTION;
    }

    private Frame parentFrame = null;
    /**
     * Set by a cancelled prompt or by the progress monitor and never reset, so isCanceled stays
     * true for this instance once a cancel has happened.
     */
    private boolean canceled = false;

    public ExternalDataSourceToHymosTransferDbProgram(Frame parentFrame) {
        this.parentFrame = parentFrame;
    }

    public ExternalDataSourceToHymosTransferDbProgram() {
    }

    /**
     * Creates a fresh monitor from 0 to 100, copies the period into one database and closes both,
     * mapping a configuration error to a message dialog.
     */
    private void copySeriesFromExternalDataSource(File hymosTransferMdb, Period period) {

        if (parentFrame != null)
            parentFrame.repaint(0L);

        pm = new ProgressMonitor(parentFrame, "Copy data to hymos transfer database", hymosTransferMdb.getPath(), 0, 100);
        pm.setMillisToDecideToPopup(0);
        // With both delays at zero the monitor may appear at the first progress update instead of
        // after the default wait.
        pm.setMillisToPopup(0);

        if (parentFrame != null)
            parentFrame.repaint(0L);

        try {

            final HymosTransferDb hymosTransferDb = new HymosTransferDb(hymosTransferMdb);
            hymosTransferDb.setParentFrame(parentFrame);

            hymosTransferDb.setProgressListener(new ProgressListener() {
                public void onProgress(Object src, final int progressPercentage, final String message) {
                    // Swing components belong to the event dispatch thread, so updates from any
                    // other thread are queued with invokeLater.
                    if (EventQueue.isDispatchThread()) {
                        pm.setProgress(progressPercentage);
                        pm.setNote(message);
                    }
                    else
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                pm.setProgress(progressPercentage);
                                pm.setNote(message);
                            }
                        });
                    // The cancel check runs on the calling thread; it closes the database and sets
                    // canceled so run stops after this file.
                    if (pm.isCanceled()){
                        hymosTransferDb.close();
                        canceled = true;
                    }
                }

                public void onProgressComplete(Object src) {
                }
            });

            try {
                hymosTransferDb.copySeriesFromExternalDataSource(period);
            } finally {
                // The database is closed even when the copy throws.
                hymosTransferDb.close();
            }

            // Catches a cancel pressed after the last progress callback.
            if (pm.isCanceled())
                canceled = true;
        } catch (HymosException e) {
            // Only HymosException is handled here; any other exception propagates to the caller.
            JOptionPane.showMessageDialog(parentFrame, "There is an error in the configuration of the hymos transfer database\n" + ExceptionUtils.getMessage(e));
        }
        pm.close();
    }

    /**
     * True once any prompt or progress monitor of this instance was cancelled.
     */
    public boolean isCanceled() {
        return canceled;
    }

}
