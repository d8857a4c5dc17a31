import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The profile record's bytes: PlayerStats.writeState / readState as SaveRecord stores and loads them. */
public class SaveRecordTest
{
	/**
	 * Sets at least one field in each part of the record, including fields stored after kills,
	 * which an older record lacks.
	 */
	static PlayerStats played()
	{
		PlayerStats p = new PlayerStats();
		p.level = 4;
		p.chapter = 2;
		p.funds = 2222;
		p.kills = 31;
		p.counts[3] = 8;
		p.itemCounts[20] = 1;
		p.levelScores[79] = 4100;
		p.totalScore = 123456;
		p.survivalBests[3] = 900;
		p.visited[9] = true;
		p.maxSpent = 1200;
		return p;
	}

	static PlayerStats read(byte[] bytes) throws Exception
	{
		PlayerStats p = new PlayerStats();
		p.readState(new DataReader(new ByteArrayInputStream(bytes)));
		return p;
	}

	@Test
	public void everyFieldComesBackAndAShorterOldRecordKeepsWhatItHas() throws Exception
	{
		byte[] bytes = played().stateBytes();
		PlayerStats q = read(bytes);
		assertEquals(4, q.level);
		assertEquals(2, q.chapter);
		assertEquals(2222, q.funds);
		assertEquals(31, q.kills);
		assertEquals(8, q.counts[3]);
		assertEquals(1, q.itemCounts[20]);
		assertEquals(4100, q.levelScores[79]);
		assertEquals(123456, q.totalScore);
		assertEquals(900, q.survivalBests[3]);
		assertTrue(q.visited[9]);
		assertEquals(1200, q.maxSpent);

		// a record of an older version ends after kills: 2 + 15 + 24 + 3 + 80 + 80 + 1 ints
		byte[] old = new byte[(2 + 15 + 24 + 3 + 80 + 80 + 1) * 4];
		// 205 ints, that is 820 bytes. readState has to stop at the end of the stream and leave
		// the later fields at 0.
		System.arraycopy(bytes, 0, old, 0, old.length);
		PlayerStats o = read(old);
		assertEquals(2222, o.funds);
		assertEquals(31, o.kills);
		assertEquals(4100, o.levelScores[79]);
		assertEquals(0, o.totalScore);
		assertEquals(0, o.maxSpent);
		assertArrayEquals(new int[4], o.survivalBests);
	}
}
