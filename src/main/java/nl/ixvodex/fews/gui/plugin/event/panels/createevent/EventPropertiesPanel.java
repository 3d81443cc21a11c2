/*
 * A form panel for the properties of a new archive event: area, start and end time, event type,
 * name and description. It is laid out with one SpringLayout on an inner panel. The constructor
 * builds the area, time and type, and name rows in that order, because later constraints anchor to
 * components made earlier. Changing the area or either time clears the shared SummaryPanel, and an
 * area change also sends a "download" action to the caller's listener. Every field except the area
 * box starts disabled until enableFields is called.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.createevent;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.gui.plugin.event.panels.SummaryPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

@SuppressWarnings("rawtypes")
class EventPropertiesPanel extends JPanel {

    /**
     * Holds a "none" placeholder at index 0 followed by the archive's configured areas.
     */
    private JComboBox<Area> areaComboBox;
    private JDateChooser startTimeChooser;
    private JDateChooser endTimeChooser;
    /**
     * Raw combo box over the archive event types, which is why the class suppresses rawtypes and
     * setEventType suppresses unchecked.
     */
    private JComboBox eventTypesComboBox;
    private JTextField nameField;
    private JTextField descriptionField;
    /**
     * Caller's listener, told through a "download" command whenever the user picks a different
     * area.
     */
    private final ActionListener actionListener;
    private final SummaryPanel summaryPanel;
    /**
     * While true, the area and time listeners return at once. It is set during construction so
     * that the initial setSelectedIndex and setDate calls do not reset the summary or trigger a
     * download.
     */
    private boolean disableEvents = true;

    EventPropertiesPanel(SummaryPanel summaryPanel, ArchiveServer archiveServer, long initialDate, FastDateFormat dateFormat,
            ActionListener actionListener) {
        super();
        this.disableEvents = true;
        this.actionListener = actionListener;
        this.summaryPanel = summaryPanel;

        JPanel contentPanel = new JPanel();
        SpringLayout contentPanelLayout = new SpringLayout();
        contentPanel.setLayout(contentPanelLayout);

        // Area components must be created first: the event type label is positioned east of
        // areaComboBox, and the description label east of startTimeChooser, so this call order
        // cannot be swapped.
        addAreaComponents(archiveServer.getArchiveConfig().getAreas().toArray(), contentPanel, contentPanelLayout);
        addEventTypesAndDates(archiveServer, initialDate, dateFormat, contentPanel, contentPanelLayout);
        addNameAndDescription(contentPanel, contentPanelLayout);

        // fields stay disabled until enableFields is called
        startTimeChooser.setEnabled(false);
        endTimeChooser.setEnabled(false);
        eventTypesComboBox.setEnabled(false);
        nameField.setEnabled(false);
        descriptionField.setEnabled(false);

        setLayout(new BorderLayout());
        add(contentPanel);
        // Listeners only start reacting from here on, after all initial values are in place.
        this.disableEvents = false;
    }

    /**
     * Selecting an area this way fires the area listener, so after construction it also resets the
     * summary and sends the download action.
     */
    public void setSelectedArea(Area area) {
        areaComboBox.setSelectedItem(area);
    }

    private void addNameAndDescription(JPanel contentPanel, SpringLayout contentPanelLayout) {
        JLabel nameLabel = MnemonicUtils.createLabel(Messages.get("Global.Name"));
        nameField = new JTextField("", 20);

        JLabel descriptionLabel = MnemonicUtils.createLabel(Messages.get("Global.Description"));
        descriptionField = new JTextField("", 20);

        contentPanelLayout.putConstraint(SpringLayout.EAST, nameLabel, 0, SpringLayout.EAST, descriptionLabel);
        // Name row is anchored to the top of this outer panel, not contentPanel, with its label
        // right-aligned to the description label.
        contentPanelLayout.putConstraint(SpringLayout.NORTH, nameLabel, 5, SpringLayout.NORTH, this);
        contentPanelLayout.putConstraint(SpringLayout.WEST, nameField, 5, SpringLayout.EAST, nameLabel);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, nameField, 5, SpringLayout.NORTH, this);

        // Description row sits below the name field and starts east of the start time chooser.
        contentPanelLayout.putConstraint(SpringLayout.WEST, descriptionLabel, 5, SpringLayout.EAST, startTimeChooser);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, descriptionLabel, 5, SpringLayout.SOUTH, nameField);
        contentPanelLayout.putConstraint(SpringLayout.WEST, descriptionField, 5, SpringLayout.EAST, descriptionLabel);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, descriptionField, 5, SpringLayout.SOUTH, nameField);

        contentPanel.add(nameLabel);
        contentPanel.add(nameField);
        contentPanel.add(descriptionLabel);
        contentPanel.add(descriptionField);
    }

    private void addEventTypesAndDates(ArchiveServer archiveServer, long initialDate, FastDateFormat dateFormat, JPanel contentPanel,
            SpringLayout contentPanelLayout) {
        JLabel eventTypesLabel = MnemonicUtils.createLabel(Messages.get("Global.EventTypes"));
        ArchiveEventType[] types = archiveServer.getArchiveConfig().getArchiveEventTypes().toArray();
        // Items come straight from the archive configuration in its order; nothing is selected
        // explicitly, so the model's default selection applies.
        eventTypesComboBox = new JComboBox(types);

        JLabel startTimeLabel = MnemonicUtils.createLabel(Messages.get("Global.StartTime"));
        // Each time editor steps in fifteen-minute increments through SpinnerTimeStepDateModel and
        // displays dates with the given dateFormat.
        JSpinnerDateEditor startTimeEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES),
                dateFormat);
        startTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), startTimeEditor);
        // The default start lies ten maximum day steps before initialDate, so the initial window
        // ends at initialDate and covers roughly the preceding ten days.
        startTimeChooser.setDate(new Date(initialDate - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10));
        // Editing the start time invalidates what the summary shows, so its data is cleared,
        // except during construction.
        startTimeEditor.addChangeListener(event -> {
            if (disableEvents)
                return;
            summaryPanel.resetData();
        });

        JLabel endTimeLabel = MnemonicUtils.createLabel(Messages.get("Global.EndTime"));
        JSpinnerDateEditor endTimeEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES),
                dateFormat);
        endTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), endTimeEditor);
        endTimeChooser.setDate(new Date(initialDate));
        endTimeEditor.addChangeListener(event -> {
            if (disableEvents)
                return;
            summaryPanel.resetData();
        });

        // Time labels are right-aligned to the event type label's east edge, so the three labels
        // in this block line up at their right side.
        contentPanelLayout.putConstraint(SpringLayout.EAST, startTimeLabel, 0, SpringLayout.EAST, eventTypesLabel);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.NORTH, contentPanel);
        contentPanelLayout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, startTimeChooser, 5, SpringLayout.NORTH, contentPanel);

        contentPanelLayout.putConstraint(SpringLayout.EAST, endTimeLabel, 0, SpringLayout.EAST, eventTypesLabel);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, endTimeLabel, 5, SpringLayout.SOUTH, startTimeChooser);
        contentPanelLayout.putConstraint(SpringLayout.WEST, endTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, endTimeChooser, 5, SpringLayout.SOUTH, startTimeChooser);

        // Event type row starts east of the area combo box and below the end time chooser.
        contentPanelLayout.putConstraint(SpringLayout.WEST, eventTypesLabel, 5, SpringLayout.EAST, areaComboBox);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, eventTypesLabel, 5, SpringLayout.SOUTH, endTimeChooser);
        contentPanelLayout.putConstraint(SpringLayout.WEST, eventTypesComboBox, 5, SpringLayout.EAST, eventTypesLabel);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, eventTypesComboBox, 5, SpringLayout.SOUTH, endTimeChooser);

        contentPanel.add(startTimeLabel);
        contentPanel.add(startTimeChooser);
        contentPanel.add(endTimeLabel);
        contentPanel.add(endTimeChooser);
        contentPanel.add(eventTypesLabel);
        contentPanel.add(eventTypesComboBox);
    }

    private void addAreaComponents(Area[] archiveAreas, JPanel contentPanel, SpringLayout contentPanelLayout) {
        JLabel areaLabel = MnemonicUtils.createLabel(Messages.get("Global.Area"));
        // The model is filled from the array, and the placeholder is then inserted at the front.
        // If the archive has no areas, the placeholder is the only entry.
        DefaultComboBoxModel<Area> model = new DefaultComboBoxModel<>(archiveAreas);
        areaComboBox = new JComboBox<>(model);
        String noAreaSelected = Messages.get("Global.NoAreaSelected");
        // Placeholder area with id "none" and a localized label. getAreaId returns "none" while it
        // is selected.
        model.insertElementAt(new Area("none", noAreaSelected), 0);
        // Registered before setSelectedIndex(0), so that call does fire this listener, but
        // disableEvents is still true and suppresses it.
        areaComboBox.addActionListener(event -> {
            if (disableEvents)
                return;
            summaryPanel.resetData();
            // Passes the combo box as source, id 0 and command "download" to the caller's
            // listener.
            actionListener.actionPerformed(new ActionEvent(areaComboBox, 0, "download"));
        });
        // Makes the placeholder the selected item rather than the first real area the model would
        // otherwise hold.
        areaComboBox.setSelectedIndex(0);

        contentPanelLayout.putConstraint(SpringLayout.WEST, areaLabel, 5, SpringLayout.WEST, this);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, areaLabel, 5, SpringLayout.NORTH, this);

        contentPanelLayout.putConstraint(SpringLayout.WEST, areaComboBox, 5, SpringLayout.EAST, areaLabel);
        contentPanelLayout.putConstraint(SpringLayout.NORTH, areaComboBox, 5, SpringLayout.NORTH, this);

        contentPanel.add(areaLabel);
        contentPanel.add(areaComboBox);
    }

    /**
     * Name and description follow enableTime, not enableTypes. The area combo box is never touched
     * here and stays enabled.
     */
    public void enableFields(boolean enableTime, boolean enableTypes) {
        startTimeChooser.setEnabled(enableTime);
        endTimeChooser.setEnabled(enableTime);
        eventTypesComboBox.setEnabled(enableTypes);
        nameField.setEnabled(enableTime);
        descriptionField.setEnabled(enableTime);
    }

    /**
     * Returns the id of the selected Area, which is "none" for the placeholder, or null when
     * nothing is selected.
     */
    public String getAreaId() {
        Object item = areaComboBox.getSelectedItem();
        if (item == null)
            return null;
        return ((Area) item).getAreaId();
    }

    public String getEventName() {
        return nameField.getText();
    }

    public String getDescription() {
        return descriptionField.getText();
    }

    /**
     * Dereferences the chooser's date to return epoch milliseconds.
     */
    public long getStartTime() {
        return startTimeChooser.getDate().getTime();
    }

    public long getEndTime() {
        return endTimeChooser.getDate().getTime();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(200, 100);
    }

    public void setEventName(String name) {
        nameField.setText(name);
    }

    @SuppressWarnings("unused")
    public void setDescription(String description) {
        descriptionField.setText(description);
    }

    public void setStartTime(long startTime) {
        startTimeChooser.setDate(new Date(startTime));
    }

    public void setEndTime(long endTime) {
        endTimeChooser.setDate(new Date(endTime));
    }

    @SuppressWarnings("unchecked")
    public void setEventType(ArchiveEventType eventType) {
        eventTypesComboBox.setSelectedItem(eventType);
    }

    public ArchiveEventType getEventType() {
        return (ArchiveEventType) eventTypesComboBox.getSelectedItem();
    }
}
