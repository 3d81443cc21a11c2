/*
 * Adds a toolbar for named saved selections: an add button, a remove button and a combo box
 * listing them. Each selection is persisted in UserSettings under the filter, location and
 * parameter subjects, keyed by its name, with its IDs joined by ';'. The add button stores what
 * the injected currentSelectionProvider returns for the entered name, and choosing or clicking an
 * item in the combo box hands it to savedSelectionApplier. SavedSelection carries one selection's
 * IDs, keeping them both as lists and as joined strings so values read from or written to
 * UserSettings need no explicit conversion.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NoSelectionComboBoxRenderer;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

public class DataViewerToolBar extends JToolBarPlus {

    /**
     * Each saved selection has at most one entry per subject, named after the selection.
     */
    private static final String FILTER_SELECTIONS_SUBJECT = "FilterSelections";
    private static final String LOCATION_SELECTIONS_SUBJECT = "LocationSelections";
    private static final String PARAMETER_SELECTIONS_SUBJECT = "ParameterSelections";

    private JButton removeSavedSelectionButton;
    private JComboBox<SavedSelection> savedSelectionsComboBox;
    /**
     * Builds a SavedSelection from the current state for the given name; the add button calls it
     * and writes the result to UserSettings.
     */
    private final Function<String, SavedSelection, RuntimeException> currentSelectionProvider;
    /**
     * Receives a combo box item whenever one is chosen or clicked.
     */
    private final Consumer<SavedSelection,RuntimeException> savedSelectionApplier;

    public DataViewerToolBar(Function<String, SavedSelection, RuntimeException> currentSelectionProvider,
                             Consumer<SavedSelection,RuntimeException> savedSelectionApplier) {
            super();
            this.currentSelectionProvider = currentSelectionProvider;
            this.savedSelectionApplier = savedSelectionApplier;
            initDataViewerToolBar();
    }

    private void initDataViewerToolBar() {
        setFloatable(false);
        setIconResource(FewsExplorer.class, "icons");

        add("selections_add.png", Messages.getGlobal().getString("DataViewer.SelectionsAdd"),
                this::selectionsAddButtonActionListener);
        removeSavedSelectionButton = add("selections_remove.png",
                Messages.getGlobal().getString("DataViewer.SelectionsRemove"),
                this::selectionsRemoveButtonActionListener);

        savedSelectionsComboBox = new JComboBox<>(loadSavedSelectionsFromUserSettings());

        final String selectionsTooltip = Messages.getGlobal().getString("DataViewer.Selections");
        savedSelectionsComboBox.setRenderer(new NoSelectionComboBoxRenderer(selectionsTooltip));
        savedSelectionsComboBox.setToolTipText(selectionsTooltip);

        savedSelectionsComboBox.addActionListener(this::savedSelectionComboBoxActionListener);
        // A mouse click applies the selection again, also when the selected value did not change.
        savedSelectionsComboBox.addMouseListener(new MouseClickedAdapter(this::savedSelectionComboBoxMouseClickedListener));
        savedSelectionsComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        // Needed to make the combo box shrink when the screen is narrow.
        savedSelectionsComboBox.setMinimumSize(new Dimension(50, (int) savedSelectionsComboBox.getMinimumSize().getHeight()));

        removeSavedSelectionButton.setVisible(false);
        // Clearing the selection fires the action listener with no item, so the remove button
        // stays hidden until an item is chosen.
        savedSelectionsComboBox.setSelectedIndex(-1);

        add(savedSelectionsComboBox);
    }

    private static SavedSelection[] loadSavedSelectionsFromUserSettings() {
        // Get the list of saved selections (a selection with locations and/or parameters/products) because a
        // selection may have either no locations or no parameters/products if it was saved at a time that the
        // opposite was selected.
        String[] locationSelectionNames = UserSettings.getVariables(LOCATION_SELECTIONS_SUBJECT);
        String[] parameterSelectionNames = UserSettings.getVariables(PARAMETER_SELECTIONS_SUBJECT);

        // Merge and sort both arrays of selection names.
        Set<String> selectionNames = new TreeSet<>(Comparator.comparing(String::toLowerCase));
        selectionNames.addAll(Arrays.asList(locationSelectionNames));
        selectionNames.addAll(Arrays.asList(parameterSelectionNames));

        // Now build an array of selections with the proper location and parameter/product IDs.
        SavedSelection[] savedSelections = new SavedSelection[selectionNames.size()];
        int i = 0;
        for (String selectionName : selectionNames) {
            SavedSelection ss = new SavedSelection(selectionName);
            // Each part is set only if its key exists, so a missing part stays an empty string and
            // yields no IDs.
            if (UserSettings.variableExists(FILTER_SELECTIONS_SUBJECT, ss.getId())) {
                ss.setFilterIDsAsString(UserSettings.getString(FILTER_SELECTIONS_SUBJECT, ss.getId()));
            }
            if (UserSettings.variableExists(LOCATION_SELECTIONS_SUBJECT, ss.getId())) {
                ss.setLocationIDsAsString(UserSettings.getString(LOCATION_SELECTIONS_SUBJECT, ss.getId()));
            }
            if (UserSettings.variableExists(PARAMETER_SELECTIONS_SUBJECT, ss.getId())) {
                ss.setParameterIDsAsString(UserSettings.getString(PARAMETER_SELECTIONS_SUBJECT, ss.getId()));
            }
            savedSelections[i++] = ss;
        }
        return savedSelections;
    }

    private void selectionsAddButtonActionListener(ActionEvent e) {
        Component parent = (Component) e.getSource();
        // Returns null when the dialog is cancelled; the text field starts as "new selection".
        String selectionName = (String) JOptionPane.showInputDialog(parent,
                Messages.getGlobal().getString("DataViewer.SelectionNamePrompt"),
                Messages.getGlobal().getString("DataViewer.AddSelection"),
                JOptionPane.PLAIN_MESSAGE, null, null, "new selection");
        if (selectionName == null) {
            return;
        }

        // The prompt appears when the name already has a location or parameter entry; any answer
        // but yes keeps the old entries.
        if (UserSettings.variableExists(LOCATION_SELECTIONS_SUBJECT, selectionName) ||
                UserSettings.variableExists(PARAMETER_SELECTIONS_SUBJECT, selectionName)) {
            if (JOptionPane.showConfirmDialog(parent,
                    Messages.getGlobal().getString("DataViewer.OverwriteQuestion"),
                    "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        SavedSelection ss = currentSelectionProvider.apply(selectionName);

        // A selection holding only filter IDs counts as empty and is not saved.
        if (ss.getLocationCount() == 0 && ss.getParameterCount() == 0) {
            JOptionPane.showMessageDialog(this, Messages.getGlobal().getString("DataViewer.EmptySelection"));
            return;
        }

        // Old filter, location and parameter entries are removed, so a new selection without one
        // of those parts does not inherit the old part.
        removeLocationParameterSelection(selectionName);

        // Sorting rebuilds the joined strings, so stored values are in ID order, e.g. locations B
        // and A are stored as "A;B". Each part is written only when non-empty, keyed by
        // ss.toString(), which is the name.
        ss.sort();
        if (ss.getFilterCount() > 0) {
            UserSettings.setString(FILTER_SELECTIONS_SUBJECT, ss.toString(), ss.getFiterIDsAsString());
        }
        if (ss.getLocationCount() > 0) {
            UserSettings.setString(LOCATION_SELECTIONS_SUBJECT, ss.toString(), ss.getLocationIDsAsString());
        }
        if (ss.getParameterCount() > 0) {
            UserSettings.setString(PARAMETER_SELECTIONS_SUBJECT, ss.toString(), ss.getParameterIDsAsString());
        }

        // An existing item with the same name, compared without case, is replaced. Clearing the
        // selection before removal keeps the combo box from moving its selection to a neighbouring
        // item and applying it. The new item is appended at the end, and selecting it fires the
        // action listener, which applies it and shows the remove button.
        for (int i = 0; i < savedSelectionsComboBox.getItemCount(); i++) {
            if (savedSelectionsComboBox.getItemAt(i).getId().equalsIgnoreCase(selectionName)) {
                savedSelectionsComboBox.setSelectedIndex(-1);
                savedSelectionsComboBox.removeItemAt(i);
                break;
            }
        }
        savedSelectionsComboBox.addItem(ss);
        savedSelectionsComboBox.setSelectedItem(ss);
    }

    /**
     * Removes the saved filter, location and parameter selection data.
     * @param iD Saved selection identifier.
     */
    private static void removeLocationParameterSelection(String iD) {
        if (UserSettings.variableExists(FILTER_SELECTIONS_SUBJECT, iD)) {
            UserSettings.deleteValue(FILTER_SELECTIONS_SUBJECT, iD);
        }
        if (UserSettings.variableExists(LOCATION_SELECTIONS_SUBJECT, iD)) {
            UserSettings.deleteValue(LOCATION_SELECTIONS_SUBJECT, iD);
        }
        if (UserSettings.variableExists(PARAMETER_SELECTIONS_SUBJECT, iD)) {
            UserSettings.deleteValue(PARAMETER_SELECTIONS_SUBJECT, iD);
        }
    }

    private void selectionsRemoveButtonActionListener(ActionEvent e) {
        // Does nothing when no item is selected.
        int index = savedSelectionsComboBox.getSelectedIndex();
        if (index == -1) {
            return;
        }
        SavedSelection selection = savedSelectionsComboBox.getItemAt(index);
        removeLocationParameterSelection(selection.getId());

        // Deselecting first fires the action listener with no item, which hides this button, and
        // keeps the removal from selecting and applying another item.
        savedSelectionsComboBox.setSelectedIndex(-1);
        savedSelectionsComboBox.removeItem(selection);
    }

    private void savedSelectionComboBoxActionListener(ActionEvent event) {
        applySelectionFromSavedSelectionComboBox();
    }

    private void savedSelectionComboBoxMouseClickedListener(MouseEvent event) {
        applySelectionFromSavedSelectionComboBox();
    }

    /**
     * A null selection, as after setSelectedIndex(-1), only hides the remove button; the applier
     * is not called.
     */
    private void applySelectionFromSavedSelectionComboBox() {
        SavedSelection selection = (SavedSelection) savedSelectionsComboBox.getSelectedItem();
        if (selection == null) {
            removeSavedSelectionButton.setVisible(false);
            return;
        }

        removeSavedSelectionButton.setVisible(true);
        savedSelectionApplier.accept(selection);
    }

    /**
     * Returns an empty array when nothing is selected, as do the location and parameter variants
     * below.
     */
    public String[] getCurrentSavedSelectionFilterIds(){
        SavedSelection selection = (SavedSelection) savedSelectionsComboBox.getSelectedItem();
        if (selection == null) return Clasz.strings.emptyArray();
        return selection.getFilterIDs();
    }

    public String[] getCurrentSavedSelectionLocationIds() {
        SavedSelection selection = (SavedSelection) savedSelectionsComboBox.getSelectedItem();
        if (selection == null) return Clasz.strings.emptyArray();
        return selection.getLocationIDs();
    }

    public String[] getCurrentSavedSelectionParameterIds() {
        SavedSelection selection = (SavedSelection) savedSelectionsComboBox.getSelectedItem();
        if (selection == null) return Clasz.strings.emptyArray();
        return selection.getParameterIDs();
    }

    /**
     * Fires the action listener with no item, which hides the remove button without applying
     * anything.
     */
    public void deselectSavedSelection() {
        savedSelectionsComboBox.setSelectedIndex(-1);
    }

    /**
     * toString returns the name, which the combo box shows and which serves as the UserSettings
     * key. It does not override equals, so removeItem matches only the same instance; the add
     * button finds an existing item by comparing IDs instead.
     */
    public static final class SavedSelection {

        private final String iD;

        // The IDs are kept both as lists and as ';'-separated strings. Each representation is regenerated lazily
        // from the other when it is requested: arrayDirty marks the lists as stale, stringDirty marks the strings
        // as stale.
        private boolean arrayDirty = false;
        private boolean stringDirty = false;
        private final ArrayList<String> filterIDs = new ArrayList<>();
        private final ArrayList<String> locationIDs = new ArrayList<>();
        private final ArrayList<String> parameterIDs = new ArrayList<>();
        private String filterIDsAsString = "";
        private String locationIDsAsString = "";
        private String parameterIDsAsString = "";

        public SavedSelection(String iD) {
            this.iD = iD;
        }

        public String getId() {
            return iD;
        }

        public void addFilter(Filter filter) {
            // Pending strings are parsed before the add so IDs set as a string are kept; the
            // strings are then marked stale.
            if (arrayDirty) stringToArray();
            filterIDs.add(filter.getId());
            stringDirty = true;
        }

        public void addLocation(Location location) {
            if (arrayDirty) stringToArray();
            locationIDs.add(location.getId());
            stringDirty = true;
        }

        public void addParameter(Parameter parameter) {
            if (arrayDirty) stringToArray();
            parameterIDs.add(parameter.getId());
            stringDirty = true;
        }

        public String[] getFilterIDs() {
            if (arrayDirty) stringToArray();
            return filterIDs.toArray(Clasz.strings.emptyArray());
        }

        public String[] getLocationIDs() {
            if (arrayDirty) stringToArray();
            return locationIDs.toArray(Clasz.strings.emptyArray());
        }

        public String[] getParameterIDs() {
            if (arrayDirty) stringToArray();
            return parameterIDs.toArray(Clasz.strings.emptyArray());
        }

        /**
         * Rejoins the strings only when a list changed since the last join.
         */
        public String getFiterIDsAsString() {
            if (stringDirty) arrayToString();
            return filterIDsAsString;
        }

        public String getLocationIDsAsString() {
            if (stringDirty) arrayToString();
            return locationIDsAsString;
        }

        public String getParameterIDsAsString() {
            if (stringDirty) arrayToString();
            return parameterIDsAsString;
        }

        /**
         * Marks the lists stale; all three are rebuilt from the strings on the next list read, add
         * or count.
         */
        public void setFilterIDsAsString(String filtersAsString) {
            this.filterIDsAsString = filtersAsString;
            arrayDirty = true;
        }

        public void setLocationIDsAsString(String locationsAsString) {
            this.locationIDsAsString = locationsAsString;
            arrayDirty = true;
        }

        public void setParameterIDsAsString(String parametersAsString) {
            this.parameterIDsAsString = parametersAsString;
            arrayDirty = true;
        }

        /**
         * Rewrites all three strings from the lists, e.g. [A, B] becomes "A;B", and clears
         * stringDirty.
         */
        private void arrayToString() {
            filterIDsAsString = TextUtils.join(filterIDs, ';');
            locationIDsAsString = TextUtils.join(locationIDs, ';');
            parameterIDsAsString = TextUtils.join(parameterIDs, ';');
            stringDirty = false;
        }

        /**
         * All three lists are rebuilt at once; an empty string is not split, so it gives an empty
         * list.
         */
        private void stringToArray() {
            filterIDs.clear();
            if (!filterIDsAsString.isEmpty()) {
                Collections.addAll(filterIDs, TextUtils.split(filterIDsAsString, ';'));
            }
            locationIDs.clear();
            if (!locationIDsAsString.isEmpty()) {
                Collections.addAll(locationIDs, TextUtils.split(locationIDsAsString, ';'));
            }
            parameterIDs.clear();
            if (!parameterIDsAsString.isEmpty()) {
                Collections.addAll(parameterIDs, TextUtils.split(parameterIDsAsString, ';'));
            }
            arrayDirty = false;
        }

        /**
         * Pending strings are parsed first so the sort sees current IDs; String order is
         * case-sensitive, so "B" sorts before "a".
         */
        public void sort() {
            if (arrayDirty) stringToArray();
            Collections.sort(filterIDs);
            Collections.sort(locationIDs);
            Collections.sort(parameterIDs);
            // Regenerate the string representations from the sorted lists.
            arrayToString();
        }

        @Override
        public String toString() {
            return iD;
        }

        /**
         * Counts parse pending strings first, so a selection loaded from UserSettings reports its
         * real size.
         */
        public int getFilterCount() {
            if (arrayDirty) stringToArray();
            return filterIDs.size();
        }

        public int getLocationCount() {
            if (arrayDirty) stringToArray();
            return locationIDs.size();
        }

        public int getParameterCount() {
            if (arrayDirty) stringToArray();
            return parameterIDs.size();
        }
    }
}
