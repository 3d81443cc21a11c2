/*
 * Builds a modeless dialog that turns configured note groups into a batch of log entries. The
 * constructor indexes event codes and message templates by id and converts the note-group
 * configuration into NoteGroup objects holding TextNote and NoteChoiceGroup items. It then builds
 * the layout and shows itself. Selecting a group in the combo box rebuilds the notes area with one
 * editor or choice panel per item, and notePanels tracks those panels. Apply reads the user, the
 * time and each panel, stores the entries in result and fires an "apply" event, after which the
 * listener can call getResult; closing fires "cancel" and only hides the window.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor.multipleforecasternotesmaker;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.MessageTemplateComplexType;
import nl.ixvodex.fews.castor.MultipleForecasterNotesMakerComplexType;
import nl.ixvodex.fews.castor.NoteChoiceComplexType;
import nl.ixvodex.fews.castor.NoteChoiceGroupComplexType;
import nl.ixvodex.fews.castor.NoteComplexType;
import nl.ixvodex.fews.castor.NoteGroupComplexType;
import nl.ixvodex.fews.castor.NoteGroupComplexTypeItem;
import nl.ixvodex.fews.castor.TextNoteComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.systemmonitor.LogEntriesCreator;
import nl.ixvodex.fews.gui.plugin.systemmonitor.LogEntriesCreatorResult;
import nl.ixvodex.fews.gui.plugin.systemmonitor.LogEntryEventCode;
import nl.ixvodex.fews.gui.plugin.systemmonitor.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import com.borland.jbcl.layout.VerticalFlowLayout;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MultipleLogEntriesCreationDialog extends JDisposableDialog implements LogEntriesCreator{

    private static final Logger log = LogManager.getLogger();
	private final FastDateFormat dateFormat;
	private final Map<String, MessageTemplateComplexType> templateMap;
	private final Map<String, LogEntryEventCode> eventCodeMap;
	private final String[] users;
	private final NoteGroup[] noteGroups;

	private final JPanel notesContainer = new JPanel();
	private final JComboBox<String> userComboBox = new JComboBox<>();
	private final JComboBox<NoteGroup> noteGroupComboBox = new JComboBox<>();

	/**
	 * Panels currently shown in notesContainer, in item order; apply walks this list, so it must
	 * be rebuilt together with the container.
	 */
	private final ArrayList<JPanel> notePanels = new ArrayList<>(10);

	JDateChooser timeChooser = new JDateChooser(new Date(VirtualTime.currentTimeMillis()));

	private ActionListener actionListener = null;
    /**
     * Event time in milliseconds; each apply overwrites it with the chooser's date.
     */
    private long logTime = VirtualTime.currentTimeMillis();
	/**
	 * Entries from the latest apply; empty until the first apply, then replaced as a whole, not
	 * appended to, on each apply.
	 */
	private LogEntriesCreatorResult[] result = LogEntriesCreatorResult.clasz.emptyArray();

	public MultipleLogEntriesCreationDialog(Window parent, String title, FastDateFormat dateFormat, long logTime,
                                            LogEntryEventCode[] eventCodes, String[] users, MessageTemplateComplexType[] templates,
                                            MultipleForecasterNotesMakerComplexType notesMaker) {
		super(parent, Dialog.ModalityType.MODELESS);

		setTitle(title);
		setIconImages(FewsIcons.getFewsIcons());
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.dateFormat = dateFormat;
		this.users = users;
		this.eventCodeMap = createEventCodeMap(eventCodes);
		// Order matters: templateMap must exist before createNoteGroupsFromCastor runs, because
		// that method looks templates up while converting notes.
		this.templateMap = createTemplateMap(templates);
		this.noteGroups = createNoteGroupsFromCastor(notesMaker);
		this.logTime = logTime;

		// The close button does nothing by itself because of DO_NOTHING_ON_CLOSE; this adapter
		// routes it to hideDialog, so closing fires "cancel" and keeps the dialog for reuse
		// through showDialog.
		addWindowListener(new WindowClosingAdapter(event -> this.hideDialog()));
		// The dialog becomes visible before the constructor returns, and any exception thrown
		// while building the layout is rethrown unchecked.
		try {
			init();
			pack();
			WindowUtils.centerToScreen(this);
			setVisible(true);
		}
		catch (Exception e) { throw new RuntimeException(e); }
	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one; apply does nothing
	 * while no listener is set.
	 */
	public void setActionListener(ActionListener actionListener) {
		if (actionListener == null) throw new IllegalArgumentException("actionListener == null");
		this.actionListener = actionListener;
	}

	/**
	 * Notifies the listener with id 0 and command "cancel", then hides. The dialog is not
	 * disposed, so the current group and any typed text are still there when it is shown again.
	 */
	public void hideDialog() {
		if (actionListener != null) actionListener.actionPerformed(new ActionEvent(this, 0, "cancel"));
		setVisible(false);
	}

	/**
	 * Keeps logTime and the chooser in step; apply later reads the time back from the chooser
	 * rather than from logTime.
	 */
	public void updateEventTime(long logTime) {
		this.logTime = logTime;
		timeChooser.setDate(new Date(this.logTime));
	}

	public void showDialog() {
		WindowUtils.centerToScreen(this);
		setVisible(true);
	}

	// LogEntriesCreator methods
	public void dispose() {
		// With the listener dropped, later hide calls fire no event.
		actionListener = null;
		super.dispose();
	}

	public void setDialogTitle(String title) { super.setTitle(title); }
	public void setTemplates(MessageTemplateComplexType[] types) { }

	/**
	 * Replaces the user list; when the combo box is empty, JComboBox selects the first user added.
	 */
	public void setUsers(String[] userNames) {
		userComboBox.removeAllItems();
		for (String user : userNames) userComboBox.addItem(user);
	}
	public void setEventCodes(LogEntryEventCode[] codes) { }
    public void setLogLevels(Level[] levels) { }
    public LogEntriesCreatorResult[] getResult() { return result; }

	private void init() throws Exception {
		notesContainer.setLayout(new VerticalFlowLayout());

		// HeaderPanel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new GridBagLayout());
		// The chooser edits through a spinner that steps by one minute and shows dates in the
		// dialog's own format.
		FewsSpinnerDateEditor editor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE), dateFormat);
		timeChooser = new JDateChooser(null, null, dateFormat.toPattern(), editor);
		timeChooser.setDateFormatString(dateFormat.toPattern());
		timeChooser.setDate(new Date(logTime));

		for (String user : users) userComboBox.addItem(user);
		for (NoteGroup noteGroup : noteGroups) noteGroupComboBox.addItem(noteGroup);

		JLabel timeLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageTime"));
		JLabel userLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageUser"));
		JLabel eventTypeLabel = MnemonicUtils.createLabel(Messages.get("LogEntriesCreationDialog.MessageEventType"));
		// Header grid: one row each for user, time and note group, with labels in column 0 and
		// controls spanning columns 1 and 2; the ipady of 20 on the labels sets each row's height.
		int row = 0;
		headerPanel.add(userLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 20));
		headerPanel.add(userComboBox, new GridBagConstraints(1, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		row++;
		headerPanel.add(timeLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 20));
		headerPanel.add(timeChooser, new GridBagConstraints(1, row, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		row++;
		headerPanel.add(eventTypeLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 20));
		headerPanel.add(noteGroupComboBox, new GridBagConstraints(1, row, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		mainPanel.add(headerPanel, BorderLayout.NORTH);
		mainPanel.add(notesContainer, BorderLayout.CENTER);

		// Buttons
		JButtonPanel buttonPanel = new JButtonPanel(super.rootPane);
		// Ctrl+A triggers apply, and the close button goes through hideDialog just like the window
		// button.
		buttonPanel.addButton(this::applyButtonActionPerformed, Messages.get("LogEntriesCreationDialog.ApplyButton"), KeyStrokes.CTRL_A);
		buttonPanel.addCloseButton(this::closeButtonActionListener);
		buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 4, "System Monitor"));

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The first group is loaded directly, before the listener is attached, so the notes area
		// is filled on first display without waiting for a selection event.
		applyNoteGroup();
		noteGroupComboBox.addItemListener(this::itemStateChanged);
	}


	/**
	 * Indexes templates by id. The assert flags a duplicate id only when assertions are enabled;
	 * otherwise a later template with the same id replaces the earlier one.
	 */
	private static Map createTemplateMap(MessageTemplateComplexType[] types) {
		Map<String, MessageTemplateComplexType> map = new HashMap<>(types.length);
		for (MessageTemplateComplexType type : types) {
			MessageTemplateComplexType previous = map.put(type.getId(), type);
			assert previous == null;
		}
		return map;
	}

	/**
	 * Same indexing for event codes; with assertions off, a duplicate id keeps the last code.
	 */
	private static Map createEventCodeMap(LogEntryEventCode[] codes) {
		Map<String, LogEntryEventCode> map = new HashMap<>(codes.length);
		for (LogEntryEventCode code : codes) {
			LogEntryEventCode previous = map.put(code.getId(), code);
			assert previous == null;
		}
		return map;
	}


	/**
	 * The combo box fires DESELECTED for the old item and SELECTED for the new one; reacting only
	 * to SELECTED rebuilds the notes once per change.
	 */
	private void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) applyNoteGroup();
	}

	private void applyNoteGroup() {loadGroupNotes((NoteGroup) noteGroupComboBox.getSelectedItem());}

	/**
	 * Discards all current panels and builds new ones from the group's items in order: a TextNote
	 * gets a text editor and a NoteChoiceGroup gets radio-button rows. Text typed but not applied
	 * is lost, unless an earlier apply stored it in a keepText note. pack resizes the dialog to
	 * fit the new contents.
	 */
	private void loadGroupNotes(NoteGroup group) {
		notePanels.clear();
		notesContainer.removeAll();

		for (Object item : group.items) {
			if (item instanceof TextNote) {
				NoteTextEditorPanel textPanel = new NoteTextEditorPanel((TextNote) item);
				notesContainer.add(textPanel);
				notePanels.add(textPanel);
			}
			if (item instanceof NoteChoiceGroup) {
				NoteChoicePanel choicePanel = new NoteChoicePanel((NoteChoiceGroup) item);
				notesContainer.add(choicePanel);
				notePanels.add(choicePanel);
			}
		}
		pack();
	}

	private void closeButtonActionListener(ActionEvent event) { hideDialog(); }

	/**
	 * Produces one entry per text note and one per selected radio button, all with level INFO, the
	 * selected user and the chooser time. Nothing happens if no listener is set or the chooser
	 * holds no date.
	 */
	private void applyButtonActionPerformed(ActionEvent event) {
		if (actionListener == null) return;
		Date logDate = timeChooser.getDate();
		if (logDate == null)
			return;
		logTime = logDate.getTime();
		Level level = Level.INFO;
		String selectedItem = (String) userComboBox.getSelectedItem();
		ArrayList<LogEntriesCreatorResult> results = new ArrayList<>(10);

		for (JPanel panel : notePanels) {
			if (panel instanceof NoteTextEditorPanel) {
				NoteTextEditorPanel editorPanel = (NoteTextEditorPanel) panel;
				TextNote note = editorPanel.getNote();
				// A note whose event code or template id is not configured is logged and skipped,
				// so the batch can hold fewer entries than there are panels.
				LogEntryEventCode code = eventCodeMap.get(note.getEventCodeId());
				if (code == null) {
                    log.error("eventCodeId  '" + note.getEventCodeId() + "' configured inside <multipleForecasterNotesMaker> does not exists !");
                    continue;
                }

				MessageTemplateComplexType template = templateMap.get(note.getMessageTemplateId());
				if (template == null) {
                    log.error("messageTemplateId '" + note.getMessageTemplateId() + "' configured inside <multipleForecasterNotesMaker> does not exists !");
                    continue;
                }

				String text = editorPanel.getText();
				// The stored text becomes the initial content when this note's panel is built
				// again, for example after switching to another group and back.
				if (note.keepText()) note.setText(text);

				results.add(new LogEntriesCreatorResult(logTime, level, selectedItem, template.getId(), text, code));
			}
			else if (panel instanceof NoteChoicePanel) {
				NoteChoicePanel choicePanel = (NoteChoicePanel) panel;
				for (NoteComplexType choice : choicePanel.getSelectedNotes()) {
					LogEntryEventCode code = eventCodeMap.get(choice.getEventCodeId());
					if (code == null) {
						log.error("eventCodeId  '" + choice.getEventCodeId() + "' configured inside <multipleForecasterNotesMaker> does not exists !");
						continue;
					}

					MessageTemplateComplexType template = templateMap.get(choice.getMessageTemplateId());
					if (template == null) {
						log.error("messageTemplateId '" + choice.getMessageTemplateId() + "' configured inside <multipleForecasterNotesMaker> does not exists !");
						continue;
					}
					// Choice entries carry the template's fixed message text; the user types
					// nothing for them.
					results.add(new LogEntriesCreatorResult(logTime, level, selectedItem, template.getId(), template.getMessageElements().getMessage(), code));
				}
			}
		}

		// The result is set before the event fires, so the listener can read it through getResult
		// while handling "apply".
		result = LogEntriesCreatorResult.clasz.newArrayFrom(results);
		actionListener.actionPerformed(new ActionEvent(this, 1, "apply"));
	}

	/**
	 * Converts each configured note group into a NoteGroup. An item with a note becomes a TextNote
	 * bound to its message template, and a note whose template id is unknown is logged and left
	 * out of its group. Any other item is taken as a note choice group.
	 */
	private NoteGroup[] createNoteGroupsFromCastor(MultipleForecasterNotesMakerComplexType castor) {
		ArrayList<NoteGroup> groups = new ArrayList<>(castor.getNoteGroupCount());

		for (NoteGroupComplexType group : castor.getNoteGroup()) {
			NoteGroupComplexTypeItem[] items = group.getNoteGroupComplexTypeItem();
			ArrayList<Object> noteItems = new ArrayList<>(items.length);

			for (NoteGroupComplexTypeItem item : items) {
				if(item.getNote() != null) {
                    MessageTemplateComplexType template = templateMap.get(item.getNote().getMessageTemplateId());
                    if (template == null) {
                        log.error("messageTemplateId '" + item.getNote().getMessageTemplateId() + "' configured inside <multipleForecasterNotesMaker> does not exists !");
                        continue;
                    }
                    noteItems.add(new TextNote(item.getNote(), template));
                }
				else noteItems.add(new NoteChoiceGroup(item.getNoteChoiceGroup()));
			}
			groups.add(new NoteGroup(group.getName(), noteItems.toArray(new Object[groups.size()])));
		}
		return groups.toArray(new NoteGroup[groups.size()]);
	}

	/**
	 * Combo-box entry whose toString supplies the displayed group name; items holds TextNote and
	 * NoteChoiceGroup objects in configured order.
	 */
	public static class NoteGroup {
		private final String name;
		private final Object[] items;

		NoteGroup(String name, Object[] items) {
			this.name = name;
			this.items = items;
		}

		public String toString() { return name; }
	}

	/**
	 * Wraps a configured choice group; in NoteChoicePanel each of its NoteChoiceComplexType
	 * entries becomes one row of radio buttons.
	 */
	public static class NoteChoiceGroup {
		private final NoteChoiceGroupComplexType castor;

		NoteChoiceGroup(NoteChoiceGroupComplexType castor) {
			this.castor = castor;
		}
		public String getName() { return castor.getName(); }
		public NoteChoiceComplexType[] getNoteChoice() { return castor.getNoteChoice(); }
		public String toString() { return castor.getName(); }
	}

	/**
	 * Pairs a configured note with its resolved template. text stays null until an apply stores
	 * kept text, and it outlives the panels, which are rebuilt on each group change.
	 */
	public static class Note {
		private final NoteComplexType castor;
		private final MessageTemplateComplexType template;
		private String text = null;

		Note(NoteComplexType castor, MessageTemplateComplexType template) {
			this.castor = castor;
			this.template = template;
		}

		public String getName() { return castor.getName(); }
		public MessageTemplateComplexType getTemplate() {return template;}
		public String getEventCodeId() { return castor.getEventCodeId(); }
		public String getMessageTemplateId() { return castor.getMessageTemplateId(); }
		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
	}

	public static class TextNote extends Note {
		private final TextNoteComplexType castor;

		TextNote(NoteComplexType type, MessageTemplateComplexType template) {
			super(type, template);
			// Rejects any configuration that is not a text note, so the cast below holds.
			if(!(type instanceof TextNoteComplexType)) throw new IllegalArgumentException("castor is not instance of TextNoteComplexType");
			castor = (TextNoteComplexType) type;
		}

		public boolean keepText() { return castor.getKeepText(); }
		/**
		 * -1 means no limit is configured; NoteTextEditorPanel installs a size filter only when
		 * one of these values is positive.
		 */
		public int getMaxLines() { return castor.hasMaxNumberOfLines() ? castor.getMaxNumberOfLines() : -1; }
		public int getMaxCharInLine() { return castor.hasMaxNumberOfCharactersInLine() ? castor.getMaxNumberOfCharactersInLine() : -1; }
	}
}
