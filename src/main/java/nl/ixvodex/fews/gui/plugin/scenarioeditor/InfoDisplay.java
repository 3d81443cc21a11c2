/*
 * Vertical split pane with a message label on top and the scenario editor map's bean, inside a
 * scroll pane, below. dispose passes disposal on to the map.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

final class InfoDisplay extends JSplitPane {
	private final ScenarioEditorMap map;

	public InfoDisplay(final ScenarioEditorMap map) {
		this.map = map;

		setOrientation(VERTICAL_SPLIT);
		// Puts the divider 150 px from the top, giving the message area a fixed initial height.
		setDividerLocation(150);

		JPanel infoPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(5, 10, 1, 20);
		constraints.weightx = 0.5;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.ipadx = 10;
		infoPanel.add(
			new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Info.Message")),
			constraints
		);
		infoPanel.setBorder(null);

		JPanel infoPanelWrapper = new JPanel(new BorderLayout());
		infoPanelWrapper.add(infoPanel, BorderLayout.WEST);
		infoPanelWrapper.setBorder(null);
		// The "top" and "bottom" string constraints are the JSplitPane values for the upper and
		// lower component of a vertical split.
		add(infoPanelWrapper, "top");

		JPanel mapPanel = new JPanel(new BorderLayout());
		mapPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JScrollPane scrollPane = new JScrollPane(map.getMapBean());
		mapPanel.add(scrollPane, BorderLayout.CENTER);
		add(mapPanel, "bottom");

		setBorder(null);
	}

	public void dispose() {
		map.dispose();
	}


}
