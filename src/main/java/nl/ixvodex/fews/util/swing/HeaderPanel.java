package nl.ixvodex.fews.util.swing;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * A panel with an optional header area and a client area. The client area will
 * be resized to fill all available space below the header area.
 * 
 * 
 * @see JPanel
 * 
 */
public class HeaderPanel extends JPanel {

	private JLabel headerLabel;
	private JToolBar toolBar;
	private JPanel containerPanel;
	private JPanel headerPanel;

	/**
	 * Creates a header panel with an optional header area and a client area. The
	 * client area will be resized to fill all available space below the header
	 * area. The header text is "Header" by default. Call setHeaderText to set text. The
	 * header is visible by default. Call setHeaderVisible to set visibility.
	 */
	public HeaderPanel() {
		initComponents();
	}

	/**
	 * Builds the layout in code. The header row sits on top at its preferred height with no gap,
	 * and the container panel below takes all remaining height. Both span the full width.
	 */
	private void initComponents() {// GEN-BEGIN:initComponents
		containerPanel = new JPanel();
		headerPanel = new JPanel();
		headerLabel = new JLabel();
		toolBar = new JToolBar();

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// The 388 by 185 values are only the empty container's preferred size. The minimum of 0
		// and maximum of Short.MAX_VALUE let it shrink or grow freely.
		containerPanelLayout.setHorizontalGroup(containerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0,
				388, Short.MAX_VALUE));
		containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 185,
				Short.MAX_VALUE));
		headerLabel.setText("Header");

		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setBorderPainted(false);
		GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
		headerPanel.setLayout(headerPanelLayout);
		// In the header row the label stretches from a preferred 372 pixels, while the toolbar
		// keeps its preferred width at the trailing edge.
		headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				headerPanelLayout.createSequentialGroup().addContainerGap()
						.add(headerLabel, GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED)
						.add(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		headerPanelLayout.setVerticalGroup(
				headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(headerLabel));
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING).add(headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(containerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// The zero gaps keep the container directly under the header. The header's minimum,
		// preferred and maximum height are all its preferred height, so only the container absorbs
		// extra height.
		layout.setVerticalGroup(
				layout
						.createParallelGroup(GroupLayout.LEADING)
						.add(
								GroupLayout.TRAILING,
								layout.createSequentialGroup().add(0, 0, 0).add(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE).add(0, 0, 0)
										.add(containerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}// GEN-END:initComponents

	/**
	 * Subclasses put their content in this panel, not in the HeaderPanel itself, whose own layout
	 * is fixed by initComponents.
	 */
	public JPanel getContainerPanel() {
		return containerPanel;
	}

	public void setHeaderText(String text) {
		headerLabel.setText(text);
	}

	public String getHeaderText() {
		return headerLabel.getText();
	}

	public void setHeaderIcon(final Icon icon) {
		headerLabel.setIcon(icon);
	}

	public Icon getHeaderIcon() {
		return headerLabel.getIcon();
	}

	/**
	 * Only the label is hidden; the toolbar and the header row stay in the layout.
	 */
	public void setHeaderVisible(boolean b) {
		headerLabel.setVisible(b);
	}

	public boolean isHeaderVisible() {
		return headerLabel.isVisible();
	}

	public JToolBar getToolBar() {
		return toolBar;
	}
}
