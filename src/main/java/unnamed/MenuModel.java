/*
 * A menu: the items a menu entry opens.
 */
package unnamed;

public class MenuModel {}
