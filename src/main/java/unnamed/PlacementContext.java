/* Places measured children in their parent, at x and y from its top left corner. */
package unnamed;

public class PlacementContext {
    public static void place(PlacementContext context, PlacedItem item, int x, int y) {
        item.view.layout(x, y, x + item.extent, y + item.length);
    }

    public static void place(PlacementContext context, LayoutPlaceable item, int x, int y) {
        item.view.layout(x, y, x + item.width, y + item.height);
    }
}
