package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.texteditor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.WindowClosingAdapter;

/**
 * Editor for text values.
 */
public class TextEditor extends JDialog {

    private JEditorPane editorPane;
    private String text;

    /**
     * Creates a dialog that will be used to edit value.
     *
     * @param owner  the owner
     * @param title  the title
     * @param modal  indicates if modal or not
     * @param editable indicates if editor contents may be modified or not
     */
    public TextEditor(Dialog owner, String title, boolean modal, boolean editable) {
        super(owner, title, modal);
        init(editable);
    }

    /**
     * Initializes the content of dialog.
     *
     * @param editable indicates if editor contents may be modified or not
     */
    private void init(boolean editable) {
        // Closing the window disposes the dialog, while the buttons only hide it.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        editorPane = new JEditorPane();
        editorPane.setEditable(editable);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.getViewport().setLayout(new BorderLayout());
        scrollPane.getViewport().add(editorPane, BorderLayout.CENTER);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        // Closing via the window frame keeps the current text, as OK does and Cancel or Close do
        // not.
        addWindowListener(new WindowClosingAdapter(event -> save()));

        JButtonPanel bar = new JButtonPanel(getRootPane());
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        bar.setLayout(flowLayout);
        if(editable) {
            ActionListener okActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // Saving before hiding lets a caller of a modal setVisible(true) read the
                    // edited text from getValue.
                    save();
                    setVisible(false);
                }
            };
            bar.addOkButton(okActionListener);
        }
        ActionListener closeActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Does not save, so getValue keeps the value from setValue or from the last save.
                setVisible(false);
            }
        };
        if(editable) bar.addCancelButton(closeActionListener);
        else bar.addCloseButton(closeActionListener);
        add(bar, BorderLayout.SOUTH);
        // Centres the current bounds on the screen; for example, a 1920x1080 screen with 600x400
        // bounds puts the top-left corner at (660, 340).
        Dimension screenSize = getToolkit().getScreenSize();
        Rectangle bounds = getBounds();
        setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
    }

    private void save() {
        text = editorPane.getText();
    }

    /**
     * Gets the edited value.
     *
     * @return the edited value
     */
    public Object getValue() {
        // The text as of the last setValue or save, not the live contents of the pane.
        return text;
    }

    /**
     * Sets the value to edit.
     *
     * @param value the value to edit
     */
    public void setValue(Object value) {
        // The value must be a String or null; any other type throws ClassCastException.
        text = (String)value;
        editorPane.setText(text);
    }
}
