/*
 * Reports whether an applier lets time steps move horizontally.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

public interface MovableTimeSteps {
    public abstract boolean allowHorizontalMove();

}
