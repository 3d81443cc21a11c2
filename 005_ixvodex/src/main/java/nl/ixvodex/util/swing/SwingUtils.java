/*
 * Static helpers for Swing applications, grouped around five concerns: text rendering hints taken
 * from the desktop, small panel-layout builders, display scaling of the UIManager font and size
 * defaults, reads and writes of JDK internals through sun.misc.Unsafe, and running work on the
 * event dispatch thread. The scaling methods share mutable static state: displayScalingPercentage,
 * the remembered original fonts, and the two default fonts. setDisplayScalingPercentage rewrites
 * the UIManager fonts and refreshes scaledDefaultFont, which every getFont and getScaledFont
 * variant derives from. Both static initializers run before any method. If the Unsafe lookup
 * fails, an Error is thrown and the class cannot be used at all.
 */
package nl.ixvodex.util.swing;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.PrintGraphics;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.print.PrinterGraphics;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeListenerProxy;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.User32Library;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Unsafe;

/**
 * Generic Swing utilities.
 */
public final class SwingUtils {

    private static final Logger log = LogManager.getLogger();

    public static final Stroke DEFAULT_STROKE = new BasicStroke(1.0f);

    /**
     * Both hint values are computed once in the static initializer. Each stays null when running
     * headless or when the desktop hints cannot be read, and a null value disables applying that
     * hint in setDefaultTextRenderingHints.
     */
    private static final Object LCD_CONTRAST;
    private static final Object ANTI_ALIASING_HINT;

    public static final int MIN_DISPLAY_SCALE_PERCENTAGE = 100;
    public static final int MAX_DISPLAY_SCALE_PERCENTAGE = 150;

    /**
     * Percentage that the scale and font helpers multiply by. 100 means unscaled, and only
     * setDisplayScalingPercentage changes it.
     */
    private static int displayScalingPercentage = 100;
    /**
     * Unscaled default font. Only the font-replacing methods change it, and they keep its point
     * size while adopting the new Label.font family.
     */
    private static Font defaultFont = UIManager.getDefaults().getFont("Label.font");

    /**
     * Label.font after the latest scaling or font replacement. It is re-read after every bulk
     * change to the UIManager fonts.
     */
    private static Font scaledDefaultFont = UIManager.getDefaults().getFont("Label.font");
    /**
     * First FontUIResource seen for each UIManager key. Because scaling always starts from this
     * stored font, repeated rescaling never compounds: 12pt at 125% gives 15, and a later switch
     * to 150% gives 18, not 22.5.
     */
    private static final Map<Object, FontUIResource> originalUIResourceFonts = new HashMap<>();
    private static final sun.misc.Unsafe UNSAFE;

    static {
        // The Unsafe singleton is read reflectively from its private static field. Any failure is
        // turned into an Error, which makes class initialization fail.
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) f.get(null);
        } catch (Throwable e) {
            throw new Error(e);
        }
    }

    static {
        Object lcdContrast;
        Object antiAliasingHint;
        // In a headless environment there is no desktop toolkit to query, so both hints stay null.
        if (GraphicsEnvironment.isHeadless()) {
            lcdContrast = null;
            antiAliasingHint = null;
        } else {
            try {
                // Load antialiasing settings
                //noinspection unchecked
                Map<Object, Object> hints = (Map<Object, Object>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
                // If the desktop property is absent, hints is null, and the NullPointerException
                // lands in the catch below, leaving both hints null.
                Object antialias = hints.get(RenderingHints.KEY_TEXT_ANTIALIASING);
                lcdContrast = hints.get(RenderingHints.KEY_TEXT_LCD_CONTRAST);
                // Building a FontRenderContext turns the desktop antialiasing value into a text
                // antialiasing hint value that can be set directly on a Graphics2D.
                FontRenderContext context = new FontRenderContext(null, antialias, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
                antiAliasingHint = context.getAntiAliasingHint();
            } catch (Exception ignore) {
                // No text rendering hints will be applied
                lcdContrast = null;
                antiAliasingHint = null;
            }
        }
        // The final fields are assigned once here, after every branch above has set the locals.
        LCD_CONTRAST = lcdContrast;
        ANTI_ALIASING_HINT = antiAliasingHint;
    }

    private SwingUtils() {
    }

    /**
     * Same as the two-argument form with force set to false, so the locale check still applies.
     */
    public static void setDefaultTextRenderingHints(Graphics g) {
        setDefaultTextRenderingHints(g, false);
    }

    /**
     * Printer graphics and non-2D graphics are always left untouched. When the default locale
     * language is Chinese, the hints are applied only when force is true.
     */
    public static void setDefaultTextRenderingHints(Graphics g, boolean force) {
        if (g instanceof PrinterGraphics) return;
        if (g instanceof PrintGraphics) return;
        if (!(g instanceof Graphics2D)) return;
        if (!force && "zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) return;
        Graphics2D g2 = (Graphics2D) g;
        // Rendering hint values are shared constants and are compared by identity. The LCD
        // contrast value is compared with equals. Each hint is written only when it differs from
        // the current one, which avoids redundant state changes.
        if (ANTI_ALIASING_HINT != null && ANTI_ALIASING_HINT != g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING))
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, ANTI_ALIASING_HINT);
        if (LCD_CONTRAST != null && !LCD_CONTRAST.equals(g2.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST)))
            g2.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, LCD_CONTRAST);
    }

    /**
     * left is placed west at its preferred width, and right fills the remaining centre.
     */
    public static JPanel alignHorizontal(Component left, Component right) {
        return align(left, right, BorderLayout.WEST);
    }

    /**
     * Components are laid out left to right in array order, each at its preferred size, and wrap
     * when the panel is too narrow.
     */
    public static JPanel alignHorizontal(JComponent... components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent comp : components) panel.add(comp);
        return panel;
    }

    /**
     * Returns true only when the combo box holds the same number of items and each index matches
     * by ObjectUtils.equals. Two empty lists give true.
     */
    public static boolean allItemsEqual(JComboBox comboBox, Object[] items) {
        if (comboBox.getItemCount() != items.length) return false;
        for (int i = 0; i < items.length; i++)
            if (!ObjectUtils.equals(items[i], comboBox.getItemAt(i)))
                return false;
        return true;
    }

    public static JPanel alignVertical(Component upper, Component lower) {
        return align(upper, lower, BorderLayout.NORTH);
    }

    /**
     * upper and lower take their preferred heights, and middle receives all remaining height.
     */
    public static JPanel alignVertical(Component upper, Component middle, Component lower) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(upper, BorderLayout.NORTH);
        panel.add(middle, BorderLayout.CENTER);
        panel.add(lower, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Builds a two-column form. Precondition: both arrays have equal length, checked through
     * Arguments.require. Horizontally, one column holds every label and the next holds every
     * input, each column as wide as its widest member. Vertically, row i pairs labels[i] with
     * inputs[i], aligned on their text baseline. For example, two labels and two fields give two
     * rows, with the fields starting at the same x position.
     */
    public static JPanel alignLabelsAndInputs(Component[] labels, Component[] inputs) {
        Arguments.require.equals(labels.length, inputs.length);

        JPanel panel = new JPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        layout.setAutoCreateGaps(true);

        ParallelGroup labelGroup = layout.createParallelGroup();
        for (Component c : labels)
            labelGroup.addComponent(c);

        ParallelGroup fieldGroup = layout.createParallelGroup();
        for (Component c : inputs)
            fieldGroup.addComponent(c);

        SequentialGroup hgroup = layout.createSequentialGroup();
        hgroup.addGroup(labelGroup);
        hgroup.addGroup(fieldGroup);
        layout.setHorizontalGroup(hgroup);

        SequentialGroup vgroup = layout.createSequentialGroup();
        for (int i = 0; i < labels.length; i++) {
            Component label = labels[i];
            Component field = inputs[i];
            ParallelGroup alignGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            alignGroup.addComponent(label).addComponent(field);
            vgroup.addGroup(alignGroup);
        }
        layout.setVerticalGroup(vgroup);

        return panel;
    }

    /**
     * orientation is a BorderLayout constraint such as WEST or NORTH. Whichever side is a JLabel
     * is linked to the other component through setLabelFor, so the label's mnemonic moves focus to
     * that component.
     */
    public static JPanel align(Component head, Component tail, String orientation) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(head, orientation);
        panel.add(tail, BorderLayout.CENTER);
        if (head instanceof JLabel) ((JLabel) head).setLabelFor(tail);
        if (tail instanceof JLabel) ((JLabel) tail).setLabelFor(head);
        return panel;
    }

    public static void setVisible(Component[] components, boolean visible) {
        for (Component component : components) component.setVisible(visible);
    }

    /**
     * Uses an indexed loop with the size read once, so the list must not change size during the
     * call.
     */
    public static void setVisible(List<? extends Component> components, boolean visible) {
        for (int i = 0, size = components.size(); i < size; i++) components.get(i).setVisible(visible);
    }

    /**
     * Registers Dutch resource bundles that translate Swing dialogs when the default locale language is Dutch.
     */
    public static void registerDefaultLocaleLanguageResourceBundle() {
        // Load internationalized Swing dialogs
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
            // The bundles are added to the UIManager defaults and consulted on later string
            // lookups, so only dialogs created after this call are translated.
            UIManager.getDefaults().addResourceBundle("nl.ixvodex.util.swing.resources.basic");
            UIManager.getDefaults().addResourceBundle("nl.ixvodex.util.swing.resources.windows");
        }
    }

    /**
     * Builds modifier text joined by "+" followed by the key text. For example, Ctrl with the
     * equals key is reported using the plus key's text instead.
     */
    public static String getKeyStrokeText(KeyStroke stroke) {

        String text = "";

        if (stroke.getModifiers() != 0)
            text += KeyEvent.getKeyModifiersText(stroke.getModifiers()) + "+";

        int keyCode = stroke.getKeyCode();
        // The key code is swapped only when a modifier is present. A bare equals key keeps its own
        // text.
        if (keyCode == KeyEvent.VK_EQUALS && stroke.getModifiers() != 0)
            keyCode = KeyEvent.VK_PLUS;

        return text + KeyEvent.getKeyText(keyCode);
    }

    /**
     * Listeners registered after this one on the same component see the numeric keypad delete key
     * as VK_DECIMAL. Only key-pressed events are changed.
     */
    public static void fixDecimalKey(Component component) {
        // Maps the delete key of the numeric keypad to VK_DECIMAL
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE)
                    if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)
                        e.setKeyCode(KeyEvent.VK_DECIMAL);
            }
        });
    }

    /**
     * Returns the timers currently queued in the Swing timer queue, read through internal JDK fields.
     * Returns an empty array when the queue can not be accessed.
     */
    public static Timer[] getRunningTimers() {
        // Follows a chain of internal JDK objects: the TimerQueue's static key, the main
        // AppContext, that context's table map, the TimerQueue instance, its DelayQueue, and
        // finally each DelayedTimer's timer field. Unsafe reads skip access checks. Each null link
        // along the chain yields an empty array.
        try {
            final Class<?> tqClass = Class.forName("javax.swing.TimerQueue");

            final Object sharedInstanceKey = UNSAFE.getObject(tqClass, UNSAFE.staticFieldOffset(tqClass.getDeclaredField("sharedInstanceKey")));

            final Class<?> appContextClass = Class.forName("sun.awt.AppContext");
            final Object mainAppContext = UNSAFE.getObject(appContextClass, UNSAFE.staticFieldOffset(appContextClass.getDeclaredField("mainAppContext")));
            if (mainAppContext == null)
                return Clasz.get(Timer.class).emptyArray();

            final Object timerQueue = ((Map<?, ?>) UNSAFE.getObject(mainAppContext, UNSAFE.objectFieldOffset(appContextClass.getDeclaredField("table")))).get(sharedInstanceKey);
            if (timerQueue == null)
                return Clasz.get(Timer.class).emptyArray();

            final long queueOffset = UNSAFE.objectFieldOffset(tqClass.getDeclaredField("queue"));
            final DelayQueue<?> queue = (DelayQueue<?>) UNSAFE.getObject(timerQueue, queueOffset);
            if (queue == null)
                return Clasz.get(Timer.class).emptyArray();

            final Class<?> delayedTimer = Class.forName("javax.swing.TimerQueue$DelayedTimer");
            final long timerOffset = UNSAFE.objectFieldOffset(delayedTimer.getDeclaredField("timer"));

            // Each queued element is mapped to its Timer, giving a snapshot of the timers queued
            // at this moment.
            return Clasz.get(Timer.class).newArrayFromMapped(queue, v -> (Timer) UNSAFE.getObject(v, timerOffset));
        } catch (Interruption | ThreadDeath ex) {
            throw ex;
        } catch (Throwable ex) {
            log.warn("Failed to get queued Swing timers. %s", ex);
            return Clasz.get(Timer.class).emptyArray();
        }
    }

    /**
     * Listeners whose class has a null class loader come from the bootstrap loader, that is, the
     * JDK itself. Only the remaining listeners are returned.
     */
    public static ActionListener[] getRunningTimerListeners() {
        List<ActionListener> result = new ArrayList<>();
        for (Timer timer : getRunningTimers()) {
            for (ActionListener actionListener : timer.getActionListeners()) {
                if (actionListener.getClass().getClassLoader() != null)
                    result.add(actionListener);
            }
        }
        return result.toArray(new ActionListener[result.size()]);
    }

    /**
     * Gathers four kinds of hooks on the current KeyboardFocusManager: property listeners,
     * vetoable listeners, key event dispatchers and key event post-processors. Each is kept only
     * when its class was not loaded by the bootstrap loader. A failure reading either internal
     * list is logged, and everything gathered so far is still returned.
     */
    public static Object[] getKeyboardFocusManagerHooks() {
        List<Object> result = new ArrayList<>();

        KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        for (PropertyChangeListener listener : keyboardFocusManager.getPropertyChangeListeners()) {
            // Only listeners registered for a named property come back wrapped in a proxy, so
            // listeners registered for all properties are not collected here.
            if (listener instanceof PropertyChangeListenerProxy) {
                EventListener proxiedListener = ((PropertyChangeListenerProxy) listener).getListener();
                if (proxiedListener != null && proxiedListener.getClass().getClassLoader() != null)
                    result.add(proxiedListener);
            }
        }
        for (VetoableChangeListener listener : keyboardFocusManager.getVetoableChangeListeners()) {
            if (listener instanceof VetoableChangeListenerProxy) {
                EventListener proxiedListener = ((VetoableChangeListenerProxy) listener).getListener();
                if (proxiedListener != null && proxiedListener.getClass().getClassLoader() != null)
                    result.add(proxiedListener);
            }
        }
        try {
            @SuppressWarnings("unchecked")
            List<KeyEventDispatcher> keyEventDispatchers = (List<KeyEventDispatcher>) UNSAFE.getObject(keyboardFocusManager, UNSAFE.objectFieldOffset(
                    KeyboardFocusManager.class.getDeclaredField("keyEventDispatchers")));
            for (int i = 0, size = keyEventDispatchers.size(); i < size; i++) {
                KeyEventDispatcher keyEventDispatcher = keyEventDispatchers.get(i);
                if (keyEventDispatcher.getClass().getClassLoader() != null)
                    result.add(keyEventDispatcher);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        try {
            @SuppressWarnings("unchecked")
            List<KeyEventPostProcessor> keyEventPostProcessors = (List<KeyEventPostProcessor>) UNSAFE.getObject(keyboardFocusManager, UNSAFE.objectFieldOffset(
                    KeyboardFocusManager.class.getDeclaredField("keyEventPostProcessors")));
            for (int i = 0, size = keyEventPostProcessors.size(); i < size; i++) {
                KeyEventPostProcessor keyEventPostProcessor = keyEventPostProcessors.get(i);
                if (keyEventPostProcessor.getClass().getClassLoader() != null)
                    result.add(keyEventPostProcessor);
            }
        } catch (Exception e) {
            log.error(e);
        }

        return result.toArray(new Object[result.size()]);
    }

    /**
     * Mode last applied to the DateFormat.Field internals. The setter compares against it, so
     * calling it twice with the same value changes nothing.
     */
    private static boolean spinnerDatePatternContainsK = false;

    /**
     * Remaps the hour fields of {@link DateFormat.Field} to the calendar hour of day field, through internal JDK fields.
     */
    public static void setSpinnerDatePatternContainsK(boolean spinnerDatePatternContainsK) {
        if (spinnerDatePatternContainsK == SwingUtils.spinnerDatePatternContainsK) return;
        // The flag is stored before the internal writes, so it changes even if a field lookup
        // below fails.
        SwingUtils.spinnerDatePatternContainsK = spinnerDatePatternContainsK;
        try {
            long calendarFieldOffset = UNSAFE.objectFieldOffset(DateFormat.Field.class.getDeclaredField("calendarField"));
            // Swaps which hour constant maps to Calendar.HOUR_OF_DAY. When the flag is true,
            // HOUR_OF_DAY1 gets it and HOUR_OF_DAY0 gets -1. When false, the mapping is reversed.
            UNSAFE.putInt(DateFormat.Field.HOUR_OF_DAY0, calendarFieldOffset, spinnerDatePatternContainsK ? -1 : Calendar.HOUR_OF_DAY);
            UNSAFE.putInt(DateFormat.Field.HOUR_OF_DAY1, calendarFieldOffset, spinnerDatePatternContainsK ? Calendar.HOUR_OF_DAY : -1);

            // This static array maps Calendar field indexes to DateFormat.Field constants and is
            // shared by the whole JVM, so the change affects every formatter in the process.
            long calendarToFieldMappingOffset = UNSAFE.staticFieldOffset(DateFormat.Field.class.getDeclaredField("calendarToFieldMapping"));
            DateFormat.Field[] calendarToFieldMapping = (DateFormat.Field[]) UNSAFE.getObject(DateFormat.Field.class, calendarToFieldMappingOffset);
            calendarToFieldMapping[Calendar.HOUR_OF_DAY] = spinnerDatePatternContainsK ? DateFormat.Field.HOUR_OF_DAY1 : DateFormat.Field.HOUR_OF_DAY0;
        } catch (NoSuchFieldException e) {
            // With assertions enabled, a missing field raises AssertionError. Otherwise it is
            // silently ignored.
            assert false;
        }
    }


    /**
     * Must not be called on the event dispatch thread: get would wait for a task queued behind the
     * current event. Both an exception thrown by the callable and an interrupt arrive wrapped in a
     * RuntimeException.
     */
    public static <T> T invokeAndWait(Callable<T> callable) {
        try {
            return invokeLater(callable).get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The FutureTask runs later on the event dispatch thread. Its result, or any exception from
     * the callable, is available to the caller through get.
     */
    public static <T> FutureTask<T> invokeLater(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeLater(task);
        return task;
    }

    /**
     * EventQueue.invokeAndWait throws an Error when called from the event dispatch thread. On
     * interrupt, the thread's interrupt flag is restored before Interruption is thrown. An
     * exception from the runnable is rethrown wrapped.
     */
    public static void invokeAndWait(Runnable runnable) {
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new Interruption();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setBorderTitle(JComponent component, String title, int position) {
        TitledBorder border = ensureTitledBorder(component);
        // Returning early when neither title nor position changes skips an unneeded repaint.
        if (TextUtils.equals(border.getTitle(), title) && border.getTitlePosition() == position) return; // Avoid repaint
        border.setTitlePosition(position);
        border.setTitle(title);
        component.repaint();
    }

    /**
     * The class check is exact, so a TitledBorder subclass is not reused. The new border wraps the
     * current border as its inner border, keeping the existing decoration.
     */
    private static TitledBorder ensureTitledBorder(JComponent component) {
        Border border = component.getBorder();
        if (border != null && border.getClass() == TitledBorder.class) return (TitledBorder) border;

        TitledBorder newBorder = new TitledBorder(component.getBorder());
        component.setBorder(newBorder);
        return newBorder;
    }

    public static void ensureTitleFits(JDialog dialog) {
        if (dialog.getTitle() == null) return;
        // Width is the larger of the title text width plus a 120 pixel margin and the preferred
        // width, and height is the preferred height. For example, a 300 pixel title and a 350
        // preferred width give 420.
        int expectedWidth = Math.max(dialog.getFontMetrics(dialog.getFont()).stringWidth(dialog.getTitle()) + 120, dialog.getPreferredSize().width);
        dialog.setSize(new Dimension(expectedWidth, dialog.getPreferredSize().height));
    }

    public static void ensureTitleFits(JFrame frame) {
        if (frame.getTitle() == null) return;
        // Same rule as for dialogs but with a 180 pixel margin. For example, a 300 pixel title and
        // a 400 preferred width give 480.
        int expectedWidth = Math.max(frame.getFontMetrics(frame.getFont()).stringWidth(frame.getTitle()) + 180, frame.getPreferredSize().width);
        frame.setSize(new Dimension(expectedWidth, frame.getPreferredSize().height));
    }

    /**
     * Fonts are rescaled first, then two sizes are scaled with integer division. At 125%, the
     * scroll bar width is 1375/100 = 13 and the divider size is 750/100 = 7. Components read these
     * defaults when their UI is installed, so mostly components created afterwards follow.
     */
    public static void setDisplayScalingPercentage(int displayScalingPercentage) {
        SwingUtils.displayScalingPercentage = displayScalingPercentage;
        adjustFontSize();
        UIManager.put("ScrollBar.width", 11 * SwingUtils.displayScalingPercentage / 100);
        UIManager.put("SplitPane.dividerSize", 6 * SwingUtils.displayScalingPercentage / 100);
    }

    private static void adjustFontSize() {
        // If nothing was ever scaled and the target is 100%, there are no originals to restore and
        // the loop is skipped.
        if (originalUIResourceFonts.isEmpty() && displayScalingPercentage == 100) return;
        for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object value = UIManager.getDefaults().get(key);
            if (value == null || !(value instanceof FontUIResource)) continue;
            // The stored original is always the base, so the current, possibly already scaled,
            // value is used only the first time a key is seen.
            FontUIResource original = originalUIResourceFonts.computeIfAbsent(key, k -> (FontUIResource) value);
            // At 100% the original font object is restored. Otherwise a copy of the original is
            // made at the rounded scaled size, for example 11pt at 150% becomes 16.5, rounded by
            // MathUtils.
            if (displayScalingPercentage == 100) // Set original font
                UIManager.put(key, original);
            else // Set scaled font
                UIManager.put(key, new FontUIResource(original.getName(), original.getStyle(), MathUtils.round(original.getSize() * displayScalingPercentage / 100.0)));
        }
        // Refreshes the cached scaled default so later getFont calls use the new size.
        scaledDefaultFont = UIManager.getDefaults().getFont("Label.font");
    }

    /**
     * On Windows, except versions whose name contains Windows Server 2008 or 2012, 7 or 8,
     * switches the process to per-monitor DPI awareness. It uses unaware instead when the
     * dpi_awareness property read through SystemUtils equals "false".
     */
    public static void fixDpiAwareness() {
        // OS-type check
        if (!SystemUtils.IS_MS_WINDOWS) return;
        if (SystemUtils.OS_NAME.contains("Windows Server 2008")) return;
        if (SystemUtils.OS_NAME.contains("Windows Server 2012")) return;
        if (SystemUtils.OS_NAME.contains("Windows 7")) return;
        if (SystemUtils.OS_NAME.contains("Windows 8")) return;

        // Switch to DPI (dots per inch) awareness
        User32Library.SetProcessDpiAwarenessContext(TextUtils.equals(SystemUtils.getProperty("dpi_awareness"), "false") ?
                User32Library.DPI_AWARENESS_CONTEXT_UNAWARE : User32Library.DPI_AWARENESS_CONTEXT_PER_MONITOR_AWARE);
    }

    /**
     * Same version exclusions as the awareness switch above, but this always selects the unaware
     * context.
     */
    public static void undoDpiAwareness() {
        // OS-type check
        if (!SystemUtils.IS_MS_WINDOWS) return;
        if (SystemUtils.OS_NAME.contains("Windows Server 2008")) return;
        if (SystemUtils.OS_NAME.contains("Windows Server 2012")) return;
        if (SystemUtils.OS_NAME.contains("Windows 7")) return;
        if (SystemUtils.OS_NAME.contains("Windows 8")) return;

        // Switch to DPI (dots per inch) unawareness
        User32Library.SetProcessDpiAwarenessContext(User32Library.DPI_AWARENESS_CONTEXT_UNAWARE);
    }

    /**
     * Rewrites every FontUIResource default to plain style. On Linux, one fixed family is used and
     * each size is kept. Elsewhere, the family comes from getFontName, and the size is 12 for keys
     * in ensure12 and 11 for all others. Afterwards both cached default fonts are refreshed.
     */
    public static void fixFonts() {
        Set<String> MonospacedNames = Set.of(
                "List.font",
                "TableHeader.font",
                "Panel.font",
                "ToggleButton.font",
                "ComboBox.font",
                "ScrollPane.font",
                "Spinner.font",
                "Slider.font",
                "EditorPane.font",
                "Tree.font",
                "TitledBorder.font",
                "Table.font",
                "Label.font",
                "TextField.font",
                "TextPane.font",
                "CheckBox.font",
                "ProgressBar.font",
                "FormattedTextField.font",
                "PasswordField.font",
                "Viewport.font",
                "TabbedPane.font",
                "RadioButton.font",
                "Button.font"
        );

        // Keys present here and in ensure12, such as TextArea.font, get this set's family at size
        // 12.
        Set<String> monospacedNames2 = Set.of("TextArea.font", "CheckBoxMenuItem.acceleratorFont", "Menu.acceleratorFont", "ColorChooser.font", "RadioButtonMenuItem.acceleratorFont");
        Set<String> ensure12 = Set.of("OptionPane.buttonFont", "TextArea.font", "RadioButtonMenuItem.font", "OptionPane.font", "ToolBar.font", "CheckBoxMenuItem.font", "FileChooser.listFont", "MenuBar.font", "PopupMenu.font",
                "MenuItem.font", "MenuItem.acceleratorFont", "CheckBoxMenuItem.acceleratorFont", "Menu.acceleratorFont", "ColorChooser.font", "Menu.font", "InternalFrame.titleFont", "OptionPane.messageFont",
                "RadioButtonMenuItem.acceleratorFont", "ToolTip.font");

        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                FontUIResource fontUIResource = (FontUIResource) value;
                if (SystemUtils.IS_LINUX) {
                    UIManager.put(key, new FontUIResource("Open Sans", Font.PLAIN, fontUIResource.getSize()));
                } else {
                    UIManager.put(key, new FontUIResource(getFontName(MonospacedNames, monospacedNames2, (String) key), Font.PLAIN, ensure12.contains(key) ? 12 : 11));
                }
            }
        }
        scaledDefaultFont = UIManager.getDefaults().getFont("Label.font");
        // deriveFont with a float keeps the new family and style but restores the previous point
        // size. For example, if Label.font becomes 11pt while defaultFont was 13pt, defaultFont
        // ends up 13pt in the new family.
        defaultFont = scaledDefaultFont.deriveFont(defaultFont.getSize2D());
    }

    /**
     * The first set is checked first, so a key in both sets gets the first set's family. Keys in
     * neither set get the fallback family.
     */
    private static String getFontName(Set<String> MonospacedNames, Set<String> monospacedNames2, String key) {
        if (MonospacedNames.contains(key)) return "Tahoma";
        if (monospacedNames2.contains(key)) return Font.DIALOG;
        return "Segoe UI";
    }

    /**
     * Every UIManager font keeps its size but takes the given family in plain style, so bold
     * defaults lose their weight.
     */
    public static void setAllFonts(String fontName) {
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                FontUIResource fontUIResource = (FontUIResource) value;
                UIManager.put(key, new FontUIResource(fontName, Font.PLAIN, fontUIResource.getSize()));
            }
        }
        scaledDefaultFont = UIManager.getDefaults().getFont("Label.font");
        defaultFont = scaledDefaultFont.deriveFont(defaultFont.getSize2D());
    }

    public static int getDisplayScalingPercentage() {
        return displayScalingPercentage;
    }

    /**
     * This font is NOT affected by DPI fix.
     *
     * @return not scaled default font
     */
    public static Font getDefaultFont() {
        return defaultFont;
    }

    /**
     * This font is affected by DPI fix.
     *
     * @return scaled default font
     */
    public static Font getScaledDefaultFont() {
        return scaledDefaultFont;
    }

    /**
     * Family and style come from the scaled default, and the size is used unchanged.
     */
    public static Font getFont(float size) {
        return scaledDefaultFont.deriveFont(size);
    }

    public static Font getFont(int style, float size) {
        return scaledDefaultFont.deriveFont(style, size);
    }

    /**
     * The size is multiplied by the display percentage first. For example, 12 at 125% gives 15.
     */
    public static Font getScaledFont(float size) {
        return scaledDefaultFont.deriveFont(getScaledFontSize(size));
    }

    public static Font getScaledFont(int style, float size) {
        return scaledDefaultFont.deriveFont(style, getScaledFontSize(size));
    }

    /**
     * Float arithmetic keeps fractions: 10 at 125% gives 12.5.
     */
    public static float getScaledFontSize(float size) {
        return size * displayScalingPercentage / 100f;
    }

    public static Font getScaledFont(Font font) {
        // Multiplication and division use ints before the cast. For example, 13pt at 125% gives
        // 1625/100 = 16, so 16.0.
        return font.deriveFont((float) (font.getSize() * displayScalingPercentage / 100));
    }

    /**
     * The search starts at the parent, so the component itself is never returned. It yields the
     * nearest enclosing JInternalFrame, or null when none exists.
     */
    public static JInternalFrame getDashboardFrame(Container component) {
        Component dashboardPanel = component.getParent();
        while (dashboardPanel != null) {
            if (dashboardPanel instanceof JInternalFrame)
                return (JInternalFrame) dashboardPanel;
            dashboardPanel = dashboardPanel.getParent();
        }
        return null;
    }

    /**
     * Only componentShown is forwarded to the consumer. The other three callbacks do nothing.
     */
    public static void addComponentShownListener(Component component, Consumer<ComponentEvent> componentShownListener){
        component.addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent componentEvent) { }
            @Override
            public void componentMoved(ComponentEvent componentEvent) { }
            @Override
            public void componentShown(ComponentEvent componentEvent) {
                componentShownListener.accept(componentEvent);
            }
            @Override
            public void componentHidden(ComponentEvent componentEvent) { }
        });
    }

    /**
     * Integer arithmetic truncates: 11 at 125% gives 13.
     */
    public static int scale(int size) {
        return size * displayScalingPercentage / 100;
    }

    /**
     * Multi-OS Open File Explorer.
     *
     * @param folder Folder that has to be opened
     */
    public static void openFolder(File folder) throws Exception {
        // When the COMMANDER_EXE environment variable is set, that executable is run with the
        // quoted absolute folder path as its single argument. Otherwise the desktop's default
        // handler opens the folder. Failures from either path propagate to the caller.
        if (SystemUtils.getenv("COMMANDER_EXE") == null)
            Desktop.getDesktop().open(folder);
        else
            SystemUtils.exec(new File(SystemUtils.getenv("COMMANDER_EXE")), new String[]{"\"" + folder.getAbsolutePath() + "\""}, null, SystemUtils.getTempDir());
    }

    /**
     * Takes the component-wise maximum: (100, 20) and (80, 40) give (100, 40).
     */
    public static Dimension join(Dimension d1, Dimension d2) {
        return new Dimension(Math.max(d1.width, d2.width), Math.max(d1.height, d2.height));
    }
}
