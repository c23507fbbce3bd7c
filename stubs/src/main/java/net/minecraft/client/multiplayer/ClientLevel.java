// Stand-in for Minecraft's client level: its entities, ticking, loaded chunks and stored block light.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** How often block light was looked up. */
    public int lightLookups;
    private final List<Entity> entities = new ArrayList<>();
    private final Long2IntOpenHashMap light = new Long2IntOpenHashMap();
    private final LongOpenHashSet loadedChunks = new LongOpenHashSet();

    public ClientLevel() {
        super(true);
    }

    /** One game tick: time advances and every entity ticks. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            entity.tick();
        }
    }

    public void m_104627_(int id, Entity entity) {
        entity.m_20234_(id);
        entity.f_19853_ = this;
        entities.add(entity);
    }

    /**
     * The reason is ignored and the entity is only dropped from the list; Minecraft also marks the
     * entity removed with that reason.
     */
    public void m_171642_(int id, Entity.RemovalReason reason) {
        entities.removeIf(entity -> entity.m_19879_() == id);
    }

    public List<Entity> entitiesForRendering() {
        return entities;
    }

    /** Stores packed light for a block and loads its chunk. */
    public void setLight(BlockPos pos, int packedLight) {
        loadedChunks.add(chunkKey(pos));
        light.put(BlockPos.m_121882_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), packedLight);
    }

    public int getLight(BlockPos pos) {
        lightLookups++;
        return light.get(BlockPos.m_121882_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }

    public boolean m_46805_(BlockPos pos) {
        return loadedChunks.contains(chunkKey(pos));
    }

    private static long chunkKey(BlockPos pos) {
        return (long) (pos.m_123341_() >> 4) << 32 | (pos.m_123343_() >> 4) & 0xFFFFFFFFL;
    }
}
