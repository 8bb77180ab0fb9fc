package velvadex.mon.crancod;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Walks a list of myIterator components depth first: each component is handed out, followed by
 * the elements of its own createIterator(), so a plot list yields each plot and then its trees.
 */
public class CompositeIterator implements Iterator {

	private Stack<Iterator> stack = new Stack<Iterator>();

	public CompositeIterator(Iterator iterator) {
		stack.push(iterator);
	}

	public boolean hasNext() {
		while (!stack.empty()) {
			if (stack.peek().hasNext()) {
				return true;
			}
			stack.pop();
		}
		return false;
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		Object component = stack.peek().next();
		if (component instanceof myIterator) {
			stack.push(((myIterator) component).createIterator());
		}
		return component;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
