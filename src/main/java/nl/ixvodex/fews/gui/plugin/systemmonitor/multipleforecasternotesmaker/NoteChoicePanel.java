/*
 * Shows a note choice group as a grid of radio buttons, with one row per choice, one column per
 * note in that choice and an optional header row above. Each row has its own ButtonGroup, so at
 * most one note per row can be selected. getSelectedNotes reads the selections back through the
 * note-to-button map.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor.multipleforecasternotesmaker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.fews.castor.NoteChoiceComplexType;
import nl.ixvodex.fews.castor.NoteComplexType;
import nl.ixvodex.util.TextUtils;

public class NoteChoicePanel extends JPanel {
	/**
	 * Maps each configured note to its radio button; this is the only link getSelectedNotes has
	 * back to the notes.
	 */
	private final Map<NoteComplexType, JRadioButton> map = new HashMap<>(10);

	public NoteChoicePanel(MultipleLogEntriesCreationDialog.NoteChoiceGroup group) {
		setLayout(new GridBagLayout());
		int row = 0;
		// The group name is split on '@' into header labels. The first part sits left-aligned in
		// column 0 above the choice names, and the rest are centered in columns 1, 2 and so on,
		// above the button columns. For "Area@Low@High", "Area" heads the names, "Low" the first
		// button column and "High" the second.
		if (group.getName() != null) {
			String[] bases = TextUtils.split(group.getName(), '@');
			for (int i = 0; i < bases.length; i++) {
				if(i == 0) add(new JLabel(bases[0]), new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 20));
				else add(new JLabel(bases[i]), new GridBagConstraints(i, row, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 20));
			}
			row++;
		}

		for (NoteChoiceComplexType choice : group.getNoteChoice()) {
			add(new JLabel(choice.getName()), new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
			ButtonGroup buttonGroup = new ButtonGroup();

			int col = 1;
			// Columns start at 1 because column 0 holds the choice name. No button starts
			// selected, so a row the user never touches adds no note.
			for (NoteComplexType note : choice.getNote()) {
				JRadioButton button = new JRadioButton();
				buttonGroup.add(button);

				add(button, new GridBagConstraints(col, row, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));

				// The assert catches the same note appearing twice only when assertions are
				// enabled; otherwise the later button replaces the earlier one in the map.
				JRadioButton previous = map.put(note, button);
				assert previous == null;
				col++;
			}
			row++;
		}
	}

	/**
	 * Returns notes in HashMap iteration order, which need not follow the rows on screen; the
	 * array is empty when nothing is selected.
	 */
	public NoteComplexType[] getSelectedNotes() {
		ArrayList<NoteComplexType> notes = new ArrayList<>(map.size());
		for (Map.Entry<NoteComplexType, JRadioButton> entry : map.entrySet()) {
			if (!entry.getValue().isSelected()) continue;
			notes.add(entry.getKey());
		}
		return notes.toArray(new NoteComplexType[notes.size()]);
	}
}
