/*
 * Shows a geology picture that fills the panel and is rescaled whenever the panel is resized. The
 * constructor loads the icon and adds a centered label. ResizeListener then replaces that label
 * with one holding a copy scaled to the panel's current size, and createScaledIcon does the
 * scaling in both places.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.dedicateddisplays;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.castor.EditorDedicatedDisplayComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;

import org.apache.log4j.Logger;

public class GeologyPanel extends JPanel {

   private static Logger logger = Logger.getLogger(nl.ixvodex.fews.gui.plugin.scenarioeditor.dedicateddisplays.GeologyPanel.class.getName());

   private ImageIcon geologyIcon = null;
  private static final long serialVersionUID = 1L;
  
   public GeologyPanel() {
      this(null);
   }
	
   public GeologyPanel(EditorDedicatedDisplayComplexType theConfiguration) {
      try {
         // A missing resource gives a null URL, which makes ImageIcon throw NullPointerException
         // and leaves geologyIcon null.
         geologyIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/geology.png"));
      } catch (NullPointerException ex) {
         logger.info("Problem encountered retrieving icons: " + ex);
      }
      setLayout(new BorderLayout());
      // A zero minimum size lets the panel shrink, so the image can also be scaled down.
      setMinimumSize(new Dimension(0,0));
      // Before layout the panel is 0 by 0, so scaling fails and the unscaled icon shows until the
      // first resize.
      ImageIcon resizedIcon = createScaledIcon(geologyIcon, getWidth(), getHeight());
      JLabel imageLabel = new JLabel(resizedIcon, SwingConstants.CENTER);
      add(imageLabel, BorderLayout.CENTER);
      addComponentListener(new ResizeListener());
   }

   public ImageIcon createScaledIcon(ImageIcon theIcon, int width, int height) {
      ImageIcon returnIcon;
      try {
         // getScaledInstance rejects a zero width or height, and a null icon throws too; either
         // way the input icon is returned unchanged.
         returnIcon = new ImageIcon(theIcon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
      } catch (Exception ex) {
         returnIcon = theIcon;
      }
      return returnIcon;
   }

   class ResizeListener extends ComponentAdapter {

      @Override
      public void componentResized(ComponentEvent evt) {
         super.componentResized(evt);
         Component c = evt.getComponent();
         if (c instanceof JPanel) {
            // Removing the old label keeps a single image in the center, and validate lays out its
            // replacement.
            removeAll();
            ImageIcon resizedIcon = createScaledIcon(geologyIcon, getWidth(), getHeight());
            JLabel imageLabel = new JLabel(resizedIcon, SwingConstants.CENTER);
            add(imageLabel, BorderLayout.CENTER);
            validate();
         }
      }
   }

}
