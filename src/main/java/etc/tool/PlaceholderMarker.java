/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package etc.tool;

public class PlaceholderMarker {
}
