/*
 * Shows the tabular config files linked to the current explorer selection as a list, and below it
 * the rows of the selected file that match the first selected location. Selection and checkbox
 * events only set two dirty flags. A background thread polls those flags every 250 ms: it rebuilds
 * the result view on its own thread and rebuilds the file list on the event thread through
 * invokeAndWait. run must be called first, since it stores the environment, builds the widgets the
 * worker reads and starts that thread; dispose clears the alive flag and stops the thread.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.dbase.DBaseResultSet;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;

public class TabularConfigFilesDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer,
    TitleProvider, FewsExplorerSelectionConsumer
{
	/**
	 * Lower half of the split; it receives every result set, empty or filled, and supplies the
	 * table model used for CSV export.
	 */
	private final TabularConfigFilesViewerPanel resultSetViewerPanel = new TabularConfigFilesViewerPanel();
	private ConfigFile configFile = ConfigFile.NONE;
	private volatile boolean alive = true;
	/**
	 * Set by list selection and by the checkbox, and cleared by the worker before it rebuilds the
	 * view, so an event that arrives during a rebuild causes one more rebuild instead of being
	 * lost.
	 */
	private final AtomicBoolean resultSetViewDirty = new AtomicBoolean(false);
	/**
	 * Set when the GUI is built or the explorer selection changes; the worker clears it and
	 * refreshes the file list in the same pass.
	 */
	private final AtomicBoolean fileListDirty = new AtomicBoolean(false);
	private FewsEnvironment environment = null;

	private final DefaultListModel<String> configFileNamesModel = new DefaultListModel();
	/**
	 * Kept parallel to configFileNamesModel: entry i here is the file whose name is element i of
	 * the model, so a JList index maps straight back to a ConfigFile.
	 */
	private final List<ConfigFile> configFileList = new ArrayList<>();
	private JList<String> fileNameList = null;
	private Locations locations = Location.NONE;
	private Parameters parameters = Parameter.NONE;
	private Qualifiers qualifiers = Qualifier.NONE;
	/**
	 * Written by the checkbox on the event thread and read by the worker, which passes it to the
	 * viewer as the force-update flag.
	 */
	private boolean showModifiedValues = false;
	protected static final Messages MESSAGES = Messages.initLanguage(TabularConfigFilesDisplay.class.getPackage()
		.getName(), "messages");

	/**
	 * Ignores intermediate events while a selection is still being adjusted, so only the final
	 * selection marks the view dirty.
	 */
	private final ListSelectionListener fileListSelectionListener = e -> {
		if (e.getValueIsAdjusting())
			return;
		resultSetViewDirty.set(true);
	};

	// background worker that refreshes the file list and the result set view when they are marked dirty
	private final Thread resultSetDirtyLocationAttributesDisplayThread = new Thread( "_LocationAttributesDisplay.resultSetDirtyLocationAttributesDisplayThread" )
	{
		@Override
		public void run()
		{
			while (true)
			{
				// Each pass handles a pending view update before a pending file-list update; the
				// list rebuild reselects an entry, which fires the selection listener, so the
				// matching view update comes on the next pass, about 250 ms later.
				boolean updateFiles = fileListDirty.getAndSet(false);
				if (resultSetViewDirty.getAndSet(false))
					updateResultSet(showModifiedValues);
				// Checked after the view update and before the list rebuild, so once alive is
				// false a pass ends without touching the file list.
				if (!alive)
					return;
				try
				{
					// The list and its model are rebuilt on the event thread; the worker waits.
					if (updateFiles)
						SwingUtilities.invokeAndWait(TabularConfigFilesDisplay.this::updateFileList);
				}
				catch (InterruptedException e)
				{
					return;
				}
				catch (InvocationTargetException e)
				{
					// A failure inside updateFileList ends the worker thread with this exception.
					throw new IllegalStateException(e.getCause());
				}
				try
				{
					Thread.sleep(250);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	};

	@Override
	public void run(FewsEnvironment environment, String argument) throws Exception
	{
		this.environment = environment;
		configureGui(environment);
		// Started only after configureGui, because the loop reads fileNameList and the environment
		// that this method sets up.
		resultSetDirtyLocationAttributesDisplayThread.setPriority(Thread.NORM_PRIORITY - 1);
		resultSetDirtyLocationAttributesDisplayThread.start();
	}

	private void configureGui(FewsEnvironment environment)
	{
		setLayout(new BorderLayout());

		resultSetViewerPanel.setUserSettingsSubjectPrefix(getTitle());
		JScrollPane fileNameListScrollPane = getFileNameListScrollPane();
		fileNameListScrollPane.setBorder(BorderFactory.createEmptyBorder());
		resultSetViewerPanel.setBorder(BorderFactory.createEmptyBorder());
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, fileNameListScrollPane, resultSetViewerPanel), BorderLayout.CENTER);

		add(configureBottomPanel(), BorderLayout.SOUTH);

		// The table stays empty until the worker builds a view for a selected file.
		resultSetViewerPanel
			.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());

		FewsExplorerSelection fewsExplorerSelection = environment.getSelection();
		this.locations = fewsExplorerSelection.getLocations();
		this.parameters = fewsExplorerSelection.getParameters();
		this.qualifiers = fewsExplorerSelection.getQualifiers();

		// Lets the worker fill the file list on its first pass, using the selection read just
		// above.
		fileListDirty.set(true);
	}

	private JPanel configureBottomPanel()
	{
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());

		JCheckBox showModifiersCheckbox = new JCheckBox(MESSAGES.getString("Modifiers.ShowModifiedValues"), false); //$NON-NLS-1$
		JButton csvExportButton = new JButton(MESSAGES.getString("Modifiers.ExportToCsv"));  //$NON-NLS-1$
		csvExportButton.setVisible(false);
		// The export button is visible only while modified values are shown; each toggle also
		// marks the view dirty so the worker rebuilds the table with the new flag.
		showModifiersCheckbox.addActionListener(e -> {
			if (((JCheckBox) e.getSource()).isSelected())
			{
				csvExportButton.setVisible(true);
				showModifiedValues = true;
			}
			else
			{
				csvExportButton.setVisible(false);
				showModifiedValues = false;
			}
			resultSetViewDirty.set(true);
		});

		csvExportButton.addActionListener(e -> {
			// Without a selected file the export is named export.csv; otherwise the file's
			// original name is used.
			String fileName = this.getSelectedConfigFile() == null ? "export.csv" : this.getSelectedConfigFile().getOriginalFileName();
			try

			{
				TabularConfigFilesCsvExport.exportTabularConfigFilesCsvFromGui(
					TabularConfigFilesDisplay.this,
					resultSetViewerPanel.getDisplayedTableModel(),
					fileName);
			}
			catch (Exception ex)
			{
				// Export failures are rethrown unchecked on the event thread, out of this
				// listener.
				throw new RuntimeException(ex);
			}
		});

		//initialize panel and add checkbox and button, create our own tool bar using flow layout

		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		checkBoxPanel.add(showModifiersCheckbox);
		checkBoxPanel.add(csvExportButton);

		return checkBoxPanel;
	}

	private JScrollPane getFileNameListScrollPane()
	{
		fileNameList = new JList<>(configFileNamesModel);
		fileNameList.addListSelectionListener(fileListSelectionListener);
		JScrollPane fileNameListScrollPane = new JScrollPane(fileNameList);
		// Preferred and maximum height are both 80 pixels, which keeps the file list short in the
		// split.
		fileNameListScrollPane.setPreferredSize(new Dimension(-1, 80));
		fileNameListScrollPane.setMaximumSize(new Dimension(-1, 80));
		fileNameListScrollPane.revalidate();
		fileNameListScrollPane.setAutoscrolls(false);
		return fileNameListScrollPane;
	}

	private void updateResultSet(boolean forceUpdate)
	{
		// Runs on the worker thread and reads the JList selection and configFileList, which
		// updateFileList rebuilds on the event thread.
		final int selectedIndex = fileNameList.getSelectedIndex();

		// An empty file list always yields an empty view, whatever the selection index is.
		if (configFileList.isEmpty())
		{
			resultSetViewerPanel.setResultSet(
				null,
				ExtendedResultSet.NONE,
				environment.getDateFormat(),
				System.nanoTime());
			return;
		}
		ConfigFile selectedConfigFile = null;
		if (selectedIndex > -1)
			selectedConfigFile = configFileList.get(selectedIndex);

		// A view is built only when a file is selected and at least one location is selected; with
		// several locations only the first picks the rows, e.g. a selection [L1, L2] filters rows
		// on L1's id.
		if (selectedConfigFile != null && !locations.isEmpty())
		{
			// get the first location id in the selected location
			final Location selectedLocation = locations.get(0);
			setResultSetViewPanelWithResult(selectedConfigFile, selectedLocation, forceUpdate);
		}
		else
		{
			resultSetViewerPanel.setResultSet(
				null,
				ExtendedResultSet.NONE,
				environment.getDateFormat(),
				System.nanoTime());
		}
	}

	/**
	 * Reads the file as dBase with its last used charset and GMT dates, wraps the reader in a
	 * MemoryResultSet, and lets a RowSelector compute the rows matching the location's id. The
	 * dBase result set is closed when the try block ends, after the viewer has received the memory
	 * result set.
	 */
	private void setResultSetViewPanelWithResult(
			ConfigFile configFile,
			Location selectedLocation,
			boolean forceUpdate)
	{
		try
		{
			if (configFile != null)
			{
				assert configFile.getLastUsedCharset() != null;

				try (ExtendedResultSet resultSet = new DBaseResultSet(
						configFile.createDBaseFileReader(configFile.getLastUsedCharset(), TimeZoneUtils.GMT)))
				{
					MemoryResultSet memoryResultSet = new MemoryResultSet(resultSet, "dbzToResultset");
					final RowSelector rowSelector = new RowSelector();
					rowSelector.calculateMatchingRows(memoryResultSet, selectedLocation.getId());
					resultSetViewerPanel.setResultSet(
							configFile.getBareName(),
							memoryResultSet,
							environment.getDateFormat(),
							System.nanoTime(),
							rowSelector,
							environment,
							configFile,
							forceUpdate);
				}
			}
			else
			{
				resultSetViewerPanel.setResultSet(
						null,
						ExtendedResultSet.NONE,
						environment.getDateFormat(),
						System.nanoTime());
			}
		}
		catch (SQLException | IOException e)
		{
			// SQL and I/O failures leave the view empty, so the polling loop keeps running.
			resultSetViewerPanel.setResultSet(
					null,
					ExtendedResultSet.NONE,
					environment.getDateFormat(),
					System.nanoTime());
		}
	}

	/**
	 * Runs on the event thread via invokeAndWait. It rebuilds both parallel lists from the files
	 * of the selected locations, then parameters, then qualifiers, keeping only tabular files and
	 * each file once; e.g. a file linked to both a location and a parameter appears once, at the
	 * position the location gave it.
	 */
	private void updateFileList()
	{
		// Save old selection
		final ConfigFile selectedConfigFile = getSelectedConfigFile();
		// Model and list are cleared and refilled together so their indexes stay aligned.
		synchronized (configFileNamesModel)
		{
			configFileNamesModel.clear();
			configFileList.clear();
			for (int i = 0; i < locations.size(); ++i)
				addConfigFiles(locations.get(i).getConfigFiles());
			for (int i = 0; i < parameters.size(); ++i)
				addConfigFiles(parameters.get(i).getConfigFiles());
			for (int i = 0; i < qualifiers.size(); ++i)
				addConfigFiles(qualifiers.get(i).getConfigFiles());
		}
		// Restore old selection if present
		setSelectedConfigFile(selectedConfigFile);
	}

	private ConfigFile getSelectedConfigFile()
	{
		final int selectionIndex = fileNameList.getSelectedIndex();
		// An index of -1 means nothing is selected; any other index is valid for configFileList
		// because the two lists share indexes.
		return selectionIndex == -1 ? null : configFileList.get(selectionIndex);
	}

	private void setSelectedConfigFile(final ConfigFile configFile)
	{
		// No previous selection, or a file that is no longer listed, falls back to index 0, the
		// first file; this selection change is what leads to the view rebuild.
		final int index = configFile == null ? -1 : configFileList.indexOf(configFile);
		fileNameList.setSelectedIndex(index == -1 ? 0 : index);
	}

	private void addConfigFiles(final ConfigFile[] configFiles)
	{
		for (final ConfigFile configFile : configFiles)
		{
			// Duplicates are found with contains, which compares with ConfigFile.equals.
			if (!configFileList.contains(configFile) && configFile.isTabularFile())
			{
				configFileList.add(configFile);
				configFileNamesModel.addElement(configFile.getOriginalFileName());
			}
		}
	}

	@Override
	public void setFewsExplorerSelection(final FewsExplorerSelection selection)
	{
		this.locations = selection.getLocations();
		// Example: selecting a root R with children, its child C that also has children, and a
		// leaf X makes R the only candidate, since C's parent R is selected; if no selected
		// location has children, the full selection is kept.
		if (this.locations != null && this.locations.size() > 1)
		{
			// with multiple locations selected, use the last parent location whose own parent is not selected
			Location parent = null;
			for (int i = 0; i < locations.size(); i++)
			{
				final Location candidate = locations.get(i);
				if (!candidate.getChildLocations().isEmpty())
				{
					final Location parentLocation = candidate.getParentLocation();
					if (parentLocation == Location.NONE || !locations.contains(parentLocation))
						parent = candidate;
				}
			}
			if (parent != null)
				this.locations = parent;
		}
		this.parameters = selection.getParameters();
		this.qualifiers = selection.getQualifiers();
		fileListDirty.set(true);
	}

	@Override
	public void dispose()
	{
		// Cleared first, so the worker returns at its next alive check instead of rebuilding the
		// list again.
		alive = false;
		fileNameList.removeListSelectionListener(fileListSelectionListener);
		environment.getDataStore().removeListeners(this);
		ThreadUtils.stop(resultSetDirtyLocationAttributesDisplayThread);
	}

	public String getTitle()
	{
		return "Tabular Config Files";
	}

	@Override
	public void setConfigFile(final ConfigFile configFile)
	{
		this.configFile = configFile;
	}

	@Override
	public void toFront()
	{
		setVisible(true);
	}

	@Override
	public boolean isAlive()
	{
		return alive;
	}
}
