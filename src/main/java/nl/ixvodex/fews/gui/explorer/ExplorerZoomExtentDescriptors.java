/*
 * Reads the map bean's named zoom extents into an array of descriptors, one for each index from 0
 * to getZoomExtentCount() - 1, each pairing the extent's name with its OMRect. The list of extents
 * is read once, in the constructor, and the getter returns that same array.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.omGraphics.OMRect;

import java.util.ArrayList;

import nl.ixvodex.libx.openmap.BufferedMapBeanx;

public class ExplorerZoomExtentDescriptors {
    private ExplorerZoomExtentDescriptor[] zoomExtends = null;

    
    /**
     * @return Returns the zoomExtentExtentDescriptors.
     */
    public ExplorerZoomExtentDescriptor[] getZoomExtentExtentDescriptors() {
        return zoomExtends;
    }
    
    /**
     * A null map bean is rejected before any extent is read, so zoomExtends is only ever set from
     * a real bean.
     */
    public ExplorerZoomExtentDescriptors(BufferedMapBeanx mapBeanx){
        if (mapBeanx == null){
            throw new IllegalArgumentException("mapBeanx == null");
        }

        zoomExtends = loadZoomExtents(mapBeanx);
    }
    
    private ExplorerZoomExtentDescriptor[] loadZoomExtents(BufferedMapBeanx mapBean) {
        final ArrayList zoomArray = new ArrayList();
        
        // The array keeps the bean's index order. A count of 0 gives an empty array, not null.
        for (int i = 0; i < mapBean.getZoomExtentCount(); i++) {
            String name = mapBean.getZoomExtentName(i);
            assert name != null;
            OMRect omRect = mapBean.getZoomExtent(i);
            ExplorerZoomExtentDescriptor zoomExtend = new ExplorerZoomExtentDescriptor();
            zoomExtend.setText(name);
            zoomExtend.setOmRect(omRect);
            zoomArray.add(zoomExtend);
        }
        // The typed target array is sized to the list, so toArray fills it and returns it as it
        // is.
        return (ExplorerZoomExtentDescriptor[])zoomArray.toArray(new ExplorerZoomExtentDescriptor[zoomArray.size()]);
    }

}
