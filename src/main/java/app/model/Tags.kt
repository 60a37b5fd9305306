/*
 * Serializable stream tags holding a language and handler name, both nullable.
 */
package app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Tags(
        @SerializedName("language") var language: String? = "",
        @SerializedName("handler_name") var handlerName: String? = ""
) : Serializable {

}
