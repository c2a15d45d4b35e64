package unnamed;

/**
 * Keeps only the third and the last int arguments of its constructor.
 */
public class IntPair {

    public final int first;

    public final int second;

    /**
     * extraFlag is ignored along with the other extra arguments, and no argument is checked.
     */
    public IntPair(int extra1, int extra2, int first, int extra3, int extra4, boolean extraFlag, int second) {
        this.first = first;
        this.second = second;
    }
}
