/*
 * Holds the data behind one navigator tree row: the wrapped object, its id and type, an optional
 * config file and ensemble id, plus status flags, collected messages and the icon to draw. The
 * icon starts as the type's icon and gains an invalid, unsupported or reload-required overlay as
 * the status setters run, so the order of those calls decides which marker shows. toString
 * supplies the row label and getToolTipText the hover text.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.Selectable;

public class WorkflowNavigatorTreeNode implements IconProvider, Selectable {
    private final Object object;
    private final Object id;
    private final NavigatorObjectType type;
    private final ConfigFile objectConfigFile;
    private final String ensembelId;
    private String typeName = null;
    private Icon icon = null;
    private String message = null;
    private StringBuffer messageBuffer = null;
    private boolean valid = true;
    private boolean supported = true;
    private boolean reloadRequired = false;
    private boolean selected = false;

    /**
     * object, id and type are required; the config file and ensemble id may be null.
     */
    public WorkflowNavigatorTreeNode(Object object, Object id, NavigatorObjectType type, ConfigFile objectConfigFile, String ensembleId) {
        if (object == null)
            throw new IllegalArgumentException("object == null");
        if (id == null)
            throw new IllegalArgumentException("id == null");
        if (type == null)
            throw new IllegalArgumentException("type == null");

        this.object = object;
        this.id = id;
        this.type = type;
        this.objectConfigFile = objectConfigFile;
        this.ensembelId = ensembleId;
        this.icon = this.type.getIcon();
    }

    public WorkflowNavigatorTreeNode(Object object, String id, NavigatorObjectType type, ConfigFile objectConfigFile) {
        this(object, id, type, objectConfigFile, null);
    }

    public ConfigFile getConfigFile() {
        return objectConfigFile;
    }

    public String getEnsembleId() {
        return ensembelId;
    }

    /**
     * Uses the toString of whatever id object was passed in.
     */
    public String getId() {
        return id.toString();
    }

    public NavigatorObjectType getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean getReloadRequired() {
        return reloadRequired;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Marking a node invalid always adds the invalid overlay. Marking it valid restores the plain
     * icon unless a reload is pending, in which case the reload marker stays.
     */
    public void setIsValid(boolean valid) {
        if (!valid)
            this.icon = IconStack.create(type.getIcon(), WorkflowNavigator.invalidIcon);
        else if (!reloadRequired)
            this.icon = type.getIcon();
        this.valid = valid;
    }

    /**
     * Throws once setReloadRequired has been called. For an invalid node it does nothing, leaving
     * both the icon and the supported flag unchanged.
     */
    public void setIsSupported(boolean supported) {
        if (reloadRequired)
            throw new IllegalStateException("Cannot set on (un)supported if the node still needs to be reloaded !");
        if (!valid)
            return;

        if (!supported)
            this.icon = IconStack.create(type.getIcon(), WorkflowNavigator.unsupportedIcon);
        else
            this.icon = type.getIcon();
        this.supported = supported;
    }

    /**
     * Also forces valid back to true, clearing an earlier invalid state; no method shown resets
     * reloadRequired.
     */
    public void setReloadRequired() {
        this.icon = IconStack.create(type.getIcon(), WorkflowNavigator.reloadRequiredIcon);
        this.reloadRequired = true;
        this.valid = true;
    }

    public void setMessage(String message) {
        this.message = null;
        this.messageBuffer = null;
        addMessage(message);
    }

    /**
     * Null and empty input is ignored. The first message is kept as a plain string, and a buffer
     * is created only when a second one arrives; "a" then "b" gives "ab", since no separator is
     * added.
     */
    public void addMessage(String message) {
        if (message == null)
            return;
        if (message.length() == 0)
            return;

        if (messageBuffer == null && this.message == null) {
            this.message = message;
            return;
        }

        if (messageBuffer == null) {
            messageBuffer = new StringBuffer(this.message);
            this.message = null;
        }
        messageBuffer.append(message);
    }

    /**
     * Returns an empty string when no message was ever added.
     */
    public String getMessages() {
        if (message != null)
            return message;
        else if (messageBuffer != null)
            return messageBuffer.toString();
        else
            return "";
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The label is the id followed by the type's name in parentheses, or by the name set with
     * setTypeName instead; id "wf1" with typeName "Forecast" gives "wf1 (Forecast)".
     */
    public String toString() {
        if (typeName == null)
            return id +" ("+type.getName()+")";
        else
            return id +" ("+typeName+")";
    }

    /**
     * The first line is the config file's URL when there is one, otherwise the label. An object
     * that is a ToolTipProvider adds its own non-null tooltip on the next line.
     */
    public String getToolTipText() {
        StringBuffer buffer;
        if (objectConfigFile != null && objectConfigFile.getUrl() != null)
            buffer = new StringBuffer(objectConfigFile.getUrl());
        else
            buffer = new StringBuffer(this.toString());

        // get the tool tip text of object
        if (object != null && (object instanceof ToolTipProvider)) {
            String tooltip = ((ToolTipProvider)object).getToolTipText();
            if (tooltip != null) {
                buffer.append("\n");
                buffer.append(((ToolTipProvider)object).getToolTipText());
            }
        }
        return buffer.toString();
    }
}
