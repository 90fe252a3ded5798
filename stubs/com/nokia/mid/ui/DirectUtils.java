// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Its DirectGraphics fills
// a polygon on a MIDP Graphics: each pixel row inside the polygon (even-odd rule, pixel centres)
// is drawn with drawRGB and processAlpha, so the colour's alpha is honoured.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                    int nPoints, int argbColor) {
                int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    top = Math.min(top, yPoints[i] + yOffset);
                    bottom = Math.max(bottom, yPoints[i] + yOffset);
                }
                int[] crossings = new int[nPoints];
                for (int y = top; y < bottom; y++) {
                    double centre = y + 0.5;
                    int count = 0;
                    for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                        double yi = yPoints[i] + yOffset, yj = yPoints[j] + yOffset;
                        if ((yi <= centre) != (yj <= centre)) {
                            double xi = xPoints[i] + xOffset, xj = xPoints[j] + xOffset;
                            double x = xi + (centre - yi) * (xj - xi) / (yj - yi);
                            crossings[count++] = (int) Math.ceil(x - 0.5);
                        }
                    }
                    java.util.Arrays.sort(crossings, 0, count);
                    for (int k = 0; k + 1 < count; k += 2) {
                        int width = crossings[k + 1] - crossings[k];
                        if (width <= 0) continue;
                        int[] row = new int[width];
                        java.util.Arrays.fill(row, argbColor);
                        g.drawRGB(row, 0, width, crossings[k], y, width, 1, true);
                    }
                }
            }
        };
    }
}
