/*
 * Provides back and forward icon buttons that move a 1-based step counter between 1 and the step
 * count set by initialize, and reports each new step to the shared listener list. The enabled
 * state of the buttons keeps the counter in range: forward is disabled on the last step and back
 * on the first. initialize does not notify the listeners, so the receiver must show the first page
 * itself.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/** Navigates within the slider pages. */
public class NavigatorToolBar extends JToolBar {

    private static final Icon BACK_ICON = new ImageIcon(NavigatorToolBar.class.getResource("icons/back_small.gif"));
    private static final Icon FORWARD_ICON = new ImageIcon(NavigatorToolBar.class.getResource("icons/forward_small.gif"));
    private static final Dimension BUTTON_DIMENSION = new Dimension(25, 25);

    private final JButton backButton = new JButton();
    private final JButton forwardButton = new JButton();
    private final NavigatorListeners listeners;

    /**
     * Both stay 0 until initialize is called; a step of 0 means there is nothing to navigate.
     */
    private int numberOfSteps = 0;
    private int currentStep = 0;

    private final ActionListener forwardButtonActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            currentStep++;
            // For example, with three steps the counter goes 1, 2, 3, and forward is disabled on
            // reaching 3.
            if (currentStep == numberOfSteps) {
                forwardButton.setEnabled(false);
            }
            backButton.setEnabled(true);
            listeners.fireStep(currentStep);
        }
    };

    private final ActionListener backButtonActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            currentStep--;
            // Going back from 3 to 2 leaves back enabled and reaching 1 disables it, while forward
            // is re-enabled after any back step.
            if (currentStep == 1) {
                backButton.setEnabled(false);
            }
            forwardButton.setEnabled(true);
            listeners.fireStep(currentStep);
        }
    };

    public NavigatorToolBar(final NavigatorListeners listeners) {
        if (listeners == null) {
            throw new IllegalArgumentException("listeners == null");
        }
        this.listeners = listeners;
        setRollover(true);
        setBorderPainted(false);
        // Both stay disabled until initialize supplies a step count above one.
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);
        initButton(backButton, "back", BACK_ICON, backButtonActionListener);
        initButton(forwardButton, "forward", FORWARD_ICON, forwardButtonActionListener);
    }

     public void initialize(final int numberOfSteps) {
        if (numberOfSteps < 0) {
            throw new IllegalArgumentException("numberOfSteps < 0");
        }
        this.numberOfSteps = numberOfSteps;
        // With zero or one step both buttons stay disabled and the counter is 0; with more steps
        // the counter restarts at 1, whatever step was current before.
        if (this.numberOfSteps > 1) {
            forwardButton.setEnabled(true);
            backButton.setEnabled(false);
            currentStep = 1;
        } else {
            forwardButton.setEnabled(false);
            backButton.setEnabled(false);
            currentStep = 0;
        }
    }

    private void initButton(final AbstractButton button, final String toolTipText, final Icon icon, final ActionListener actionListener) {
        button.setMaximumSize(BUTTON_DIMENSION);
        button.setMinimumSize(BUTTON_DIMENSION);
        button.setPreferredSize(BUTTON_DIMENSION);
        button.addActionListener(actionListener);
        button.setToolTipText(toolTipText);
        button.setIcon(icon);
        add(button, Float.valueOf(0.5f));
    }
}
