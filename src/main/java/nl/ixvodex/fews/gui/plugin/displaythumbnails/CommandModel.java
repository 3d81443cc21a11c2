/*
 * Supplies the list of command components that a caller can display.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.Component;
import java.util.List;

public interface CommandModel
{

    public List<Component> getCommands();
}
