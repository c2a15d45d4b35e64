/*
 * Keeps place, size and offsets in plain fields that the setters and getters touch directly.
 * a(ConstraintSystem) hands each of the four side anchors to the solver, and c(ConstraintSystem)
 * reads their values back as x, y, width and height.
 */
package android.support.constraint.solver.widgets;

import java.util.ArrayList;

import unnamed.ConstraintSystem;
import unnamed.SolverSystem;

/**
 * Stand-in for the ConstraintLayout solver's ConstraintWidget under the shrunk member names the
 * app's copies (Guideline, WidgetContainer) use (the solver is kept off the class path, see
 * ConstraintLayout). A widget: its four side anchors s/t/u/v (left, top, right, bottom), anchor
 * lists A and B, dimension behaviours C, parent D, width E and height F, place, offset and draw
 * position; its variables go to the plain solver unnamed.ConstraintSystem.
 */
public class ConstraintWidget {

    public enum DimensionBehaviour { FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT }

    public ConstraintAnchor s = new ConstraintAnchor(this, ConstraintAnchor.Type.LEFT);
    public ConstraintAnchor t = new ConstraintAnchor(this, ConstraintAnchor.Type.TOP);
    public ConstraintAnchor u = new ConstraintAnchor(this, ConstraintAnchor.Type.RIGHT);
    public ConstraintAnchor v = new ConstraintAnchor(this, ConstraintAnchor.Type.BOTTOM);
    public ConstraintAnchor[] A = {s, u, t, v};
    public ArrayList<ConstraintAnchor> B = new ArrayList<ConstraintAnchor>();
    public DimensionBehaviour[] C = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    public ConstraintWidget D;
    public int E;
    public int F;
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
    public int drawX;
    public int drawY;

    public ConstraintWidget() {
        B.add(s);
        B.add(t);
        B.add(u);
        B.add(v);
    }

    /** getAnchors */
    public ArrayList<ConstraintAnchor> c() {
        return B;
    }

    /** allowedInBarrier */
    public boolean b() {
        return true;
    }

    /** getAnchor */
    public ConstraintAnchor a(ConstraintAnchor.Type type) {
        switch (type) {
            case LEFT:
                return s;
            case TOP:
                return t;
            case RIGHT:
                return u;
            case BOTTOM:
                return v;
            // BASELINE and the CENTER types give null here; the library returns a real anchor for
            // each.
            default:
                return null;
        }
    }

    /** updateFromSolver: place and size from the solved anchor variables. */
    public void c(ConstraintSystem system) {
        x = system.b(s);
        y = system.b(t);
        E = system.b(u) - x;
        F = system.b(v) - y;
    }

    /** analyze: a plain widget has no direct-resolution dependencies of its own. */
    public void a(int optimizationLevel) {
    }

    /** addToSolver: makes the variables of the four sides. */
    public void a(ConstraintSystem system) {
        for (ConstraintAnchor anchor : B) {
            system.a(anchor);
        }
    }

    /** getParent */
    public ConstraintWidget l() {
        return D;
    }

    /** setParent */
    public void a(ConstraintWidget parent) {
        D = parent;
    }

    /** setX */
    public void s(int x) {
        this.x = x;
    }

    /** setY */
    public void t(int y) {
        this.y = y;
    }

    /** setWidth */
    public void p(int width) {
        E = width;
    }

    /** setHeight */
    public void h(int height) {
        F = height;
    }

    /** getWidth */
    public int t() {
        return E;
    }

    /** getHeight */
    public int j() {
        return F;
    }

    /** getHorizontalDimensionBehaviour */
    public DimensionBehaviour k() {
        return C[0];
    }

    /** getVerticalDimensionBehaviour */
    public DimensionBehaviour r() {
        return C[1];
    }

    /** reset */
    public void E() {
        for (ConstraintAnchor anchor : B) {
            anchor.variable = null;
        }
        D = null;
        E = 0;
        F = 0;
        x = 0;
        y = 0;
        offsetX = 0;
        offsetY = 0;
        drawX = 0;
        drawY = 0;
        C[0] = DimensionBehaviour.FIXED;
        C[1] = DimensionBehaviour.FIXED;
    }

    /** updateDrawPosition */
    public void I() {
        drawX = x;
        drawY = y;
    }

    /** setOffset */
    public void b(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** getDrawX */
    public int h() {
        return drawX + offsetX;
    }

    /** getDrawY */
    public int i() {
        return drawY + offsetY;
    }

    /** getRootX */
    public int p() {
        return x + offsetX;
    }

    /** getRootY */
    public int q() {
        return y + offsetY;
    }

    /** resetSolverVariables: the anchors get new variables from the next solve. */
    public void a(SolverSystem cache) {
        for (ConstraintAnchor anchor : B) {
            anchor.variable = null;
        }
    }
}
