/*
 * Lets a component take a Swing ActionListener and later drop it again through a matching set and
 * remove pair.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import java.awt.event.ActionListener;

public interface ActionListenerConsumer {

    public void setActionListener( ActionListener actionListener );

    public void removeActionListener( ActionListener actionListener );
}
