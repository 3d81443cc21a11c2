/*
 * Records the screen into an AVI file, writing about one frame per clock tick. A background thread
 * raises tick every FRAME_DURATION ms, and a Swing timer polls every millisecond but writes a
 * frame only when tick has moved. chooseFile must succeed first, since it creates the writer and
 * starts the clock. start and stop control the timer; stop also sets the time scale from ticks per
 * frame, and close shuts down the timer, the clock and the writer.
 */
package nl.ixvodex.lib.avimoviemaker;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.SimpleFileFilter;

/**
 * Simple class to make animations from java JFC GUI.
 */
public class AviRecorder {
	/**
	 * Length of one clock tick in milliseconds.
	 */
	private static final long FRAME_DURATION = 100;

	private Window parentWindow = null;

	private AnimationWriter aviWriter = null;
	/**
	 * Volatile because the clock thread writes it while the event dispatch thread reads it.
	 */
	private volatile int tick = 0;
	private int lastFrameTick = 0;
	private int nFrames = 0;

	private final Thread clockThread = ThreadUtils.newThread(this::clockRunnable, "_avi recorder");
	private void clockRunnable() {
        while (!Thread.currentThread().isInterrupted()) {
        	tick++;
        	ThreadUtils.sleep(FRAME_DURATION);
        }
	}

	private void actionListener(final ActionEvent ae) {
		// With a 1 ms timer and a 100 ms tick, about 100 polls see the same tick and return here.
		// A slow frame makes ticks pass without a frame.
		if (lastFrameTick == tick) { return; }
		lastFrameTick = tick;
		nFrames++;
        try {
			aviWriter.addFrame();
		} catch (final IOException e) {
			// Wrapped because an ActionListener cannot throw checked exceptions.
			throw new RuntimeException(e);
		}
	}

	private Timer timer = new Timer(1, this::actionListener);

	public Window getParentWindow() { return parentWindow; }

	public void setParentWindow(final Window parentWindow) { this.parentWindow = parentWindow; }

	/** @return true if file selected; else false */
	public boolean chooseFile() {
		final JFileChooser chooser = new FastFileChooser();
		chooser.setDialogTitle("Save Avi file to");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new SimpleFileFilter("avi"));
		// The dialog is shown again until a non-directory file is picked; only Cancel leaves
		// without a file.
		do {
			if (chooser.showSaveDialog(parentWindow) == JFileChooser.CANCEL_OPTION) {
				return false;
			}
		} while (chooser.getSelectedFile() == null || chooser.getSelectedFile().isDirectory());
		File file = chooser.getSelectedFile();
		// If the extension is not avi, the path without its extension plus ".avi" is used.
		if (!FileUtils.getFileExt(file).equals("avi")) {
			file = new File(FileUtils.getPathWithoutExt(file.getAbsolutePath()) + ".avi");
		}
		try {
			// A null component selects full-screen capture, and true draws the mouse cursor into
			// each frame.
			aviWriter = new AviWriterGeneral(file, 100, null, true);
		} catch (final IOException e) {
			JOptionPane.showMessageDialog(parentWindow, ExceptionUtils.getMessage(e));
			return false;
		}
		clockThread.start();
		return true;
		
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
		// Integer division: 50 ticks over 25 frames gives a time scale of 2. With no frames, the
		// division is skipped.
		if( aviWriter instanceof AviWriterGeneral && nFrames > 0 )
		((AviWriterGeneral) aviWriter).setTimeScale(tick / nFrames);
	}

	public void close() {
		// Returns here when there is no writer, so a repeated close or the finalizer does nothing.
		if(aviWriter == null) {
			return;
		}
		timer.stop();
		ThreadUtils.stop(new Thread[]{clockThread});
		try {
			aviWriter.close();
		} catch (final IOException e) {
			JOptionPane.showMessageDialog(parentWindow, ExceptionUtils.getMessage(e));
		}
		aviWriter = null;
	}

	@Override
    protected void finalize() throws Throwable {
		close();
    }

}
