/*
 * Installs a FlatLaf light or dark look and feel for Swing, then swaps selected UI delegates and
 * defaults for basic or fixed variants and writes the configured colors over them. A static block
 * hooks into IconUtils so that icons passing through its adapter are recolored when the icon line
 * color differs from its default, rescaled to the display scaling, and converted to buffered
 * icons. Processed icons are tracked in a weak map. The map is cleared along with the icon caches
 * whenever init or the color update runs, so icons are rebuilt under the new settings.
 */
package nl.ixvodex.fews.util;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Color;
import java.util.Enumeration;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.plaf.basic.BasicMenuItemUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;
import javax.swing.plaf.basic.BasicToolBarUI;
import javax.swing.plaf.basic.BasicToolTipUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.ReplaceColorFilter;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.ui.FixedBasicMenuUI;
import nl.ixvodex.util.swing.ui.FixedTableUI;

@SuppressWarnings({"WeakerAccess","UnusedDeclaration"})
public final class FewsLookAndFeel {

    // Holds processed icons paired with their source icons. Keys are weak, and every access
    // synchronizes on the map itself.
    private static final WeakHashMap<ImageIcon,ImageIcon> PROCESSED_ICONS = new WeakHashMap<ImageIcon,ImageIcon>();

    static {
        // processIcon runs outside the lock, and the lock is held only to record the pair, so two
        // threads may both process the same source.
        IconUtils.setIconAdapter(src -> {
                ImageIcon icon = processIcon(src);
                synchronized(PROCESSED_ICONS) {
                  CollectionUtils.replace(PROCESSED_ICONS, icon, src);
                }
                return icon;
        });
    }

    private FewsLookAndFeel() {}

    public static void init() {
      init(false);
    }

    public static void init(boolean darkMode) {
        // Dropping the recorded icons and both caches forces icons to be rebuilt with the new
        // scale and colors.
        synchronized(PROCESSED_ICONS) { PROCESSED_ICONS.clear(); }
        IconUtils.clearIconCache();
        FewsIcons.clearIconCache();

        // FlatLaf takes uiScale as a factor, so a 150 percent display scaling becomes "1.5". These
        // properties are set before the look and feel is installed.
        System.setProperty("flatlaf.uiScale", Double.toString(SwingUtils.getDisplayScalingPercentage() / 100d));
        System.setProperty("flatlaf.useWindowDecorations", "true");
        System.setProperty("flatlaf.menuBarEmbedded", "true");

        // Flat fonts stay on unless the flatLafFonts property is exactly "false".
        boolean flatFonts = !TextUtils.equals(SystemUtils.getProperty("flatLafFonts"), "false"); 

        // On Linux without flat fonts, Metal is installed briefly to capture its font sizes, which
        // fixFonts reapplies after FlatLaf replaces it.
        IntValueMap<String> metalFontSizeMap = SystemUtils.IS_LINUX && !flatFonts ? getMetalFontSizes() : null;
        ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) () ->
              UIManager.setLookAndFeel(darkMode ? new FlatDarkLaf() : new FlatLightLaf())
        );

        if (flatFonts) SwingUtils.afterFontsChanged();
        else SwingUtils.fixFonts(metalFontSizeMap);

        // These entries go into the freshly installed look-and-feel defaults, replacing FlatLaf's
        // own delegates for menus, tool bars, tool tips, labels and tables.
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        defaults.put("MenuUI", FixedBasicMenuUI.class.getName());
        defaults.put("MenuItemUI", BasicMenuItemUI.class.getName());
        defaults.put("PopupMenuUI", BasicPopupMenuUI.class.getName());
        defaults.put("ToolBarUI", BasicToolBarUI.class.getName());
        defaults.put("ToolTip.border", BorderFactory.createEmptyBorder());
        defaults.put("ToolTip.borderInactive", BorderFactory.createEmptyBorder());
        defaults.put("ToolTipUI", BasicToolTipUI.class.getName());
        defaults.put("RadioButtonMenuItemUI", BasicRadioButtonMenuItemUI.class.getName());
        defaults.put("CheckBoxMenuItemUI", BasicCheckBoxMenuItemUI.class.getName());
        defaults.put("LabelUI", BasicLabelUI.class.getName());
        defaults.put("TableUI", FixedTableUI.class.getName());
        defaults.put("Popup.dropShadowPainted", false);
        defaults.put("Button.defaultButtonFollowsFocus", true);

        // Colors are applied last so they override whatever the installation just set.
        updateLookAndFeelDefaultColors();
    }

    private static IntValueMap<String> getMetalFontSizes() {
        ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) () ->
            UIManager.setLookAndFeel(new MetalLookAndFeel())
        );

        // Records the size of each FontUIResource value under its defaults key; keys holding other
        // values are skipped.
        IntValueMap<String> metalFontSizeMap = new IntValueMap<String>();
        Enumeration enumeration = UIManager.getDefaults().keys();
        while(enumeration.hasMoreElements()) {
          Object key = enumeration.nextElement();
          Object value = UIManager.get(key);
          if(value instanceof FontUIResource) {
            FontUIResource font = (FontUIResource)value;
            metalFontSizeMap.put((String)key, font.getSize(), -1);
          }
        }
        return metalFontSizeMap;
    }

    public static void updateLookAndFeelDefaultColors() {
        // Recorded icons are discarded because they were built under the colors about to be
        // replaced.
        synchronized(PROCESSED_ICONS) { PROCESSED_ICONS.clear(); }
        for(PredefinedColor predefinedColor : PredefinedColor.values()) {
          for(String colorKey : predefinedColor.getColorKeys()) {
            CollectionUtils.replace(UIManager.getLookAndFeelDefaults(), colorKey, predefinedColor.getColor());
            CollectionUtils.replace(UIManager.getDefaults(),colorKey, predefinedColor.getColor());
                // While a button background still equals its default, the global defaults get a
                // fixed light gray (225, 225, 225), and the look-and-feel defaults keep the
                // predefined color.
                if(colorKey.equals("Button.background") && predefinedColor.getColor().equals(predefinedColor.getDefaultColor()))
                    CollectionUtils.replace(UIManager.getDefaults(),colorKey, new Color(225, 225, 225));
                if(colorKey.equals("ToggleButton.background") && predefinedColor.getColor().equals(predefinedColor.getDefaultColor()))
                    CollectionUtils.replace(UIManager.getDefaults(),colorKey, new Color(225, 225, 225));
          }
        }

        // Menu bar and title pane use white unless a general background color has been set.
        Color bgColor = PredefinedColor.GENERAL_BACKGROUND.hasDefaultColor() ? Color.WHITE : PredefinedColor.GENERAL_BACKGROUND.getColor();
        CollectionUtils.replace(UIManager.getDefaults(), "MenuBar.background", bgColor);
        CollectionUtils.replace(UIManager.getDefaults(), "TitlePane.background", bgColor);
    }

    private static ImageIcon processIcon(ImageIcon icon) {
        ImageIcon iconResult = icon;
        // Compares object identity, so recoloring runs whenever the current color is a different
        // object from the default.
        if(PredefinedColor.ICON_LINE.getColor() != PredefinedColor.ICON_LINE.getDefaultColor()) {
            int newColor = PredefinedColor.ICON_LINE.getColor().getRGB();
            // Both pure black and near-black pixels take the new line color.
            iconResult = IconUtils.applyImageFilter(iconResult, new ReplaceColorFilter(0xFF000000, newColor)); // black lines
            iconResult = IconUtils.applyImageFilter(iconResult, new ReplaceColorFilter(0xFF030303, newColor)); // black-ish lines
        }
        int scale = SwingUtils.getDisplayScalingPercentage();
        String description = icon.getDescription();

        // Under WSL the two application icons keep their native size; other icons are scaled, for
        // example doubled at 200 percent.
        if(SystemUtils.isWsl() && ("fews_large.png".equals(description) || "fews_small.png".equals(description)))
            scale = 100;

        if(scale != 100)
            iconResult = IconUtils.getScaledInstance(iconResult, scale);
        // The result is converted to a buffered icon even when no filter or scaling was applied.
        return IconUtils.toBufferedImageIcon(iconResult);
    }
}
