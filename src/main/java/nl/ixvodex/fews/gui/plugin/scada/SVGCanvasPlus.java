/*
 * Extends Batik's Swing SVG canvas with a user agent that logs error reports when no SVG user
 * agent is set and otherwise passes them to the canvas's default handling.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.io.PrintWriter;
import java.io.StringWriter;

import nl.ixvodex.util.ExceptionUtils;

import org.apache.batik.bridge.UserAgent;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SVGCanvasPlus extends JSVGCanvas {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Overrides the canvas's user agent factory so that this class uses ScadaCanvasUserAgent.
	 */
	protected UserAgent createUserAgent() {
		return new ScadaCanvasUserAgent();
	}

	protected class ScadaCanvasUserAgent extends CanvasUserAgent {
		protected ScadaCanvasUserAgent() {
			super();
		}

		public void displayError(String s) {
			if(svgUserAgent != null) super.displayError(s);
			else log.error(s);
		}

		public void displayError(Exception ex) {
			if(svgUserAgent != null) super.displayError(ex);
			else {
				StringWriter sw = new StringWriter();
								try (PrintWriter printWriter = new PrintWriter(sw)) {
									// Only the deepest cause's stack trace is logged, as one
									// string; the outer exception's own trace is left out.
									Throwable deepestCause = ExceptionUtils.getDeepestCause(ex);
									deepestCause.printStackTrace(printWriter);
								}
				String s = sw.toString();
				log.error(s);
			}
		}
	}
}
