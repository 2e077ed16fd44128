/*
 * Renders one of two lists, chosen on every call by the fragment's isKeyQueryEmpty. With an empty
 * key, it shows search history: a header at position 0, then the history entries. Otherwise it
 * shows the fragment's filterData matches. The adapter stores no data of its own. Its counts, view
 * types and bindings always read the fragment's current lists, so those lists and the mode must
 * agree when the list redraws. Taps are passed back to the fragment through deleteHistory and
 * selectItem.
 */
package com.briteria.shop.business.main

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.briteria.shop.R
import com.evleren.common.log.Logu

class QueryAdapter(private val mContext: ShopFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TYPE_HISTORY_HEADER = 100
    private val TYPE_HISTORY_ITEM = 101
    private val TYPE_QUERY_ITEM = 102

    /**
     * Any type other than the two history types falls through to the query row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HISTORY_HEADER) {
            var view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.query_history_title, parent, false)
            HistoryHeaderViewHolder(view)
        } else if (viewType == TYPE_HISTORY_ITEM) {
            var view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.query_history_item, parent, false)
            HistoryViewHolder(view)
        } else {
            var view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.query_item, parent, false)
            QueryViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is HistoryHeaderViewHolder) {
            viewHolder.tvTitel.setText("历史搜索")
            viewHolder.ivDelete.setOnClickListener {
                Logu.i("delete")
                mContext.deleteHistory()
            }

        } else if (viewHolder is HistoryViewHolder) {
            // The header occupies position 0, so entries are shifted by one: position 3 binds
            // historyDataSource[2].
            viewHolder.tvName.setText(mContext.historyDataSource[position - 1].name)
            viewHolder.itemView.setOnClickListener {
                // A history pick has no goods id, so an empty gid is passed.
                mContext.selectItem(mContext.historyDataSource[position - 1].name, "")
            }
        } else if (viewHolder is QueryViewHolder) {
            viewHolder.tvItem.setText(mContext.filterData[position].name)

            // The icon and the whole row both trigger the same selection. The position captured at
            // bind time indexes filterData when tapped.
            viewHolder.ivSelect.setOnClickListener {
                Logu.i("select")
                val g = mContext.filterData[position]
                mContext.selectItem(g.name, g.gid)
            }

            viewHolder.itemView.setOnClickListener {
                val g = mContext.filterData[position]
                mContext.selectItem(g.name, g.gid)
            }
        }
    }

    /**
     * In history mode the header is always counted. For example, 4 history entries give 5 rows,
     * and an empty history still shows the header alone.
     */
    override fun getItemCount() =
        if (mContext.isKeyQueryEmpty()) mContext.historyDataSource.size + 1
        else mContext.filterData.size

    override fun getItemViewType(position: Int): Int {
        return if (mContext.isKeyQueryEmpty()) {
            // In history mode only position 0 is the header, and every later position is a history
            // item.
            if (position == 0) TYPE_HISTORY_HEADER else TYPE_HISTORY_ITEM
        } else {
            TYPE_QUERY_ITEM
        }
    }

    class HistoryHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvTitel: TextView = itemView.findViewById(R.id.tv_title)
        internal var ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
    }

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    class QueryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvItem: TextView = itemView.findViewById(R.id.tv_item)
        internal var ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
    }

}
