package nl.ixvodex.libx.jfreechart;

/**
 * Listener interface if user interacts with Reset zoom context menu.
 *
 */
public interface ChartPanelListener {

	/**
	 * Called before the panel applies its own reset for the same command.
	 */
	void fireZoomResetBoth();

	void fireZoomResetRange();

	void fireZoomResetDomain();

}
