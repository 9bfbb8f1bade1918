package com.cynotro.divernote.ui

// Default content type for lazy list items: no content type.
internal object LazyItemDefaultContentType : Function1<Any?, Any?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
