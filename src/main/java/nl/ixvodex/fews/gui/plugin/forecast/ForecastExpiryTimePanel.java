/*
 * Shows forecast task runs in a ForecastExpiryTimeListBox beside a vertical column of four
 * buttons: change expiry time, delete, filter by selection and remove filter. Every button click
 * is passed on as an action-command string to the shared ForecastDialogEnvironment, which decides
 * what to do. Callers should assign those strings through setButtonActionCommands and
 * setFilterButtonActionCommands. All buttons start disabled, and setListItems enables three of
 * them once it receives a non-empty array. Selection and filter state live in the list box and are
 * read back through the delegating getters.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class ForecastExpiryTimePanel extends JPanel
{
   /**
    * This receives every button's action command, so it must be non-null before any button is
    * clicked.
    */
   private ForecastDialogEnvironment environment = null;

   /**
    * This is the locale's default date format. It is handed to the list box when the panel is
    * built and replaced by setDateFormat.
    */
   private DateFormat dateFormat = DateFormat.getDateInstance();
   private ForecastExpiryTimeListBox listBox = null;
   private JButton changeExpiryTimeButton = new JButton();
   private JButton deleteButton = new JButton();
   private JButton addFilterButton = new JButton();
   private JButton removeFilterButton = new JButton();

   public ForecastExpiryTimePanel(ForecastDialogEnvironment environment)
   {
      this.environment = environment;
      try
      {
         // An exception is only printed here. The panel is still constructed, holding whatever
         // components were built before the failure.
         jbInit();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   private void jbInit() throws Exception
   {
      listBox = new ForecastExpiryTimeListBox(dateFormat,true);
      BorderLayout borderLayout = new BorderLayout();
      borderLayout.setHgap(5);
      borderLayout.setVgap(5);
      this.setLayout(borderLayout);

      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      // The height of 1 is just a placeholder, because the parent's BorderLayout stretches the
      // CENTER component to the available height. Only the 200-pixel width shapes this panel's
      // preferred size.
      panel.setMinimumSize(new Dimension(200, 1));
      panel.setPreferredSize(new Dimension(200, 1));
      panel.add(listBox, BorderLayout.CENTER);
      JLabel label = new JLabel(ForecastDialog.getLanguage().getString("ForecastDialog.0"));
      label.setForeground(Color.blue);
      label.setMinimumSize(new Dimension(1, 25));
      label.setPreferredSize(new Dimension(1, 25));
      panel.add(label, BorderLayout.NORTH);

      // add buttons
      JPanel buttonPanel = new JPanel();
      buttonPanel.setMinimumSize(new Dimension(180, 1));
      buttonPanel.setPreferredSize(new Dimension(180, 1));
      buttonPanel.setLayout(new VerticalFlowLayout());

      changeExpiryTimeButton.setText(ForecastDialog.getLanguage().getString("Global.ChangeExpiryTime"));
      changeExpiryTimeButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.ChangeExpiryTime"));
      changeExpiryTimeButton.setToolTipText(ForecastDialog.getLanguage().getString("ForecastExpiryTimePanel.changeExpiryTimeOfSelectedForecasts"));
      // VerticalFlowLayout positions the buttons itself, so these bounds do not decide placement.
      // The order of the add calls below decides it.
      changeExpiryTimeButton.setBounds(new Rectangle(7, 0, 100, 23));
      changeExpiryTimeButton.setEnabled(false);
      changeExpiryTimeButton.setVisible(true);
      changeExpiryTimeButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // All four listeners call the same method, so a button is told apart only by its
            // action command. Two buttons given the same command would trigger the same
            // environment action.
            buttonActionPerformed(e);
         }
      });

      deleteButton.setText(ForecastDialog.getLanguage().getString("Global.Delete"));
      deleteButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.Delete"));
      deleteButton.setToolTipText(ForecastDialog.getLanguage().getString("ForecastExpiryTimePanel.deleteSelectedForecasts"));
      deleteButton.setBounds(new Rectangle(7, 40, 100, 23));
      deleteButton.setEnabled(false);
      deleteButton.setVisible(true);
      deleteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            buttonActionPerformed(e);
         }
      });
      addFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterBySelection"));
      addFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterBySelection"));
      addFilterButton.setBounds(new Rectangle(7, 80, 100, 23));
      addFilterButton.setEnabled(false);
      addFilterButton.setVisible(true);
      addFilterButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            buttonActionPerformed(e);
         }
      });
      removeFilterButton.setText(ForecastDialog.getLanguage().getString("Global.RemoveFilter"));
      removeFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.RemoveFilter"));
      removeFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
      removeFilterButton.setEnabled(false);
      removeFilterButton.setVisible(true);
      removeFilterButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            buttonActionPerformed(e);
         }
      });

      // The add order sets the top-to-bottom order: change expiry time, delete, add filter, remove
      // filter.
      buttonPanel.add(changeExpiryTimeButton, null);
      buttonPanel.add(deleteButton, null);
      buttonPanel.add(addFilterButton);
      buttonPanel.add(removeFilterButton);
      panel.add(buttonPanel, BorderLayout.EAST);

      this.add(panel, BorderLayout.CENTER);
   }

   private void buttonActionPerformed(ActionEvent e)
   {
     // Only the command string reaches the environment, not the button or the event.
     environment.buttonActionPerform(e.getActionCommand());
   }

   public void addRowSelectionListener(ListSelectionListener listener)
   {
      listBox.addRowSelectionListener(listener);
   }

   /**
    * Until a command is set, Swing's getActionCommand falls back to the button's label text, which
    * would then be sent to the environment.
    */
   public void setButtonActionCommands(String changeExpiryTimeButtonActionCommand,String deleteButtonActionCommand)
   {
      changeExpiryTimeButton.setActionCommand(changeExpiryTimeButtonActionCommand);
      deleteButton.setActionCommand(deleteButtonActionCommand);
   }

   public void setFilterButtonActionCommands(String addFilterButtonActionCommand,String removeFilterButtonActionCommand)
   {
      addFilterButton.setActionCommand(addFilterButtonActionCommand);
      removeFilterButton.setActionCommand(removeFilterButtonActionCommand);
   }

   public void setDateFormat(DateFormat dateFormat)
   {
      this.dateFormat = dateFormat;
      // The list box needs the new format too, because it formats the displayed dates itself.
      listBox.setDateFormat(dateFormat);
   }

   public void setListItems(ForecastTaskRun[] items)
   {
      listBox.setItems(items);
      // A null or empty array leaves the buttons as they were. For example, after a call with
      // three runs enables the buttons, a later call with an empty array keeps all three enabled.
      if(items!=null && items.length>0)
      {
        changeExpiryTimeButton.setEnabled(true);
        deleteButton.setEnabled(true);
        addFilterButton.setEnabled(true);
      }
    }

   public ForecastTaskRun[] getSelectedListBoxItems()
   {
      return listBox.getSelectedItems();
   }

   public ArrayList<ForecastTaskRunFilter> getListBoxFilters()
   {
      return listBox.getFilters();
   }

   /**
    * The list box is returned directly, so callers can reach list-box features that this panel
    * does not delegate.
    */
   public ForecastExpiryTimeListBox getListBox()
   {
     return listBox;
   }

   public JButton getDeleteButton()
   {
     return deleteButton;
   }

   public JButton getChangeExpiryTimeButton()
   {
     return changeExpiryTimeButton;
   }

   /**
    * setListItems never enables this button, so a caller must enable it through this getter.
    */
   public JButton getRemoveFilterButton() {
     return removeFilterButton;
   }
}
