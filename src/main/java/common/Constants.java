/*
 * Shared enums: notification ids and the four compass directions.
 */
package common;

public class Constants {

	public enum NotificationId {
		ID0, ID1, ID2, ID3
	}

	public enum Direction {
		NORTH, EAST, SOUTH, WEST
	}
}
