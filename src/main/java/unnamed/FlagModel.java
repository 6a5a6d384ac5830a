/*
 * Model holding one flag.
 */
package unnamed;

public final class FlagModel extends Model {
    public final boolean flag;

    public FlagModel(boolean flag) {
        this.flag = flag;
    }
}
