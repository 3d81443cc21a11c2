/*
 * A panel that places a ForecastExpiryTimeListBox, with part-of-cell text selection enabled,
 * beside a vertical column of buttons under a title label. Most buttons forward their action
 * command to the environment's buttonActionPerform, so the commands must be set through
 * setButtonActionCommands and setFilterButtonActionCommands for the environment to tell them
 * apart. The branch filter button also builds a filter from the selected runs, adds it to the list
 * box and asks the environment to refresh. All buttons except the branch filter start disabled,
 * and setListItems enables three of them once it receives a non-empty array.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.swing.VerticalFlowLayout;

public class ForecastExpiryTimePanel extends JPanel
{
    private final ForecastDialogEnvironment environment;
    /**
     * A date-only format is used until setDateFormat replaces it, both here and in the list box.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private final ForecastExpiryTimeListBox listBox;

    private final JButton changeExpiryTimeButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton addFilterButton = new JButton();
    private final JButton addBranchFilterButton = new JButton();
    private final JButton removeFilterButton = new JButton();

    public ForecastExpiryTimePanel(ForecastDialogEnvironment environment)
    {
        this.environment = environment;
        // Passing true gives the list box cell editors, so part of a cell's text can be selected
        // and used as filter input.
        listBox = new ForecastExpiryTimeListBox(dateFormat, true);

        BorderLayout borderLayout = new BorderLayout();
        borderLayout.setHgap(5);
        borderLayout.setVgap(5);
        setLayout(borderLayout);

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BorderLayout());
        listPanel.setMinimumSize(new Dimension(200, 1));
        listPanel.setPreferredSize(new Dimension(200, 1));

        listPanel.add(listBox, BorderLayout.CENTER);

        JLabel titleLabel = new JLabel(ForecastDialog.getLanguage().getString("ForecastDialog.0"));
        titleLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
        titleLabel.setMinimumSize(new Dimension(1, 25));
        titleLabel.setPreferredSize(new Dimension(1, 25));
        listPanel.add(titleLabel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setMinimumSize(new Dimension(180, 1));
        buttonPanel.setPreferredSize(new Dimension(180, 1));
        buttonPanel.setLayout(new VerticalFlowLayout());
        changeExpiryTimeButton.setText(ForecastDialog.getLanguage().getString("Global.ChangeExpiryTime"));
        changeExpiryTimeButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.ChangeExpiryTime"));
        changeExpiryTimeButton.setToolTipText(ForecastDialog.getLanguage().getString("ForecastExpiryTimePanel.changeExpiryTimeOfSelectedForecasts"));
        changeExpiryTimeButton.setBounds(new Rectangle(7, 0, 100, 23));
        changeExpiryTimeButton.setEnabled(false);
        changeExpiryTimeButton.setVisible(true);
        changeExpiryTimeButton.addActionListener(this::buttonActionPerformed);

        deleteButton.setText(ForecastDialog.getLanguage().getString("Global.Delete"));
        deleteButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.Delete"));
        deleteButton.setToolTipText(ForecastDialog.getLanguage().getString("ForecastExpiryTimePanel.deleteSelectedForecasts"));
        deleteButton.setBounds(new Rectangle(7, 40, 100, 23));
        deleteButton.setEnabled(false);
        deleteButton.setVisible(true);
        deleteButton.addActionListener(this::buttonActionPerformed);

        addFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterBySelection"));
        addFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterBySelection"));
        addFilterButton.setBounds(new Rectangle(7, 80, 100, 23));
        addFilterButton.setEnabled(false);
        addFilterButton.setVisible(true);
        addFilterButton.addActionListener(this::buttonActionPerformed);

        // This listener builds and adds a branch filter; the listener added further down also
        // forwards the button's action command.
        addBranchFilterButton.addActionListener(this::branchFilterButtonActionPerformed);
        addBranchFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterByBranch"));
        addBranchFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterByBranch"));
        addBranchFilterButton.setBounds(new Rectangle(7, 80, 100, 23));
        addBranchFilterButton.setVisible(true);
        // No action command is set for this button, so Swing reports the button's text as the
        // command passed to the environment.
        addBranchFilterButton.addActionListener(this::buttonActionPerformed);

        removeFilterButton.setText(ForecastDialog.getLanguage().getString("Global.RemoveFilter"));
        removeFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.RemoveFilter"));
        removeFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
        removeFilterButton.setEnabled(false);
        removeFilterButton.setVisible(true);
        removeFilterButton.addActionListener(this::buttonActionPerformed);

        buttonPanel.add(changeExpiryTimeButton, null);
        buttonPanel.add(deleteButton, null);
        buttonPanel.add(addFilterButton);
        buttonPanel.add(addBranchFilterButton);
        buttonPanel.add(removeFilterButton);

        listPanel.add(buttonPanel, BorderLayout.EAST);
        add(listPanel, BorderLayout.CENTER);

    }

    private void buttonActionPerformed(ActionEvent event)
    {
        // Only the action command string is passed on, so the environment tells buttons apart by
        // the commands set through the two setter methods.
        environment.buttonActionPerform(event.getActionCommand());
    }

    private void branchFilterButtonActionPerformed(ActionEvent event)
    {
        // Returns with no change when createBranchFilter yields null. On success, the
        // remove-filter button is enabled and the environment refreshes.
        ForecastTaskRunFilter filter = BranchFilterUtils.createBranchFilter(getSelectedListBoxItems(), environment.getFewsEnvironment(), listBox);
        if (filter == null)
        {
            return;
        }

        listBox.addFilter(filter);
        removeFilterButton.setEnabled(true);
        environment.refreshForecastManager();
    }

    public void addRowSelectionListener(ListSelectionListener listener)
    {
        listBox.addRowSelectionListener(listener);
    }

    public void setButtonActionCommands(String addExpiryTimeCommand, String deleteCommand)
    {
        changeExpiryTimeButton.setActionCommand(addExpiryTimeCommand);
        deleteButton.setActionCommand(deleteCommand);
    }

    public void setFilterButtonActionCommands(String addFilterCommand, String removeFilterCommand)
    {
        addFilterButton.setActionCommand(addFilterCommand);
        removeFilterButton.setActionCommand(removeFilterCommand);
    }

    public void setDateFormat(DateFormat dateFormat)
    {
        this.dateFormat = dateFormat;
        listBox.setDateFormat(dateFormat);
    }

    public void setListItems(ForecastTaskRun[] runs)
    {
        // A null or empty array clears the list but leaves the buttons as they were. Only a
        // non-empty array enables the change, delete and filter buttons.
        listBox.setItems(runs);

        if (runs != null && runs.length > 0)
        {
            changeExpiryTimeButton.setEnabled(true);
            deleteButton.setEnabled(true);
            addFilterButton.setEnabled(true);
        }
    }

    public ForecastTaskRun[] getSelectedListBoxItems()
    {
        return listBox.getSelectedItems();
    }

    public ArrayList<ForecastTaskRunFilter> getListBoxFilters()
    {
        // This is the list box's live filter list, not a copy.
        return listBox.getFilters();
    }

    public ForecastExpiryTimeListBox getListBox()
    {
        return listBox;
    }

    public JButton getDeleteButton()
    {
        return deleteButton;
    }

    public JButton getChangeExpiryTimeButton()
    {
        return changeExpiryTimeButton;
    }

    public JButton getRemoveFilterButton()
    {
        return removeFilterButton;
    }

    public void setIdsVisible(boolean idsVisible)
    {
        // The id columns only show if this is called before the first setListItems, because the
        // list box fixes its columns when it first builds the model.
        if (listBox != null)
        {
            listBox.setIdsVisible(idsVisible);
        }
    }

    public void setContextMenuListener(ForecastListBox.ContextMenuListener contextMenuListener)
    {
        // The listener must be non-null. Setting it is what makes the list box's right-click menu
        // appear.
        listBox.setContextMenuListener(contextMenuListener);
    }
}
