/*
 * A ProviderBase that also maps an IndexKey to an int index.
 */
package unnamed;

public interface IndexProvider extends ProviderBase {
    int indexOf(IndexKey key);
}
