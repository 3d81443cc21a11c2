/*
 * Editor panel for one group of locations. It shows one row per location: a label, then for each
 * attribute its name and an editor chosen by type (check box for boolean, formatted text field for
 * number, combo box or text field for text). The caller adds locations and attributes and sets the
 * group, title and modifier, then calls run(), which builds the rows and fills the editors from
 * earlier modifications or from the unmodified values. isEdited and getEditorResults compare the
 * editors with the unmodified attributes and record every value in allResults. Its preferred width
 * is matched to the other panels in the same column of the array it was given.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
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
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TextUtils;

public class LocationListLayoutPanel extends JPanel implements ConfigurableLayoutSubPanel
{
	private String title = null;
	private String groupId = null;
	private DisplayLocationAttributeModifier displayLocationAttributeModifier = null;
	private final ArrayList<AttributeDef> attributes = new ArrayList<AttributeDef>();
	private final ArrayList<Location> locations = new ArrayList<Location>();
	/**
	 * One array per location row, holding label/editor pairs: the label is at index 2j and
	 * attribute j's editor at 2j + 1. Null until run().
	 */
	private JComponent[][] components = null;
	private final LocationAttributeModifierConfig locationAttributeModifierConfig;
	/**
	 * The main panel's array of all sub panels; getPreferredSize reads it to match widths within a
	 * column.
	 */
	private final ConfigurableLayoutSubPanel[] allPanels;
	private final int column;
	/**
	 * Receives a modifier for every location and attribute, changed or not, plus the earlier text
	 * and number modifications added in run().
	 */
	private final LocationAttributeEditorResults allResults = new LocationAttributeEditorResults();
	/**
	 * Set by isEdited. After that, getEditorResults returns allResults without rebuilding it and
	 * without the null check.
	 */
	private boolean searchForChangesCompleted = false;

	public LocationListLayoutPanel( LocationAttributeModifierConfig locationAttributeModifierConfig, ConfigurableLayoutSubPanel[] allPanels, int column )
	{
		this.locationAttributeModifierConfig = locationAttributeModifierConfig;
		this.allPanels = allPanels;
		this.column = column;
	}

	public int getColumn()
	{
		return this.column;
	}

	public void setGroupId( String groupId )
	{
		this.groupId = groupId;
	}

	public void setStateSelectionStartTime( long stateSelectionStartTime )
	{
		// not used for Location List
	}

	/**
	 * Width of the widest row in pixels, estimated from font metrics: label text + 30 + 6 per
	 * component + each component's estimate. For example, a 60 px label and one number attribute
	 * with a 30 px name and a digit width of 7 give 60 + 30 + 12 + 30 + 49 = 181. Needs run()
	 * first, because components is null before it.
	 */
	public int getTotalWidthPanel()
	{
		FontMetrics fm = getFontMetrics( getFont() );
		int totalWidthPanel = 0;
		for ( int i = 0; i < components.length; i++ )
		{
			JComponent[] components1 = components[i];
			int totalWidthPerComonent = fm.stringWidth( locations.get( i ).getName() + ": " ) + 30 + 6 * components1.length;

			for ( JComponent component : components1 )
			{
				totalWidthPerComonent += getWidthComponent( fm, component );
			}
			if ( totalWidthPerComonent > totalWidthPanel )
			{
				totalWidthPanel = totalWidthPerComonent;
			}
		}
		return totalWidthPanel;
	}

	/**
	 * Estimates a component's width. A label counts as its text width, and a combo box as its
	 * longest item (by character count, first one on ties) + 30. Any JTextField, including
	 * JFormattedTextField, counts as seven '1' characters, and any other component, such as a
	 * check box, counts as 0.
	 */
	private static int getWidthComponent( FontMetrics fm, JComponent component )
	{
		int widthComponent = 0;

		if ( component instanceof JLabel )
		{
			widthComponent = fm.stringWidth(((JLabel)component).getText());
		}
		else if ( component instanceof JComboBox )
		{
			JComboBox combo = (JComboBox)component;
			int longestStringIndex = 0;
			int longestStringLength = 0;
			for ( int k = 0; k < combo.getItemCount(); k++ )
			{
				String string = (String)combo.getItemAt(k);
				if ( longestStringLength < string.length())
				{
					longestStringLength = string.length();
					longestStringIndex = k;
				}
			}
			widthComponent = fm.stringWidth((String)combo.getItemAt(longestStringIndex)) + 30;
		}
		else if ( component instanceof JTextField )
		{
			widthComponent = fm.charWidth('1') * 7;
		}
		return widthComponent;
	}

	/**
	 * Width is the largest total width among the panels in allPanels with the same column, so
	 * every list panel in a column is as wide as the widest one. Height is 25 per location + 20;
	 * for example, 4 locations give 120. By the time this is called, every entry of allPanels must
	 * be non-null and already run.
	 */
	public Dimension getPreferredSize()
	{
		int largestTotalWidth = 0;
		for ( ConfigurableLayoutSubPanel allPanel : allPanels )
		{
			if ( this.column == allPanel.getColumn() )
			{
				int totalWidthPanel = allPanel.getTotalWidthPanel();
				if ( totalWidthPanel > largestTotalWidth )
					largestTotalWidth = totalWidthPanel;
			}
		}
		return new Dimension( largestTotalWidth, locations.size()*25 + 20 );
	}

	/**
	 * Besides answering, this fills allResults and marks the search as done.
	 */
	public boolean isEdited()
	{
		searchForChangesCompleted = true;
		return buildEditorResults();
	}

	/**
	 * Reads each editor at index 2j + 1 and compares it with the location's unmodified attribute
	 * at time Long.MAX_VALUE. Returns true if any value differs. Every value is added to
	 * allResults, whether it changed or not.
	 */
	private boolean buildEditorResults()
	{
		boolean changed = false;
		for (int i = 0; i < locations.size(); i++)
		{
			for ( int j = 0; j < attributes.size(); j++ )
			{
				AttributeDef attributeDef = attributes.get( j );
				long time = Long.MAX_VALUE;
				Location location = locations.get( i );
				Attributes attr = location.getAttributes( time );
				if ( attributeDef.getType() == AttributeDef.Type.BOOLEAN )
				{
					// This cast and the ones below rely on run() having created the matching
					// editor type for each attribute type.
					JCheckBox checkBox = (JCheckBox) components[i][j * 2 + 1];
					boolean isChecked = checkBox.isSelected();
					allResults.addBooleanAttributeModifier( isChecked, attributes.get( j ), location );
					if ( isChecked != attr.getUnmodified().getBoolean( TaskRunDescriptor.NONE, attributeDef ) )
						changed = true;
				}
				else if ( attributeDef.getType() == AttributeDef.Type.NUMBER )
				{
					JFormattedTextField textField = (JFormattedTextField) components[i][j * 2 + 1];
					double original = attr.getUnmodified().getNumber( TaskRunDescriptor.NONE, attributeDef );
					// An empty or non-numeric field keeps the unmodified value.
					double edited;
					try
					{
						edited =  Double.parseDouble( textField.getText() );
					}
					catch ( NumberFormatException e )
					{
						edited = original;
					}
					allResults.addValueAttributeModifier( edited, attributes.get( j ), location );
					// Exact double comparison. Since an unparsable field takes the original value,
					// it never counts as changed.
					if ( original != edited )
						changed = true;
				}
				else if ( attributeDef.getType() == AttributeDef.Type.TEXT )
				{
					String selectedText;
					// Text attributes with selection options were given a combo box in run(), and
					// the others a text field.
					if ( components[i][j * 2 + 1] instanceof JFormattedTextField )
					{
						JFormattedTextField textField = (JFormattedTextField) components[i][j * 2 + 1];
						selectedText = textField.getText();
					}
					else
					{
						JComboBox comboBox = (JComboBox) components[i][j * 2 + 1];
						selectedText = (String) comboBox.getSelectedItem();

					}
					allResults.addTextAttributeModifier( selectedText, attributes.get( j ), location );
					if ( !TextUtils.equals( selectedText, attr.getUnmodified().getText( TaskRunDescriptor.NONE, attributeDef ) ) )
						changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Without an earlier isEdited call, this builds the results now and returns null when nothing
	 * differs. After isEdited, it returns allResults even if isEdited found no change.
	 */
	public LocationAttributeEditorResults getEditorResults()
	{
		if ( !searchForChangesCompleted )
		{
			boolean somethingChanged = buildEditorResults();

			if ( !somethingChanged )
			{
				return null;
			}
		}
		return allResults;
	}

	public void setDisplayLocationAttributeModifier( DisplayLocationAttributeModifier displayLocationAttributeModifier )
	{
		this.displayLocationAttributeModifier = displayLocationAttributeModifier;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void addLocation(Location location)
	{
		locations.add( location );
	}

	public void addAttribute(AttributeDef attribute)
	{
		attributes.add(attribute);
	}

	private SingleModifiableLocationAttributeConfig getSingleModifiableLocationAttributeConfig(AttributeDef attributeDef)
	{
		// Matches the AttributeDef by reference. Returns null when the group config has no entry
		// for it.
		for ( SingleModifiableLocationAttributeConfig config : locationAttributeModifierConfig.getAttributeConfig( groupId ) )
		{
			if ( config.getAttributeDef() == attributeDef )
				return config;
		}
		return null;
	}

	/**
	 * Builds the rows in one pass. The locations, attributes, group id, title and modifier must
	 * all be set before this is called.
	 */
	public void run()
	{
		int longestStringPos = 0;
		SpringLayout springLayout = new SpringLayout();
		setLayout( springLayout );
		final JLabel[] labels = new JLabel[locations.size()];
		for (int i = 0; i < locations.size(); i++)
		{
			Location location = locations.get( i );
			labels[i] = new JLabel( location.getName() + ": " );

			// Tracks the label with the most characters; every row's first component is placed 5
			// px east of it, so the editors line up across rows.
			if ( labels[longestStringPos].getText().length() < labels[i].getText().length() )
				longestStringPos = i;
		}

		for ( int pos = 0; pos < labels.length; pos++ )
		{
			final JLabel label = labels[pos];
			// The first label is 8 px below the panel top, and each later label is 8 px below the
			// one above it.
			addLocationLabel( springLayout, label, this, pos == 0 ? this : labels[pos - 1], pos == 0 ? SpringLayout.NORTH : SpringLayout.SOUTH );
			add( label );
		}

		components = new JComponent[locations.size()][];
		// Earlier modifications keyed by location and attribute; the add methods cast the values
		// to String, Double or Boolean according to the attribute type.
		Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = displayLocationAttributeModifier.getModifiedAttributes();
		for (int i = 0; i < labels.length; i++)
		{
			components[i] = new JComponent[attributes.size() * 2];

			// k is the next free slot in the row. Each add method fills two slots and returns the
			// new k.
			for (int j = 0, k = 0; j < attributes.size(); j++)
			{
				AttributeDef attributeDef = attributes.get( j );
				Location location = locations.get( i );
				CompoundKey<Location, AttributeDef> key = new CompoundKey<Location, AttributeDef>( locations.get( i ), attributes.get( j ) );
				if ( attributeDef.getType() == AttributeDef.Type.BOOLEAN )
				{
					k = addBooleanComponent( modifiedAttributes, i, k, attributeDef, location, key );
				}
				else if ( attributeDef.getType() == AttributeDef.Type.NUMBER )
				{
					k = addNumberComponent( modifiedAttributes, i, k, attributeDef, location, key );
				}
				else if ( attributeDef.getType() == AttributeDef.Type.TEXT )
				{
					k = addTextComponent( modifiedAttributes, i, k, attributeDef, location, key );
				}
			}

			for ( int k = 0; k < components[i].length; k++ )
			{
				// Each component is placed 5 px east of the previous one (the first is east of the
				// longest label) and at the same height as its row's label.
				addComponent( springLayout, components[i][k],
									k == 0 ? labels[longestStringPos] : components[i][k - 1],
									i == 0 ? this : labels[i - 1],
									i == 0 ? SpringLayout.NORTH : SpringLayout.SOUTH );
				add(components[i][k]);
			}
			// Set inside the row loop, so a panel without locations gets no titled border.
			setBorder( new TitledBorder(BorderFactory.createEtchedBorder(), title ) );
		}
	}

	private int addTextComponent( Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, int i, int k, AttributeDef attributeDef, Location location, CompoundKey<Location, AttributeDef> key )
	{
		// The group config must list this attribute, because its selection options are read below.
		final SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = getSingleModifiableLocationAttributeConfig( attributeDef );

		JLabel label = new JLabel(attributeDef.getName());
		components[i][k++] = label;

		String selectedValue;
		// A value from an earlier modification is also recorded in allResults right away.
		if ( modifiedAttributes.containsKey( key ) )
		{
			selectedValue = (String) modifiedAttributes.get( key );
			allResults.addTextAttributeModifier( selectedValue, attributeDef, location );
		}
		else
		{
			selectedValue = location.getAttributes( Long.MAX_VALUE ).getUnmodified().getText( TaskRunDescriptor.NONE, attributeDef );
		}
		if ( singleModifiableLocationAttributeConfig.getSelectionOptions() != null )
		{
			JComboBox options = new JComboBox( singleModifiableLocationAttributeConfig.getSelectionOptions() );
			components[i][k++] = options;
			// If the value is not one of the options, a non-editable JComboBox keeps its current
			// selection.
			options.setSelectedItem( selectedValue );
		}
		else
		{
			JFormattedTextField textField = new JFormattedTextField();
			textField.setColumns( 6 );
			textField.setText( selectedValue );
			components[i][k++] = textField;
		}
		return k;
	}

	private int addNumberComponent( Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, int i, int k, AttributeDef attributeDef, Location location, CompoundKey<Location, AttributeDef> key )
	{
		JLabel label = new JLabel(attributeDef.getName());
		components[i][k++] = label;
		double selectedValue;
		if ( modifiedAttributes.containsKey( key ) )
		{
			selectedValue = (Double) modifiedAttributes.get( key );
			allResults.addValueAttributeModifier( selectedValue, attributeDef, location );
		}
		else
		{
			selectedValue = location.getAttributes( Long.MAX_VALUE ).getUnmodified().getNumber( TaskRunDescriptor.NONE, attributeDef );
		}

		JFormattedTextField textField = new JFormattedTextField();
		textField.setColumns( 6 );
		// Written with String.valueOf, for example "2.0" for 2, which Double.parseDouble reads
		// back as the same value.
		textField.setText( String.valueOf( selectedValue ) );
		components[i][k++] = textField;
		return k;
	}

	private int addBooleanComponent( Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, int i, int k, AttributeDef attributeDef, Location location, CompoundKey<Location, AttributeDef> key )
	{
		JLabel label = new JLabel(attributeDef.getName());
		components[i][k++] = label;
		boolean checkBoxValue;
		// Unlike text and number values, an earlier boolean modification is not recorded in
		// allResults here.
		if ( modifiedAttributes.containsKey( key ) )
		{
			checkBoxValue = (Boolean) modifiedAttributes.get( key );
		}
		else
		{
			checkBoxValue = location.getAttributes( Long.MAX_VALUE ).getUnmodified().getBoolean( TaskRunDescriptor.NONE, attributeDef );
		}

		JCheckBox box = new JCheckBox();
		box.setSelected( checkBoxValue );
		components[i][k++] = box;
		return k;
	}

	/**
	 * The first row ties the component to the panel's north edge with an 8 px spring. Later rows
	 * go 8 px below the south edge of verticalComponent.
	 */
	private static void addLocationLabel( SpringLayout springLayout, JComponent component, JComponent westComponent, JComponent verticalComponent, String orientation)
	{
		springLayout.putConstraint( SpringLayout.WEST, component, 5, SpringLayout.WEST, westComponent );
		springLayout.putConstraint( SpringLayout.NORTH, component, 8, orientation, verticalComponent );
	}

	/**
	 * Places the component 5 px east of westComponent's east edge, whereas addLocationLabel lines
	 * up west edges.
	 */
	private static void addComponent( SpringLayout springLayout, JComponent component, JComponent westComponent, JComponent verticalComponent, String orientation )
	{
		springLayout.putConstraint( SpringLayout.WEST, component, 5, SpringLayout.EAST, westComponent );
		springLayout.putConstraint( SpringLayout.NORTH, component, 8, orientation, verticalComponent );
	}
}
