/*
 * Maps points inside a quadrilateral onto the unit square. from solves an 8x8 system for the
 * projective transform that sends unit-square corners (0,0), (1,0), (1,1), (0,1) to the given
 * corners in that order, then inverts its 3x3 matrix. map applies that inverse to give (u, v).
 * Both return null on degenerate input instead of throwing.
 */
package com.minefen.scp5ktacz.tablet.core;

public final class QuadMapper {
    /**
     * Row-major 3x3 inverse homography, already divided by its determinant.
     */
    private final double[] inverse;

    private QuadMapper(double[] inverse) {
        this.inverse = inverse;
    }

    public static QuadMapper from(double[][] corners) {
        if (corners == null || corners.length != 4) {
            return null;
        }
        // Each corner gives two rows of x(g u + h v + 1) = a u + b v + c and y(g u + h v + 1) = d
        // u + e v + f, rearranged. The ninth column holds x or y.
        final double[][] rows = new double[8][9];
        final double[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            if (corners[i] == null
                    || corners[i].length != 2
                    || !Double.isFinite(corners[i][0])
                    || !Double.isFinite(corners[i][1])) {
                return null;
            }
            final double u = uv[i][0];
            final double v = uv[i][1];
            final double x = corners[i][0];
            final double y = corners[i][1];
            rows[i * 2] = new double[] {u, v, 1, 0, 0, 0, -u * x, -v * x, x};
            rows[i * 2 + 1] = new double[] {0, 0, 0, u, v, 1, -u * y, -v * y, y};
        }
        // Gauss-Jordan elimination with partial pivoting. A near-zero pivot means the system has
        // no unique solution.
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int row = col + 1; row < 8; row++) {
                if (Math.abs(rows[row][col]) > Math.abs(rows[pivot][col])) {
                    pivot = row;
                }
            }
            if (Math.abs(rows[pivot][col]) < 1.0e-10) {
                return null;
            }
            final double[] tmp = rows[col];
            rows[col] = rows[pivot];
            rows[pivot] = tmp;
            final double divisor = rows[col][col];
            for (int j = col; j < 9; j++) {
                rows[col][j] /= divisor;
            }
            for (int row = 0; row < 8; row++) {
                if (row != col) {
                    final double f = rows[row][col];
                    for (int j = col; j < 9; j++) {
                        rows[row][j] -= f * rows[col][j];
                    }
                }
            }
        }
        // Column 8 now holds a..h of the forward matrix [[a,b,c],[d,e,f],[g,h,1]].
        final double a = rows[0][8];
        final double b = rows[1][8];
        final double c = rows[2][8];
        final double d = rows[3][8];
        final double e = rows[4][8];
        final double f = rows[5][8];
        final double g = rows[6][8];
        final double h = rows[7][8];
        // These are the adjugate entries. det expands along the first row using the cofactors
        // inv[0], inv[3] and inv[6].
        final double[] inv = {
            e - f * h, c * h - b, b * f - c * e,
            f * g - d, a - c * g, c * d - a * f,
            d * h - e * g, b * g - a * h, a * e - b * d
        };
        final double det = a * inv[0] + b * inv[3] + c * inv[6];
        if (!Double.isFinite(det) || Math.abs(det) < 1.0e-12) {
            return null;
        }
        for (int i = 0; i < inv.length; i++) {
            inv[i] /= det;
        }
        return new QuadMapper(inv);
    }

    /**
     * With the unit square as corners, the inverse is the identity, so map(0.5, 0.5, true) returns
     * (0.5, 0.5).
     */
    public double[] map(double x, double y, boolean requireInside) {
        final double w = inverse[6] * x + inverse[7] * y + inverse[8];
        // A near-zero homogeneous w means the point has no finite image.
        if (!Double.isFinite(w) || Math.abs(w) < 1.0e-12) {
            return null;
        }
        final double u = (inverse[0] * x + inverse[1] * y + inverse[2]) / w;
        final double v = (inverse[3] * x + inverse[4] * y + inverse[5]) / w;
        if (!Double.isFinite(u) || !Double.isFinite(v)) {
            return null;
        }
        // A tolerance of about 1e-6 lets points on the edges count as inside despite rounding.
        if (requireInside && (u < -1.0e-6 || u > 1.000001 || v < -1.0e-6 || v > 1.000001)) {
            return null;
        }
        return new double[] {u, v};
    }
}
