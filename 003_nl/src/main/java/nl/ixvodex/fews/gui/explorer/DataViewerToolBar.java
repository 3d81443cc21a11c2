/*
 * Lets the user save the data viewer's current filter, location and parameter choice under a name,
 * reapply it later and delete it. Each part is kept in user settings under its own subject, keyed
 * by the selection name. At construction all three subjects are read, their names merged, and one
 * SavedSelection per name is put into a combo box. The add button saves what the supplied provider
 * returns. Choosing or clicking a combo entry hands it to the supplied applier and reveals the
 * remove button. SavedSelection keeps each ID list both as a list and as a semicolon-joined
 * string, converting lazily through two dirty flags.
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

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NoSelectionComboBoxRenderer;
import nl.ixvodex.util.swing.SwingUtils;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

public class DataViewerToolBar extends JToolBarPlus {
	private static final String PARAMETER_SELECTIONS_SUBJECT = "ParameterSelections";
	private static final String FILTER_SELECTIONS_SUBJECT = "FilterSelections";
	private static final String LOCATION_SELECTIONS_SUBJECT = "LocationSelections";
	private JButton removeSavedSelectionButton;
	private JComboBox<SavedSelection> savedSelectionsComboBox;
	/**
	 * Called with the name the user typed and returns the viewer's current selection; it may throw
	 * TemporaryFilterException, which the add handler turns into a message.
	 */
	private final Function<String, SavedSelection, RuntimeException> currentSelectionProvider;
	/**
	 * Receives the combo's selected entry each time the combo fires an action or is clicked while
	 * an entry is selected.
	 */
	private final Consumer<SavedSelection, RuntimeException> savedSelectionApplier;

	public DataViewerToolBar(Function<String, SavedSelection, RuntimeException> currentSelectionProvider, Consumer<SavedSelection, RuntimeException> savedSelectionApplier) {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		this.currentSelectionProvider = currentSelectionProvider;
		this.savedSelectionApplier = savedSelectionApplier;
		initDataViewerToolBar();
	}

	private void initDataViewerToolBar() {
		setFloatable(false);
		setIconResource(FewsExplorer.class, "icons");
		add("selections_add.png", Messages.get("DataViewer.SelectionsAdd"), this::selectionsAddButtonActionListener);
		// The remove button is kept in a field because its visibility follows whether a combo
		// entry is selected.
		removeSavedSelectionButton = add("selections_remove.png", Messages.get("DataViewer.SelectionsRemove"), this::selectionsRemoveButtonActionListener);
		savedSelectionsComboBox = new JComboBox<>(loadSavedSelectionsFromUserSettings());
		String selections = Messages.get("DataViewer.Selections");
		savedSelectionsComboBox.setRenderer(new NoSelectionComboBoxRenderer(selections));
		savedSelectionsComboBox.setToolTipText(selections);
		savedSelectionsComboBox.addActionListener(this::savedSelectionComboBoxActionListener);
		// A click re-applies the selected entry as well, on top of the action event.
		savedSelectionsComboBox.addMouseListener(new MouseClickedAdapter(event -> savedSelectionComboBoxMouseClickedListener((MouseEvent) event)));
		savedSelectionsComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
		// The width cap is large so the line-axis BoxLayout can stretch the combo, while its
		// height stays at 23 scaled pixels.
		savedSelectionsComboBox.setMaximumSize(new Dimension(10_000, SwingUtils.scale(23)));
		removeSavedSelectionButton.setVisible(false);
		// The combo starts with no entry chosen, so nothing is applied until the user picks one.
		savedSelectionsComboBox.setSelectedIndex(-1);
		add(savedSelectionsComboBox);
	}

	private static SavedSelection[] loadSavedSelectionsFromUserSettings() {
		String[] filterSelections = UserSettings.getVariables(FILTER_SELECTIONS_SUBJECT);
		String[] locationSelections = UserSettings.getVariables(LOCATION_SELECTIONS_SUBJECT);
		String[] parameterSelections = UserSettings.getVariables(PARAMETER_SELECTIONS_SUBJECT);
		// Names are sorted and compared ignoring case, so "Rivers" from filters and "rivers" from
		// parameters collapse into one entry. The first spelling added wins, with filters read
		// first, and the lookups below use that spelling.
		Set<String> selectionIds = new TreeSet<>(Comparator.comparing(String::toLowerCase));
		selectionIds.addAll(Arrays.asList(filterSelections));
		selectionIds.addAll(Arrays.asList(locationSelections));
		selectionIds.addAll(Arrays.asList(parameterSelections));
		SavedSelection[] savedSelections = new SavedSelection[selectionIds.size()];
		int index = 0;
		for (String id : selectionIds) {
			SavedSelection selection = new SavedSelection(id);
			// Each part is optional; a missing or empty value leaves that list empty. The string
			// setters only mark the lists dirty, so parsing waits until first use.
			if (UserSettings.variableExistsAndNotEmpty(FILTER_SELECTIONS_SUBJECT, selection.getId())) {
				selection.setFilterIDsAsString(UserSettings.getString(FILTER_SELECTIONS_SUBJECT, selection.getId()));
			}
			if (UserSettings.variableExistsAndNotEmpty(LOCATION_SELECTIONS_SUBJECT, selection.getId())) {
				selection.setLocationIDsAsString(UserSettings.getString(LOCATION_SELECTIONS_SUBJECT, selection.getId()));
			}
			if (UserSettings.variableExistsAndNotEmpty(PARAMETER_SELECTIONS_SUBJECT, selection.getId())) {
				selection.setParameterIDsAsString(UserSettings.getString(PARAMETER_SELECTIONS_SUBJECT, selection.getId()));
			}
			savedSelections[index] = selection;
			index++;
		}
		return savedSelections;
	}

	private void selectionsAddButtonActionListener(ActionEvent e) {
		Component parent = (Component) e.getSource();
		// The default text is "new selection". Null means the dialog was cancelled; an empty name
		// is not rejected here.
		String selectionId = (String) JOptionPane.showInputDialog(parent, Messages.get("DataViewer.SelectionNamePrompt"), Messages.get("DataViewer.AddSelection"), JOptionPane.PLAIN_MESSAGE, null, null, "new selection");
		if (selectionId == null) {
			return;
		}
		boolean overwrite = false;
		// If the name already has a value in any of the three subjects, only a Yes answer (0)
		// continues; No or closing the dialog aborts.
		if (UserSettings.variableExistsAndNotEmpty(FILTER_SELECTIONS_SUBJECT, selectionId) || UserSettings.variableExistsAndNotEmpty(LOCATION_SELECTIONS_SUBJECT, selectionId) || UserSettings.variableExistsAndNotEmpty(PARAMETER_SELECTIONS_SUBJECT, selectionId)) {
			if (JOptionPane.showConfirmDialog(parent, Messages.get("DataViewer.OverwriteQuestion"), "", JOptionPane.YES_NO_OPTION) != 0) {
				return;
			}
			overwrite = true;
		}
		SavedSelection selectionToBeSaved;
		try {
			// The provider can throw TemporaryFilterException from SavedSelection.addFilter; its
			// message is shown and nothing is saved.
			selectionToBeSaved = currentSelectionProvider.apply(selectionId);
		}
		catch (SavedSelection.TemporaryFilterException ttfe) {
			JOptionPane.showMessageDialog(parent, ttfe.getMessage());
			return;
		}
		// An all-empty selection is refused before anything is deleted, so a confirmed overwrite
		// keeps the old entry in that case.
		if (selectionToBeSaved.getFilterCount() == 0 && selectionToBeSaved.getLocationCount() == 0 && selectionToBeSaved.getParameterCount() == 0) {
			JOptionPane.showMessageDialog(this, Messages.get("DataViewer.EmptySelection"));
			return;
		}
		// The old values are deleted in every subject first, so a part that is now empty does not
		// survive from the previous version. The old combo item is removed so the name is not
		// listed twice.
		if (overwrite) {
			removeLocationParameterSelection(selectionId);
			removeItemFromComboBox(selectionId);
		}
		// Sorting also rebuilds the joined strings, so the stored values come out in sorted order.
		selectionToBeSaved.sort();
		// Only non-empty parts are written, keyed by toString(), which is the selection name.
		if (selectionToBeSaved.getFilterCount() > 0) {
			UserSettings.setString(FILTER_SELECTIONS_SUBJECT, selectionToBeSaved.toString(), selectionToBeSaved.getFiterIDsAsString());
		}
		if (selectionToBeSaved.getLocationCount() > 0) {
			UserSettings.setString(LOCATION_SELECTIONS_SUBJECT, selectionToBeSaved.toString(), selectionToBeSaved.getLocationIDsAsString());
		}
		if (selectionToBeSaved.getParameterCount() > 0) {
			UserSettings.setString(PARAMETER_SELECTIONS_SUBJECT, selectionToBeSaved.toString(), selectionToBeSaved.getParameterIDsAsString());
		}
		// The new item goes to the end of the list, not into alphabetical position. Selecting it
		// fires the combo's action listener, which applies it and shows the remove button.
		savedSelectionsComboBox.addItem(selectionToBeSaved);
		savedSelectionsComboBox.setSelectedItem(selectionToBeSaved);
	}

	/**
	 * Covers all three subjects, deleting only the ones that hold a non-empty value for the name.
	 */
	private static void removeLocationParameterSelection(String selectionId) {
		if (UserSettings.variableExistsAndNotEmpty(FILTER_SELECTIONS_SUBJECT, selectionId)) {
			UserSettings.deleteValue(FILTER_SELECTIONS_SUBJECT, selectionId);
		}
		if (UserSettings.variableExistsAndNotEmpty(LOCATION_SELECTIONS_SUBJECT, selectionId)) {
			UserSettings.deleteValue(LOCATION_SELECTIONS_SUBJECT, selectionId);
		}
		if (UserSettings.variableExistsAndNotEmpty(PARAMETER_SELECTIONS_SUBJECT, selectionId)) {
			UserSettings.deleteValue(PARAMETER_SELECTIONS_SUBJECT, selectionId);
		}
	}

	private void removeItemFromComboBox(String selectionId) {
		// Matches the name exactly, with case significant.
		for (int i = 0; i < savedSelectionsComboBox.getItemCount(); i++) {
			if (savedSelectionsComboBox.getItemAt(i).getId().equals(selectionId)) {
				savedSelectionsComboBox.removeItemAt(i);
				return;
			}
		}
		// With assertions enabled, an overwrite whose name has no combo item fails here.
		assert false;
	}

	private void selectionsRemoveButtonActionListener(ActionEvent e) {
		int selectedIndex = savedSelectionsComboBox.getSelectedIndex();
		if (selectedIndex != -1) {
			SavedSelection selection = savedSelectionsComboBox.getItemAt(selectedIndex);
			removeLocationParameterSelection(selection.getId());
			// Clearing the selection first keeps the combo from moving to a neighbouring entry and
			// applying it when the selected item is removed; the null selection also hides the
			// remove button.
			savedSelectionsComboBox.setSelectedIndex(-1);
			savedSelectionsComboBox.removeItem(selection);
		}
	}

	private void savedSelectionComboBoxActionListener(ActionEvent e) {
		applySelectionFromSavedSelectionComboBox();
	}

	private void savedSelectionComboBoxMouseClickedListener(MouseEvent event) {
		applySelectionFromSavedSelectionComboBox();
	}

	/**
	 * Shared by the action and mouse handlers. With nothing selected it only hides the remove
	 * button and calls no applier.
	 */
	private void applySelectionFromSavedSelectionComboBox() {
		SavedSelection selectedSelection = (SavedSelection) savedSelectionsComboBox.getSelectedItem();
		if (selectedSelection == null) {
			removeSavedSelectionButton.setVisible(false);
			return;
		}
		else {
			removeSavedSelectionButton.setVisible(true);
		}
		savedSelectionApplier.accept(selectedSelection);
	}

	/**
	 * Returns an empty array when nothing is selected; otherwise it returns a new array built from
	 * the entry's list.
	 */
	public String[] getCurrentSavedSelectionFilterIds() {
		SavedSelection selectedSavedSelection = (SavedSelection) savedSelectionsComboBox.getSelectedItem();
		if (selectedSavedSelection == null) {
			return Clasz.strings.emptyArray();
		}
		else {
			return selectedSavedSelection.getFilterIDs();
		}
	}

	public String[] getCurrentSavedSelectionLocationIds() {
		SavedSelection selectedSavedSelection = (SavedSelection) savedSelectionsComboBox.getSelectedItem();
		if (selectedSavedSelection == null) {
			return Clasz.strings.emptyArray();
		}
		else {
			return selectedSavedSelection.getLocationIDs();
		}
	}

	public String[] getCurrentSavedSelectionParameterIds() {
		SavedSelection selectedSavedSelection = (SavedSelection) savedSelectionsComboBox.getSelectedItem();
		if (selectedSavedSelection == null) {
			return Clasz.strings.emptyArray();
		}
		else {
			return selectedSavedSelection.getParameterIDs();
		}
	}

	/**
	 * The resulting null selection reaches the action listener, which hides the remove button and
	 * applies nothing.
	 */
	public void deselectSavedSelection() {
		savedSelectionsComboBox.setSelectedIndex(-1);
	}

	/**
	 * Holds three ID lists in two forms. arrayDirty means the strings were set and the lists are
	 * stale; stringDirty means the lists changed and the strings are stale. Every reader refreshes
	 * its form first. For example, setLocationIDsAsString("A;B") followed by getLocationCount()
	 * parses the string and returns 2.
	 */
	public static final class SavedSelection {
		private final String iD;
		private boolean arrayDirty = false;
		private boolean stringDirty = false;
		private final ArrayList<String> filterIDs = new ArrayList<>();
		private final ArrayList<String> locationIDs = new ArrayList<>();
		private final ArrayList<String> parameterIDs = new ArrayList<>();
		private String filterIDsAsString = "";
		private String locationIDsAsString = "";
		private String parameterIDsAsString = "";

		public SavedSelection(String id) {
			iD = id;
		}

		public String getId() {
			return iD;
		}

		public void addFilter(Filter filter) {
			if (filter.isTemporary()) {
				// Thrown before any state changes, so the selection is left as it was.
				throw new TemporaryFilterException("Temporary filters are not allowed for saving selection because they will be removed " + "after FEWS is closed. Please remove the temporary filters from the selection when saving is desired.");
			}
			// The lists are brought up to date before appending; otherwise a later stringToArray
			// would clear them and drop the new ID.
			if (arrayDirty) {
				stringToArray();
			}
			filterIDs.add(filter.getId());
			stringDirty = true;
		}

		public void addLocation(Location location) {
			if (arrayDirty) {
				stringToArray();
			}
			locationIDs.add(location.getId());
			stringDirty = true;
		}

		public void addParameter(Parameter parameter) {
			if (arrayDirty) {
				stringToArray();
			}
			parameterIDs.add(parameter.getId());
			stringDirty = true;
		}

		public String[] getFilterIDs() {
			if (arrayDirty) {
				stringToArray();
			}
			// Passing an empty array makes toArray allocate a new array sized to the list.
			return filterIDs.toArray(Clasz.strings.emptyArray());
		}

		public String[] getLocationIDs() {
			if (arrayDirty) {
				stringToArray();
			}
			return locationIDs.toArray(Clasz.strings.emptyArray());
		}

		public String[] getParameterIDs() {
			if (arrayDirty) {
				stringToArray();
			}
			return parameterIDs.toArray(Clasz.strings.emptyArray());
		}

		public String getFiterIDsAsString() {
			if (stringDirty) {
				arrayToString();
			}
			return filterIDsAsString;
		}

		public String getLocationIDsAsString() {
			if (stringDirty) {
				arrayToString();
			}
			return locationIDsAsString;
		}

		public String getParameterIDsAsString() {
			if (stringDirty) {
				arrayToString();
			}
			return parameterIDsAsString;
		}

		public void setFilterIDsAsString(String string) {
			filterIDsAsString = string;
			arrayDirty = true;
		}

		public void setLocationIDsAsString(String string) {
			locationIDsAsString = string;
			arrayDirty = true;
		}

		public void setParameterIDsAsString(String string) {
			parameterIDsAsString = string;
			arrayDirty = true;
		}

		/**
		 * Rebuilds all three strings together, which is why one flag covers them.
		 */
		private void arrayToString() {
			filterIDsAsString = TextUtils.join(filterIDs, ';');
			locationIDsAsString = TextUtils.join(locationIDs, ';');
			parameterIDsAsString = TextUtils.join(parameterIDs, ';');
			stringDirty = false;
		}

		private void stringToArray() {
			// The emptiness checks make an empty string give an empty list.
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
		 * Uses natural, case-sensitive String order and then rebuilds the strings, so both forms
		 * agree afterwards. For example, ["b","A","a"] becomes ["A","a","b"] and "A;a;b".
		 */
		public void sort() {
			if (arrayDirty) {
				stringToArray();
			}
			Collections.sort(filterIDs);
			Collections.sort(locationIDs);
			Collections.sort(parameterIDs);
			arrayToString();
		}

		@Override
		public String toString() {
			return iD;
		}

		public int getFilterCount() {
			if (arrayDirty) {
				stringToArray();
			}
			return filterIDs.size();
		}

		public int getLocationCount() {
			if (arrayDirty) {
				stringToArray();
			}
			return locationIDs.size();
		}

		public int getParameterCount() {
			if (arrayDirty) {
				stringToArray();
			}
			return parameterIDs.size();
		}

		public static final class TemporaryFilterException extends RuntimeException {
			/**
			 * The constructor is private, so only SavedSelection can throw this.
			 */
			private TemporaryFilterException(String message) {
				super(message);
			}
		}
	}
}
