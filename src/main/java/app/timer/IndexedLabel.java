/*
 * Holds an integer index with a text label, both set only by the constructor.
 */
package app.timer;

public class IndexedLabel {
    private int index;
    private String label;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public int getIndex() { return index; }
    public String getLabel() { return label; }
}
