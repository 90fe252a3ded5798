// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the call the
// program makes, a polygon filled in an ARGB colour.
package com.nokia.mid.ui;

public interface DirectGraphics {
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
            int argbColor);
}
