package unnamed;

/**
 * One cell of a grid: the solution letter (from GameEngine) or the player's answer (in
 * ViewGrid.userAnswers, saved as JSON). A blocked cell holds ".". number is the cell's crossword
 * number, 0 when no word starts there. Plain fields and the default constructor keep it
 * Gson-friendly.
 */
public class Letter {

    public String value;
    public int number;
    public int rowNumber;
    public int lineNumber;

    public Letter() {
    }
}
