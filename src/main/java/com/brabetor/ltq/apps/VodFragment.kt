package com.brabetor.ltq.apps

import com.brabetor.ltq.browse.BrowseFragment
import com.brabetor.ltq.data.MovieType

/**
 * The movies or series screen the main menu opens on select: the browse screen of that type
 * (categories in the side menu, their items as a poster grid in the content pane).
 */
object VodFragment {
    fun newInstance(type: MovieType): BrowseFragment = BrowseFragment.newInstance(type)
}
