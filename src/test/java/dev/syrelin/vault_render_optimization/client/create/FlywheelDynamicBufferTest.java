/*
 * Uses a real GL buffer in a hidden GLFW window to check how Flywheel's GPU instancer uploads
 * instances. With the option on, the instance buffer is created with dynamic usage, and updates
 * are written through a mapped buffer instead of the stock upload. Each instance is one int
 * written by BOXES' writer, so the buffer can be read back with glGetBufferSubData and compared as
 * an int array. stockUploads counts how often the stock path ran. It must stay flat for a plain
 * update, and rise for an oversized, too small or empty buffer, or with the option off.
 */
package dev.syrelin.vault_render_optimization.client.create;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jozufozu.flywheel.api.InstanceData;
import com.jozufozu.flywheel.api.struct.Instanced;
import com.jozufozu.flywheel.api.struct.StructWriter;
import com.jozufozu.flywheel.backend.gl.buffer.GlBuffer;
import com.jozufozu.flywheel.backend.gl.buffer.MappedBuffer;
import com.jozufozu.flywheel.backend.instancing.instancing.GPUInstancer;
import com.jozufozu.flywheel.core.layout.BufferLayout;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL15;

/** Needs a display (a virtual one is enough): the instance buffer is a real GL buffer. */
class FlywheelDynamicBufferTest {

    /**
     * Handle of the hidden window whose context every test uses. 0 means creation failed.
     */
    private static long window;

    static final class Box extends InstanceData {
        int value;
    }

    static final Instanced<Box> BOXES = new Instanced<>() {
        @Override
        public Box create() {
            return new Box();
        }

        @Override
        public BufferLayout getLayout() {
            // Four bytes per instance, matching the single putInt in the writer.
            return new BufferLayout(4);
        }

        @Override
        public StructWriter<Box> getWriter(MappedBuffer buffer) {
            return box -> buffer.putInt(box.value);
        }
    };

    @BeforeAll
    static void createContext() {
        assertTrue(GLFW.glfwInit(), "no display for GLFW");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(16, 16, "gl", 0L, 0L);
        assertNotEquals(0L, window, "no GL context");
        // The context must be current and capabilities created before any GL call in the tests.
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    @AfterAll
    static void destroyContext() {
        // Capabilities are cleared before the window and GLFW are torn down.
        GL.setCapabilities(null);
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }

    /**
     * Each value becomes one new instance, in order, so buffer slot i holds values[i].
     */
    private static GPUInstancer<Box> instancer(int... values) {
        GPUInstancer<Box> instancer = new GPUInstancer<>(BOXES, null);
        for (int value : values) {
            instancer.createInstance().value = value;
        }
        return instancer;
    }

    private static int[] read(GlBuffer buffer, int count) {
        buffer.bind();
        // The direct buffer uses native order because GL copies raw bytes. That lets asIntBuffer
        // decode the ints as GL stored them.
        ByteBuffer bytes = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder());
        GL15.glGetBufferSubData(buffer.getType().glEnum, 0L, bytes);
        buffer.unbind();
        int[] values = new int[count];
        bytes.asIntBuffer().get(values);
        return values;
    }

    private static int usage(GlBuffer buffer) {
        buffer.bind();
        int usage = GL15.glGetBufferParameteri(buffer.getType().glEnum, GL15.GL_BUFFER_USAGE);
        buffer.unbind();
        return usage;
    }

    private static void grow(GlBuffer buffer, long bytes) {
        buffer.bind();
        buffer.ensureCapacity(bytes);
        buffer.unbind();
    }

    @Test
    void dynamicBufferRewritesEveryInstanceThroughMappedBuffer() {
        GPUInstancer<Box> instancer = instancer(1, 2, 3);
        // The first render takes one stock upload, and the buffer it creates has GL_DYNAMIC_DRAW
        // usage.
        instancer.render();
        assertEquals(1, instancer.stockUploads);
        assertEquals(GL15.GL_DYNAMIC_DRAW, usage(instancer.getInstanceVBO()));

        // Only one instance is marked dirty, yet every instance is rewritten and every flag cleared.
        Box[] boxes = new Box[3];
        for (int i = 0; i < 3; i++) {
            boxes[i] = instancer.createInstance();
        }
        // Three more instances outgrow the buffer, so this render takes the stock upload again,
        // raising the count to 2.
        instancer.render();
        assertEquals(2, instancer.stockUploads);
        boxes[0].value = 7;
        boxes[1].value = 8;
        boxes[1].markDirty();
        // The count stays at 2, so this update went through the mapped path. The read-back
        // includes 7 from a box that was never marked dirty, and 0, the default int, from the
        // untouched third box.
        instancer.render();
        assertEquals(2, instancer.stockUploads);
        assertArrayEquals(new int[] {1, 2, 3, 7, 8, 0}, read(instancer.getInstanceVBO(), 6));
        for (Box box : boxes) {
            assertFalse(box.checkDirtyAndClear());
        }
    }

    @Test
    void oversizedTooSmallEmptyOrOptionOffTakeStockUpload() {
        GPUInstancer<Box> large = instancer(1);
        large.init();
        // The buffer is grown to 512 KiB plus 4 bytes, so even a single instance takes the stock
        // upload.
        grow(large.getInstanceVBO(), 512 * 1024 + 4);
        large.render();
        assertEquals(1, large.stockUploads);

        GPUInstancer<Box> tooSmall = instancer(1);
        tooSmall.render();
        // The second instance does not fit the one-instance buffer, so the stock upload runs
        // again, and both values read back in order.
        tooSmall.createInstance().value = 2;
        tooSmall.render();
        assertEquals(2, tooSmall.stockUploads);
        assertArrayEquals(new int[] {1, 2}, read(tooSmall.getInstanceVBO(), 2));

        GPUInstancer<Box> empty = instancer();
        empty.init();
        // The buffer has room for 16 ints but there are no instances, and the render still takes
        // the stock upload once.
        grow(empty.getInstanceVBO(), 64);
        empty.render();
        assertEquals(1, empty.stockUploads);

        // The option is a static switch read by all instancers, so finally restores it for the
        // other tests.
        ClientOptimizationConfig.createFlywheelDynamicBufferUpdates = false;
        try {
            GPUInstancer<Box> stock = instancer(1);
            stock.render();
            stock.render();
            assertEquals(2, stock.stockUploads);
            assertEquals(GL15.GL_STATIC_DRAW, usage(stock.getInstanceVBO()));
        } finally {
            ClientOptimizationConfig.createFlywheelDynamicBufferUpdates = true;
        }
    }
}
