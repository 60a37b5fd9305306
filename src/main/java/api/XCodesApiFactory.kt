/*
 * Builds a Retrofit ContentApi for a server that takes credentials as query parameters, added by
 * LoginInterceptor unless omitCredentials is set. Its Gson tolerates loose JSON: category, channel
 * and series lists that fail to parse become empty lists, primitive long fields accept numeric
 * strings and fall back to 0, and seasons, episode lists and EpisodeInfo use the same adapters as
 * ApiFactory. The list deserializers parse through LongAdapter.gson, a second Gson carrying only
 * the long adapter, so lenient longs reach the list elements without re-entering the list
 * deserializers.
 */
package api

import app.model.Category
import app.model.Channel
import app.model.Episode
import app.model.EpisodeInfo
import app.model.Season
import app.model.SeriesInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import retrofit2.Retrofit

class XCodesApiFactory {

    companion object {

        /**
         * omitCredentials defaults to false, so credentials are sent unless a caller opts out.
         */
        fun createXCodesApi(baseUrl: String, username: String, password: String, omitCredentials: Boolean = false): ContentApi {

            fun createClient(): OkHttpClient {
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.addInterceptor(LoginInterceptor(omitCredentials, username, password))
                return clientBuilder.build()
            }

            fun createApi(baseUrl: String, client: OkHttpClient): ContentApi {
                Retrofit.Builder().apply {
                    baseUrl(baseUrl)
                    client(client)
                    val gson = com.google.gson.GsonBuilder().apply {

                        registerTypeAdapter(
                            object : com.google.gson.reflect.TypeToken<List<Category>>() {}.type,
                            CodeListDeserializer.instance
                        )
                        registerTypeAdapter(
                            object : com.google.gson.reflect.TypeToken<List<Channel>>() {}.type,
                            ItemListDeserializer.instance
                        )
                        registerTypeAdapter(
                            object : com.google.gson.reflect.TypeToken<List<SeriesInfo>>() {}.type,
                            GroupListDeserializer.instance
                        )

                        // Long.TYPE is the primitive long, so this covers non-null Kotlin Long
                        // fields but not nullable Long? fields, which are boxed.
                        registerTypeAdapter(java.lang.Long.TYPE, LongAdapter.instance)

                        registerTypeAdapter(
                            object : com.google.gson.reflect.TypeToken<HashMap<String, Season>>() {}.type,
                            SeriesResponse.HashMapAdapter())
                        registerTypeAdapter(
                            object : com.google.gson.reflect.TypeToken<MutableList<Episode>>() {}.type,
                            SeriesResponse.ListAdapter())
                        registerTypeAdapter(EpisodeInfo::class.java, EpisodeInfo.Adapter())
                    }.create()
                    addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                    addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    return build().create(ContentApi::class.java)
                }
            }

            return createApi(baseUrl, createClient())
        }

    }

    // Adds the credentials as query parameters unless they are to be left out
    class LoginInterceptor(private val omitCredentials: Boolean, private val username: String, private val password: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // addQueryParameter appends and percent-encodes each value, so a password containing &
            // or spaces stays a single parameter.
            val url = request.url().newBuilder().apply {
                if (!omitCredentials) {
                    addQueryParameter("username", username)
                    addQueryParameter("password", password)
                }
            }.build()
            val requestBuilder = request.newBuilder().apply {
                url(url)
            }
            return chain.proceed(requestBuilder.build())
        }
    }

    /**
     * Parses the category list, mapping JSON null and any parse failure to an empty list so one
     * bad section does not fail the whole response.
     */
    class CodeListDeserializer : JsonDeserializer<List<Category>> {

        companion object {
            val instance = CodeListDeserializer()
        }

        /**
         * Subclassing TypeToken keeps the full generic type List<Category>, which a plain class
         * literal would lose to erasure.
         */
        private class CodeListFallbackToken : com.google.gson.reflect.TypeToken<List<Category>>()

        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): List<Category> {
            return try {
                when {
                    // A Kotlin null argument throws here through !!, is caught below, and also
                    // ends as an empty list after the stack trace is printed.
                    json!!.isJsonNull -> ArrayList()
                    else -> LongAdapter.gson.fromJson(json, CodeListFallbackToken().type)
                }
            } catch(e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
        }
    }

    class ItemListDeserializer : JsonDeserializer<List<Channel>> {
        companion object {
            val instance = ItemListDeserializer()
        }

        private class ItemListFallbackToken : com.google.gson.reflect.TypeToken<List<Channel>>()

        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): List<Channel> {
            return try {
                // Uses LongAdapter.gson rather than the context, because the context would look up
                // List<Channel> again and call this same deserializer without end.
                LongAdapter.gson.fromJson(json, ItemListFallbackToken().type)
            } catch(e: Exception) {
                // Unlike the other two list deserializers, the failure here is dropped without
                // printing anything.
                ArrayList()
            }
        }
    }

    /**
     * Same pattern as the category list, for List<SeriesInfo>: any exception is printed and
     * replaced by an empty list.
     */
    class GroupListDeserializer : JsonDeserializer<List<SeriesInfo>> {

        companion object {
            val instance = GroupListDeserializer()
        }

        private class GroupListFallbackToken : com.google.gson.reflect.TypeToken<List<SeriesInfo>>()

        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): List<SeriesInfo> {
            return try {
                LongAdapter.gson.fromJson(json, GroupListFallbackToken().type)
            } catch(e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
        }
    }

    // Reads a long from a number or a numeric string, otherwise 0
    class LongAdapter : JsonDeserializer<Long> {

        companion object {
            /**
             * One shared instance serves both the outer builder and LongAdapter.gson.
             */
            val instance = LongAdapter()
            // The list deserializers parse with this, so the lenient longs apply inside lists too
            val gson = com.google.gson.GsonBuilder().registerTypeAdapter(java.lang.Long.TYPE, instance).create()
        }

        override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): Long {
            return readLong(json, type, context)
        }

        private fun readLong(json: JsonElement, type: Type?, context: JsonDeserializationContext?): Long {
            // Examples: 42 gives 42 and "17" gives 17, while "17a", " 17", true, an array or an
            // object all give 0; there is no error path, so a malformed value looks the same as a
            // real 0.
            return when (json.isJsonPrimitive) {
                true -> when {
                    json.asJsonPrimitive.isNumber -> json.asLong
                    json.asJsonPrimitive.isString -> json.asString.toLongOrNull()
                    else -> null
                }
                else -> null
            } ?: 0L
        }

    }

}
