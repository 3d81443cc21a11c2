/*
 * A modal Swing dialog that lets a user choose a product and either one forecast time or a
 * start/end range, then set confidence, classification and a free-text comment. Callers open it
 * with showDialog, passing a map from each product to its available forecast times, or with
 * showAsEditDialog, which fixes the product and period. Because the dialog is modal, either call
 * blocks until OK, Cancel or the window close button hides it. The caller then checks
 * isNewInfoAvailable and reads the choices through the getters. getNewProductInfo turns
 * confidence, classification and comment into XML. Changing the product rebuilds the forecast-time
 * list and range bounds from the possibleProducts map that showDialog stores.
 */
package nl.ixvodex.fews.gui.plugin.product;

import com.toedter.calendar.JDateChooser;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.Group;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.products.ClassificationType;
import nl.ixvodex.fews.system.data.products.ConfidenceType;
import nl.ixvodex.fews.system.data.products.ProductInfo;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class ProductInfoCreationDialog extends JDialog {

    /**
     * Every label and title in the dialog takes its text from this bundle, loaded from the
     * "messages" resource of this class's package.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ProductInfoCreationDialog.class.getPackage().getName(), "messages");

    private final JComboBox<Product> productComboBox = new JComboBox<>();
    private final JComboBox<Long> forecastTimeComboBox = new JComboBox<>();
    private final JComboBox<ConfidenceType> confidenceComboBox = new JComboBox<>(ConfidenceType.values());
    private final JComboBox<ClassificationType> classificationComboBox = new JComboBox<>(ClassificationType.values());
    private final JTextPane commentTextField = new JTextPane();

    private final JPanel productSelectionPanel = new JPanel();
    private final JLabel productSelectionLabel = new JLabel(MESSAGES.getString("CreationDialog.ProductSelectionPrompt"));
    private final JPanel forecastTimeSelectionPanel = new JPanel();
    private final JLabel forecastTimeSelectionLabel = new JLabel(MESSAGES.getString("CreationDialog.ForecastTimeSelectionPrompt"));
    private final JRadioButton singleForecastTimeRadioButton = new JRadioButton(MESSAGES.getString("CreationDialog.Single"));
    private final JRadioButton forecastTimeRangeRadioButton = new JRadioButton(MESSAGES.getString("CreationDialog.Range"));
    private final JLabel forecastTimeRangeStartLabel = new JLabel(MESSAGES.getString("CreationDialog.Start"));
    /**
     * Both date choosers stay null until initForecastTimeSelectionPanel creates them during
     * construction; the height fixing and the group layout both dereference them, so that method
     * has to run first.
     */
    private JDateChooser startForecastTimeDateChooser = null;
    private final JLabel forecastTimeRangeEndLabel = new JLabel(MESSAGES.getString("CreationDialog.End"));
    private JDateChooser endForecastTimeDateChooser = null;

    /**
     * Becomes true only through the OK button. Both show methods reset it to false, so a value
     * left over from an earlier showing never leaks into the next one.
     */
    private boolean newInfoAvailable = false;
    /**
     * showDialog replaces this map. The product combo's item listener looks up the forecast-time
     * set of the newly selected product here.
     */
    private Map<Product, Set<Long>> possibleProducts = Collections.emptyMap(); // product -> forecastTime

    ProductInfoCreationDialog(FastDateFormat format) {
        // Passes no owner frame and sets modal to true, so setVisible(true) in the show methods
        // does not return until the dialog is hidden.
        super((Frame) null, MESSAGES.getString("CreationDialog.Title"), true);
        setIconImages(FewsIcons.FEWS_ICONS);
        // The default close is suppressed so that the window listener handles closing. Closing the
        // window therefore goes through cancelActionListener and counts exactly as Cancel, with
        // newInfoAvailable set to false.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(event -> cancelActionListener(event)));
        initInterface(format);
        pack();
    }

    private void initInterface(FastDateFormat format) {
        forecastTimeComboBox.setRenderer(new DateListCellRenderer(format));
        // JComboBox fires DESELECTED for the old item and SELECTED for the new one; reacting only
        // to SELECTED rebuilds the forecast-time fields once per change.
        productComboBox.addItemListener(event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                final Product item = (Product) event.getItem();
                updateForecastTimeInputFields(possibleProducts.get(item));
            }
        });

        setLayout(new BorderLayout());
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(3, 3, 3, 3));

        // Creates the date choosers as a side effect, which is why it has to run before
        // fixComboBoxAndDateChooserHeights at the end of this method.
        initProductSelectionPanel(format);
        panel.add(productSelectionPanel, BorderLayout.NORTH);
        panel.add(initProductInfoPanel(), BorderLayout.CENTER);

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(this::okActionListener);
        buttonPanel.addCancelButton(this::cancelActionListener);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        add(panel, BorderLayout.CENTER);

        fixComboBoxAndDateChooserHeights();
    }

    private void fixComboBoxAndDateChooserHeights() {
        fixComponentHeight(productComboBox);
        fixComponentHeight(forecastTimeComboBox);
        fixComponentHeight(confidenceComboBox);
        fixComponentHeight(classificationComboBox);
        fixComponentHeight(startForecastTimeDateChooser);
        fixComponentHeight(endForecastTimeDateChooser);
    }

    /**
     * Keeps the current maximum width but caps the maximum height at the preferred height, so a
     * layout that stretches components can widen a field but not make it taller. For example, a
     * combo preferring 24 pixels of height stays 24 pixels high however much room the panel has.
     */
    private static void fixComponentHeight(JComponent component) {
        component.setMaximumSize(new Dimension(component.getMaximumSize().width, component.getPreferredSize().height));
    }

    private void initProductSelectionPanel(FastDateFormat format) {
        productSelectionPanel.setLayout(new VerticalFlowLayout());
        productSelectionPanel.setBorder(new TitledBorder(MESSAGES.getString("CreationDialog.ProductSelectionTitle")));

        productSelectionPanel.add(productSelectionLabel);
        productSelectionPanel.add(productComboBox);

        productSelectionPanel.add(forecastTimeSelectionLabel);

        initForecastTimeSelectionPanel(format);
        productSelectionPanel.add(forecastTimeSelectionPanel);
    }

    private void initForecastTimeSelectionPanel(FastDateFormat format) {
        // Each editor gets its own spinner model with a one-minute time step, so the start and end
        // choosers spin independently. Their text pattern comes from the same format that the
        // forecast-time combo's renderer uses.
        SimpleEquidistantTimeStep step = SimpleEquidistantTimeStep.MINUTE;
        FewsSpinnerDateEditor startEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(step), format);
        startForecastTimeDateChooser = new JDateChooser(null, null, format.toPattern(), startEditor);

        FewsSpinnerDateEditor endEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(step), format);
        endForecastTimeDateChooser = new JDateChooser(null, null, format.toPattern(), endEditor);

        // The button group keeps the two radios mutually exclusive. Each action listener enables
        // its own input and disables the other: the single option enables the combo and disables
        // the range fields, and the range option does the reverse. These listeners fire only on
        // user clicks, not on setSelected, so the show methods set the enabled states themselves.
        ButtonGroup group = new ButtonGroup();
        group.add(singleForecastTimeRadioButton);
        group.add(forecastTimeRangeRadioButton);
        singleForecastTimeRadioButton.addActionListener(event -> {
            final boolean selected = singleForecastTimeRadioButton.isSelected();
            forecastTimeComboBox.setEnabled(selected);
            setForecastTimeRangeSelectionEnabled(!selected);
        });
        forecastTimeRangeRadioButton.addActionListener(event -> {
            final boolean selected = forecastTimeRangeRadioButton.isSelected();
            setForecastTimeRangeSelectionEnabled(selected);
            forecastTimeComboBox.setEnabled(!selected);
        });

        initForecastTimePanelLayout();
    }

    /**
     * Lays the panel out in three columns: radio buttons, right-aligned Start/End labels, then the
     * inputs, with a 20-pixel gap after the radios. It also uses three rows: single radio with the
     * combo, range radio with the start label and chooser, and the end label with the end chooser.
     * Each component appears once in the horizontal layout and once in the vertical one, as
     * GroupLayout requires.
     */
    private void initForecastTimePanelLayout() {
        GroupLayout layout = new GroupLayout(forecastTimeSelectionPanel);
        forecastTimeSelectionPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);

        Group radioColumn = layout.createParallelGroup(Alignment.LEADING);
        radioColumn.addComponent(singleForecastTimeRadioButton);
        radioColumn.addComponent(forecastTimeRangeRadioButton);

        Group labelColumn = layout.createParallelGroup(Alignment.TRAILING);
        labelColumn.addComponent(forecastTimeRangeStartLabel);
        labelColumn.addComponent(forecastTimeRangeEndLabel);

        Group chooserColumn = layout.createParallelGroup(Alignment.LEADING);
        chooserColumn.addComponent(forecastTimeComboBox);
        chooserColumn.addComponent(startForecastTimeDateChooser);
        chooserColumn.addComponent(endForecastTimeDateChooser);

        Group horizontalGroup = layout.createSequentialGroup();
        horizontalGroup.addGroup(radioColumn);
        horizontalGroup.addGap(20);
        horizontalGroup.addGroup(labelColumn);
        horizontalGroup.addGroup(chooserColumn);
        layout.setHorizontalGroup(horizontalGroup);

        Group verticalSingleRow = layout.createParallelGroup(Alignment.LEADING);
        verticalSingleRow.addComponent(singleForecastTimeRadioButton);
        verticalSingleRow.addComponent(forecastTimeComboBox);

        Group verticalRangeRow = layout.createParallelGroup(Alignment.CENTER);
        verticalRangeRow.addComponent(forecastTimeRangeRadioButton);
        verticalRangeRow.addComponent(forecastTimeRangeStartLabel);
        verticalRangeRow.addComponent(startForecastTimeDateChooser);

        Group verticalEndRow = layout.createParallelGroup(Alignment.CENTER);
        verticalEndRow.addComponent(forecastTimeRangeEndLabel);
        verticalEndRow.addComponent(endForecastTimeDateChooser);

        Group verticalGroup = layout.createSequentialGroup();
        verticalGroup.addGroup(verticalSingleRow);
        verticalGroup.addGroup(verticalRangeRow);
        verticalGroup.addGroup(verticalEndRow);
        layout.setVerticalGroup(verticalGroup);
    }

    /**
     * Builds the lower section: confidence and classification combos aligned with their labels at
     * the top, and the comment pane filling the centre.
     */
    private JPanel initProductInfoPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(new TitledBorder(MESSAGES.getString("CreationDialog.ProductInfoOptionsTitle")));

        final JLabel confidenceLabel = new JLabel(MESSAGES.getString("CreationDialog.ConfidencePrompt"));
        final JLabel classificationLabel = new JLabel(MESSAGES.getString("CreationDialog.ClassificationPrompt"));
        final JPanel alignedPanel = SwingUtils.alignLabelsAndInputs(
                new Component[]{confidenceLabel, classificationLabel},
                new Component[]{confidenceComboBox, classificationComboBox}
        );
        alignedPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(alignedPanel, BorderLayout.NORTH);

        final JPanel commentPanel = new JPanel(new BorderLayout());
        commentPanel.add(new JLabel(MESSAGES.getString("CreationDialog.CommentPrompt")), BorderLayout.NORTH);
        commentPanel.add(commentTextField, BorderLayout.CENTER);
        commentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(commentPanel, BorderLayout.CENTER);
        // This preferred size of 400 by 150 pixels largely fixes the dialog's packed size, because
        // the comment pane is its largest component.
        commentTextField.setPreferredSize(new Dimension(400, 150));

        return panel;
    }

    /**
     * Hiding the modal dialog makes the blocked setVisible(true) call in showDialog or
     * showAsEditDialog return to its caller.
     */
    private void okActionListener(ActionEvent event) {
        newInfoAvailable = true;
        setVisible(false);
    }

    /**
     * Takes an AWTEvent rather than an ActionEvent so that the Cancel button and the
     * window-closing adapter can share it.
     */
    private void cancelActionListener(AWTEvent event) {
        newInfoAvailable = false;
        setVisible(false);
    }

    /**
     * The products' order in the combo follows the map's key-set iteration. Each product's set
     * must be non-empty, as updateForecastTimeInputFields asserts. All inputs return to their
     * defaults: single forecast time, HIGH confidence, PUBLIC classification and an empty comment.
     */
    public void showDialog(Map<Product, Set<Long>> possibleProducts) {
        this.possibleProducts = possibleProducts;
        productComboBox.setModel(new DefaultComboBoxModel<>(possibleProducts.keySet().toArray(Product.clasz.emptyArray())));
        // A DefaultComboBoxModel built from an array selects its first element, so this call fills
        // the forecast fields for that first product.
        updateForecastTimeInputFields(possibleProducts.get((Product) productComboBox.getSelectedItem()));
        // Enabling the whole section also enables the range fields, so the next line disables them
        // again to match the single-time radio selected just after.
        setProductSelectionEnabled(true);
        setForecastTimeRangeSelectionEnabled(false);
        singleForecastTimeRadioButton.setSelected(true);
        confidenceComboBox.setSelectedItem(ConfidenceType.HIGH);
        classificationComboBox.setSelectedItem(ClassificationType.PUBLIC);
        commentTextField.setText("");
        newInfoAvailable = false;

        // Packing before centring lets the centring use the final size; setVisible(true) then
        // blocks until OK or Cancel.
        pack();
        WindowUtils.centerToScreen(this);
        setVisible(true);
    }

    /**
     * Loads every time in the set into the combo, in the set's iteration order. It also presets
     * the range choosers to the earliest and latest times in the set. For example, {3000, 1000,
     * 5000} puts the start chooser at 1000 and the end chooser at 5000.
     */
    private void updateForecastTimeInputFields(Set<Long> set) {
        assert !set.isEmpty();
        forecastTimeComboBox.setModel(new DefaultComboBoxModel<>(set.toArray(Clasz.longs.emptyBoxedArray())));
        long minTime = Long.MAX_VALUE, maxTime = Long.MIN_VALUE;
        for (long forecastTime : set) {
            if (forecastTime < minTime) {
                minTime = forecastTime;
            }
            if (forecastTime > maxTime) {
                maxTime = forecastTime;
            }
        }
        startForecastTimeDateChooser.setDate(new Date(minTime));
        endForecastTimeDateChooser.setDate(new Date(maxTime));
    }

    /**
     * Toggles the whole product and forecast-time section at once, including the range fields
     * through setForecastTimeRangeSelectionEnabled.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        productSelectionPanel.setEnabled(enabled);
        productSelectionLabel.setEnabled(enabled);
        productComboBox.setEnabled(enabled);
        forecastTimeSelectionLabel.setEnabled(enabled);
        forecastTimeSelectionPanel.setEnabled(enabled);
        singleForecastTimeRadioButton.setEnabled(enabled);
        forecastTimeComboBox.setEnabled(enabled);
        forecastTimeRangeRadioButton.setEnabled(enabled);
        setForecastTimeRangeSelectionEnabled(enabled);
    }

    private void setForecastTimeRangeSelectionEnabled(boolean enabled) {
        forecastTimeRangeStartLabel.setEnabled(enabled);
        startForecastTimeDateChooser.setEnabled(enabled);
        forecastTimeRangeEndLabel.setEnabled(enabled);
        endForecastTimeDateChooser.setEnabled(enabled);
    }

    /**
     * Edit mode locks the product to the given one and disables all product and time selection,
     * leaving only confidence, classification and comment editable. A period whose start equals
     * its end counts as single: the combo holds that one time and the single radio is selected.
     * Otherwise the combo is empty and the range radio is selected. For example, a period from
     * 1000 to 5000 selects the range radio with choosers at 1000 and 5000.
     */
    public void showAsEditDialog(Product product, Period period, ConfidenceType confidenceType,
                                 ClassificationType classificationType, String comment) {
        productComboBox.setModel(new DefaultComboBoxModel<>(new Product[]{product}));
        final boolean isSingle = period.getStartTime() == period.getEndTime();
        final Long[] forecastTimes = isSingle ? new Long[]{period.getStartTime()} : Clasz.boxedLongs.emptyArray();
        forecastTimeComboBox.setModel(new DefaultComboBoxModel<>(forecastTimes));
        startForecastTimeDateChooser.setDate(new Date(period.getStartTime()));
        endForecastTimeDateChooser.setDate(new Date(period.getEndTime()));
        if (isSingle) {
            singleForecastTimeRadioButton.setSelected(true);
        } else {
            forecastTimeRangeRadioButton.setSelected(true);
        }
        setProductSelectionEnabled(false);
        confidenceComboBox.setSelectedItem(confidenceType);
        classificationComboBox.setSelectedItem(classificationType);
        commentTextField.setText(comment);
        newInfoAvailable = false;

        pack();
        WindowUtils.centerToScreen(this);
        setVisible(true);
    }

    /**
     * True only when the most recent showing ended with OK.
     */
    public boolean isNewInfoAvailable() {
        return newInfoAvailable;
    }

    public Product getSelectedProduct() {
        return (Product) productComboBox.getSelectedItem();
    }

    /**
     * With the range radio selected, the start comes from the start chooser; otherwise it is the
     * combo's selected time. getSelectedEndForecastTime reads that same combo value, so a single
     * choice always gives start equal to end.
     */
    public long getSelectedStartForecastTime() {
        if (forecastTimeRangeRadioButton.isSelected()) {
            return startForecastTimeDateChooser.getDate().getTime();
        } else {
            final Long selectedItem = (Long) forecastTimeComboBox.getSelectedItem();
            assert selectedItem != null;
            return selectedItem;
        }
    }

    /**
     * Mirrors getSelectedStartForecastTime, reading the end chooser in range mode.
     */
    public long getSelectedEndForecastTime() {
        if (forecastTimeRangeRadioButton.isSelected()) {
            return endForecastTimeDateChooser.getDate().getTime();
        } else {
            final Long selectedItem = (Long) forecastTimeComboBox.getSelectedItem();
            assert selectedItem != null;
            return selectedItem;
        }
    }

	/**
	 * Throws IllegalStateException unless the last showing ended with OK. The XML holds the
	 * current user's display name, the chosen confidence and classification, and the comment with
	 * surrounding whitespace trimmed. Product and forecast times are not part of it; callers read
	 * those through the other getters.
	 */
	public String getNewProductInfo() {
		if (!newInfoAvailable) throw new IllegalStateException("No new info available.");
		final ConfidenceType selectedItem = (ConfidenceType) confidenceComboBox.getSelectedItem();
		final ClassificationType classificationType = (ClassificationType) classificationComboBox.getSelectedItem();
		final String text = commentTextField.getText();
		assert selectedItem != null;
		assert classificationType != null;
		return ProductInfo.getAsXml(SystemUtils.getUserDisplayName(), selectedItem, classificationType, text.trim());
	}
}
