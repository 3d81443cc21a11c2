/*
 * Switches the ScadaDisplay to another panel, identified by id, when a DOM mouse event matches a
 * configured button and click count. The constructor rejects click counts below one and a null
 * display or id. handleEvent ignores non-mouse events and mismatches. It logs any exception from
 * the switch instead of letting it escape the event listener.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public final class SwitchToScadaPanelEventListener implements EventListener
{
    private static final Logger log = LogManager.getLogger();

    private final short requiredMouseButton;
    private final int requiredClickCount;
    private final ScadaDisplay scadaDisplay;
    private final String scadaPanelId;

    public SwitchToScadaPanelEventListener(short requiredMouseButton, int requiredClickCount,
                                           ScadaDisplay scadaDisplay, String scadaPanelId)
    {
        // A count below one could never match a real click, so it is rejected here.
        if (requiredClickCount < 1)
            throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);

        if (scadaDisplay == null)
            throw new IllegalArgumentException("scadaDisplay is null");

        if (scadaPanelId == null)
            throw new IllegalArgumentException("scadaPanelId is null");

        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
        this.scadaDisplay = scadaDisplay;
        this.scadaPanelId = scadaPanelId;
    }

    @SuppressWarnings("CatchGeneralClass")
    @Override
    public void handleEvent(Event event)
    {
        if (event == null || !(event instanceof MouseEvent))
            return;

        short mouseButton = ((MouseEvent) event).getButton();
        int clickCount = ((MouseEvent) event).getDetail();

        // Example: configured for button 0 with count 1, a right click or the second click of a
        // double click is ignored.
        if (mouseButton != requiredMouseButton || clickCount != requiredClickCount)
            return;

        try
        {
            // The id is passed unchecked; whether it names a panel is up to switchToScadaPanel,
            // and any exception it throws is caught below.
            scadaDisplay.switchToScadaPanel(scadaPanelId);
        }
        catch (Exception e)
        {
            log.error("Could not switch to scada panel {} {}", scadaPanelId, e);
        }
    }
}
