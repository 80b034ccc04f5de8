// Small working replacement for Brigadier, kept in stubs/: holds the registered command tree,
// matches typed input against it word by word, runs commands and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Brigadier, whose getCompletionSuggestions takes a parse result and returns a future, this
 * one takes the raw input and returns the list.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** A literal registered again is merged into the node already there. */
    public void register(LiteralArgumentBuilder<S> command) {
        merge(root, command);
    }

    private static <S> void merge(ArgumentBuilder<S, ?> into, ArgumentBuilder<S, ?> node) {
        for (ArgumentBuilder<S, ?> existing : into.getArguments()) {
            if (existing.getName().equals(node.getName())) {
                if (node.getCommand() != null) existing.executes(node.getCommand());
                node.getArguments().forEach(child -> merge(existing, child));
                return;
            }
        }
        into.then(node);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words, words.length, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last, partly typed word of the input. */
    public List<String> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words, words.length - 1, arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, input.lastIndexOf(' ') + 1);
        if (node != null) {
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                child.listSuggestions(context, builder);
            }
        }
        return builder.build().getList();
    }

    private ArgumentBuilder<S, ?> walk(String[] words, int count, Map<String, Object> arguments) {
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < count && node != null; i++) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                // The first child that accepts the word wins, in registration order; Brigadier
                // instead prefers a matching literal over any argument node.
                if (child.accepts(words[i], arguments)) {
                    next = child;
                    break;
                }
            }
            node = next;
        }
        return node;
    }
}
