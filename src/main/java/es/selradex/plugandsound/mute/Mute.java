package es.selradex.plugandsound.mute;

/**
 * A mute period, as MuteListAdapter lists it.
 */
public class Mute {

    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

}
