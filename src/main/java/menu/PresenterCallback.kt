package menu

import android.view.Menu

/** Told when a menu of the action bar closes or opens. */
interface PresenterCallback {
    fun onCloseMenu(menu: Menu, allMenusAreClosing: Boolean)

    fun onMenuOpenedCallback(menu: Menu): Boolean
}
