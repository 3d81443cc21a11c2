/*
 * Shows a dialog where the user types a search string, picks an attribute (any, name, id,
 * description or tooltip), and gets a list of the transformation locations whose Location matches.
 * performSearch builds the array of matches and passes it to initResults, which rebuilds the
 * results area. When there are matches, initResults calls displayLocationResults to fill a scroll
 * pane with one checkbox row per match. Ticked rows collect in searchSelection, which is emptied
 * on each new search. Confirm hands that selection to the TransformationDialog and closes the
 * dialog; Cancel only closes it.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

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
import java.util.List;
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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SearchDialog extends JDisposableDialog {

    private static Logger logger = LogManager.getLogger();
    private static final long serialVersionUID = 1L;
    private final JTextField searchTextField;
    /**
     * Holds the localized attribute names. performSearch identifies the chosen attribute by
     * comparing its text with the same MESSAGES entries, so both places must use identical keys.
     */
    private final JComboBox selectionBox;
    private final List<TransformationLocationInfo> transformationLocationInfoList;
    /**
     * Results the user has ticked, in ticking order. The checkbox listeners fill it, and each
     * initResults call empties it first.
     */
    private final List<TransformationLocationInfo> searchSelection = new ArrayList<TransformationLocationInfo>();
    /**
     * Wrapper placed in the center of the content pane, holding the current results; kept so the
     * next search can remove it before adding a new one.
     */
    private JPanel northAlignerPanel;
    private JPanel locDetailPanel;
    /**
     * Constraints for locDetailPanel. They are created in initResults and then also changed by
     * displayLocationResults, which relies on them already existing.
     */
    private GridBagConstraints locConstraints;
    /**
     * Scroll pane holding the result rows, or an empty scroll pane when nothing matched.
     */
    private JScrollPane locationDetailPanel;

    public SearchDialog(final ScenarioEditorDialog scenarioEditorDialog,
            final TransformationDialog transformationDialog,
            final List<TransformationLocationInfo> transformationLocationInfoList) {
        super(scenarioEditorDialog.getView(), true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.title"));

        // Read here but used only at the end, where the dialog is sized to half the work area's
        // width and four fifths of its height.
        Rectangle workArea = WindowUtils.getWorkArea(this);
        this.transformationLocationInfoList = transformationLocationInfoList;

        ImageIcon searchIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/find.png"));

        JPanel searchPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        int layoutRow = 0;

        // title row

        gridBagConstraints.weightx = 1.0 / 2.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = layoutRow;
        gridBagConstraints.insets = new Insets(10, 20, 1, 1);
        JLabel findLine1LabelLeft = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.SearchString"), SwingConstants.CENTER);
        findLine1LabelLeft.setBackground(ScenarioEditorDialog.TITLECOLOR);
        findLine1LabelLeft.setOpaque(true);
        findLine1LabelLeft.setFont(ScenarioEditorDialog.TITLEFONT);
        searchPanel.add(findLine1LabelLeft, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(10, 1, 1, 1);
        JLabel findLine1LabelRight = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.SearchField"), SwingConstants.CENTER);
        findLine1LabelRight.setBackground(ScenarioEditorDialog.TITLECOLOR);
        findLine1LabelRight.setOpaque(true);
        findLine1LabelRight.setFont(ScenarioEditorDialog.TITLEFONT);
        searchPanel.add(findLine1LabelRight, gridBagConstraints);

        //widgets next row

        layoutRow++;

        gridBagConstraints.weightx = 1.0 / 2.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = layoutRow;
        gridBagConstraints.insets = new Insets(5, 20, 10, 1);
        searchTextField = new JTextField();
        // Pressing Enter in the text field runs the same search as the icon button.
        searchTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performSearch();
            }
        });
        searchPanel.add(searchTextField, gridBagConstraints);

        String[] searchPossibilities = {
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Any"),
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Name"),
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Id"),
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Description"),
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Tooltip")};

        gridBagConstraints.insets = new Insets(5, 1, 10, 1);
        gridBagConstraints.gridx = 1;
        selectionBox = new JComboBox(searchPossibilities);
        searchPanel.add(selectionBox, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new Insets(5, 20, 10, 20);
        JButton searchButton = new JButton(searchIcon);
        // The icon button is neither stretched nor given extra width, so it keeps its natural size
        // while the two columns to its left share the space equally.
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0;
        searchButton.setBorder(null);
        searchButton.setOpaque(false);
        searchButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.tooltip.Search"));
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performSearch();
            }
        });
        searchPanel.add(searchButton, gridBagConstraints);
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        layoutRow++;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        Rectangle desktopBounds = WindowUtils.getWorkArea(this);
        // Sizes the content pane to a third of the work area, but the setSize call for the whole
        // dialog at the end of the constructor takes over.
        contentPane.setSize(desktopBounds.width * 1 / 3, desktopBounds.height * 1 / 3);
        contentPane.add(searchPanel, BorderLayout.NORTH);

        //button panel
        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addButton(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // With nothing ticked, Confirm only closes the dialog. A single result goes
                // through setSelectedLocation; two or more go through setSelectedLocations.
                if (searchSelection != null && searchSelection.size() != 0) {
                    if (searchSelection.size() == 1) {
                        transformationDialog.setSelectedLocation(searchSelection.get(0));
                    } else if (searchSelection.size() > 1) {
                        transformationDialog.setSelectedLocations(searchSelection);
                    }
                }
                dispose();
            }
        }, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Confirm"));

        buttonPanel.addButton(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        }, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel"));
        buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));
        buttonPanel.setBorder(null);

        JPanel p2 = new JPanel();
        p2.setLayout(new BorderLayout());
        p2.add(buttonPanel, BorderLayout.CENTER);
        p2.setBorder(null);
        getContentPane().add(p2, BorderLayout.SOUTH);
        setSize(new Dimension(workArea.width * 1 / 2, workArea.height * 4 / 5));
    }

    /**
     * Searches through the locations and displays all the matching one (containing the given search String in the given attribute).
     * If the attribute is 'Any', look in all possible attributes.
     */
    public void performSearch() {
        String searchField = (String) selectionBox.getSelectedItem();
        // Asterisks are dropped and parentheses escaped before the text becomes a regular
        // expression. For example, river (north)* becomes the pattern river \(north\), which
        // matches the literal parentheses. Other regex characters keep their meaning.
        String searchString = searchTextField.getText().replace("*", "").replace("(", "\\(").replace(")", "\\)");

        // Branches on the chosen attribute: a named attribute is handled here, the Any entry in
        // the next branch, and only a null selection reaches the error message.
        if (searchField != null && !searchField.equals(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Any"))) {
            if (searchString == null || searchString.isEmpty()) {
                JOptionPane.showMessageDialog(this, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.searchError.noSearchString"));
                return;
            }

            // If the text is still not a valid pattern, such as an unclosed bracket in [abc, the
            // exception is only logged. The pattern then stays null, and testSearchString falls
            // back to a case-sensitive plain substring test.
            Pattern pattern = null;
            try {
                pattern = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                logger.info(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.searchError.noRegex"));
            }
            String possibility = searchField;
            ArrayList<TransformationLocationInfo> tlis = new ArrayList<TransformationLocationInfo>();
            // Entries without a Location are skipped. They never appear in the results, so
            // displayLocationResults can read the location of every match from here.
            for (int i = 0; i < transformationLocationInfoList.size(); i++) {
                Location locBounds = transformationLocationInfoList.get(i).getLocation();
                if (locBounds == null) {
                    continue;
                }
                Boolean containsString = false;
                String temp = null;
                // At most one of these comparisons matches the selected text. If none does, or the
                // attribute value is null, temp stays null and the location does not count as a
                // match.
                if (possibility.equals(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Name"))) {
                    temp = locBounds.getName();
                }
                if (possibility.equals(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Id"))) {
                    temp = locBounds.getId();
                }
                if (possibility.equals(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Tooltip"))) {
                    temp = locBounds.getToolTipText();
                }
                if (possibility.equals(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Description"))) {
                    temp = locBounds.getDescription();
                }

                if (temp != null) {
                    if (testSearchString(pattern, searchString, temp)) {
                        containsString = true;
                    }
                }
                if (containsString) {
                    tlis.add(transformationLocationInfoList.get(i));
                }
            }

            // Copies the matches into an array in list order, which is the order in which the
            // result rows are shown.
            TransformationLocationInfo[] matched = new TransformationLocationInfo[tlis.size()];
            for (int j = 0; j < tlis.size(); j++) {
                matched[j] = tlis.get(j);
            }
            initResults(matched, searchString, searchField);
        } else if (ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.attributes.Any").equals(searchField)) {
            if (searchString == null || searchString.isEmpty()) {
                JOptionPane.showMessageDialog(this, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.searchError.noSearchString"));
                return;
            }

            Pattern pattern = null;
            try {
                pattern = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                logger.info(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.searchError.noRegex"));
            }

            ArrayList<TransformationLocationInfo> tlis = new ArrayList<TransformationLocationInfo>();
            // A location matches when any of its name, id, tooltip or description matches. Each
            // non-null value is tested, and the outcomes are combined with OR.
            for (int i = 0; i < transformationLocationInfoList.size(); i++) {
                if (transformationLocationInfoList.get(i).getLocation() == null) {
                    continue;
                }
                Location critLocation = transformationLocationInfoList.get(i).getLocation();
                Boolean containsString = false;
                String temp = critLocation.getName();
                if (temp != null) {
                    containsString |= testSearchString(pattern, searchString, temp);
                }

                temp = critLocation.getId();
                if (temp != null) {
                    containsString |= testSearchString(pattern, searchString, temp);
                }

                temp = critLocation.getToolTipText();
                if (temp != null) {
                    containsString |= testSearchString(pattern, searchString, temp);
                }

                temp = critLocation.getDescription();
                if (temp != null) {
                    containsString |= testSearchString(pattern, searchString, temp);
                }

                if (containsString) {
                    tlis.add(transformationLocationInfoList.get(i));
                }
            }

            TransformationLocationInfo[] matched = new TransformationLocationInfo[tlis.size()];
            for (int j = 0; j < tlis.size(); j++) {
                matched[j] = tlis.get(j);
            }
            initResults(matched, searchString, searchField);
        } else {
            JOptionPane.showMessageDialog(this, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.searchError.noSearchField"));
        }
    }

    /**
     * With a compiled pattern, the test is a case-insensitive find anywhere in the text, so abc
     * matches XABCY. Without a pattern it falls back to String.contains, which is case-sensitive.
     */
    private static boolean testSearchString(Pattern pattern, String searchString, String temp) {

        if (pattern == null) {
            return temp.contains(searchString);
        } else {
            return pattern.matcher(temp).find();
        }
    }

    /**
     * Builds a header row and one row per result in a new panel, then wraps the panel in a scroll
     * pane stored in locationDetailPanel. It expects initResults to have created locDetailPanel
     * and locConstraints beforehand.
     */
    private void displayLocationResults(final TransformationLocationInfo[] searchResults) {
        if (locationDetailPanel != null) {
            locDetailPanel.remove(locationDetailPanel);
        }

        // Child components forward scroll requests up through their parents, so overriding the
        // method on this panel stops a clicked or focused row from moving the enclosing viewport.
        final JPanel sPanel = new JPanel(new GridBagLayout()) {
            private static final long serialVersionUID = 1L;

            /**
             * Does nothing, so the panel never scrolls itself.
             */
            @Override
            public void scrollRectToVisible(Rectangle aRect) {
            }
        };

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        int layoutRow = 0;

        // Header layout: column 1 is the name, column 2 the id, and column 3 the description,
        // spanning two cells. Column 0 holds an empty label above the checkboxes.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = layoutRow;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.insets = new Insets(5, 1, 1, 1);

        sPanel.setBorder(null);
        JLabel resultNameLabel = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.Name"), SwingConstants.CENTER);
        resultNameLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
        resultNameLabel.setOpaque(true);
        resultNameLabel.setFont(ScenarioEditorDialog.TITLEFONT);
        sPanel.add(resultNameLabel, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.weightx = 0.0;
        JLabel resultIdLabelRight = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.Id"), SwingConstants.CENTER);
        resultIdLabelRight.setBackground(ScenarioEditorDialog.TITLECOLOR);
        resultIdLabelRight.setOpaque(true);
        resultIdLabelRight.setFont(ScenarioEditorDialog.TITLEFONT);
        sPanel.add(resultIdLabelRight, gridBagConstraints);
        gridBagConstraints.gridx = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridwidth = 2;
        JLabel resultToolTipLabel = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.Description"), SwingConstants.CENTER);
        resultToolTipLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
        resultToolTipLabel.setOpaque(true);
        resultToolTipLabel.setFont(ScenarioEditorDialog.TITLEFONT);
        sPanel.add(resultToolTipLabel, gridBagConstraints);

        // empty label
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.gridwidth = 1;
        // The HTML non-breaking space gives the label a text height, so the blank cell above the
        // checkboxes matches the other titles in height and colour.
        JLabel dummyLabel = new JLabel("<html>&nbsp;</html>");
        dummyLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
        dummyLabel.setOpaque(true);
        dummyLabel.setFont(ScenarioEditorDialog.TITLEFONT);
        sPanel.add(dummyLabel, gridBagConstraints);
        layoutRow++;

        for (int i = 0; i < searchResults.length; i++) {
            gridBagConstraints.gridy = layoutRow;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.weightx = 0.5;
            JCheckBox tmpCheckbox = new JCheckBox();
            // The row index is stored as the action command so the listener can find its entry in
            // searchResults. For the third row the command is 2, and the listener reads
            // searchResults[2].
            tmpCheckbox.setActionCommand(Integer.toString(i));
            tmpCheckbox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        int nr = Integer.parseInt(e.getActionCommand()); // action command holds the result index
                        TransformationLocationInfo tli = searchResults[nr];
                        // Ticking adds the entry and unticking removes it, so toggling a box on
                        // and off leaves searchSelection as it was.
                        if (((JCheckBox) e.getSource()).isSelected()) {
                            searchSelection.add(tli);
                        } else {
                            searchSelection.remove(tli);
                        }
                    } catch (NumberFormatException ne) {
                        logger.warn("Cannot add/remove location to selection. {}", ne.getMessage(), ne);
                    }
                }
            });
            sPanel.add(tmpCheckbox, gridBagConstraints);
            gridBagConstraints.gridx = gridBagConstraints.gridx + 1;

            // performSearch passes only entries that have a location, so this value is present for
            // results coming from it.
            Location resultLocation = searchResults[i].getLocation();

            JTextArea resultNameLabelTa = new JTextArea(resultLocation.getName());
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.weightx = 0.7;
            resultNameLabelTa.setLineWrap(true);
            resultNameLabelTa.setEditable(false);
            // The text areas take the dialog's background colour so they look like plain labels
            // while their text can still be selected.
            Color tmpColor = getContentPane().getBackground();
            resultNameLabelTa.setBackground(tmpColor);
            sPanel.add(resultNameLabelTa, gridBagConstraints);
            gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
            gridBagConstraints.weightx = 0.0;

            String resultIdLabelRightString = resultLocation.getId();

            // A null id or description is shown as empty text.
            if (resultIdLabelRightString == null) {
                resultIdLabelRightString = "";
            }
            JTextArea resultIdLabelRightTa = new JTextArea(resultIdLabelRightString);
            resultIdLabelRightTa.setLineWrap(true);
            resultIdLabelRightTa.setEditable(false);
            resultIdLabelRightTa.setBackground(tmpColor);
            sPanel.add(resultIdLabelRightTa, gridBagConstraints);

            gridBagConstraints.gridx = gridBagConstraints.gridx + 1;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.weightx = 1.0;

            String description = resultLocation.getDescription();

            if (description == null) {
                description = "";
            }
            JTextArea resultButtonLabelTa = new JTextArea(description);
            resultButtonLabelTa.setLineWrap(true);
            resultButtonLabelTa.setEditable(false);
            resultButtonLabelTa.setBackground(tmpColor);
            sPanel.add(resultButtonLabelTa, gridBagConstraints);

            layoutRow++;
        }

        locConstraints.gridy = layoutRow;
        locConstraints.gridx = 0;
        locConstraints.gridwidth = 2;

        JPanel aligner = new JPanel(new BorderLayout());
        aligner.add(sPanel, BorderLayout.NORTH);

        // Only vertical scrolling is offered; long text relies on the text areas' line wrapping to
        // fit the width.
        locationDetailPanel = new JScrollPane(aligner, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The results are framed by an outer empty margin, a line border in the predefined results
        // colour, and an inner 5-pixel padding.
        CompoundBorder border = BorderFactory.createCompoundBorder(new EmptyBorder(5, 20, 5, 20),
                new LineBorder(PredefinedColor.LOCATION_RESULTS_BORDER.getColor()));
        locationDetailPanel.setBorder(new CompoundBorder(border, new EmptyBorder(5, 5, 5, 5)));
        locConstraints.gridheight = GridBagConstraints.REMAINDER;

        locDetailPanel.validate();
    }

    /**
     * Initializes the elements to display all the results of the search action.
     */
    public void initResults(final TransformationLocationInfo[] matched, final String searchFor, final String inAttribute) {
        // Clearing first drops ticks from the previous search, whose checkboxes are replaced
        // below.
        searchSelection.clear();

        locDetailPanel = new JPanel(new GridBagLayout());
        locConstraints = new GridBagConstraints();
        locConstraints.fill = GridBagConstraints.HORIZONTAL;
        int layoutRow = 0;

        // title (1 line)
        locConstraints.gridx = 0;
        locConstraints.gridy = layoutRow;
        locConstraints.gridwidth = 2;
        locConstraints.weightx = 1.0 / 2.0;
        locConstraints.insets = new Insets(5, 20, 1, 20);
        JLabel resultsTitleLabel = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.titles.Results"));
        resultsTitleLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
        resultsTitleLabel.setOpaque(true);
        resultsTitleLabel.setFont(ScenarioEditorDialog.TITLEFONT);
        locDetailPanel.add(resultsTitleLabel, locConstraints);

        layoutRow++;
        locConstraints.gridy = layoutRow;
        // The search text shown here is the processed string, with asterisks removed and
        // parentheses escaped, not the raw input.
        JLabel searchStringLabel = new JLabel("<html><b>" + ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.ResultsString") + ":</b> " + searchFor + "</html>");
        locDetailPanel.add(searchStringLabel, locConstraints);
        layoutRow++;
        locConstraints.gridy = layoutRow;
        JLabel attributeLabel = new JLabel("<html><b>" + ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.ResultsField") + ":</b> " + inAttribute + "</html>");
        locDetailPanel.add(attributeLabel, locConstraints);
        layoutRow++;

        // With no matches, an empty scroll pane is still created so the center slot below always
        // has a component, and a no-results label goes into the header panel instead.
        if (matched.length > 0) {
            locConstraints.gridx = 0;
            locConstraints.gridwidth = 1;
            locConstraints.gridy = layoutRow;
            locConstraints.insets = new Insets(5, 30, 1, 1);
            locConstraints.weightx = 0.5;
            // single list from here
            displayLocationResults(matched);
            layoutRow++;
            locConstraints.gridx = 0;
        } else {
            locConstraints.gridy = layoutRow;
            locationDetailPanel = new JScrollPane();
            locationDetailPanel.setBorder(null);
            JLabel tLabel = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.searchDialog.NoResults"), SwingConstants.CENTER);
            tLabel.setFont(ScenarioEditorDialog.TITLEFONT);
            locDetailPanel.add(tLabel, locConstraints);
            layoutRow++;
        }

        // The previous results wrapper is removed before the new one is added, so repeated
        // searches replace the old results.
        if (northAlignerPanel != null) {
            getContentPane().remove(northAlignerPanel);
        }

        northAlignerPanel = new JPanel(new BorderLayout());
        northAlignerPanel.add(locDetailPanel, BorderLayout.NORTH);
        northAlignerPanel.add(locationDetailPanel, BorderLayout.CENTER);
        locConstraints.gridy = layoutRow;
        getContentPane().add(northAlignerPanel, BorderLayout.CENTER);
        // Lays out the content pane again so the new results show without resizing the dialog.
        this.validate();
    }

}
