// The mixin host's platform agent: tells Mixin that this is the client side.
package host;

import java.util.Collection;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

public class ClientSideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        return "CLIENT";
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return null;
    }
}
