/*
 * Edits the text of one text note: a caption with the note name above a scrollable text pane. The
 * pane starts with text kept from an earlier apply, or else with the template message. The pane
 * can be limited in lines and in characters per line. getText hands the trimmed content to the
 * dialog's apply.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor.multipleforecasternotesmaker;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.swing.FixedSizeFilter;

public class NoteTextEditorPanel extends JPanel {
    private final JTextPane editorPane;
    private final MultipleLogEntriesCreationDialog.TextNote note;

    public NoteTextEditorPanel(MultipleLogEntriesCreationDialog.TextNote note) {
        this.note = note;
        setLayout(new BorderLayout());
        // Height is fixed at 100 pixels; the width of 1 leaves the actual width to the surrounding
        // layout.
        setPreferredSize(new Dimension(1, 100));

        add(new JLabel(note.getName()), BorderLayout.NORTH);

        editorPane = new JTextPane();
        int maxLines = note.getMaxLines();
        int maxCharInLine = note.getMaxCharInLine();
        // Each limit is -1 when unset; the filter is installed when either limit is positive and
        // receives both values as they are.
        if (maxLines > 0 || maxCharInLine > 0) {
        	((AbstractDocument) editorPane.getDocument()).setDocumentFilter(new FixedSizeFilter(maxLines, maxCharInLine));
        }

        // Kept text takes precedence over the template message; if both are null, the pane starts
        // empty.
        if (note.getText() != null ) editorPane.setText(note.getText());
        else if (note.getTemplate().getMessageElements().getMessage() != null) editorPane.setText(note.getTemplate().getMessageElements().getMessage());

        editorPane.setCaretColor(PredefinedColor.CARET.getColor());

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(editorPane, null);
        add(scrollPane, BorderLayout.CENTER);
    }

    public MultipleLogEntriesCreationDialog.TextNote getNote() { return note; }

    /**
     * Leading and trailing whitespace is dropped, so a note of only blanks yields an empty string,
     * and apply still turns that into an entry.
     */
    public String getText() { return editorPane.getText().trim(); }
}
