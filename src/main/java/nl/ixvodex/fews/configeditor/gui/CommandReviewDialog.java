/*
 * Review dialog shown before configuration changes are committed. setCommands turns the command
 * list into a tree of visible commands and collects each SaveCommandMetaData, including nested
 * ones, into saveCommands, which the inner table model reads for its rows. OK and Cancel store a
 * JOptionPane code in response and dispose the dialog, so callers read getResponse and
 * getIncrement after it closes. The checkbox and spinner choose the version increment, or zero.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.chain.ReadableChain;
import nl.ixvodex.fews.configeditor.chain.SaveCommandMetaData;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;

import org.apache.commons.chain.Command;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class CommandReviewDialog
    extends JDialog {

  /**
   * Stays -1 until a button is pressed; closing through the window frame disposes the dialog
   * without setting it.
   */
  private int response = -1;
  /**
   * The table model reads rows straight from this list, so setCommands refills it in place rather
   * than replacing it.
   */
  final List<SaveCommandMetaData> saveCommands = new ArrayList<SaveCommandMetaData>();
  /**
   * Created in formatTable, which the constructor must run before setCommands can notify the
   * table.
   */
  private ConfigResourceTableModel tableModel;


  private JButton cancelButton;
  private JCheckBox chkIncrement;
  private JScrollPane commandScrollPane;
  private JTree commandTree;
  private JTable configFilesTable;
  private JLabel infoLabel;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JScrollPane jScrollPane1;
  private JSeparator jSeparator1;
  private JSeparator jSeparator2;
  private JButton okButton;
  private JSpinner spnIncrement;

  /**
   * initComponents must run first, since the default button, the icon and the table formatting all
   * use the components it creates.
   */
  public CommandReviewDialog(java.awt.Frame parent, boolean modal) {

    super(parent, modal);
    initComponents();
    getRootPane().setDefaultButton(okButton);
    setLocationRelativeTo(parent);

    infoLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
    formatTable(configFilesTable);
  }


  /**
   * The table shows the TableSorter wrapper, while tableModel keeps the inner model that
   * setCommands notifies of new data.
   */
  private void formatTable(JTable table) {

    tableModel = new ConfigResourceTableModel();
    TableSorter tableSorter = new TableSorter(tableModel, table.getTableHeader());
    table.setModel(tableSorter);
  }


  /**
   * Always modal, and filled with the given commands at once.
   */
  public CommandReviewDialog(java.awt.Frame parent,
                             List<Command> commands) {

    this(parent, true);
    setCommands(commands);
  }


  /**
   * Rebuilds both views: the tree keeps only visible CommandMetaData commands, while the table
   * gets every SaveCommandMetaData found at any depth, visible or not.
   */
  public void setCommands(List<Command> commands) {

    DefaultMutableTreeNode top = new DefaultMutableTreeNode();
    createNodes(top, commands);
    commandTree.setModel(new DefaultTreeModel(top));

    // The set drops a save command reached more than once, and its iteration order becomes the
    // initial row order.
    Set<SaveCommandMetaData> saveCommandSet =  new HashSet<SaveCommandMetaData>();
    createSaveCommandsSet(saveCommandSet, commands);
    saveCommands.clear();
    saveCommands.addAll(saveCommandSet);
    tableModel.fireTableDataChanged();
  }

  /**
   * Walks chains depth first; a command that is both a save command and a chain is added and also
   * descended into.
   */
  private void createSaveCommandsSet(Set<SaveCommandMetaData> saveCommandSet, List<Command> commands){
    for (Command command: commands)
    {
      if (command instanceof SaveCommandMetaData)
        saveCommandSet.add((SaveCommandMetaData)command);
      if (command instanceof ReadableChain){
        createSaveCommandsSet(saveCommandSet,((ReadableChain)command).getCommands());
      }
    }
  }


  /**
   * A command that is not CommandMetaData or not visible is skipped with its whole subtree. For
   * example, a hidden chain holding a visible save command adds no node, though that save command
   * still appears in the table.
   */
  private static void createNodes(DefaultMutableTreeNode parent, List<Command> commands) {

    for (Command command : commands) {
      if (command instanceof CommandMetaData &&
          ((CommandMetaData) command).isVisible()) {

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(command);
        if (command instanceof ReadableChain)
          createNodes(node, ((ReadableChain) command).getCommands());

        parent.add(node);
      }
    }
  }


  /**
   * Returns JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION, or -1 if the dialog was closed
   * another way or is still open.
   */
  public int getResponse() {
    return response;
  }

    /**
     * Builds the form top to bottom: info label, command tree, resource table, then the increment
     * controls beside OK and Cancel.
     */
    private void initComponents() {

    infoLabel = new JLabel();
    commandScrollPane = new JScrollPane();
    commandTree = new JTree();
    cancelButton = new JButton();
    okButton = new JButton();
    jLabel1 = new JLabel();
    jSeparator1 = new JSeparator();
    jLabel2 = new JLabel();
    jSeparator2 = new JSeparator();
    jScrollPane1 = new JScrollPane();
    configFilesTable = new JTable();
    chkIncrement = new JCheckBox();
    spnIncrement = new JSpinner();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    infoLabel.setText(
        "<html>Please review the changes you are about to make in the configuration.<br>"
        + "Press OK to commit the changes or Cancel to return to the previous screen.</html>");
    infoLabel.setVerticalTextPosition(SwingConstants.TOP);

    // The root is an empty placeholder node, so hiding it shows the top-level commands as roots.
    commandTree.setRootVisible(false);
    commandScrollPane.setViewportView(commandTree);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    jLabel1.setText("Configuration Changes");

    jLabel2.setText("Affected Configuration Resources");

    jScrollPane1.setViewportView(configFilesTable);

    chkIncrement.setSelected(true);
    chkIncrement.setText("Increment Version");
    chkIncrement.setActionCommand("chkIncrement");

    // Starts at 0.1, steps by 0.01, has a floor of 0 and no upper bound; values are Float, which
    // getIncrement relies on.
    spnIncrement.setModel(new SpinnerNumberModel(
        Float.valueOf(0.1F),
        Float.valueOf(0F),
        null,
        Float.valueOf(0.01F)
    ));

    GroupLayout layout =
        new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.LEADING)
        .add(
            GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap()
            .add(
                layout.createParallelGroup(GroupLayout.TRAILING)
                .add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, infoLabel, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
                .add(
                    layout.createSequentialGroup().add(chkIncrement)
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(spnIncrement, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED, 120, Short.MAX_VALUE).add(okButton)
                    .addPreferredGap(LayoutStyle.RELATED).add(cancelButton)
                )
                .add(
                    GroupLayout.LEADING, layout.createSequentialGroup().add(jLabel1)
                    .addPreferredGap(LayoutStyle.RELATED).add(jSeparator1, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                )
                .add(commandScrollPane, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
                .add(
                    GroupLayout.LEADING, layout.createSequentialGroup().add(jLabel2).addPreferredGap(LayoutStyle.RELATED)
                    .add(jSeparator2, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                )
            ).addContainerGap()
        )
    );

    // OK and Cancel get the same width.
    layout.linkSize(new java.awt.Component[]{cancelButton, okButton}, GroupLayout.HORIZONTAL);

    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.LEADING)
        .add(
            GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(infoLabel)
            .add(15, 15, 15)
            .add(
                layout.createParallelGroup(GroupLayout.TRAILING).add(jLabel1)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
            ).addPreferredGap(LayoutStyle.RELATED).add(commandScrollPane, GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
            .add(15, 15, 15)
            .add(
                layout.createParallelGroup(GroupLayout.TRAILING).add(jLabel2)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
            ).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED).add(
            layout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton).add(okButton)
            .add(chkIncrement)
            .add(spnIncrement, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        ).addContainerGap()
        )
    );

    // Sizes the dialog from preferred sizes; the constructor centers it on the parent afterwards.
    pack();
  }


  /**
   * Records the cancel code before disposing, so getResponse is valid once the modal call returns.
   */
  private void cancelButtonActionPerformed(ActionEvent evt) {

    response = JOptionPane.CANCEL_OPTION;
    dispose();
  }


  /**
   * Nothing is committed here; the caller acts on the OK response.
   */
  private void okButtonActionPerformed(ActionEvent evt) {

    response = JOptionPane.OK_OPTION;
    dispose();
  }

    /**
     * Read-only model with one row per collected save command, showing its storage name, config
     * file name and version.
     */
    private class ConfigResourceTableModel extends AbstractTableModel {

    private final String[] columnNames = {"Config Table", "Config Type", "Current Version"};


    public int getColumnCount() {

      return columnNames.length;
    }


    public int getRowCount() {

      // Reads the outer dialog's list directly, so changes to it show only after
      // fireTableDataChanged.
      return CommandReviewDialog.this.saveCommands.size();
    }


    public String getColumnName(int column) {

      return columnNames[column];
    }


    public Object getValueAt(int rowIndex, int columnIndex) {

      ConfigFile configFile = CommandReviewDialog.this.saveCommands.get(rowIndex).getConfigFile();
      switch (columnIndex) {
        case 0:
          return configFile.getStorageName();
        case 1:
          return configFile.getName();
        case 2:
          return configFile.getVersion();
        default:
          // Only columns 0 to 2 exist; any other index is rejected.
          throw new IllegalArgumentException("Column index exceeds number of " +
                                             "columns");
      }
    }
  }


  /**
   * Returns 0 when the checkbox is cleared, otherwise the spinner value, e.g. 0.1 by default; a
   * non-Float value also gives 0.
   */
  public float getIncrement() {

    if (!chkIncrement.isSelected())
      return 0.0F;

    Object value = spnIncrement.getValue();
    if (value instanceof Float)
      return ((Float) value);
    return 0.0F;
  }
}
