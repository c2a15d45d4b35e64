/*
 * Stand-in for the app's native library nanolcms (the JNI side of
 * com.renrito.colorcatch.colors.ColorManager), written over LittleCMS 2 (Debian's liblcms2).
 *
 * The nano camera's own ICC profiles are not available: its RGB is taken as sRGB for every nano
 * version. Lab is CIELAB relative to D65 (as unnamed.ColorUtils computes it, adapted from the
 * ICC connection space with Bradford), RGB is 0..255,
 * CMYK is 0..100 per ink in the CMYK profile chosen from the ICC folder. Images are 8-bit
 * A,R,G,B pixels, transformed in place. Without a CMYK profile, CMYK comes out as 0,0,0,0.
 */
#include <jni.h>
#include <lcms2.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char iccFolder[4096];
static int nanoVersion = 1;
static cmsHTRANSFORM rgbToXyz, xyzToRgb, rgbToSrgb, imageToSrgb, rgbToCmyk;

static cmsHPROFILE nanoProfile(void) {
    return cmsCreate_sRGBProfile();
}

/* D65 white, the reference of unnamed.ColorUtils' Lab */
static cmsCIEXYZ d65White(void) {
    cmsCIExyY xyY = {0.3127, 0.3290, 1.0};
    cmsCIEXYZ xyz;
    cmsxyY2XYZ(&xyz, &xyY);
    return xyz;
}

/* XYZ relative to D50 (the ICC connection space) to Lab relative to D65 (Bradford adaptation) */
static void xyzToLab(const double *xyz50, double *lab) {
    cmsCIEXYZ in = {xyz50[0], xyz50[1], xyz50[2]}, adapted, white = d65White();
    cmsCIELab out;
    cmsAdaptToIlluminant(&adapted, cmsD50_XYZ(), &white, &in);
    cmsXYZ2Lab(&white, &out, &adapted);
    lab[0] = out.L;
    lab[1] = out.a;
    lab[2] = out.b;
}

static void labToXyz(const double *lab, double *xyz50) {
    cmsCIELab in = {lab[0], lab[1], lab[2]};
    cmsCIEXYZ xyz, adapted, white = d65White();
    cmsLab2XYZ(&white, &xyz, &in);
    cmsAdaptToIlluminant(&adapted, &white, cmsD50_XYZ(), &xyz);
    xyz50[0] = adapted.X;
    xyz50[1] = adapted.Y;
    xyz50[2] = adapted.Z;
}

static void freeTransform(cmsHTRANSFORM *t) {
    if (*t != NULL) {
        cmsDeleteTransform(*t);
        *t = NULL;
    }
}

static void buildRgbTransforms(void) {
    cmsHPROFILE nano = nanoProfile(), xyz = cmsCreateXYZProfile(), srgb = cmsCreate_sRGBProfile();
    freeTransform(&rgbToXyz);
    freeTransform(&xyzToRgb);
    freeTransform(&rgbToSrgb);
    freeTransform(&imageToSrgb);
    rgbToXyz = cmsCreateTransform(nano, TYPE_RGB_DBL, xyz, TYPE_XYZ_DBL, INTENT_RELATIVE_COLORIMETRIC, 0);
    xyzToRgb = cmsCreateTransform(xyz, TYPE_XYZ_DBL, nano, TYPE_RGB_DBL, INTENT_RELATIVE_COLORIMETRIC, 0);
    rgbToSrgb = cmsCreateTransform(nano, TYPE_RGB_DBL, srgb, TYPE_RGB_DBL, INTENT_RELATIVE_COLORIMETRIC, 0);
    imageToSrgb = cmsCreateTransform(nano, TYPE_ARGB_8, srgb, TYPE_ARGB_8, INTENT_RELATIVE_COLORIMETRIC, cmsFLAGS_COPY_ALPHA);
    cmsCloseProfile(nano);
    cmsCloseProfile(xyz);
    cmsCloseProfile(srgb);
}

static void buildCmykTransform(const char *profileName) {
    char path[8192];
    cmsHPROFILE cmyk, nano;
    freeTransform(&rgbToCmyk);
    snprintf(path, sizeof(path), "%s/%s", iccFolder, profileName);
    cmyk = cmsOpenProfileFromFile(path, "r");
    if (cmyk == NULL) {
        fprintf(stderr, "nanolcms: no CMYK profile %s\n", path);
        return;
    }
    nano = nanoProfile();
    rgbToCmyk = cmsCreateTransform(nano, TYPE_RGB_DBL, cmyk, TYPE_CMYK_DBL, INTENT_PERCEPTUAL, 0);
    cmsCloseProfile(nano);
    cmsCloseProfile(cmyk);
}

static void toUnit(const double *in, double *out) {
    int i;
    for (i = 0; i < 3; i++) {
        out[i] = in[i] / 255.0;
    }
}

static double clamp255(double v) {
    v *= 255.0;
    return v < 0.0 ? 0.0 : (v > 255.0 ? 255.0 : v);
}

/* Runs transform t on the first inCount doubles of the Java array, gives a new array of
 * outCount doubles (zeros without a transform). scaleIn/scaleOut convert RGB 0..255 to 0..1;
 * labIn/labOut convert D65 Lab to and from the transform's XYZ. */
static jdoubleArray run(JNIEnv *env, jdoubleArray input, int inCount, int outCount, cmsHTRANSFORM *t,
                        int scaleIn, int scaleOut, int labIn, int labOut) {
    double in[4] = {0, 0, 0, 0}, unit[4] = {0, 0, 0, 0}, out[4] = {0, 0, 0, 0};
    jdoubleArray result;
    int i;
    if (input == NULL || (*env)->GetArrayLength(env, input) < inCount) {
        return NULL;
    }
    (*env)->GetDoubleArrayRegion(env, input, 0, inCount, in);
    if (scaleIn) {
        toUnit(in, unit);
    } else if (labIn) {
        labToXyz(in, unit);
    } else {
        memcpy(unit, in, sizeof(in));
    }
    pthread_mutex_lock(&lock);
    if (*t != NULL) {
        cmsDoTransform(*t, unit, out, 1);
    }
    pthread_mutex_unlock(&lock);
    if (labOut) {
        memcpy(unit, out, sizeof(out));
        xyzToLab(unit, out);
    }
    if (scaleOut) {
        for (i = 0; i < 3; i++) {
            out[i] = clamp255(out[i]);
        }
    }
    result = (*env)->NewDoubleArray(env, outCount);
    if (result != NULL) {
        (*env)->SetDoubleArrayRegion(env, result, 0, outCount, out);
    }
    return result;
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_setICCFolderPath(
        JNIEnv *env, jobject self, jstring folder, jstring selectedProfile) {
    const char *f = (*env)->GetStringUTFChars(env, folder, NULL);
    pthread_mutex_lock(&lock);
    snprintf(iccFolder, sizeof(iccFolder), "%s", f);
    (*env)->ReleaseStringUTFChars(env, folder, f);
    buildRgbTransforms();
    if (selectedProfile != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, selectedProfile, NULL);
        buildCmykTransform(p);
        (*env)->ReleaseStringUTFChars(env, selectedProfile, p);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_setNanoVersionToJNI(
        JNIEnv *env, jobject self, jint version) {
    pthread_mutex_lock(&lock);
    nanoVersion = version;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_generateCmsHTransforms(
        JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    buildRgbTransforms();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_generateCmykCmsHTransforms(
        JNIEnv *env, jobject self, jstring profileName) {
    const char *p = (*env)->GetStringUTFChars(env, profileName, NULL);
    pthread_mutex_lock(&lock);
    buildCmykTransform(p);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, profileName, p);
}

JNIEXPORT jdoubleArray JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformNanoRGBToICCProfiledLab(
        JNIEnv *env, jobject self, jdoubleArray rgb) {
    return run(env, rgb, 3, 3, &rgbToXyz, 1, 0, 0, 1);
}

JNIEXPORT jdoubleArray JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformNanoRGBToICCProfiledCmyk(
        JNIEnv *env, jobject self, jdoubleArray rgb) {
    return run(env, rgb, 3, 4, &rgbToCmyk, 1, 0, 0, 0);
}

JNIEXPORT jdoubleArray JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformNanoRGBToICCProfiledsRgb(
        JNIEnv *env, jobject self, jdoubleArray rgb) {
    return run(env, rgb, 3, 3, &rgbToSrgb, 1, 1, 0, 0);
}

JNIEXPORT jdoubleArray JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformLabToNanoRGB(
        JNIEnv *env, jobject self, jdoubleArray lab) {
    return run(env, lab, 3, 3, &xyzToRgb, 0, 1, 1, 0);
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformNanoImageToICCProfiledImage(
        JNIEnv *env, jobject self, jbyteArray pixels) {
    jsize length;
    jbyte *bytes;
    if (pixels == NULL) {
        return;
    }
    length = (*env)->GetArrayLength(env, pixels);
    bytes = (*env)->GetByteArrayElements(env, pixels, NULL);
    if (bytes == NULL) {
        return;
    }
    pthread_mutex_lock(&lock);
    if (imageToSrgb != NULL) {
        cmsDoTransform(imageToSrgb, bytes, bytes, (cmsUInt32Number) (length / 4));
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, pixels, bytes, 0);
}
