/*
 * Edits and measures text files in place. Removing the first line shifts the remaining bytes
 * toward the start through a RandomAccessFile and then truncates the file. Line counting reads the
 * file through a buffered reader.
 */
package com.melratec.utils

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.RandomAccessFile

@Throws(IOException::class)
fun File.removeFirstLine() {
    RandomAccessFile(this, "rw").use { raf ->
    // Initial write position
    var writePosition = raf.filePointer
    // readLine consumes the line terminator, so the pointer now sits at the start of the second
    // line.
    raf.readLine()
    // Shift the next lines upwards.
    var readPosition = raf.filePointer

    val buff = ByteArray(1024)
    var n : Int
    // Copies 1024-byte blocks back by the length of the first line. Seeking forward again lets the
    // next read continue where the last one stopped.
    while (-1 != raf.read(buff).also { n = it }) {
        raf.seek(writePosition)
        raf.write(buff, 0, n)
        readPosition += n.toLong()
        writePosition += n.toLong()
        raf.seek(readPosition)
    }
    // Cuts off the leftover tail, which is as long as the removed line.
    raf.setLength(writePosition)
    }
}

val File.lineCount
    @Throws(IOException::class)
    get() : Int {
        val bufferedReader = BufferedReader(FileReader(this))
        var count = 0
        bufferedReader.use { while (it.readLine() != null) count++ }
        return count
    }

@JvmName("lineCountOf")
fun File.getLineCount() = lineCount
