/*
 * Holds the string keys for the flash-mode and hide-tool settings.
 */
package library

internal object SettingKeys {
    val flashModeKey = "falsh_mode"
    val hideToolKey = "hide_tool"
}
