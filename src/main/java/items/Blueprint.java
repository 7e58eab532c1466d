/*
 * An Item whose type name passed up is its simple class name.
 */
package items;

public class Blueprint extends Item {

	public Blueprint(Integer id, String parameters) {
		super(id, Blueprint.class.getSimpleName(), parameters);
	}
}
