/*
 * Recognizer start-up settings that bundle debug, device and parameter options.
 */
package asr

data class InitOptions(
    var debug: Boolean = false,
    var deviceId: String?=null,
    var debugPath: String?=null,
    var params: ParamOptions = ParamOptions()
) : BaseText() {
    /**
     * appKey and token read and write the inherited text and tag, so they are left out of equals
     * and copy.
     */
    var appKey: String by ::text
    var token: String by ::tag
}
