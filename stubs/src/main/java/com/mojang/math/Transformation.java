// Stand-in for Minecraft's model transformation: a matrix, hashed by value.
package com.mojang.math;

import java.util.Objects;

public class Transformation {
    private final Matrix4f f_121078_;

    public Transformation(Matrix4f matrix) {
        this.f_121078_ = matrix;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Transformation t && Objects.equals(t.f_121078_, f_121078_);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(f_121078_);
    }
}
