package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Source of the thumbnails and the selection for a thumbnails view. The view receives changes
 * through ThumbnailModelListener and passes its parent and size in, so the model can follow parent
 * visibility and redraw thumbnails at the right size.
 */
public interface ThumbnailModel {

  /**
   * Gets the complete set of thumbnail components
   * @return an array with Component object representing the thumbnails.
   */
  public Component[] getThumbnailComponents();

  /**
   * Shows the thumbnail at the specified index.
   * @param index the index of the thumbnail to show.
   */
  public void showComponent(int index);

  /**
   * Return the tool tip for the given component
   * @param component the component for which to get the tool tip
   * @return the tool tip for the given component
   */
  public String getToolTipText(Component component);

  /**
   * Add a listener for the thumbnail model. For example when the selected chart has changed for a shortcut button.
   * @param listener the listener to add
   */
  public void addThumbnaileModelListener(ThumbnailModelListener listener);

  /**
   * Removes the listener to the model.
   * @param listener the listener to remove
   */
  public void removeThumbnailModelListener(ThumbnailModelListener listener);

  /**
   * Set the Parent component for which this thumbnail model lives, so it can act if the visibility of its parent changes.
   * @param component the parent component of thumbnail model
   */
  public void setParentComponent(Component component);

  /**
   * Should be called when the parent is resized. Thumbnails can be updated to
   * reflect the new size of the panel.
   * @param dimension the dimension of the parent component.
   */
  public void setDimension(Dimension dimension);

}
