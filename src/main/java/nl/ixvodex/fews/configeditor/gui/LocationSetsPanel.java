/*
 * Shows one editable location set at a time and lets the user move locations between two tables:
 * the locations in the set and the locations not in it. The two tables are rebuilt from the
 * controller's location list and its pending command list, both when another set is picked in the
 * combo box and whenever the controller reports a change to its commands. A selection in either
 * table is handed to the include, exclude or edit action, each built with the controller and told
 * which set is selected. A tree beside the tables lists the validation rule sets and import
 * modules that depend on the selected set. The constructor's order matters: the components must
 * exist before the actions, the actions before the table listeners fire, and the combo selection
 * made last triggers the first fill of the tables.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.configeditor.command.AddLocationCommand;
import nl.ixvodex.fews.configeditor.command.EditIncludedLocationCommand;
import nl.ixvodex.fews.configeditor.command.EditLocationCommand;
import nl.ixvodex.fews.configeditor.command.ExcludeLocationCommand;
import nl.ixvodex.fews.configeditor.command.IncludeLocationCommand;
import nl.ixvodex.fews.configeditor.dependency.Dependency;
import nl.ixvodex.fews.configeditor.dependency.ModuleConfigDependency;
import nl.ixvodex.fews.configeditor.dependency.ValidationRuleSetDependency;
import nl.ixvodex.fews.configeditor.gui.actions.EditIncludedLocationsAction;
import nl.ixvodex.fews.configeditor.gui.actions.ExcludeLocationAction;
import nl.ixvodex.fews.configeditor.gui.actions.IncludeLocationAction;
import nl.ixvodex.fews.configeditor.gui.renderers.EditableTableCellRenderer;
import nl.ixvodex.fews.configeditor.gui.renderers.LocationListItemTypeRenderer;
import nl.ixvodex.fews.configeditor.gui.stringconverters.LocationSetConverter;
import nl.ixvodex.fews.configeditor.gui.util.TableUtil;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.swing.JTablePlus;

import org.apache.commons.chain.Command;

import skt.swing.StringConvertor;
import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class LocationSetsPanel extends JPanel {

    /**
     * Every location known to the controller, refilled on each rebuild; items whose location has a
     * pending edit command are swapped for EditLocationListItem entries so the tables show the
     * edited values.
     */
    List<LocationListItem> existingLocations = new ArrayList<LocationListItem>();
    /**
     * Backing list of excludedTableModel; the model holds this very instance, so it is cleared and
     * refilled in place, never reassigned, and a rebuild must fire a table change afterwards.
     */
    List<LocationListItem> excludedLocations = new ArrayList<LocationListItem>();
    /**
     * Backing list of includedTableModel, shared with it in the same way as excludedLocations.
     */
    List<LocationListItem> includedLocations = new ArrayList<LocationListItem>();
    /**
     * Set shown in the tables, or null when the combo box is empty; pending commands are matched
     * to it by identity (==), not by id.
     */
    LocationSetComplexType locationSet;
    /**
     * Sets that have at least one pending include, exclude or included-location edit command;
     * rebuilt by updateModifiedStatus and read by the combo renderer to draw the marker icon.
     */
    Set<LocationSetComplexType> modifiedLocationSets = new HashSet<LocationSetComplexType>();
    private IncludeLocationAction includeLocationAction;
    private EditIncludedLocationsAction editIncludedLocationsAction;
    private ExcludeLocationAction excludeLocationAction;
    private ConfigEditorController controller;

    /**
     * Added to the controller by registerListeners, so any change to the command list rebuilds
     * both tables for the selected set.
     */
    private ChangeListener commandsChangeListener = new ChangeListener() {
        public void changed() {
            updateLocationCommands();
        }
    };
    private LocationsTableModel excludedTableModel;
    private LocationsTableModel includedTableModel;

    /**
     * Shown in the dependency scroll pane instead of the tree when the selected set has no
     * dependencies.
     */
    private static final JLabel NONE_LABEL = new JLabel("<html><i>None</i></html>");
    static {
        NONE_LABEL.setOpaque(false);
        NONE_LABEL.setVerticalAlignment(JLabel.TOP);
    }

    /**
     * Read-only table view over a live list of location items; it does not copy the list, so
     * whoever changes the list must call fireTableDataChanged for the table to repaint.
     */
    private class LocationsTableModel extends AbstractTableModel {
        /**
         * Column indexes, matching the positions in columnNames: 0 is the type icon, 1 the id and
         * 2 the name.
         */
        private static final int NAME = 2;
        private static final int ID = 1;
        private static final int TYPE = 0;

        public LocationsTableModel(List<LocationListItem> locations) {
            this.locations = locations;
        }

        private List<LocationListItem> locations;
        /**
         * The type column has an empty header because it shows only an icon.
         */
        private String[] columnNames = {"", "id", "name"};

        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            return locations.size();
        }

        /**
         * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
         */
        public Class<?> getColumnClass(int columnIndex) {
            // Reporting LocationListItem.Type for column 0 makes the table use the renderer that
            // formatSimpleTable registers for that class; the other columns render as plain
            // strings.
            switch (columnIndex) {
                case TYPE:
                    return LocationListItem.Type.class;
                default:
                    return String.class;
            }
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // rowIndex is a model row; view rows from a sorted table must first be mapped with
            // getSelectedItem.
            LocationListItem locationListItem = this.locations.get(rowIndex);
            LocationComplexType location = locationListItem.getLocation();
            switch (columnIndex) {
                case TYPE:
                    return locationListItem.getType();
                case ID:
                    return location.getId();
                case NAME:
                    return location.getName();
                default:
                    // Only reached for an index outside 0 to 2, e.g. 3 gives the message
                    // "ColumnIndex (3) exceeds number of columns (3)".
                    throw new IllegalArgumentException("ColumnIndex (" + columnIndex + ") exceeds number of columns (" + columnNames.length + ")");
            }
        }
    }


    /**
     * Creates new form LocationSetsPanel
     */
    public LocationSetsPanel(ConfigEditorController controller) {
        this.controller = controller;
        // Must run first, since every later step uses the components it creates.
        initComponents();

        Color background = getBackground();
        // Giving the tree renderer the panel's background for unselected nodes lets the non-opaque
        // tree blend into the panel.
        DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer();
        cellRenderer.setBackgroundNonSelectionColor(background);
        moduleTree.setCellRenderer(cellRenderer);

        // The actions must exist before the combo selection below, because setLocationSet passes
        // the selected set to all three of them.
        createActions();
        formatExcludedTable();
        formatIncludedTable();
        formatLocationSetsComboBox();
        registerListeners();

        // JComboBox.setSelectedItem fires an action event even when nothing changes, so either
        // branch runs locationSetComboBoxActionPerformed and fills the tables for the first time,
        // with a null set when there are no editable sets.
        if (locationSetComboBox.getModel().getSize() == 0) {
            locationSetComboBox.setSelectedItem(null);
        } else {
            locationSetComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Replaces the placeholder combo items with the editable location sets and installs a renderer
     * that shows a set's name, or its id when it has no name, plus a marker icon for sets with
     * pending changes.
     */
    private void formatLocationSetsComboBox() {
        List<LocationSetComplexType> list = new ArrayList<LocationSetComplexType>();
        for (LocationSetComplexType item : controller.getLocationSets().getLocationSet()) {
            if (item.getEditable()) {
                list.add(item);
            }
        }
        // The model is filled once from a snapshot array, so sets added to the controller later do
        // not appear in the combo box.
        locationSetComboBox.setModel(new DefaultComboBoxModel(list.toArray()));
        locationSetComboBox.setRenderer(new DefaultListCellRenderer() {
            ImageIcon modifiedIcon = new ImageIcon(getClass().getResource("/nl/ixvodex/fews/configeditor/gui/icons/information.png"));

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object formattedValue;
                if (value instanceof LocationSetComplexType) {
                    LocationSetComplexType locationSet = (LocationSetComplexType) value;
                    // A set with name null and id "rivers" is shown as "rivers"; a set with a name
                    // is shown by its name.
                    formattedValue = locationSet.getName();
                    if (formattedValue == null) {
                        formattedValue = locationSet.getId();
                    }
                    setToolTipText(getLocationSetTooltipText(locationSet));
                } else {
                    formattedValue = value;
                    setToolTipText(null);
                }
                // The super call runs with the formatted text, and DefaultListCellRenderer resets
                // the icon for non-icon values, so the marker icon has to be set afterwards or it
                // would be wiped.
                Component component = super.getListCellRendererComponent(list, formattedValue, index, isSelected, cellHasFocus);
                if (value instanceof LocationSetComplexType) {
                    if (modifiedLocationSets.contains(value)) {
                        setIcon(modifiedIcon);
                    }
                }
                return component;
            }
        });
    }

    /**
     * Builds an HTML tooltip with the id, name and description on separate lines; a null field
     * shows as the text "null", and a null set returns null, which clears the tooltip.
     */
    private String getLocationSetTooltipText(LocationSetComplexType locationSet) {
        if (locationSet != null) {
            return "<html>id\t: " + locationSet.getId() +
                    "<br>name\t: " + locationSet.getName() +
                    "<br>description\t: " + locationSet.getDescription() +
                    "</html>";
        }
        return null;
    }

    /**
     * Creates the three actions disabled and binds them to the two buttons and the popup menu
     * item; the table selection listeners enable them and pass in the selected items.
     */
    private void createActions() {
        ImageIcon includeIcon = new ImageIcon(getClass().getResource("/nl/ixvodex/fews/configeditor/gui/icons/navigate_left.png"));
        ImageIcon excludeIcon = new ImageIcon(getClass().getResource("/nl/ixvodex/fews/configeditor/gui/icons/navigate_right.png"));
        ImageIcon editIcon = new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/pencil.png"));

        // The include action sits on the button beside the excluded table and acts on the rows
        // selected there.
        includeLocationAction = new IncludeLocationAction(controller, null, includeIcon, "Add a location", null);
        includeLocationAction.setEnabled(false);
        includeButton.setAction(includeLocationAction);

        excludeLocationAction = new ExcludeLocationAction(controller, null, excludeIcon, "Exclude a location", null);
        excludeLocationAction.setEnabled(false);
        excludeButton.setAction(excludeLocationAction);

        // The edit action is reached only through the popup menu of the included table.
        editIncludedLocationsAction = new EditIncludedLocationsAction(controller, "Edit", editIcon, "Edit dependencies", null);
        editIncludedLocationsAction.setEnabled(false);
        editMenuItem.setAction(editIncludedLocationsAction);
    }

    /**
     * Wraps the excluded list in a sortable model and wires its row selection to the include
     * action.
     */
    private void formatExcludedTable() {
        EditTableSupport.registerEditTable(excludedLocationsTable);

        excludedTableModel = new LocationsTableModel(excludedLocations);
        TableModel sortedTableModel = new TableSorter(excludedTableModel, excludedLocationsTable.getTableHeader());
        excludedLocationsTable.setModel(sortedTableModel);
        formatSimpleTable(excludedLocationsTable);

        ListSelectionModel rowSM = excludedLocationsTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;

                // Disabled first so it stays off when the selection is cleared or no set is
                // selected.
                includeLocationAction.setEnabled(false);
                // Including needs a target set, so with no set selected the include action remains
                // disabled whatever is selected.
                if (locationSet != null && excludedLocationsTable.getSelectedRowCount() >= 1) {
                    int[] selectedRows = excludedLocationsTable.getSelectedRows();
                    List<LocationListItem> list = new ArrayList<LocationListItem>();
                    for (int selectedRow : selectedRows) {
                        // Selected rows are view indexes of the sorted table, so each is mapped
                        // back to its list item before being passed on.
                        list.add(getSelectedItem(excludedLocationsTable, excludedLocations, selectedRow));
                    }
                    includeLocationAction.setEnabled(true);
                    includeLocationAction.setLocation(list);
                }
            }
        });
    }

    /**
     * Wraps the included list in a sortable model and wires its row selection to both the exclude
     * action and the edit action, which always receive the same list of items.
     */
    private void formatIncludedTable() {
        EditTableSupport.registerEditTable(includedLocationsTable);

        includedTableModel = new LocationsTableModel(includedLocations);
        TableModel sortedTableModel = new TableSorter(includedTableModel, includedLocationsTable.getTableHeader());
        includedLocationsTable.setModel(sortedTableModel);
        formatSimpleTable(includedLocationsTable);

        ListSelectionModel rowSM = includedLocationsTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;

                excludeLocationAction.setEnabled(false);
                editIncludedLocationsAction.setEnabled(false);
                if (includedLocationsTable.getSelectedRowCount() >= 1) {
                    int[] selectedRows = includedLocationsTable.getSelectedRows();
                    List<LocationListItem> list = new ArrayList<LocationListItem>();
                    for (int selectedRow : selectedRows) {
                        list.add(getSelectedItem(includedLocationsTable, includedLocations, selectedRow));
                    }
                    excludeLocationAction.setEnabled(true);
                    excludeLocationAction.setLocation(list);
                    editIncludedLocationsAction.setEnabled(true);
                    editIncludedLocationsAction.setLocation(list);
                }
            }
        });
    }

    /**
     * Maps a view row to its item through TableSorter.modelIndex; if sorting by name puts model
     * row 3 at view row 0, rowIndex 0 returns locations.get(3). Without a sorter the view row is
     * used as it is.
     */
    private static LocationListItem getSelectedItem(JTable locationsTable, List<LocationListItem> locations, int rowIndex) {
        TableModel tableModel = locationsTable.getModel();
        if (tableModel instanceof TableSorter) {
            return locations.get(((TableSorter) tableModel).modelIndex(rowIndex));
        }
        return locations.get(rowIndex);
    }

    private void formatSimpleTable(JTable table) {
        table.setDefaultRenderer(LocationListItem.Type.class, new LocationListItemTypeRenderer());
        // Column 0 holds only the type icon, so its width is capped at the widest icon plus 2
        // pixels.
        table.getColumnModel().getColumn(0).setMaxWidth(LocationListItemTypeRenderer.getMaxIconWidth() + 2);
        // Multiple selection is allowed because the actions take a list of items.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        EditableTableCellRenderer.setAsDefault(table);

        TableUtil.setRowHeader(table);
    }

    /**
     * Rebuilds both lists: existing and newly added locations start as excluded, those listed in
     * the selected set move to included, then the pending include, exclude and edit commands for
     * that set are laid over the result. It ends by refreshing both tables, their count labels and
     * the modified markers.
     */
    private void updateLocationCommands() {
        // Cleared in place because the table models hold these same list instances.
        includedLocations.clear();
        excludedLocations.clear();

        ConfigEditorUtils.populateExistingLocations(controller.getLocations(), existingLocations);

        // edit locations should be reflected in list of included / excluded locations
        // replace the original location items with the edit location items, in the list of existing locations.
        for (Command command : controller.getCommands()) {
            if (command instanceof EditLocationCommand) {
                LocationListItem originalLocationItem = null;
                for (LocationListItem locationItem : existingLocations) {
                    // Matches on the original location object itself, not its id, so an edit
                    // command only applies to the exact instance the controller returned.
                    if (locationItem.getLocation() == ((EditLocationCommand) command).getOriginalLocation()) {
                        originalLocationItem = locationItem;
                        break;
                    }
                }
                // Every edit command must refer to a location in the existing list; otherwise the
                // rebuild stops with this exception.
                if (originalLocationItem == null) {
                    throw new IllegalStateException("Did not find original location item with id: " + ((EditLocationCommand) command).getOriginalLocation().getId());
                }
                // Replacing at the same index keeps the location in its original place in the
                // list.
                existingLocations.set(existingLocations.indexOf(originalLocationItem), new EditLocationListItem((EditLocationCommand) command));
            }
        }

        // Newly added locations go first in the excluded list, ahead of the existing ones, and
        // stay there until an include command is given for them.
        for (Command command : controller.getCommands()) {
            if (command instanceof AddLocationCommand) {
                LocationListItem item = new AddLocationListItem((AddLocationCommand) command);
                excludedLocations.add(item);
            }
        }

        for (LocationListItem item : existingLocations) {
            excludedLocations.add(item);
        }

        // With no set selected, every location stays in the excluded list.
        if (locationSet != null) {
            for (LocationSetComplexTypeChoice choice : locationSet.getLocationSetComplexTypeChoice()) {
                // Choices without a location id are skipped; for each id the whole excluded list
                // is scanned and every item with that id is moved, so duplicate ids all move
                // together.
                String locationId = choice.getLocationSetComplexTypeChoiceItem().getLocationId();
                if (locationId != null) {
                    for (Iterator it = excludedLocations.iterator(); it.hasNext();) {
                        LocationListItem item = (LocationListItem) it.next();
                        // Compares ids as strings, so an edited or newly added item with the same
                        // id as a set member is moved as well.
                        if (item.getLocation().getId().equals(locationId)) {
                            it.remove();
                            includedLocations.add(item);
                        }
                    }
                }
            }
        }

        // Items from pending commands are collected here and prepended at the end, so they show at
        // the top of their tables in command order.
        List<LocationListItem> toInclude = new ArrayList<LocationListItem>();
        List<LocationListItem> toExclude = new ArrayList<LocationListItem>();
        for (Command command : controller.getCommands()) {
            // Only commands for the selected set count, compared by object identity.
            if (command instanceof IncludeLocationCommand && ((IncludeLocationCommand) command).getLocationSet() == locationSet) {
                LocationListItem item = new IncludeLocationListItem((IncludeLocationCommand) command);
                toInclude.add(item);
                // Removes every excluded item with the same id, so the command's own item is the
                // only entry left for that location.
                for (Iterator it = excludedLocations.iterator(); it.hasNext();) {
                    LocationListItem oldItem = (LocationListItem) it.next();
                    if (oldItem.getLocation().getId().equals(item.getLocation().getId())) {
                        it.remove();
                    }
                }
            } else if (command instanceof ExcludeLocationCommand && ((ExcludeLocationCommand) command).getLocationSet() == locationSet) {
                // A pending exclusion likewise removes every included item with the same id and
                // adds its own item to the excluded list.
                LocationListItem item = new ExcludeLocationListItem((ExcludeLocationCommand) command);
                toExclude.add(item);
                for (Iterator it = includedLocations.iterator(); it.hasNext();) {
                    LocationListItem oldItem = (LocationListItem) it.next();
                    if (oldItem.getLocation().getId().equals(item.getLocation().getId())) {
                        it.remove();
                    }
                }
            } else if (command instanceof EditIncludedLocationCommand && ((EditIncludedLocationCommand) command).getLocationSet() == locationSet) {
                // The location being edited must already be in the included list built from the
                // set's choices; items from pending include commands are not searched because they
                // are added only after this loop.
                LocationListItem originalLocationItem = null;
                for (LocationListItem locationItem : includedLocations) {
                    if (locationItem.getLocation() == ((EditIncludedLocationCommand) command).getLocation()) {
                        originalLocationItem = locationItem;
                        break;
                    }
                }
                if (originalLocationItem == null) {
                    throw new IllegalStateException("Did not find original location item with id: " + ((EditIncludedLocationCommand) command).getLocation().getId());
                }
                includedLocations.set(includedLocations.indexOf(originalLocationItem), new EditIncludedLocationListItem((EditIncludedLocationCommand) command));
            }
        }
        // Inserting at index 0 keeps the command items ahead of the existing rows.
        excludedLocations.addAll(0, toExclude);
        includedLocations.addAll(0, toInclude);

        // Both models must be told explicitly, since they only read the lists and do not watch
        // them.
        includedTableModel.fireTableDataChanged();
        excludedTableModel.fireTableDataChanged();
        updateTabelLabels();
        updateModifiedStatus();
    }

    private void updateTabelLabels() {
        // Shows the counts, e.g. 12 included items give "Locations included in set (12)".
        includedTableLabel.setText("Locations included in set" + " (" + this.includedLocations.size() + ")");
        excludedTableLabel.setText("Locations excluded from set" + " (" + this.excludedLocations.size() + ")");

    }

    /**
     * Rebuilds the marked sets from all pending commands regardless of which set is selected, so
     * the combo box marks every set with pending work; any other kind of command adds null.
     */
    private void updateModifiedStatus() {
        modifiedLocationSets.clear();
        for (Command command : controller.getCommands()) {
            LocationSetComplexType commandLocationSet = null;
            if (command instanceof IncludeLocationCommand) {
                commandLocationSet = ((IncludeLocationCommand) command).getLocationSet();
            } else if (command instanceof ExcludeLocationCommand) {
                commandLocationSet = ((ExcludeLocationCommand) command).getLocationSet();
            } else if (command instanceof EditIncludedLocationCommand) {
                commandLocationSet = ((EditIncludedLocationCommand) command).getLocationSet();
            }
            modifiedLocationSets.add(commandLocationSet);
        }
    }

    private void registerListeners() {
        controller.addCommandsListener(commandsChangeListener);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        includedLocationsPopupMenu = new JPopupMenu();
        editMenuItem = new JMenuItem();
        jPanel1 = new JPanel();
        excludeButton = new JButton();
        includeButton = new JButton();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        locationSetComboBox = new JComboBox();
        jLabel4 = new JLabel();
        moduleScrollPane = new JScrollPane();
        moduleTree = new JTree();
        jScrollPane2 = new JScrollPane();
        includedLocationsTable = new JTablePlus();
        jPanel5 = new JPanel();
        jScrollPane1 = new JScrollPane();
        excludedLocationsTable = new JTablePlus();
        includedTableLabel = new JLabel();
        jSeparator1 = new JSeparator();
        excludedTableLabel = new JLabel();
        jSeparator2 = new JSeparator();

        // Placeholder text; binding the edit action to this item in createActions replaces it.
        editMenuItem.setText("Item");
        includedLocationsPopupMenu.add(editMenuItem);

        excludeButton.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/configeditor/gui/icons/navigate_left.png"))); // NOI18N
        excludeButton.setBorderPainted(false);
        // The arrow buttons start disabled; createActions later ties their enabled state to the
        // actions.
        excludeButton.setEnabled(false);
        excludeButton.setIconTextGap(0);

        includeButton.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/configeditor/gui/icons/navigate_right.png"))); // NOI18N
        includeButton.setBorderPainted(false);
        includeButton.setEnabled(false);

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(includeButton)
                        .add(excludeButton)
        );
        // Linking the sizes gives both arrow buttons the same width.
        jPanel1Layout.linkSize(new java.awt.Component[]{excludeButton, includeButton}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .add(250, 250, 250)
                                .add(excludeButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(includeButton)
                                .addContainerGap(84, Short.MAX_VALUE))
        );

        jLabel1.setText("Select LocationSet");

        // Placeholder items, replaced by formatLocationSetsComboBox; the listener is added after
        // this, so these items never reach setLocationSet.
        locationSetComboBox.setModel(new DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        locationSetComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                locationSetComboBoxActionPerformed(evt);
            }
        });
        // Typing in the combo box jumps to a matching item; the client property below supplies the
        // converter that turns a set into searchable text.
        locationSetComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        locationSetComboBox.putClientProperty(StringConvertor.class, new LocationSetConverter());

        jLabel4.setText("Dependent Modules");

        moduleScrollPane.setOpaque(false);

        moduleTree.setOpaque(false);
        // The root node only groups the tree, so it is hidden and the dependency type groups
        // appear as top-level rows.
        moduleTree.setRootVisible(false);
        moduleScrollPane.setViewportView(moduleTree);

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, locationSetComboBox, 0, 350, Short.MAX_VALUE)
                        .add(jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                        .add(moduleScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                        .add(jLabel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel4Layout.createSequentialGroup()
                                .add(jLabel1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(locationSetComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jLabel4)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(moduleScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE))
        );

        // Right-clicking the included table opens the menu that holds the edit action.
        includedLocationsTable.setComponentPopupMenu(includedLocationsPopupMenu);
        // Placeholder 4-by-4 model, replaced in formatIncludedTable.
        includedLocationsTable.setModel(new DefaultTableModel(
                new Object[][]{
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                },
                new String[]{
                        "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        includedLocationsTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);
        includedLocationsTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        jScrollPane2.setViewportView(includedLocationsTable);

        // Empty spacer above the excluded table; its height is linked to jPanel4 below so both
        // tables start at the same height.
        org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(0, 336, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(0, 188, Short.MAX_VALUE)
        );

        // Placeholder model, replaced in formatExcludedTable.
        excludedLocationsTable.setModel(new DefaultTableModel(
                new Object[][]{
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                },
                new String[]{
                        "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        excludedLocationsTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);
        excludedLocationsTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        jScrollPane1.setViewportView(excludedLocationsTable);

        includedTableLabel.setText("Locations included in Set");

        excludedTableLabel.setText("Locations excluded from Set");

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                                        .add(layout.createSequentialGroup()
                                                .add(includedTableLabel)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE))
                                        .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(jPanel5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(layout.createSequentialGroup()
                                                .add(excludedTableLabel)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE))
                                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE))
                        )
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .add(0, 0, 0)
                                                .add(jPanel5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                        .add(excludedTableLabel)
                                                        .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE))
                                        .add(layout.createSequentialGroup()
                                                .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                        .add(includedTableLabel)
                                                        .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE))
                                        .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()
                        )
        );

        // Gives the spacer the same height as the combo and dependency panel, so the two table
        // headers line up.
        layout.linkSize(new java.awt.Component[]{jPanel4, jPanel5}, org.jdesktop.layout.GroupLayout.VERTICAL);

    }

    /**
     * The selected item is null when the combo box has no entries; the tooltip is then cleared and
     * the tables are rebuilt with no set.
     */
    private void locationSetComboBoxActionPerformed(ActionEvent evt) {
        LocationSetComplexType locationSet = (LocationSetComplexType) locationSetComboBox.getSelectedItem();
        locationSetComboBox.setToolTipText(getLocationSetTooltipText(locationSet));
        setLocationSet(locationSet);

    }

    /**
     * The field is assigned first because the dependency tree and updateLocationCommands both read
     * this.locationSet, and the actions must know the set before any later selection enables them.
     */
    private void setLocationSet(LocationSetComplexType locationSet) {
        this.locationSet = locationSet;
        includeLocationAction.setLocationSet(this.locationSet);
        excludeLocationAction.setLocationSet(this.locationSet);
        editIncludedLocationsAction.setLocationSet(this.locationSet);
        populateDependentModulesList();
        updateLocationCommands();
    }

    /**
     * Groups the set's dependencies into a tree: root, then one group per dependency class, then
     * either one node per validation rule set, or one node per module instance with a node per
     * module config item beneath it.
     */
    private void populateDependentModulesList() {
        List<Dependency> dependencies;
        if (locationSet != null) {
            dependencies = controller.getConfigEditorUtils().getTimeSeriesSetDependencies(locationSet);
        } else {
            dependencies = new ArrayList<Dependency>();
        }
        // With no dependencies, or no set selected, the label replaces the tree in the scroll
        // pane; the next non-empty call puts the tree back.
        if (dependencies.size() == 0) {
            moduleScrollPane.setViewportView(NONE_LABEL);

        } else {
            moduleScrollPane.setViewportView(moduleTree);
            DefaultMutableTreeNode top = new DefaultMutableTreeNode("dependencies");
            // The maps stop duplicates: each rule set, module instance, module config item and
            // dependency class gets a single node however many dependencies refer to it.
            Map<Object, DefaultMutableTreeNode> importRunNodes = new HashMap<Object, DefaultMutableTreeNode>();
            Map<ModuleInstanceDescriptor, DefaultMutableTreeNode> moduleInstanceNodes = new HashMap<ModuleInstanceDescriptor, DefaultMutableTreeNode>();
            Map<Class<? extends Dependency>, DefaultMutableTreeNode> moduleTypeNodes = new HashMap<Class<? extends Dependency>, DefaultMutableTreeNode>();
            Map<ValidationRuleSetComplexType, DefaultMutableTreeNode> validationRuleSetNodes = new HashMap<ValidationRuleSetComplexType, DefaultMutableTreeNode>();
            for (Dependency dependency : dependencies) {
                if (dependency instanceof ValidationRuleSetDependency) {
                    ValidationRuleSetDependency validationRuleSetDependency = (ValidationRuleSetDependency) dependency;
                    DefaultMutableTreeNode validationRuleSetNode = validationRuleSetNodes.get(validationRuleSetDependency.getValidationRuleSet());
                    // Two dependencies on the same rule set give one node; the second is ignored.
                    if (validationRuleSetNode == null) {
                        validationRuleSetNode = new DefaultMutableTreeNode(validationRuleSetDependency.getValidationRuleSet().getValidationRuleSetId());
                        validationRuleSetNodes.put(validationRuleSetDependency.getValidationRuleSet(), validationRuleSetNode);

                        DefaultMutableTreeNode moduleTypeNode = moduleTypeNodes.get(validationRuleSetDependency.getClass());
                        if (moduleTypeNode == null) {
                            moduleTypeNode = new DefaultMutableTreeNode("ValidationRuleSets");
                            moduleTypeNodes.put(validationRuleSetDependency.getClass(), moduleTypeNode);
                            top.add(moduleTypeNode);
                        }
                        moduleTypeNode.add(validationRuleSetNode);
                    }
                }
                if (dependency instanceof ModuleConfigDependency) {
                    ModuleConfigDependency importRunDependency = (ModuleConfigDependency) dependency;
                    DefaultMutableTreeNode importRunNode = importRunNodes.get(importRunDependency.getModuleConfigItem());
                    if (importRunNode == null) {
                        // The node is labelled with the source but keyed by the module config
                        // item, so two items with the same source still get separate nodes.
                        importRunNode = new DefaultMutableTreeNode(importRunDependency.getSource());
                        importRunNodes.put(importRunDependency.getModuleConfigItem(), importRunNode);

                        DefaultMutableTreeNode moduleInstanceNode = moduleInstanceNodes.get(importRunDependency.getModuleInstanceDescriptor());
                        // Two config items under the same module instance share one instance node,
                        // e.g. two import items give one TimeSeriesImportRun group, one instance
                        // node and two child nodes.
                        if (moduleInstanceNode == null) {
                            moduleInstanceNode = new DefaultMutableTreeNode(importRunDependency.getModuleInstanceDescriptor());
                            moduleInstanceNodes.put(importRunDependency.getModuleInstanceDescriptor(), moduleInstanceNode);

                            DefaultMutableTreeNode moduleTypeNode = moduleTypeNodes.get(importRunDependency.getClass());
                            if (moduleTypeNode == null) {
                                moduleTypeNode = new DefaultMutableTreeNode("TimeSeriesImportRun");
                                moduleTypeNodes.put(importRunDependency.getClass(), moduleTypeNode);
                                top.add(moduleTypeNode);
                            }
                            moduleTypeNode.add(moduleInstanceNode);
                        }
                        moduleInstanceNode.add(importRunNode);
                    }
                }
            }
            // A new model is built on every call, so the tree never keeps nodes from a previously
            // selected set.
            DefaultTreeModel defaultTreeModel = new DefaultTreeModel(top);
            moduleTree.setModel(defaultTreeModel);
            // getRowCount grows as rows open, so this loop also reaches the newly visible children
            // and expands the whole tree.
            for (int row = 0; row < moduleTree.getRowCount(); row++) {
                moduleTree.expandRow(row);
            }
        }
    }

    /**
     * Created in initComponents; everything else in the constructor relies on them being set.
     */
    private JMenuItem editMenuItem;
    private JButton excludeButton;
    private JTable excludedLocationsTable;
    private JLabel excludedTableLabel;
    private JButton includeButton;
    private JPopupMenu includedLocationsPopupMenu;
    private JTable includedLocationsTable;
    private JLabel includedTableLabel;
    private JLabel jLabel1;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JComboBox locationSetComboBox;
    private JScrollPane moduleScrollPane;
    private JTree moduleTree;
}
