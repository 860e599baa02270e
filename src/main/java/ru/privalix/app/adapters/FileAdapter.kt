/*
 * Lists File objects in single-line rows, each labelled by file name.
 */
package ru.privalix.app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import java.io.File

class FileAdapter(context: Context, files: List<File>) :
    ArrayAdapter<File>(context, android.R.layout.simple_list_item_1, files) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast holds because simple_list_item_1 is a bare TextView; the text the superclass
        // sets is then replaced by the name.
        val view = super.getView(position, convertView, parent) as TextView
        getItem(position)?.let {
            view.text = it.name
        }

        return view
    }
}
