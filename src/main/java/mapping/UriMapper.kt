package mapping

import android.net.Uri

/** Maps a provider uri to its table, the first path segment, and to its MIME type. */
class UriMapper {
    fun getTableName(uri: Uri): String = uri.pathSegments[0]

    fun getMimeType(uri: Uri): String {
        val kind = if (uri.lastPathSegment?.toLongOrNull() != null) "item" else "dir"
        return "vnd.android.cursor.$kind/vnd.${uri.authority}.${getTableName(uri)}"
    }
}
