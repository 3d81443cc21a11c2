/*
 * Swing dialog that collects export choices: a start and end time, one or more module instances,
 * status and reliability values, and optionally one flag source column. init builds every panel
 * once, in the constructor. Callers then fill the lists with setModuleInstanceList, setStatusList,
 * setReliabilityList and setPeriod, and read the results through the getters. apply validates the
 * choices, stores the period and notifies applyListener. OK clears canceled only when apply
 * succeeds; Cancel and closing the window leave it true. When withPeriodAndModulePanel is false
 * the spinners and module list are never created, so the methods that use them must only be called
 * when that panel is shown.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.InteractiveTimeSeriesExporter;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public class PeriodEditorDialog extends JDisposableDialog {
    private JPanel panel;
    private JSpinner startTimeSpinner, endTimeSpinner;
    private JLabel startTimeLabel, endTimeLabel;
    private JButtonPanel buttonPanel;
    private SpinnerDateModel startTimeModel, endTimeModel;
    /**
     * period is the last applied or explicitly set range. defaultPeriod is what Reset restores,
     * and a null defaultPeriod makes Reset do nothing while the period panel is shown.
     */
    private Period period, defaultPeriod;
    /**
     * Both DateEditors use this pattern; assigning it after construction only takes effect through
     * setDateTimePattern.
     */
    private String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    private ActionListener applyListener = null;

    private JLabel moduleInstanceLabel;
    private JList moduleInstanceList;
    /**
     * Starts as one empty entry so the module list has an index 0 before real data arrives.
     */
    private String[] moduleInstanceListData = new String[]{""};

    private JLabel flagSourceColumnLabel;
    private JList flagSourceColumnList;

    private JLabel reliabilityLabel;
    private JList reliabilityList;

    private JLabel statusLabel;
    private JList statusList;

    /**
     * Null for every constructor that takes no RegionConfig, which means no flag source column
     * panel is built.
     */
    private final RegionConfig regionConfig;

    /**
     * Starts true so that any close other than a successful OK reports a cancel.
     */
    private boolean canceled = true;
    private boolean withPeriodAndModulePanel = true;

    /**
     * If validation fails, the dialog stays open and canceled is unchanged.
     */
    private void okButtonActionListener(ActionEvent e) {
        if (!apply()) return;

        canceled = false;
        dispose();
    }

    /**
     * Shared by the Cancel button and the first window-closing listener registered in init.
     */
    private void windowClosingAndCancelButtonListener(WindowEvent e) {
        canceled = true;
        dispose();
    }

    /**
     * Checks run in a fixed order: end before start, no module, no status, no reliability. The
     * first failure shows an error and returns false. The period and module checks are skipped
     * when that panel is hidden. Only a strictly earlier end is rejected, so start 10:00 with end
     * 10:00 passes, while start 10:00 with end 09:00 fails.
     */
    private boolean apply() {
        if (withPeriodAndModulePanel && endTimeModel.getDate().getTime() < startTimeModel.getDate().getTime()) {
            JOptionPane.showMessageDialog(this, Messages.get("PeriodEditorDialog.EndTimeAfterStartTime"), Messages.get("PeriodEditorDialog.InvalidSelection"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (withPeriodAndModulePanel && moduleInstanceList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(this, Messages.get("PeriodEditorDialog.NoModuleSelected"), Messages.get("PeriodEditorDialog.InvalidSelection"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (statusList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(this, Messages.get("PeriodEditorDialog.NoStatusSelected"), Messages.get("PeriodEditorDialog.InvalidSelection"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (reliabilityList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(this, Messages.get("PeriodEditorDialog.NoReliabilitySelected"), Messages.get("PeriodEditorDialog.InvalidSelection"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // period is replaced only after every check passes, so a failed apply keeps the previous
        // value.
        if (withPeriodAndModulePanel)
            period = new Period(startTimeModel.getDate(), endTimeModel.getDate());

        if (applyListener != null) {
            // Fires after period is stored so the listener can read getPeriod; the event source is
            // this dialog, with id 0 and command "apply".
            applyListener.actionPerformed(new ActionEvent(this, 0, "apply"));
        }
        return true;
    }

    /**
     * With the period panel shown and no default period, this returns before touching any list, so
     * status and reliability are not reset either. Otherwise each list falls back to its first
     * entry.
     */
    private void resetButtonActionListener(ActionEvent e) {
        if (withPeriodAndModulePanel) {
            if (defaultPeriod == null) return;

            startTimeModel.setValue(defaultPeriod.getStartDate());
            endTimeModel.setValue(defaultPeriod.getEndDate());
            // setSelectedIndex(0) also collapses any multi-selection to the first entry.
            moduleInstanceList.setSelectedIndex(0);
        }

        statusList.setSelectedIndex(0);
        reliabilityList.setSelectedIndex(0);
        // The flag source column list only exists when flag source columns are configured
        if (flagSourceColumnList != null) {
            flagSourceColumnList.setSelectedIndex(0);
        }
    }

    /**
     * Registered as a second window-closing handler in init; it has the same effect as the first.
     */
    private void windowClosingListener(WindowEvent e) {
        canceled = true;
        dispose();
    }

    /**
     * Constructors without a RegionConfig never show the flag source column panel. Every
     * constructor except the five-argument one shows the period and module panel.
     */
    public PeriodEditorDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        this.regionConfig = null;
        init(true);
    }

    public PeriodEditorDialog(Frame owner) throws HeadlessException {
        super(owner);
        this.regionConfig = null;
        init(true);
    }

    public PeriodEditorDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        this.regionConfig = null;
        init(true);
    }

    public PeriodEditorDialog(Frame owner, boolean modal, boolean withApplyButton) throws HeadlessException {
        super(owner, modal);
        this.regionConfig = null;
        init(withApplyButton);
    }

    public PeriodEditorDialog(Frame owner, boolean modal, boolean withApplyButton, RegionConfig regionConfig) throws HeadlessException {
        super(owner, modal);
        this.regionConfig = regionConfig;
        init(withApplyButton);
    }

    /**
     * Only constructor that can hide the period and module panel.
     */
    public PeriodEditorDialog(Frame owner, boolean modal, boolean withApplyButton, boolean withPeriodAndModulePanel, RegionConfig regionConfig) throws HeadlessException {
        super(owner, modal);
        this.regionConfig = regionConfig;
        init(withApplyButton, withPeriodAndModulePanel);
    }

    public PeriodEditorDialog(Dialog owner) throws HeadlessException {
        super(owner);
        this.regionConfig = null;
        init(true);
    }

    private void init(boolean withApplyButton) {
        init(withApplyButton, true);
    }

    /**
     * Lays out the period panel at the top, the modules in the centre, and the status/reliability
     * grid with the optional flag panel below; the buttons sit underneath. This must run before
     * any setter, because the setters use the components created here.
     */
    private void init(boolean withApplyButton, boolean withPeriodAndModulePanel) {
        this.withPeriodAndModulePanel = withPeriodAndModulePanel;

        setTitle(Messages.get("PeriodEditorDialog.Title"));

        // The close box does not dispose the dialog by itself; closing goes through the listeners,
        // so canceled is always set.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        this.setIconImages(FewsIcons.getFewsIcons());

        this.addWindowListener(new WindowClosingAdapter(e -> windowClosingAndCancelButtonListener((WindowEvent) e)));

        JPanel outerPanel = new JPanel(new BorderLayout());

        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        if (this.withPeriodAndModulePanel) {
            // Start time and end time panel
            panel.add(getPeriodPanel(), BorderLayout.NORTH);

            // Modules panel
            panel.add(getModulePanel(), BorderLayout.CENTER);
        }

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());

        // Status & reliability panel
        JPanel statusReliabilityPanel = new JPanel();
        southPanel.add(statusReliabilityPanel, BorderLayout.CENTER);
        statusReliabilityPanel.setLayout(new GridBagLayout());
        {
            GridBagConstraints c = new GridBagConstraints();
            c.weightx = 0.5;
            c.weighty = 0.5;
            c.anchor = GridBagConstraints.LINE_END;
            c.insets = new Insets(5, 5, 5, 5);

            c.gridx = 0;
            c.gridy = 0;
            c.fill = GridBagConstraints.BOTH;
            // Status and reliability share one grid row with equal weights, so they split any
            // extra width evenly.
            statusReliabilityPanel.add(getStatusPanel(), c);

            c.gridx = 1;
            c.gridy = 0;
            c.fill = GridBagConstraints.BOTH;
            statusReliabilityPanel.add(getReliabilityPanel(), c);
        }

        // FlagSourceColumn panel
        if (isFlagSourceColumnConfigured()) {
            // Add a flag column panel when the flag source columns are defined
            southPanel.add(getFlagSourceColumnPanel(), BorderLayout.SOUTH);
        }

        panel.add(southPanel, BorderLayout.SOUTH);

        outerPanel.add(panel, BorderLayout.CENTER);

        buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(this::okButtonActionListener);
        // The Cancel button reuses the window-closing handler, so it behaves exactly like closing
        // the window.
        buttonPanel.addCancelButton(new WindowClosingAdapter(e -> windowClosingAndCancelButtonListener((WindowEvent) e)));
        if (withApplyButton) {
            // Apply validates and notifies the listener but neither closes the dialog nor changes
            // canceled; its boolean result is ignored.
            buttonPanel.addApplyButton(event -> apply());
        }
        buttonPanel.addButton(this::resetButtonActionListener, Messages.get("Global.Reset"));
        buttonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

        outerPanel.add(buttonPanel, BorderLayout.SOUTH);

        this.setContentPane(outerPanel);

        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        this.addWindowListener(new WindowClosingAdapter(e -> windowClosingListener((WindowEvent) e)));

        // Size is fixed to what pack computes from the panels' preferred sizes.
        this.setResizable(false);

        pack();

        // Centring happens after pack so the final size is known.
        WindowUtils.centerToOwner(this);
    }

    /**
     * A label sits above a single grid row: start label, start spinner, end label, end spinner.
     * Only the spinners stretch horizontally. The SpinnerDateModel defaults start at the current
     * time with no minimum or maximum.
     */
    private JPanel getPeriodPanel() {
        JPanel periodPanel = new JPanel();
        periodPanel.setLayout(new BorderLayout());

        // Export period label
        JLabel periodLabel = MnemonicUtils.createLabel(Messages.get("PeriodEditorDialog.ExportPeriod"));
        periodLabel.setBorder(new EmptyBorder(5, 5, 0, 5));

        startTimeModel = new SpinnerDateModel();
        endTimeModel = new SpinnerDateModel();

        startTimeLabel = MnemonicUtils.createLabel(Messages.get("Global.StartTime"));
        endTimeLabel = MnemonicUtils.createLabel(Messages.get("Global.EndTime"));

        startTimeSpinner = new JSpinner(startTimeModel);
        endTimeSpinner = new JSpinner(endTimeModel);

        startTimeLabel.setLabelFor(startTimeSpinner);
        endTimeLabel.setLabelFor(endTimeSpinner);

        // Spinners take the look-and-feel label font so they match the labels; if no font is
        // defined, they keep their default.
        Font font = javax.swing.UIManager.getFont("Label.font");
        if (font != null) {
            startTimeSpinner.setFont(font);
            endTimeSpinner.setFont(font);
        }

        // Remove the ENTER key binding from the labels' input maps
        startTimeLabel.getInputMap().remove(KeyStroke.getKeyStroke("ENTER"));
        endTimeLabel.getInputMap().remove(KeyStroke.getKeyStroke("ENTER"));

        // The editor both displays and parses text using dateTimePattern; the default pattern
        // shows seconds, for example a value at 14:05:09 renders with ":09".
        startTimeSpinner.setEditor(new JSpinner.DateEditor(startTimeSpinner, dateTimePattern));
        endTimeSpinner.setEditor(new JSpinner.DateEditor(endTimeSpinner, dateTimePattern));

        JPanel startEndPanel = new JPanel();
        startEndPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(5, 5, 5, 5);

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        startEndPanel.add(startTimeLabel, c);

        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        startEndPanel.add(startTimeSpinner, c);

        c.gridx = 2;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        startEndPanel.add(endTimeLabel, c);

        c.gridx = 3;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        startEndPanel.add(endTimeSpinner, c);

        periodPanel.add(SwingUtils.alignVertical(periodLabel, startEndPanel), BorderLayout.CENTER);

        return periodPanel;
    }

    /**
     * Module list uses JList's default multiple-interval selection, so several modules can be
     * picked; the panel has a fixed preferred size of 500x95.
     */
    private JPanel getModulePanel() {
        JPanel modulePanel = new JPanel();
        modulePanel.setLayout(new BorderLayout());
        modulePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        modulePanel.setPreferredSize(new Dimension(500, 95));

        moduleInstanceLabel = MnemonicUtils.createLabel(Messages.get("PeriodEditorDialog.Label.ModuleInstance"));
        // Built from whatever array is current, which is the single empty entry until
        // setModuleInstanceList is called.
        moduleInstanceList = new JList(moduleInstanceListData);
        JScrollPane scrollPane = new JScrollPane(moduleInstanceList);

        modulePanel.add(SwingUtils.alignVertical(moduleInstanceLabel, scrollPane), BorderLayout.CENTER);

        return modulePanel;
    }

    /**
     * List index 0 is the "no selection" entry, so list index i maps to configured column i-1; for
     * example, index 2 returns get(1). Returns NONE when no columns are configured, the list was
     * not built, or nothing is selected. The list is single-selection, so its selection count is 0
     * or 1.
     */
    public FlagSourceColumn getSelectedFlagSourceColumn() {
        if (isFlagSourceColumnConfigured() && flagSourceColumnList != null && flagSourceColumnList.getSelectedIndices().length == 1) {
            int index = flagSourceColumnList.getSelectedIndices()[0];
            if (index == 0) {
                return FlagSourceColumn.NONE;
            } else {
                return regionConfig.getFlagSourceColumns().get(index - 1);
            }
        } else {
            return FlagSourceColumn.NONE;
        }
    }

    /**
     * Configured means a region config is present and its flag source columns are non-null and
     * non-empty.
     */
    private boolean isFlagSourceColumnConfigured() {
        if (regionConfig == null) {
            return false;
        } else {
            FlagSourceColumns flagSourceColumns = regionConfig.getFlagSourceColumns();
            return flagSourceColumns != null && !flagSourceColumns.isEmpty();
        }
    }

    /**
     * Each label is the id, then " - shortName" if the short name differs from the id, then " -
     * description" if the description is non-empty. For example, id "A" with short name "B" and an
     * empty description gives "A - B". Id "A" with short name "A" and description "x" gives "A -
     * x".
     */
    private JPanel getFlagSourceColumnPanel() {
        List<String> listData = new ArrayList<>();

        if (regionConfig.getFlagSourceColumns() != null) {
            // This leading placeholder shifts every column by one index, which
            // getSelectedFlagSourceColumn undoes.
            listData.add(Messages.get("PeriodEditorDialog.FlagSourceColumn.NoSelection"));
            for (int i = 0; i < regionConfig.getFlagSourceColumns().size(); i++) {
                StringBuilder sb;
                FlagSourceColumn flagSourceColumn = regionConfig.getFlagSourceColumns().get(i);
                sb = new StringBuilder(flagSourceColumn.getId());
                if (!Objects.equals(flagSourceColumn.getShortName(), flagSourceColumn.getId())) {
                    sb.append(" - " + flagSourceColumn.getShortName());
                }
                if (flagSourceColumn.getDescription() != null && !flagSourceColumn.getDescription().isEmpty()) {
                    sb.append(" - " + flagSourceColumn.getDescription());
                }
                listData.add(sb.toString());
            }
        }

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BorderLayout());
        listPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        listPanel.setPreferredSize(new Dimension(500, 110));

        flagSourceColumnLabel = MnemonicUtils.createLabel(Messages.get("PeriodEditorDialog.FlagSourceColumn.Label"));
        flagSourceColumnList = new JList(Clasz.strings.newArrayFrom(listData));
        flagSourceColumnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Preselecting the placeholder makes the default result NONE.
        flagSourceColumnList.setSelectedIndex(0);
        JScrollPane scrollPane = new JScrollPane(flagSourceColumnList);

        listPanel.add(SwingUtils.alignVertical(flagSourceColumnLabel, scrollPane), BorderLayout.CENTER);

        return listPanel;
    }

    /**
     * Reliability list starts empty and is filled later by setReliabilityList; until then apply
     * rejects the dialog for having no reliability selected.
     */
    private JPanel getReliabilityPanel() {
        JPanel reliabilityPanel = new JPanel();
        reliabilityPanel.setLayout(new BorderLayout());
        reliabilityPanel.setPreferredSize(new Dimension(200, 95));

        reliabilityLabel = MnemonicUtils.createLabel(Messages.get("PeriodEditorDialog.Label.Reliability"));

        reliabilityList = new JList(new InteractiveTimeSeriesExporter.Reliability[0]);

        JScrollPane reliabilityScrollPane = new JScrollPane(reliabilityList);
        reliabilityScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        reliabilityScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        reliabilityPanel.add(SwingUtils.alignVertical(reliabilityLabel, reliabilityScrollPane), BorderLayout.CENTER);

        return reliabilityPanel;
    }

    /**
     * Status list starts empty and is filled later by setStatusList; until then apply fails its
     * status check.
     */
    private JPanel getStatusPanel() {
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());
        statusPanel.setPreferredSize(new Dimension(200, 90));

        statusLabel = MnemonicUtils.createLabel(Messages.get("PeriodEditorDialog.Label.Status"));

        statusList = new JList(new InteractiveTimeSeriesExporter.Status[0]);
        JScrollPane statusScrollPane = new JScrollPane(statusList);

        statusScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        statusScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        statusPanel.add(SwingUtils.alignVertical(statusLabel, statusScrollPane), BorderLayout.CENTER);

        return statusPanel;
    }

    /**
     * True unless the last close came from a successful OK.
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Null until apply succeeds with the period panel shown, or setPeriod is called.
     */
    public Period getPeriod() {
        return period;
    }

    /**
     * Stores the period and shows it in both spinners. Requires a non-null period and the period
     * panel.
     */
    public void setPeriod(Period period) {
        this.period = period;
        startTimeModel.setValue(period.getStartDate());
        endTimeModel.setValue(period.getEndDate());
    }

    public Period getDefaultPeriod() {
        return defaultPeriod;
    }

    /**
     * Only stored here; Reset reads it.
     */
    public void setDefaultPeriod(Period defaultPeriod) {
        this.defaultPeriod = defaultPeriod;
    }

    public String getDateTimePattern() {
        return dateTimePattern;
    }

    /**
     * Rebuilds both editors so the new pattern shows, then packs again because the text width may
     * change. Requires the period panel.
     */
    public void setDateTimePattern(String dateTimePattern) {
        this.dateTimePattern = dateTimePattern;
        startTimeSpinner.setEditor(new JSpinner.DateEditor(startTimeSpinner, dateTimePattern));
        endTimeSpinner.setEditor(new JSpinner.DateEditor(endTimeSpinner, dateTimePattern));
        pack();
    }

    public ActionListener getApplyListener() {
        return applyListener;
    }

    /**
     * Called by apply after every successful validation, whether it came from OK or Apply.
     */
    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * The assertion only runs when assertions are enabled. The field is kept in step with the
     * list, and the first entry is selected so that validation passes by default.
     */
    public void setModuleInstanceList(String[] moduleInstanceListData) {
        assert moduleInstanceListData != null && moduleInstanceListData.length > 0;
        this.moduleInstanceListData = moduleInstanceListData;
        this.moduleInstanceList.setListData(moduleInstanceListData);
        this.moduleInstanceList.setSelectedIndex(0);
    }

    /**
     * Returns the toString of each selected value in list order, or an empty array when nothing is
     * selected.
     */
    public String[] getSelectedModuleList() {
        Object[] list = moduleInstanceList.getSelectedValues();
        String[] selectedList = new String[list.length];

        for (int i = 0; i < list.length; i++) {
            selectedList[i] = new String(list[i].toString());
        }

        return selectedList;
    }

    /**
     * Accepts any objects, but getSelectedReliability maps each selected value's toString through
     * Reliability.valueOf. Entries must therefore print as constant names, or that getter throws
     * IllegalArgumentException.
     */
    public void setReliabilityList(Object[] reliabilityListData) {
        assert reliabilityListData != null && reliabilityListData.length > 0;
        this.reliabilityList.setListData(reliabilityListData);
        this.reliabilityList.setSelectedIndex(0);
    }

    /**
     * Converts the selected entries back to enum constants by name, in list order.
     */
    public InteractiveTimeSeriesExporter.Reliability[] getSelectedReliability() {
        Object[] list = reliabilityList.getSelectedValues();
        InteractiveTimeSeriesExporter.Reliability[] selectedList = new InteractiveTimeSeriesExporter.Reliability[list.length];

        for (int i = 0; i < list.length; i++) {
            selectedList[i] = InteractiveTimeSeriesExporter.Reliability.valueOf(list[i].toString());
        }

        return selectedList;
    }

    /**
     * Same contract as setReliabilityList: each entry's toString must equal a Status constant name
     * for getSelectedStatus to work.
     */
    public void setStatusList(Object[] statusListData) {
        assert statusListData != null && statusListData.length > 0;
        this.statusList.setListData(statusListData);
        this.statusList.setSelectedIndex(0);
    }

    /**
     * Converts the selected entries back to Status constants by name, in list order.
     */
    public InteractiveTimeSeriesExporter.Status[] getSelectedStatus() {
        Object[] list = statusList.getSelectedValues();
        InteractiveTimeSeriesExporter.Status[] selectedList = new InteractiveTimeSeriesExporter.Status[list.length];

        for (int i = 0; i < list.length; i++) {
            selectedList[i] = InteractiveTimeSeriesExporter.Status.valueOf(list[i].toString());
        }

        return selectedList;
    }
}
