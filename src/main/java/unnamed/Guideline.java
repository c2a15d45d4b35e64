/*
 * Constraint-layout widget for a guideline that exposes one anchor, chosen by orientation, and
 * places it in its parent by a begin offset, an end offset or a percent. The setters keep these
 * three modes exclusive, with -1 meaning unset, and setOrientation swaps the exposed anchor and
 * rebuilds B and A around it. The two a(...) overloads turn the active mode into constraints
 * against the parent's edges, and c(ConstraintSystem) applies the value the system gives for the
 * anchor.
 */
package unnamed;

import android.support.constraint.solver.SolverVariable;
import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

/**
 * A utility guideline widget class for constraint layout
 */
public class Guideline extends ConstraintWidget {

    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * -1 marks a mode as unset; the setters leave at most one of percent, beginOffset and
     * endOffset set at a time.
     */
    public float percent = -1;
    public int beginOffset = -1;
    public int endOffset = -1;

    /**
     * Starts as t, matching the HORIZONTAL default orientation; setOrientation swaps it.
     */
    public ConstraintAnchor anchor = t;
    public int orientation = HORIZONTAL;
    public boolean isOpposite = false;

    /**
     * Fills B with only the anchor and every slot of A with that same anchor.
     */
    public Guideline() {
        new Solver();
        B.clear();
        B.add(anchor);
        int len = A.length;
        for (int i = 0; i < len; i++) {
            A[i] = anchor;
        }

    }

    @Override
    public ArrayList<ConstraintAnchor> c() {
        return B;
    }

    @Override
    public boolean b() {
        return true;
    }


    /**
     * Get the orientation of the guideline
     *
     * @return Get whether the guideline is horizontal or vertical
     */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public ConstraintAnchor a(ConstraintAnchor.Type type) {
        // Only anchor types on the guideline's own axis return the anchor. LEFT or RIGHT on a
        // horizontal guideline, or TOP or BOTTOM on a vertical one, break out and reach the
        // AssertionError below, while BASELINE, the centers and NONE return null.
        switch (type) {
            case LEFT:
            case RIGHT: {
                if (orientation == VERTICAL) {
                    return anchor;
                }
                break;
            }
            case TOP:
            case BOTTOM: {
                if (orientation == HORIZONTAL) {
                    return anchor;
                }
                break;
            }
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE: {
                return null;
            }
        }
        throw new AssertionError(type.name());
    }

    /**
     * Sets the percent of which this guideline is positioned relative to its container.
     */
    public void setPercent(float ratio) {
        // Any ratio above -1 is accepted and clears both offsets; e.g. after setBeginOffset(20),
        // setPercent(0.5f) leaves percent 0.5 and both offsets -1. A value of -1 or lower changes
        // nothing.
        if (ratio > -1) {
            this.percent = ratio;
            this.beginOffset = -1;
            this.endOffset = -1;
        }
    }

    /**
     * Sets the offset from the start of the container.
     */
    public void setBeginOffset(int offset) {
        // Zero is a valid offset; negative values are ignored and leave the current mode in place.
        if (offset > -1) {
            this.percent = -1;
            this.beginOffset = offset;
            this.endOffset = -1;
        }
    }

    /**
     * Sets the offset from the end of the container.
     */
    public void setEndOffset(int offset) {
        if (offset > -1) {
            this.percent = -1;
            this.beginOffset = -1;
            this.endOffset = offset;
        }
    }


    /**
     * Sets whether this guideline is horizontal or vertical.
     */
    public void setOrientation(int orientation) {
        // An unchanged orientation returns early, keeping the current anchor and collections.
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        B.clear();
        // Any value other than VERTICAL selects t, so the anchor is chosen as for horizontal.
        if (this.orientation == VERTICAL) {
            anchor = s;
        } else {
            anchor = t;
        }
        B.add(anchor);
        int len = A.length;
        for (int i = 0; i < len; i++) {
            A[i] = anchor;
        }
    }

    @Override
    public void c(ConstraintSystem mSystem) {
        // Without a parent nothing is set.
        if (l() == null) {
            return;
        }
        // The same position goes to s(...) for a vertical guideline and to t(...) for a horizontal
        // one, and the other coordinate becomes 0.
        int position = mSystem.b(anchor);
        if (orientation == VERTICAL) {
            s(position);
            t(0);
            h(l().j());
            p(0);
            return;
        } else {
            s(0);
            t(position);
            p(l().t());
            h(0);
            return;
        }
    }

    @Override
    public void a(int type) {
        ConstraintWidget parent = l();
        if (parent == null) {
            return;
        }
        if (getOrientation() == VERTICAL) {
            t.d().a(1, parent.t.d(), 0);
            v.d().a(1, parent.t.d(), 0);
            // Begin offset is checked before end offset and then percent, so the first mode that
            // is set decides the constraints.
            if (beginOffset != -1) {
                s.d().a(1, parent.s.d(), beginOffset);
                u.d().a(1, parent.s.d(), beginOffset);
            } else if (endOffset != -1) {
                // The end offset is negated against the far edge: an endOffset of 16 gives -16.
                s.d().a(1, parent.u.d(), -endOffset);
                u.d().a(1, parent.u.d(), -endOffset);
            } else if (percent != -1 && parent.k() == DimensionBehaviour.FIXED) {
                // Only applied when the parent's behaviour is FIXED; the cast truncates, e.g.
                // parent.E 300 and percent 0.333 give 99.9, stored as 99.
                int distance = (int) (parent.E * percent);
                s.d().a(1, parent.s.d(), distance);
                u.d().a(1, parent.s.d(), distance);
            }
        } else {
            s.d().a(1, parent.s.d(), 0);
            u.d().a(1, parent.s.d(), 0);
            if (beginOffset != -1) {
                t.d().a(1, parent.t.d(), beginOffset);
                v.d().a(1, parent.t.d(), beginOffset);
            } else if (endOffset != -1) {
                t.d().a(1, parent.v.d(), -endOffset);
                v.d().a(1, parent.v.d(), -endOffset);
            } else if (percent != -1 && parent.r() == DimensionBehaviour.FIXED) {
                int distance = (int) (parent.F * percent);
                t.d().a(1, parent.t.d(), distance);
                v.d().a(1, parent.t.d(), distance);
            }
        }
    }

    @Override
    public void a(ConstraintSystem system) {
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) l();
        if (parent == null) {
            return;
        }
        ConstraintAnchor begin = parent.a(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor end = parent.a(ConstraintAnchor.Type.RIGHT);
        // p is true only when D is present and its entry at index 0 (vertical) or 1 (horizontal)
        // is WRAP_CONTENT; then extra constraints tie the far edge to the guideline.
        boolean p = D != null && D.C[0] == DimensionBehaviour.WRAP_CONTENT;
        // Horizontal guidelines use the parent's TOP and BOTTOM anchors instead of LEFT and RIGHT.
        if (orientation == HORIZONTAL) {
            begin = parent.a(ConstraintAnchor.Type.TOP);
            end = parent.a(ConstraintAnchor.Type.BOTTOM);
            p = D != null && D.C[1] == DimensionBehaviour.WRAP_CONTENT;
        }
        if (beginOffset != -1) {
            SolverVariable guideline = system.a(anchor);
            system.a(guideline, system.a(begin), beginOffset, 6);
            if (p) {
                system.b(system.a(end), guideline, 0, 5);
            }
        } else if (endOffset != -1) {
            SolverVariable guideline = system.a(anchor);
            SolverVariable endVariable = system.a(end);
            system.a(guideline, endVariable, -endOffset, 6);
            if (p) {
                system.b(guideline, system.a(begin), 0, 5);
                system.b(endVariable, guideline, 0, 5);
            }
        } else if (percent != -1) {
            // Percent mode passes the anchor, both edges, the ratio and isOpposite to
            // ConstraintSystem.a and adds the result as one constraint.
            system.a(ConstraintSystem.a(system, system.a(anchor), system.a(begin), system.a(end), percent, isOpposite));
        }
    }
}
