/*
 * Two-method callback interface: setString takes a string with a flag, WriteProtocol takes
 * nothing.
 */
package velvadex.mon.crancod;

//#### Interface Observer ###################################################

public interface Observer {
	public void setString(String s, boolean b);
	public void WriteProtocol();
}
