/*
 * Panel for entering event search criteria, namely area, level threshold and start and end time,
 * with a toolbar on its left. The toolbar buttons do not act themselves: each forwards a new
 * ActionEvent with a fixed command string to the ActionListener given at construction. The getters
 * turn the current selections into an area id, a LevelThreshold or null, and epoch milliseconds
 * for the two times. The three download buttons start disabled and are switched by
 * enableDownloadButtons.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.searchevent;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.archive.config.Area;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * Selection panel with all event search parameters like area/catchment, threshold,
 * and minimum and maximum event time.
 */
class EventSearchSelectionPanel extends JPanel {

    private JDateChooser startTimeChooser;
    private JDateChooser endTimeChooser;
    /**
     * Index 0 holds a plain message string meaning no threshold; the other items are
     * LevelThreshold objects.
     */
    private final JComboBox levelThresholdComboBox;
    /**
     * Index 0 holds a placeholder Area created with the id argument "none"; the given areas follow
     * it.
     */
    private final JComboBox<Area> catchmentComboBox;
    /**
     * Receives every forwarded toolbar command; it is set once in the constructor.
     */
    private ActionListener actionListener = null;
    private final WorkflowDescriptor workflowDescriptor;
    /**
     * True while the constructor runs and set false at its end; only the search listener checks it
     * and ignores clicks until construction has finished.
     */
    private boolean disableEvents = true;
    private final JToolBarPlus toolBar;
    private final boolean disableDownloadButtons;

    EventSearchSelectionPanel(ActionListener actionListener, FastDateFormat dateFormat, long defaultEndTime,
                              List<LevelThreshold> levelThresholds, Area[] areas, boolean disableDownloadButtons,
                              WorkflowDescriptor workflowDescriptor) {
        this.actionListener = actionListener;
        this.disableDownloadButtons = disableDownloadButtons;
        this.workflowDescriptor = workflowDescriptor;

        JLabel catchmentLabel = MnemonicUtils.createLabel(Messages.get("Global.Area"));
        // The model copies the areas array, so inserting the placeholder leaves the caller's array
        // unchanged.
        DefaultComboBoxModel model = new DefaultComboBoxModel<>(areas);
        String noAreaSelected = Messages.get("Global.NoAreaSelected");
        final Area e = new Area("none", noAreaSelected);
        model.insertElementAt(e, 0);
        catchmentComboBox = new JComboBox(model);
        // Needed because the model had already selected the first given area before the
        // placeholder was inserted.
        catchmentComboBox.setSelectedIndex(0);

        JLabel thresholdLabel = MnemonicUtils.createLabel(Messages.get("Global.Thresholds"));
        levelThresholdComboBox = new JComboBox();
        // The string entry comes first and is selected by default, so getSelectedThreshold returns
        // null until a LevelThreshold is picked.
        levelThresholdComboBox.addItem(Messages.get("SearchEventPanel.noThreshold"));
        for (LevelThreshold levelThreshold : levelThresholds)
            levelThresholdComboBox.addItem(levelThreshold);

        JLabel startTimeLabel = MnemonicUtils.createLabel(Messages.get("Global.StartTime"));
        JLabel endTimeLabel = MnemonicUtils.createLabel(Messages.get("Global.EndTime"));

        // Both choosers must exist before the layout constraints below refer to them.
        createStartTimeChooser(dateFormat);
        createEndTimeChooser(dateFormat, defaultEndTime);

        SpringLayout layout = new SpringLayout();
        JPanel panel = new JPanel();
        panel.setLayout(layout);

        // The constraints form a grid: area label and combo sit on the top row beside the start
        // time, the end time sits below the start time, and the threshold row sits below the end
        // time.
        layout.putConstraint(SpringLayout.WEST, catchmentLabel, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, catchmentLabel, 5, SpringLayout.NORTH, this);
        panel.add(catchmentLabel);

        layout.putConstraint(SpringLayout.WEST, catchmentComboBox, 5, SpringLayout.EAST, catchmentLabel);
        layout.putConstraint(SpringLayout.NORTH, catchmentComboBox, 5, SpringLayout.NORTH, this);
        panel.add(catchmentComboBox);

        // Time labels are right-aligned to the threshold label and the choosers left-aligned to
        // the threshold combo, so times and threshold share one column.
        layout.putConstraint(SpringLayout.EAST, startTimeLabel, 0, SpringLayout.EAST, thresholdLabel);
        layout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.NORTH, this);
        panel.add(startTimeLabel);

        layout.putConstraint(SpringLayout.WEST, startTimeChooser, 0, SpringLayout.WEST, levelThresholdComboBox);
        layout.putConstraint(SpringLayout.NORTH, startTimeChooser, 5, SpringLayout.NORTH, this);
        panel.add(startTimeChooser);

        layout.putConstraint(SpringLayout.EAST, endTimeLabel, 0, SpringLayout.EAST, thresholdLabel);
        layout.putConstraint(SpringLayout.NORTH, endTimeLabel, 5, SpringLayout.SOUTH, startTimeChooser);
        panel.add(endTimeLabel);

        layout.putConstraint(SpringLayout.WEST, endTimeChooser, 0, SpringLayout.WEST, levelThresholdComboBox);
        layout.putConstraint(SpringLayout.NORTH, endTimeChooser, 5, SpringLayout.SOUTH, startTimeChooser);
        panel.add(endTimeChooser);

        // The threshold label starts right of the area combo, which fixes the horizontal position
        // of the whole right-hand column.
        layout.putConstraint(SpringLayout.WEST, thresholdLabel, 5, SpringLayout.EAST, catchmentComboBox);
        layout.putConstraint(SpringLayout.NORTH, thresholdLabel, 5, SpringLayout.SOUTH, endTimeChooser);
        panel.add(thresholdLabel);

        layout.putConstraint(SpringLayout.WEST, levelThresholdComboBox, 5, SpringLayout.EAST, thresholdLabel);
        layout.putConstraint(SpringLayout.NORTH, levelThresholdComboBox, 5, SpringLayout.SOUTH, endTimeChooser);
        panel.add(levelThresholdComboBox);

        panel.setPreferredSize(new Dimension(900, 450));

        this.setLayout(new BorderLayout());
        // The toolbar uses the listener fields, which Java initialises before the constructor body
        // runs, so they are not null here.
        toolBar = initToolBar();
        JPanel mainPanel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(Messages.get("SearchEventPanel.searchEvent")));
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(toolBar, BorderLayout.WEST);
        mainPanel.add(panel, BorderLayout.CENTER);

        this.add(mainPanel, BorderLayout.CENTER);

        disableEvents = false;
    }

    public void setSelectedArea(Area area) {
        catchmentComboBox.setSelectedItem(area);
    }

    /**
     * Returns the id of the selected Area, so the placeholder yields its own id rather than null;
     * null comes only when nothing is selected.
     */
    public String getSelectedArea() {
        final Object selectedItem = catchmentComboBox.getSelectedItem();
        if (selectedItem == null)
            return null;
        return ((Area) selectedItem).getAreaId();
    }

    /**
     * Null both for no selection and for the no-threshold string entry.
     */
    public LevelThreshold getSelectedThreshold() {
        final Object o = levelThresholdComboBox.getSelectedItem();
        if (o == null)
            return null;
        if (o instanceof LevelThreshold) {
            return ((LevelThreshold) o);
        }
        return null;
    }

    /**
     * Epoch milliseconds of the chooser's current date; getEndTime works the same way.
     */
    public long getStartTime() {
        return startTimeChooser.getDate().getTime();
    }

    public long getEndTime() {
        return endTimeChooser.getDate().getTime();
    }


    /**
     * The end chooser uses a spinner editor stepping in fifteen-minute increments and starts at
     * defaultEndTime; the pattern is given both to the constructor and to setDateFormatString.
     */
    private void createEndTimeChooser(FastDateFormat dateFormat, long defaultEndTime) {
        SpinnerTimeStepDateModel timeStepDateModel = new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES);
        FewsSpinnerDateEditor dateEditor = new FewsSpinnerDateEditor(timeStepDateModel, dateFormat);
        endTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), dateEditor);
        endTimeChooser.setDate(new Date(defaultEndTime));
        endTimeChooser.setDateFormatString(dateFormat.toPattern());
    }

    private void createStartTimeChooser(FastDateFormat dateFormat) {
        SpinnerTimeStepDateModel timeStepDateModelStart = new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES);

        FewsSpinnerDateEditor startDateEditor = new FewsSpinnerDateEditor(timeStepDateModelStart, dateFormat);
        startTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), startDateEditor);
        // The start chooser defaults to DateUtils.YEAR1900 rather than to a caller-supplied time.
        long defaultStartTime = DateUtils.YEAR1900;
        startTimeChooser.setDate(new Date(defaultStartTime));
        startTimeChooser.setDateFormatString(dateFormat.toPattern());
    }


    private JToolBarPlus initToolBar() {
        JToolBarPlus toolbar = new JToolBarPlus();
        toolbar.setIconResource(ArchiveModulePanel.class, "icons");

        // Only the search button stays enabled; the three download buttons are disabled below
        // until enableDownloadButtons is called.
        toolbar.add("search.png", Messages.get("ToolTip.searchEvents"), null, downloadEventsActionListener);
        toolbar.add("download_attachment.png", Messages.get("ToolTip.downloadAttachment"), null, downloadAttachmentActionListener);
        toolbar.add("download_and_run.png", Messages.get("ToolTip.downloadAndImport"), null, downloadAndImportActionListener);
        toolbar.add("download.png", Messages.get("ToolTip.downloadData"), null, downloadActionListener);
        toolbar.setEnabled(downloadActionListener, false);
        toolbar.setEnabled(downloadAttachmentActionListener, false);
        toolbar.setEnabled(downloadAndImportActionListener, false);
        return toolbar;
    }


    /**
     * Each forwarding listener builds a new event with id 0 and the anonymous listener itself as
     * source, so the receiver tells the actions apart only by command string.
     */
    private final ActionListener downloadAndImportActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            actionListener.actionPerformed(new ActionEvent(this, 0, "downloadAndImportData"));
        }
    };
    private final ActionListener downloadActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            actionListener.actionPerformed(new ActionEvent(this, 0, "downloadData"));
        }
    };
    private final ActionListener downloadAttachmentActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            actionListener.actionPerformed(new ActionEvent(this, 0, "downloadAttachment"));
        }
    };


    /**
     * Package-visible, unlike the other listeners, and the only one gated by disableEvents.
     */
    ActionListener downloadEventsActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents)
                return;
            actionListener.actionPerformed(new ActionEvent(this, 0, "downloadEvents"));
        }
    };

    /**
     * The plain download and attachment download buttons share one flag; download-and-import has
     * its own.
     */
    public void enableDownloadButtons(boolean enableDownload, boolean enableDownloadAndImport) {
        toolBar.setEnabled(downloadActionListener, enableDownload);
        toolBar.setEnabled(downloadAttachmentActionListener, enableDownload);
        toolBar.setEnabled(downloadAndImportActionListener, enableDownloadAndImport);
    }
}
