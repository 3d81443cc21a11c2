/*
 * Toolbar with back and forward buttons that moves a 1-based step counter between 1 and
 * numberOfSteps and reports every change through the shared NavigatorListeners. initialize sets
 * the number of steps and the starting state. The button listeners then keep the counter and the
 * enabled states in line, disabling back at step 1 and forward at the last step.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.SwingUtils;

public class NavigatorToolBar extends JToolBar
{
    private final Icon backIcon = IconUtils.getIcon(NavigatorToolBar.class,"icons", "back_small.gif");
    private final Icon forwardIcon = IconUtils.getIcon(NavigatorToolBar.class,"icons", "forward_small.gif");

    private final Dimension buttonDimension = new Dimension(SwingUtils.scale(25), SwingUtils.scale(25));
    private final JButton backButton = new JButton();
    private final JButton forwardButton = new JButton();
    private final NavigatorListeners listeners;
    /**
     * Zero means no navigation is possible, and both buttons stay disabled.
     */
    private int numberOfSteps = 0;
    private int currentStep = 0;


    public NavigatorToolBar(final NavigatorListeners listeners)
    {
        if (listeners == null)
        {
            throw new IllegalArgumentException("listeners == null");
        }

        this.listeners = listeners;

        setRollover(true);

        setBorderPainted(false);

        // Both buttons start disabled until initialize enables forward for more than one step.
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);

        ActionListener backListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                currentStep--;

                // Moving from step 2 to step 1 disables back. Forward is always re-enabled,
                // because a later step now exists.
                if (currentStep == 1)
                {
                    backButton.setEnabled(false);
                }

                forwardButton.setEnabled(true);

                listeners.fireStep(currentStep);
            }
        };
        initButton(backButton, "back", backIcon, backListener);

        ActionListener forwardListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                currentStep++;

                // With 3 steps, two forward clicks from step 1 reach step 3 and disable forward.
                if (currentStep == numberOfSteps)
                {
                    forwardButton.setEnabled(false);
                }

                backButton.setEnabled(true);

                listeners.fireStep(currentStep);
            }
        };
        initButton(forwardButton, "forward", forwardIcon, forwardListener);
    }


    public void initialize(int numberOfSteps)
    {
        if (numberOfSteps < 0)
        {
            throw new IllegalArgumentException("numberOfSteps < 0");
        }

        // With one step or none, the counter is 0 and neither button can be used. With more steps
        // the counter starts at 1, but no step event is fired here.
        this.numberOfSteps = numberOfSteps;

        // Initialize default button status.
        if (this.numberOfSteps > 1)
        {
            forwardButton.setEnabled(true);
            backButton.setEnabled(false);
            currentStep = 1;
        }
        else
        {
            forwardButton.setEnabled(false);
            backButton.setEnabled(false);
            currentStep = 0;
        }
    }


    private void initButton(AbstractButton b, String toolTipText, Icon icon, ActionListener listener)
    {
        // Setting the minimum, preferred and maximum sizes to the same scaled 25 by 25 size keeps
        // the toolbar from stretching or shrinking the buttons.
        b.setMaximumSize(buttonDimension);
        b.setMinimumSize(buttonDimension);
        b.setPreferredSize(buttonDimension);
        b.addActionListener(listener);
        b.setToolTipText(toolTipText);
        b.setIcon(icon);

        add(b, 0.5f);
    }
}
