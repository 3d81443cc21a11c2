package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.PeriodController;

/**
 * 
 * PeriodControllerConsumer
 *
 *         Implemented by consumers that need to get hold of the
 *         PeriodController implementation.
 * 
 */
public interface PeriodControllerConsumer {
    /**
     * Hands over the PeriodController so the consumer can change the period and valid time of the
     * display.
     */
    public void setPeriodController(PeriodController periodController);
}
