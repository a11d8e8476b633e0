/*
 * Two edit modes, ADD and SET, with no fields or behaviour of their own.
 */
package Types;

public enum EditType {
	ADD,
	SET
}
