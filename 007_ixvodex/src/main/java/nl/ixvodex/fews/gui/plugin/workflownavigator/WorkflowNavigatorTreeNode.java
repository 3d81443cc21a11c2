/*
 * Wraps one object shown in the workflow navigator tree together with its id, NavigatorObjectType,
 * optional config file and ensemble selection, and supplies the label, icon, font, tooltip and
 * messages used to draw it. The icon starts as the type's icon and is replaced by a stacked
 * overlay as setIsValid, setIsSupported and setReloadRequired change the node's status. Call order
 * matters, because a pending reload makes setIsSupported throw and an invalid node ignores it.
 * Messages accumulate through addMessage and are reset by setMessage.
 */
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
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ToolTipProvider;

public class WorkflowNavigatorTreeNode implements IconProvider, FontProvider, Selectable, Enabled
{
    private final Object object;
    private final Object id;
    private final NavigatorObjectType type;
    private final ConfigFile objectConfigFile;
    private final Font defaultFont;
    private Font font = null;

    private final EnsembleSelection ensembleSelection;
    private boolean ensembleSelectionVisibleInToString = false;

    private String typeName = null;


    private Icon icon = null;
    private String message = null;
    private StringBuffer messageBuffer = null;

    private boolean valid = true;
    private boolean supported = true;
    private boolean reloadRequired = false;
    private boolean selected = false;
    private boolean enabled = true;


    public WorkflowNavigatorTreeNode(final Object object,
    	                             final Object id,
                                     final NavigatorObjectType type,
                                     final ConfigFile objectConfigFile,
                                     final EnsembleSelection ensembleSelection,
                                     final Font font)
    {
        // Every argument except objectConfigFile is required; the config file may be null, which
        // getToolTipText handles by falling back to the node label.
        if (object == null)
        {
            throw new IllegalArgumentException("object == null");
        }
    	if (id == null)
    	{
    		throw new IllegalArgumentException("id == null");
    	}
        if (type == null)
        {
            throw new IllegalArgumentException("type == null");
        }
        if (ensembleSelection == null)
        {
            throw new IllegalArgumentException("ensembleSelection == null");
        }
        if (font == null)
        {
            throw new IllegalArgumentException("font == null");
        }
        this.object = object;
        this.id = id;
        this.type = type;
        this.objectConfigFile = objectConfigFile;
        this.ensembleSelection = ensembleSelection;
        icon = this.type.getIcon();
        this.defaultFont = font;
        this.font = defaultFont;
    }

    /**
     * Convenience form for nodes without an ensemble selection; it passes EnsembleSelection.NONE,
     * which toString does not print.
     */
    public WorkflowNavigatorTreeNode(final Object object,
                                     final String id,
                                     final NavigatorObjectType type,
                                     final ConfigFile objectConfigFile,
                                     final Font font)
    {
        this(object, id, type, objectConfigFile, EnsembleSelection.NONE, font);
    }


   public boolean isEnsembleSelectionVisibleInToString()
    {
        return ensembleSelectionVisibleInToString;
    }

    public void setEnsembleSelectionVisibleInToString(final boolean ensembleSelectionVisibleInToString)
    {
        this.ensembleSelectionVisibleInToString = ensembleSelectionVisibleInToString;
    }



    public ConfigFile getConfigFile()
    {
        return objectConfigFile;
    }


    public EnsembleSelection getEnsembleSelection()
    {
        return ensembleSelection;
    }


    /**
     * Return String representation of the id of this tree node.
     */ 
    public String getId()
    {
        return id.toString();
    }

    public NavigatorObjectType getType()
    {
        return type;
    }

    public Object getObject()
    {
        return object;
    }

    public boolean isValid()
    {
        return valid;
    }

    public boolean isSupported()
    {
        return supported;
    }


    public boolean getReloadRequired()
    {
        return reloadRequired;
    }

    public void setTypeName(final String typeName)
    {
        this.typeName = typeName;
    }

    /**
     * Marking a node invalid stacks the invalid overlay on the type icon. Marking it valid
     * restores the plain icon only when no reload is pending, so the reload overlay survives.
     */
    public void setIsValid(final boolean valid)
    {
        if (!valid){
        	icon = IconStack.create(type.getIcon(), WorkflowNavigator.invalidIcon);
        }else if (!reloadRequired) {
			icon = type.getIcon();
		}
        this.valid = valid;
    }

    public void setIsSupported(final boolean supported)
    {
        // Throws once setReloadRequired has been called. On an invalid node it returns early,
        // leaving both the icon and the supported flag unchanged.
        if (reloadRequired)
        {
            throw new IllegalStateException("Cannot set on (un)supported if the node still needs to be reloaded !");
        }
        if (!valid)
		{
			return;
		}
        if (!supported){
        	icon = IconStack.create(type.getIcon(), WorkflowNavigator.unsupportedIcon);
        }else {
			icon = type.getIcon();
		}
        this.supported = supported;
    }

    /**
     * This also forces valid to true, so a later setIsValid(true) keeps this overlay, and
     * setIsSupported then throws.
     */
    public void setReloadRequired()
    {
        icon = IconStack.create(type.getIcon(), WorkflowNavigator.reloadRequiredIcon);
    	reloadRequired = true;
    	valid = true;
    }


    /**
     * Earlier messages are cleared first, so setMessage(null) or setMessage("") leaves the node
     * with no message and getMessages returns an empty string.
     */
    public void setMessage(String message)
    {
        this.message=null;
        this.messageBuffer=null;
        addMessage(message);
    }

    /**
     * The first non-empty message is kept as a plain String. A second one moves it into a
     * StringBuffer and appends the new text with no separator, so adding "a" then "b" makes
     * getMessages return "ab". Null and empty strings are ignored.
     */
    public void addMessage(final String message)
    {
        if (message==null)  return;
        if (message.length()==0)  return;

        if ((messageBuffer==null) && (this.message==null))
        {
            this.message = message;
            return;
        }
        if (messageBuffer==null)
        {
            messageBuffer = new StringBuffer(this.message);
            this.message = null;
        }
        messageBuffer.append(message);
    }

    public String getMessages()
    {
        if (message!=null) return message;
        if (messageBuffer!=null) return messageBuffer.toString();
        return "";
    }


    public boolean isFontBold()
    {
        // Compares references: setFontBold(false) puts back the very defaultFont object, while
        // deriveFont yields a different object. So this returns true after setFontBold(true) even
        // when the default font was already bold.
        return font != defaultFont;
    }

    public void setFontBold(final boolean fontBold)
    {
        font = fontBold ? defaultFont.deriveFont(Font.BOLD) : defaultFont;
    }

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public Icon getIcon()
    {
        return icon;
    }


    public Font getFont()
    {
        return font;
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }

    @Override
    public void setSelected(final boolean selected)
    {
        this.selected = selected;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public String toString()
    {
        if (type == NavigatorObjectType.SEQUENCE)
        {
            return type.getName();
        }
        else
        {
            // Collects the parts in order: the object for PARALLEL nodes or the id otherwise, then
            // the type label or the override from setTypeName, then any partition range, then the
            // ensemble selection when its display is switched on.
            final List list = new ArrayList(3);
            if (type == NavigatorObjectType.PARALLEL)
            {
                list.add(object);
            }
            else
            {
                list.add(id);
            }

            if (typeName == null)
            {
                list.add(" (" + type.getName() + ")");
            }
            else
            {
                // WORKFLOWS nodes show an overriding type name without parentheses; every other
                // type wraps it in parentheses.
                if (type == NavigatorObjectType.WORKFLOWS)  list.add(" " + typeName);
                else                                         list.add(" (" + typeName + ")");
            }
            if (object instanceof NavigatorWorkflowPluginActivity)
            {
                final IntRange partitions = ((NavigatorWorkflowPluginActivity)object).getActivity().getPartitions();
                // Partitions are shown unless the range is exactly the single value 1. A size-1
                // range at 1 adds nothing, a size-1 range at 3 adds 3, and a range from 2 to 5
                // adds "2...5".
                if (partitions.size() > 1 || partitions.getMinInt() != 1)
                {
                    list.add(partitions.size() == 1 ? partitions.getMinInt() : partitions.getMinInt() + "..." + partitions.getMaxInt());
                }
            }
            if (object instanceof NavigatorWorkflow)
            {
                final IntRange partitions = ((NavigatorWorkflow)object).getWorkflow().getPartitions();
                // A workflow with no partitions carries IntRange.NONE, which is skipped before its
                // bounds are read.
                if (partitions != IntRange.NONE)
                {
                    if (partitions.size() > 1 || partitions.getMinInt() != 1)
                    {
                        list.add(partitions.size() == 1 ? partitions.getMinInt() : partitions.getMinInt() + "..." + partitions.getMaxInt());
                    }
                }
            }
            if (ensembleSelectionVisibleInToString && ensembleSelection != EnsembleSelection.NONE)
            {
                list.add("(" + ensembleSelection + ")");
            }
            return TextUtils.join(list, ' ', '\0');
        }
    }




    public String getToolTipText()
    {
        final StringBuffer toolTipText;
        // Prefers the config file URL as the first line and falls back to the node label; an
        // object that provides its own non-null tooltip adds it on a following line.
        if (objectConfigFile==null || objectConfigFile.getUrl()==null) 
        {
            toolTipText = new StringBuffer(toString());
        }
        else
        {
            toolTipText = new StringBuffer(objectConfigFile.getUrl());
        }

        if (object!=null &&  object instanceof ToolTipProvider)
        {
            final ToolTipProvider toolTipProvider = (ToolTipProvider) object;
            if (toolTipProvider.getToolTip() != null)
            {
            	toolTipText.append( "\n" );
                toolTipText.append( toolTipProvider.getToolTip() );
            }
        }
        return toolTipText.toString();
    }
}
