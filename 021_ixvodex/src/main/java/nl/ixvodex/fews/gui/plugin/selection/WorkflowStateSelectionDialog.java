/*
 * Builds a panel holding two read-only, single-selection tables side by side, with a button placed
 * under the right-hand table. The left table lists the names of the default region topology's
 * nodes at level 1, and the right table lists two fixed state rows. All construction happens in
 * run, which finally marks the plugin alive; dispose only clears that flag, and isAlive reports
 * it.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;

public class WorkflowStateSelectionDialog extends JPanel implements FewsExplorerPlugin
{
	/**
	 * Written only by run (set true) and dispose (set false), and read only by isAlive.
	 */
	private boolean alive;

	@Override
	public void run( FewsEnvironment environment, String arguments )
	{
		// The workflow pane gets no constraints, so SpringLayout places it at the panel's top-left
		// corner; the other two components are positioned relative to it.
		SpringLayout layout = new SpringLayout();
		setLayout( layout );

		Topology topology = environment.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
		// Each node at level 1 becomes one row, and an empty list yields a table with no rows.
		ArrayList<SegmentNode> nodes = topology.getNodesAtLevel( 1 );

		// One column per row, filled index for index, so row i holds the name of nodes.get(i)'s
		// node.
		String[][] workflowSelectionTableData = new String[nodes.size()][1];
		for ( int i = 0; i < workflowSelectionTableData.length; i++ )
		{
			workflowSelectionTableData[i][0] = nodes.get( i ).getNode().getName();
		}

		// Overriding isCellEditable makes every cell read-only, so the table is used for choosing
		// a row only.
		DefaultTableModel workflowTableModel = new DefaultTableModel( workflowSelectionTableData, new String[]{""} )
		{
			@Override
			public boolean isCellEditable( int row, int column )
			{
				return false;
			}
		};

		JTable workflowSelectionTable = new JTable( workflowTableModel );
		workflowSelectionTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		TitledBorder workflowSelectionBorder = BorderFactory.createTitledBorder( "Select workflow" );
		workflowSelectionBorder.setTitleJustification( TitledBorder.CENTER );

		JScrollPane workflowSelectionScrollPane = new JScrollPane( workflowSelectionTable );
		workflowSelectionScrollPane.setBorder( workflowSelectionBorder );
		// SpringLayout sizes components from their preferred size, so both panes are 310 by 310
		// pixels.
		workflowSelectionScrollPane.setPreferredSize( new Dimension( 310, 310 ) );
		this.add( workflowSelectionScrollPane );


		// These two rows are fixed text and do not depend on the environment or on the workflow
		// chosen.
		String[][] warmStateTableData = new String[2][1];
		warmStateTableData[0][0] = "11-03-2009";
		warmStateTableData[1][0] = "18-03-2009";

		DefaultTableModel stateTableModel = new DefaultTableModel( warmStateTableData, new String[]{""} )
		{
			@Override
			public boolean isCellEditable( int row, int column )
			{
				return false;
			}
		};

		JTable stateSelectionTable = new JTable( stateTableModel );
		stateSelectionTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		TitledBorder stateSelectionBorder = BorderFactory.createTitledBorder( "Select state" );
		stateSelectionBorder.setTitleJustification( TitledBorder.CENTER );

		JScrollPane stateSelectionScrollPane = new JScrollPane( stateSelectionTable );
		stateSelectionScrollPane.setBorder( stateSelectionBorder );
		stateSelectionScrollPane.setPreferredSize( new Dimension( 310, 310 ) );
		this.add( stateSelectionScrollPane );


		JButton loadButton = new JButton( "load" );

		// The state pane's left edge is 5 pixels past the workflow pane's right edge, i.e. x = 310
		// + 5 = 315.
		layout.putConstraint( SpringLayout.WEST, stateSelectionScrollPane, 5, SpringLayout.EAST, workflowSelectionScrollPane );
		layout.putConstraint( SpringLayout.EAST, loadButton, 0, SpringLayout.EAST, stateSelectionScrollPane );
		// The button's right edge lines up with the state pane's right edge, and its top sits 5
		// pixels below the pane, at y = 310 + 5 = 315.
		layout.putConstraint( SpringLayout.NORTH, loadButton, 5, SpringLayout.SOUTH, stateSelectionScrollPane );
		this.add( loadButton );


		// Set only after construction completes, so an exception above leaves the plugin reported
		// as not alive.
		alive = true;

	}

	@Override
	public boolean isAlive()
	{
		return alive;
	}

	@Override
	public void toFront()
	{ }

	@Override
	public void dispose()
	{
		// Only the flag changes; the panel and its components are left as they are.
		alive = false;
	}
}
