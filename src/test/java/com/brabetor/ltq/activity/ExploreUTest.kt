package com.brabetor.ltq.activity

import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.TestEnv

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class ExploreUTest {
    @Before
    fun setUp() = TestEnv.reset()

    private fun walk(status: String?) {
        TestEnv.loadAll(status)
        val home = HomeScreen.start()
        println("== HOME ($status): " + HomeScreen.texts(home.activity.window.decorView))
        for (title in home.menu.menus.map { it.title }) {
            try {
                val f = home.open(title)
                println("== [$title] -> ${f?.javaClass?.simpleName}: " + HomeScreen.texts(f?.view).take(25))
            } catch (e: Throwable) {
                println("== [$title] FAILED: $e")
                e.printStackTrace(System.out)
            }
        }
    }

    @Test fun expired() = walk(null)
    @Test fun active() = walk("Active")
}
