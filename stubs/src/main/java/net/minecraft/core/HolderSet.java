// Stand-in for Minecraft's HolderSet (the host is not served here).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    int size();

    // A tag's bound holders
    class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Named(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }

        @Override
        public int size() { return contents.size(); }

        @Override
        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
