package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.FontProvider;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ToolTipProvider;

/**
 * Implements the node of the WorkflowNavigatorTree.
 * Its properties are
 * icon, type name, object, id, config file, font, message, isValid, isSupported, reloadRequired,
 * selected, enabled.
 */
public class WorkflowNavigatorTreeNode implements IconProvider, FontProvider, Selectable, Enabled {
    /**
     * Display data for one tree entry: icon, font, type-based label, tooltip and collected
     * messages.
     */
    private final Icon invalidIcon = IconUtils.getIcon(WorkflowNavigator.class, "icons", "invalid.gif");
    private final Icon reloadRequiredIcon = IconUtils.getIcon(WorkflowNavigator.class, "icons", "reload_required.gif");
    private final Icon unsupportedIcon = IconUtils.getIcon(WorkflowNavigator.class, "icons", "unsupported.gif");
    private final Object object;
    private final Object id;
    private final NavigatorObjectType type;
    private final ConfigFile objectConfigFile; // is the file
    private final Font defaultFont;
    private Font font = null;
    private final EnsembleSelection ensembleSelection;
    private boolean ensembleSelectionVisibleInToString = false;
    private String typeName = null;
    private Icon icon = null;
    /**
     * At most one of message and messageBuffer is non-null. Both are null when there is no
     * message.
     */
    private String message = null; // single message, used until a second message is added
    private StringBuffer messageBuffer = null; // used once more than one message is added
    private boolean valid = true; // false indicates that the node is not valid. This is set via setIsValid(boolean)
    private boolean supported = true; // this is set via setIsSupported(boolean)
    private boolean reloadRequired = false; // true once setReloadRequired() has been called
    private boolean selected = false;
    private boolean enabled = true;

    /**
     * Constructor. Assumes 'default' ensemble selection (NONE).
     * Initializes the icon (retrieved from NabigatorObjectType) and font.
     *
     * @param object             the object
     * @param id                 id of the object
     * @param type               the type which defines the kind of object
     * @param objectConfigFile      the config file
     * @param defaultFont        the default font
     */
    public WorkflowNavigatorTreeNode(Object object, String id, NavigatorObjectType type, ConfigFile objectConfigFile,
        Font defaultFont) {
        this(object, id, type, objectConfigFile, EnsembleSelection.NONE, defaultFont);
    }

    /**
     * Constructor.
     * Initializes the icon (retrieved from NabigatorObjectType) and font.
     *
     * @param object             the object
     * @param id                 id of the object
     * @param type               the type which defines the kind of object
     * @param objectConfigFile      the config file
     * @param ensembleSelection  the ensemble selection
     * @param defaultFont        the default font
     */
    public WorkflowNavigatorTreeNode(Object object, Object id, NavigatorObjectType type, ConfigFile objectConfigFile,
        EnsembleSelection ensembleSelection,Font defaultFont) {
        if (object == null) throw new IllegalArgumentException("object == null");
        if (id == null) throw new IllegalArgumentException("id == null");
        if (type == null) throw new IllegalArgumentException("type == null");
        if (ensembleSelection == null) throw new IllegalArgumentException("ensembleSelection == null");
        // objectConfigFile is the only argument allowed to be null; the root node passes null.
        if (defaultFont == null) throw new IllegalArgumentException("font == null");
        this.object = object; // can be Activity, Workflow ...
        this.id = id;
        this.type = type;
        this.objectConfigFile = objectConfigFile;
        this.ensembleSelection = ensembleSelection;
        // This may be null if the type has no icon.
        this.icon = this.type.getIcon(); // Each type has an Icon or null assigned.
        this.defaultFont = defaultFont;
        // font and defaultFont start as the same instance. isFontBold depends on that identity.
        this.font = defaultFont;
    }

    /**
     * Returns whether the descriptor should also contain the ensemble selection
     * @return ensembleSelectionVisibleInToString
     */
    public boolean isEnsembleSelectionVisibleInToString() {
        return ensembleSelectionVisibleInToString;
    }

    /**
     * Sets the descriptor, returned by toString(), to also contain the ensemble selection if set to true
     * @param ensembleSelectionVisibleInToString whether the toString() should display the ensemble selection
     */
    public void setEnsembleSelectionVisibleInToString(boolean ensembleSelectionVisibleInToString) {
        this.ensembleSelectionVisibleInToString = ensembleSelectionVisibleInToString;
    }

    /**
     * Returns the config file
     *
     * @return the config file
     */
    public ConfigFile getConfigFile() {
        return objectConfigFile;
    }

    /**
     * Returns the ensemble selection
     *
     * @return the ensemble selection
     */
    public EnsembleSelection getEnsembleSelection() {
        return ensembleSelection;
    }

    /**
     * Returns the id
     *
     * @return the id
     */
    public String getId() {
        // The first constructor takes a String id. The second accepts any Object, which is shown
        // through toString.
        return id.toString();
    }

    /**
     * Returns the type
     *
     * @return the type
     */
    public NavigatorObjectType getType() {
        return type;
    }

    /**
     * Returns the object of the node.
     *
     * @return the object
     */
    public Object getObject() {
        return object;
    }

    /**
     * isValid determines whether the node is valid if so, normal icon and normal functionality.
     *
     * @return the valid
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * isSupported determines whether the node is supported, otherwise the icon shows 'not supported'.
     *
     * @return the supported
     */
    public boolean isSupported() {
        return supported;
    }

    /**
     * Returns a boolean indicating whether the node still needs to be reloaded.
     *
     * @return boolean
     */
    public boolean getReloadRequired() {
        return reloadRequired;
    }

    /**
     * Sets the typeName.
     *
     * @param typeName is the string that overides the normal type name associated with the tree node.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Sets the validity, which determines the icon shown: invalid or normal.
     *
     * @param isValid indicates the usability of the corresponding treenode object
     */
    public void setIsValid(boolean isValid) {
        // The invalid overlay replaces any 'reload required' icon. Becoming valid again restores
        // the plain icon only when no reload is required.
        if (!isValid) {
            icon = IconStack.create(type.getIcon(), invalidIcon);
        } else {
            if (!reloadRequired) { // keep the 'reload required' icon
                icon = type.getIcon();
            }
        }
        this.valid = isValid;
    }

    /**
     * Sets wether the node is supported (else the node 'unsupported icon' will be displayed)
     *
     * @param isSupported indicates wether the treenode object is supported
     */
    public void setIsSupported(boolean isSupported) { // Set icon
        // reloadRequired is never cleared in this class, so after setReloadRequired every call
        // here throws.
        if (reloadRequired) {
            throw new IllegalStateException("Cannot set on (un)supported if the node still needs to be reloaded !");
        }
        // An invalid node returns here without storing isSupported, so isSupported() keeps its old
        // value.
        if (!valid) // invalid nodes keep their icon
                return;

        if (!isSupported) {
            icon = IconStack.create(type.getIcon(), unsupportedIcon);
        } else {
            icon = type.getIcon();
        }
        this.supported = isSupported;
    }

    /**
     * Sets the 'reload required' using the icon for 'reload required'
     */
    public void setReloadRequired() {
        // This forces valid to true without touching the stored messages.
        icon = IconStack.create(type.getIcon(), reloadRequiredIcon);
        reloadRequired = true;
        valid = true;
    }

    /**
     * Sets a message for this treenode.
     *
     * @param message the message to add
     */
    public void setMessage(String message) {
        // Passing null or "" therefore clears all messages.
        this.message = null;
        this.messageBuffer = null;
        addMessage(message);
    }

    /**
     * Adds a message for this treenode.
     *
     * @param message to add
     */
    public void addMessage(String message) {
        // Null and empty messages are ignored, so they never start a buffer.
        if (message == null) return;
        if (message.length() == 0) return;
        if (messageBuffer == null && this.message == null) {
            this.message = message;
            return; // no use having a string buffer containing 1 string.
        }
        if (messageBuffer == null) {
            // Messages are joined with no separator: adding "a" then "b" gives "ab".
            messageBuffer = new StringBuffer(this.message);
            this.message = null; // avoid duplicate messages;
        }
        messageBuffer.append(message);
    }

    /**
     * Returns the message from the buffer or message
     *
     * @return message
     */
    public String getMessages() {
        if (message != null) return message;
        if (messageBuffer != null) return messageBuffer.toString();
        return ""; // return empty string
    }

    /**
     * Indicates the use of the bold font.
     *
     * @return true if using the bold font, false otherwise
     */
    public boolean isFontBold() {
        // This is an identity comparison. deriveFont returns a new Font, so any bold setting
        // differs from defaultFont.
        return font != defaultFont;
    }

    /**
     * Sets the use of the bold font
     *
     * @param use -- true if using the bold font, false for the default font
     */
    public void setFontBold(boolean use) {
        font = use ? defaultFont.deriveFont(Font.BOLD) : defaultFont;
    }

    /**
     * Sets the tree node enabled
     *
     * @param enabled whether the tree node is presented as enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the icon
     *
     * @return icon
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Returns the font
     *
     * @return font
     */
    public Font getFont() {
        return font;
    }

    /**
     * Returns wether tree node is selected
     *
     * @return true if node is selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets wether tree node is selected
     *
     * @param selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns wether tree node is enabled
     *
     * @return true if node is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * return toString. If the typename is referenced. id = "(" + typeName + ")"
     *
     * @return description
     */
    public String toString() {
        // A sequence shows only its type name, without id or partitions.
        if (type == NavigatorObjectType.SEQUENCE) { // name is 'sequence'
            return type.getName();
        }

        List<Object> nodeDescriptors = new ArrayList<Object>(3); // len of number descriptors
        // Id
        if (type == NavigatorObjectType.PARALLEL) { // use the obj name
            // A parallel node is labelled through its object's toString instead of its id.
            nodeDescriptors.add(object);
        } else { // use the id
            nodeDescriptors.add(id);
        }
		// Type name, 'typeName' has priority.
        if (typeName == null) {
            nodeDescriptors.add(" (" + type.getName() + ")"); // name is: activity, parallel, workflow..etc
        } else { // there is a typeName
            // For the WORKFLOWS root, typeName is appended without parentheses.
            if(type == NavigatorObjectType.WORKFLOWS){
   			nodeDescriptors.add(" " + typeName);
            }
            else{
			nodeDescriptors.add(" (" + typeName + ")");
            }
        }
        if (object instanceof NavigatorWorkflowPluginActivity) {
            IntRange partitions = ((NavigatorWorkflowPluginActivity) object).getActivity().getPartitions();
            // Partitions are shown unless they are exactly the single partition 1. For example,
            // 1..1 shows nothing, 3..3 shows "3", and 2..5 shows "2...5".
            if (partitions.size() > 1 || partitions.getMinInt() != 1) {
                nodeDescriptors.add(partitions.size() == 1 ?
                    partitions.getMinInt() : partitions.getMinInt() + "..." + partitions.getMaxInt());
            }
        }
        if (object instanceof NavigatorWorkflow) {
            IntRange partitions = ((NavigatorWorkflow) object).getWorkflow().getPartitions();
            // For workflows, IntRange.NONE is also left out of the label.
            if (partitions != IntRange.NONE && (partitions.size() > 1 || partitions.getMinInt() != 1)) {
                nodeDescriptors.add(partitions.size() == 1 ?
                    partitions.getMinInt() : partitions.getMinInt() + "..." + partitions.getMaxInt());
            }
        }
        // Ensemble Selection
        if (ensembleSelectionVisibleInToString && ensembleSelection != EnsembleSelection.NONE) {
            // The ensemble selection is shown only when enabled by
            // setEnsembleSelectionVisibleInToString and not NONE.
            nodeDescriptors.add("(" + ensembleSelection + ")");
        }
		// return the added collected descriptors.
        return TextUtils.join(nodeDescriptors, ' ', '\0');
    }

    /**
     * creates text for a tooltip
     *
     * @return tooltip string
     */
    public String getToolTipText() {
        StringBuffer toolTip;
        // The config file URL, when present, takes the place of the label as the first tooltip
        // line.
        if (objectConfigFile != null && objectConfigFile.getUrl() != null) {
            toolTip = new StringBuffer(objectConfigFile.getUrl()); // obtains the url of the config.file
        } else {
            toolTip = new StringBuffer(toString());
        }
        // The object's own tooltip, if it has one, goes on a second line.
        if (object != null && object instanceof ToolTipProvider && ((ToolTipProvider) object).getToolTip() != null) {
            toolTip.append("\n");
            toolTip.append(((ToolTipProvider) object).getToolTip());
        }
        return toolTip.toString();
    }
}
