// Stand-in for Embeddium's quad facings: the six block faces plus unassigned (faces no side).
package me.jellysquid.mods.sodium.client.model.quad.properties;

public enum ModelQuadFacing {
    UP,
    DOWN,
    EAST,
    WEST,
    SOUTH,
    NORTH,
    UNASSIGNED;

    public static final ModelQuadFacing[] DIRECTIONS = {UP, DOWN, EAST, WEST, SOUTH, NORTH};
}
