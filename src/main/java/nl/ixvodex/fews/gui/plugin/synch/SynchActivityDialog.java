/*
 * Shows a dialog listing the synchronisation activities of the synch manager's current profile as
 * radio buttons, and schedules the chosen activity when Synchronise is pressed. The caller must
 * invoke run first: it stores the manager from the environment, and only then does init build the
 * buttons from that manager's profile. Each button's action command carries its activity id, which
 * the Synchronise handler passes to the manager. Success and failure are both reported in a
 * message box, and the dialog stays open until Close is pressed.
 */
package nl.ixvodex.fews.gui.plugin.synch;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.synch.SynchActivity;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.util.WindowUtils;

public class SynchActivityDialog extends JDialog implements FewsExplorerPlugin
{
    private SynchManager synchManager;
    private ButtonGroup activities;
    /**
     * True from construction until dispose runs, so isAlive reports whether this plugin window is
     * still open.
     */
    private boolean alive = true;

    /**
     *  Method must be public available
     */
    public void run(FewsEnvironment environment, String arguments)
    {
        // Checked before anything else because init and createSelectionButtons dereference the
        // manager without further null checks.
        if (environment == null || environment.getSynchManager() == null)
            throw new IllegalArgumentException("Invalid SynchManager");
        this.synchManager = environment.getSynchManager();
        // Must follow the assignment above, since the radio buttons are built from this manager's
        // current profile.
        init();
        // Centering happens after init so the fixed 300 by 400 size is already set.
        WindowUtils.centerToScreen(this);
        show();
    }

    public boolean isAlive()
    {
        return alive;
    }

    public void dispose()
    {
        // Cleared before the superclass call so isAlive returns false from this point on.
        alive = false;
        super.dispose();
    }

    private void init()
    {
        setTitle(LoginDialog.getLanguage().getString("SynchActivityDialog.0"));
    
        setSize(new Dimension(300, 400));

        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        border.setTitle(LoginDialog.getLanguage().getString("SynchActivityDialog.1"));
        
        JPanel pnlSelection = new JPanel();
        pnlSelection.setLayout(new BoxLayout(pnlSelection, BoxLayout.Y_AXIS));
        pnlSelection.setBorder(border);

        JRadioButton btnActivity;
        activities = new ButtonGroup();
        // Adding every button to one group keeps at most one selected; none is selected at first,
        // so Synchronise does nothing until the user picks one.
        List buttons = createSelectionButtons();
        for (Iterator iter = buttons.iterator(); iter.hasNext();)
        {
            btnActivity = (JRadioButton) iter.next();
            activities.add(btnActivity);
            pnlSelection.add(btnActivity);
        }

        // One listener serves both the Help button and the F1 key binding below, so both open the
        // same topic.
        ActionListener helpActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                btnHelp_actionPerformed(actionEvent);
            }
        };

        JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new BoxLayout(pnlButtons, BoxLayout.X_AXIS));
        
        JButton btnSynchronise = new JButton(LoginDialog.getLanguage().getString("Global.Synchronise"));
        btnSynchronise.setMaximumSize(new Dimension(90, 27));
        btnSynchronise.setPreferredSize(new Dimension(90, 27));
        btnSynchronise.setMnemonic(LoginDialog.getLanguage().getMnemonic("Global.Synchronise"));
        btnSynchronise.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnSynchronise_actionPerformed(e);
            }
        });
        
        JButton btnClose = new JButton(LoginDialog.getLanguage().getString("Global.Close"));
        btnClose.setMaximumSize(new Dimension(90, 27));
        btnClose.setPreferredSize(new Dimension(90, 27));
        btnClose.setMnemonic(LoginDialog.getLanguage().getMnemonic("Global.Close"));
        btnClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnClose_actionPerformed(e);
            }
        });
        
        JButton btnHelp = new JButton(LoginDialog.getLanguage().getString("Global.Help"));
        btnHelp.setMaximumSize(new Dimension(90, 27));
        btnHelp.setPreferredSize(new Dimension(90, 27));
        btnHelp.setMnemonic(LoginDialog.getLanguage().getMnemonic("Global.Help"));
        btnHelp.addActionListener(helpActionListener);

        KeyStroke f1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        // The binding fires while focus is on any component inside the dialog.
        getRootPane().registerKeyboardAction(helpActionListener, f1, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        pnlButtons.add(btnSynchronise);
        pnlButtons.add(btnClose);
        pnlButtons.add(btnHelp);

        // Both panels go straight onto the root pane with a BorderLayout: choices in the centre,
        // buttons along the bottom.
        getRootPane().setLayout(new BorderLayout());
        getRootPane().add(pnlSelection, BorderLayout.CENTER);
        getRootPane().add(pnlButtons, BorderLayout.SOUTH);
    }

    public static void main(String[] args)
    {
        SynchActivityDialog dialog = new SynchActivityDialog();
        dialog.show();
    }

    private void btnClose_actionPerformed(ActionEvent e)
    {
        dispose();
    }

    private void btnSynchronise_actionPerformed(ActionEvent e)
    {
        // nothing to schedule while no activity is selected
        if (activities.getSelection() == null)
            return;
        try
        {
            // The action command is the activity id set in createSelectionButtons, so the selected
            // activity's id reaches the manager.
            synchManager.schedule(activities.getSelection().getActionCommand(),  (String)null, true);
            JOptionPane.showMessageDialog(this,
                    LoginDialog.getLanguage().getString("SynchActivityDialog.2"),
                    LoginDialog.getLanguage().getString("Global.Information"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        catch (SynchException ex)
        {
            // On failure the stack trace is printed and the exception message is shown as an
            // error; the dialog remains open so the user can retry.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    ex.getMessage(),
                    LoginDialog.getLanguage().getString("Global.Error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void btnHelp_actionPerformed(ActionEvent e)
    {
        FewsGuiUtil.showHelpTopic(this, 9, "SYNCH_ACTIVITY_DIALOG");
    }

    private List createSelectionButtons()
    {
        JRadioButton btn;
        List buttons = new ArrayList();

        // With no activity map the list is empty, leaving the selection panel blank and the
        // Synchronise button without effect.
        if (synchManager.getCurrentProfile().getSynchActivities() == null)
            return buttons;
        
        // One radio button per value in the activity map, in the map's iteration order; the id
        // serves as both the label and the action command.
        for (Iterator iter = synchManager.getCurrentProfile().getSynchActivities().values().iterator(); iter.hasNext();)
        {
            SynchActivity synchActivity = (SynchActivity)iter.next();
            btn = new JRadioButton(synchActivity.getActivityId());
            btn.setActionCommand(synchActivity.getActivityId());
            buttons.add(btn);
        }

        return buttons;
    }
}
