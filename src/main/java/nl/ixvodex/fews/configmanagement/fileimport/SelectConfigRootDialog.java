/*
 * Lets the user choose between a fixed default root directory and another directory, typed in or
 * picked with a directory chooser, plus a "modified only" option. Choosing Other enables its text
 * field and the Browse button; choosing Default disables them again. The caller constructs and
 * shows the dialog, then reads getValue: 0 after OK on an existing directory, 2 after Cancel, and
 * -1 if the window was closed or nothing was answered. After that, getSelectedDirectory and
 * isModifiedOnly give the chosen path and the option.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Provides a GUI to select the root directory from which to import configuration files.
 */
public class SelectConfigRootDialog extends JDialog {
	/**
	 * Result code read by the caller: it starts at -1 and is set by the close, OK and Cancel
	 * handlers.
	 */
	private int value = -1;

	/**
	 * One chooser serves every Browse click; the constructor points it at the default directory
	 * and restricts it to folders.
	 */
	private JFileChooser fc = new JFileChooser();

	private JButton buttonBrowse;

	private JButton buttonCancel;

	private ButtonGroup buttonGroupRoot;

	private JButton buttonOK;

	private JCheckBox modifiedOnly;

	private JPanel panelSelectDirectory;

	private JRadioButton radioButtonDefault;

	private JRadioButton radioButtonOther;

	private JTextField textFieldDefault;

	private JTextField textFieldOther;

	public SelectConfigRootDialog(Frame parent, boolean modal,
			File theDefaultDirectory) {
		super(parent, modal);
		// initComponents creates every component, so it must run before the lines below touch the
		// text field, the button group and the root pane.
		initComponents();

		// set the appropriate text in the Default-Root textField
		textFieldDefault.setText(theDefaultDirectory.toString());

		// add buttons to the group
		buttonGroupRoot.add(radioButtonDefault);
		// Grouping makes the two radio buttons mutually exclusive. Because initComponents
		// preselects Default, getSelectedDirectory always finds one of them selected.
		buttonGroupRoot.add(radioButtonOther);

		// prepare FileChooser
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setSelectedFile(theDefaultDirectory);

		// Pressing Enter triggers OK, which runs the same existence check as a click.
		getRootPane().setDefaultButton(buttonOK);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		buttonGroupRoot = new ButtonGroup();
		panelSelectDirectory = new JPanel();
		radioButtonDefault = new JRadioButton();
		textFieldDefault = new JTextField();
		radioButtonOther = new JRadioButton();
		textFieldOther = new JTextField();
		buttonBrowse = new JButton();
		modifiedOnly = new JCheckBox();
		buttonCancel = new JButton();
		buttonOK = new JButton();


		// The window listener below records -1 when the close box is used, before the dialog is
		// disposed.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(ConfigManagementApplication.getLanguage().getString("SelectConfigRootDialog.dialogTitle"));
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		panelSelectDirectory.setBorder(BorderFactory.createTitledBorder(ConfigManagementApplication.getLanguage().getString("SelectConfigRootDialog.selectConfigRoot")));
		// Default starts selected while the Other field and Browse start disabled. This matches
		// what handleSelectionChange sets for that selection.
		radioButtonDefault.setSelected(true);
		radioButtonDefault.setText(ConfigManagementApplication.getLanguage().getString("Global.Default"));
		radioButtonDefault.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
				0));
		radioButtonDefault.setMargin(new java.awt.Insets(0, 0, 0, 0));
		radioButtonDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleSelectionChange(evt);
			}
		});

		// The default path is shown for reference only; this field is never enabled.
		textFieldDefault.setEnabled(false);

		radioButtonOther.setText(ConfigManagementApplication.getLanguage().getString("Global.Other"));
		radioButtonOther.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		radioButtonOther.setMargin(new java.awt.Insets(0, 0, 0, 0));
		radioButtonOther.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleSelectionChange(evt);
			}
		});

		textFieldOther.setEnabled(false);

		buttonBrowse.setText(ConfigManagementApplication.getLanguage().getString("Global.Browse"));
		buttonBrowse.setToolTipText(ConfigManagementApplication.getLanguage().getString("Global.browseDirectory"));
		buttonBrowse.setEnabled(false);
		buttonBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonBrowseActionPerformed(evt);
			}
		});

		// The modified-only option starts checked.
		modifiedOnly.setSelected(true);
		
		modifiedOnly.setText(ConfigManagementApplication.getLanguage().getString("ConfigurationManagementGui.ModifiedOnly"));
		
		org.jdesktop.layout.GroupLayout panelSelectDirectoryLayout = new GroupLayout(panelSelectDirectory);
		panelSelectDirectory.setLayout(panelSelectDirectoryLayout);
		// Radio buttons sit in a left column beside text fields that stretch from 289 pixels. The
		// checkbox and the Browse button share a row underneath.
		panelSelectDirectoryLayout.setHorizontalGroup(
				panelSelectDirectoryLayout.createParallelGroup(GroupLayout.LEADING)
				.add(panelSelectDirectoryLayout.createSequentialGroup()
						.addContainerGap()
						.add(panelSelectDirectoryLayout.createParallelGroup(GroupLayout.LEADING)
								.add(panelSelectDirectoryLayout.createSequentialGroup()
										.add(panelSelectDirectoryLayout.createParallelGroup(GroupLayout.LEADING)
												.add(radioButtonDefault)
												.add(radioButtonOther))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(panelSelectDirectoryLayout.createParallelGroup(GroupLayout.LEADING)
														.add(textFieldOther, GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE)
														.add(textFieldDefault, GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE)))
								.add(GroupLayout.TRAILING, panelSelectDirectoryLayout.createSequentialGroup()
										.add(modifiedOnly)
										.addPreferredGap(LayoutStyle.RELATED, 122, Short.MAX_VALUE)
										.add(buttonBrowse)))
										.addContainerGap())
		);
		panelSelectDirectoryLayout.setVerticalGroup(
				panelSelectDirectoryLayout.createParallelGroup(GroupLayout.LEADING)
				.add(panelSelectDirectoryLayout.createSequentialGroup()
						.addContainerGap()
						.add(panelSelectDirectoryLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(radioButtonDefault)
								.add(textFieldDefault, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(panelSelectDirectoryLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(radioButtonOther)
										.add(textFieldOther, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.add(panelSelectDirectoryLayout.createParallelGroup(GroupLayout.TRAILING)
										.add(panelSelectDirectoryLayout.createSequentialGroup()
												.addPreferredGap(LayoutStyle.RELATED)
												.add(buttonBrowse)
												.addContainerGap(22, Short.MAX_VALUE))
												.add(panelSelectDirectoryLayout.createSequentialGroup()
														.addPreferredGap(LayoutStyle.RELATED)
														.add(modifiedOnly, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))))
		);

		buttonCancel.setText(ConfigManagementApplication.getLanguage().getString("Global.Cancel"));
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonCancelActionPerformed(evt);
			}
		});

		buttonOK.setText(ConfigManagementApplication.getLanguage().getString("Global.OK"));
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonOKActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The directory panel fills the width, with OK and Cancel right-aligned below it.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, panelSelectDirectory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(layout.createSequentialGroup()
										.add(buttonOK)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(buttonCancel)))
										.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(panelSelectDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(buttonCancel)
								.add(buttonOK))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Sizes the dialog to its preferred layout; with resizing switched off, it keeps that
		// size.
		pack();
	}


	private void formWindowClosing(WindowEvent evt) {
		setValue(-1);
	}

	/**
	 * Called when one of the radiobuttons is selected
	 * @param evt
	 */
	private void handleSelectionChange(ActionEvent evt) {
		// Both radio buttons call this method, and it reads the current selection rather than the
		// event source, so the enabled state always follows the selected button.
		boolean b = radioButtonOther.isSelected();
		textFieldOther.setEnabled(b);
		buttonBrowse.setEnabled(b);
	}


	private void buttonBrowseActionPerformed(ActionEvent evt) {
		int returnVal = fc.showOpenDialog(this);
		// Only an approved choice copies the path into the field; cancelling the chooser leaves
		// the field unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			textFieldOther.setText(fc.getSelectedFile().toString());
		}
	}

	private void buttonCancelActionPerformed(ActionEvent evt) {
		// 2 marks Cancel. Disposing closes the dialog, and for a modal dialog this returns control
		// to the code that showed it.
		setValue(2);
		this.dispose();
	}

	private void buttonOKActionPerformed(ActionEvent evt) {
		// Only an existing directory is accepted. Otherwise a warning is shown, the dialog stays
		// open and value is unchanged.
		if (new File(getSelectedDirectory()).isDirectory()) {
			setValue(0);
			this.dispose();
		} else {
			JOptionPane.showMessageDialog(this, 
					ConfigManagementApplication.getLanguage().getString("SelectConfigRootDialog.invalidDirectory"), 
					"Invalid Directory",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	private void setValue(int theValue) {
		value = theValue;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Gets the String represenation of the currently selected directory 
	 * @return the selectedDirectory which can be Default or specified by the user
	 */
	public String getSelectedDirectory() {
		// Default is checked first; if neither button is selected, an IllegalStateException is
		// thrown.
		if (radioButtonDefault.isSelected()) return textFieldDefault.getText();
		if (radioButtonOther.isSelected()) return textFieldOther.getText();
		throw new IllegalStateException("None of the radiobuttons is selected");
	}

	/**
	 * Whether the "modified only" checkbox is selected
	 */
	public boolean isModifiedOnly() {
		return modifiedOnly.isSelected();
	}
}
