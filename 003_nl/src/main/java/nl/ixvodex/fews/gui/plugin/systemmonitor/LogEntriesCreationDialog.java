/*
 * A FewsDialog for entering one log entry, made of a level chosen from a combo box and free text.
 * The constructor runs init, which lays out the components, builds the toolbar and already calls
 * showDialog, before pack and before initialize fills the combo with WARN and INFO. setLogLevels
 * replaces those defaults. Apply stores the chosen level and the trimmed text, then sends the
 * registered listener an "apply" event with id 1. Closing sends "cancel" with id 0. The listener
 * reads the values back through getLogLevel and getLogText.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.Level;

/**
 * Input dialog for log entry type:
 * <UL>
 * <LI>log severity</LI>
 * <LI>log messages</LI>
 * </UL>
 */
public class LogEntriesCreationDialog extends FewsDialog {

	private JToolBar toolBar;

	private JButton applyButton = new JButton();

	JPanel contentPanel = new JPanel();
	JPanel propertiesPanel = new JPanel();
	JScrollPane scrollPane = new JScrollPane();
	JLabel messageTypeLabel = new JLabel();
	JLabel messageTextLabel = new JLabel();
	JComboBox messageTypeComboBox = new JComboBox();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JEditorPane messageTextEditorPane = new JEditorPane();

	private ActionListener actionListener = null;
	
	private String logLevelName = "";
	private String logText = "";

	public LogEntriesCreationDialog(JFrame parent, boolean refreshBlinker, String title) {
		super(parent, title, CloseAction.DONOTHING, refreshBlinker);
		// The dialog stays on top exactly when refreshBlinker is set.
		super.setAlwaysOnTop(refreshBlinker);
		// Window closing goes through closeDialog, so the listener also gets "cancel" when the
		// window is closed from its frame.
		this.addWindowListener(new WindowClosingAdapter(closeEvent -> closeDialog()));
		try {
			init();
			pack();
		} catch (Exception e) {
			// Checked exceptions from init are rethrown unchecked, so construction fails outright.
			throw new RuntimeException(e);
		}
		initialize();
	}

	public void setActionListener(ActionListener actionListener) {
		// A null listener is rejected. Until a listener is set, Apply and close notify nobody.
		Arguments.require.notNull(actionListener);
		this.actionListener = actionListener;
	}

	@Override
	public JComponent getGUI() {
		return contentPanel;
	}

	@Override
	public JComponent getStatusBar() {
		return null;
	}

	@Override
	public JButton getDefaultButton() {
		return applyButton;
	}


	@Override
	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(this, 4,"System Monitor");
	}

	@Override
	public JToolBar getCommandRow() {
		// Relies on initToolBar having already assigned toolBar.
		toolBar.setFloatable(false);
		return toolBar;
	}

	@Override
	public void closeDialog() {
		// The listener is told "cancel" before the base class closes the dialog.
		if (actionListener != null)
			actionListener.actionPerformed(new ActionEvent(this, 0, "cancel"));
		super.closeDialog();
	}

	private void init() throws Exception {
		contentPanel.setLayout(new BorderLayout());
		propertiesPanel.setLayout(gridBagLayout1);
		MnemonicUtils.setTextAndMnemonic(messageTypeLabel,Messages.get("LogEntriesCreationDialog.MessageLevel"));
		MnemonicUtils.setTextAndMnemonic(messageTextLabel,Messages.get("LogEntriesCreationDialog.MessageText"));
		contentPanel.setPreferredSize(new Dimension(400, 200));
		messageTextEditorPane.setCaretColor(PredefinedColor.CARET.getColor());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(messageTextEditorPane, null);
		propertiesPanel.add(messageTypeLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		propertiesPanel.add(messageTypeComboBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		propertiesPanel.add(messageTextLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		contentPanel.add(propertiesPanel, BorderLayout.NORTH);
		initToolBar();
		// The dialog is shown from inside init, so at that point it is neither packed nor filled
		// with level items.
		showDialog(true, true);
	}


	private void initToolBar() {
		MnemonicUtils.setTextAndMnemonic(applyButton, Messages.get("LogEntriesCreationDialog.ApplyButton"));
		applyButton.setBounds(new Rectangle(370, 506, 168, 23));
		applyButton.addActionListener(actionEvent -> applyButtonActionPerformed());

		List<JButton> commonButtons = new ArrayList<>();
		commonButtons.add(applyButton);
		// The base class builds the command row from the apply button, which is also passed as the
		// default button.
		toolBar = super.getStandardCommandRow(commonButtons, applyButton);
		toolBar.setFloatable(false);
	}

	private void initialize() {
		this.messageTypeComboBox.addItem(Level.WARN.toString());
		this.messageTypeComboBox.addItem(Level.INFO.toString());
	}

	/**
	 * Clears the WARN and INFO defaults. Levels are stored as their toString names, which is what
	 * getLogLevel later returns.
	 */
	public void setLogLevels(Level[] logLevels) {
		messageTypeComboBox.removeAllItems();
		for (Level logLevel : logLevels) {
			messageTypeComboBox.addItem(logLevel.toString());
		}
	}

	private void applyButtonActionPerformed() {
		Object selectedItem = messageTypeComboBox.getSelectedItem();
		if (selectedItem != null) {
			logLevelName = (String)selectedItem;
			logText = messageTextEditorPane.getText().trim();
			// The fields are overwritten before this check, so after a rejected empty entry
			// getLogText returns "" and getLogLevel returns the new level, though no event is
			// sent.
			if (logText.length() <= 0) {
				JOptionPane.showMessageDialog(this, Messages.get("LogEntriesCreationDialog.NoTextEntered"), this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, 1, "apply"));
				// The editor is cleared only after a listener has received the entry.
				messageTextEditorPane.setText("");
			}
		}
		else
			logLevelName = "";
	}

	/**
	 * Returns the level name stored by the most recent Apply, or "" before any.
	 */
	public String getLogLevel() {
		return logLevelName;
	}

	public String getLogText() {
		return logText;
	}
}
