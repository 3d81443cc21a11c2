/*
 * Shows a modal question dialog and reports which of five answers the user gave. getSaveOption
 * builds the dialog, replaces its title and placeholder message, then calls setVisible(true),
 * which blocks because the dialog is modal. Each of the four button handlers, and the
 * window-closing handler, stores one SaveOptionResponse in the response field and then disposes
 * the dialog. Disposing ends the block, so getSaveOption can read the stored answer once
 * setVisible returns.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Modal dialog asking whether changes should be saved, saved as, discarded or the action cancelled.
 */
public class SaveOptionDialog extends JDialog
{
	/**
	 * Null until one of the handlers runs; getSaveOption reads it only after the modal dialog has
	 * closed.
	 */
	private SaveOptionResponse response;

	/**
	 * The parent must not be null, because the constructor reads its title; the message replaces
	 * the label's placeholder text.
	 */
	public static SaveOptionResponse getSaveOption ( Frame parent, String message, String title )
	{
		SaveOptionDialog saveOptionDialog = new SaveOptionDialog( parent, true );
		saveOptionDialog.setTitle( title );
		saveOptionDialog.infoLabel.setText( message );
		// Modal, so this returns only after a handler has disposed the dialog or the dialog was
		// hidden in some other way.
		saveOptionDialog.setVisible( true );
		return saveOptionDialog.response;
	}

	private SaveOptionDialog ( Frame parent, boolean modal )
	{
		super( parent, modal );
		// Provisional title; getSaveOption overwrites it with its own title argument straight
		// after construction.
		this.setTitle( parent.getTitle() );
		initComponents();
		// Runs after initComponents because pack has to set the size first for centring over the
		// parent to work.
		setLocationRelativeTo(parent);
		// Pressing Enter fires the Save button, so SAVE is the answer given from the keyboard.
		this.getRootPane().setDefaultButton(saveButton);
	}



	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		buttonPanel = new JPanel();
		saveButton = new JButton();
		saveAsButton = new JButton();
		discardButton = new JButton();
		cancelButton = new JButton();
		infoLabel = new JLabel();

		// The windowClosing listener below runs before this dispose and records CLOSE, so a
		// title-bar close still yields an answer.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		// All four button texts are looked up in the ScenarioEditorDialog MESSAGES bundle, so
		// their wording follows that bundle's locale.
		saveButton.setText(nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Save"));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		saveAsButton.setText(nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveAs"));
		saveAsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveAsButtonActionPerformed(evt);
			}
		});

		discardButton.setText(nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Discard"));
		discardButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				discardButtonActionPerformed(evt);
			}
		});

		cancelButton.setText(nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		// The leading gap has a minimum of 18 and can stretch without limit, which pushes the four
		// buttons to the right edge of the panel.
		buttonPanelLayout.setHorizontalGroup(
			buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(buttonPanelLayout.createSequentialGroup()
				.addContainerGap(18, Short.MAX_VALUE)
				.add(saveButton)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(saveAsButton)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(discardButton)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(cancelButton)
				.addContainerGap())
		);

		// Gives all four buttons the width of the widest one, so longer translations do not
		// produce buttons of uneven size.
		buttonPanelLayout.linkSize(new java.awt.Component[] {cancelButton, discardButton, saveAsButton, saveButton}, GroupLayout.HORIZONTAL);

		// Zero top gap, with the buttons aligned on their text baseline in one row.
		buttonPanelLayout.setVerticalGroup(
			buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(buttonPanelLayout.createSequentialGroup()
				.add(0, 0, 0)
				.add(buttonPanelLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(saveButton)
					.add(saveAsButton)
					.add(discardButton)
					.add(cancelButton)))
		);

		// The information icon comes from the current look and feel, so it matches the platform's
		// option panes.
		infoLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon")
		);
		infoLabel.setText("jLabel1");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Row one holds the label with fixed 10-pixel margins and a preferred width of 338 that
		// may grow; row two holds the button panel between container gaps.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(10, 10, 10)
				.add(infoLabel, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
				.add(10, 10, 10))
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
		);
		// The flexible gap between label and buttons takes up any extra height, keeping the
		// buttons at the bottom.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(infoLabel)
				.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		pack();
	}//GEN-END:initComponents

	private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
	{//GEN-HEADEREND:event_formWindowClosing
		// CLOSE is kept apart from CANCEL so that a caller can tell the window being closed from
		// the Cancel button, even if it treats both alike.
		response = SaveOptionResponse.CLOSE;
		dispose();
	}//GEN-LAST:event_formWindowClosing

	private void cancelButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
	{//GEN-HEADEREND:event_cancelButtonActionPerformed
		// Every handler follows the same order: set the answer, then dispose, because the dispose
		// is what lets getSaveOption return.
		response = SaveOptionResponse.CANCEL;
		dispose();
	}//GEN-LAST:event_cancelButtonActionPerformed

	private void discardButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_discardButtonActionPerformed
	{//GEN-HEADEREND:event_discardButtonActionPerformed
		response = SaveOptionResponse.DISCARD;
		dispose();
	}//GEN-LAST:event_discardButtonActionPerformed

	private void saveButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveButtonActionPerformed
	{//GEN-HEADEREND:event_saveButtonActionPerformed
		response = SaveOptionResponse.SAVE;
		dispose();
	}//GEN-LAST:event_saveButtonActionPerformed

	private void saveAsButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveAsButtonActionPerformed
	{//GEN-HEADEREND:event_saveAsButtonActionPerformed
		response = SaveOptionResponse.SAVE_AS;
		dispose();
	}//GEN-LAST:event_saveAsButtonActionPerformed



	/**
	 * One value per button, plus CLOSE for a dialog dismissed through the window frame.
	 */
	public enum SaveOptionResponse {
		SAVE,
		SAVE_AS,
		DISCARD,
		CANCEL,
		CLOSE
	}

	
	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton discardButton;
	private javax.swing.JLabel infoLabel;
	private javax.swing.JButton saveAsButton;
	private javax.swing.JButton saveButton;
	// End of variables declaration//GEN-END:variables
}
