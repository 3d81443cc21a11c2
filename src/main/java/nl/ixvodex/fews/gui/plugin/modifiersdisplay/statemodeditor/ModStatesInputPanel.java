/*
 * Shows a bordered bar with two buttons on its east side. Reset hands the click to the environment
 * set through initialize, and Climatology asks the launcher to notify forecaster-aid consumers of
 * the climatology selection. The panel holds no other state, so the environment is its only link
 * back to the editor.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.information.ForecasterAidType;
import nl.ixvodex.fews.system.FewsInstance;

public class ModStatesInputPanel extends JPanel {

    private JButton undoButton = new JButton("Reset");
    private JButton displayClimatologyButton = new JButton("Climatology");

    /**
     * Must be set through initialize before Reset can be pressed, because the Reset listener calls
     * it without a null check.
     */
    private ModStatesEnvironment environment = null;

    public ModStatesInputPanel() {
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());

        undoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                environment.undoChanges();
            }
        });

        displayClimatologyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                FewsInstance.getLauncher().updateForecasterAidSelectionConsumers(ForecasterAidType.CLIMATOLOGY);
            }
        });

        final JPanel checkBoxPanel = new JPanel(new FlowLayout());
        checkBoxPanel.add(undoButton);
        checkBoxPanel.add(displayClimatologyButton);
        add(checkBoxPanel, BorderLayout.EAST);

    }
    
    /**
     * Rejects null so that the Reset listener always has a target; a later call replaces the
     * earlier environment.
     */
    public void initialize(final ModStatesEnvironment environment) {
        if (environment == null) {
            throw new IllegalArgumentException("Argument environment is null !");
        }
        this.environment = environment;
    }

}
