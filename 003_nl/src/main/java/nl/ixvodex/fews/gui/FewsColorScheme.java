/*
 * Applies a configured color scheme to the predefined and custom colors, refreshes the
 * look-and-feel defaults, and remembers the scheme so its id can be queried later. All state is
 * static and is replaced on every call to applyColorScheme.
 */
package nl.ixvodex.fews.gui;

import java.awt.Color;
import java.util.Set;

import nl.ixvodex.fews.common.colors.CustomColors;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.system.ColorScheme;
import nl.ixvodex.fews.util.FewsLookAndFeel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsColorScheme {

	private static final Logger log=LogManager.getLogger();

	/**
	 * Last scheme passed to applyColorScheme, including null.
	 */
	private static ColorScheme appliedColorScheme=null;

	private FewsColorScheme(){
	}

	public static void applyColorScheme(ColorScheme colorScheme){
		if(colorScheme!=null){

			// a non-default general background reinitialises the look and feel
			Color color=colorScheme.getPredefinedColorColor(PredefinedColor.GENERAL_BACKGROUND);
			if(color!=null && !color.equals(PredefinedColor.GENERAL_BACKGROUND.getDefaultColor())){
				FewsLookAndFeel.init(true);
			}

			try{
				// Only colors the scheme defines (non-null) overwrite a PredefinedColor; the
				// others keep their current value.
				for(PredefinedColor predefinedColor : PredefinedColor.values()){
					Color predefinedColorColor=colorScheme.getPredefinedColorColor(predefinedColor);
					if(predefinedColorColor!=null){
						predefinedColor.setColor(predefinedColorColor);
					}
				}
				for(String key : (Set<String>) colorScheme.getCustomColorKeyList()){
					CustomColors.setCustomColor(key, colorScheme.getCustomColor(key));
				}
			}catch(Exception e){
				if(log.isErrorEnabled())
					log.error("Config.Error: Failed to apply colorScheme: %s", e);
			}
		}
		// Runs even for a null scheme, so the look-and-feel defaults are refreshed from the
		// current colors in every case.
		FewsLookAndFeel.updateLookAndFeelDefaultColors();
		appliedColorScheme=colorScheme;
	}

	/**
	 *
	 * @return applied color scheme id, or null if none
	 */
	public static String getAppliedColorSchemeId() {
		if(appliedColorScheme==null){
			return null;
		}
		return appliedColorScheme.getId();
	}
}
