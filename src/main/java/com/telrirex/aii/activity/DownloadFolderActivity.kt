/*
 * onCreate reads the regular files of StorageConfig.DOWNLOAD_DIR once, sorts them by modification
 * time and hands them to FileAdapter. Each row's click calls openFile, which shares the file
 * through the app's FileProvider with a MIME type taken from its extension. The folder is read
 * only on creation, so files added later appear after the screen is reopened.
 */
package com.telrirex.aii.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrirex.aii.R
import com.telrirex.aii.widget.titlebar.TitleBar
import library.StorageConfig
import library.ToastUtil
import java.io.File

/** The files the web pages downloaded, newest first; a tap opens one in another app. */
class DownloadFolderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_folder)
        findViewById<TitleBar>(R.id.mTitleBar).setTitleRes(R.string.download_folder_title)
            .setLeftIcon(R.drawable.search_back).setLeftClickListener { finish() }
        // listFiles returns null when the directory is missing or unreadable. That becomes an
        // empty list, which shows tv_empty. Subdirectories are dropped by the isFile filter.
        val files = File(StorageConfig.DOWNLOAD_DIR).listFiles()?.filter { it.isFile }
            ?.sortedByDescending { it.lastModified() } ?: emptyList()
        findViewById<View>(R.id.tv_empty).visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        val list = findViewById<RecyclerView>(R.id.folder_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = FileAdapter(files)
    }

    private fun openFile(file: File) {
        // The authority must match the provider declared for this package, and the file must lie
        // under one of its configured paths. Otherwise getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        // The read grant lets the receiving app open the content URI without a storage permission
        // of its own.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.show("没有可以打开此文件的应用")
        }
    }

    private inner class FileAdapter(private val files: List<File>) : RecyclerView.Adapter<FileHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FileHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_file, parent, false))

        override fun getItemCount() = files.size

        override fun onBindViewHolder(holder: FileHolder, position: Int) {
            val file = files[position]
            holder.name.text = file.name
            // The row shows the size in the locale's units, two spaces, then the modification time
            // to the minute.
            holder.info.text = Formatter.formatFileSize(this@DownloadFolderActivity, file.length()) + "  " +
                    DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified())
            holder.itemView.setOnClickListener { openFile(file) }
        }
    }

    private class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_file_name)
        val info: TextView = view.findViewById(R.id.tv_file_info)
    }
}
