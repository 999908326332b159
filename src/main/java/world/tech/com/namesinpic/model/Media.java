/*
 * Declares a type with no fields or behaviour.
 */
package world.tech.com.namesinpic.model;

public class Media {

}
