/*
 * Declares one factory method that returns a raw Iterator over the implementer's elements.
 */
package velvadex.mon.crancod;

import java.util.Iterator;

public interface myIterator {

	public Iterator createIterator();
}
