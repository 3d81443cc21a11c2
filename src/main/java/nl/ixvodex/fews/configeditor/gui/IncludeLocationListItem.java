/*
 * Location list entry of the INCLUDED kind that keeps the include command it was built from, so
 * getCommand can return it; its location is taken from that command.
 */
package nl.ixvodex.fews.configeditor.gui;

import nl.ixvodex.fews.configeditor.command.IncludeLocationCommand;

public class IncludeLocationListItem extends LocationCommandListItem {
    private IncludeLocationCommand includeLocationCommand;

    public IncludeLocationListItem(IncludeLocationCommand includeLocationCommand) {
        super(includeLocationCommand.getLocation());
        this.includeLocationCommand = includeLocationCommand;
    }

    @Override
    public IncludeLocationCommand getCommand() {
        return includeLocationCommand;
    }

    @Override
    public Type getType() {
        return Type.INCLUDED;
    }
}
