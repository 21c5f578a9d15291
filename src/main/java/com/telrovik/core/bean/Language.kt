package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

/**
 * A language offered for recognition or translation, by its display name and code.
 */
@NotProguard
open class Language(
    var name: String?,
    var code: String?,
    var selected: Boolean
)
