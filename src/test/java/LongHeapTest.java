/*
 * Pushes 0 to 12 shuffled into a LongHeap and expects pops to return them in ascending order.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LongHeapTest
{
	@Test
	public void popsInAscendingOrder()
	{
		LongHeap heap = new LongHeap(16);
		long[] in = {1, 4, 0, 2, 8, 5, 3, 7, 9, 6, 12, 11, 10};
		for (int i = 0; i < in.length; i++)
			heap.push(in[i]);
		for (int i = 0; i < in.length; i++)
			assertEquals(i, heap.pop());
	}
}
