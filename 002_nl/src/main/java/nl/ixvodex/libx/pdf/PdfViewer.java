/*
 * Opens a PDF help file in Acrobat Reader or in the system's default PDF application, jumping to a
 * page when a topic id matches a bookmark title. The static initializer loads the jdic native
 * library for the platform, then finds the executable registered to open PDFs, which all instances
 * share. The constructor reads the bookmark tree into a map from title to "page=N", and showTopic
 * searches that map and passes the location to launch, falling back to the table of contents. Each
 * viewer keeps one process and destroys it before launching another.
 */
package nl.ixvodex.libx.pdf;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import nl.ixvodex.util.App;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.internal.AppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.GnomeAppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.WinAppAssociationReader;

/**
 * Uses acrobat reader to show the help file.
 */
public class PdfViewer
{
	private static final Logger log = Logger.getLogger(PdfViewer.class);
	/**
	 * Null when no Open action is registered; launch then uses the desktop's default application.
	 */
	private static File acrobatReaderExe;

	private final File file;
	private Process process = null;

	/**
	 * Bookmark title to "page=N"; stays empty when the file has no bookmarks or cannot be read.
	 */
	private Map<String, String> bookmarks = new HashMap<String, String>();

	static
	{
		// The native library must be loaded before the association readers are used by
		// getAcrobatReaderExe.
		if(SystemUtils.IS_64_BIT && SystemUtils.IS_MS_WINDOWS)
			SystemUtils.loadLibrary(PdfViewer.class.getClassLoader(), "jdic_x64");
		else
			SystemUtils.loadLibrary(PdfViewer.class.getClassLoader(), "jdic");

		acrobatReaderExe = getAcrobatReaderExe();
	}

	public PdfViewer(File file)
	{
		// Absolute path with forward slashes, used in launch commands; the bookmarks are read from
		// the path as given.
		this.file = new File(file.getAbsolutePath().replace('\\', '/'));
		// Any failure is only logged, leaving the bookmarks empty so showTopic falls back to the
		// table of contents.
		try
		{
			PdfReader pdfReader = new PdfReader(file.getPath());
			try
			{
				List root = SimpleBookmark.getBookmark(pdfReader);
				if(root == null || root.isEmpty())
				{
					log.info("Pdf help does not contain bookmarks. Help will not be context sensitive");
					return;
				}
				scanBookmarks(pdfReader, root);
			}
			finally
			{
				pdfReader.close();
			}
		}
		catch(Exception e)
		{
			log.error("Can not read pdf bookmarks from " + file, e);
		}
	}

	@SuppressWarnings({"unchecked"})
	private void scanBookmarks(PdfReader pdfReader, List bookmarkList)
	{
		// Depth first: each bookmark is recorded before its Kids are scanned.
		int count = bookmarkList.size();
		for(int i = 0; i < count; i++)
		{
			Map map = (Map) bookmarkList.get(i);
			addPageLocation(map, pdfReader);
			List kids = (List) map.get("Kids");
			if(kids != null)
			{
				scanBookmarks(pdfReader, kids);
			}
		}
	}

	@SuppressWarnings({"unchecked"})
	private void addPageLocation(Map map, PdfReader pdfReader)
	{
		String title = (String) map.get("Title");
		if(title == null) return;
		String pageLocation = getPageLocation(map, pdfReader);
		if(pageLocation == null) return;
		// On a duplicate title the later bookmark replaces the earlier one, and an error is
		// logged.
		String oldValue = bookmarks.put(title, pageLocation);
		if(oldValue == null) return;
		// Error, duplicate bookmark -> print message
		log.error("Config.Error: Duplicate bookmark  \"" + title + "\" in help file");
	}

	@SuppressWarnings({"unchecked"})
	private static String getPageLocation(Map map, PdfReader pdfReader)
	{
		// The first token of the Page value is the page number: "12 XYZ 0 800 0" gives "page=12";
		// a non-numeric first token skips the bookmark.
		String page = (String) map.get("Page");
		if(page == null) return null;
		String[] items = TextUtils.split(page, ' ', '"');
		int pageNr;
		try
		{
			pageNr = Integer.parseInt(items[0]);
		}
		catch(NumberFormatException e)
		{
			return null;
		}
		return "page=" + pageNr;
	}

	public void showTopic(Window parent, int helpFileContext, String helpFileHelpId)
	{
		if(bookmarks.isEmpty())
		{
			showTableOfContents(parent); // No bookmarks available
			return;
		}
		// Tries the id in parentheses first, so a title with "(H42)" matches before any bare
		// occurrence of "H42" elsewhere, then the bare id.
		String pageLocation = findPageLocation('(' + helpFileHelpId + ')');
		if(pageLocation == null && helpFileHelpId != null)
		{
			pageLocation = findPageLocation(helpFileHelpId);
		}
		if(pageLocation == null)
		{
			if(helpFileHelpId != null && log.isInfoEnabled())
				log.info("None of the bookmark titles contains the topic id \"" + helpFileHelpId + "\"\n" + file);
			showTableOfContents(parent);
			return;
		}
		launch(pageLocation);
	}

	/**
	 * Case-insensitive substring match over titles; when several match, the first in the map's
	 * iteration order is kept and the ambiguity is logged.
	 */
	private String findPageLocation(String searchString)
	{
		String pageLocation = null;
		for(Map.Entry<String, String> entry : bookmarks.entrySet())
		{
			String title = entry.getKey();
			if(!TextUtils.containsIgnoreCase(title, searchString))
				continue;
			if(pageLocation != null)
			{
				if(log.isInfoEnabled())
				{
					log.info("More than one bookmark title contains the topic id \"" + searchString + "\"\n" + file);
				}
				return pageLocation; // take first occurrence
			}
			pageLocation = entry.getValue();
		}
		return pageLocation;
	}

	public void showTableOfContents(Window window)
	{
		// The window argument is not used.
		launch("");
	}

	public void launch(String pageLocation)
	{
		String[] command;
		// Without a registered reader the desktop opens the file; any failure shows an error
		// dialog.
		if(acrobatReaderExe == null)
		{
			// open with the default application
			try
			{
				Desktop.getDesktop().open(file);
			}
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(App.getMainWindow(), "Acrobat Reader not installed", "Error", JOptionPane.ERROR_MESSAGE);
			}
			return;
		}

		String acrobatName = acrobatReaderExe.getPath();

		// Paths containing "acro" in any case get Acrobat's open parameters, such as
		// "page=12=OpenActions"; other readers only get the file.
		if(acrobatName.toLowerCase().contains("acro"))
			command = new String[]{acrobatName, "/A", pageLocation + "=OpenActions", "/N", file.getPath()};
		else
			command = new String[]{acrobatName, file.getPath()};
		// Only one reader process per viewer is kept.
		if(process != null) process.destroy();
		try
		{
			process = Runtime.getRuntime().exec(command);
		}
		catch(IOException e)
		{
			JOptionPane.showMessageDialog(App.getMainWindow(), "Can not launch acrobat reader", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private static File getAcrobatReaderExe()
	{
		final List<Action> list;
		if(SystemUtils.IS_MS_WINDOWS)
		{
			AppAssociationReader winReader = new WinAppAssociationReader();
			list = winReader.getActionListByFileExt(".pdf");
		}
		else
		{
			AppAssociationReader gnomeReader = new GnomeAppAssociationReader();
			list = gnomeReader.getActionListByMimeType("application/pdf");
		}

		if(list == null) return null;
		Action action = getOpenAction(list);
		if(action == null) return null;

		final String command = action.getCommand();
		// Split on spaces, honoring double quotes so a quoted path with spaces stays one token;
		// that first token is taken as the executable.
		final String[] commands = TextUtils.split(command, ' ', '"');
		return new File(commands[0]);
	}

	private static Action getOpenAction(List<Action> list)
	{
		// Returns the first action whose verb is "Open", ignoring case.
		for(Action listAction : list)
		{
			if(listAction.getVerb().equalsIgnoreCase("Open"))
				return listAction;
		}
		return null;
	}
}
