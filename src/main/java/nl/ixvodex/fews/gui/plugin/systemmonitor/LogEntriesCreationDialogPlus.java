/*
 * A modeless LogEntriesCreator dialog that collects a time, level, user, event code, template and
 * text for a manual log entry. The constructor builds, packs, centres and shows it, after which
 * the caller fills the combo boxes through setLogLevels, setTemplates, setUsers and setEventCodes.
 * Picking a template copies its message into the editor. Apply turns the current choices into a
 * LogEntriesCreatorResult and sends the listener "apply", while Close or closing the window hides
 * the dialog and sends "cancel". Hiding keeps the dialog, so showDialog can bring it back, and
 * dispose drops the listener.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.castor.MessageElements;
import nl.ixvodex.fews.castor.MessageTemplateComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.Level;

public class LogEntriesCreationDialogPlus extends JDisposableDialog implements LogEntriesCreator {
	private final FastDateFormat dateFormat;
	private JPanel contentPanel = new JPanel();
	private JComboBox<Level> messageTypeComboBox = new JComboBox<>();
	private JComboBox<String> messageTemplateComboBox = new JComboBox<>();
	private JComboBox<LogEntryEventCode> eventCodeComboBox = new JComboBox<>();
	private JComboBox<String> userComboBox = new JComboBox<>();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JEditorPane messageTextEditorPane = new JEditorPane();
	/**
	 * Replaced in init by a chooser that uses the dialog's date format and a minute spinner.
	 */
	JDateChooser timeChooser = new JDateChooser(new Date(VirtualTime.currentTimeMillis()));
	private ActionListener actionListener = null;
	/**
	 * Overwritten by the constructor argument and updated by updateEventTime and by each Apply.
	 */
	private long logTime = VirtualTime.currentTimeMillis();
	/**
	 * Always entry 0 of the template combo, meaning no template. It is compared case-insensitively
	 * and stored in a result as "".
	 */
	private String templateNone = Messages.get("LogEntriesCreationDialog.TemplateNone");
	/**
	 * Lines up with the template combo shifted by one: combo index i+1 shows messageTemplates[i].
	 */
	private MessageTemplateComplexType[] messageTemplates = new MessageTemplateComplexType[0];
	/**
	 * Stays NONE until the first Apply that gets past the level, template, user and date checks.
	 */
	LogEntriesCreatorResult result = LogEntriesCreatorResult.NONE;

	public LogEntriesCreationDialogPlus(Window parentWindow, String dialogTitle, FastDateFormat dateFormat, long logTime) {
		super(parentWindow, Dialog.ModalityType.MODELESS);
		setTitle(dialogTitle);
		setIconImages(FewsIcons.getFewsIcons());
		// Closing is handled only by the window listener, which hides the dialog and notifies the
		// listener instead of disposing it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.dateFormat = dateFormat;
		this.logTime = logTime;
		addWindowListener(new WindowClosingAdapter(e -> hideDialog()));
		try {
			init();
			pack();
			messageTextEditorPane.requestFocusInWindow();
			WindowUtils.centerToScreen(this);
			setVisible(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setActionListener(ActionListener actionListener) {
		Arguments.require.notNull(actionListener);
		this.actionListener = actionListener;
	}

	@Override
	public void hideDialog() {
		// "cancel" (id 0) goes out before hiding, and the dialog stays usable for a later
		// showDialog.
		if (actionListener != null)
			actionListener.actionPerformed(new ActionEvent(this, 0, "cancel"));
		setVisible(false);
	}

	@Override
	public void updateEventTime(long logTime) {
		this.logTime = logTime;
		// Keeps the field and the chooser in step so the next Apply starts from the new time.
		timeChooser.setDate(new Date(this.logTime));
	}

	@Override
	public void showDialog() {
		messageTextEditorPane.requestFocusInWindow();
		WindowUtils.centerToScreen(this);
		setVisible(true);
	}

	@Override
	public void dispose() {
		// Clearing the listener first means anything that hides the dialog during disposal sends
		// no "cancel".
		actionListener = null;
		super.dispose();
	}

	private void init() throws Exception {
		JPanel propertiesPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setPreferredSize(new Dimension(400, 400));
		propertiesPanel.setLayout(gridBagLayout1);
		// The spinner steps in minutes and shares the date pattern with the chooser, so typed and
		// picked times are shown the same way.
		FewsSpinnerDateEditor dateTimeEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE),
				dateFormat);
		timeChooser = new JDateChooser(null, null, dateFormat.toPattern(), dateTimeEditor);
		timeChooser.setDateFormatString(dateFormat.toPattern());
		timeChooser.setDate(new Date(logTime));
		JLabel messageTypeLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageLevel"));
		JLabel messageTimeLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageTime"));
		JLabel messageUserLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageUser"));
		JLabel messageEventCodeLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageEventCode"));
		JLabel messageTemplateLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageTemplate"));
		JLabel messageTextLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageText"));

		messageTextEditorPane.setCaretColor(PredefinedColor.CARET.getColor());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(messageTextEditorPane, null);
		// Creation time
		propertiesPanel.add(messageTimeLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		propertiesPanel.add(timeChooser, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Message level
		propertiesPanel.add(messageTypeLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		propertiesPanel.add(messageTypeComboBox, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Users
		propertiesPanel.add(messageUserLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		propertiesPanel.add(userComboBox, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Event codes
		propertiesPanel.add(messageEventCodeLabel, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		propertiesPanel.add(eventCodeComboBox, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Message templates
		propertiesPanel.add(messageTemplateLabel, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		propertiesPanel.add(messageTemplateComboBox, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Message text
		propertiesPanel.add(messageTextLabel, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 15));
		contentPanel.add(propertiesPanel, BorderLayout.NORTH);

		JButtonPanel buttonPanel = new JButtonPanel(super.rootPane);
		// Apply is also bound to Ctrl+A, and Close goes through hideDialog like closing the
		// window.
		buttonPanel.addButton(this::applyButtonActionPerformed, Messages.get("LogEntriesCreationDialog.ApplyButton"),
				KeyStrokes.CTRL_A);
		buttonPanel.addCloseButton(this::closeButtonActionListener);
		buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 4,"System Monitor"));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		// The listener is added after the combo is built. It reacts only to SELECTED events, so
		// the DESELECTED event that comes with each change is ignored.
		messageTemplateComboBox.addItemListener(this::itemStateChanged);
	}

	private void closeButtonActionListener(ActionEvent event) {
		hideDialog();
	}

	private void itemStateChanged(ItemEvent itemEvent) {
		if (itemEvent.getStateChange() == ItemEvent.SELECTED)
			applyTemplate();
	}

	@Override
	public void setDialogTitle(String title) {
		super.setTitle(title);
	}

	@Override
	public void setLogLevels(Level[] logLevels) {
		messageTypeComboBox.removeAllItems();
		for (Level logLevel : logLevels)
			messageTypeComboBox.addItem(logLevel);
	}

	@Override
	public void setTemplates(MessageTemplateComplexType[] templates) {
		this.messageTemplates = templates;
		messageTemplateComboBox.removeAllItems();
		// Adding the first item to the emptied combo selects it, which fires applyTemplate. At
		// index 0 that returns without touching the text.
		messageTemplateComboBox.addItem(templateNone);
		// Only template ids are shown, and the array itself is kept to look up the message on
		// selection.
		for (MessageTemplateComplexType messageTemplate : messageTemplates)
			messageTemplateComboBox.addItem(messageTemplate.getId());
	}

	@Override
	public void setUsers(String[] users) {
		userComboBox.removeAllItems();
		for (String user : users)
			userComboBox.addItem(user);
	}

	@Override
	public void setEventCodes(LogEntryEventCode[] eventCodes) {
		eventCodeComboBox.removeAllItems();
		for (LogEntryEventCode eventCode : eventCodes)
			eventCodeComboBox.addItem(eventCode);
	}

	private void applyTemplate() {
		int selectedIndex = messageTemplateComboBox.getSelectedIndex();
		// Index 0 (none) and -1 (empty combo) do nothing. For example, index 2 picks
		// messageTemplates[1].
		if (selectedIndex < 1) return;
		MessageTemplateComplexType messageTemplate = messageTemplates[selectedIndex - 1];
		MessageElements messageElements = messageTemplate.getMessageElements();
		// A template without message elements or a message leaves the current text as it is.
		if (messageElements == null) return;
		String messageElementsMessage = messageElements.getMessage();
		if (messageElementsMessage == null) return;
		messageTextEditorPane.setText(messageElementsMessage);
	}

	private void applyButtonActionPerformed(ActionEvent actionEvent) {
		Level logLevelName = (Level) messageTypeComboBox.getSelectedItem();
		// A missing level, template, user or date ends Apply silently, leaving the previous
		// result.
		if (logLevelName == null)
			return;
		String logTemplate = (String) messageTemplateComboBox.getSelectedItem();
		if (logTemplate == null)
			return;
		String logUser = (String) userComboBox.getSelectedItem();
		if (logUser == null)
			return;
		LogEntryEventCode logEventCode = (LogEntryEventCode) eventCodeComboBox.getSelectedItem();
		if (logEventCode == null)
			logEventCode = LogEntryEventCode.NONE;
		Date logDate = timeChooser.getDate();
		if (logDate == null)
			return;
		logTime = logDate.getTime();
		String logText = messageTextEditorPane.getText().trim();
		// The result is stored before the emptiness check, so getResult returns this entry even
		// when the warning below rejects it.
		result = new LogEntriesCreatorResult(logTime, logLevelName, logUser,
				logTemplate.equalsIgnoreCase(templateNone) ? "" : logTemplate, logText, logEventCode);
		// An entry needs text or a real template; only when both are missing is the user warned
		// and no event sent.
		if (logText.isEmpty() && logTemplate.equalsIgnoreCase(templateNone)) {
			JOptionPane.showMessageDialog(this, Messages.get("LogEntriesCreationDialog.NoTemplateNoTextEntered"), this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, 1, "apply"));
			// The text and the template choice are reset only after a listener has received the
			// entry.
			messageTextEditorPane.setText("");
			messageTemplateComboBox.setSelectedItem(templateNone);
		}
	}

	@Override
	public LogEntriesCreatorResult[] getResult() {
		// Always a single-element array, holding NONE before any accepted Apply.
		return new LogEntriesCreatorResult[] {result};
	}
}
