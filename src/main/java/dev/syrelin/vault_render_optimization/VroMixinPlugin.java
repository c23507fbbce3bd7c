/*
 * Mixin asks shouldApplyMixin about each mixin in the config, and the answer depends only on the
 * mixin's simple class name. The two ChunkGraphInfo mixins are matched against a layout detected
 * once from the installed class file's bytes and cached in chunkGraphTarget. Every other mixin
 * applies unless VaultUpstreamFixes reports its fix as already present, given classBytes as the
 * way to read class files. The remaining hooks do nothing, and the null returns leave the refmap
 * and extra mixin list to Mixin's defaults.
 */
package dev.syrelin.vault_render_optimization;

import dev.syrelin.vault_render_optimization.client.render.ChunkGraphVisibilityTarget;
import dev.syrelin.vault_render_optimization.util.VaultUpstreamFixes;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies exactly one of the two ChunkGraphInfo mixins, the one matching the installed class, and
 * skips mixins whose fix the installed Vault Hunters already carries.
 */
public class VroMixinPlugin implements IMixinConfigPlugin {
    /**
     * Null until the first ChunkGraphInfo mixin is asked about, then holds the detected layout for
     * every later call.
     */
    private ChunkGraphVisibilityTarget.Target chunkGraphTarget;

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The text after the last dot, e.g. "a.b.EmbeddiumChunkGraphInfoMixin" gives
        // "EmbeddiumChunkGraphInfoMixin"; a name with no dot gives lastIndexOf -1, so the whole
        // name is used.
        String simpleName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        if (simpleName.equals("EmbeddiumChunkGraphInfoMixin")) {
            return chunkGraphTarget() == ChunkGraphVisibilityTarget.Target.DIRECTION;
        }
        if (simpleName.equals("EmbeddiumChunkGraphInfoOrdinalMixin")) {
            return chunkGraphTarget() == ChunkGraphVisibilityTarget.Target.ORDINAL;
        }
        // The method reference lets the check read only the class files it needs.
        return !VaultUpstreamFixes.absorbed(simpleName, VroMixinPlugin::classBytes);
    }

    private ChunkGraphVisibilityTarget.Target chunkGraphTarget() {
        // Detection reads the class file once; both chunk graph mixins then compare against the
        // same cached result.
        if (chunkGraphTarget == null) {
            chunkGraphTarget = ChunkGraphVisibilityTarget.detect(
                    classBytes(ChunkGraphVisibilityTarget.CHUNK_GRAPH_INFO_CLASS));
        }
        return chunkGraphTarget;
    }

    private static byte[] classBytes(String resource) {
        try (InputStream in = VroMixinPlugin.class.getClassLoader().getResourceAsStream(resource)) {
            // Yields null both for a missing resource and for a failed read, so the detectors
            // receive null rather than an exception.
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
