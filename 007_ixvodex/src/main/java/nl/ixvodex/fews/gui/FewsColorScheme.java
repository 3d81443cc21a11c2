/*
 * Pushes a colour scheme into the Swing look-and-feel defaults. For each predefined colour the
 * scheme defines, the enum constant takes the new colour and each of its look-and-feel keys is set
 * to it. Tree icons are then replaced on Windows, and the scheme's custom colours are copied into
 * CustomColors. The last scheme passed in is remembered so its id can be queried later.
 */
package nl.ixvodex.fews.gui;

import java.awt.Color;
import java.util.Set;

import javax.swing.UIManager;

import nl.ixvodex.fews.system.data.config.system.ColorScheme;
import nl.ixvodex.fews.system.data.config.system.CustomColors;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsColorScheme {
    private static final Logger log = LogManager.getLogger();

    /**
     * Set at the end of every applyColorScheme call, even when applying threw or the argument was
     * null, so a null argument clears it.
     */
    private static ColorScheme appliedColorScheme = null;

    private FewsColorScheme() {
    }

    public static void applyColorScheme(ColorScheme colorScheme) {
        if (colorScheme != null) {
            try {
                for (PredefinedColor predefinedColor : PredefinedColor.values()) {
                    Color color = colorScheme.getPredefinedColorColor(predefinedColor);
                    if (color != null) {
                        predefinedColor.setColor(color);
                        for (String colorKey : predefinedColor.getColorKeys()) {
                            UIManager.getLookAndFeelDefaults().put(colorKey, color);
                        }
                    }
                }
                adjustTreeIcons();
                for (String colorKey : (Set<String>) (Set) colorScheme.getCustomColorKeyList()) {
                    CustomColors.setCustomColor(colorKey, colorScheme.getCustomColor(colorKey));
                }
            } catch (Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("Config.Error: Failed to apply colorScheme: " + e.getMessage(), e);
                }
            }
        }
        appliedColorScheme = colorScheme;
    }

    private static void adjustTreeIcons() {
        if (!SystemUtils.IS_MS_WINDOWS) return;
        UIManager.getLookAndFeelDefaults().put("Tree.expandedIcon", SystemUtils.getOldTreeExpandedIcon());
        UIManager.getLookAndFeelDefaults().put("Tree.collapsedIcon", SystemUtils.getOldTreeCollapsedIcon());
    }

    public static String getAppliedColorSchemeId() {
        return appliedColorScheme == null ? null : appliedColorScheme.getId();
    }

}
