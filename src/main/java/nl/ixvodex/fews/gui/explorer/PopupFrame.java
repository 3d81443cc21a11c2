/*
 * Shows a single, always-on-top notification dialog that slides up from the bottom-right corner of
 * the screen, stays for a while, then slides down and hides. The static popup overloads store the
 * timings, set the icon and text, place the dialog just below the bottom of the screen and restart
 * a shared Swing timer whose listener is the instance itself. On each tick, actionPerformed moves
 * through the RISING, PERSISTENT and FALLING stages. A click anywhere on the popup jumps straight
 * to falling. All animation state is static, so a new popup restarts the animation from below the
 * screen with the new content.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PopupFrame extends JDialog implements ActionListener {
    /**
     * Used as milliseconds per frame in the step formulas; the timer itself ticks every 30 ms.
     */
    private static final int FPS = 33; // 30fps = 33ms, 25fps = 40ms
    /**
     * Created eagerly, and the constructor is private, so every popup reuses this one dialog.
     */
    private static final PopupFrame instance = new PopupFrame();

    private enum AnimationStage {RISING, PERSISTENT, FALLING}

    static AnimationStage animationStage = AnimationStage.RISING;
    /**
     * The 30 ms delay between ticks stays fixed; each stage changes only the initial delay.
     */
    final static Timer timer = new Timer(30, instance);
    private static int riseTime;
    private static int initialDelayTime;
    private static int persistentTime;
    private static int fallTime;
    private JPanel borderPanel;
    private JLabel iconLabel;
    private JTextArea textPane;


    private PopupFrame() {
        // No owner frame, and not modal, so the rest of the GUI stays usable while it shows.
        super((JFrame) null, false);
        initComponents();
    }

    private void initComponents() {

        borderPanel = new JPanel();
        textPane = new JTextArea();
        iconLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setResizable(false);
        setUndecorated(true);

        borderPanel.setBackground((Color) UIManager.get("ToolTip.background"));
        borderPanel.setBorder(BorderFactory.createEtchedBorder());
        borderPanel.setMaximumSize(new Dimension(170, 130));
        borderPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                borderPanelMouseClicked(evt);
            }
        });


        textPane.setColumns(20);
        textPane.setEditable(false);
        textPane.setLineWrap(true);
        textPane.setRows(5);
        textPane.setWrapStyleWord(true);
        textPane.setMaximumSize(new Dimension(148, 100));
        textPane.setOpaque(false);
        textPane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                textPaneMouseClicked(evt);
            }
        });

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setFocusable(false);
        iconLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                iconLabelMouseClicked(evt);
            }
        });

        GroupLayout borderPanelLayout = new GroupLayout(borderPanel);
        borderPanel.setLayout(borderPanelLayout);
        borderPanelLayout.setHorizontalGroup(borderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(borderPanelLayout.createSequentialGroup().add(iconLabel).addPreferredGap(LayoutStyle.RELATED).add(textPane, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE).addContainerGap()));
        borderPanelLayout.setVerticalGroup(borderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(borderPanelLayout.createSequentialGroup().add(borderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(borderPanelLayout.createSequentialGroup().add(20, 20, 20).add(iconLabel)).add(borderPanelLayout.createSequentialGroup().addContainerGap().add(textPane, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(borderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(borderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        pack();
    }

    /**
     * Clicks on the text area and the icon label are passed to their parent panel, so a click
     * anywhere ends up in borderPanelMouseClicked.
     */
    private void textPaneMouseClicked(MouseEvent evt) {
        ((Component) evt.getSource()).getParent().dispatchEvent(evt);
    }

    private void iconLabelMouseClicked(MouseEvent evt) {
        ((Component) evt.getSource()).getParent().dispatchEvent(evt);
    }

    private void borderPanelMouseClicked(MouseEvent evt) {
        // Setting PERSISTENT and running one step at once switches to FALLING with no delay, so
        // the popup starts sliding down right away.
        animationStage = AnimationStage.PERSISTENT;
        actionPerformed(null);
    }

    public void setMessage(String message) {
        textPane.setText(message);
        Color bgColor = (Color) UIManager.get("ToolTip.background");
        // Fallback colour for look and feels that define no ToolTip.background.
        if (bgColor == null) bgColor = new Color(255, 255, 204);
        borderPanel.setBackground(bgColor);
    }

    private void setIcon(Icon icon) {
        iconLabel.setIcon(icon);
        iconLabel.invalidate();
        validate();
        // Packing again lets the dialog resize to fit the new icon.
        pack();
    }

    public static void popup(String message) {
        popup(message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void popup(String message, int messageType) {
        Icon icon;
        // Maps JOptionPane message types to the look and feel's option-pane icons; any other value
        // gets the plain icon.
        switch (messageType) {
            case JOptionPane.ERROR_MESSAGE:
                icon = UIManager.getIcon("OptionPane.errorIcon");
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                icon = UIManager.getIcon("OptionPane.informationIcon");
                break;
            case JOptionPane.WARNING_MESSAGE:
                icon = UIManager.getIcon("OptionPane.warningIcon");
                break;
            case JOptionPane.QUESTION_MESSAGE:
                icon = UIManager.getIcon("OptionPane.questionIcon");
                break;
            case JOptionPane.PLAIN_MESSAGE:
            default:
                icon = UIManager.getIcon("OptionPane.plainIcon");
                break;
        }
        popup(message, icon);
    }

    public static void popup(String message, Icon icon) {
        // Defaults are no delay, a 1 s rise, a 10 s stay and a 0.8 s fall.
        popup(message, 0, 1000, 10000, 800, icon);
    }

    public static void popup(String message, int initialDelayMillis, int riseMillis, int peristentMillis, int fallMillis, Icon icon) {
        // Rise and fall are at least 100 ms, which keeps the step divisors non-zero; delay and
        // stay are only kept from going negative.
        riseTime = Math.max(100, riseMillis);
        initialDelayTime = Math.max(0, initialDelayMillis);
        persistentTime = Math.max(0, peristentMillis);
        fallTime = Math.max(100, fallMillis);

        instance.setIcon(icon);
        instance.setMessage(message);
        // The dialog is placed before animate, so the first RISING tick starts from below the
        // screen.
        initPosition();
        animate();
    }


    private static void animate() {
        animationStage = AnimationStage.RISING;
        timer.setRepeats(true);
        timer.setInitialDelay(initialDelayTime);
        // restart drops any pending tick of a previous popup and applies the new initial delay.
        timer.restart();
    }


    public void actionPerformed(ActionEvent e) {
        Point location = instance.getLocation();
        Dimension size = instance.getSize();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        Insets insets = toolkit.getScreenInsets(instance.getGraphicsConfiguration());

        switch (animationStage) {
            case RISING: {
                if (!instance.isVisible())
                    instance.setVisible(true);
                // minY is the top edge at which the dialog's bottom rests on the bottom screen
                // inset.
                int minY = screenSize.height - insets.bottom - size.height;
                if (location.y > minY) {
                    // Integer step per tick; with a height of 130 and a rise of 1000 ms,
                    // 1000*130/33/1000 = 3 pixels, so about 44 ticks of 30 ms are needed.
                    int deltaY = 1000 * size.height / FPS / riseTime;
                    location.y = Math.max(minY, location.y - deltaY);
                    instance.setLocation(location);
                    instance.repaint();
                } else {
                    // Once in place, the timer restarts with the stay time as its initial delay,
                    // so the PERSISTENT tick comes only after that period.
                    timer.stop();
                    timer.setInitialDelay(persistentTime);
                    animationStage = AnimationStage.PERSISTENT;
                    timer.start();
                }
                break;
            }
            case PERSISTENT: {
                // PERSISTENT lasts for a single tick: it only schedules falling with no extra
                // delay.
                timer.stop();
                timer.setInitialDelay(0);
                animationStage = AnimationStage.FALLING;
                timer.start();
                break;
            }
            case FALLING: {
                // The fall ends when the top edge reaches the screen height, meaning the dialog is
                // fully off screen.
                int maxY = screenSize.height;
                if (location.y < maxY) {
                    // With the default 800 ms fall and a height of 130, 1000*130/33/800 = 4 pixels
                    // per tick.
                    int deltaY = 1000 * size.height / FPS / fallTime;
                    location.y = Math.min(maxY, location.y + deltaY);
                    instance.setLocation(location);
                    instance.repaint();
                } else {
                    timer.stop();
                    // Hidden rather than disposed, because the same instance is shown again by the
                    // next popup.
                    instance.setVisible(false);
                }
                break;
            }
            default:
                break;
        }
    }

    private static void initPosition() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        Insets insets = toolkit.getScreenInsets(instance.getGraphicsConfiguration());
        Dimension size = instance.getSize();
        // The right edge lines up with the right screen inset, and y equal to the screen height
        // starts the dialog just off the bottom.
        instance.setLocation(screenSize.width - size.width - insets.right, screenSize.height);
    }
}
