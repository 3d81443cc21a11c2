/*
 * A confirmation dialog for deleting an inactive configuration, with a checkbox for also deleting
 * the revision. The constructor builds and packs the components, centres the dialog on its parent
 * and makes OK the default button. OK and Cancel each store a JOptionPane constant in option and
 * dispose the dialog. The caller reads getOption and wantToDeleteRevision after the dialog closes;
 * if it was created modal, setVisible(true) returns only then.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.Frame;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class DeleteInactiveConfigDialog extends JDialog
{
	/**
	 * Stays -1 when neither button was pressed, for example when the window is closed from its
	 * title bar. Package-private, so classes in the same package can read it directly.
	 */
	int option=-1;
	private JButton cancelButton;
	private JCheckBox deleteRevisionCheckBox;
	private JButton okButton;
	private JLabel warningLabel;

	public DeleteInactiveConfigDialog( Frame parent, boolean modal )
	{
		super( parent, modal );
		initComponents();
		// Runs after initComponents because pack has then set the dialog's size, which centring
		// relies on.
		this.setLocationRelativeTo( parent );
        // Lets the Enter key trigger OK, so a bare Enter means confirmation.
        this.getRootPane().setDefaultButton( okButton );
	}
	
    private void initComponents()
    {
        warningLabel = new JLabel();
        deleteRevisionCheckBox = new JCheckBox();
        cancelButton = new JButton();
        okButton = new JButton();

        // A title-bar close disposes the dialog without touching option, so getOption then returns
        // -1.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        warningLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
        warningLabel.setText(ConfigManagementApplication.getLanguage().getString( "ConfigurationManagementGui.DeleteInactiveConfigMessage" ) );

        deleteRevisionCheckBox.setText(ConfigManagementApplication.getLanguage().getString( "ConfigurationManagementGui.DeleteRevision" ));
        // The empty border and zero margin remove the checkbox's default padding around its box.
        deleteRevisionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        deleteRevisionCheckBox.setMargin(new Insets(0, 0, 0, 0));

        cancelButton.setText(ConfigManagementApplication.getLanguage().getString( "Global.Cancel" ) );
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText(ConfigManagementApplication.getLanguage().getString( "Global.OK" ) );
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        // The horizontal layout stacks the label, the checkbox and the button row in one
        // leading-aligned column. The buttons sit at the trailing edge. The label and checkbox
        // prefer a width of 320 and may grow without limit.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(deleteRevisionCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .add(warningLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(okButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cancelButton)))
                .addContainerGap())
        );
        // Gives OK and Cancel the same width.
        layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(warningLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(deleteRevisionCheckBox)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );
        // Gives OK and Cancel the same height.
        layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, org.jdesktop.layout.GroupLayout.VERTICAL);

        // Sizes the dialog to its components' preferred sizes.
        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	// YES_OPTION is 0, so a caller compares getOption against JOptionPane constants rather
    	// than against true or false.
    	option = JOptionPane.YES_OPTION;
        dispose();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	option = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    /**
     * Reads the checkbox's current state, so a caller should check getOption first; the box may be
     * ticked even when the user cancelled.
     */
    public boolean wantToDeleteRevision() {
    	return deleteRevisionCheckBox.isSelected();
    }
    
    /**
     * Returns YES_OPTION for OK, CANCEL_OPTION for Cancel, or -1 if the dialog was closed another
     * way.
     */
    public int getOption() {
    	return option;
    }


}
