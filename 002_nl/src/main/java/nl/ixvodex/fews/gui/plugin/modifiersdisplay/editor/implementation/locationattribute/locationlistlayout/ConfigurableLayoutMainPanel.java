/*
 * Builds the location-attribute editor from a configured template. Each layout id in the template
 * becomes a sub panel, either a location list or a table, and the sub panels are arranged in
 * columns inside a scroll pane with two read-only text fields below it. The constructor only
 * stores its inputs, and run() does all of the building. run() must be called before the other
 * methods, because they iterate over subPanels. State, edit and result calls are passed on to
 * every sub panel, and their results are merged into one LocationAttributeEditorResults.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeModifierMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.TableLayoutPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierLocationListLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTableLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTemplate;
import nl.ixvodex.fews.system.data.config.region.Locations;

import org.apache.log4j.Logger;

public class ConfigurableLayoutMainPanel extends JPanel implements LocationAttributeModifierMainPanel
{
	private static final Logger log = Logger.getLogger(ConfigurableLayoutMainPanel.class);
	/**
	 * Shared empty array given to placeholder panels, so their getPreferredSize finds no other
	 * panels in their column and returns width 0.
	 */
	public static final ConfigurableLayoutSubPanel[] CONFIGURABLE_LAYOUT_SUB_PANELS = new ConfigurableLayoutSubPanel[0];
	/**
	 * Set by run() and null before it.
	 */
	private ConfigurableLayoutSubPanel[] subPanels = null;
	private DisplayLocationAttributeModifier locationAttributeModifier = null;
	private LocationAttributeModifierConfig config = null;
    private final FewsEnvironment environment;

    public ConfigurableLayoutMainPanel( DisplayLocationAttributeModifier locationAttributeModifier, LocationAttributeModifierConfig config, final FewsEnvironment environment )
	{
		this.locationAttributeModifier = locationAttributeModifier;
		this.config = config;
        this.environment = environment;
    }

	public void run()
	{
		createListLayout( config );
	}

	public void setStateSelectionStartTime( long selectionStartTime )
	{
		for ( ConfigurableLayoutSubPanel panel : subPanels )
		{
			panel.setStateSelectionStartTime( selectionStartTime );
		}
	}

	/**
	 * Stops at the first edited sub panel, so isEdited is not called on the panels after it. For a
	 * LocationListLayoutPanel, that leaves its searchForChangesCompleted flag false, which changes
	 * what its getEditorResults returns.
	 */
	public boolean isEdited()
	{
		for ( ConfigurableLayoutSubPanel panel : subPanels )
		{
			if ( panel.isEdited() )
				return true;
		}
		return false;
	}

	public EditorResults getEditorResults()
	{
		LocationAttributeEditorResults results = new LocationAttributeEditorResults();
		// A sub panel that returns null has nothing to report and is skipped.
		for ( ConfigurableLayoutSubPanel panel : subPanels )
		{
			LocationAttributeEditorResults editorResults = panel.getEditorResults();
			if ( editorResults != null )
				LocationAttributeEditorUtil.addResults( results, editorResults );
		}
		return results;
	}

	/**
	 * Lays the sub panels out column by column. Template rows and columns are 1-based, and
	 * getPanel(r, c) gives a sub panel index, or -1 for an empty cell. Each column panel gets a
	 * preferred size of widest sub panel + 10 by the sum of (height + 10), plus 10. For example,
	 * sub panels of 200x100 and 300x50 give 310x180. The merged panel is the sum of the column
	 * widths by the tallest column.
	 */
	private static JPanel mergeSubPanels( ConfigurableLayoutSubPanel[] subPanels, LocationAttributeModifierTemplate template )
	{
		int rows = template.rowCount();
		int columns = template.columnCount();
		JPanel mergedPanel = new JPanel();
		SpringLayout mergedPanelLayout = new SpringLayout();
		mergedPanel.setLayout( mergedPanelLayout );
		JPanel[] columPanels = new JPanel[columns];
		int totalPreferredHeightOfAllColumPanels = 0;
		int totalPreferredWidthOfAllColumPanels = 0;
		for ( int c = 1; c <= columns; c++ )
		{
			columPanels[c-1] = new JPanel();
			JPanel columPanel = columPanels[c-1];
			SpringLayout columPanelLayout = new SpringLayout();
			columPanel.setLayout( columPanelLayout );

			int biggestSubPanelWidthPerColum = 0;
			int totalSubPanelheightPerColum = 0;
			JPanel previousSubPanel = null;
			for (int r = 1; r <= rows; r++)
			{
				int subPanelIndex = template.getPanel( r, c );
				if ( subPanelIndex == -1 )
					continue;

				JPanel subPanel = (JPanel)subPanels[subPanelIndex];
				columPanelLayout.putConstraint( SpringLayout.WEST, subPanel, 5, SpringLayout.WEST, columPanel );
				if ( previousSubPanel == null )
					columPanelLayout.putConstraint( SpringLayout.NORTH, subPanel, 8, SpringLayout.NORTH, columPanel );
				else
				{
					// Placed below the nearest filled cell above it in this column; empty cells
					// are skipped.
					columPanelLayout.putConstraint( SpringLayout.NORTH, subPanel, 8, SpringLayout.SOUTH, previousSubPanel );
				}
				columPanel.add(subPanel);
				previousSubPanel = subPanel;
				// Reading the preferred size here is why every sub panel must already exist: a
				// LocationListLayoutPanel takes its width from all panels in its column in the
				// shared array.
				Dimension subPanelSize = subPanel.getPreferredSize();
				totalSubPanelheightPerColum += subPanelSize.getHeight() + 10;
				if ( subPanelSize.getWidth() > biggestSubPanelWidthPerColum )
					biggestSubPanelWidthPerColum = (int)subPanelSize.getWidth();
			}
			// Columns sit side by side, each 5 px east of the one before, and all are aligned 5 px
			// below the top.
			if ( c == 1 )
				mergedPanelLayout.putConstraint( SpringLayout.WEST, columPanel, 5, SpringLayout.WEST, mergedPanel );
			else
				mergedPanelLayout.putConstraint( SpringLayout.WEST, columPanel, 5, SpringLayout.EAST, columPanels[c-2] );
			mergedPanelLayout.putConstraint( SpringLayout.NORTH, columPanel, 5, SpringLayout.NORTH, mergedPanel );
			mergedPanel.add(columPanel);
			Dimension columPanelSize = new Dimension(biggestSubPanelWidthPerColum + 10, totalSubPanelheightPerColum + 10);
			columPanel.setPreferredSize(columPanelSize);

			if ( columPanelSize.getHeight() > totalPreferredHeightOfAllColumPanels )
				totalPreferredHeightOfAllColumPanels = (int)columPanelSize.getHeight();
			totalPreferredWidthOfAllColumPanels += columPanelSize.getWidth();
		}
		mergedPanel.setPreferredSize( new Dimension(totalPreferredWidthOfAllColumPanels, totalPreferredHeightOfAllColumPanels) );

		return mergedPanel;
	}

	/**
	 * Creates one sub panel per template layout, at the layout's index, and calls run() on each
	 * right after its slot is filled. Each panel receives subPanels while the array is still being
	 * filled, so it may only read the array later, as getPreferredSize does when mergeSubPanels
	 * calls it. A layout id that is neither a location-list nor a table config is logged and gets
	 * a placeholder.
	 */
	private ConfigurableLayoutSubPanel[] createPanels( LocationAttributeModifierConfig config, LocationAttributeModifierTemplate template, ModifiableLocations modifiableLocations, JTextField startTimeInTextField, JTextField endTimeInTextField )
	{
		ConfigurableLayoutSubPanel[] subPanels = new ConfigurableLayoutSubPanel[template.layoutCount()];

		for ( int i = 0; i < template.layoutCount(); i++ )
		{
			String id = template.getLayoutId( i );
			int column = template.getColumn( i );

			if ( config.isLocationListLayoutConfig(id) )
			{
				LocationAttributeModifierLocationListLayoutConfig cfg = config.getLocationListLayoutConfig( id );
				// The attributes added next are looked up by id in the region's attribute
				// definitions.
				LocationListLayoutPanel panel = new LocationListLayoutPanel( config, subPanels, column );
                panel.setDisplayLocationAttributeModifier( locationAttributeModifier );
				panel.setGroupId( cfg.getModifierGroupId() );
				panel.setTitle(cfg.getTitle());
				for (int j = 0; j < cfg.getAttributeCount(); j++)
				{
					panel.addAttribute( environment.getRegionConfig().getAttributeDefs().get( cfg.getAttributeId( j ) ) );
				}
                Locations locations = modifiableLocations.getLocationsForGroup( cfg.getModifierGroupId() );
                // When the group has no locations, the panel configured above is discarded and a
                // placeholder takes its slot.
                if ( locations == null )
                {
                    addEmptyPanel(config, subPanels, i, column);
                }
                else
                {
                    for (int j = 0; j < locations.size(); j++)
                        panel.addLocation(locations.get(j));
                    subPanels[i] = panel;
                }
			}

			else if ( config.isTableLayoutConfig( id ))
			{
				LocationAttributeModifierTableLayoutConfig config2 = config.getTableLayoutConfig( id );
				// Table panels get a new empty attribute time series and the two feedback text
				// fields; list panels receive neither.
				TableLayoutPanel panel = new TableLayoutPanel( new AttributeTimeSeries( new HashMap<>() ), modifiableLocations, config2.getModifierGroupId(), config, locationAttributeModifier, column, subPanels, startTimeInTextField, endTimeInTextField, config2.isLocationsAreColumnOriented(), environment );
				for (int j = 0; j < config2.getAttributeCount(); j++)
				{
					panel.addAttribute( environment.getRegionConfig().getAttributeDefs().get( config2.getAttributeId( j ) ) );
				}
				panel.setTitle(config2.getTitle());
				subPanels[i] = panel;
			}

            else // error in config file
            {
                log.error( "Unknown layout id:" + id );
                addEmptyPanel( config, subPanels, i, column );
            }

			// Runs whichever panel ended up in slot i, including a placeholder.
			subPanels[i].run();
		}
		return subPanels;
	}

    /**
     * Placeholder for a layout that cannot be built: it is titled "config error", uses group
     * "none" and has no locations, so its run() adds no rows. It gets the shared empty array
     * instead of subPanels, so it takes no part in its column's width.
     */
    private void addEmptyPanel( LocationAttributeModifierConfig config, ConfigurableLayoutSubPanel[] subPanels, int i, int column )
    {
        LocationListLayoutPanel panel = new LocationListLayoutPanel(config, CONFIGURABLE_LAYOUT_SUB_PANELS, column);
        panel.setDisplayLocationAttributeModifier( locationAttributeModifier );
        panel.setGroupId("none");
        panel.setTitle("config error");
        subPanels[i] = panel;
    }

	/**
	 * Builds the UI in one pass: the sub panels, the merged grid inside a scroll pane in the
	 * centre, and a feedback panel at the bottom that stacks the two fields.
	 */
	private void createListLayout( LocationAttributeModifierConfig config )
	{
		LocationAttributeModifierTemplate template = config.getTemplate();

		// These two 100-column fields are passed to table panels as their start and end time
		// fields; the user cannot type in them.
		JTextField northField = new JTextField(100);
		northField.setEditable(false);
		JTextField southField = new JTextField(100);
		southField.setEditable(false);

		subPanels = createPanels(config, template, this.locationAttributeModifier.getModifiableLocations(), northField, southField);

		JPanel mergedPanel = mergeSubPanels( subPanels, template );
		JScrollPane scrollPane = new JScrollPane( mergedPanel );
		scrollPane.setMaximumSize( new Dimension( 900, 300 ) );
		scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
		scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		setLayout(new BorderLayout());
		add( scrollPane, BorderLayout.CENTER);
		JPanel feedBackPanel = new JPanel();
		feedBackPanel.setLayout(new BorderLayout());
		feedBackPanel.add(northField,BorderLayout.NORTH);
		feedBackPanel.add(southField,BorderLayout.SOUTH);
		add(feedBackPanel,BorderLayout.SOUTH);
	}

}
