// Stand-in for Minecraft's 4x4 float matrix: row-major values with value equality.
package com.mojang.math;

import java.util.Arrays;

public final class Matrix4f {
    private final float[] m = new float[16];

    public Matrix4f() {
    }

    public void setIdentity() {
        Arrays.fill(m, 0.0F);
        m[0] = m[5] = m[10] = m[15] = 1.0F;
    }

    /** Copies the other matrix into this one. */
    public void m_162210_(Matrix4f other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    public void multiplyWithTranslation(float x, float y, float z) {
        for (int r = 0; r < 4; r++) {
            m[r * 4 + 3] += m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z;
        }
    }

    public void scale(float x, float y, float z) {
        for (int r = 0; r < 4; r++) {
            m[r * 4] *= x;
            m[r * 4 + 1] *= y;
            m[r * 4 + 2] *= z;
        }
    }

    /** The point (x, y, z, 1) times this matrix, as x, y, z. */
    public float[] transform(float x, float y, float z) {
        float[] out = new float[3];
        for (int r = 0; r < 3; r++) {
            out[r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3];
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Matrix4f other && Arrays.equals(m, other.m);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(m);
    }
}
