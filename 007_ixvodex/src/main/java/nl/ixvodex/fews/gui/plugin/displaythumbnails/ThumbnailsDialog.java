/*
 * Shows a vertical, wrapping column of buttons whose icons are snapshots of components supplied by
 * a ShortcutsThumbnailModel, with the model's command components in a toolbar above them. run
 * creates the model and registers a listener. setSegment forwards the segment to the model, whose
 * refresh callback rebuilds or updates the buttons through loadThumbnails and whose selection
 * callback highlights one button and scrolls to it. Resizing the panel computes a new thumbnail
 * size and passes it to the model. run must be called before setSegment or any resize, because
 * both use the model without a null check.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.swing.WrappingLayout;

public class ThumbnailsDialog extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, TimeZoneConsumer {

    private JToolBar commandButtons;
    /**
     * Holds one button per model component, in model order, so button i stands for component i;
     * selectionChanged and the click listeners rely on this match. loadThumbnails replaces the
     * whole bar whenever the component count changes.
     */
    private JToolBar buttonBar;
    /**
     * Bounds that getButtonDimension uses to clamp the visible width and height before it derives
     * the thumbnail size.
     */
    private static final int MAXWIDTH = 300; // pixels
    private static final int MINWIDTH = 150; // pixels
    private static final int MAXHEIGHT = 300;// pixels
    private static final int MINHEIGHT = 100; // pixels
    private ShortcutsThumbnailModel model = null;
    /**
     * False until run completes, and set back to false by dispose.
     */
    private boolean alive = false;
    private SegmentNode segmentNode = null;
    private JScrollPane scrollPane;

    /**
     * Clears the thumbnail area when updating takes too long.
     */
    private ActionListener clearThumbnailsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            ThumbnailsDialog.this.clearThumbnails();
        }
    };

    /**
     * init makes this timer non-repeating with a 300 ms initial delay, so each start fires once,
     * 300 ms later.
     */
    private Timer clearThumbnailsTimer = new Timer(1000, clearThumbnailsActionListener);

    private ThumbnailModelListener modelListener = new ThumbnailModelListener() {
        // True only while refreshThumbnails runs loadThumbnails, so any clear or selection
        // callbacks the model sends during a reload are ignored.
        private boolean isLoading = false;

        public void refreshThumbnails() {
            isLoading = true;
            // Stopping the timer cancels a clear scheduled by an earlier clearThumbnails callback,
            // so it cannot fire right after the new thumbnails are loaded.
            ThumbnailsDialog.this.clearThumbnailsTimer.stop();
            ThumbnailsDialog.this.loadThumbnails();
            isLoading = false;
        }

        public void clearThumbnails() {
            if (isLoading) {
                return;
            }
            ThumbnailsDialog.this.clearThumbnailsTimer.start();
        }

        /**
         * Selects the button at the given index and scrolls it, with some margin above and below, into view.
         *
         * @param buttonIndex    Index of the button to select
         */
        public void selectionChanged(int buttonIndex) {
            if (buttonIndex == -1) {
                return;
            }
            if (isLoading) {
                return;
            }
            // Ignores the call when there are no buttons yet, or when the index is past the last
            // button, for example while the model holds more entries than the bar has buttons.
            int count = buttonBar.getComponentCount();
            if (count < 1) {
                return;
            }
            if (buttonIndex >= count) {
                return;
            }
            updateSelection(buttonBar.getComponent(buttonIndex));
            Rectangle rect = buttonBar.getComponent(buttonIndex).getBounds();
            // Widens the target 100 px above and below the button. A button at y=400 with height
            // 120 gives y=300 and height 320, so its neighbours are partly visible after
            // scrolling.
            rect = new Rectangle(rect.x, rect.y-100, rect.width, rect.height+200);
            buttonBar.scrollRectToVisible(rect);
        }
    };

    /**
     * Marks one button as selected by painting only its border, which is the 3 px line border set
     * in loadThumbnails, and hides the border on every other button. It casts each child to
     * JButton, so the bar must hold nothing but buttons.
     */
    private void updateSelection(Component component) {
        assert EventQueue.isDispatchThread();
        int componentCount = buttonBar.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            JButton button = (JButton)buttonBar.getComponent(i);
            button.setBorderPainted(button == component);
        }
    }

    public ThumbnailsDialog() {
        init();
    }

    private void init() {
        this.setLayout(new BorderLayout());
        commandButtons = new JToolBar();
        commandButtons.setLayout(new WrappingLayout(1, 1, 1));
        commandButtons.setRollover(true);
        commandButtons.setFloatable(false);
        this.add(commandButtons, BorderLayout.NORTH);
        scrollPane = new JScrollPane();
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.setBorder(null);
        buttonBar = createButtonBar();
        // The bar becomes the viewport's view; loadThumbnails detaches it and adds it again on
        // every load.
        scrollPane.getViewport().add(buttonBar);
        scrollPane.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        this.add(scrollPane, BorderLayout.CENTER);
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Only when thumbnails are wider than the minimum is the bar resized to the
                // viewport width, so that WrappingLayout wraps at the visible width. The new size
                // is always passed to the model.
                if (getButtonDimension().getWidth() > MINWIDTH) {
                    final Dimension buttonBarDimensions = new Dimension(scrollPane.getViewport().getWidth(), buttonBar.getHeight());
                    buttonBar.setSize(buttonBarDimensions);
                }
                model.setDimension(getButtonDimension());
            }
        });
        // the timer fires only once per start
        clearThumbnailsTimer.setRepeats(false);
        clearThumbnailsTimer.setInitialDelay(300);
    }

    /**
     * Creates a bar for the thumbnail buttons.
     *
     * @return the created button bar as a toolbar
     */
    private JToolBar createButtonBar() {
        final JToolBar bar = new JToolBar();
        bar.setOrientation(JToolBar.VERTICAL);
        bar.setLayout(new WrappingLayout(0, 0, 0));
        bar.setRollover(true);
        bar.setFloatable(false);
        // Matches the new bar to the current viewport width so it wraps at the visible width.
        bar.setSize(scrollPane.getViewport().getWidth(), bar.getHeight());
        return bar;
    }

    /**
     * Returns the optimal dimension for buttons.
     *
     * @return the optimal dimension (based on whether vertical or horizontal layout needed)
     */
    private Dimension getButtonDimension() {
        // Example: a visible width of 400 with a 15 px scrollbar gives 400-15-12=373, clamped to
        // 300. A visible height of 500 gives 480, clamped to 300. Because 300 is not greater than
        // 300, the result is 300x240.
        int width = buttonBar.getVisibleRect().width - scrollPane.getVerticalScrollBar().getWidth() - 12;
        if (width > MAXWIDTH) {
            width = MAXWIDTH;
        }
        if (width < MINWIDTH) {
            width = MINWIDTH;
        }
        int height = buttonBar.getVisibleRect().height - 20;
        if (height > MAXHEIGHT) {
            height = MAXHEIGHT;
        }
        if (height < MINHEIGHT) {
            height = MINHEIGHT;
        }
        // When the clamped width is larger, height sets the size. Example: width 223 and height
        // 180 give (int)(180*1.3)=234 x 180. Otherwise width sets the size and the height is 0.8
        // times the width.
        if (width > height) {
            return new Dimension((int)(height * 1.3), height);
        }
        return new Dimension(width, (int)(width * .8));
    }

    public static void clearThumbnails() {
        assert EventQueue.isDispatchThread();
    }

    /**
     * Loads the thumbnails according to the model.
     */
    public void loadThumbnails() {
        assert EventQueue.isDispatchThread();
        // With no segment there is nothing to show. setSegment sets the wait cursor only for a
        // non-null segment, so no cursor is left to reset here.
        if (segmentNode == null) {
            return;
        }

        // A null cursor makes the panel use its parent's cursor again, which removes the wait
        // cursor that setSegment set.
        setCursor(null);

        Component[] components = model.getThumbnailComponents();

        scrollPane.getViewport().remove(buttonBar);
        // New buttons are made only when the count differs. Otherwise the existing buttons keep
        // their listeners and only their icons are refreshed; the indexes those listeners captured
        // stay valid because the positions still match.
        boolean recreateButtons = components.length != buttonBar.getComponentCount();
        if (recreateButtons) {
            buttonBar = createButtonBar();
        }
        scrollPane.getViewport().add(buttonBar);
        for (int i = 0; i < components.length; i++) {
            final Component component = components[i];
            if (recreateButtons) {
                final JButton button = new JButton();
                button.setBorder(BorderFactory.createLineBorder(PredefinedColor.THUMBNAIL_DIALOG_LINE_BORDER.getColor(), 3));
                button.setBorderPainted(false);
                button.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent ke) {
                        // Down or Up without Shift on a focused thumbnail steps the model forward
                        // or back.
                        if (KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0,false).getKeyCode() == ke.getKeyCode() && !(ke.isShiftDown())) {
                            model.gotoNext();
                        }
                        if (KeyStroke.getKeyStroke(KeyEvent.VK_UP,0,false).getKeyCode() == ke.getKeyCode() && !(ke.isShiftDown())) {
                            model.gotoPrevious();
                        }
                    }
                });

                // Clicking asks the model to show the component at this button's position, and
                // highlights the button only if the model reports success.
                final int selectedIndex = i;
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (model.showComponent(selectedIndex)) {
                            updateSelection(button);
                        }
                    }
                });
                button.setIcon(createBufferedImage(component));
                buttonBar.add(button);
                buttonBar.repaint();
            } else {
                JButton button = (JButton)buttonBar.getComponent(i);
                button.setIcon(createBufferedImage(component));
            }
        }
    }

    /**
     * Removes the listener before disposing the model so no more callbacks reach this panel, stops
     * any pending clear and empties the bar. model is null if run was never called.
     */
    public void dispose() {
        alive = false;
        if (model != null) {
            model.removeThumbnailModelListener(modelListener);
            model.dispose();
        }
        if (clearThumbnailsTimer != null) {
            clearThumbnailsTimer.stop();
        }

        buttonBar.removeAll();
    }

    /**
     * Prints the component into an ARGB image of its current size and wraps it in an icon. A
     * component with zero width or height makes the BufferedImage constructor throw
     * IllegalArgumentException. The graphics context is disposed even if printing fails.
     */
    private static ImageIcon createBufferedImage(Component component) {
        final BufferedImage bufferedImage = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB);
        try {
            Graphics2D g2 = bufferedImage.createGraphics();
            try {
                component.print(g2);
            }
            finally {
                g2.dispose();
            }

            return new BufferedImageIcon(bufferedImage);
        }
        finally {
            bufferedImage.flush();
        }
    }

    public void run(FewsEnvironment environment, String args) {
        this.model = new ShortcutsThumbnailModel(environment, environment.getDockingDisplays());
        model.addThumbnailModelListener(modelListener);
        model.setParentComponent(this);
        // Clearing first keeps a repeated run from adding the commands twice.
        commandButtons.removeAll();
        for (Component component : model.getCommands()) {
            commandButtons.add(component);
        }
        alive = true;
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        setVisible(true);
    }

    /**
     * The wait cursor stays until loadThumbnails resets it. A null segment still goes to the
     * model, which must already exist from run.
     */
    public void setSegment(SegmentNode segment) {
        if (segment != null) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        this.segmentNode = segment;
        model.setSegment(segment);
    }

    /**
     * @return the model
     */
    public ShortcutsThumbnailModel getModel() {
        return model;
    }

    /**
     * Repaints the dialog; the time zone itself is not stored.
     *
     * @param _timeZone The new timeZone value.
     */
    public void setTimeZone(TimeZone _timeZone) {
        repaint();
    }
}
