/*
 * An explorer plugin panel that, when run, lays out two read-only, single-selection tables side by
 * side, with a load button under the second. The first table lists the names of the topology nodes
 * at level one, and the second shows a fixed list of state entries. The alive flag is set at the
 * end of run and cleared by dispose.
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

public class WorkflowStateSelectionDialog extends JPanel implements FewsExplorerPlugin {
	private boolean alive = false;
	
	@Override
	public void run(FewsEnvironment environment, String workflow) {
		//get workflow names
		SpringLayout layout = new SpringLayout();
		setLayout(layout);
		// Every node at level one is cast to SegmentNode, so a node of another type there raises
		// ClassCastException.
		ArrayList<?> topologyNodes = environment.getRegionConfig().getTopology().getNodesAtLevel(1);
		
		String[][] data = new String[topologyNodes.size()][1];
		for (int i = 0;i < data.length; i++) {
			data[i][0] = ((SegmentNode) topologyNodes.get(i)).getNode().getName();
		}
		
		// The anonymous model subclass makes every cell read-only, so the table serves only for
		// selection.
		DefaultTableModel tableModel = new DefaultTableModel(data,new String[]{""}) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TitledBorder titledBorder = BorderFactory.createTitledBorder("Select workflow");
		titledBorder.setTitleJustification(TitledBorder.CENTER);
		JScrollPane pane = new JScrollPane(table);
		pane.setBorder(titledBorder);
		pane.setPreferredSize(new Dimension(310, 310));
		add(pane);
		
		String data2[][] = {{"11-03-2009"},{"18-03-2009"}};
		tableModel = new DefaultTableModel(data2, new String[]{""}) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		titledBorder = BorderFactory.createTitledBorder("Select state");
		titledBorder.setTitleJustification(TitledBorder.CENTER);
		JScrollPane statePane = new JScrollPane(table);
		statePane.setBorder(titledBorder);
		statePane.setPreferredSize(new Dimension(310, 310));
		
		add(statePane);
		JButton button = new JButton("load");
		// SpringLayout places the state pane five pixels right of the workflow pane, and the
		// button five pixels below the state pane with its right edge aligned to it.
		layout.putConstraint(SpringLayout.WEST, statePane, 5, SpringLayout.EAST, pane);
		layout.putConstraint(SpringLayout.EAST, button, 0, SpringLayout.EAST, statePane);
		layout.putConstraint(SpringLayout.NORTH, button, 5, SpringLayout.SOUTH, statePane);
		add(button);
		alive = true;
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void toFront() {
	}

	@Override
	public void dispose() {
		alive = false;
	}
}
