/*
 * Shows a maximised frame that lists region directories and shortcut files, with a first entry for
 * creating a new shortcut. Calling setVisible(true) blocks the caller until OK or Cancel hides the
 * frame. refreshList scans the given directories and caches the list in a temp file, which later
 * instances read back through readList instead of scanning again. On OK the chosen index goes to a
 * second temp file and is reselected next time. Callers show the frame, then call getSelected.
 */
package nl.ixvodex.fews.util;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.gui.startup.FewsShortcutUtils;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

public class RegionDirChooser extends JDisposableFrame
{
	private final JList<String> list = new JList<>();
	/**
	 * Cache layout: an int count, then that many titles, then that many absolute paths, in the
	 * order refreshList writes and readList reads.
	 */
	private final static File listFile = new File(System.getProperty("java.io.tmpdir"), "regionDirChooser.lst");
	private final static File lastSelectedFile = new File(System.getProperty("java.io.tmpdir"), "regionDirChooser.sel");
	private String[] titles = Clasz.strings.emptyArray();
	/**
	 * Parallel to titles: row i of the list shows titles[i] for regionDirs[i]; index 0 is the
	 * relative placeholder file.
	 */
	private File[] regionDirs = Clasz.files.emptyArray();
	private final File[] dirs;
	private boolean okPressed = false;

	public RegionDirChooser(File[] dirs)
	{
		this.dirs = ObjectUtils.unsafe(dirs);

		JScrollPane pane = new JScrollPane(list);

		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
		JButtonPanel buttons = new JButtonPanel(getRootPane());
		buttons.addOkButton(this::okPressed);
		buttons.addCancelButton(e -> setVisible(false));
		buttons.addButton(e -> ExceptionUtils.uncheck(this::refreshList), "Refresh (F5)", KeyStrokes.F5);
		add(buttons, BorderLayout.SOUTH);

		// The list is loaded before the frame is shown, so a missing or unreadable cache means
		// scanning inside the constructor.
		ExceptionUtils.uncheck(this::readList);

		setSize(500, 500);
		setExtendedState(Frame.MAXIMIZED_BOTH);
		WindowUtils.centerToScreen(this);

		// A double-click acts like the OK button.
		list.addMouseListener(new MouseClickedAdapter(event -> {
			MouseEvent mouseEvent = (MouseEvent) event;
			if (mouseEvent.getClickCount() == 2)
				okPressed(null);
		}));

		list.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
	}

	private void okPressed(ActionEvent e)
	{
		// Set before the checks because okPressed is also the flag getSelected reads; it is
		// cleared again if the entry has vanished.
		okPressed = true;

		int i = list.getSelectedIndex();
		// Index 0 is the placeholder and never exists on disk, so only real entries are checked.
		if (i >= 1)
		{
			// A stale cached entry triggers a rescan and keeps the frame open for a new choice.
			if (!regionDirs[i].exists())
			{
				ExceptionUtils.uncheck(this::refreshList);
				okPressed = false;
				return;
			}
		}

		try (FastDataOutputStream out = new FastDataOutputStream(FileUtils.newBufferedOutputStream(lastSelectedFile)))
		{
			// May write -1 when nothing is selected; readList then restores no selection.
			out.writeInt(list.getSelectedIndex());
		}
		catch (IOException e1)
		{
			throw new RuntimeException(e1);
		}

		setVisible(false);
	}

	private void readList() throws IOException
	{
		if (!listFile.exists())
		{
			refreshList();
			return;
		}
		try (FastDataInputStream in = new FastDataInputStream(FileUtils.newBufferedInputStream(listFile)))
		{
			int length = in.readInt();
			this.titles = Clasz.strings.withInitial(length, in::readUTF);
			this.regionDirs = Clasz.files.withInitial(length, () -> new File(in.readUTF()));
		}
		catch (Exception e)
		{
			// Any read failure, including a truncated file, falls back to a full rescan, which
			// overwrites the cache.
			refreshList();
		}
		list.setListData(titles);

		try (FastDataInputStream in = new FastDataInputStream(FileUtils.newBufferedInputStream(lastSelectedFile)))
		{
			int selectedIndex = in.readInt();
			list.setSelectedIndex(selectedIndex);
			list.ensureIndexIsVisible(selectedIndex);
		}
		catch (Exception ignore)
		{
		}
	}

	private void refreshList() throws IOException
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Starts with the relative placeholder; getTitle and getLatestTouchedRegionDir tell it
		// apart from real entries by isAbsolute.
		ArrayBuilder<File> files = Clasz.files.newArrayBuilder();
		//noinspection SpellCheckingInspection
		files.add(new File("Create New Shortcut..."));
		// Shared with findRegionDirs so a directory already added is not added twice.
		HashSet<File> set = new HashSet<>();
		FewsShortcutUtils.findShortcuts(set, files);

		ObjectArrayUtils.forEach(dirs, dir -> findRegionDirs(dir, set, files));
		regionDirs = files.build();
		titles = Clasz.strings.newArrayFromMapped(regionDirs, RegionDirChooser::getTitle);

		list.setListData(titles);

		try (FastDataOutputStream out = new FastDataOutputStream(FileUtils.newBufferedOutputStream(listFile)))
		{
			out.writeInt(regionDirs.length);
			ObjectArrayUtils.forEach(titles, out::writeUTF);
			ObjectArrayUtils.forEach(regionDirs, dir -> out.writeUTF(dir.getAbsolutePath()));
		}
		// Selects the most recently modified region, or the placeholder at 0 when there is none
		// (-1 is clamped).
		int index = Math.max(0, getLatestTouchedRegionDir());
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
		setCursor(null);
	}

	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);

		requestFocus();
		list.requestFocus();

		// Emulates a modal dialog: showing the frame blocks this thread, polling every 100 ms
		// until okPressed or Cancel hides it.
		while (isVisible())
			ThreadUtils.sleep(100);
	}

	/**
	 * Returns null after Cancel or with no selection; index 0 yields the relative placeholder
	 * file.
	 */
	public File getSelected()
	{
		if (!okPressed) return null;
		final int i = list.getSelectedIndex();
		if (i == -1) return null;
		return regionDirs[i];
	}

	private static String getTitle(File regionDir)
	{
		if (!regionDir.isAbsolute()) // create new shortcut...
			return regionDir.getName();
		// Directories are their own region home; other entries are shortcut files resolved through
		// FewsShortcutUtils. For /data/regions/Rhine the title is "Rhine (/data/regions)".
		File regionHome = regionDir.isDirectory() ? regionDir : FewsShortcutUtils.getRegionHome(regionDir);
		assert regionHome != null;
		return regionHome.getName() + " (" + regionHome.getParent() + ")";
	}

	private static void findRegionDirs(File dir, Set<File> set, ArrayBuilder<File> files)
	{
		File[] list = dir.listFiles();
		// listFiles returns null for a missing or unreadable directory; the user is told and the
		// directory is skipped.
		if (list == null)
		{
			JOptionPane.showMessageDialog(App.getMainWindow(), "Can not find " + dir);
			return;
		}
		// set.add runs last, so only subdirectories that pass the jar check are recorded as seen.
		ObjectArrayUtils.forEachWhere(list, candidate -> candidate.isDirectory() && !BaseBuildUtils.getDelftFewsJar(candidate).exists() && set.add(candidate), files::add);
	}

	private int getLatestTouchedRegionDir()
	{
		int ind = -1;
		long latestModification = Long.MIN_VALUE;
		for (int i = 0; i < regionDirs.length; i++)
		{
			File dir = regionDirs[i];
			if (!dir.isAbsolute()) continue; // create new shortcut...
			final File regionHome = dir.isDirectory() ? dir : FewsShortcutUtils.getRegionHome(dir);
			assert regionHome != null;
			long t = regionHome.lastModified();
			// >= lets a later entry win a tie in modification time.
			if (t >= latestModification)
			{
				latestModification = t;
				ind = i;
			}
		}
		return ind;
	}
}
