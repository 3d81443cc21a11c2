/*
 * Lays out a header row above a content panel. The header row holds a label on the left and a
 * fixed, borderless toolbar on the right, and the content panel fills the remaining space. The
 * label starts hidden and appears only after setHeaderText is given non-null text. Callers add
 * their own components to the panel from getContainerPanel() and their actions to getToolBar().
 */
package nl.ixvodex.fews.util.swing;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The header panel makes it possible to add at the left a header, and at the right a toolbar.
 */
@Deprecated
public class DeprecatedHeaderPanel extends JPanel {
    /**
     * Creates new form HeaderPanel
     */
    public DeprecatedHeaderPanel() {
        initComponents();
    }

    private void initComponents() {
        containerPanel = new JPanel();
        headerPanel = new JPanel();
        headerLabel = new JLabel();
        toolBar = new JToolBar();
        // Hidden at first, even though placeholder text is set further down.
        headerLabel.setVisible(false);

        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);

        containerPanel.setLayout(containerPanelLayout);
        // The empty layout gives the container a preferred size of 388 by 185 that can shrink to 0
        // or stretch without limit.
        containerPanelLayout.setHorizontalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 388, Short.MAX_VALUE)
        );
        containerPanelLayout.setVerticalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 185, Short.MAX_VALUE)
        );

        headerLabel.setText("Header");

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setBorderPainted(false);

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        // The label takes all spare width, with a preferred width of 372, which pushes the toolbar
        // to the right edge at its preferred width.
        headerPanelLayout.setHorizontalGroup(
                headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, 
                               headerPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(headerLabel, GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Label and toolbar share one row, whose height is that of the taller of the two.
        headerPanelLayout.setVerticalGroup(
                headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(headerLabel)
        );

        GroupLayout layout = new GroupLayout(this);

        this.setLayout(layout);
        // Header and container both span the full width of this panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(containerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The header keeps its preferred height with zero gaps around it, and the container takes
        // all remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, 
                               layout.createSequentialGroup()
                                .add(0, 0, 0)
                                .add(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, 0)
                                .add(containerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }


    public JPanel getContainerPanel() {
        return containerPanel;
    }

    public void setHeaderText(String headerText) {
        headerLabel.setText(headerText);
        // Only null hides the label; an empty string keeps it visible.
        headerLabel.setVisible(headerText!=null);
    }

    public String getHeaderText() {
        return headerLabel.getText();
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * Assigned only in initComponents, which the constructor calls, so the getters never see null
     * after construction.
     */
    private JPanel containerPanel;
    private JLabel headerLabel;
    private JPanel headerPanel;
    private JToolBar toolBar;

}
