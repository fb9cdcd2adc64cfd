/*
 * Stand-in for HoloGraphLibrary's com.echo.holographlibrary.PieSlice (not served on Maven Central).
 * One slice of a PieGraph: its colour and its value (a share of the sum of all slices).
 */
package com.echo.holographlibrary;

public class PieSlice {
    public int color;
    public float value;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
