// Stand-in for Minecraft's shader program: known by its name.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
