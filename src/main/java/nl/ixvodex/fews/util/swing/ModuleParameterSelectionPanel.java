/*
 * Shows the names of the given config files in a single-selection list labelled "Parameter files",
 * preselecting a file whose name matches an entry of selectedConfigFiles, ignoring case. Each
 * later user selection passes the matching ConfigFile to the modifiers panel.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.StringArrayUtils;

/**
 * Lists parameter files by name and passes the selected one to the modifiers panel.
 */
public class ModuleParameterSelectionPanel extends JPanel {

	private boolean disableEvents;

	public ModuleParameterSelectionPanel (final List<ConfigFile> configFileArrayList,
																				String[] selectedConfigFiles, final ModifiersPanel modifiersPanel)
	{
		String[] items= new String[configFileArrayList.size()];
		// Holds list indices of matching files; only the first pos entries are used.
		int[] selectedIndeces= new int[selectedConfigFiles.length];
		int pos=0;
		final JList jList = new JList (items);
		for (int i = 0; i < configFileArrayList.size(); i++) {
			items[i]= configFileArrayList.get(i).getName();
			int index = StringArrayUtils.indexOfIgnoreCase(selectedConfigFiles, configFileArrayList.get(i).getName());
			if (index!=-1){
				selectedIndeces[pos++]=i;
			}
		}
		jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// A cleared selection gives index -1 and is ignored, so the modifiers panel is
				// never called with nothing.
				if ( disableEvents || jList.getSelectedIndex() == -1 ) return;
				modifiersPanel.updateForSelected(configFileArrayList.get(jList.getSelectedIndex()));
			}
		});
		
		// Set around the preselection so it does not notify the modifiers panel; under single
		// selection the last matching index ends up selected.
		this.disableEvents = true;
		jList.setSelectedIndices(Arrays.copyOf(selectedIndeces, pos));
		disableEvents = false;
		
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JLabel("Parameter files"), BorderLayout.NORTH);
		contentPane.add(jList, BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		add(contentPane, BorderLayout.CENTER);
	}
}
