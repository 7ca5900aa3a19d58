/*
 * Declares a Closeable, Flushable writer for opening datum streams, wrapping readers, and writing
 * or appending records. Each method, including close and flush, throws NullPointerException as
 * soon as it is called.
 */
package library

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

class StreamWriter : Closeable, Flushable
{
    fun openStream(datum: Datum): DatumStream
    {
        throw NullPointerException()
    }
    fun wrapReader(stream: DatumStream): DatumReader
    {
        throw NullPointerException()
    }
    // @Throws exposes IOException to Java callers as a checked exception.
    @Throws(IOException::class)
    fun writeRecord(datum: Datum)
    {
        throw NullPointerException()
    }
    fun reset(): Unit
    {
        throw NullPointerException()
    }
    fun appendRecord(row: Row): Unit
    {
        throw NullPointerException()
    }
    override fun close()
    {
        throw NullPointerException()
    }
    override fun flush()
    {
        throw NullPointerException()
    }
}
