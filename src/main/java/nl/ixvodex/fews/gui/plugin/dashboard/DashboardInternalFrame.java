package nl.ixvodex.fews.gui.plugin.dashboard;

import java.awt.Component;

import javax.swing.JInternalFrame;

import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TitleProvider;

/**
 * An internal frame of a dashboard's desktop holding one display (the frame's content component
 * 0). The int id is the frame's number within the dashboard, the last part of its settings subject
 * ("Dashboard_2_5" is frame 5 of dashboard 2).
 */
public class DashboardInternalFrame extends JInternalFrame
{
	public static final Clasz<DashboardInternalFrame> clasz = Clasz.get(DashboardInternalFrame.class);

	private final int intId;

	public DashboardInternalFrame(int intId)
	{
		this.intId = intId;
	}

	public int getIntId()
	{
		return intId;
	}

	/**
	 * The display added takes the frame's title: the title the user gave the frame (Rename, stored
	 * as customFrameTitle under the display's subject), else the display's own title, else the
	 * name of its class.
	 */
	@Override
	protected void addImpl(Component component, Object constraints, int index)
	{
		super.addImpl(component, constraints, index);
		if(!(component instanceof FewsExplorerPlugin)) return;
		String subject = ((FewsExplorerPlugin) component).getUserSettingsSubject();
		String title = subject == null ? null : UserSettings.getString(subject, "customFrameTitle");
		if(title == null && component instanceof TitleProvider) title = ((TitleProvider) component).getTitle();
		setTitle(title != null ? title : component.getClass().getSimpleName());
	}
}
