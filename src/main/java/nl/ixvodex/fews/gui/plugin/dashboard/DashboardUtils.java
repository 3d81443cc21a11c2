package nl.ixvodex.fews.gui.plugin.dashboard;

import java.awt.Component;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.io.IniFile;

/**
 * The frames of a dashboard's desktop and the predefined dashboards file: dashboards.ini in the
 * region directory (beside user_settings.ini, which holds the user-defined dashboards), with the
 * same subjects: "Dashboard_n" (name) and "Dashboard_n_m" (class and bounds of frame m).
 */
public final class DashboardUtils
{
	public static final String DASHBOARDS_FILE_NAME = "dashboards.ini";

	private DashboardUtils()
	{}

	/**
	 * The predefined dashboards file; null when it does not exist and mustExist (an empty file,
	 * written by saveFile, when not).
	 */
	public static IniFile getDashboardIniFile(boolean mustExist)
	{
		File file = new File(FewsInstance.getRegionDir(), DASHBOARDS_FILE_NAME);
		if(mustExist && !file.exists()) return null;
		return new IniFile(file.getPath(), mustExist);
	}

	/**
	 * One above the highest n of the "Dashboard_n" subjects of the file, 0 when it has none.
	 */
	public static int getNewDashboardIntId(IniFile iniFile)
	{
		int res = 0;
		for(String subject : iniFile.getSubjects())
		{
			String[] parts = subject.split("_");
			if(parts.length != 2 || !parts[0].equalsIgnoreCase("Dashboard")) continue;
			res = Math.max(res, Integer.parseInt(parts[1]) + 1);
		}
		return res;
	}

	/**
	 * Copies the variables of the subject of one file to a subject of another (added or changed).
	 */
	public static void copySubject(IniFile fromIniFile, String fromSubject, IniFile toIniFile, String toSubject)
	{
		for(String variable : fromIniFile.getVariables(fromSubject))
			toIniFile.setValue(toSubject, variable, fromIniFile.getValue(fromSubject, variable));
	}

	/**
	 * Each frame of the desktop with the display it holds, front to back.
	 */
	public static <E extends Throwable> void forEachFrame(JDesktopPane desktopPane, BiConsumer<DashboardInternalFrame, FewsExplorerPlugin, E> consumer) throws E
	{
		for(Component component : desktopPane.getComponents())
		{
			if(!(component instanceof DashboardInternalFrame)) continue;
			DashboardInternalFrame frame = (DashboardInternalFrame) component;
			consumer.accept(frame, getPlugin(frame));
		}
	}

	/**
	 * The first frame (with its display) for which the predicate holds; null when there is none.
	 */
	public static <E extends Throwable> Box<DashboardInternalFrame, FewsExplorerPlugin> getFrameWhere(JDesktopPane desktopPane, BiPredicate<DashboardInternalFrame, FewsExplorerPlugin, E> predicate) throws E
	{
		for(Component component : desktopPane.getComponents())
		{
			if(!(component instanceof DashboardInternalFrame)) continue;
			DashboardInternalFrame frame = (DashboardInternalFrame) component;
			FewsExplorerPlugin plugin = getPlugin(frame);
			if(predicate.test(frame, plugin)) return new Box<>(frame, plugin);
		}
		return null;
	}

	private static FewsExplorerPlugin getPlugin(JInternalFrame frame)
	{
		return (FewsExplorerPlugin) frame.getRootPane().getContentPane().getComponent(0);
	}
}
