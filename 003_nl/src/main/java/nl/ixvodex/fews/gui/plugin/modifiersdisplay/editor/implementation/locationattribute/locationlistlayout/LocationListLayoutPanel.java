/*
 * Builds a Swing panel that uses SpringLayout to lay out one row per location: the location name,
 * then a name label and an editor for each attribute, where the editor is a checkbox, date
 * chooser, text field or combo box chosen by attribute type. Callers set the title, group id,
 * modifier display, locations and attributes, and then call run. run fills the component grid from
 * already modified values or from the unmodified attribute values, and width measurement needs
 * that grid to exist. isEdited and getEditorResults read the grid back, record the values in this
 * panel's results object and compare each value with the unmodified one. Panels in allPanels that
 * share a column get one preferred width, and commitEdit forwards to all of them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout;

import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierLocationListLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class LocationListLayoutPanel extends JPanel implements ConfigurableLayoutSubPanel
{
    /**
     * Formats dates in each date chooser and supplies the chooser's pattern.
     */
    private final FastDateFormat dateFormat;
    /**
     * Step used by the spinner model of each date editor.
     */
    private final TimeStep timeStep;
    private String title = null;
    private String groupId = null;
    private DisplayLocationAttributeModifier displayLocationAttributeModifier = null;
    private final ArrayList<AttributeDef> attributes = new ArrayList<AttributeDef>();
    private final ArrayList<Location> locations = new ArrayList<Location>();
    /**
     * Editor grid built by run, with one row per location holding a name label and editor pair for
     * each attribute, so attribute j's editor is at index 1 + 2 * j. It stays null until run is
     * called.
     */
    private JComponent[][] components = null;
    private final LocationAttributeModifierConfig locationAttributeModifierConfig;
    private final ConfigurableLayoutSubPanel[] allPanels;
    /**
     * Layout column; panels that share it get the same preferred width.
     */
    private final int column;
    /**
     * Collects modifier values, both the preset modified values added in run and the values read
     * back by buildEditorResults.
     */
    private final LocationAttributeEditorResults allResults = new LocationAttributeEditorResults();
    /**
     * Set by isEdited; after that, getEditorResults returns allResults without rebuilding it.
     */
    private boolean searchForChangesCompleted = false;
    /**
     * Guards commitEdit against being re-entered on this instance.
     */
    private boolean committing = false;
    /**
     * Integer.MIN_VALUE means no size is configured; the value is fixed in the constructor.
     */
    private final int configuredWidth;
    private final int configuredHeight;
    private final LocationAttributeModifierLocationListLayoutConfig locationAttributeModifierLocationListLayoutConfig;

    public LocationListLayoutPanel(LocationAttributeModifierLocationListLayoutConfig locationAttributeModifierLocationListLayoutConfig, LocationAttributeModifierConfig locationAttributeModifierConfig, ConfigurableLayoutSubPanel[] allPanels, int column, FastDateFormat dateFormat, TimeStep timeStep)
    {
	this.locationAttributeModifierLocationListLayoutConfig = locationAttributeModifierLocationListLayoutConfig;
	this.locationAttributeModifierConfig = locationAttributeModifierConfig;
	this.allPanels = allPanels;
	this.column = column;
	this.dateFormat = dateFormat;
	this.timeStep = timeStep;
	// Without a layout config both sizes stay Integer.MIN_VALUE, so getPreferredSize computes the
	// size instead.
	configuredHeight = locationAttributeModifierLocationListLayoutConfig != null ? locationAttributeModifierLocationListLayoutConfig.getPanelHeight() : Integer.MIN_VALUE;
	configuredWidth = locationAttributeModifierLocationListLayoutConfig != null ? locationAttributeModifierLocationListLayoutConfig.getPanelWidth() : Integer.MIN_VALUE;
    }

    public void commitEdit()
    {
	// A nested call, for example when allPanels holds this panel, returns here instead of
	// recursing without end.
	if (committing)
	    return;
	committing = true;
	try
	{
	    for (ConfigurableLayoutSubPanel panel : allPanels)
		panel.commitEdit();
	}
	finally
	{
	    // Reset in finally so an exception from one panel does not leave later commits blocked.
	    committing = false;
	}
    }

    public int getColumn()
    {
	return column;
    }

    public void setGroupId(String groupId)
    {
	this.groupId = groupId;
    }

    public void setStateSelectionStartTime(long stateStartTime)
    {
    }

    public int getTotalWidthPanel()
    {
	// Requires run to have filled components; rows follow the order of locations.
	FontMetrics fontMetrics = getFontMetrics(getFont());
	int result = 0;
	for (int i = 0, componentsLength = components.length; i < componentsLength; i++)
	{
	    JComponent[] components1 = components[i];
	    int totalWidth = fontMetrics.stringWidth(locations.get(i).getName() + ": ");
	    // Fixed padding of 6 px per component plus 30; with 2 attributes a row has 4 components,
	    // giving 4 * 6 + 30 = 54 px.
	    int additionalSpace = components1.length * 6 + 30;
	    totalWidth += additionalSpace;
	    for (JComponent component : components1)
	    {
		totalWidth += getWidthComponent(fontMetrics, component);
	    }
	    // The result is the width of the widest row.
	    if (totalWidth > result)
	    {
		result = totalWidth;
	    }
	}
	return result;
    }

    private static int getWidthComponent(FontMetrics fontMetrics, JComponent jComponent)
    {
	int width = 0;
	// Only labels, combo boxes and text fields are measured; checkboxes and date choosers add 0.
	if (jComponent instanceof JLabel)
	{
	    width = fontMetrics.stringWidth(((JLabel) jComponent).getText());
	}
	else if (jComponent instanceof JComboBox)
	{
	    JComboBox comboBox = ((JComboBox) jComponent);
	    int n = 0;
	    int max = 0;
	    // Picks the item with the most characters, keeping the first one on a tie, and measures
	    // only that item before adding 30 px.
	    for (int i = 0; i < comboBox.getItemCount(); i++)
	    {
		String String = (String) comboBox.getItemAt(i);
		if (max < String.length())
		{
		    max = String.length();
		    n = i;
		}
	    }
	    width = fontMetrics.stringWidth((String) comboBox.getItemAt(n)) + 30;
	}
	else if (jComponent instanceof JTextField)
	{
	    // Text fields, including JFormattedTextField, count as seven digits wide.
	    width = fontMetrics.charWidth('1') * 7;
	}
	return width;
    }

    public Dimension getPreferredSize()
    {
	// A configured size is used only when both width and height are set.
	if (configuredWidth != Integer.MIN_VALUE && configuredHeight != Integer.MIN_VALUE)
	{
	    return new Dimension(configuredWidth, configuredHeight);
	}
	else
	{
	    int maxWidth = 0;
	    for (ConfigurableLayoutSubPanel allPanel : allPanels)
	    {
		// The width is the widest of all panels in this column, so panels stacked in one column
		// line up.
		if (column == allPanel.getColumn())
		{
		    int widthPanel = allPanel.getTotalWidthPanel();
		    if (widthPanel > maxWidth)
		    {
			maxWidth = widthPanel;
		    }
		}
	    }
	    // Height allows 25 px per location row plus 30; three locations give 105.
	    return new Dimension(maxWidth, locations.size() * 25 + 30);
	}
    }

    public boolean isEdited()
    {
	// Marks the search as done, so getEditorResults returns allResults even when nothing changed.
	searchForChangesCompleted = true;
	return buildEditorResults();
    }

    private boolean buildEditorResults()
    {
	boolean isEdited = false;
	for (int locationsIndex = 0; locationsIndex < locations.size(); locationsIndex++)
	{
	    for (int attributesIndex = 0; attributesIndex < attributes.size(); attributesIndex++)
	    {
		AttributeDef attributeDef = attributes.get(attributesIndex);
		// Long.MAX_VALUE as start time, the same value run uses to read the initial values.
		long stateStartTime = Long.MAX_VALUE;
		Location location = locations.get(locationsIndex);
		Attributes overriddenAttributes = location.getAttributes(stateStartTime);
		switch (attributeDef.getType())
		{
		    case BOOLEAN:
			// The editor sits right after its name label, at 1 + 2 * attributesIndex; attribute 2
			// is at index 5.
			JCheckBox checkBox = (JCheckBox) components[locationsIndex][1 + 2 * attributesIndex];
			boolean selected = checkBox.isSelected();
			// Every value is recorded, changed or not; only the comparison with the unmodified
			// value decides isEdited.
			allResults.addBooleanAttributeModifier(selected, attributes.get(attributesIndex), location);
			// The baseline is the unmodified value, so a preset modified value that differs from
			// it counts as edited even if the user leaves it as it is.
			boolean oldValue = overriddenAttributes.getUnmodified().getBoolean(TaskRunDescriptor.NONE, attributeDef);
			if (selected != oldValue)
			{
			    isEdited = true;
			}
			break;
		    case DATETIME:
			JDateChooser dateChooser = (JDateChooser) components[locationsIndex][1 + 2 * attributesIndex];
			// The chooser's time in milliseconds, compared with the stored date-time long.
			long date = dateChooser.getDate().getTime();
			allResults.addDateTimeAttributeModifier(date, attributes.get(attributesIndex), location);
			long oldValueDate = overriddenAttributes.getUnmodified().getDateTime(TaskRunDescriptor.NONE, attributeDef);
			if (oldValueDate != date)
			{
			    isEdited = true;
			}
			break;
		    case NUMBER:
			JFormattedTextField fieldNummer = (JFormattedTextField) components[locationsIndex][1 + 2 * attributesIndex];
			double oldValueNummer = overriddenAttributes.getUnmodified().getNumber(TaskRunDescriptor.NONE, attributeDef);
			// Text that is not a number is skipped. A parsed NaN always
			// counts as edited because NaN != NaN.
			double newValueNummer;
			try
			{
			    newValueNummer = Double.parseDouble(fieldNummer.getText());
			}
			catch (NumberFormatException e)
			{
			    break;
			}
			allResults.addValueAttributeModifier(newValueNummer, attributes.get(attributesIndex), location);
			if (oldValueNummer != newValueNummer)
			{
			    isEdited = true;
			}
			break;
		    case TEXT:
			String newValue;
			// The text editor is a combo box when addTextComponent found configured selection
			// options, and a formatted text field otherwise.
			if (components[locationsIndex][1 + 2 * attributesIndex] instanceof JFormattedTextField)
			{
			    JFormattedTextField fieldText = (JFormattedTextField) components[locationsIndex][1 + 2 * attributesIndex];
			    newValue = fieldText.getText();
			}
			else
			{
			    JComboBox comboBoxText = (JComboBox) components[locationsIndex][1 + 2 * attributesIndex];
			    newValue = (String) comboBoxText.getSelectedItem();
			}
			allResults.addTextAttributeModifier(newValue, attributes.get(attributesIndex), location);
			String oldValueText = overriddenAttributes.getUnmodified().getText(TaskRunDescriptor.NONE, attributeDef);
			if (!TextUtils.equals(newValue, oldValueText))
			{
			    isEdited = true;
			}
			break;
		    default:
			break;
		}
	    }
	}
	return isEdited;
    }

    public LocationAttributeEditorResults getEditorResults()
    {
	// Without a prior isEdited, results are built now and returned only if something differs,
	// otherwise null. After isEdited, the results from that call are returned without reading the
	// editors again.
	if (searchForChangesCompleted || buildEditorResults())
	    return allResults;
	else return null;
    }

    public void setDisplayLocationAttributeModifier(DisplayLocationAttributeModifier displayLocationAttributeModifier)
    {
	this.displayLocationAttributeModifier = displayLocationAttributeModifier;
    }

    public void setTitle(String title)
    {
	this.title = title;
    }

    public void addLocation(Location location)
    {
	locations.add(location);
    }

    public void addAttribute(AttributeDef attributeDef)
    {
	attributes.add(attributeDef);
    }

    private SingleModifiableLocationAttributeConfig getSingleModifiableLocationAttributeConfig(AttributeDef attributeDef)
    {
	// Needs groupId to be set; matches AttributeDef by identity and returns the first match, or
	// null if none matches.
	for (SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig : locationAttributeModifierConfig.getAttributeConfig(groupId))
	    if (singleModifiableLocationAttributeConfig.getAttributeDef() == attributeDef)
		return singleModifiableLocationAttributeConfig;
	return null;
    }

    public void run()
    {
	// Call after locations, attributes, title, groupId and displayLocationAttributeModifier are
	// set; modifiedAttributes is read from the last of these.
	SpringLayout layout = new SpringLayout();
	setLayout(layout);
	JLabel[] lableLocation = new JLabel[locations.size()];
	// index of the longest location label, used as horizontal anchor for the attribute components
	int index = 0;
	for (int i = 0; i < locations.size(); i++)
	{
	    lableLocation[i] = new JLabel(locations.get(i).getName() + ": ");
	    // Compares character counts and keeps the first longest label; for names "A" and "Berg"
	    // the labels "A: " and "Berg: " pick index 1.
	    if (lableLocation[index].getText().length() < lableLocation[i].getText().length())
	    {
		index = i;
	    }
	}
	for (int i = 0, lengthLabels = lableLocation.length; i < lengthLabels; i++)
	{
	    JLabel label = lableLocation[i];
	    // The first label hangs from the panel top and each later one from the bottom of the label
	    // above, which fixes the row positions.
	    addLocationLabel(layout, label, this, i == 0 ? this : lableLocation[i - 1], i == 0 ? SpringLayout.NORTH : SpringLayout.SOUTH);
	    add(label);
	}
	components = new JComponent[locations.size()][];
	Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = displayLocationAttributeModifier.getModifiedAttributes();
	for (int i = 0, gridLength = lableLocation.length; i < gridLength; i++)
	{
	    // Two slots per attribute: the name label, then the editor.
	    components[i] = new JComponent[attributes.size() * 2];
	    int beginComponent = 0;
	    for (int j = 0; j < attributes.size(); j++)
	    {
		AttributeDef attributeDef = attributes.get(j);
		// Optional per-attribute editor width from the layout config; Integer.MIN_VALUE means none
		// is set.
		int width = this.locationAttributeModifierLocationListLayoutConfig != null ? this.locationAttributeModifierLocationListLayoutConfig.getWidth(attributeDef.getId()) : Integer.MIN_VALUE;
		Location location = locations.get(i);
		CompoundKey<Location, AttributeDef> cka = new CompoundKey<Location, AttributeDef>(locations.get(i), attributes.get(j));
		switch (attributeDef.getType())
		{
		    case BOOLEAN:
			// Each add method fills two slots and returns the next free index.
			beginComponent = addBooleanComponent(modifiedAttributes, i, beginComponent, attributeDef, location, cka);
			break;
		    case DATETIME:
			beginComponent = addDateTimeComponent(modifiedAttributes, i, beginComponent, attributeDef, location, cka);
			break;
		    case NUMBER:
			beginComponent = addNumberComponent(modifiedAttributes, i, beginComponent, attributeDef, location, cka);
			break;
		    case TEXT:
			beginComponent = addTextComponent(modifiedAttributes, i, beginComponent, attributeDef, location, cka);
			break;
		    default:
			break;
		}
		if (width != Integer.MIN_VALUE)
		{
		    // The width goes to the editor, not to the name label, with a height of 10.
		    components[i][1 + 2 * j].setSize(new Dimension(width, 10));
		}
	    }
	    for (int com = 0; com < components[i].length; com++)
	    {
		// The first component of each row is anchored to the longest location label, so the
		// attribute columns start at the same x in every row; later components follow the previous
		// one in the row.
		JComponent component = com == 0 ? lableLocation[index] : components[i][com - 1];
		// Vertically each component lines up with its row's label: below the previous label, or at
		// the panel top for row 0.
		JComponent component1 = i == 0 ? this : lableLocation[i - 1];
		addComponent(layout, components[i][com], component, component1, i == 0 ? SpringLayout.NORTH : SpringLayout.SOUTH);
		add(components[i][com]);
	    }
	    setBorder(new TitledBorder(title));
	}
    }

    private int addTextComponent(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, int i, int beginComponent, AttributeDef attributeDef, Location location, CompoundKey<Location, AttributeDef> cka)
    {
	SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = getSingleModifiableLocationAttributeConfig(attributeDef);
	JLabel text = new JLabel(attributeDef.getName());
	components[i][beginComponent++] = text;
	String value;
	// A value already modified for this location and attribute takes precedence and is recorded in
	// allResults at once; otherwise the unmodified value is shown.
	if (modifiedAttributes.containsKey(cka))
	{
	    String displayValue = (String) modifiedAttributes.get(cka);
	    value = displayValue;
	    allResults.addTextAttributeModifier(displayValue, attributeDef, location);
	}
	else
	{
	    Attributes overriddenAttributes = location.getAttributes(Long.MAX_VALUE);
	    value = overriddenAttributes.getUnmodified().getText(TaskRunDescriptor.NONE, attributeDef);
	}
	if (singleModifiableLocationAttributeConfig != null && singleModifiableLocationAttributeConfig.getSelectionOptions() != null)
	{
	    JComboBox comboBox = new JComboBox<>(singleModifiableLocationAttributeConfig.getSelectionOptions());
	    components[i][beginComponent++] = comboBox;
	    // On a non-editable combo box, an item that is not among the options leaves the selection
	    // unchanged.
	    comboBox.setSelectedItem(value);
	}
	else
	{
	    JFormattedTextField field = new JFormattedTextField();
	    field.setColumns(6);
	    field.setText(value);
	    components[i][beginComponent++] = field;
	}
	return beginComponent;
    }

    private int addNumberComponent(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, int i, int beginComponent, AttributeDef attributeDef, Location location, CompoundKey<Location, AttributeDef> cka)
    {
	JLabel number = new JLabel(attributeDef.getName());
	components[i][beginComponent++] = number;
	double numberValue;
	if (modifiedAttributes.containsKey(cka))
	{
	    // The modified value must be a Double for this unboxing cast.
	    double displayValue = (Double) modifiedAttributes.get(cka);
	    numberValue = displayValue;
	    allResults.addValueAttributeModifier(displayValue, attributeDef, location);
	}
	else
	{
	    Attributes overriddenAttributes = location.getAttributes(Long.MAX_VALUE);
	    numberValue = overriddenAttributes.getUnmodified().getNumber(TaskRunDescriptor.NONE, attributeDef);
	}
	JFormattedTextField field = new JFormattedTextField();
	field.setColumns(6);
	// String.valueOf writes 2.0 as "2.0", which Double.parseDouble in buildEditorResults reads
	// back as the same number.
	field.setText(String.valueOf(numberValue));
	components[i][beginComponent++] = field;
	return beginComponent;
    }

    private int addBooleanComponent(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, int i, int beginComponent, AttributeDef attributeDef, Location location, CompoundKey<Location, AttributeDef> cka)
    {
	JLabel boolean_ = new JLabel(attributeDef.getName());
	components[i][beginComponent++] = boolean_;
	boolean value;
	if (modifiedAttributes.containsKey(cka))
	{
	    // The modified value must be a Boolean for this unboxing cast.
	    value = (Boolean) modifiedAttributes.get(cka);
	}
	else
	{
	    Attributes overriddenAttributes = location.getAttributes(Long.MAX_VALUE);
	    value = overriddenAttributes.getUnmodified().getBoolean(TaskRunDescriptor.NONE, attributeDef);
	}
	JCheckBox checkBox = new JCheckBox();
	checkBox.setSelected(value);
	components[i][beginComponent++] = checkBox;
	return beginComponent;
    }

    private int addDateTimeComponent(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, int i, int beginComponent, AttributeDef attributeDef, Location location, CompoundKey<Location, AttributeDef> cka)
    {
	JLabel dateTime = new JLabel(attributeDef.getName());
	components[i][beginComponent++] = dateTime;
	long dateValue;
	if (modifiedAttributes.containsKey(cka))
	{
	    dateValue = (Long) modifiedAttributes.get(cka);
	    allResults.addDateTimeAttributeModifier(dateValue, attributeDef, location);
	}
	else
	{
	    Attributes overriddenAttributes = location.getAttributes(Long.MAX_VALUE);
	    dateValue = overriddenAttributes.getUnmodified().getDateTime(TaskRunDescriptor.NONE, attributeDef);
	}
	// The spinner steps by timeStep, and the chooser shows dates in dateFormat's pattern.
	SpinnerTimeStepDateModel model = new SpinnerTimeStepDateModel(timeStep);
	FewsSpinnerDateEditor fewsSpinnerDateEditor = new FewsSpinnerDateEditor(model, dateFormat);
	JDateChooser dateChooser = new JDateChooser(null, DateUtils.toDate(dateValue), dateFormat.toPattern(), fewsSpinnerDateEditor);
	components[i][beginComponent++] = dateChooser;
	return beginComponent;
    }

    private static void addLocationLabel(SpringLayout layout, JComponent c1, JComponent container, JComponent c2, String edge)
    {
	// Location labels sit 5 px from the panel's left edge.
	layout.putConstraint(SpringLayout.WEST, c1, 5, SpringLayout.WEST, container);
	// Both branches set the same constraint; the edge argument decides whether the 8 px gap is
	// measured from c2's top (first row, where c2 is the panel) or from its bottom.
	if (edge.equals(SpringLayout.NORTH))
	{
	    layout.putConstraint(SpringLayout.NORTH, c1, 8, edge, c2);
	}
	else
	{
	    layout.putConstraint(SpringLayout.NORTH, c1, 8, edge, c2);
	}
    }

    /**
     * Places c1 5 px right of c1Label and 8 px below c2; in the first row c2 is the panel and c1
     * is placed 8 px below its top.
     */
    private static void addComponent(SpringLayout layout, JComponent c1, JComponent c1Label, JComponent c2, String edge)
    {
	layout.putConstraint(SpringLayout.WEST, c1, 5, SpringLayout.EAST, c1Label);
	if (edge.equals(SpringLayout.NORTH))
	{
	    layout.putConstraint(SpringLayout.NORTH, c1, 8, edge, c2);
	}
	else
	{
	    layout.putConstraint(SpringLayout.NORTH, c1, 8, edge, c2);
	}
    }
}
