/*
 * Keeps observers in registration order and gives each message to every one: setString with the
 * text and red flag, then WriteProtocol. The constructor argument is ignored.
 */
package velvadex.mon.crancod;

import java.util.ArrayList;
import java.util.Iterator;

public class cObservable implements iObservable {

	
	  ArrayList<Observer> observers =new ArrayList<Observer>();

	    public cObservable(Object object) {
	    }

	    public void registerObserver( Observer obs) 
	    {

	      observers.add(obs);
	           
	    }


    public void notifyObservers(String text, boolean red) 
    {
	        Iterator it;

	        it = observers.iterator();

	        while(it.hasNext()) {
	        	Observer observer = (Observer) it.next();
	        	
	        	observer.setString(text, red);
	        	observer.WriteProtocol();
	        }
    }
}
