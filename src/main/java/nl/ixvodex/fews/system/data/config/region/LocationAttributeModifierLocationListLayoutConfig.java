/*
 * Describes the layout of a location list panel for one modifier group: a title, panel size and an
 * ordered list of attribute ids with column widths, filled through addAttribute after
 * construction.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.TextUtils;

public final class LocationAttributeModifierLocationListLayoutConfig
{
    private final String modifierGroupId;
    private final String title;
    /**
     * Pairs of attribute id and width, kept in the order they were added. Duplicate ids are
     * allowed.
     */
    private final ArrayList<Box<String,Integer>> attributes;
    private final int panelHeight;
    private final int panelWidth;

    LocationAttributeModifierLocationListLayoutConfig(String title, String modifierGroupId, int panelHeight, int panelWidth)
    {
        this.title = title;
        this.modifierGroupId = modifierGroupId;
        attributes = new ArrayList<>();
        this.panelHeight = panelHeight;
        this.panelWidth = panelWidth;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    public String getModifierGroupId(){
        return modifierGroupId;
    }

    public void addAttribute(String attributeId, int width)
    {
        attributes.add(new Box<>(attributeId, width));
    }

    public String getTitle() {
        return title;
    }

    public int getAttributeCount(){
        return attributes.size();
    }

    public String getAttributeId(int i)
    {
        return attributes.get(i).getObject0();
    }

    /**
     * Linear search by attribute id, so the first entry with the id gives the width.
     */
    public int getWidth(String id)
    {
        for(int i=0; i<attributes.size(); i++)
        {
            if (TextUtils.equals(attributes.get(i).getObject0(), id)) return attributes.get(i).getObject1();
        }
        // Integer.MIN_VALUE is returned when the id has no entry.
        return Integer.MIN_VALUE;
    }
}
