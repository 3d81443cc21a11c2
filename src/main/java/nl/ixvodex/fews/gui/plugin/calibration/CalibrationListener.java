/*
 * Callback interface whose eventLogged receives each CalibrationEvent passed to it.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.util.EventListener;

public interface CalibrationListener extends EventListener
{
	public void eventLogged(CalibrationEvent event);
}
