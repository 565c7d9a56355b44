// Stand-in for brigadier's RootCommandNode (Mojang's brigadier is not served here).
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null);
    }
}
