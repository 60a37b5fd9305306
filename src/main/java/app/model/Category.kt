/*
 * Realm-persisted category record that Gson fills from snake_case JSON keys and that exposes its
 * id and name through Identifiable. The constructor parameters seed the properties, and syncedId
 * and displayName take their starting values from the same arguments.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Category(
    categoryId: Int = 0,
    categoryName: String = "",
    parentId: Int = 0,
    locked: Boolean = false,
    type: String = "",
    sortOrder: Int = 0
) : RealmObject(), Identifiable  {

    /**
     * Serves as both the Realm primary key and the JSON category_id, so two categories with the
     * same id collide in Realm.
     */
    @PrimaryKey @SerializedName("category_id")
    var categoryId = categoryId
    @SerializedName("category_name")
    var categoryName = categoryName
    @SerializedName("parent_id")
    var parentId = parentId
    var locked = locked
    // copy of the category id taken at construction
    var syncedId = categoryId
    @SerializedName("type")
    var type = type
    var sortOrder = sortOrder
    // copy of the category name taken at construction
    var displayName: String = categoryName

    /**
     * Satisfies Identifiable by reading categoryId live, so a later change to categoryId changes
     * id too.
     */
    override val id: Int get() {
        return categoryId
    }

    override val title: String get() {
        return categoryName
    }

    /**
     * Setters for fields without a JSON name that are kept only locally.
     */
    fun updateType(value: String) {
        type = value
    }

    fun updateSortOrder(value: Int) {
        sortOrder = value
    }

    fun updateLocked(value: Boolean) {
        locked = value
    }

    fun readCategoryId(): Int {
        return categoryId
    }

    fun readCategoryName(): String {
        return categoryName
    }

}
