/*
 * Returns thumbnail models by type key: the shortcuts model is created once and kept in a static
 * field so later calls share it, while each open-documents request builds a new model; null or
 * unknown keys throw IllegalArgumentException.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import nl.ixvodex.fews.system.FewsInstance;

public class ThumbnailModelFactory {

  public static final String SHORTCUTS = "shortcuts";
  public static final String OPENDOCUMENTS = "opendocuments";

  private static ThumbnailModel shortcuts;

  public static ThumbnailModel createThumbnailModel(String model){
    if(model== null){
      throw new IllegalArgumentException("model == null");
    }
    if(model.equals(SHORTCUTS)){
      if(shortcuts != null){
        return shortcuts;
      }
      shortcuts = new ShortcutsThumbnailModel(FewsInstance.getEnvironment(), FewsInstance.getDockingDisplays());
      return shortcuts;
    }
    if(model.equals(OPENDOCUMENTS)){
      return new OpenDocumentsThumbnailModel(FewsInstance.getDockingDisplays());
    }
    throw new IllegalArgumentException("Unknown model type " + model);
  }
}
