/*
 * Open base class holding two plain strings, text and tag, which subclasses can expose under other
 * names by delegation.
 */
package asr

open class BaseText {
    var text:String = ""
        get() = field
        set(value) {
            field = value
        }
    var tag:String = ""

}
