/*
 * A toolbar button that opens a popup menu of the historical events found for the shown time
 * series and lets the user check at most one of them. The user can then shift the checked event in
 * time through a modal dialog. updateEventsMenuAndButton rebuilds the menu and passes each event a
 * delay computed from a start time. Selection changes and shifts are reported to the optional
 * actionListener with a null event. The dialog's arrow buttons and the arrow keys both go through
 * one key listener.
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

    /**
     * Loads the "messages" bundle of TimeSeriesDialog's package, which is this class's own
     * package.
     */
    private static final Messages MESSAGES = Messages.initLanguage(
            TimeSeriesDialog.class.getPackage().getName(), "messages");

    private static final String RIGHT_ARROW = "\u2192";
    private static final String LEFT_ARROW = "\u2190";

    private final HistoricalEvents historicalEvents;
    /**
     * The checked event, or null when no menu item is checked; the menu listener keeps this to at
     * most one event.
     */
    private HistoricalEvent selectedHistoricalEvent = null;
    private JPopupMenu historicalEventsMenu = new JPopupMenu();
    private JMenuItem historicalShiftMenuItem = new JMenuItem(MESSAGES.getString("Global.ShiftTime"));
    /**
     * Links each check box item to its event so the menu listener can find the event and uncheck
     * the other items. It is cleared and refilled on every updateEventsMenuAndButton call.
     */
    private Map<JCheckBoxMenuItem, HistoricalEvent> historicalItems = new HashMap<JCheckBoxMenuItem, HistoricalEvent>();

    private static final ImageIcon ICON = new ImageIcon(HistoricEventsTool.class.getResource("icons/historicEvents.gif"));

    private ActionListener actionListener = null;
    /**
     * Base step of one shift: 3600000 ms, which is one hour. The key listener multiplies it by 10
     * with Shift and by 100 with Ctrl.
     */
    private long shiftMillis = 3600000;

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
     * Only wires the listeners; the menu stays empty until updateEventsMenuAndButton is called.
     */
    public HistoricEventsTool(HistoricalEvents historicalEvents) {
        this.historicalEvents = historicalEvents;
        this.setIcon(ICON);
        addActionListener(historicalEventsButtonActionListener);
        addMouseListener(historicalEventsButtonMouseListener);
        historicalShiftMenuItem.addActionListener(historicalShiftMenuItemListener);
    }

    /**
     * Makes the check boxes act like radio items. Every other item is unchecked first, and the
     * clicked item's own state then decides the selection, so clicking the checked item again
     * clears it. The listener gets a null event and must not dereference it.
     */
    private final ActionListener historicalMenuActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            for (Object o : historicalItems.keySet()) {
                JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) o;
                if (menuItem != item) menuItem.setSelected(false);
            }
            if (item.isSelected()) {
                selectedHistoricalEvent = historicalItems.get(item);
            } else {
                selectedHistoricalEvent = null;
            }
            if (actionListener != null) {
                actionListener.actionPerformed(null);
            }
        }
    };

    private final ActionListener historicalShiftMenuItemListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            createHistoricalEventDialog();
        }
    };

    /**
     * The dialog is modal, so setVisible at the end blocks until the Done button or the window
     * close disposes it.
     */
    private void createHistoricalEventDialog() {
        final JDialog dialog = new JDialog(WindowUtils.getParentFrame(this), MESSAGES.getString("Global.TimeShift"), true);
        JPanel leftRightPane = new JPanel();
        leftRightPane.setLayout(new BoxLayout(leftRightPane, BoxLayout.LINE_AXIS));
        leftRightPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Left button
        JButton leftButton = new JButton(LEFT_ARROW + ' ' + MESSAGES.getString("Global.ShiftTime.Left"));
        String toolTipText = MESSAGES.getString("Global.ShiftTime.Left.Tooltip");
        toolTipText += " (" + SwingUtils.getKeyStrokeText(KeyStroke.getKeyStroke("LEFT")) + ')';
        leftButton.setToolTipText(toolTipText);
        // A click sends a synthetic VK_LEFT press to the shared key listener, so the click and the
        // arrow key share one code path. Because modifiers are copied, Shift+click shifts by 10
        // steps.
        leftButton.addActionListener(createActionListenerFromKeyListener(historicalShiftKeyListener, KeyEvent.VK_LEFT));

        // Right button
        JButton rightButton = new JButton(MESSAGES.getString("Global.ShiftTime.Right") + ' ' + RIGHT_ARROW);
        toolTipText = MESSAGES.getString("Global.ShiftTime.Right.Tooltip");
        toolTipText += " (" + SwingUtils.getKeyStrokeText(KeyStroke.getKeyStroke("RIGHT")) + ')';
        rightButton.setToolTipText(toolTipText);
        rightButton.addActionListener(createActionListenerFromKeyListener(historicalShiftKeyListener, KeyEvent.VK_RIGHT));

        leftRightPane.add(leftButton);
        leftRightPane.add(Box.createRigidArea(new Dimension(10, 0)));
        leftRightPane.add(rightButton);

        // Done button
        JPanel closePane = new JPanel();

        JButton closeButton = new JButton(MESSAGES.getString("Global.Done"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        closeButton.setToolTipText(MESSAGES.getString("Global.ShiftTime.Done.Tooltip"));

        closePane.add(closeButton, BorderLayout.CENTER);

        // Enter triggers Done, because it is the root pane's default button.
        dialog.getRootPane().setDefaultButton(closeButton);

        dialog.getContentPane().add(leftRightPane, BorderLayout.CENTER);
        dialog.getContentPane().add(closePane, BorderLayout.PAGE_END);

        // Attached to all three buttons so the arrow keys work whichever button has focus.
        leftButton.addKeyListener(historicalShiftKeyListener);
        rightButton.addKeyListener(historicalShiftKeyListener);
        closeButton.addKeyListener(historicalShiftKeyListener);

        // The window close is handled by the listener below, which disposes the dialog just as
        // Done does.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dialog.dispose();
            }
        });
        dialog.setResizable(false);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Builds a KEY_PRESSED event from the action's source, time and modifiers, using keyCode as
     * both the key code and the key char.
     */
    private static ActionListener createActionListenerFromKeyListener(final KeyListener keyListener, final int keyCode) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                KeyEvent keyEvent = new KeyEvent((Component) event.getSource(), KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(), keyCode, (char) keyCode);
                keyListener.keyPressed(keyEvent);
            }
        };
    }

    private final KeyListener historicalShiftKeyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            long delay = 0;
            long multiplier = 1;
            // Multipliers combine: Shift+Ctrl gives 1000. With the default step, Ctrl+Left yields
            // a delay of -360000000 ms (100 hours back).
            if (e.isShiftDown()) multiplier *= 10;
            if (e.isControlDown()) multiplier *= 100;
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_KP_LEFT) { delay = -shiftMillis * multiplier; }
            if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_KP_RIGHT) { delay = shiftMillis * multiplier; }
            // Arrow presses are consumed even when no event is selected, so their default Swing
            // handling never runs inside the dialog.
            if (delay != 0) e.consume();
            // The delay is applied to the selected event, and the listener is then asked to redraw
            // with a null event.
            if (delay != 0 && selectedHistoricalEvent != null) {
                selectedHistoricalEvent.applyDelay(delay);
                if (actionListener != null) {
                    actionListener.actionPerformed(null);
                }
            }
        }
    };

    private final ActionListener historicalEventsButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Shows the menu directly below the button, with its top edge at the button's height.
            historicalEventsMenu.show(HistoricEventsTool.this, 0, getHeight());
        }
    };

    private final MouseAdapter historicalEventsButtonMouseListener = new MouseAdapter() {
        // Opens the menu on mouse press rather than on release. A disabled button, which has no
        // events, is ignored.
        public void mousePressed(MouseEvent e) {
            if (!isEnabled()) return;
            e.consume();
            historicalEventsMenu.show(HistoricEventsTool.this, 0, getHeight());
        }
    };

    /**
     * Clears the field only; actionListener is not notified.
     */
    public void deselect() {
        selectedHistoricalEvent = null;
    }

    public HistoricalEvent getSelectedHistoricalEvent() {
        return selectedHistoricalEvent;
    }

    public void updateEventsMenuAndButton(TimeSeriesArrays timeSeriesArrays, long startTime) {
        // The menu and the item map are rebuilt from scratch with the events matching the given
        // arrays.
        Collection<HistoricalEvent> events = historicalEvents.findEvents(timeSeriesArrays);
        historicalEventsMenu.removeAll();
        historicalItems.clear();
        for (HistoricalEvent event : events) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(event.getName());
            historicalItems.put(item, event);
            historicalEventsMenu.add(item);
            item.addActionListener(historicalMenuActionListener);
            // The delay is the gap from the event's start to startTime. For example, startTime
            // 5000 and an event start of 2000 give a delay of 3000 for applyDelay.
            long delay = startTime - event.getStartTime();
            event.applyDelay(delay);
        }
        // The shift item always sits after the events, so it is present even when the list is
        // empty.
        historicalEventsMenu.addSeparator();
        historicalEventsMenu.add(historicalShiftMenuItem);
        // Disabled when no events match, which also stops the mouse listener from opening the
        // menu.
        setEnabled(!events.isEmpty());
    }
}
