/*
 * Contract for a subject that registers, removes and notifies Observer instances.
 */
package world.tech.com.namesinpic.Interfaces;

public interface ObserverSubject {

    public void registerObserver(Observer o);
    public void removeObserver(Observer o);
    public void notifyObservers();

}
