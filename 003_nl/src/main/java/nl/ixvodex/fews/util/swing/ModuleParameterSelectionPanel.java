/*
 * Shows parameter configuration files by name in a single-selection list labelled "Parameter
 * files" and forwards each user selection to a ModifiersMainPanel. The initial selection comes
 * from names matched case-insensitively against defaultSelection. It is set while disableEvents is
 * raised, so it is not forwarded.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.StringArrayUtils;

public class ModuleParameterSelectionPanel extends JPanel
{

	private final JList<String> jList;
	private final List<ConfigFile> configFileArrayList;
	private boolean disableEvents;

	public ModuleParameterSelectionPanel(List<ConfigFile> parameterFiles,String[] defaultSelection,
		final ModifiersMainPanel modifiersMainPanel)
	{
		this.configFileArrayList = Collections.unmodifiableList(parameterFiles);
		String[] list= new String[parameterFiles.size()];
		// Sized for the case where every default name matches; count tracks how many slots are
		// used.
		int[] selectionArray = new int[defaultSelection.length];
		int count=0;
		// Built on the array before it is filled; the array-backed model reads entries on demand,
		// so the names written below appear in the list.
		jList = new JList<>(list);
		for (int i = 0; i < parameterFiles.size(); i++)
		{
			list[i] = parameterFiles.get(i).getName();
			if (StringArrayUtils.indexOfIgnoreCase(defaultSelection,parameterFiles.get(i).getName())!=-1)
				selectionArray[count++]=i;
		}
		jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jList.addListSelectionListener(e -> {
			if (disableEvents)
				return;
			modifiersMainPanel.updateForSelected(parameterFiles.get(jList.getSelectedIndex()));
		} );
		disableEvents=true;
		// In single-selection mode the last matching index ends up selected.
		jList.setSelectedIndices(Arrays.copyOf(selectionArray, count));
		disableEvents=false;
		// Create ListPanel
		final JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());
		listPanel.add(new JLabel("Parameter files"), BorderLayout.NORTH);
		final JScrollPane jScrollPane = new JScrollPane();
		jScrollPane.getViewport().add(jList, null);
		listPanel.add(jScrollPane, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(listPanel, BorderLayout.CENTER);
	}

	/**
	 * Needs a selected entry; with none, getSelectedIndex returns -1 and the list lookup throws.
	 */
	public ConfigFile getSelected() {
		return configFileArrayList.get(jList.getSelectedIndex());
	}
}
