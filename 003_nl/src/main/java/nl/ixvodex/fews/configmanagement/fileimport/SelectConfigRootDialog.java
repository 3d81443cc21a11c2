/*
 * Modal-capable dialog for choosing a configuration root directory, plus a "modified only" check
 * box that starts ticked. The user either keeps the fixed default path passed to the constructor,
 * which is shown read-only, or picks another directory by typing it or by using a chooser limited
 * to directories. The caller shows the dialog and, once it is disposed, reads getValue,
 * getSelectedDirectory and isModifiedOnly. value records the outcome: OK_OPTION only after OK with
 * an existing directory, CANCEL_OPTION after Cancel, and -1 when the window is closed or Escape is
 * pressed.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.configmanagement.Messages;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SpringUtilities;

public final class SelectConfigRootDialog extends JDisposableDialog {
	private final JRadioButton radioButtonDefault;
	private final JRadioButton radioButtonOther;
	private final JTextField textFieldDefault;
	private final JTextField textFieldOther = new JTextField(30);
	private final JCheckBox modifiedOnly;
	/**
	 * Outcome read by getValue. It starts at -1 and stays -1 when the dialog is dismissed with
	 * Escape, because that path disposes the dialog without touching it.
	 */
	private int value = -1;

	/**
	 * Enlarges a button to at least 90 by 27 pixels and keeps any larger natural size, so a button
	 * preferring 75 by 30 becomes 90 by 30 and OK and Cancel share a common minimum size.
	 */
	private static void setPreferredSize(JButton button) {
		Dimension size = button.getPreferredSize();
		size.width = Math.max(size.width, 90);
		size.height = Math.max(size.height, 27);
		button.setPreferredSize(size);
	}

	public SelectConfigRootDialog(Frame parent, boolean modal, File configRootDir) {
		super(parent, modal);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(Messages.get("SelectConfigRootDialog.dialogTitle"));
		setIconImages(FewsIcons.getFewsIcons());
		setResizable(false);

		// Closing through the window frame forces the result back to -1, so it can never be read
		// as a confirmation.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				value = -1;
			}
		});

		// The default path field stays disabled. It only displays configRootDir, and
		// getSelectedDirectory reads it back when Default is selected.
		textFieldDefault = new JTextField(configRootDir.toString(), 30);
		textFieldDefault.setEnabled(false);
		textFieldOther.setEnabled(false);
		// The chooser opens at the default root and preselects it. An approved choice overwrites
		// whatever was typed into the Other field.
		final JFileChooser fileChooser = new FastFileChooser(configRootDir);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setSelectedFile(configRootDir);
		final JButton buttonBrowse = MnemonicUtils.createButton(Messages.get("Global.Browse"));
		buttonBrowse.setToolTipText(Messages.get("Global.browseDirectory"));
		buttonBrowse.setEnabled(false);
		buttonBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (fileChooser.showOpenDialog(SelectConfigRootDialog.this) == JFileChooser.APPROVE_OPTION) {
					textFieldOther.setText(fileChooser.getSelectedFile().toString());
				}
			}
		});

		radioButtonDefault = MnemonicUtils.createRadioButton(Messages.get("Global.Default"));
		radioButtonDefault.setSelected(true);
		// One listener serves both radio buttons. The Other field and the Browse button are
		// enabled only while Other is selected, which matches their disabled start state with
		// Default preselected.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean selected = radioButtonOther.isSelected();
				textFieldOther.setEnabled(selected);
				buttonBrowse.setEnabled(selected);
			}
		};
		radioButtonDefault.addActionListener(l);
		radioButtonOther = MnemonicUtils.createRadioButton(Messages.get("Global.Other"));
		radioButtonOther.addActionListener(l);
		// The group keeps the two choices mutually exclusive, which getSelectedDirectory relies
		// on.
		ButtonGroup group = new ButtonGroup();
		group.add(radioButtonDefault);
		group.add(radioButtonOther);

		modifiedOnly = MnemonicUtils.createCheckBox(Messages.get("ConfigurationManagementGui.ModifiedOnly"));
		modifiedOnly.setSelected(true);

		JPanel selectPanel = new JPanel();
		selectPanel.setLayout(new SpringLayout());
		selectPanel.add(radioButtonDefault);
		selectPanel.add(textFieldDefault);
		// The empty label fills the third cell of the first row, so Browse lines up in the 2 by 3
		// grid built below.
		selectPanel.add(new JLabel());
		selectPanel.add(radioButtonOther);
		selectPanel.add(textFieldOther);
		selectPanel.add(buttonBrowse);
		SpringUtilities.makeCompactGrid(selectPanel, 2, 3, 10, 10, 10, 10);

		JPanel selectPanel2 = new JPanel();
		selectPanel2.setLayout(new BorderLayout());
		selectPanel2.setBorder(BorderFactory.createTitledBorder(Messages.get("SelectConfigRootDialog.selectConfigRoot")));
		selectPanel2.add(selectPanel, BorderLayout.NORTH);
		selectPanel2.add(modifiedOnly, BorderLayout.SOUTH);

		JButton buttonCancel = MnemonicUtils.createButton(Messages.get("Global.Cancel"));
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				value = JOptionPane.CANCEL_OPTION;
				SelectConfigRootDialog.this.dispose();
			}
		});

		JButton buttonOk = MnemonicUtils.createButton(Messages.get("Global.OK"));
		buttonOk.addActionListener(new ActionListener() {
			// An empty Other field resolves to an empty path, which isDirectory rejects, so it
			// also triggers the warning.
			public void actionPerformed(ActionEvent e) {
				// Any existing directory is accepted. Otherwise a warning is shown and the dialog stays
				// open.
				if (new File(getSelectedDirectory()).isDirectory()) {
					value = JOptionPane.OK_OPTION;
					SelectConfigRootDialog.this.dispose();
				} else {
					JOptionPane.showMessageDialog(SelectConfigRootDialog.this,
							Messages.get("SelectConfigRootDialog.invalidDirectory"), "Invalid Directory", JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(buttonOk);
		setPreferredSize(buttonOk);
		buttonPanel.add(buttonCancel);
		setPreferredSize(buttonCancel);

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(selectPanel2, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		this.pack();
		// Set after pack so that Enter anywhere in the dialog runs OK and its directory check.
		this.getRootPane().setDefaultButton(buttonOk);

		WindowUtils.centerToOwner(this);
	}

	/**
	 * Binds Escape on the root pane with WHEN_IN_FOCUSED_WINDOW, so it closes the dialog whichever
	 * child component has focus.
	 */
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		Action actionListener = escapeActionListener();
		KeyStroke stroke = KeyStrokes.ESCAPE.getKeyStroke();
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", actionListener);
		return rootPane;
	}

	/**
	 * Disposes the dialog without setting value, so getValue keeps reporting -1 after Escape.
	 */
	private Action escapeActionListener() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				SelectConfigRootDialog.this.dispose();
			}
		};
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the text of the field that belongs to the selected radio button, without validating
	 * it. Only the OK handler checks that the path is an existing directory.
	 */
	public String getSelectedDirectory() {
		if (radioButtonDefault.isSelected()) {
			return textFieldDefault.getText();
		} else if (radioButtonOther.isSelected()) {
			return textFieldOther.getText();
		} else {
			throw new IllegalStateException("None of the radiobuttons is selected");
		}
	}

	public boolean isModifiedOnly() {
		return modifiedOnly.isSelected();
	}
}
