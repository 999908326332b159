/*
 * Callback that receives an integer count through updateNotificationCount.
 */
package world.tech.com.namesinpic.Interfaces;

public interface Observer {

    abstract void updateNotificationCount(int n);

}
