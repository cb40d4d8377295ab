/*
 * Blurs a mutable copy of a bitmap with a stack blur and leaves the input bitmap unchanged. Each
 * output channel is a weighted average over 2·radius+1 neighbours, with weights rising linearly to
 * radius+1 at the centre. Edge pixels are repeated past the borders, and alpha is kept. A radius
 * of 0 or less returns null.
 */
package com.belroto.partnerkukuli.utils.image;

import android.graphics.Bitmap;

public class FastBlur {
    // Stack blur: a horizontal pass into the channel arrays, then a vertical pass back into the pixels.
    public static Bitmap blurImage(Bitmap bitmap, int radius) {
        // The copy is made before the radius check, so a radius of 0 or less still pays for the
        // copy and then discards it.
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        if (radius <= 0) {
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        // ARGB ints in row-major order; pixel (x, y) is at index y·width+x.
        int[] pixels = new int[(width * height)];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int pixelCount = width * height;
        // The window length: radius 3 gives 7 taps.
        int div = (radius + radius) + 1;
        int[] red = new int[pixelCount];
        int[] green = new int[pixelCount];
        int[] blue = new int[pixelCount];
        // Caches the clamped index of the pixel entering the window. It is filled on the first row
        // (or first column in the vertical pass) and reused for the rest.
        int[] minIndex = new int[Math.max(width, height)];
        // divSum = (radius+1)², the sum of the triangular weights. For radius 3:
        // (8>>1)²=16=1+2+3+4+3+2+1. The largest weighted sum is 255·16=4080, below 16·256=4096, so
        // divTable, where divTable[i]=i/16, turns any sum straight into an average.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        int[] divTable = new int[(divSum * 256)];
        for (int i = 0; i < divSum * 256; i++) {
            divTable[i] = i / divSum;
        }
        // A ring buffer holding the RGB of every pixel currently in the window; stackPointer marks
        // the centre.
        int[][] stack = new int[div][3];
        int radiusPlusOne = radius + 1;
        int rowOffset = 0;
        int index = 0;
        for (int y = 0; y < height; y++) {
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            // Seeds the window around x=0. Offsets below 0 clamp to column 0, so the left edge
            // pixel repeats. Pixels right of centre go into the in-sums; the centre and the left
            // side go into the out-sums.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[Math.min(widthMax, Math.max(i, 0)) + index];
                int[] entry = stack[i + radius];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(i);
                rSum += entry[0] * weight;
                gSum += entry[1] * weight;
                bSum += entry[2] * weight;
                if (i > 0) {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                } else {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            // Each step writes the average and then slides the window. Subtracting outSum lowers
            // every left-side weight by one. The oldest entry is replaced by the entering pixel,
            // and adding inSum raises the right side. The entry that becomes the centre then moves
            // from the in-sums to the out-sums.
            for (int x = 0; x < width; x++) {
                red[index] = divTable[rSum];
                green[index] = divTable[gSum];
                blue[index] = divTable[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                rOutSum -= entry[0];
                gOutSum -= entry[1];
                bOutSum -= entry[2];
                if (y == 0) {
                    // The entering column is clamped to the last column; for example radius 2,
                    // width 5, x=3 gives min(6, 4)=4.
                    minIndex[x] = Math.min(x + radius + 1, widthMax);
                }
                int pixel = pixels[minIndex[x] + rowOffset];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                rInSum += entry[0];
                gInSum += entry[1];
                bInSum += entry[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                rOutSum += entry[0];
                gOutSum += entry[1];
                bOutSum += entry[2];
                rInSum -= entry[0];
                gInSum -= entry[1];
                bInSum -= entry[2];
                index++;
            }
            rowOffset += width;
        }
        for (int x = 0; x < width; x++) {
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            // The vertical pass reads the horizontal results, not the original pixels. rowStart
            // begins radius rows above the top, and max(0, …) repeats row 0 for those taps.
            int rowStart = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                int position = Math.max(0, rowStart) + x;
                int[] entry = stack[i + radius];
                entry[0] = red[position];
                entry[1] = green[position];
                entry[2] = blue[position];
                int weight = radiusPlusOne - Math.abs(i);
                rSum += red[position] * weight;
                gSum += green[position] * weight;
                bSum += blue[position] * weight;
                if (i > 0) {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                } else {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }
                // Stops advancing at the last row, so images shorter than the window repeat the
                // bottom row.
                if (i < heightMax) {
                    rowStart += width;
                }
            }
            int stackPointer = radius;
            int position = x;
            for (int y = 0; y < height; y++) {
                // Keep the original alpha channel.
                pixels[position] = (0xff000000 & pixels[position]) | (divTable[rSum] << 16)
                        | (divTable[gSum] << 8) | divTable[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                rOutSum -= entry[0];
                gOutSum -= entry[1];
                bOutSum -= entry[2];
                if (x == 0) {
                    // Unlike the horizontal pass, this stores a row offset (row times width), so
                    // adding x gives the source index.
                    minIndex[y] = Math.min(y + radiusPlusOne, heightMax) * width;
                }
                int source = minIndex[y] + x;
                entry[0] = red[source];
                entry[1] = green[source];
                entry[2] = blue[source];
                rInSum += entry[0];
                gInSum += entry[1];
                bInSum += entry[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                rOutSum += entry[0];
                gOutSum += entry[1];
                bOutSum += entry[2];
                rInSum -= entry[0];
                gInSum -= entry[1];
                bInSum -= entry[2];
                position += width;
            }
        }
        // The blurred ints are written back into the copy; the caller's bitmap never changes.
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }
}
