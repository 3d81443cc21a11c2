/*
 * Main editor window that shows tabs for locations and location sets, each added only when the
 * controller returns non-null data for it, and hands every button action to the controller. OK
 * commits with review only after the locations panel validates. Cancel and the window close button
 * both call the controller's exit. Discard All resets the controller's commands but starts hidden.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import nl.ixvodex.fews.configeditor.main.ConfigEditorController;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ConfigEditor
    extends JFrame {

  private ConfigEditorController configEditorController;

  private JButton cancelButton;
  private JButton discardButton;
  private LocationSetsPanel locationSetsPanel;
  private LocationsPanel locationsPanel;
  private JButton okButton;
  private JTabbedPane tabbedPane;


  public ConfigEditor(ConfigEditorController controller) {

    // Checked only with assertions enabled; otherwise a null controller fails in initComponents at
    // its first call.
    assert controller != null;

    configEditorController = controller;

    initComponents();

    // The discard button is created and laid out but hidden right after, so users cannot reach
    // resetCommands from it.
    discardButton.setVisible(false);
  }


  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {

    // A null result from the controller leaves the panel null, and later steps check for null
    // before using it.
    tabbedPane = new JTabbedPane();
    if (configEditorController.getLocations() != null)
      locationsPanel = new LocationsPanel(configEditorController);
    if (configEditorController.getLocationSets() != null)
      locationSetsPanel = new LocationSetsPanel(configEditorController);

    cancelButton = new JButton();
    okButton = new JButton();
    discardButton = new JButton();

    // Closing is routed through the window listener below, to the same exit path as Cancel.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    setTitle("FEWS Configuration Editor");

    if (locationsPanel != null)
      tabbedPane.addTab("Locations", locationsPanel);
    if (locationSetsPanel != null)
      tabbedPane.addTab("Location Sets", locationSetsPanel);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    discardButton.setText("Discard All");
    discardButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        discardButtonActionPerformed(evt);
      }
    });

    GroupLayout layout =
        new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.LEADING)
        .add(
            GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap(307, Short.MAX_VALUE).add(discardButton)
            .addPreferredGap(LayoutStyle.RELATED).add(okButton).addPreferredGap(LayoutStyle.RELATED).add(cancelButton)
            .addContainerGap()
        )
        .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
    );

    // All three buttons share one width.
    layout.linkSize(new java.awt.Component[]{cancelButton, discardButton, okButton}, GroupLayout.HORIZONTAL);

    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.LEADING)
        .add(
            GroupLayout.TRAILING, layout.createSequentialGroup().add(tabbedPane, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(
                layout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton).add(okButton).add(discardButton)
            ).addContainerGap()
        )
    );

    // Window close calls the cancel handler with a null event, which that handler ignores.
    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        cancelButtonActionPerformed(null);
      }
    });

    pack();
  }


  private void discardButtonActionPerformed(java.awt.event.ActionEvent evt) {

    configEditorController.resetCommands();
  }


  /**
   * OK does nothing without a locations panel or when its validation fails; only the locations
   * panel is consulted.
   */
  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {

    if (locationsPanel != null && locationsPanel.validateChanges())
      configEditorController.commitWithReview();
  }


  /**
   * Delegates to the controller's exit; what happens to pending commands is up to the controller.
   */
  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {

    configEditorController.exit();
  }
}
