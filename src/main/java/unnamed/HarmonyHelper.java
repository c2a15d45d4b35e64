/*
 * Builds colour harmonies from one swatch colour and writes them into a colour sample's numbered
 * colour positions. The name table gives each harmony an index and a colour count. buildHarmony
 * dispatches by name to a builder. Each builder shifts the primary's hue or scales its saturation
 * to make target colours, converts each target with ColorUtils.lchToLab, and picks the swatch
 * colour with the smallest ColorUtils.deltaE across all pages of the primary's swatch.
 * applySwatchColor and applyHarmonyType copy the resulting list into the sample's positions, up to
 * position 5, and create any colours that are missing. Custom and Tollens harmonies reuse colours
 * already in the sample instead of searching.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.HarmonyColor;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * All members are static, and the only state is the two public arrays. These arrays are read by
 * index throughout, so their order is relied on everywhere.
 */
public class HarmonyHelper {

    // Harmony names; harmonies are also referred to by their position in this list, so the order matters
    public static String[] harmonyNames = new String[] { "Analogous", "Monochromatic", "Monochromatic 5 colors", "Complement", "Split complements", "Triadic", "Tetrad", "Custom 1 color",
            "Custom 2 colors", "Custom 3 colors", "Custom 4 colors", "Custom 5 colors", "Tollens Harmonies" };
    /**
     * Colour count per harmony, matched to harmonyNames by index: Analogous (0) has 3,
     * Monochromatic 5 colors (2) has 5 and Tollens Harmonies (12) has 5. Both arrays must keep the
     * same length and order.
     */
    public static int[] harmonyColorCounts = new int[] { 3,  3, 5,  2, 3, 3, 4,  1, 2, 3, 4, 5, 5 };

    /**
     * Index 7 of harmonyNames, the one-colour custom harmony.
     */
    public static String getCustomOneColorName() {
        return harmonyNames[7];
    }

    /**
     * True only for the custom harmonies with 2 to 5 colours (indexes 8 to 11). The one-colour
     * custom entry and the Tollens entry return false. A null name throws NullPointerException
     * because equals is called on it.
     */
    public static boolean isCustomMultiColor(final String harmonyName) {
        return harmonyName.equals(HarmonyHelper.harmonyNames[8]) || harmonyName.equals(HarmonyHelper.harmonyNames[9]) || harmonyName.equals(HarmonyHelper.harmonyNames[10])
                || harmonyName.equals(HarmonyHelper.harmonyNames[11]);
    }

    /**
     * Reads the count at the name's index. An unknown name gives -1 from getHarmonyIndex, so
     * reading harmonyColorCounts throws ArrayIndexOutOfBoundsException.
     */
    public static int getColorCount(String harmonyName) {
        int harmonyIndex = HarmonyHelper.getHarmonyIndex(harmonyName);
        return HarmonyHelper.harmonyColorCounts[harmonyIndex];
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return complementary and secondary colors in the file (not necessarily matching exactly)
     */
    public static ArrayList<SwatchColor> buildComplementHarmony(SwatchColor swatchPrimaryColor) {
        // The best distance starts at 1000, so a swatch colour is saved only if its deltaE is
        // below that. If no colour qualifies, for example when the swatch has no colours,
        // sampColorSave stays null and null becomes the second entry.
        double deltaE, deltaAm = 1000.0;
        SwatchColor sampColor = null;
        SwatchColor sampColorSave = null;
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        // Each target copies or adjusts the hue, saturation and lightness read here. Hue is
        // handled as degrees wrapped into the 0 to 360 range.
        HslColor2 primaryHslColor = swatchPrimaryColor.getHslColor();
        // complementary color
        HslColor2 complementHslColor = new HslColor2();
        // Adding 180 and wrapping once keeps the hue in range: hue 200 gives 380, which wraps to
        // 20. Hue 180 gives exactly 360, which the strict > leaves unchanged.
        complementHslColor.hue = primaryHslColor.hue + 180.0;
        if (complementHslColor.hue > 360.0) {
            complementHslColor.hue -= 360.0;
        }
        complementHslColor.saturation = primaryHslColor.saturation;
        complementHslColor.lightness = primaryHslColor.lightness;

        // The target is converted so it can be compared with each swatch colour's Lab value
        // through ColorUtils.deltaE.
        LabColor complementLabColor = ColorUtils.lchToLab(complementHslColor);

        // Searches every colour on every page of the swatch that owns the primary's page, so the
        // primary itself is one of the candidates.
        for (SwatchPage sp : swatchPrimaryColor.getPage().getSwatch().getPages()) {
            for (SwatchColor swatchColor : sp.getSwatchColors()) {
                sampColor = swatchColor;

                // compute the complementary index
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColor);
                // The strict < keeps the earliest colour in page order when two colours are the
                // same distance from the target.
                if (deltaE < deltaAm) {
                    deltaAm = deltaE;
                    sampColorSave = swatchColor;
                }
            }
        }
        // The result always holds the primary first and the closest match second.
        aSwatchColors.add(swatchPrimaryColor);
        aSwatchColors.add(sampColorSave);

        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return split complementary and secondary colors in the file (not necessarily matching exactly)
     */
    public static ArrayList<SwatchColor> buildSplitComplementHarmony(SwatchColor swatchPrimaryColor) {
        // Each target keeps its own best distance and saved colour, so one swatch colour can be
        // picked for both targets if it is nearest to each.
        double deltaE, deltaAm = 1000.0;
        double deltaB, deltaBm = 1000.0;
        SwatchColor sampColor = null;
        SwatchColor sampColorSave = null;
        SwatchColor sampColorSaveB = null;
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        HslColor2 primaryHslColor = swatchPrimaryColor.getHslColor();
        // first split complement, 150 degrees away
        HslColor2 complementHslColorA = new HslColor2();
        // Hue 300 gives 450, which wraps to 90.
        complementHslColorA.hue = primaryHslColor.hue + 150.0;
        if (complementHslColorA.hue > 360.0) {
            complementHslColorA.hue -= 360.0;
        }
        complementHslColorA.saturation = primaryHslColor.saturation;
        complementHslColorA.lightness = primaryHslColor.lightness;

        // second split complement, -150 degrees away
        HslColor2 complementHslColorB = new HslColor2();
        // Hue 100 gives -50, which wraps to 310. Hue 150 gives exactly 0, which the strict < keeps
        // as is.
        complementHslColorB.hue = primaryHslColor.hue - 150.0;
        if (complementHslColorB.hue < 0.0) {
            complementHslColorB.hue += 360.0;
        }
        complementHslColorB.saturation = primaryHslColor.saturation;
        complementHslColorB.lightness = primaryHslColor.lightness;

        LabColor complementLabColorA = ColorUtils.lchToLab(complementHslColorA);
        LabColor complementLabColorB = ColorUtils.lchToLab(complementHslColorB);

        // A single pass scores each swatch colour against both split-complement targets.
        for (SwatchPage sp : swatchPrimaryColor.getPage().getSwatch().getPages()) {
            for (SwatchColor swatchColor : sp.getSwatchColors()) {
                sampColor = swatchColor;

                // find the closest swatch colors
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorA);
                if (deltaE < deltaAm) {
                    deltaAm = deltaE;
                    sampColorSave = swatchColor;
                }
                deltaB = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorB);
                if (deltaB < deltaBm) {
                    deltaBm = deltaB;
                    sampColorSaveB = swatchColor;
                }
            }
        }
        // Order is the primary, then the +150 match, then the -150 match. Either match is null
        // when no swatch colour comes within the starting distance of 1000.
        aSwatchColors.add(swatchPrimaryColor);
        aSwatchColors.add(sampColorSave);
        aSwatchColors.add(sampColorSaveB);

        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return monochromatic and secondary colors in the file (not necessarily matching exactly)
     */
    public static ArrayList<SwatchColor> buildMonochromaticHarmony(SwatchColor swatchPrimaryColor) {
        // deltaA and deltaB hold the best distances so far for the two targets, both starting at
        // 1000. deltaE is reused for every comparison.
        double deltaE, deltaA = 1000.0;
        double deltaB = 1000.0;
        SwatchColor sampColor = null;
        SwatchColor sampColorA = null;
        SwatchColor sampColorB = null;
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        HslColor2 primaryHslColor = swatchPrimaryColor.getHslColor();
        // two monochromatic colors
        HslColor2 monochromeHslColorA = new HslColor2();
        HslColor2 monochromeHslColorB = new HslColor2();
        // Only saturation changes: a primary saturation of 90 gives 60 for A and 30 for B, with
        // hue and lightness copied unchanged.
        monochromeHslColorA.saturation = primaryHslColor.saturation * 2.0 / 3.0;
        monochromeHslColorB.saturation = primaryHslColor.saturation / 3.0;
        monochromeHslColorA.lightness = primaryHslColor.lightness;
        monochromeHslColorA.hue = primaryHslColor.hue;
        monochromeHslColorB.lightness = primaryHslColor.lightness;
        monochromeHslColorB.hue = primaryHslColor.hue;

        LabColor monochromeLabColorA = ColorUtils.lchToLab(monochromeHslColorA);
        LabColor monochromeLabColorB = ColorUtils.lchToLab(monochromeHslColorB);

        // A single pass scores each swatch colour against both saturation targets.
        for (SwatchPage sp : swatchPrimaryColor.getPage().getSwatch().getPages()) {
            for (SwatchColor swatchColor : sp.getSwatchColors()) {
                sampColor = swatchColor;

                // find the closest swatch colors
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), monochromeLabColorA);
                if (deltaE < deltaA) {
                    deltaA = deltaE;
                    sampColorA = swatchColor;
                }
                // deltaE is reused for the second target only after the first target's comparison
                // has finished with it.
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), monochromeLabColorB);
                if (deltaE < deltaB) {
                    deltaB = deltaE;
                    sampColorB = swatchColor;
                }

            }
        }
        // Order is the primary, then the two-thirds saturation match, then the one-third
        // saturation match.
        aSwatchColors.add(swatchPrimaryColor);
        aSwatchColors.add(sampColorA);
        aSwatchColors.add(sampColorB);

        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return monochromatic and secondary colors in the file (not necessarily matching exactly)
     */
    public static ArrayList<SwatchColor> buildMonochromatic5Harmony(SwatchColor swatchPrimaryColor) {
        double deltaE, deltaA = 1000.0;
        double deltaB = 1000.0;
        double deltaC = 1000.0;
        double deltaD = 1000.0;
        SwatchColor sampColor = null;
        SwatchColor sampColorA = null;
        SwatchColor sampColorB = null;
        SwatchColor sampColorC = null;
        SwatchColor sampColorD = null;

        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        HslColor2 primaryHslColor = swatchPrimaryColor.getHslColor();
        // four monochromatic colors
        HslColor2 monochromeHslColorA = new HslColor2();
        HslColor2 monochromeHslColorB = new HslColor2();
        HslColor2 monochromeHslColorC = new HslColor2();
        HslColor2 monochromeHslColorD = new HslColor2();
        // Saturation steps down in quarters: a primary saturation of 80 gives 60, 40 and 20 for A
        // to C.
        monochromeHslColorA.saturation = primaryHslColor.saturation * 3.0 / 4.0;
        monochromeHslColorB.saturation = primaryHslColor.saturation * 2.0 / 4.0;
        monochromeHslColorC.saturation = primaryHslColor.saturation / 4.0;
        // D is fixed at zero whatever the primary's saturation, while keeping the primary's hue
        // and lightness.
        monochromeHslColorD.saturation = 0.0;

        monochromeHslColorA.lightness = primaryHslColor.lightness;
        monochromeHslColorA.hue = primaryHslColor.hue;
        monochromeHslColorB.lightness = primaryHslColor.lightness;
        monochromeHslColorB.hue = primaryHslColor.hue;
        monochromeHslColorC.lightness = primaryHslColor.lightness;
        monochromeHslColorC.hue = primaryHslColor.hue;
        monochromeHslColorD.lightness = primaryHslColor.lightness;
        monochromeHslColorD.hue = primaryHslColor.hue;

        LabColor monochromeLabColorA = ColorUtils.lchToLab(monochromeHslColorA);
        LabColor monochromeLabColorB = ColorUtils.lchToLab(monochromeHslColorB);
        LabColor monochromeLabColorC = ColorUtils.lchToLab(monochromeHslColorC);
        LabColor monochromeLabColorD = ColorUtils.lchToLab(monochromeHslColorD);

        // One pass scores each swatch colour against all four targets, and each target keeps its
        // own minimum.
        for (SwatchPage sp : swatchPrimaryColor.getPage().getSwatch().getPages()) {
            for (SwatchColor swatchColor : sp.getSwatchColors()) {
                sampColor = swatchColor;

                // find the closest swatch colors
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), monochromeLabColorA);
                if (deltaE < deltaA) {
                    deltaA = deltaE;
                    sampColorA = swatchColor;
                }
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), monochromeLabColorB);
                if (deltaE < deltaB) {
                    deltaB = deltaE;
                    sampColorB = swatchColor;
                }
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), monochromeLabColorC);
                if (deltaE < deltaC) {
                    deltaC = deltaE;
                    sampColorC = swatchColor;
                }
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), monochromeLabColorD);
                if (deltaE < deltaD) {
                    deltaD = deltaE;
                    sampColorD = swatchColor;
                }
            }
        }
        // Five entries, matching the count of 5 in harmonyColorCounts: the primary, then A to D in
        // decreasing saturation.
        aSwatchColors.add(swatchPrimaryColor);
        aSwatchColors.add(sampColorA);
        aSwatchColors.add(sampColorB);
        aSwatchColors.add(sampColorC);
        aSwatchColors.add(sampColorD);

        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return a list holding only the primary color
     */
    public static ArrayList<SwatchColor> buildSingleColorHarmony(SwatchColor swatchPrimaryColor) {

        // The one-colour custom harmony needs no search, so the list holds just the primary.
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();

        aSwatchColors.add(swatchPrimaryColor);

        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return triadic and secondary colors in the file (not necessarily matching exactly)
     */
    public static ArrayList<SwatchColor> buildTriadicHarmony(SwatchColor swatchPrimaryColor) {
        double deltaE, deltaAm = 1000.0;
        double deltaB, deltaBm = 1000.0;
        SwatchColor sampColor = null;
        SwatchColor sampColorSave = null;
        SwatchColor sampColorSaveB = null;
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        HslColor2 primaryHslColor = swatchPrimaryColor.getHslColor();
        // first triadic color, 120 degrees away
        HslColor2 complementHslColorA = new HslColor2();
        // Hue 300 gives 420, which wraps to 60.
        complementHslColorA.hue = primaryHslColor.hue + 120.0;
        if (complementHslColorA.hue > 360.0) {
            complementHslColorA.hue -= 360.0;
        }
        complementHslColorA.saturation = primaryHslColor.saturation;
        complementHslColorA.lightness = primaryHslColor.lightness;

        // second triadic color, -120 degrees away
        HslColor2 complementHslColorB = new HslColor2();
        // Hue 300 gives 180 with no wrap, while hue 60 gives -60, which wraps to 300.
        complementHslColorB.hue = primaryHslColor.hue - 120.0;
        if (complementHslColorB.hue < 0.0) {
            complementHslColorB.hue += 360.0;
        }
        complementHslColorB.saturation = primaryHslColor.saturation;
        complementHslColorB.lightness = primaryHslColor.lightness;

        LabColor complementLabColorA = ColorUtils.lchToLab(complementHslColorA);
        LabColor complementLabColorB = ColorUtils.lchToLab(complementHslColorB);

        // A single pass scores each swatch colour against both triadic targets.
        for (SwatchPage sp : swatchPrimaryColor.getPage().getSwatch().getPages()) {
            for (SwatchColor swatchColor : sp.getSwatchColors()) {
                sampColor = swatchColor;

                // find the closest swatch colors
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorA);
                if (deltaE < deltaAm) {
                    deltaAm = deltaE;
                    sampColorSave = swatchColor;
                }
                deltaB = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorB);
                if (deltaB < deltaBm) {
                    deltaBm = deltaB;
                    sampColorSaveB = swatchColor;
                }
            }
        }
        // Order is the primary, then the +120 match, then the -120 match.
        aSwatchColors.add(swatchPrimaryColor);
        aSwatchColors.add(sampColorSave);
        aSwatchColors.add(sampColorSaveB);

        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return an empty list; custom harmonies take their colors from the sample
     */
    public static ArrayList<SwatchColor> buildCustom2Harmony(SwatchColor swatchPrimaryColor) {
        // Returns an empty list. buildHarmony passes this through for the custom 2 to 5 colour
        // names and the Tollens name. The callers in this class build those harmonies from the
        // sample's existing colours, not from this list.
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        // no colors
        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return an empty list; custom harmonies take their colors from the sample
     */
    public static ArrayList<SwatchColor> buildCustom3Harmony(SwatchColor swatchPrimaryColor) {
        // Empty like the other custom builders; buildHarmony sends "Custom 3 colors" here.
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        // no colors
        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return an empty list; custom harmonies take their colors from the sample
     */
    public static ArrayList<SwatchColor> buildCustom4Harmony(SwatchColor swatchPrimaryColor) {
        // Empty like the other custom builders; buildHarmony sends "Custom 4 colors" here.
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        // no colors
        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return an empty list; custom harmonies take their colors from the sample
     */
    public static ArrayList<SwatchColor> buildCustom5Harmony(SwatchColor swatchPrimaryColor) {
        // Empty; buildHarmony sends both "Custom 5 colors" and "Tollens Harmonies" here.
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        // no colors
        return aSwatchColors;
    }

    /**
     * Finds the swatch colours nearest to hues +60, +180 and +240 from the primary, all keeping
     * the primary's saturation and lightness. Returns the primary followed by those three matches
     * in that order.
     */
    public static ArrayList<SwatchColor> buildTetradHarmony(SwatchColor swatchPrimaryColor) {
        double deltaE, deltaAm = 1000.0;
        double deltaB, deltaBm = 1000.0;
        double deltaC, deltaCm = 1000.0;
        SwatchColor sampColor = null;
        SwatchColor sampColorSave = null;
        SwatchColor sampColorSaveB = null;
        SwatchColor sampColorSaveC = null;
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        HslColor2 primaryHslColor = swatchPrimaryColor.getHslColor();
        // color 60 degrees away
        HslColor2 complementHslColorA = new HslColor2();
        // Hue 330 gives 390, which wraps to 30.
        complementHslColorA.hue = primaryHslColor.hue + 60.0;
        if (complementHslColorA.hue > 360.0) {
            complementHslColorA.hue -= 360.0;
        }
        complementHslColorA.saturation = primaryHslColor.saturation;
        complementHslColorA.lightness = primaryHslColor.lightness;

        // complementary color
        HslColor2 complementHslColorB = new HslColor2();
        complementHslColorB.hue = primaryHslColor.hue + 180.0;
        if (complementHslColorB.hue > 360.0) {
            complementHslColorB.hue -= 360.0;
        }
        complementHslColorB.saturation = primaryHslColor.saturation;
        complementHslColorB.lightness = primaryHslColor.lightness;

        // complement of the 60 degree color
        HslColor2 complementHslColorC = new HslColor2();
        // C is built from A's already-wrapped hue, so it sits 240 degrees from the primary. With
        // hue 330, A is 30, B is 150 and C is 210.
        complementHslColorC.hue = complementHslColorA.hue + 180.0;
        if (complementHslColorC.hue > 360.0) {
            complementHslColorC.hue -= 360.0;
        }
        complementHslColorC.saturation = primaryHslColor.saturation;
        complementHslColorC.lightness = primaryHslColor.lightness;

        LabColor complementLabColorA = ColorUtils.lchToLab(complementHslColorA);
        LabColor complementLabColorB = ColorUtils.lchToLab(complementHslColorB);
        LabColor complementLabColorC = ColorUtils.lchToLab(complementHslColorC);

        // Three targets are scored per swatch colour in one pass, each with its own minimum
        // starting at 1000.
        for (SwatchPage sp : swatchPrimaryColor.getPage().getSwatch().getPages()) {

            for (SwatchColor swatchColor : sp.getSwatchColors()) {
                sampColor = swatchColor;

                // find the closest swatch colors
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorA);

                if (deltaE < deltaAm) {
                    deltaAm = deltaE;
                    sampColorSave = swatchColor;
                }
                deltaB = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorB);
                if (deltaB < deltaBm) {
                    deltaBm = deltaB;
                    sampColorSaveB = swatchColor;
                }
                deltaC = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorC);
                if (deltaC < deltaCm) {
                    deltaCm = deltaC;
                    sampColorSaveC = swatchColor;
                }

            }
        }

        aSwatchColors.add(swatchPrimaryColor);
        aSwatchColors.add(sampColorSave);
        aSwatchColors.add(sampColorSaveB);
        aSwatchColors.add(sampColorSaveC);

        return aSwatchColors;
    }

    /**
     * 
     * @param swatchPrimaryColor
     *            the primary color to base the harmony on
     * @return analogous and secondary colors in the file (not necessarily matching exactly)
     */
    public static ArrayList<SwatchColor> buildAnalogousHarmony(SwatchColor swatchPrimaryColor) {
        double deltaE, deltaAm = 1000.0;
        double deltaB, deltaBm = 1000.0;
        SwatchColor sampColor = null;
        SwatchColor sampColorSave = null;
        SwatchColor sampColorSaveB = null;
        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        HslColor2 primaryHslColor = swatchPrimaryColor.getHslColor();
        // 30 degrees different complementary color
        HslColor2 complementHslColorA = new HslColor2();
        // Hue 350 gives 380, which wraps to 20.
        complementHslColorA.hue = primaryHslColor.hue + 30.0;
        if (complementHslColorA.hue > 360.0) {
            complementHslColorA.hue -= 360.0;
        }
        complementHslColorA.saturation = primaryHslColor.saturation;
        complementHslColorA.lightness = primaryHslColor.lightness;

        // -30 degrees different complementary color
        HslColor2 complementHslColorB = new HslColor2();
        // Hue 10 gives -20, which wraps to 340.
        complementHslColorB.hue = primaryHslColor.hue - 30.0;
        if (complementHslColorB.hue < 0.0) {
            complementHslColorB.hue += 360.0;
        }
        complementHslColorB.saturation = primaryHslColor.saturation;
        complementHslColorB.lightness = primaryHslColor.lightness;

        LabColor complementLabColorA = ColorUtils.lchToLab(complementHslColorA);
        LabColor complementLabColorB = ColorUtils.lchToLab(complementHslColorB);

        for (SwatchPage sp : swatchPrimaryColor.getPage().getSwatch().getPages()) {
            for (SwatchColor swatchColor : sp.getSwatchColors()) {
                sampColor = swatchColor;

                // compute the 30 degree different hues
                deltaE = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorA);
                if (deltaE < deltaAm) {
                    deltaAm = deltaE;
                    sampColorSave = swatchColor;
                }
                deltaB = ColorUtils.deltaE(sampColor.getLabColor(), complementLabColorB);
                if (deltaB < deltaBm) {
                    deltaBm = deltaB;
                    sampColorSaveB = swatchColor;
                }
            }
        }
        // Order is the primary, then the +30 match, then the -30 match.
        aSwatchColors.add(swatchPrimaryColor);
        aSwatchColors.add(sampColorSave);
        aSwatchColors.add(sampColorSaveB);

        return aSwatchColors;
    }

    /**
     * Sets the harmony name and appends one default colour with its RGB cleared and
     * setNullSwatchColor(true). No swatch colour is chosen for the new colour.
     */
    public static void initCustomSample(ColorSample colorSample, String harmonyName) {
        colorSample.setHarmony(harmonyName);
        Color color = Color.createDefault();
        color.clearRgb();
        color.setNullSwatchColor(true);
        colorSample.addColor(color);

    }

    /**
     * Dispatches on an exact, case-sensitive match against harmonyNames. A null name throws
     * NullPointerException. The Tollens name shares the empty five-colour custom builder. Any name
     * not in the table returns null.
     */
    public static ArrayList<SwatchColor> buildHarmony(String harmonyName, SwatchColor swatchColor) {
        if (harmonyName.equals(HarmonyHelper.harmonyNames[0])) {
            return HarmonyHelper.buildAnalogousHarmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[1])) {
            return HarmonyHelper.buildMonochromaticHarmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[2])) {
            return HarmonyHelper.buildMonochromatic5Harmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[3])) {
            return HarmonyHelper.buildComplementHarmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[4])) {
            return HarmonyHelper.buildSplitComplementHarmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[5])) {
            return HarmonyHelper.buildTriadicHarmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[6])) {
            return HarmonyHelper.buildTetradHarmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[7])) {
            return HarmonyHelper.buildSingleColorHarmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[8])) {
            return HarmonyHelper.buildCustom2Harmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[9])) {
            return HarmonyHelper.buildCustom3Harmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[10])) {
            return HarmonyHelper.buildCustom4Harmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[11])) {
            return HarmonyHelper.buildCustom5Harmony(swatchColor);
        } else if (harmonyName.equals(HarmonyHelper.harmonyNames[12])) {
            return HarmonyHelper.buildCustom5Harmony(swatchColor);
        }

        else {
            return null;
        }

    }

    /**
     * Position of the exact name in harmonyNames, or -1 if absent, found with List.indexOf over a
     * list view of the array.
     */
    public static int getHarmonyIndex(String harmonyName) {
        int harmonyIndex = Arrays.asList(HarmonyHelper.harmonyNames).indexOf(harmonyName);
        return harmonyIndex;
    }

    /**
     * Adds 6 so that a colour count maps to the custom harmony of that size: 1 gives "Custom 1
     * color" (index 7) and 5 gives "Custom 5 colors" (index 11). A value of 6 reaches "Tollens
     * Harmonies". Values above 6 or below -6 fall outside the array and throw.
     */
    public static String getHarmonyName(int i) {
        return HarmonyHelper.harmonyNames[i + 6];
    }

    /**
     * apply the colors of a stored harmony to the sample
     * 
     * @param colorSample
     *            - the colorSample to apply this to
     * @param wrappedHarmony
     *            - the harmony whose colors are applied
     */
    public static void applyHarmony(ColorSample colorSample, Harmony wrappedHarmony) {

        // The sample is always labelled with the Tollens name (index 12), whatever harmony is
        // being applied.
        colorSample.setHarmony(HarmonyHelper.harmonyNames[12]);
        // The harmony's colours are copied into a new list, and the loop runs over that copy.
        ArrayList<HarmonyColor> harmonyColors = new ArrayList<HarmonyColor>(wrappedHarmony.getHarmonyColorsOrNull());

        for (HarmonyColor harmonyColor : harmonyColors) {
            // A position with no colour gets a default colour appended before a swatch colour is
            // placed there.
            if (colorSample.getColorByPosition(harmonyColor.getColorPosition()) == null) {
                colorSample.addColor(Color.createDefault());
            }
            SwatchColor swatchColor = harmonyColor.getSwatchColorOrNull();
            // A harmony colour without a swatch colour leaves that position's existing content as
            // it was.
            if (swatchColor != null) {
                colorSample.getColorByPosition(harmonyColor.getColorPosition()).setSwatchColorAndClearRgb(swatchColor);
            }
        }

    }

    /**
     * put a swatch color at the given position and rebuild the harmony colors of the sample
     * 
     * @param colorSample
     *            - the colorSample to apply this to
     * @param swatchColor
     *            - the swatch color to put in
     * @param colorPosition
     *            - the position of the changed color
     */
    public static void applySwatchColor(ColorSample colorSample, SwatchColor swatchColor, int colorPosition) {
        // Parsed as (position > 1 and not custom 2 to 5) or Tollens. Editing position 2 or later
        // of a generated harmony, or any position of a Tollens sample, turns the sample into the
        // custom harmony sized by its current colour count. Editing position 1 of a generated
        // harmony keeps that harmony and regenerates the others around the new colour.
        if (colorPosition > 1 && !HarmonyHelper.isCustomMultiColor(colorSample.getHarmony()) || colorSample.getHarmony().equals(HarmonyHelper.harmonyNames[12])) {
            // getHarmonyName adds 6 to the count. For example, a 3-colour Triadic sample edited at
            // position 2 becomes "Custom 3 colors" (index 9).
            colorSample.setHarmony(HarmonyHelper.getHarmonyName(colorSample.countColors()));
        }
        ArrayList<SwatchColor> aSwatchColors;
        // Checked again after the possible switch above, so a sample that was just turned custom
        // takes this branch.
        if (HarmonyHelper.isCustomMultiColor(colorSample.getHarmony())) {
            // for custom harmonies, keep the existing colors and replace the changed one
            aSwatchColors = new ArrayList<SwatchColor>();
            // Walks positions 1 up to the harmony's colour count; for "Custom 3 colors" that is
            // positions 1, 2 and 3.
            for (int position = 1; position <= HarmonyHelper.getColorCount(colorSample.getHarmony()); position++) {
                if (colorPosition == position) {
                    aSwatchColors.add(swatchColor);
                } else if (colorSample.getColorByPosition(position) == null) {
                    aSwatchColors.add(swatchColor);
                } else {
                    SwatchColor existingSwatchColor = colorSample.getColorByPosition(position).resolveSwatchColor();
                    // A colour that resolves to no swatch colour is left out. The entries after it
                    // then move up one place and are written to earlier positions below.
                    if (existingSwatchColor != null) {
                        aSwatchColors.add(existingSwatchColor);
                    }
                }
            }
        } else {
            // For generated harmonies the new colour becomes the primary, so the list starts with
            // it. For "Custom 1 color" the list is just that colour.
            aSwatchColors = HarmonyHelper.buildHarmony(colorSample.getHarmony(), swatchColor);
        }

        // Entry 0 always goes to position 1, and a missing colour there is appended first.
        SwatchColor aswatchColor = aSwatchColors.get(0);
        if (colorSample.getColorByPosition(1) == null) {
            colorSample.addColor(Color.createDefault());
        }
        Color color = colorSample.getColorByPosition(1);
        color.setSwatchColorAndClearRgb(aswatchColor);
        String image = aswatchColor.getImage();
        // A swatch colour with a non-empty image clears the position's texture. A null or empty
        // image leaves the texture unchanged.
        if (image != null && !"".equals(image)) {
            color.setTexture(null);
        }
        // Positions 2 to 5 are written only for as many entries as the list holds. For example, a
        // three-entry triadic list writes positions 1 to 3.
        if (aSwatchColors.size() > 1) {
            aswatchColor = aSwatchColors.get(1);
            if (colorSample.getColorByPosition(2) == null) {
                colorSample.addColor(Color.createDefault());
            }
            color = colorSample.getColorByPosition(2);
            color.setSwatchColorAndClearRgb(aswatchColor);
            image = aswatchColor.getImage();
            if (image != null && !"".equals(image)) {
                color.setTexture(null);
            }
        }
        if (aSwatchColors.size() > 2) {
            aswatchColor = aSwatchColors.get(2);
            if (colorSample.getColorByPosition(3) == null) {
                colorSample.addColor(Color.createDefault());
            }
            color = colorSample.getColorByPosition(3);
            color.setSwatchColorAndClearRgb(aswatchColor);
            image = aswatchColor.getImage();
            if (image != null && !"".equals(image)) {
                color.setTexture(null);
            }
        }
        if (aSwatchColors.size() > 3) {
            aswatchColor = aSwatchColors.get(3);
            if (colorSample.getColorByPosition(4) == null) {
                colorSample.addColor(Color.createDefault());
            }
            color = colorSample.getColorByPosition(4);
            color.setSwatchColorAndClearRgb(aswatchColor);
            image = aswatchColor.getImage();
            if (image != null && !"".equals(image)) {
                color.setTexture(null);
            }
        }
        if (aSwatchColors.size() > 4) {
            aswatchColor = aSwatchColors.get(4);
            if (colorSample.getColorByPosition(5) == null) {
                colorSample.addColor(Color.createDefault());
            }
            color = colorSample.getColorByPosition(5);
            color.setSwatchColorAndClearRgb(aswatchColor);
            image = aswatchColor.getImage();
            if (image != null && !"".equals(image)) {
                color.setTexture(null);
            }
        }
        // Called once every list entry has been written, so it sees the sample with its final
        // colours.
        colorSample.trimColorsToCount();
    }

    /**
     * Switches the sample to the named harmony and regenerates positions 2 to 5 from position 1.
     * disableColorAutoInc only affects colours that must be created, marking them with
     * setNullSwatchColor(true). If the sample has no colour at position 1, only the name changes.
     */
    public static void applyHarmonyType(final ColorSample colorSample, final String harmonyName, final boolean disableColorAutoInc) {

        colorSample.setHarmony(harmonyName);

        ArrayList<SwatchColor> aSwatchColors = new ArrayList<SwatchColor>();
        Color swatchColor = colorSample.getColorByPosition(1);

        if (swatchColor != null) {

            // Fallback for when position 1 resolves to no swatch colour. The custom branch then
            // also repeats it into each position it cannot resolve.
            SwatchColor currentSwatchColor = SwatchColor.createDefault();
            final int harmonyIndex = HarmonyHelper.getHarmonyIndex(colorSample.getHarmony());
            // Indexes 7 to 12 cover the one- to five-colour custom harmonies and Tollens; for
            // these, colours already in the sample are reused instead of searched for. An unknown
            // name gives -1 and takes the else branch.
            if (harmonyIndex > 6 && harmonyIndex < 13) {
                // for custom harmonies, use the existing colors and build out the list of colors

                SwatchColor swatchColorPrimary = swatchColor.resolveSwatchColor();

                currentSwatchColor = swatchColorPrimary != null ? swatchColorPrimary : currentSwatchColor;
                aSwatchColors.add(currentSwatchColor);

                final int columnIndex = 2;
                // With columnIndex 2 the thresholds are 7, 8, 9 and 10. Index 8 (Custom 2 colors)
                // reads position 2, index 9 reads positions 2 and 3, index 10 reads positions 2 to
                // 4, and index 11 or 12 reads positions 2 to 5.
                if (harmonyIndex > (5 + columnIndex)) {
                    Color nextSwatchColor = colorSample.getColorByPosition(columnIndex);
                    SwatchColor currentSwatchColorNext = nextSwatchColor != null ? nextSwatchColor.resolveSwatchColor() : null;
                    // A missing or unresolvable position repeats the primary, so the list reaches
                    // the number of entries the thresholds allow.
                    currentSwatchColorNext = currentSwatchColorNext != null ? currentSwatchColorNext : currentSwatchColor;
                    aSwatchColors.add(currentSwatchColorNext);
                }
                if (harmonyIndex > (6 + columnIndex)) {
                    Color nextSwatchColor = colorSample.getColorByPosition(columnIndex + 1);
                    SwatchColor currentSwatchColorNext = nextSwatchColor != null ? nextSwatchColor.resolveSwatchColor() : null;
                    currentSwatchColorNext = currentSwatchColorNext != null ? currentSwatchColorNext : currentSwatchColor;
                    aSwatchColors.add(currentSwatchColorNext);
                }
                if (harmonyIndex > (7 + columnIndex)) {
                    Color nextSwatchColor = colorSample.getColorByPosition(columnIndex + 2);
                    SwatchColor currentSwatchColorNext = nextSwatchColor != null ? nextSwatchColor.resolveSwatchColor() : null;
                    currentSwatchColorNext = currentSwatchColorNext != null ? currentSwatchColorNext : currentSwatchColor;
                    aSwatchColors.add(currentSwatchColorNext);
                }
                if (harmonyIndex > (8 + columnIndex)) {
                    Color nextSwatchColor = colorSample.getColorByPosition(columnIndex + 3);
                    SwatchColor currentSwatchColorNext = nextSwatchColor != null ? nextSwatchColor.resolveSwatchColor() : null;
                    currentSwatchColorNext = currentSwatchColorNext != null ? currentSwatchColorNext : currentSwatchColor;
                    aSwatchColors.add(currentSwatchColorNext);
                }
            } else {

                // check the primary color
                swatchColor = colorSample.getColorByPosition(1);

                currentSwatchColor = swatchColor.resolveSwatchColor();
                // If the primary has no swatch colour, the list stays empty and no position is
                // touched.
                if (currentSwatchColor != null) {
                    aSwatchColors = HarmonyHelper.buildHarmony(colorSample.getHarmony(), currentSwatchColor);

                }

            }
            // The null check covers buildHarmony's result for a name outside the table. The empty
            // check covers a primary with no swatch colour.
            if (aSwatchColors != null && !aSwatchColors.isEmpty()) {
                SwatchColor aswatchColor;
                Color color;
                // Entry 0 is the primary and is not written back. Position 1 keeps its Color, and
                // entries 1 to 4 go to positions 2 to 5.
                if (aSwatchColors.size() > 1) {
                    aswatchColor = aSwatchColors.get(1);
                    color = colorSample.getColorByPosition(2);
                    if (color == null) {
                        color = Color.createDefault();
                        // The flag is set only on a colour created here, not on a colour already
                        // at the position.
                        if (disableColorAutoInc) {
                            color.setNullSwatchColor(true);
                        }
                        colorSample.addColor(color);
                    }

                    color.setSwatchColorAndClearRgb(aswatchColor);

                    // The texture is cleared only when the image is not empty.
                    if (StringUtils.isNotEmpty(new String[] { aswatchColor.getImage() })) {
                        color.setTexture(null);
                    }
                }
                if (aSwatchColors.size() > 2) {
                    aswatchColor = aSwatchColors.get(2);
                    color = colorSample.getColorByPosition(3);
                    if (color == null) {
                        color = Color.createDefault();
                        if (disableColorAutoInc) {
                            color.setNullSwatchColor(true);
                        }

                        colorSample.addColor(color);
                    }
                    color.setSwatchColorAndClearRgb(aswatchColor);
                    if (StringUtils.isNotEmpty(new String[] { aswatchColor.getImage() })) {
                        color.setTexture(null);
                    }
                }
                if (aSwatchColors.size() > 3) {
                    aswatchColor = aSwatchColors.get(3);
                    color = colorSample.getColorByPosition(4);
                    if (color == null) {
                        color = Color.createDefault();
                        if (disableColorAutoInc) {
                            color.setNullSwatchColor(true);
                        }

                        colorSample.addColor(color);
                    }

                    color.setSwatchColorAndClearRgb(aswatchColor);
                    if (StringUtils.isNotEmpty(new String[] { aswatchColor.getImage() })) {
                        color.setTexture(null);
                    }
                }

                // The fifth entry exists only for five-colour lists, such as Monochromatic 5
                // colors or the five-colour custom and Tollens cases.
                if (aSwatchColors.size() > 4) {
                    aswatchColor = aSwatchColors.get(4);
                    color = colorSample.getColorByPosition(5);
                    if (color == null) {
                        color = Color.createDefault();
                        if (disableColorAutoInc) {
                            color.setNullSwatchColor(true);
                        }

                        colorSample.addColor(color);
                    }

                    color.setSwatchColorAndClearRgb(aswatchColor);
                    if (StringUtils.isNotEmpty(new String[] { aswatchColor.getImage() })) {
                        color.setTexture(null);
                    }
                }

                // Runs only when entries were written. Otherwise the sample's colours are left as
                // they were, apart from the harmony name set at the start.
                colorSample.trimColorsToCount();
            }
        }
    }
}
