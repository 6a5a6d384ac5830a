/*
 * Creates a model regardless of the class passed in: kind 0 gives FlagModel(true), and any other
 * kind gives a new PlainModel.
 */
package unnamed;

public final class KindProviderFactory implements ModelFactory {
    public final int kind;

    public KindProviderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Model create(Class type) {
        switch (this.kind) {
            case 0:
                return new FlagModel(true);
            default:
                return new PlainModel();
        }
    }
}
