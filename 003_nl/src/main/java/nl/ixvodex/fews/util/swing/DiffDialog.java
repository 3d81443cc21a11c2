/*
 * Shows two line arrays side by side in a modal, resizable DiffPanel dialog with a Close button
 * beneath it. The file-based constructor reads both files and passes their names as the column
 * titles. Line comparison uses one shared DiffMatcher, which is installed on FileLine through a
 * static setter each time a dialog is built. The Close button, the Escape key and Enter (through
 * the default button) all dispose the dialog.
 */
package nl.ixvodex.fews.util.swing;

import com.qarks.util.files.diff.FileLine;
import com.qarks.util.files.diff.Matcher;
import com.qarks.util.files.diff.ui.DiffPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;

import nl.ixvodex.fews.configmanagement.DiffMatcher;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

public final class DiffDialog extends JDisposableDialog {

	/**
	 * A single matcher instance is shared by every dialog, since it is only ever set through
	 * FileLine's static setter.
	 */
	private static final Matcher LINE_MATCHER = new DiffMatcher();

	public DiffDialog(final Window owner, final String title, final File file, final File file1, final Dimension size)
			throws IOException {
		this(owner, title, new String[] { file.getName(), file1.getName() }, FileUtils.readAllLines(file),
				FileUtils.readAllLines(file1), size);
	}

	public DiffDialog(final Window owner, final String title, final String[] fileNames, final String[] leftLines,
			final String[] rightLines, final Dimension size) {
		super(owner, title);

		// The matcher is set on the FileLine class rather than on the panel, and this has to
		// happen before launchDiff compares the lines.
		FileLine.setMatcher(LINE_MATCHER);

		setSize(size);
		setResizable(true);
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		final Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		final DiffPanel diffPanel = new DiffPanel("UTF-8");
		diffPanel.setAlignmentX(RIGHT_ALIGNMENT);

		GridBagConstraints c = new GridBagConstraints();
		// Row 0 has weight 1 in both directions, so the diff panel takes all extra space on
		// resize, while the button row below keeps weight 0.
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		contentPane.add(diffPanel, c);

		diffPanel.launchDiff(fileNames, leftLines, rightLines);

		final JButton closeButton = new JButton();
		MnemonicUtils.setTextAndMnemonic(closeButton, Messages.get("Global.Close"));
		closeButton.setSize(200, 40);
		closeButton.setAlignmentX(RIGHT_ALIGNMENT);

		c.fill = GridBagConstraints.NONE;
		// The button stays at its natural size and sits at the trailing edge of row 1, with
		// 4-pixel insets.
		c.anchor = GridBagConstraints.LINE_END;
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(4, 4, 4, 4);
		contentPane.add(closeButton, c);

		final ActionListener escapeAction = e -> dispose();

		closeButton.addActionListener(escapeAction);

		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStrokes.ESCAPE.getKeyStroke(), escapeAction);

		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				escapeAction.actionPerformed(e);
			}
		};
		// The wrapper Action forwards to the listener, so Escape and the Close button both lead to
		// dispose().
		rootPane.getActionMap().put(escapeAction, action);

		// Pressing Enter anywhere in the dialog activates Close.
		getRootPane().setDefaultButton(closeButton);

		setLocationRelativeTo(owner);
	}

}
