/**
 * Final class whose only constructor takes a Slider and an int but keeps no state.
 */
public final class ArgHolder {
    public ArgHolder(Slider slider, int value) {
    }
}
