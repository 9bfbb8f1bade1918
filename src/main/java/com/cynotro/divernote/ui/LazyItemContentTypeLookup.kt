package com.cynotro.divernote.ui

// Maps a lazy list index to the content type of the item at that index.
internal class LazyItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The content type may be null, but the index must be within items.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
