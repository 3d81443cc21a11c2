/*
 * Shows a list of what-if scenario descriptors, pre-selects those already in a given selection,
 * and returns the rows picked when the select-and-close button is pressed. The constructor builds
 * and packs the layout first, then attaches a read-only model and a two-label row renderer over
 * the passed list. The button handler rebuilds the selection from the list's selected indices and
 * disposes the dialog. Escape also disposes but leaves the selection unchanged, so
 * getSelectedItems then returns whatever was passed in.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

public class WhatifScenarioSelectorDialog extends JDisposableDialog
{

   private final JList selectionList = new JList();
   /**
    * Backing list shown in the JList; row index i maps directly to list.get(i), which the close
    * handler relies on when turning indices back into descriptors.
    */
   private final ArrayList<WhatIfScenarioDescriptor> list;
   /**
    * Holds the caller's initial selection until the close button replaces it with a new list;
    * closing by Escape never touches it.
    */
   private ArrayList<WhatIfScenarioDescriptor> listSelected;
   private static final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";

   /**
    * A null list leaves the JList with its default empty model and returns early, though
    * listSelected is still stored. Because pack runs before the model is set, the dialog size
    * comes from the fixed preferred sizes rather than from the rows.
    */
   public WhatifScenarioSelectorDialog(JFrame owner, ArrayList<WhatIfScenarioDescriptor> list,ArrayList<WhatIfScenarioDescriptor> listSelected)
   {
   	super(owner, Messages.get("ManualForecastDialog.Selector"), true);
   	try
   	{
   		guiInitialize();
   		pack();
   	}
   	catch (final Exception e)
   	{
   		// Any failure while building the layout is rethrown unchecked, so the constructor declares
   		// no checked exception.
   		throw new RuntimeException(e);
   	}
   	// Centering comes after pack so the final size is used; a null owner skips it.
   	if(owner != null)WindowUtils.centerToOwner(this);
   	this.list = list;
   	this.listSelected = listSelected;
   	if (list == null) return;
   	// The first column, which holds the scenario id, is capped at 128 pixels wide.
   	PanelRenderer renderer = new PanelRenderer(128);
   	SelectionListModel m = new SelectionListModel(list);
   	selectionList.setModel(m);   	
   	selectionList.setCellRenderer(renderer);
   	if (listSelected!= null && !listSelected.isEmpty())
   	{
   		Iterator it = list.iterator();
   		int pos = 0;
   		ArrayList <Integer> positions = new ArrayList <Integer> ();
   		
   		while(it.hasNext())
   		{
   			// contains compares descriptors with equals; e.g. list [A,B,C] with listSelected [C,A]
   			// gives positions [0,2], always in list order, and descriptors in listSelected but
   			// absent from list are ignored.
   			if (listSelected.contains(it.next()))positions.add(pos);
   			pos++;
   		}
   		// The boxed positions are converted to an int array for setSelectedIndices.
   		selectionList.setSelectedIndices(IntArrayUtils.unbox(positions.toArray(new Integer[positions.size()])));
   	}	
   }
   
   /**
    * Places a scroll pane over the list above a bottom panel holding the button and label, and
    * binds Escape on the root pane to dispose the dialog.
    */
   private void guiInitialize()
   {
   	getContentPane().setLayout(new BorderLayout(5,5));
   	JPanel panel1 = new JPanel();
   	panel1.setPreferredSize(new Dimension(630,300));
   	panel1.setLayout(new BorderLayout());
   	JScrollPane jScrollPane1 = new JScrollPane(selectionList);
   	jScrollPane1.setLayout(new ScrollPaneLayout());
   	jScrollPane1.setPreferredSize(new Dimension(600,100));
   	JPanel panel2 = new JPanel();
   	panel2.setPreferredSize(new Dimension(120,100));
      SpringLayout springLayout1 = new SpringLayout();
      panel2.setLayout(springLayout1);
      JLabel combineLabel = new JLabel();
		MnemonicUtils.setTextAndMnemonic(combineLabel, Messages.get("ManualForecastDialog.WhatifScenarioCombine"));
		combineLabel.setBounds(new Rectangle(15, 55, 600, 20));
      JButton closeButton = MnemonicUtils.createButton(Messages.get("ManualForecastDialog.SelectandClose"));
   	closeButton.addActionListener(new ActionListenerDecorator(this::closeButton_ActionPerformed));
      // SpringLayout pins the button 5 pixels in from the right and bottom edges of panel2.
      springLayout1.putConstraint(SpringLayout.EAST, closeButton, -5, SpringLayout.EAST, panel2);
      springLayout1.putConstraint(SpringLayout.SOUTH, closeButton, -5, SpringLayout.SOUTH, panel2);
      panel2.add(closeButton,BorderLayout.EAST);
      panel2.add(combineLabel,BorderLayout.SOUTH);
      panel1.add(jScrollPane1,BorderLayout.CENTER);
      panel1.add(panel2,BorderLayout.SOUTH);
      getContentPane().add(panel1,BorderLayout.CENTER);

      //Make it possible to close by escape
      final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      // Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work
      // whichever child has focus.
      InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      inputMap.put(escape, CANCEL_ACTION_KEY);
      getRootPane().getActionMap().put(CANCEL_ACTION_KEY, new ActionAdapter(event -> {
         dispose();
      }));
   }

   /**
    * Builds a fresh list in ascending index order from getSelectedIndices; with no rows selected
    * the result is an empty list, not null.
    */
   private void closeButton_ActionPerformed(final ActionEvent event)
   {
   	int [] selected = selectionList.getSelectedIndices();
   	listSelected = new ArrayList <WhatIfScenarioDescriptor> ();
   	for (int i = 0; i < selected.length; i++)
   	{
   		listSelected.add(list.get(selected[i]));
   	}
   	dispose();
   }
   
   /**
    * Returns the field itself, not a copy; it is null only if null was passed in and the button
    * was never used.
    */
   public ArrayList<WhatIfScenarioDescriptor> getSelectedItems()
   {
   	return listSelected;
   }
   
   /**
    * Read-only adapter over the descriptor list; listener registration does nothing, so the JList
    * receives no change events from this model.
    */
   private static class SelectionListModel implements ListModel
   {
      private final ArrayList<WhatIfScenarioDescriptor> list;

      public SelectionListModel(ArrayList<WhatIfScenarioDescriptor> list)
      {
         this.list = list;
      }

      public int getSize()
      {
         // A null list behaves as an empty one.
         if (list == null) return 0;
         return list.size();
      }

      public Object getElementAt(int i)
      {
      	if (list == null) return null;
         return list.get(i);
      }

      public void addListDataListener(ListDataListener listDataListener)
      {
      }

      public void removeListDataListener(ListDataListener listDataListener)
      {
      }
   }
   
   /**
    * One panel with two labels is reused for every row: the id goes in the width-capped first
    * label, the description in the second.
    */
   static private class PanelRenderer implements ListCellRenderer
   {
      private final JLabel first, second;
      private final JPanel renderer;

      public PanelRenderer(final int firstWidth)
      {
         renderer = new JPanel();
         renderer.setLayout(new BoxLayout(renderer, BoxLayout.X_AXIS));
         first = new JLabel(" ");
         // Starting from the preferred size of a one-space label keeps a normal text height while
         // only the width is capped.
         final Dimension dim = first.getPreferredSize();
         dim.width = firstWidth;
         first.setMaximumSize(dim);
         second = new JLabel();
         renderer.add(first);
         renderer.add(second);
      }

      public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
      {
         if (value instanceof WhatIfScenarioDescriptor)
         {
         	WhatIfScenarioDescriptor data = (WhatIfScenarioDescriptor) value;
            first.setText(data.getUserDefinedId());
            second.setText(data.getDescription());
            // Colours follow the list's selection colours; values that are not descriptors keep
            // the labels' previous text and colours, and only the panel is recoloured.
            first.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            second.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            first.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            second.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
         }
         
         renderer.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
         renderer.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

         return renderer;
      }
   }
}
