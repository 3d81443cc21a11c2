package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import nl.ixvodex.util.App;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;

public class AboutDialog extends JDialog {

    private static final Logger log = Logger.getLogger(AboutDialog.class);

    /**
     * Created when the field is initialised so the constructor can attach the dispose action
     * before init sets the button text.
     */
    private JButton okButton = new JButton();

    /**
     * Any exception thrown while building the components is rethrown wrapped in a
     * RuntimeException. Showing the dialog is the last step, so the dialog is fully laid out
     * before it appears.
     */
    public AboutDialog(java.awt.Window parentWindow, String title, String versionInfo, String systemInfo) {
        // APPLICATION_MODAL blocks input to every other window of the application while this
        // dialog is open.
        super(parentWindow, ModalityType.APPLICATION_MODAL);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        try {
            init(title, versionInfo, systemInfo);
            // pack must follow init so the size comes from the added components. Turning off
            // resizing afterwards keeps the dialog at that packed size.
            pack();
            setResizable(false);
            WindowUtils.centerToOwner(this);
            setVisible(true);
        } catch (Exception ex) {
            throw new RuntimeException("RuntimeException", ex);
        }
    }

    /**
     * The components are placed in columns 0 to 2. Rows 0 to 3 stack the logo, the version, the
     * system info and the credits in column 1, and row 4 puts the main window icon at the left and
     * the OK button at the right.
     */
    private void init(String title, String versionInfo, String systemInfo) throws Exception {
        this.setTitle(title);
        okButton.setText("OK");

        JPanel versionPanel = new JPanel(new BorderLayout());
        JPanel systemInfoPanel = new JPanel(new BorderLayout());
        versionPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Version"));
        systemInfoPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "System informations"));

        JTextArea versionTextArea = new JTextArea(versionInfo);
        JTextArea systemTextArea = new JTextArea(systemInfo);
        versionTextArea.setEditable(false);
        systemTextArea.setEditable(false);
        versionTextArea.setFocusable(false);
        systemTextArea.setFocusable(false);
        // The read-only text areas take the dialog's background so they look like labels rather
        // than input fields.
        versionTextArea.setBackground(getBackground());
        systemTextArea.setBackground(getBackground());

        // getResource resolves the image path relative to this class's package on the class path.
        ImageIcon imageIcon = new ImageIcon(getClass().getResource("images/deltares.png"));
        JLabel imageLabel = new JLabel(imageIcon);

        versionPanel.add(versionTextArea, BorderLayout.CENTER);
        systemInfoPanel.add(systemTextArea, BorderLayout.CENTER);

        // Create icon.
        ImageIcon icon = App.getMainWindow().getIconImages().isEmpty() ? null : new ImageIcon(App.getMainWindow().getIconImages().get(0));
        // The icon reuses the first icon image of the main window, so a main window must already
        // be set. When that window has no icon images, the label stays empty.
        JLabel iconLabel = new JLabel(icon);

        JPanel copyrightsAndCreditsPanel = createCopyrightsAndCreditsPanel();

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new GridBagLayout());

        // One constraints object is reused for every add. Settings such as fill carry over to
        // later components until they are changed, so HORIZONTAL applies to rows 1 to 3 and NONE
        // to row 4.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor = GridBagConstraints.CENTER;

        constraints.insets = new Insets(10, 3, 3, 3);
        constraints.gridx = 1;
        constraints.gridy = 0;
        contentPane.add(imageLabel, constraints);

        constraints.insets = new Insets(5, 3, 3, 3);
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(versionPanel, constraints);

        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.gridx = 1;
        constraints.gridy = 2;
        contentPane.add(systemInfoPanel, constraints);

        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.gridx = 1;
        constraints.gridy = 3;
        contentPane.add(copyrightsAndCreditsPanel, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(5, 3, 3, 3);
        constraints.gridx = 0;
        constraints.gridy = 4;
        contentPane.add(iconLabel, constraints);

        constraints.gridx = 2;
        constraints.gridy = 4;
        contentPane.add(okButton, constraints);
    }

    /**
     * The label text is HTML built from localized strings around an anchor. The text pane renders
     * it as HTML, so clicks on the anchor raise hyperlink events. The hyperlinkListener field is
     * set by the instance initialiser before the constructor body runs, so it is non-null here.
     */
    private JPanel createCopyrightsAndCreditsPanel() {

        String borderTitle = "Copyrights & Credits";
        String linkText = Application.getString("Global.ProductName") + " Copyrights & Credits";
        String link = "http://docs.example/display/FEWSDOC/Copyrights%20and%20Credits";
        String text = "<html><font face='tacoma' size='3'>" + Application.getString("AboutDialog.PleaseVisit") + " <a href='" + link + "'>" + linkText + "</a> " + Application.getString("AboutDialog.ForMoreInformation") + "</font></html>";

        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        textPane.setText(text);
        textPane.setEditable(false);
        textPane.setFocusable(false);
        textPane.setBackground(getBackground());
        textPane.addHyperlinkListener(hyperlinkListener);

        JPanel copyrightsAndCreditsPanel = new JPanel(new BorderLayout());
        copyrightsAndCreditsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), borderTitle));
        copyrightsAndCreditsPanel.add(textPane, BorderLayout.CENTER);

        return copyrightsAndCreditsPanel;
    }

    /**
     * Only ACTIVATED events (clicks) are handled, and a null URL is ignored. If the desktop browse
     * call fails, Linux logs an error and stops. Other platforms log the failure at debug level
     * and then try rundll32, logging an error if that also fails.
     */
    private HyperlinkListener hyperlinkListener = new HyperlinkListener() {
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
            final URL url = e.getURL();
            if (url == null) return;
            try {
                Desktop.getDesktop().browse(url.toURI());
                return;
            } catch (Exception exception) {
                if (SystemUtils.IS_LINUX) {
                    log.error("Failed to launch browser to open " + url, exception);
                    return;
                }
                log.debug(exception.getMessage(), exception);
                // Fall back to the Windows URL handler.
                try {
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
                } catch (Exception execException) {
                    log.error("Failed to launch browser to open " + url, execException);
                }
            }
        }
    };
}
