/*
 * Holds attribute id arrays for two font styleables, plus index constants into them. Each constant
 * gives the position of its attribute within the matching array.
 */
package unnamed;

public final class FontFamilyIds
{
   // attribute ids of the FontFamily styleable
   public static final int[] FontFamily =
   {
           2130968750,
           2130968751,
           2130968752,
           2130968753,
           2130968754,
           2130968755
   };

   /**
    * These indexes must stay in step with the array order; reordering an array without updating
    * them shifts every lookup.
    */
   public static final int FontFamily_fontProviderAuthority = 0, FontFamily_fontProviderCerts = 1, FontFamily_fontProviderFetchStrategy = 2, FontFamily_fontProviderFetchTimeout = 3,
           FontFamily_fontProviderPackage = 4, FontFamily_fontProviderQuery = 5;

   // attribute ids of the FontFamilyFont styleable
   public static final int[] FontFamilyFont =
   {
           16844082,
           16844083,
           16844095,
           2130968748,
           2130968756,
           2130968757
   };

   /**
    * Here the android fontWeight index is 1 and fontStyle is 2, so these constants do not follow
    * the order in which they are declared.
    */
   public static final int FontFamilyFont_android_font = 0, FontFamilyFont_android_fontStyle = 2, FontFamilyFont_android_fontWeight = 1, FontFamilyFont_font = 3, FontFamilyFont_fontStyle = 4,
           FontFamilyFont_fontWeight = 5;
}
