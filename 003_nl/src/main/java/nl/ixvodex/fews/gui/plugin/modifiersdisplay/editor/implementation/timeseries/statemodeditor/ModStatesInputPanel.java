/*
 * Button strip for the state modifier editor, placed at the right edge of a border layout. The
 * reset button asks the environment to undo changes. The climatology button tells the launcher's
 * forecaster-aid consumers to select climatology. The environment is supplied after construction
 * through initialize.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.information.ForecasterAidType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.swing.MnemonicUtils;

public class ModStatesInputPanel extends JPanel 
{
    private final JButton undoButton = MnemonicUtils.createButton(Messages.get("StateModEditor.Reset.Title"));
    private final JButton displayClimatologyButton = MnemonicUtils.createButton(Messages.get("StateModEditor.Climatology.Title"));
    private ModStatesEnvironment environment = null;


    public ModStatesInputPanel()
    {
        init();
    }


    private void init()
    {
        setLayout(new BorderLayout());

        undoButton.setToolTipText(Messages.get("StateModEditor.Reset.Tooltip"));
        // The listener reads the environment field only when clicked, so initialize must have been
        // called before the reset button is used.
        undoButton.addActionListener(event -> environment.undoChanges());

        displayClimatologyButton.setToolTipText(Messages.get("StateModEditor.Climatology.Tooltip"));
        displayClimatologyButton.addActionListener(event -> {
            FewsInstance.getLauncher().updateForecasterAidSelectionConsumers(ForecasterAidType.CLIMATOLOGY);
        });

        JPanel panel = new JPanel(new FlowLayout());
        panel.add(undoButton);
        panel.add(displayClimatologyButton);
        add(panel, BorderLayout.EAST);
    }


    public void initialize(ModStatesEnvironment environment)
    {
        // Null is rejected here, so once initialize succeeds the reset listener always has an
        // environment to call.
        if (environment == null)
        {
            throw new IllegalArgumentException("Argument environment is null !");
        }
        this.environment = environment;
    }
}
