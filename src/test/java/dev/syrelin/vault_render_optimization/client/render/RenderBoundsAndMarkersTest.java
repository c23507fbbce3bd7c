/*
 * Checks render bounding boxes of block entities and the marker flag of the game test debug
 * renderer. The box is the block state's collision shape moved to the entity's position. It is
 * cached until the state or level changes, and recomputed on every call when
 * blockEntityRenderBoundsCache is off. Some blocks get fixed or infinite boxes, and shulker boxes
 * and moving pistons skip the cache. The flag is a shared static, so the test that clears it
 * restores it in a finally block.
 */
package dev.syrelin.vault_render_optimization.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraft.client.renderer.debug.GameTestDebugRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.extensions.IForgeBlockEntity;

import org.junit.jupiter.api.Test;

class RenderBoundsAndMarkersTest {

    private static final BlockPos POS = new BlockPos(5, 0, 5);

    /**
     * A half-height shape makes computed bounds distinct from a full block, and each call gives a
     * new state whose collisionShapeQueries count starts fresh.
     */
    private static BlockState slab() {
        return new BlockState(new Block(), new VoxelShape(new AABB(0, 0, 0, 1, 0.5, 1)));
    }

    @Test
    void renderBoundsAreCachedUntilStateOrLevelChanges() {
        BlockState state = slab();
        BlockEntity entity = new BlockEntity(POS, state);
        AABB bounds = entity.getRenderBoundingBox();
        // The shape 0..1 x 0..0.5 x 0..1 shifted by POS (5, 0, 5) gives 5..6 x 0..0.5 x 5..6.
        assertEquals(new AABB(5, 0, 5, 6, 0.5, 6), bounds);
        assertSame(bounds, entity.getRenderBoundingBox());
        assertEquals(1, state.collisionShapeQueries);

        BlockState other = slab();
        entity.setBlockState(other);
        assertNotSame(bounds, entity.getRenderBoundingBox());
        // Changing the level also drops the cache. The call after setBlockState queried once, the
        // first call after setLevel queries again and the second hits the cache, so the count is
        // 2.
        entity.setLevel(new Level(true));
        entity.getRenderBoundingBox();
        entity.getRenderBoundingBox();
        assertEquals(2, other.collisionShapeQueries);

        try {
            ClientOptimizationConfig.blockEntityRenderBoundsCache = false;
            entity.getRenderBoundingBox();
            entity.getRenderBoundingBox();
            // With caching off both calls query the shape, taking the count from 2 to 4.
            assertEquals(4, other.collisionShapeQueries);
        } finally {
            ClientOptimizationConfig.blockEntityRenderBoundsCache = true;
        }
    }

    @Test
    void renderBoundsRules() {
        AABB chestBox = new AABB(4, 0, 4, 7, 2, 7);
        // These two blocks get a box reaching one block out on each horizontal side and two blocks
        // high, without consulting their null shape.
        assertEquals(chestBox, new BlockEntity(POS, new BlockState(Blocks.f_50087_, null)).getRenderBoundingBox());
        assertEquals(chestBox, new BlockEntity(POS, new BlockState(Blocks.f_50325_, null)).getRenderBoundingBox());
        // A shape with no box gives the very same INFINITE_EXTENT_AABB constant.
        assertSame(IForgeBlockEntity.INFINITE_EXTENT_AABB,
                new BlockEntity(POS, new BlockState(new Block(), new VoxelShape(null))).getRenderBoundingBox());

        BlockState shulker = slab();
        BlockEntity box = new ShulkerBoxBlockEntity(POS, shulker);
        box.getRenderBoundingBox();
        box.getRenderBoundingBox();
        // Shulker boxes bypass the cache: two calls make two queries.
        assertEquals(2, shulker.collisionShapeQueries);
        BlockState moving = slab();
        BlockEntity piston = new PistonMovingBlockEntity(POS, moving);
        piston.getRenderBoundingBox();
        piston.getRenderBoundingBox();
        assertEquals(2, moving.collisionShapeQueries);
    }

    @Test
    void gameTestMarkersAreReported() {
        GameTestDebugRenderer renderer = new GameTestDebugRenderer();
        assertFalse(((GameTestMarkerState) renderer).vro$hasGameTestMarkers());
        renderer.addMarker(POS, 0xFF00FF00, "test", 1000);
        assertTrue(((GameTestMarkerState) renderer).vro$hasGameTestMarkers());
    }
}
