/*
 * Registers observers and sends each message text with a red flag.
 */
package velvadex.mon.crancod;

public interface iObservable
{
	public void registerObserver(Observer obs);
	public void notifyObservers(String text, boolean red);
}
