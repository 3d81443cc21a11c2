package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AboutDialog extends JDisposableDialog {
    private final static Logger log = LogManager.getLogger();

    public AboutDialog(Window owner, String title, String version, String systemInfo) {
        super(owner, title, true);
        setIconImages(App.getMainWindow().getIconImages());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JRootPane rootPane = getRootPane();
        // Escape is bound for the whole focused window, so it closes the dialog whichever child
        // has focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStrokes.ESCAPE.getKeyStroke(),"ESCAPE");
        rootPane.getActionMap().put("ESCAPE", new ActionAdapter((ActionEvent e) -> dispose()));

        final JPanel appVersionInformationPanel = getPanel(Messages.get("AboutDialog.Version"), version);
        final JPanel systemInformationPanel = getPanel(Messages.get("AboutDialog.SystemInformation"), systemInfo);
        final JPanel copyrightsAndCreditsPanel = createCopyrightsAndCreditsPanel();

        // The logos are scaled to a third and a fifth of the display scaling percentage, using
        // integer division; e.g. at 150 the values are 50 and 30, at 100 they are 33 and 20.
        final Icon deltaresIcon = IconUtils.getScaledInstance(new ImageIcon(getClass().getResource("images/deltares.png")), SwingUtils.getDisplayScalingPercentage() / 3);
        final JLabel logoLabel = new JLabel(deltaresIcon);
        final Icon enablingDeltaLifeIcon = IconUtils.getScaledInstance(new ImageIcon(getClass().getResource("images/enabling_delta_life.png")), SwingUtils.getDisplayScalingPercentage() / 5);
        final JLabel logoLabelFewsSuite = new JLabel(enablingDeltaLifeIcon);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // Every component sits in column 1 and rows 0 to 5 fill top to bottom; fill 0 leaves the
        // logos and buttons at natural size, while fill 2 stretches the text panels horizontally.
        contentPane.add(logoLabel, getGridBagConstraint(1, 0, 0, new Insets(10, 3, 3, 3)));
        contentPane.add(logoLabelFewsSuite, getGridBagConstraint(1, 1, 0, new Insets(10, 3, 3, 3)));
        contentPane.add(appVersionInformationPanel, getGridBagConstraint(1, 2, 2, new Insets(5, 3, 3, 3)));
        contentPane.add(systemInformationPanel, getGridBagConstraint(1, 3, 2, new Insets(3, 3, 3, 3)));
        contentPane.add(copyrightsAndCreditsPanel, getGridBagConstraint(1, 4, 2, new Insets(3, 3, 3, 3)));

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton((ActionEvent e) -> dispose());
        contentPane.add(buttonPanel, getGridBagConstraint(1, 5, 0, new Insets(6, 3, 3, 3)));

        pack();
        setResizable(false);
        WindowUtils.centerToOwner(this);
        // Placed last so packing, sizing and centering are done before a modal dialog is shown.
        setVisible(true);
    }
    
    /**
     * Finds the first anchor tag in the clicked label's text and takes its href up to the next
     * quote, e.g. "<a href='x'>" gives x. A label without an anchor does nothing, and a malformed
     * URL or a failed browser launch is only logged.
     */
    private static void urlMouseClickedListener(MouseEvent e) {
        Pattern patron = Pattern.compile("<\\s*?a\\s+.*?href\\s*?=\\s*['\"]*([^'\"]*).*?>",Pattern.CASE_INSENSITIVE);
        final String href = ((JLabel) e.getSource()).getText();
        final Matcher matcher = patron.matcher(href);
        URL url = null;
        if (matcher.find()) {
            try {
                url = new URL(matcher.group(1));
            } catch (MalformedURLException ex) {
                log.error("Failed to open link in about box in HTML: " + href);
            }
        }

        if (url == null) {
            return;
        } else {
            try {
                SwingUtils.browse(url.toURI());
            } catch (Exception ex) {
                log.error("Failed to launch browser to open {} {}", url, ex);
            }
        }
    }

    private static JPanel getPanel(final String title, final String label) {
        final JPanel panel = new JPanel(new BorderLayout());
        final TitledBorder border = new TitledBorder(title);
        border.setTitleColor(PredefinedColor.TEXT.getColor());
        panel.setBorder(border);

        // Newlines become HTML line breaks so multi-line text renders in the label; a null label
        // throws a NullPointerException here.
        final String html = "<html>" + label.replace("\n","<br>")  + "</html>";
        final JLabel textLabel = new JLabel(html);
        textLabel.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));
        textLabel.setFocusable(true);
        panel.add(textLabel, BorderLayout.CENTER);
        // The minimum size is pinned to the preferred size so the grid bag layout does not shrink
        // the panel below its text.
        panel.setMinimumSize(panel.getPreferredSize());
        return panel;
    }

    /**
     * Every cell spans one column and one row, has equal weights of 0.5, is centered and has no
     * internal padding.
     */
    public static GridBagConstraints getGridBagConstraint(int x, int y, int fill, Insets insets){
        return new GridBagConstraints(x, y, 1, 1, 0.5, 0.5,
            GridBagConstraints.CENTER, fill, insets, 0, 0);
    }

    private static JPanel createCopyrightsAndCreditsPanel() {
        // The mnemonic marker is removed because the text is used as a border title and as link
        // text, not as a menu label.
        final String title = MnemonicUtils.removeMnemonic(Messages.get("Global.CopyrightsAndCredits"));
        final String prepend = Messages.get("Global.ProductName") + " " + title;
        final String url = "https://docs.example/display/DOC/Copyrights+and+Credits";
        // Each part is a separate HTML label with its color given as hex without alpha, so only
        // the middle part carries the link color and the click handler.
        final String start = "<html><font color=" + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT.getColor()) + ">" + Messages.get("AboutDialog.PleaseVisit") + "</font></html>";
        final String link = "<html><a href='" + url + "'><font color='" + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT_HYPERLINK.getColor()) + "'>" + prepend + "</font></a></html> ";
        final String end = "<html><font color=" + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT.getColor()) + ">"  + Messages.get("AboutDialog.ForMoreInformation") + "</font></html>";

        final JLabel startLabel = new JLabel(start);
        final JLabel linkLabel = new JLabel(link);
        final JLabel endLabel = new JLabel(end);

        linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        linkLabel.addMouseListener(new MouseClickedAdapter((e) -> urlMouseClickedListener((MouseEvent) e)));

        startLabel.setFocusable(false);
        linkLabel.setFocusable(false);
        endLabel.setFocusable(false);

        // The horizontal gap follows the scaled font size, so the spacing between the three parts
        // grows with display scaling.
        final JPanel innerPanel =  new JPanel(new BorderLayout(Math.round(SwingUtils.getScaledFontSize(4.0f)), 0));
        innerPanel.add(startLabel, BorderLayout.WEST);
        innerPanel.add(linkLabel, BorderLayout.CENTER);
        innerPanel.add(endLabel, BorderLayout.EAST);

        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 7, 7));
        final TitledBorder border = new TitledBorder(title);
        border.setTitleColor(PredefinedColor.TEXT.getColor());
        panel.setBorder(border);
        panel.add(innerPanel);
        panel.setMinimumSize(panel.getPreferredSize());
        return panel;
    }
}
