/*
 * Shows a full-screen Swing window that lists region directories and shortcuts, and blocks until
 * the user picks one or cancels. The constructor collects entries into regionDirs in order: a
 * fixed "Create New Shortcut..." entry, then shortcuts, then subdirectories of each root. It shows
 * their titles in the list in the same order and preselects the most recently modified entry.
 * Enter stores the selected entry and hides the window, and Escape clears it. setVisible(true)
 * returns only once the window is hidden, after which getSelected yields the choice.
 */
package nl.ixvodex.fews.util;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.gui.startup.FewsShortcutUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.KeyPressedAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

public class RegionDirChooser extends JFrame {
	/**
	 * List positions match regionDirs one-to-one, which the Enter handler relies on.
	 */
	private final JList list = new JList();
	private File[] regionDirs;
	/**
	 * Null after Escape, or after Enter with nothing selected.
	 */
	private File selected = null;

	private void keyPressedListener( KeyEvent event ) {
		int keyCode = event.getKeyCode();
		if( keyCode == KeyEvent.VK_ESCAPE ) {
			selected = null;
			setVisible( false );
		} else if( keyCode == KeyEvent.VK_ENTER ) {
			int index = list.getSelectedIndex();
			// -1 means no list selection, which yields null.
			selected = index == -1 ? null : regionDirs[index];
			setVisible( false );
		}
	}

	public RegionDirChooser( File[] rootDirs ) {
		list.addKeyListener( new IncrementalSearchKeyListener( new ListFindAction( true ) ) );
		JScrollPane scrollPane = new JScrollPane( list );
		setLayout( new BorderLayout() );
		add( scrollPane, BorderLayout.CENTER );
		ArrayBuilder<File> rv = Clasz.files.newArrayBuilder();
		// A relative path, so isAbsolute() being false marks this special entry at index 0 in
		// getTitle and getLatestTouchedRegionDir.
		rv.add( new File( "Create New Shortcut..." ) ); // Used to create a new shortcut in menu.
		// The same set goes to findShortcuts and every findRegionDirs call; set.add returning
		// false drops a directory already collected.
		HashSet<File> set = new HashSet<File>();
		FewsShortcutUtils.findShortcuts( set, rv );
		ObjectArrayUtils.forEach( rootDirs, rootDir -> findRegionDirs( rootDir, set, rv ) );
		regionDirs = rv.build();
		fillList();
		// -1 when no entry is absolute, which leaves the list without a selection.
		int index = getLatestTouchedRegionDir();
		list.setSelectedIndex( index );
		list.ensureIndexIsVisible( index );

		list.addKeyListener( new KeyPressedAdapter( event -> keyPressedListener( ( KeyEvent ) event ) ) );
		setExtendedState( JFrame.MAXIMIZED_BOTH );
		requestFocus();
		list.requestFocus();
	}

    /**
     * Showing the window blocks the calling thread, polling every 100 ms until a key handler hides
     * it. Hiding returns straight away.
     */
    public void setVisible( boolean b ) {
		super.setVisible( b );
		while( isVisible() ) ThreadUtils.sleep( 100L );
	}

	public File getSelected() {
		return selected;
	}

	private void fillList() {
		String[] names = new String[regionDirs.length];
		for( int i = 0; i < names.length; i++ )
			names[i] = getTitle( regionDirs[i] );
		list.setListData( names );
	}

    private static String getTitle( File regionDirOrShortCut ) {
		// Otherwise a directory named Rhine under /data/regions is titled "Rhine (/data/regions)".
		if( !regionDirOrShortCut.isAbsolute() ) { // not a region dir or shortcut.
            return regionDirOrShortCut.getName();
		}
		// A region dir or a shortcut.
		File regionDir = regionDirOrShortCut.isDirectory() ? regionDirOrShortCut // region dir.
				: FewsShortcutUtils.getRegionHome( regionDirOrShortCut ); // shortcut.
		assert regionDir != null;
		return regionDir.getName() + " (" + regionDir.getParent() + ')';
	}


	private static void findRegionDirs( File parentDir, final Set<File> set, ArrayBuilder<File> builder ) {
		// listFiles returns null when parentDir is not a readable directory; the root is then
		// reported in a dialog and skipped.
		File[] files = parentDir.listFiles();
		if( files == null ) {
			JOptionPane.showMessageDialog( null, "Can not find " + parentDir );
			return;
		}
		// set.add runs last in the && chain, so only directories that pass the other tests are
		// recorded as seen.
		ObjectArrayUtils.forEachWhere( files,
				dir -> dir.isDirectory() &&
				       !BaseBuildUtils.getDelftFewsJar( dir ).exists() &&
				       set.add( dir ), // filter out base builds and duplicate entries.
				builder::add
		);
	}

	private int getLatestTouchedRegionDir() {
		int rv = -1;
		// Starting at Long.MIN_VALUE lets a lastModified of 0 still be chosen.
		long latestModified = Long.MIN_VALUE;
		for( int i = 0; i < regionDirs.length; i++ ) {
			File regionDirOrShortCut = regionDirs[i];
			if( regionDirOrShortCut.isAbsolute() ) { // a region dir or a shortcut.
				File regionDir = regionDirOrShortCut.isDirectory() ? regionDirOrShortCut // region dir.
						: FewsShortcutUtils.getRegionHome( regionDirOrShortCut ); // shortcut.
				assert regionDir != null;
				long lastModified = regionDir.lastModified();
				// With >=, a tie goes to the later entry.
				if( lastModified >= latestModified ) {
					latestModified = lastModified;
					rv = i;
				}
			}
		}
		return rv;
	}

}
