/*
 * An entry of a menu; getItem() is the item it shows.
 */
package unnamed;

public interface MenuEntry {
    MenuItemModel getItem();
}
