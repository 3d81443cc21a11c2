/*
 * Groups several actions under one title. Validation covers every child. The group is actionable
 * when any child is, so an empty group is not. Running runs only the children that report
 * themselves actionable, in array order.
 */
package nl.ixvodex.fews.common.commandline;

public final class CompoundToolAction implements CommandLineToolAction {
    private final String title;

    private final CommandLineToolAction[] toolActions;

    public CompoundToolAction(final String title, final CommandLineToolAction[] toolActions) {
        this.title = title;
        this.toolActions = toolActions.clone();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void validate() throws Exception {
        for (final CommandLineToolAction toolAction : toolActions)
            toolAction.validate();
    }

    @Override
    public boolean isActionable() throws Exception {
        for (final CommandLineToolAction toolAction : toolActions)
            if (toolAction.isActionable())
                return true;
        return false;
    }

    @Override
    public void run() throws Exception {
        // Actionability is asked again for each child at run time, so children with nothing to do
        // are skipped.
        for (final CommandLineToolAction action : toolActions)
            if (action.isActionable())
                action.run();
    }

}
