package dev.syrelin.vault_render_optimization.client.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.syrelin.vault_render_optimization.client.benchmark.BenchmarkFrameHook;
import dev.syrelin.vault_render_optimization.util.CommandText;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.TextComponent;

/**
 * {@code benchmark gpu …} subcommand wiring.
 *
 * <p>The benchmark itself lives in {@link BenchmarkFrameHook}; this class only exposes the
 * subcommands to brigadier with a consistent {@code [VRO] } prefixed reply. Every reply line is
 * also passed to {@link CommandText#logCommandLine(String)}.
 */
public final class BenchmarkCommand {

    private BenchmarkCommand() {
    }

    /** Builds the {@code benchmark} literal subtree. */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The two start paths differ only in the argument: plain "start" uses the no-argument
        // overload, while "start view" passes false to it.
        return Commands.m_82127_("benchmark")
                .then(Commands.m_82127_("gpu")
                        .then(Commands.m_82127_("start")
                                .executes(ctx -> send(ctx.getSource(), BenchmarkFrameHook.start()))
                                .then(Commands.m_82127_("view")
                                        .executes(ctx -> send(ctx.getSource(), BenchmarkFrameHook.start(false)))))
                        .then(Commands.m_82127_("cancel")
                                .executes(ctx -> send(ctx.getSource(), BenchmarkFrameHook.cancel())))
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> send(ctx.getSource(), BenchmarkFrameHook.status())))
                        .then(Commands.m_82127_("result")
                                .executes(ctx -> {
                                    // Each result line is sent and logged separately, so every
                                    // chat line carries its own prefix; an empty result list sends
                                    // nothing yet still reports success.
                                    for (String line : BenchmarkFrameHook.resultLines()) {
                                        send(ctx.getSource(), line);
                                    }
                                    // Returns 1 regardless of how many lines were sent.
                                    return 1;
                                })));
    }

    /**
     * Always returns 1 so each executes lambda reports success; the prefix goes only to chat,
     * while the log receives the bare line.
     */
    private static int send(CommandSourceStack source, String line) {
        // The false argument keeps the reply from being broadcast to operators.
        source.m_81354_(new TextComponent("[VRO] " + line), false);
        CommandText.logCommandLine(line);
        return 1;
    }
}
