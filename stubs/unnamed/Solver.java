package unnamed;

/**
 * Stand-in for the ConstraintLayout solver's Rectangle (a widget's head rectangle, which
 * Guideline makes and drops): an x, y, width and height.
 */
public class Solver {
    public int x;
    public int y;
    public int width;
    public int height;
}
