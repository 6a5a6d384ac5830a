/*
 * Immutable menu entry that pairs an item with the submenu it opens and an optional title, with
 * value equality and a copy helper that keeps chosen fields.
 */
package unnamed;

public final class Submenu implements MenuEntry {
    public final MenuItemModel item;
    public final MenuModel menu;
    public final String menuTitle;

    public Submenu(MenuItemModel item, MenuModel menu, String menuTitle) {
        this.item = item;
        this.menu = menu;
        this.menuTitle = menuTitle;
    }

    /**
     * Each set mask bit keeps the original field instead of the argument: bit 1 keeps the item,
     * bit 2 keeps the menu, and the title is always copied. With mask 3 the result equals submenu.
     */
    public static Submenu copy(Submenu submenu, MenuItemModel item, MenuModel menu, int mask) {
        if ((mask & 1) != 0) {
            item = submenu.item;
        }
        if ((mask & 2) != 0) {
            menu = submenu.menu;
        }
        return new Submenu(item, menu, submenu.menuTitle);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Submenu)) {
            return false;
        }
        Submenu submenu = (Submenu) obj;
        // item and menu are dereferenced and must be non-null; only menuTitle may be null.
        return this.item.equals(submenu.item) && this.menu.equals(submenu.menu) && NullChecks.areEqual(this.menuTitle, submenu.menuTitle);
    }

    @Override
    public final MenuItemModel getItem() {
        return this.item;
    }

    @Override
    public final int hashCode() {
        // For a null title the hash is just (item hash * 31 + menu hash) * 31.
        int hashCode = (this.menu.hashCode() + (this.item.hashCode() * 31)) * 31;
        String menuTitle = this.menuTitle;
        return hashCode + (menuTitle == null ? 0 : menuTitle.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Submenu(item=");
        sb.append(this.item);
        sb.append(", menu=");
        sb.append(this.menu);
        sb.append(", menuTitle=");
        return TextJoin.appendTail(sb, this.menuTitle, ")");
    }
}
