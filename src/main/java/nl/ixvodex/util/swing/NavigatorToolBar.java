/*
 * A rollover tool bar with back and forward buttons that step through steps 1 to numberOfSteps.
 * Each move is reported to a shared NavigatorListeners. Both buttons start disabled. initialize
 * sets the step count and the first step, and the two action listeners then change currentStep and
 * enable or disable the buttons at either end.
 */
package nl.ixvodex.util.swing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class NavigatorToolBar extends JToolBar {

    /**
     * Icons are loaded at class load from resources beside this class.
     */
    private static final Icon BACK_ICON = new ImageIcon(NavigatorToolBar.class.getResource("icons/back_small.gif"));
    private static final Icon FORWARD_ICON = new ImageIcon(NavigatorToolBar.class.getResource("icons/forward_small.gif"));

    private static final Dimension BUTTON_DIMENSION = new Dimension(25, 25);

    private final JButton backButton = new JButton();
    private final JButton forwardButton = new JButton();
    private final NavigatorListeners listeners;

    private int numberOfSteps = 0;
    private int currentStep = 0;

    public NavigatorToolBar(final Locale languageLocale, final NavigatorListeners listeners)
    {
        if (languageLocale == null)
        {
            throw new IllegalArgumentException("languageLocale == null");
        }
        if (listeners == null)
        {
            throw new IllegalArgumentException("listeners == null");
        }

        this.listeners = listeners;

        this.setRollover(true);
        this.setBorderPainted(false);

        backButton.setEnabled(false);
        forwardButton.setEnabled(false);

        // The listener fields are declared below, but instance initializers run before this
        // constructor body, so they are not null here.
        initButton(backButton, "back", BACK_ICON, backButtonActionListener);
        initButton(forwardButton, "forward", FORWARD_ICON, forwardButtonActionListener);

    }

    public void initialize(final int numberOfSteps)
    {
        if (numberOfSteps < 0)
        {
            throw new IllegalArgumentException("numberOfSteps < 0");
        }
        this.numberOfSteps = numberOfSteps;

        // With initialize(3), forward is enabled, back is disabled and the current step is 1; with
        // 0 or 1 steps, both buttons stay disabled and the current step is 0. No step is fired.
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

    private void initButton(AbstractButton button,
                            String toolTipText,
                            Icon icon,
                            ActionListener actionListener)
    {
        button.setMaximumSize(BUTTON_DIMENSION);
        button.setMinimumSize(BUTTON_DIMENSION);
        button.setPreferredSize(BUTTON_DIMENSION);
        button.addActionListener(actionListener);
        button.setToolTipText(toolTipText);
        button.setIcon(icon);
        this.add(button, Float.valueOf(0.5f));
    }

    private final ActionListener forwardButtonActionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            // Starting from 3 steps at step 1, forward moves to 2 and then to 3, where forward is
            // disabled. Listeners hear the new step after the buttons are updated.
            currentStep++;
            if (currentStep == numberOfSteps)
            {
                forwardButton.setEnabled(false);
            }
            backButton.setEnabled(true);

            listeners.fireStep(currentStep);
        }
    };

    private final ActionListener backButtonActionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            // Going back from 3 reaches 2 and then 1, where back is disabled; forward is enabled
            // again after each back move.
            currentStep--;
            if (currentStep == 1)
            {
                backButton.setEnabled(false);
            }
            forwardButton.setEnabled(true);
            listeners.fireStep(currentStep);
        }
    };
}
