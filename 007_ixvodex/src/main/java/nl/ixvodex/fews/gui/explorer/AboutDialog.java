/*
 * Builds and shows a modal about box with a logo, a version panel, a system-information panel and
 * a credits panel stacked in the middle column of a grid, and the main window's icon and an OK
 * button on the bottom row. The constructor does all the work: it binds Escape to close, builds
 * each panel through the static helpers, places them with shared grid constraints, then packs,
 * centres on the owner and shows itself. Because the dialog is modal, the final setVisible call
 * blocks the caller until the dialog is disposed. The credits panel has a link label whose click
 * handler takes the href out of the label's own HTML and opens it in a browser.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AboutDialog extends JDialog {

    private static final Logger log = LogManager.getLogger();

    public AboutDialog(Frame frame, String titleTxt, String versionInfo, String systemInfo) {

        super(frame, true); // modal dialog

        // The binding is put in the WHEN_IN_FOCUSED_WINDOW map, so Escape closes the dialog
        // wherever focus is inside it, including on the focusable info labels.
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        JRootPane rp = getRootPane();
        rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        rp.getActionMap().put("ESCAPE", new ActionAdapter(e -> dispose()));

        JPanel versionPanel = getPanel("AboutDialog.Version", versionInfo);
        JPanel systemInfoPanel = getPanel("AboutDialog.SystemInformation", systemInfo);
        JPanel copyrightsPanel = createCopyrightsAndCreditsPanel();
        JButton okButton = getOKButton(titleTxt);

        // The image is looked up on the classpath relative to this class's package.
        ImageIcon deltsufLogo = new ImageIcon(getClass().getResource("images/deltares.png"));
        JLabel deltaresImageLabel = new JLabel(deltsufLogo);

        // Needs the application's main window to exist and have an icon image when the dialog is
        // built.
        ImageIcon nenufarLogo = new ImageIcon(App.getMainWindow().getIconImage());
        JLabel nenufarImageLabel = new JLabel(nenufarLogo);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        // Column 1 holds the logo and the three panels in rows 0 to 3. Row 4 puts the icon in
        // column 0 and OK in column 2, so the panels sit between them. Panels fill horizontally to
        // share the column width, while the images and button keep their preferred sizes.
        contentPane.add(deltaresImageLabel, getGridBagConstraint(1, 0, GridBagConstraints.NONE, new Insets(10, 3, 3, 3)));
        contentPane.add(versionPanel, getGridBagConstraint(1, 1, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 3, 3)));
        contentPane.add(systemInfoPanel, getGridBagConstraint(1, 2, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3)));
        contentPane.add(copyrightsPanel, getGridBagConstraint(1, 3, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3)));
        contentPane.add(nenufarImageLabel, getGridBagConstraint(0, 4, GridBagConstraints.NONE, new Insets(5, 3, 3, 3)));
        contentPane.add(okButton, getGridBagConstraint(2, 4, GridBagConstraints.NONE, new Insets(5, 3, 3, 3)));

        // pack must come before centring, because centring uses the packed size. setVisible comes
        // last because, on a modal dialog, it does not return until the dialog closes.
        pack();
        setResizable(false);
        WindowUtils.centerToOwner(this);
        setVisible(true);
    }

    /**
     * Besides building the button, this sets the dialog's title. Both OK and Escape end in
     * dispose.
     */
    private JButton getOKButton(String titleTxt) {
        final JButton okButton = new JButton();
        okButton.addActionListener(e -> dispose());
        setTitle(titleTxt);
        okButton.setText(Messages.getGlobal().getString("Global.OK"));
        return okButton;
    }

    /**
     * Reads the clicked label's HTML, finds the first anchor tag and takes its href value. If
     * there is no match or the URL is malformed, it returns without opening anything (a malformed
     * URL is logged). If the desktop browse call fails, Linux only logs the error; other systems
     * log it and then try opening the URL through a shell command.
     */
    private static void urlMouseClickedListener(MouseEvent e) {
        // Group 1 captures everything after href= and any quotes up to the next quote. For
        // example, <a href='x'> gives x.
        Pattern hrefPattern = Pattern.compile("\\<\\s*?a\\s+.*?href\\s*?=\\s*['\"]*([^'\"]*).*?\\>", Pattern.CASE_INSENSITIVE);
        String html = ((JLabel) e.getSource()).getText();
        Matcher hrefMatcher = hrefPattern.matcher(html);
        URL url = null;
        if (hrefMatcher.find())
            try {
                url = new URL(hrefMatcher.group(1));
            } catch (MalformedURLException e1) {
                log.error("Failed to open link in about box in HTML: " + html);
            }
        // Reached with null when no anchor matched or the URL could not be parsed.
        if (url == null) return;
        try {
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e1) {
            if (SystemUtils.IS_LINUX)
                log.error("Failed to launch browser to open " + url, e1);
            else {
                log.error("Failed Desktop.getDesktop().browse(url.toURI())" + url, e1);
                try {
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
                } catch (Exception e2) {
                    log.error("Failed to launch browser to open " + url, e2);
                }
            }
        }
    }

    /**
     * The key is a message key used as the border title. The text is shown in an HTML label with
     * each newline turned into a line break, so "a\nb" becomes two lines. The text must not be
     * null. Setting the minimum size to the preferred size stops the grid layout from squeezing
     * the panel below its content.
     */
    private static JPanel getPanel(String key, String text) {
        JPanel panel = new JPanel(new BorderLayout());
        String panelTitle1 = Messages.getGlobal().getString(key);
        TitledBorder panelBorder1 = new TitledBorder(panelTitle1);
        panelBorder1.setTitleColor(PredefinedColor.TEXT.getColor());
        panel.setBorder(panelBorder1);
        String htmlText = "<html>" + text.replace("\n", "<br>") + "</html>";
        JLabel label = new JLabel(htmlText);
        label.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        label.setFocusable(true);
        panel.add(label, BorderLayout.CENTER);
        panel.setMinimumSize(panel.getPreferredSize());
        return panel;
    }

    /**
     * Each component gets a single cell with weight 0.5 in both directions, so spare space is
     * shared evenly. Components are centred with no internal padding, and the fill argument
     * decides whether they stretch.
     */
    public static GridBagConstraints getGridBagConstraint(int x, int y, int fill, Insets i) {
        return new GridBagConstraints(x, y, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, fill, i, 0, 0);
    }

    /**
     * Lays out one row of three labels: plain text on the left, the link in the centre and plain
     * text on the right. Each label's colour comes from a predefined colour written as a hex
     * string. None of the labels takes focus.
     */
    private static JPanel createCopyrightsAndCreditsPanel() {
        final String titleText = Messages.getGlobal().getString("Global.CopyrightsAndCredits");
        final String hyperlinkText = Messages.getGlobal().getString("Global.ProductName") + " " + titleText;
        final String urlToLink = "https://docs.example/display/Copyrights+and+Credits";
        final String textAtLeft = "<html><font color="
                + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT.getColor()) + ">"
                + Messages.getGlobal().getString("AboutDialog.PleaseVisit")
                + "</font></html>";
        // The href is quoted with single quotes, which is where the pattern in
        // urlMouseClickedListener stops its capture.
        final String hyperlinkHtmlText = "<html><a href='" + urlToLink + "'><font color='"
                + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT_HYPERLINK.getColor()) + "'>" +
                hyperlinkText + "</font></a></html> ";
        final String textAtRight = "<html><font color="
                + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT.getColor()) + ">"
                + Messages.getGlobal().getString("AboutDialog.ForMoreInformation") +
                "</font></html>";
        final JLabel insidePanelTextAtLeft = new JLabel(textAtLeft);
        final JLabel insidePanelHyperlink = new JLabel(hyperlinkHtmlText);
        final JLabel insidePanelTextAtRight = new JLabel(textAtRight);
        insidePanelHyperlink.setCursor(new Cursor(Cursor.HAND_CURSOR));

        // opens the link of the label in the browser when clicked
        insidePanelHyperlink.addMouseListener(new MouseClickedAdapter(e -> urlMouseClickedListener((MouseEvent) e)));
        insidePanelTextAtLeft.setFocusable(false);
        insidePanelHyperlink.setFocusable(false);
        insidePanelTextAtRight.setFocusable(false);
        // The horizontal gap between the three labels scales with the font size, so spacing
        // follows UI scaling.
        final JPanel insidePanel = new JPanel(new BorderLayout(Math.round(SwingUtils.getScaledFontSize(4)), 0));
        insidePanel.add(insidePanelTextAtLeft, BorderLayout.WEST);
        insidePanel.add(insidePanelHyperlink, BorderLayout.CENTER);
        insidePanel.add(insidePanelTextAtRight, BorderLayout.EAST);

        // The outer flow panel keeps the label row at its preferred width inside the titled
        // border, instead of stretching it to the border's width.
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 7, 7));
        final TitledBorder panelBorder = new TitledBorder(titleText);
        panelBorder.setTitleColor(PredefinedColor.TEXT.getColor());
        panel.setBorder(panelBorder);
        panel.add(insidePanel);
        panel.setMinimumSize(panel.getPreferredSize());
        return panel;
    }

}
