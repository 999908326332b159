package world.tech.com.namesinpic.Utils;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class Devices {

    /**
     * Manufacturer and model, for example "Samsung GT-I9300"; the model alone when it already
     * starts with the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
