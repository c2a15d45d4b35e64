/*
 * Stores the link only; nothing here resolves a position.
 */
package android.support.constraint.solver.widgets;

/**
 * Stand-in for the ConstraintLayout solver's ResolutionAnchor (the direct-resolution node of an
 * anchor; the solver is kept off the class path, see ConstraintLayout): a(type, target, offset)
 * records that this anchor sits at target plus offset.
 */
public class ResolutionAnchor {
    public final ConstraintAnchor anchor;
    public int type;
    public ResolutionAnchor target;
    public int offset;

    public ResolutionAnchor(ConstraintAnchor anchor) {
        this.anchor = anchor;
    }

    public void a(int type, ResolutionAnchor target, int offset) {
        this.type = type;
        this.target = target;
        this.offset = offset;
    }
}
