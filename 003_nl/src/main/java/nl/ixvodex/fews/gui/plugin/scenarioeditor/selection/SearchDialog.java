/*
 * Lets the user search a set of locations by name, id, description, tooltip or all of these at
 * once, lists the hits as rows with check boxes, and on confirm hands the checked locations to a
 * LocationSelectionPanel as its new selection. The constructor builds the search row and the
 * confirm, cancel and help buttons, and pressing Enter in the text field or clicking the search
 * button runs performSearch. performSearch filters the locations and passes the hits to
 * initResults, which rebuilds the results header and swaps a fresh panel into the centre of the
 * content pane, leaving the result rows to displayLocationResults. The check boxes write into
 * searchSelection, which the confirm button reads. initResults creates locDetailPanel and
 * locConstraints, so they must exist before displayLocationResults runs.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.selection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * dialog to do a search on all values in the selectable Locations. the locations
 * checked in the results replace the current selection on confirm.
 *
 */
public final class SearchDialog extends JDisposableDialog {
	private static Logger logger = LogManager.getLogger();
	private static final long serialVersionUID = 1L;

	/**
	 * Textfield that user enters the search string
	 */
	private final JTextField searchTextField;

	/**
	 * The combobox to select the field to search
	 */
	private final JComboBox<String> selectionBox;

	/**
	 * The locations to search in.
	 */
	private final Locations selectableLocations;

	/**
	 * the search selection, loaded seperate from the existing selection.
	 */
	private final ArrayList<Location> searchSelection = new ArrayList<Location>();

	/** panel that aligns the search results to the top of the dialog */
	private JPanel northAlignerPanel;
	/**
	 * Header panel of the results area, holding the results title, the search string, the searched
	 * field and, when nothing matched, the no-results label; initResults creates a new one for
	 * each search.
	 */
	private JPanel locDetailPanel;
	/**
	 * Constraints used to lay out locDetailPanel; initResults creates them anew before
	 * displayLocationResults changes them.
	 */
	private GridBagConstraints locConstraints;

	/**
	 * Scroll pane holding the result rows, or an empty scroll pane when a search had no hits;
	 * initResults places it below locDetailPanel.
	 */
	private JScrollPane locationDetailPanel;

	/**
	 * Builds the search form with the label row at grid row 0 and the input row at grid row 1.
	 * selectableLocations2 becomes the set searched by every later search, and
	 * locationSelectionPanel only receives the checked locations when Confirm is pressed.
	 */
	public SearchDialog(final ScenarioEditorDialog dialog, final LocationSelectionPanel locationSelectionPanel,
			final Locations selectableLocations2) {
		super(dialog.getView(), true);

		setDefaultCloseOperation(JDisposableDialog.DISPOSE_ON_CLOSE);
		setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.title"));
		// Read once here and used at the end of the constructor for the dialog's final size, e.g.
		// a 1920x1040 work area gives a 960x832 dialog.
		final Rectangle windowBounds = WindowUtils.getWorkArea(this);

		this.selectableLocations = selectableLocations2;

		final ImageIcon icon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/find.png"));

		final JPanel mainPanel = new JPanel(new GridBagLayout());

		final GridBagConstraints gc = new GridBagConstraints();

		gc.fill = GridBagConstraints.HORIZONTAL;

		// String search label

		int y = 0;
		// The label and input columns share the extra width equally (0.5 each), while the search
		// button column later gets weight 0.
		gc.weightx = 0.50;
		gc.gridx = 0;
		gc.gridy = y;
		gc.insets = new Insets(10, 20, 1, 1);
		final JLabel label = new JLabel(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.SearchString"), //$NON-NLS-1$
				SwingConstants.CENTER);
		label.setBackground(ScenarioEditorDialog.TITLECOLOR);
		label.setOpaque(true);
		label.setFont(ScenarioEditorDialog.TITLEFONT);
		mainPanel.add(label, gc);

		// select field label

		gc.gridx = 1;
		gc.insets = new Insets(10, 1, 1, 1);
		final JLabel searchFieldLabel = new JLabel(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.SearchField"), //$NON-NLS-1$
				SwingConstants.CENTER);
		searchFieldLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
		searchFieldLabel.setOpaque(true);
		searchFieldLabel.setFont(ScenarioEditorDialog.TITLEFONT);
		mainPanel.add(searchFieldLabel, gc);

		y++;

		// textfield for search string

		gc.weightx = 0.50;
		gc.gridx = 0;
		gc.gridy = y;
		gc.insets = new Insets(5, 20, 10, 1);
		searchTextField = new JTextField();
		// Pressing Enter in the text field runs the same search as the button, so the user does
		// not have to click.
		searchTextField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				performSearch();
			}
		});
		mainPanel.add(searchTextField, gc);

		// combobox containing list of fields to search in

		final String[] selectPossibilities = {
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Any"), //$NON-NLS-1$
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Name"), //$NON-NLS-1$
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Id"), //$NON-NLS-1$
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Description"), //$NON-NLS-1$
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Tooltip") }; //$NON-NLS-1$
		gc.insets = new Insets(5, 1, 10, 1);
		gc.gridx = 1;
		selectionBox = new JComboBox<String>(selectPossibilities);
		mainPanel.add(selectionBox, gc);

		// Search Button

		gc.gridx = 2;
		gc.insets = new Insets(5, 20, 10, 20);
		final JButton button = new JButton(icon);

		// NONE fill with zero weight keeps the icon button at its natural size instead of
		// stretching it to the column.
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0.0;
		button.setBorder(null);
		button.setOpaque(false);
		button.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.tooltip.Search")); //$NON-NLS-1$
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				performSearch();
			}
		});
		mainPanel.add(button, gc);
		gc.insets = new Insets(1, 1, 1, 1);
		y++;

		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		final Rectangle workArea = WindowUtils.getWorkArea(this);

		// set dialog's proper size
		contentPane.setSize(workArea.width * 1 / 3, workArea.height * 1 / 3);

		// Only the search form sits in NORTH; initResults later puts the results panel in CENTER.
		contentPane.add(mainPanel, BorderLayout.NORTH); // search area

		// buttons on the bottom
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addButton(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {

				// With no location checked the existing selection in locationSelectionPanel is
				// left unchanged, and the dialog closes either way.
				if ((searchSelection != null) && (searchSelection.size() != 0)) {
					locationSelectionPanel.setSelectedLocations(LocationUtils.asList(searchSelection));
				}
				dispose();
			}
		}, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Confirm")); //$NON-NLS-1$
		buttonPanel.addButton(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		}, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel")); //$NON-NLS-1$
		buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));
		buttonPanel.setBorder(null);

		final JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(buttonPanel, BorderLayout.CENTER);
		bottomPanel.setBorder(null);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		// fixed size
		setSize(new Dimension(windowBounds.width * 1 / 2, windowBounds.height * 4 / 5));

	}

	/**
	 * do the actual search and display the results in this dialog
	 */
	public void performSearch() {
		// The chosen combo text selects the branch by comparing it with the same MESSAGES strings
		// used to fill the combo, so those keys must give identical text in both places.
		final String selection = (String) selectionBox.getSelectedItem();
		String search = searchTextField.getText();
		// Asterisks are dropped and parentheses escaped so they match literally, e.g. "Maas* (B)"
		// becomes "Maas \(B\)"; other regex characters pass through unchanged, so "a[" fails to
		// compile and falls back to the substring test.
		search = search.replace("*", "").replace("(", "\\(").replace(")", "\\)");
		boolean lineUp;
		// A single-field search: exactly one of Name, Id, Tooltip or Description is compared.
		if ((selection != null) && !selection.equals(ScenarioEditorDialog.MESSAGES
				.getString("ScenarioEditorDialog.searchDialog.attributes.Any"))) { //$NON-NLS-1$
			if ((search != null) && !search.isEmpty()) {
				Pattern p = null;
				try {
					p = Pattern.compile(search, Pattern.CASE_INSENSITIVE);
				} catch (final PatternSyntaxException pse) {
					logger.info(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.searchError.noRegex"));
				}

				final ArrayList<Location> selectionList = new ArrayList<Location>();
				for (int i = 0; i < selectableLocations.size(); i++) {
					final Location location = selectableLocations.get(i);
					// Null entries in the location set are skipped rather than shown.
					if (location != null) {
						String condition = null;
						lineUp = false;

						// The four checks below leave condition at the getter result of the one
						// matching label, so only that field is compared.
						if (selection.equals(ScenarioEditorDialog.MESSAGES
								.getString("ScenarioEditorDialog.searchDialog.attributes.Name"))) { //$NON-NLS-1$
							condition = location.getName();
						}
						if (selection.equals(ScenarioEditorDialog.MESSAGES
								.getString("ScenarioEditorDialog.searchDialog.attributes.Id"))) { //$NON-NLS-1$
							condition = location.getId();
						}
						if (selection.equals(ScenarioEditorDialog.MESSAGES
								.getString("ScenarioEditorDialog.searchDialog.attributes.Tooltip"))) { //$NON-NLS-1$
							condition = location.getToolTipText();
						}
						if (selection.equals(ScenarioEditorDialog.MESSAGES
								.getString("ScenarioEditorDialog.searchDialog.attributes.Description"))) { //$NON-NLS-1$
							condition = location.getDescription();
						}

						// A location whose chosen field is null never matches.
						if (condition != null) {
							lineUp = testSearchString(p, search, condition);
							if (lineUp) {
								selectionList.add(selectableLocations.get(i));
							}
						}
					}
				}
				// Copies the hits into an array, keeping the order of selectableLocations.
				final Location[] selected = new Location[selectionList.size()];
				for (int i = 0; i < selectionList.size(); i++) {
					selected[i] = selectionList.get(i);
				}
				// The transformed search string, not the raw text, is shown as the search string
				// in the results header.
				initResults(selected, search, selection);
			} else
				JOptionPane.showMessageDialog(this, ScenarioEditorDialog.MESSAGES
						.getString("ScenarioEditorDialog.searchDialog.searchError.noSearchString")); //$NON-NLS-1$
		} else if (ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Any") //$NON-NLS-1$
				.equals(selection)) {
			// Any-field search: a location matches when at least one of its non-null name, id,
			// tooltip or description matches.
			if ((search != null) && !search.isEmpty()) {
				Pattern p = null;
				try {
					p = Pattern.compile(search, Pattern.CASE_INSENSITIVE);
				} catch (final PatternSyntaxException pse) {
					logger.info(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.searchError.noRegex"));
				}
				final ArrayList<Location> selectionList = new ArrayList<Location>();
				for (int i = 0; i < selectableLocations.size(); i++) {
					if (selectableLocations.get(i) != null) {
						final Location location = selectableLocations.get(i);
						lineUp = false;

						String key = location.getName();
						if (key != null) {
							// OR-ing keeps lineUp true once any field has matched; the remaining
							// fields are still tested.
							lineUp |= testSearchString(p, search, key);
						}
						key = location.getId();
						if (key != null) {
							lineUp |= testSearchString(p, search, key);
						}
						key = location.getToolTipText();
						if (key != null) {
							lineUp |= testSearchString(p, search, key);
						}
						key = location.getDescription();
						if (key != null) {
							lineUp |= testSearchString(p, search, key);
						}

						if (lineUp) {
							selectionList.add(selectableLocations.get(i));
						}
					}
				}
				final Location[] selected = new Location[selectionList.size()];
				for (int i = 0; i < selectionList.size(); i++) {
					selected[i] = selectionList.get(i);
				}
				initResults(selected, search, selection);
			} else
				JOptionPane.showMessageDialog(this, ScenarioEditorDialog.MESSAGES
						.getString("ScenarioEditorDialog.searchDialog.searchError.noSearchString")); //$NON-NLS-1$
		} else {
			// Reached only when the combo has no selected item.
			JOptionPane.showMessageDialog(this, ScenarioEditorDialog.MESSAGES
					.getString("ScenarioEditorDialog.searchDialog.searchError.noSearchField")); //$NON-NLS-1$
		}
	}

	/**
	 * matches the candidate against the pattern, or falls back to a plain
	 * substring test when the search string is not a valid regular expression.
	 */
	private static boolean testSearchString(Pattern p, String search, String candidate) {
		// Fallback for a pattern that failed to compile.
		if (p == null) {
			return candidate.contains(search);
		}
		// find() matches anywhere in the text and the pattern ignores case, e.g. "lob" matches
		// "Lobith".
		return p.matcher(candidate).find();
	}

	/**
	 * displays the location search results in a scrollable panel.
	 */
	private void displayLocationResults(final Location[] searchResults) {
		if (locationDetailPanel != null) {
			locDetailPanel.remove(locationDetailPanel);
		}
		// Empty scrollRectToVisible stops scroll requests from the rows, such as a focused check
		// box or text area, from scrolling the surrounding viewport.
		final JPanel upAligner = new JPanel(new GridBagLayout()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void scrollRectToVisible(final Rectangle aRect) {
			}

		};
		final GridBagConstraints gc = new GridBagConstraints();
		int gridy = 0;
		// Columns: 0 holds the check boxes, 1 the name, 2 the id, and 3 and 4 together the
		// description; the checkbox header is added last at column 0.
		gc.gridx = 1;
		gc.gridy = gridy;
		gc.weightx = 0.50;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = 1;
		gc.insets = new Insets(5, 1, 1, 1);
		upAligner.setBorder(null);
		final JLabel nameLabel = new JLabel(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.Name"), //$NON-NLS-1$
				SwingConstants.CENTER);
		nameLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
		nameLabel.setOpaque(true);
		nameLabel.setFont(ScenarioEditorDialog.TITLEFONT);
		upAligner.add(nameLabel, gc);

		gc.gridx++;
		gc.weightx = 0.00;
		final JLabel idLabel = new JLabel(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.Id"), //$NON-NLS-1$
				SwingConstants.CENTER);
		idLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
		idLabel.setOpaque(true);
		idLabel.setFont(ScenarioEditorDialog.TITLEFONT);
		upAligner.add(idLabel, gc);

		gc.gridx++;
		gc.weightx = 1.00;
		gc.gridwidth = 2;
		final JLabel descriptionLabel = new JLabel(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.Description"), //$NON-NLS-1$
				SwingConstants.CENTER);
		descriptionLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
		descriptionLabel.setOpaque(true);
		descriptionLabel.setFont(ScenarioEditorDialog.TITLEFONT);
		upAligner.add(descriptionLabel, gc);

		// Empty header cell above the selection check boxes.
		gc.gridx = 0;
		gc.weightx = 0.50;
		gc.gridwidth = 1;
		// A non-breaking space gives the label a line of height so the title background is painted
		// over the checkbox column; an empty label would have no text height.
		final JLabel addAllLabel = new JLabel("<html>" + "&nbsp;" + "</html>"); //$NON-NLS-1$
		addAllLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
		addAllLabel.setOpaque(true);
		addAllLabel.setFont(ScenarioEditorDialog.TITLEFONT);
		upAligner.add(addAllLabel, gc);

		gridy++;

		// searchSelection is not cleared here, so locations checked in an earlier search stay
		// selected and are still applied on confirm, although the new check boxes all start
		// unchecked.
		for (int i = 0; i < searchResults.length; i++) {
			final Location location = searchResults[i];
			gc.gridy = gridy;
			gc.gridx = 0;
			gc.gridwidth = 1;
			gc.weightx = 0.50;
			final JCheckBox addButton = new JCheckBox();
			// The row index is stored as the action command so the shared listener code can find
			// the row's location in searchResults.
			addButton.setActionCommand(Integer.toString(i));
			addButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent ae) {
					try {
						final int index = Integer.parseInt(ae.getActionCommand());
						final Location selectedLocation = searchResults[index];
						if (((JCheckBox) ae.getSource()).isSelected()) {
							// Checking the same location again does not add it a second time.
							if (!searchSelection.contains(selectedLocation)) {
								searchSelection.add(selectedLocation);
							}
						} else {
							// Unchecking removes the location whether or not it was added through
							// this row.
							searchSelection.remove(selectedLocation);
						}
					} catch (final NumberFormatException e) {
						logger.warn("Cannot add/remove location to selection. %s", e);
					}
				}

			});
			upAligner.add(addButton, gc);

			gc.gridx++;
			final String locationName = location.getName();
			final JTextArea nameArea = new JTextArea(locationName);
			gc.gridwidth = 1;
			gc.weightx = 0.70;
			nameArea.setLineWrap(true);
			nameArea.setEditable(false);
			// Read-only text areas take the content pane background so they look like labels but
			// still wrap long text.
			final Color clr = getContentPane().getBackground();
			nameArea.setBackground(clr);
			upAligner.add(nameArea, gc);

			gc.gridx++;
			gc.weightx = 0.00;

			final String locationId = location.getId();
			// A null id or description is shown as an empty cell instead of being passed on as
			// null.
			String value = (locationId != null ? locationId : ""); //$NON-NLS-1$
			final JTextArea idArea = new JTextArea(value);
			idArea.setLineWrap(true);
			idArea.setEditable(false);
			idArea.setBackground(clr);
			upAligner.add(idArea, gc);

			gc.gridx++;
			gc.gridwidth = 2;
			gc.weightx = 1.00;
			final String locationDescription = location.getDescription();
			value = (locationDescription != null ? locationDescription : ""); //$NON-NLS-1$
			final JTextArea descriptionArea = new JTextArea(value);
			descriptionArea.setLineWrap(true);
			descriptionArea.setEditable(false);
			descriptionArea.setBackground(clr);
			upAligner.add(descriptionArea, gc);

			gridy++;
		}

		locConstraints.gridy = gridy;
		locConstraints.gridx = 0;
		locConstraints.gridwidth = 2;

		// Fill the area with horizontal things
		final JPanel upperAligner = new JPanel(new BorderLayout());
		// Placing the grid in NORTH of a BorderLayout keeps the rows at their preferred height at
		// the top instead of spreading them over the viewport.
		upperAligner.add(upAligner, BorderLayout.NORTH);

		// Vertical things
		locationDetailPanel = new JScrollPane(upperAligner, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Outer 5/20 pixel margin, then a coloured line, then 5 pixels of inner padding around the
		// rows.
		final CompoundBorder tableBorder = BorderFactory.createCompoundBorder(new EmptyBorder(5, 20, 5, 20),
				new LineBorder(PredefinedColor.LOCATION_RESULTS_BORDER.getColor()));
		locationDetailPanel.setBorder(new CompoundBorder(tableBorder, new EmptyBorder(5, 5, 5, 5)));

		locConstraints.gridheight = 0;
		locDetailPanel.validate();

	}

	/**
	 * initializes the results panels, and fills it with the results of the
	 * search
	 *
	 * @param searchResults
	 *            the locations found
	 * @param searchText
	 *            the seach string
	 * @param searchKey
	 *            the search field
	 */
	public void initResults(final Location[] searchResults, final String searchText, final String searchKey) {
		// Each search builds a new header panel rather than reusing the previous one. Rows 0 to 2
		// hold the title, the search string and the searched field, and row 3 is used for the
		// no-results label.
		locDetailPanel = new JPanel(new GridBagLayout());
		locConstraints = new GridBagConstraints();
		locConstraints.fill = GridBagConstraints.HORIZONTAL;
		int y = 0;
		locConstraints.gridx = 0;
		locConstraints.gridy = y;
		locConstraints.gridwidth = 2;
		locConstraints.weightx = 0.50;
		locConstraints.insets = new Insets(5, 20, 1, 20);

		final JLabel resultsLabel = new JLabel(
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.Results")); //$NON-NLS-1$
		resultsLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
		resultsLabel.setOpaque(true);
		resultsLabel.setFont(ScenarioEditorDialog.TITLEFONT);
		locDetailPanel.add(resultsLabel, locConstraints);

		y++;
		locConstraints.gridy = y;
		// The search text is embedded in the HTML label as is, after the bold field caption.
		final JLabel searchStringLabel = new JLabel("<html><b>"
				+ ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.ResultsString") //$NON-NLS-1$
				+ ":</b> " + searchText + "</html>"); //$NON-NLS-1$
		locDetailPanel.add(searchStringLabel, locConstraints);

		y++;
		locConstraints.gridy = y;
		final JLabel inLabel = new JLabel("<html><b>"
				+ ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.ResultsField") //$NON-NLS-1$
				+ ":</b> " + searchKey + "</html>"); //$NON-NLS-1$
		locDetailPanel.add(inLabel, locConstraints);
		y++;

		int gridy = y;

		// With hits, the rows go into a new scroll pane built by displayLocationResults.
		if (searchResults.length > 0) {
			locConstraints.gridx = 0;
			locConstraints.gridwidth = 1;
			locConstraints.gridy = gridy;
			locConstraints.insets = new Insets(5, 30, 1, 1);
			locConstraints.weightx = 0.50;

			// if the search was in the locations
			displayLocationResults(searchResults);
			gridy++;
			locConstraints.gridx = 0;

		} else {
			locConstraints.gridy = gridy;
			// With no hits an empty scroll pane is still assigned, so the CENTER slot of the
			// aligner below always receives a component.
			locationDetailPanel = new JScrollPane();
			locationDetailPanel.setBorder(null);
			final JLabel resultsIn = new JLabel(
					ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.NoResults"), //$NON-NLS-1$
					SwingConstants.CENTER);
			resultsIn.setFont(ScenarioEditorDialog.TITLEFONT);
			locDetailPanel.add(resultsIn, locConstraints);
			gridy++;
		}
		// The previous results panel is removed so a repeated search replaces it rather than
		// leaving the old panel as a child of the content pane.
		if (northAlignerPanel != null) {
			getContentPane().remove(northAlignerPanel);
		}
		// panel to align top result, so that the locations are at the top
		northAlignerPanel = new JPanel(new BorderLayout());
		northAlignerPanel.add(locDetailPanel, BorderLayout.NORTH);
		northAlignerPanel.add(locationDetailPanel, BorderLayout.CENTER);

		locConstraints.gridy = gridy;
		getContentPane().add(northAlignerPanel, BorderLayout.CENTER);
		// Revalidating the dialog lays out the newly added results panel, which was added after
		// the dialog was shown.
		validate();
	}
}
