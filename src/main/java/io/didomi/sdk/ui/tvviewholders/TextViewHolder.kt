/*
 * Builds a RecyclerView row from the purpose text layout: call from() to create the holder, then
 * bind() whenever the row shows a new string.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.R

// A view holder for text view
class TextViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val rootView: View = rootView
    /**
     * Looked up once when the holder is created, so bind() on a recycled row only swaps the text.
     */
    private val messageView: TextView = rootView.findViewById(R.id.purposes_message)

    fun bind(text: String) {
        messageView.text = text
    }

    companion object {

        fun from(parent: ViewGroup): TextViewHolder {

            val layoutInflater = LayoutInflater.from(parent.context)
            // Not attached here; RecyclerView adds the view when it lays out the row.
            val rootView =
                layoutInflater.inflate(
                    R.layout.item_tv_purpose_text,
                    parent,
                    false
                )

            return TextViewHolder(rootView)
        }
    }
}
