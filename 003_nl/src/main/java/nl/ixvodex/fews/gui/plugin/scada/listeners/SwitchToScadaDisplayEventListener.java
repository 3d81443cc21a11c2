/*
 * Switches the explorer to a SCADA display instance and selects one of its panels when the
 * configured mouse button and click count match a DOM mouse event. The switch is queued on the
 * Swing event thread. If no launcher is available, it logs an error and does nothing else.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.system.FewsInstance;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public class SwitchToScadaDisplayEventListener implements EventListener {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Matched exactly against the DOM MouseEvent button code.
	 */
	private final short requiredMouseButton;
	/**
	 * Matched against the event's detail (click count), so 2 fires only on the second click of a
	 * double click.
	 */
	private final int requiredClickCount;
	private final String scadaDisplayInstanceDescriptor;
	private final String scadaPanelId;

	public SwitchToScadaDisplayEventListener(short requiredMouseButton, int requiredClickCount, String scadaDisplayInstanceDescriptor, String scadaPanelId) {
		if(requiredClickCount < 1) throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);
		if(scadaDisplayInstanceDescriptor == null) throw new IllegalArgumentException("scadaDisplayInstanceDesciptor is null");
		if(scadaPanelId == null) throw new IllegalArgumentException("scadaPanelId is null");
		this.requiredMouseButton = requiredMouseButton;
		this.requiredClickCount = requiredClickCount;
		this.scadaDisplayInstanceDescriptor = scadaDisplayInstanceDescriptor;
		this.scadaPanelId = scadaPanelId;
	}

	public void handleEvent(Event event) {
		if(event == null || !(event instanceof MouseEvent)) return;
		short button = ((MouseEvent)event).getButton();
		int detail = ((MouseEvent)event).getDetail();
		if(button == requiredMouseButton && detail == requiredClickCount) {
			goToScadaDisplayPanel();
		}
	}

	private void goToScadaDisplayPanel() {
		SwingUtilities.invokeLater(() -> {
			ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
			if (launcher == null) {
				log.error("Explorer plugin launcher unavailable");
				return;
			}
			// Launching the display instance first makes it available, so the panel can then be
			// selected within it by the same descriptor.
			launcher.launch(ScadaDisplay.class.getName(), scadaDisplayInstanceDescriptor);
			launcher.setSelectedScadaPanel(scadaDisplayInstanceDescriptor, scadaPanelId);
		});
	}
}
