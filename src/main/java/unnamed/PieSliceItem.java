package unnamed;

/**
 * One slice of a PieGraph: its colour and its value (a share of the sum of all slices).
 */
public class PieSliceItem {
    public int color;
    public float value;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
