/*
 * Renders each tree node with one of six icons, chosen by whether it is a leaf, expanded or
 * collapsed, and whether its validation state is success or failure, plus a matching tool tip. The
 * default renderer first sets the label and standard icon, then the override replaces the icon
 * when a state matches.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ValidationTreeCellRenderer extends DefaultTreeCellRenderer {
    Icon mPassIcon;
    Icon mFailIcon;
    Icon mOpenPassIcon;
    Icon mOpenFailIcon;
    Icon mClosePassIcon;
    Icon mCloseFailIcon;

    public ValidationTreeCellRenderer(Icon pass, Icon fail, Icon openPass, Icon openFail, Icon closePass, Icon closeFail) {

        mPassIcon = pass;
        mFailIcon = fail;
        mOpenPassIcon = openPass;
        mOpenFailIcon = openFail;
        mClosePassIcon = closePass;
        mCloseFailIcon = closeFail;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        // This must run first: it sets text, selection colours and a default icon on this reused
        // component, which the branches below then partly override.
        super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row,
                hasFocus);

        // The value must be a ConfigurationNode, or the cast in getValidationState throws
        // ClassCastException.
        ValidationEnum validateState = getValidationState(value);

        // Set the icon and tool tip text
        if (leaf && validateState == ValidationEnum.SUCCESS) {
            setIcon(mPassIcon);
            setToolTipText("Validation Successful.");
        } else if (leaf && validateState == ValidationEnum.FAILURE) {
            setIcon(mFailIcon);
            setToolTipText("Validation Failed.");
        } else if (!leaf && expanded && validateState == ValidationEnum.SUCCESS) {
            setIcon(mOpenPassIcon);
            setToolTipText("Validation Successful.");
        } else if (!leaf && expanded && validateState == ValidationEnum.FAILURE) {
            setIcon(mOpenFailIcon);
            setToolTipText("Validation Failed.");
        } else if (!leaf && !expanded && validateState == ValidationEnum.SUCCESS) {
            setIcon(mClosePassIcon);
            setToolTipText("Validation Successful.");
        } else if (!leaf && !expanded && validateState == ValidationEnum.FAILURE) {
            setIcon(mCloseFailIcon);
            setToolTipText("Validation Failed.");
        } else {
            // The tip is cleared because one component paints every row, so a node with any other
            // state would otherwise show the previous row's tip; its icon stays the default from
            // super.
            setToolTipText(null); //no tool tip
        }

        return this;
    }

    /**
     * Subclasses can override this to read the state from another node type.
     */
    protected ValidationEnum getValidationState(Object value) {

        /*
         * This method encapsulates retrieving the validation state of an
         * object which represents a node in the tree.
         */
        ConfigurationNode node = (ConfigurationNode) value;
        return node.getValidationState();
    }
}
