/*
 * Keeps an app-private text log, log.txt in the files directory, which is created on first access.
 * addLog trims the file and appends to it synchronously on the caller's thread, while readLog
 * reads the whole file on an Anko background thread and hands the text to its callback on that
 * thread.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth

import android.content.Context
import com.melratec.utils.format
import com.melratec.utils.getContext
import com.melratec.utils.getLineCount
import com.melratec.utils.removeFirstLine
import org.jetbrains.anko.doAsync
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.OutputStreamWriter
import java.util.Date
import kotlin.text.Charsets

class SoftKeyLogHandler {

    companion object {

        fun getLogFile(context: Context): File {
            val abaxLog = File(context.applicationContext.filesDir, "log.txt")
            if (!abaxLog.exists()) {
                abaxLog.createNewFile()
            }

            return abaxLog
        }

        fun addLog(context: Context, newLine: String, onFinish: ((String) -> Unit)? = null) {
            val file = getLogFile(context)

            // Drops the oldest lines until getLineCount reports 2500 or fewer, so the append below
            // can leave the file one line over that limit.
            while (file.getLineCount() > 2500) {
                file.removeFirstLine()
            }

            BufferedWriter(OutputStreamWriter(FileOutputStream(file, true), Charsets.UTF_8)).use { writer ->
                val formattedNewLine = "${Date().format("dd/MM/yy HH:mm:ss")}: $newLine\n"
                writer.append(formattedNewLine)
                // Runs before use closes the writer, so the line may not be flushed to disk yet
                // when the callback receives it.
                onFinish?.invoke(formattedNewLine)
            }
        }

        fun readLog(context: Context, onRead: (String) -> Unit) {
            doAsync {
                val reader = BufferedReader(FileReader(getLogFile(context)))
                val text = StringBuilder()
                reader.use {
                    var line: String?
                    while (true) {
                        line = reader.readLine()
                        if (line == null) break
                        text.append(line)
                        // readLine strips line terminators, so every line, the last included, gets
                        // one newline back.
                        text.append('\n')
                    }
                }
                onRead(text.toString())
            }
        }

        fun clear() {
            getLogFile(getContext()).writeText("")
        }

    }

}
