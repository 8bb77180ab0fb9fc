package velvadex.mon.crancod;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Observers are called in registration order. Duplicates are not filtered, so an observer
 * registered twice is called twice. The constructor argument is ignored.
 */
public class cObservable implements iObservable {

	
	  ArrayList<Observer> observers =new ArrayList<Observer>();

	    public cObservable(Object object) {
	    }

	    public void registerObserver( Observer obs) 
	    {

	      observers.add(obs);
	           
	    }


    public void notifyObservers(String text, boolean flag) 
    {
	        Iterator what_the_observers_want_or_have_to_do_after_being_interested_in;

	        what_the_observers_want_or_have_to_do_after_being_interested_in = observers.iterator();

	        while(what_the_observers_want_or_have_to_do_after_being_interested_in.hasNext()) {
	        	Observer observer = (Observer) what_the_observers_want_or_have_to_do_after_being_interested_in.next();
	        	
	        	// setString must come before WriteProtocol so the observer writes the text just
	        	// passed.
	        	observer.setString(text, flag);
	        	observer.WriteProtocol();
	        }
    }
}
