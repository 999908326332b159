/*
 * Contract with two methods, each taking a JSON string: one returns a String, one acts on it.
 */
package world.tech.com.namesinpic.Interfaces;

public interface VolleyAction {

    abstract String hasAwarning(String json);

    abstract void doIt(String json);

}
