package velvadex.mon.crancod;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator of a leaf component such as a tree: it has no elements.
 */
public class NullIterator implements Iterator {

	public boolean hasNext() {
		return false;
	}

	public Object next() {
		throw new NoSuchElementException();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
