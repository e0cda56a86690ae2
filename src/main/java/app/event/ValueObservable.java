/*
 * Process-wide Observable singleton created lazily with double-checked locking; notifyValue calls
 * setChanged, without which Observable sends nothing, then passes the int boxed to every observer.
 */
package app.event;

import java.util.Observable;

public class ValueObservable extends Observable {
    private static ValueObservable instance;
    private ValueObservable(){

    }

    public static ValueObservable getInstance(){
        if (instance==null){
            synchronized (ValueObservable.class){
                if (instance==null)
                    instance=new ValueObservable();
            }
        }
        return instance;
    }
    public void notifyValue(int i){
        setChanged();
        notifyObservers(i);
    }
}
