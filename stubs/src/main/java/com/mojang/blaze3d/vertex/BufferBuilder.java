// Stand-in for Minecraft's buffer builder: collects the vertices of one draw between begin and end.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat format;
    private boolean building;
    private float x;
    private float y;
    private float z;
    private int color = -1;
    private float u;
    private float v;

    /**
     * The capacity is ignored here; Minecraft's builder allocates its initial byte buffer with
     * that size.
     */
    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.building = true;
        this.format = format;
        this.vertices.clear();
    }

    public boolean m_85732_() {
        return building;
    }

    public void m_85721_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
    }

    public void m_85730_() {
        building = false;
        vertices.clear();
    }

    public VertexFormat format() {
        return format;
    }

    /** Hands over the vertices of an ended buffer and empties it. */
    public List<Vertex> takeVertices() {
        if (building) {
            throw new IllegalStateException("Not ended!");
        }
        List<Vertex> taken = List.copyOf(vertices);
        vertices.clear();
        return taken;
    }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public void m_5752_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        vertices.add(new Vertex(x, y, z, color, u, v));
        color = -1;
        u = 0.0F;
        v = 0.0F;
    }

    /** One finished vertex; colour as ARGB. */
    public record Vertex(float x, float y, float z, int color, float u, float v) {
    }
}
