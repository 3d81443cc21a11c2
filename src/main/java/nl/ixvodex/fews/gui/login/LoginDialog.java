/*
 * Modal dialog without an owner that lists the labels of the given connections and returns the
 * chosen one. The first connection is preselected, and a selection listener keeps
 * selectedConnection in step with the list. Callers check isCanceled and then read
 * getSelectedConnection once the dialog has closed.
 */
package nl.ixvodex.fews.gui.login;

import java.awt.Dialog;

import javax.swing.JList;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

import org.jdesktop.swingx.VerticalLayout;

public class LoginDialog extends JDisposableDialog {

    /**
     * Starts true and only the OK button sets it false, so any other way of closing counts as
     * canceled.
     */
    private boolean canceled = true;
    private final AutoOff disableEvents = new AutoOff();
    private final JList<String> connectionList = new JList<>();
    private final UrlUserPassword[] connections;
    private UrlUserPassword selectedConnection = null;


    public LoginDialog(UrlUserPassword[] connections) {
        super((Dialog) null, true);
        setIconImages(FewsIcons.getFewsIcons());
        this.connections = ObjectUtils.unsafe(connections);
        setTitle("Log in");
        setLayout(new VerticalLayout());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        connectionList.setBorder(new TitledBorder("Connections"));
        add(connectionList);

        loadConnections();

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(e -> {
            canceled = false;
            dispose();
        });
        buttonPanel.addCancelButton(e -> dispose());
        add(buttonPanel);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public UrlUserPassword getSelectedConnection() {
        return selectedConnection;
    }

    private void loadConnections() {

        // While the guard is set the selection listener returns early; the guard ends with the try
        // block.
        try (AutoOff disable = disableEvents.set()) {
            connectionList.setListData(Clasz.strings.newArrayFromMapped(connections, c -> c.getLabel()));
            connectionList.setSelectedIndex(0);
            connectionList.addListSelectionListener(e -> {
                if (disableEvents.isSet()) return;
                // An empty selection keeps the connection chosen before.
                if (connectionList.getSelectedIndex() < 0) return;
                // The list index is used as the array index, which relies on the labels being in
                // the same order as connections.
                selectedConnection = connections[connectionList.getSelectedIndex()];
            });
            // Set directly because selection events are ignored here; an empty connections array
            // throws ArrayIndexOutOfBoundsException at this line.
            selectedConnection = connections[0];
        }
    }
}
