/**
 * Sound tables of Main. Ids 0 and 7 are music; 9 to 15 are blasts.
 */
public interface GameConstants {
	/** Sounds that never overlap themselves: the award jingle. */
	int[] exclusiveSounds = { 41 };

	/** Earliest next start per sound id, written by Main.playSoundLimited. */
	long[] soundCooldowns = new long[47];

	/** Blast sounds played round-robin. */
	int[] cycleSounds = { 9, 10, 11, 12 };

	/** Sound file per id. */
	String[] soundResources = { "/snd/s0.wav", "/snd/s1.wav", "/snd/s2.wav", "/snd/s3.wav", "/snd/s4.wav", "/snd/s5.wav", "/snd/s6.wav", "/snd/s7.wav",
			"/snd/s8.wav", "/snd/s9.wav", "/snd/s10.wav", "/snd/s11.wav", "/snd/s12.wav", "/snd/s13.wav", "/snd/s14.wav", "/snd/s15.wav",
			"/snd/s16.wav", "/snd/s17.wav", "/snd/s18.wav", "/snd/s19.wav", "/snd/s20.wav", "/snd/s21.wav", "/snd/s22.wav", "/snd/s23.wav",
			"/snd/s24.wav", "/snd/s25.wav", "/snd/s26.wav", "/snd/s27.wav", "/snd/s28.wav", "/snd/s29.wav", "/snd/s30.wav", "/snd/s31.wav",
			"/snd/s32.wav", "/snd/s33.wav", "/snd/s34.wav", "/snd/s35.wav", "/snd/s36.wav", "/snd/s37.wav", "/snd/s38.wav", "/snd/s39.wav",
			"/snd/s40.wav", "/snd/s41.wav", "/snd/s42.wav", "/snd/s43.wav", "/snd/s44.wav", "/snd/s45.wav", "/snd/s46.wav" };
}
