/*
 * Provides a non-modal Swing dialog for attaching product info (confidence, classification and a
 * comment) to a forecast product and forecast time, then writes it to a ProductInfoTable. Callers
 * open it with showDialog, passing each selectable product with its available forecast times, or
 * with showAsEditDialog for an existing row; both reset the shared widget state before showing.
 * The OK handler sets newInfoAvailable, builds the XML through getNewProductInfo and either
 * inserts a new row or updates an existing one, depending on editMode. Flags read from the display
 * configuration in the constructor can keep the product, forecast time or confidence inputs
 * disabled, and the enable helpers respect them.
 */
package nl.ixvodex.fews.gui.plugin.product;

import com.toedter.calendar.JDateChooser;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.ForecastProductInfoDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.products.ClassificationType;
import nl.ixvodex.fews.system.data.products.ConfidenceType;
import nl.ixvodex.fews.system.data.products.ProductInfo;
import nl.ixvodex.fews.system.data.tables.ProductInfoTable;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import com.borland.jbcl.layout.VerticalFlowLayout;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance is reused across sessions; editMode, globalRowId and newInfoAvailable carry state
 * from the show methods to the OK and cancel handlers.
 */
public class ProductInfoCreationDialog extends JDisposableDialog {
	private static final Logger log = LogManager.getLogger();

	private final JComboBox<Product> productComboBox = new JComboBox<Product>();
	private final JComboBox<Long> forecastTimeComboBox = new JComboBox<Long>();
	private final JComboBox<ConfidenceType> confidenceComboBox = new JComboBox<ConfidenceType>(ConfidenceType.values());
	private final JComboBox<ClassificationType> classificationComboBox = new JComboBox<ClassificationType>(ClassificationType.values());

	private final ButtonGroup forecastTimeRadioButtonGroup = new ButtonGroup();
	private final JTextPane commentTextField = new JTextPane();

	private final JPanel productSelectionPanel = new JPanel();
	private final JLabel productSelectionLabel = MnemonicUtils.createLabel(Messages.get("CreationDialog.ProductSelectionPrompt"));

	private final JPanel forecastTimeSelectionPanel = new JPanel();
	private final JLabel forecastTimeSelectionLabel = MnemonicUtils.createLabel(Messages.get("CreationDialog.ForecastTimeSelectionPrompt"));
	private final JRadioButton singleForecastTimeRadioButton = MnemonicUtils.createRadioButton(Messages.get("CreationDialog.Single"));
	private final JRadioButton forecastTimeRangeRadioButton = MnemonicUtils.createRadioButton(Messages.get("CreationDialog.Range"));
	private final JLabel forecastTimeRangeStartLabel = MnemonicUtils.createLabel(Messages.get("CreationDialog.Start"));
	private final boolean defaultSingleForecastTimeSelection;
	private final ConfidenceType defaultConfidenceLevel;
	private final FewsEnvironment environment;
	private final ProductInfoTable databaseTable;
	/**
	 * Default range length from configuration, in milliseconds because it is added to an epoch
	 * time passed to Date; Long.MIN_VALUE means none was configured, so the range end falls back
	 * to the latest available time.
	 */
	private long forecastRangeTimeSpan = Long.MIN_VALUE;
	private boolean disableClassification = false;
	private boolean disableConfidence = false;
	/**
	 * These flags are set only in the constructor; when one is true, showDialog and
	 * setProductSelectionEnabled skip re-enabling its inputs, so they stay disabled for every
	 * session.
	 */
	private boolean disableProductSelection = false;
	private boolean disableForecastTime = false;

	private JDateChooser startForecastTimeDateChooser = null;

	private final JLabel forecastTimeRangeEndLabel = MnemonicUtils.createLabel(Messages.get("CreationDialog.End"));
	private JDateChooser endForecastTimeDateChooser = null;

	/**
	 * True only after OK in the current session; cancel and each show method reset it, and
	 * getNewProductInfo throws while it is false.
	 */
	private boolean newInfoAvailable = false;
	/**
	 * Each product mapped to its selectable forecast times as epoch milliseconds; read by the
	 * product combo box listener to refill the time inputs when the product changes.
	 */
	private Map<Product, Set<Long>> possibleProducts = Collections.emptyMap();
	private boolean editMode = false;
	/**
	 * Row to update in edit mode; Long.MIN_VALUE means no row, and it is reset to that after an
	 * edit is saved.
	 */
	private long globalRowId = Long.MIN_VALUE;

	ProductInfoCreationDialog(
		FewsEnvironment environment,
		boolean defaultSingleForecastTimeSelection,
		ConfidenceType defaultConfidenceLevel,
		ProductInfoTable databaseTable,
		ForecastProductInfoDisplayComplexType type) {
		// No owner frame and not modal, so setVisible(true) returns at once and the result is only
		// known after OK or cancel has run.
		super((java.awt.Frame) null, Messages.get("CreationDialog.Title"), false);
		this.defaultSingleForecastTimeSelection = defaultSingleForecastTimeSelection;
		this.defaultConfidenceLevel = defaultConfidenceLevel;
		this.environment = environment;
		this.databaseTable = databaseTable;

		if (type != null) {
			// An absent configuration section leaves its input enabled; only a present section
			// with enabled set to false disables it.
			disableProductSelection = type.getProductSelection() != null && !type.getProductSelection().getEnabled();
			disableForecastTime = type.getForecastTime() != null && !type.getForecastTime().getEnabled();
			disableConfidence = type.getConfidence() != null && !type.getConfidence().getEnabled();
			disableClassification = false; // the castor display of this version holds the classification as a value, without enabled
			if (type.getForecastTime() != null) {
				TimeSpanComplexType defaultForecastPeriod = type.getForecastTime().getDefaultForecastPeriod();
				if (defaultForecastPeriod != null) {
					try {
						// A failing conversion is rethrown unchecked, so construction fails
						// instead of silently running without the default period.
						forecastRangeTimeSpan = CastorUtils.createTimeSpanFromCastor(defaultForecastPeriod, ConfigFile.NONE);
					}
					catch (Exception e) {
						throw new RuntimeException(e.getMessage(), e);
					}
				}
			}
		}

		setIconImages(FewsIcons.getFewsIcons());
		// Closing the window does nothing by itself; the adapter routes it to
		// cancelActionListener, so a window close clears newInfoAvailable exactly like Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(this::cancelActionListener));

		// The environment's date format drives both the time combo box renderer and the pattern of
		// the two date choosers.
		initInterface(FastDateFormat.get(this.environment.getDateFormat()));
		pack();
	}

	private void initInterface(FastDateFormat format) {
		forecastTimeComboBox.setRenderer(new DateListCellRenderer(format));

		// Only SELECTED events refill the time inputs; the DESELECTED event for the previous
		// product is ignored, so each product change refills them once.
		productComboBox.addItemListener(event -> {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				Product item = (Product)event.getItem();
				updateForecastTimeInputFields(possibleProducts.get(item));
			}
		});

		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(3, 3, 3, 3));

		initProductSelectionPanel(format);
		panel.add(productSelectionPanel, BorderLayout.NORTH);
		panel.add(initProductInfoPanel(), BorderLayout.CENTER);

		JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addOkButton(this::okActionListener);
		buttonPanel.addCancelButton(this::cancelActionListener);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		add(panel, BorderLayout.CENTER);

		// Must run after initProductSelectionPanel, because that call creates the two date
		// choosers this method resizes.
		fixComboBoxAndDateChooserHeights();

		if (disableProductSelection) {
			productComboBox.setEnabled(false);
		}

		if (disableForecastTime) {
			forecastTimeSelectionLabel.setEnabled(false);
			forecastTimeSelectionPanel.setEnabled(false);
			forecastTimeComboBox.setEnabled(false);
			singleForecastTimeRadioButton.setEnabled(false);
			forecastTimeRangeRadioButton.setEnabled(false);
			setForecastTimeRangeSelectionEnabled(false);
		}

		if (disableClassification) {
			classificationComboBox.setEnabled(false);
		}

		if (disableConfidence) {
			confidenceComboBox.setEnabled(false);
		}
	}

	private void fixComboBoxAndDateChooserHeights() {
		// limit the maximum height to the preferred height so the inputs do not stretch vertically
		fixComponentHeight(productComboBox);
		fixComponentHeight(forecastTimeComboBox);
		fixComponentHeight(confidenceComboBox);
		fixComponentHeight(classificationComboBox);
		fixComponentHeight(startForecastTimeDateChooser);
		fixComponentHeight(endForecastTimeDateChooser);
	}

	private static void fixComponentHeight(JComponent component) {
		// Keeps the maximum width and caps the maximum height at the preferred height; for example
		// an input with a preferred height of 24 pixels can never be laid out taller than 24
		// pixels.
		component.setMaximumSize(new Dimension(component.getMaximumSize().width, component.getPreferredSize().height));
	}

	private void initProductSelectionPanel(FastDateFormat format) {
		productSelectionPanel.setLayout(new VerticalFlowLayout());
		productSelectionPanel.setBorder(new TitledBorder(Messages.get("CreationDialog.ProductSelectionTitle")));
		productSelectionPanel.add(productSelectionLabel);
		productSelectionPanel.add(productComboBox);

		productSelectionPanel.add(forecastTimeSelectionLabel);
		initForecastTimeSelectionPanel(format);
		productSelectionPanel.add(forecastTimeSelectionPanel);
	}

	private void initForecastTimeSelectionPanel(FastDateFormat format) {
		// Both date spinners step by one minute.
		SimpleEquidistantTimeStep step = SimpleEquidistantTimeStep.MINUTE;

		FewsSpinnerDateEditor startEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(step), format);
		startForecastTimeDateChooser = new JDateChooser(null, null, format.toPattern(), startEditor);

		FewsSpinnerDateEditor endEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(step), format);
		endForecastTimeDateChooser = new JDateChooser(null, null, format.toPattern(), endEditor);

		forecastTimeRadioButtonGroup.add(singleForecastTimeRadioButton);
		forecastTimeRadioButtonGroup.add(forecastTimeRangeRadioButton);

		// Initial radio selection only; showDialog applies the same default again each time it
		// opens.
		if (defaultSingleForecastTimeSelection) {
			singleForecastTimeRadioButton.setSelected(true);
		}
		else {
			forecastTimeRangeRadioButton.setSelected(true);
		}

		// Action events fire on user clicks, not on setSelected, so the show methods set the
		// enabled states themselves; single mode enables only the combo box, range mode only the
		// start and end choosers.
		singleForecastTimeRadioButton.addActionListener(event -> {
			boolean selected = singleForecastTimeRadioButton.isSelected();
			forecastTimeComboBox.setEnabled(selected);
			setForecastTimeRangeSelectionEnabled(!selected);
		});
		forecastTimeRangeRadioButton.addActionListener(event -> {
			boolean selected = forecastTimeRangeRadioButton.isSelected();
			setForecastTimeRangeSelectionEnabled(selected);
			forecastTimeComboBox.setEnabled(!selected);
		});
		initForecastTimePanelLayout();
	}

	private void initForecastTimePanelLayout() {
		// Each component is added to both the horizontal and the vertical group, which GroupLayout
		// requires for every component it lays out.
		GroupLayout layout = new GroupLayout(forecastTimeSelectionPanel);
		forecastTimeSelectionPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);

		GroupLayout.ParallelGroup radioGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		radioGroup.addComponent(singleForecastTimeRadioButton);
		radioGroup.addComponent(forecastTimeRangeRadioButton);

		GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		labelGroup.addComponent(forecastTimeRangeStartLabel);
		labelGroup.addComponent(forecastTimeRangeEndLabel);

		GroupLayout.ParallelGroup inputGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		inputGroup.addComponent(forecastTimeComboBox);
		inputGroup.addComponent(startForecastTimeDateChooser);
		inputGroup.addComponent(endForecastTimeDateChooser);

		// Columns from left to right: the radio buttons, a 20 pixel gap, the right-aligned Start
		// and End labels, then the inputs.
		GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
		horizontalGroup.addGroup(radioGroup);
		horizontalGroup.addGap(20);
		horizontalGroup.addGroup(labelGroup);
		horizontalGroup.addGroup(inputGroup);

		layout.setHorizontalGroup(horizontalGroup);

		GroupLayout.ParallelGroup firstRowGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		firstRowGroup.addComponent(singleForecastTimeRadioButton);
		firstRowGroup.addComponent(forecastTimeComboBox);

		GroupLayout.ParallelGroup secondRowGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		secondRowGroup.addComponent(forecastTimeRangeRadioButton);
		secondRowGroup.addComponent(forecastTimeRangeStartLabel);
		secondRowGroup.addComponent(startForecastTimeDateChooser);

		GroupLayout.ParallelGroup thirdRowGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		thirdRowGroup.addComponent(forecastTimeRangeEndLabel);
		thirdRowGroup.addComponent(endForecastTimeDateChooser);

		// Rows: the single button with the time combo box; the range button with Start and its
		// chooser; End with its chooser, so both range inputs sit beside the range button.
		GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
		verticalGroup.addGroup(firstRowGroup);
		verticalGroup.addGroup(secondRowGroup);
		verticalGroup.addGroup(thirdRowGroup);

		layout.setVerticalGroup(verticalGroup);
	}

	private JPanel initProductInfoPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new TitledBorder(Messages.get("CreationDialog.ProductInfoOptionsTitle")));

		JLabel confidenceLabel = MnemonicUtils.createLabel(Messages.get("CreationDialog.ConfidencePrompt"));
		JLabel classificationLabel = MnemonicUtils.createLabel(Messages.get("CreationDialog.ClassificationPrompt"));

		JPanel inputsPanel = SwingUtils.alignLabelsAndInputs(
			new Component[] { confidenceLabel, classificationLabel },
			new Component[] { confidenceComboBox, classificationComboBox });
		inputsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.add(inputsPanel, BorderLayout.NORTH);

		JPanel commentPanel = new JPanel(new BorderLayout());
		commentPanel.add(MnemonicUtils.createLabel(Messages.get("CreationDialog.CommentPrompt")), BorderLayout.NORTH);

		JScrollPane scrollPane = new JScrollPane(commentTextField);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		commentPanel.add(scrollPane, BorderLayout.CENTER);
		commentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.add(commentPanel, BorderLayout.CENTER);
		// The fixed preferred size of 400 by 150 pixels sets the comment area's initial size for
		// pack.
		commentTextField.setPreferredSize(new Dimension(400, 150));

		return panel;
	}

	private void okActionListener(ActionEvent event) {
		// Must be set before getNewProductInfo is called, since that method throws
		// IllegalStateException while the flag is false.
		newInfoAvailable = true;

		Product selectedProduct = getSelectedProduct();

		// Edit mode replaces only the info XML of the existing row; the product and forecast times
		// stay as stored.
		if (editMode) {
			String newProductInfo = getNewProductInfo();
			assert globalRowId != Long.MIN_VALUE;
			//update existing product info
			try {
				databaseTable.updateProductInfo(globalRowId, newProductInfo);
				AuditLoggingUtils.logAuditMessage(
					environment,
					"SYSLOG.OC.EditForecastProductInfo",
					AuditLoggingUtils.getEventCodeLogMessage("Edited Forecast Product Info for product with id: '" + selectedProduct.getId() + "'"));
			}
			catch (Exception e) {
				// A failed write is only logged; the dialog still closes and isNewInfoAvailable
				// stays true.
				log.error("Error when updating product info in database: %s", e);
			}

			globalRowId = Long.MIN_VALUE;
			setVisible(false);
			return;
		}

		// In create mode the times come from the combo box or the date choosers, depending on the
		// selected radio button, and the product's own expiry time span is stored with the row.
		long selectedStartForecastTime = getSelectedStartForecastTime();
		long selectedEndForecastTime = getSelectedEndForecastTime();
		String newProductInfo = getNewProductInfo();
		try {
			databaseTable.insertProductInfo(
				selectedProduct.getId(),
				selectedStartForecastTime,
				selectedEndForecastTime,
				newProductInfo,
				selectedProduct.getExpiryTimeSpan());
			AuditLoggingUtils.logAuditMessage(
				environment,
				"SYSLOG.OC.CreateNewForecastProductInfo",
				AuditLoggingUtils.getEventCodeLogMessage("New Forecast Product Info created for product with id: '" + selectedProduct.getId() + "'"));
		}
		catch (Exception e) {
			// As with the update, a failed insert is only logged and the dialog still closes.
			log.error("Error inserting product info into database: %s", e);
		}
		setVisible(false);
	}

	private void cancelActionListener(AWTEvent event) {
		newInfoAvailable = false;
		setVisible(false);
	}

	public void showDialog(Map<Product, Set<Long>> map) {
		// Kept for the product combo box listener, which looks up the times of each newly selected
		// product.
		possibleProducts = ObjectUtils.unsafe(map);

		// A new DefaultComboBoxModel selects its first product, and the next line fills the time
		// inputs for that product.
		productComboBox.setModel(new DefaultComboBoxModel<>(map.keySet().toArray(Product.clasz.emptyArray())));

		// Expects a non-empty map whose time sets are all non-empty, as
		// updateForecastTimeInputFields asserts.
		updateForecastTimeInputFields(map.get((Product)productComboBox.getSelectedItem()));

		// This enables the product input and, unless configuration disabled them, all forecast
		// time inputs; the next steps narrow the time inputs to those of the default mode.
		if (!disableProductSelection) {
			setProductSelectionEnabled(true);
		}

		if (!disableForecastTime) {
			setForecastTimeRangeSelectionEnabled(!defaultSingleForecastTimeSelection);
		}

		// setSelected fires no action event, which is why the enabled states are set by hand
		// around these calls.
		singleForecastTimeRadioButton.setSelected(defaultSingleForecastTimeSelection);
		forecastTimeRangeRadioButton.setSelected(!defaultSingleForecastTimeSelection);

		if (!disableForecastTime) {
			forecastTimeComboBox.setEnabled(defaultSingleForecastTimeSelection);
		}

		// Every create session starts from the default confidence, PUBLIC classification and an
		// empty comment, so nothing carries over from an earlier edit.
		confidenceComboBox.setSelectedItem(defaultConfidenceLevel);
		classificationComboBox.setSelectedItem(ClassificationType.PUBLIC);
		commentTextField.setText("");
		newInfoAvailable = false;
		editMode = false;
		pack();
		WindowUtils.centerToScreen(this);
		setVisible(true);
	}

	private void updateForecastTimeInputFields(Set<Long> set) {
		// Precondition: the set holds at least one time.
		assert !set.isEmpty();
		// The combo box lists the times in the set's iteration order.
		forecastTimeComboBox.setModel(new DefaultComboBoxModel<>(set.toArray(new Long[0])));

		// One pass finds the earliest and latest time; for example times 1000, 4000 and 2500 give
		// start 1000, and the end is 3601000 with a configured span of 3600000, or 4000 without
		// one.
		long minTime = Long.MAX_VALUE;
		long maxTime = Long.MIN_VALUE;

		for (Long time : set) {
			long timeValue = time;
			if (timeValue < minTime) {
				minTime = timeValue;
			}
			if (timeValue > maxTime) {
				maxTime = timeValue;
			}
		}

		startForecastTimeDateChooser.setDate(new Date(minTime));
		endForecastTimeDateChooser.setDate(new Date(forecastRangeTimeSpan != Long.MIN_VALUE ? minTime + forecastRangeTimeSpan : maxTime));
	}

	private void setProductSelectionEnabled(boolean enabled) {
		productSelectionPanel.setEnabled(enabled);
		productSelectionLabel.setEnabled(enabled);
		productComboBox.setEnabled(enabled);

		// Forecast time inputs disabled by configuration are left alone, so they are never
		// re-enabled here.
		if (!disableForecastTime) {
			forecastTimeSelectionLabel.setEnabled(enabled);
			forecastTimeSelectionPanel.setEnabled(enabled);
			singleForecastTimeRadioButton.setEnabled(enabled);
			forecastTimeComboBox.setEnabled(enabled);
			forecastTimeRangeRadioButton.setEnabled(enabled);
			// Enables the inputs of both modes together; callers that want only one mode narrow
			// this afterwards.
			setForecastTimeRangeSelectionEnabled(enabled);
		}
	}

	private void setForecastTimeRangeSelectionEnabled(boolean enabled) {
		forecastTimeRangeStartLabel.setEnabled(enabled);
		startForecastTimeDateChooser.setEnabled(enabled);
		forecastTimeRangeEndLabel.setEnabled(enabled);
		endForecastTimeDateChooser.setEnabled(enabled);
	}

	/**
	 * Shows this dialog in edit mode. The Product and forecast time cannot be edited.
	 * The confidence, classification and comment can be edited.
	 *
	 * @param product Product for which info is displayed
	 * @param time forecast period for which info is displayed (start and end are equal for a single forecast time)
	 * @param confidence {@link ConfidenceType} for which info is displayed
	 * @param classificationType {@link ClassificationType} for which info is displayed
	 * @param comment comment for which info is displayed (can be edited)
	 * @param globalRowId row id of the product info that is edited
	 */
	public void showAsEditDialog(Product product, Period time, ConfidenceType confidence, ClassificationType classificationType, String comment, long globalRowId) {
		this.globalRowId = globalRowId;
		productComboBox.setModel(new DefaultComboBoxModel<>(new Product[] {product}));
		// A period with equal start and end counts as a single forecast time and selects the
		// single button; any other period selects the range button.
		boolean singleTime = time.getStartTime() == time.getEndTime();
		// For a range, only the date choosers below show the period.
		Long[] forecastTimes = singleTime ? new Long[] {time.getStartTime()} : Clasz.boxedLongs.emptyArray();
		forecastTimeComboBox.setModel(new DefaultComboBoxModel<>(forecastTimes));

		startForecastTimeDateChooser.setDate(new Date(time.getStartTime()));
		endForecastTimeDateChooser.setDate(new Date(time.getEndTime()));

		if (singleTime) {
			singleForecastTimeRadioButton.setSelected(true);
		}
		else {
			forecastTimeRangeRadioButton.setSelected(true);
		}
		// Disables the product and forecast time inputs, while confidence, classification and
		// comment stay editable.
		setProductSelectionEnabled(false);
		confidenceComboBox.setSelectedItem(confidence);
		classificationComboBox.setSelectedItem(classificationType);
		commentTextField.setText(comment);
		newInfoAvailable = false;
		// Makes OK update row globalRowId instead of inserting a new row.
		editMode = true;
		pack();
		WindowUtils.centerToScreen(this);
		setVisible(true);
	}

	/**
	 * True only when the latest session ended with OK.
	 */
	public boolean isNewInfoAvailable() {
		return newInfoAvailable;
	}

	public Product getSelectedProduct() {
		return (Product)productComboBox.getSelectedItem();
	}

	/**
	 * In range mode this returns the start chooser's date as epoch milliseconds; in single mode it
	 * returns the selected combo box time, which getSelectedEndForecastTime returns as well.
	 */
	public long getSelectedStartForecastTime() {
		if (forecastTimeRangeRadioButton.isSelected()) {
			return startForecastTimeDateChooser.getDate().getTime();
		}

		Long selectedItem = (Long)forecastTimeComboBox.getSelectedItem();
		assert selectedItem != null;
		return selectedItem;
	}

	public long getSelectedEndForecastTime() {
		if (forecastTimeRangeRadioButton.isSelected()) {
			return endForecastTimeDateChooser.getDate().getTime();
		}

		Long selectedItem = (Long)forecastTimeComboBox.getSelectedItem();
		assert selectedItem != null;
		return selectedItem;
	}

	/**
	 * Builds the XML from the current user's display name, the selected confidence and
	 * classification, and the trimmed comment; callable only after OK in the current session.
	 */
	public String getNewProductInfo() {
		if (!newInfoAvailable) {
			throw new IllegalStateException("No new info available.");
		}

		ConfidenceType selectedItem = (ConfidenceType)confidenceComboBox.getSelectedItem();
		ClassificationType classificationType = (ClassificationType)classificationComboBox.getSelectedItem();
		String text = commentTextField.getText();

		assert selectedItem != null;
		assert classificationType != null;

		return ProductInfo.getAsXml(SystemUtils.getUserDisplayName(), selectedItem, classificationType, text.trim());
	}

}
