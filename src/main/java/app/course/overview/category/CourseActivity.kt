/*
 * Loads a course overview when created and fills the name, price and installment fields from it.
 * When the choosable categories arrive, the editor is seeded with the course's own categories.
 * CategoryAdapter reports taps back through CategoryItemListener: a category tap opens a picker
 * over the last fetched choices, and a sub-category edit records the row and refetches categories,
 * so that updateCategories fills that row. Saving turns the adapter's rows into a JSON body of
 * category and sub-category ids and sends it with the typed installment id.
 */
package app.course.overview.category

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseActivity
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.base.TaxGstModel
import co.classplus.app.data.model.videostore.categories.CategoryResponseModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.kevin.hvauq.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * Edits a course, started with its id: its overview, its categories and sub-categories in
 * CategoryAdapter (read-only when the course can't be edited), GST options, and save.
 */
class CourseActivity : BaseActivity(), CourseView, CategoryAdapter.CategoryItemListener {

    override val presenter by lazy {
        CoursePresenter<CourseView>(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * Starts empty; showCategories fills it first and save reads it back.
     */
    private val adapter = CategoryAdapter(arrayListOf(), this)
    private var courseId = -1
    private var overview: GetOverviewModel.OverViewModel? = null
    private var available: List<CategoryResponseModel.CategoryResponse> = emptyList()
    /**
     * The row whose sub-categories are being edited. It is set before fetchCategories, so
     * updateCategories knows which row the answer is for.
     */
    private var editingPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course)
        presenter.onAttach(this)
        // -1 when the extra is missing; that value is still sent to the fetch and to save.
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, -1)
        findViewById<RecyclerView>(R.id.rv_categories).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<Button>(R.id.btn_gst).setOnClickListener { presenter.fetchTaxGst() }
        findViewById<Button>(R.id.btn_save).setOnClickListener { save() }
        presenter.fetchCourseOverview(courseId, false)
    }

    override fun showOverview(overview: GetOverviewModel.OverViewModel) {
        this.overview = overview
        findViewById<TextView>(R.id.tv_course_name).text = overview.name
        // A null price is shown as 0.
        findViewById<TextView>(R.id.tv_course_price).text = getString(R.string.price, overview.price ?: 0L)
        findViewById<EditText>(R.id.et_installment).setText(overview.activeInstallmentId?.toString() ?: "")
        // Only an explicit false locks the editor; a null canEdit leaves it editable.
        adapter.readOnly = overview.canEdit == false
    }

    /**
     * The categories to choose from; the first time they come, the editor shows the course's own.
     */
    override fun showCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        available = categories ?: emptyList()
        // Rows are seeded only while the adapter is empty, so later calls replace the choices but
        // keep the user's rows. If the overview hasn't arrived yet, or has no categories, a single
        // blank row with id -1 and no sub-categories is shown instead.
        if (adapter.itemCount == 0) {
            val own = overview?.categories?.takeIf { it.isNotEmpty() }
                    ?: arrayListOf(CategoryResponseModel.CategoryResponse().apply { id = -1; name = ""; subCat = arrayListOf() })
            // The adapter gets its own list, though the category objects in it are still those of
            // the overview.
            adapter.setCategories(ArrayList(own))
        }
    }

    override fun updateCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        // Only the first returned category's sub-categories are used, placed in the row saved by
        // onEditSubCategories. A null answer, an empty list or a null subCat changes nothing.
        categories?.firstOrNull()?.subCat?.let { adapter.setSubCategories(editingPosition, it) }
    }

    override fun onCategorySelected(position: Int) {
        AlertDialog.Builder(this)
                .setTitle(R.string.select_category)
                .setItems(available.map { it.name }.toTypedArray()) { _, which -> adapter.updateCategory(position, available[which]) }
                .show()
    }

    override fun onDuplicateCategory(name: String) {
        showToast(getString(R.string.category_already_added, name))
    }

    override fun onEditSubCategories(courseId: Int, position: Int, subCat: ArrayList<NameId>) {
        // Remembers the row, then asks for categories of the given course; the answer arrives at
        // updateCategories.
        editingPosition = position
        presenter.fetchCategories(courseId)
    }

    override fun showErrorMessage(message: String?) {
        showMessage(message)
    }

    override fun showGstOptions(options: ArrayList<TaxGstModel>) {
        // One option per line; an option without a name gives an empty line.
        findViewById<TextView>(R.id.tv_gst_options).text = options.joinToString("\n") { it.name ?: "" }
    }

    /**
     * The body is {"courseId": id, "categories": [{"id": 4, "subCat": [10, 11]}, ...]}, with one
     * object per adapter row in order. A row with null subCat sends an empty array. The
     * installment id goes as a separate argument and is null when the field isn't a whole number.
     */
    private fun save() {
        val categories = JsonArray()
        adapter.categories.forEach { category ->
            categories.add(JsonObject().apply {
                addProperty("id", category.id)
                add("subCat", JsonArray().also { ids -> category.subCat?.forEach { ids.add(it.id) } })
            })
        }
        val course = JsonObject().apply {
            addProperty("courseId", courseId)
            add("categories", categories)
        }
        presenter.updateCourse(course, courseId, findViewById<EditText>(R.id.et_installment).text.toString().toIntOrNull())
    }

    companion object {
        const val EXTRA_COURSE_ID = "course_id"
    }
}
