/*
 * Static colour conversions between sRGB (0..255 channels), CIE XYZ (Y scaled to 100), CIE Lab, an
 * LCh form held in HslColor2, and HSL, plus colour distances. Lab conversions go through XYZ
 * against a reference white; the helpers without a reference parameter use whitePoint. RGB to Lab
 * is rgbToXyz then xyzToLab. Lab to RGB is labToXyz then xyzToRgb, which clamps each channel to
 * 0..255. deltaE is CIEDE2000 with all three weights equal to 1.
 */
package unnamed;

public class ColorUtils {
    // default reference white for the Lab conversions
    public static XyzColor whitePoint;

    static {
        new XyzColor(109.85d, 100.0d, 35.585d);
        new XyzColor(98.074d, 100.0d, 118.232d);
        new XyzColor(96.422d, 100.0d, 82.521d);
        new XyzColor(95.682d, 100.0d, 92.149d);
        // rgbToXyz of pure white (255,255,255) gives about (95.047, 100.0, 108.883), these same
        // values, so white converts to Lab near (100, 0, 0).
        whitePoint = new XyzColor(95.047d, 100.0d, 108.883d);
        new XyzColor(94.972d, 100.0d, 122.638d);
        new XyzColor(99.187d, 100.0d, 67.395d);
        new XyzColor(95.044d, 100.0d, 108.755d);
        new XyzColor(100.966d, 100.0d, 64.37d);
        new XyzColor(111.144d, 100.0d, 35.2d);
        new XyzColor(97.285d, 100.0d, 116.145d);
        new XyzColor(96.72d, 100.0d, 81.427d);
        new XyzColor(95.799d, 100.0d, 90.926d);
        new XyzColor(94.811d, 100.0d, 107.304d);
        new XyzColor(94.416d, 100.0d, 120.641d);
        new XyzColor(103.28d, 100.0d, 69.026d);
        new XyzColor(95.792d, 100.0d, 107.687d);
        new XyzColor(103.866d, 100.0d, 65.627d);
    }

    public static XyzColor labToXyz(LabColor lab, XyzColor reference) {
        // Inverts xyzToLab: fy comes from L, then fx and fz by adding a/500 and subtracting b/200.
        double fy = (lab.lightness + 16.0D) / 116.0D;
        double fx = lab.a / 500.0D + fy;
        double fz = fy - lab.b / 200.0D;
        double D = 0.008856D;
        // 0.13793103448275862 is 16/116. Cubes at or below 0.008856 take (f − 16/116)/7.787
        // instead of f³. For example, L=0 gives fy=16/116 and a cube of about 0.0026, so y = 0.
        double ratio = 0.13793103448275862D;
        double x = Math.pow(fx, 3.0D) > D ? Math.pow(fx, 3.0D) : (fx - ratio) / 7.787D;
        double y = Math.pow(fy, 3.0D) > D ? Math.pow(fy, 3.0D) : (fy - ratio) / 7.787D;
        double z = Math.pow(fz, 3.0D) > D ? Math.pow(fz, 3.0D) : (fz - ratio) / 7.787D;
        // L=100 with a=b=0 gives fx=fy=fz=1, so the result equals the reference itself.
        return new XyzColor(reference.x * x, reference.y * y, reference.z * z);
    }

    public static RgbColor labToRgb(LabColor lab) {
        return xyzToRgb(labToXyz(lab, whitePoint));
    }

    public static XyzColor rgbToXyz(RgbColor rgb) {
        double red = rgb.red / 255.0D;
        double green = rgb.green / 255.0D;
        double blue = rgb.blue / 255.0D;
        double r = 0.055d;
        double r2 = 2.4d;
        // sRGB decoding: values above 0.04045 use ((c+0.055)/1.055)^2.4, lower ones c/12.92. For
        // example, 128 gives 0.502, which decodes to about 0.216.
        if (red > 0.04045D) {
            red = Math.pow((red + r) / 1.055D, r2);
        } else {
            red /= 12.92D;
        }

        if (green > 0.04045D) {
            green = Math.pow((green + r) / 1.055D, r2);
        } else {
            green /= 12.92D;
        }

        if (blue > 0.04045D) {
            blue = Math.pow((blue + r) / 1.055D, r2);
        } else {
            blue /= 12.92D;
        }

        red *= 100.0D;
        green *= 100.0D;
        blue *= 100.0D;
        return new XyzColor(0.4124564D * red + 0.3575761D * green + 0.1804375D * blue, 0.2126729D * red + 0.7151522D * green + 0.072175D * blue, 0.0193339D * red + 0.119192D * green + 0.9503041D * blue);
    }

    public static LabColor rgbToLab(RgbColor rgb) {
        return xyzToLab(rgbToXyz(rgb), whitePoint);
    }

    /**
     * Lab of a colour measured by the nano, through the nano's colour profile when the native
     * library is loaded (ColorManager.toLab), else as sRGB.
     */
    public static LabColor correctRgb(RgbColor rgb) {
        return com.renrito.colorcatch.colors.ColorManager.getInstance().toLab(rgb);
    }

    public static LabColor xyzToLab(XyzColor source, XyzColor reference) {
        // Ratios above 0.008856 take a cube root; smaller ones use 7.787·t + 16/116, which keeps
        // the curve linear near black.
        double fx = source.x / reference.x;
        double yRatio = source.y / reference.y;
        double zRatio = source.z / reference.z;
        double d0 = 0.008856D;
        double ratio = 0.13793103448275862D;
        fx = fx > d0 ? Math.pow(fx, 1.0D / 3.0D) : 7.787D * fx + ratio;
        double fy = yRatio > d0 ? Math.pow(yRatio, 1.0D / 3.0D) : 7.787D * yRatio + ratio;
        double fz = zRatio > d0 ? Math.pow(zRatio, 1.0D / 3.0D) : 7.787D * zRatio + ratio;
        // A Y ratio of about 0.184 gives fy ≈ 0.569 and L ≈ 50.
        double lightness = 116.0D * fy - 16.0D;
        double aComponent = 500.0D * (fx - fy);
        double bComponent = 200.0D * (fy - fz);
        return new LabColor(lightness, aComponent, bComponent);
    }

    public static RgbColor xyzToRgb(XyzColor source) {
        double x = source.x / 100.0D;
        double y = source.y / 100.0D;
        double z = source.z / 100.0D;
        double red = x * 3.2404542D + y * -1.5371385D + z * -0.4985314D;
        double green = x * -0.969266D + y * 1.8760108D + z * 0.041556D;
        double blue = x * 0.0556434D + y * -0.2040259D + z * 1.0572252D;
        // 0.4166666666666667 is 1/2.4, the sRGB encoding exponent. Values at or below 0.0031308,
        // negatives included, take the 12.92 linear branch.
        red = red > 0.0031308D ? 1.055D * Math.pow(red, 0.4166666666666667D) - 0.055D : 12.92D * red;
        green = green > 0.0031308D ? 1.055D * Math.pow(green, 0.4166666666666667D) - 0.055D : 12.92D * green;
        blue = blue > 0.0031308D ? 1.055D * Math.pow(blue, 0.4166666666666667D) - 0.055D : 12.92D * blue;
        // Clamping happens only here, so a channel outside sRGB is pulled to 0 or 255 on its own,
        // without changing the others.
        return new RgbColor(Math.max(0.0D, Math.min(255.0D, red * 255.0D)), Math.max(0.0D, Math.min(255.0D, green * 255.0D)), Math.max(0.0D, Math.min(255.0D, blue * 255.0D)));
    }

    public static HslColor2 labToLch(LabColor lab) {
        // Positive angles convert directly and others map to 360 − |angle|, so hue lies in (0,
        // 360]. A positive a with b=0, or a=b=0, gives 360, not 0.
        double angle = Math.atan2(lab.b, lab.a);
        double hue;
        if (angle > 0.0D) {
            hue = angle / 3.141592653589793D * 180.0D;
        } else {
            hue = 360.0D - Math.abs(angle) / 3.141592653589793D * 180.0D;
        }

        // Chroma is stored in HslColor2's saturation field; lchToLab reads it back from there.
        return new HslColor2(lab.lightness, Math.sqrt(ColorMath.square(lab.a) + ColorMath.square(lab.b)), hue);
    }

    public static LabColor lchToLab(HslColor2 lch) {
        return new LabColor(lch.lightness, Math.cos(3.141592653589793D * lch.hue / 180.0D) * lch.saturation, Math.sin(3.141592653589793D * lch.hue / 180.0D) * lch.saturation);
    }

    /**
     * Returns hue in degrees (0..360), with saturation and lightness in 0..1. Greys (all channels
     * equal) get hue and saturation 0, which avoids dividing by delta.
     */
    public static HslColor rgbToHsl(RgbColor rgb) {
        HslColor hsl = new HslColor();
        double red = rgb.red / 255.0D;
        double green = rgb.green / 255.0D;
        double blue = rgb.blue / 255.0D;
        double min = Math.min(Math.min(red, green), blue);
        double max = Math.max(Math.max(red, green), blue);
        double delta = max - min;
        double sum = max + min;
        hsl.lightness = sum / 2.0D;
        if (delta == 0.0D) {
            hsl.hue = 0.0D;
            hsl.saturation = 0.0D;
        } else {
            if (hsl.lightness < 0.5D) {
                hsl.saturation = delta / sum;
            } else {
                hsl.saturation = delta / (2.0D - max - min);
            }

            // Example, pure green (0,255,0): L=0.5, S=1, deltaRed=deltaBlue≈0.667, deltaGreen=0.5,
            // so hue = 1/3 + 0.667 − 0.667 = 1/3, i.e. 120°.
            double halfDelta = delta / 2.0D;
            double deltaRed = ((max - red) / 6.0D + halfDelta) / delta;
            double deltaGreen = ((max - green) / 6.0D + halfDelta) / delta;
            double deltaBlue = ((max - blue) / 6.0D + halfDelta) / delta;
            if (red == max) {
                hsl.hue = deltaBlue - deltaGreen;
            } else if (green == max) {
                hsl.hue = 0.3333333333333333D + deltaRed - deltaBlue;
            } else if (blue == max) {
                hsl.hue = 0.6666666666666666D + deltaGreen - deltaRed;
            }

            if (hsl.hue < 0.0D) {
                ++hsl.hue;
            }

            if (hsl.hue > 1.0D) {
                --hsl.hue;
            }
        }

        hsl.hue *= 360.0D;
        return hsl;
    }

    public static RgbColor hslToRgb(HslColor hsl) {
        // Divides the caller's hue in place, so the HslColor passed in holds hue in 0..1
        // afterwards.
        hsl.hue /= 360.0D;
        RgbColor rgb = new RgbColor();
        if (hsl.saturation == 0.0D) {
            rgb.red = hsl.lightness * 255.0D;
            rgb.green = hsl.lightness * 255.0D;
            rgb.blue = hsl.lightness * 255.0D;
        } else {
            double q;
            if (hsl.lightness < 0.5D) {
                q = hsl.lightness * (1.0D + hsl.saturation);
            } else {
                q = hsl.lightness + hsl.saturation - hsl.saturation * hsl.lightness;
            }

            // Example, hue 0, S=1, L=0.5: q=1 and p=0. Red uses t=1/3 and gets q=1; green uses t=0
            // and gets p=0; blue's t=−1/3 wraps to 2/3 and gets p=0. Result: (255,0,0).
            double p = 2.0D * hsl.lightness - q;
            rgb.red = 255.0D * hueToRgbChannel(p, q, hsl.hue + 0.3333333333333333D);
            rgb.green = 255.0D * hueToRgbChannel(p, q, hsl.hue);
            rgb.blue = 255.0D * hueToRgbChannel(p, q, hsl.hue - 0.3333333333333333D);
        }

        return rgb;
    }

    public static double deltaE(LabColor color1, LabColor color2) {
        return ciede2000(color1, color2, 1.0D, 1.0D, 1.0D);
    }

    public static double rgbDistance(RgbColor color1, RgbColor color2) {
        // Euclidean distance on 0..255 channels; black to white is √(3·255²) ≈ 441.7.
        return Math.sqrt(ColorMath.square(color1.red - color2.red) + ColorMath.square(color1.green - color2.green) + ColorMath.square(color1.blue - color2.blue));
    }

    public static double ciede2000(LabColor color1, LabColor color2, double kl, double kc, double kh) {
        double meanLightness = (color1.lightness + color2.lightness) / 2.0D;
        double chroma1 = Math.sqrt(color1.a * color1.a + color1.b * color1.b);
        double chroma2 = Math.sqrt(color2.a * color2.a + color2.b * color2.b);
        double meanChroma = (chroma1 + chroma2) / 2.0D;
        // At mean chroma 0, g is 0.5, so a' = 1.5·a; g falls toward 0 as the mean chroma grows
        // well past 25.
        double g = (1.0D - Math.sqrt(Math.pow(meanChroma, 7.0D) / (Math.pow(meanChroma, 7.0D) + Math.pow(25.0D, 7.0D)))) / 2.0D;
        double a1Prime = color1.a * (g + 1.0D);
        double a2Prime = color2.a * (g + 1.0D);
        double chroma1Prime = Math.sqrt(a1Prime * a1Prime + color1.b * color1.b);
        double chroma2Prime = Math.sqrt(a2Prime * a2Prime + color2.b * color2.b);
        double meanChromaPrime = (chroma1Prime + chroma2Prime) / 2.0D;
        double angle = toDegrees(Math.atan2(color1.b, a1Prime));
        double hue1;
        if (angle < 0.0D) {
            hue1 = angle + 360.0D;
        } else {
            hue1 = angle;
        }

        angle = toDegrees(Math.atan2(color2.b, a2Prime));
        double hue2;
        if (angle < 0.0D) {
            hue2 = angle + 360.0D;
        } else {
            hue2 = angle;
        }

        angle = (hue1 + hue2) / 2.0D;
        // When the hues are more than 180° apart, 180 is added to their average. For example, 350°
        // and 10° average 180, which becomes 360, the same as 0.
        if (Math.abs(hue1 - hue2) > 180.0D) {
            angle += 180.0D;
        }

        double t = 1.0D - 0.17D * Math.cos(toRadians(angle - 30.0D)) + 0.24D * Math.cos(toRadians(2.0D * angle)) + 0.32D * Math.cos(toRadians(3.0D * angle + 6.0D)) - 0.2D * Math.cos(toRadians(4.0D * angle - 63.0D));
        double deltaHue = hue2 - hue1;
        // The difference is wrapped into −180..180. For example, hue1=350 and hue2=10 give −340,
        // and since hue2 ≤ hue1 it becomes +20.
        if (!(Math.abs(deltaHue) <= 180.0D)) {
            if (Math.abs(deltaHue) > 180.0D && hue2 <= hue1) {
                deltaHue += 360.0D;
            } else {
                deltaHue -= 360.0D;
            }
        }

        double deltaLightness = color2.lightness - color1.lightness;
        // This term is 0 whenever either chroma is 0.
        double deltaHueTerm = 2.0D * Math.sqrt(chroma1Prime * chroma2Prime) * Math.sin(toRadians(deltaHue / 2.0D));
        double lightnessOffset = meanLightness - 50.0D;
        double sl = 1.0D + 0.015D * ColorMath.square(lightnessOffset) / Math.sqrt(20.0D + ColorMath.square(meanLightness - 50.0D));
        double sc = 1.0D + 0.045D * meanChromaPrime;
        double sh = 1.0D + 0.015D * meanChromaPrime * t;
        // rt couples the chroma and hue differences, peaking for mean hues around 275°.
        double rt = -2.0D * Math.sqrt(Math.pow(meanChromaPrime, 7.0D) / (Math.pow(meanChromaPrime, 7.0D) + Math.pow(25.0D, 7.0D))) * Math.sin(toRadians(60.0D * Math.exp(-ColorMath.square((angle - 275.0D) / 25.0D))));
        return Math.sqrt(ColorMath.square(deltaLightness / (kl * sl)) + ColorMath.square((chroma2Prime - chroma1Prime) / (kc * sc)) + ColorMath.square(deltaHueTerm / (kh * sh)) + rt * ((chroma2Prime - chroma1Prime) / (kc * sc)) * (deltaHueTerm / (kh * sh)));
    }

    public static double toRadians(double degrees) {
        return 3.141592653589793D * degrees / 180.0D;
    }

    /**
     * t is wrapped once toward 0..1. The channel then rises linearly from p to q below 1/6, holds
     * q below 1/2, falls back to p by 2/3, and is p beyond that.
     */
    public static double hueToRgbChannel(double p, double q, double t) {
        if (t < 0.0D) {
            ++t;
        }

        if (t > 1.0D) {
            --t;
        }

        if (6.0D * t < 1.0D) {
            return p + (q - p) * 6.0D * t;
        } else if (2.0D * t < 1.0D) {
            return q;
        } else {
            return 3.0D * t < 2.0D ? p + (q - p) * (0.6666666666666666D - t) * 6.0D : p;
        }
    }

    public static double toDegrees(double radians) {
        return 180.0D * radians / 3.141592653589793D;
    }
}
