/*
 * An item shown in a menu.
 */
package unnamed;

public class MenuItemModel {}
