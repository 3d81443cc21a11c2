/*
 * Notified of clipboard changes, with the kind of content that changed.
 */
package nl.ixvodex.fews.gui.explorer;

public interface FewsClipBoardListener
{
    void fewsClipBoardChanged( FewsClipBoardContentType contentType );
}
