/*
 * An Item whose type name passed up is its simple class name.
 */
package items;

public class Airplane extends Item {

	public Airplane(Integer id, String parameters) {
		super(id, Airplane.class.getSimpleName(), parameters);
	}
}
