/*
 * Uses ASM to scan the given class bytes. The outer visitor picks each updateCullingState overload
 * by descriptor, then hands back a method visitor that sets that overload's flag on a matching
 * GETFIELD. After the scan, the two flags are turned into a Target. The class holds no state, and
 * each detect call builds its own visitors.
 */
package dev.syrelin.vault_render_optimization.client.render;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Inspects the bytecode of the installed Sodium {@code ChunkGraphInfo} to find which
 * {@code updateCullingState} overload reads the {@code visibilityData} field.
 */
public final class ChunkGraphVisibilityTarget {

    /**
     * Classpath resource path of the scanned class, the same internal name as OWNER plus .class.
     */
    public static final String CHUNK_GRAPH_INFO_CLASS =
            "me/jellysquid/mods/sodium/client/render/chunk/graph/ChunkGraphInfo.class";

    public enum Target { DIRECTION, ORDINAL, NONE }

    private static final String OWNER =
            "me/jellysquid/mods/sodium/client/render/chunk/graph/ChunkGraphInfo";
    private static final String METHOD_NAME = "updateCullingState";
    private static final String DIRECTION_DESC = "(Lnet/minecraft/core/Direction;S)V";
    private static final String ORDINAL_DESC = "(IS)V";
    private static final String FIELD_NAME = "visibilityData";
    private static final String FIELD_DESC = "J";

    private ChunkGraphVisibilityTarget() {
    }

    /**
     * Returns {@link Target#ORDINAL} or {@link Target#DIRECTION} for the overload that reads
     * {@code visibilityData}, preferring ORDINAL when both do. Null, empty or unreadable class
     * bytes report {@link Target#NONE}.
     */
    public static Target detect(byte[] classBytes) {
        if (classBytes == null || classBytes.length == 0) {
            return Target.NONE;
        }

        // ClassReader reports malformed bytes with unchecked exceptions, which the catch turns
        // into NONE.
        try {
            // Single-element arrays let the anonymous visitors set flags, since they can only
            // capture effectively final locals.
            final boolean[] direction = new boolean[1];
            final boolean[] ordinal = new boolean[1];

            ClassReader reader = new ClassReader(classBytes);
            // Frames and debug info are skipped because only field instructions are examined.
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor,
                    String signature, String[] exceptions) {
                    if (!METHOD_NAME.equals(name)) {
                        // Returning null skips the body of any method with another name.
                        return null;
                    }

                    final boolean[] hit;

                    if (DIRECTION_DESC.equals(descriptor)) {
                        hit = direction;
                    } else if (ORDINAL_DESC.equals(descriptor)) {
                        hit = ordinal;
                    } else {
                        // Other overloads with the same name but another descriptor are not
                        // scanned.
                        return null;
                    }

                    return new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitFieldInsn(int opcode, String owner, String fieldName, String fieldDesc) {
                            // Only reads of the visibility field count.
                            if (opcode == Opcodes.GETFIELD
                                    && OWNER.equals(owner)
                                    && FIELD_NAME.equals(fieldName)
                                    && FIELD_DESC.equals(fieldDesc)) {
                                hit[0] = true;
                            }
                        }
                    };
                }
            }, ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);

            // ORDINAL is checked first, so it wins when both overloads read the field.
            if (ordinal[0]) {
                return Target.ORDINAL;
            }

            if (direction[0]) {
                return Target.DIRECTION;
            }

            return Target.NONE;
        } catch (RuntimeException ignored) {
            return Target.NONE;
        }
    }
}
