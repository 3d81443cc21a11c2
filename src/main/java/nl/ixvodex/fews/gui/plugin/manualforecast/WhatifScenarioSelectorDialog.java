/*
 * Shows a list of what-if scenario descriptors and lets the user pick several. Each row shows an
 * id column and a description through PanelRenderer, backed by SelectionListModel. The caller
 * builds the dialog, calls initialize with the scenarios and an earlier selection, shows it, and
 * reads getSelectedIndexes once it closes. Only the close button replaces the stored selection
 * with the rows highlighted in the JList. Escape disposes the dialog without changing it, so the
 * caller then gets back the list it passed to initialize.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;

public class WhatifScenarioSelectorDialog extends JDialog {

  /**
   * Name that links the Escape keystroke in the root pane's input map to the cancel action in its
   * action map; both maps must use this same key.
   */
  private static final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
  /**
   * Static so every instance shares one bundle, and it must be ready before the constructors run,
   * because their super calls already read the window title from it.
   */
  private static Messages messages = Messages.initLanguage(WhatifScenarioSelectorDialog.class.getPackage().getName(), "messages");
  private JList selectionList = new JList();
  private ArrayList<WhatIfScenarioDescriptor> list;
  /**
   * Starts empty, so getSelectedIndexes returns an empty list if neither initialize nor the close
   * button has set it; the close button replaces it with a new list rather than changing it.
   */
  private ArrayList<WhatIfScenarioDescriptor> listSelected = new ArrayList<WhatIfScenarioDescriptor>();

  /**
   * The title argument is not read: the window title always comes from the
   * ManualForecastDialog.Selector message, as in the JFrame constructor.
   */
  public WhatifScenarioSelectorDialog(JDialog owner, String title, boolean modal) throws HeadlessException {
    super(owner, messages.getString("ManualForecastDialog.Selector"), modal);
    // Any exception from building or packing the components is rethrown unchecked, so the
    // constructor only has to declare HeadlessException.
    try {
      guiInitialize();
      pack();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    // Centering uses the packed size, so it comes after pack; with a null owner the window stays
    // at its default position.
    if (owner != null)
      WindowUtils.centerToOwner(this);
  }

  public WhatifScenarioSelectorDialog(JFrame owner, String title, boolean modal) {
    super(owner, messages.getString("ManualForecastDialog.Selector"), modal);
    try {
      guiInitialize();
      pack();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (owner != null)
      WindowUtils.centerToOwner(this);
  }


  /**
   * Must be called before the close button is used, because the button maps row indices back to
   * descriptors through this list; the second argument is stored unchanged and returned if the
   * dialog is left by Escape.
   */
  public void initialize(ArrayList<WhatIfScenarioDescriptor> list, ArrayList selectedIndexes) {
    this.list = list;
    listSelected = selectedIndexes;
    loadList();
  }

  /**
   * A null list keeps the JList's empty default model; otherwise each call installs a new model
   * and renderer, so calling initialize again shows the new scenarios.
   */
  private void loadList() {
    if (list == null)
      return;

    // 128 is the pixel width given to the id column.
    PanelRenderer renderer = new PanelRenderer(128);
    SelectionListModel model = new SelectionListModel(list);
    selectionList.setModel(model);
    selectionList.setCellRenderer(renderer);
  }


  private void guiInitialize() {
    getContentPane().setLayout(new BorderLayout(5, 5));
    JPanel contentPanel = new JPanel();
    contentPanel.setPreferredSize(new Dimension(630, 300));
    contentPanel.setLayout(new BorderLayout());
    JScrollPane listPanel = new JScrollPane(selectionList);
    listPanel.setLayout(new ScrollPaneLayout());
    listPanel.setPreferredSize(new Dimension(600, 100));
    JPanel buttonPanel = new JPanel();
    buttonPanel.setPreferredSize(new Dimension(120, 100));
    SpringLayout buttonLayout = new SpringLayout();
    buttonPanel.setLayout(buttonLayout);

    // Label
    JLabel scenarioLabel = new JLabel();
    scenarioLabel.setText(messages.getString("ManualForecastDialog.WhatifScenarioCombine"));
    scenarioLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.WhatifScenarioCombine"));
    scenarioLabel.setBounds(new Rectangle(15, 55, 600, 20));

    // Button
    JButton buttonClose = new JButton(messages.getString("ManualForecastDialog.SelectandClose"));
    buttonClose.setMnemonic(messages.getMnemonic("ManualForecastDialog.SelectandClose"));
    buttonClose.setMaximumSize(new Dimension(110, 25));
    buttonClose.setPreferredSize(new Dimension(110, 25));
    buttonClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        closeButton_ActionPerformed();
      }
    });

    buttonLayout.putConstraint(SpringLayout.EAST, buttonClose, -5, SpringLayout.EAST, buttonPanel);
    buttonLayout.putConstraint(SpringLayout.SOUTH, buttonClose, -5, SpringLayout.SOUTH, buttonPanel);
    buttonPanel.add(buttonClose, BorderLayout.EAST);
    buttonPanel.add(scenarioLabel, BorderLayout.SOUTH);
    contentPanel.add(listPanel, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(contentPanel, BorderLayout.CENTER);


    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus; the bound action only
    // disposes, leaving listSelected as it was.
    int noModifiers = 0;
    final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
    final InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    inputMap.put(escapeKey, CANCEL_ACTION_KEY);
    final AbstractAction cancelAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    };
    getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
  }

  private void buttonSelection_ActionPerformed() {
    changeSelection();
    selectionList.repaint();
  }

  /**
   * getSelectedIndices returns indices in ascending order, so with rows 0 and 2 highlighted the
   * result is [list.get(0), list.get(2)]; a fresh list is built so the one passed to initialize is
   * not modified.
   */
  private void closeButton_ActionPerformed() {
    int[] ints = selectionList.getSelectedIndices();
    listSelected = new ArrayList<WhatIfScenarioDescriptor>();
    for (int i = 0; i < ints.length; i++) {
      listSelected.add(list.get(ints[i]));
    }
    dispose();
  }

  /**
   * Holds descriptors, not indices: either the ones picked by the close button or the list given
   * to initialize.
   */
  public ArrayList getSelectedIndexes() {
    return listSelected;
  }

  private void changeSelection() {
    int[] selectedIndices = selectionList.getSelectedIndices();
    for (int i = 0; i < selectedIndices.length; i++) {
      WhatIfScenarioDescriptor descriptor = list.get(i);
    }
  }

  /**
   * Shows the scenario name twice, separated by a tab whose width is set by the constructor, and
   * throws for any value that is not a WhatIfScenarioDescriptor; loadList installs PanelRenderer
   * instead.
   */
  class TextAreaRenderer extends JTextArea
      implements ListCellRenderer {

    public TextAreaRenderer(int tabSize) {
      setTabSize(tabSize);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if (value instanceof WhatIfScenarioDescriptor) {
        WhatIfScenarioDescriptor descriptor = (WhatIfScenarioDescriptor) value;
        String name = descriptor.getName();
        int nScenario = list.getModel().getSize();
        setText(name + "\t" + name);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
      }
      else {
        throw new RuntimeException("Expected value of type WhatifScenarioDescriptor but got " + value.getClass());
      }
    }
  }

  /**
   * One panel is reused for every row, as the ListCellRenderer contract allows, with its labels
   * laid out left to right.
   */
  class PanelRenderer implements ListCellRenderer {
    private JPanel renderer = new JPanel();
    private JLabel first;
    private JLabel second;
    private JLabel third;

    /**
     * Capping the maximum size keeps the id label at most firstColumnWidth wide, and its height
     * comes from a label holding one space, which is one text line.
     */
    public PanelRenderer(int firstColumnWidth) {
      renderer.setLayout(new BoxLayout(renderer, BoxLayout.X_AXIS));
      first = new JLabel(" ");
      Dimension d = first.getPreferredSize();
      d.width = firstColumnWidth;
      first.setMaximumSize(d);
      second = new JLabel();


      renderer.add(first);
      renderer.add(second);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if (value instanceof WhatIfScenarioDescriptor) {
        WhatIfScenarioDescriptor descriptor = (WhatIfScenarioDescriptor) value;
        first.setText(descriptor.getId());
        second.setText(descriptor.getDescription());
      }
      // A null background on an unselected row makes the panel fall back to its parent's colour.
      renderer.setBackground(isSelected ? list.getSelectionBackground() : null);
      renderer.setForeground(isSelected ? list.getSelectionForeground() : null);
      return renderer;

    }
  }

  /**
   * Builds a new opaque JLabel for each call; its isSelected helper checks a descriptor against
   * listSelected.
   */
  private class SelectionListCellRenderer extends JLabel implements ListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      JLabel jLabel = new JLabel();
      jLabel.setOpaque(true);
      if (value instanceof WhatIfScenarioDescriptor) {
        WhatIfScenarioDescriptor descriptor = (WhatIfScenarioDescriptor) value;
        String name = descriptor.getName();
        int nScenario = list.getModel().getSize();
        jLabel.setText(name + "/t" + name);
      }
      setBackground(isSelected ? list.getSelectionBackground() : null);
      setForeground(isSelected ? list.getSelectionForeground() : null);
      return jLabel;
    }

    /**
     * Compares by identity (==), not equals, so only the same descriptor objects match; a null
     * listSelected means nothing is selected.
     */
    private boolean isSelected(WhatIfScenarioDescriptor descriptor) {
      if (listSelected == null)
        return false;

      for (int i = 0; i < listSelected.size(); i++) {
        WhatIfScenarioDescriptor o = listSelected.get(i);
        if (o == descriptor)
          return true;
      }
      return false;
    }
  }

  /**
   * Read-only adapter over an ArrayList. The listener methods do nothing, so the model never fires
   * change events; a changed list only shows up after loadList installs a new model.
   */
  private class SelectionListModel implements ListModel {
    private ArrayList list;

    public SelectionListModel(ArrayList list) {
      this.list = list;
    }

    /**
     * Returns the length of the list.
     */
    public int getSize() {
      // A null list counts as empty.
      if (list == null)
        return 0;
      return list.size();
    }

    /**
     * Returns the value at the specified index.
     */
    public Object getElementAt(int index) {
      // An index outside the list throws from ArrayList.get.
      if (list == null)
        return null;
      return list.get(index);
    }

    /**
     * Add a listener to the list that's notified each time a change to the data model occurs.
     * @param l the <code>ListDataListener</code> to be added
     */
    public void addListDataListener(ListDataListener l) {
    }

    /**
     * Remove a listener from the list that's notified each time a change to the data model occurs.
     * @param l the <code>ListDataListener</code> to be removed
     */
    public void removeListDataListener(ListDataListener l) {
    }
  }
}
