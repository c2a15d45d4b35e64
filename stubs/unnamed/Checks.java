package unnamed;

/**
 * Stand-in for the Play services Preconditions helper under a second shrunk name: the same
 * checkNotNull as Preconditions (inherited).
 */
public class Checks extends Preconditions {
}
