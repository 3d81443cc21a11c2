/*
 * Holder for one entry of a note group, with two alternative children, a text note or a note
 * choice group. The class itself enforces nothing: both fields can be set or null at the same
 * time.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NoteGroupComplexTypeItem.
 * 
 */
@SuppressWarnings("all")
public class NoteGroupComplexTypeItem implements java.io.Serializable {

    private TextNoteComplexType _note;

    private NoteChoiceGroupComplexType _noteChoiceGroup;

    public NoteGroupComplexTypeItem() {
    }

    public TextNoteComplexType getNote() {
        return this._note;
    }

    public NoteChoiceGroupComplexType getNoteChoiceGroup() {
        return this._noteChoiceGroup;
    }

    public void setNote(TextNoteComplexType note) {
        this._note = note;
    }

    public void setNoteChoiceGroup(NoteChoiceGroupComplexType noteChoiceGroup) {
        this._noteChoiceGroup = noteChoiceGroup;
    }
}
