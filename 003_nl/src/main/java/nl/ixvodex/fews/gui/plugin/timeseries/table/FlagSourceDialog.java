/*
 * Shows a dialog with three single-selection lists (a flag to apply, a flag source column and a
 * flag source) and, when OK passes validation, applies the choices to the time series table
 * through the bean's context menu. Each flag entry carries a filler that is passed to the context
 * menu's fill method. The column and source lists are built from the region configuration, and the
 * byte values of the chosen pair go to fillFlagColumn. Each list starts with a placeholder at
 * index 0 that the validation and fill logic recognise by position. The chosen column and source
 * ids are saved in user settings and restored as preselection when the dialog is next built, and
 * after dispose callers read isCanceled to learn whether anything was applied.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesFillers;

public class FlagSourceDialog extends JDisposableDialog {

    /**
     * Read only while the column and source lists are built during init, which is why the
     * constructor assigns it before calling init.
     */
    private final RegionConfig regionConfig;

    private ActionListener applyListener = null;


    /**
     * Created by the panel builders during init; each holds FlagListElement entries with a
     * placeholder at index 0.
     */
    private JList flagList;
    private JList flagSourceList;
    private JList flagSourceColumnList;

    /**
     * Starts true so that any close other than a validated OK reports a cancel.
     */
    private boolean canceled = true;

    /**
     * Its context menu performs the actual fills on the table.
     */
    private final TimeSeriesTableBean timeSeriesTableBean;

    // ------------------------------------------------------------------------
    // Action listeners
    // ------------------------------------------------------------------------

    private void okButtonActionListener(ActionEvent e) {
        // Check validity of selected items.
        if (!doValidate()) {
            // A failed check has already shown an error message; returning keeps the dialog open
            // and applies nothing.
            return;
        }

        // Fill the selected flag
        fillFlags();
        //Fill the CustomFlag
        fillCustomFlags();

        // Only reached after validation, so the ids saved here form a valid pair for the next
        // preselection.
        storeSelectedFlagSourceInUserSettings();

        // Set canceled to false and close dialog.
        canceled = false;
        // canceled is cleared before dispose so the value is already false by the time the dialog
        // closes.
        dispose();
    }

    private void storeSelectedFlagSourceInUserSettings() {
        storeSelectedItemInUserSettings("selectedFlagSourceColumn", flagSourceColumnList);
        storeSelectedItemInUserSettings("selectedFlagSource", flagSourceList);

    }

    /**
     * Persists the id of the list's current selection under the given key in the
     * "ValidationStatus" group. With no selection nothing changes, and a selected element without
     * an id removes the key, so the next preselection keeps index 0. Placeholder entries carry
     * their message key as id, so choosing a placeholder is stored as well.
     */
    private static void storeSelectedItemInUserSettings(final String key, final JList list) {
        if (list != null && list.getSelectedValue() != null) {
            FlagListElement flagListElement = (FlagListElement) list.getSelectedValue();
            if (flagListElement.getId() == null) {
            UserSettings.deleteValue("ValidationStatus", key);
            } else {
            UserSettings.setString("ValidationStatus", key, flagListElement.getId());
            }
        }

    }

    /**
     * Acts only when a real source (index above 0) is chosen. Index 1 is the "remove all flags"
     * entry, whose byte stays 0; from index 2 on, the custom flag source's byte is used. For
     * example, choosing remove all flags with a column whose storage key is k calls
     * fillFlagColumn(k, 0, false).
     */
    private void fillCustomFlags() {
        if (flagSourceList != null && flagSourceList.getSelectedIndices().length == 1 && flagSourceList.getSelectedIndices()[0] > 0) {
            FlagListElement flagSrc = (FlagListElement) flagSourceList.getModel().getElementAt(flagSourceList.getSelectedIndices()[0]);
            byte srcCus = 0;
            if (flagSourceList.getSelectedIndices()[0]>1) {
                srcCus = flagSrc.getCustomFlag();
            }
            // Read without checks because doValidate has already required a column selection and
            // rejected the column placeholder whenever a real source is chosen.
            FlagListElement srcColumn = (FlagListElement) flagSourceColumnList.getModel().getElementAt(flagSourceColumnList.getSelectedIndices()[0]);
            byte coloumnCustomflag = srcColumn.getCustomFlag();
            TimeSeriesTableBeanContextMenu contextMenu = timeSeriesTableBean.getContextMenu();
            contextMenu.fillFlagColumn(coloumnCustomflag, srcCus, false);
        }
    }

    /**
     * Applies the chosen flag's filler to the table with that entry's onlyMissing and
     * markValueSourceManual settings.
     */
    private void fillFlags() {
        TimeSeriesTableBeanContextMenu contextMenu = timeSeriesTableBean.getContextMenu();

        // selected flag is selected in list, check validity of flag.
        if (flagList != null && flagList.getSelectedIndices().length == 1) {
            FlagListElement listItem = (FlagListElement) flagList.getModel().getElementAt(flagList.getSelectedIndices()[0]);
            // The "no changes" entry at index 0 has a null filler, so choosing it applies nothing.
            if (listItem.getFiller() != null) {
                contextMenu.fill(listItem.getFiller(), listItem.isOnlyMissing(), listItem.isMarkValueSourceManual());
            }
        }
    }

    /**
     * Used by the window listener added at the start of init and by the Cancel button; either way
     * the dialog closes as canceled.
     */
    private void windowClosingAndCancelButtonListener(WindowEvent we) {
        canceled = true;
        dispose();
    }

    /**
     * Shows an error and returns false, checking in order that each list has a selection, then
     * that a real source has a real column and a real column has a real source. Because the
     * branches are chained, the last one is reached only when no real source is selected. Traces:
     * source 3 with column 0 fails in the fourth branch; source 0 with column 2 fails in the last;
     * source 3 with column 2 passes the fourth branch's inner check and returns true, as do both
     * placeholders.
     */
    private boolean doValidate() {
        if (flagList != null && flagList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(this,
                    Messages.get("FlagSourceDialog.NoFlagListSelected"),
                    Messages.get("FlagSourceDialog.InvalidSelection"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        else if (flagSourceList != null && flagSourceList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(this,
                    Messages.get("FlagSourceDialog.NoFlagSourceListSelected"),
                    Messages.get("FlagSourceDialog.InvalidSelection"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (flagSourceColumnList != null && flagSourceColumnList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(this,
                    Messages.get("FlagSourceDialog.NoFlagSourceColumnListSelected"),
                    Messages.get("FlagSourceDialog.InvalidSelection"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (flagSourceList != null && flagSourceList.getSelectedIndices().length == 1 && flagSourceList.getSelectedIndices()[0] > 0) {
            if (flagSourceColumnList != null && flagSourceColumnList.getSelectedIndices().length == 1 && flagSourceColumnList.getSelectedIndices()[0] == 0) {
                JOptionPane.showMessageDialog(this,
                        Messages.get("FlagSourceDialog.FlagSourceSelectedNoFlagSourceColumnSelected"),
                        Messages.get("FlagSourceDialog.InvalidSelection"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else if (flagSourceColumnList != null && flagSourceColumnList.getSelectedIndices().length == 1 && flagSourceColumnList.getSelectedIndices()[0] > 0) {
            if (flagSourceList != null && flagSourceList.getSelectedIndices().length == 1 && flagSourceList.getSelectedIndices()[0] == 0) {
                JOptionPane.showMessageDialog(this,
                        Messages.get("FlagSourceDialog.FlagSourceColumnSelectedNoFlagSourceSelected"),
                        Messages.get("FlagSourceDialog.InvalidSelection"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Handles a window close the same way as cancel: marks the dialog canceled and disposes it.
     */
    private void windowClosingListener(WindowEvent we) {
        canceled = true;
        dispose();
    }

    /**
     * The fields are assigned before init because building the lists reads regionConfig.
     */
    public FlagSourceDialog(Frame frame, RegionConfig regionConfig, TimeSeriesTableBean timeSeriesTableBean) throws HeadlessException {
        super(frame);
        this.regionConfig = regionConfig;
        this.timeSeriesTableBean = timeSeriesTableBean;
        init();
    }

    private void init() {
        setTitle(Messages.get("FlagSourceDialog.Title"));
        // Default close handling does nothing, so a close goes through the window listeners, which
        // set canceled before disposing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter((we) -> windowClosingAndCancelButtonListener((WindowEvent) we)));

        JPanel contentPanel = new JPanel(new BorderLayout());

        JPanel flagPanel = new JPanel();
        flagPanel.setLayout(new BorderLayout());
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridBagLayout());

        // One constraints object is reused for every row; changing gridy stacks the flag, column
        // and source lists from top to bottom.
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;
        gbc.weighty = 0.5;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new Insets(5, 5, 5, 5);

        // Flag list
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        listPanel.add(getFlagPanel(), gbc);

        //Flag Source Column list
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        listPanel.add(getFlagSourceColumnPanel(), gbc);

        // Flag source list
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        listPanel.add(getFlagSourcePanel(), gbc);

        // Add panels to panel
        flagPanel.add(listPanel, BorderLayout.SOUTH);
        contentPanel.add(flagPanel, BorderLayout.CENTER);

        // Buttons
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.gridheight = 4;

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton((ae) -> okButtonActionListener(ae));
        buttonPanel.addCancelButton(new WindowClosingAdapter((we) -> windowClosingAndCancelButtonListener((WindowEvent) we)));
        buttonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(contentPanel);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter((we) -> {
            windowClosingListener((WindowEvent) we);
        }));
        setResizable(false);
        // pack sizes the non-resizable dialog from its content before centering, which needs the
        // final size.
        pack();

        WindowUtils.centerToOwner(this);
    }

    /**
     * Builds twelve entries: the "no changes" placeholder with a null filler, then one entry per
     * filler. All set onlyMissing false; the four mark entries after the placeholder keep
     * markValueSourceManual false, and the remaining seven set it true. Unlike the other two
     * lists, no earlier choice is restored, so this list always opens on the placeholder.
     */
    private JPanel getFlagPanel() {
        JPanel panel = new JPanel();
        JLabel label = MnemonicUtils.createLabel(Messages.get("FlagSourceDialog.Flag.Label"));
        DefaultListModel listModel = new DefaultListModel();
        FlagListElement el = new FlagListElement();
        el.setName(Messages.get("FlagSourceDialog.Flag.Label.NoChanges"));
        el.setFiller(null);
        listModel.addElement(el);
        FlagListElement el1 = new FlagListElement();
        el1.setName(Messages.get("mark.reliable"));
        el1.setFiller(TimeSeriesFillers.MANUAL_MARK_RELIABLE);
        el1.setOnlyMissing(false);
        el1.setMarkValueSourceManual(false);
        listModel.addElement(el1);
        FlagListElement el2 = new FlagListElement();
        el2.setName(Messages.get("mark.doubtful"));
        el2.setFiller(TimeSeriesFillers.MANUAL_MARK_DOUBTFUL);
        el2.setOnlyMissing(false);
        el2.setMarkValueSourceManual(false);
        listModel.addElement(el2);
        FlagListElement el3 = new FlagListElement();
        el3.setName(Messages.get("mark.unreliable"));
        el3.setFiller(TimeSeriesFillers.MANUAL_MARK_UNRELIABLE);
        el3.setOnlyMissing(false);
        el3.setMarkValueSourceManual(false);
        listModel.addElement(el3);
        FlagListElement el4 = new FlagListElement();
        el4.setName(Messages.get("mark.startUnreliable"));
        el4.setFiller(TimeSeriesFillers.START_UNRELIABLE);
        el4.setOnlyMissing(false);
        el4.setMarkValueSourceManual(false);
        listModel.addElement(el4);
        FlagListElement el5 = new FlagListElement();
        el5.setName(Messages.get("mark.dried"));
        el5.setFiller(TimeSeriesFillers.MARK_DRIED);
        el5.setOnlyMissing(false);
        el5.setMarkValueSourceManual(true);
        listModel.addElement(el5);
        FlagListElement el6 = new FlagListElement();
        el6.setName(Messages.get("mark.inundated"));
        el6.setFiller(TimeSeriesFillers.MARK_INUNDATED);
        el6.setOnlyMissing(false);
        el6.setMarkValueSourceManual(true);
        listModel.addElement(el6);
        FlagListElement el7 = new FlagListElement();
        el7.setName(Messages.get("mark.ice"));
        el7.setFiller(TimeSeriesFillers.MARK_ICE);
        el7.setOnlyMissing(false);
        el7.setMarkValueSourceManual(true);
        listModel.addElement(el7);
        FlagListElement el8 = new FlagListElement();
        el8.setName(Messages.get("range.inside"));
        el8.setFiller(TimeSeriesFillers.MARK_INSIDE_DETECTION_RANGE);
        el8.setOnlyMissing(false);
        el8.setMarkValueSourceManual(true);
        listModel.addElement(el8);
        FlagListElement el9 = new FlagListElement();
        el9.setName(Messages.get("range.below"));
        el9.setFiller(TimeSeriesFillers.MARK_BELOW_DETECTION_RANGE);
        el9.setOnlyMissing(false);
        el9.setMarkValueSourceManual(true);
        listModel.addElement(el9);
        FlagListElement el10 = new FlagListElement();
        el10.setName(Messages.get("range.above"));
        el10.setFiller(TimeSeriesFillers.MARK_ABOVE_DETECTION_RANGE);
        el10.setOnlyMissing(false);
        el10.setMarkValueSourceManual(true);
        listModel.addElement(el10);
        FlagListElement el11 = new FlagListElement();
        el11.setName(Messages.get("range.varying"));
        el11.setFiller(TimeSeriesFillers.MARK_VARYING_DETECTION_RANGE);
        el11.setOnlyMissing(false);
        el11.setMarkValueSourceManual(true);
        listModel.addElement(el11);
        flagList = new JList(listModel);

        configureListPanel(panel, label, flagList);
        return panel;
    }

    /**
     * The placeholder comes first with its message key as id, followed by one entry per editable
     * flag source column, each carrying the column's storage key as its byte. Non-editable columns
     * are skipped, so list positions do not match positions in the configuration.
     */
    private JPanel getFlagSourceColumnPanel() {
        JPanel panel = new JPanel();
        DefaultListModel listModel = new DefaultListModel();
        FlagListElement el = new FlagListElement();
        el.setName(Messages.get("FlagSourceDialog.FlagSourceColumn.Label.NoSelection"));
        el.setId("FlagSourceDialog.FlagSourceColumn.Label.NoSelection");
        el.setToolTip(Messages.get("FlagSourceDialog.FlagSourceColumn.Tooltip.NoSelection"));
        listModel.addElement(el);
        // With no configured columns only the placeholder is offered.
        if (regionConfig.getFlagSourceColumns() != null) {
            for (int i=0; i<regionConfig.getFlagSourceColumns().size(); i++) {
                FlagSourceColumn flagSourceColumn = regionConfig.getFlagSourceColumns().get(i);
                if (!flagSourceColumn.isEditable()) {
                    continue;
                }
                FlagListElement element = new FlagListElement();
                element.setId(flagSourceColumn.getId());
                element.setName(flagSourceColumn.getShortName());
                element.setToolTip(flagSourceColumn.getToolTip());
                element.setCustomFlag(flagSourceColumn.getStorageKey());
                listModel.addElement(element);
            }
        }
        JLabel label = MnemonicUtils.createLabel(Messages.get("FlagSourceDialog.FlagSourceColumn.Label"));
        flagSourceColumnList = new JList(listModel);
        configureListPanel(panel, label, flagSourceColumnList);
        // Must run after configureListPanel, which selects index 0; the saved choice then replaces
        // that default.
        preSelectItemFromList(flagSourceColumnList, "selectedFlagSourceColumn");
        return panel;
    }

    /**
     * Index 0 (no selection) and index 1 (remove all flags) are fixed entries that fillCustomFlags
     * and doValidate identify by position. Custom flag sources follow from index 2, each shown by
     * its id, with its name as tooltip and its byte value as the custom flag.
     */
    private JPanel getFlagSourcePanel() {
        JPanel panel = new JPanel();
        JLabel label = MnemonicUtils.createLabel(Messages.get("FlagSourceDialog.FlagSource.Label"));
        DefaultListModel listModel = new DefaultListModel();
        FlagListElement el = new FlagListElement();
        el.setName(Messages.get("FlagSourceDialog.FlagSource.Label.NoSelection"));
        el.setId("FlagSourceDialog.FlagSource.Label.NoSelection");
        el.setToolTip(Messages.get("FlagSourceDialog.FlagSource.Tooltip.NoSelection"));
        listModel.addElement(el);
        FlagListElement el1 = new FlagListElement();
        el1.setName(Messages.get("FlagSourceDialog.FlagSource.Label.RemoveAllFlags"));
        el1.setId("FlagSourceDialog.FlagSource.Label.RemoveAllFlags");
        el1.setToolTip(Messages.get("FlagSourceDialog.FlagSource.Tooltip.RemoveAllFlags"));
        listModel.addElement(el1);

        regionConfig.getCustomFlagSources().forEach((CustomFlagSource c) -> {
            FlagListElement element = new FlagListElement();
            element.setId(c.getId());
            element.setName(c.getId());
            element.setToolTip(c.getName());
            element.setCustomFlag(c.toByte());
            listModel.addElement(element);
        });
        flagSourceList = new JList(listModel);

        configureListPanel(panel, label, flagSourceList);

        // As with the column list, this runs after the default selection of index 0 so a saved
        // choice can override it.
        preSelectItemFromList(flagSourceList, "selectedFlagSource");
        return panel;
    }

    /**
     * Reads the saved id and selects the matching element, scrolling it into view. With no saved
     * id, or an id no longer in the list, the current selection stays. The loop does not stop at a
     * match, so with duplicate ids the last match ends up selected.
     */
    private static void preSelectItemFromList(final JList list, final String key) {
        String lastSelectedItemId = UserSettings.getString("ValidationStatus", key, null);
        if (lastSelectedItemId == null) {
            return;
        }
        for (int i=0; i< list.getModel().getSize(); i++) {
            FlagListElement element = (FlagListElement)list.getModel().getElementAt(i);
            if (TextUtils.equals(element.getId(), lastSelectedItemId)) {
                list.setSelectedValue(element, true);
            }
        }
    }

    /**
     * The JList parameter named listModel is the list itself. Every panel gets the same 200 by 110
     * preferred size, a vertical scrollbar only when needed and no horizontal one.
     */
    private static void configureListPanel(JPanel flagPanel, JLabel label, JList listModel) {
        flagPanel.setLayout(new BorderLayout());
        flagPanel.setPreferredSize(new Dimension(200, 110));

        listModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting index 0 makes the placeholder the default, so a freshly opened dialog passes
        // the empty-selection checks in doValidate.
        listModel.setSelectedIndex(0);
        listModel.addMouseMotionListener(getTooltipMotionListener());

        JScrollPane scrollPane = new JScrollPane(listModel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        flagPanel.add(SwingUtils.alignVertical(label, scrollPane), BorderLayout.CENTER);
    }

    /**
     * Remains true unless OK passed validation before the dialog closed.
     */
    public boolean isCanceled() {
        return canceled;
    }

    public ActionListener getApplyListener() {
        return applyListener;
    }

    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * Sets the whole list's tooltip to the hovered element's tooltip. The index check skips the -1
     * that JList returns for an empty list. An element without a tooltip leaves the previous text
     * in place, so the flag list, whose entries have none, never gets a tooltip.
     */
    private static MouseMotionAdapter getTooltipMotionListener() {
        return new MouseMotionAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                JList list = (JList)e.getSource();
                int index = list.locationToIndex(e.getPoint());
                if (index > -1) {
                    FlagListElement element = (FlagListElement) list.getModel().getElementAt(index);
                    if (element.getToolTip() != null) {
                        list.setToolTipText(element.getToolTip());
                    }
                }
            }
        };
    }

    // ------------------------------------------------------------------------
    // Sub classes
    // ------------------------------------------------------------------------

    private static class FlagListElement {
        /**
         * Entry shared by all three lists. The id is what user settings store, customFlag is the
         * byte passed to fillFlagColumn, and the filler with its two booleans feeds the context
         * menu's fill; fields a list never sets keep these defaults.
         */
        private String id = null;
        private String name = null;
        private String toolTip = null;
        /**
         * The placeholders and the "remove all flags" entry keep this 0.
         */
        private byte customFlag = 0;
        private TimeSeriesArrayFiller filler = null;
        private boolean onlyMissing = false;
        private boolean markValueSourceManual = false;

        FlagListElement() {
        }

        FlagListElement(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getToolTip() {
            return toolTip;
        }

        public void setToolTip(String toolTip) {
            this.toolTip = toolTip;
        }

        public byte getCustomFlag() {
            return customFlag;
        }

        public void setCustomFlag(byte customFlag) {
            this.customFlag = customFlag;
        }

        public TimeSeriesArrayFiller getFiller() {
            return filler;
        }

        public void setFiller(final TimeSeriesArrayFiller filler) {
            this.filler = filler;
        }

        public boolean isOnlyMissing() {
            return onlyMissing;
        }

        public void setOnlyMissing(boolean onlyMissing) {
            this.onlyMissing = onlyMissing;
        }

        public boolean isMarkValueSourceManual() {
            return markValueSourceManual;
        }

        public void setMarkValueSourceManual(boolean markValueSourceManual) {
            this.markValueSourceManual = markValueSourceManual;
        }

        /**
         * JList's default renderer displays toString, so name is the label shown in each list.
         */
        public String toString() {
            return name;
        }

    }
}
