/*
 * Hosts a plugin panel in its own top-level window and passes the plugin calls through to it. The
 * constructor requires the plugin to be a Swing component and places it in the centre of the
 * frame. It also takes the title and icon from the plugin when the plugin provides them. Calling
 * run starts the plugin, sizes and shows the frame, then starts a 300 ms timer. The timer copies
 * changed titles and icons onto the frame and closes it once the plugin is no longer alive.
 */
package nl.ixvodex.fews.gui.plugin;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ImageIconProvider;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public final class FewsExplorerPluginFrame
    extends JDisposableFrame
    implements FewsExplorerPlugin
{
    private final FewsExplorerPlugin pluginPanel;

    private JFrame owner;

    private JComponent panel;

    private TitleProvider titleProvider;

    private ImageIconProvider imageIconProvider;

    private String title;

    private ImageIcon imageIcon;

    /**
     * The timer polls instead of listening, so changes appear within about 300 ms. While the frame
     * is hidden, each tick is skipped, including the liveness check.
     */
    private Timer timer = new Timer(300, new ActionListener()
    {
        public void actionPerformed(final ActionEvent e)
        {
            if(!isShowing())
                return;

            // The title is updated only when the provider returns a different object from the last
            // one applied.
            if(titleProvider.getTitle() != title)
            {
                title = titleProvider.getTitle();
                setTitle(title);
            }

            if(imageIconProvider.getImageIcon() != imageIcon)
            {
                imageIcon = imageIconProvider.getImageIcon();
                // A null icon leaves the current frame icon in place.
                if(imageIcon != null)
                    setIconImage(imageIcon.getImage());
            }

            if(pluginPanel.isAlive())
                return;

            // The plugin has finished on its own, so the frame closes, and dispose also stops this
            // timer.
            dispose();
        }
    });

    public FewsExplorerPluginFrame(final JFrame owner, final FewsExplorerPlugin pluginPanel)
    {
        if(pluginPanel == null)
            throw new IllegalArgumentException("pluginPanel == null");
        if(!(pluginPanel instanceof JComponent))
            throw new IllegalArgumentException("not a swing panel");

        this.pluginPanel = pluginPanel;

        // Plugins without these interfaces get the NONE providers, so the timer never needs a null
        // check on a provider.
        titleProvider = pluginPanel instanceof TitleProvider ? (TitleProvider)pluginPanel : TitleProvider.NONE;
        imageIconProvider = pluginPanel instanceof ImageIconProvider ? (ImageIconProvider)pluginPanel : ImageIconProvider.NONE;

        panel = (JComponent)pluginPanel;

        this.owner = owner;

        setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        title = titleProvider.getTitle();
        setTitle(title);
        imageIcon = imageIconProvider.getImageIcon();
        if(imageIcon != null)
            setIconImage(imageIcon.getImage());
        else
            setIconImages(FewsIcons.getFewsIcons());
        addWindowListener(new WindowClosingAdapter(
            event -> windowClosingListener((WindowEvent)event)
        ));
    }

    private void windowClosingListener(final WindowEvent e)
    {
        dispose();

        // Focus returns to the owner, or to the main window when there is no owner, only when the
        // plugin has really ended.
        if(pluginPanel.isAlive())
            return;

        if(owner != null)
            owner.requestFocus();
        else
            App.getMainWindow().requestFocus();
    }

    @Override
    public void run(final FewsEnvironment environment, final String arguments) throws Exception
    {
        // A maximum width at or above Short.MAX_VALUE with no preferred size is taken to mean the
        // panel wants all available space.
        if(panel.getMaximumSize().width >= Short.MAX_VALUE && !panel.isPreferredSizeSet())
        {
            // show off-screen at work area size while the plugin starts, then maximize
            final Rectangle workArea = WindowUtils.getWorkArea(this);
            setLocation(-10000, -10000);
            setSize((int)workArea.getWidth(), (int)workArea.getHeight());
            setVisible(true);
            pluginPanel.run(environment, arguments);
            setVisible(false);
            WindowUtils.centerToOwner(this);
            setExtendedState(MAXIMIZED_BOTH);
            setVisible(true);
        }
        else
        {
            pluginPanel.run(environment, arguments);
            pack();
            WindowUtils.centerToOwner(this);
            setVisible(true);
            // Without a preferred size, the frame is fixed at the size computed by pack.
            if(!panel.isPreferredSizeSet())
                setResizable(false);
        }

        panel.setVisible(true);
        timer.start();
    }

    @Override
    public boolean isAlive()
    {
        return pluginPanel.isAlive();
    }

    @Override
    public void dispose()
    {
        // The plugin may refuse to end. If it is still alive afterwards, the frame and its timer
        // stay as they are.
        pluginPanel.dispose();

        if(pluginPanel.isAlive())
            return;

        timer.stop();

        super.dispose();
    }

    @Override
    public void toFront()
    {
        // A minimised window is restored before it is centred over its owner and brought forward.
        if(getState() == ICONIFIED)
            setState(NORMAL);
        WindowUtils.centerToOwner(this);
        super.toFront();
    }

    public FewsExplorerPlugin getPluginPanel()
    {
        return pluginPanel;
    }
}
