/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant for use in code.
 */
package world.tech.com.namesinpic;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="world.tech.com.namesinpic.permission.C2D_MESSAGE";
  }
}
