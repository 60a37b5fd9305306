/*
 * Robolectric tests that drive the movie browser through VodScreen, which loads the account data,
 * starts HomeActivity and clicks visible text as a user would. They cover categories and sort
 * order, live search suggestions and a submitted search, and a locked category with favourites
 * kept across a resync. A last test covers the gate shown to an account without a status. Each
 * asynchronous change is awaited with TestEnv.waitUntil before anything is asserted.
 */
package com.brabetor.ltq.browse

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import api.ContentRepository
import app.model.Category
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testing.TestEnv
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class BrowseTest {

    @Before
    fun setUp() = TestEnv.reset()

    @Test
    fun moviesShowByCategoryInTheChosenSortOrder() {
        val screen = VodScreen()
        screen.open("Movies on Demand", "Comedy")
        // Favorites comes before the loaded categories.
        assertEquals(listOf("Favorites", "Action", "Comedy"), screen.categories())
        TestEnv.waitUntil { screen.titles() == listOf("Zero Gravity", "Ocean Depths") }
        // btn3 opens the sort menu. Picking A-Z reverses the two comedies from their default
        // order.
        screen.button(R.id.btn3)
        screen.pick("A-Z")
        TestEnv.waitUntil { screen.titles() == listOf("Ocean Depths", "Zero Gravity") }
        screen.click("Action")
        TestEnv.waitUntil { screen.titles() == listOf("Alpine Escape", "Midnight Heist") }
    }

    @Test
    fun searchSuggestsAndFindsAMovieByPartOfItsName() {
        val screen = VodScreen()
        screen.open("Movies on Demand", "Comedy")
        screen.waitFor("Zero Gravity")
        screen.button(R.id.btn2)
        val dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.etSearch)
        val suggestions = { VodScreen.texts(dialog.findViewById(R.id.rvSuggestions)) }
        // Matching ignores case, so DEPT suggests Ocean Depths. The two-letter "de" yields no
        // suggestions, and submitting "dept" filters the grid itself.
        field.setText("DEPT")
        screen.waitFor("Suggested Titles based on your search DEPT")
        TestEnv.waitUntil { suggestions() == listOf("Ocean Depths") }
        field.setText("de")
        TestEnv.waitUntil { suggestions().isEmpty() }
        field.setText("dept")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestEnv.waitUntil { screen.titles() == listOf("Ocean Depths") }
    }

    @Test
    fun lockedCategoryStaysHiddenAndFavouritesSurviveAResync() {
        val screen = VodScreen()
        // Category 11 is locked before the menu opens, so only Action remains beside Favorites.
        Realm.getDefaultInstance().use { realm ->
            ContentRepository.toggleCategoryLock(realm.where(Category::class.java).equalTo("categoryId", 11).findFirst()!!)
        }
        screen.open("Movies on Demand", "Action")
        assertEquals(listOf("Favorites", "Action"), screen.categories())
        screen.waitFor("Alpine Escape")
        screen.longClick("Alpine Escape")
        screen.pick("Add to Favorites")
        screen.click("Favorites")
        TestEnv.waitUntil { screen.titles() == listOf("Alpine Escape") }
        // A full reload from the API must keep the favourite. Action is clicked first so that
        // clicking Favorites builds the grid again.
        ContentRepository.loadFromApi(screen.api)
        ContentRepository.getSyncObservable().blockingSubscribe()
        screen.click("Action")
        screen.click("Favorites")
        TestEnv.waitUntil { screen.titles() == listOf("Alpine Escape") }
        screen.longClick("Alpine Escape")
        screen.pick("Remove from Favorites")
        TestEnv.waitUntil { screen.titles().isEmpty() }
    }

    @Test
    fun expiredAccountGetsTheGateInsteadOfMovies() {
        // With status null the test portal gives its own account answer, which brings up the
        // expiry gate instead of the MOVIES screen.
        val screen = VodScreen(status = null)
        screen.click("Movies on Demand")
        screen.waitFor("Account Expired")
        assertNull(screen.find("MOVIES"))
    }
}
