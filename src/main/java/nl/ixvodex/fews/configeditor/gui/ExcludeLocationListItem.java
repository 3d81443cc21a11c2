/*
 * Location list entry of the EXCLUDED kind that keeps the exclude command it was built from, so
 * getCommand can return it; its location is taken from that command.
 */
package nl.ixvodex.fews.configeditor.gui;

import nl.ixvodex.fews.configeditor.command.ExcludeLocationCommand;

public class ExcludeLocationListItem extends LocationCommandListItem {
    private ExcludeLocationCommand excludeLocationCommand;

    public ExcludeLocationListItem(ExcludeLocationCommand includeLocationCommand) {
        super(includeLocationCommand.getLocation());
        this.excludeLocationCommand = includeLocationCommand;
    }

    @Override
    public ExcludeLocationCommand getCommand() {
        return excludeLocationCommand;
    }

    @Override
    public Type getType() {
        return Type.EXCLUDED;
    }
}
