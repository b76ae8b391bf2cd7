/*
 * Holds a share's link, title, description and picture path as a serializable value whose
 * equality, hash and text form all use those four fields.
 */
package cn.com.pelrara.publicinspectegova.mvp.model.bean

import java.io.Serializable

class ShareBean(
    val url: String = "",
    val title: String = "",
    val description: String = "",
    val picPath: String = ""
) : Serializable {

    override fun hashCode(): Int {
        // Folds the fields in with multiplier 31, in the same fields equals compares, so equal
        // beans hash alike; four empty strings give 0.
        var result = url.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + picPath.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or any other type is unequal; strings are compared by content.
        if (other is ShareBean) {
            if (url != other.url) {
                return false
            } else if (title != other.title) {
                return false
            } else if (description != other.description) {
                return false
            } else if (picPath != other.picPath) {
                return false
            }
            return true
        } else {
            return false
        }
    }

    override fun toString(): String {
        return "ShareBean(url=$url, title=$title, description=$description, picPath=$picPath)"
    }

}
