package relation;

import java.util.ArrayDeque;

/**
 * The kinship calculator's undo steps: the path list as it was before each step.
 */
public class HistoryStack<T> {

    private final ArrayDeque<T> stack = new ArrayDeque<>();

    public void push(T item) {
        // ArrayDeque refuses null items.
        stack.push(item);
    }

    public T pop() {
        // The last step pushed comes back first. Popping an empty stack throws
        // NoSuchElementException, so check isEmpty first.
        return stack.pop();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void clear() {
        stack.clear();
    }
}
