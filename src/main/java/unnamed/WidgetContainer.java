/*
 * ConstraintWidget that holds a list of child widgets and repeats several of its own calls on
 * them. E clears the list before calling super.E. I, a and b call the superclass first, then each
 * child; b passes the container's own p() and q() rather than its arguments. addChild first
 * detaches the widget from the container returned by its l(), then calls widget.a(this);
 * removeChild calls widget.a(null).
 */
package unnamed;

import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<ConstraintWidget>();

    public void E() {
        this.children.clear();
        super.E();
    }

    public void I() {
        super.I();
        // A null list ends the pass after super.I has run.
        if(this.children == null) {
            return;
        }
        int size = this.children.size();
        for(int i=0; i<size; i++) {
            ConstraintWidget widget = this.children.get(i);
            widget.b(this.h(), this.i());
            // WidgetContainer2 children get b(h(), i()) but not I; every other child gets both, in
            // that order.
            if(!(widget instanceof WidgetContainer2)) {
                widget.I();
            }
        }
    }

    public WidgetContainer2 getRootLayout() {
        ConstraintWidget constraintWidget = this.l();
        // Starts with this container if it is a WidgetContainer2, then follows l() until it
        // returns null. Each WidgetContainer2 met replaces the result, so the last one on the
        // chain wins, and null is returned when there is none.
        WidgetContainer2 constraints = this instanceof WidgetContainer2 ? ((WidgetContainer2)this) : null;
        while(true) {
            if(constraintWidget == null) {
                break;
            }
            ConstraintWidget parent = constraintWidget.l();
            if(constraintWidget instanceof WidgetContainer2 ) {
                constraints = ((WidgetContainer2)constraintWidget);
            }
            constraintWidget = parent;
        }
        return constraints;
    }

    public void updateHierarchy() {
        this.I();
        if(this.children == null) {
            return;
        }
        int size = this.children.size();
        for(int i=0; i<size; i++) {
            ConstraintWidget widget = this.children.get(i);
            if(widget instanceof WidgetContainer) {
                WidgetContainer constraints = (WidgetContainer)widget;
                constraints.updateHierarchy();
            }
        }
    }

    public void clearChildren() {
        this.children.clear();
    }

    public void a(SolverSystem solverVariableValues) {
        super.a(solverVariableValues);
        int size = this.children.size();
        for(int i=0; i<size; i++) {
            this.children.get(i).a(solverVariableValues);
        }
    }

    public void addChild(ConstraintWidget widget) {
        this.children.add(widget);
        if(widget.l() != null) {
            // Whatever widget.l() returns must be a WidgetContainer, or the cast throws
            // ClassCastException.
            WidgetContainer constraintWidgetContainer = (WidgetContainer)widget.l();
            constraintWidgetContainer.removeChild(widget);
        }
        widget.a(this);
    }

    public void removeChild(ConstraintWidget widget) {
        this.children.remove(widget);
        widget.a((ConstraintWidget)null);
    }

    public void b(int ax, int v) {
        super.b(ax, v);
        int size = this.children.size();
        for(int i=0; i<size; i++) {
            // Children get this container's p() and q(), read after super.b has run, not the ax
            // and v passed in.
            this.children.get(i).b(this.p(), this.q());
        }
    }
}
