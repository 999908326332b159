/*
 * Holds one constant, a sender ID string used for GCM messaging.
 */
package world.tech.com.namesinpic.Utils;

public final class CommonUtilities {

    // For gcm
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

}
