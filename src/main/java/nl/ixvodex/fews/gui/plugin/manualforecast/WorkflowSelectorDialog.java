/*
 * Shows the what-if scenario data sets in a list and lets the user toggle visibility and deletion
 * marks on the selected ones. The constructor builds the layout and key binding, and initialize()
 * then hands over the data sets and fills the list. The model reads straight from the same
 * WhatIfScenarioDataSets that the button handlers change, so a list row index is also a data set
 * index. Changes are made on the data set objects themselves. Because the model sends no change
 * events, each handler repaints the list afterwards, and Close or Escape disposes the dialog.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.util.WindowUtils;

public class WorkflowSelectorDialog extends JDialog {
    private static final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
    /**
     * Shared by every instance and loaded once per class from the package's "messages" bundle; it
     * supplies the dialog title, button texts, mnemonics and legend texts.
     */
    private static Messages messages = Messages.initLanguage(WorkflowSelectorDialog.class.getPackage().getName(), "messages");
    /**
     * Created before guiInitialize() because the scroll pane wraps this instance; its model and
     * renderer are set later by loadList().
     */
    private JList dataSetsList;
    /**
     * Stays null until initialize() is called; the button handlers dereference it without a check.
     */
    private WhatIfScenarioDataSets whatIfScenarioDataSets;

    public WorkflowSelectorDialog(JDialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, messages.getString("WhatIfScenarioDialog.39"), modal);
        dataSetsList = new JList();
        // Any exception from building or packing the layout is rethrown unchecked, so a half-built
        // dialog is never returned.
        try {
            guiInitialize();
            pack();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Centring needs an owner, so a dialog without one keeps its default position.
        if (owner != null)
            WindowUtils.centerToOwner(this);
    }

    /**
     * Call this after construction; a later call replaces the list model with one for the new data
     * sets.
     */
    public void initialize(WhatIfScenarioDataSets whatIfScenarioDataSets){
        this.whatIfScenarioDataSets = whatIfScenarioDataSets;
        loadList();
    }


    /**
     * A null collection leaves the current model in place; otherwise a new renderer and a new
     * model wrapping the collection are installed on each call.
     */
    private void loadList(){
        if(whatIfScenarioDataSets == null)
            return;

        DataSetListCellRenderer renderer = new DataSetListCellRenderer();
        DataSetListModel model = new DataSetListModel(whatIfScenarioDataSets);

        dataSetsList.setCellRenderer(renderer);
        dataSetsList.setModel(model);
        // Pre-selecting the first row gives the buttons a target straight away; an empty list
        // keeps no selection, so the buttons then do nothing.
        if (dataSetsList.getModel().getSize() > 0)
            dataSetsList.setSelectedIndex(0);
    }

    /**
     * Puts the list in the centre and a fixed-width column east of it; SpringLayout stacks
     * Visible, Delete and the two legend labels from the top, 5 px apart and 5 px from the right
     * edge, and pins Close to the bottom.
     */
    private void guiInitialize() {
        getContentPane().setLayout(new BorderLayout(5, 5));

        JPanel contentPanel = new JPanel();
        // These preferred sizes decide the size pack() gives the dialog.
        contentPanel.setPreferredSize(new Dimension(330, 300));
        contentPanel.setLayout(new BorderLayout());

        JScrollPane listPanel = new JScrollPane(dataSetsList);
        listPanel.setLayout(new ScrollPaneLayout());
        listPanel.setPreferredSize(new Dimension(200, 100));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setPreferredSize(new Dimension(120, 100));
        SpringLayout buttonLayout = new SpringLayout();
        buttonPanel.setLayout(buttonLayout);

        JButton buttonVisible = new JButton(messages.getString("WhatIfScenarioDialog.Visible"));
        buttonVisible.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.Visible"));
        buttonVisible.setMaximumSize(new Dimension(110, 25));
        buttonVisible.setPreferredSize(new Dimension(110, 25));
        buttonVisible.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                buttonVisible_ActionPerformed();
            }
        });

        JButton buttonDelete = new JButton(messages.getString("WhatIfScenarioDialog.Delete"));
        buttonDelete.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.Delete"));
        buttonDelete.setMaximumSize(new Dimension(110, 25));
        buttonDelete.setPreferredSize(new Dimension(110, 25));
        buttonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonDelete_ActionPerformed();
            }
        });

        JButton buttonClose = new JButton(messages.getString("WhatIfScenarioDialog.Close"));
        buttonClose.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.Close"));
        buttonClose.setMaximumSize(new Dimension(110, 25));
        buttonClose.setPreferredSize(new Dimension(110, 25));
        buttonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                closeButton_ActionPerformed();
            }
        });

        // The legend explains the " *" and " (D)" suffixes that DataSetListCellRenderer appends to
        // names.
        JLabel lblPersistent = new JLabel("* = "+messages.getString("WhatIfScenarioDialog.Persistent"));
        lblPersistent.setMaximumSize(new Dimension(110, 25));
        lblPersistent.setPreferredSize(new Dimension(110, 25));

        JLabel lblDelete = new JLabel("(D) = "+ messages.getString("WhatIfScenarioDialog.Deleted"));
        lblDelete.setMaximumSize(new Dimension(110, 25));
        lblDelete.setPreferredSize(new Dimension(110, 25));

        buttonLayout.putConstraint(SpringLayout.EAST, buttonVisible, -5, SpringLayout.EAST, buttonPanel);
        buttonLayout.putConstraint(SpringLayout.NORTH, buttonVisible, 5, SpringLayout.NORTH, buttonPanel);
        buttonPanel.add(buttonVisible);

        buttonLayout.putConstraint(SpringLayout.EAST, buttonDelete, -5, SpringLayout.EAST, buttonPanel);
        buttonLayout.putConstraint(SpringLayout.NORTH, buttonDelete, 5, SpringLayout.SOUTH, buttonVisible);
        buttonPanel.add(buttonDelete);

        buttonLayout.putConstraint(SpringLayout.EAST, lblPersistent, -5, SpringLayout.EAST, buttonPanel);
        buttonLayout.putConstraint(SpringLayout.NORTH, lblPersistent, 5, SpringLayout.SOUTH, buttonDelete);
        buttonPanel.add(lblPersistent);

        buttonLayout.putConstraint(SpringLayout.EAST, lblDelete, -5, SpringLayout.EAST, buttonPanel);
        buttonLayout.putConstraint(SpringLayout.NORTH, lblDelete, 5, SpringLayout.SOUTH, lblPersistent);
        buttonPanel.add(lblDelete);

        buttonLayout.putConstraint(SpringLayout.EAST, buttonClose, -5, SpringLayout.EAST, buttonPanel);
        // Anchoring Close to the bottom edge keeps it apart from the top stack whatever the panel
        // height.
        buttonLayout.putConstraint(SpringLayout.SOUTH, buttonClose, -5, SpringLayout.SOUTH, buttonPanel);
        buttonPanel.add(buttonClose);

        contentPanel.add(listPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.EAST);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        // Escape closes the dialog like the Close button. The binding sits in the root pane's
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so it fires wherever focus is in the dialog.
        int noModifiers = 0;
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                noModifiers, false);
        InputMap inputMap = getRootPane().getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(escapeKey, CANCEL_ACTION_KEY);
        AbstractAction cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
    }

    /**
     * The repaint is needed because DataSetListModel ignores listeners, so the list gets no event
     * when a flag changes.
     */
    private void buttonDelete_ActionPerformed() {
        markForDeletion();
        dataSetsList.repaint();
    }

    private void buttonVisible_ActionPerformed() {
        changeVisibility();
        dataSetsList.repaint();
    }

    private void closeButton_ActionPerformed() {
        dispose();
    }


    /**
     * Each selected index is looked up directly in the data set collection, matching getElementAt.
     * Persistent sets and sets marked for deletion are skipped. Example: with rows 0 and 2
     * selected and row 0 persistent, only row 2 flips its visibility.
     */
    private void changeVisibility(){
        // get selected items
        int[]selectedIndices = dataSetsList.getSelectedIndices();

        for (int i = 0; i < selectedIndices.length; i++) {
            WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedIndices[i]);

            if(!whatIfScenarioDataSet.isPersistent()&& !whatIfScenarioDataSet.isMarkedForDeletion()) {
                whatIfScenarioDataSet.setVisible(!whatIfScenarioDataSet.isVisible());
            }
        }
    }


    /**
     * Toggles the mark, so pressing Delete twice on the same selection unmarks it. Only
     * non-persistent sets whose isOld() is true are affected.
     */
    private void markForDeletion(){
        // get selected items
        int[]selectedIndices = dataSetsList.getSelectedIndices();

        for (int i = 0; i < selectedIndices.length; i++) {
            WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedIndices[i]);

            if(!whatIfScenarioDataSet.isPersistent()&& whatIfScenarioDataSet.isOld()) {
                whatIfScenarioDataSet.markForDeletion(!whatIfScenarioDataSet.isMarkedForDeletion());
            }
        }
    }




    /**
     * Builds a label for each row that shows the name with status suffixes and the list's
     * selection colours.
     */
    private class DataSetListCellRenderer extends JLabel implements ListCellRenderer{

        public DataSetListCellRenderer() {

        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A fresh opaque label is made on every call, so no state carries over from the
            // previous row.
            JLabel jLabel = new JLabel();
            jLabel.setOpaque(true);

            if (value instanceof WhatIfScenarioDataSet){
                WhatIfScenarioDataSet whatIfScenarioDataSet = (WhatIfScenarioDataSet)value;

                String name = whatIfScenarioDataSet.getName();
                // Persistent sets get " *" and always render enabled; any other set is greyed out
                // while it is not visible.
                if(whatIfScenarioDataSet.isPersistent()){
                   name = name.concat(" *");
                }else{
                    jLabel.setEnabled(whatIfScenarioDataSet.isVisible());
                }

                // Suffixes follow a fixed order, name then " *", " (D)", " (N)". Example: a new
                // non-persistent set "A" marked for deletion renders as "A (D) (N)".
                if(whatIfScenarioDataSet.isMarkedForDeletion()){
                    name = name.concat(" (D)");
                }
                if(whatIfScenarioDataSet.isNew() || whatIfScenarioDataSet.isChanged()){
                    name = name.concat(" (N)");
                }
                jLabel.setText(name);
            }
            // Colours come from the list itself, so selected rows match the look and feel's
            // selection colours.
            if (isSelected) {
                jLabel.setBackground(list.getSelectionBackground());
                jLabel.setForeground(list.getSelectionForeground());
            } else {
                jLabel.setBackground(list.getBackground());
                jLabel.setForeground(list.getForeground());
            }
            return jLabel;
        }
    }

    /**
     * Reads through to the wrapped collection on every call instead of holding its own element
     * list, so size and rows follow the data sets as they are now.
     */
    private class DataSetListModel implements ListModel {
        private WhatIfScenarioDataSets whatIfScenarioDataSets;

        public DataSetListModel(WhatIfScenarioDataSets whatIfScenarioDataSets) {
            this.whatIfScenarioDataSets = whatIfScenarioDataSets;
        }

        public int getSize() {
            // A null collection shows as an empty list.
            if (whatIfScenarioDataSets == null)
                return 0;
            return whatIfScenarioDataSets.size();
        }

        public Object getElementAt(int index) {
            if (whatIfScenarioDataSets == null)
                return null;
            return whatIfScenarioDataSets.getWhatIfScenarioDataSet(index);
        }

        /**
         * Listeners are never registered or notified, which is why the dialog repaints the list
         * itself after every change.
         */
        public void addListDataListener(ListDataListener l) {
            // do nothing
        }

        public void removeListDataListener(ListDataListener l) {
            // do nothing
        }
    }
}
