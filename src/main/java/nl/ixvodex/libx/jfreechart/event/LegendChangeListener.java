/*
 * Callback interface that receives LegendChangeEvent notifications through legendChanged.
 */
package nl.ixvodex.libx.jfreechart.event;

import java.util.EventListener;

public interface LegendChangeListener extends EventListener {
    void legendChanged(LegendChangeEvent event);
}
