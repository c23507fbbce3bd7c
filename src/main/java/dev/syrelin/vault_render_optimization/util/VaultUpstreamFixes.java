/*
 * Decides whether a mixin's fix is already in a Vault class by searching that class's raw bytes
 * for a marker string. absorbed looks up the marker by the mixin's simple name, asks the caller's
 * function for the bytes at the marker's class path, and hands them to presentIn.
 */
package dev.syrelin.vault_render_optimization.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

/**
 * Markers for upstream-fix mixins: when a marker's text is present in the given
 * Vault class bytes, the fix is considered absorbed upstream.
 */
public final class VaultUpstreamFixes {
    public record Marker(String vaultClass, String text) {
        boolean presentIn(byte[] classBytes) {
            // ISO-8859-1 maps each byte to exactly one char, so any bytes decode without
            // replacement and ASCII marker text matches as a substring; null bytes give false.
            return classBytes != null
                    && new String(classBytes, StandardCharsets.ISO_8859_1).contains(text);
        }
    }

    public static final Map<String, Marker> MARKERS = Map.of(
            "VaultEventMixin",
            new Marker("iskallia/vault/core/event/Event.class", "orderedListeners"),
            "ClientAbilityDataMixin",
            new Marker("iskallia/vault/client/data/ClientAbilityData.class", "learnedAbilitiesOutdated"),
            "ToolItemRendererMixin",
            new Marker("iskallia/vault/item/render/ToolItemRenderer.class", "HEAD_MODELS"),
            "VaultArmorItemMixin",
            new Marker("iskallia/vault/item/gear/VaultArmorItem.class", "cachedArmourTexture"),
            "VaultArmorRenderPropertiesMixin",
            new Marker("iskallia/vault/gear/renderer/VaultArmorRenderProperties.class", "layerFactoryFor"),
            "ISpawnerRendererMixin",
            new Marker("iskallia/vault/mixin/MixinSpawnerBlockRenderer.class", "cullLikeEveryOtherBlockEntity"),
            "EmptyItemStackEntityReferenceMixin",
            new Marker("iskallia/vault/mixin/MixinItemStack.class", "keepEmptyStacksFreeOfEntityLinks"));

    private VaultUpstreamFixes() {
    }

    public static boolean absorbed(String mixinSimpleName, Function<String, byte[]> vaultClassBytes) {
        Marker marker = MARKERS.get(mixinSimpleName);
        // Unknown mixin names return false before the byte-loading function is ever called.
        return marker != null && marker.presentIn(vaultClassBytes.apply(marker.vaultClass()));
    }
}
