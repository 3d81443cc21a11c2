/*
 * Maps a mouse click on the map to the shape layer and shape index under it and pushes that
 * selection to every open display that consumes shape layer selections. It then returns the pair
 * to the caller. A click on any other kind of layer returns null and notifies no display.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import com.bbn.openmap.Layer;

import java.awt.event.MouseEvent;
import java.util.List;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.ShapeLayerSelectionConsumer;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.util.Box;

public final class TabularConfigFilesUtils
{
    private TabularConfigFilesUtils()
    {
    }

    public static Box<ShapeResourceLayer, Integer> selectShapeLayerFromMouseClick(MouseEvent mouseEvent, BufferedMapBeanx bufferedMapBeanx, FewsEnvironment environment)
    {
        final Layer clickedLayer = bufferedMapBeanx.getLayer(mouseEvent.getX(), mouseEvent.getY());
        if (!(clickedLayer instanceof ShapeResourceLayer))
        {
            return null;
        }
        final ShapeResourceLayer shapeLayer = (ShapeResourceLayer) clickedLayer;

        // TODO: not sure if the bufferedMap.getShapeIndex() works if there is no selection consumer display active.
        final int shapeIndex = bufferedMapBeanx.getShapeIndex(shapeLayer, mouseEvent.getX(), mouseEvent.getY());

        final List allDisplays = environment.getAllDisplays();

        // Displays of other kinds are skipped; each consumer gets the same layer and index, so all
        // stay in step with one click.
        for(int i=0;i<allDisplays.size();i++)
        {
            if  (allDisplays.get(i) instanceof ShapeLayerSelectionConsumer)
            {
                ((ShapeLayerSelectionConsumer)allDisplays.get(i)).setShapeLayer(shapeLayer, shapeIndex);
            }

        }
        return new Box(shapeLayer, shapeIndex);
    }
}
