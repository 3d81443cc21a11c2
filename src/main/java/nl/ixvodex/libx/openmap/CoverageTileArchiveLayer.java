package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import nl.ixvodex.util.io.VirtualInputDir;

/**
 * Map layer of a coverage tile archive (*.cta files, made from ascii grids by the explorer's debug
 * menu). The archive files are read through a virtual input dir, so the same layer serves files on
 * disk and files stored as config files. The values are colored with the class breaks.
 * The tile format is not implemented, so this layer reads no tiles and draws nothing.
 */
public class CoverageTileArchiveLayer extends Layer implements ClassBreaksLayer {

	private final String name;
	private final VirtualInputDir archiveDir;
	private ClassBreaks classBreaks = null;
	private String markerName = null; // name of the layer independent of a file name
	/**
	 * This layer's grid is the reference for the local datum values of the map.
	 */
	private boolean localDatumReferenceLayer = false;
	private Projection projection = null;

	public CoverageTileArchiveLayer(String name, VirtualInputDir archiveDir) {
		if (archiveDir == null) throw new IllegalArgumentException("archiveDir == null");
		this.name = name;
		this.archiveDir = archiveDir;
		setName(name);
	}

	public VirtualInputDir getArchiveDir() {
		return archiveDir;
	}

	public void setLocalDatumReferenceLayer(boolean localDatumReferenceLayer) {
		this.localDatumReferenceLayer = localDatumReferenceLayer;
	}

	public boolean isLocalDatumReferenceLayer() {
		return localDatumReferenceLayer;
	}

	public void setClassBreaks(ClassBreaks classBreaks) {
		this.classBreaks = classBreaks;
		repaint();
	}

	@Override
	public ClassBreaks getClassBreaks() {
		return classBreaks;
	}

	public String getMarkerName() {
		return markerName;
	}

	/**
	 * The marker also keys the user settings of the layer (visibility).
	 */
	public void setMarkerName(String markerName) {
		this.markerName = markerName;
		setMarker(markerName);
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	public void projectionChanged(ProjectionEvent e) {
		this.projection = e.getProjection();
		repaint();
	}

	@Override
	public String toString() {
		return name == null ? archiveDir.getName() : name;
	}
}
