/*
 * Shows stored documents either as a list of groups or as the documents inside one chosen group,
 * with a search box that switches the screen to matching documents. The ViewModel's two LiveData
 * streams feed showGroups and showDocuments, and the fields mode, currentFolder and the live
 * search text decide which list is visible and which adapter receives edit actions. Edit mode is
 * split between setEditMode, which swaps the toolbar buttons and the activity's tab bar, and each
 * adapter's isSelectMode flag, so callers must set both. handleBackPress unwinds this state one
 * step per press.
 */
package com.telrovik.core.ui.home.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.data.DocumentGroup
import app.feature.data.DocumentItem
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.ui.activity.MainActivity
import com.telrovik.core.ui.home.adapter.DocumentAdapter
import com.telrovik.core.ui.home.adapter.DocumentGroupAdapter
import com.telrovik.core.ui.home.adapter.SelectableAdapter
import com.telrovik.core.ui.home.viewmodel.DocumentViewModel
import com.telrovik.os.AppRuntime

class DocumentFragment : BaseFragment(), View.OnClickListener {

    //region 界面视图
    // 文件列表顶部信息
    private val fileNumView by lazyRootView<TextView>(R.id.tv_file_num)

    // 文件编辑按钮
    private val editView by lazyRootView<TextView>(R.id.tv_edit)
    private val selectAllView by lazyRootView<TextView>(R.id.tv_select_all)
    private val cancelView by lazyRootView<TextView>(R.id.tv_cancel)
    private val deleteView by lazyRootView<TextView>(R.id.tv_delete)

    // 搜索框
    private val inputEdit by lazyRootView<EditText>(R.id.et_input)
    private val clearIcon by lazyRootView<ImageView>(R.id.iv_input_clear)
    /**
     * Read fresh from the EditText on every access, so each check sees the current search text
     * rather than a cached copy.
     */
    private val inputText get() = inputEdit?.text.toString()

    // 文件列表
    private val listLayout by lazyRootView<ViewGroup>(R.id.ll_list)
    private val itemRecycler by lazyRootView<RecyclerView>(R.id.rv_items)
    private val groupRecycler by lazyRootView<RecyclerView>(R.id.rv_group)

    // 空页面
    private val emptyLayout by lazyRootView<ViewGroup>(R.id.vg_empty)

    /**
     * Runs only while the fragment is attached. In group mode it hides the document list and shows
     * either the empty layout or the group list. In document mode it only hides the group list and
     * leaves the rest to showDocuments. The count is always passed on, but updateFileCount ignores
     * it in group mode.
     */
    private fun showGroups(groups: List<DocumentGroup>) {
        if (!isAdded) return
        if (mode == MODE_GROUP) {
            itemRecycler?.visibility = View.GONE
            if (groups.isEmpty()) {
                // 群组列表为空时，显示引导
                emptyLayout?.visibility = View.VISIBLE
                listLayout?.visibility = View.GONE
            } else {
                // 显示群组列表
                emptyLayout?.visibility = View.GONE
                listLayout?.visibility = View.VISIBLE
                groupRecycler?.visibility = View.VISIBLE
                groupAdapter?.setData(groups)
            }
        } else {
            groupRecycler?.visibility = View.GONE
        }
        updateFileCount(groups.size)
    }

    /**
     * With no search text in group mode, document results are hidden and the group stream controls
     * the screen. A non-empty search, or being inside a group, shows these documents instead and
     * hides the group list, even while mode is still MODE_GROUP.
     */
    private fun showDocuments(documents: List<DocumentItem>) {
        if (!isAdded) return

        if (inputText.isEmpty() && mode != MODE_DOCUMENTS) {
            // 没有搜索关键词，并且不是文件模式，不显示
            itemRecycler?.visibility = View.GONE
        } else {
            groupRecycler?.visibility = View.GONE
            if (documents.isEmpty()) {
                emptyLayout?.visibility = View.VISIBLE
                listLayout?.visibility = View.GONE
            } else {
                emptyLayout?.visibility = View.GONE
                listLayout?.visibility = View.VISIBLE
                itemRecycler?.visibility = View.VISIBLE
                documentAdapter?.setData(documents)
            }
        }
        updateFileCount(documents.size)
    }

    /**
     * Only toggles the toolbar and tab bar; the matching adapter's isSelectMode must be set
     * separately by the caller.
     */
    private fun setEditMode(edit: Boolean) {
        if (edit) {
            editView?.visibility = View.GONE
            cancelView?.visibility = View.VISIBLE
            selectAllView?.visibility = View.VISIBLE
            deleteView?.visibility = View.VISIBLE
            // The delete listener exists only while editing, so the hidden delete button cannot
            // trigger a deletion.
            deleteView?.setOnClickListener(this)
            // The selection counter restarts at zero each time edit mode is entered.
            deleteView?.text = AppRuntime.context.getString(R.string.delete_num, 0)
            notifyEditStarted()
        } else {
            editView?.visibility = View.VISIBLE
            cancelView?.visibility = View.GONE
            selectAllView?.visibility = View.GONE
            // INVISIBLE keeps the delete button's layout space, unlike the other buttons, which
            // are set to GONE.
            deleteView?.visibility = View.INVISIBLE
            deleteView?.setOnClickListener(null)
            notifyEditEnded()
        }
    }

    private fun notifyEditStarted() {
        (activity as? MainActivity)?.hideTabLayout()
    }

    private fun notifyEditEnded() {
        (activity as? MainActivity)?.showTabLayout()
    }

    /**
     * In group mode the header is a fixed label. Otherwise it is the formatted total, prefixed
     * with the folder name; for example, folder "Work" with 3 files gives "Work >" followed by the
     * file_total_num text for 3.
     */
    private fun updateFileCount(count: Int) {
        fileNumView?.let {
            it.text = if (mode == MODE_GROUP) {
                "分类"
            } else {
                var text = AppRuntime.context.getString(R.string.file_total_num, count)
                if (!TextUtils.isEmpty(this.currentFolder)) {
                    text = this.currentFolder + " >" + text
                }
                text
            }
        }
    }

    //endregion 界面视图

    // 数据
    private var documentAdapter: DocumentAdapter? = null
    private var groupAdapter: DocumentGroupAdapter? = null
    private var viewModel: DocumentViewModel? = null
    /**
     * Starts in group mode. A group tap switches it to MODE_DOCUMENTS, and handleBackPress
     * switches it back.
     */
    private var mode: Int = MODE_GROUP
    /**
     * An empty string means no group is open. It is also used as the folder argument for reloads
     * and deletes.
     */
    private var currentFolder: String = ""

    //region 交互

    fun handleBackPress(): Boolean {
        // Document selection counts here both inside a group and during a search, the two cases
        // where the document list is the active one.
        if ((mode == MODE_DOCUMENTS || inputText.isNotEmpty()) && documentAdapter?.isSelectMode == true) {
            documentAdapter?.isSelectMode = false
            documentAdapter?.deselectAll()
            setEditMode(false)
            return true
        }

        // Reached only when document selection was not active, so clearing a document selection
        // always takes priority over clearing a group selection.
        if (mode == MODE_GROUP && groupAdapter?.isSelectMode == true) {
            groupAdapter?.isSelectMode = false
            groupAdapter?.deselectAll()
            setEditMode(false)
            return true
        }

        if (mode == MODE_DOCUMENTS) {
            mode = MODE_GROUP
            currentFolder = ""
            // Only the search text is passed, because currentFolder was just cleared. Returning
            // false at the group level with no selection leaves the back press to the caller.
            viewModel?.reloadData(inputText)
            return true
        }

        return false
    }

    override fun onClick(view: View?) {
        // Taps that arrive too soon after the previous one are dropped.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.tv_edit -> {  // 点击编辑
                setEditMode(true)
                // The group adapter is the target only in group mode with an empty search. A
                // search in group mode shows documents, so those actions go to the document
                // adapter.
                if (mode == MODE_GROUP && inputText.isEmpty()) {
                    groupAdapter?.isSelectMode = true
                } else {
                    documentAdapter?.isSelectMode = true
                }
            }
            R.id.tv_select_all -> { // 点击全选
                if (mode == MODE_GROUP && inputText.isEmpty()) {
                    groupAdapter?.selectAll()
                } else {
                    documentAdapter?.selectAll()
                }
            }
            R.id.iv_input_clear -> { // 点击清除搜索关键字
                if (inputText.isNotEmpty()) {
                    // Clearing the text fires the TextWatcher, which reloads the data without the
                    // search term.
                    inputEdit?.setText("")
                }
            }
            R.id.tv_cancel -> { // 点击取消，如果有选择则取消选择，否则退出编辑模式
                if (mode == MODE_GROUP && inputText.isEmpty()) {
                    // Cancel works in two steps: the first press clears the selection and resets
                    // the counter; a press with nothing selected leaves edit mode.
                    if (groupAdapter?.hasSelectedItems() == true) {
                        groupAdapter?.deselectAll()
                        deleteView?.text = AppRuntime.context.getString(R.string.delete_num, 0)
                    } else {
                        setEditMode(false)
                        groupAdapter?.isSelectMode = false
                    }
                } else {
                    if (documentAdapter?.hasSelectedItems() == true) {
                        documentAdapter?.deselectAll()
                        deleteView?.text = AppRuntime.context.getString(R.string.delete_num, 0)
                    } else {
                        setEditMode(false)
                        documentAdapter?.isSelectMode = false
                    }
                }
            }
            R.id.tv_delete -> { // 点击删除，取消编辑模式
                // Edit mode ends first, then the selected items are handed to the ViewModel, along
                // with the search text and folder for the document case.
                setEditMode(false)
                if (mode == MODE_GROUP && inputText.isEmpty()) {
                    groupAdapter?.isSelectMode = false
                    viewModel?.deleteGroups(groupAdapter?.selectedItems)
                } else {
                    documentAdapter?.isSelectMode = false
                    viewModel?.deleteItems(inputText, currentFolder, documentAdapter?.selectedItems)
                }
            }
        }
    }

    //endregion 交互

    //region 生命周期

    override fun getLayoutId(): Int {
        return R.layout.fragment_document
    }

    override fun initView() {
        // Sets the header before any data arrives; in group mode this is the fixed label.
        updateFileCount(0)

        // 按钮绑定点击监听
        editView?.setOnClickListener(this)
        selectAllView?.setOnClickListener(this)
        cancelView?.setOnClickListener(this)
        clearIcon?.setOnClickListener(this)
        itemRecycler?.layoutManager = LinearLayoutManager(activity)
        documentAdapter = DocumentAdapter(requireActivity())
        // Each selection change rewrites the delete label with the adapter's current selected
        // count.
        documentAdapter?.setSelectCallback(object : SelectableAdapter.SelectCallback {
            override fun onSelectedStatusChanged() {
                deleteView?.let {
                    it.text = AppRuntime.context.getString(R.string.delete_num, documentAdapter?.selectedCount)
                }
            }
        })
        documentAdapter?.setItemCallback(object : DocumentAdapter.ItemCallback {
            // Single-item delete and rename also pass the search text and folder, so the ViewModel
            // gets the same query context as the bulk delete.
            override fun delete(data: RecordEntity) {
                viewModel?.deleteItem(inputText, currentFolder, data)
            }

            override fun update(data: RecordEntity, newName: String) {
                viewModel?.updateItem(inputText, currentFolder, data, newName)
            }

        })
        itemRecycler?.adapter = documentAdapter
        groupRecycler?.layoutManager = LinearLayoutManager(activity)
        groupAdapter = DocumentGroupAdapter()
        groupAdapter?.setSelectCallback(object : SelectableAdapter.SelectCallback {
            override fun onSelectedStatusChanged() {
                deleteView?.let {
                    it.text = AppRuntime.context.getString(R.string.delete_num, groupAdapter?.selectedCount)
                }
            }
        })
        groupAdapter?.setGroupCallback(object : DocumentGroupAdapter.GroupCallback {
            // Entering a group sets mode and folder, then shows the group's own count at once,
            // before the query's results arrive. It also leaves any group edit mode.
            override fun onItemClicked(group: DocumentGroup) {
                mode = MODE_DOCUMENTS
                // A null group name falls back to the empty string, which means no folder is set.
                currentFolder = group.name ?: ""
                updateFileCount(group.count)

                viewModel?.queryByGroup(inputText, group.name)

                setEditMode(false)
                groupAdapter?.isSelectMode = false
            }
        })
        groupRecycler?.adapter = groupAdapter

        // 搜索框文本改变列出搜索结果
        inputEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(sequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Every keystroke reloads using the new text and the open folder.
                viewModel?.reloadData(editable.toString(), currentFolder)
            }
        })
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel is scoped to this fragment, and both observers follow the fragment's
        // lifecycle from onCreate, not the view's. The initial reload runs with no search text or
        // folder.
        viewModel = ViewModelProvider(this).get(DocumentViewModel::class.java)
        viewModel?.getItemsLiveData()?.observe(this) { showDocuments(it) }
        viewModel?.getGroupsLiveData()?.observe(this) { showGroups(it) }
        viewModel?.reloadData()
    }

    companion object {
        /**
         * Values of the mode field: inside one group's documents, or the group list.
         */
        private const val MODE_DOCUMENTS = 0
        private const val MODE_GROUP = 1
    }

    override fun onResume() {
        super.onResume()
        // Reloads on resume only when the fragment is marked visible to the user. Becoming visible
        // later is handled by setUserVisibleHint with the same arguments.
        if (userVisibleHint) {
            viewModel?.reloadData(inputText, currentFolder)
        }
    }

    // 仅在可见时才查询
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Each switch to visible reloads with the current search text and folder.
            viewModel?.reloadData(inputText, currentFolder)
        }
    }
    //endregion 生命周期
}
