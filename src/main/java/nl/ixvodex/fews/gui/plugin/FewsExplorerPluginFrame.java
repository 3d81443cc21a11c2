/*
 * Hosts a plugin that is itself a Swing component in its own frame and forwards run, isAlive and
 * dispose to it. Title and icon come from the plugin when it implements TitleProvider or
 * ImageIconProvider, and otherwise from their NONE defaults. Once run has shown the frame, a 300
 * ms timer re-reads title and icon and disposes the frame as soon as the plugin reports it is no
 * longer alive. Disposing asks the plugin first, and the frame only closes if the plugin then
 * reports it is no longer alive.
 */
package nl.ixvodex.fews.gui.plugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ImageIconProvider;

/**
 * A JFrame that wraps around a FewsExplorerPlugin and forwards calls to the wrapped FewsExplorerPlugin.
 * @see FewsExplorerPlugin
 */
public final class FewsExplorerPluginFrame extends JFrame implements FewsExplorerPlugin
{
	/**
	 * Fallback frame icon used when the plugin provides none.
	 */
	private static final ImageIcon DEFAULT_ICON = (ImageIcon)FewsIcons.getIcon(39);
	private final FewsExplorerPlugin pluginPanel;
	private JFrame owner;
	private JComponent panel;
	private TitleProvider titleProvider;
	private ImageIconProvider imageIconProvider;
	private String title;
	private ImageIcon imageIcon;
	/**
	 * Runs on the event thread; it is started in run and stopped in dispose. Changes are detected
	 * by reference, so a new String with the same text still triggers setTitle.
	 */
	private Timer timer = new Timer(300, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if(titleProvider.getTitle() != title)
			{
				title = titleProvider.getTitle();
				setTitle(title);
			}
			if(imageIconProvider.getImageIcon() != imageIcon)
			{
				imageIcon = imageIconProvider.getImageIcon();
				if(imageIcon != null)
					setIconImage(imageIcon.getImage());

			}
			// Closes the frame when the plugin has ended itself.
			if (!pluginPanel.isAlive()) dispose();
		}
	});

	/**
	 * The plugin must be a JComponent because it becomes the frame's content; the frame is only
	 * sized and shown later, by run.
	 */
	public FewsExplorerPluginFrame(JFrame owner, FewsExplorerPlugin pluginPanel)
	{
		if(pluginPanel == null) throw new IllegalArgumentException("pluginPanel == null");
		if(!(pluginPanel instanceof JComponent))
			throw new IllegalArgumentException("not a swing panel");
		this.pluginPanel = pluginPanel;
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
		else if(DEFAULT_ICON != null)
			setIconImage(DEFAULT_ICON.getImage());
		JDialog.setDefaultLookAndFeelDecorated(true);
		addWindowListener(windowListener);
	}

	private final WindowAdapter windowListener = new WindowAdapter()
	{
		// If the plugin stays alive after dispose, focus is left alone; otherwise it returns to
		// the owner, or to the main window when there is no owner.
		public void windowClosing(WindowEvent e)
		{
			FewsExplorerPluginFrame.this.dispose();
			if (pluginPanel.isAlive()) return;
			if (owner != null) owner.requestFocus();
			else App.getMainWindow().requestFocus();
		}

	};

	/**
	 * The plugin runs first so that its sizes reflect its content. A maximum width of
	 * Integer.MAX_VALUE means the panel can grow, so the restore size is set to 60% of the work
	 * area and the frame is then maximized; for example, a 1920x1040 work area gives 1152x624.
	 * Otherwise the frame is packed to its preferred size.
	 */
	public void run( FewsEnvironment environment, String arguments)
	{
		pluginPanel.run(environment, arguments);
		Rectangle workArea = WindowUtils.getWorkArea();
		Dimension maximumSize = panel.getMaximumSize();
		if(maximumSize.width == Integer.MAX_VALUE)
		{
			setSize((int)(0.6 * workArea.getWidth()), (int)(0.6 * workArea.getHeight()));
			WindowUtils.centerToOwner(this);
			setExtendedState(Frame.MAXIMIZED_BOTH);
		}
		else
		{
			pack();
			WindowUtils.centerToOwner(this);
		}
		setVisible(true);
		timer.start();
	}

	public boolean isAlive()
	{
		return pluginPanel.isAlive();
	}

	/**
	 * If the plugin is still alive after being told to dispose, the frame stays open and the timer
	 * keeps polling.
	 */
	public void dispose()
	{
		pluginPanel.dispose();
		if (pluginPanel.isAlive()) return;
		timer.stop();
		super.dispose();
	}
	public void toFront()
	{
		if (getState() == Frame.ICONIFIED) setState(Frame.NORMAL);
		WindowUtils.centerToOwner(this);
		super.toFront();
	}


	public FewsExplorerPlugin getPluginPanel()
	{
		return pluginPanel;
	}
}
