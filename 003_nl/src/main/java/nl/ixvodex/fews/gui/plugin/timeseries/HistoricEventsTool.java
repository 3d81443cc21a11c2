/*
 * Shows a toolbar button that opens a menu of historical events found for the shown time series,
 * and lets the user pick one of them and shift it in time. updateEventsMenuAndButton rebuilds the
 * menu, lines each event up with the given start time, and hides the button when there are no
 * events. The menu check items act as a single choice that sets selectedHistoricalEvent. The shift
 * dialog's buttons and the arrow keys both go through one key listener that moves the selected
 * event. After a selection change or a shift, the optional actionListener is called with a null
 * event so the owner can redraw.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.system.data.config.region.HistoricalEvent;
import nl.ixvodex.fews.system.data.config.region.HistoricalEvents;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class HistoricEventsTool extends JButton {
    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    private static final String RIGHT_ARROW = "\u2192";
    private static final String LEFT_ARROW = "\u2190";

    private final HistoricalEvents historicalEvents;

    private HistoricalEvent selectedHistoricalEvent = null;

    private JPopupMenu historicalEventsMenu = new JPopupMenu();
    private JMenuItem historicalShiftMenuItem = new JMenuItem(MESSAGES.getString("Global.ShiftTime"));

    /**
     * Maps each check item in the menu to its event. It is rebuilt on each
     * updateEventsMenuAndButton call.
     */
    private Map<JCheckBoxMenuItem, HistoricalEvent> historicalItems = new HashMap<JCheckBoxMenuItem, HistoricalEvent>();


    private static final ImageIcon ICON = new ImageIcon(HistoricEventsTool.class.getResource("icons/historicEvents.gif"));

    /**
     * Called with a null ActionEvent after a selection change or a shift, so implementations must
     * not read the event.
     */
    private ActionListener actionListener = null;

    /**
     * Base shift step: 3,600,000 ms, which is one hour.
     */
    private long shiftMillis = 3600000L;

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public long getShiftMillis() {
        return shiftMillis;
    }

    public void setShiftMillis(long shiftMillis) {
        this.shiftMillis = shiftMillis;
    }


    /**
     * The listener fields are declared below the constructor, but field initializers run before
     * the constructor body, so the values added here are not null.
     */
    public HistoricEventsTool(HistoricalEvents historicalEvents) {
        this.historicalEvents = historicalEvents;

        setIcon(ICON);

        addActionListener(historicalEventsButtonActionListener);
        addMouseListener(historicalEventsButtonMouseListener);
        historicalShiftMenuItem.addActionListener(historicalShiftMenuItemListener);

    }

     private final ActionListener historicalMenuActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            final JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            // Unchecks every other item, so at most one event is checked and selected at a time.
            for (Object o : historicalItems.keySet()) {
                JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) o;
                if (menuItem != item) {
                    menuItem.setSelected(false);
                }
            }
            // Clicking the checked item again unchecks it and clears the selection.
            if (item.isSelected())
                selectedHistoricalEvent = historicalItems.get(item);
            else
                selectedHistoricalEvent = null;

            if (actionListener != null)
                actionListener.actionPerformed(null);
        }
    };

    private final ActionListener historicalShiftMenuItemListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            createHistoricalEventDialog();
        }
    };

    private void createHistoricalEventDialog() {
        // The dialog is modal, so setVisible at the end blocks until it is closed.
        final JDialog dialog = new JDialog(WindowUtils.getParentFrame(this), MESSAGES.getString("Global.TimeShift"), true);

        JPanel leftRightPane = new JPanel();
        leftRightPane.setLayout(new BoxLayout(leftRightPane, BoxLayout.LINE_AXIS));
        leftRightPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton leftButton = new JButton(LEFT_ARROW + " " + MESSAGES.getString("Global.ShiftTime.Left"));
        String toolTipText = MESSAGES.getString("Global.ShiftTime.Left.Tooltip");
        toolTipText += " (" + SwingUtils.getKeyStrokeText(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0)) + ")";
        leftButton.setToolTipText(toolTipText);
        // Button clicks are turned into synthetic arrow key presses, so clicks and keys share one
        // shift rule.
        leftButton.addActionListener(createActionListenerFromKeyListener(historicalShiftKeyListener, KeyEvent.VK_LEFT));

        JButton rightButton = new JButton(MESSAGES.getString("Global.ShiftTime.Right") + " " + RIGHT_ARROW);
        toolTipText = MESSAGES.getString("Global.ShiftTime.Right.Tooltip");
        toolTipText += " (" + SwingUtils.getKeyStrokeText(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0)) + ")";
        rightButton.setToolTipText(toolTipText);
        rightButton.addActionListener(createActionListenerFromKeyListener(historicalShiftKeyListener, KeyEvent.VK_RIGHT));

        leftRightPane.add(leftButton);
        leftRightPane.add(Box.createRigidArea(new Dimension(10, 0)));
        leftRightPane.add(rightButton);

        JPanel closePane = new JPanel();
        final JButton closeButton = new JButton(MESSAGES.getString("Global.Done"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dialog.dispose();
            }
        });
        closeButton.setToolTipText(MESSAGES.getString("Global.ShiftTime.Done.Tooltip"));

        // closePane uses the default FlowLayout, so the BorderLayout constraint has no effect on
        // placement.
        closePane.add(closeButton, BorderLayout.CENTER);


        // Enter triggers the Done button and closes the dialog.
        dialog.getRootPane().setDefaultButton(closeButton);
        dialog.getContentPane().add(leftRightPane, BorderLayout.CENTER);
        dialog.getContentPane().add(closePane, BorderLayout.PAGE_END);

        // The key listener is added to all three buttons, so the arrow keys work whichever button
        // has focus.
        leftButton.addKeyListener(historicalShiftKeyListener);
        rightButton.addKeyListener(historicalShiftKeyListener);
        closeButton.addKeyListener(historicalShiftKeyListener);


        // Closing from the title bar goes through the window listener, which disposes the dialog
        // the same way the Done button does.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                dialog.dispose();
            }
        });

        dialog.setResizable(false);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

    }


    private static ActionListener createActionListenerFromKeyListener(final KeyListener keyListener, final int keyCode) {

        return new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The action's modifiers are passed into the key event. Holding shift or control
                // while clicking therefore scales the step just as it does with the keys. The key
                // code is also used as the key character.
                KeyEvent keyEvent = new KeyEvent((Component)event.getSource(), KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(), keyCode, (char)keyCode);
                keyListener.keyPressed(keyEvent);
            }
        };
     }




    /* Shifts the selected historical event with the arrow keys; shift multiplies the step by 10, control by 100 */
    private final KeyListener historicalShiftKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            // Consumed so that arrow presses on the buttons do not also move focus.
            e.consume();

            int keyCode = e.getKeyCode();
            long delay = 0;
            long multiplier = 1;

            // Both modifiers together give a factor of 1000. For example, shift plus right with
            // the default step gives 10 × 3,600,000 = 36,000,000 ms.
            if (e.isShiftDown())
                multiplier = multiplier * 10;
            if (e.isControlDown())
                multiplier = multiplier * 100;

            if (keyCode == KeyEvent.VK_LEFT || keyCode == 226)
                delay = -shiftMillis * multiplier;
            if (keyCode == KeyEvent.VK_RIGHT || keyCode == 227)
                delay = shiftMillis * multiplier;

            // Without a selected event, or with any other key, a press changes nothing and no
            // notification is sent.
            if (delay != 0 && selectedHistoricalEvent != null) {
                selectedHistoricalEvent.applyDelay(delay);
                if (actionListener != null)
                    actionListener.actionPerformed(null);
            }
        }
      };


    private final ActionListener historicalEventsButtonActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            historicalEventsMenu.show(HistoricEventsTool.this, 0, getHeight());
        }
    };

    /**
     * Opens the menu on mouse press, and only while the button is enabled. The click action
     * listener opens it as well.
     */
    private final MouseAdapter historicalEventsButtonMouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            if (!HistoricEventsTool.this.isEnabled())
                return;

            e.consume();
            historicalEventsMenu.show(HistoricEventsTool.this, 0, getHeight());
        }
    };

    /**
     * Clears only the field; check marks in the menu stay as they are.
     */
    public void deselect() {
        selectedHistoricalEvent = null;
    }

    public HistoricalEvent getSelectedHistoricalEvent() {
        return selectedHistoricalEvent;
    }

    public void updateEventsMenuAndButton(TimeSeriesArrays timeSeriesArrays, long startTime) {
        // Old items are removed from both the menu and the map so that no stale event is left to
        // select.
        Collection<HistoricalEvent> events = historicalEvents.findEvents(timeSeriesArrays);

        historicalEventsMenu.removeAll();
        historicalItems.clear();

        for (HistoricalEvent event : events) {
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(event.getName());
            historicalItems.put(item, event);
            historicalEventsMenu.add(item);
            item.addActionListener(historicalMenuActionListener);

            // The delay is the distance that would move the event's start onto startTime. For
            // example, startTime 10,000 and event start 4,000 give 6,000.
            long delay = startTime - event.getStartTime();
            event.applyDelay(delay);
        }
        // The separator and the shift item are always appended, even when the list is empty. The
        // button is hidden in that case anyway.
        historicalEventsMenu.addSeparator();
        historicalEventsMenu.add(historicalShiftMenuItem);
        setVisible(!events.isEmpty());
    }



}
