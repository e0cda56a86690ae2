/*
 * Process-wide Observable singleton created lazily with double-checked locking; notifyRefresh
 * calls setChanged first because Observable only notifies after it, then notifies observers with
 * no argument.
 */
package app.event;

import java.util.Observable;

public class RefreshObservable extends Observable {
    private static RefreshObservable instance;
    private RefreshObservable(){

    }

    public static RefreshObservable getInstance(){
        if (instance==null){
            synchronized (RefreshObservable.class){
                if (instance==null)
                    instance=new RefreshObservable();
            }
        }
        return instance;
    }
    public void notifyRefresh(){
        setChanged();
        notifyObservers();
    }
}
