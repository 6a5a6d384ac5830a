/* Visibility of a described property. */
package unnamed;

public enum PropertyVisibility {
    PUBLIC
}
