/*
 * Modal form that collects a name and a description for a new scenario. The Create button does
 * nothing by itself: callers register listeners through addActionListener and read the entered
 * values through the two getters when it fires. Cancel disposes the dialog, and the help button
 * opens a help topic. The name document carries a FixedSizeFilter built with 64.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;
import javax.swing.text.AbstractDocument;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.util.swing.FixedSizeFilter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SpringUtilities;

public final class CreateScenarioDialog extends JDisposableDialog {
	private final JTextArea descriptionTextArea = new JTextArea();
	private final JTextField nameTextField = new JTextField(40);
	private final JButton createScenarioButton;

	public CreateScenarioDialog(final ScenarioEditorWindow scenarioEditorWindow) {
		super(scenarioEditorWindow, true);

        final JPanel jPanel1 = new JPanel();
        final JLabel jLabel1 = new JLabel();
        final JLabel jLabel2 = new JLabel();
        final JScrollPane jScrollPane1 = new JScrollPane();
        final JPanel jPanel2 = new JPanel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jPanel1.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.createScenario.title")));
        jLabel1.setLabelFor(nameTextField);
        jLabel1.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.scenarioDetails.titles.Name"));

        jLabel2.setLabelFor(descriptionTextArea);
        jLabel2.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.scenarioDetails.titles.Description"));

        descriptionTextArea.setColumns(40);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setRows(6);
        descriptionTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(descriptionTextArea);

        jPanel1.add(jLabel1);
        jPanel1.add(nameTextField);
        jPanel1.add(jLabel2);
        jPanel1.add(jScrollPane1);
        
        jPanel1.setLayout(new SpringLayout());
        SpringUtilities.makeForm(jPanel1, 10, 10, 10, 10);
        
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", jPanel1);
        contentPane.add("South", jPanel2);

		// Add create, cancel and help buttons
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.setBackground(PredefinedColor.SCENARIO_EDITOR_DIALOG_BACKGROUND.getColor());
		// The placeholder listener is empty; the real handling is supplied by whoever calls
		// addActionListener, which the constructor cannot know.
		createScenarioButton = buttonPanel.addButton(new ActionListener() {public void actionPerformed(ActionEvent e) {}}, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Create"));
		buttonPanel.addButton(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel"));
		buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));

        jPanel2.add(buttonPanel);

        setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Title"));

        setLocationRelativeTo(scenarioEditorWindow);
        ((AbstractDocument)nameTextField.getDocument()).setDocumentFilter(new FixedSizeFilter(64));
		// Packing after all components and the filter are in place sizes the dialog to the
		// components' preferred sizes.
		pack();
	}

    /**
     * Returns the field's current text, so it should be read when Create fires and before the
     * dialog is disposed.
     */
    public String getScenarioName() {
    	return nameTextField.getText();
    }
    
    public String getScenarioDescription() {
    	return descriptionTextArea.getText();
    }

	/**
	 * Listeners run when Create is pressed. This path does not dispose the dialog, so a listener
	 * that should close it must call dispose itself.
	 */
	public void addActionListener(ActionListener listener) {
		createScenarioButton.addActionListener(listener);
	}
}
