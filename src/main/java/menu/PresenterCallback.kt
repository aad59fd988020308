package menu

/** Told when a menu of the action bar closes or opens. */
interface PresenterCallback {
    fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean)

    fun onMenuOpenedCallback(menu: MenuModel): Boolean
}
