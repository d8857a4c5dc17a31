/**
 * Pairs a queued code with its play mode.
 */
public class KeyEntry {
	int keyCode;
	int mode;
	
	public KeyEntry(int p_keyCode, int p_mode) {
		this.keyCode = p_keyCode;
		this.mode = p_mode;
	}
	
	public KeyEntry() {
		
	}

}
