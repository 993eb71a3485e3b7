/*
 * Exercises CategoryAdapter directly, inside a RecyclerView hosted by a bare Activity, with a
 * listener that records selected positions and duplicate names. Sub-category ids are derived from
 * their parent's id, and each change is followed by a manual measure and layout so the
 * RecyclerView's children match the adapter. The tests cover binding, adding rows up to three,
 * removing rows and sub-categories, filling an empty row, and read-only mode refusing edits.
 */
package app.course.overview.category

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.videostore.categories.CategoryResponseModel
import co.kevin.hvauq.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CategoryAdapterTest {

    /**
     * Positions passed to onCategorySelected; read-only mode must leave this list empty.
     */
    private val selected = ArrayList<Int>()
    /**
     * Names that updateCategory reports through onDuplicateCategory.
     */
    private val duplicates = ArrayList<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }

    private fun category(id: Int, name: String, vararg subs: String) = CategoryResponseModel.CategoryResponse().apply {
        this.id = id
        this.name = name
        // Each sub-category id is the parent id times 10 plus its index, so category 1 with
        // Physics and Chemistry gives ids 10 and 11.
        subCat = ArrayList(subs.mapIndexed { i, s -> NameId().apply { this.id = id * 10 + i; this.name = s } })
    }

    private fun show(vararg categories: CategoryResponseModel.CategoryResponse): CategoryAdapter {
        val adapter = CategoryAdapter(arrayListOf(*categories), object : CategoryAdapter.CategoryItemListener {
            override fun onCategorySelected(position: Int) { selected.add(position) }
            override fun onDuplicateCategory(name: String) { duplicates.add(name) }
            override fun onEditSubCategories(courseId: Int, position: Int, subCat: ArrayList<NameId>) {}
        })
        list.adapter = adapter
        // The list must sit in a window before layout can create row views.
        activity.setContentView(list)
        layout()
        return adapter
    }

    private fun layout() {
        // Without a layout pass the RecyclerView has no children. A width of exactly 1080 and a
        // height of up to 4000 leaves room for the three rows the tests make at most, so
        // getChildAt lines up with adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
    }

    private fun row(i: Int) = list.getChildAt(i)

    private fun click(row: Int, id: Int) {
        row(row).findViewById<View>(id).performClick()
        // Relaying out after each click makes added or removed rows visible before the next
        // lookup.
        layout()
    }

    @Test
    fun rowsBindTitlesNamesAndSubCategories() {
        show(category(1, "Science", "Physics", "Chemistry"), category(2, "Arts"))

        assertEquals(2, list.childCount)
        assertEquals("Category 1", row(0).findViewById<TextView>(R.id.tv_title_category).text.toString())
        assertEquals("Arts", row(1).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(2, row(0).findViewById<RecyclerView>(R.id.rv_sub_category).adapter!!.itemCount)
        // A category with no sub-categories shows the empty sub-category text instead of a list.
        assertEquals(View.VISIBLE, row(1).findViewById<View>(R.id.tv_empty_subcategories).visibility)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.tv_remove).visibility)
    }

    @Test
    fun addsRowsUpToThree() {
        val adapter = show(category(1, "Science"))

        // Each add click appends an empty row. Clicking the add button of row 0, then of row 1,
        // takes the count from 1 to 3, and the third row hides its add button.
        click(0, R.id.btn_add_categories)
        click(1, R.id.btn_add_categories)

        assertEquals(3, adapter.itemCount)
        assertEquals(View.VISIBLE, row(2).findViewById<View>(R.id.tv_empty_categories).visibility)
        assertEquals(View.GONE, row(2).findViewById<View>(R.id.btn_add_categories).visibility)
    }

    @Test
    fun removesARowButNeverTheLast() {
        val adapter = show(category(1, "Science"), category(2, "Arts"))

        // Removing row 1 leaves Science. Removing the only remaining row is then refused with a
        // toast, and the count stays 1.
        click(1, R.id.tv_remove)
        assertEquals(1, adapter.itemCount)
        assertEquals("Science", adapter.categories[0].name)

        click(0, R.id.tv_remove)
        assertEquals(1, adapter.itemCount)
        assertEquals("A course must have at least one category", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removesASubCategoryThroughItsRow() {
        val adapter = show(category(1, "Science", "Physics", "Chemistry"))
        val subList = row(0).findViewById<RecyclerView>(R.id.rv_sub_category)

        // The nested sub-category list was laid out with its parent; the first child's remove icon
        // drops Physics from the category's own list.
        subList.getChildAt(0).findViewById<View>(R.id.iv_remove_sub_category).performClick()

        assertEquals(listOf("Chemistry"), adapter.categories[0].subCat!!.map { it.name })
    }

    @Test
    fun updateCategoryFillsARowOrReportsADuplicate() {
        // The second row is unfilled: id -1 with an empty sub-category list.
        val adapter = show(category(1, "Science"), CategoryResponseModel.CategoryResponse().apply { id = -1; subCat = arrayListOf() })

        // Offering Science again for row 1 matches an existing category, so only its name reaches
        // the listener and the row is left as it was; Commerce then fills row 1 with id 3 and its
        // name.
        adapter.updateCategory(1, category(1, "Science"))
        adapter.updateCategory(1, category(3, "Commerce"))

        assertEquals(listOf("Science"), duplicates)
        assertEquals(3, adapter.categories[1].id)
        assertEquals("Commerce", adapter.categories[1].name)
    }

    @Test
    fun readOnlyRefusesEveryEditWithItsMessage() {
        val adapter = show(category(1, "Science", "Physics"), category(2, "Arts"))
        // readOnly takes effect on rebind, so the adapter is notified and laid out again before
        // any click.
        adapter.readOnly = true
        adapter.notifyDataSetChanged()
        layout()

        click(1, R.id.tv_remove)
        assertEquals("You can't change categories", ShadowToast.getTextOfLatestToast())
        // In read-only mode a click on the category area never reaches onCategorySelected, as the
        // empty selected list shows at the end.
        click(0, R.id.ll_categories)
        click(0, R.id.iv_add_sub_categories)
        assertEquals("You can't change sub-categories", ShadowToast.getTextOfLatestToast())

        assertEquals(2, adapter.itemCount)
        // Both rows are kept, and the add-row button stays hidden.
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.btn_add_categories).visibility)
        assertEquals(emptyList<Int>(), selected)
    }
}
