/*
 * Shows one camera's video in a dialog. The video panel is built, started and stopped by an
 * accessor class that is loaded by name when VideoWindow is first initialised. Closing the dialog
 * stops playback before the window is disposed.
 */
package nl.ixvodex.fews.gui.plugin.taiwansensornet;

import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

import nl.ixvodex.util.swing.JDisposableDialog;

public class VideoWindow extends JDisposableDialog {
    private JPanel videoPanel;
    private static VideoPanelAccessor videoPanelAccessor;

    /**
     * If the accessor class cannot be found or instantiated, class initialisation fails with the
     * wrapped exception, and no VideoWindow can be created.
     */
    static
    {
        try {
            videoPanelAccessor = (VideoPanelAccessor)Class.forName("VideoPanelAccessorImpl").newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public VideoWindow(Window owner, String classId, String locationId, int cameraNumber) throws HeadlessException {
        super(owner, classId + " " + cameraNumber);
        videoPanel = videoPanelAccessor.construct(locationId, cameraNumber);
        // The default close action is disabled so that the listener below can stop the video
        // before disposing of the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent event){
                videoPanelAccessor.stop(videoPanel);
                dispose();
            }
        });
        Container container = getContentPane();
        container.add(videoPanel);
        container.setLayout(null); // Use null layout manager to position video
        // With the null layout the panel keeps this position, so its top 33 pixels lie above the
        // content area. The dialog then takes the panel's full size.
        videoPanel.setLocation(0, -33); // Shift the video panel up by a fixed offset
        setSize(videoPanel.getSize());
        videoPanelAccessor.play(videoPanel);
    }
}
