/*
 * Robolectric tests of the parental lock in Settings. They cover turning the lock on with a PIN,
 * locking a movie category behind it, and the PIN checks that guard the category selection, the
 * PIN change and turning the lock off. activate runs the two-step PIN entry and returns the
 * Parental Control page. toggleMovieCategory passes the PIN check, moves to the category tabs and
 * long-presses a row, and movieCategories reads what Movies on Demand lists afterwards. Dialogs
 * are looked up in the page's child fragment manager, and their outcome is read from toasts and
 * the page's status text.
 */
package com.brabetor.ltq.settings

import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.dialog.ParentalCheckDialog
import com.brabetor.ltq.dialog.PasswordChangeDialog
import com.brabetor.ltq.dialog.SetParentalFragment
import com.brabetor.ltq.view.FRecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class ParentalLockTest {

    private lateinit var home: HomeScreen

    @Before
    fun setUp() {
        TestEnv.reset()
        TestEnv.loadAll("Active")
        home = HomeScreen.start()
    }

    /**
     * Sets the EditText with each id in page's view to its text, in the order given.
     */
    private fun type(page: Fragment, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> page.requireView().findViewById<EditText>(id).setText(text) }

    /**
     * The second text on the page is the lock's status line.
     */
    private fun status(page: Fragment) = HomeScreen.texts(page.view)[1]

    /** Opens Parental Control and activates the lock with PIN 1234. */
    private fun activate(): Fragment {
        val page = home.openSettings("Parental Control")
        assertEquals("Parental lock is deactivated", status(page))
        // Select stays disabled while the lock is off.
        assertFalse(page.requireView().findViewById<android.view.View>(R.id.btnSelect).isEnabled)
        click(page, R.id.btnChangeStatus)
        val dialog = HomeScreen.find<SetParentalFragment>(page.childFragmentManager)!!
        // A mismatched confirmation comes first, to show that the dialog rejects it and stays open
        // for a second try.
        type(dialog, R.id.etPassword to "1234", R.id.etConfirm to "1243")
        click(dialog, R.id.btnSave)
        assertEquals("Password doesn't match", HomeScreen.toast())
        type(dialog, R.id.etConfirm to "1234")
        click(dialog, R.id.btnSave)
        // The dialog closing is the sign that the PIN was saved.
        assertNull(HomeScreen.find<SetParentalFragment>(page.childFragmentManager))
        assertEquals("Parental lock is activated", status(page))
        return page
    }

    /** From the Parental Control page: the PIN, then the movie categories, and a long press on [category]. */
    private fun toggleMovieCategory(page: Fragment, category: String) {
        click(page, R.id.btnSelect)
        val check = HomeScreen.find<ParentalCheckDialog>(page.childFragmentManager)!!
        type(check, R.id.etPassword to "1234")
        click(check, R.id.btnSave)
        val tabs = home.settingsList().getCurrentFragment() as ParentalTabsFragment
        // Tab 1 holds the movie categories. The waits cover the tab's page being created and then
        // its list loading.
        tabs.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        TestEnv.waitUntil { tabs.childFragmentManager.findFragmentById(R.id.contentParental)?.view != null }
        val list = tabs.requireView().findViewById<RecyclerView>(R.id.categoriesRecycler)
        TestEnv.waitUntil { list.adapter!!.itemCount > 0 }
        // A long press flips the row's lock, and the row's icon shows the result. The wait
        // compares the icon's visibility against before, so it works for both locking and
        // unlocking.
        val before = HomeScreen.rowOf(list, category).findViewById<ImageView>(R.id.imgIcon).isShown
        HomeScreen.rowOf(list, category).performLongClick()
        TestEnv.waitUntil { HomeScreen.rowOf(list, category).findViewById<ImageView>(R.id.imgIcon).isShown != before }
    }

    private fun movieCategories(): List<String> {
        val movies = home.open("Movies on Demand").requireView().findViewById<FRecyclerView>(R.id.hostMenu)
        TestEnv.waitUntil { movies.adapter!!.itemCount > 0 }
        return HomeScreen.texts(movies)
    }

    @Test
    fun aLockedMovieCategoryLeavesTheMoviesScreenUntilUnlocked() {
        assertTrue(movieCategories().contains("Action"))
        toggleMovieCategory(activate(), "Action")
        assertEquals(listOf("Favorites", "Comedy"), movieCategories())

        // Toggling again goes through Parental Control and the PIN check once more, and Action
        // returns to the list.
        toggleMovieCategory(home.openSettings("Parental Control"), "Action")
        assertTrue(movieCategories().contains("Action"))
    }

    @Test
    fun theSelectionChangeAndDeactivationNeedTheCurrentPin() {
        val page = activate()
        click(page, R.id.btnSelect)
        val check = HomeScreen.find<ParentalCheckDialog>(page.childFragmentManager)!!
        // A wrong PIN leaves the check dialog open with a toast, and Close then dismisses it
        // without unlocking anything.
        type(check, R.id.etPassword to "0000")
        click(check, R.id.btnSave)
        assertEquals("Wrong password", HomeScreen.toast())
        assertNotNull(HomeScreen.find<ParentalCheckDialog>(page.childFragmentManager))
        click(check, R.id.btnClose)

        click(page, R.id.btnChangePass)
        val change = HomeScreen.find<PasswordChangeDialog>(page.childFragmentManager)!!
        // The change is refused while the old PIN is wrong, even when the new entries match. Once
        // 1234 is entered, 5678 becomes the PIN.
        type(change, R.id.etOldPassword to "9999", R.id.etNewPassword to "5678", R.id.etConfirmPassword to "5678")
        click(change, R.id.btnSave)
        assertEquals("Invalid Old Password", HomeScreen.toast())
        type(change, R.id.etOldPassword to "1234")
        click(change, R.id.btnSave)
        assertEquals("Password Updated", HomeScreen.toast())
        change.dismiss()

        // With the lock on, the status button asks for the PIN. The old 1234 now fails, and only
        // the new 5678 turns the lock off.
        click(page, R.id.btnChangeStatus)
        val off = HomeScreen.find<ParentalCheckDialog>(page.childFragmentManager)!!
        type(off, R.id.etPassword to "1234")
        click(off, R.id.btnSave)
        assertEquals("Wrong password", HomeScreen.toast())
        type(off, R.id.etPassword to "5678")
        click(off, R.id.btnSave)
        assertEquals("Parental lock is deactivated", status(page))
    }
}
