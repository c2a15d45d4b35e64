/*
 * Axis-aligned rectangle with a precomputed center and tests for points and other rectangles:
 * containment counts the border, intersection does not.
 */
package unnamed;

public class Rect2 {
	public  final double minX;
	public  final double maxX;
	public  final double minY;
	public  final double maxY;

	public  final double centerX;
	public  final double centerY;

	/**
	 * Arguments come as minX, maxX, minY, maxY, not as corner pairs, and nothing checks that min
	 * <= max; for example, x from 0 to 10 gives centerX 5.
	 */
	public Rect2(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.centerX = (this.minX + this.maxX) / 2;
		this.centerY = (this.minY + this.maxY) / 2;
	}

	public boolean contains(double x, double y) {
		return ((this.minX <= x) && (x <= this.maxX) && (this.minY <= y)
				&& (y <= this.maxY));
	}

	public boolean containsRect(Rect2 r) {
		return ((r.minX >= this.minX) && (r.maxX <= this.maxX)
				&& (r.minY >= this.minY) && (r.maxY <= this.maxY));
	}

	public boolean containsPoint(LegacyPointBase p) {
		return this.contains(p.x, p.y);
	}
	
	/**
	 * Takes the other rectangle as minX, maxX, minY, maxY; the strict comparisons mean that ranges
	 * 0..10 and 10..20, which only touch, do not intersect.
	 */
	public boolean intersects(double px, double pX, double py, double pY) {
	    return (px < this.maxX && this.minX < pX
	            && py < this.maxY && this.minY < pY);
	}

	public boolean intersects(Rect2 r2) {
	    return (r2.minX < this.maxX && this.minX < r2.maxX
	            && r2.minY < this.maxY && this.minY < r2.maxY);
	}
}
