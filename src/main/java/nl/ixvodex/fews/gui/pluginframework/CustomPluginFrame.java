/*
 * A Swing frame that runs as an explorer plugin: run shows it at 400 by 400 and marks it alive,
 * and closing the window or calling dispose clears the flag that isAlive reports.
 */
package nl.ixvodex.fews.gui.pluginframework;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;

public class CustomPluginFrame extends JFrame implements FewsExplorerPlugin{
    /**
     * False until run is called and false again after dispose.
     */
    private boolean alive = false;
    @Override
    public void run(FewsEnvironment environment, String arguments) {
        setVisible(true);
        setSize(400, 400);
        alive = true;
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Goes through the overridden dispose, which clears the alive flag and releases the frame.
                CustomPluginFrame.this.dispose();
            }
        });
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void dispose() {
        alive = false;
        super.dispose();
    }
}
