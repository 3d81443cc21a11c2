/*
 * A standalone Swing dialog that encrypts or decrypts a whole file with EncryptionUtils and writes
 * the result to a second file. The user fills in the input and output paths by typing them or with
 * the Select buttons. Both the encrypt and decrypt actions first pass readUserInput, then read all
 * input bytes, transform them, and write all output bytes. Closing the window or pressing Exit
 * disposes the dialog and ends the JVM. main prepares logging, error display and the look and feel
 * before showing the dialog.
 */
package nl.ixvodex.fews.encryption;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.util.FewsLookAndFeel;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public class EncryptionDialog extends JDisposableDialog {

	private JTextField inputFileName;
	/**
	 * Set by the chooser but overwritten from the text field in readUserInput, so the typed path
	 * always decides which file is used.
	 */
	private File inputFile;

	private JTextField outputFileName;
	private File outputFile;

	public EncryptionDialog() {
		// Uses the top window as parent and creates a non-modal dialog.
		this(WindowUtils.findTopWindow(), Messages.getGlobal().getString("EncryptionDialog.0"), false);
	}

	public EncryptionDialog(Window parent, String title, boolean modal) {
		setTitle(title);
		setModal(modal);
		init();
		setResizable(false);
		getRootPane().revalidate();
		// Packing before centering gives the dialog its final size, which centering depends on.
		pack();
		if (parent != null)
			WindowUtils.centerToScreen(parent);
		else
			WindowUtils.centerToScreen(this);
	}

	private void init() {

		Container container = getContentPane();
		container.setLayout(new BorderLayout());

		JPanel inputPanel = new JPanel();
		container.add(inputPanel, BorderLayout.CENTER);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;

		inputPanel.setLayout(gridbag);
		// The label and the field each span 3 cells, and the Select button takes REMAINDER to end
		// the row. gridwidth is reset to 3 so that the output row starts the same way.
		c.gridwidth = 3;

		inputFileName = new JTextField();
		inputFileName.setPreferredSize(new Dimension(200, 25));
		final JLabel inputDirLabel = new JLabel(Messages.getGlobal().getString("EncryptionDialog.1"));
		inputDirLabel.setLabelFor(inputFileName);
		inputDirLabel.setDisplayedMnemonic('I');
		inputPanel.add(inputDirLabel, c);
		inputPanel.add(inputFileName, c);

		final JButton browse = new JButton(Messages.getGlobal().getString("Global.Select"));
		browse.setMnemonic('S');
		browse.addActionListener(e -> selectInputFile());
		c.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(browse, c);

		c.gridwidth = 3;
		outputFileName = new JTextField();
		outputFileName.setPreferredSize(new Dimension(200, 25));
		final JLabel baseDirLabel = new JLabel(Messages.getGlobal().getString("EncryptionDialog.2"));
		baseDirLabel.setLabelFor(outputFileName);
		baseDirLabel.setDisplayedMnemonic('O');
		inputPanel.add(baseDirLabel, c);
		inputPanel.add(outputFileName, c);

		final JButton browse1 = new JButton(Messages.getGlobal().getString("Global.Select"));
		browse1.setMnemonic('L');
		browse1.addActionListener(e -> selectOutputFile());
		c.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(browse1, c);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		final JButton encrypt = new JButton(Messages.getGlobal().getString("EncryptionDialog.3"));
		encrypt.setMnemonic('E');
		encrypt.addActionListener(e -> encrypt());
		buttonPanel.add(encrypt);

		final JButton decrypt = new JButton(Messages.getGlobal().getString("EncryptionDialog.4"));
		decrypt.setMnemonic('D');
		decrypt.addActionListener(e -> decrypt());
		buttonPanel.add(decrypt);


		final JButton exit = new JButton(Messages.getGlobal().getString("Global.Exit"));
		exit.setMnemonic('X');
		exit.addActionListener(e -> close());
		buttonPanel.add(exit);


		container.add(buttonPanel, BorderLayout.SOUTH);

		// Window closing is routed through close() instead of the default handling, so the
		// window's close button also exits the process.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(e -> close()));
	}

	private void close() {
		dispose();
		// Ends the whole JVM, which also closes any other windows running in the same process.
		System.exit(0);
	}

	private void selectInputFile() {
		JFileChooser dirChooser = new FastFileChooser();
		int r = dirChooser.showSaveDialog(this);
		// Only an approved choice updates the field; cancelling keeps the previous path.
		if (r == JFileChooser.APPROVE_OPTION) {
			inputFile = dirChooser.getSelectedFile();
			inputFileName.setText(inputFile.getAbsolutePath());
		}
	}

	private void selectOutputFile() {
		JFileChooser dirChooser = new FastFileChooser();
		int r = dirChooser.showSaveDialog(this);
		if (r == JFileChooser.APPROVE_OPTION) {
			outputFile = dirChooser.getSelectedFile();
			outputFileName.setText(outputFile.getAbsolutePath());
		}
	}

	/**
	 * Runs the checks in order: both paths are non-empty, the input is readable, and an existing
	 * output is confirmed. Any failing check shows a message and returns false, so nothing is
	 * written.
	 */
	private boolean readUserInput() {
		if (inputFileName.getText().length() == 0 || outputFileName.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, Messages.getGlobal().getString("EncryptionDialog.5"), Messages.getGlobal().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		inputFile = new File(inputFileName.getText());
		outputFile = new File(outputFileName.getText());

		if(!inputFile.canRead()) {
			JOptionPane.showMessageDialog(this, Messages.getGlobal().getString("EncryptionDialog.6"), Messages.getGlobal().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if(outputFile.exists()) {
			int option = JOptionPane.showConfirmDialog(this, Messages.getGlobal().getString("EncryptionDialog.7"), Messages.getGlobal().getString("Global.Warning"), JOptionPane.OK_CANCEL_OPTION);
			// Choosing OK lets the existing output file be overwritten.
			if (option == JOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		return true;
	}

	private void encrypt() {
		if (readUserInput()) {
			try {
				// The whole input is held in memory. A failure is rethrown unchecked, so the
				// success message is not shown.
				FileUtils.writeBytes(outputFile, EncryptionUtils.encrypt(FileUtils.readBytes(inputFile), "ENCRYPTION_PASSWORD_PLACEHOLDER"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			JOptionPane.showMessageDialog(this, Messages.getGlobal().getString("EncryptionDialog.8"), Messages.getGlobal().getString("Global.Info"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void decrypt() {
		if (readUserInput()) {
			try {
				// Uses the same key literal as encrypt, so a file encrypted here decrypts back to
				// its original bytes.
				FileUtils.writeBytes(outputFile, EncryptionUtils.decrypt(FileUtils.readBytes(inputFile), "ENCRYPTION_PASSWORD_PLACEHOLDER"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			JOptionPane.showMessageDialog(this, Messages.getGlobal().getString("EncryptionDialog.9"), Messages.getGlobal().getString("Global.Info"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public static void main(String[] args) {
		LogUtils.initConsole();
		ErrorDisplayer.init();
		// The look and feel is set up before the dialog is built, so its components use it.
		FewsLookAndFeel.init();
		new EncryptionDialog().setVisible(true);
	}
}
