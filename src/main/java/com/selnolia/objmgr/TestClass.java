package com.selnolia.objmgr;

/**
 * Sample Poolable used by the timing harness and main.
 */
public class TestClass implements Poolable {
    private String m_data = null;
    // silly, but allows memory to be consumed
    private char [] m_buffer = null;
    private static int SIZE = 200;
    private static char[] m_copybuffer = new char[SIZE];

    public TestClass() {
        m_buffer = new char[SIZE];
    }

    public TestClass(Integer size) {
        // A negative size throws NegativeArraySizeException.
        m_buffer = new char[size.intValue()];
    }

    public String getString() {
        return m_data;
    }

    public void setString(String o) {
        m_data = o;
    }

    public void reset() {
        m_data = null;
        // Clears at most SIZE chars, and no more than the buffer holds when it was built smaller.
        System.arraycopy(m_copybuffer, 0, m_buffer, 0, Math.min(SIZE, m_buffer.length));
    }
}
