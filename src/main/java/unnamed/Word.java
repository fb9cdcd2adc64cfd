package unnamed;

import com.solsavel.cw.crossword.core.view.ViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * One word of the grid as read from grid_content; ViewGrid attaches the cells it covers, in
 * order. The cell list is transient, so Gson reads only the word's own fields.
 */
public class Word {

    public int number;
    public String direction;
    public String word;
    public String hint;
    public String wordLengths;

    private transient List<ViewCell> cells = new ArrayList<ViewCell>();

    public void addViewCell(ViewCell viewCell) {
        this.cells.add(viewCell);
    }

    public List<ViewCell> getAllCells() {
        return this.cells;
    }

    public void updateView() {
        for (ViewCell viewCell : this.cells)
            viewCell.refresh();
    }

    public void setWordCellsColor(int color) {
        for (ViewCell viewCell : this.cells)
            viewCell.setCellBackgroundColor(color);
    }

    public boolean isAllCellsFilled() {
        for (ViewCell viewCell : this.cells) {
            if (!viewCell.isFilled())
                return false;
        }
        return true;
    }

    public boolean isAllCellsCorrectFilled() {
        for (ViewCell viewCell : this.cells) {
            if (!viewCell.isCorrect())
                return false;
        }
        return true;
    }
}
