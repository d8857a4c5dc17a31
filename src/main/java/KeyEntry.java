/**
 * Pairs a queued code with its play mode.
 */
public class KeyEntry {
	int keyCode;
	int keyValue;
	
	public KeyEntry(int p_keyCode, int p_keyValue) {
		this.keyCode = p_keyCode;
		this.keyValue = p_keyValue;
	}
	
	public KeyEntry() {
		
	}

}
