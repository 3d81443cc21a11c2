/*
 * Builds a two-part forecast browser: a vertical split pane holding an upper and a lower forecast
 * list, each with a fixed-width column of buttons on its right. Most button clicks are forwarded
 * to the dialog environment as their action-command string, so the environment decides what each
 * click does once the command setters have run. The two branch-filter buttons instead build a
 * filter from their own list's selection and then ask the environment to refresh. The item setters
 * enable buttons once a list holds rows. The environment's client type decides whether the
 * log-file menu item and the promote button show.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

public class ForecastPanel extends JPanel {
    TitledBorder bottomForecastBorder;
    TitledBorder topForecastBorder;
    TitledBorder titledBorder1;
    ForecastListBox bottomListBox;
    ForecastListBox topListBox;
    /**
     * Receives every forwarded button command, supplies the client type at construction and is
     * asked to refresh after a branch filter is added.
     */
    private ForecastDialogEnvironment environment = null;
    /**
     * One DateFormat instance is handed to both list boxes at construction; setDateFormat replaces
     * it here and in both lists together.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private JSplitPane splitPane = new JSplitPane();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private JPanel topButtonPanel = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel bottomButtonPanel = new JPanel();
    private BorderLayout borderLayout3 = new BorderLayout();
    JButton bottomButton1 = new JButton();
    JButton bottomButton2 = new JButton();
    JButton bottomButton3 = new JButton();
    JButton promoteButton = new JButton();
    JButton bottomAddFilterButton = new JButton();
    JButton bottomAddBranchFilterButton = new JButton();
    JButton bottomRemoveFilterButton = new JButton();
    JButton topButton1 = new JButton();
    JButton topAddFilterButton = new JButton();
    JButton topAddBranchFilterButton = new JButton();
    JButton topRemoveFilterButton = new JButton();
    JPanel optionsPanel = new JPanel();
    private TitledBorder titledBorder2;
    /**
     * Created through MnemonicUtils from localized messages; setTopListTitle and
     * setBottomListTitle later replace the text.
     */
    private JLabel topLabel = MnemonicUtils.createLabel(Messages.get("ForecastPanel.0")); //$NON-NLS-1$
    private JLabel bottomLabel = MnemonicUtils.createLabel(Messages.get("ForecastPanel.1")); //$NON-NLS-1$

    /**
     * Both list boxes receive the same date format, time thresholds and shaded-item boxes, so the
     * two halves shade and format rows alike.
     */
    public ForecastPanel(ForecastDialogEnvironment environment, TimeThresholds timeThresholds,
                         Box<Set<String>, TimeThresholds>[] showShadedItemsBoxes){
        this.environment = environment;
        titledBorder2 = new TitledBorder(Messages.get("ForecastPanel.4")); //$NON-NLS-1$
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setDividerSize(15);
        bottomListBox = new ForecastListBox(dateFormat,true, timeThresholds, showShadedItemsBoxes);
        // The log-file menu item appears only when the client type equals ClientType.OC; the same
        // test is repeated for the upper list.
        bottomListBox.setShowLogFileMenuItemVisible(environment.getFewsEnvironment().getClientType() == ClientType.OC );
        topListBox = new ForecastListBox(dateFormat,true, timeThresholds, showShadedItemsBoxes);
        topListBox.setShowLogFileMenuItemVisible(environment.getFewsEnvironment().getClientType() == ClientType.OC );

        bottomForecastBorder = new TitledBorder(Messages.get("ForecastPanel.7")); //$NON-NLS-1$
        topForecastBorder = new TitledBorder(Messages.get("ForecastPanel.8")); //$NON-NLS-1$
        titledBorder1 = new TitledBorder(Messages.get("ForecastPanel.9")); //$NON-NLS-1$
        this.setLayout(borderLayout1);
        topPanel.setLayout(borderLayout2);
        // A minimum and preferred width of 180 pixels fixes the button column's width, while the
        // height of 1 leaves its height to the enclosing BorderLayout, which stretches the EAST
        // component vertically.
        topButtonPanel.setMinimumSize(new Dimension(180,1));
        topButtonPanel.setPreferredSize(new Dimension(180,1));
        topButtonPanel.setLayout(new VerticalFlowLayout());
        // The top panel gets a minimum and preferred width of 200 pixels.
        topPanel.setMinimumSize(new Dimension(200,1));
        topPanel.setPreferredSize(new Dimension(200,1));
        bottomPanel.setLayout(borderLayout3);
        bottomButtonPanel.setMinimumSize(new Dimension(180,1));
        bottomButtonPanel.setPreferredSize(new Dimension(180,1));
        bottomButtonPanel.setLayout(new VerticalFlowLayout());
        bottomButton1.setText("jButton1"); //$NON-NLS-1$
        bottomButton1.setBounds(new Rectangle(7,0,100,23));
        // Each of these buttons sends its action command through buttonActionPerformed.
        bottomButton1.addActionListener(this::buttonActionPerformed);
        bottomButton2.setText("jButton2"); //$NON-NLS-1$
        bottomButton2.setBounds(new Rectangle(7,40,100,23));
        bottomButton2.addActionListener(this::buttonActionPerformed);
        bottomButton3.setText("jButton3"); //$NON-NLS-1$
        bottomButton3.setBounds(new Rectangle(7,80,100,23));
        bottomButton3.addActionListener(this::buttonActionPerformed);
        // The promote button is shown only when the client type equals ClientType.SA; its clicks
        // go through the same forwarding path as the other buttons.
        promoteButton.setVisible(environment.getFewsEnvironment().getClientType() == ClientType.SA);
        promoteButton.addActionListener(this::buttonActionPerformed);

        bottomAddFilterButton.setText("jButton"); //$NON-NLS-1$
        bottomAddFilterButton.setBounds(new Rectangle(7,120,100,23));
        bottomAddFilterButton.addActionListener(this::buttonActionPerformed);

        // Sets the label and keyboard mnemonic from one localized message. Clicks do not reach the
        // environment as a command; they are handled by addBranchFilter.
        MnemonicUtils.setTextAndMnemonic(bottomAddBranchFilterButton, Messages.get("Global.FilterByBranch"));
        bottomAddBranchFilterButton.setBounds(new Rectangle(7,120,100,23));
        // The lambda binds this button to the lower list and the lower remove button, so adding a
        // branch filter enables the remove button in the same half only.
        bottomAddBranchFilterButton.addActionListener(l -> addBranchFilter(bottomListBox,bottomRemoveFilterButton));

        bottomRemoveFilterButton.setText("jButton"); //$NON-NLS-1$
        bottomRemoveFilterButton.setBounds(new Rectangle(7,160,100,23));
        bottomRemoveFilterButton.addActionListener(this::buttonActionPerformed);
        topButton1.setText("jButton1"); //$NON-NLS-1$
        topButton1.setBounds(new Rectangle(7,86,100,23));
        topButton1.addActionListener(this::buttonActionPerformed);
        topAddFilterButton.setText("jButton"); //$NON-NLS-1$
        topAddFilterButton.setBounds(new Rectangle(7,126,100,23));
        topAddFilterButton.addActionListener(this::buttonActionPerformed);


        MnemonicUtils.setTextAndMnemonic(topAddBranchFilterButton, Messages.get("Global.FilterByBranch"));
        topAddBranchFilterButton.setBounds(new Rectangle(7,126,100,23));
        topAddBranchFilterButton.addActionListener(l -> addBranchFilter(topListBox, topRemoveFilterButton));

        topRemoveFilterButton.setText("jButton"); //$NON-NLS-1$
        topRemoveFilterButton.setBounds(new Rectangle(7,166,100,23));
        topRemoveFilterButton.addActionListener(this::buttonActionPerformed);
        optionsPanel.setBorder(titledBorder2);
        optionsPanel.setBounds(new Rectangle(5,0,168,81));
        // With no layout manager, anything placed in the options panel must carry its own bounds
        // to appear.
        optionsPanel.setLayout(null);
        topLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
        bottomLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
        // Leaves a 5-pixel gap between the split pane and any other region of this panel's
        // BorderLayout.
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(5);
        this.add(splitPane, BorderLayout.CENTER);
        topLabel.setMinimumSize(new Dimension(1,25));
        topLabel.setPreferredSize(new Dimension(1,25));
        bottomLabel.setMinimumSize(new Dimension(1,25));
        bottomLabel.setPreferredSize(new Dimension(1,25));
        topPanel.add(topLabel, BorderLayout.NORTH);
        bottomPanel.add(bottomLabel, BorderLayout.NORTH);
        topPanel.add(topListBox, BorderLayout.CENTER);
        bottomPanel.add(bottomListBox, BorderLayout.CENTER);
        splitPane.add(topPanel, JSplitPane.TOP);
        topPanel.add(topButtonPanel, BorderLayout.EAST);
        // The options panel is added first, so it sits above the download button in the upper
        // button column.
        topButtonPanel.add(optionsPanel, null);
        topButtonPanel.add(topButton1, null);
        topButtonPanel.add(topAddFilterButton);
        topButtonPanel.add(topAddBranchFilterButton);
        topButtonPanel.add(topRemoveFilterButton);
        splitPane.add(bottomPanel, JSplitPane.BOTTOM);
        bottomPanel.add(bottomButtonPanel, BorderLayout.EAST);
        bottomButtonPanel.add(bottomButton1);
        bottomButtonPanel.add(bottomButton2);
        bottomButtonPanel.add(bottomButton3);
        bottomButtonPanel.add(promoteButton);
        bottomButtonPanel.add(bottomAddFilterButton);
        bottomButtonPanel.add(bottomAddBranchFilterButton);
        bottomButtonPanel.add(bottomRemoveFilterButton);
        // The divider initially sits 150 pixels from the top, which sets the starting height of
        // the upper half.
        splitPane.setDividerLocation(150);
    }

    /**
     * Passes the same visibility flag to both lists, so the two halves always show or hide IDs
     * together.
     */
    public void setIdsVisible(boolean visible)
    {
        if( topListBox != null) {
            topListBox. setIdsVisible( visible );
        }
        if( bottomListBox != null)
        {
            bottomListBox. setIdsVisible( visible );
        }
    }

    /**
     * Selection listeners can be attached only to the lower list through this panel.
     */
    public void addBottomRowSelectionListener(ListSelectionListener listener) {
        bottomListBox.addRowSelectionListener(listener);
    }

    /**
     * Passes only the command string to the environment. A button whose command was never set
     * sends its text instead, because Swing falls back to the button text when no action command
     * is set.
     */
    private void buttonActionPerformed(ActionEvent e) {
        environment.buttonActionPerform(e.getActionCommand());
    }

    /**
     * Keeps the field and both lists on the same format.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        bottomListBox.setDateFormat(dateFormat);
        topListBox.setDateFormat(dateFormat);
    }

    /**
     * These are the strings that buttonActionPerformed later hands to the environment for each of
     * the four buttons.
     */
    public void setButtonActionCommands(String bottomButton1ActionCmd, String bottomButton2ActionCmd, String bottomButton3ActionCmd, String topButton1ActionCmd) {
        bottomButton1.setActionCommand(bottomButton1ActionCmd);
        bottomButton2.setActionCommand(bottomButton2ActionCmd);
        bottomButton3.setActionCommand(bottomButton3ActionCmd);
        topButton1.setActionCommand(topButton1ActionCmd);
    }

    public void hideFirstBottomButton(){
        bottomButton1.setVisible(false);
    }

    /**
     * Assigns the commands for the add-filter and remove-filter buttons of both halves; the
     * branch-filter buttons need none.
     */
    public void setFilterButtonActionCommands(String bottomAddFilterActionCmd, String bottomRemoveFilterActionCmd, String topAddFilterActionCmd, String topRemoveFilterActionCmd) {
        bottomAddFilterButton.setActionCommand(bottomAddFilterActionCmd);
        bottomRemoveFilterButton.setActionCommand(bottomRemoveFilterActionCmd);
        topAddFilterButton.setActionCommand(topAddFilterActionCmd);
        topRemoveFilterButton.setActionCommand(topRemoveFilterActionCmd);
    }

    /**
     * Buttons are only ever enabled here. A null or empty array leaves them in whatever state they
     * already had.
     */
    public void bottomListSetItems(ForecastTaskRun[] items) {
        bottomListBox.setItems(items);
        if (items != null && items.length>0) {
            bottomButton1.setEnabled(true);
            bottomButton2.setEnabled(true);
            bottomButton3.setEnabled(true);
            bottomAddFilterButton.setEnabled(true);
            //bottomAddBranchFilterButton uses selection
        }
    }

    /**
     * Only the upper add-filter button depends on the upper list's contents; the download button
     * is driven by enableDownloadButton.
     */
    public void topListSetItems(ForecastTaskRun[] items){
        topListBox. setItems( items);
        if (items != null && items.length > 0) {
            topAddFilterButton.setEnabled(true);
        }
    }

    public void enableDownloadButton( boolean enable){
        topButton1. setEnabled( enable);
    }

    /**
     * Both selection getters delegate to their list box.
     */
    public ForecastTaskRun[] bottomListGetSelectedItems() {
        return bottomListBox.getSelectedItems();
    }

    public ForecastTaskRun[] topListGetSelectedItems() {
        return topListBox.getSelectedItems();
    }

    public void setBottomListTitle(String text) {
        bottomLabel.setText(text);
    }

    public void setTopListTitle(String text) {
        topLabel.setText(text);
    }

    public void setContextMenuListener(ForecastListBox.ContextMenuListener contextMenuListener){
        topListBox. setContextMenuListener(contextMenuListener);
        bottomListBox. setContextMenuListener(contextMenuListener);
    }

    /**
     * Hides the upper half and shrinks the divider to zero width at position 0, so the lower list
     * takes the whole split pane and no divider can be dragged.
     */
    public void hideTopPanel() {
        topPanel.setVisible(false);
        splitPane.setDividerLocation(0);
        splitPane.setDividerSize(0);
    }


    /**
     * Builds a branch filter from the list's current selection. A null result ends the call with
     * no change to the list, the remove button or the environment. Otherwise the filter is added
     * to that list, the matching remove button is enabled and the environment is asked to refresh.
     */
    private void addBranchFilter(ForecastListBox listBox, JButton removeButton) {
        ForecastTaskRunFilter filter = BranchFilterUtils.createBranchFilter(listBox.getSelectedItems(), environment.getFewsEnvironment(), listBox);
        if (filter == null ) {
            return;
        }
        listBox.addFilter(filter);
        removeButton.setEnabled(true);
        environment.refreshForecastManager();
    }
}
