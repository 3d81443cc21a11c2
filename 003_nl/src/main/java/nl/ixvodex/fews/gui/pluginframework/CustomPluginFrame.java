/*
 * Frame opened as an explorer plugin: run shows it at 400x400 and sets the alive flag that isAlive
 * reports, and closing the window disposes it.
 */
package nl.ixvodex.fews.gui.pluginframework;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.util.swing.JDisposableFrame;

public class CustomPluginFrame extends JDisposableFrame implements FewsExplorerPlugin {
	private boolean alive = false;

	@Override
	public void run(final FewsEnvironment fewsEnvironment, final String arguments) {
		setVisible(true);
		setSize(400, 400);
		alive = true;
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				dispose();
			}
		});
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void dispose() {
		// Cleared on every dispose, including the one from the window-closing listener, so isAlive
		// returns false afterwards.
		alive = false;
		super.dispose();
	}
}
