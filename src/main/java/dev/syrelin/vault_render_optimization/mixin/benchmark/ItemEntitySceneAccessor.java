/*
 * Mixin accessor that gives setters for ItemEntity's age and bobOffs fields. @Mutable allows the
 * final bobOffs field to be written.
 */
package dev.syrelin.vault_render_optimization.mixin.benchmark;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntitySceneAccessor {
    @Accessor("age")
    void vro$age(int age);

    @Mutable
    @Accessor("bobOffs")
    void vro$bobOffset(float bobOffs);
}
