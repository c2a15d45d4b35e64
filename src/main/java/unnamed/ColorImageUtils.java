package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;

/** Class to help process color images, like extracting main colors for images
 * Only static methods in there
 *
 */
public class ColorImageUtils {

    /**
     * Takes 4 ints per pixel in A,R,G,B order. A trailing group of fewer than 4 values is dropped,
     * so length 10 gives 2 colors.
     */
    public static int[] toArgbPixels(int[] argb) {
        int[] result = new int[argb.length/4];
        for (int i=0;i<result.length;i++) {
            result[i]=(int)Color.argb(argb[i*4],argb[i*4+1],argb[i*4+2],argb[i*4+3]);
        }
        return result;
    }

    /**
     * Bayer layout used throughout: even rows have red at odd x and green at even x, and odd rows
     * have blue at even x and green at odd x. Output ints are A,R,G,B at 4*(x+224*y). The 2-pixel
     * border is never written and stays 0, alpha included.
     */
    public static int[] demosaicBest(NanoDeviceState state)
    { //Output is 224*224 pixels with 4 values (A,R,G,B) each
        //it does smart horizontal and vertical interpolation for finding the best estimator for G value and also for finding the best R and B estimators for non-R, non-B pixels
        //updates only the pixels that can be updated
        long time1 = System.currentTimeMillis();
        int[] result = new int[224*224*4];;

        //first pass - find the G estimator for all R and B pixels
        for (int y=2;y<222;y++) {
            for (int x = 2; x < 222; x++) {
                int  offset = 4*(x+224*y);
                result[offset]=(int)255;
                double nG;
                if (y%2==0&&x%2==1   //this is a red pixel
                        ||
                     y%2==1&&x%2==0) {// this is a blue pixel - G is estimated along the direction with the smallest gradient
                    int curCol = state.bayerAt(x,y);
                    int up2v   = state.bayerAt(x,y-2);
                    int left2h = state.bayerAt(x-2,y);
                    int right2h = state.bayerAt(x+2,y);
                    int down2v = state.bayerAt(x,y+2);
                    int upv    = state.bayerAt(x,y-1);
                    int lefth = state.bayerAt(x-1,y);
                    int droiteh = state.bayerAt(x+1,y);
                    int downv = state.bayerAt(x,y+1);
                    // hgrad and vgrad are second differences of the center color, and the
                    // direction with the smaller cost is used. Example: curCol 100, left2h 80,
                    // right2h 120, lefth 90 and droiteh 110 give hgrad 0, hinterp 100 and hcost
                    // 20.
                    int hgrad=2*curCol-left2h-right2h;
                    int vgrad=2*curCol-up2v-down2v;
                    double hinterp = (lefth+droiteh)/2.+hgrad/4.;
                    double vinterp =(upv+downv)/2.+vgrad/4.;
                    int hcost = Math.abs(hgrad)+Math.abs(lefth-droiteh);
                    int vcost = Math.abs(vgrad)+Math.abs(upv-downv);
                    // When both costs are equal, both directions are averaged.
                    if(hcost==vcost) nG=(upv+downv+lefth+droiteh)/4.+(hgrad+vgrad)/8.;
                    else nG= (hcost>vcost) ? vinterp : hinterp;
                } else
                    nG=state.bayerAtIndex(x+224*y);

                // G is stored after greenGain and clamping, and the second pass works with these
                // stored values.
                result[offset+2]=ColorMath.clampChannel((int)(nG*state.greenGain));
            }
        }
        //2nd pass - we interpolate the missing R and B values, using the G values found in the first pass
        for (int y=2;y<222;y++) {
            for (int x = 2; x < 222; x++) {
                int idx = (x+y*224);
                int bayer = state.bayerAtIndex(idx); //this is the bayer value - but there was no estimation involved

                int offset = 4*idx;
                double r,b;
                if (y%2==0) {
                    if (x%2==1) { //red pixel - blue is interpolated along the diagonal with the smallest gradient
                        // 896 is one row of 224 pixels times 4 values, so ±896 moves one row and
                        // ±4 moves one pixel; +2 selects G.
                        int gUpLeft = result[offset-896-4+2];
                        int gUpRight = result[offset-896+4+2];
                        int gCenter = result[offset+2];
                        int gDownLeft = result[offset+896-4+2];
                        int gDownRight = result[offset+896+4+2];
                        int upLeft = state.bayerAt(x - 1, y - 1);
                        int upRight = state.bayerAt(x + 1, y - 1);
                        int downLeft = state.bayerAt(x - 1, y + 1);
                        int downRight = state.bayerAt(x + 1, y + 1);
                        int tmp1 = 2 * gCenter - gUpLeft - gDownRight;
                        int tmp2 = 2 * gCenter - gUpRight - gDownLeft;
                        int cost1 = Math.abs(upLeft - downRight) + Math.abs(tmp1);
                        int cost2 = Math.abs(upRight - downLeft) + Math.abs(tmp2);
                        // This is the same diagonal choice as the blue branch below, with the tie
                        // tested in a different order and the same result.
                        if (cost1 < cost2) {
                            b = (upLeft + downRight + tmp1) / 2.;
                        } else if (cost1 == cost2) {
                            b = (upLeft + upRight + downLeft + downRight + tmp1 + tmp2) / 4.;
                        } else {
                            b = (upRight + downLeft + tmp2) / 2.;
                        }
                        r = bayer;
                    } else { //green on a red line - red is horizontal, blue is vertical
                        int gup = result[offset-896+2];
                        int ggauche = result[offset-4+2];
                        int gdroite = result[offset+4+2];
                        int gdown   = result[offset+896+2];
                        int bup = state.bayerAt(x, y - 1);
                        int rgauche = state.bayerAt(x - 1, y);
                        int rdroite = state.bayerAt(x + 1, y);
                        int bdown = state.bayerAt(x, y + 1);
                        // Each missing color is the mean of its two neighbours plus a quarter of
                        // G's second difference along the same line.
                        r = (rgauche+rdroite)/2. + (2.*result[offset+2]-ggauche-gdroite)/4.;
                        b = (bup+bdown)/2. + (2.*result[offset+2]-gup-gdown)/4.;
                    }
                } else if (x%2==1) { //green on a blue line - red is vertical, blue is horizontal
                    int rup = state.bayerAt(x,y-1);
                    int bgauche = state.bayerAt(x-1,y);
                    int bdroite = state.bayerAt(x+1,y);
                    int rdown= state.bayerAt(x,y+1);

                    int gdroite  = result[offset+4+2];
                    int ggauche = result[offset-4+2];
                    int gup= result[offset-896+2];
                    int gdown = result[offset+896+2];

                    r = (rup+rdown)/2.+(2.*result[offset+2]-gup-gdown)/4.;
                    b = (bgauche+bdroite)/2. + (2.*result[offset+2]-ggauche-gdroite)/4.;
                } else { //blue pixel - red is interpolated along the diagonal with the smallest gradient
                    int gUpLeft = result[offset-896-4+2];
                    int gUpRight = result[offset-896+4+2];
                    int gCenter = result[offset+2];
                    int gDownLeft = result[offset+896-4+2];
                    int gDownRight = result[offset+896+4+2];
                    int upLeft = state.bayerAt(x - 1, y - 1);
                    int upRight = state.bayerAt(x + 1, y - 1);
                    int downLeft = state.bayerAt(x - 1, y + 1);
                    int downRight = state.bayerAt(x + 1, y + 1);
                    int tmp1 = 2 * gCenter - gUpLeft - gDownRight;
                    int tmp2 = 2 * gCenter - gUpRight - gDownLeft;
                    int cost1 = Math.abs(upLeft - downRight) + Math.abs(tmp1);
                    int cost2 = Math.abs(upRight - downLeft) + Math.abs(tmp2);
                    if (cost1 == cost2) {
                        r = (upLeft + upRight + downLeft + downRight + tmp1 + tmp2) / 4.;
                    } else if (cost1 < cost2) {
                        r = (upLeft + downRight + tmp1) / 2.;
                    } else {
                        r = (upRight + downLeft + tmp2) / 2.;
                    }
                    b = bayer;
                }
                result[offset+1]=ColorMath.clampChannel((int)(r*state.redGain));
                result[offset+3]=ColorMath.clampChannel((int)(b*state.blueGain));
            }
        }

        Diagnostics.log(Log.VERBOSE,"ImageProcessing","Time for best demosaicing "+(System.currentTimeMillis()-time1)+"ms");
        return result;
    }


    /**
     * Fills each pixel from its nearest neighbours and leaves a 1-pixel border at 0. Reads reach
     * x+1 and y+1, which is why the loop stops at 222.
     */
    public static int[] demosaicFast(NanoDeviceState state)
    { //Output is 224*224 pixels with 4 values (A,R,G,B) each, the missing colors are taken from a neighbor
        long time1 = System.currentTimeMillis();
        int[] result = new int[224*224*4];;
        for (int y=1;y<223;y++) {
            for (int x = 1; x < 223; x++) {

                int database = (x+y*224)*4;
                // Masking with 0xff reads the stored byte as 0..255.
                int c =  state.image[x+224*y]&0xff; //this is the bayer value
                result[database+0]=(int)255;
                if (y%2==0) {
                    if (x%2==1) { //this is a red pixel
                        result[database+1]=ColorMath.clampChannel((int)(c*state.redGain));
                        result[database+2]=ColorMath.clampChannel((int)(state.bayerAtIndex(x + 1 + (y) * 224)*state.greenGain));
                        result[database+3]=ColorMath.clampChannel((int)(state.bayerAtIndex(x + 1 + (y+1) * 224)*state.blueGain));
                    } else { //green on a red line - blue is below, red is on the left
                        result[database+3]=ColorMath.clampChannel((int)(state.bayerAtIndex(x+(y+1)*224)*state.blueGain));
                        result[database+2]=ColorMath.clampChannel((int)(c*state.greenGain));
                        result[database+1]=ColorMath.clampChannel((int)(state.bayerAtIndex(x - 1 + (y)*224)*state.redGain));
                    }
                } else
                if (x%2==1) { //green on a blue line - blue is on the right, red is above
                    result[database+3]=ColorMath.clampChannel((int)(state.bayerAtIndex(x+1+(y)*224)*state.blueGain));
                    result[database+2]=ColorMath.clampChannel((int)(c*state.greenGain));
                    result[database+1]=ColorMath.clampChannel((int)(state.bayerAtIndex(x + (y-1) * 224)*state.redGain));
                } else { //this is a blue pixel
                    result[database+3]=ColorMath.clampChannel((int)(c*state.blueGain));
                    result[database+2]=ColorMath.clampChannel((int)(state.bayerAtIndex((x-1)+y*224)*state.greenGain));
                    result[database+1]=ColorMath.clampChannel((int)(state.bayerAtIndex(x - 1 + (y-1) * 224)*state.redGain));
                }




            }
            }

        Diagnostics.log(Log.VERBOSE,"ImageProcessing","Time for fast demosaicing "+(System.currentTimeMillis()-time1)+"ms");
        return result;

    }

    /**
     * Only mode 3 selects the interpolating version; every other value uses the fast one.
     */
    public static int[] decodeImage(NanoDeviceState state) {
        if (state.demosaicMode==3) //best bayer
            return demosaicBest(state);
        else
            return demosaicFast(state);

    }

    /** Take a square sampling of the bayer array and averages the values of each channel.
     *
     * @param state : the device state holding the bayer data
     * @param min : min in x and min in y
     * @param max : max in x and max in y (excluded)
     * @return the mean of the red, green and blue bayer samples
     */
    public static RgbColor averageBayerChannels(NanoDeviceState state, Point min, Point max) {
        int i,j;
        double r=0,g2=0,b=0;
        int nr=0,nb=0,ng2=0;
        // Both green sites add to the same sum. A channel with no sample in the box gives 0/0,
        // which is NaN in double arithmetic: for example, a 1x1 box at even y and odd x yields red
        // only.
        for (i=min.y;i<max.y;i++) {
            for (j=min.x;j<max.x;j++) {
                int v = state.bayerAt(j,i);
                if (i%2==0 ) {
                    if (j%2==1) {
                        r=r+v;
                        nr++;
                    }else {
                        g2=g2+v;
                        ng2++;
                    }
                }else {
                    if (j%2==1) {
                        g2=g2+v;
                        ng2++;
                    }else{
                        b=b+v;
                        nb++;
                    }
                }
            }
        }
        RgbColor result = new RgbColor();
        result.red=r/nr;
        result.green=g2/ng2;
        result.blue=b/nb;
        return result;
    }


    /**
     * Example: byte -1 becomes 255.
     */
    public static int toUnsigned(byte x) { return x & 0xff;}
    /** Sorts color segments by decreasing pixel count.
     *
     */
    public static class ColorCountComparator implements Comparator<ColorSegment>
    {
        @Override
        public int compare(ColorSegment color1, ColorSegment color2)
        {
            // The larger pixelCount comes first. Counts are truncated to int before comparing.
            return (int) color2.pixelCount - (int) color1.pixelCount;
        }
    }

    /**
     * Helper function to extract the main colors of the main 5 segments of an image.
     *
     * @param bm
     * @return
     */
    public static List<ColorSegment> extractMainColors(Bitmap bm) {

        int dims = ( bm.getWidth() - 10) * (bm.getHeight() - 10);
        Mat mat = new Mat();
        Mat matGrey = new Mat();
        Utils.bitmapToMat(bm, mat);
        int height = mat.rows() - 10;
        int width = mat.cols() - 10;
        // Drops a 5-pixel frame on every side, so dims, height and width are the cropped sizes.
        mat = mat.submat(new Rect(5, 5, mat.cols() - 10, mat.rows() - 10));
        Imgproc.GaussianBlur(mat, mat, new Size(9.0, 9.0), 1.2, 1.2);
        Imgproc.cvtColor(mat, matGrey, 11); // RGBA to grey
        Imgproc.cvtColor(mat, mat, 1); // RGBA to RGB
        Mat rgbMat = Mat.zeros(1, dims, mat.type());
        Mat hsvMap = Mat.zeros(1, dims, matGrey.type());
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] rgb = new byte[3];
                mat.get(y, x, rgb);
                rgbMat.put(0, i, rgb);
                rgb = new byte[1];
                matGrey.get(y, x, rgb);
                hsvMap.put(0, i, rgb); //matching vector with the grey value of the same pixel
                i++;
            }
        }

        boolean lowContrast;
        List<ColorSegment> colors = extractColors(rgbMat, hsvMap, 0);
        // A single segment with every channel under 60 counts as low contrast and is replaced
        // below. A single brighter segment is kept.
        if (lowContrast = colors.size() == 1) {
            ColorSegment color = colors.get(0);
            if (color.red < 60 && color.green < 60 && color.blue < 60) {
                colors.remove(0);
                lowContrast = true;
            } else {
                lowContrast = false;
            }
        }
        if (lowContrast) {
            double d = height;
            // Both axes use height/2 as the center, giving a 40x40 square of 1600 pixels; an image
            // 224 high reads its rows and columns 92 to 131. Pixels are read from mat after cropping
            // and blur.
            long co = (long) (d / 2.);
            int sx1 = (int) (co - 20);
            int sx2 = (int) (co + 20);
            double nPixels = 0;
            double rAverage = 0;
            double gAverage = 0;
            double bAverage = 0;
            for (int y = sx1; y < sx2; y++) {
                for (int x = sx1; x < sx2; x++) {
                    byte[] rgb = new byte[3];
                    mat.get(y, x, rgb);
                    rAverage += toUnsigned(rgb[0]);
                    gAverage += toUnsigned(rgb[1]);
                    bAverage += toUnsigned(rgb[2]);
                    nPixels++;
                }
            }
            colors.add(new ColorSegment(rAverage / nPixels, gAverage / nPixels, bAverage / nPixels, nPixels, 0, 0));

        }
        // Sorted by descending pixel count, then cut to at most 5 entries. subList returns a view
        // of colors.
        Collections.sort(colors, new ColorCountComparator());
        return colors.subList(0, Math.min(colors.size(), 5));
 }

    public static List<ColorSegment> extractColors(Mat mat, Mat matGrey, int iteration) {
        Diagnostics.log(Log.VERBOSE, "ImageProcessing", "Color extraction started");
        // The smoothing window and the peak threshold grow with depth. Iteration 0 gives
        // halfWindow 3 and exp 2, iteration 1 gives 4 and 3, and iteration 2 gives 7 and 10.
        int halfWindow = iteration * iteration + 3;
        int exp = iteration * iteration * iteration + 2;
        int height = mat.rows();
        int width = mat.cols();
        Diagnostics.log(Log.INFO, "ImageProcessing", "Image number of pixels " + height * width);
        // Indexes 0 to 2 hold the color channels. Index 3 is the histogram of the single-channel
        // grey image.
        Mat[] histogram = new Mat[4];// red,green and blue and grey => channel 3 will be grey
        float[] range = {0, 256};//max is excluded


        int channel[] = new int[1];
        float[] max = {0f, 0f, 0f, 0f};
        int[] rem = {0, 0, 0, 0};
        boolean[] nf = {false, false, false, false};
        boolean[] reachedEnd = {false, false, false, false};
        float[] rmax = {0f, 0f, 0f, 0f};
        float[] rmin = {0f, 0f, 0f, 0f};
        int[] ridx = {0, 0, 0, 0};
        float[] before = {0f, 0f, 0f, 0f};
        float[] current = {0f, 0f, 0f, 0f};
        float[][] smoothed = new float[4][256];
        int[][] ridxs = new int[4][20];
        float[][] rwidth = new float[4][20];

        Mat m = mat;
        for (int channelIndex = 0; channelIndex < 4; channelIndex++) {
            histogram[channelIndex] = new Mat();
            channel[0] = channelIndex;
            // The grey image has only one channel, so channel 0 is read from it.
            if (channelIndex == 3) {
                channel[0] = 0;
                m = matGrey;
            }
            Imgproc.calcHist(Collections.singletonList(m), new MatOfInt(channel), new Mat(), histogram[channelIndex], new MatOfInt(256), new MatOfFloat(range));
            //process histogram
            //smooth the histogram with a moving average, then find the peaks
            float[] rmp = new float[1];
            for (int k = 0; k < 256; k++) {
                current[channelIndex] = 0;
                int n = 0;
                // The window runs from k-halfWindow to k+halfWindow-1 and is clipped at bins 0 and
                // 255, so edge bins average fewer samples and n keeps the division right.
                for (int i = Math.max(k - halfWindow, 0); i < Math.min(k + halfWindow, 256); i++) {
                    n++;
                    histogram[channelIndex].get(i, 0, rmp);
                    current[channelIndex] = current[channelIndex] + rmp[0];
                }
                smoothed[channelIndex][k] = current[channelIndex] / n;
                if (smoothed[channelIndex][k] > max[channelIndex]) {
                    max[channelIndex] = smoothed[channelIndex][k];
                }
            }
            // After this the highest smoothed bin is 100, so exp and the >10 test below work on a
            // 0..100 scale whatever the pixel count.
            for (int k = 0; k < 256; k++) { //normalize to have same scale
                smoothed[channelIndex][k] = smoothed[channelIndex][k] * 100 / max[channelIndex];
            }

            current[channelIndex] = 0;
            for (int k = 0; k < 256; k++) {
                before[channelIndex] = current[channelIndex];
                current[channelIndex] = smoothed[channelIndex][k];
                if (k == 0) {
                    rmin[channelIndex] = current[channelIndex];
                    rmax[channelIndex] = current[channelIndex];
                }
                // A candidate peak starts once the curve rises more than exp above the lowest
                // value seen since the last stored peak.
                if (current[channelIndex] - rmin[channelIndex] > exp) {
                    //if max decreases or exp then we record a max.
                    if (!nf[channelIndex]) { // first time
                        nf[channelIndex] = true;
                        rmax[channelIndex] = current[channelIndex];
                        ridx[channelIndex] = k;
                    } else {
                        if (current[channelIndex] >= rmax[channelIndex]) { //see if we have a new max[channel];
                            rmax[channelIndex] = current[channelIndex];
                            ridx[channelIndex] = k;
                        }
                    }
                    if (k == 255)  //we just record that this channel's max has reached the end
                    {
                        reachedEnd[channelIndex] = true;
                    }
                }
                // reachedEnd is set only if bin 255 is still more than exp above the minimum, so a
                // curve still rising at the top edge closes its peak there.
                if (rmax[channelIndex] - current[channelIndex] > exp || reachedEnd[channelIndex]) { //a peak is recorded only once the curve went down enough after it, or at the end
                    // A peak is stored only if the value where it closes is above 10 and fewer
                    // than 20 peaks are stored; otherwise only the running minimum is updated.
                    if (nf[channelIndex] && current[channelIndex] > 10 && rem[channelIndex] < 20) {
                        nf[channelIndex] = false;
                        ridxs[channelIndex][rem[channelIndex]] = ridx[channelIndex];
                        //we do a classical slope detection algo on the left side of the peak
                        float alm = 0;
                        // Walks left from the peak while the curve keeps falling leftwards,
                        // keeping the steepest single-bin step.
                        for (int j = ridx[channelIndex]; j >= 0; j--) {
                            float dx = smoothed[channelIndex][j] - smoothed[channelIndex][Math.max(0, j - 1)];
                            if (dx > alm) {
                                alm = dx;
                            }
                            else if (dx < 0) break;
                        }

                        // Width is the peak height divided by the steepest step, rounded up: a
                        // peak of 100 with a steepest step of 20 gives 5 bins.
                        rwidth[channelIndex][rem[channelIndex]] = (float) Math.ceil(smoothed[channelIndex][ridx[channelIndex]] / alm);
                        // rem counts the stored peaks of a channel and is held at 20 at most.
                        rem[channelIndex] = Math.min(20, rem[channelIndex] + 1);
                        rmin[channelIndex] = current[channelIndex];
                    }else {
                        if (current[channelIndex] < rmin[channelIndex]) rmin[channelIndex] = current[channelIndex];
                    }
                }
            }
        }
        // np is the largest peak count of the four channels, never below 1.
        int np = Math.max(1, Math.max(rem[0], Math.max(rem[1], Math.max(rem[2], rem[3]))));
        // && binds tighter than ||, so any call at iteration 2 or deeper averages its whole input
        // and never recurses, which limits recursion to iterations 0, 1 and 2. At iteration 1 the
        // input is averaged when several peaks would leave under 2000 pixels each: 10000 pixels
        // and 6 peaks give about 1667.
        if (iteration > 0 && np > 1 && (float) (height * width) / np < 2000 || iteration > 1) { //heuristic to not cut the picture into too many pieces ie having too little average pixels per segment.
            Diagnostics.log(Log.ERROR, "ImageProcessing", "Extract color -- case 1");
            byte[] rgb = new byte[3];
            double rAverage = 0;
            double gAverage = 0;
            double bAverage = 0;
            int nPixels = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    mat.get(y, x, rgb);
                    rAverage += toUnsigned(rgb[0]);
                    gAverage += toUnsigned(rgb[1]);
                    bAverage += toUnsigned(rgb[2]);
                    nPixels++;
                }
            }
            List<ColorSegment> l = new ArrayList<>();
            l.add(new ColorSegment(rAverage / nPixels, gAverage / nPixels, bAverage / nPixels, nPixels, 0, 0));
            return l;
        }
        // A lone peak wider than 25 bins in any channel is handled as two clusters by k-means.
        if ((np == 1) && (rwidth[0][0] > 25 || rwidth[1][0] > 25 || rwidth[2][0] > 25 || rwidth[3][0] > 25)) {
            np = 2;
            Diagnostics.log(Log.ERROR, "ImageProcessing", "We set max number of picks to 2");
        } //a single but wide pick is split in 2 segments
        if (np == 1) {
            //simple solution : we found 1 pick = everybody has a pick. select the pixels where the pick is, and take their average
            Diagnostics.log(Log.VERBOSE, "ImageProcessing", "*** We found one pick ***");
            byte[] rgb = new byte[3];
            byte[] grey = new byte[1];
            double r = 0;
            double g = 0;
            double b = 0;
            double nPixels = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    mat.get(y, x, rgb);
                    matGrey.get(y, x, grey);
                    // A pixel counts only if all three colors and its grey value lie within peak ±
                    // width, clipped to 0..255.
                    boolean r1 = toUnsigned(rgb[0]) >= Math.max(0, ridxs[0][0] - rwidth[0][0]) && toUnsigned(rgb[0]) <= Math.min(255, ridxs[0][0] + rwidth[0][0]);
                    boolean g1 = toUnsigned(rgb[1]) >= Math.max(0, ridxs[1][0] - rwidth[1][0]) && toUnsigned(rgb[1]) <= Math.min(255, ridxs[1][0] + rwidth[1][0]);
                    boolean b1 = toUnsigned(rgb[2]) >= Math.max(0, ridxs[2][0] - rwidth[2][0]) && toUnsigned(rgb[2]) <= Math.min(255, ridxs[2][0] + rwidth[2][0]);
                    boolean c1 = toUnsigned(grey[0]) >= Math.max(0, ridxs[3][0] - rwidth[3][0]) && toUnsigned(grey[0]) <= Math.min(255, ridxs[3][0] + rwidth[3][0]);
                    if ((c1) && r1 && g1 && b1) {
                        r += toUnsigned(rgb[0]);
                        g += toUnsigned(rgb[1]);
                        b += toUnsigned(rgb[2]);
                        nPixels++;
                    }
                }
            }
            r = r / nPixels;
            g = g / nPixels;
            b = b / nPixels;//silly average
            // Channels whose peak is wider than 6 bins are raised by that width, at most 25, and
            // kept below 256.
            if (rwidth[0][0] > 6) r = Math.min(255.99, r + Math.min(25, rwidth[0][0]));
            if (rwidth[1][0] > 6) g = Math.min(255.99, g + Math.min(25, rwidth[1][0]));
            if (rwidth[2][0] > 6) b = Math.min(255.99, b + Math.min(25, rwidth[2][0]));
            List<ColorSegment> l = new ArrayList<>();
            l.add(new ColorSegment(r, g, b, nPixels, 0, 0));
            return l;
        }
        //if we find several impulses we process diferently. Let's try KMEANS
        //compute the kmeans on the a and b channels of the Lab image, then process each cluster again

        Mat dst = new Mat();
        Imgproc.cvtColor(mat, dst, 45); // RGB to Lab
        int dstRows = dst.rows();
        int dstCols = dst.cols();

        Mat kmeansInput = new Mat(dstRows * dstCols, 2, 5);// CV_32F
        byte[] rgb = new byte[3];
        float[] g = new float[1];
        float[] b = new float[1];
        for (int y1 = 0; y1 < dstRows; y1++) {
            for (int x1 = 0; x1 < dstCols; x1++) {
                dst.get(y1, x1, rgb);
                g[0] = toUnsigned(rgb[1]);
                b[0] = toUnsigned(rgb[2]);
                // Rows are filled column by column (row x1*dstRows+y1). The label lookup in the
                // cluster loop uses the same y + x*dstRows order, so both must change together.
                kmeansInput.put(x1 * dstRows + y1, 0, g); //a channel of the Lab color
                kmeansInput.put(x1 * dstRows + y1, 1, b); //b channel of the Lab color
            }
        }

        Mat labels = new Mat();
        Mat centers = new Mat();
        int flags = Core.KMEANS_PP_CENTERS;
        Mat heat = new Mat();
        TermCriteria criteria = new TermCriteria(3, 10000, 0.0001); // EPS + COUNT
        // np is at least 2 here because the single-peak case has already returned. Five attempts
        // are run with k-means++ seeding.
        Core.kmeans(kmeansInput, np, labels, criteria, 5, flags, heat);
        Mat hist = new Mat();
        if (np > 1) {

            channel[0] = 0;
            // range and channel are reused here for the label histogram. The per-channel loop
            // above has finished with them by this point.
            range[0] = 0;
            range[1] = np;
            labels.convertTo(centers, 0);
            // np bins over [0, np) give one bin per label, so bin c holds the pixel count of
            // cluster c. That count sizes the per-cluster image below.
            Imgproc.calcHist(Collections.singletonList(centers), new MatOfInt(channel), new Mat(), hist, new MatOfInt(np), new MatOfFloat(range));
            //histogram of the labels gives the number of pixels of each cluster
        }

        //colors are now split into segments. we extract the main colors from each segment by going deeper therefore

        List<ColorSegment> colors = new ArrayList<>();
        int type = dst.type();
        int greyType = matGrey.type();
        long time = System.currentTimeMillis();
        int[] k = new int[1];
        float[] h = new float[1];
        for (int cluster=0;cluster<np;cluster++) {
            hist.get(cluster, 0, h);
            int number = (int)h[0];
            // Each cluster's pixels are copied into a one-row image of exactly that size and
            // processed again one level deeper.
            Mat newMat = Mat.zeros(1, number, type);
            Mat newMatGrey = Mat.zeros(1, number, greyType);
            int idx = 0;
            for (int y = 0; y < dstRows; y++) {
                for (int x = 0; x < dstCols; x++) {
                    labels.get(y + x * dstRows, 0, k);
                    if (k[0] == cluster) {
                        byte[] rgb1 = new byte[3];
                        mat.get(y, x, rgb1);
                        newMat.put(0, idx, rgb1);
                        rgb1 = new byte[1];
                        matGrey.get(y, x, rgb1);
                        newMatGrey.put(0, idx, rgb1);
                        idx++;
                    }
                }
            }
            List<ColorSegment> col = extractColors(newMat, newMatGrey, iteration + 1);
            if (col != null && !col.isEmpty())
                colors.addAll(
                        col);
        }
        Diagnostics.log(Log.WARN, "ImageProcessing", "Time to extract 3 " + (System.currentTimeMillis() - time) + "ms");
        return colors;
    }

    /**
     * Get the image data into an average RGB
     * @param bm
     * @return
     */
    public static int[] averageRgb(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int pixels[] = new int[width*height];
        bm.getPixels(pixels,0,width,0,0,width,height);
        // long sums hold the totals of large bitmaps. The division truncates, so a mean of 127.9
        // becomes 127.
        long r=0,g=0,b=0;
        for (int p:pixels) {
            r=r+Color.red(p);
            g=g+Color.green(p);
            b=b+Color.blue(p);
        }
       return new int[] {(int)(r/pixels.length),(int)(g/pixels.length),(int)(b/pixels.length)} ;
    }
}
