// Stand-in for Flywheel's per-level value maps: every live map is listed in allMaps so a level can be dropped from all of them.
package com.jozufozu.flywheel.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.LevelAccessor;

public class WorldAttached<T> {
    static List<WeakReference<Map<LevelAccessor, ?>>> allMaps = new ArrayList<>();

    /**
     * Keys a plain HashMap, so each level stays strongly held until invalidateWorld removes it;
     * Create's WorldAttached, which this imitates, keys a WeakHashMap so an unreferenced level can
     * drop out by itself.
     */
    private final Map<LevelAccessor, T> attached = new HashMap<>();
    private final Function<LevelAccessor, T> factory;

    public WorldAttached(Function<LevelAccessor, T> factory) {
        this.factory = factory;
        allMaps.add(new WeakReference<>(this.attached));
    }

    public T get(LevelAccessor world) {
        return this.attached.computeIfAbsent(world, this.factory);
    }

    public static void invalidateWorld(LevelAccessor world) {
        Iterator<WeakReference<Map<LevelAccessor, ?>>> iterator = allMaps.iterator();
        while (iterator.hasNext()) {
            Map<LevelAccessor, ?> map = iterator.next().get();
            if (map == null) {
                iterator.remove();
            } else {
                map.remove(world);
            }
        }
    }
}
