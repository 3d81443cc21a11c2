/*
 * Static helpers for Swing: panel layouts that pair labels with fields, text rendering hints taken
 * from the desktop settings, key stroke text, display scaling of fonts and sizes, and reflective
 * reads of Swing and AWT internals such as queued timers and keyboard focus hooks. Scaling is
 * shared static state: setDisplayScalingPercentage stores the percentage that scale and
 * getScaledFontSize read, then rescales UIManager fonts from originals recorded on first use;
 * afterFontsChanged and fixFonts drop those originals when a look and feel brings new fonts. The
 * static fields below the methods initialize in text order, so DEFAULT_FONT exists before
 * scaledDefaultFont copies it.
 */
package nl.ixvodex.util.swing;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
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
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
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

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;

import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * Utility methods for GUI.
 */
public final class SwingUtils
{
    private SwingUtils()
    {
    }

    /**
     * Applies the desktop's text antialiasing and LCD contrast hints read in the static block. It
     * skips printer graphics, graphics that are not Graphics2D, and a Chinese default locale; each
     * hint is set only when it was read and differs from the current one.
     */
    public static void setDefaultTextRenderingHints(Graphics g)
    {
        if (g instanceof PrinterGraphics)
            return;
        if (g instanceof PrintGraphics)
            return;
        if (!(g instanceof Graphics2D))
            return;
        if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()))
            return; // text rendering hints are not applied for Chinese
        Graphics2D g2 = (Graphics2D)g;
        if (ANTI_ALIASING_HINT != null && ANTI_ALIASING_HINT != g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING))
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, ANTI_ALIASING_HINT);
        if (LCD_CONTRAST != null && !LCD_CONTRAST.equals(g2.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST)))
            g2.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, LCD_CONTRAST);
    }

    /**
     * The label sits on the west and the field fills the rest; see align.
     */
    public static JPanel alignHorizontal(Component label, Component field)
    {
        return align(label, field, BorderLayout.WEST);
    }

    /**
     * Components are placed in left-aligned flow layout.
     */
    public static JPanel alignHorizontal(JComponent... components)
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent component : components)
            panel.add(component);
        return panel;
    }

    /**
     * The label sits on top and the field fills the rest; see align.
     */
    public static JPanel alignVertical(Component label, Component field)
    {
        return align(label, field, BorderLayout.NORTH);
    }

    /**
     * The field takes the height left between the label and the bottom component; unlike align, no
     * setLabelFor link is made.
     */
    public static JPanel alignVertical(Component label, Component field, Component below)
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);
        panel.add(field, BorderLayout.CENTER);
        panel.add(below, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * The position is a BorderLayout constraint for the label, while the field always takes
     * CENTER. setLabelFor is set on whichever of the two is a JLabel, so a label passed as the
     * field still points at the other component.
     */
    public static JPanel align(Component label, Component field, String position)
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, position);
        panel.add(field, BorderLayout.CENTER);
        if (label instanceof JLabel)
            ((JLabel)label).setLabelFor(field);
        if (field instanceof JLabel)
            ((JLabel)field).setLabelFor(label);
        return panel;
    }

    public static void setVisible(Component[] components, boolean visible)
    {
        for (Component component : components)
            component.setVisible(visible);
    }

    public static void setVisible(List<? extends Component> components, boolean visible)
    {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, length = components.size(); i < length; i++)
            components.get(i).setVisible(visible);
    }

    /**
     * The Dutch resource bundles are added only when the default locale's language is nl; other
     * locales keep the existing defaults.
     */
    public static void registerDefaultLocaleLanguageResourceBundle()
    {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl"))
        {
            UIManager.getDefaults().addResourceBundle("nl.ixvodex.util.swing.resources.basic");
            UIManager.getDefaults().addResourceBundle("nl.ixvodex.util.swing.resources.windows");
        }
    }

    /**
     * Builds the modifiers text, then '+', then the key text.
     */
    public static String getKeyStrokeText(KeyStroke keyStroke)
    {
        String text = "";
        if (keyStroke.getModifiers() != 0)
            text += KeyEvent.getKeyModifiersText(keyStroke.getModifiers()) + '+';
        int keyCode = keyStroke.getKeyCode();
        // With a modifier held, the equals key is named as the plus key, so Ctrl with VK_EQUALS
        // gives the modifiers text, '+', and the text of VK_PLUS.
        if (keyCode == KeyEvent.VK_EQUALS && keyStroke.getModifiers() != 0)
            keyCode = KeyEvent.VK_PLUS;
        text += KeyEvent.getKeyText(keyCode);
        return text;
    }

    // Makes the numpad decimal key type the locale's decimal separator.
    public static void fixDecimalKey(Component component)
    {
        // Key typed events carry no key code, so each listener remembers the code of the last key
        // press and checks it when the character arrives.
        component.addKeyListener(new KeyAdapter()
        {
            private int keyCode = 0;

            public void keyPressed(KeyEvent event)
            {
                keyCode = event.getKeyCode();
            }

            public void keyTyped(KeyEvent event)
            {
                if (keyCode == KeyEvent.VK_DECIMAL)
                    event.setKeyChar(TextUtils.getDecimalSeparator());
            }
        });
    }

    /**
     * @return SWING timers currently scheduled to run.
     */
    public static Timer[] getRunningTimers()
    {
        // Reaches the private TimerQueue shared instance by reflection. If the queue keeps a chain
        // from firstTimer through each timer's nextTimer, that chain is walked while holding the
        // queue's monitor. If those fields are absent, it reads a DelayQueue instead and unwraps
        // each element with getTimer. Any other failure is logged and whatever was collected so
        // far is returned, possibly nothing.
        List<Timer> timers = new ArrayList<Timer>();
        try
        {
            Class clazz = Class.forName("javax.swing.TimerQueue");
            Method method = clazz.getDeclaredMethod("sharedInstance");
            method.setAccessible(true);
            Object object = method.invoke(null);
            try
            {
                synchronized (object)
                {
                    Field firstTimer = clazz.getDeclaredField("firstTimer");
                    firstTimer.setAccessible(true);
                    Field nextTimer = Timer.class.getDeclaredField("nextTimer");
                    nextTimer.setAccessible(true);
                    Timer timer = (Timer)firstTimer.get(object);
                    while (timer != null)
                    {
                        timers.add(timer);
                        timer = (Timer)nextTimer.get(timer);
                    }
                }
            }
            catch (NoSuchFieldException e) // timer queue implemented with a delay queue
            {
                Field queue = clazz.getDeclaredField("queue");
                queue.setAccessible(true);
                DelayQueue delayQueue = (DelayQueue)queue.get(object);
                method = Class.forName("javax.swing.TimerQueue$DelayedTimer").getDeclaredMethod("getTimer");
                method.setAccessible(true);
                for (Object delayedTimer : delayQueue)
                    timers.add((Timer)method.invoke(delayedTimer));
            }
        }
        catch (Exception e)
        {
            log.warn("Failed to get queued Swing timers.", e);
        }
        return timers.toArray(new Timer[timers.size()]);
    }

    public static ActionListener[] getRunningTimerListeners()
    {
        List<ActionListener> result = new ArrayList<ActionListener>();
        // Only listeners whose class has a class loader are kept; bootstrap-loaded JDK classes
        // report null and are left out.
        for (Timer timer : getRunningTimers())
            for (ActionListener listener : timer.getActionListeners())
                if (listener.getClass().getClassLoader() != null) // have class loader
                    result.add(listener);
        return result.toArray(new ActionListener[result.size()]);
    }

    /**
     * Collects focus manager property and vetoable listeners, key event dispatchers and post
     * processors whose classes have a class loader, which leaves out bootstrap JDK classes.
     * Listeners count only when wrapped in a proxy, which happens when they are registered for a
     * named property, and the wrapped listener is the one returned. The two reflective reads sit
     * in separate try blocks, so if one fails it is logged and the other still runs.
     */
    public static Object[] getKeyboardFocusManagerHooks()
    {
        List<Object> hooks = new ArrayList<Object>();
        KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        for (PropertyChangeListener listener : keyboardFocusManager.getPropertyChangeListeners())
            if (listener instanceof PropertyChangeListenerProxy)
            {
                EventListener target = ((PropertyChangeListenerProxy)listener).getListener();
                if (target != null && target.getClass().getClassLoader() != null) // have class loader
                    hooks.add(target);
            }
        for (VetoableChangeListener listener : keyboardFocusManager.getVetoableChangeListeners())
            if (listener instanceof VetoableChangeListenerProxy)
            {
                EventListener target = ((VetoableChangeListenerProxy)listener).getListener();
                if (target != null && target.getClass().getClassLoader() != null) // have class loader
                    hooks.add(target);
            }
        // KeyboardFocusManager.getKeyEventDispatchers() is not public
        try
        {
            Method method = KeyboardFocusManager.class.getDeclaredMethod("getKeyEventDispatchers");
            method.setAccessible(true);
            //noinspection unchecked
            List<KeyEventDispatcher> dispatchers = (List<KeyEventDispatcher>)method.invoke(keyboardFocusManager);
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0, count = dispatchers.size(); i < count; i++)
            {
                KeyEventDispatcher dispatcher = dispatchers.get(i);
                if (dispatcher.getClass().getClassLoader() != null) // have class loader
                    hooks.add(dispatcher);
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
        }

        // KeyboardFocusManager.getKeyEventPostProcessors() is not public
        try
        {
            Method method = KeyboardFocusManager.class.getDeclaredMethod("getKeyEventPostProcessors");
            method.setAccessible(true);
            //noinspection unchecked
            List<KeyEventPostProcessor> postProcessors = (List<KeyEventPostProcessor>)method.invoke(keyboardFocusManager);
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0, count = postProcessors.size(); i < count; i++)
            {
                KeyEventPostProcessor postProcessor = postProcessors.get(i);
                if (postProcessor.getClass().getClassLoader() != null) // have class loader
                    hooks.add(postProcessor);
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }

        return hooks.toArray(new Object[hooks.size()]);
    }

    /**
     * Remaps the calendar fields of the hour-of-day date format fields, depending on whether the spinner date pattern contains 'k'.
     */
    public static void setSpinnerDatePatternContainsK(boolean contains)
    {
        // The flag is updated before the reflection runs, so a failed attempt is not retried for
        // the same value.
        if (contains == spinnerDatePatternContainsK)
            return;
        spinnerDatePatternContainsK = contains;
        try
        {
            // The format field in use gets calendar field 11 and the other gets -1, and entry 11
            // of the static mapping points at the one in use. These are JDK-wide constants, so the
            // change applies to every DateFormat in the JVM.
            Field calendarField = DateFormat.Field.class.getDeclaredField("calendarField");
            calendarField.setAccessible(true);
            calendarField.setInt(DateFormat.Field.HOUR_OF_DAY0, contains ? -1 : 11);
            calendarField.setInt(DateFormat.Field.HOUR_OF_DAY1, contains ? 11 : -1);
            Field calendarToFieldMapping = DateFormat.Field.class.getDeclaredField("calendarToFieldMapping");
            calendarToFieldMapping.setAccessible(true);
            ((DateFormat.Field[])calendarToFieldMapping.get(null))[11] = contains ? DateFormat.Field.HOUR_OF_DAY1 : DateFormat.Field.HOUR_OF_DAY0;
        }
        catch (NoSuchFieldException | IllegalAccessException e)
        {
            // The failure only surfaces when assertions are enabled; otherwise the mapping stays
            // as it was.
            assert false;
        }
    }

    /**
     * Blocks until the task has run on the event dispatch thread and returns its result. A task
     * exception or an interruption is rethrown wrapped in a RuntimeException. It must not be
     * called on the dispatch thread, because get would wait for a task queued behind the current
     * event.
     */
    public static <T> T invokeAndWait(Callable<T> task)
    {
        try
        {
            return SwingUtils.invokeLater(task).get();
        }
        catch (ExecutionException | InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The future is returned without waiting; its get yields the result or the task's exception
     * once the dispatch thread has run it.
     */
    public static <T> FutureTask<T> invokeLater(Callable<T> task)
    {
        FutureTask<T> futureTask = new FutureTask<T>(task);
        SwingUtilities.invokeLater(futureTask);
        return futureTask;
    }

    /**
     * Runs the task on the event queue and waits. An interruption becomes an Interruption, and an
     * exception thrown by the task is wrapped in a RuntimeException.
     */
    public static void invokeAndWait(Runnable task)
    {
        try
        {
            EventQueue.invokeAndWait(task);
        }
        catch (InterruptedException e)
        {
            throw new Interruption();
        }
        catch (InvocationTargetException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static void setBorderTitle(JComponent component, String title, int position)
    {
        TitledBorder titledBorder = ensureTitledBorder(component);
        // Returns early when both the title and the position already match, which avoids a
        // repaint.
        if (TextUtils.equals(titledBorder.getTitle(), title) && titledBorder.getTitlePosition() == position)
            return;
        titledBorder.setTitlePosition(position);
        titledBorder.setTitle(title);
        component.repaint();
    }

    private static TitledBorder ensureTitledBorder(JComponent component)
    {
        Border border = component.getBorder();
        // The check is for the exact class, so a TitledBorder subclass or any other border gets
        // wrapped. The old border, possibly null, becomes the inner border of the new one and is
        // still drawn.
        if (border == null || border.getClass() != TitledBorder.class)
        {
            TitledBorder titledBorder = new TitledBorder(component.getBorder());
            component.setBorder(titledBorder);
            return titledBorder;
        }
        return (TitledBorder)border;
    }

    public static void ensureTitleFits(JDialog dialog)
    {
        if (dialog.getTitle() == null)
            return;
        // The width is the title's pixel width plus 120, so a 300-pixel title gives 420; it never
        // goes below the preferred width, and the height is the preferred height.
        int width = dialog.getFontMetrics(dialog.getFont()).stringWidth(dialog.getTitle()) + 40 + 80;
        width = Math.max(width, dialog.getPreferredSize().width); // don't get smaller
        dialog.setSize(new Dimension(width, dialog.getPreferredSize().height));
    }

    public static void ensureTitleFits(JFrame frame)
    {
        if (frame.getTitle() == null)
            return;
        // Frames get a margin of 120 * 3 / 2 = 180, so a 300-pixel title gives 480.
        int width = frame.getFontMetrics(frame.getFont()).stringWidth(frame.getTitle()) + 120 * 3 / 2;
        width = Math.max(width, frame.getPreferredSize().width);
        frame.setSize(new Dimension(width, frame.getPreferredSize().height));
    }

    public static void setDisplayScalingPercentage(int displayScalingPercentage)
    {
        // The percentage is stored first because getScaledFontSize reads it; a 13-point default
        // font at 125% becomes 16.25.
        SwingUtils.displayScalingPercentage = displayScalingPercentage;
        SwingUtils.scaledDefaultFont = SwingUtils.DEFAULT_FONT.deriveFont(getScaledFontSize(SwingUtils.DEFAULT_FONT.getSize()));
        adjustFontSize();
    }

    private static void adjustFontSize()
    {
        // At 100% with no fonts recorded yet there is nothing to undo; once originals exist, a
        // return to 100% puts them back.
        if (originalUIResourceFonts.isEmpty() && displayScalingPercentage == 100)
            return;
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object value = UIManager.getDefaults().get(key);
            if (value == null || !(value instanceof FontUIResource))
                continue;
            // The first visit records the font as the original, and later calls scale from it, so
            // 125% followed by 150% gives 150% of the original rather than compounding. The
            // integer arithmetic makes 12 points at 125% come out as 15.
            FontUIResource oldFont = originalUIResourceFonts.computeIfAbsent(key, v -> (FontUIResource)value);
            if (SwingUtils.displayScalingPercentage != 100)
                oldFont = new FontUIResource(oldFont.getName(), oldFont.getStyle(), oldFont.getSize() * SwingUtils.displayScalingPercentage / 100);
            UIManager.put(key, oldFont);
        }
    }

    /**
     * A look and feel has installed its own fonts: the recorded originals belong to the one before,
     * so they are forgotten and the next scaling starts from the new fonts.
     */
    public static void afterFontsChanged()
    {
        originalUIResourceFonts.clear();
    }

    /**
     * Puts back the font sizes (by UIManager key) read from another look and feel, keeping the
     * current font names and styles; null changes nothing.
     */
    public static void fixFonts(nl.ixvodex.util.IntValueMap<String> fontSizes)
    {
        if (fontSizes == null)
            return;
        for (String key : fontSizes.keySet())
        {
            Object value = UIManager.getDefaults().get(key);
            if (!(value instanceof FontUIResource))
                continue;
            FontUIResource font = (FontUIResource)value;
            UIManager.put(key, new FontUIResource(font.getName(), font.getStyle(), fontSizes.get(key, font.getSize())));
        }
        // Dropping the originals lets the next adjustFontSize record the sizes just written rather
        // than restore older ones.
        afterFontsChanged();
    }

    public static int getDisplayScalingPercentage()
    {
        return displayScalingPercentage;
    }

    /**
     * A size in pixels for the display scaling percentage: 16 at 150% gives 24.
     */
    public static int scale(int size)
    {
        // Integer division truncates: 15 at 125% gives 1875 / 100 = 18.
        return size * displayScalingPercentage / 100;
    }

    public static Font getScaledDefaultFont()
    {
        return scaledDefaultFont;
    }

    public static float getScaledFontSize(int size)
    {
        // Float arithmetic: 13 at 125% gives 16.25.
        return (float)size * displayScalingPercentage / 100f;
    }

    public static Font getScaledFont(Font font)
    {
        return font.deriveFont(getScaledFontSize(font.getSize()));
    }

    private static final Logger log = Logger.getLogger(SwingUtils.class);
    public static final Stroke DEFAULT_STROKE = new BasicStroke(1);
    /**
     * Read when the class loads, before anything can change the UIManager fonts.
     */
    public static final Font DEFAULT_FONT = UIManager.getDefaults().getFont("Label.font");

    private static final Object LCD_CONTRAST;
    private static final Object ANTI_ALIASING_HINT;

    static
    {
        Object lcdContrast;
        Object antiAliasingHint;
        try
        {
            // With no desktop hints map, map.get throws, and so does an invalid antialiasing value
            // in FontRenderContext; both leave the two hints null, so setDefaultTextRenderingHints
            // sets nothing.
            Map map = (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
            Object antiAliasing = map.get(RenderingHints.KEY_TEXT_ANTIALIASING);
            lcdContrast = map.get(RenderingHints.KEY_TEXT_LCD_CONTRAST);
            antiAliasingHint = new FontRenderContext(null, antiAliasing, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT).getAntiAliasingHint();
        }
        catch (Exception e)
        {
            lcdContrast = null;
            antiAliasingHint = null; // don't set
        }
        LCD_CONTRAST = lcdContrast;
        ANTI_ALIASING_HINT = antiAliasingHint;
    }

    public static final int MIN_DISPLAY_SCALE_PERCENTAGE;
    public static final int MAX_DISPLAY_SCALE_PERCENTAGE;

    /**
     * The scaling range follows the screen resolution, using the real value on Windows and 96
     * elsewhere or when headless. At 96 dpi the range is 100 to 150%; at 144 dpi it is 66 to 100%,
     * because 9600 / 144 truncates to 66.
     */
    static
    {
        int screenResolution;
        try
        {
            screenResolution = SystemUtils.IS_MS_WINDOWS ? Toolkit.getDefaultToolkit().getScreenResolution() : 96;
        }
        catch (HeadlessException e)
        {
            screenResolution = 96;
        }
        MIN_DISPLAY_SCALE_PERCENTAGE = 9_600 / screenResolution;
        MAX_DISPLAY_SCALE_PERCENTAGE = 14_400 / screenResolution;
    }

    private static int displayScalingPercentage = 100;
    /**
     * Stays the unscaled default font until setDisplayScalingPercentage is called.
     */
    private static Font scaledDefaultFont = SwingUtils.DEFAULT_FONT;

    /**
     * Fonts as they were before any scaling, keyed by UIManager key.
     */
    private static final Map<Object, FontUIResource> originalUIResourceFonts = new HashMap<>();

    /**
     * Starts false, so a first call with false changes nothing.
     */
    private static boolean spinnerDatePatternContainsK = false;

    /**
     * A panel with the labels in the first column and their inputs beside them in the second,
     * the inputs stretched to the panel width.
     */
    public static JPanel alignLabelsAndInputs(Component[] labels, Component[] inputs) {
        // The inputs array must be at least as long as the labels array. Labels get weight 0, no
        // fill and a 5-pixel gap on their right, while inputs get weightx 1 and horizontal fill;
        // each row has 2 pixels above and below.
        JPanel panel = new JPanel(new java.awt.GridBagLayout());
        for (int i = 0; i < labels.length; i++) {
            panel.add(labels[i], new java.awt.GridBagConstraints(0, i, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(2, 0, 2, 5), 0, 0));
            panel.add(inputs[i], new java.awt.GridBagConstraints(1, i, 1, 1, 1, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(2, 0, 2, 0), 0, 0));
        }
        return panel;
    }

    /**
     * Opens the address in the system's web browser.
     */
    public static void browse(java.net.URI uri) throws java.io.IOException {
        // An IOException from launching the browser passes to the caller.
        java.awt.Desktop.getDesktop().browse(uri);
    }

    /**
     * The consumer is handed each component shown event of the component.
     */
    public static void addComponentShownListener(Component component, java.util.function.Consumer<? super java.awt.event.ComponentEvent> consumer) {
        // Only componentShown is forwarded; the adapter ignores the other component events.
        component.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent e) {
                consumer.accept(e);
            }
        });
    }
}
