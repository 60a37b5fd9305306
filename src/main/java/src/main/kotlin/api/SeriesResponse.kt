package api

import app.model.Episode
import app.model.EpisodeInfo
import app.model.Season
import d.c.b.k_2
import d.c.b.l_2
import d.c.b.x.c_2
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap

class SeriesResponse {

    @c_2("info")
    var info: EpisodeInfo? = null

    @c_2("episodes")
    var episodes: MutableList<Episode>? = ArrayList()

    // Accepts seasons either as an array or as an object keyed by season number
    class HashMapAdapter : k_2<HashMap<String, Season>> {
        override fun a(json: l_2?, type: Type?, context: d.c.b.j_2?): HashMap<String, Season>? {
            return json?.let { json ->
                HashMap<String, Season>().also { result ->
                    when {
                        // Array form: each season is keyed by its seasonNumber, so two seasons
                        // with the same number leave only the later one.
                        json.f() -> {
                            val array = d.c.b.f_2()
                                .a(json.toString(), object : d.c.b.z.a<Array<Season>>() {}.b()) as Array<Season>
                            for (s in array) {
                                result[s.seasonNumber.toString()] = s
                            }
                        }
                        // Any other JSON kind, such as a primitive, yields an empty map rather
                        // than an error.
                        json.h() -> {
                            result.putAll(
                                d.c.b.f_2().a(
                                    json.toString(),
                                    object : d.c.b.z.a<HashMap<String, Season>>() {}.b()))
                        }
                    }
                }
            }
        }
    }

    // Flattens episodes given either as an array of lists or as an object of lists
    class ListAdapter : k_2<List<Episode>> {
        override fun a(json: l_2?, type: Type?, context: d.c.b.j_2?): List<Episode>? {
            return json?.let { input ->
                ArrayList<Episode>().also { output ->
                    when {
                        // Each non-null element is parsed as a list of episodes and appended, so
                        // grouped lists become one flat list in array order.
                        input.f() -> input.a().mapNotNull { it }.filter { input.f() }.forEach { value ->
                            output.addAll(
                                d.c.b.f_2().a(value.toString(), object : d.c.b.z.a<List<Episode>>() {}.b()))
                        }
                        // Object form: each value is a list of episodes; their order follows the
                        // HashMap, not the source.
                        input.h() -> d.c.b.f_2().a<HashMap<String, List<Episode>>>(json.toString(), object : d.c.b.z.a<HashMap<String, List<Episode>>>() {}.b())
                            .forEach { event ->
                                output.addAll(event.value)
                            }
                    }
                }
            }
        }
    }

}
