// Stand-in for Brigadier's dispatcher: registers literal trees and runs typed input through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /** Follows the typed words down the registered literals and runs the last one's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, LiteralArgumentBuilder<S>> next = roots;
        LiteralArgumentBuilder<S> node = null;
        // Only literal words match here; Brigadier also parses argument nodes.
        for (String word : input.strip().split(" +")) {
            node = next.get(word);
            if (node == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            next = node.getChildren();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
