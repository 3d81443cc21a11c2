/*
 * Shows one camera's video in a dialog titled with the location name and camera number. The panel
 * comes from an implementation loaded by class name, which builds it, starts it, and stops it when
 * the window closes, before the dialog is disposed.
 */
package nl.ixvodex.fews.gui.plugin.taiwansensornet;

import java.awt.Container;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class VideoWindow extends JDialog {
    private static VideoPanelAccessor videoPanelAccessor;

    static {
        try {
            // Any failure to find or instantiate the implementation is rethrown unchecked, so
            // initializing this class fails and no window can be built.
            videoPanelAccessor = (VideoPanelAccessor) Class.forName("VideoPanelAccessorImpl").newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private JPanel videoPanel;

    public VideoWindow(Frame owner, String locationName, String locationId, int camera) throws HeadlessException {
        super(owner, locationName + " " + camera);

        videoPanel = videoPanelAccessor.construct(locationId, camera);
        // Closing is left to the listener below, so the panel is always stopped before the dialog
        // is disposed.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent event) {
                videoPanelAccessor.stop(videoPanel);
                dispose();
            }
        });

        Container contentPane = getContentPane();
        contentPane.add(videoPanel);
        contentPane.setLayout(null);

        // With the null layout the panel keeps its own size and this position, so its top 33
        // pixels lie above the visible content area.
        videoPanel.setLocation(0,  -33);
        setSize( videoPanel.getSize());
        videoPanelAccessor.play(videoPanel);
    }
}
