// Stands in for CefSettings of JCEF (Java Chromium Embedded Framework; no registry serves a JCEF
// that loads from the JCEF folder of a region): the settings the browser panel sets.
package org.cef;

public class CefSettings {
	public boolean windowless_rendering_enabled = true;
	public String log_file = null;
	public int remote_debugging_port = 0;
}
