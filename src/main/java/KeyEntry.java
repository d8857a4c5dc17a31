/**
 * Pairs a queued sound with its play mode.
 */
public class KeyEntry {
	int sound;
	int mode;
	
	public KeyEntry(int p_sound, int p_mode) {
		this.sound = p_sound;
		this.mode = p_mode;
	}
	
	public KeyEntry() {
		
	}

}
