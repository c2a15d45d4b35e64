/*
 * Position comes straight from the owner's x, y and size; baseline and centre types give 0.
 */
package android.support.constraint.solver.widgets;

import android.support.constraint.solver.SolverVariable;

/**
 * Stand-in for the ConstraintLayout solver's ConstraintAnchor (the solver is kept off the class
 * path, see ConstraintLayout): one side of a widget, its solver variable and its resolution node
 * (d(), shrunk from getResolutionNode).
 */
public class ConstraintAnchor {

    public enum Type { NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y }

    public final ConstraintWidget owner;
    public final Type type;
    public final ResolutionAnchor resolution = new ResolutionAnchor(this);
    public SolverVariable variable;

    public ConstraintAnchor(ConstraintWidget owner, Type type) {
        this.owner = owner;
        this.type = type;
    }

    public ResolutionAnchor d() {
        return resolution;
    }

    /** The anchor's position from its widget's place and size. */
    public int position() {
        switch (type) {
            case LEFT:
                return owner.x;
            case RIGHT:
                return owner.x + owner.E;
            case TOP:
                return owner.y;
            case BOTTOM:
                return owner.y + owner.F;
            default:
                return 0;
        }
    }
}
