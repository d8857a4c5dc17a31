/**
 * Min-heap of longs in an array whose capacity is fixed at construction, holding elements in slots
 * 0 to size-1. push sifts the new value up while it is smaller than its parent at (i-1)/2. pop
 * returns the smallest value at slot 0, moves the last element to the root and sifts it down
 * toward the smaller child. toString lists the slots in array order.
 */
public final class LongHeap
{
	private long[] heap;
	int size;
	public LongHeap(int capacity)
	{
		heap = new long[capacity];
	}
	public final void push(long data)
	{
		heap[size] = data;
		for (int i=size, p; i>0; i=p)
		{
			p = (i - 1) >> 1;
			if (heap[i] < heap[p])
			{

				heap[i] = heap[p];
				heap[p] = data;
				continue;
			}
			break;
		}
		size++;
	}
	public final long pop()
	{
		long data = heap[0];
		size--;
		heap[0] = heap[size];
		int i = 0;
		while ((i<<1) + 1 < size)
		{
			boolean miss = true;
			if ((((i<<1)+1) < size) && heap[(i<<1)+2] > heap[(i<<1)+1])
			{
				if (heap[(i<<1)+1] <= heap[size])
				{

					heap[i] = heap[(i<<1)+1];
					heap[(i<<1)+1] = heap[size];
					i = (i<<1)+1;
					miss = false;
				}
			}
			else
			{
				if (heap[(i<<1)+2] <= heap[size])
				{

					heap[i] = heap[(i<<1)+2];
					heap[(i<<1)+2] = heap[size];
					i = (i<<1)+2;
					miss = false;
				}
			}
			if (miss)
				break;
		}
		return data;
	}
	public final String toString()
	{
		String s = "";
		for (int i=0; i<size; i++)
			s = new StringBuffer().append(s).append(heap[i]).append(" ").toString();
		return new StringBuffer().append(s).append('\n').toString();
	}
}
