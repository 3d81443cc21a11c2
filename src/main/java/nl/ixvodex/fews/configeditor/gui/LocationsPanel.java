/*
 * Shows and edits the configured locations in one table: locations added through add commands come
 * first, then the existing locations, with each one that has a pending edit command shown as that
 * edited version. The panel listens to the controller's command list and rebuilds both lists from
 * it on every change. A cell edit on an unedited existing location clones the location and
 * registers an edit command, and later edits change that clone. Selecting a single added row lets
 * the remove action delete its add command. validateChanges checks every row before the changes
 * are accepted.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.configeditor.command.AddLocationCommand;
import nl.ixvodex.fews.configeditor.command.EditLocationCommand;
import nl.ixvodex.fews.configeditor.gui.actions.AddLocationsAction;
import nl.ixvodex.fews.configeditor.gui.actions.RemoveCommandAction;
import nl.ixvodex.fews.configeditor.gui.renderers.EditableTableCellRenderer;
import nl.ixvodex.fews.configeditor.gui.renderers.LocationListItemTypeRenderer;
import nl.ixvodex.fews.configeditor.gui.util.TableUtil;
import nl.ixvodex.fews.configeditor.gui.validation.ValidationResultDialog;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.configeditor.validation.CastorValidationMessage;
import nl.ixvodex.fews.configeditor.validation.DefaultValidationMessage;
import nl.ixvodex.fews.configeditor.validation.PrefixValidationMessage;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.util.swing.JTablePlus;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.chain.Command;
import org.exolab.castor.xml.ValidationException;

/**
 * Also listens to its own table model, so that the row header can be rebuilt after a rebuild that
 * changed the number of added rows.
 */
public class LocationsPanel extends JPanel implements TableModelListener {

    /**
     * Existing locations in model order, shown below the added ones; an entry is replaced in place
     * by an edit item while an edit command for it exists.
     */
    List<LocationListItem> existingLocations = new ArrayList<LocationListItem>();
    /**
     * One item per add command, in the controller's command order; these fill the top rows of the
     * table.
     */
    List<LocationListItem> addedLocations = new ArrayList<LocationListItem>();

    private ConfigEditorController controller;
    private RemoveCommandAction removeCommandAction;
    private AbstractTableModel locationsTableModel;

    /**
     * Rebuilds both lists whenever the controller's commands change, including changes made by
     * this panel's own actions and cell edits.
     */
    private ChangeListener commandsChangeListener = new ChangeListener() {
        public void changed() {
            updateLocationCommands();
        }
    };

    /**
     * Set when a rebuild may have changed the number of added rows; tableChanged reads it and then
     * clears it.
     */
    private boolean addedRow;

    private JButton addLocationButton;
    private JToolBar commandToolbar;
    private JButton copySelectionButton;
    private JButton cutSelectionButton;
    private JTable locationsTable;
    private JButton pasteSelectionButton;
    private JButton removeLocationButton;
    private JScrollPane scrollPane;

    /**
     * The order matters: components must exist before the model is installed, the model and the
     * remove action must exist before the first rebuild fires events, and the listener is
     * registered last, once the initial lists are filled.
     */
    public LocationsPanel(final ConfigEditorController controller) {
        this.controller = controller;
        initComponents();
        formatTable();
        createActions();
        updateLocationCommands();
        registerListeners();
    }

    /**
     * Replaces the placeholder model from initComponents with the location model, wrapped in a
     * sorter that takes clicks on the table header.
     */
    private void formatTable() {
        EditTableSupport.registerEditTable(locationsTable);

        locationsTableModel = new LocationsTableModel();

        // The listener goes on the unsorted model, so tableChanged sees every event fired by
        // LocationsTableModel.
        locationsTableModel.addTableModelListener(this);
        TableModel sortedTableModel = new TableSorter(locationsTableModel, locationsTable.getTableHeader());
        locationsTable.setModel(sortedTableModel);

        locationsTable.setDefaultRenderer(LocationListItem.Type.class, new LocationListItemTypeRenderer());

        EditableTableCellRenderer.setAsDefault(locationsTable);

        // type icon column max width
        locationsTable.getColumnModel().getColumn(0).setMaxWidth(LocationListItemTypeRenderer.getMaxIconWidth() + 2);

        locationsTable.getColumnModel().getColumn(1).setPreferredWidth(50);

        locationsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ListSelectionModel rowSM = locationsTable.getSelectionModel();

        // Enables removal only when the lowest selected row holds an added location, and points
        // the action at that row's add command. Existing and edited rows cannot be removed from
        // here.
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting())
                    return;

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (lsm.isSelectionEmpty()) {
                    removeCommandAction.setEnabled(false);
                } else {
                    int selectedRow = lsm.getMinSelectionIndex();

                    LocationListItem item = getSelectedItem(selectedRow);
                    if (item instanceof AddLocationListItem) {
                        removeCommandAction.setEnabled(true);
                        removeCommandAction.setCommand(((AddLocationListItem) item).getCommand());
                    } else {
                        removeCommandAction.setEnabled(false);
                    }
                }
            }
        });
        // The row header is built here for the initial row count; later rebuilds go through
        // tableChanged.
        TableUtil.setRowHeader(locationsTable);
    }

    private void registerListeners() {
        controller.addCommandsListener(commandsChangeListener);
    }

    private void updateLocationCommands() {
        // Rows that were added before this rebuild may be gone afterwards, so the row header must
        // be rebuilt for the new row count as well.
        addedRow = !addedLocations.isEmpty();
        addedLocations.clear();
        // The existing list is refilled from the controller's locations before the commands are
        // applied, so edit items from an earlier rebuild are dropped and only current edit
        // commands come back.
        ConfigEditorUtils.populateExistingLocations(controller.getLocations(), existingLocations);
        for (Command command : controller.getCommands()) {
            if (command instanceof AddLocationCommand) {
                addedRow = true;
                addedLocations.add(new AddLocationListItem((AddLocationCommand) command));
            } else if (command instanceof EditLocationCommand) {
                LocationListItem originalLocationItem = null;
                for (LocationListItem locationItem : existingLocations) {
                    // Matches by reference, not by id, so an edit command only applies to the very
                    // location object it was created from.
                    if (locationItem.getLocation() == ((EditLocationCommand) command).getOriginalLocation()) {
                        originalLocationItem = locationItem;
                        break;
                    }
                }
                // An edit command whose original location is no longer among the existing
                // locations stops the rebuild with an exception.
                if (originalLocationItem == null) {
                    throw new IllegalStateException("Did not find original location item with id: " + ((EditLocationCommand) command).getOriginalLocation().getId());
                }
                // Replaced at the same index so the row keeps its position in the table.
                existingLocations.set(existingLocations.indexOf(originalLocationItem), new EditLocationListItem((EditLocationCommand) command));
            }
        }
        locationsTableModel.fireTableDataChanged();
    }

    /**
     * Add and remove use command actions; cut, copy and paste share the edit-table action listener
     * and are told apart by the action command strings set here.
     */
    private void createActions() {
        AddLocationsAction addLocationsAction = new AddLocationsAction(controller, "Add", new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/add.png")), "Add a location", null);
        addLocationButton.setAction(addLocationsAction);

        removeCommandAction = new RemoveCommandAction(controller, "Del", new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/delete.png")), "Remove location", null);
        removeCommandAction.setEnabled(false);
        removeLocationButton.setAction(removeCommandAction);

        cutSelectionButton.setIcon(new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/cut.png")));
        cutSelectionButton.setActionCommand("Cut");

        copySelectionButton.setIcon(new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/copy.png")));
        copySelectionButton.setActionCommand("Copy");

        pasteSelectionButton.setIcon(new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/paste.png")));
        pasteSelectionButton.setActionCommand("Paste");

        // formatTable has already registered the table, so this second registration only happens
        // if that left no listener.
        if (EditTableSupport.getTableActionListener() == null) {
            EditTableSupport.registerEditTable(locationsTable);
        }

        cutSelectionButton.addActionListener(EditTableSupport.getTableActionListener());
        copySelectionButton.addActionListener(EditTableSupport.getTableActionListener());
        pasteSelectionButton.addActionListener(EditTableSupport.getTableActionListener());
    }

    /**
     * Maps a model row to an item, with added locations first. Example: with 2 added locations,
     * rows 0 and 1 are added items and row 2 is existingLocations index 0. Indexes past the end of
     * both lists throw from the list lookup.
     */
    private LocationListItem getSelectedItem(int rowIndex) {
        LocationListItem locationListItem;
        if (rowIndex <= addedLocations.size() - 1) {
            // Found in added list
            locationListItem = addedLocations.get(rowIndex);
        } else {
            // Found in existing list
            locationListItem = existingLocations.get(rowIndex - addedLocations.size());
        }
        return locationListItem;
    }

    /**
     * Runs for every model event, including single cell updates. The row header is only rebuilt
     * after a rebuild that brought in or dropped added locations, and the flag is cleared so later
     * cell edits do not repeat it.
     */
    public void tableChanged(TableModelEvent e) {
        if (addedRow) {
            TableUtil.setRowHeader(locationsTable);
        }
        addedRow = false;
    }

    /**
     * Checks every row in model order and shows all problems together in one dialog; returns false
     * if any row failed and true otherwise.
     */
    public boolean validateChanges() {
        ValidationResult validationResult = new ValidationResult();
        for (int i = 0; i < locationsTableModel.getRowCount(); i++) {
            LocationListItem locationListItem = getSelectedItem(i);
            LocationComplexType location = locationListItem.getLocation();
            // A row that fails the Castor schema check gets only that message, and the continue
            // skips its parent check.
            try {
                location.validate();
            } catch (ValidationException e) {
                // Row numbers in messages are 1-based, so model row 0 is reported as "row 1".
                validationResult.addMessage(new PrefixValidationMessage("Location: " + location.getId() +" (row "+(i+1) + "): ", new CastorValidationMessage(e)));
                continue;
            }
            // A null or empty parent id is accepted; any other value must be the id of a location
            // known to the controller.
            if(location.getParentLocationId() != null && location.getParentLocationId().length() > 0 && ConfigEditorUtils.findLocation(controller.getLocations(), location.getParentLocationId()) == null) {
                validationResult.addMessage(new PrefixValidationMessage("Location: " + location.getId() + " (row "+(i+1) + "): ", new DefaultValidationMessage("Parent Location id does not exist! "+ location.getParentLocationId())));
            }
        }

        if (!validationResult.isValid()) {
            ValidationResultDialog.showDialog(this, validationResult, "Form Validation Failed");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the toolbar and a table with a 4 by 4 placeholder model, which formatTable replaces.
     */
    private void initComponents() {
        scrollPane = new JScrollPane();
        locationsTable = new JTablePlus();
        commandToolbar = new JToolBar();
        addLocationButton = new JButton();
        removeLocationButton = new JButton();
        cutSelectionButton = new JButton();
        copySelectionButton = new JButton();
        pasteSelectionButton = new JButton();

        setLayout(new BorderLayout());

        locationsTable.setModel(new DefaultTableModel(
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
        locationsTable.setColumnSelectionAllowed(true);
        scrollPane.setViewportView(locationsTable);

        add(scrollPane, BorderLayout.CENTER);

        addLocationButton.setText("Add");
        addLocationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addLocationButton.setIconTextGap(1);
        addLocationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        commandToolbar.add(addLocationButton);

        removeLocationButton.setText("Del");
        removeLocationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeLocationButton.setIconTextGap(1);
        // Only the Del and Cut buttons get a fixed preferred size of 31 by 25 pixels.
        removeLocationButton.setPreferredSize(new Dimension(31, 25));
        removeLocationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        commandToolbar.add(removeLocationButton);

        cutSelectionButton.setText("Cut");
        cutSelectionButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cutSelectionButton.setIconTextGap(1);
        cutSelectionButton.setPreferredSize(new Dimension(31, 25));
        cutSelectionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        commandToolbar.add(cutSelectionButton);

        copySelectionButton.setText("Copy");
        copySelectionButton.setHorizontalTextPosition(SwingConstants.CENTER);
        copySelectionButton.setIconTextGap(1);
        copySelectionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        commandToolbar.add(copySelectionButton);

        pasteSelectionButton.setText("Paste");
        pasteSelectionButton.setHorizontalTextPosition(SwingConstants.CENTER);
        pasteSelectionButton.setIconTextGap(1);
        pasteSelectionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        commandToolbar.add(pasteSelectionButton);

        add(commandToolbar, BorderLayout.NORTH);
    }

    /**
     * Ten columns: type icon, id, the five text fields and the x, y and z coordinates. Rows are
     * read through getSelectedItem, so they follow the added-then-existing order.
     */
    private class LocationsTableModel extends AbstractTableModel {
        private String[] columnNames = new String[]{"", "id", "name", "description", "shortname", "tooltip", "Parent Location id", "x", "y", "z",};

        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // The type icon and the id are read-only; every other column can be edited.
            return columnIndex >= 2;
        }

        /**
         * Picks the location to write to and then sets the one field. Added and already edited
         * items are changed directly. A plain existing location is never changed itself: a clone
         * is edited through a new edit command instead.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            LocationComplexType location;
            LocationListItem locationListItem = getSelectedItem(rowIndex);
            if (locationListItem instanceof AddLocationListItem) {
                location = locationListItem.getLocation();
            } else if (locationListItem instanceof EditLocationListItem) {
                location = locationListItem.getLocation();
            } else {
                // Make a clone and create an editLocationCommand

                try {
                    // The clone is made by copying bean properties, so optional values the
                    // original lacks are removed from the clone again to keep the clone from
                    // reporting them as set.
                    LocationComplexType clonedLocation = (LocationComplexType) BeanUtils.cloneBean(locationListItem.getLocation());
                    if (!locationListItem.getLocation().hasZ()) {
                        clonedLocation.deleteZ();
                    }
                    // The same for the bed level and sigma coordinate of the castor location.
                    if (!locationListItem.getLocation().hasBedLevel()) clonedLocation.deleteBedLevel();
                    if (!locationListItem.getLocation().hasLayerSigmaCoordinate()) clonedLocation.deleteLayerSigmaCoordinate();
                    // The command keeps the original and the clone; every later edit in this call
                    // and in later calls goes to the clone it returns.
                    EditLocationCommand editLocationCommand = new EditLocationCommand(locationListItem.getLocation(), clonedLocation, controller.getCatalog());
                    controller.addCommand(editLocationCommand);
                    location = editLocationCommand.getEditedLocation();
                } catch (Exception e) {
                    // Any failure while cloning or registering the command is rethrown with the
                    // location id added.
                    throw new IllegalArgumentException("Failed to clone location with id: " + locationListItem.getLocation().getId(), e);
                }
            }
            switch (columnIndex) {
                // Columns 0 and 1 are read-only per isCellEditable, so these throws are only
                // reached when setValueAt is called directly.
                case 0:
                    throw new IllegalArgumentException("Column " + columnIndex + " is not editable");
                case 1:
                    throw new IllegalArgumentException("Id is not editable");
                case 2:
                    // An empty string is stored as null, so a cleared cell leaves the field unset
                    // instead of setting it to "". The same holds for the other text columns.
                    if (aValue != null && ((String) aValue).length() == 0) {
                        aValue = null;
                    }
                    location.setName((String) aValue);
                    break;
                case 3:
                    if (aValue != null && ((String) aValue).length() == 0) {
                        aValue = null;
                    }
                    location.setDescription((String) aValue);
                    break;
                case 4:
                    if (aValue != null && ((String) aValue).length() == 0) {
                        aValue = null;
                    }
                    location.setShortName((String) aValue);
                    break;
                case 5:
                    if (aValue != null && ((String) aValue).length() == 0) {
                        aValue = null;
                    }
                    location.setToolTip((String) aValue);
                    break;
                case 6:
                    if (aValue != null && ((String) aValue).length() == 0) {
                        aValue = null;
                    }
                    location.setParentLocationId((String) aValue);
                    break;
                case 7:
                    // A cleared x or y becomes 0.0, as these fields have no unset state here. A
                    // cleared z instead removes the value.
                    if (aValue == null) {
                        location.setX(0.0);
                    } else {
                        // The cast relies on getColumnClass declaring columns 7 to 9 as Double, so
                        // the table's editor hands over Double values.
                        location.setX((Double) aValue);
                    }
                    break;
                case 8:
                    if (aValue == null) {
                        location.setY(0.0);
                    } else {
                        location.setY((Double) aValue);
                    }
                    break;
                case 9:
                    if (aValue == null) {
                        location.deleteZ();
                    } else {
                        location.setZ((Double) aValue);
                    }
                    break;

                default:
                    throw new IllegalArgumentException("ColumnIndex (" + columnIndex + ") exceeds number of columns (" + columnNames.length + ")");
            }

            // Only items that were already edit items before this call are checked: if the edit
            // brought the clone back to match the original, the edit command is dropped.
            if (locationListItem instanceof EditLocationListItem) {
                EditLocationListItem listItem = (EditLocationListItem) locationListItem;
                EditLocationCommand editCommand = listItem.getCommand();
                if (!editCommand.hasChanged()) {
                    controller.removeCommand(editCommand);
                }
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * The sum of both lists, and this is the only place the row count comes from.
         */
        public int getRowCount() {
            return existingLocations.size() + addedLocations.size();
        }

        /**
         * Column 0 returns the item type so the type renderer set in formatTable draws it; the
         * coordinate columns are Double so the table edits and aligns them as numbers.
         */
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return LocationListItem.Type.class;
                case 7:
                case 8:
                case 9:
                    return Double.class;
                default:
                    return String.class;
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            LocationListItem locationListItem = getSelectedItem(rowIndex);

            LocationComplexType location = locationListItem.getLocation();
            switch (columnIndex) {
                case 0:
                    return locationListItem.getType();
                case 1:
                    return location.getId();
                case 2:
                    return location.getName();
                case 3:
                    return location.getDescription();
                case 4:
                    return location.getShortName();
                case 5:
                    return location.getToolTip();
                case 6:
                    return location.getParentLocationId();
                case 7:
                    return location.getX();
                case 8:
                    return location.getY();
                case 9:
                    // With no z set, null is returned so the cell shows empty; clearing that cell
                    // again deletes z in setValueAt.
                    if (location.hasZ()) {
                        return location.getZ();
                    } else {
                        return null;
                    }
                default:
                    throw new IllegalArgumentException("ColumnIndex (" + columnIndex + ") exceeds number of columns (" + columnNames.length + ")");
            }
        }
    }
}
