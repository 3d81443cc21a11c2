/*
 * Collects static Swing and AWT helpers: panel builders using BorderLayout, FlowLayout or
 * GroupLayout, text rendering hints read once from the desktop, display scaling of fonts, and
 * wrappers that run work on the event dispatch thread. Class loading runs two static initializers
 * in textual order. The first reads the desktop font hints into ANTI_ALIASING_HINT and
 * LCD_CONTRAST. The second obtains the sun.misc.Unsafe instance that later methods use to read or
 * write private JDK fields (running timers, focus manager hooks, DateFormat hour fields). Font
 * scaling shares mutable static state: setDisplayScalingPercentage updates the percentage and
 * scaledDefaultFont, then rewrites UIManager font defaults from recorded originals.
 */
package nl.ixvodex.util.swing;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.KeyEventDispatcher;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.PrintGraphics;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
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
import java.util.concurrent.Callable;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * swing utils class
 * @see Component
 * @see JComponent
 */
@SuppressWarnings({"UnnecessarilyQualifiedInnerClassAccess","UnnecessarilyQualifiedStaticUsage"})
public final class SwingUtils {
    private static final Logger log = LogManager.getLogger();

    private SwingUtils() {}

    public static final Stroke DEFAULT_STROKE = new BasicStroke(1f);
    // Read from UIManager when the class loads, so it reflects the look and feel active at that
    // moment; every scaled font is derived from this one.
    public static final Font DEFAULT_FONT = UIManager.getDefaults().getFont("Label.font");
    // Both hint values are null when the desktop hints could not be read, and
    // setDefaultTextRenderingHints then leaves the corresponding hints alone.
    private static final Object LCD_CONTRAST;
    private static final Object ANTI_ALIASING_HINT;


    // Copies the desktop text anti-aliasing and LCD contrast hints onto a screen Graphics2D,
    // setting each only when it differs from the current value; printer graphics, non-2D graphics
    // and a default locale with language zh are left untouched.
    public static void setDefaultTextRenderingHints(Graphics g) {
        // Graphics used for printing keeps whatever hints it already has.
        if (g instanceof PrinterGraphics) return;
        if (g instanceof PrintGraphics) return;

        if (!(g instanceof Graphics2D)) return;

        // Text rendering hints are not applied for Chinese
        if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) return;

        Graphics2D g2 = (Graphics2D)g;
        // Setting a hint only when it differs avoids changing the Graphics state on every paint
        // when it already matches.
        if (ANTI_ALIASING_HINT != null && ANTI_ALIASING_HINT != g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING))
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, ANTI_ALIASING_HINT);

        if (LCD_CONTRAST != null && !LCD_CONTRAST.equals(g2.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST)))
            g2.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, LCD_CONTRAST);
    }

    static {
        // Runs before DEFAULT_SCALE_PERCENTAGE is computed and before the Unsafe block below,
        // since static initializers execute in textual order.
        Object antiAliasingHint, lcdContrast;
        try {
            // If the toolkit has no awt.font.desktophints property, the map is null and the get
            // below throws, landing in the catch with both hints null; a value of another type
            // fails the cast the same way.
            Map<?, ?> map = (Map<?, ?>)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");

            Object textAntiAliasingHint = map.get(RenderingHints.KEY_TEXT_ANTIALIASING);
            lcdContrast = map.get(RenderingHints.KEY_TEXT_LCD_CONTRAST);

            // The raw desktop hint passes through a FontRenderContext, whose constructor throws
            // IllegalArgumentException for a null or illegal text anti-aliasing value, so only an
            // accepted value is kept.
            antiAliasingHint = new FontRenderContext(null, textAntiAliasingHint, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT).getAntiAliasingHint();
        }
        catch (Exception e) {
            // Any failure disables both hints together rather than keeping one of them.
            antiAliasingHint = null;
            lcdContrast = null;
        }
        ANTI_ALIASING_HINT = antiAliasingHint;
        LCD_CONTRAST = lcdContrast;
    }

    // Bounds for the computed default only; setDisplayScalingPercentage stores any value without
    // clamping.
    public static final int MIN_DISPLAY_SCALE_PERCENTAGE = 100;
    public static final int MAX_DISPLAY_SCALE_PERCENTAGE = 150;
    // Computed during class loading; MIN and MAX are compile-time constants, so they are already
    // set when this runs.
    public static final int DEFAULT_SCALE_PERCENTAGE = getDefaultDisplayScalePercentage();
    // Starts at 100 rather than DEFAULT_SCALE_PERCENTAGE, so nothing is scaled until
    // setDisplayScalingPercentage is called.
    private static int displayScalingPercentage = MIN_DISPLAY_SCALE_PERCENTAGE;
    private static Font scaledDefaultFont = DEFAULT_FONT;
    // Holds the first FontUIResource seen for each UIManager key, so repeated scaling never
    // compounds and a return to 100 restores the recorded fonts.
    private static final Map<Object, FontUIResource> originalUIResourceFonts = new HashMap<>();
    // Obtained by reading the private static field theUnsafe; every private-field access in this
    // class goes through it.
    private static final sun.misc.Unsafe UNSAFE;

    static {
        // Get unsafe
        try {
            Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe)field.get(null);
        }
        catch (Throwable t) {
            // Wrapping in Error makes class initialization fail, so no member of this class is
            // usable when the field cannot be read.
            throw new Error(t);
        }
    }

    // Only Windows asks the toolkit for the screen DPI; other systems and headless environments
    // assume 96, which gives 100. Example: 120 DPI gives 125, 144 gives 150, 192 gives 200 clamped
    // to 150, and 72 gives 75 raised to 100.
    private static int getDefaultDisplayScalePercentage() {
        int resolution;
        try {
            resolution = SystemUtils.IS_MS_WINDOWS ?
                Toolkit.getDefaultToolkit().getScreenResolution() : 96;
        }
        catch (HeadlessException e) {
            resolution = 96;
        }
        int percentage = MathUtils.round(100d * resolution / 96d);
        if (percentage < MIN_DISPLAY_SCALE_PERCENTAGE) percentage = MIN_DISPLAY_SCALE_PERCENTAGE;
        if (percentage > MAX_DISPLAY_SCALE_PERCENTAGE) percentage = MAX_DISPLAY_SCALE_PERCENTAGE;
        return percentage;
    }

    // Puts component1 on the left and lets component2 take the remaining width; align links a
    // label to its partner.
    static public JPanel alignHorizontal(Component component1, Component component2) {
        return align(component1, component2, BorderLayout.WEST);
    }

    // Components keep their preferred sizes and flow left to right, wrapping onto new lines when
    // the panel is too narrow.
    static public JPanel alignHorizontal(JComponent... components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent c : components) panel.add(c);
        return panel;
    }

    static public JPanel alignVertical(Component component1, Component component2) {
        return align(component1, component2, BorderLayout.NORTH);
    }

    // c2 in CENTER takes any extra height, while c1 and c3 keep their preferred heights.
    static public JPanel alignVertical(Component c1, Component c2, Component c3) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(c1, BorderLayout.NORTH);
        panel.add(c2, BorderLayout.CENTER);
        panel.add(c3, BorderLayout.SOUTH);
        return panel;
    }

    // Builds a two-column form in which labels[i] and inputs[i] share row i, aligned on their text
    // baseline. The lengths are checked with Arguments.require.equals before any layout is built,
    // and empty arrays give an empty panel.
    static public JPanel alignLabelsAndInputs(Component[] labels, Component[] inputs) {
        Arguments.require.equals(labels.length, inputs.length);
        JPanel panel = new JPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Lets GroupLayout insert the look and feel's preferred gaps between the columns and
        // between rows.
        layout.setAutoCreateGaps(true);

        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup();
        for (Component label : labels) labelColumn.addComponent(label);
        GroupLayout.ParallelGroup inputColumn = layout.createParallelGroup();
        for (Component input : inputs)  inputColumn.addComponent(input);
        // Horizontally the two columns follow each other, and vertically each row is a parallel
        // group, so every component sits in one group per axis, as GroupLayout requires.
        GroupLayout.SequentialGroup horizontal = layout.createSequentialGroup();
        horizontal.addGroup(labelColumn);
        horizontal.addGroup(inputColumn);
        layout.setHorizontalGroup(horizontal);

        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        for (int i = 0; i < labels.length; i++) {
            Component label = labels[i];
            Component input = inputs[i];
            GroupLayout.ParallelGroup horizontalRow = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            horizontalRow.addComponent(label).addComponent(input);
            vertical.addGroup(horizontalRow);
        }
        layout.setVerticalGroup(vertical);
        return panel;
    }

    // position decides where component1 sits, for example WEST or NORTH, and component2 fills
    // CENTER. When either is a JLabel, setLabelFor links it to the other, so the label's mnemonic
    // moves focus to its partner.
    static public JPanel align(Component component1, Component component2, String position) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component1, position);
        panel.add(component2, BorderLayout.CENTER);
        if (component1 instanceof JLabel) ((JLabel)component1).setLabelFor(component2);
        if (component2 instanceof JLabel) ((JLabel)component2).setLabelFor(component1);
        return panel;
    }

    static public void setVisible(Component[] components, boolean on) {
        for (Component component : components) component.setVisible(on);
    }

    static public void setVisible(List<? extends Component> components, boolean on) {
        for (int i = 0, n = components.size(); i < n; i++)
            components.get(i).setVisible(on);
    }

    // Registers the two resource bundles with the UIManager defaults only when the default
    // locale's language is nl.
    public static void registerDefaultLocaleLanguageResourceBundle() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
            UIManager.getDefaults().addResourceBundle("nl.ixvodex.util.swing.resources.basic");
            UIManager.getDefaults().addResourceBundle("nl.ixvodex.util.swing.resources.windows");
        }
    }

    // Builds the modifier text, a plus sign, then the key text. With modifiers, the equals key is
    // shown as the plus key, so Ctrl with = reads as the Ctrl text, '+', then the plus-key text;
    // without modifiers, = stays as it is.
    public static String getKeyStrokeText(KeyStroke keyStroke) {
        String keyStrokeText = "";
        if (keyStroke.getModifiers() != 0)
            keyStrokeText += KeyEvent.getKeyModifiersText(keyStroke.getModifiers()) + "+";

        int keyCode = keyStroke.getKeyCode();
        if (keyCode == KeyEvent.VK_EQUALS && keyStroke.getModifiers() != 0) // show '+' instead of '=' for accelerators with modifiers
            keyCode = KeyEvent.VK_PLUS;
        keyStrokeText += KeyEvent.getKeyText(keyCode);

        return keyStrokeText;
    }

    // Each component gets its own listener holding its own last key code. A keyTyped event carries
    // no usable key code, so the code from the preceding keyPressed tells whether the numpad
    // decimal key produced the character.
    public static void fixDecimalKey(Component c) {
        c.addKeyListener(new KeyAdapter() {
            private int lastKeyPressed = 0;
            @Override public void keyPressed(KeyEvent ev) { lastKeyPressed = ev.getKeyCode(); }
            @Override public void keyTyped(KeyEvent ev)
            {   // the numpad decimal key types the locale's decimal separator
                if (lastKeyPressed == KeyEvent.VK_DECIMAL) ev.setKeyChar(TextUtils.getDecimalSeparator());
            }
        });
    }

    // Follows a chain of private fields: the TimerQueue key object, the main AppContext, its
    // table, the TimerQueue stored under the key, its DelayQueue, and the timer inside each queued
    // DelayedTimer. A null at any step returns an empty array, and any other failure is logged and
    // also gives an empty array.
    public static Timer[] getRunningTimers() {
        try {
            // javax.swing.TimerQueue#sharedInstanceKey
            final Class timerQueueClass = Class.forName("javax.swing.TimerQueue");
            // Static field read: the owning class is passed as the object, and the offset comes
            // from staticFieldOffset.
            final Object privateStaticFieldValue = UNSAFE.getObject(
                timerQueueClass,
                UNSAFE.staticFieldOffset(timerQueueClass.getDeclaredField("sharedInstanceKey")));

            final Class appContextClass = Class.forName("sun.awt.AppContext");

            // sun.awt.AppContext#mainAppContext
            final Object appContext = UNSAFE.getObject(
                appContextClass,
                UNSAFE.staticFieldOffset(appContextClass.getDeclaredField("mainAppContext")));
            // Without a main AppContext there is no table to search.
            if (appContext == null) return Clasz.get(Timer.class).emptyArray();

            // sun.awt.AppContext#table
            final Map table = (Map)UNSAFE.getObject(
                appContext,
                UNSAFE.objectFieldOffset(appContextClass.getDeclaredField("table")));

            final Object timerQueue = table.get(privateStaticFieldValue);
            if (timerQueue == null ) return Clasz.get(Timer.class).emptyArray();

            // javax.swing.TimerQueue#queue
            final DelayQueue queue = (DelayQueue)UNSAFE.getObject(
                timerQueue,
                UNSAFE.objectFieldOffset(timerQueueClass.getDeclaredField("queue")));
            if (queue == null) return Clasz.get(Timer.class).emptyArray();

            final Class delayedTimerClass = Class.forName("javax.swing.TimerQueue$DelayedTimer");

            // javax.swing.TimerQueue$DelayedTimer#timer
            final long timerFieldOffset = UNSAFE.objectFieldOffset(delayedTimerClass.getDeclaredField("timer"));

            // Maps each element currently in the DelayQueue to its Timer; the field offset is
            // computed once outside the lambda and reused for every element.
            return Clasz.get(Timer.class).newArrayFromMapped(queue,
                delayedTimer -> (Timer)UNSAFE.getObject(delayedTimer, timerFieldOffset));
        }
        catch (Interruption | ThreadDeath t) {
            // Interruption and ThreadDeath are rethrown, so interruption and thread stop still
            // propagate instead of being logged as a lookup failure.
            throw t;
        }
        catch (Throwable t) {
            log.warn("Failed to get queued Swing timers.", t);
        }

        return Clasz.get(Timer.class).emptyArray();
    }

    // Flattens the action listeners of every queued timer, dropping those whose class has a null
    // class loader, that is, classes loaded by the bootstrap loader.
    public static ActionListener[] getRunningTimerListeners() {
        ArrayList<ActionListener> listeners = new ArrayList<>();
        Timer[] queuedTimers = getRunningTimers();
        for (Timer timer : queuedTimers)
            for (ActionListener l : timer.getActionListeners())
                if (l.getClass().getClassLoader() != null)                // contains only classes that are not rt.jar
                    listeners.add(l);

        return listeners.toArray(new ActionListener[listeners.size()]);
    }

    // Gathers hooks on the current KeyboardFocusManager in this order: property change listeners,
    // vetoable change listeners, key event dispatchers, key event post-processors. Only listeners
    // wrapped in a proxy, meaning those registered for a named property, are unwrapped and kept;
    // unwrapped listeners are skipped.
    public static Object[] getKeyboardFocusManagerHooks() {
        List<Object> listeners = new ArrayList<>();
        KeyboardFocusManager km = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        PropertyChangeListener[] l = km.getPropertyChangeListeners();
        for (PropertyChangeListener pc : l) {
            if (!(pc instanceof PropertyChangeListenerProxy)) continue;
            PropertyChangeListenerProxy proxy = (PropertyChangeListenerProxy)pc;
            EventListener evl = proxy.getListener();
            if (evl != null && evl.getClass().getClassLoader() != null)                // contains only classes that are not rt.jar
                listeners.add(evl);
        }
        VetoableChangeListener[] vl = km.getVetoableChangeListeners();
        for (VetoableChangeListener vc : vl) {
            if (!(vc instanceof VetoableChangeListenerProxy)) continue;
            VetoableChangeListenerProxy proxy = (VetoableChangeListenerProxy)vc;
            EventListener evl = proxy.getListener();
            if (evl != null && evl.getClass().getClassLoader() != null)                // contains only classes that are not rt.jar
                listeners.add(evl);
        }

        // The dispatcher list is a private field read through Unsafe; a missing field or a null
        // list throws, which is logged and keeps the entries already collected.
        try {
            Field keyEventDispatchersField = KeyboardFocusManager.class.getDeclaredField("keyEventDispatchers");
            long offset = UNSAFE.objectFieldOffset(keyEventDispatchersField);
            //noinspection unchecked
            final List<KeyEventDispatcher> keyEventDispatchers = (List<KeyEventDispatcher>)UNSAFE.getObject(km, offset);

            for (int i = 0, n = keyEventDispatchers.size(); i < n; i++) {
                KeyEventDispatcher dispatcher = keyEventDispatchers.get(i);
                if (dispatcher.getClass().getClassLoader() != null)                // contains only classes that are not rt.jar
                    listeners.add(dispatcher);
            }
        }
        catch (Exception exc) {
            log.error(exc.getMessage());
        }

        // Handled in its own try, so a failure with the dispatchers still lets the post-processors
        // be collected.
        try {
            Field keyEventFields = KeyboardFocusManager.class.getDeclaredField("keyEventPostProcessors");
            long offset = UNSAFE.objectFieldOffset(keyEventFields);
            //noinspection unchecked
            List<KeyEventPostProcessor> postProcessors = (List<KeyEventPostProcessor>)UNSAFE.getObject(km, offset);
            for (int i = 0, n = postProcessors.size(); i < n; i++) {
                KeyEventPostProcessor postProcessor = postProcessors.get(i);
                if (postProcessor.getClass().getClassLoader() != null)                // contains only classes that are not rt.jar
                    listeners.add(postProcessor);
            }
        }
        catch (Exception exc) {
            log.error(exc.getMessage(), exc);
        }

        return listeners.toArray(new Object[listeners.size()]);
    }

    // Mirrors the state last written into the DateFormat.Field constants, so a repeated call with
    // the same value skips the rewrite.
    private static boolean spinnerDatePatternContainsK = false;

    /** swaps the calendar fields of the HOUR_OF_DAY0 and HOUR_OF_DAY1 date format fields */
    public static void setSpinnerDatePatternContainsK(boolean _spinnerDatePatternContainsK) {
        // The rewrite changes JDK-wide constants shared by every DateFormat in the process, so it
        // runs only when the flag actually changes.
        if (_spinnerDatePatternContainsK == spinnerDatePatternContainsK) return;
        spinnerDatePatternContainsK = _spinnerDatePatternContainsK;
        try {
            final long calendarFieldOffset = UNSAFE.objectFieldOffset(DateFormat.Field.class.getDeclaredField("calendarField"));
            // Exactly one of the two hour fields carries the value 11 and the other -1; true moves
            // the 11 to HOUR_OF_DAY1, and false puts it back on HOUR_OF_DAY0.
            UNSAFE.putInt(DateFormat.Field.HOUR_OF_DAY0, calendarFieldOffset, spinnerDatePatternContainsK ? -1 : 11);
            UNSAFE.putInt(DateFormat.Field.HOUR_OF_DAY1, calendarFieldOffset, spinnerDatePatternContainsK ? 11 : -1);

            // The static reverse table from calendar field to format field is modified in place,
            // so Calendar.HOUR_OF_DAY resolves to whichever field now holds it.
            final long calendarToFieldMappingOffset = UNSAFE.staticFieldOffset(DateFormat.Field.class.getDeclaredField("calendarToFieldMapping"));
            final DateFormat.Field[] calendarToFieldMapping = (DateFormat.Field[])UNSAFE.getObject(DateFormat.Field.class, calendarToFieldMappingOffset);
            calendarToFieldMapping[Calendar.HOUR_OF_DAY] = spinnerDatePatternContainsK ? DateFormat.Field.HOUR_OF_DAY1 : DateFormat.Field.HOUR_OF_DAY0;
        }
        catch (NoSuchFieldException e) {
            // With assertions disabled, a missing field is ignored silently.
            assert false;
        }
    }

    // Blocks until the callable has run on the event dispatch thread and returns its result,
    // wrapping an execution failure or an interruption in RuntimeException. Calling it on the
    // event dispatch thread itself would wait on a task queued behind the caller.
    public static <T> T invokeAndWait(final Callable<T> callable) {
        try {
            return invokeLater(callable).get();
        }
        catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Queues the callable and returns at once; the FutureTask holds the result or the thrown
    // exception for a later get().
    public static <T> FutureTask<T> invokeLater(final Callable<T> callable) {
        final FutureTask<T> futureTask = new FutureTask<>(callable);
        javax.swing.SwingUtilities.invokeLater(futureTask);
        return futureTask;
    }

    // EventQueue.invokeAndWait throws an Error when called on the event dispatch thread.
    // Interruption of the waiting thread becomes Interruption, and an exception thrown by runnable
    // arrives as InvocationTargetException and is rewrapped in RuntimeException.
    public static void invokeAndWait(final Runnable runnable) {
        try {
            EventQueue.invokeAndWait(runnable);
        }
        catch (InterruptedException exc) { throw new Interruption(); }
        catch (InvocationTargetException exc) { throw new RuntimeException(exc); }
    }

    // Does nothing, not even a repaint, when the title and position already match; otherwise it
    // updates both and repaints c.
    public static void setBorderTitle(JComponent c, String title, int titlePosition) {
        final TitledBorder titledBorder = ensureTitledBorder(c);
        if (TextUtils.equals(titledBorder.getTitle(), title)
            && titledBorder.getTitlePosition() == titlePosition) return;
        titledBorder.setTitlePosition(titlePosition);
        titledBorder.setTitle(title);
        c.repaint();
    }

    // Reuses the border only when its class is exactly TitledBorder; any other border, including a
    // TitledBorder subclass, becomes the inner border of a new TitledBorder. A null border gives a
    // TitledBorder with no inner border.
    private static TitledBorder ensureTitledBorder(JComponent c) {
        final Border border = c.getBorder();
        if (border != null && border.getClass() == TitledBorder.class)
            return (TitledBorder)border;

        final TitledBorder newBorder = new TitledBorder(c.getBorder());
        c.setBorder(newBorder);
        return newBorder;
    }

    // Extra pixels added beyond the measured title text width; frames use one and a half times
    // this.
    private final static int TITEL_BAR_MARGIN = 120;

    // Sets the width to the larger of title width plus 120 and the preferred width, and resets the
    // height to the preferred height. Example: a 200-pixel title with a 250-pixel preferred width
    // gives 320.
    public static void ensureTitleFits(JDialog component) {
        if (component.getTitle() == null) return;
        int titleSize = component.getFontMetrics(component.getFont()).stringWidth(component.getTitle()) + TITEL_BAR_MARGIN;
        int newSize = Math.max(titleSize, component.getPreferredSize().width);
        component.setSize(new Dimension(newSize, component.getPreferredSize().height));
    }

    public static void ensureTitleFits(JFrame component) {
        if (component.getTitle() == null) return;
        // Integer arithmetic gives 120 * 3 / 2 = 180 pixels of margin for frames.
        int titleSize = component.getFontMetrics(component.getFont()).stringWidth(component.getTitle()) + TITEL_BAR_MARGIN * 3/2;
        int newSize = Math.max(titleSize, component.getPreferredSize().width);
        component.setSize(new Dimension(newSize, component.getPreferredSize().height));
    }

    // Stores the percentage first because getScaledFontSize reads it; the value is not clamped.
    // Example: at 125 a 12-point default font becomes 15 points.
    public static void setDisplayScalingPercentage(int _displayScalingPercentage) {
        displayScalingPercentage = _displayScalingPercentage;
        scaledDefaultFont = DEFAULT_FONT.deriveFont(getScaledFontSize(DEFAULT_FONT.getSize()));

        adjustFontSize();
    }

    private static void adjustFontSize() {
        // There is nothing to do when no fonts were ever replaced and scaling is 100, since the
        // defaults are still the originals.
        if (originalUIResourceFonts.isEmpty() && displayScalingPercentage == 100) return;

        Enumeration<Object> en = UIManager.getDefaults().keys();
        while (en.hasMoreElements()) {
            final Object key = en.nextElement();
            final Object value = UIManager.getDefaults().get(key);
            if (value == null) continue;
            if (!(value instanceof FontUIResource)) continue;
            // A key's current font is recorded the first time it is seen, and later calls start
            // from that record, so 150 after 125 scales the original rather than the already
            // scaled font.
            FontUIResource resource = originalUIResourceFonts.computeIfAbsent(key, k -> (FontUIResource)value);
            if (displayScalingPercentage != 100)
                resource = new FontUIResource(DEFAULT_FONT.getName(), resource.getStyle(), MathUtils.round(resource.getSize() * displayScalingPercentage / 100d));
            // At 100 the recorded font goes back unchanged; otherwise the new font takes
            // DEFAULT_FONT's family, keeps the style, and scales the size, so 12 at 125 becomes
            // 15.
            UIManager.put(key, resource);
        }
    }

    public static int getDisplayScalingPercentage() {
        return displayScalingPercentage;
    }

    public static Font getScaledDefaultFont() {
        return scaledDefaultFont;
    }

    // Returns a float so fractional sizes survive: 11 at 125 gives 13.75.
    public static float getScaledFontSize(int fontSize) {
        return (float) fontSize * displayScalingPercentage / 100f;
    }

    // Keeps the family and style, changing only the size.
    public static Font getScaledFont(final Font font) {
        return font.deriveFont(getScaledFontSize(font.getSize()));
    }

    // When the COMMANDER_EXE environment variable is set, that program is run with the folder's
    // absolute path in double quotes as its only argument, and SystemUtils.getTempDir() is passed
    // as the last exec argument; otherwise the desktop's default handler opens the folder.
    public static void openFolder(final File folder) throws Exception {
        if (SystemUtils.getenv("COMMANDER_EXE") == null)
            Desktop.getDesktop().open(folder);
        else
            SystemUtils.exec(new File(SystemUtils.getenv("COMMANDER_EXE")), new String[]{"\"" + folder.getAbsolutePath() + "\""}, null, SystemUtils.getTempDir());

    }
}
