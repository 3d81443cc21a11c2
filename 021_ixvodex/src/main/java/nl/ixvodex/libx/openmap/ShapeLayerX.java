/*
 * Extends the buffered shape layer so that each shape can be looked up by a key read from a CSV
 * file, and then selected, shown or hidden on its own. setProperties must run first: after the
 * superclass has set up the layer, it loads the CSV file, the key and name column numbers and the
 * select icon, then builds a table from key to shape index. The String overloads only work after
 * that table exists. Record i of the CSV file is taken to describe masterList[i]. Each shape's
 * list keeps its raster last; in a two-element list, element 0 is shown only while the shape is
 * selected.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.layer.shape.BufferedShapeLayer;
import com.bbn.openmap.layer.shape.CSVInfoFile;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.util.Debug;

import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Manages a collection of shapes and associated data.
 */
public class ShapeLayerX extends BufferedShapeLayer {
	/**
	 * Suffixes appended to the layer prefix; for example, prefix "roads" reads the property
	 * "roads.csvFile".
	 */
	private static final String csvFileProperty = ".csvFile";
	private static final String selectImageURLProperty = ".selectImageURL";
	private static final String keyIndexProperty = ".keyIndex";
	private static final String nameIndexProperty = ".nameIndex";

	private ImageIcon selectIcon;

	private CSVInfoFile csvFile;
	/**
	 * Column numbers within each CSV record; setProperties replaces them, using 0 and 1 when the
	 * properties are absent.
	 */
	private int keyIndex = 0;
	private int nameIndex = 1;
	private ImageIcon normalIcon;

	/**
	 * Maps the key-column value of each CSV record to the Integer position of its shape in
	 * masterList; loadKeyIndexTable rebuilds it.
	 */
	private HashMap keyIndexTable;
	/**
	 * Result of the latest computeGraphics; it stays null until that has run, and findShapeKey
	 * searches it.
	 */
	private OMGraphicList graphicsInView;

	public void setSelectIcon(ImageIcon aSelectIcon) {
		selectIcon = aSelectIcon;
	}

	/**
	 * Sets the properties for the <code>Layer</code>.  This should
	 * be called before the layer is added to the MapHandler, and
	 * before it is painted.
	 *
	 * @param prefix a token to prepend to the
	 *               property names.
	 * @param props  a <code>Properties</code> object to set
	 */
	public void setProperties(String prefix, Properties props) {
		// The lines below read masterList and spatialIndex, so the superclass setup has to come
		// first.
		super.setProperties(prefix, props);

		OMRaster raster = (OMRaster) masterList[0].getOMGraphicAt(0);

		normalIcon = spatialIndex.getPointIcon();

		String csvFileName = props.getProperty(prefix + csvFileProperty);

		// If loading the CSV fails in any way, csvFile is left null and the key table stays empty,
		// so no key is found.
		try {
			System.out.println(csvFileName);
			csvFile = new CSVInfoFile(csvFileName);
			csvFile.loadData(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			csvFile = null;
		}

		// A value that is not a number throws NumberFormatException here, before the key table is
		// built.
		keyIndex = Integer.parseInt(props.getProperty(prefix + keyIndexProperty, "0"));
		nameIndex = Integer.parseInt(props.getProperty(prefix + nameIndexProperty, "1"));

		// This must follow both the CSV load and the keyIndex parse, because it reads both.
		loadKeyIndexTable();

		loadImageIcon(prefix, props);
	}

	/**
	 * When the select image property is absent, selectIcon keeps any icon already given through
	 * setSelectIcon.
	 */
	private void loadImageIcon(String prefix, Properties props) {
		String imageURLString = props.getProperty(prefix + selectImageURLProperty);
		try {
			if (imageURLString != null) {
				URL imageURL = new URL(imageURLString);
				selectIcon = new ImageIcon(imageURL);
			}
		} catch (MalformedURLException murle) {
			Debug.error("ShapeLayer.setProperties: select image URL not so good: \n    " + imageURLString);
		}
	}

	public CSVInfoFile getCsvFile() {
		return csvFile;
	}

	public void setKeyIndex(int newKeyIndex) {
		keyIndex = newKeyIndex;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public void selectShape(String aKey) {
		selectShape(getIndex(aKey));
	}

	/**
	 * The raster is always the last element and is selected, and element 0 is then made visible.
	 * For a two-element list, the raster at index 1 is selected and the companion at index 0 is
	 * shown. For a one-element list, both steps act on the same raster.
	 */
	public void selectShape(int anIndex) {
		OMGraphicList list = masterList[anIndex];
		OMRaster rasterItem = (OMRaster) list.getOMGraphicAt(list.size() - 1);
		rasterItem.select();

		if (list.size() == 1) {
			list.setOMGraphicAt(rasterItem, 0);
		}

		rasterItem = (OMRaster) masterList[anIndex].getOMGraphicAt(0);
		rasterItem.setVisible(true);

	}

	public void setIcon(int anIndex, ImageIcon anIcon){
		OMGraphicList list = masterList[anIndex];
		System.out.println(list.size());
		OMRaster rasterItem = (OMRaster) list.getOMGraphicAt(list.size() - 1);
		rasterItem.setImageIcon(anIcon);
	}

	public void setIcon(String aKey, ImageIcon anIcon){
		setIcon(getIndex(aKey), anIcon);
	}

	public void selectAllShapes() {
		for (int i = 0; i < masterList.length; i++) {
			selectShape(i);
		}
	}

	public void deselectShape(String aKey) {
		deselectShape(getIndex(aKey));
	}

	/**
	 * Only a two-element list hides element 0, so a one-element shape stays visible after it is
	 * deselected.
	 */
	public void deselectShape(int anIndex) {
		OMGraphicList list = masterList[anIndex];
		OMRaster rasterItem = (OMRaster) list.getOMGraphicAt(list.size() - 1);
		rasterItem.deselect();
		if (masterList[anIndex].size() == 2) {
			rasterItem = (OMRaster) masterList[anIndex].getOMGraphicAt(0);
			rasterItem.setVisible(false);
		}
	}

	public void deselectAllShapes() {
		for (int i = 0; i < masterList.length; i++) {
			deselectShape(i);
		}
	}

	public void showShape(String aKey) {
		showShape(getIndex(aKey));
	}

	public void showShape(int anIndex) {
		OMGraphicList list = masterList[anIndex];
		OMRaster rasterItem = (OMRaster) list.getOMGraphicAt(list.size() - 1);
		rasterItem.setVisible(true);
	}

	public void showAllShapes() {
		for (int i = 0; i < masterList.length; i++) {
			showShape(i);
		}
	}


	public void hideShape(String aKey) {
		hideShape(getIndex(aKey));
	}

	/**
	 * Deselecting after hiding also hides the companion element of a two-element list.
	 */
	public void hideShape(int anIndex) {
		OMGraphicList list = masterList[anIndex];
		OMRaster rasterItem = (OMRaster) list.getOMGraphicAt(list.size() - 1);
		rasterItem.setVisible(false);
		deselectShape(anIndex);
	}

	public void hideAllShapes() {
		for (int i = 0; i < masterList.length; i++) {
			hideShape(i);
		}
	}

	public OMGraphicList[] getOMGraphics() {
		return masterList;
	}

	public void setNormalIcon(ImageIcon newNormalIcon) {
		normalIcon = newNormalIcon;
	}

	public ImageIcon getNormalIcon() {
		return normalIcon;
	}

	public ImageIcon getSelectIcon() {
		return selectIcon;
	}

	/**
	 * Record i's key maps to i for every shape; if two records share a key, the later index wins.
	 */
	private void loadKeyIndexTable() {
		keyIndexTable = new HashMap(masterList.length);
		if (csvFile == null) return;

		for (int i = 0; i < masterList.length; i++) {
			Vector itemRecord = csvFile.getRecord(i);
			Object itemKey = itemRecord.get(keyIndex);
			keyIndexTable.put(itemKey, new Integer(i));
		}
	}

	/**
	 * The match uses equals on the stored CSV values, so aKey must equal the cell text exactly.
	 */
	public boolean shapeExists(String aKey) {
		return keyIndexTable.containsKey(aKey);
	}

	/**
	 * Callers must check shapeExists first, because an absent key leaves no Integer to unbox.
	 */
	public int getIndex(String aKey) {
		Integer ret = (Integer) keyIndexTable.get(aKey);
		return ret.intValue();
	}

	public String getKey(int anIndex) {
		return (String) getCsvFile().getRecord(anIndex).get(keyIndex);
	}

	public OMGraphic getShape(int anIndex) {
		OMGraphicList list = masterList[anIndex];
		OMRaster rasterItem = (OMRaster) list.getOMGraphicAt(list.size() - 1);
		return rasterItem;
	}

	public OMGraphic getShape(String aKey) {
		int index = getIndex(aKey);
		if (index >= 0) return getShape(index);
		return null;
	}

	/**
	 * Finds the nearest graphic among those last computed and selects it. It then compares that
	 * graphic by identity with each shape's list, so a key comes back only when the closest
	 * graphic is one of those lists.
	 */
	public String findShapeKey(Point aPoint) {
		OMGraphic closest = graphicsInView.findClosest(aPoint.x, aPoint.y);
		if (closest == null) return null;
		closest.select();
		for (int i = 0; i < masterList.length; i++)
			if (masterList[i] == closest) return getKey(i);
		return null;
	}

	public int getShapeCount() {
		return omgraphics.size();
	}

	public Vector getRecord(String aKey) {
		return csvFile.getRecord(getIndex(aKey));
	}

	/**
	 * Builds one entry per shape from column anIndex of record i, cast to String; csvFile must be
	 * loaded.
	 */
	public String[] getColumn(int anIndex) {
		String[] items = new String[masterList.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) getCsvFile().getRecord(i).get(anIndex);
		}
		return items;
	}

	public String[] getNameColumn(){
		return getColumn(nameIndex);
	}

	public String[] getKeyColumn(){
		return getColumn(keyIndex);
	}

	/**
	 * Method to grab the Shapes intersecting the given
	 * projection.
	 *
	 * @return List of OMGraphic
	 */
	protected OMGraphicList computeGraphics() {
		// Keeping the result lets findShapeKey search only the graphics of the current projection.
		graphicsInView = (OMGraphicList) super
				.computeGraphics();
		return graphicsInView;
	}
}
