package nl.ixvodex.fews.gui.plugin.displaythumbnails;

/**
 * Callbacks from a ThumbnailModel to its view. ShortcutsThumbnailModel sends them when clearing,
 * after a load finishes, and on selection.
 */
public interface ThumbnailModelListener {

  /**
   * Refresh the thumbnails in the view. Sent by the model when something in the model has changed.
   * The view should update itself accordingly.
   */
  public void refreshThumbnails();

  /**
   * Clears the thumbnails in the view. Sent by the model when something in the model has changed
   * and the model decides to clear the view of thumbnails. The view should clear itself.
   */
  public void clearThumbnails();

  /**
   * The model has selected another index. This normally happens when you click on a thumbnail view
   * of a shortcut button. The view should reflect the new selection.
   * @param index the changed index.
   */
  public void selectionChanged(int index);
}
