// Stand-in for Embeddium's GL command list: opens draw command lists for a tessellation.
package me.jellysquid.mods.sodium.client.gl.device;

import me.jellysquid.mods.sodium.client.gl.tessellation.GlTessellation;

public class CommandList {
    public DrawCommandList beginTessellating(GlTessellation tessellation) {
        // The tessellation is ignored and nothing is bound, unlike Embeddium, which binds it
        // before returning the list.
        return new DrawCommandList();
    }
}
