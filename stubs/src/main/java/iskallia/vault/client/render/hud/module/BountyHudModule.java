// Stand-in for Vault Hunters' bounty HUD module: collects the lines it shows from the tracked bounties, counting runs.
package iskallia.vault.client.render.hud.module;

import java.util.ArrayList;
import java.util.List;

public class BountyHudModule {
    public final List<String> bounties = new ArrayList<>();
    public int collectRuns;

    public List<String> collectLines(Context context) {
        collectRuns++;
        List<String> lines = new ArrayList<>();
        for (String bounty : bounties) {
            if (lines.size() == context.maxLines()) {
                break;
            }
            lines.add("Bounty: " + bounty);
        }
        return lines;
    }

    public record Context(int maxLines) {
    }
}
