/*
 * Installs the factory's cached shortcuts thumbnail model, then delegates to the inherited run
 * with the same environment and arguments.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public class ShortcutsThumbnailsDialog extends ThumbnailsDialog {

  public void run(FewsEnvironment environment, String arguments) {
    super.setThumbnailModel(ThumbnailModelFactory.createThumbnailModel(ThumbnailModelFactory.SHORTCUTS));
    super.run(environment, arguments);
  }
}
