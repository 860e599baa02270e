/*
 * Growable circular queue of ints that only appends. Values go in after tail, and when the array
 * is full it doubles and unwraps the contents so that head sits at index zero.
 */
package unnamed;

@Deprecated
public final class IntRingBuffer {
    public int head = 0;
    public int count = 0;
    public int tail = -1;
    public int[] elements;
    /**
     * Capacity is always a power of two (16, then doubled), so masking with length minus one wraps
     * indices.
     */
    public int mask = (elements = new int[16]).length - 1;

    public final void addLast(int value) {
        int size = count;
        int[] current = elements;
        if (size == current.length) {
            int newCapacity = current.length << 1;
            // A capacity of 2^30 doubles to a negative int, so the buffer cannot grow further.
            if (newCapacity < 0)
                throw new IllegalStateException();

            int[] grown = new int[newCapacity];
            int length = current.length;
            int oldHead = head;
            int tailLength = length - oldHead;
            // Copies from head to the end of the array, then from 0 to head, which keeps the
            // order. For example, with length 16 and head 5, it copies 11 values and then 5.
            System.arraycopy(current, oldHead, grown, 0, tailLength);
            System.arraycopy(elements, 0, grown, tailLength, oldHead);
            head = 0;
            tail = count - 1;
            elements = grown;
            newCapacity--;
            mask = newCapacity;
        }
        // Because tail starts at -1, the first value lands at (-1+1)&15 = 0.
        int index = tail = tail + 1 & mask;
        elements[index] = value;
        count++;
    }
}
