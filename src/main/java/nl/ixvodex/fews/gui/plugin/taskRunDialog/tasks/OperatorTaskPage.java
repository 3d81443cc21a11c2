package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import nl.ixvodex.fews.castor.Panel;
import nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.editors.EditorFactory;

public class OperatorTaskPage implements TaskPage {
	private JPanel taskPage;
	private JTextField descriptionTextField;
	private ArrayList editors = new ArrayList();
	private TaskRunDialogOperatorTaskComplexType model;
	private TaskGui taskGui;
	
	/**
	 * @param taskGui
	 */
	OperatorTaskPage(TaskGui taskGui) {
		super();
		$$$setupUI$$$();
		this.taskGui = taskGui;
	}
		
	
	private void createUIComponents() {
	}

	
	@Override
	public JPanel getControl() {
		return taskPage; 
	}

	
	@Override
	public TaskGui getTaskGui() {
		return taskGui;
	}

	
	/**
	 * @param model
	 * @throws Exception
	 */
	public void setModel(TaskRunDialogOperatorTaskComplexType model) throws Exception {
		this.model = model;

		// clear the task page
		taskPage.removeAll();		
		editors.clear();

		// build the task layout from the model
		int itemCount = model.getTaskRunDialogOperatorTaskComplexTypeItemCount();
		taskPage.setLayout(new GridLayoutManager(itemCount + 2, 1, new Insets(5, 5, 5, 5), -1, -1));
		JPanel descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		taskPage.add(descriptionPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		descriptionTextField = new JTextField();
		descriptionPanel.add(descriptionTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
		final JLabel descriptionLabel = new JLabel();
		descriptionLabel.setText("Forecast Description:");
		descriptionPanel.add(descriptionLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JSeparator separator1 = new JSeparator();
		taskPage.add(separator1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		
		// build panels
		for (int i = 0; i < itemCount; i++) {
			final Panel panelModel = model.getTaskRunDialogOperatorTaskComplexTypeItem(i).getPanel();
			addPanel(panelModel, i + 2, i == itemCount - 1);
		}
		
		// Repaint the window to make the new components visible
		taskPage.updateUI();
	}


	/**
	 * 
	 * @param panelModel
	 * @param position
	 * @param panelWantGrow
	 * @return
	 * @throws Exception
	 */
	private JPanel addPanel(Panel panelModel, int position, boolean panelWantGrow) throws Exception {
		// Create panel with border title
		final JPanel panel = new JPanel();
		if (panelModel.getPanelChoiceCount() > 1) {
			final JScrollPane scrollPane1 = new JScrollPane();
			if (panelWantGrow) {
				taskPage.add(scrollPane1, new GridConstraints(position, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
			} else {
				taskPage.add(scrollPane1, new GridConstraints(position, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
			}
			scrollPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null));
			scrollPane1.setViewportView(panel);
		} else {
			if (panelWantGrow) {
				taskPage.add(panel, new GridConstraints(position, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
			} else {
				taskPage.add(panel, new GridConstraints(position, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
			}
		}

		if (panelModel.getName() == null) {
			panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null));
		} else {			
			panel.setBorder(BorderFactory.createTitledBorder(panelModel.getName()));
		}
		
		// set layout manager for panel
		panel.setLayout(new GridLayoutManager(panelModel.getPanelChoiceCount() + 1, 2, new Insets(0, 0, 0, 0), -1, -1));
		
		// create panel editors from data model
		for (int i = 0; i < panelModel.getPanelChoiceCount(); i++) {
			final Editor editor = EditorFactory.createEditor(panel, panelModel.getPanelChoice(i).getPanelChoiceItem(), i);
			editors.add(editor);
		}
		final Spacer spacer = new Spacer();
		panel.add(spacer, new GridConstraints(panelModel.getPanelChoiceCount(), 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		return panel;
	}


	@Override
	public Editor[] getEditors() {
		return (Editor[]) editors.toArray(new Editor[]{});
	}
	
	
	/**
	 * @param listener
	 */
	@Override
	public void addUpdateEventListener(TaskRunDialog listener) {
	}

	
	/**
	 * @param listener
	 */
	@Override
	public void removeUpdateEventListener(TaskRunDialog listener) {
	}

	
	public String getDescription() {
		return descriptionTextField.getText();
	}
	

	/** Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 */
	private void $$$setupUI$$$() {
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());
		taskPage = new JPanel();
		taskPage.setLayout(new GridLayoutManager(4, 1, new Insets(5, 5, 5, 5), -1, -1));
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		panel1.add(taskPage, gbc);
		JScrollPane scrollPane1 = new JScrollPane();
		taskPage.add(scrollPane1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		scrollPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null));
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
		scrollPane1.setViewportView(panel2);
		panel2.setBorder(BorderFactory.createTitledBorder("Closing Times"));
		JDateChooser jDateChooser1 = new JDateChooser();
		jDateChooser1.setDateFormatString("d-MMM-yyyy hh:mm:ss");
		panel2.add(jDateChooser1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(180, -1), null, null, 0, false));
		JCheckBox checkBox1 = new JCheckBox();
		checkBox1.setHorizontalTextPosition(2);
		checkBox1.setText("T Barrier:");
		panel2.add(checkBox1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		JCheckBox checkBox2 = new JCheckBox();
		checkBox2.setHorizontalTextPosition(2);
		checkBox2.setText("B Barrier:");
		panel2.add(checkBox2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		JDateChooser jDateChooser2 = new JDateChooser();
		jDateChooser2.setDateFormatString("d-MMM-yyyy hh:mm:ss");
		panel2.add(jDateChooser2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(180, -1), null, null, 0, false));
		Spacer spacer1 = new Spacer();
		panel2.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		JPanel panel3 = new JPanel();
		panel3.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
		taskPage.add(panel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		JComboBox comboBox1 = new JComboBox();
		DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
		defaultComboBoxModel1.addElement("scenario number 21");
		defaultComboBoxModel1.addElement("scenario number 55");
		defaultComboBoxModel1.addElement("scenario number 23");
		comboBox1.setModel(defaultComboBoxModel1);
		panel3.add(comboBox1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		JLabel label1 = new JLabel();
		label1.setText("Closing Scenario:");
		panel3.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1, false));
		Spacer spacer2 = new Spacer();
		panel3.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		JPanel panel4 = new JPanel();
		panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		taskPage.add(panel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		JTextField textField1 = new JTextField();
		panel4.add(textField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
		JLabel label2 = new JLabel();
		label2.setText("Forecast Description:");
		panel4.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		JSeparator separator1 = new JSeparator();
		taskPage.add(separator1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
	}
}
