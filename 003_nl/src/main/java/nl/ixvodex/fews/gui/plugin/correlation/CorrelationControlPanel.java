/*
 * Builds the side panel of the correlation dialog and keeps it in step with a shared
 * CorrelationEventSelectionModel. It lets the user pick locations, selection criteria, a
 * regression equation and item labels, and it shows a description and error text. Each user action
 * goes into a handler that writes its choice into the model, and the model calls back through
 * correlationEventSelectionModelChanged so the panel can refresh which controls are enabled. The
 * four criteria (period, threshold, tags, travel times) each have a check box; ticking it inserts
 * a detail panel under the box, and every edit rebuilds one SelectionCriteriaComplexType through
 * setSelectionCriteria. Failures from the model are caught and shown in the error area instead of
 * being thrown.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.SelectionCriteriaComplexType;
import nl.ixvodex.fews.castor.SelectionPeriodComplexType;
import nl.ixvodex.fews.castor.SelectionTagsComplexType;
import nl.ixvodex.fews.castor.SelectionTagsComplexTypeChoice;
import nl.ixvodex.fews.castor.SelectionThresholdComplexType;
import nl.ixvodex.fews.castor.types.EquationEnumStringType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.correlation.chart.ItemLabelType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationEvent;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationEventSet;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationSet;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.PolynomialRegression;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.VerticalFlowLayout;

/**
 * Acts both as the ErrorHandler given to its location combo models and as a listener on the model.
 * All state lives in Swing components and the model, so handlers read the current widget values
 * each time rather than caching them.
 */
public class CorrelationControlPanel extends JPanel implements ErrorHandler, CorrelationEventSelectionModelChangeListener {
    /**
     * Shared model that receives every choice made here and notifies this panel back. It is never
     * null, because the constructor rejects null.
     */
    private final CorrelationEventSelectionModel model;
    private final Messages messages;
    /**
     * Reused by getPeriodCriteria to split epoch millis into date and time parts in GMT. The
     * instance is shared and mutable, so it is only meant to be used from the event thread.
     */
    private final GregorianCalendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);

    /**
     * Location combos are filled by TravelTimeLocationsSelectionModel instances bound to the
     * model. The upstream list depends on the chosen downstream location.
     */
    private JComboBox<TravelTimeLocations> downstreamlLocationComboBox = new JComboBox<>();
    private JComboBox<TravelTimeLocations> upstreamLocationComboBox = new JComboBox<>();
    /**
     * Holds RegressionEquation.NONE at index 0, followed by the sorted equation types;
     * loadDefaultEquation depends on NONE being first.
     */
    private JComboBox<RegressionEquation> equationsListComboBox = new JComboBox<>();
    private JComboBox<TimeUnit> travelTimeUnitsComboBox;
    /**
     * Entry order must match ItemLabelType.values(), because the selected index is used directly
     * as the enum ordinal.
     */
    private JComboBox<String> labelsComboBox;
    private JFormattedTextField polyOrderField;
    private JFormattedTextField minTravelTimeField;
    private JFormattedTextField maxTravelTimeField;
    private JTextArea descriptionField = new JTextArea();
    private JTextArea errorMessageField;

    private JCheckBox periodUseCheckBox = new JCheckBox();
    private JCheckBox thresholdUseCheckBox = new JCheckBox();
    private JCheckBox tagUseCheckBox = new JCheckBox();
    private JCheckBox travelTimeUseCheckBox = new JCheckBox();
    private DateField startDateField = new DateField();
    private DateField endDateField = new DateField();
    private JFormattedTextField thresholdField;
    private JList<String> tagList = new JList<>();
    /**
     * Kept as fields so equationListComboBox_actionPerformed can enable them only for polynomial
     * equations.
     */
    private JLabel polyOrderLabel;
    private JLabel equationLabel;
    private JRadioButton periodInsideRadioButton;
    private JRadioButton thresholdAboveRadioButton;
    private JRadioButton includeTagsRadioButton;
    /**
     * Detail panels that are added to or removed from criteriaPanel at run time. Each one sits
     * right after its check-box row while its box is ticked.
     */
    private JPanel periodPanel;
    private JPanel criteriaPanel;
    private JPanel threshHoldPanel;
    private JPanel tagPanel;
    /**
     * Row holding the period check box; periodCheckBox_actionPerformed finds its position to
     * insert periodPanel after it.
     */
    private JPanel panel;
    private JPanel thresholdCheckBoxPanel;
    private JPanel tagCheckBoxPanel;
    /**
     * Created only in getViewControlButtons, yet correlationEventSelectionModelChanged enables it,
     * so that method is expected to run before the model fires.
     */
    private JButton reportButton;
    private JPanel travelTimesPanel;
    private JPanel travelTimeCheckBoxPanel;

    /**
     * Last seen values of the model's display-unit and local-datum flags. Both start false, and
     * correlationEventSelectionModelChanged compares against them so the threshold field is
     * reloaded only when one of them changes.
     */
    private boolean currentShowDisplayUnits;
    private boolean currentShowLocalDatum;

    /**
     * Registers with the model before building widgets. It then builds the panels and fills the
     * equation combo last, because that combo's action listener is installed in init and reacts to
     * the first item added.
     */
    public CorrelationControlPanel(CorrelationEventSelectionModel model) {
        if (model == null) throw new IllegalArgumentException("model == null");
        this.model = model;
        this.model.addCorrelationEventSelectionModelChangeListener(this);
        // Messages provide both the label texts and their mnemonics for every key used below.
        this.messages = CorrelationDialog.getLanguage();

        init();

        loadRegressionEquations();
    }

    /**
     * Stacks the sections top to bottom in a fixed order: locations, criteria, equation, labels,
     * description. criteriaPanel is kept as a field because the check-box handlers add and remove
     * children from it later.
     */
    private void init() {
        setLayout(new VerticalFlowLayout());
        add(initLocationSelectionPanel());
        add(new JSeparator());
        criteriaPanel = initCriteriaPanel();
        add(criteriaPanel);
        add(new JSeparator());
        add(initEquationPanel());
        add(new JSeparator());
        add(initLabelControls());
        add(new JSeparator());
        add(initDescriptionPanel());
    }

    /**
     * Builds the item-label combo. Its index maps straight onto ItemLabelType.values(): index 0 is
     * no labels, 1 comments, 2 tags and 3 travel times.
     */
    private JPanel initLabelControls() {
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));

        String[] labelOptions = {
                messages.getString("CorrelationDialog.NoLabels"),
                messages.getString("CorrelationDialog.ShowComments"),
                messages.getString("CorrelationDialog.ShowTags"),
                messages.getString("CorrelationDialog.ShowTravelTimes")
        };

        labelsComboBox = new JComboBox<>(labelOptions);
        labelsComboBox.setSelectedIndex(0);
        // When the tag list model is empty, entry 2 (tags) is drawn disabled with a "(no tags)"
        // suffix. This affects only how the entry is rendered.
        labelsComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList<?> jList, final Object o, final int i,
                                                          final boolean b, final boolean b1) {
                final Component component = super.getListCellRendererComponent(jList, o, i, b, b1);
                if (((TagsListModel)tagList.getModel()).isEmpty() && i == 2) {
                    component.setEnabled(false);
                    ((JLabel) component).setText(labelOptions[2] + " (no tags)");
                }
                return component;
            }
        });

        // The selected index becomes an ItemLabelType ordinal; for example, index 3 picks
        // values()[3]. Any model failure goes to the error area.
        labelsComboBox.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                try {
                    model.setItemLabelType(ItemLabelType.values()[labelsComboBox.getSelectedIndex()]);
                } catch (Exception ex) {
                    setErrorMessage(ex.getMessage());
                }
            }
        });

        bottomPanel.add(labelsComboBox);

        bottomPanel.add(Box.createHorizontalGlue());

        return bottomPanel;
    }

    /**
     * Creates the report button with a fixed 25 by 25 size and returns it in a list for the host
     * to place. Each call builds a new button and replaces the reportButton field, so the most
     * recently returned button is the one correlationEventSelectionModelChanged enables or
     * disables.
     */
    public ArrayList<Component> getViewControlButtons() {
        Dimension buttonSize = new Dimension(25,25);

        // The icon is resolved relative to this class's package on the classpath.
        URL reportButtonIconURL = getClass().getResource("icons/report.png");
        reportButton = new JButton(new ImageIcon(reportButtonIconURL));
        reportButton.setToolTipText(messages.getString("Global.ShowReport"));
        reportButton.setPreferredSize(buttonSize);
        reportButton.setMaximumSize(buttonSize);
        reportButton.setMinimumSize(buttonSize);
        reportButton.addActionListener(this::reportButtonActionPerformed);

        ArrayList<Component> controls = new ArrayList<>();
        controls.add(reportButton);

        return controls;
    }

    /**
     * Builds the downstream and upstream location choosers; changing the downstream choice resets
     * criteria and labels, while the upstream choice triggers loading the configured defaults.
     */
    private JPanel initLocationSelectionPanel() {
        JPanel panel = new JPanel(new VerticalFlowLayout());

        JLabel locationLabel = new JLabel();
        locationLabel.setText(messages.getString("CorrelationDialog.22"));
        locationLabel.setLabelFor(downstreamlLocationComboBox);
        locationLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.22"));
        downstreamlLocationComboBox.addActionListener(this::downstreamLocationComboBox_actionPerformed);

        // A single BoundsPopupMenuListener instance is shared by both location combos.
        BoundsPopupMenuListener listener = new BoundsPopupMenuListener(true, false);
        downstreamlLocationComboBox.addPopupMenuListener(listener);

        // 1 selects the downstream locations, 0 the upstream locations
        downstreamlLocationComboBox.setModel(new TravelTimeLocationsSelectionModel(model, 1, this));

        // The upstream combo gets its own model with selector 0 and the same error handler as the
        // downstream one.
        JLabel upstreamLocationLabel = new JLabel();
        upstreamLocationLabel.setText(messages.getString("CorrelationDialog.23"));
        upstreamLocationLabel.setLabelFor(upstreamLocationComboBox);
        upstreamLocationLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.23"));
        upstreamLocationComboBox.addActionListener(this::upstreamLocationComboBox_actionPerformed);
        upstreamLocationComboBox.addPopupMenuListener(listener);
        upstreamLocationComboBox.setModel(new TravelTimeLocationsSelectionModel(model, 0, this));

        panel.add(locationLabel);
        panel.add(downstreamlLocationComboBox);
        panel.add(upstreamLocationLabel);
        panel.add(upstreamLocationComboBox);

        return panel;
    }

    /**
     * Builds a read-only description area and, below it, an error area in the error foreground
     * colour; setErrorMessage writes into the second one.
     */
    private JPanel initDescriptionPanel() {
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new VerticalFlowLayout());
        JLabel descriptionLabel = new JLabel(messages.getString("CorrelationDialog.description"));
        descriptionLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.description"));
        descriptionLabel.setLabelFor(descriptionField);

        descriptionField.setWrapStyleWord(true);
        descriptionField.setLineWrap(true);
        descriptionField.setMargin(new Insets(5,5,5,5));
        // Not editable and painted in the panel background, so the description reads like a label,
        // with six rows visible inside a scroll pane.
        descriptionField.setEditable(false);
        descriptionField.setMinimumSize(new Dimension(220, 100));
        descriptionField.setBackground(getBackground());
        descriptionField.setRows(6);

        JScrollPane scrollPane = new JScrollPane(descriptionField);
        bottomPanel.add(descriptionLabel);
        bottomPanel.add(scrollPane);

        // Created here and read by setErrorMessage, so setErrorMessage can only work after init
        // has built this panel.
        errorMessageField = new JTextArea();
        errorMessageField.setBackground(getBackground());
        errorMessageField.setForeground(PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor());
        errorMessageField.setWrapStyleWord(true);
        errorMessageField.setLineWrap(true);
        errorMessageField.setMargin(new Insets(5,5,5,5));

        bottomPanel.add(errorMessageField);

        return bottomPanel;
    }

    /**
     * Builds the equation combo and the integer polynomial-order field beside it. The field is
     * enabled only when a PolynomialRegression is selected.
     */
    private JPanel initEquationPanel() {
        JPanel equationPanel = new JPanel(new BorderLayout());

        JPanel scatterPlotControlPanel = new JPanel(new VerticalFlowLayout());
        equationLabel = new JLabel(messages.getString("CorrelationDialog.24"));
        equationLabel.setLabelFor(equationsListComboBox);
        equationLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.24"));
        scatterPlotControlPanel.add(equationLabel);
        scatterPlotControlPanel.add(equationsListComboBox);
        equationPanel.add(scatterPlotControlPanel, BorderLayout.CENTER);

        equationsListComboBox.addActionListener(this::equationListComboBox_actionPerformed);

        BoundsPopupMenuListener listener = new BoundsPopupMenuListener(true, false);
        equationsListComboBox.addPopupMenuListener(listener);

        // Listens for a change in the polynomial order value
        final PropertyChangeListener polyOrderListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                final String propName = e.getPropertyName();
                // JFormattedTextField fires many property changes. Only a committed "value" change
                // should rebuild the equation, so the others are ignored.
                if (!propName.equals("value"))
                    return; // do nothing

                polynomialOrderChanged();
            }
        };

        JPanel polyOrderPanel = new JPanel(new VerticalFlowLayout());
        // An integer NumberFormat means the committed value is a Number, which
        // polynomialOrderChanged casts without a type check.
        polyOrderField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        polyOrderField.addPropertyChangeListener(polyOrderListener);
        polyOrderLabel = new JLabel(messages.getString("CorrelationDialog.25"));
        polyOrderLabel.setLabelFor(polyOrderField);
        polyOrderLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.25"));
        polyOrderPanel.add(polyOrderLabel);
        polyOrderPanel.add(polyOrderField);

        equationPanel.add(polyOrderPanel, BorderLayout.EAST);
        return equationPanel;
    }

    /**
     * Writes the field's order into the combo's selected equation object, then passes the model a
     * fresh instance of the same type with that order. For example, with a polynomial selected and
     * 3 committed, the combo entry's order becomes 3 and a new polynomial of order 3 goes to the
     * model.
     */
    private void polynomialOrderChanged() {
        final RegressionEquation currentEquation = (RegressionEquation)equationsListComboBox.getSelectedItem();

        // Set the order of the current equation being edited
        final Number value = (Number)polyOrderField.getValue();
        // A null value leaves the current order unchanged, but a new equation is still built and
        // sent to the model.
        if (value != null)
            currentEquation.setOrder(value.intValue());

        // Create a new equation and set the degree of the polynomial
        try {
            // A new instance is created rather than passing the combo item, so the model does not
            // hold the entry that the combo keeps editing.
            final RegressionEquation equation = RegressionEquation.instance(currentEquation.getEquationType());
            equation.setOrder(currentEquation.getOrder());
            model.setSelectedRegressionEquation(equation);
        } catch (Exception ex) {
            setErrorMessage(ex.getMessage());
        }
    }

    /**
     * Builds the four criteria sections. Only the check-box rows are added to the returned panel;
     * the detail panels are attached later by the check-box handlers. Every detail control is
     * wired to setSelectionCriteria, so any edit immediately rebuilds the criteria sent to the
     * model.
     */
    private JPanel initCriteriaPanel() {
        // The integer pattern allows only digits and minus signs. The decimal pattern also allows
        // a trailing run of digits and dots, for example "-12.5".
        final Pattern integerPattern = Pattern.compile("^[-0-9]*$");
        final Pattern decimalPattern = Pattern.compile("^[-0-9]*[.0-9]*$");

        // Integer parser for the travel-time fields: an empty text or a lone "-" parses as 0 so
        // the user can clear or start typing a negative number, and text with other characters
        // throws ParseException. "42" matches and is passed to DecimalFormat.
        final DecimalFormat integerFormat = new DecimalFormat() {
            @Override public Object parseObject(String text) throws ParseException {
                if(text == null || text.length() == 0) return 0;

                if(!integerPattern.matcher(text).matches()) throw new ParseException("Invalid integer value: " + text, 0);
                else if(text.length()==1 && text.toCharArray()[0]== '-') return 0;
                else return super.parseObject(text);
            }
        };
        // Same rules for the threshold field, except that the lone "-" check comes before the
        // pattern check and dots are allowed.
        final DecimalFormat decimalFormat = new DecimalFormat() {
            @Override public Object parseObject(String text) throws ParseException {
                if(text == null || text.length() == 0) return 0;
                else if(text.length()==1 && text.toCharArray()[0]== '-') return 0;
                else if(!decimalPattern.matcher(text).matches()) throw new ParseException("Invalid decimal value: " + text, 0);
                else return super.parseObject(text);
            }
        };

        // This panel is the criteriaPanel. Its initial children, in order, are the header (index
        // 0), period row (1), threshold row (2), tag row (3) and travel-time row (4); detail
        // panels are inserted among these.
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

        JLabel headerLabel = new JLabel(" " + messages.getString("Global.SelectionCriteria"));
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(headerLabel, BorderLayout.WEST);
        optionsPanel.add(headerPanel);

        // Initialize period panel
        periodPanel = new JPanel();
        SpringLayout springLayout = new SpringLayout();
        periodPanel.setLayout(springLayout);

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        periodUseCheckBox.setText(messages.getString("CorrelationDialog.26"));
        periodUseCheckBox.setToolTipText(messages.getString("CorrelationDialog.26"));
        periodUseCheckBox.setMnemonic(messages.getMnemonic("CorrelationDialog.26"));
        periodUseCheckBox.addActionListener(this::periodCheckBox_actionPerformed);
        panel.add(periodUseCheckBox);
        panel.add(Box.createHorizontalGlue());

        optionsPanel.add(panel);

        JPanel startDatePanel = new JPanel(new GridLayout(1,2));
        JPanel dateStartPanel = new JPanel();
        dateStartPanel.setLayout(new GridLayout(2,1));
        JLabel startDateLabel = new JLabel(messages.getString("CorrelationDialog.27"));
        startDateLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.27"));
        startDateLabel.setLabelFor(startDateField);
        dateStartPanel.add(startDateLabel);
        dateStartPanel.add(startDateField);

        JPanel dateEndPanel = new JPanel();
        dateEndPanel.setLayout(new GridLayout(2,1));
        JLabel endDateLabel = new JLabel(messages.getString("CorrelationDialog.28"));
        endDateLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.28"));
        endDateLabel.setLabelFor(endDateField);
        dateEndPanel.add(endDateLabel);
        dateEndPanel.add(endDateField);

        startDatePanel.add(dateStartPanel);
        startDatePanel.add(dateEndPanel);

        // Both date fields use the model's date format and time step, so typed times follow the
        // same step as the data.
        startDateField.customize(model.getDateFormat(), model.getTimeStep());
        endDateField.customize(model.getDateFormat(), model.getTimeStep());

        JPanel insideOutsideRadiopanel = new JPanel(new GridLayout(1, 2));
        periodInsideRadioButton = new JRadioButton();
        periodInsideRadioButton.setText(messages.getString("CorrelationDialog.29"));
        periodInsideRadioButton.setMnemonic(messages.getMnemonic("CorrelationDialog.29"));
        // Inside is the default; periodCheckBox_actionPerformed restores it when the period box is
        // unticked.
        periodInsideRadioButton.setSelected(true);
        JRadioButton periodOutsideRadionButton = new JRadioButton();
        periodOutsideRadionButton.setText(messages.getString("CorrelationDialog.30"));
        periodOutsideRadionButton.setMnemonic(messages.getMnemonic("CorrelationDialog.30"));
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(periodInsideRadioButton);
        radioButtonGroup.add(periodOutsideRadionButton);
        insideOutsideRadiopanel.add(periodInsideRadioButton);
        insideOutsideRadiopanel.add(periodOutsideRadionButton);

        springLayout.putConstraint(SpringLayout.WEST, startDatePanel, 5, SpringLayout.WEST, periodPanel);
        springLayout.putConstraint(SpringLayout.NORTH, startDatePanel, 5, SpringLayout.NORTH, periodPanel);
        periodPanel.add(startDatePanel);

        springLayout.putConstraint(SpringLayout.NORTH, insideOutsideRadiopanel, 5, SpringLayout.SOUTH, startDatePanel);
        springLayout.putConstraint(SpringLayout.WEST, insideOutsideRadiopanel, 5, SpringLayout.WEST, periodPanel);
        // Pinning the panel's SOUTH edge 5 px below the last child gives the SpringLayout panel a
        // preferred height that fits its content. Without it the panel would have no useful height
        // inside the BoxLayout column.
        springLayout.putConstraint(SpringLayout.SOUTH, periodPanel, 5, SpringLayout.SOUTH, insideOutsideRadiopanel);
        periodPanel.add(insideOutsideRadiopanel);

        // Initialize Threshold panel
        threshHoldPanel = new JPanel();
        SpringLayout springLayoutThreshold = new SpringLayout();
        threshHoldPanel.setLayout(springLayoutThreshold);

        thresholdCheckBoxPanel = new JPanel();
        thresholdCheckBoxPanel.setLayout(new BoxLayout(thresholdCheckBoxPanel, BoxLayout.X_AXIS));
        thresholdUseCheckBox.setText(messages.getString("CorrelationDialog.31"));
        thresholdUseCheckBox.setToolTipText(messages.getString("CorrelationDialog.31"));
        thresholdUseCheckBox.setMnemonic(messages.getMnemonic("CorrelationDialog.31"));
        thresholdUseCheckBox.addActionListener(this::thresholdCheckBox_actionPerformed);
        thresholdCheckBoxPanel.add(thresholdUseCheckBox);
        thresholdCheckBoxPanel.add(Box.createHorizontalGlue());

        optionsPanel.add(thresholdCheckBoxPanel);

        JPanel upperRowPanel = new JPanel();
        upperRowPanel.setLayout(new GridLayout(1, 2));
        thresholdField = new JFormattedTextField(decimalFormat);
        // The width is taken from the date field so the threshold field lines up with the period
        // controls.
        thresholdField.setPreferredSize(startDateField.getPreferredSize());
        JLabel thresholdLabel = new JLabel(messages.getString("CorrelationDialog.32") + ":");
        thresholdLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.32"));
        thresholdLabel.setLabelFor(thresholdField);
        upperRowPanel.add(thresholdLabel);
        upperRowPanel.add(thresholdField);

        springLayoutThreshold.putConstraint(SpringLayout.WEST, upperRowPanel, 5, SpringLayout.WEST, threshHoldPanel);
        springLayoutThreshold.putConstraint(SpringLayout.NORTH, upperRowPanel, 5, SpringLayout.NORTH, threshHoldPanel);
        threshHoldPanel.add(upperRowPanel);

        JPanel aboveBelowRadioButtonsPanel = new JPanel(new GridLayout(1, 2));
        thresholdAboveRadioButton = new JRadioButton();
        thresholdAboveRadioButton.setText(messages.getString("CorrelationDialog.33"));
        thresholdAboveRadioButton.setMnemonic(messages.getMnemonic("CorrelationDialog.33"));
        // Above is the default; it is restored when the threshold box is unticked.
        thresholdAboveRadioButton.setSelected(true);
        JRadioButton thresholdBelowRadioButton = new JRadioButton();
        thresholdBelowRadioButton.setText(messages.getString("CorrelationDialog.34"));
        thresholdBelowRadioButton.setMnemonic(messages.getMnemonic("CorrelationDialog.34"));
        ButtonGroup aboveBelowButtonGroup = new ButtonGroup();
        aboveBelowButtonGroup.add(thresholdAboveRadioButton);
        aboveBelowButtonGroup.add(thresholdBelowRadioButton);
        aboveBelowRadioButtonsPanel.add(thresholdAboveRadioButton);
        aboveBelowRadioButtonsPanel.add(thresholdBelowRadioButton);

        springLayoutThreshold.putConstraint(SpringLayout.NORTH, aboveBelowRadioButtonsPanel, 5, SpringLayout.SOUTH, upperRowPanel);
        springLayoutThreshold.putConstraint(SpringLayout.WEST, aboveBelowRadioButtonsPanel, 5, SpringLayout.WEST, threshHoldPanel);
        springLayoutThreshold.putConstraint(SpringLayout.SOUTH, threshHoldPanel, 5, SpringLayout.SOUTH, aboveBelowRadioButtonsPanel);
        threshHoldPanel.add(aboveBelowRadioButtonsPanel);

        // Initialize Tag panel
        tagPanel = new JPanel();
        SpringLayout springLayoutTags = new SpringLayout();
        tagPanel.setLayout(springLayoutTags);

        tagCheckBoxPanel = new JPanel();
        tagCheckBoxPanel.setLayout(new BoxLayout(tagCheckBoxPanel, BoxLayout.X_AXIS));
        tagUseCheckBox.setText(messages.getString("CorrelationDialog.35"));
        tagUseCheckBox.setToolTipText(messages.getString("CorrelationDialog.35"));
        tagUseCheckBox.setMnemonic(messages.getMnemonic("CorrelationDialog.35"));
        tagUseCheckBox.addActionListener(this::tagCheckBox_actionPerformed);
        tagCheckBoxPanel.add(tagUseCheckBox);
        tagCheckBoxPanel.add(Box.createHorizontalGlue());
        optionsPanel.add(tagCheckBoxPanel);

        tagList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // TagsListModel is backed by the model. Its emptiness controls the tag check box and the
        // greyed "no tags" label entry.
        tagList.setModel(new TagsListModel(model));
        tagList.setVisibleRowCount(5);

        JScrollPane tagListScroll = new JScrollPane();
        tagListScroll.getViewport().add(tagList);
        Dimension datefieldsize = startDateField.getPreferredSize();
        Dimension listsize = tagList.getPreferredScrollableViewportSize();
        Dimension totalsize = new Dimension();
        // The scroll pane is twice as wide as a date field and as tall as five list rows, and it
        // uses this size as its minimum too, so the list does not collapse.
        totalsize.setSize(datefieldsize.getWidth() * 2, listsize.getHeight());
        tagListScroll.setPreferredSize(totalsize);
        tagListScroll.setMinimumSize(totalsize);
        tagListScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        springLayoutTags.putConstraint(SpringLayout.WEST, tagListScroll, 5, SpringLayout.WEST, tagPanel);
        springLayoutTags.putConstraint(SpringLayout.NORTH, tagListScroll, 5, SpringLayout.NORTH, tagPanel);
        tagPanel.add(tagListScroll);

        JPanel includeExcludeRadioButtonsPanel = new JPanel(new GridLayout(1, 2));
        includeTagsRadioButton = new JRadioButton();
        includeTagsRadioButton.setText(messages.getString("CorrelationDialog.66"));
        includeTagsRadioButton.setMnemonic(messages.getMnemonic("CorrelationDialog.66"));
        // Include is the default; it is restored when the tag box is unticked.
        includeTagsRadioButton.setSelected(true);
        JRadioButton excludeTagsRadionButton = new JRadioButton();
        excludeTagsRadionButton.setText(messages.getString("CorrelationDialog.67"));
        excludeTagsRadionButton.setMnemonic(messages.getMnemonic("CorrelationDialog.67"));
        ButtonGroup includeExcludeButtonGroup = new ButtonGroup();
        includeExcludeButtonGroup.add(includeTagsRadioButton);
        includeExcludeButtonGroup.add(excludeTagsRadionButton);
        includeExcludeRadioButtonsPanel.add(includeTagsRadioButton);
        includeExcludeRadioButtonsPanel.add(excludeTagsRadionButton);

        springLayoutTags.putConstraint(SpringLayout.NORTH, includeExcludeRadioButtonsPanel, 5, SpringLayout.SOUTH, tagListScroll);
        springLayoutTags.putConstraint(SpringLayout.WEST, includeExcludeRadioButtonsPanel, 5, SpringLayout.WEST, tagPanel);
        springLayoutTags.putConstraint(SpringLayout.SOUTH, tagPanel, 5, SpringLayout.SOUTH, includeExcludeRadioButtonsPanel);
        tagPanel.add(includeExcludeRadioButtonsPanel);

        // Initialize travel time panel
        travelTimesPanel = new JPanel();
        SpringLayout springLayoutTravelTimes = new SpringLayout();
        travelTimesPanel.setLayout(springLayoutTravelTimes);

        travelTimeCheckBoxPanel = new JPanel();
        travelTimeCheckBoxPanel.setLayout(new BoxLayout(travelTimeCheckBoxPanel, BoxLayout.X_AXIS));
        travelTimeUseCheckBox.setText(messages.getString("CorrelationDialog.37"));
        travelTimeUseCheckBox.setToolTipText(messages.getString("CorrelationDialog.37"));
        travelTimeUseCheckBox.setMnemonic(messages.getMnemonic("CorrelationDialog.37"));
        travelTimeUseCheckBox.addActionListener(this::travelTimeCheckBox_actionPerformed);
        travelTimeCheckBoxPanel.add(travelTimeUseCheckBox);
        travelTimeCheckBoxPanel.add(Box.createHorizontalGlue());
        optionsPanel.add(travelTimeCheckBoxPanel);


        JPanel travelTimePanel = new JPanel(new GridLayout(1, 3, 5, 5));

        // start time panel
        JPanel startTimePanel = new JPanel();
        startTimePanel.setLayout(new GridLayout(2, 1));
        JLabel startTimeLabel = new JLabel(messages.getString("CorrelationDialog.42"));
        startTimeLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.42"));
        // Minimum and maximum are entered as positive counts of the chosen unit;
        // getTravelTimeRelativePeriod negates them into relative start and end offsets.
        minTravelTimeField = new JFormattedTextField(integerFormat);
        startTimeLabel.setLabelFor(minTravelTimeField);
        startTimePanel.add(startTimeLabel);
        startTimePanel.add(minTravelTimeField);

        // end time panel
        JPanel endTimePanel = new JPanel();
        endTimePanel.setLayout(new GridLayout(2, 1));
        JLabel endTimeLabel = new JLabel(messages.getString("CorrelationDialog.43"));
        endTimeLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.43"));
        maxTravelTimeField = new JFormattedTextField(integerFormat);
        endTimeLabel.setLabelFor(maxTravelTimeField);
        endTimePanel.add(endTimeLabel);
        endTimePanel.add(maxTravelTimeField);

        // units panel
        JPanel unitsPanel = new JPanel();
        unitsPanel.setLayout(new GridLayout(2, 1));
        JLabel unitsLabel = new JLabel(messages.getString("CorrelationDialog.44"));
        unitsLabel.setDisplayedMnemonic(messages.getMnemonic("CorrelationDialog.44"));
        travelTimeUnitsComboBox = new JComboBox<>();
        travelTimeUnitsComboBox.addItem(TimeUnit.DAY);
        travelTimeUnitsComboBox.addItem(TimeUnit.HOUR);
        travelTimeUnitsComboBox.addItem(TimeUnit.MINUTE);
        unitsLabel.setLabelFor(travelTimeUnitsComboBox);
        unitsPanel.add(unitsLabel);
        unitsPanel.add(travelTimeUnitsComboBox);

        travelTimePanel.add(startTimePanel);
        travelTimePanel.add(endTimePanel);
        travelTimePanel.add(unitsPanel);

        springLayoutTravelTimes.putConstraint(SpringLayout.WEST, travelTimePanel, 5, SpringLayout.WEST, travelTimesPanel);
        springLayoutTravelTimes.putConstraint(SpringLayout.NORTH, travelTimePanel, 5, SpringLayout.NORTH, travelTimesPanel);
        springLayoutTravelTimes.putConstraint(SpringLayout.SOUTH, travelTimesPanel, 5, SpringLayout.SOUTH, travelTimePanel);
        travelTimesPanel.add(travelTimePanel);

        // Handles two properties. A committed "value" change rebuilds the criteria unless the new
        // value is the same object as the old one (reference comparison). When "editValid" turns
        // false, setting the field back to its current value replaces the invalid text with the
        // last valid value.
        final PropertyChangeListener fieldPropertyListener = new PropertyChangeListener() {
            @Override public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                if(propertyChangeEvent.getPropertyName().equals("value")) {
                    if(propertyChangeEvent.getNewValue() == propertyChangeEvent.getOldValue()) return;
                    setSelectionCriteria();
                } else if(propertyChangeEvent.getPropertyName().equals("editValid")) {
                    if((Boolean)propertyChangeEvent.getNewValue()==false) {
                        final Object source = propertyChangeEvent.getSource();
                        if(source instanceof JFormattedTextField) {
                            final JFormattedTextField field = (JFormattedTextField)source;
                            field.setValue(field.getValue());
                        }
                    }
                }
            }
        };
        // Radio buttons and the unit combo carry no value of their own, so any action on them
        // simply rebuilds the criteria.
        final ActionListener actionListener = new ActionListener() {
            @Override public void actionPerformed(ActionEvent actionEvent) {
                setSelectionCriteria();
            }
        };
        final ChangeListener changeListener = new ChangeListener() {
            @Override public void stateChanged(ChangeEvent changeEvent) {
                setSelectionCriteria();
            }
        };
        // Date fields report through their models' change events rather than property changes.
        startDateField.getModel().addChangeListener(changeListener);
        endDateField.getModel().addChangeListener(changeListener);
        minTravelTimeField.addPropertyChangeListener(fieldPropertyListener);
        maxTravelTimeField.addPropertyChangeListener(fieldPropertyListener);
        thresholdField.addPropertyChangeListener(fieldPropertyListener);
        periodInsideRadioButton.addActionListener(actionListener);
        periodOutsideRadionButton.addActionListener(actionListener);
        thresholdAboveRadioButton.addActionListener(actionListener);
        thresholdBelowRadioButton.addActionListener(actionListener);
        includeTagsRadioButton.addActionListener(actionListener);
        excludeTagsRadionButton.addActionListener(actionListener);
        travelTimeUnitsComboBox.addActionListener(actionListener);
        // Selection-model events fire on every selection change, including intermediate ones, and
        // each one rebuilds the criteria.
        tagList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override public void valueChanged(ListSelectionEvent listSelectionEvent) {
                setSelectionCriteria();
            }
        });
        return optionsPanel;
    }

    /**
     * Shows or hides the travel-time detail right after its check-box row, then relayouts and
     * rebuilds the criteria. For example, with nothing else open the row is at index 4, so the
     * panel goes in at 5.
     */
    private void travelTimeCheckBox_actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        if(travelTimeUseCheckBox.isSelected()) {
            final int i = getIndexOfComponent(travelTimeCheckBoxPanel, criteriaPanel.getComponents());
            criteriaPanel.add(travelTimesPanel, i + 1);
        } else {
            criteriaPanel.remove(travelTimesPanel);
        }
        updateUI();
        setSelectionCriteria();
    }

    /**
     * A new downstream location invalidates earlier choices, so every ticked criteria box is
     * unticked and the label mode goes back to none. The upstream combo is enabled only when it
     * offers more than one item.
     */
    private void downstreamLocationComboBox_actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        try {
            clearSelectionCriteria();
            resetLabelSelection();
            upstreamLocationComboBox.setEnabled(upstreamLocationComboBox.getItemCount() > 1);
        } catch (Exception exception) {
            setErrorMessage(exception.getMessage());
        }
    }

    /**
     * Sets the date fields to the earliest and latest event times in the current selection. With
     * no events the start becomes 0 (the epoch) and the end becomes the current virtual time, for
     * example an empty set gives the range from the epoch to now.
     */
    private void loadPeriodFields() {
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;

        CorrelationEvent[] events = model.getCorrelationEventsSelection();
        for (CorrelationEvent event : events) {
            long ltime = event.getTime();
            start = Math.min(ltime, start);
            end = Math.max(ltime, end);
        }

        // Long.MAX_VALUE still being there means the loop never ran; the same applies to
        // Long.MIN_VALUE for the end below.
        if (start == Long.MAX_VALUE)
            start = 0;

        if (end == Long.MIN_VALUE)
            end = VirtualTime.currentTimeMillis();

        startDateField.setTime(start);
        endDateField.setTime(end);
    }

    /**
     * Once an upstream location is chosen, the pair's configuration fills every control in turn:
     * description, default equation, period range, threshold, and travel-time window.
     */
    private void upstreamLocationComboBox_actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        loadDescription();
        loadDefaultEquation();

        loadPeriodFields();

        loadThresholdField();

        loadTravelTimeFields();
    }

    /**
     * Puts the combo back at index 0 and sets the model to ItemLabelType.NONE directly as well,
     * with failures reported in the error area.
     */
    private void resetLabelSelection() {
        labelsComboBox.setSelectedIndex(0);
        try {
            model.setItemLabelType(ItemLabelType.NONE);
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
        }
    }

    /**
     * Starts the threshold at the minimum downstream value of the selected event set, or 0 when
     * nothing is selected. Setting the value fires the field listener, which rebuilds the
     * criteria.
     */
    private void loadThresholdField() {
        CorrelationEventSet correlationEventSet = model.getCorrelationController().getSelectedEvents();
        if (correlationEventSet != null) {
            thresholdField.setValue(correlationEventSet.getMinDownStreamValue());
        } else {
            thresholdField.setValue(0);
        }
    }

    /**
     * Fills the travel-time fields from the configured relative window, using the largest unit
     * that TimeUnit.getLargestUnit picks with HOUR as its third argument. With a window from -48 h
     * to -6 h and unit HOUR, the minimum becomes -(-6) = 6 and the maximum -(-48) = 48. Nothing
     * changes when no event set is selected.
     */
    private void loadTravelTimeFields() {
        CorrelationEventSet correlationEventSet = model.getCorrelationController().getSelectedEvents();
        if (correlationEventSet != null) {
            RelativePeriod relativePeriod = correlationEventSet.getConfiguredRelativeTravelTimePeriod();
            TimeUnit unit = TimeUnit.getLargestUnit(relativePeriod.getRelativeStartTime(), relativePeriod.getRelativeEndTime(), TimeUnit.HOUR);
            // The end offset maps to the minimum and the start offset to the maximum, because the
            // offsets are negative and the minimum travel time is the offset closest to zero.
            minTravelTimeField.setValue(-(int) (relativePeriod.getRelativeEndTime() / unit.getMillis()));
            maxTravelTimeField.setValue(-(int) (relativePeriod.getRelativeStartTime() / unit.getMillis()));
            travelTimeUnitsComboBox.setSelectedItem(unit);
        }
    }

    /**
     * Enables the order controls only for polynomial equations and loads the chosen equation's
     * order into the field, which also fires polyOrderListener. After that it passes the selected
     * equation to the model.
     */
    private void equationListComboBox_actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        RegressionEquation newEquation = (RegressionEquation)equationsListComboBox.getSelectedItem();
        if (newEquation instanceof PolynomialRegression) {
            polyOrderLabel.setEnabled(true);
            polyOrderField.setEnabled(true);
            polyOrderField.setValue(newEquation.getOrder());
        } else {
            polyOrderLabel.setEnabled(false);
            polyOrderField.setEnabled(false);
        }
        try {
            model.setSelectedRegressionEquation(newEquation);
        } catch (Exception ex) {
            setErrorMessage(ex.getMessage());
        }
    }

    /**
     * Inserts or removes the period detail after its row. Unticking resets the period to inside,
     * so ticking it again starts from the default. The panel is then relaid out and the criteria
     * rebuilt.
     */
    private void periodCheckBox_actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        if(periodUseCheckBox.isSelected()) {
            int i = getIndexOfComponent(panel, criteriaPanel.getComponents());
            criteriaPanel.add(periodPanel, i + 1);
        } else {
            criteriaPanel.remove(periodPanel);
            periodInsideRadioButton.setSelected(true);
        }
        updateUI();
        setSelectionCriteria();
    }

    /**
     * Same pattern for the threshold detail; unticking resets the choice to above.
     */
    private void thresholdCheckBox_actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        if(thresholdUseCheckBox.isSelected()) {
            int i = getIndexOfComponent(thresholdCheckBoxPanel, criteriaPanel.getComponents());
            criteriaPanel.add(threshHoldPanel, i + 1);
        } else {
            criteriaPanel.remove(threshHoldPanel);
            thresholdAboveRadioButton.setSelected(true);
        }
        updateUI();
        setSelectionCriteria();
    }

    /**
     * Same pattern for the tag detail; unticking resets the choice to include. The tag selection
     * is cleared either way, so a newly ticked box starts with no tags, which getTagCriteria
     * treats as no tag criterion.
     */
    private void tagCheckBox_actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        if(tagUseCheckBox.isSelected()) {
            int i = getIndexOfComponent(tagCheckBoxPanel, criteriaPanel.getComponents());
            criteriaPanel.add(tagPanel, i + 1);
        } else {
            criteriaPanel.remove(tagPanel);
            includeTagsRadioButton.setSelected(true);
        }
        tagList.getSelectionModel().clearSelection();
        updateUI();
        setSelectionCriteria();
    }

    /**
     * Finds a child by identity and returns -1 when it is absent. Callers add 1 to get the insert
     * position right after it.
     */
    private int getIndexOfComponent(Component component, Component components[]) {
        for(int i = 0; i < components.length; i++) {
            if(components[i] == component) return i;
        }
        return -1;
    }

    /**
     * Fills the equation combo with NONE first, then one instance of each equation type except
     * multiple linear, sorted. Polynomial gets order 2 and every other type order 0.
     */
    private void loadRegressionEquations() {
        ArrayList<RegressionEquation> equationList = new ArrayList<>();

        Enumeration equationTypes = EquationEnumStringType.enumerate();

        while (equationTypes.hasMoreElements()) {
            EquationEnumStringType equationType = (EquationEnumStringType)equationTypes.nextElement();

            // Don't allow multiple linear regression
            if(equationType == EquationEnumStringType.MULTIPLE_LINEAR) continue;

            //create a new CorrelationEquationsComplexType based on the equationType
            CorrelationEquationsComplexType equationSettings = new CorrelationEquationsComplexType();
            equationSettings.setEquationType(equationType);

            // Only polynomial regression gets a non-zero order
            if (equationType == EquationEnumStringType.POLYNOMIAL) {
                equationSettings.setPolynomialOrder(2);
            }
            else {
                equationSettings.setPolynomialOrder(0);
            }

            // Get the regression equation implementation
            RegressionEquation equation = RegressionEquation.instance(equationSettings);

            // Each entry is an instance built from its own settings object, so
            // polynomialOrderChanged can change an entry's order in place.
            equationList.add(equation);
        }

        Object[] equations = equationList.toArray();

        // Sort the array
        Arrays.sort(equations);

        // Adding the first item to the empty combo's default model makes NONE the selected item.
        equationsListComboBox.addItem(RegressionEquation.NONE);

        // Add all the regression equations
        for(Object equation : equations) {
            equationsListComboBox.addItem((RegressionEquation)equation);
        }
    }

    /**
     * Config text stores line breaks as the two characters backslash and n; these become real line
     * separators. The caret is moved to 0 so the scroll pane shows the start of the text.
     */
    private void loadDescription() {
        String description = model.getConfiguredDescription();
        description = description.replace("\\n", System.lineSeparator());
        descriptionField.setText(description);
        descriptionField.setCaretPosition(0);
    }

    /**
     * Selects the combo entry whose equation type matches the configured default and loads the
     * configured order into the order field. The search starts at index 1 because index 0 is NONE.
     * With no default, the combo goes to NONE and the order to 0.
     */
    private void loadDefaultEquation() {
        RegressionEquation equation = model.getConfiguredDefaultEquation();
        if (equation != RegressionEquation.NONE) {
            EquationEnumStringType type = equation.getEquationType().getEquationType();
            for (int i = 1; i < equationsListComboBox.getModel().getSize(); i++) {
                RegressionEquation item =
                        (RegressionEquation) equationsListComboBox.getModel().getElementAt(i);
                if (item.getEquationType().getEquationType() == type) {
                    // Selecting an index triggers the combo's action listener, which sends that
                    // entry to the model.
                    equationsListComboBox.setSelectedIndex(i);
                    break;
                }
            }
            // The configured order is written after the selection, so polyOrderListener then puts
            // that order on the selected entry and the model.
            polyOrderField.setValue(equation.getOrder());
        } else {
            equationsListComboBox.setSelectedItem(RegressionEquation.NONE);
            polyOrderField.setValue(0);
        }
    }

    /**
     * Rebuilds the whole selection from the widgets. Each part is null when its box is unticked or
     * has no usable input; if all four are null, the model gets null, meaning all data is used.
     * Exceptions such as a minimum travel time above the maximum leave the model unchanged and
     * show their message in the error area.
     */
    private void setSelectionCriteria() {
        final SelectionCriteriaComplexType selectionCriteria = new SelectionCriteriaComplexType();
        try {
            SelectionPeriodComplexType period = null;
            if (periodUseCheckBox.isSelected()) period = getPeriodCriteria();
            SelectionThresholdComplexType threshold = null;
            if (thresholdUseCheckBox.isSelected()) threshold = getTresholdCriteria();
            SelectionTagsComplexType tags = null;
            if (tagUseCheckBox.isSelected()) tags = getTagCriteria();
            RelativePeriodComplexType travelTimes = null;
            if (travelTimeUseCheckBox.isSelected()) travelTimes = getTravelTimeRelativePeriod();

            if (period==null && threshold==null && tags==null && travelTimes == null) {
                // no data selection made (this also occurs when the selection criteria boxes are checked but no
                // actual criteria specified, so should use all data)
                model.setSelectionCriteria(null);
            } else {
                // populate the selectioncriteria document with all selection criteria
                selectionCriteria.setPeriod(period);
                selectionCriteria.setThresholds(threshold);
                selectionCriteria.setTags(tags);
                selectionCriteria.setTravelTimes(travelTimes);
                model.setSelectionCriteria(selectionCriteria);
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
        }
    }

    /**
     * Turns the positive minimum and maximum counts into a negative relative window: a minimum of
     * 6 and a maximum of 48 in hours give end "-6" and start "-48". A minimum above the maximum
     * throws an IllegalStateException with a localized message.
     */
    private RelativePeriodComplexType getTravelTimeRelativePeriod() {
        Number minimumNumber = (Number)minTravelTimeField.getValue();
        Number maximumNumber = (Number)maxTravelTimeField.getValue();
        if(minimumNumber.intValue() > maximumNumber.intValue()) throw new IllegalStateException(messages.getString("CorrelationDialog.3"));
        TimeUnit unit = (TimeUnit)travelTimeUnitsComboBox.getSelectedItem();
        RelativePeriodComplexType relativePeriodComplexType = new RelativePeriodComplexType();
        relativePeriodComplexType.setEnd(String.valueOf(-minimumNumber.intValue()));
        relativePeriodComplexType.setStart(String.valueOf(-maximumNumber.intValue()));
        relativePeriodComplexType.setUnit(unit.getName());
        return relativePeriodComplexType;
    }

    /**
     * A null message clears the error area; updateUI relayouts the panel because the text area's
     * height can change.
     */
    @Override
    public void setErrorMessage(String message) {
        errorMessageField.setText(message);
        updateUI();
    }

    /**
     * Builds the period criterion from the two date fields. If the start is after the end, the
     * start is moved to the end and the start field is updated to match, so the criterion never
     * has an inverted range.
     */
    private SelectionPeriodComplexType getPeriodCriteria() {
        if (!periodUseCheckBox.isSelected()) return null;
        SelectionPeriodComplexType criteria = new SelectionPeriodComplexType();

        // get the start date and time
        long startTime = startDateField.getTime();
        long endTime = endDateField.getTime();

        // check that start is before or equal to end
        if(startTime > endTime) {
            startTime = endTime;
            startDateField.setTime(endTime);
        }

        // The shared GMT calendar is loaded with each instant in turn before CastorUtils splits it
        // into date and time parts.
        calendar.setTimeInMillis(startTime);
        criteria.setStartDate(CastorUtils.getCastorDate(calendar));
        criteria.setStartTime(CastorUtils.getCastorTime(calendar));

        // get the end date and time
        calendar.setTimeInMillis(endTime);
        criteria.setEndDate(CastorUtils.getCastorDate(calendar));
        criteria.setEndTime(CastorUtils.getCastorTime(calendar));

        // get the selectInside / selectOutside attribute
        criteria.setSelectInsidePeriod(periodInsideRadioButton.isSelected());

        return criteria;
    }

    /**
     * Reads the threshold text again through the field's own formatter, so the current text counts
     * even before it has been committed. Text that does not parse gives no threshold criterion
     * instead of an error.
     */
    private SelectionThresholdComplexType getTresholdCriteria() {
        if (!thresholdUseCheckBox.isSelected()) return null;
        SelectionThresholdComplexType criteria = new SelectionThresholdComplexType();

        Number value;
        try {
            String valueString = thresholdField.getText();
            value = (Number)thresholdField.getFormatter().stringToValue(valueString);
        }
        catch (java.text.ParseException e) {
            //ignore this; just don't set a threshold
            return null;
        }

        // Apply the units and datum to the float
        float valueFloat = value.floatValue();
        CorrelationSet correlationSet = model.getCorrelationSet();
        if (correlationSet != null) {
            UnitConversion unitConversion = correlationSet.getDownstreamDisplayUnitConversion();
            float datum = correlationSet.getDownstreamDatum();
            if (unitConversion != null)
                valueFloat = unitConversion.invertConvert(valueFloat);
            if (!Float.isNaN(datum))
                valueFloat -= datum;
        }

        criteria.setThresholdLimit(valueFloat);

        criteria.setSelectAboveLimit(thresholdAboveRadioButton.isSelected());
        return criteria;
    }

    /**
     * Returns null when no tags are selected, so a ticked tag box with an empty selection does not
     * filter anything. Otherwise it lists every selected tag and whether they are to be included
     * or excluded.
     */
    private SelectionTagsComplexType getTagCriteria() {
        if (!tagUseCheckBox.isSelected()) return null;

        List<String> tags = tagList.getSelectedValuesList();
        if (tags.size()==0) return null;

        SelectionTagsComplexType criteria = new SelectionTagsComplexType();

        for (String tag : tags) {
            criteria.addTag(tag);
        }

        SelectionTagsComplexTypeChoice choice = new SelectionTagsComplexTypeChoice();
        choice.setInclude(includeTagsRadioButton.isSelected());
        criteria.setSelectionTagsComplexTypeChoice(choice);

        return criteria;
    }

    /**
     * Asks the model for its report text and shows it in a FewsInfoDialog attached to this panel's
     * parent frame.
     */
    private void reportButtonActionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        String report = model.writeReport();
        FewsInfoDialog dialog = new FewsInfoDialog(WindowUtils.getParentFrame(this), messages.getString("CorrelationDialog.46"), true);
        dialog.setInfoLabel(messages.getString("CorrelationDialog.46"));
        dialog.setInfoText(report);
        dialog.showDialog();
    }

    /**
     * doClick fires each box's action listener, so every ticked box is unticked, its detail panel
     * removed, its radio buttons reset and the criteria rebuilt. Boxes that are already unticked
     * are left alone.
     */
    private void clearSelectionCriteria() {
        if (periodUseCheckBox.isSelected()) {
            periodUseCheckBox.doClick();
        }
        if (tagUseCheckBox.isSelected()) {
            tagUseCheckBox.doClick();
        }
        if (thresholdUseCheckBox.isSelected()) {
            thresholdUseCheckBox.doClick();
        }
        if(travelTimeUseCheckBox.isSelected()) {
            travelTimeUseCheckBox.doClick();
        }
    }

    /**
     * Runs after every model change. It clears the error only when the model can compute, so an
     * earlier error stays visible until the state is valid again. It then re-derives which
     * controls are enabled from the model.
     */
    @Override public void correlationEventSelectionModelChanged() {
        if (model.canCompute()) {
            setErrorMessage(null);
        }
        TravelTimeLocation selectedDownstreamLocation = model.getSelectedDownstreamLocation();
        // The downstream combo's enabled state is only recomputed when its shown item differs from
        // the model's selected location; it is enabled only if it holds more than one entry.
        if (downstreamlLocationComboBox.getSelectedItem() != selectedDownstreamLocation) {
            downstreamlLocationComboBox.setEnabled(downstreamlLocationComboBox.getItemCount() > 1);
        }

        // The tag criterion is available only when the model supplies at least one tag.
        tagUseCheckBox.setEnabled(!((TagsListModel) tagList.getModel()).isEmpty());

        reportButton.setEnabled(model.canCompute());

        // Equation choice is enabled only when the model is in scatter-plot mode.
        equationsListComboBox.setEnabled(model.isScatterPlot());
        equationLabel.setEnabled(model.isScatterPlot());

        // The threshold is shown in display units and local datum, so a change in either flag
        // means the shown value must be reloaded. The cached flags are updated first, so the
        // reload happens once per change.
        if (currentShowLocalDatum != model.isShowLocalDatum() || currentShowDisplayUnits != model.isShowDisplayUnits()) {
            currentShowLocalDatum = model.isShowLocalDatum();
            currentShowDisplayUnits = model.isShowDisplayUnits();
            loadThresholdField();
        }
    }
}
