/*
 * Builds and shows a modal about box, and all of its setup runs in the constructor. It creates
 * titled panels for the version and system information text, a credits panel with a clickable
 * link, two logo labels and an OK button, lays them out on a grid and then shows the dialog. Both
 * the Escape key and the OK button dispose the dialog. Clicking the link label pulls the href out
 * of that label's HTML text and passes it to the desktop browser, with a fallback that depends on
 * the platform. The helper methods are independent builders that share no state beyond the logger.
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
import nl.ixvodex.util.App;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.log4j.Logger;

public final class AboutDialog extends JDialog
{
    /**
     * Shared by all instances and used only to report failures to parse the link or launch a
     * browser.
     */
    private static final Logger log = Logger.getLogger(AboutDialog.class);

    /**
     * The dialog is modal and is made visible as the last step, so the constructor does not return
     * until the dialog is closed. The application main window must already exist, because its icon
     * image is read here.
     */
    public AboutDialog(Frame frame, String title, String version, String systemInformation)
    {
        super(frame, true);

        // Binding Escape in the root pane's WHEN_IN_FOCUSED_WINDOW map lets it close the dialog
        // whichever child has focus, including the focusable text labels.
        KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        JRootPane rootPane = getRootPane();
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escKey, "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", new ActionAdapter(actionEvent -> dispose()));

        JPanel versionPanel = getPanel("AboutDialog.Version", version);
        JPanel systemInformationPanel = getPanel("AboutDialog.SystemInformation", systemInformation);
        JPanel copyrightsAndCreditsPanel = createCopyrightsAndCreditsPanel();
        JButton okButton = getOKButton(title);

        ImageIcon deltaresLogoImage = new ImageIcon(getClass().getResource("images/deltares.png"));
        JLabel deltaresImageLabel = new JLabel(deltaresLogoImage);
        ImageIcon fewsLogoImage = new ImageIcon(App.getMainWindow().getIconImage());
        JLabel fewsImageLabel = new JLabel(fewsLogoImage);

        // The first logo and the three panels stack in column 1, rows 0 to 3. Row 4 puts the main
        // window icon in column 0 and the OK button in column 2, so the content sits in the middle
        // column.
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        contentPane.add(deltaresImageLabel, getGridBagConstraint(1, 0, GridBagConstraints.NONE, new Insets(10, 3, 3, 3)));
        contentPane.add(versionPanel, getGridBagConstraint(1, 1, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 3, 3)));
        contentPane.add(systemInformationPanel, getGridBagConstraint(1, 2, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3)));
        contentPane.add(copyrightsAndCreditsPanel, getGridBagConstraint(1, 3, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3)));
        contentPane.add(fewsImageLabel, getGridBagConstraint(0, 4, GridBagConstraints.NONE, new Insets(5, 3, 3, 3)));
        contentPane.add(okButton, getGridBagConstraint(2, 4, GridBagConstraints.NONE, new Insets(5, 3, 3, 3)));

        // pack runs before centering so that the position relative to the owner uses the final
        // size. Because the dialog is modal, setVisible blocks here until dispose is called.
        pack();
        setResizable(false);
        WindowUtils.centerToOwner(this);
        setVisible(true);
    }

    /**
     * Besides building the button, this sets the dialog's own title to the given text. The button
     * label comes from the localized Global.OK key.
     */
    private JButton getOKButton(String title)
    {
        JButton okButton = new JButton();
        okButton.addActionListener(actionEvent -> dispose());
        setTitle(title);
        okButton.setText(Application.getString("Global.OK"));
        return okButton;
    }

    /**
     * Runs when the credits link label is clicked. The pattern finds the first anchor tag,
     * ignoring case, and group 1 captures the href value up to the next quote; for the text
     * <html><a href='x'>…</a>, group 1 is x. If nothing matches, or URL rejects the value, url
     * stays null and the method returns without opening anything.
     */
    private static void urlMouseClickedListener(MouseEvent e)
    {
        Pattern pattern = Pattern.compile(
                "\\<\\s*?a\\s+.*?href\\s*?=\\s*['\"]*([^'\"]*).*?\\>", Pattern.CASE_INSENSITIVE);
        JLabel clickedLabel = (JLabel) e.getSource();
        String text = clickedLabel.getText();
        Matcher m = pattern.matcher(text);
        URL url = null;
        if (m.find())
        {
            try
            {
                url = new URL(m.group(1));
            }
            catch (MalformedURLException ex)
            {
                log.error("Failed to open link in about box in HTML: " + text);
            }
        }
        if (url == null) return;

        // The desktop browse call is tried first. On Linux a failure is only logged; on other
        // systems a second attempt runs the url.dll protocol handler through rundll32 and logs
        // again if that also fails.
        try
        {
            Desktop.getDesktop().browse(url.toURI());
        }
        catch (Exception ue)
        {
            if (SystemUtils.IS_LINUX)
                log.error("Failed to launch browser to open " + url, ue);
            else
            {
                log.error("Failed Desktop.getDesktop().browse(url.toURI())" + url, ue);
                try
                {
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
                }
                catch (Exception ue2)
                {
                    log.error("Failed to launch browser to open " + url, ue2);
                }
            }
        }
    }

    /**
     * Wraps the text in an HTML label so embedded newlines become line breaks; text must be
     * non-null because replace is called on it. This label is focusable, unlike the credits
     * labels, so the user can reach it with the keyboard.
     */
    private static JPanel getPanel(String titleKey, String text)
    {
        JPanel panel = new JPanel(new BorderLayout());
        TitledBorder titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
                null, PredefinedColor.ETCHED_SELECTION_BORDER_SHADOW.getColor()), Application.getString(titleKey));
        titledBorder.setTitleColor(PredefinedColor.TEXT.getColor());
        panel.setBorder(titledBorder);
        text = "<html>" + text.replace("\n", "<br>") + "</html>";
        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        label.setFocusable(true);
        panel.add(label, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Each component takes one cell with equal 0.5 x and y weights, centered and with no internal
     * padding; only position, fill and insets change from call to call.
     */
    public static GridBagConstraints getGridBagConstraint(int x, int y, int fill, Insets insets)
    {
        return new GridBagConstraints(x, y, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, fill, insets, 0, 0);
    }

    /*
     * Create CopyrightsAndCredits JPanel
     */
    private static JPanel createCopyrightsAndCreditsPanel()
    {
        // Builds three separate labels that FlowLayout places left to right: a plain lead-in, the
        // link, and a plain trailer. Each label is its own HTML fragment, so only the middle one
        // gets the hand cursor and the click listener. Colors come from predefined theme colors
        // converted to hex without alpha.
        String copyrightsAndCredits = Application.getString("Global.CopyrightsAndCredits");
        String linkName = Application.getString("Global.ProductName") + ' ' + copyrightsAndCredits;
        String linkURL = "http://wiki.example/display/DOC/Copyrights%20and%20Credits";
        String copyrightsAndCreditsPleaseVisitString = "<html><font color=" + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT.getColor()) + '>'
                + Application.getString("AboutDialog.PleaseVisit") + "</font></html>";
        // The href is written in single quotes so that the pattern in urlMouseClickedListener
        // captures it up to the closing quote.
        String copyrightsAndCreditsLinkString = "<html><a href='" + linkURL + "'><font color='"
                + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT_HYPERLINK.getColor()) + "'>" + linkName
                + "</font></a></html> ";
        String copyrightsAndCreditsForMoreInformation = "<html><font color=" + ColorUtils.toHexStringWithoutAlpha(PredefinedColor.TEXT.getColor()) + '>'
                + Application.getString("AboutDialog.ForMoreInformation") + "</font></html>";

        JLabel copyrightsAndCreditsPleaseVisit = new JLabel(copyrightsAndCreditsPleaseVisitString);
        JLabel copyrightsAndCreditsLink = new JLabel(copyrightsAndCreditsLinkString);
        JLabel copyrightsAndCreditsForMoreInformationLabel = new JLabel(copyrightsAndCreditsForMoreInformation);

        copyrightsAndCreditsLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        copyrightsAndCreditsLink.addMouseListener(new MouseClickedAdapter(e -> urlMouseClickedListener((MouseEvent) e)));

        // None of the three labels takes focus, so keyboard focus skips the credits row.
        copyrightsAndCreditsPleaseVisit.setFocusable(false);
        copyrightsAndCreditsLink.setFocusable(false);
        copyrightsAndCreditsForMoreInformationLabel.setFocusable(false);

        JPanel copyrightsAndCreditsJPanel = new JPanel(new FlowLayout());
        TitledBorder copyrightsAndCreditsTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(null,
                PredefinedColor.ETCHED_SELECTION_BORDER_SHADOW.getColor()), copyrightsAndCredits);

        copyrightsAndCreditsTitledBorder.setTitleColor(PredefinedColor.TEXT.getColor());
        copyrightsAndCreditsJPanel.setBorder(copyrightsAndCreditsTitledBorder);
        copyrightsAndCreditsJPanel.add(copyrightsAndCreditsPleaseVisit);
        copyrightsAndCreditsJPanel.add(copyrightsAndCreditsLink);
        copyrightsAndCreditsJPanel.add(copyrightsAndCreditsForMoreInformationLabel);
        return copyrightsAndCreditsJPanel;
    }
}
