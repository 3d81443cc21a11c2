/*
 * A modeless dialog where a user composes a manual log entry: time, level, user, event code and an
 * optional message template that fills the text. Callers fill the combo boxes through the set
 * methods and register one ActionListener. The dialog sends that listener "apply" (id 1) when a
 * valid entry is built and "cancel" (id 0) whenever it is hidden, including by the window close
 * button. After an apply event the caller reads the entry from getResult. The constructor builds
 * the layout and shows the dialog at once, so it becomes visible before the lists are filled.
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
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.log4j.Level;

public class LogEntriesCreationDialogPlus extends JDialog implements LogEntriesCreator {
	private static final Messages messages = Messages.initLanguage(LogEntriesCreationDialogPlus.class.getPackage().getName(), "messages");
	private final FastDateFormat dateFormat;

	private JPanel contentPanel = new JPanel();
	private JComboBox<Level> messageTypeComboBox = new JComboBox<Level>();
	private JComboBox<String> messageTemplateComboBox = new JComboBox<String>();
	private JComboBox<LogEntryEventCode> eventCodeComboBox = new JComboBox<LogEntryEventCode>();
	private JComboBox<String> userComboBox = new JComboBox<String>();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JEditorPane messageTextEditorPane = new JEditorPane();
	/**
	 * Replaced in init by a chooser with a minute spinner and the given date format, before
	 * anything is added to the layout, so this first instance is never placed in the dialog.
	 */
	JDateChooser timeChooser = new JDateChooser(new Date(VirtualTime.currentTimeMillis()));
	private ActionListener actionListener = null;
	/**
	 * Time shown in the chooser; on Apply it is overwritten by the date currently in the chooser.
	 */
	private long logTime = VirtualTime.currentTimeMillis();

	/**
	 * Localized text of the first template entry, meaning no template; Apply compares it
	 * case-insensitively to tell that no template was chosen.
	 */
	private String templateNone = messages.getString("LogEntriesCreationDialog.TemplateNone");

	/**
	 * Indexed one lower than messageTemplateComboBox, whose index 0 is the templateNone entry.
	 */
	private MessageTemplateComplexType[] messageTemplates = new MessageTemplateComplexType[0];

	/**
	 * Last built entry; stays NONE until Apply is first pressed and is not reset when the dialog
	 * is hidden.
	 */
	LogEntriesCreatorResult result = LogEntriesCreatorResult.NONE;

	public LogEntriesCreationDialogPlus(final Window parent, final String title, final FastDateFormat dateFormat, final long logTime) {
		super(parent, Dialog.ModalityType.MODELESS);
		setTitle(title);
		setIconImages(FewsIcons.FEWS_ICONS);
		// Closing the window is routed through hideDialog by the listener below, so a registered
		// listener gets a cancel event and the dialog is only hidden, not disposed.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.dateFormat = dateFormat;
		this.logTime = logTime;

		addWindowListener(new WindowClosingAdapter(e -> hideDialog()));

		try {
			// Any failure while building the dialog is rethrown unchecked, so construction fails
			// instead of leaving a half-built dialog.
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
	public void setActionListener(final ActionListener listener) {
		Arguments.require.notNull(listener);
		actionListener = listener;
	}

	@Override
	public void hideDialog() {
		// The listener is told before the dialog is hidden; the event's source is this dialog.
		if (actionListener != null) actionListener.actionPerformed(new ActionEvent(this, 0, "cancel"));
		this.setVisible(false);
	}

	@Override
	public void updateEventTime(final long logTime) {
		this.logTime = logTime;
		// Keeps the field and the visible chooser in step, though Apply reads the time back from
		// the chooser.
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
		// With the listener gone, later hideDialog calls send no event.
		actionListener = null;
		super.dispose();
	}

	/**
	 * Init dialog.
	 * @throws Exception
	 */
	private void init() throws Exception {
		final JPanel dialogTopPanel = new JPanel();
		final JScrollPane scrollPane = new JScrollPane();

		// apply layouts
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setPreferredSize(new Dimension(400, 400));

		dialogTopPanel.setLayout(gridBagLayout1);

		// Minute time step for the spinner; with the date format pattern it sets how the chooser
		// shows and steps the time.
		final SpinnerTimeStepDateModel spinnerTimeStepDateModel = new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE);
		final FewsSpinnerDateEditor fewsSpinnerDateEditor = new FewsSpinnerDateEditor(spinnerTimeStepDateModel, this.dateFormat);
		timeChooser = new JDateChooser(null, null, this.dateFormat.toPattern(), fewsSpinnerDateEditor); // with given spinnerTimeStepDateModel
		timeChooser.setDateFormatString(this.dateFormat.toPattern());
		timeChooser.setDate(new Date(this.logTime));

		// create views
		final JLabel typeLabel = new JLabel(messages.getString("LogEntriesCreationDialog.MessageLevel"));
		final JLabel timeLabel = new JLabel(messages.getString("LogEntriesCreationDialog.MessageTime"));
		final JLabel userLabel = new JLabel(messages.getString("LogEntriesCreationDialog.MessageUser"));
		final JLabel eventCodeLabel = new JLabel(messages.getString("LogEntriesCreationDialog.MessageEventCode"));
		final JLabel templateLabel = new JLabel(messages.getString("LogEntriesCreationDialog.MessageTemplate"));
		final JLabel messageLabel = new JLabel(messages.getString("LogEntriesCreationDialog.MessageText"));
		messageTextEditorPane.setCaretColor(PredefinedColor.CARET.getColor());

		// add views
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		scrollPane.getViewport().add(messageTextEditorPane, null);

		int gridRow = 0;
		// Each component takes its own row in one column; labels get 10 extra pixels of height (15
		// for the message label) to separate the groups.
		dialogTopPanel.add(timeLabel, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		dialogTopPanel.add(timeChooser, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		dialogTopPanel.add(typeLabel, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		dialogTopPanel.add(messageTypeComboBox, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		dialogTopPanel.add(userLabel, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		dialogTopPanel.add(userComboBox, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		dialogTopPanel.add(eventCodeLabel, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		dialogTopPanel.add(eventCodeComboBox, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		dialogTopPanel.add(templateLabel, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
		dialogTopPanel.add(messageTemplateComboBox, new GridBagConstraints(0, gridRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The message label uses gridRow without incrementing because it is the last row; the
		// editor it labels sits in the scroll pane below the top panel.
		dialogTopPanel.add(messageLabel, new GridBagConstraints(0, gridRow, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 15));

		contentPanel.add(dialogTopPanel, BorderLayout.NORTH);

		// add buttons
		final JButtonPanel jButtonPanel = new JButtonPanel(rootPane);
		// Apply can also be triggered with ctrl A.
		jButtonPanel.addButton(this::applyButtonActionPerformed, messages.getString("LogEntriesCreationDialog.ApplyButton"),
				messages.getMnemonic("LogEntriesCreationDialog.ApplyButton"), "ctrl A");
		jButtonPanel.addCloseButton(this::closeButtonActionListener);
		jButtonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 4, "System Monitor"));
		contentPanel.add(jButtonPanel, BorderLayout.SOUTH);

		// Registered after the layout is built; later rebuilds of the list in setTemplates can
		// select the none entry, which applyTemplate ignores.
		messageTemplateComboBox.addItemListener(this::itemStateChanged);

	}

	private void closeButtonActionListener(final ActionEvent event) {
		this.hideDialog();
	}

	private void itemStateChanged(final ItemEvent event) {
		// Reacts only to the newly selected item, not to the deselection event that comes with
		// each change.
		if (event.getStateChange() == ItemEvent.SELECTED) this.applyTemplate();
	}

	@Override
	public void setDialogTitle(String title) {
		super.setTitle(title);
	}

	@Override
	public void setLogLevels(final Level[] logLevels) {
		// Each setter clears its combo first, so calling it again replaces the choices rather than
		// appending to them.
		this.messageTypeComboBox.removeAllItems();
		for (Level logLevel : logLevels) {
			this.messageTypeComboBox.addItem(logLevel);
		}
	}

	@Override
	public void setTemplates(final MessageTemplateComplexType[] templates) {
		this.messageTemplates = templates;

		// fill messageTemplateComboBox
		this.messageTemplateComboBox.removeAllItems();
		// The none entry goes first, so list index i+1 maps to messageTemplates[i].
		this.messageTemplateComboBox.addItem(this.templateNone);
		for (MessageTemplateComplexType messageTemplate : messageTemplates) {
			this.messageTemplateComboBox.addItem(messageTemplate.getId());
		}
	}

	@Override
	public void setUsers(final String[] users) {
		this.userComboBox.removeAllItems();
		for (String user : users) {
			this.userComboBox.addItem(user);
		}
	}

	@Override
	public void setEventCodes(final LogEntryEventCode[] logEntryEventCodes) {
		this.eventCodeComboBox.removeAllItems();
		for (LogEntryEventCode logEntryEventCode : logEntryEventCodes) {
			this.eventCodeComboBox.addItem(logEntryEventCode);
		}
	}

	private void applyTemplate() {
		int index = this.messageTemplateComboBox.getSelectedIndex();
		// Index 0 is the none entry and -1 means no selection, and neither changes the text; for
		// example, index 2 uses messageTemplates[1].
		if (index < 1) return;
		MessageElements messageElements = this.messageTemplates[index - 1].getMessageElements();
		// A template without message elements or without a message leaves the current text
		// untouched.
		if (messageElements == null) return;
		String message = messageElements.getMessage();
		if (message == null) return;
		this.messageTextEditorPane.setText(message);
	}

	private void applyButtonActionPerformed(final ActionEvent event) {
		// A missing level, template or user makes Apply return without any feedback, while a
		// missing event code becomes NONE below.
		Level messageLogLevel = (Level) this.messageTypeComboBox.getSelectedItem();
		if (messageLogLevel == null) return;
		String messageTemplate = (String) this.messageTemplateComboBox.getSelectedItem();
		if (messageTemplate == null) return;
		String user = (String) this.userComboBox.getSelectedItem();
		if (user == null) return;
		LogEntryEventCode eventCode = (LogEntryEventCode) this.eventCodeComboBox.getSelectedItem();
		if (eventCode == null) eventCode = LogEntryEventCode.NONE;
		logTime = this.timeChooser.getDate().getTime();
		String message = this.messageTextEditorPane.getText().trim();

		// Built before validation, so result is updated even when the empty-entry notice below is
		// shown and no apply event is sent; the none template is stored as an empty template id.
		result = new LogEntriesCreatorResult(this.logTime, messageLogLevel.toString(), user, messageTemplate.equalsIgnoreCase(this.templateNone) ? "" : messageTemplate, message, eventCode);

		// An entry needs text or a chosen template; with neither, the user is told and the
		// listener is not called.
		if (message.isEmpty() && messageTemplate.equalsIgnoreCase(this.templateNone)) {
			JOptionPane.showMessageDialog(this, messages.getString("LogEntriesCreationDialog.NoTemplateNoTextEntered"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
		} else if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, 1, "apply"));
			// After notifying, the text and template are reset for the next entry, while level,
			// user, event code and time stay as chosen.
			this.messageTextEditorPane.setText("");
			this.messageTemplateComboBox.setSelectedItem(this.templateNone);
		}
	}

	@Override
	public LogEntriesCreatorResult[] getResult() {
		// Always a single-element array holding the last built result, or NONE before the first
		// Apply.
		return new LogEntriesCreatorResult[] { result };
	}
}
