/*
 * Shows an editable list of course categories in a RecyclerView, each row holding its own
 * horizontal list of sub-categories. Rows are bound by position from the shared categories list.
 * Adding, removing and sub-category removal change that list directly and redraw every row with
 * notifyDataSetChanged. Choosing a category and editing sub-categories are handed to
 * CategoryItemListener, and the host writes its results back through updateCategory,
 * setSubCategories and setCategories. While readOnly is true, each edit path shows a toast and
 * changes nothing.
 */
package app.course.overview.category

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.videostore.categories.CategoryResponseModel
import co.kevin.hvauq.R

import com.google.android.material.button.MaterialButton

/**
 * Serves as the SubCategoryListener of every nested SubCategoryAdapter it builds, so sub-category
 * removals come back here together with their category's row position.
 */
class CategoryAdapter(categoryList: ArrayList<CategoryResponseModel.CategoryResponse>, categoryItemListener : CategoryItemListener) : androidx.recyclerview.widget.RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(), SubCategoryAdapter.SubCategoryListener {
    /**
     * Holds the caller's list by reference, so adding, removing and setCategories all change the
     * list the caller passed in.
     */
    val categories = categoryList
    private val listener = categoryItemListener
    /**
     * Edit handlers read this when they are clicked, so a change applies to them at once. The add
     * button's visibility reads it only during binding, so that button updates on the next rebind.
     */
    var readOnly : Boolean = false
    
    inner class CategoryViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        val categoryView: View = itemView.findViewById(co.classplus.app.R.id.tv_category)
        val titleView: TextView = itemView.findViewById(co.classplus.app.R.id.tv_title_category)
        val removeView: TextView = itemView.findViewById(co.classplus.app.R.id.tv_remove)
        val layout : RelativeLayout = itemView.findViewById(co.classplus.app.R.id.ll_categories)
        val subCategoryList: androidx.recyclerview.widget.RecyclerView = itemView.findViewById(co.classplus.app.R.id.rv_sub_category)
        val addSubCategoryIcon: ImageView = itemView.findViewById(co.classplus.app.R.id.iv_add_sub_categories)
        val addCategoryButton: Button = itemView.findViewById<MaterialButton>(co.classplus.app.R.id.btn_add_categories)
        val emptySubCategoriesView: TextView = itemView.findViewById(co.classplus.app.R.id.tv_empty_subcategories)
        val emptyCategoriesView: TextView = itemView.findViewById(co.classplus.app.R.id.tv_empty_categories)
    }

    /**
     * position is the row index the nested adapter was built with, and subPosition is the index
     * within that category's subCat. When subCat is null nothing is removed, but every row is
     * still redrawn.
     */
    override fun removeSubCategory(context: Context, position: Int, subPosition: Int) {
        if (!readOnly) {
            categories[position].subCat?.removeAt(subPosition)
            notifyDataSetChanged()
        } else {
            Toast.makeText(context, context.getString(R.string.you_cant_change_sub_categories), Toast.LENGTH_SHORT).show()
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Replaces the contents in place rather than swapping the reference, so categories stays the
     * same list object.
     */
    fun setCategories(categoryList: ArrayList<CategoryResponseModel.CategoryResponse>) {
        categories.clear()
        categories.addAll(categoryList)
        notifyDataSetChanged()
    }

    /**
     * Replaces the category's sub-categories in place. A null subCat stays null and receives
     * nothing.
     */
    fun setSubCategories(position: Int, selectedSubCat: ArrayList<NameId>) {
        categories[position].subCat?.clear()
        categories[position].subCat?.addAll(selectedSubCat)
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {

        // The number comes from the row position, so rows are renumbered after a removal. For
        // example, the row at position 2 shows number 3, and shows number 2 once row 1 is removed.
        holder.titleView.text = "${holder.titleView.context.getString(R.string.category)} ${position + 1}"

        // A new nested adapter is built on every bind with this row's position and this adapter as
        // its listener, so its removals reach removeSubCategory with the correct row index.
        val adapter = SubCategoryAdapter(position, arrayListOf(), true, 0, this)
        categories.get(position).subCat?.let { adapter.setSubCategories(it) }
        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(holder.subCategoryList.context, RecyclerView.HORIZONTAL, false)

        holder.subCategoryList.layoutManager = layoutManager
        holder.subCategoryList.adapter = adapter

        holder.categoryView.findViewById<ImageView>(co.classplus.app.R.id.iv_remove).visibility = View.GONE

        holder.categoryView.findViewById<TextView>(co.classplus.app.R.id.tv_name).text = categories[position].name
        // Sets the flag on the shared model itself, so every category that has been bound stays
        // marked after its row scrolls away.
        categories[position].isSelected = true

        // Asks the host to choose a category for this row. updateCategory takes a position and a
        // chosen category to write into that slot.
        holder.layout.setOnClickListener {

            if (!readOnly)
                listener.onCategorySelected(position)
            else
                Toast.makeText(holder.itemView.context, "You can't change categories", Toast.LENGTH_SHORT).show()
        }

        // The first row has no remove control. The size check below also stops the last remaining
        // category from being removed.
        holder.removeView.visibility = if(position == 0) View.GONE else View.VISIBLE
        holder.removeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0)
        holder.removeView.compoundDrawablePadding = 5
        holder.removeView.setOnClickListener {

            if (!readOnly) {
                if (categories.size > 1) {
                    categories.remove(categories[position])
                    notifyDataSetChanged()
                } else {
                    Toast.makeText(holder.itemView.context, ClassplusApplication.appContext.getString(R.string.must_have_atlease_one_category), Toast.LENGTH_SHORT).show()
                }
            }
            else {
                Toast.makeText(holder.itemView.context, ClassplusApplication.appContext.getString(R.string.you_cant_change_categories), Toast.LENGTH_SHORT).show()
            }
        }

        // Shows the add button only on the last row, only while editing is allowed, and only when
        // that row is at position 0 or 1. With three categories the last row is at position 2,
        // fails position < 2, and the button hides, so this button can grow the list to at most
        // three.
        holder.addCategoryButton.visibility = if (!readOnly && position + 1 == categories.size && position < 2) View.VISIBLE else View.GONE
        holder.addCategoryButton.setOnClickListener {

            if(!readOnly) {
                // A new category starts as a placeholder with id -1, an empty name and an empty
                // subCat. The id -1 makes its row show emptyCategoriesView in place of a name.
                categories.add(CategoryResponseModel.CategoryResponse().apply {
                    subCat = arrayListOf()
                    name = ""
                    id = -1
                })
                notifyDataSetChanged()
            }
            else {
                Toast.makeText(holder.itemView.context, holder.addCategoryButton.context.getString(R.string.you_cant_change_categories), Toast.LENGTH_SHORT).show()
            }
        }

        holder.emptySubCategoriesView.setOnClickListener {
            onSubCategoriesClick(position, holder, it)
        }
        holder.addSubCategoryIcon.setOnClickListener {
            onSubCategoriesIconClick(position, holder, it)
        }


        // Visibility follows the nested adapter's subCategories after it has been given this
        // category's subCat. A null or empty list shows the empty-state text instead of the list.
        if (!adapter.subCategories.isNullOrEmpty()) {
            holder.emptySubCategoriesView.visibility = View.GONE
            holder.subCategoryList.visibility = View.VISIBLE
        } else {
            holder.emptySubCategoriesView.visibility = View.VISIBLE
            holder.subCategoryList.visibility = View.GONE
        }

        // An id of -1 marks a placeholder row that has no chosen category yet.
        if(categories[position].id != -1) {
            holder.categoryView.findViewById<TextView>(co.classplus.app.R.id.tv_name).visibility = View.VISIBLE
            holder.emptyCategoriesView.visibility = View.GONE
        }
        else {
            holder.categoryView.findViewById<TextView>(co.classplus.app.R.id.tv_name).visibility = View.GONE
            holder.emptyCategoriesView.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_categories, parent, false)
        return CategoryViewHolder(view)
    }

    /**
     * Writes the chosen id and name into the slot and clears its sub-categories, but only if no
     * row already has that id. Otherwise the listener receives the name as a duplicate and nothing
     * changes. Choosing the same category again for the same row also counts as a duplicate,
     * because that row already carries the id.
     */
    fun updateCategory(position: Int, orignalCategory: CategoryResponseModel.CategoryResponse) {
        if ( categories.none { it.id == orignalCategory.id } ) {

            categories[position].id = orignalCategory.id
            categories[position].name = orignalCategory.name
            categories[position].subCat = arrayListOf()

            notifyDataSetChanged()
        }
        else {
            orignalCategory.name?.let { listener.onDuplicateCategory(it) }
        }
    }

    /**
     * Sends the category id, its position and its current subCat to onEditSubCategories. If either
     * subCat or id is null, nothing happens and no message is shown.
     */
    private fun onSubCategoriesIconClick(position: Int, holder: CategoryViewHolder, view: View) {
        if (!readOnly) {
            val model = categories[position]
            model.subCat?.let {
                model.id?.let { id ->
                    listener.onEditSubCategories(id, position, it)
                }
            }
        } else {
            Toast.makeText(holder.itemView.context, ClassplusApplication.appContext.getString(R.string.you_cant_change_sub_categories), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reached from the empty-state text, and follows the same path as onSubCategoriesIconClick.
     */
    private fun onSubCategoriesClick(position: Int, holder: CategoryViewHolder, view: View) {
        if (!readOnly) {
            val model = categories[position]
            model.subCat?.let {
                model.id?.let { id ->
                    listener.onEditSubCategories(id, position, it)
                }
            }
        } else {
            Toast.makeText(holder.itemView.context, ClassplusApplication.appContext.getString(R.string.you_cant_change_sub_categories), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Lets the host choose categories, report duplicate choices and edit sub-categories, none of
     * which the adapter does itself.
     */
    interface CategoryItemListener {
        fun onCategorySelected(position: Int)
        fun onDuplicateCategory(name: String)
        fun onEditSubCategories(courseId: Int, position: Int, subCat: ArrayList<NameId>)
    }
}
