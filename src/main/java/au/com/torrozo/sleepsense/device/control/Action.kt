/*
 * Pairs each user-facing bed action with the numeric word of a Command entry, so PresetController
 * can send it through the same path as a raw Command; each entry also holds a label string.
 */
package au.com.torrozo.sleepsense.device.control

enum class Action(val value: Int, private val trackString: String) {

  REST(Command.PRESET_FLAT.value, "preset_rest"),
  UNWIND(Command.PRESET_LOUNGE.value, "preset_recline"),
  LOUNGE(Command.PRESET_TV.value, "preset_relax"),
  RECOVER(Command.PRESET_ZEROG.value, "preset_recover"),
  HEAD_UP(Command.HEAD_POSITION_UP.value, "adjust_head_up"),
  HEAD_DOWN(Command.HEAD_POSITION_DOWN.value, "adjust_head_down"),
  FOOT_UP(Command.FOOT_POSITION_UP.value, "adjust_foot_up"),
  FOOT_DOWN(Command.FOOT_POSITION_DOWN.value, "adjust_foot_down")

}
