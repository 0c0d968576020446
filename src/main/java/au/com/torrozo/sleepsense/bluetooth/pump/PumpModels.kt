package au.com.torrozo.sleepsense.bluetooth.pump

class PumpModels {
    /**
     * The side of the bed the pump sits on.
     */
    enum class PumpSide { Left, Right }
}
