// Stand-in for Embeddium's world renderer: owns the section manager and updates the chunk graph per pass.
package me.jellysquid.mods.sodium.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.util.frustum.Frustum;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class SodiumWorldRenderer {
    private final Minecraft client;
    private ClientLevel world;
    private int renderDistance;
    private float lastFogDistance;
    private double lastCameraX, lastCameraY, lastCameraZ;
    private float lastCameraPitch, lastCameraYaw;
    private RenderSectionManager renderSectionManager;

    public SodiumWorldRenderer(Minecraft client, int renderDistance) {
        this.client = client;
        this.renderDistance = renderDistance;
    }

    public void setWorld(ClientLevel world) {
        if (this.world == world) {
            return;
        }
        if (this.renderSectionManager != null) {
            this.renderSectionManager.destroy();
            this.renderSectionManager = null;
        }
        this.world = world;
        if (world != null) {
            this.initRenderer(new CommandList());
        }
    }

    public void initRenderer(CommandList commandList) {
        if (this.renderSectionManager != null) {
            this.renderSectionManager.destroy();
        }
        // The new manager starts with no sections here, unlike Embeddium, whose manager also loads
        // sections for chunks the world already holds.
        this.renderSectionManager = new RenderSectionManager(commandList);
    }

    public RenderSectionManager getRenderSectionManager() {
        return this.renderSectionManager;
    }

    /** A moved or turned camera or a changed fog distance marks the graph dirty; a dirty graph is updated. */
    public void updateChunks(Camera camera, Frustum frustum, int frame, boolean spectator) {
        Vec3 pos = camera.m_90583_();
        float pitch = camera.m_90589_();
        float yaw = camera.m_90590_();
        float fogDistance = RenderSystem.m_157199_();
        if (pos.f_82479_ != this.lastCameraX || pos.f_82480_ != this.lastCameraY || pos.f_82481_ != this.lastCameraZ
                || pitch != this.lastCameraPitch || yaw != this.lastCameraYaw || fogDistance != this.lastFogDistance) {
            this.renderSectionManager.markGraphDirty();
        }
        this.lastCameraX = pos.f_82479_;
        this.lastCameraY = pos.f_82480_;
        this.lastCameraZ = pos.f_82481_;
        this.lastCameraPitch = pitch;
        this.lastCameraYaw = yaw;
        this.lastFogDistance = fogDistance;
        // Dirty or not, nothing processes queued section builds here, unlike Embeddium, whose
        // updateChunks also has the section manager handle pending rebuilds every frame.
        if (this.renderSectionManager.isGraphDirty()) {
            this.renderSectionManager.update(camera, frustum, frame, spectator);
        }
    }
}
