/*
 * Binds a list of NameId names to rows, trimmed to maxItems when that is positive. Each remove tap
 * goes to the listener with the outer row this adapter was built for and the tapped item's current
 * position.
 */
package app.course.overview.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.base.NameId
import co.kevin.hvauq.R

/**
 * One category row's sub-categories. position is that row in CategoryAdapter; a sub-category's remove
 * control (shown when isRemovable) goes back to the listener with both positions. maxItems above 0
 * shows at most that many.
 */
class SubCategoryAdapter(private val position: Int, subCategories: ArrayList<NameId>, private val isRemovable: Boolean,
                         private val maxItems: Int, private val listener: SubCategoryListener)
    : RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder>() {

    /**
     * The very list given to the constructor, not a copy, so setSubCategories changes the caller's
     * list as well.
     */
    val subCategories: ArrayList<NameId> = subCategories

    inner class SubCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_sub_category)
        val removeView: ImageView = itemView.findViewById(R.id.iv_remove_sub_category)
    }

    fun setSubCategories(selected: ArrayList<NameId>) {
        // Clears before adding, so passing this same list empties it.
        subCategories.clear()
        subCategories.addAll(selected)
        notifyDataSetChanged()
    }

    /**
     * For example, maxItems 3 with 5 items shows 3, and maxItems 0 or less shows all 5.
     */
    override fun getItemCount(): Int = if (maxItems > 0) minOf(maxItems, subCategories.size) else subCategories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCategoryViewHolder =
            SubCategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sub_category, parent, false))

    override fun onBindViewHolder(holder: SubCategoryViewHolder, subPosition: Int) {
        holder.nameView.text = subCategories[subPosition].name
        holder.removeView.visibility = if (isRemovable) View.VISIBLE else View.GONE
        holder.removeView.setOnClickListener {
            // The position is read at tap time rather than the bound subPosition, so it follows
            // later moves. It is RecyclerView.NO_POSITION (-1) when the row is no longer in the
            // adapter.
            listener.removeSubCategory(it.context, position, holder.adapterPosition)
        }
    }

    interface SubCategoryListener {
        fun removeSubCategory(context: Context, position: Int, subPosition: Int)
    }
}
