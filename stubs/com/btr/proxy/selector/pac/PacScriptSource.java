// Stands in for PacScriptSource of proxy-vole (com.btr.proxy, not served by a registry): where the
// text of a proxy auto-config (PAC) script comes from.
package com.btr.proxy.selector.pac;

import java.io.IOException;

public interface PacScriptSource {
	String getScriptContent() throws IOException;

	boolean isScriptValid();
}
